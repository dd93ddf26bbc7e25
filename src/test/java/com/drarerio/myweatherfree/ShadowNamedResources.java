/*
 * Host fix, not app code: Android's getIdentifier accepts a name with a leading "@", as in
 * "@drawable/a_01d", and Robolectric's resource table returns 0 for it. This shadow strips the "@"
 * as Android does before the lookup.
 */
package com.drarerio.myweatherfree;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class ShadowNamedResources extends ShadowResources {

	/**
	 * The Resources instance behind this shadow, which the direct call below needs.
	 */
	@RealObject
	Resources resources;

	@Implementation
	protected int getIdentifier(String name, String defType, String defPackage) {
		// A null name passes through; only one leading "@" is removed, so "@drawable/a_01d" is
		// looked up as "drawable/a_01d".
		String plain = name != null && name.startsWith("@") ? name.substring(1) : name;
		// The @Direct reflector calls the Resources code beneath this shadow, so the lookup does
		// not recurse back into this method.
		return reflector(ResourcesReflector.class, resources).getIdentifier(plain, defType, defPackage);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		int getIdentifier(String name, String defType, String defPackage);
	}
}
