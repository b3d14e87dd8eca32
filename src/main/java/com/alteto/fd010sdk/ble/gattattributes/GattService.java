/*
 * Keeps fixed service UUIDs and a map from UUID to a display name. lookup returns the registered
 * name or the default the caller passes in. Only NORDIC_RX_SERVICE is in the map, so
 * BATTERY_SERVICE and any other UUID fall back to defaultName.
 */
package com.alteto.fd010sdk.ble.gattattributes;

import java.util.HashMap;
import java.util.UUID;

public class GattService {

    public static final UUID NORDIC_RX_SERVICE = UUID.fromString("6e400000-b5a3-f393-e0a9-e50e24dcca9c");
    //battery service
    public static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    private static HashMap<UUID, String> attributes = new HashMap<UUID, String>();

    static {
        // Services.
        attributes.put(NORDIC_RX_SERVICE, "Nordic Rx Service");
    }

    /**
     * 查找服务对应的GattAttribute
     * @param uuid
     * @param defaultName
     * @return
     */
    public static String lookup(UUID uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }

}
