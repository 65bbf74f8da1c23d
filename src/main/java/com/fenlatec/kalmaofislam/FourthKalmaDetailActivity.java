/*
 * Shows one kalma in two switchable views, an Arabic view with an audio player and a translation
 * view, and lets the user share the current view. onClickOption dispatches on the clicked view's
 * numeric tag, and selectedScreen (set by the tab cases) decides which caption and which drawable
 * every sharing path uses. Facebook and Twitter sharing go through SocialAuthAdapter: authorize
 * calls back into ResponseListener, which uploads the bitmap with bodyText and hands the result to
 * UploadImageListener. A background thread started in onResume sleeps, then messages myHandler,
 * which loads an ad and starts a fresh thread with a longer delay, until onPause interrupts it.
 */
package com.fenlatec.kalmaofislam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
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
import com.google.ads.AdView;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class FourthKalmaDetailActivity extends Activity implements Runnable {
	TextView tvTranslation;
	TextView tvKalma;
	LinearLayout tab1;
	LinearLayout tab2;
	ImageView imageArabic;
	ImageView imageUrdu;
	ImageView adImg;
	AdView adview;
	

	Button btn_audio;
	MediaPlayer mp;

 	/**
 	 * These values must match the tags of the clickable views, because onClickOption parses the
 	 * tag and switches on them.
 	 */
 	public static final int OPTION_AUDIO = 3;

	public static final int OPTION_TAB_LEFT = 1;
	public static final int OPTION_TAB_RIGHT = 2;

	public static final int OPTION_FB = 4;
	public static final int OPTION_TWITTER = 5;
	public static final int OPTION_SMS = 6;
	public static final int OPTION_MAIL = 7;
	
	Thread thread;
	/**
	 * Delay in milliseconds before run() messages myHandler: 4000 for the first ad after onResume,
	 * then 15000 between later loads.
	 */
	int timerValue = 4000;
	/**
	 * Keeps MyAdListener from being attached on every cycle; onFailedToReceiveAd resets it so the
	 * next message attaches a new listener.
	 */
	Boolean setListener = false;
	
	/**
	 * 1 while audio plays, 0 otherwise; drives the play/pause toggle and the button image.
	 */
	int play = 0;
	int selectedScreen = 0;// 0 - Arebic, 1 - Translation
	SocialAuthAdapter adapter;
	ProgressDialog mDialog;

	/**
	 * Caption for the pending Facebook or Twitter post, set just before authorize and cleared by
	 * the listeners when the flow ends.
	 */
	String bodyText = "";
	String toastMsg = "";
	String bodyText1 = "Download beautiful Islamic App for Android \"6 Kalmas of Islam\" with Arabic Audio & English Translation.\n"
			+ "https://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";
	String bodyText2 = "Downlaod \"6 Kalmas of Islam\"\n"
			+ "https://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";

	private Handler mHandler = new Handler();
	/**
	 * The SocialAuth error and cancel callbacks set toastMsg and post this runnable, so the toast
	 * is shown after the callback returns.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Toast.makeText(FourthKalmaDetailActivity.this, toastMsg,
					Toast.LENGTH_SHORT).show();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!setListener) {
				adview.setAdListener(new MyAdListener());				
				setListener = true;
			}
			adRequest = new AdRequest();
			adview.loadAd(adRequest);
			timerValue = 15000;
			thread.interrupt();
			thread = new Thread(FourthKalmaDetailActivity.this);
			thread.start();
		}
	};
	AdRequest adRequest;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fourth_kalma_detail);
		// Both providers are registered so the same adapter can authorize either Facebook or
		// Twitter.
		adapter = new SocialAuthAdapter(new ResponseListener());
		adapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK,
				R.drawable.facebook);
		adapter.addProvider(SocialAuthAdapter.Provider.TWITTER,
				R.drawable.twitter);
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
		// The activity opens on the Arabic view (selectedScreen 0), so the translation text and
		// second image start hidden.
		tvTranslation.setVisibility(View.GONE);
		imageUrdu.setVisibility(View.GONE);

		mp = MediaPlayer.create(this, R.raw.kalma_4);
		// Resets play and the button image when the clip ends, so the next tap starts playback
		// again instead of pausing.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play = 0;
				btn_audio.setBackgroundResource(R.drawable.play);
			}
		});



		adImg = (ImageView) findViewById(R.id.adimg);
		adview = (AdView) findViewById(R.id.adView);
		// The ad view stays hidden until MyAdListener receives an ad; adImg is shown meanwhile.
		adview.setVisibility(AdView.GONE);
	}

	public void onClickOption(View view) {
		// The tag must be numeric or parseInt throws; a number matching no case is ignored.
		Integer featureNum = Integer.parseInt(view.getTag().toString());
		if (featureNum != null) {
			switch (featureNum) {
			case OPTION_TAB_LEFT:
				// Each tab case acts only when switching from the other view, so tapping the
				// active tab does nothing.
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
					// Audio belongs to the Arabic view, so leaving it pauses playback and hides
					// the audio button.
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
				// Toggle: with play 0 the first tap starts and shows the pause icon (play 1); the
				// next tap takes the else branch and pauses.
				if (play == 0 && mp != null) {
					mp.start();
					play = 1;
					btn_audio.setBackgroundResource(R.drawable.pause);
				} else{
					mp.pause();
					play = 0;
					btn_audio.setBackgroundResource(R.drawable.play);
				}
				break;

			case OPTION_FB:
				// The dialog stays up until a listener dismisses it; Facebook gets the longer
				// bodyText1, Twitter the shorter bodyText2.
				mDialog.show();
				if (selectedScreen == 0) {
					bodyText = "Fourth Kalma" + "\n" + bodyText1;
				} else {
					bodyText = "Fourth Kalma Translation" + "\n" + bodyText1;
				}
				adapter.authorize(this, SocialAuthAdapter.Provider.FACEBOOK);
				break;

			case OPTION_TWITTER:
				mDialog.show();
				if (selectedScreen == 0) {
					bodyText = "Fourth Kalma" + "\n" + bodyText2;
				} else {
					bodyText = "Fourth Kalma Translation" + "\n" + bodyText2;
				}
				adapter.authorize(this, SocialAuthAdapter.Provider.TWITTER);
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




	public void smsShare() {
		// SMS always sends bodyText1, whichever view is selected.
		Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
		smsIntent.putExtra("sms_body", bodyText1);
		smsIntent.setType("vnd.android-dir/mms-sms");
		startActivity(smsIntent);
	}

	private void mailShare() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/jpeg");

		String message;
		Bitmap bitmap;
		// The bitmap is inserted into MediaStore to get a content URI another app can read; a null
		// bitmap or a null path from the insert ends with a toast and no share.
		if (selectedScreen == 0) { // Arebic
			message = "Fourth Kalma";
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.fourth_kalma_screen_1);
		} else { // Translation
			message = "Fourth Kalma Translation";
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.fourth_kalma_screen_2);
		}
		if (bitmap != null) {
			String path = MediaStore.Images.Media.insertImage(getContentResolver(),
					bitmap, "title", null);
			if (path == null) {
				Toast.makeText(getBaseContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri screenshotUri = Uri.parse(path);

			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, message);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyText1);
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
		} else {
			Toast.makeText(getBaseContext(), "Image Not Found",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * After authorization, onComplete uploads the current view's drawable with bodyText as
	 * caption; the result arrives in UploadImageListener, which dismisses the dialog.
	 */
	private final class ResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			Log.d("Share-Bar", "Authentication Successful");

			Bitmap bitmap;
			if (selectedScreen == 0) { // Arebic
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.fourth_kalma_screen_1);
			} else { // Translation
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.fourth_kalma_screen_2);
			}
			if (bitmap != null) {
				try {
					adapter.uploadImageAsync(bodyText, "icon.png", bitmap, 0,
							new UploadImageListener());
				} catch (Exception e) {
					e.printStackTrace();
					mDialog.dismiss();
					bodyText = "";
					Toast.makeText(getBaseContext(), "Upload Failed", Toast.LENGTH_SHORT).show();
				}
			} else {
				mDialog.dismiss();
				Toast.makeText(getBaseContext(), "Image Not Found",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SocialAuthError error) {
			Log.d("Share-Bar", error.getMessage());
			mDialog.dismiss();
			bodyText = "";
			toastMsg = error.getMessage().toString();
			mHandler.postDelayed(runnable, 1);
		}

		@Override
		public void onCancel() {
			mDialog.dismiss();
			bodyText = "";
			toastMsg = "Authentication Cancelled";
			mHandler.postDelayed(runnable, 1);
			Log.d("Share-Bar", "Authentication Cancelled");
		}

		@Override
		public void onBack() {
			mDialog.dismiss();
			bodyText = "";
			Log.d("Share-Bar", "Dialog Closed by pressing Back Key");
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
			// Only status 200 counts as shared; any other code shows the failure toast.
			if (status == 200)
				Toast.makeText(getBaseContext(), "Shared", Toast.LENGTH_SHORT)
						.show();
			else
				Toast.makeText(getBaseContext(), "Upload Failed",
						Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SocialAuthError e) {
			mDialog.dismiss();
			bodyText = "";
			Toast.makeText(getBaseContext(), "Upload Failed", Toast.LENGTH_SHORT)
					.show();
			Log.v("Custom-UI", e.toString());
		}

		
	}

		
	/**
	 * An interrupt during the sleep lands in the catch, so no message is sent; this is how onPause
	 * stops the ad cycle.
	 */
	public void run() {
		try {
			Thread.sleep(timerValue);
			myHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickAdImage(View view) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.publisher-site.example/"));
		startActivity(browserIntent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the delay so the first ad after resuming loads after 4 seconds rather than 15.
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
		// Interrupting the sleeping thread and removing queued messages together keep any ad load
		// from running while paused.
		thread.interrupt();
		myHandler.removeMessages(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player created in onCreate; mp cannot be used after this.
		mp.stop();
		mp.release();
		finish();
	}

	/**
	 * Shows the ad when one loads, otherwise the fallback ad image.
	 */
	private class MyAdListener implements AdListener {

		@Override
		public void onReceiveAd(Ad arg0) {
			if (adview.getVisibility() == AdView.GONE) {
				adview.setVisibility(AdView.VISIBLE);
				adImg.setVisibility(AdView.GONE);
			}
		}

		@Override
		public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			// Swaps to the fallback image only if it is hidden, then clears setListener so the
			// next cycle attaches a fresh listener.
			if (adImg.getVisibility() == AdView.GONE) {
				adImg.setVisibility(AdView.VISIBLE);
				adview.setVisibility(AdView.GONE);
			}
			setListener = false;
			adview.stopLoading();
		}

		@Override
		public void onDismissScreen(Ad arg0) {
			arg0.stopLoading();
		}

		@Override
		public void onLeaveApplication(Ad arg0) {
		}

		@Override
		public void onPresentScreen(Ad arg0) {
		}

	}
}
