/*
 * Stand-in for the ad SDK's banner sizes; ad services are not rebuilt here.
 */
package com.google.ads;

public class AdSize {

	/**
	 * No width or height here, unlike the SDK's sizes.
	 */
	public static final AdSize BANNER = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();
}
