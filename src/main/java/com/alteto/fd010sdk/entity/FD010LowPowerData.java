/*
 * Encodes a one-byte low-power command and decodes the device's reply. The switch value given to
 * the constructor picks the command. ON sends enter and OFF sends exit. Any other value, GET
 * included, sends the query byte.
 */
package com.alteto.fd010sdk.entity;

import com.zensatix.healthdata.provider.ILowPowerSetCallback;
import com.alteto.fd010sdk.message.FD010MessageType;

public class FD010LowPowerData {

    public static final int ON         = 0;
    public static final int OFF        = 1;
    public static final int GET        = 2;
    private int switcher = OFF;

    public FD010LowPowerData(int _switcher){

        switcher = _switcher;
    }

    public byte[] getBytes(){
        byte[] content = null;
        if(switcher == ON){
            content = new byte[]{FD010MessageType.LOW_POWER_ENTER};
        } else if(switcher == OFF){
            content = new byte[]{FD010MessageType.LOW_POWER_EXIT};
        } else {
            content = new byte[]{FD010MessageType.LOW_POWER_GET};
        }

        return content;

    }

    /**
     * Reads byte 1 of the reply and reports true only when it equals LOW_POWER_ENTER. Nothing is
     * read when callback is null.
     */
    public static void analysisBytes(byte[] bytes, ILowPowerSetCallback callback){
        if(null != callback){
            boolean status = (bytes[1] == FD010MessageType.LOW_POWER_ENTER);
            callback.onLowPowerSetSuccess(status);
        }
    }
}
