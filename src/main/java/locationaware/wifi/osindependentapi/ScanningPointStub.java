package locationaware.wifi.osindependentapi;

import java.util.ArrayList;
import java.util.List;

/*
 * The access points seen by one scan.
 */
public class ScanningPointStub {

	/**
	 * Starts empty, never null; entries stay in the order they were added.
	 */
	public List<AccessPointStub> apStubsList = new ArrayList<AccessPointStub>();
}
