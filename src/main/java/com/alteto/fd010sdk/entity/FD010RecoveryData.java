/*
 * Builds the one-byte RECOVERY command and does no reply parsing.
 */
package com.alteto.fd010sdk.entity;

import com.alteto.fd010sdk.message.FD010MessageType;

public class FD010RecoveryData {

    public byte[] getBytes(){

        return new byte[]{FD010MessageType.RECOVERY};
    }
}
