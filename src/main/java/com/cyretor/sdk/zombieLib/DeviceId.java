package com.cyretor.sdk.zombieLib;

/**
 * The id the library reports for this device. OPEN_UDID, the only kind, is the id kept by
 * OpenUDIDAdapter (null until it is set up).
 */
public class DeviceId {

	public enum Type {
		OPEN_UDID
	}

	public DeviceId(Type type) {
	}

	public String getId() {
		return OpenUDIDAdapter.getOpenUDID();
	}
}
