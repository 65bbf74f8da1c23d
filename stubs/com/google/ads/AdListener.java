// Stand-in for the ad service (com.google.ads): no ad network is reached here.
package com.google.ads;

/** Told what becomes of an ad request and of the ad's screen. */
public interface AdListener {
	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
