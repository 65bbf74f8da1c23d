/*
 * Tests the menu screen as the launcher opens it. Each test first calls open(), which keeps the
 * controller in menu. The @After method then pauses that controller to stop the screen's ad timer
 * before the next test. The tests cover the header font, the screen size, which screen each kalma
 * button starts, the share chooser, the more-apps dialog and the ad's fallback image.
 */
package com.fenlatec.kalmaofislam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexActivityTest {
	/**
	 * Set only by open(); pauseMenu dereferences it, so every test here must call open() first.
	 */
	private ActivityController<IndexActivity> menu;

	private IndexActivity open() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Fails unless the manifest's launcher activity is IndexActivity, so the menu opened here
		// is the one a launcher opens.
		assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());
		menu = Robolectric.buildActivity(IndexActivity.class, launch).setup();
		return menu.get();
	}

	@After
	public void pauseMenu() {
		// Stops the screen's ad timer so it posts nothing into later tests.
		menu.pause();
	}

	@Test
	public void opensFromTheLauncherWithTheHeaderInCalibri() {
		IndexActivity activity = open();
		TextView header = activity.findViewById(R.id.txt_header);
		assertEquals("6 Kalmas of Islam", header.getText().toString());
		// A paint with calibri at the header's text size is built so the header's font can be
		// checked. The two paints must measure the same title width to within 0.01 px.
		Paint calibri = new Paint();
		calibri.setTypeface(Typeface.createFromAsset(activity.getAssets(), "calibri.ttf"));
		calibri.setTextSize(header.getTextSize());
		assertEquals(calibri.measureText("6 Kalmas of Islam"), header.getPaint().measureText("6 Kalmas of Islam"), 0.01f);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void opensOnA720x1280Screen() {
		IndexActivity activity = open();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		assertEquals(720, dm.widthPixels);
		assertEquals(1280, dm.heightPixels);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_header).getVisibility());
	}

	@Test
	public void eachKalmaButtonOpensItsScreenAndOtherNumbersNothing() {
		IndexActivity activity = open();
		int[] buttons = { R.id.btn_kalma1, R.id.btn_kalma2, R.id.btn_kalma3, R.id.btn_kalma4, R.id.btn_kalma5, R.id.btn_kalma6 };
		Class<?>[] screens = { FirstKalmaDetailActivity.class, SecondKalmaDetailActivity.class, ThirdKalmaDetailActivity.class,
				FourthKalmaDetailActivity.class, FifthKalmaDetailActivity.class, SixthKalmaDetailActivity.class };
		// buttons and screens are paired by index. Each getNextStartedActivity call consumes the
		// intent just started, so each click is checked against its own screen.
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		// A bare view tagged "7" is passed straight to onKalmaButtonClick; no activity may be
		// started for that tag.
		View other = new View(activity);
		other.setTag("7");
		activity.onKalmaButtonClick(other);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void shareOpensAChooserOverThePlainTextSend() {
		IndexActivity activity = open();
		activity.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("6 Kalma", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The menu's share text must match the text the kalma screens send, held once in
		// KalmaScreenTest.
		assertEquals(KalmaScreenTest.SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreAppsOpensTheDialog() {
		IndexActivity activity = open();
		activity.findViewById(R.id.more_app_btn).performClick();
		assertEquals(DialogActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withNoAdTheTimerShowsTheFallbackImageThatOpensTheSiteAndPauseStopsIt() throws Exception {
		Activity activity = open();
		View adImg = activity.findViewById(R.id.adimg);
		// The pause comes before the 4 s of the first ad have passed, so the image must stay GONE:
		// a paused timer shows nothing.
		menu.pause();
		TestHost.sleepPastTheFirstAd();
		assertEquals(View.GONE, adImg.getVisibility());
		// Resuming starts the timer again; awaitAdTimer polls for up to 10 s until the image is
		// shown.
		menu.resume();
		TestHost.awaitAdTimer(adImg);
		assertEquals(View.VISIBLE, adImg.getVisibility());
		// The AdView's load reports onFailedToReceiveAd, so the banner stays hidden and only the
		// fallback image appears.
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		adImg.performClick();
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(Uri.parse("http://www.publisher-site.example/"), site.getData());
	}
}
