// Stand-in for the ad service (com.google.ads): no ad network is reached here, so every load
// reports to the listener that no ad came, and the app shows its own fallback image.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** The banner area that layouts hold. */
public class AdView extends View implements Ad {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NETWORK_ERROR);
		}
	}

	@Override
	public void stopLoading() {
		// Nothing is ever loading.
	}
}
