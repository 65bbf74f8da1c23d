// Stand-in for the social sign-in and upload service (org.brickred.socialauth.android).
package org.brickred.socialauth.android;

/** Told how a call to the service ended. */
public interface SocialAuthListener<T> {
	void onExecute(T result);

	void onError(SocialAuthError error);
}
