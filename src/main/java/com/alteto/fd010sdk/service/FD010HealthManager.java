/*
 * Implements IHealthManager for this device by forwarding almost every call to the FD010Service
 * instance obtained from the stored context. Connection state is read from XwConnection. Raw byte
 * commands are cut into packets of at most 20 bytes before each is sent. The Bluetooth and ST
 * version queries answer at once with a failure when the device is not connected; the other
 * queries only hand their callback to the service. Several interface methods have empty bodies or
 * return null.
 */
package com.alteto.fd010sdk.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.entity.DeviceInfo;
import com.zensatix.healthdata.entity.IBindData;
import com.zensatix.healthdata.message.IMessage;
import com.zensatix.healthdata.provider.IBleErrorCallback;
import com.zensatix.healthdata.provider.ICurMinStepsCallback;
import com.zensatix.healthdata.provider.IDeviceAllVersionCallback;
import com.zensatix.healthdata.provider.IDeviceBtVersionCallback;
import com.zensatix.healthdata.provider.IDevicePowerCallBack;
import com.zensatix.healthdata.provider.IDeviceStCodeVersionCallback;
import com.zensatix.healthdata.provider.IHealthDeviceCallback;
import com.zensatix.healthdata.provider.IHealthManager;
import com.zensatix.healthdata.provider.ILowPowerSetCallback;
import com.zensatix.healthdata.provider.IPowerOnDurationCallback;
import com.zensatix.healthdata.provider.IRSSICallBack;
import com.zensatix.healthdata.provider.ISendCallback;
import com.zensatix.healthdata.provider.ITotalStepsCallback;
import com.zensatix.healthdata.provider.OnAlarmReceiveListener;
import com.zensatix.healthdata.provider.OnBindListener;
import com.zensatix.healthdata.provider.OnSyncDataListener;
import com.zensatix.healthdata.provider.OnSyncRequestListener;
import com.zensatix.healthdata.provider.OnVoiceCalendarListener;
import com.alteto.fd010sdk.ble.connection.XwConnection;
import com.alteto.fd010sdk.entity.FD010SyncData;
import com.alteto.fd010sdk.utils.LogSDK;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class FD010HealthManager implements IHealthManager
{
	private static final String TAG = "FD010HealthManager";
	private static final boolean mDebug = true;
	/**
	 * Largest number of bytes sendCommand(byte[]) passes to the service in one sendMessage call.
	 */
	private static final int LENGTH_PER_PACKAGE = 20;
	private Context mContext;
	private IHealthDeviceCallback mIHealthDeviceCallback;

	boolean received = false;

	public FD010HealthManager(Context context)
	{
		this.mContext = context;
		// Gets the service instance as soon as the manager is built, so the later calls reuse it.
		FD010Service.getInstance(mContext);
	}

	@Override
	public void bindUser(IBindData iBindData, final OnBindListener listener)
	{

	}

	@Override
	public void unBindUser(OnBindListener listener)
	{

	}

	@Override
	public void connect(BluetoothDevice device)
	{

		LogSDK.i(TAG, "connect");
		// With no context, nothing can be sent, so the callback stored by register is told the
		// device is disconnected instead.
		if (mContext != null)
		{

			LogSDK.i(TAG, "VB10Service.getInstance(mContext).Connect(device)");
			FD010Service.getInstance(mContext).Connect(device);
		}
		else
		{
			if (mIHealthDeviceCallback != null)
			{
				mIHealthDeviceCallback.onDeviceConnectionStateChanged(ConnectionState.STATE_DISCONNECTED);
			}
		}
	}

	public void clearOtaRequestQueue()
	{
		FD010Service.getInstance(mContext).clearOtaRequestQueue();
	}

	@Override
	public void disconnect()
	{
		LogSDK.i(TAG, "disconnect");
		if (mContext != null)
		{
			FD010Service.getInstance(mContext).disconnect();
		}
	}

	@Override
	public void onDestroy()
	{
		if (mContext != null)
		{
			FD010Service.getInstance(mContext).onDestroy();
		}
	}

	@Deprecated
	@Override
	public BluetoothDevice getConnectedDevice()
	{
		return null;
	}

	@Override
	public void register(IHealthDeviceCallback call)
	{
		// Kept here as well, so connect can report a failure even when it cannot reach the
		// service.
		mIHealthDeviceCallback = call;
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).setIHealthDeviceCallback(call);
		}

	}

	@Override
	public void unregister(IHealthDeviceCallback callback)
	{
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).removeIHealthDeviceCallback(callback);
		}
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void sendCommand(byte[] command, ISendCallback sendCallback)
	{
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).sendMessage(command, sendCallback);
		}
	}

	@Override
	public void sendCommand(IMessage message)
	{
		if (null == message)
		{
			LogSDK.e(TAG, "this Imessage is null");
			return;
		}
		// Exceptions from the send are printed and swallowed, so the caller gets no sign that the
		// message failed.
		try
		{
			FD010Service.getInstance(mContext).sendMessage(message);
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
	}

	@Override
	public void sendCommand(List<IMessage> messages)
	{
		if (null == messages)
		{
			LogSDK.e(TAG, "null == messages");
			return;
		}
		// Messages go out one at a time, in list order, through the single-message overload, which
		// logs and skips any null element.
		for (int i = 0; i < messages.size(); i++)
		{
			sendCommand(messages.get(i));
		}
	}

	@SuppressWarnings("Java8ListReplaceAll")
	@SuppressLint("NewApi")
	@Override
	public void sendCommand(byte[] command)
	{
		if (null == command)
		{
			LogSDK.e(TAG, "null == command");
			return;
		}

		int count;

		// Ceiling division: 40 bytes gives 2 packets, and 45 bytes gives 45/20 + 1 = 3. An empty
		// array gives 0, so nothing is sent.
		if (command.length % LENGTH_PER_PACKAGE == 0)
		{
			count = command.length / LENGTH_PER_PACKAGE;
		}
		else
		{
			count = command.length / LENGTH_PER_PACKAGE + 1;
		}

		for (int i = 0; i < count; i++)
		{
			byte[] onpackage;
			// Only the last packet may be short: for 45 bytes, the packets cover 0–20, 20–40 and
			// 40–45.
			if (i == count - 1)
			{
				onpackage = Arrays.copyOfRange(command, i * LENGTH_PER_PACKAGE, command.length);
			}
			else
			{
				onpackage = Arrays.copyOfRange(command, i * LENGTH_PER_PACKAGE, LENGTH_PER_PACKAGE * (i + 1));
			}

			// Each packet is sent inside its own try block, so a failure on one packet is printed
			// and the remaining packets are still sent.
			try
			{
				FD010Service.getInstance(mContext).sendMessage(onpackage);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Deprecated
	@Override
	public void sendCommand(int[] command)
	{

	}

	@Override
	public void setOnSyncDataListener(OnSyncDataListener sync)
	{
		try
		{
			FD010Service.getInstance(mContext).setOnSyncDataListener(sync);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void startSyncData()
	{
		// The sync request goes through the packet-splitting overload, so a request longer than 20
		// bytes is sent in several writes.
		sendCommand(FD010SyncData.getInstance().getBytes());
	}

	@Deprecated
	@Override
	public void stopSyncData()
	{
	}

	@Override
	public void getRssiFromDevice(IRSSICallBack callback)
	{
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).getIRssiFromDevice(callback);
		}
	}

	@Override
	public void getDevicePower(IDevicePowerCallBack iDevicePowerCallBack)
	{
		if (FD010Service.getInstance(mContext) != null)
		{
			// Only registers the callback with the service; any reply reaches the caller through
			// it.
			FD010Service.getInstance(mContext).setIDevicePowerCallback(iDevicePowerCallBack);
		}
	}

	@Deprecated
	@Override
	public DeviceInfo getDeviceInfo()
	{
		return null;
	}

	@Override
	public void getDeviceStCodeVersion(IDeviceStCodeVersionCallback deviceVersionCallBack)
	{
		// When the device is not connected, the callback is answered at once with a null version
		// and -1, and the service is never involved.
		if (getConnectionState() == ConnectionState.STATE_CONNECTED)
		{
			if (FD010Service.getInstance(mContext) != null)
			{
				FD010Service.getInstance(mContext).setOnDeviceStCodeVersionListener(deviceVersionCallBack);
			}
		}
		else
		{
			if (deviceVersionCallBack != null)
			{
				deviceVersionCallBack.onReceivedVersion(null, -1);
			}
		}
	}

	@Override
	public void getDeviceBtVersion(IDeviceBtVersionCallback deviceVersionCallBack)
	{
		if (getConnectionState() == ConnectionState.STATE_CONNECTED)
		{
			if (FD010Service.getInstance(mContext) != null)
			{
				FD010Service.getInstance(mContext).setOnDeviceBtVersionListener(deviceVersionCallBack);
			}
		}
		else
		{
			if (deviceVersionCallBack != null)
			{
				deviceVersionCallBack.onReceivedVersion(null, -1);
			}
		}
	}

	@Override
	public void getDeviceAllVersion(IDeviceAllVersionCallback iDeviceAllVersionCallback)
	{
		// Unlike the Bluetooth and ST version queries, this one has no connection check, so the
		// callback is registered even while the device is disconnected.
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).setOnDeviceAllVersionListener(iDeviceAllVersionCallback);
		}
	}

	@Override
	public ConnectionState getConnectionState()
	{
		return XwConnection.getConnectionState();
	}

	@Override
	public void setOnVoiceCalendarListener(OnVoiceCalendarListener onVoiceCalendarListener)
	{
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).setOnVoiceCalendarListener(onVoiceCalendarListener);
		}
	}

	@Override
	public void setOnSyncRequestListener(OnSyncRequestListener onSyncRequestListener)
	{
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).setOnSyncRequestListener(onSyncRequestListener);
		}
	}

	@Override
	public void getAllAlarms(OnAlarmReceiveListener onAlarmReceiveListener)
	{
	}

	@Override
	public void setBleErrorCallback(IBleErrorCallback iBleErrorCallback)
	{
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).setBleErrorCallback(iBleErrorCallback);
		}
	}

	@Override
	public void setLowPowerSetCallback(ILowPowerSetCallback callback)
	{
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).setLowPowerSetCallback(callback);
		}
	}

	@Override
	public void getCurrentMinuteSteps(ICurMinStepsCallback callback)
	{
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).getCurrentMinuteSteps(callback);
		}
	}

	@Override
	public void getTotalSteps(ITotalStepsCallback callback)
	{
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).getTotalSteps(callback);
		}
	}

	@Override
	public void getPowerOnDuration(IPowerOnDurationCallback callback)
	{
		if (FD010Service.getInstance(mContext) != null)
		{
			FD010Service.getInstance(mContext).getPowerOnDuration(callback);
		}
	}

}
