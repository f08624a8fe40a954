/*
 * Runs before each handler in the MVC interceptor chain and logs the request, with no body, unless
 * the handler's method name is in the listener's @RequestBody list. Returning true always lets the
 * request continue to its handler.
 */
package hr.selsano.printer_app.config.logging;

import hr.selsano.printer_app.config.RequestBodyMethodsListener;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class LoggingInterceptor implements HandlerInterceptor {

    private final LoggingService loggingService;
    private final RequestBodyMethodsListener requestBodyMethodsListener;

    public LoggingInterceptor(LoggingService loggingService, RequestBodyMethodsListener requestBodyMethodsListener) {
        this.loggingService = loggingService;
        this.requestBodyMethodsListener = requestBodyMethodsListener;
    }

    @Override
    public boolean preHandle(@NotNull HttpServletRequest request, @NotNull HttpServletResponse response, @NotNull Object handler) {

        // Read on every request so it reflects the latest context refresh.
        List<String> requestBodyMethods = requestBodyMethodsListener.getRequestBodyMethods();
        // Other handlers, such as the static resource handler, read no body and have no method name.
        String method = handler instanceof HandlerMethod handlerMethod ? handlerMethod.getMethod().getName() : null;

        // A null method name is never in the list, so handlers that are not HandlerMethods are
        // always logged; requests to PrinterController.send are skipped because it takes a
        // @RequestBody.
        if (!requestBodyMethods.contains(method)) {
            loggingService.logRequest(request, null);
        }

        return true;
    }
}
