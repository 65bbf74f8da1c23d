// Stand-in for the ad service (com.google.ads): no ad network is reached here.
package com.google.ads;

/** One request for an ad. */
public class AdRequest {
	/** Why no ad came. */
	public enum ErrorCode {
		NETWORK_ERROR
	}
}
