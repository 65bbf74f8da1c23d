/*
 * Shows the first kalma in two tabs: an Arabic tab with image, text and audio button, and a
 * translation tab. The user can play the recitation and share it by Facebook, Twitter, SMS or
 * mail. Clicks reach onClickOption through numeric view tags, and selectedScreen records the
 * active tab, which decides the text and screenshot that get shared. Social sharing is a chain:
 * onClickOption sets bodyText and authorizes, ResponseListener uploads a screenshot, and
 * UploadImageListener dismisses the dialog. A background thread started in onResume sleeps, then
 * signals myHandler, which requests an ad and starts the next timer, while MyAdListener switches
 * between the ad view and a fallback image.
 */
package com.fenlatec.kalmaofislam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdView;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

/**
 * Implements Runnable so the activity itself is the body of each ad-timer thread.
 */
public class FirstKalmaDetailActivity extends Activity implements Runnable {

	ImageView imageArabic, imageUrdu, adImg;
	LinearLayout tab1, tab2;
	TextView tvKalma, tvTranslation;
	Button btn_audio;
	MediaPlayer mp;

	AdView adview;
	Thread thread;
	/**
	 * Delay in milliseconds before the next ad request: 4000 for the first request after each
	 * resume, then 15000 for every later refresh.
	 */
	int timerValue = 4000;
	AdRequest adRequest;
	/**
	 * True once MyAdListener is attached; a failed ad resets it, so the next handler message
	 * attaches a fresh listener.
	 */
	Boolean setListener = false;
	/**
	 * 1 while audio plays, 0 when paused or finished; the audio option toggles on this value.
	 */
	int play = 0;

	/**
	 * 0 when the Arabic tab is shown, 1 when the translation tab is shown.
	 */
	int selectedScreen = 0;

	SocialAuthAdapter adapter;
	ProgressDialog mDialog;
	String bodyText = "";
	String toastMsg = "";
	/**
	 * Matched against each clickable view's tag, so a view tagged "3" toggles audio and one tagged
	 * "7" shares by mail.
	 */
	public static final int OPTION_TAB_LEFT = 1;
	public static final int OPTION_TAB_RIGHT = 2;
	public static final int OPTION_AUDIO = 3;
	public static final int OPTION_FB = 4;
	public static final int OPTION_TWITTER = 5;
	public static final int OPTION_SMS = 6;
	public static final int OPTION_MAIL = 7;

	/**
	 * The longer text goes to Facebook, SMS and mail, while the shorter bodyText2 is used only for
	 * Twitter.
	 */
	String bodyText1 = "Download beautiful Islamic App for Android \"6 Kalmas of Islam\" with Arabic Audio & English Translation.\nhttps://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";
	String bodyText2 = "Downlaod \"6 Kalmas of Islam\"\nhttps://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_first_kalma_detail);

		// Authorization results for both providers arrive in ResponseListener.
		adapter = new SocialAuthAdapter(new ResponseListener());
		adapter.addProvider(Provider.FACEBOOK, R.drawable.facebook);
		adapter.addProvider(Provider.TWITTER, R.drawable.twitter);
		mDialog = new ProgressDialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage("Sharing...");

		btn_audio = (Button) findViewById(R.id.btn_audio);
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		imageArabic = (ImageView) findViewById(R.id.image1);
		imageUrdu = (ImageView) findViewById(R.id.image2);
		tvTranslation = (TextView) findViewById(R.id.tv1);
		tvKalma = (TextView) findViewById(R.id.tv2);

		// Start on the Arabic tab with the translation views hidden, matching selectedScreen 0.
		tvTranslation.setVisibility(View.GONE);
		imageUrdu.setVisibility(View.GONE);

		// MediaPlayer.create returns a prepared player, so start can be called on the first tap;
		// the completion listener resets play and the icon so the next tap plays again.
		mp = MediaPlayer.create(this, R.raw.kalma_1);
		mp.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play = 0;
				btn_audio.setBackgroundResource(R.drawable.play);
			}
		});

		adImg = (ImageView) findViewById(R.id.adimg);
		adview = (AdView) findViewById(R.id.adView);
		// The ad view stays hidden until onReceiveAd shows it; adImg is visible in the meantime.
		adview.setVisibility(View.GONE);
	}

	public void onClickOption(View view) {
		// The tag must be an integer string, otherwise parseInt throws.
		Integer featureNum = Integer.parseInt(view.getTag().toString());

		if (featureNum != null) {
			switch (featureNum) {

			case OPTION_TAB_LEFT:
				// Acts only when switching from the other tab, so tapping the tab already shown
				// does nothing.
				if (selectedScreen == 1) {
					selectedScreen = 0;
					btn_audio.setVisibility(View.VISIBLE);
					imageArabic.setVisibility(View.VISIBLE);
					tvKalma.setVisibility(View.VISIBLE);

					imageUrdu.setVisibility(View.GONE);
					tvTranslation.setVisibility(View.GONE);

					tab1.setBackgroundResource(R.drawable.tab_color_r);
					tab2.setBackgroundResource(R.drawable.tab_color_h);
				}
				break;
			case OPTION_TAB_RIGHT:
				if (selectedScreen == 0) {
					selectedScreen = 1;
					// The audio button is hidden on the translation tab, so playback is paused
					// here; it could not be stopped from that tab otherwise.
					if (mp.isPlaying()) {
						mp.pause();
						play = 0;
						btn_audio.setBackgroundResource(R.drawable.play);
					}
					btn_audio.setVisibility(View.GONE);
					imageArabic.setVisibility(View.GONE);
					tvKalma.setVisibility(View.GONE);

					imageUrdu.setVisibility(View.VISIBLE);
					tvTranslation.setVisibility(View.VISIBLE);

					tab1.setBackgroundResource(R.drawable.tab_color_h);
					tab2.setBackgroundResource(R.drawable.tab_color_r);
				}
				break;
			case OPTION_AUDIO:
				// When play is 1 the else branch pauses, so repeated taps alternate between start
				// and pause.
				if ((play == 0) && (mp != null)) {
					mp.start();
					play = 1;
					btn_audio.setBackgroundResource(R.drawable.pause);
				} else {
					mp.pause();
					play = 0;
					btn_audio.setBackgroundResource(R.drawable.play);
				}
				break;
			case OPTION_FB:
				// The dialog stays up until a ResponseListener or UploadImageListener callback
				// dismisses it.
				mDialog.show();

				// The prefix names the tab being shared; from the translation tab the post starts
				// with "First Kalma Translation".
				if (selectedScreen == 0)
					bodyText = "First Kalma\n" + bodyText1;
				else
					bodyText = "First Kalma Translation\n" + bodyText1;

				// authorize reports back through ResponseListener, which uses the bodyText set
				// just above.
				adapter.authorize(FirstKalmaDetailActivity.this, Provider.FACEBOOK);
				break;
			case OPTION_TWITTER:
				mDialog.show();

				if (selectedScreen == 0)
					bodyText = "First Kalma\n" + bodyText2;
				else
					bodyText = "First Kalma Translation\n" + bodyText2;

				adapter.authorize(FirstKalmaDetailActivity.this, Provider.TWITTER);
				break;
			case OPTION_SMS:
				smsShare();
				break;
			case OPTION_MAIL:
				mailShare();
				break;
			}
		}
	}

	/**
	 * SMS always sends bodyText1, whichever tab is shown.
	 */
	public void smsShare() {
		Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);

		smsIntent.putExtra("sms_body", bodyText1);
		smsIntent.setType("vnd.android-dir/mms-sms");
		startActivity(smsIntent);
	}

	private void mailShare() {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The JPEG type makes the chooser offer apps that accept an image attachment.
		emailIntent.setType("image/jpeg");
		String eMailMsg;
		Bitmap bitmap;

		if (selectedScreen == 0)
		{
			eMailMsg = "First Kalma";
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_kalma_screen_1);
		}
		else
		{
			eMailMsg = "First Kalma Translation";
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_kalma_screen_2);
		}

		if (bitmap != null)
		{
			// insertImage saves the bitmap into the shared media store and returns a content URI
			// string, or null on failure, which is handled below.
			String pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "title", null);
			if (pathofBmp == null) {
				Toast.makeText(getBaseContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri bmpUri = Uri.parse(pathofBmp);

			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, eMailMsg);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText1);
			startActivity(Intent.createChooser(emailIntent, "Share via"));
		}
		else
		{
			Toast.makeText(getBaseContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
		}
	}
	
	// Waits for the timer, then lets the handler load an ad
	@Override
	public void run() {
		try {
			// An interrupt during the sleep lands in the catch, so no message is sent; onPause
			// uses this to cancel a pending ad load.
			Thread.sleep(timerValue);
			myHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickAdImage(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ads-home.example/"));
		startActivity(browserIntent);
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The listener is attached only once per success cycle, not on every refresh.
			if (setListener == false) {
				adview.setAdListener(new MyAdListener());
				setListener = true;
			}

			adRequest = new AdRequest();
			adview.loadAd(adRequest);
			// After the first request, refreshes wait 15 seconds instead of 4.
			timerValue = 15000;
			thread.interrupt();
			// A new timer thread is started, so ads reload every 15 seconds until onPause
			// interrupts it.
			thread = new Thread(FirstKalmaDetailActivity.this);
			thread.start();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume restarts the ad cycle with the short first delay.
		timerValue = 4000;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (mp.isPlaying()) {
			mp.pause();
			play = 0;
			btn_audio.setBackgroundResource(R.drawable.play);
		}

		adview.stopLoading();
		// The interrupt stops a sleeping timer, and removeMessages drops a message already queued,
		// so no ad loads after pausing.
		thread.interrupt();
		myHandler.removeMessages(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The player is released here and cannot be used after this point.
		mp.stop();
		mp.release();
		
		finish();
	}

	private class MyAdListener implements AdListener {

		@Override
		public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
			// Falls back to the static image when no ad arrives.
			if (adImg.getVisibility() == View.GONE) {
				adImg.setVisibility(View.VISIBLE);
				adview.setVisibility(View.GONE);
			}

			// Cleared so the next timer message reattaches a listener.
			setListener = false;
			adview.stopLoading();
		}

		@Override
		public void onLeaveApplication(Ad arg0) {
		}

		@Override
		public void onPresentScreen(Ad arg0) {
		}

		@Override
		public void onDismissScreen(Ad arg0) {
			arg0.stopLoading();
		}

		@Override
		public void onReceiveAd(Ad arg0) {
			// Shows the ad view and hides the fallback image the first time an ad arrives after it
			// was hidden.
			if (adview.getVisibility() == View.GONE) {
				adview.setVisibility(View.VISIBLE);
				adImg.setVisibility(View.GONE);
			}
		}
	}

	private Handler mHandler = new Handler();
	/**
	 * Shows whatever toastMsg holds; the auth callbacks post it through mHandler, so the toast
	 * appears on the main looper after the callback returns.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run()
		{
			Toast.makeText(FirstKalmaDetailActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
		}
	};

	private final class ResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			Log.d("Share-Bar", "Authentication Successful");
			Bitmap bitmap;

			// Chooses the same per-tab screenshot that mailShare attaches.
			if (selectedScreen == 0)
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_kalma_screen_1);
			else
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.first_kalma_screen_2);

			if (bitmap != null)
			{
				try {
					// Uploads the screenshot with bodyText as its caption, and the result goes to
					// UploadImageListener.
					adapter.uploadImageAsync(bodyText, "icon.png", bitmap, 0, new UploadImageListener());
				} catch (Exception e) {
					e.printStackTrace();
					mDialog.dismiss();
					// bodyText is cleared after every outcome, so each share rebuilds it from the
					// current tab.
					bodyText = "";
					Toast.makeText(getBaseContext(), "Upload Failed", Toast.LENGTH_SHORT).show();
				} 
			}
			else
			{
				mDialog.dismiss();
				Toast.makeText(FirstKalmaDetailActivity.this.getBaseContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onBack() {
			mDialog.dismiss();
			bodyText = "";
			Log.d("Share-Bar", "Dialog Closed by pressing Back Key");
		}
		
		@Override
		public void onCancel() {
			mDialog.dismiss();
			bodyText = "";
			// Set before posting, since the runnable reads toastMsg when it runs.
			toastMsg = "Authentication Cancelled";
			mHandler.postDelayed(runnable, 1);
			Log.d("Share-Bar", "Authentication Cancelled");
		}

		@Override
		public void onError(SocialAuthError error) {
			Log.d("Share-Bar", error.getMessage());
			mDialog.dismiss();
			bodyText = "";
			toastMsg = error.getMessage().toString();
			mHandler.postDelayed(runnable, 1);
		}
	}

	private final class UploadImageListener implements
	SocialAuthListener<Integer> {
		@Override
		public void onExecute(Integer status) {
			Log.d("Custom-UI", "Uploading Data");
			Log.d("Custom-UI", String.valueOf(status));
			mDialog.dismiss();
			bodyText = "";
			// Only HTTP status 200 counts as shared; any other status shows the failure toast.
			if (status == 200) {
				Toast.makeText(getBaseContext(), "Shared", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getBaseContext(), "Upload Failed", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SocialAuthError e) {
			mDialog.dismiss();
			bodyText = "";
			// Upload errors dismiss the dialog and clear bodyText, the same as a non-200 status.
			Toast.makeText(getBaseContext(), "Upload Failed", Toast.LENGTH_SHORT).show();
			Log.v("Custom-UI", e.toString());
		}
	}
}
