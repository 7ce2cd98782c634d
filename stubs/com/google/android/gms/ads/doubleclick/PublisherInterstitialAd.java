// Stand-in for the publisher interstitial of Google's mobile ads SDK, which is not served here:
// it shows no ad, it only remembers that it was asked to.
package com.google.android.gms.ads.doubleclick;

public class PublisherInterstitialAd {
	private boolean shown;

	public void show() {
		shown = true;
	}

	public boolean isShown() {
		return shown;
	}
}
