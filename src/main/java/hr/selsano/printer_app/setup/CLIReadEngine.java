/*
 * Runs an interactive setup that lets the user pick an installed printer and saves it under the
 * "printer" key of a properties file. setup loads the file, creating it empty if absent, and asks
 * through the ConsoleReader chosen when the object is built. It then sets the key and writes every
 * loaded property back. Typing "exit" at the prompt ends the JVM before the file is written.
 */
package hr.selsano.printer_app.setup;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.logging.log4j.util.Strings;

/**
 * Pomocna klasa koja je korisna kod postavljanja Printer Aplikacije.
 * U slu\u010Daju nedostajuce java konzole klasa se sama prebacuje u scanner.
 */
public class CLIReadEngine {

    /**
     * A Scanner on standard input is used when the JVM has no interactive console, so setup still
     * works with redirected input.
     */
    private final ConsoleReader consoleReader = System.console() == null ? new ScannerConsoleReader() : new SystemConsoleReader();

    private Properties getCurrentProperties(final String fileName) throws IOException {
        // The file is created empty first so the FileInputStream below can open it on the first
        // run.
        Path path = Paths.get(fileName).toAbsolutePath();
        if (!Files.exists(path))
            Files.createFile(path);

        Properties properties = new Properties();
        try (FileInputStream fis = new FileInputStream(fileName)) {
            properties.load(fis);
        }
        return properties;
    }

    private void writeToFile(final Properties properties, final String fileName) throws IOException {
        try (FileOutputStream fileOutputStream = new FileOutputStream(fileName)) {
            properties.store(fileOutputStream, null);
        }
    }

    private String checkExit(final String line) {
        // Matching ignores case, so "EXIT" also quits; a null line is passed through unchanged.
        if ("exit".equalsIgnoreCase(line))
            System.exit(0);
        return line;
    }

    public void setup(final String fileName) throws Exception {
        if (null == consoleReader) {
            throw new Exception("Nije mogu\u0107e pokrenuti setup <Console null>");
        }
        consoleReader.prompt("Type \"exit\" for return!");
        Properties properties = getCurrentProperties(fileName);

        // When the key is missing, "undefined" is offered and kept if the user enters nothing.
        String printer = properties.getProperty("printer", "undefined");
        String printerValue = getValue("Printer", printer);
        properties.setProperty("printer", printerValue);

        writeToFile(properties, fileName);
        consoleReader.prompt("Setup completed successfully");
    }


    private String getValue(final String label, final String defaultValue) {
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        if (printServices.length == 0)
            throw new RuntimeException("Nije prona\u0111en niti jedan instalirani printer");

        List<String> printServiceList = Arrays.stream(printServices).map(PrintService::getName).toList();

        // Keys are 1-based strings, so with two printers the user types "1" or "2".
        Map<String, String> printerServicesMap = IntStream.range(0, printServices.length).boxed()
                .collect(Collectors.toMap(i -> String.valueOf(i + 1), printServiceList::get));

        printerServicesMap.forEach((index, printService) -> System.out.printf("%1$s. %2$s\n", index, printService));

        String value = checkExit(consoleReader.readLine(String.format("%1$s [%2$s]: ", label, defaultValue)));
        // A blank or null line, or a number outside the list, keeps the default; with two
        // printers, typing "3" returns the old value.
        return Strings.isBlank(value) ? defaultValue : printerServicesMap.getOrDefault(value, defaultValue);
    }
}
