/*
 * Runs the application's main class in a separate JVM, with the test's own java binary and class
 * path and the single argument stop. It expects an exit status of zero within 60 seconds, with
 * merged output that never mentions Tomcat, meaning the embedded web server was not started.
 */
package hr.selsano.printer_app;

import static org.assertj.core.api.Assertions.assertThat;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class StopModeTest {

    @Test
    void stopExitsWithZeroWithoutStartingTheWebService() throws Exception {
        Path java = Path.of(System.getProperty("java.home"), "bin", "java");
        Process process = new ProcessBuilder(java.toString(), "-cp", System.getProperty("java.class.path"),
                PrinterAppApplication.class.getName(), "stop").redirectErrorStream(true).start();

        boolean exited = process.waitFor(60, TimeUnit.SECONDS);
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.destroyForcibly();

        assertThat(exited).isTrue();
        assertThat(process.exitValue()).isZero();
        assertThat(output).doesNotContain("Tomcat");
    }
}
