/*
 * Light control modes, each mapped to a one-byte code exposed through getLightControl.
 */
package ch.bradalia.embrava.core;

public enum BlynclightLightControl {
    LIGHT_ON(0), LIGHT_OFF(0x1),
    SLOW(0xC), FAST(0x4);

    private byte lightControl;

    BlynclightLightControl(int lightControl) {
        this.lightControl = (byte) lightControl;
    }

    public byte getLightControl() {
        return lightControl;
    }
}
