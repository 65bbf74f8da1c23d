/*
 * Shows the second kalma on two tabs, one with the Arabic text and an audio clip and one with the
 * translation. It also shares the current tab's screen image through Facebook or Twitter, or
 * through SMS and a mail chooser. onClickOption dispatches every button by the numeric tag of its
 * view, and selectedScreen decides which caption and bitmap get shared. For Facebook and Twitter,
 * bodyText is filled before authorize; ResponseListener then uploads the image, and
 * UploadImageListener or the error paths dismiss the progress dialog and clear bodyText. A worker
 * thread started in onResume sleeps, then signals myHandler, which loads an ad and restarts the
 * worker with a longer delay; onPause interrupts it.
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
import com.google.ads.AdView;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthAdapter.Provider;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class SecondKalmaDetailActivity extends Activity implements Runnable{

	/**
	 * Progress dialog shown while a Facebook or Twitter share is pending; each listener outcome
	 * dismisses it.
	 */
	ProgressDialog mDialog;
	MediaPlayer mp;
	ImageView adImg;
	AdView adview;
	LinearLayout tab1,tab2;
	SocialAuthAdapter adapter;
	ImageView imageArabic,imageUrdu;
	TextView tvTranslation,tvKalma;
	Thread thread;
	/**
	 * Milliseconds the worker sleeps before the next ad load: 4000 for the first load after
	 * onResume, 15000 for each later refresh set in myHandler.
	 */
	int timerValue = 4000;
	/**
	 * Whether MyAdListener is attached to adview; a failed ad clears it so the next refresh
	 * attaches a new one.
	 */
	Boolean setListener = false;
	Button btn_audio;
	/**
	 * Audio state: 1 while playing, 0 when paused or finished; reset on completion, on switching
	 * to the translation tab and in onPause.
	 */
	int play = 0;
	AdRequest adRequest;
	/**
	 * 0 for the Arabic tab, 1 for the translation tab; picks the share caption prefix and which
	 * screen bitmap is attached.
	 */
	int selectedScreen = 0;
	/**
	 * Caption for the pending social upload, set before authorize and cleared after every outcome.
	 */
	String bodyText = "";
	/**
	 * Text the runnable shows after an authentication error or cancel.
	 */
	String toastMsg = "";
	
	/**
	 * Footer used for Facebook, SMS and mail; the Twitter share uses the shorter bodyText2 below.
	 */
	String bodyText1 = "Download beautiful Islamic App for Android \"6 Kalmas of Islam\" with Arabic Audio & English Translation.\nhttps://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";
	String bodyText2 = "Downlaod \"6 Kalmas of Islam\"\nhttps://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_second_kalma_detail);
		adapter = new SocialAuthAdapter(new ResponseListener());
		adapter.addProvider(Provider.FACEBOOK, R.drawable.facebook);
		adapter.addProvider(Provider.TWITTER, R.drawable.twitter);
		
		mDialog = new ProgressDialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage("Sharing...");
		
		btn_audio = (Button)findViewById(R.id.btn_audio);

		tab1 = (LinearLayout)findViewById(R.id.tab1);
		tab2 = (LinearLayout)findViewById(R.id.tab2);
		
		imageArabic = (ImageView) findViewById(R.id.image1);
		imageUrdu = (ImageView) findViewById(R.id.image2);
		tvTranslation = (TextView) findViewById(R.id.tv1);
		tvKalma = (TextView) findViewById(R.id.tv2);
		
		// Starts on the Arabic tab with translation views hidden, matching selectedScreen 0.
		tvTranslation.setVisibility(View.GONE);
		imageUrdu.setVisibility(View.GONE);
		
		// One player serves the whole activity and is released in onDestroy.
		mp = MediaPlayer.create(this, R.raw.kalma_2);
		
		// When the clip ends, state returns to 0 so the next audio press calls start again.
		mp.setOnCompletionListener(new OnCompletionListener() {
	
	        public void onCompletion(MediaPlayer mp) {
	        	play = 0;
	        	btn_audio.setBackgroundResource(R.drawable.play);
	        }
	    });
		
		adImg = (ImageView)findViewById(R.id.adimg);
		adview = (AdView) findViewById(R.id.adView);
		// The live ad stays hidden until one is received; adImg shows in its place.
		adview.setVisibility(View.GONE);
	}
	
	// Handling button click event
	public void onClickOption(View view) {
		
		// Each clickable view carries its option number as a string tag, e.g. "3" selects
		// OPTION_AUDIO; parseInt throws on a tag that is not a number.
		Integer featureNum = Integer.parseInt(view.getTag().toString());
		if (featureNum != null) {
			switch (featureNum) {
			case OPTION_TAB_LEFT:
				// Acts only when leaving the translation tab; pressing the tab already shown does
				// nothing.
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
					// Audio is paused before its button is hidden, so it cannot keep playing with
					// no control on screen.
					if(mp.isPlaying()) {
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
				// Toggle: 0 starts or resumes, otherwise pauses; pause keeps the position, so the
				// next start continues from there.
				if (play == 0 && mp != null) {
					mp.start();
					play = 1;		
		        	btn_audio.setBackgroundResource(R.drawable.pause);
		        	break;
				} else {
					mp.pause();
					play = 0;		
		        	btn_audio.setBackgroundResource(R.drawable.play);
					break;
				}

			case OPTION_FB:
				mDialog.show();
				if (selectedScreen == 0) {
					// For example, the Arabic tab gives "Second Kalma" plus a newline and the
					// footer.
					bodyText = "Second Kalma\n" + bodyText1;
				} else {
					bodyText = "Second Kalma Translation\n" + bodyText1;
				}
				// The outcome arrives asynchronously at ResponseListener.
				adapter.authorize(SecondKalmaDetailActivity.this, Provider.FACEBOOK);
				break;

			case OPTION_TWITTER:
				mDialog.show();
				if (selectedScreen == 0) {
					bodyText = "Second Kalma\n" + bodyText2;
				} else {
					bodyText = "Second Kalma Translation\n" + bodyText2;
				}
				adapter.authorize(SecondKalmaDetailActivity.this, Provider.TWITTER);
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
	}

	/**
	 * Opens the messaging app with the footer as body; the text does not depend on the selected
	 * tab.
	 */
	public void smsShare() {
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);  
		smsIntent.putExtra("sms_body",bodyText1);  
		smsIntent.setType("vnd.android-dir/mms-sms");
		startActivity(smsIntent);
	}

	private void mailShare() {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);   
		// The image type makes the chooser list apps that accept an image attachment.
		sharingIntent.setType("image/jpeg");
		String message;
        Bitmap bitmap;
  	  
        if (selectedScreen == 0) {
	  	  message = "Second Kalma";
	  	  bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.second_kalma_screen_1);
        }
        else  {
      	  message = "Second Kalma Translation";
      	  bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.second_kalma_screen_2);
        }
        if(bitmap !=null) {
    		// Writes the bitmap into the device media store; the returned content URI string is
    		// what the receiving app reads, and null means the insert failed.
    		String path = MediaStore.Images.Media.insertImage(this.getContentResolver(), bitmap, "title", null);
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
        	Toast.makeText(getBaseContext(), "Image Not Found",Toast.LENGTH_SHORT).show();
        }
	}

	// To handle social share response
    private final class ResponseListener implements DialogListener {
    	
        /**
         * After authorization, picks the same tab-based screen bitmap as mailShare and uploads it
         * with bodyText as caption.
         */
        @Override
        public void onComplete(Bundle values) {
            Log.d("Share-Bar", "Authentication Successful");
      	  
            Bitmap bitmap;
            if (selectedScreen == 0) {
          	  bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.second_kalma_screen_1);
            }
            else  {
          	  bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.second_kalma_screen_2);
            }
            if(bitmap !=null) {
				try {
					// The upload's status reaches UploadImageListener; only a synchronous throw
					// lands in the catch below.
					adapter.uploadImageAsync(bodyText, "icon.png", bitmap, 0, new UploadImageListener());
				} catch (Exception e) {
					e.printStackTrace();
					mDialog.dismiss();
					bodyText = "";
					Toast.makeText(getBaseContext(), "Upload Failed", Toast.LENGTH_SHORT).show();
				}
            } else {
            	mDialog.dismiss();
            	Toast.makeText(getBaseContext(), "Image Not Found",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onBack() {
        	mDialog.dismiss();
        	bodyText = "";
            Log.d("Share-Bar", "Dialog Closed by pressing Back Key");
        }
        
        @Override
        public void onError(SocialAuthError socialAuthError) {
            Log.d("Share-Bar", socialAuthError.getMessage());
            mDialog.dismiss();
            bodyText = "";
            toastMsg = socialAuthError.getMessage().toString();
       	    // The toast goes through mHandler, so runnable displays the toastMsg stored just above
       	    // on that handler's thread.
       	    mHandler.postDelayed(runnable, 1L);
        }

        @Override
        public void onCancel() {
      	  	mDialog.dismiss();
      	  	bodyText = "";
      	    toastMsg = "Authentication Cancelled";
       	    mHandler.postDelayed(runnable, 1L);
            Log.d("Share-Bar", "Authentication Cancelled");
        }
    }
    
	/**
	 * Created during activity construction on the main thread, so posted runnables run on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

    /**
     * Receives the upload status: 200 counts as shared, any other code as failed; both paths close
     * the dialog.
     */
    private final class UploadImageListener implements SocialAuthListener<Integer> {

		@Override
		public void onExecute(Integer status) {
	    	Log.d("Custom-UI", "Uploading Data");
	    	Log.d("Custom-UI",String.valueOf(status));
	    	mDialog.dismiss();
	    	bodyText = "";
	        if(status.intValue()==200)
	        	Toast.makeText(getBaseContext(), "Shared",Toast.LENGTH_SHORT).show();
	        else
	        	Toast.makeText(getBaseContext(), "Upload Failed",Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SocialAuthError e) {
			mDialog.dismiss();
			bodyText = "";
			Toast.makeText(getBaseContext(), "Upload Failed",Toast.LENGTH_SHORT).show();
			Log.v("Custom-UI",e.toString());
			
		}
     }
    
  //A Runnable to put the toast msg on screen.
    private Runnable runnable = new Runnable() {
        public void run() {
            Toast.makeText(SecondKalmaDetailActivity.this, toastMsg,Toast.LENGTH_SHORT).show();
        }
    };
	
	/**
	 * Gets the empty message sent by run() on the worker thread and handles it on the main thread,
	 * where views can be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Attaches the listener only once; after a failed ad, setListener is false again and a
			// new one is attached.
			if(!setListener)
			{
				adview.setAdListener(new MyAdListener());
				setListener = true;
			}
			
			adRequest = new AdRequest();
			adview.loadAd(adRequest);
			
			// Later refreshes wait 15 seconds; a fresh worker thread is started for each cycle.
			timerValue = 15000;
			thread.interrupt();
			thread = new Thread(SecondKalmaDetailActivity.this);
			thread.start();
		}
	};
	
	/**
	 * Swaps between the live ad and the static adImg depending on whether an ad arrived.
	 */
	private class MyAdListener implements AdListener
	{
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode)
		{
			// Swaps to the fallback image only when it is hidden, so repeated failures change
			// nothing further.
			if(adImg.getVisibility() == View.GONE)
			{
				adImg.setVisibility(View.VISIBLE);
				adview.setVisibility(View.GONE);
			}
			setListener = false;
			adview.stopLoading();
		}

		public void onDismissScreen(Ad arg0)
		{
			arg0.stopLoading();
		}

		public void onLeaveApplication(Ad arg0)
		{
		}

		public void onPresentScreen(Ad arg0)
		{
		}

		@Override
		public void onReceiveAd(Ad arg0)
		{
			// The first received ad replaces the fallback image; later refreshes leave the views
			// as they are.
			if(adview.getVisibility() == View.GONE)
			{
				adview.setVisibility(View.VISIBLE);
				adImg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Worker body: sleeps timerValue ms, then signals myHandler; an interrupt from onPause during
	 * the sleep lands in the catch, so no ad load is triggered.
	 */
	public void run()
	{
		try
		{
			Thread.sleep(timerValue);
			myHandler.sendEmptyMessage(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	public void onClickAdImage(View v)//Click event handler for adimage when ad is not loaded.
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ads-partner.example/"));
		startActivity(browserIntent);
	}
	
	/**
	 * Restarts the ad cycle with a 4 second first delay each time the activity returns to the
	 * foreground.
	 */
	protected void onResume(){
		super.onResume();
		timerValue = 4000;
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Pauses audio, stops ad loading, interrupts the worker and drops any queued message, so no ad
	 * load runs while paused.
	 */
	protected void onPause(){
		super.onPause();
		if(mp.isPlaying()) {
			mp.pause();
			play = 0;		
        	btn_audio.setBackgroundResource(R.drawable.play);
		}
		adview.stopLoading();
		thread.interrupt();
		myHandler.removeMessages(0);
	}
	
	/**
	 * The player is stopped and released here and cannot be used afterwards.
	 */
	protected void onDestroy(){
		super.onDestroy();
		mp.stop();
		mp.release();
		finish();
	}

	/**
	 * Option codes matching the view tags parsed in onClickOption.
	 */
	public static final int OPTION_TAB_LEFT = 1;
	public static final int OPTION_TAB_RIGHT = 2;
	public static final int OPTION_AUDIO = 3;
	public static final int OPTION_FB = 4;
	public static final int OPTION_TWITTER = 5;
	public static final int OPTION_SMS = 6;
	public static final int OPTION_MAIL = 7;
}
