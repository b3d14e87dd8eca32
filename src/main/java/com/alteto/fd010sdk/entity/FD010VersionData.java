/*
 * Builds the one-byte version request for the device and parses the device's version reply into
 * two dotted firmware version strings. getBytes supplies the outgoing request, and analysisBytes
 * hands the reply's fields to a callback.
 */
package com.alteto.fd010sdk.entity;

import com.zensatix.healthdata.entity.IGetVersionData;
import com.zensatix.healthdata.provider.IDeviceAllVersionCallback;
import com.alteto.fd010sdk.message.FD010MessageType;

import java.util.Locale;

public class FD010VersionData extends IGetVersionData
{
	public FD010VersionData(VersionType type)
	{
		super(type);
	}

	public FD010VersionData()
	{
		this(VersionType.All);
	}

	public static String createDefaultMac()
	{
		return "F0:13:C3:06:FF:FF";
	}

	@Override
	public byte[] getBytes()
	{
		return new byte[] { FD010MessageType.VERSION };
	}

	public static void analysisBytes(byte[] version, IDeviceAllVersionCallback iDeviceAllVersionCallback)
	{
		analysisVersion(version, iDeviceAllVersionCallback);
	}

	private static void analysisVersion(byte[] bytes, IDeviceAllVersionCallback receive)
	{
		if (null != receive)
		{
			// Bytes 3 to 5 and then 6 to 8 are each printed as at least two decimal digits, so 1,
			// 2, 10 becomes "01.02.10". A byte above 127 prints as a negative number because Java
			// bytes are signed. Both versions are reported with status 0.
			String btFwVersion = String.format(Locale.getDefault(), "%02d.%02d.%02d", bytes[3], bytes[4], bytes[5]);
			receive.onReceivedBtVersion(btFwVersion, 0);
			String sxFwVersion = String.format(Locale.getDefault(), "%02d.%02d.%02d", bytes[6], bytes[7], bytes[8]);
			receive.onReceivedStVersion(sxFwVersion, 0);
		}
	}
}
