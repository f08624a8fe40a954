/*
 * On each context refresh, scans every registered Spring MVC handler method and records the Java
 * method names of those with at least one @RequestBody parameter. The logging interceptor reads
 * this list per request to decide whether to log the request itself. The list is replaced, not
 * appended to, on each refresh.
 */
package hr.selsano.printer_app.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.MethodParameter;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Component
public class RequestBodyMethodsListener implements ApplicationListener<ContextRefreshedEvent> {

    /**
     * Starts empty so a caller before the first refresh gets an empty list rather than null.
     */
    private List<String> requestBodyMethods = new ArrayList<>();

    @Override
    public void onApplicationEvent(@NotNull ContextRefreshedEvent event) {
        requestBodyMethods = getMethodsWithRequestBody(event);
    }

    public List<String> getRequestBodyMethods() {
        return requestBodyMethods;
    }

    /**
     * Only bare method names are stored, without class or signature, so handlers in different
     * controllers that share a name match each other's entry.
     */
    private List<String> getMethodsWithRequestBody(ContextRefreshedEvent event) {
        List<String> requestBodyMethods = new ArrayList<>();
        ApplicationContext applicationContext = event.getApplicationContext();
        Map<RequestMappingInfo, HandlerMethod> handlerMethods = applicationContext.getBean(RequestMappingHandlerMapping.class).getHandlerMethods();

        for (HandlerMethod handlerMethod : handlerMethods.values()) {
            MethodParameter[] methodParameters = handlerMethod.getMethodParameters();
            for (MethodParameter methodParameter : methodParameters) {
                if (methodParameter.hasParameterAnnotation(RequestBody.class)) {
                    requestBodyMethods.add(handlerMethod.getMethod().getName());
                    // Stops at the first body parameter so a method with several such parameters
                    // is added only once per handler mapping.
                    break;
                }
            }
        }

        return requestBodyMethods;
    }
}
