package locationaware.wifi.osindependentapi;

/*
 * The operating-system independent face of Wi-Fi scanning; each platform supplies a subclass.
 */
public abstract class OSIndependentAPI {

	public abstract ScanningPointStub scan();

	public abstract long getScannerMAC();

	/**
	 * Reads the hex digits of a MAC address or device id as one number, skipping separators such
	 * as ':'; up to 16 digits fit.
	 */
	public static long convertMACToLong(String mac) {
		// More than 16 digits, or none, throws NumberFormatException; with 16 digits and the top
		// bit set, the result is negative.
		return Long.parseUnsignedLong(mac.replaceAll("[^0-9a-fA-F]", ""), 16);
	}
}
