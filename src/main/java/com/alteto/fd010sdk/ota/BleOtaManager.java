/*
 * Process-wide singleton that starts and aborts a firmware update through FD010Service. startOta
 * sends WILL_OTA to the device, then starts the update with a wrapper listener that forwards every
 * progress event to the caller. The wrapper reports the final result only once: either it or
 * stopOta clears the stored listener under this object's lock, and whichever runs second finds it
 * null. isOtaRun is only set true through setIsRun; startOta never sets it itself.
 */
package com.alteto.fd010sdk.ota;

import android.content.Context;

import com.dialog.ota.OTAManager;
import com.alteto.fd010sdk.ble.connection.XwConnection;
import com.alteto.fd010sdk.message.FD010MessageType;
import com.alteto.fd010sdk.service.FD010Service;
import com.gallavik.basecomm.util.LogUtils;

public class BleOtaManager
{
	public static final int TIME_OUT_MILLS = 7000;
	private static final String TAG = "BleOtaManager";
	private static BleOtaManager instance = null;
	private OTAManager.OnDFUListner mOnDFUListner;
	/**
	 * Guarded by this object's lock. stopOta reports an abort only while this is true, and both
	 * the final result and stopOta reset it to false.
	 */
	private boolean isOtaRun = false;

	public static BleOtaManager getInstance()
	{
		if (instance == null)
		{
			synchronized (BleOtaManager.class)
			{
				if (instance == null)
				{
					instance = new BleOtaManager();
				}
			}
		}

		return instance;
	}

	private BleOtaManager()
	{
		isOtaRun = false;
	}

	public void startOta(Context context, String filePath, final OTAManager.OnDFUListner dfuListner)
	{
		FD010Service.getInstance(context).sendMessage(new byte[] { FD010MessageType.WILL_OTA });
		// A non-null value marks an update whose outcome has not yet been reported to the caller.
		mOnDFUListner = dfuListner;

		OTAManager.OnDFUListner onDFUListner = new OTAManager.OnDFUListner()
		{

			@Override
			public void onResult(final int resultFlag, String status)
			{
				// Under the lock that stopOta takes, so the caller hears either this result or
				// stopOta's abort, not both.
				synchronized (BleOtaManager.this)
				{
					if (mOnDFUListner == null)
					{
						return;
					}
					isOtaRun = false;
					mOnDFUListner = null;
				}
				// The caller's listener runs after the lock is released, so the caller's code
				// never runs while this manager's monitor is held.
				dfuListner.onResult(resultFlag, status);
			}

			@Override
			public void onConnectingDFU()
			{
				dfuListner.onConnectingDFU();
			}

			@Override
			public void onProgram(int progress)
			{
				dfuListner.onProgram(progress);
			}

			@Override
			public void onStep(int step, String stepName)
			{
				dfuListner.onStep(step, stepName);
			}

			@Override
			public void onReadyDFU()
			{
				dfuListner.onReadyDFU();
			}

			@Override
			public void onStarting()
			{
				dfuListner.onStarting();
			}
		};
		FD010Service.getInstance(context).startOta(context, filePath, onDFUListner);
	}

	public synchronized void setIsRun(boolean flag)
	{
		isOtaRun = flag;
	}

	public synchronized void stopOta(Context context)
	{
		// The link is dropped first, and the abort is then reported only if an update was marked
		// running.
		if (XwConnection.isConnected())
		{
			FD010Service.getInstance(context).disconnect();
		}

		if (isOtaRun)
		{
			isOtaRun = false;
			if (mOnDFUListner != null)
			{
				// 蓝牙断开
				mOnDFUListner.onResult(101, "蓝牙断开");
				mOnDFUListner = null;
			}
		}

	}

	public synchronized boolean isOtaRunning()
	{
		LogUtils.i(TAG, "isOtaRun:" + isOtaRun);
		return isOtaRun;
	}

}
