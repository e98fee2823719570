/*
 * Demo entry point that builds the service, picks one device and runs three test routines on it in
 * sequence.
 */
package ch.bradalia.embrava;

import ch.bradalia.embrava.core.IEmbrava;
import ch.bradalia.embrava.core.services.EmbravaService;

public class MiniMain {
    public static void main(String[] args) {
        IEmbrava service = new EmbravaService();
        // Uses the first reported id, so all three test calls below act on that same device.
        String deviceId = service.getAllDeviceIds().get(0); // for example

        service.testingLight(deviceId);
        service.testBlinkControl(deviceId);
        service.test(deviceId);
    }
}
