/*
 * Keeps fixed characteristic UUIDs and a small map from UUID to a readable name. lookup returns
 * the registered name or the caller's default. Only the TX and RX characteristics are in the map,
 * so lookup on BATTERY_RX_DATA or any other UUID returns defaultName.
 */
package com.alteto.fd010sdk.ble.gattattributes;

import java.util.HashMap;
import java.util.UUID;

public class GattCharacteristic {

    public static final UUID NORDIC_TX_DATA = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9c");
    public static final UUID NORDIC_RX_DATA = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9c");

    public static final UUID BATTERY_RX_DATA = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    private static HashMap<UUID, String> attributes = new HashMap<UUID, String>();

    static {
        // Characteristics.
        attributes.put(NORDIC_TX_DATA, "Nordic Tx Data");
        attributes.put(NORDIC_RX_DATA, "Nordic Rx Data");
    }

    /**
     * 查找GattAttribute
     * @param uuid
     * @param defaultName
     * @return
     */
    public static String lookup(UUID uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }

}
