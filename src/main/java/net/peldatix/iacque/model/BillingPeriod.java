/*
 * Holds one billing period's id and its descriptions, filled by Invoice.parseElement from a
 * billingPeriod element.
 */
package net.peldatix.iacque.model;

public class BillingPeriod extends MenuItem2 {

    private String id;

    private String longDescription;

    private String shortDescription2;

    public String getLongDescription() {
        return longDescription;
    }

    @Override
    public void setShortDescription(String shortDescription) {
        this.shortDescription2 = shortDescription;
    }

    @Override
    public String getShortDescription() {
        return shortDescription2;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public BillingPeriod() {
    }
}
