/*
 * Mutable holder for a device's version strings, serial number, band id, MAC address and last sync
 * time, filled through setters that return this so they chain, for example new
 * DeviceInfo().setMac(m).setBandId(id). Nothing is checked, so any field not set stays null, or 0
 * for the sync time.
 */
package com.zensatix.healthdata.entity;

/**
 * 手机获取的设备信息
 */
public class DeviceInfo {

    /**
     * The version fields and mac have package access, so classes in this package can read them
     * without getters.
     */
    String hardwareVersion;
    String btVersion;
    String stCodeVersion;
    String stResourceVersion;
    private String serialNumber;
    private String bandId;
    private int lastSyncTime;
    String mac;

    public String getBtVersion() {
        return btVersion;
    }

    public DeviceInfo setBtVersion(String btVersion) {
        this.btVersion = btVersion;
        return this;
    }

    public String getMac() {
        return mac;
    }

    public DeviceInfo setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public int getLastSyncTime() {
        return lastSyncTime;
    }

    /**
     * Unlike the other setters this one returns nothing, so it cannot sit inside a setter chain.
     */
    public void setLastSyncTime(int lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public DeviceInfo setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
        return this;
    }

    public String getStResourceVersion() {
        return stResourceVersion;
    }

    public DeviceInfo setStResourceVersion(String stResourceVersion) {
        this.stResourceVersion = stResourceVersion;
        return this;
    }

    public String getStCodeVersion() {
        return stCodeVersion;
    }

    public DeviceInfo setStCodeVersion(String stCodeVersion) {
        this.stCodeVersion = stCodeVersion;
        return this;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public DeviceInfo setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        return this;
    }

    public String getBandId() {
        return bandId;
    }

    public DeviceInfo setBandId(String bandId) {
        this.bandId = bandId;
        return this;
    }

    /**
     * Lists every field except lastSyncTime; an unset field prints as the text null through
     * StringBuilder.append.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceInfo")
                .append("--")
                .append("hardwareVersion:").append(hardwareVersion)
                .append(", btVersion:").append(btVersion)
                .append(", stCodeVersion:").append(stCodeVersion)
                .append(", stResourceVersion:").append(stResourceVersion)
                .append(", serialNumber:").append(serialNumber)
                .append(", bandId:").append(bandId)
                .append(", mac:").append(mac);
        return sb.toString();
    }
}
