package com.alteto.fd010sdk.entity;

public class FD010RecoveryData {

    /**
     * Each call returns a new one-byte command, 0x35.
     */
    public byte[] getBytes(){

        byte[] content = new byte[]{0x35};

        return content;
    }
}
