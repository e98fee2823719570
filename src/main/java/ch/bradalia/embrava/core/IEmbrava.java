package ch.bradalia.embrava.core;

import java.util.List;

/**
 * Methods taking deviceId expect an id from getAllDeviceIds; MiniMain passes such an id to test.
 * Most calls return an Integer result.
 */
public interface IEmbrava {
	
	/**
	 * 
	 * @param deviceId
	 * @param state true indicates light is on, and false that light is off
	 * state is a boxed Boolean, so callers can pass null.
	 * @return
	 */
	public Integer switchLight(String deviceId, Boolean state);
	
	public Integer isLightSwitchedOn(String deviceId);
	
	public void addBlynclightListener(IBlynclightListener listener);
	
	public void removeBlynclightListener(IBlynclightListener listener);
	
	/**
	 * Testing the red colors and activate one by one activate the creative and test mode light.
	 * @return
	 */
	public Integer testingLight(String deviceId);
	
	public Integer testBlinkControl(String deviceId);
	
	public Integer testBrightControl(String deviceId);

	public Short findDeviceProductID(String deviceId);

	public Integer test(String deviceId);
	
	/**
	 * Starts the scanning process for Blynclight devices
	 * @return
	 */
	public Integer startScanning();
	
	/**
	 * Scanning will be stopped and that stays the anymore new Blynclight device appears. If device that stays in scanning mode gets disconnected it will be recognized to and removed from list of connected devices
	 * @return
	 */
	public Integer stopScanning();
	
	/**
	 * The list of actual connected Blynclight device will be returned
	 * @return
	 */
	public List<String> getAllDeviceIds();
	
	public BlynclightProduct getProduct(String deviceId);

	public boolean isDeviceStillAvailable(String deviceId);

	/**
	 * Sends a color, a light control and a ring setting to one device in a single call.
	 */
	public void sendToDevice(String deviceId, BlynclightColors color, BlynclightLightControl control, BlynclightRing ring);
	
}
