/*
 * Passes every controller return value, with the underlying servlet response, to
 * LoggingService.logResponse after the controller returns and before the converter writes the
 * body. supports answers true for every return type and converter, and beforeBodyWrite returns the
 * body unchanged, so the client receives what the controller produced.
 */
package hr.selsano.printer_app.config.logging;

import org.jetbrains.annotations.NotNull;
import org.springframework.core.MethodParameter;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpResponse;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.servlet.mvc.method.annotation.ResponseBodyAdvice;

/**
 * Logs each response body with its status before the body is written.
 */
@ControllerAdvice
public class ResponseBodyLoggingAdvice implements ResponseBodyAdvice<Object> {

    private final LoggingService loggingService;

    public ResponseBodyLoggingAdvice(LoggingService loggingService) {
        this.loggingService = loggingService;
    }

    @Override
    public boolean supports(@NotNull MethodParameter returnType, @NotNull Class<? extends HttpMessageConverter<?>> converterType) {
        return true;
    }

    @Override
    public Object beforeBodyWrite(Object body, @NotNull MethodParameter returnType, @NotNull MediaType selectedContentType, @NotNull Class<? extends HttpMessageConverter<?>> selectedConverterType, @NotNull ServerHttpRequest request, @NotNull ServerHttpResponse response) {
        // The cast holds only under the servlet stack, where Spring wraps the response as a
        // ServletServerHttpResponse. The body may be null here, and the status read is the one set
        // so far, before anything is written.
        loggingService.logResponse(((ServletServerHttpResponse) response).getServletResponse(), body);
        return body;
    }
}
