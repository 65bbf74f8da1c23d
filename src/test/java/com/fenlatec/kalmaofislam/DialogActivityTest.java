/*
 * Follows the more-apps path from end to end. The menu's more-apps click yields an intent, and the
 * dialog screen is built from that intent. One app button must then start the encoded store
 * search, and cancel must finish the dialog.
 */
package com.fenlatec.kalmaofislam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogActivityTest {

	@Test
	public void anAppOpensItsStoreSearchAndCancelCloses() {
		ActivityController<IndexActivity> menu = Robolectric.buildActivity(IndexActivity.class).setup();
		menu.get().findViewById(R.id.more_app_btn).performClick();
		Intent moreApps = shadowOf(menu.get()).getNextStartedActivity();
		// Pausing the menu ends its ad timer, so the timer posts nothing while the dialog is
		// tested.
		menu.pause();

		// Building from the captured intent opens the dialog with the same intent the menu
		// started.
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, moreApps).setup().get();
		dialog.findViewById(R.id.btn_step_by_step_wudu).performClick();
		Intent search = shadowOf(dialog).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		assertEquals(Uri.parse("https://play.google.com/store/search?q=Step%20by%20Step%20Wudu&c=apps"), search.getData());

		dialog.findViewById(R.id.btn_cancel).performClick();
		assertTrue(dialog.isFinishing());
	}
}
