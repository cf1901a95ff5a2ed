/*
 * Implements the OS-independent scan and scanner-identifier calls by delegating both to
 * AndroidSupplier's static methods.
 */
package locationaware.wifi.androidapi;

import locationaware.wifi.osindependentapi.OSIndependentAPI;
import locationaware.wifi.osindependentapi.ScanningPointStub;

public class AndroidAPI extends OSIndependentAPI {
	
	/**
	 * Only bit 56 is set; it is OR-ed into the scanner identifier.
	 */
	public static final long ANROID_INDEX = 1L << 56;
	
	public ScanningPointStub scan() {
		return AndroidSupplier.scanAndroid();
	}

	public long getScannerMAC() {
		return AndroidSupplier.getMACAddress();
	}
	
}
