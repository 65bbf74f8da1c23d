// Stand-in for the social sign-in and upload service (org.brickred.socialauth.android).
package org.brickred.socialauth.android;

/** A failed call to the service. */
public class SocialAuthError extends Exception {
	public SocialAuthError(String message, Exception cause) {
		super(message, cause);
	}
}
