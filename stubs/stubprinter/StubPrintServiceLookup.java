// Stand-in for a real printer, for machines that have none; not part of the app. It offers the
// printers named in the system property "stub.printers" (comma-separated; unset: "Stub Printer";
// empty: none), the first as the default, and prints each page as a PNG file into the folder named
// by "stub.printer.dir" (default target/printed).
package stubprinter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

public class StubPrintServiceLookup extends PrintServiceLookup {

    private static final DocFlavor[] FLAVORS = {DocFlavor.SERVICE_FORMATTED.PAGEABLE, DocFlavor.SERVICE_FORMATTED.PRINTABLE};

    @Override
    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        String names = System.getProperty("stub.printers", "Stub Printer");
        return Arrays.stream(names.split(",")).map(String::trim).filter(name -> !name.isEmpty())
                .map(StubPrintService::new)
                .filter(service -> flavor == null || service.isDocFlavorSupported(flavor))
                .filter(service -> attributes == null || Arrays.stream(attributes.toArray())
                        .allMatch(attribute -> attribute.equals(service.getAttributes().get(attribute.getCategory()))))
                .toArray(PrintService[]::new);
    }

    @Override
    public PrintService[] getPrintServices() {
        return getPrintServices(null, null);
    }

    @Override
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    @Override
    public PrintService getDefaultPrintService() {
        PrintService[] services = getPrintServices();
        return services.length > 0 ? services[0] : null;
    }

    record StubPrintService(String name) implements PrintService {

        @Override
        public String getName() {
            return name;
        }

        @Override
        public DocPrintJob createPrintJob() {
            return new StubPrintJob(this);
        }

        @Override
        public PrintServiceAttributeSet getAttributes() {
            PrintServiceAttributeSet attributes = new HashPrintServiceAttributeSet();
            attributes.add(new PrinterName(name, null));
            return attributes;
        }

        @Override
        public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
            return category.cast(getAttributes().get(category));
        }

        @Override
        public DocFlavor[] getSupportedDocFlavors() {
            return FLAVORS.clone();
        }

        @Override
        public boolean isDocFlavorSupported(DocFlavor flavor) {
            return Arrays.asList(FLAVORS).contains(flavor);
        }

        @Override
        public Class<?>[] getSupportedAttributeCategories() {
            // No attribute category is reported as supported, and isAttributeValueSupported below
            // answers false for every attribute, whereas platform print services report the
            // categories they handle, such as Copies.
            return new Class<?>[0];
        }

        @Override
        public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
            return false;
        }

        @Override
        public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
            return null;
        }

        @Override
        public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
            return null;
        }

        @Override
        public boolean isAttributeValueSupported(Attribute attribute, DocFlavor flavor, AttributeSet attributes) {
            return false;
        }

        @Override
        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
            return null;
        }

        @Override
        public ServiceUIFactory getServiceUIFactory() {
            return null;
        }

        @Override
        public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        @Override
        public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }
    }

    record StubPrintJob(PrintService printService) implements DocPrintJob {

        private static final int SCALE = 2;

        @Override
        public PrintService getPrintService() {
            return printService;
        }

        /**
         * Draws each page of the Pageable onto an image and writes it as
         * {@code <printer>-<time>-page<N>.png}; an unknown page count prints until NO_SUCH_PAGE.
         */
        @Override
        public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
            // The attributes argument is never read, so copies, orientation or media requested by
            // the caller have no effect, unlike in a platform print job.
            try {
                if (!(doc.getPrintData() instanceof Pageable pageable)) {
                    // A document whose print data is only a Printable is refused here, although
                    // PRINTABLE is among the flavors this stub offers.
                    throw new PrintException("Only pageable documents are printed");
                }
                File folder = new File(System.getProperty("stub.printer.dir", "target/printed"));
                folder.mkdirs();
                String prefix = printService.getName().replaceAll("\\W", "_") + "-" + System.currentTimeMillis();
                int pages = pageable.getNumberOfPages();
                for (int page = 0; pages == Pageable.UNKNOWN_NUMBER_OF_PAGES || page < pages; page++) {
                    PageFormat format = pageable.getPageFormat(page);
                    BufferedImage image = new BufferedImage((int) Math.ceil(format.getWidth() * SCALE),
                            (int) Math.ceil(format.getHeight() * SCALE), BufferedImage.TYPE_INT_RGB);
                    Graphics2D graphics = image.createGraphics();
                    graphics.setColor(Color.WHITE);
                    graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                    graphics.scale(SCALE, SCALE);
                    int result = pageable.getPrintable(page).print(graphics, format, page);
                    graphics.dispose();
                    if (result == Printable.NO_SUCH_PAGE) {
                        break;
                    }
                    ImageIO.write(image, "png", new File(folder, prefix + "-page" + (page + 1) + ".png"));
                }
            } catch (IOException | PrinterException e) {
                throw new PrintException(e);
            }
        }

        @Override
        public PrintJobAttributeSet getAttributes() {
            return new HashPrintJobAttributeSet();
        }

        @Override
        public void addPrintJobListener(PrintJobListener listener) {
        }

        @Override
        public void removePrintJobListener(PrintJobListener listener) {
        }

        @Override
        public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
        }

        @Override
        public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
        }
    }
}
