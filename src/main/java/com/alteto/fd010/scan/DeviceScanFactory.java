/*
 * Builds DeviceScan objects; its constructor is package-private, so code in other packages goes
 * through here.
 */
package com.alteto.fd010.scan;

import android.app.Activity;
import android.os.Handler;

public class DeviceScanFactory {

    /**
     * @param handler 主线程的 Handler，扫描监听器的回调都经它执行
     */
    public static DeviceScan creatDeviceScan(Activity activity, Handler handler) {
        return new DeviceScan(activity, handler);
    }
}
