/*
 * The stand-in mall server's e-invoices (part of the stand-in for the mall's servers, see
 * MallServer): main host /invoice/pdf?order_id=, the PDF an order's invoice preview downloads
 * (/invoice/previewInvoice), made for an order saved with an invoice (bill_type other than "0",
 * CheckoutServer) from its fields: order number, title, tax number, amount. Latin text is set in
 * Helvetica, the rest (the Chinese title) in DroidSansFallback, a font that Robolectric's native
 * runtime (a test dependency) carries on the class path, found there at run time.
 */
package stubs.server;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

public class InvoiceServer {

    private final ProductServer products;

    InvoiceServer(ProductServer products) {
        this.products = products;
    }

    /** The invoice's PDF for /invoice/pdf; an empty one when the order has none; null for other paths. */
    public byte[] answer(String path, Map<String, String> form) throws IOException {
        if (!path.equals("/invoice/pdf")) {
            return null;
        }
        for (Map<String, Object> order : products.orders()) {
            if (order.get("id").equals(form.get("order_id")) && order.get("bill") instanceof Map<?, ?> bill
                    && !"0".equals(bill.get("bill_type"))) {
                return pdf("Invoice for order " + order.get("id"), "Title: " + bill.get("bill_content"),
                        "Tax number: " + bill.get("bill_tax_no"), "Amount: " + order.get("payable"));
            }
        }
        return new byte[0];
    }

    /** One A5 page with the lines, each character in the font that has it. */
    private static byte[] pdf(String... lines) throws IOException {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage(org.apache.pdfbox.pdmodel.common.PDRectangle.A5);
            document.addPage(page);
            PDFont chinese = PDType0Font.load(document, InvoiceServer.class.getResourceAsStream("/fonts/DroidSansFallback.ttf"));
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.newLineAtOffset(40, page.getMediaBox().getHeight() - 60);
                for (String line : lines) {
                    for (int i = 0; i < line.length(); i++) {
                        text.setFont(line.charAt(i) < 0x2E80 ? PDType1Font.HELVETICA : chinese, 14);
                        text.showText(line.substring(i, i + 1));
                    }
                    text.newLineAtOffset(0, -24);
                }
                text.endText();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }
}
