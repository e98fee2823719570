/*
 * Named colors, each holding red, blue and green intensities stored as bytes and read through
 * accessors.
 */
package ch.bradalia.embrava.core;

public enum BlynclightColors {

    GREEN(0,0, 0x7f),
    RED(0x7f, 0, 0),
    BLUE(0, 0x7f, 0);

    private byte red;
    private byte blue;
    private byte green;

    /**
     * Arguments come in red, blue, green order, so GREEN(0, 0, 0x7f) sets only green to 0x7f, and
     * BLUE(0, 0x7f, 0) sets only blue.
     */
    BlynclightColors(int red, int blue, int green) {
        this.green = (byte) green;
        this.red = (byte) red;
        this.blue = (byte) blue;
    }

    public byte green() {
        return green;
    }

    public byte red() {
        return red;
    }

    public byte blue() {
        return blue;
    }

}
