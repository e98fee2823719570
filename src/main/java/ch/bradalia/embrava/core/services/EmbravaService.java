/*
 * Bridges hid4java to the Blynclight API: it tracks the connected Blynclights and turns calls made
 * by device id into reports written to the matching device. The constructor records the lights
 * already attached, and later hid4java attach and detach callbacks keep the same map current and
 * tell every registered listener. All map access runs under the object's lock, while listeners are
 * called outside it. The public commands look the id up in the map and delegate to the device's
 * write, turnOff, isLightOn or test. Start and stop only switch hid4java's scanning, which is what
 * delivers the callbacks.
 */
package ch.bradalia.embrava.core.services;

import ch.bradalia.embrava.core.BlynclightColors;
import ch.bradalia.embrava.core.BlynclightEvent;
import ch.bradalia.embrava.core.BlynclightLightControl;
import ch.bradalia.embrava.core.BlynclightProduct;
import ch.bradalia.embrava.core.BlynclightRing;
import ch.bradalia.embrava.core.IBlynclightListener;
import ch.bradalia.embrava.core.IEmbrava;
import ch.bradalia.embrava.core.devices.BlynclightDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.hid4java.HidDevice;
import org.hid4java.HidManager;
import org.hid4java.HidServices;
import org.hid4java.HidServicesListener;
import org.hid4java.event.HidServicesEvent;

/**
 * Keeps one BlynclightDevice per connected Blynclight, keyed by its id, in the order found.
 * hid4java scans from the start; its events keep the devices and tell the listeners.
 */
public class EmbravaService implements IEmbrava, HidServicesListener {

    private HidServices hidServices = HidManager.getHidServices();

    /**
     * Keys are the HID device ids, which is why a detach can remove by
     * event.getHidDevice().getId(); insertion order makes getAllDeviceIds list lights in the order
     * they were found.
     */
    private Map<String, BlynclightDevice> devices = new LinkedHashMap<>();

    /**
     * Callbacks iterate over a snapshot, so a listener may add or remove listeners during a
     * notification without a ConcurrentModificationException.
     */
    private List<IBlynclightListener> listeners = new CopyOnWriteArrayList<>();

    public EmbravaService() {
        // Registering before reading the attached list leaves no gap in which a light could be
        // missed, and a light seen both ways is still added once because attach skips known ids.
        hidServices.addHidServicesListener(this);
        for (HidDevice hidDevice : hidServices.getAttachedHidDevices())
            attach(hidDevice);
    }

    /**
     * Returns the new device, or null when the HID device is not a Blynclight (no product) or its
     * id is already mapped; putIfAbsent keeps the first entry, so a duplicate attach never
     * replaces it or triggers a second notification.
     */
    private synchronized BlynclightDevice attach(HidDevice hidDevice) {
        BlynclightDevice device = new BlynclightDevice(hidDevice);
        if (device.getBlynclightProduct() == null || devices.putIfAbsent(device.getId(), device) != null)
            return null;
        return device;
    }

    /**
     * Yields null for an id that was never attached or has been detached; the commands below use
     * the result directly, so they need an id currently listed by getAllDeviceIds.
     */
    private synchronized BlynclightDevice device(String deviceId) {
        return devices.get(deviceId);
    }

    public void hidDeviceAttached(HidServicesEvent event) {
        // Only a newly mapped Blynclight is announced; other HID devices and repeated ids produce
        // no event.
        BlynclightDevice device = attach(event.getHidDevice());
        if (device != null)
            for (IBlynclightListener listener : listeners)
                listener.attached(new BlynclightEvent(device));
    }

    public void hidDeviceDetached(HidServicesEvent event) {
        BlynclightDevice device;
        // The removal holds the lock, but listeners run after it is released, so one may call back
        // into the service, such as getAllDeviceIds, from the callback.
        synchronized (this) {
            device = devices.remove(event.getHidDevice().getId());
        }
        if (device != null)
            for (IBlynclightListener listener : listeners)
                listener.removed(new BlynclightEvent(device));
    }

    public void hidFailure(HidServicesEvent event) {
    }

    /**
     * Only Boolean.TRUE turns the light on; both false and null go to turnOff, which writes one
     * report that keeps the current colour and ring.
     */
    public Integer switchLight(String deviceId, Boolean state) {
        if (Boolean.TRUE.equals(state))
            return device(deviceId).write(BlynclightLightControl.LIGHT_ON);
        return device(deviceId).turnOff();
    }

    public Integer isLightSwitchedOn(String deviceId) {
        // Maps the device's boolean onto 1 for on and 0 for off.
        return device(deviceId).isLightOn() ? 1 : 0;
    }

    public void addBlynclightListener(IBlynclightListener listener) {
        listeners.add(listener);
    }

    public void removeBlynclightListener(IBlynclightListener listener) {
        listeners.remove(listener);
    }

    /**
     * Writes every colour in turn, one report each, and returns only the last write's result; it
     * stays null when BlynclightColors has no values.
     */
    public Integer testingLight(String deviceId) {
        Integer response = null;
        for (BlynclightColors color : BlynclightColors.values())
            response = device(deviceId).write(color);
        return response;
    }

    public Integer testBlinkControl(String deviceId) {
        // Slow blink is written first and then overwritten by fast; only the second write's result
        // is returned.
        device(deviceId).write(BlynclightLightControl.SLOW);
        return device(deviceId).write(BlynclightLightControl.FAST);
    }

    public Integer testBrightControl(String deviceId) {
        // Ends with LIGHT_OFF, so afterwards isLightSwitchedOn reports 0.
        device(deviceId).write(BlynclightLightControl.LIGHT_ON);
        return device(deviceId).write(BlynclightLightControl.LIGHT_OFF);
    }

    public Short findDeviceProductID(String deviceId) {
        return device(deviceId).getProductId();
    }

    public Integer test(String deviceId) {
        return device(deviceId).test();
    }

    public Integer startScanning() {
        // Both scanning methods always return 1; starting again after a stop makes hid4java
        // deliver attach callbacks for lights plugged in meanwhile.
        hidServices.start();
        return 1;
    }

    public Integer stopScanning() {
        hidServices.stop();
        return 1;
    }

    public synchronized List<String> getAllDeviceIds() {
        // Copies under the lock, so callers can iterate while callbacks change the map.
        return new ArrayList<>(devices.keySet());
    }

    public BlynclightProduct getProduct(String deviceId) {
        return device(deviceId).getBlynclightProduct();
    }

    public boolean isDeviceStillAvailable(String deviceId) {
        // Asks hid4java's current list instead of the map, so while scanning is stopped a newly
        // plugged light can be available here yet missing from getAllDeviceIds.
        for (HidDevice hidDevice : hidServices.getAttachedHidDevices())
            if (hidDevice.getId().equals(deviceId))
                return true;
        return false;
    }

    public void sendToDevice(String deviceId, BlynclightColors color, BlynclightLightControl control, BlynclightRing ring) {
        // Colour, blink control and ring go out together in a single report.
        device(deviceId).write(color, control, ring);
    }
}
