// Stand-in for the ad service (com.google.ads): no ad network is reached here.
package com.google.ads;

/** Something that shows ads and can stop loading them. */
public interface Ad {
	void stopLoading();
}
