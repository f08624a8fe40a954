/*
 * Abstracts showing messages and reading a prompted line from the user.
 */
package hr.selsano.printer_app.setup;

public interface ConsoleReader {

    void prompt(final String message);

    String readLine(final String label);
}
