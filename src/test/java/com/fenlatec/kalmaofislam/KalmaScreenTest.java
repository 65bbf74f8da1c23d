/*
 * Runs each test once per kalma screen, with one parameter row per screen. openFromTheMenu taps
 * that screen's menu button and builds the activity from the intent the menu started. The helpers
 * read the views' visibility, the resource ids their backgrounds were made from, and the
 * activity's player field. The tests cover tabs, recitation, lifecycle, the ad fallback, SMS and
 * mail sharing, and social uploads. TestHost.prepare must run before the screen is built, because
 * it sets the track length and the media-store stream the screen uses.
 */
package com.fenlatec.kalmaofislam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The six kalma screens, each with its own code, opened from the menu. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KalmaScreenTest {
	/**
	 * Sent unchanged by SMS, mail and the facebook caption, and by the menu's share in
	 * IndexActivityTest.
	 */
	static final String SHARE_TEXT = "Download beautiful Islamic App for Android \"6 Kalmas of Islam\" with Arabic Audio & English Translation.\n"
			+ "https://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";
	/**
	 * The twitter caption uses this text instead of SHARE_TEXT, so both must match the app's
	 * strings exactly.
	 */
	static final String TWEET_TEXT = "Downlaod \"6 Kalmas of Islam\"\n"
			+ "https://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";

	/**
	 * Each run is labelled by its first column, such as First.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> screens() {
		// The columns are: ordinal word, menu button id, raw track, Arabic tab drawable,
		// translation tab drawable, and the site the fallback ad image opens. Their order must
		// match the constructor's parameters.
		return Arrays.asList(new Object[][] {
				{ "First", R.id.btn_kalma1, R.raw.kalma_1, R.drawable.first_kalma_screen_1, R.drawable.first_kalma_screen_2, "http://www.ads-home.example/" },
				{ "Second", R.id.btn_kalma2, R.raw.kalma_2, R.drawable.second_kalma_screen_1, R.drawable.second_kalma_screen_2, "http://www.ads-partner.example/" },
				{ "Third", R.id.btn_kalma3, R.raw.kalma_3, R.drawable.third_kalma_screen_1, R.drawable.third_kalma_screen_2, "http://www.ads-partner.example/" },
				{ "Fourth", R.id.btn_kalma4, R.raw.kalma_4, R.drawable.fourth_kalma_screen_1, R.drawable.fourth_kalma_screen_2, "http://www.publisher-site.example/" },
				{ "Fifth", R.id.btn_kalma5, R.raw.kalma_5, R.drawable.fifth_kalma_screen_1, R.drawable.fifth_kalma_screen_2, "http://www.ad-site.example/" },
				{ "Sixth", R.id.btn_kalma6, R.raw.kalma_6, R.drawable.sixth_kalma_screen_1, R.drawable.sixth_kalma_screen_2, "http://www.sample-publisher.example/" } });
	}

	/**
	 * Builds both the expected activity class name and the expected share subjects.
	 */
	private final String nth;
	private final int menuButton;
	private final int track;
	private final int arabicImage;
	private final int translationImage;
	private final String adSite;

	/**
	 * Receives the bytes the app writes into the first media-store insert; it is replaced before
	 * each test.
	 */
	private ByteArrayOutputStream mediaStoreImage;
	private ActivityController<? extends Activity> screen;
	private Activity activity;
	private boolean resumed;

	public KalmaScreenTest(String nth, int menuButton, int track, int arabicImage, int translationImage, String adSite) {
		this.nth = nth;
		this.menuButton = menuButton;
		this.track = track;
		this.arabicImage = arabicImage;
		this.translationImage = translationImage;
		this.adSite = adSite;
	}

	@Before
	public void openFromTheMenu() {
		mediaStoreImage = TestHost.prepare();
		ActivityController<IndexActivity> menu = Robolectric.buildActivity(IndexActivity.class).setup();
		menu.get().findViewById(menuButton).performClick();
		Intent intent = shadowOf(menu.get()).getNextStartedActivity();
		// The menu is paused so its ad timer stops before the kalma screen is opened.
		menu.pause();
		// The class is read from the started intent, so the test opens whatever screen the menu
		// chose; opensOnTheArabicTabAndTheTabsSwap then checks its name.
		screen = Robolectric.buildActivity(classOf(intent), intent).setup();
		activity = screen.get();
		resumed = true;
	}

	@After
	public void pauseScreen() {
		if (resumed) {
			screen.pause();
		}
	}

	private String activityName() {
		// For nth "Third" this gives com.fenlatec.kalmaofislam.ThirdKalmaDetailActivity.
		return "com.fenlatec.kalmaofislam." + nth + "KalmaDetailActivity";
	}

	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			// A wrong target class fails the test as an assertion rather than as a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		// Runs what the click posted to the main looper, so state changes are in place before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int background(int id) {
		// Gives the drawable resource id the background was created from, so tab and button states
		// are compared by id.
		return shadowOf(view(id).getBackground()).getCreatedFromResId();
	}

	private MediaPlayer player() throws Exception {
		// getDeclaredField sees only fields declared in the activity's own class. Without
		// setAccessible, the field named mp must not be private.
		return (MediaPlayer) activity.getClass().getDeclaredField("mp").get(activity);
	}

	/**
	 * On the Arabic tab, image1, tv2 and the audio button show, image2 and tv1 are gone, and tab1
	 * has tab_color_r; on the translation tab all of these swap.
	 */
	private void assertArabicTab(boolean arabic) {
		int shown = arabic ? View.VISIBLE : View.GONE;
		int hidden = arabic ? View.GONE : View.VISIBLE;
		assertEquals(shown, view(R.id.image1).getVisibility());
		assertEquals(shown, view(R.id.tv2).getVisibility());
		assertEquals(shown, view(R.id.btn_audio).getVisibility());
		assertEquals(hidden, view(R.id.image2).getVisibility());
		assertEquals(hidden, view(R.id.tv1).getVisibility());
		assertEquals(arabic ? R.drawable.tab_color_r : R.drawable.tab_color_h, background(R.id.tab1));
		assertEquals(arabic ? R.drawable.tab_color_h : R.drawable.tab_color_r, background(R.id.tab2));
	}

	private void assertPlaying(boolean playing) throws Exception {
		assertEquals(playing, player().isPlaying());
		// The audio button's background must follow the player: the pause drawable while playing,
		// the play drawable otherwise.
		assertEquals(playing ? R.drawable.pause : R.drawable.play, background(R.id.btn_audio));
	}

	@Test
	public void opensOnTheArabicTabAndTheTabsSwap() {
		assertEquals(activityName(), activity.getClass().getName());
		assertArabicTab(true);
		click(R.id.tab2);
		assertArabicTab(false);
		click(R.id.tab1);
		assertArabicTab(true);
	}

	@Test
	public void recitationPlaysPausesAndResetsAtTheEndOfTheTrack() throws Exception {
		// Before any click, the player must already be loaded with this row's raw track.
		assertEquals(track, shadowOf(player()).getSourceResId());
		click(R.id.btn_audio);
		assertPlaying(true);
		click(R.id.btn_audio);
		assertPlaying(false);
		click(R.id.btn_audio);
		// The third click starts playing again. Idling for TRACK_MS (1000 ms, set in prepare) runs
		// the track to its end, which must leave the player stopped and the button showing play.
		// The next click must then play again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TestHost.TRACK_MS));
		assertPlaying(false);
		click(R.id.btn_audio);
		assertPlaying(true);
	}

	@Test
	public void recitationPausesOnTheTranslationTabAndWhenTheScreenPauses() throws Exception {
		click(R.id.btn_audio);
		// Moving to the translation tab must pause the recitation.
		click(R.id.tab2);
		assertPlaying(false);
		click(R.id.tab1);
		click(R.id.btn_audio);
		assertPlaying(true);
		// The screen's own pause must stop playback; resumed is cleared because the screen is
		// already paused.
		screen.pause();
		resumed = false;
		assertPlaying(false);
	}

	@Test
	public void destroyingTheScreenReachesTheLifecycleCallbacks() {
		List<Activity> destroyed = new ArrayList<>();
		Application app = RuntimeEnvironment.getApplication();
		// Callbacks registered on the application see every activity's destroy; only
		// onActivityDestroyed records anything.
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityDestroyed(Activity a) {
				destroyed.add(a);
			}

			public void onActivityCreated(Activity a, Bundle state) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}
		});
		screen.pause().stop().destroy();
		resumed = false;
		// The list must hold exactly this screen, once.
		assertEquals(Arrays.asList(activity), destroyed);
	}

	@Test
	public void withNoAdTheTimerShowsTheFallbackImageThatOpensTheSiteAndPauseStopsIt() throws Exception {
		screen.pause();
		// Sleeping past the first ad's 4 s while paused must leave the image GONE.
		TestHost.sleepPastTheFirstAd();
		assertEquals(View.GONE, view(R.id.adimg).getVisibility());
		screen.resume();
		TestHost.awaitAdTimer(view(R.id.adimg));
		assertEquals(View.VISIBLE, view(R.id.adimg).getVisibility());
		assertEquals(View.GONE, view(R.id.adView).getVisibility());
		click(R.id.adimg);
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		// Each screen's fallback image opens its own site, taken from the parameter row.
		assertEquals(Uri.parse(adSite), site.getData());
	}

	@Test
	public void smsSharesTheStoreText() {
		click(R.id.image_sms);
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// The SMS intent is checked by its MIME type, and its text by the sms_body extra.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(SHARE_TEXT, sms.getStringExtra("sms_body"));
	}

	@Test
	public void mailSharesTheTabsImageThroughTheMediaStore() {
		// The translation tab is chosen first, so the mail must carry the translation image.
		click(R.id.tab2);
		click(R.id.image_mail);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// FIRST_IMAGE is the only address TestHost registered, so the app's insert must have
		// returned it.
		assertEquals(TestHost.FIRST_IMAGE, mail.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(nth + " Kalma Translation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(SHARE_TEXT, mail.getStringExtra(Intent.EXTRA_TEXT));
		byte[] stored = mediaStoreImage.toByteArray();
		// The stored bytes are decoded and compared with the translation drawable, allowing 8 per
		// colour channel.
		assertSameColour(translationImage, BitmapFactory.decodeByteArray(stored, 0, stored.length), 8);
	}

	@Test
	public void mailSaysImageNotFoundWhenTheMediaStoreRefusesTheImage() {
		click(R.id.image_mail); // the host's media store takes this first image only
		shadowOf(activity).getNextStartedActivity();
		// The second insert has no stream registered behind it, so no mail intent may start and
		// the app must toast "Image Not Found".
		click(R.id.image_mail);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Image Not Found", ShadowToast.getTextOfLatestToast());
	}

	private void assertSameColour(int drawable, Bitmap image, int tolerance) {
		// The drawable's top-left pixel is compared with the image's centre pixel.
		int expected = BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(0, 0);
		int actual = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
		// Shifts 0, 8 and 16 check blue, green and red; alpha is ignored. For expected 0xff336699
		// and actual 0xff30669c, blue differs by 3 and red by 3, which passes at tolerance 8 but
		// fails at 0.
		for (int shift = 0; shift < 24; shift += 8) {
			int difference = ((expected >> shift) & 0xff) - ((actual >> shift) & 0xff);
			assertTrue(Integer.toHexString(expected) + " " + Integer.toHexString(actual), Math.abs(difference) <= tolerance);
		}
	}

	private ProgressDialog sharingDialog() {
		// Returns the first ProgressDialog among those shown, and fails if none was shown, so each
		// share flow must show its "Sharing..." dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				return (ProgressDialog) dialog;
			}
		}
		throw new AssertionError("no Sharing... dialog");
	}

	private AlertDialog signIn(int shareButton) {
		click(shareButton);
		assertTrue(sharingDialog().isShowing());
		// The sign-in AlertDialog from authorize must be the latest dialog, shown after the
		// progress dialog; the cast fails otherwise.
		AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(signIn.isShowing());
		return signIn;
	}

	private void assertUploaded(String provider, int image, String caption) throws Exception {
		// An upload keeps its post under the cache folder in a folder named by the provider in
		// lower case, with the image in icon.png and the caption in icon.png.txt.
		File post = new File(activity.getCacheDir(), provider);
		assertEquals(caption, new String(Files.readAllBytes(new File(post, "icon.png.txt").toPath()), "UTF-8"));
		byte[] png = Files.readAllBytes(new File(post, "icon.png").toPath());
		// Tolerance 0: PNG is lossless, so the uploaded pixel must equal the drawable's exactly.
		assertSameColour(image, BitmapFactory.decodeByteArray(png, 0, png.length), 0);
		// A finished upload must dismiss the progress dialog and toast "Shared".
		assertFalse(sharingDialog().isShowing());
		assertEquals("Shared", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookOnTheArabicTabUploadsItsImageWithTheCaption() throws Exception {
		// The positive button calls onComplete; idling lets the app's upload run and report back.
		signIn(R.id.image_fb).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertUploaded("facebook", arabicImage, nth + " Kalma\n" + SHARE_TEXT);
	}

	@Test
	public void twitterOnTheTranslationTabUploadsItsImageWithTheCaption() throws Exception {
		click(R.id.tab2);
		signIn(R.id.image_twtr).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The twitter caption joins the translation subject and TWEET_TEXT with a newline.
		assertUploaded("twitter", translationImage, nth + " Kalma Translation\n" + TWEET_TEXT);
	}

	@Test
	public void aFailedUploadSaysSo() throws Exception {
		// A plain file named facebook makes the folder check fail and mkdirs return false, so the
		// upload reports onError.
		assertTrue(new File(activity.getCacheDir(), "facebook").createNewFile()); // no folder can be made there
		signIn(R.id.image_fb).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sharingDialog().isShowing());
		assertEquals("Upload Failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheSignInSaysSo() {
		// The negative button calls onCancel; idling for 1 ms runs what that posted.
		signIn(R.id.image_fb).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(sharingDialog().isShowing());
		assertEquals("Authentication Cancelled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backClosesTheSignInWithoutAToast() {
		AlertDialog signIn = signIn(R.id.image_twtr);
		// Back cancels the dialog, which calls onBack; the app must then close the progress dialog
		// and show no toast.
		signIn.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(signIn.isShowing());
		assertFalse(sharingDialog().isShowing());
		assertNull(ShadowToast.getLatestToast());
	}
}
