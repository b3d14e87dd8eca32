/*
 * Exercises BandService through its binder against a StandInBand started by BandHost. setUp binds
 * the service, keeps every connection state the binder reports, and keeps the action of every
 * sync-complete broadcast. Each test connects, makes the band act or sends a command, idles the
 * main looper, and then checks SportDB, shared preferences, the notification, alarms or the bytes
 * the band received. SportDB keeps its data between tests, so each test that stores steps uses its
 * own March 2026 day. Two tests work below the binder: one checks SdkUtils byte conversion, and
 * one drives BleconnectionManager against a bare Robolectric GATT whose descriptor-write callbacks
 * arrive late.
 */
package com.alteto.fd010.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alteto.fd010.R;
import com.alteto.fd010.band.BandHost;
import com.alteto.fd010.band.StandInBand;
import com.alteto.fd010.db.impl.SportDB;
import com.alteto.fd010.scan.DeviceScanFactory;
import com.alteto.fd010.scan.DeviceScanTest;
import com.alteto.fd010sdk.ble.connection.BleconnectionManager;
import com.alteto.fd010sdk.ble.connection.ConnectionManager;
import com.alteto.fd010sdk.ble.gattattributes.GattCharacteristic;
import com.alteto.fd010sdk.ble.gattattributes.GattDescriptor;
import com.alteto.fd010sdk.ble.gattattributes.GattService;
import com.alteto.fd010sdk.entity.FD010RecoveryData;
import com.alteto.fd010sdk.entity.FD010SyncData;
import com.alteto.fd010sdk.entity.FD010UserInfoData;
import com.alteto.fd010sdk.entity.FD010VersionData;
import com.alteto.fd010sdk.service.FD010Service;
import com.alteto.fd010sdk.utils.SdkUtils;
import com.gallavik.basecomm.util.FileUtils;
import com.gallavik.basecomm.util.SharedPreferencesUtils;
import com.zensatix.healthdata.entity.ConnectionState;
import com.zensatix.healthdata.entity.SportData;
import com.zensatix.healthdata.provider.IDeviceAllVersionCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** 手环的各项工作，经 BandService 的 binder，像各页面那样调用，对着替身手环 */
@RunWith(RobolectricTestRunner.class)
public class BandServiceTest {
    /**
     * The same address is expected in the scan string and in the stored MAC preference.
     */
    private static final String MAC = "F0:13:C3:06:12:34";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every state reported in order; the last entry is taken as the current one.
     */
    private final List<ConnectionState> states = new ArrayList<>();
    /**
     * Only the sync-complete action is registered, so the size of this list counts completed
     * syncs.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private StandInBand band;
    private ServiceController<BandService> service;
    private BandService.BandServiceBinder binder;

    @Before
    public void setUp() {
        // The band reports -50 in the scan test and battery 80 in the POWER preference.
        band = BandHost.start("FD010", MAC, -50);
        band.setBattery(80);
        // Returns the controller that tearDown uses to destroy the service.
        service = BandHost.registerBandService();
        app.bindService(new Intent(app, BandService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder = (BandService.BandServiceBinder) service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The service connection is delivered only when the main looper runs, so binder is still
        // null before this idle.
        idle(0);
        // Registered after the bind, so states holds only changes made during the test.
        binder.register(states::add);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.alteto.fd010.syncSportDataComplete"));
    }

    @After
    public void tearDown() {
        // The binder's onDestroy runs before the controller destroys the service.
        binder.onDestroy();
        service.destroy();
    }

    private static void idle(long millis) {
        // idleFor runs main-looper tasks due within that much virtual time. Zero runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** 连接后 800 ms 读电量，读到后才算连上 */
    private void connect(BluetoothDevice device) {
        binder.connect(device);
        // 1000 ms covers the 800 ms battery read, with time left for its reply.
        idle(1000);
    }

    /** 各测试用不同的日子：数据库在测试之间保留 */
    private static int nineOClock(int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the result is exactly 09:00:00 local time in
        // whole seconds. For example nineOClock(2) is 2 March 2026, 09:00.
        c.clear();
        c.set(2026, Calendar.MARCH, day, 9, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    private static int daySteps(int day, int sportType) {
        // Totals for one day of March 2026. Type 1 holds the records added with false, type 2
        // those added with true, and -1 covers both.
        return SportDB.getInstance().queryStatistics(sportType, 2026, Calendar.MARCH, day).getSteps();
    }

    private boolean bandReceived(int command) {
        for (byte[] bytes : band.received) {
            // The mask makes bytes above 0x7f comparable to int commands. For example 0x81 is
            // stored as byte -127, and -127 & 0xff gives 129 = 0x81.
            if ((bytes[0] & 0xff) == command) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scanFindsTheBandAndConnectStoresItsMac() {
        DeviceScanTest.Events events = new DeviceScanTest.Events();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Scans for 8000 ms. idle(8000) lets the scan run to its "end" event.
        DeviceScanFactory.creatDeviceScan(activity, new Handler(Looper.getMainLooper())).scanDevice(8000, events);
        idle(8000);
        assertEquals("[scanning, " + MAC + " FD010 -50, end]", events.list.toString());

        // Connects to the device object the scan returned, not to band.device, so the stored MAC
        // comes from the scan.
        connect(events.devices.get(0));

        assertEquals(ConnectionState.STATE_CONNECTED, binder.getConnectionState());
        assertEquals(ConnectionState.STATE_CONNECTED, states.get(states.size() - 1));
        assertEquals(MAC, SharedPreferencesUtils.getSharedStringData(app, SharedPreferencesUtils.MAC));
    }

    @Test
    public void syncedRecordsLandInSportDbWithSlowFastSplitThenBandIsAcknowledged() {
        connect(band.device);
        int t = nineOClock(2);
        // Three records in consecutive minutes: false ones 100 + 30 = 130 (type 1), the true one
        // 150 (type 2), 280 in all.
        band.addRecord(t, false, 100);
        band.addRecord(t + 60, true, 150);
        band.addRecord(t + 120, false, 30);

        // The sync request goes out as raw command bytes, as the screens send it.
        binder.sendCommand(FD010SyncData.getInstance().getBytes());
        idle(0);

        assertEquals(130, daySteps(2, 1));
        assertEquals(150, daySteps(2, 2));
        assertEquals(280, daySteps(2, -1));
        // Exactly one sync-complete broadcast per sync.
        assertEquals(1, broadcasts.size());
        // After storing, the last thing the band received is the single byte 0x36, and the band's
        // record list is emptied.
        assertArrayEquals(new byte[]{0x36}, band.received.get(band.received.size() - 1));
        assertTrue(band.records.isEmpty());
    }

    @Test
    public void syncTheBandNeverAnswersStoresNothingAndSendsNo36() {
        connect(band.device);
        band.addRecord(nineOClock(3), true, 77);
        // The band stops answering. The 10000 ms idle lets any waiting in the service run out
        // before the checks.
        band.silent = true;

        binder.sendCommand(FD010SyncData.getInstance().getBytes());
        idle(10000);

        // Neither the day total, nor a broadcast, nor a 0x36 byte appears when the band never
        // answers.
        assertEquals(0, daySteps(3, -1));
        assertTrue(broadcasts.isEmpty());
        assertFalse(bandReceived(0x36));
    }

    @Test
    public void realTimeRecordIsStored() {
        connect(band.device);

        // A real-time fast record of 42 steps lands in type 2 for 4 March.
        band.sendRealTime(nineOClock(4), true, 42);
        idle(0);

        assertEquals(42, daySteps(4, 2));
    }

    @Test
    public void accelerometerFramesAreAppendedToTheCollectFile() throws Exception {
        connect(band.device);

        // 一个采样一行，约 40 字节；超过 1024 字节的缓冲时写入文件
        for (int i = 0; i < 30; i++) {
            // 30 samples of about 40 bytes make about 1200 bytes, enough to pass the 1024-byte
            // buffer.
            band.sendAccelerometer(i, (short) 100, (short) -2, (short) 980);
        }
        idle(0);

        File file = new File(FileUtils.getFolderPath() + "log/collect_data/collect_data.txt");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The first line starts with sample index 0, and the values are right-aligned in fixed
        // columns ending in CRLF. The file text is the failure message.
        assertTrue(text, text.startsWith("0, ") && text.contains(",    100,     -2,    980\r\n"));
    }

    @Test
    public void currentMinuteStepsReachTheCallback() {
        connect(band.device);
        band.addRecord(nineOClock(5), false, 57);
        final List<SportData> result = new ArrayList<>();

        // The callback receives SportData; result collects what arrives.
        binder.getCurrentMinuteSteps(result::add);
        idle(0);

        assertEquals(57, result.get(0).getSteps());
        // The reported time is 60 s after the record's own 09:00 time.
        assertEquals(nineOClock(5) + 60, result.get(0).getTime());
    }

    @Test
    public void batteryAndLinkStateReachTheNotificationAndADroppedLinkIsReported() {
        connect(band.device);
        assertEquals(80, SharedPreferencesUtils.getSharedIntData(app, SharedPreferencesUtils.POWER));
        // Built from the notification's current RemoteViews, so it shows what the service last
        // posted.
        View connected = notificationView();
        assertEquals(app.getString(R.string.toast_ble_connected), statusText(connected));
        assertEquals(View.VISIBLE, connected.findViewById(R.id.notify_battery).getVisibility());

        // After the link drops, the last state is disconnected, the status text changes, the
        // battery view is hidden and no alarm is left scheduled.
        band.dropLink();
        idle(0);

        assertEquals(ConnectionState.STATE_DISCONNECTED, states.get(states.size() - 1));
        View disconnected = notificationView();
        assertEquals(app.getString(R.string.toast_ble_disconnected_1), statusText(disconnected));
        assertEquals(View.INVISIBLE, disconnected.findViewById(R.id.notify_battery).getVisibility());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    private View notificationView() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1. Its RemoteViews are applied into a throwaway FrameLayout so that its
        // text and visibility can be read.
        return shadowOf(manager).getNotification(1).contentView.apply(app, new FrameLayout(app));
    }

    private static String statusText(View view) {
        return ((TextView) view.findViewById(R.id.notify_tv_ble_status)).getText().toString();
    }

    @Test
    public void powerOnDurationIsAskedByTheAlarmWhileConnectedAndStored() {
        connect(band.device);
        // Set after connecting but before the alarm fires, so the answer is 3000.
        band.powerOnMinutes = 3000;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm is scheduled while connected and repeats every 60 × 60 × 1000 = 3,600,000 ms.
        assertEquals(60 * 60 * 1000, alarm.interval);

        // 闹钟到时，系统以它的 Intent 启动服务
        service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 1);
        idle(0);

        assertTrue(bandReceived(0x81));
        // Stored under a key that joins the constant with the band's MAC, so each band keeps its
        // own value.
        assertEquals(3000, SharedPreferencesUtils.getSharedIntData(app, "_GET_POWER_ON_DURATION" + MAC));
    }

    @Test
    public void firmwareVersionReachesTheCallback() {
        connect(band.device);
        // Seven bytes. From the assertion, bytes 1–3 give "01.02.03" and bytes 4–6 give
        // "04.05.06".
        band.versions = new byte[]{0, 1, 2, 3, 4, 5, 6};
        final List<String> versions = new ArrayList<>();

        // The callback is registered before the version command is sent, so both answers reach it.
        binder.getDeviceAllVersion(new IDeviceAllVersionCallback() {
            @Override
            public void onReceivedBtVersion(String version, int errorCode) {
                versions.add(version);
            }

            @Override
            public void onReceivedStVersion(String version, int errorCode) {
                versions.add(version);
            }
        });
        binder.sendCommand(new FD010VersionData().getBytes());
        idle(0);

        assertEquals("[01.02.03, 04.05.06]", versions.toString());
    }

    @Test
    public void factoryResetSends35AndTheDisconnectIsReported() {
        connect(band.device);
        band.addRecord(nineOClock(6), false, 10);

        // Reset first, then disconnect. Both are looper-driven, hence an idle after each.
        binder.sendCommand(new FD010RecoveryData().getBytes());
        idle(0);
        binder.disconnect();
        idle(0);

        assertTrue(bandReceived(0x35));
        // The band's step total is cleared by the reset command, and the disconnect is reported as
        // the last state.
        assertEquals(0, band.totalSteps);
        assertEquals(ConnectionState.STATE_DISCONNECTED, states.get(states.size() - 1));
    }

    @Test
    public void aLongMessageGoesOutWholeIn20BytePacketsAndAShortOneAsItIs() {
        connect(band.device);
        // 45 bytes should go out as 20 + 20 + 5. Values 0xC0 + i make every byte distinct, so a
        // reorder or a lost byte breaks the joined comparison.
        byte[] message = new byte[45];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) (0xC0 + i);
        }

        FD010Service.getInstance(app).sendLongMessage(message);
        idle(0);
        // The last three writes are the whole split message.
        List<byte[]> packets = band.received.subList(band.received.size() - 3, band.received.size());
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] packet : packets) {
            joined.write(packet, 0, packet.length);
        }
        assertEquals(20, packets.get(0).length);
        assertEquals(20, packets.get(1).length);
        assertArrayEquals(message, joined.toByteArray());

        // A one-byte message is written unsplit as a single packet.
        FD010Service.getInstance(app).sendLongMessage(new byte[]{0x34});
        idle(0);
        assertArrayEquals(new byte[]{0x34}, band.received.get(band.received.size() - 1));
    }

    @Test
    public void shortToByteArrayGivesBothBytesOfNegativeValuesToo() {
        // Big-endian two's complement: -1 is 0xFFFF, -300 is 0xFED4, and 300 is 0x012C. So both
        // bytes of a negative value keep its sign bits.
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xff}, SdkUtils.shortToByteArray((short) -1));
        assertArrayEquals(new byte[]{(byte) 0xfe, (byte) 0xd4}, SdkUtils.shortToByteArray((short) -300));
        assertArrayEquals(new byte[]{0x01, 0x2c}, SdkUtils.shortToByteArray((short) 300));
    }

    /** 夏令时中的时区：柏林夏天 UTC+2，悉尼夏天 UTC+11 */
    @Test
    public void theProfileGivesTheBandTheTimeZoneWithDaylightSaving() {
        // The default zone is restored in finally, so later tests see the JVM's own zone.
        TimeZone before = TimeZone.getDefault();
        TimeZone zone = TimeZone.getTimeZone("Europe/Berlin");
        // Uses Berlin if it is in daylight saving now, otherwise Sydney.
        if (!zone.inDaylightTime(new Date())) {
            zone = TimeZone.getTimeZone("Australia/Sydney");
        }
        TimeZone.setDefault(zone);
        try {
            connect(band.device);
            binder.sendCommand(FD010UserInfoData.createDefaultUserInfoData().getBytes());
            idle(0);
        } finally {
            TimeZone.setDefault(before);
        }

        // The profile is the last write. Byte 0 is 0x31 and byte 5 the zone offset in hours,
        // daylight saving included.
        byte[] profile = band.received.get(band.received.size() - 1);
        assertEquals(0x31, profile[0]);
        assertEquals(zone.getID().equals("Europe/Berlin") ? 2 : 11, profile[5]);
    }

    /** 没有电池服务的设备：排在电池通知后面的写入照样写出 */
    @Test
    public void aDeviceWithoutTheBatteryServiceStillGetsTheWritesQueuedBehindIt() {
        // A Nordic UART-style service only: an RX characteristic that can notify, with a client
        // configuration descriptor, and a writable TX characteristic. There is no battery service.
        BluetoothGattService nordic = new BluetoothGattService(GattService.NORDIC_RX_SERVICE,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(GattCharacteristic.NORDIC_RX_DATA,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        rx.addDescriptor(new BluetoothGattDescriptor(GattDescriptor.CLIENT_CHARACTERISTIC_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        nordic.addCharacteristic(rx);
        nordic.addCharacteristic(new BluetoothGattCharacteristic(GattCharacteristic.NORDIC_TX_DATA,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("F0:13:C3:06:56:78");
        final List<BluetoothGatt> gatts = new ArrayList<>();
        final Handler later = new Handler(Looper.getMainLooper());
        // Runs when the manager opens its GATT. It keeps the app's callback and puts a forwarding
        // one in its place.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
            // 像真的设备那样，写描述符的回调稍后才到
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    // The descriptor write result is posted to the looper instead of called
                    // inline, so it arrives on a later idle.
                    later.post(() -> app.onDescriptorWrite(g, d, status));
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    app.onCharacteristicWrite(g, c, status);
                }
            });
            shadowOf(gatt).addDiscoverableService(nordic);
            shadowOf(gatt).allowCharacteristicNotification(rx);
            gatts.add(gatt);
        });
        // Used directly, without BandService. Its listener does nothing because only the write
        // matters here.
        BleconnectionManager manager = new BleconnectionManager(app);
        manager.setConnectionStateListener(new ConnectionManager.ConnectionStateListener() {
            @Override
            public void onConnectionEstablished() {
            }

            @Override
            public void onConnecting() {
            }

            @Override
            public void onConnectionLost() {
            }
        });
        manager.connect(device);
        // Reports the link as up on the GATT the interceptor captured.
        shadowOf(gatts.get(0)).notifyConnection(device.getAddress());
        idle(0);

        // sendMessage accepts the message. After idling, the last bytes written on the GATT are
        // that message.
        assertTrue(manager.sendMessage(new byte[]{0x34}));
        idle(0);

        assertArrayEquals(new byte[]{0x34}, shadowOf(gatts.get(0)).getLatestWrittenBytes());
    }
}
