/*
 * Holds one invoice read from XML. parseElement parses the XML string stored in another item's
 * href, takes the i-th element node and first reads the identifier, codes, dates and total; if any
 * of that fails it stops. It then reads the payment figures, instalment flag, billing period and
 * downloadable flag in separate try blocks, so a missing part leaves only its own fields unset.
 * The date getters reformat the stored strings on each call.
 */
package net.peldatix.iacque.model;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.peldatix.iacque.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class Invoice extends MenuItem2 {

    private String identifier;

    private String customerCode;

    private String groupProg;

    private String billingPeriodId;

    private String prog;

    private String invoiceNumber;

    private String issueDate;

    private String totalAmount;

    private String dueDate;

    private String totalPaid;

    private String totalToBePaid;

    private String paymentDate;

    private String byInstalments;

    private BillingPeriod billingPeriod;

    private String downloadable;

    private void initDefaults() {
    }

    // Turns "yyyy-MM-dd..." into "dd-MM-yyyy"; returns the input unchanged on failure
    private String formatDate(String data) {
        // Uses fixed positions: day from characters 8-9, month from 5-6, year from 0-3; an input
        // shorter than ten characters, or null, throws and takes the fallback.
        try {
            data = data.substring(8, 10) + "-" + data.substring(5, 7) + "-" + data.substring(0, 4);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return data;
    }

    public String getIssueDate() {
        return formatDate(issueDate);
    }

    public String getDueDate() {
        return formatDate(dueDate);
    }

    public String getPaymentDate() {
        return formatDate(paymentDate);
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getCustomerCode() {
        return customerCode;
    }

    public String getGroupProg() {
        return groupProg;
    }

    public String getBillingPeriodId() {
        return billingPeriodId;
    }

    public String getProg() {
        return prog;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    /**
     * Returns the stored string without the dd-MM-yyyy reformatting that getIssueDate applies.
     */
    public String getIssueDateRaw() {
        return issueDate;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public String getTotalPaid() {
        return totalPaid;
    }

    public BillingPeriod getBillingPeriod() {
        return billingPeriod;
    }

    public String getDownloadable() {
        return downloadable;
    }

    private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        // Each feature is switched off separately; one the factory does not support throws
        // ParserConfigurationException, which is swallowed so the rest still apply.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        String[] features = {
                "http://xml.org/sax/features/external-general-entities",
                "http://xml.org/sax/features/external-parameter-entities",
                "http://apache.org/xml/features/nonvalidating/load-external-dtd" };
        for (String feature : features) {
            try {
                factory.setFeature(feature, false);
            } catch (ParserConfigurationException e) {
            }
        }
        return factory.newDocumentBuilder();
    }

    // Reads the i-th <element> node of the XML held in the given item's href;
    // optional parts that are missing are skipped
    public void parseElement(MenuItem2 menuItem, int i) {
        Element xmlItem;
        try {
            DocumentBuilder docBuilder = newDocumentBuilder();
            Document doc = docBuilder.parse(new InputSource(new ByteArrayInputStream(menuItem.getHref().getBytes("UTF-8"))));

            // getElementsByTagName matches tags at any depth in document order, and item returns
            // null when i is past the last match.
            xmlItem = (Element) doc.getElementsByTagName("element").item(i);

            identifier = Utils.getElementText(xmlItem, "identifier");

            customerCode = Utils.getAttributeText(xmlItem, "customerCode");

            groupProg = Utils.getAttributeText(xmlItem, "groupProg");

            prog = Utils.getAttributeText(xmlItem, "prog");

            billingPeriodId = Utils.getAttributeText(xmlItem, "billingPeriodId");

            // invoiceNumber is read from the same identifier element as identifier, so the two
            // hold the same text.
            invoiceNumber = Utils.getElementText(xmlItem, "identifier");

            issueDate = Utils.getElementText(xmlItem, "issueDate");

            dueDate = Utils.getElementText(xmlItem, "dueDate");

            totalAmount = Utils.getElementText(xmlItem, "totalAmount");

        } catch (Exception e) {
            // Returning here skips every optional part below; fields already assigned by this call
            // keep their new values.
            e.printStackTrace();
            return;
        }

        // These three share one try, so a failure on one leaves the later ones in this block
        // unread.
        try {
            totalPaid = Utils.getElementText(xmlItem, "totalPaid");

            totalToBePaid = Utils.getElementText(xmlItem, "totalToBePaid");

            paymentDate = Utils.getElementText(xmlItem, "paymentDate");
        } catch (Exception exc) {
        }

        try {
            byInstalments = Utils.getElementText(xmlItem, "byInstalments");
        } catch (Exception exc) {
        }

        try {
            Element billingPeriodNode = (Element) xmlItem.getElementsByTagName("billingPeriod").item(0);

            // The BillingPeriod is assigned before its fields are read, so a failure while reading
            // them leaves a partly filled object rather than null.
            billingPeriod = new BillingPeriod();

            billingPeriod.setId(Utils.getAttributeText(billingPeriodNode, "id"));

            billingPeriod.setShortDescription(Utils.getElementText(billingPeriodNode, "shortDescription"));

            billingPeriod.setLongDescription(Utils.getElementText(billingPeriodNode, "longDescription"));

        } catch (Exception exc) {
        }

        try {
            downloadable = Utils.getElementText(xmlItem, "downloadable");
        } catch (Exception exc) {
        }

    }

    public Invoice(String header) {
        // The header goes to the inherited MenuItem2 field; this class's own fields stay null
        // until parseElement runs.
        initDefaults();
        setHeader(header);
    }

}
