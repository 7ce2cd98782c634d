// Stand-in for Tappx's interstitial helper, which is not served here: the interstitial it returns
// is reported loaded on the main looper once Configure has returned, and Show marks it shown.
package com.tappx;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class TAPPXAdInterstitial {
	public static PublisherInterstitialAd Configure(Activity activity, String key, final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onAdLoaded();
			}
		});
		return new PublisherInterstitialAd();
	}

	public static void Show(PublisherInterstitialAd ad) {
		ad.show();
	}
}
