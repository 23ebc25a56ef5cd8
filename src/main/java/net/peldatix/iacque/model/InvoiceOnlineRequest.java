package net.peldatix.iacque.model;

import java.util.Date;

/**
 * Fields start as empty strings and the request date as construction time. Getters return null
 * only after a setter is given null.
 */
public class InvoiceOnlineRequest extends MenuItem2 {

    private String status = "";

    private Date requestDate = new Date();

    private String email = "";

    private String statusId = "";

    public String getEmail() {
        return email;
    }

    public String getStatusId() {
        return statusId;
    }

    public String getStatus() {
        return status;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    // Escapes XML special characters; null becomes "null" as in plain concatenation
    private static String escapeXml(String text) {
        // & is replaced first so the entities added afterwards are not escaped twice: "a<b&c"
        // gives "a&lt;b&amp;c". Apostrophes are left as they are.
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Only the email goes into the XML. status, statusId and requestDate are left out.
     */
    public String toXml() {
        String xml = "";
        try {

            /**
             * <?xml version="1.0" encoding="UTF-8" standalone="yes" ?>
             * <invoiceonlinerequest>
             * <email></email>
             * </invoiceonlinerequest>
             */

            xml += "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>";

            xml += "<invoiceonlinerequest>";

            xml += "<email>" + escapeXml(email) + "</email>";

            xml += "</invoiceonlinerequest>";
            
        } catch (Exception e) {
        }
        return xml;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public InvoiceOnlineRequest() {

    }
}
