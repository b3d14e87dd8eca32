/*
 * Runs a firmware upgrade through BleOtaManager.startOta against a StandInBand from BandHost, with
 * a BandService bound and connected in setUp, and checks what reaches the OTAManager listener.
 * Each test advances the main looper by a fixed span so the scripted BLE exchange can finish, then
 * compares the progress percentages and result codes the listener collected. The cases are a full
 * transfer, a missing file, a link dropped mid-transfer and a band that never answers. The last
 * test feeds SPOTA status bytes straight to DialogOTABluetoothStateCallback.
 */
package com.alteto.fd010sdk.ota;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;

import com.alteto.fd010.band.BandHost;
import com.alteto.fd010.band.StandInBand;
import com.alteto.fd010.service.BandService;
import com.dialog.ota.DialogOTABluetoothStateCallback;
import com.dialog.ota.OTAManager;
import com.dialog.ota.utils.Statics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** 固件升级，经 BleOtaManager.startOta，像 App 那样调用，对着替身手环 */
@RunWith(RobolectricTestRunner.class)
public class BleOtaManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onProgram and onResult in call order; tests compare their toString forms, so order
     * and repeats both matter.
     */
    private final List<Integer> progress = new ArrayList<>();
    private final List<Integer> results = new ArrayList<>();
    private StandInBand band;
    private ServiceController<BandService> service;
    private BandService.BandServiceBinder binder;
    /** 收到第一次进度时断开连接 */
    private boolean dropLinkOnProgress;

    /**
     * Only onResult and onProgram record anything; the step and state callbacks are left empty.
     */
    private final OTAManager.OnDFUListner listener = new OTAManager.OnDFUListner() {
        @Override
        public void onResult(int code, String msg) {
            results.add(code);
        }

        @Override
        public void onStep(int step, String msg) {
        }

        @Override
        public void onConnectingDFU() {
        }

        @Override
        public void onReadyDFU() {
        }

        @Override
        public void onStarting() {
        }

        @Override
        public void onProgram(int percent) {
            progress.add(percent);
            // Dropping the link inside the first progress callback makes the failure land after
            // exactly one block, which is why the dropped-link test expects progress [20] and
            // nothing more.
            if (dropLinkOnProgress) {
                band.dropLink();
            }
        }
    };

    @Before
    public void setUp() {
        band = BandHost.start("FD010", "F0:13:C3:06:9A:BC", -50);
        band.setBattery(60);
        service = BandHost.registerBandService();
        binder = (BandService.BandServiceBinder) service.get().onBind(new Intent(app, BandService.class));
        // The band is started before the service so connect has a device to reach; the one-second
        // idle afterwards runs any connection work queued on the main looper before a test begins.
        binder.connect(band.device);
        idle(1000);
    }

    @After
    public void tearDown() {
        binder.onDestroy();
        service.destroy();
    }

    private static void idle(long millis) {
        // Robolectric's paused main looper runs only tasks due within the given span, so timers in
        // the OTA flow fire in simulated time without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** 1000 字节：4 块 240 字节加最后 40 字节一块 */
    private File image() throws Exception {
        // A fixed seed gives the same image every run; 1000 bytes in 240-byte blocks make 5
        // blocks, one progress report per block, so progress steps 20, 40, 60, 80, 100.
        byte[] bytes = new byte[1000];
        new Random(5).nextBytes(bytes);
        File file = new File(app.getFilesDir(), "fd010.img");
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void imageIsSentWholeWithProgressAndResult100() throws Exception {
        File file = image();

        BleOtaManager.getInstance().startOta(app, file.getPath(), listener);
        idle(3000);

        // The band's received image must equal the file byte for byte, so no block was lost,
        // repeated or reordered.
        assertArrayEquals(Files.readAllBytes(file.toPath()), band.image.toByteArray());
        assertEquals("[20, 40, 60, 80, 100]", progress.toString());
        assertEquals("[100]", results.toString());
    }

    @Test
    public void missingFileGives102() {
        // The file is never written, so the listener's only result is 102.
        BleOtaManager.getInstance().startOta(app, new File(app.getFilesDir(), "none.img").getPath(), listener);
        idle(3000);

        assertEquals("[102]", results.toString());
    }

    @Test
    public void linkDroppedDuringTheUpgradeGives101() throws Exception {
        dropLinkOnProgress = true;

        BleOtaManager.getInstance().startOta(app, image().getPath(), listener);
        idle(3000);

        assertEquals("[20]", progress.toString());
        assertEquals("[101]", results.toString());
    }

    @Test
    public void noAnswerTo3AGives103() throws Exception {
        // A silent band never replies, so the wait named in the test never ends in an answer; the
        // longer 7-second idle gives that wait time to expire and report 103.
        band.silent = true;

        BleOtaManager.getInstance().startOta(app, image().getPath(), listener);
        idle(7000);

        assertEquals("[103]", results.toString());
    }

    /** SPOTA 状态是一个字节的数：0x11 报为错误 17，0xFE 报为 254 */
    @Test
    public void aSpotaErrorStatusIsReportedAsTheNumberItIs() {
        final List<Integer> errors = new ArrayList<>();
        DialogOTABluetoothStateCallback callback = DialogOTABluetoothStateCallback.getInstance();
        callback.setOnCharacteristicChanged(new DialogOTABluetoothStateCallback.OnCharacteristicChanged() {
            @Override
            public void onCharacteristicChangedCallBack(Intent intent) {
            }

            @Override
            public void onProcessStep(Intent intent) {
                errors.add(intent.getIntExtra("error", -1));
            }
        });
        // Only the UUID and the value matter here; the status is one byte set on the
        // characteristic below.
        BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(Statics.SPOTA_SERV_STATUS_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);

        // 0xfe stored in a Java byte is -2; expecting 254 checks that the callback reads the byte
        // as unsigned, 0 to 255, not sign-extended.
        for (int value : new int[]{0x04, 0x11, 0x1a, 0xfe}) {
            status.setValue(new byte[]{(byte) value});
            // The callback is driven directly, so a fresh shadow gatt per call is enough to
            // satisfy its signature.
            callback.onCharacteristicChanged(ShadowBluetoothGatt.newInstance(band.device), status);
        }

        assertEquals("[4, 17, 26, 254]", errors.toString());
    }
}
