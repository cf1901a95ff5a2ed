package locationaware.wifi.osindependentapi;

/*
 * One access point as a scan saw it.
 */
public class AccessPointStub {

	public String accessPointName;
	public String networkType;
	public String Authentication;
	public String Encryption;
	/**
	 * Six hex octets fit in the low 48 bits, e.g. 00:1a:2b:3c:4d:5e is 0x001a2b3c4d5e.
	 */
	public long MACAddress;
	public int signalStrength;
}
