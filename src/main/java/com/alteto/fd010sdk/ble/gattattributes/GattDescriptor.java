/*
 * Holds one standard GATT descriptor UUID, the same value Statics defines for the SPOTA service.
 */
package com.alteto.fd010sdk.ble.gattattributes;

import java.util.UUID;

public class GattDescriptor {
	/** 开启通知的描述符 */
	public static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
