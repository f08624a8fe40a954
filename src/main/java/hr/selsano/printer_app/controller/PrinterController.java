/*
 * Exposes POST /printer/file/{fileName}, passing the report name and JSON body map to the print
 * service and returning its status text.
 */
package hr.selsano.printer_app.controller;

import hr.selsano.printer_app.service.PrinterService;

import java.io.IOException;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/printer")
public class PrinterController {
    private final PrinterService printerService;

    public PrinterController(PrinterService printerService) {
        this.printerService = printerService;
    }

    /**
     * The status text, including failure messages such as "Error printing file!", comes back with
     * HTTP 200; only exceptions, such as an unlisted file name giving 400, change the status.
     */
    @PostMapping("/file/{fileName}")
    public ResponseEntity<String> send(@PathVariable("fileName") String fileName, @RequestBody Map<String, Object> parameters) throws IOException, JRException {

        return ResponseEntity.ok(printerService.sendPrint(fileName, parameters));
    }

}
