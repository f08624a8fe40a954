/*
 * Reads input through the JVM's interactive Console captured when the object is created.
 */
package hr.selsano.printer_app.setup;

import java.io.Console;

public class SystemConsoleReader implements ConsoleReader {

    private Console console = System.console();


    @Override
    public void prompt(final String message) {
        System.out.println(message);
    }

    @Override
    public String readLine(final String label) {
        // Console prints the label itself.
        return console.readLine(label);
    }
}
