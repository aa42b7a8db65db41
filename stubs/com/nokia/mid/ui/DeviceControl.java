package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia device API of the same name, which no registry serves. On a Nokia phone
 * the device supplies this class; here the call only has to exist, so it does nothing.
 */
public class DeviceControl {
	public static void setLights(int num, int level) {
	}
}
