package tv.sybedor.mediaapp_launcher.common;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Hardware addresses of the Wi-Fi and Ethernet interfaces, as "aa:bb:cc:dd:ee:ff".
 */
public class MacInfo
{
	public String getWifiMacAddress()
	{
		return getMacAddress("wlan0");
	}

	public String getEthMacAddress()
	{
		return getMacAddress("eth0");
	}

	// "" when the interface is missing or has no hardware address
	private String getMacAddress(final String interfaceName)
	{
		byte[] address = null;
		try
		{
			NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
			if (networkInterface != null)
				address = networkInterface.getHardwareAddress();
		}
		catch (SocketException ignored)
		{
		}
		if (address == null)
			return "";

		StringBuilder mac = new StringBuilder();
		for (byte b : address)
		{
			if (mac.length() > 0)
				mac.append(':');
			mac.append(String.format("%02x", b));
		}
		return mac.toString();
	}
}
