/*
 * Stand-in for the ad SDK's ad request; ad services are not rebuilt here. Test devices are
 * accepted and ignored, since no ad is ever loaded.
 */
package com.google.ads;

public class AdRequest {

	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	/**
	 * Records nothing, unlike the SDK's, which adds the device to those served test ads.
	 */
	public void addTestDevice(String testDevice) {
	}
}
