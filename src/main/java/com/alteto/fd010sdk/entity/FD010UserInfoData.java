/*
 * User profile entity that encodes itself as a command packet. For SendUserInfo, getBytes fills a
 * 10-byte buffer: the command byte, the current Unix time in seconds as a big-endian int, the
 * timezone byte, then the height, weight, age and gender bytes. For GetUserInfo it returns 98 zero
 * bytes. createDefaultUserInfoData builds a placeholder profile.
 */
package com.alteto.fd010sdk.entity;

import com.zensatix.healthdata.entity.IUserInfo;
import com.alteto.fd010sdk.message.FD010MessageType;

import java.nio.ByteBuffer;
import java.util.TimeZone;

public class FD010UserInfoData extends IUserInfo {

    private CommandType mCommandType = CommandType.SendUserInfo;

    public void setCommandType(CommandType type){
        mCommandType = type;

    }

    public static FD010UserInfoData createDefaultUserInfoData(){
        FD010UserInfoData userInfo = new FD010UserInfoData();
        userInfo.setUserName("昵称");
        userInfo.setGender((byte) 0x01);
        // Height and weight are single bytes. 0xA0 is 160 and 0x32 is 50, in the centimetre and
        // kilogram units noted in getBytes.
        userInfo.setHeight((byte) 0xA0);
        userInfo.setWeight((byte) 0x32);
        userInfo.setBirth(new Birth(1985, 1));
        return userInfo;
    }
    @Override
    public byte[] getBytes() {
        byte[] bytes = null;
        if (mCommandType == CommandType.SendUserInfo) {
            // 1 command byte, a 4-byte time, then 5 single bytes, which fill all 10 bytes.
            ByteBuffer byteBuffer = ByteBuffer.allocate(10);
            byteBuffer.put(FD010MessageType.USER_INFO_SEND);
            byteBuffer.putInt((int) (System.currentTimeMillis()/1000));

            // Whole hours only, so a +5:30 zone becomes 5; negative offsets are sent as two's
            // complement. Daylight saving in effect now is included.
            int timezone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60 / 60;
            byteBuffer.put((byte) (timezone & 0xFF));

            byteBuffer.put(getHeight()); //CM
            byteBuffer.put(getWeight()); //KG
            byteBuffer.put(getAge());
            byteBuffer.put(getGender());

            bytes = byteBuffer.array();
        }else {
            bytes = new byte[98];
        }
        return bytes;
    }

    public enum CommandType {
        SendUserInfo,
        GetUserInfo
    }
}
