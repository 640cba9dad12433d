/*
 * Extends Robolectric's Android configurer so tests keep its usual instrumentation but take the
 * org.apache.http classes from the test class path, not from the Android jar.
 */
package com.dradaren.b2b;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowProviders;

/** Leaves org.apache.http to httpclient 4.5 on the class path instead of android-all's old copy. */
public class HttpClientConfigurer extends AndroidConfigurer {

	public HttpClientConfigurer(ShadowProviders shadowProviders) {
		super(shadowProviders);
	}

	@Override
	public void configure(InstrumentationConfiguration.Builder builder, org.robolectric.internal.bytecode.Interceptors interceptors) {
		super.configure(builder, interceptors);
		// This runs after the parent's setup, so it only narrows what that setup acquires.
		builder.doNotAcquirePackage("org.apache.http.");
	}
}
