package com.alteto.fd010.band;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.alteto.fd010sdk.ble.gattattributes.GattCharacteristic;
import com.alteto.fd010sdk.ble.gattattributes.GattDescriptor;
import com.alteto.fd010sdk.ble.gattattributes.GattService;
import com.dialog.ota.utils.Statics;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 替身手环（只在测试和 Robolectric 下的启动中运行）：手环是本机没有的设备，这里由 Robolectric 的蓝牙影子类
 * （ShadowBluetoothAdapter / ShadowBluetoothLeScanner / ShadowBluetoothDevice / ShadowBluetoothGatt）做宿主。
 * 它以名字和 MAC 广播，提供 Nordic 串口服务、电池服务和 SPOTA 服务，按自己的状态答复 App 写来的每条命令：
 * 交给它的每分钟记录、总步数、版本、电量、上电时长；确认 App 等待的命令；被告知时发实时记录和加速度数据；
 * SPOTA 升级时按收到的数据答复状态，并保存收到的镜像。答复都在主线程稍后发出，像真的设备一样。
 * 由 BandHost.start() 启动。
 */
public class StandInBand {
    private static final int STATUS_IMG_STARTED = 0x10;
    private static final int STATUS_CMP_OK = 0x02;
    private static final int STATUS_CRC_ERR = 0x04;
    private static final int STATUS_PATCH_LEN_ERR = 0x05;
    private static final int END_SIGNAL = 0xfe000000;
    private static final int REBOOT_SIGNAL = 0xfd000000;
    private static final int REBOOT_MILLIS = 1000;

    public final String name;
    public final String mac;
    public final BluetoothDevice device;

    /** 每分钟记录：{秒, 0 走 / 1 跑, 步数}，0x36 后清除 */
    public final List<int[]> records = new ArrayList<>();
    public int totalSteps;
    /** 当前这一分钟：{秒, 步数} */
    public int[] currentMinute;
    /** 0x61 的答复内容：x bt1 bt2 bt3 st1 st2 st3 */
    public byte[] versions;
    public int powerOnMinutes;
    /** 不答复任何命令 */
    public boolean silent;
    /** App 写来的每条命令 */
    public final List<byte[]> received = new ArrayList<>();
    /** SPOTA 收到的镜像 */
    public final ByteArrayOutputStream image = new ByteArrayOutputStream();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService nordicService = new BluetoothGattService(GattService.NORDIC_RX_SERVICE,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService batteryService = new BluetoothGattService(GattService.BATTERY_SERVICE,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattService spotaService = new BluetoothGattService(Statics.SPOTA_SERVICE_UUID,
            BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic rx;
    private final BluetoothGattCharacteristic battery;
    private final BluetoothGattCharacteristic spotaStatus;
    private final Set<BluetoothGattCharacteristic> notifying = new HashSet<>();
    private final ByteArrayOutputStream block = new ByteArrayOutputStream();
    private int patchLength;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public StandInBand(String name, String mac) {
        this.name = name;
        this.mac = mac;
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        add(nordicService, GattCharacteristic.NORDIC_TX_DATA, write, false);
        rx = add(nordicService, GattCharacteristic.NORDIC_RX_DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
        battery = add(batteryService, GattCharacteristic.BATTERY_RX_DATA,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);
        add(spotaService, Statics.SPOTA_MEM_DEV_UUID, write, false);
        add(spotaService, Statics.SPOTA_GPIO_MAP_UUID, write, false);
        add(spotaService, Statics.SPOTA_MEM_INFO_UUID, BluetoothGattCharacteristic.PROPERTY_READ, false);
        add(spotaService, Statics.SPOTA_PATCH_LEN_UUID, write, false);
        add(spotaService, Statics.SPOTA_PATCH_DATA_UUID, write, false);
        spotaStatus = add(spotaService, Statics.SPOTA_SERV_STATUS_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true);

        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, UUID uuid, int properties,
                                                   boolean notify) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (notify) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(GattDescriptor.CLIENT_CHARACTERISTIC_CONFIGURATION,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** 广播：正在扫描的和以后开始的扫描都能看到它（广播数据：flags、完整名字） */
    public void advertise(int rssi) {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer adv = ByteBuffer.allocate(5 + nameBytes.length);
        adv.put(new byte[]{2, 0x01, 0x06, (byte) (nameBytes.length + 1), 0x09}).put(nameBytes);
        // The timestamp comes from System.nanoTime(), while Android stamps a scan result with
        // elapsed realtime since boot.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), rssi, System.nanoTime());
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(result);
        // Each call reports the advertisement once to each running scan. A real advertiser keeps
        // repeating, so a scan with CALLBACK_TYPE_ALL_MATCHES would see it again and again.
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** 走出范围：连接断开，以后开始的扫描看不到它，直到再次广播 */
    public void goOutOfRange() {
        Set<ScanResult> results = ReflectionHelpers.getField(
                shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults");
        results.removeIf(result -> result.getDevice().equals(device));
        dropLink();
    }

    /** 走（running = false）或跑了一分钟 */
    public void addRecord(int timeSec, boolean running, int steps) {
        records.add(new int[]{timeSec, running ? 1 : 0, steps});
        totalSteps += steps;
        currentMinute = new int[]{timeSec, steps};
    }

    public void setBattery(int level) {
        battery.setValue(new byte[]{(byte) level});
        notify(battery, battery.getValue());
    }

    /** 发一条实时记录（44 B2） */
    public void sendRealTime(int timeSec, boolean running, int steps) {
        addRecord(timeSec, running, steps);
        notify(rx, frame(0xB2, records.subList(records.size() - 1, records.size())));
    }

    /** 发一帧加速度数据：40 cnt，每个采样 x y z 各两字节小端 */
    public void sendAccelerometer(int counter, short... xyz) {
        ByteBuffer buffer = ByteBuffer.allocate(2 + xyz.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 0x40).put((byte) counter);
        for (short value : xyz) {
            buffer.putShort(value);
        }
        notify(rx, buffer.array());
    }

    /** 连接断开（走出范围、没电、重启） */
    public void dropLink() {
        handler.post(this::disconnect);
    }

    private void disconnect() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(mac);
            gatt = null;
        }
    }

    private void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        app = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(bandSide);
        for (BluetoothGattCharacteristic characteristic : Arrays.asList(rx, battery, spotaStatus)) {
            shadowGatt.allowCharacteristicNotification(characteristic);
        }
        notifying.clear();
        handler.post(() -> {
            gatt = newGatt;
            shadowGatt.notifyConnection(mac);
            // App 在连上后请求发现服务；手环随后提供它的服务
            handler.post(() -> {
                shadowGatt.addDiscoverableService(nordicService);
                shadowGatt.addDiscoverableService(batteryService);
                shadowGatt.addDiscoverableService(spotaService);
                // The band side calls discoverServices itself once connected. On Android,
                // onServicesDiscovered follows only the app's own discoverServices call.
                newGatt.discoverServices();
            });
        });
    }

    /** 手环这一端：先看 App 写来的内容，再把回调交给 App */
    private final BluetoothGattCallback bandSide = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying.add(d.getCharacteristic());
            } else {
                notifying.remove(d.getCharacteristic());
            }
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (g == gatt) {
                onWrite(c.getUuid(), c.getValue());
            }
            app.onCharacteristicWrite(g, c, status);
        }
    };

    private void onWrite(UUID uuid, byte[] value) {
        if (GattCharacteristic.NORDIC_TX_DATA.equals(uuid)) {
            received.add(value);
            if (!silent) {
                answer(value);
            }
        } else if (Statics.SPOTA_MEM_DEV_UUID.equals(uuid)) {
            int memDev = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (memDev == END_SIGNAL) {
                // The end signal gives a CRC error only when the image is empty or a block is left
                // unfinished; the received bytes are never checked. Dialog's SUOTA firmware checks
                // the image's CRC at this point and reports CMP_OK or CRC_ERR from that check.
                status(block.size() == 0 && image.size() > 0 ? STATUS_CMP_OK : STATUS_CRC_ERR);
            } else if (memDev == REBOOT_SIGNAL) {
                // 回复后重启，连接随之断开
                status(0xFD);
                handler.postDelayed(this::disconnect, REBOOT_MILLIS);
            } else {
                // 选定存储设备，开始接收新镜像
                image.reset();
                block.reset();
                status(STATUS_IMG_STARTED);
            }
        } else if (Statics.SPOTA_PATCH_LEN_UUID.equals(uuid)) {
            patchLength = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xffff;
        } else if (Statics.SPOTA_PATCH_DATA_UUID.equals(uuid)) {
            block.write(value, 0, value.length);
            if (block.size() == patchLength) {
                image.write(block.toByteArray(), 0, block.size());
                block.reset();
                status(STATUS_CMP_OK);
            } else if (block.size() > patchLength) {
                block.reset();
                status(STATUS_PATCH_LEN_ERR);
            }
        }
    }

    private void answer(byte[] command) {
        int cmd = command[0] & 0xff;
        switch (cmd) {
            case 0xA1:
                // 每帧最多两条记录
                for (int i = 0; i < records.size(); i += 2) {
                    notify(rx, frame(0xB1, records.subList(i, Math.min(i + 2, records.size()))));
                }
                notify(rx, new byte[]{0x44, (byte) 0xB3});
                break;
            case 0x36:
                records.clear();
                break;
            case 0x35:
                records.clear();
                totalSteps = 0;
                currentMinute = null;
                notify(rx, new byte[]{0x44, 0x35});
                break;
            case 0x37:
                if (currentMinute != null) {
                    notify(rx, ByteBuffer.allocate(10).put((byte) 0x44).put((byte) 0x37)
                            .putInt(currentMinute[1]).putInt(currentMinute[0]).array());
                }
                break;
            case 0x34:
                notify(rx, ByteBuffer.allocate(6).put((byte) 0x44).put((byte) 0x34).putInt(totalSteps).array());
                break;
            case 0x61:
                if (versions != null) {
                    notify(rx, ByteBuffer.allocate(2 + versions.length).put((byte) 0x44).put((byte) 0x61)
                            .put(versions).array());
                }
                break;
            case 0x81:
                notify(rx, ByteBuffer.allocate(6).put((byte) 0x44).put((byte) 0x82).putInt(powerOnMinutes / 5).array());
                break;
            case 0x31:
            case 0x3A:
            case 0x3B:
            case 0x51:
            case 0x52:
            case 0x53:
            case 0x54:
            case 0x55:
            case 0x56:
            case 0x71:
            case 0x72:
                notify(rx, new byte[]{0x44, (byte) cmd});
                break;
            default:
                break;
        }
    }

    /** 44 kind + 记录（秒 大端 4 字节、0 走 / 1 跑、填充、步数 大端 2 字节） */
    private static byte[] frame(int kind, List<int[]> list) {
        ByteBuffer buffer = ByteBuffer.allocate(2 + 8 * list.size()).put((byte) 0x44).put((byte) kind);
        for (int[] record : list) {
            buffer.putInt(record[0]).put((byte) record[1]).put((byte) 0).putShort((short) record[2]);
        }
        return buffer.array();
    }

    private void status(int status) {
        notify(spotaStatus, new byte[]{(byte) status});
    }

    /** 订阅了通知才发，在主线程稍后发出 */
    private void notify(final BluetoothGattCharacteristic characteristic, final byte[] value) {
        // Every notification reaches the app on the main thread, as do connection and discovery,
        // since they are also posted to this handler. Android delivers BluetoothGattCallback calls
        // on a binder thread, or on the handler given to connectGatt.
        handler.post(() -> {
            BluetoothGatt g = gatt;
            if (g != null && notifying.contains(characteristic)) {
                characteristic.setValue(value);
                app.onCharacteristicChanged(g, characteristic);
            }
        });
    }
}
