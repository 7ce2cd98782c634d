// Stand-in for the banner size of Google's mobile ads SDK, which is not served here.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
}
