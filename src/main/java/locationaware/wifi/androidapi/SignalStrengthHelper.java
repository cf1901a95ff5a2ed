/*
 * Bridges Android Wi-Fi scanning to the OS-independent stub types. After setContext, init obtains
 * the WifiManager, asks for Wi-Fi to be switched on when it is off, and registers WifiReceiver for
 * scan-result broadcasts. startScan clears the shared volatile field, requests a scan and yields
 * until the receiver stores a ScanningPointStub built from the results, then takes that stub and
 * clears the field. The receiver must be registered first, or that loop never ends.
 */
package locationaware.wifi.androidapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;

import java.util.List;

import locationaware.wifi.osindependentapi.AccessPointStub;
import locationaware.wifi.osindependentapi.OSIndependentAPI;
import locationaware.wifi.osindependentapi.ScanningPointStub;

public class SignalStrengthHelper {
	// Wifi part
	public WifiReceiver wifiReceiver = new WifiReceiver();
	public WifiManager wifi;
	Context context;

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns true only after the receiver has been registered.
	 */
	public boolean init() {

		try {
			initControls();
			// Any exception here is only printed and reported as false, so the caller can retry.
			wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi.isWifiEnabled() == false) {
				// Enabling is not requested a second time while it is under way.
				if (wifi.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
					// already being enabled
				} else if (wifi.setWifiEnabled(true)) {
					System.out.println("Da enable");
				}
			}

			wifi.getConnectionInfo();
			context.registerReceiver(wifiReceiver, new IntentFilter(
					WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			System.out.println("regiesterReeiver");
			return true;
		} catch (Exception ex) {
			System.out.println("loi");
		}
		return false;
	}

	private Handler myHandler = new Handler();

	/**
	 * Converts each ScanResult into an AccessPointStub; the finished list is published only at the
	 * end, and an exception leaves the shared field untouched.
	 */
	class WifiReceiver extends BroadcastReceiver {
		public void onReceive(Context c, Intent intent) {
			try {
				System.out.println("Onreceive");
				List<ScanResult> wifiList = wifi.getScanResults();
				ScanningPointStub spStub = new ScanningPointStub();
				for (int i = 0; i < wifiList.size(); i++) {
					AccessPointStub apStub = new AccessPointStub();
					apStub.accessPointName = wifiList.get(i).SSID;
					apStub.networkType = getNetworkType(wifiList.get(i));
					apStub.Authentication = getAuthentication(wifiList.get(i));
					apStub.Encryption = getEncryption(wifiList.get(i));
					apStub.MACAddress = OSIndependentAPI
							.convertMACToLong(wifiList.get(i).BSSID);
					apStub.signalStrength = wifiList.get(i).level;

					System.out.println(wifiList.get(i).SSID + "==="
							+ wifiList.get(i).level);
					spStub.apStubsList.add(apStub);
				}
				spStubReturn = spStub;
			} catch (Exception ex) {
				System.out.println(ex.getMessage());
			}
		}

		private String getEncryption(ScanResult scanResult) {
			String cap = scanResult.capabilities;
			String ret = "None";
			String[] encryptionMethods = { "AES", "TKIP", "CCMP" };
			// Walks from the end, so CCMP wins over TKIP and TKIP over AES: "[WPA2-PSK-CCMP+TKIP]"
			// yields "CCMP"; no match leaves "None".
			for (int i = encryptionMethods.length - 1; i >= 0; i--)
				if (cap.contains(encryptionMethods[i])) {
					ret = encryptionMethods[i];
					break;
				}

			return ret;
		}

		private String getAuthentication(ScanResult scanResult) {
			String cap = scanResult.capabilities;

			String ret = "Open";
			String[] securityModes = { "WEP", "WPA", "WPA2" };
			// Checked from the end so WPA2 is tested before WPA, which it contains:
			// "[WPA2-EAP-CCMP]" gives "WPA2-Enterprise", "[WPA-PSK-TKIP]" gives "WPA-Personal",
			// and no match gives "Open".
			for (int i = securityModes.length - 1; i >= 0; i--) {
				if (cap.contains(securityModes[i])) {
					ret = securityModes[i];

					if (ret.contains("WPA")) {
						if (cap.contains("-EAP-"))
							ret += "-Enterprise";
						else
							ret += "-Personal";
					}

					break;
				}
			}

			return ret;
		}

		private String getNetworkType(ScanResult scanResult) {
			String ret = "Infrastructure";
			String[] networkTypes = { "[IBSS]" };
			// Ad hoc networks carry the "[IBSS]" flag in capabilities.
			if (scanResult.capabilities.contains(networkTypes[0]))
				ret = "Adhoc";
			return ret;
		}
	}

	/**
	 * Written by the receiver and read by startScan's loop; volatile makes the write visible to
	 * the waiting thread.
	 */
	volatile ScanningPointStub spStubReturn = null;
	boolean isScan = true;
	public long getMACAddress() {
		String s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID goes through the MAC converter, then bit 56 is set to mark the value as
		// coming from Android.
		return OSIndependentAPI.convertMACToLong(s) | AndroidAPI.ANROID_INDEX;
	}
	
	public ScanningPointStub startScan() {

		try {

			wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			// Results that arrived before this request are not the ones asked for.
			spStubReturn = null;
			wifi.startScan();
			
			// wait until the receiver delivers the scan results
			while (spStubReturn == null)
				Thread.yield();
			
			// Cleared after taking, so a later call cannot return these results again.
			ScanningPointStub spStubTemp = spStubReturn;
			spStubReturn = null;
			System.out.println(spStubTemp);
			return spStubTemp;

		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

		return null;

	}

	public void unregisterReceiver() {
		
		try {

			context.unregisterReceiver(wifiReceiver);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}

	}
	
	public void initControls() {}

	public void setMyHandler(Handler myHandler) {
		this.myHandler = myHandler;
	}

	public Handler getMyHandler() {
		return myHandler;
	}

}
