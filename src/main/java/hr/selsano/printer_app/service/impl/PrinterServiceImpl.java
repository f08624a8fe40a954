/*
 * Prints a Jasper report chosen by name from an allow-list. sendPrint checks the name, loads the
 * compiled main report, builds its data source from the "details" rows, loads a subreport for each
 * extra data source parameter, fills the report and hands it to printReport, which maps export
 * outcomes to status strings. The printer, allowed names and report root come from the properties
 * printer, allowed.files and files.dir. The caller's parameters map is changed in place and then
 * used as the fill parameters.
 */
package hr.selsano.printer_app.service.impl;

import hr.selsano.printer_app.exception.EntityNotFoundException;
import hr.selsano.printer_app.service.PrinterService;

import java.awt.print.PrinterAbortException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimplePrintServiceExporterConfiguration;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

@Service
public class PrinterServiceImpl implements PrinterService {

    /**
     * Evaluated once when the bean is created, so the printer, or the default found then, stays
     * fixed until restart; it is null when neither exists.
     */
    @Value("#{printerAppApplication.resolvePrinterName('${printer:}')}")
    private String printer;

    /**
     * Split on commas without trimming, so "a, b" yields " b", which does not match a request for
     * "b".
     */
    @Value("#{'${allowed.files:}'.split(',')}")
    private List<String> files;

    @Value("#{'${files.dir:}'}")
    private String rootReportDirectory;

    private final ResourceLoader resourceLoader;

    public PrinterServiceImpl(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    @Override
    public String sendPrint(final String fileName, final Map<String, Object> parameters) throws IOException, JRException {

        // The exact, case-sensitive allow-list check runs before any path is built, so unlisted
        // names never reach the file system.
        if (!checkIfFileValid(fileName)) {
            throw new EntityNotFoundException("Invalid file: " + fileName);
        }

        // Built with "/" separators, which Java takes on Windows too. For example,
        // files.dir=/srv/reports and fileName=invoice give /srv/reports/invoice/invoice.jasper.
        final String reportDirectory = rootReportDirectory + "/" + fileName;
        final String mainReportPath = String.format(
                "%1$s/%2$s.jasper",
                reportDirectory,
                fileName
        );

        final JasperReport mainReport = loadReport(mainReportPath);
        final JRParameter[] mainParams = mainReport.getParameters();
        final JRField[] mainFields = mainReport.getFields();
        JRDataSource dataSource;
        List<HashMap<String, Object>> dataSourceList = new ArrayList<>();

        // Rows from "details" become the main data source, keeping only the report's fields
        if (parameters.containsKey("details") && mainFields.length >= 1) {
            // Each row keeps only keys matching report field names, and missing ones become null;
            // with fields id and amount, the row {id:1, amount:5, note:"x"} becomes {id:1,
            // amount:5}.
            List<HashMap<String, Object>> values = (List<HashMap<String, Object>>) parameters.get("details");

            for (HashMap<String, Object> value : values) {
                HashMap<String, Object> fields = new HashMap<>();
                for (JRField field : mainFields) {
                    fields.put(field.getName(), value.get(field.getName()));
                }
                dataSourceList.add(fields);
            }

            dataSource = new JRBeanCollectionDataSource(dataSourceList);
        } else {
            dataSource = new JREmptyDataSource();
        }

        // Each data source parameter gets its "<name>_subreport.jasper" loaded and passed alongside its data
        for (JRParameter jrParameter : mainParams) {
            // Classes are compared by name; "details" is skipped because it already feeds the main
            // data source, and REPORT_DATA_SOURCE because it is Jasper's built-in parameter.
            if (jrParameter.getValueClass().getName().equals(JRDataSource.class.getName())
                    && !jrParameter.getName().equals("details")
                    && !jrParameter.getName().equals(JRParameter.REPORT_DATA_SOURCE)) {

                // For example, a parameter "items" loads items_subreport.jasper from the same
                // report directory.
                final String subreportName = jrParameter.getName() + "_subreport";
                final String subreportPath = String.format(
                        reportDirectory + "/%s.jasper",
                        subreportName
                );

                final JasperReport subreport = loadReport(subreportPath);
                final JRBeanCollectionDataSource subreportDatasource = new JRBeanCollectionDataSource((Collection<?>) parameters.get(jrParameter.getName()));

                // Overwrites the raw request list under the same key with a data source over it,
                // and adds the compiled subreport under "<name>_subreport" for the main report to
                // reference.
                parameters.put(jrParameter.getName(), subreportDatasource);
                parameters.put(subreportName, subreport);
            }
        }

        // The raw "details" list also stays in the parameter map, alongside the main data source
        // built from it.
        final JasperPrint jasperPrint = JasperFillManager.fillReport(mainReport, parameters, dataSource);
        return printReport(jasperPrint, printer);
    }

    /**
     * A null printer returns a message without touching the exporter; a JRException is checked
     * first for a user abort cause, then for the no-service message, and any other one prints its
     * stack trace and yields the generic error text.
     */
    private String printReport(final JasperPrint jasperPrint, final String chosenPrintService) {

        if (Objects.isNull(chosenPrintService)) {
            return "Default printer not found";
        }

        try {
            return exportReport(jasperPrint, chosenPrintService);
        } catch (JRException je) {
            if (je.getCause() instanceof PrinterAbortException) {
                return "Printing aborted by user!";
            }

            if (je.getMessage()
                    .contains("No suitable print service found")) {
                return "No print service found!";
            }
            je.printStackTrace();
        }

        return "Error printing file!";
    }

    /**
     * Targets the printer by exact name through a PrinterName attribute with both dialogs off, so
     * printing runs without user interaction; success is reported only when exportReport returns
     * without throwing.
     */
    private String exportReport(final JasperPrint jasperPrint, final String chosenPrintService)
            throws JRException {

        final JRPrintServiceExporter exporter = new JRPrintServiceExporter();
        final PrinterName printerName = new PrinterName(chosenPrintService, null);
        final PrintServiceAttributeSet printServiceAttributeSet = new HashPrintServiceAttributeSet();
        printServiceAttributeSet.add(printerName);

        exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
        final SimplePrintServiceExporterConfiguration configuration = new SimplePrintServiceExporterConfiguration();
        configuration.setPrintRequestAttributeSet(new HashPrintRequestAttributeSet());
        configuration.setPrintServiceAttributeSet(printServiceAttributeSet);
        configuration.setDisplayPageDialog(false);
        configuration.setDisplayPrintDialog(false);
        exporter.setConfiguration(configuration);
        exporter.exportReport();

        return "File printed!";
    }

    private boolean checkIfFileValid(final String fileName) {
        return this.files.contains(fileName);
    }

    private JasperReport loadReport(String path) throws JRException, IOException {

        // ResourceUtils also accepts "classpath:" and "file:" prefixes, so files.dir may use them;
        // a plain relative path resolves against the working directory.
        final String sourceFileName = ResourceUtils.getFile(path).getAbsolutePath();
        // The stream is closed even when loading fails; the file must hold a serialised
        // JasperReport, or the cast fails.
        try (final InputStream inputStream = new FileInputStream(sourceFileName)) {
            return (JasperReport) JRLoader.loadObject(inputStream);
        }
    }
}
