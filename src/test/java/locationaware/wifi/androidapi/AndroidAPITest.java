/*
 * Robolectric tests for AndroidAPI's scanning and scanner id. AndroidSupplier keeps its context
 * and init flag in static fields, so setUp resets them before every test. Scans run on a worker
 * thread while the test idles the main looper, which delivers the scan-results broadcast the scan
 * waits for. The tests check how each ScanResult becomes an AccessPointStub, that a failed setup
 * is retried, how ANDROID_ID becomes the scanner id, and that unregistering the receiver can be
 * repeated.
 */
package locationaware.wifi.androidapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import locationaware.wifi.osindependentapi.AccessPointStub;
import locationaware.wifi.osindependentapi.ScanningPointStub;

@RunWith(RobolectricTestRunner.class)
public class AndroidAPITest {

	private Application app;
	private WifiManager wifi;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// These statics outlive a test, so without this reset one test's context or finished setup
		// would carry into the next.
		AndroidSupplier.context = app;
		AndroidSupplier.isInit = false;
	}

	private static ScanResult result(String ssid, String bssid, String capabilities, int level) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.capabilities = capabilities;
		r.level = level;
		return r;
	}

	private static void assertAccessPoint(AccessPointStub ap, String name, String type,
			String authentication, String encryption, long mac, int level) {
		assertEquals(name, ap.accessPointName);
		assertEquals(type, ap.networkType);
		assertEquals(authentication, ap.Authentication);
		assertEquals(encryption, ap.Encryption);
		assertEquals(mac, ap.MACAddress);
		assertEquals(level, ap.signalStrength);
	}

	@Test
	public void scanTurnsWifiOnAndDescribesEachAccessPoint() throws Exception {
		// Wi-Fi starts off so the test can check that scan switches it on.
		wifi.setWifiEnabled(false);
		shadowOf(wifi).setScanResults(Arrays.asList(
				result("corp", "00:1a:2b:3c:4d:5e", "[WPA2-EAP-CCMP][ESS]", -40),
				result("home", "00-1A-2B-3C-4D-5F", "[WPA-PSK-TKIP][ESS]", -55),
				result("old", "aa:bb:cc:dd:ee:ff", "[WEP][ESS]", -70),
				result("peer", "02:00:00:00:00:01", "[IBSS]", -90)));

		ScanningPointStub sp = scanWhileMainLooperRuns();

		assertTrue(wifi.isWifiEnabled());
		assertEquals(4, sp.apStubsList.size());
		// The MAC is parsed with separators dropped: "00:1a:2b:3c:4d:5e" reads as 0x001a2b3c4d5e.
		// "[WPA2-EAP-CCMP][ESS]" is expected to map to Infrastructure, WPA2-Enterprise and CCMP.
		assertAccessPoint(sp.apStubsList.get(0), "corp", "Infrastructure",
				"WPA2-Enterprise", "CCMP", 0x001a2b3c4d5eL, -40);
		// The dash-separated, upper-case "00-1A-2B-3C-4D-5F" must parse to the same kind of number
		// as the colon form.
		assertAccessPoint(sp.apStubsList.get(1), "home", "Infrastructure",
				"WPA-Personal", "TKIP", 0x001a2b3c4d5fL, -55);
		assertAccessPoint(sp.apStubsList.get(2), "old", "Infrastructure",
				"WEP", "None", 0xaabbccddeeffL, -70);
		// "[IBSS]" alone must give Adhoc, and with no cipher listed, Open and None.
		assertAccessPoint(sp.apStubsList.get(3), "peer", "Adhoc",
				"Open", "None", 0x020000000001L, -90);
	}

	@Test
	public void failedSetupIsRetriedByTheNextScan() throws Exception {
		// The counter sits in an array so the anonymous class can change it.
		int[] registrations = { 0 };
		AndroidSupplier.context = new ContextWrapper(app) {
			@Override
			public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
				// Only the first registration fails, so only the first scan's setup fails.
				if (registrations[0]++ == 0)
					throw new SecurityException("refused once");
				return super.registerReceiver(receiver, filter);
			}
		};
		shadowOf(wifi).setScanResults(Arrays.asList(result("home", "00:1a:2b:3c:4d:5f", "[ESS]", -50)));

		// The failed scan is expected to return null rather than throw, and the next scan must
		// redo setup and succeed.
		assertNull(scanWhileMainLooperRuns());
		assertEquals(1, scanWhileMainLooperRuns().apStubsList.size());
	}

	/** Scans on a worker thread, as an app does, while the main looper delivers the broadcast. */
	private static ScanningPointStub scanWhileMainLooperRuns() throws Exception {
		ExecutorService worker = Executors.newSingleThreadExecutor();
		try {
			Future<ScanningPointStub> scan = worker.submit(() -> new AndroidAPI().scan());
			// Because the scan blocks on the worker, this loop keeps idling the main looper so the
			// broadcast can arrive, giving up after ten seconds.
			long deadline = System.currentTimeMillis() + 10000;
			while (!scan.isDone() && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(5);
			}
			// A zero timeout throws at once if the scan missed the deadline, instead of hanging
			// the test.
			return scan.get(0, TimeUnit.MILLISECONDS);
		} finally {
			// shutdownNow interrupts a scan that is still blocked.
			worker.shutdownNow();
		}
	}

	@Test
	public void scannerMacIsAndroidIdMarkedAsAndroid() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
				"9774d56d682e549c");

		// The hex ANDROID_ID is read as a number and ORed with ANROID_INDEX.
		assertEquals(0x9774d56d682e549cL | AndroidAPI.ANROID_INDEX,
				new AndroidAPI().getScannerMAC());
	}

	@Test
	public void unregisterReceiverReleasesTheScanReceiverOnce() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1");
		// The test relies on getScannerMAC registering the scan-results receiver.
		new AndroidAPI().getScannerMAC();
		Intent results = new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		assertTrue(shadowOf(app).hasReceiverForIntent(results));

		AndroidSupplier.getSignalStrengthHelper().unregisterReceiver();
		assertFalse(shadowOf(app).hasReceiverForIntent(results));

		// A second call must not throw and leaves nothing registered.
		AndroidSupplier.getSignalStrengthHelper().unregisterReceiver();
		assertFalse(shadowOf(app).hasReceiverForIntent(results));
	}
}
