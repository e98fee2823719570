/*
 * Drives one HID light through an 8-byte buffer that holds the last state sent: bytes 0 to 2 carry
 * colour (red, blue, green in that order), byte 3 the light control and byte 4 the ring tone.
 * Every write overload ends in the three-argument write, which fills all three fields with given
 * or default values. processData then opens the device if needed and sends the whole buffer as
 * report 0. The buffer persists between calls, so turnOff changes only byte 3, and isLightOn reads
 * byte 3 back.
 */
package ch.bradalia.embrava.core.devices;

import ch.bradalia.embrava.core.BlynclightColors;
import ch.bradalia.embrava.core.BlynclightLightControl;
import ch.bradalia.embrava.core.BlynclightProduct;
import ch.bradalia.embrava.core.BlynclightRing;

import java.nio.ByteBuffer;

import org.hid4java.HidDevice;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlynclightDevice {
static final Logger log = LoggerFactory.getLogger(BlynclightDevice.class);
	
	private static final byte FEATURE_REPORT = 0;
	
	private HidDevice device;
	
	private BlynclightProduct blynclightProduct;
	
	private ByteBuffer data;
	
	public BlynclightDevice(HidDevice device) {
		this.device = device;
		
		this.data = ByteBuffer.allocate(8);

		this.initializeData();
		
		// When more than one product name matches, the last match wins; when none matches,
		// blynclightProduct stays null.
		for( BlynclightProduct bl : BlynclightProduct.values() ){
			if( device.getProduct().equals( bl.getProduct() ) )
				this.blynclightProduct = bl;
		}	
	}
	
	/**
	 * Send data to device
	 * @return
	 */
	private Integer processData(){
		this.openDevice();
		
		log.debug("Data will be sent to device");
		log.trace("The following data will be sent to device: ");

		// The trace loop moves the position with relative get, so the buffer is rewound before and
		// after it.
		data.rewind();
		while(data.hasRemaining())
			log.trace("data[{}]: {}", data.position(), data.get());
		data.rewind();
		
		// The backing array and full capacity are sent, so all 8 bytes go out each time, including
		// bytes 5 to 7, which stay zero from allocate.
		int deviceResponse = device.write(data.array(), data.capacity(), FEATURE_REPORT); 
		log.debug("The response from the device is " + deviceResponse);
		
		return deviceResponse;
	}
	
	private void openDevice(){
		if(!device.isOpen()){
			log.info("Device will be opend");
			device.open();
		}
	}
	
	public Integer write(BlynclightColors color, BlynclightLightControl control, BlynclightRing ringTone){
		this.prepareDataForColor(color);
		this.prepareDataForLightControl(control);
		this.prepareDataForRingTone(ringTone);
		return this.processData();
	}
	
	public Integer write(BlynclightColors color, BlynclightLightControl control){
		return this.write(color, control, BlynclightRing.SOUND_OFF);
	}
	
	public Integer write(BlynclightColors color) {
		return this.write(color, BlynclightLightControl.LIGHT_ON);
	}
	
	public Integer write(BlynclightLightControl control){
		return this.write(BlynclightColors.RED, control);
	}
	
	public Integer write(BlynclightRing ringTone){
		return this.write(BlynclightColors.RED, BlynclightLightControl.LIGHT_ON, ringTone);
	}
	
	/**
	 * Colour and ring tone from the previous write stay in the buffer and are sent again along
	 * with the off value.
	 */
	public Integer turnOff(){
		this.prepareDataForTurnOff();
		return this.processData();
	}
	
	private void prepareDataForTurnOff(){
		this.prepareDataForLightControl(BlynclightLightControl.LIGHT_OFF);
	}
	
	private void prepareDataForColor(BlynclightColors color){
		data.put(0, color.red());
		data.put(1, color.blue());
		data.put(2, color.green());
	}
	
	private void prepareDataForLightControl(BlynclightLightControl lightControl) {
		data.put(3, lightControl.getLightControl());
	}
	
	private void prepareDataForRingTone(BlynclightRing ringTone) {
		data.put(4, ringTone.getRingTone());
	}
	
	/**
	 * Sets the starting state to red with the light on and ring tone byte 0, so a first turnOff or
	 * test sends defined colour bytes.
	 */
	private void initializeData(){
		data.put(0, BlynclightColors.RED.red());
		data.put(1, BlynclightColors.RED.blue());
		data.put(2, BlynclightColors.RED.green());
		data.put(3, BlynclightLightControl.LIGHT_ON.getLightControl());
		data.put(4, (byte) 2);
		
		data.put(4, (byte)0 );
	}
	
	/**
	 * Sends byte 3 values 0 through 19 with the current colour and tone, then plays each ring tone
	 * through write(ring), which also resets colour to red and the light to on; the result is
	 * always 1.
	 */
	public Integer test(){
		for( int i = 0;  i < 20; i++ ){
			log.debug("Add " + i + " to device");
			data.put(3, (byte) i );
			this.processData();
			System.out.println();
		}

		this.write(BlynclightRing.BLIM_1);
		System.out.println();

		this.write(BlynclightRing.BLIM_2);
		System.out.println();

		this.write(BlynclightRing.BLIM_3);
		System.out.println();

		this.write(BlynclightRing.RING_1);
		System.out.println();

		this.write(BlynclightRing.RING_2);
		System.out.println();

		this.write(BlynclightRing.RING_3);
		System.out.println();

		return 1;
	}
	
	/**
	 * Reports the last value placed in byte 3 of the buffer, not a value read from the device.
	 */
	public boolean isLightOn(){
		return data.get(3) != BlynclightLightControl.LIGHT_OFF.getLightControl();
	}
	
	public Short getProductId(){
		return device.getProductId();
	}
	
	public String getId() {
		return device.getId();
	}
	
	public int getInterfaceNumber() {
		return device.getInterfaceNumber();
	}
	
	public String getManufacterer() {
		return device.getManufacturer();
	}
	
	public String getPath() {
		return device.getPath();
	}
	
	public String getProduct() {
		return device.getProduct();
	}
	
	public short getVendorId(){
		return device.getVendorId();
	}
	
	public String getSerialNumber(){
		return device.getSerialNumber();
	}

	public BlynclightProduct getBlynclightProduct() {
		return blynclightProduct;
	}

	public void setBlynclightProduct(BlynclightProduct blynclightProduct) {
		this.blynclightProduct = blynclightProduct;
	}
}
