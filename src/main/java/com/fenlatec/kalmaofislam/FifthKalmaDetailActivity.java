/*
 * Shows the fifth kalma in two tabs: an Arabic view with audio playback and a translation view. It
 * also shares that tab's text and screenshot through social providers, SMS or mail, and rotates
 * banner ads. The click handler reads each view's integer tag, and the field selectedScreen picks
 * which text and image every share path uses. For the social providers, bodyText is set before
 * authorization, read when authorization completes, and cleared after every outcome. For ads,
 * onResume starts a thread that sleeps, then posts to a main-thread Handler, which loads an ad and
 * starts the next thread; onPause breaks that chain.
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
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdView;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class FifthKalmaDetailActivity extends Activity implements Runnable {

	AdView adview;
	AdRequest adRequest;
	Button btn_audio;

	ProgressDialog mDialog;
	SocialAuthAdapter adapter;

	Thread thread;
	/**
	 * Delay in milliseconds before the next ad tick: 4000 after each onResume, switched to 15000
	 * by the handler, so the first load comes after 4 s and later ones every 15 s.
	 */
	int timerValue = 4000;
	/**
	 * Makes sure the ad listener is attached only once; a failed ad clears it so the next tick
	 * attaches a fresh one.
	 */
	Boolean setListener = false;

	/**
	 * These values match the integer tags of the clickable views, so a view tagged "4" starts
	 * Facebook sharing in onClickOption.
	 */
	public static final int OPTION_AUDIO = 3;
	public static final int OPTION_FB = 4;
	public static final int OPTION_TWITTER = 5;
	public static final int OPTION_SMS = 6;
	public static final int OPTION_MAIL = 7;
	public static final int OPTION_TAB_LEFT = 1;
	public static final int OPTION_TAB_RIGHT = 2;

	LinearLayout tab1, tab2;
	ImageView imageArabic, imageUrdu;
	TextView tvTranslation, tvKalma;
	MediaPlayer mp;
	/**
	 * play is 1 while audio runs and 0 otherwise; selectedScreen is 0 for the Arabic tab and 1 for
	 * the translation tab.
	 */
	int play = 0, selectedScreen = 0;

	/**
	 * Holds the post text from authorize until the upload callbacks, which clear it.
	 */
	String bodyText = "";
	String toastMsg = "";

	/**
	 * bodyText1 serves Facebook, SMS and mail; the shorter bodyText2 serves Twitter.
	 */
	String bodyText1 = "Download beautiful Islamic App for Android \"6 Kalmas of Islam\" with Arabic Audio & English Translation.\n"
			+ "https://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";
	String bodyText2 = "Downlaod \"6 Kalmas of Islam\"\n"
			+ "https://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";

	ImageView adImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fifth_kalma_detail);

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

		// Starts on the Arabic tab, so the translation widgets are hidden to match selectedScreen
		// 0.
		tvTranslation.setVisibility(View.GONE);
		imageUrdu.setVisibility(View.GONE);

		mp = MediaPlayer.create(this, R.raw.kalma_5);
		// Resets the flag and icon at the end of playback, so the next tap plays again from the
		// start.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				play = 0;
				btn_audio.setBackgroundResource(R.drawable.play);
			}
		});

		// adView
		adImg = (ImageView) findViewById(R.id.adimg);
		adview = (AdView) findViewById(R.id.adView);
		// The AdView stays hidden until MyAdListener.onReceiveAd reveals it.
		adview.setVisibility(View.GONE);
	}

	public void onClickOption(View v) {
		// Each clickable view's tag must be an integer string; any other tag makes parseInt throw.
		int buttonType = Integer.parseInt(v.getTag().toString());
		switch (buttonType) {
		case OPTION_AUDIO:
			if (play == 0 && mp != null) {
				mp.start();
				play = 1;
				btn_audio.setBackgroundResource(R.drawable.pause);
			} else {
				mp.pause();
				play = 0;
				btn_audio.setBackgroundResource(R.drawable.play);
			}
			break;
		case OPTION_TAB_LEFT:
			// Acts only on a real switch, so tapping the already-selected tab does nothing.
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

				// Pauses audio when leaving the Arabic tab, because the audio button is hidden on
				// the translation tab.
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
		case OPTION_FB:
			// The dialog stays up until a ResponseListener or UploadImageListener callback
			// dismisses it.
			mDialog.show();
			// For example, Facebook on the translation tab posts "Fifth Kalma Translation", a
			// newline, then bodyText1.
			if (selectedScreen == 0) {
				bodyText = "Fifth Kalma" + "\n" + bodyText1;
			} else {
				bodyText = "Fifth Kalma Translation" + "\n" + bodyText1;
			}
			adapter.authorize(FifthKalmaDetailActivity.this,
					Provider.FACEBOOK);
			break;
		case OPTION_TWITTER:
			mDialog.show();
			if (selectedScreen == 0) {
				bodyText = "Fifth Kalma" + "\n" + bodyText2;
			} else {
				bodyText = "Fifth Kalma Translation" + "\n" + bodyText2;
			}
			adapter.authorize(FifthKalmaDetailActivity.this,
					Provider.TWITTER);
			break;
		case OPTION_SMS:
			smsShare();
			break;
		case OPTION_MAIL:
			mailShare();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends bodyText1 whichever tab is selected.
	 */
	public void smsShare() {
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", bodyText1);
		sendIntent.setType("vnd.android-dir/mms-sms");
		startActivity(sendIntent);
	}

	/**
	 * Decodes the screenshot for the current tab and stores it in MediaStore to get a content URI,
	 * which is attached to a chooser intent with the subject and text.
	 */
	private void mailShare() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/jpeg");
		String title = "";
		Bitmap image = null;
		if (selectedScreen == 0) {
			title = "Fifth Kalma";
			image = BitmapFactory.decodeResource(getResources(),
					R.drawable.fifth_kalma_screen_1);
		} else {
			title = "Fifth Kalma Translation";
			image = BitmapFactory.decodeResource(getResources(),
					R.drawable.fifth_kalma_screen_2);
		}

		if (image != null) {
			// insertImage returns null when it cannot store the image, and that aborts the share
			// with a toast.
			String imgUrl = MediaStore.Images.Media.insertImage(
					getContentResolver(), image, "title", null);
			if (imgUrl == null) {
				Toast.makeText(getBaseContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri screenshotUri = Uri.parse(imgUrl);

			sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyText1);
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
		} else {
			Toast.makeText(getBaseContext(), "Image Not Found",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This Handler is created on the main thread, so ad loading runs on the UI thread even though
	 * a background thread sets the timing.
	 */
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

			// Lengthens the interval and starts a new timer thread, giving a repeating chain of
			// ticks.
			timerValue = 15000;
			thread.interrupt();
			thread = new Thread(FifthKalmaDetailActivity.this);
			thread.start();

		}
	};

	/**
	 * Timer body: if the thread is interrupted while sleeping, the exception is caught and no
	 * message is sent, and that is how onPause ends the chain.
	 */
	public void run() {
		try {
			Thread.sleep(timerValue);
			myHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickAdImage(View v) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.ad-site.example/"));
		startActivity(browserIntent);
	}

	/**
	 * Switches between the AdView and the fallback image adImg depending on whether an ad arrived.
	 */
	private class MyAdListener implements AdListener {

		public void onDismissScreen(Ad arg0) {
			arg0.stopLoading();
		}

		public void onFailedToReceiveAd(Ad adView,
				ErrorCode errorReason) {
			if (adImg.getVisibility() == View.GONE) {
				adImg.setVisibility(View.VISIBLE);
				adview.setVisibility(View.GONE);
			}
			// Cleared so the next handler tick attaches a new listener.
			setListener = false;
			adview.stopLoading();
		}

		public void onLeaveApplication(Ad arg0) {
		}

		public void onPresentScreen(Ad arg0) {
		}

		public void onReceiveAd(Ad arg0) {
			if (adview.getVisibility() == View.GONE) {
				adview.setVisibility(View.VISIBLE);
				adImg.setVisibility(View.GONE);
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the ad chain with the short first delay.
		timerValue = 4000;
		thread = new Thread(FifthKalmaDetailActivity.this);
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
		// Both steps are needed: interrupt stops a sleeping thread, and removeMessages drops a
		// tick that is already queued.
		thread.interrupt();
		myHandler.removeMessages(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops and releases the player so its resources are freed when the screen is destroyed.
		mp.stop();
		mp.release();
		this.finish();
	}

	/**
	 * After authorization succeeds, uploads the current tab's screenshot with bodyText as the
	 * caption.
	 */
	private final class ResponseListener implements DialogListener {
		public void onComplete(Bundle values) {
			Log.d("Share-Bar", "Authentication Successful");

			Bitmap icon = null;
			if (selectedScreen == 0) {
				icon = BitmapFactory.decodeResource(getResources(),
						R.drawable.fifth_kalma_screen_1);
			} else {
				icon = BitmapFactory.decodeResource(getResources(),
						R.drawable.fifth_kalma_screen_2);
			}

			if (icon != null) {
				try {
					// The asynchronous result goes to UploadImageListener; only exceptions thrown
					// right away are handled here.
					adapter.uploadImageAsync(bodyText, "icon.png", icon, 0,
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

		public void onError(SocialAuthError error) {
			Log.d("Share-Bar", error.getMessage());
			mDialog.dismiss();
			bodyText = "";
			toastMsg = error.getMessage().toString();
			// The toast is posted through mHandler with a 1 ms delay instead of being shown inside
			// the callback.
			mHandler.postDelayed(runnable, 1l);
		}

		public void onCancel() {
			mDialog.dismiss();
			bodyText = "";
			toastMsg = "Authentication Cancelled";
			mHandler.postDelayed(runnable, 1l);
			Log.d("Share-Bar", "Authentication Cancelled");
		}

		/**
		 * Closing with Back cleans up without any toast.
		 */
		public void onBack() {
			mDialog.dismiss();
			bodyText = "";
			Log.d("Share-Bar", "Dialog Closed by pressing Back Key");
		}
	}

	// Reports the status of the image upload after authentication
	private final class UploadImageListener implements
			SocialAuthListener<Integer> {
		/**
		 * Only status 200 counts as shared; any other code shows the failure toast.
		 */
		public void onExecute(Integer status) {

			Log.d("Custom-UI", "Uploading Data");
			Log.d("Custom-UI", String.valueOf(status));
			mDialog.dismiss();
			bodyText = "";
			if (status == 200)
				Toast.makeText(getBaseContext(), "Shared", Toast.LENGTH_SHORT)
						.show();
			else
				Toast.makeText(getBaseContext(), "Upload Failed",
						Toast.LENGTH_SHORT).show();
		}

		public void onError(SocialAuthError e) {
			mDialog.dismiss();
			bodyText = "";
			Toast.makeText(getBaseContext(), "Upload Failed",
					Toast.LENGTH_SHORT).show();
			Log.v("Custom-UI", e.toString());
		}

	}

	/**
	 * Shows toastMsg, so callers set that field before posting this runnable.
	 */
	private Handler mHandler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run() {
			Toast.makeText(FifthKalmaDetailActivity.this, toastMsg,
					Toast.LENGTH_SHORT).show();
		}
	};

}
