/*
 * Starts the program in one of three modes chosen by the first command-line argument: "stop" exits
 * the JVM at once, "setup" runs a command-line setup against application.properties, and anything
 * else, including no argument, boots the Spring web application. The class is also a Spring bean
 * whose resolvePrinterName is called from a SpEL expression in the print service to choose the
 * printer.
 */
package hr.selsano.printer_app;

import hr.selsano.printer_app.setup.CLIReadEngine;

import java.util.Objects;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.util.ObjectUtils;

@SpringBootApplication
@ComponentScan(basePackages = "hr.selsano")
public class PrinterAppApplication {

    public static void main(String[] args) throws Exception {
        startService(args);
    }

    private static void startService(final String[] args) throws Exception {

        // Null or empty args give a null mode, which neither equalsIgnoreCase check matches, so
        // the web application starts.
        var mode = args != null && args.length > 0 ? args[0] : null;

        if ("stop".equalsIgnoreCase(mode)) {
            System.exit(0);
        } else if("setup".equalsIgnoreCase(mode)) {
            setup();
        } else {
            final SpringApplication springApplication = new SpringApplication(PrinterAppApplication.class);
            // With this off, "--key=value" arguments are not turned into Spring properties, though
            // they still reach run.
            springApplication.setAddCommandLineProperties(false);
            springApplication.run(args);
        }
    }

    private static void setup() throws Exception {
        new CLIReadEngine().setup("application.properties");
    }

    /**
     * Returns the configured name when non-empty, else the system default printer's name, else
     * null, which the print path reports as "Default printer not found".
     */
    public String resolvePrinterName(final String selectedPrinter) {
        if (!ObjectUtils.isEmpty(selectedPrinter)) {
            return selectedPrinter;
        }

        PrintService defaultPrinter = PrintServiceLookup.lookupDefaultPrintService();
        if (Objects.nonNull(defaultPrinter)) {
            return defaultPrinter.getName();
        }

        return null;
    }
}
