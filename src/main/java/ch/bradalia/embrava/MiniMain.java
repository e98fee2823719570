package ch.bradalia.embrava;

import ch.bradalia.embrava.core.IEmbrava;
import ch.bradalia.embrava.core.services.EmbravaService;

import java.util.List;

public class MiniMain {
    public static void main(String[] args) {
        IEmbrava service = new EmbravaService();
        List<String> allProductIds = service.getAllDeviceIds();
        // get(0) throws IndexOutOfBoundsException when no device is found, so this needs at least
        // one attached device.
        String productId = allProductIds.get(0); // for example

        service.testingLight(productId);
        service.testBlinkControl(productId);
        service.test(productId);
    }
}
