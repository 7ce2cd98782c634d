// Stand-in for Tappx's banner helper, which is not served here: it places an empty publisher
// banner first in the given LinearLayout and passes pause, resume and destroy on to it.
package com.tappx;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class TAPPXAdBanner {
	public static PublisherAdView ConfigureAndShowInLinearLayoutAtFirst(Activity activity, int layoutId,
			PublisherAdView adView, String key) {
		PublisherAdView banner = new PublisherAdView(activity);
		((LinearLayout) activity.findViewById(layoutId)).addView(banner, 0);
		return banner;
	}

	public static void Resume(PublisherAdView adView) {
		adView.resume();
	}

	public static void Pause(PublisherAdView adView) {
		adView.pause();
	}

	public static void Destroy(PublisherAdView adView) {
		adView.destroy();
	}
}
