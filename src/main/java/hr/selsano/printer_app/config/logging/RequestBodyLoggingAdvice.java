/*
 * Hooks into Spring MVC's reading of request bodies: once a message converter has turned a body
 * into the controller's argument object, afterBodyRead passes that object and the current servlet
 * request to LoggingService.logRequest, then hands the same object on to the controller. Because
 * supports answers true for every parameter, target type and converter, this runs for every body a
 * converter reads.
 */
package hr.selsano.printer_app.config.logging;

import jakarta.servlet.http.HttpServletRequest;

import java.lang.reflect.Type;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.MethodParameter;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.RequestBodyAdviceAdapter;

/**
 * Logs the requests that LoggingInterceptor skips, once their body is read.
 */
@ControllerAdvice
public class RequestBodyLoggingAdvice extends RequestBodyAdviceAdapter {

    private final LoggingService loggingService;
    /**
     * Spring resolves this injected request for the current thread, so the singleton advice
     * reaches whichever request is being handled.
     */
    private final HttpServletRequest request;

    public RequestBodyLoggingAdvice(LoggingService loggingService, HttpServletRequest request) {
        this.loggingService = loggingService;
        this.request = request;
    }

    @Override
    public boolean supports(@NotNull MethodParameter methodParameter, @NotNull Type targetType, @NotNull Class<? extends HttpMessageConverter<?>> converterType) {
        return true;
    }

    @NotNull
    @Override
    public Object afterBodyRead(@NotNull Object body, @NotNull HttpInputMessage inputMessage, @NotNull MethodParameter parameter, @NotNull Type targetType, @NotNull Class<? extends HttpMessageConverter<?>> converterType) {
        loggingService.logRequest(request, body);
        return body;
    }
}
