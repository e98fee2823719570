/*
 * Lists the supported models with the product string each reports; EmbravaService keeps a HID
 * device only when its BlynclightDevice resolves to one of these.
 */
package ch.bradalia.embrava.core;

public enum BlynclightProduct {
    BLYNCLIGHT("Blynclight"),
    BLYNCLIGHT_PLUS("Blynclight Plus"),
    BLYNCLIGHT_MINI("Blynclight Mini");

    private String product;

    /**
     * The HID product string that this model reports.
     */
    BlynclightProduct(String product) {
        this.product = product;
    }

    public String getProduct() {
        return product;
    }
}
