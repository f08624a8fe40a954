/*
 * Unchecked exception that Spring turns into HTTP 400 when it leaves a handler; the print service
 * throws it for file names outside its allowed list.
 */
package hr.selsano.printer_app.exception;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST)
public class EntityNotFoundException extends RuntimeException {
    public EntityNotFoundException(String message) {
        super(message);
    }
}
