/*
 * Carries the BlynclightDevice that EmbravaService has just added to or dropped from its map into
 * each listener's attached or removed call.
 */
package ch.bradalia.embrava.core;

import ch.bradalia.embrava.core.devices.BlynclightDevice;

/**
 * The Blynclight that was attached or removed.
 */
public class BlynclightEvent {
    private BlynclightDevice blynclightDevice;

    public BlynclightEvent(BlynclightDevice blynclightDevice) {
        this.blynclightDevice = blynclightDevice;
    }

    public BlynclightDevice getBlynclightDevice() {
        return blynclightDevice;
    }
}
