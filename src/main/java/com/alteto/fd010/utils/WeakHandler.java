/*
 * A Handler tied to the main looper that holds its target only weakly. It passes each message to
 * the subclass's two-argument handleMessage while the target is alive and drops messages silently
 * once the target has been collected.
 */
package com.alteto.fd010.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用持有对象的 Handler，对象被回收后消息不再处理
 */
public abstract class WeakHandler<T> extends Handler {
	private final WeakReference<T> mReference;

	public WeakHandler(T t) {
		// Messages are always handled on the UI thread, whichever thread creates the handler.
		super(Looper.getMainLooper());
		mReference = new WeakReference<T>(t);
	}

	@Override
	public void handleMessage(Message msg) {
		T t = mReference.get();
		if (t != null) {
			handleMessage(t, msg);
		}
	}

	protected abstract void handleMessage(T t, Message msg);
}
