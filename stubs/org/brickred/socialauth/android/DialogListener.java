// Stand-in for the social sign-in and upload service (org.brickred.socialauth.android).
package org.brickred.socialauth.android;

import android.os.Bundle;

/** Told how the sign-in dialog ended. */
public interface DialogListener {
	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
