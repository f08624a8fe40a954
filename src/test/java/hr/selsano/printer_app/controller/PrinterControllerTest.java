/*
 * Boots the full application with MockMvc against a temporary reports folder and the stub printer,
 * posts a fixed JSON body to /printer/file/{name}, and checks the reply text, the printed page
 * files and the request and response logs. The static reports method compiles the demo report and
 * its items subreport once into <temp>/demo. Through a system property, it also points the stub
 * printer's output at another temporary folder. Nested classes override the printer property,
 * which gives each its own application context: one names a printer the stub does not offer, and
 * the other empties the stub's printer list before its context is built.
 */
package hr.selsano.printer_app.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import net.sf.jasperreports.engine.JasperCompileManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest(properties = {"allowed.files=demo", "printer="})
@AutoConfigureMockMvc
class PrinterControllerTest {

    private static final String BODY = """
            {"details": [{"name": "Ana"}, {"name": "Ivo"}], "items": [{"item": "pen"}, {"item": "ink"}]}""";

    private static Path reports;
    private static Path printed;

    @Autowired
    private MockMvc mockMvc;

    @DynamicPropertySource
    static void reports(DynamicPropertyRegistry registry) throws Exception {
        // Spring calls this for every context it builds, the outer one and each nested one, so the
        // guard compiles reports and creates folders only on the first call; later calls only
        // register files.dir again.
        if (reports == null) {
            reports = Files.createTempDirectory("reports");
            Path folder = Files.createDirectories(reports.resolve("demo"));
            for (String name : new String[] {"demo", "items_subreport"}) {
                JasperCompileManager.compileReportToFile("src/test/resources/reports/" + name + ".jrxml", folder.resolve(name + ".jasper").toString());
            }
            printed = Files.createTempDirectory("printed");
            // This is a system property rather than a Spring one because the stub printer reads it
            // with System.getProperty when it prints.
            System.setProperty("stub.printer.dir", printed.toString());
        }
        registry.add("files.dir", reports::toString);
    }

    private static ResultActions print(MockMvc mockMvc, String fileName) throws Exception {
        return mockMvc.perform(post("/printer/file/" + fileName).contentType(MediaType.APPLICATION_JSON).content(BODY));
    }

    @Test
    void printsReportOnDefaultPrinter() throws Exception {
        print(mockMvc, "demo").andExpect(status().isOk()).andExpect(content().string("File printed!"));

        // The stub turns the default printer name Stub Printer into Stub_Printer, adds a timestamp
        // and numbers pages from 1, so a printed first page is named like
        // Stub_Printer-<millis>-page1.png.
        assertThat(printed.toFile().list()).anyMatch(name -> name.startsWith("Stub_Printer-") && name.endsWith("-page1.png"));
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void logsRequestOnceWithBodyAndResponseWithStatus(CapturedOutput output) throws Exception {
        print(mockMvc, "demo");

        // Splitting with limit -1 keeps empty trailing parts, so one REQUEST in the output gives
        // two parts, and logging the same request twice would give three.
        assertThat(output.getOut().split("REQUEST", -1)).hasSize(2);
        assertThat(output.getOut()).contains("/printer/file/demo (POST)", "\"name\":\"Ana\"", "\"item\":\"ink\"")
                .contains("RESPONSE\nHTTP status code: 200\nResponse body\n\"File printed!\"");
    }

    @Test
    void rejectsFileNotAllowed() throws Exception {
        print(mockMvc, "other").andExpect(status().isBadRequest());
    }

    @Nested
    @TestPropertySource(properties = "printer=Missing")
    class UnknownPrinter {
        @Autowired
        private MockMvc mockMvc;

        @Test
        void answersNoPrintService() throws Exception {
            print(mockMvc, "demo").andExpect(content().string("No print service found!"));
        }
    }

    // "printer=" once more gives this class its own context, built after the printers are removed.
    @Nested
    @TestPropertySource(properties = "printer=")
    class NoPrinterInstalled {
        @Autowired
        private MockMvc mockMvc;

        @BeforeAll
        static void removePrinters() {
            System.setProperty("stub.printers", "");
        }

        @AfterAll
        static void restorePrinters() {
            System.clearProperty("stub.printers");
        }

        @Test
        void answersDefaultPrinterNotFound() throws Exception {
            print(mockMvc, "demo").andExpect(content().string("Default printer not found"));
        }
    }
}
