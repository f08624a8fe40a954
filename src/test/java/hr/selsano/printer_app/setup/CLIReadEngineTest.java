/*
 * Tests CLIReadEngine.setup against a temporary application.properties that starts with
 * printer=Old and files.dir=/srv/reports. The setup helper chooses the stub's printer list through
 * the stub.printers system property, feeds the typed answer through System.in, runs setup on the
 * file and reads the file back. After each test, restore puts back the original standard input and
 * the stub's default printer list.
 */
package hr.selsano.printer_app.setup;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CLIReadEngineTest {

    private final InputStream systemIn = System.in;

    @TempDir
    Path folder;

    @AfterEach
    void restore() {
        System.setIn(systemIn);
        System.clearProperty("stub.printers");
    }

    private Properties setup(String printers, String input) throws Exception {
        Path file = folder.resolve("application.properties");
        Files.writeString(file, "printer=Old\nfiles.dir=/srv/reports\n");
        System.setProperty("stub.printers", printers);
        System.setIn(new ByteArrayInputStream(input.getBytes()));
        new CLIReadEngine().setup(file.toString());
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file.toFile())) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    void writesChosenPrinterAndKeepsOtherKeys() throws Exception {
        // Answer 2 picks Second, so the listed numbers start at 1, and files.dir comes through
        // unchanged.
        Properties properties = setup("First,Second", "2\n");

        assertThat(properties).containsEntry("printer", "Second").containsEntry("files.dir", "/srv/reports");
    }

    @Test
    void keepsPrinterForUnlistedNumberBlankLineOrEndOfInputAndFailsWithoutPrinters() throws Exception {
        assertThat(setup("First,Second", "3\n")).containsEntry("printer", "Old");
        // A blank first line already keeps Old, and the 2 on the following line does not change
        // it.
        assertThat(setup("First,Second", "\n2\n")).containsEntry("printer", "Old");
        assertThat(setup("First,Second", "")).containsEntry("printer", "Old");
        assertThatThrownBy(() -> setup("", "1\n")).isInstanceOf(RuntimeException.class);
    }
}
