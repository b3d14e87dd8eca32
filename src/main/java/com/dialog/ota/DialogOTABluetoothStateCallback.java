/*
 * Turns the GATT events of the SPOTA firmware update into Intents and hands them to the single
 * listener held by one shared instance. Connection changes go to onCharacteristicChangedCallBack
 * with action "ConnectionState". The descriptor write, the memory-info read, successful GPIO-map
 * and patch-length writes, and status notifications go to onProcessStep with action
 * "BluetoothGattUpdate" and a "step" extra; notifications also carry "error" and "memDevValue". A
 * confirmed patch-data write produces no Intent and instead asks DialogBluetoothManager for the
 * next block. setOnCharacteristicChanged must be called before events arrive, because with no
 * listener no Intent is delivered and the event is only logged.
 */
package com.dialog.ota;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.util.Log;

import com.dialog.ota.utils.ConvertUtils;
import com.dialog.ota.utils.Statics;

import java.math.BigInteger;
import java.util.UUID;

public class DialogOTABluetoothStateCallback {
	public static String  TAG = "Callback";
    /**
     * The one listener for both channels; each set call replaces it, and while it is null no
     * Intent leaves this class.
     */
    private OnCharacteristicChanged onCharacteristicChangedCallBack;
    private static DialogOTABluetoothStateCallback instance;
    private DialogOTABluetoothStateCallback(){
    	
    }
    /**
     * Created lazily on first request and shared by every caller, so the listener set by one
     * component receives events passed in by any other.
     */
    public static DialogOTABluetoothStateCallback getInstance(){
    	if(instance == null)
    		instance = new DialogOTABluetoothStateCallback();
    	return instance;
    }
    // Forwards every connection state change to the registered callback.
    public void onConnectionStateChange(BluetoothGatt gatt, int status,int newState) {
        if(onCharacteristicChangedCallBack != null){
    		// Only the new state is passed on, under "state"; gatt and status are dropped.
    		Intent intent = new Intent();
    		intent.setAction("ConnectionState");
    		intent.putExtra("state", newState);
    		onCharacteristicChangedCallBack.onCharacteristicChangedCallBack(intent);
    		Log.e(TAG, ">>>>>>>>>>>>>>>onConnectionStateChange()");
    	}else{
    		Log.e(TAG, ">>>>>>>>onCharacteristicChangedCallBack == null )");
    	}
    }

    //读取回调到Charact
    @SuppressLint("NewApi")
	public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic,
                                     int status) {
        int step = -1;
        int characteristicItem = -1;
        boolean is_send = false;
        // Null arguments end the call before getUuid could be dereferenced, and reads of anything
        // but the memory-info characteristic are ignored.
        if(gatt == null || characteristic == null)
            return;
        if(!characteristic.getUuid().equals(Statics.SPOTA_MEM_INFO_UUID))
            return;
        if (characteristic != null && characteristic.getUuid().equals(Statics.SPOTA_MEM_INFO_UUID)) {
            // A memory-info read maps to step 5, the same step a successful patch-length write
            // reports.
            step = 5;
            is_send = true;
        }
        if (is_send) {
            Log.d(TAG, "onCharacteristicRead: "+characteristicItem);
            Intent intent =new Intent();
            intent.setAction("BluetoothGattUpdate");
            // GATT CHARACTERISTIC
            if (characteristicItem >= 0) {
                intent.putExtra("characteristic", characteristicItem);
                if (characteristicItem == 0) {
                    Log.d(TAG, "Batter level get "
                            + characteristic.getIntValue(
                            BluetoothGattCharacteristic.FORMAT_UINT8, 0));
                    intent.putExtra("value" ,Integer.toString(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,
                            0)) + "%");
                } else {
                    intent.putExtra("value", new String(
                            characteristic.getValue()));
                }
            } else { // DIALOG STEP
                // The value is the first four bytes read as a little-endian unsigned 32-bit
                // number; getIntValue gives null when fewer than four bytes are present.
                intent.putExtra("step", step);
                intent.putExtra("value", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32, 0));
            }
            if (onCharacteristicChangedCallBack != null) {
                onCharacteristicChangedCallBack.onProcessStep(intent);
                Log.e(TAG, ">>>>>>>>>>>>>>>>>>onCharacteristicRead()");
            }else{
                Log.e(TAG, ">>>>>>>>***>>>>>>>onCharacteristicRead()");
            }
        }
    }

    @SuppressLint("NewApi")
	public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        int step = -1;
        UUID uuid = characteristic.getUuid();
        // Only writes to the GPIO map, patch length and patch data characteristics are handled;
        // any other write is ignored, whether it failed or not.
        if(uuid != null && (uuid.equals(Statics.SPOTA_GPIO_MAP_UUID) ||
                uuid.equals(Statics.SPOTA_PATCH_LEN_UUID)
                || uuid.equals(Statics.SPOTA_PATCH_DATA_UUID))){
        	Log.d(TAG, "dialog ota onCharacteristicWrite: " + characteristic.getUuid().toString());
        	byte[] datas = characteristic.getValue();
        	Log.e(TAG, "-----onCharacteristicWrite---->>>="+ConvertUtils.byteArrayTohexString(datas));
            // A failed write is only logged, so no step is reported and no further block is sent.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "write succeeded");
                // spota_gpio_map完成
                if (characteristic.getUuid().equals(Statics.SPOTA_GPIO_MAP_UUID)) {
                	Log.e(TAG, "-----onCharacteristicWrite--SPOTA_GPIO_MAP_UUID----");
                    // Step 4 follows step 3, which the status notification 0x10 produces.
                    step = 4;
                } else if (characteristic.getUuid().equals(Statics.SPOTA_PATCH_LEN_UUID)) {
                    step = 5;
                } else if (characteristic.getUuid().equals(Statics.SPOTA_MEM_DEV_UUID)) {
                    // nothing to do for the memory device write
                } else if (characteristic.getUuid().equals(Statics.SPOTA_PATCH_DATA_UUID)) {
                    //spota_patch_data完成
                    if(DialogBluetoothManager.getInstance().chunkCounter != -1)
                    	DialogBluetoothManager.getInstance().sendBlock();
                }
                // Only the GPIO-map and patch-length writes set a step. A patch-data write
                // produces no Intent; it calls sendBlock when DialogBluetoothManager's
                // chunkCounter is not -1, so blocks go out one per acknowledged write.
                if (step >0) {// 给界面发送更新进度
                    Intent intent = new Intent();
                    intent.setAction("BluetoothGattUpdate");
                    intent.putExtra("step", step);
                    if (onCharacteristicChangedCallBack != null) {
                        onCharacteristicChangedCallBack.onProcessStep(intent);
                        Log.e(TAG, ">>>>>>>>>>>>>>>>>>onCharacteristicWrite()");
                    } else {
                        Log.e(TAG, ">>>>>>>>>****>>>>>>>>>onCharacteristicWrite()");
                    }
                }
            } else {
                Log.e(TAG, "dialog ota write failed: " + status);
            }
        }
    }


    @SuppressLint("NewApi")
	public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        int step = -1;
        Log.e(TAG, ">>>>" + descriptor.getCharacteristic().getUuid());
        // Step 2 is reported when a descriptor of the status characteristic is written;
        // descriptors of other characteristics pass silently.
        if (descriptor.getCharacteristic().getUuid()
                .equals(Statics.SPOTA_SERV_STATUS_UUID)) {
            step = 2;
            Intent intent = new Intent();
            intent.setAction("BluetoothGattUpdate");
            intent.putExtra("step", step);
            if (onCharacteristicChangedCallBack != null) {
                onCharacteristicChangedCallBack.onProcessStep(intent);
                Log.e(TAG, ">>>>>>>>>>>>>>>>>>onDescriptorWrite()");
            } else {
                Log.e(TAG, ">>>>>>>>*****>>>>>>>>>>onDescriptorWrite()");
            }
        }
    }

    @SuppressLint("NewApi")
	public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        int step = -1;
        int error = -1;
        int memDevValue = -1;
        if(gatt == null)
            return;
        if(characteristic == null)
            return;
        // Only notifications from the status characteristic are decoded.
        if (!characteristic.getUuid().equals(Statics.SPOTA_SERV_STATUS_UUID))
            return;

        byte[] datas = characteristic.getValue();
    	Log.e(TAG, "-----onCharacteristicChanged---->>>="+ConvertUtils.byteArrayTohexString(datas));
        // The bytes are read as a big-endian two's-complement number, so the single byte 0x10
        // gives 16 while 0xFD gives -3; an empty value makes the BigInteger constructor throw.
        int spotastatus = new BigInteger(characteristic.getValue())
                .intValue();
        // %#10x adds a 0x prefix and pads to ten characters with leading spaces, hence the trim
        // before each comparison: 16 becomes "0x10" and -3 becomes "0xfffffffd".
        String hex = String.format("%#10x", spotastatus);
        Log.d("changed", hex);

        // 0x10 is step 3, 0x2 is step 5 and 0xfffffffd (the byte 0xFD) is step 7; 0x1 and 0x3
        // carry no step and are passed on as memDevValue instead.
        if (hex.trim().equals("0x10"))
            step = 3;
        else if (hex.trim().equals("0x2"))
            step = 5;
        else if (hex.trim().equals("0x3") || hex.trim().equals("0x1")) {
            memDevValue = spotastatus;
        } else if (hex.trim().equals("0xfffffffd"))
            step = 7;
        else {
            // Any other status is an error, reported as the unsigned byte it is, so status 0x11
            // gives error 17.
            error = spotastatus & 0xff;
        }

        // All three extras are set and the unused ones stay -1, so the receiver tells a step, an
        // error or a memory-device value apart by which one is non-negative.
        if (step >= 0 || error >= 0 || memDevValue >= 0) {
            if (onCharacteristicChangedCallBack != null) {
                Intent intent = new Intent();
                intent.setAction("BluetoothGattUpdate");

                intent.putExtra("step", step);
                intent.putExtra("error", error);
                intent.putExtra("memDevValue", memDevValue);

                onCharacteristicChangedCallBack.onProcessStep(intent);
                Log.e(TAG, ">>>>>>>>>>>>>>>>>>onCharacteristicChanged()");
            } else {
                Log.e(TAG, ">>>>>>>>***>>>>>>>onCharacteristicChanged()");
            }
        }
    }
    //设置监听
    public void setOnCharacteristicChanged(OnCharacteristicChanged CallBack){
    	this.onCharacteristicChangedCallBack = CallBack;
    };
    
    /**
     * Two channels: onCharacteristicChangedCallBack gets connection-state Intents, and
     * onProcessStep gets every "BluetoothGattUpdate" Intent.
     */
    public interface OnCharacteristicChanged{
    	void onCharacteristicChangedCallBack(Intent intent);
    	void onProcessStep(Intent intent);
    }
}
