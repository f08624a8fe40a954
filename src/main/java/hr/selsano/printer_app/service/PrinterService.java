/*
 * Contract for printing a named report filled from request parameters, returning a status message.
 */
package hr.selsano.printer_app.service;

import java.io.IOException;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

public interface PrinterService {

    public String sendPrint(final String fileName, final Map<String, Object> parameters) throws IOException, JRException;
}
