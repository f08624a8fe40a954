package hr.selsano.printer_app.setup;

import java.util.Scanner;

/**
 * Fallback reader over System.in for runs without a console.
 */
public class ScannerConsoleReader implements ConsoleReader {
    private Scanner scanner = new Scanner(System.in);


    @Override
    public void prompt(final String message) {
        System.out.println(message);
    }

    @Override
    public String readLine(final String label) {
        System.out.print(label);
        // Returns the whole line, empty when the user only presses Enter, and null at the end of
        // input, as Console does.
        return scanner.hasNextLine() ? scanner.nextLine() : null;
    }
}
