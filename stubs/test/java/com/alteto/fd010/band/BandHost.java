package com.alteto.fd010.band;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alteto.fd010.service.BandService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Robolectric 下运行替身手环所需的宿主设置（测试和 Robolectric 下的 App 启动共用）：
 * 手机支持 BLE、蓝牙已打开、用户已授予蓝牙权限，替身手环开始广播；
 * 以及让 bindService 拿到 BandService 的 binder（Robolectric 不会自己创建被绑定的服务）。
 */
public class BandHost {

    public static StandInBand start(String name, String mac, int rssi) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInBand band = new StandInBand(name, mac);
        band.advertise(rssi);
        return band;
    }

    public static ServiceController<BandService> registerBandService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<BandService> controller = Robolectric.buildService(BandService.class).create();
        // Created before any bind and never stopped by unbinding; Android starts a bound-only
        // service at the first bind and ends it when the last client unbinds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BandService.class),
                controller.get().onBind(new Intent(app, BandService.class)));
        return controller;
    }
}
