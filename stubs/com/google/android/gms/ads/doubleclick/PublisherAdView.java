// Stand-in for the publisher banner of Google's mobile ads SDK, which is not served here: an empty
// view that shows no ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.view.View;

public class PublisherAdView extends View {
	public PublisherAdView(Context context) {
		super(context);
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
