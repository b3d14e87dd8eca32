/*
 * A singleton that turns SPOTA step Intents, which carry step and error extras, into GATT writes
 * on the stored BluetoothGatt. It keeps the progress of one image upload in its counters. The
 * caller must set the gatt, the FileUtils image and the listener before step 4, and must call
 * resetParams between runs, because blockCounter, patchLength, endSignalSent and chunkCounter
 * otherwise carry over. chunkCounter stays non-negative while a block is only partly written,
 * which is the condition for continuing it through sendBlock. The listener receives step reports,
 * progress percentages and the final result code.
 */
package com.dialog.ota;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dialog.ota.utils.FileUtils;
import com.dialog.ota.utils.Statics;

import java.util.UUID;

/**
 * SPOTA 升级的各步骤，由 OTAManager（第 1 步）和 DialogOTABluetoothStateCallback（其后各步）驱动：
 * 1 打开 SERV_STATUS 的通知；2 写存储设备（设备回 0x10）；3 写 GPIO 映射；4 写块长度；
 * 5 写一块镜像（按包写，设备收完一块回 0x02 后再写下一块，最后一块较短时先改块长度），
 * 全部写完后写结束信号，设备确认（0x02）后写重启信号；7 设备回 0xFD，升级完成。
 */
@SuppressLint("NewApi")
public class DialogBluetoothManager {
    private static final String TAG = "DialogBluetoothManager";
    /** 存储设备：高字节为存储器类型（外部 SPI flash），低字节为镜像区 0 */
    private static final int MEMORY_DEVICE = 0x13000000;
    /** SPI flash 所接的 GPIO：MISO、MOSI、CS、SCK 各一字节 */
    private static final int GPIO_MAP = 0x05060300;
    /**
     * Written to MEM_DEV on the first pass through step 5 after the last block.
     */
    private static final int END_SIGNAL = 0xfe000000;
    /**
     * Written to MEM_DEV on the next pass through step 5, once the end signal has been sent.
     */
    private static final int REBOOT_SIGNAL = 0xfd000000;

    private static DialogBluetoothManager instance;

    /** 当前块中下一包的序号；-1 表示没有块正在写 */
    public int chunkCounter = -1;
    /**
     * Index of the next block to send; sendBlock advances it when a block's last chunk goes out.
     */
    private int blockCounter;
    /**
     * Block length last written to PATCH_LEN; step 5 compares against it to detect the shorter
     * final block.
     */
    private int patchLength;
    /**
     * Tells apart the two passes through step 5 once every block is sent: the first writes the end
     * signal, the second the reboot signal.
     */
    private boolean endSignalSent;

    private BluetoothGatt mBluetoothGatt;
    private String fileName;
    private FileUtils file;
    private OTAManager.OnDFUListner mDfuListner;

    private DialogBluetoothManager() {
    }

    public static synchronized DialogBluetoothManager getInstance() {
        if (instance == null)
            instance = new DialogBluetoothManager();
        return instance;
    }

    /**
     * Clears the upload progress and drops the image; the gatt, fileName and listener are kept.
     */
    public void resetParams() {
        chunkCounter = -1;
        blockCounter = 0;
        patchLength = 0;
        endSignalSent = false;
        file = null;
    }

    public void setBluetoothGatt(Context context, BluetoothGatt gatt) {
        mBluetoothGatt = gatt;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFile(FileUtils file) {
        this.file = file;
    }

    public void setOnDFUListner(OTAManager.OnDFUListner dfuListner) {
        mDfuListner = dfuListner;
    }

    public void processStep(Intent intent) {
        // The -1 defaults mean a missing step falls through to the default case and a missing
        // error means no error.
        int step = intent.getIntExtra("step", -1);
        int error = intent.getIntExtra("error", -1);
        Log.d(TAG, "processStep step:" + step + ", error:" + error
                + ", memDevValue:" + intent.getIntExtra("memDevValue", -1));
        // Any non-negative error is reported as the result code, and the step is not processed.
        if (error >= 0) {
            // 设备报告的 SPOTA 错误状态
            onResult(error, "SPOTA error status " + error);
            return;
        }
        // Only positive steps are reported to the listener.
        if (step > 0 && mDfuListner != null) {
            mDfuListner.onStep(step, "SPOTA step " + step + ": " + fileName);
        }
        switch (step) {
            case 1: {
                BluetoothGattCharacteristic status = getCharacteristic(Statics.SPOTA_SERV_STATUS_UUID);
                if (status != null) {
                    // Notifications are enabled locally and then through the descriptor write, so
                    // the device's status replies reach the gatt callback.
                    mBluetoothGatt.setCharacteristicNotification(status, true);
                    BluetoothGattDescriptor descriptor = status.getDescriptor(Statics.SPOTA_DESCRIPTOR_UUID);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(descriptor);
                }
                break;
            }
            case 2:
                // writeInt stores the value as four little-endian bytes.
                writeInt(Statics.SPOTA_MEM_DEV_UUID, MEMORY_DEVICE, BluetoothGattCharacteristic.FORMAT_UINT32);
                break;
            case 3:
                writeInt(Statics.SPOTA_GPIO_MAP_UUID, GPIO_MAP, BluetoothGattCharacteristic.FORMAT_UINT32);
                break;
            case 4:
                // The first block is BLOCK_SIZE long unless the whole image is shorter; e.g. a
                // 100-byte image gives 100.
                patchLength = file.getBlockSize(0);
                writeInt(Statics.SPOTA_PATCH_LEN_UUID, patchLength, BluetoothGattCharacteristic.FORMAT_UINT16);
                break;
            case 5:
                // Trace for a 500-byte image with blocks of 240, 240 and 20: blocks 0 and 1 match
                // patchLength and are sent; for block 2, 20 differs from 240, so PATCH_LEN is
                // rewritten and the block goes out on the next step 5.
                if (blockCounter < file.getNumberOfBlocks()) {
                    int blockSize = file.getBlockSize(blockCounter);
                    if (blockSize != patchLength) {
                        // 最后一块较短：先写新的块长度，写完后再回到这一步
                        patchLength = blockSize;
                        writeInt(Statics.SPOTA_PATCH_LEN_UUID, patchLength, BluetoothGattCharacteristic.FORMAT_UINT16);
                    } else {
                        // Each block starts from its first chunk.
                        chunkCounter = 0;
                        sendBlock();
                    }
                } else if (!endSignalSent) {
                    endSignalSent = true;
                    writeInt(Statics.SPOTA_MEM_DEV_UUID, END_SIGNAL, BluetoothGattCharacteristic.FORMAT_UINT32);
                } else {
                    writeInt(Statics.SPOTA_MEM_DEV_UUID, REBOOT_SIGNAL, BluetoothGattCharacteristic.FORMAT_UINT32);
                }
                break;
            case 7:
                // Success uses the same onResult channel as errors, with code 100.
                onResult(100, "OTA SUCCESSFUL");
                break;
            default:
                break;
        }
    }

    /**
     * 写当前块的下一包；最后一包写出前 chunkCounter 置 -1，写完回调就不再续写，
     * 等设备回复状态后由第 5 步写下一块。
     */
    public void sendBlock() {
        // Requires chunkCounter to be a valid chunk index of the current block, so it may only run
        // after step 5 has set it to 0 or after an earlier chunk left it non-negative.
        byte[][] block = file.getBlock(blockCounter);
        byte[] chunk = block[chunkCounter];
        chunkCounter++;
        // E.g. a 240-byte block has 12 chunks; after chunk 11 is taken the counter reaches 12,
        // which equals the length.
        boolean lastChunk = chunkCounter == block.length;
        if (lastChunk) {
            chunkCounter = -1;
            blockCounter++;
        }
        write(Statics.SPOTA_PATCH_DATA_UUID, chunk);
        if (lastChunk && mDfuListner != null) {
            // Percent of blocks sent, in integer math, e.g. 2 of 3 blocks gives 66.
            mDfuListner.onProgram(blockCounter * 100 / file.getNumberOfBlocks());
        }
    }

    private void onResult(int code, String msg) {
        // Resetting the counter stops further chunk writes after an error or once the upgrade has
        // finished.
        chunkCounter = -1;
        if (mDfuListner != null) {
            mDfuListner.onResult(code, msg);
        }
    }

    private BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
        // A null gatt and a missing service both give null, and the callers then skip the write.
        BluetoothGattService service = mBluetoothGatt == null ? null
                : mBluetoothGatt.getService(Statics.SPOTA_SERVICE_UUID);
        if (service == null) {
            Log.e(TAG, "SPOTA service not found");
            return null;
        }
        return service.getCharacteristic(uuid);
    }

    /** 按小端写入整数 */
    private void writeInt(UUID uuid, int value, int format) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
        if (characteristic != null) {
            // FORMAT_UINT16 fills two bytes and FORMAT_UINT32 four, starting at offset 0.
            characteristic.setValue(value, format, 0);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }

    private void write(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(uuid);
        if (characteristic != null) {
            characteristic.setValue(value);
            mBluetoothGatt.writeCharacteristic(characteristic);
        }
    }
}
