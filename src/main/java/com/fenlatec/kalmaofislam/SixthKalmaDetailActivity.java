/*
 * Shows the sixth Kalma on two tabs (Arabic text with a play/pause audio button, and a
 * translation), shares it through Facebook, Twitter, SMS or mail, and keeps a banner ad
 * refreshing. Layout clicks arrive in onClickOption, keyed by the numeric tag of the view, and
 * selectedScreen decides both what is visible and which text and image get shared. A Facebook or
 * Twitter share runs in order: onClickOption sets bodyText, shows the progress dialog and calls
 * authorize; ResponseListener then uploads the image; UploadImageListener or an error callback
 * dismisses the dialog and clears bodyText. Ads run as a loop: onResume starts a sleeping thread,
 * which messages myHandler, which loads an ad and starts the next thread.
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

public class SixthKalmaDetailActivity extends Activity implements Runnable{

	Button btn_audio;
	LinearLayout tab1, tab2;
	TextView tvTranslation, tvKalma;
	ImageView imageArabic, imageUrdu;
	
	/**
	 * Milliseconds that run() sleeps before asking for an ad: 4000 for the first request after a
	 * resume, then 15000 for each later one.
	 */
	int timerValue = 4000;
	/**
	 * Whether MyAdListener is attached; a failed ad sets it back to false so the next handler
	 * cycle attaches a new listener.
	 */
	Boolean setListener = false;
	
	ProgressDialog mDialog;
	
	MediaPlayer mp;
	/**
	 * Set to 1 while this screen has started the audio and 0 otherwise; it picks the branch in
	 * OPTION_AUDIO and which button image is shown.
	 */
	int play = 0;
	/**
	 * 0 means the Arabic tab and 1 the translation tab; it chooses the visible views, the title
	 * line of shared text and which screen image is shared.
	 */
	int selectedScreen = 0;
	
	/**
	 * Message for the pending Facebook or Twitter upload, set before authorize and reset to empty
	 * by every callback that ends the share.
	 */
	String bodyText =  "", toastMsg = "";
	String bodyText1 = "Download beautiful Islamic App for Android \"6 Kalmas of Islam\" with Arabic Audio & English Translation.\nhttps://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";
	String bodyText2 = "Downlaod \"6 Kalmas of Islam\"\nhttps://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";
	
	/**
	 * Matched against the integer parsed from the clicked view's tag in onClickOption.
	 */
	public static final int OPTION_TAB_LEFT 	= 1;
    public static final int OPTION_TAB_RIGHT 	= 2;
    public static final int OPTION_AUDIO 		= 3;
    public static final int OPTION_FB 			= 4;
    public static final int OPTION_TWITTER 		= 5;
    public static final int OPTION_SMS 			= 6;
    public static final int OPTION_MAIL 		= 7;
    
	AdView adview;
	AdRequest adRequest;
	SocialAuthAdapter adapter;
	ImageView adImg; 
	Thread thread;
	
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there; toastMsg
	 * must be set before runnable is posted.
	 */
	private Handler mHandler = new Handler();
	
	private Runnable runnable = new Runnable() {
	    public void run() {
	    	Toast.makeText(SixthKalmaDetailActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
	    }
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sixth_kalma_detail);
		
		adapter = new SocialAuthAdapter(new ResponseListener());
	     adapter.addProvider(Provider.FACEBOOK, R.drawable.facebook);
	     adapter.addProvider(Provider.TWITTER, R.drawable.twitter);
	    
	    mDialog= new ProgressDialog(this);
	    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    mDialog.setMessage("Sharing...");
		
		btn_audio = (Button) findViewById(R.id.btn_audio);
		
		tab1 = (LinearLayout) findViewById(R.id.tab1);
		tab2 = (LinearLayout) findViewById(R.id.tab2);
		
		imageArabic = (ImageView) findViewById(R.id.image1);
		imageUrdu = (ImageView) findViewById(R.id.image2);
		
		tvTranslation = (TextView) findViewById(R.id.tv1);
		tvKalma = (TextView) findViewById(R.id.tv2);
		
		// The screen opens on the Arabic tab, matching selectedScreen = 0, so the translation
		// views start hidden.
		tvTranslation.setVisibility(View.GONE);
		imageUrdu.setVisibility(View.GONE);
		
		// The player is created once here and released in onDestroy; after completion, start()
		// plays the clip again from the beginning.
		mp = MediaPlayer.create(this, R.raw.kalma_6);
    	mp.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				play = 0;
				btn_audio.setBackgroundResource(R.drawable.play);
			}
		});
		
		adImg 	= (ImageView) findViewById(R.id.adimg);
		adview 	= (AdView) findViewById(R.id.adView);
		// The ad view stays hidden until MyAdListener receives an ad; until then the adImg
		// placeholder is what shows.
		adview.setVisibility(View.GONE);
	}
	
	public void onClickOption(View view) {
        // The tag must be a decimal integer string, otherwise parseInt throws.
        Integer featureNum = Integer.parseInt(view.getTag().toString());

        if (featureNum == null) {
            return;
        }

        switch (featureNum) {

            case OPTION_TAB_LEFT:
            	// Acts only when switching away from the translation tab, so repeated taps on the
            	// current tab do nothing.
            	if(selectedScreen == 1){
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
            	if(selectedScreen == 0){
            		selectedScreen = 1;
            		
            		// The audio button is about to be hidden, so playback pauses and play is
            		// reset; the button shows the play image when the user returns.
            		if(mp.isPlaying()){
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
            	
            	if (play == 0 && mp != null) {
						mp.start();
						play = 1;
						btn_audio.setBackgroundResource(R.drawable.pause);
	            }else{
	            	mp.pause();
	            	play = 0;
	            	btn_audio.setBackgroundResource(R.drawable.play);
	            }
            	break;
            
            case OPTION_FB:
            	// The dialog stays up until a listener callback dismisses it. For example, a
            	// Facebook share from the translation tab sends "Sixth Kalma Translation" followed
            	// by bodyText1, while Twitter uses the shorter bodyText2.
            	mDialog.show();
        		 if(selectedScreen == 0)
        			 bodyText = "Sixth Kalma\n" + bodyText1;
        		 else
        			 bodyText = "Sixth Kalma Translation\n" + bodyText1;
        		 
        		 adapter.authorize(SixthKalmaDetailActivity.this, Provider.FACEBOOK);
            	break;
            	
            case OPTION_TWITTER:
            	mDialog.show();
            	 if(selectedScreen == 0)
        			 bodyText = "Sixth Kalma\n" + bodyText2;
        		 else
        			 bodyText = "Sixth Kalma Translation\n" + bodyText2;
        		 
        		 adapter.authorize(SixthKalmaDetailActivity.this, Provider.TWITTER);
            	break;
            	
            case OPTION_SMS:
            	smsShare();
            	break;
            
            case OPTION_MAIL:
            	mailShare();
            	break;
        }
    }
	
	/**
	 * Opens the messaging app with bodyText1 filled in; the same text is used whichever tab is
	 * selected.
	 */
	public void smsShare(){
    	Intent sendIntent = new Intent(Intent.ACTION_VIEW);
  	 	sendIntent.putExtra("sms_body", bodyText1); 
  	 	sendIntent.setType("vnd.android-dir/mms-sms");
  	 	startActivity(sendIntent);
    }
	
	/**
	 * Sends the current tab's screen image with a subject and bodyText1 through a chooser, so the
	 * user picks the mail or other app.
	 */
	private void mailShare(){
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
 		shareIntent.setType("image/jpeg");    						
 		
 		String text = "";
 		Bitmap bmapImg = null;
 		
 		if(selectedScreen == 0){
 			text = "Sixth Kalma";
			bmapImg = BitmapFactory.decodeResource(getResources(), R.drawable.sixth_kalma_screen_1);
		}else{
			text = "Sixth Kalma Translation";
			bmapImg = BitmapFactory.decodeResource(getResources(), R.drawable.sixth_kalma_screen_2);
		}
			
 		
		if (bmapImg != null){
			// insertImage writes the bitmap into the shared image store and returns a content URI
			// string, or null on failure; each call adds a new entry.
			String bitmapPath = MediaStore.Images.Media.insertImage(getContentResolver(), bmapImg,"title", null);
			if (bitmapPath == null) {
				Toast.makeText(getBaseContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
				return;
			}
			Uri bitmapUri = Uri.parse(bitmapPath);
			
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, bitmapUri);
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, text);
            shareIntent.putExtra(Intent.EXTRA_TEXT, bodyText1);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
		}else{
			Toast.makeText(getBaseContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
		}
 	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to 4000 makes the first ad after returning to the screen load four seconds
		// later, not fifteen.
		timerValue = 4000;
		thread = new Thread(this);
		thread.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(mp.isPlaying()){
			mp.pause();
			play = 0;
			btn_audio.setBackgroundResource(R.drawable.play);
		}	
		// Interrupting the sleeping thread stops it before it sends, and removeMessages drops any
		// message already queued, so no ad loads while paused.
		adview.stopLoading();
		thread.interrupt();
		myHandler.removeMessages(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.stop();
		mp.release();
		finish();
	}
	
	// Loads an ad request and reschedules the next one
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
        // Runs on the main thread. It attaches the listener if needed, loads a new ad, then starts
        // another sleeping thread with the 15000 ms delay, which keeps the refresh cycle going.
        public void handleMessage(Message msg) {
        	
			if(setListener == false){
        		adview.setAdListener(new MyAdListener());
        		setListener = true;
			}
        	
			adRequest = new AdRequest();
        	adview.loadAd(adRequest);
        	timerValue = 15000;
        	thread.interrupt();
			thread = new Thread(SixthKalmaDetailActivity.this);
			thread.start();
        }
 };
 
 @Override
	public void run() {
		try{
				Thread.sleep(timerValue);
				myHandler.sendEmptyMessage(0);
        }catch (Exception e) {
			e.printStackTrace();
		}
 
	}
	
	private class MyAdListener implements AdListener{

		@Override
		public void onDismissScreen(Ad ad) {
			ad.stopLoading();
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, ErrorCode error) {
			// On failure the placeholder image takes the ad view's place, and the listener flag is
			// cleared so it is attached again on the next cycle.
			if(adImg.getVisibility() == View.GONE){
	    		adImg.setVisibility(View.VISIBLE);
	    		adview.setVisibility(View.GONE);
	    	}
			setListener = false;
			adview.stopLoading();
		}

		@Override
		public void onLeaveApplication(Ad ad) {}

		@Override
		public void onPresentScreen(Ad ad) {}

		@Override
		public void onReceiveAd(Ad ad) {
			// A received ad replaces the placeholder; the check means repeated successes leave
			// visibility unchanged.
			if(adview.getVisibility() == View.GONE){
	    		adview.setVisibility(View.VISIBLE);
	    		adImg.setVisibility(View.GONE);
	    	}
		}
		
	}
	
	public void onClickAdImage(View view){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sample-publisher.example/"));
		startActivity(browserIntent);
	}
	
	/**
	 * Receives the result of adapter.authorize: on success it uploads the current tab's image with
	 * bodyText, and every failure path dismisses the progress dialog and clears bodyText.
	 */
	private final class ResponseListener implements DialogListener
    {
        public void onComplete(Bundle values) {
        	Bitmap bmapShareImg = null;
        	
            Log.d("Share-Bar","Authentication Successful");
            if(selectedScreen == 0)
        		bmapShareImg = BitmapFactory.decodeResource(getResources(), R.drawable.sixth_kalma_screen_1);
        	else
        		bmapShareImg = BitmapFactory.decodeResource(getResources(), R.drawable.sixth_kalma_screen_2);
			
            if (bmapShareImg != null){
            	try {
					// The image goes up with bodyText as its caption; the result arrives later in
					// UploadImageListener.
					adapter.uploadImageAsync(bodyText, "icon.png",bmapShareImg, 0, new UploadImageListener());
				} catch (Exception e) {
					e.printStackTrace();
					mDialog.dismiss(); bodyText = "";
					Toast.makeText(getBaseContext(), "Upload Failed", Toast.LENGTH_SHORT).show();
				}
			}
            else{
                mDialog.dismiss();
                Toast.makeText(getBaseContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
            }
        }
        
        public void onError(SocialAuthError socialAuthError) {
        	Log.d("Share-Bar",socialAuthError.getMessage());
        	mDialog.dismiss(); bodyText = ""; toastMsg = socialAuthError.getMessage().toString();
        	// Posting with a 1 ms delay puts the toast on the main thread's queue through
        	// mHandler; it shows toastMsg as set on the line above.
        	mHandler.postDelayed(runnable, 1);
        	
        }
        
        public void onCancel() {
        	// A cancelled login ends the share the same way an error does, but with a fixed
        	// message.
        	mDialog.dismiss(); bodyText = "";  toastMsg = "Authentication Cancelled";
        	mHandler.postDelayed(runnable, 1);
            Log.d("Share-Bar","Authentication Cancelled");
        }

        public void onBack() {
        	mDialog.dismiss(); bodyText = "";
            Log.d("Share-Bar","Dialog Closed by pressing Back Key");
        }
    }
	
	/**
	 * Final step of a Facebook or Twitter share: it dismisses the dialog and clears bodyText, and
	 * status 200, the HTTP OK code, counts as success.
	 */
	private final class UploadImageListener implements SocialAuthListener<Integer> {
        public void onExecute(Integer status) {
            Log.d("Custom-UI", "Uploading Data");
            Log.d("Custom-UI",String.valueOf(status));
            mDialog.dismiss(); bodyText = "";
            if(status == 200)
            	Toast.makeText(getBaseContext(), "Shared", Toast.LENGTH_SHORT).show();
            else
            	Toast.makeText(getBaseContext(), "Upload Failed", Toast.LENGTH_SHORT).show();
        }
        
        public void onError(SocialAuthError e) {
        	mDialog.dismiss();
        	bodyText = "";
        	Toast.makeText(getBaseContext(), "Upload Failed", Toast.LENGTH_SHORT).show();
            Log.v("Custom-UI", e.toString());
        }
    }
}
