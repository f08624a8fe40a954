/*
 * Formats a request or response into a multi-line text block and writes it at info level,
 * serialising the body with Gson.
 */
package hr.selsano.printer_app.config.logging;

import com.google.gson.Gson;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LoggingService {

    private static final Logger logger = LoggerFactory.getLogger(LoggingService.class);
    private final Gson gson;

    public LoggingService(Gson gson) {
        this.gson = gson;
    }

    /**
     * A null body is written as the JSON text "null", and an absent query string prints as "null"
     * through %s.
     */
    public void logRequest(final HttpServletRequest httpServletRequest, final Object body) {
        String requestData = String.format(
                "\nREQUEST\n %s (%s)\nQuery string: %s\nRequest body\n %s\n",
                httpServletRequest.getRequestURI(),
                httpServletRequest.getMethod(),
                httpServletRequest.getQueryString(),
                gson.toJson(body));

        logger.info(requestData);
    }

    /**
     * Reads the status from the response at the moment of the call, so it reflects whatever has
     * been set by then.
     */
    public void logResponse(final HttpServletResponse httpServletResponse, final Object body) {
        String responseData = String.format(
                "\nRESPONSE\nHTTP status code: %s\nResponse body\n%s\n",
                httpServletResponse.getStatus(),
                gson.toJson(body));

        logger.info(responseData);
    }
}
