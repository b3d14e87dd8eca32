package com.alteto.fd010.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.alteto.fd010.band.BandHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanTest {
    private final Events events = new Events();
    private DeviceScan scan;

    @Before
    public void setUp() {
        // The name, address and signal strength given here reappear in the expected event string
        // "F0:13:C3:06:56:78 FD010 -60".
        BandHost.start("FD010", "F0:13:C3:06:56:78", -60);
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // The handler is on the main looper, so idle() is what delivers the scan's delayed work
        // and callbacks.
        scan = DeviceScanFactory.creatDeviceScan(activity, new Handler(Looper.getMainLooper()));
    }

    private static void idle(long millis) {
        // Runs main-looper tasks due within the given virtual time. idle(0) runs only the ones
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void withBluetoothOffNothingIsFoundUntilBluetoothIsEnabled() {
        // With the adapter off, a 4000 ms scan reports only "none": no scanning, device or end.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertFalse(scan.isBluetoothEnable());
        scan.scanDevice(4000, events);
        idle(4000);
        assertEquals("[none]", events.list.toString());

        final List<Boolean> enabled = new ArrayList<>();
        // Collects the value the enable callback delivers. idle(0) lets it arrive before the
        // second scan starts.
        scan.enable(enabled::add);
        idle(0);
        // Cleared so the second scan's events are compared on their own.
        events.list.clear();
        scan.scanDevice(4000, events);
        idle(4000);

        assertEquals("[true]", enabled.toString());
        assertEquals("[scanning, F0:13:C3:06:56:78 FD010 -60, end]", events.list.toString());
    }

    @Test
    public void stoppedScanReportsTheStopAndNoEnd() {
        scan.scanDevice(4000, events);
        // idle(0) lets the band be found before the stop. The following 4000 ms then shows that no
        // "end" follows "stop".
        idle(0);
        scan.stopScanDevice();
        idle(4000);

        assertEquals("[scanning, F0:13:C3:06:56:78 FD010 -60, stop]", events.list.toString());
    }

    /** 记下扫描监听器收到的每个回调 */
    public static class Events implements DeviceScan.IScanListener {
        /**
         * Callback names in arrival order. All tests assert on its toString().
         */
        public final List<String> list = new ArrayList<>();
        /**
         * The found devices in order, kept so a caller can connect to the one a scan found.
         */
        public final List<BluetoothDevice> devices = new ArrayList<>();

        @Override
        public void OnStopScanByHuman() {
            list.add("stop");
        }

        @Override
        public void OnScanning() {
            list.add("scanning");
        }

        @Override
        public void OnScanNoDevice() {
            list.add("none");
        }

        @Override
        public void OnScanNewDevice(BluetoothDevice device, String name, int rssi, String userId, int type) {
            devices.add(device);
            // Recorded as "address name rssi". userId and type are not recorded, so they play no
            // part in any assertion.
            list.add(device.getAddress() + " " + name + " " + rssi);
        }

        @Override
        public void OnScanEnd() {
            list.add("end");
        }
    }
}
