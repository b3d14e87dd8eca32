/*
 * Holds the intent action strings broadcast for the band's Bluetooth connection states and for
 * events such as SOS, call reject or mute, music control, taking a picture, finding the phone,
 * power and weather. Sender and receiver match on these exact strings, so changing a value breaks
 * any receiver registered for the old one.
 */
package com.zensatix.healthdata;

/** 广播属性常量 */
public class BroadcastConsts {
    /**
     * The first four actions carry connection progress: connecting, connected, none and lost.
     */
    public final static String BROADCAST_CONNECTING_BROAST="com.vb10.bluetooth.state.connecting";
    public final static String BROADCAST_BLUETOOTH_STATE_CONNECTED="com.vb10.bluetooth.state.connected";
    public final static String BROADCAST_BLUETOOTH_STATE_NONE="com.vb10.bluetooth.state.none";
    public final static String BROADCAST_LOST_BROAST = "com.vb10.bluetooth.state.lost";
    public final static String BROADCAST_SOS="com.vb10.sos";
    public final static String BROADCAST_PHONE_CALL_REJECT="com.vb10.phone_call_reject";
    public final static String BROADCAST_PHONE_CALL_MUTE="com.vb10.phone_call_mute";
    public final static String BROADCAST_MUSIC_PLAY_PAUSE="com.vb10.music.play_pause";
    public final static String BROADCAST_MUSIC_PRE="com.vb10.music_pre";
    public final static String BROADCAST_MUSIC_NEXT="com.vb10.music_next";
    public final static String BROADCAST_MUSIC_VOL_ADD="com.vb10.music.vol_add";
    public final static String BROADCAST_MUSIC_VOL_DES="com.vb10.music.vol_des";
    public final static String BROADCAST_TAKE_PICTURE_ACTION="com.vb10.photo";
    public final static String BROADCAST_FIND_PHONE="com.vb10.findPhone";
    public final static String BROADCAST_DEVICE_POWER="com.vb10.device_power";
    public final static String BROADCAST_WEATHER = "com.vb10.weather";
    public final static String BROADCAST_STOP_FIND_PHONE="com.vb10.stopFindPhone";
}
