package locationaware.wifi.androidapi;

import android.content.Context;

import locationaware.wifi.osindependentapi.ScanningPointStub;

/*
 * This class will provide full needed methods expected to run Android-based signal scanning application
 */
public class AndroidSupplier {
	
	public static Context context;
	static boolean isInit = false;
	
	static SignalStrengthHelper sshelper = new SignalStrengthHelper();

	/**
	 * The context field must be set before the first call, since the helper reads it to get the
	 * Wi-Fi service and register the receiver.
	 */
	public static void init() {

		sshelper.setContext(context);
		isInit = sshelper.init();
	}
	
	/**
	 * Both entry points initialise lazily, so the first caller pays for registering the receiver.
	 */
	public static long getMACAddress() {
		if (!isInit)
			init();
		return sshelper.getMACAddress();
	}

	public static ScanningPointStub scanAndroid() {
		try {
			System.out.println("********************************Android....");
			if (!isInit)
				init();
			// Without the receiver the scan would wait forever.
			if (!isInit)
				return null;

			return sshelper.startScan();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public static void displayOnGUI(String mes) {

	}

	public static SignalStrengthHelper getSignalStrengthHelper() {
		return sshelper;
	}
}
