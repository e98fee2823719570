package ch.bradalia.embrava.core;

import java.util.List;

public interface IEmbrava {
    /**
     * onOff is a boxed Boolean, so callers can pass null.
     */
    Integer switchLight(String productID, Boolean onOff);
    Integer isLightSwitchedOn(String productID);
    void addBlynclightListener(IBlynclightListener blynclightListener);
    void removeBlynclightListener(IBlynclightListener blynclightListener);
    Integer testingLight(String productID);
    Integer testBlinkControl(String productID);
    Integer testBrightControl(String productID);
    Integer findDeviceProductID(String deviceProductID);
    Integer test(String productID);
    Integer startScanning();
    Integer stopScanning();
    /**
     * MiniMain passes the first entry of this list as the product id to the test methods.
     */
    List<String> getAllDeviceIds();
    BlynclightProduct getProduct(String productId);
    boolean isDeviceStillAvailable(String deviceId);
    /**
     * Sends a color, a light control and a ring setting to one device in a single call.
     */
    void sendToDevice(String deviceId, BlynclightColors color, BlynclightLightControl control, BlynclightRing ring);
}
