/*
 * Gives each ring choice the byte written as a report's ring value; SOUND_OFF writes 0.
 */
package ch.bradalia.embrava.core;

public enum BlynclightRing {
    SOUND_OFF(0),
    BLIM_1(0x18), BLIM_2(0x28), BLIM_3(0x38),
    RING_1(0x48), RING_2(0x58), RING_3(0x68);

    private byte ringTone;

    /**
     * The upper four bits choose the stored tune, 0x8 makes it play.
     */
    BlynclightRing(int ringTone) {
        // Every value is at most 0x68, so the cast never turns one negative; BLIM_2 gives 0x28,
        // tune 2 with the play bit 0x8.
        this.ringTone = (byte) ringTone;
    }

    public byte getRingTone() {
        return ringTone;
    }
}
