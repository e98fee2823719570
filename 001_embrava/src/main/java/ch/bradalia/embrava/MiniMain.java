package ch.bradalia.embrava;

import ch.bradalia.embrava.core.IEmbrava;
import ch.bradalia.embrava.core.services.EmbravaService;

import java.util.List;

public class MiniMain {
	public static void main(String args[]) {
		IEmbrava service = new EmbravaService();
		List<String> allProductIds = service.getAllDeviceIds();
		// Throws IndexOutOfBoundsException when no device is connected, because get(0) is
		// unchecked.
		String productId = allProductIds.get(0);
		service.test(productId);
	}
	
	
	
}
