/*
 * Shows the third kalma on two switchable screens, plays its recitation, shares it by Facebook,
 * Twitter, SMS or mail, and refreshes a banner ad on a timer. onClickOption dispatches each button
 * by its numeric view tag, and selectedScreen and play are the state that the tab, audio and share
 * paths all read. Facebook and Twitter sharing takes two steps: the click stores the post text in
 * bodyText and starts authorization, then ResponseListener uploads the current screen image with
 * that text and UploadImageListener reports the result. The ad cycle starts in onResume, where a
 * worker thread sleeps and then messages myHandler, which loads an ad and starts the next sleeping
 * thread; onPause breaks the cycle.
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

public class ThirdKalmaDetailActivity extends Activity implements Runnable{
	
	/**
	 * These are the tag values that onClickOption expects.
	 */
	public static final int OPTION_TAB_LEFT = 1;
	public static final int OPTION_TAB_RIGHT = 2;
	public static final int OPTION_AUDIO = 3;
	public static final int OPTION_FB = 4;
	public static final int OPTION_TWITTER = 5;
	public static final int OPTION_SMS = 6;
	public static final int OPTION_MAIL = 7;
	
	/**
	 * Sleep in milliseconds before the next ad load: 4000 for the first load after each resume,
	 * then 15000 between refreshes.
	 */
	int timerValue = 4000;
	
	/**
	 * 1 while the recitation is playing, 0 when paused or finished; decides whether the audio
	 * button starts or pauses.
	 */
	int play = 0;
	/**
	 * 0 for the Arabic screen with audio, 1 for the translation screen; picks the share text
	 * prefix and which screen image is shared.
	 */
	int selectedScreen = 0;
	
	Button btn_audio;
	
	LinearLayout tab1,tab2;
	
	ImageView imageArabic, imageUrdu;
	TextView tvTranslation, tvKalma;
	
	MediaPlayer mp;
	
	ProgressDialog mDialog;
	SocialAuthAdapter adapter;
	/**
	 * Post text for the pending Facebook or Twitter share; set on click, read in
	 * ResponseListener.onComplete, and reset to empty when the share ends.
	 */
	String bodyText = "";
	String bodyText1 = "Download beautiful Islamic App for Android "+"\"6 Kalmas of Islam\"" +" with Arabic Audio & English Translation.\nhttps://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";
	String bodyText2 = "Downlaod "+"\"6 Kalmas of Islam\"" +"\nhttps://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";
	
	/**
	 * Text that runnable shows; it must be set before runnable is posted.
	 */
	String toastMsg = "";
	
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                    Toast.makeText(ThirdKalmaDetailActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
            }
    };
	
    AdView adview;
	ImageView adImg;
	
	Thread thread;
	/**
	 * True once MyAdListener is attached to adview, so repeated loads do not attach it again; a
	 * failed ad load sets it back to false.
	 */
	Boolean setListener = false;
	
    AdRequest adRequest;
    
	/**
	 * Starts on the Arabic screen with the translation hidden, registers the two share providers,
	 * prepares the progress dialog and recitation player, and hides the ad view until an ad
	 * arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_third_kalma_detail);
		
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
		
		tvTranslation.setVisibility(View.GONE);
		imageUrdu.setVisibility(View.GONE);
		
		mp = MediaPlayer.create(this,R.raw.kalma_3);
		
		// Resets the flag and button when playback ends, so the next press starts the recitation
		// again.
		mp.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				play = 0;
				btn_audio.setBackgroundResource(R.drawable.play);
			}
		});
		
		adImg = (ImageView) findViewById(R.id.adimg);
		adview=(AdView) findViewById(R.id.adView);
		adview.setVisibility(View.GONE);
	}
	
	/**
	 * The tag is parsed as an integer, e.g. a tag of "3" runs OPTION_AUDIO; a tag that is not a
	 * number makes parseInt throw NumberFormatException. Each tab case acts only when switching
	 * away from the other screen, so pressing the current tab does nothing.
	 */
	public void onClickOption(View view){
		Integer featureNum = Integer.parseInt(view.getTag().toString());
		
		if(featureNum != null){
			
			switch(featureNum.intValue()){
			case OPTION_TAB_LEFT:
				if(selectedScreen == 1)
				{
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
				if(selectedScreen == 0)		
				{	
					selectedScreen = 1;
					// The audio button is hidden on the translation screen, so playback is paused
					// first; otherwise it would keep playing with no control to stop it.
					if( mp.isPlaying()){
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
				// The button image shows what the next press will do: pause while playing, play
				// while stopped.
				if(play == 0 && mp != null){
					mp.start();				
					play = 1;
					btn_audio.setBackgroundResource(R.drawable.pause);
				}
				else{
					mp.pause();				
					play = 0;
					btn_audio.setBackgroundResource(R.drawable.play);
				}
				break;
			
			case OPTION_FB:
				// The dialog stays up until a listener callback dismisses it.
				mDialog.show();
				
				if(selectedScreen == 0){
					// Facebook gets the longer bodyText1, e.g. "Third Kalma\n" followed by it;
					// Twitter below gets the shorter bodyText2.
					bodyText = "Third Kalma\n" + bodyText1;
				}
				else{
					bodyText = "Third Kalma Translation\n" + bodyText1;
				}
				
				adapter.authorize(ThirdKalmaDetailActivity.this, Provider.FACEBOOK);
				break;
			
			case OPTION_TWITTER:
				mDialog.show();
				
				if(selectedScreen == 0){
					bodyText = "Third Kalma\n" + bodyText2;
				}
				else{
					bodyText = "Third Kalma Translation\n" + bodyText2;
				}
				
				adapter.authorize(ThirdKalmaDetailActivity.this, Provider.TWITTER);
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
	 * Sends the fixed text bodyText1 to the messaging app, whatever screen is shown.
	 */
	public void smsShare(){		
		
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.putExtra("sms_body", bodyText1);
		i.setType("vnd.android-dir/mms-sms");
		startActivity(i);
	}
	
	/**
	 * The screen image is first saved into the device's MediaStore images so its URI can go in
	 * EXTRA_STREAM; insertImage returns null when saving fails, which ends with a toast instead of
	 * the chooser.
	 */
	private void mailShare(){
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("image/jpeg");
		
		String subject = "";
		Bitmap bitmap = null;
		
		if(selectedScreen == 0){
			subject = "Third Kalma";
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.third_kalma_screen_1);
		}
		else{ 
			subject = "Third Kalma Translation";
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.third_kalma_screen_2);
		}
		
		if (bitmap != null) {
            String imgPath = MediaStore.Images.Media.insertImage(getContentResolver(),bitmap, "title", null);
            if (imgPath == null) {
                Toast.makeText(getBaseContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
                return;
            }
            Uri tempMailUri = Uri.parse(imgPath);
        
            sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, tempMailUri);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyText1);
       
            startActivity(Intent.createChooser(sharingIntent, "Share via"));    
		}
		else {	
			Toast.makeText(getBaseContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Receives the outcome of the authorization started in onClickOption. Each failure path here
	 * dismisses the progress dialog and clears bodyText; after a successful start,
	 * UploadImageListener does that.
	 */
	private final class ResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			Log.d("Share-Bar","Authentication Successful");

			Bitmap bitmap = null;
			
			// The image follows selectedScreen as it is when authorization completes.
			if(selectedScreen == 0){
				bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.third_kalma_screen_1);
			}
			else{ 
				bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.third_kalma_screen_2);
			}
			
			if (bitmap != null) {
				try {
					adapter.uploadImageAsync(bodyText, "icon.png", bitmap,0, new UploadImageListener());
				} catch (Exception e) {

					e.printStackTrace();
					mDialog.dismiss();
					bodyText = "";
					Toast.makeText(getBaseContext(), "Upload Failed", Toast.LENGTH_SHORT).show();
				}
			} else {
				mDialog.dismiss();
				Toast.makeText(getBaseContext(), "Image Not Found", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		public void onError(SocialAuthError socialAuthError) {	
			Log.d("Share-Bar", socialAuthError.getMessage());
			
			mDialog.dismiss();
			bodyText = "";
			
			toastMsg = socialAuthError.getMessage().toString();
            // Shows the toast through mHandler, which runs runnable on the main thread.
            mHandler.postDelayed(runnable, 1);
		}

		@Override
		public void onCancel() {	
			mDialog.dismiss();
			bodyText = "";
			
			toastMsg = "Authentication Cancelled";
            // Same toast path as onError, with a fixed message.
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
	
	// Loads an ad, then schedules the next refresh on a new timer thread.
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		// Runs on the main thread when a timer thread's sleep ends. After loading, it sets the
		// 15000 ms delay and starts a new timer thread, so ads refresh every 15 seconds until
		// onPause.
		@Override
		public void handleMessage(Message msg) {
			
			if(setListener == false){
				adview.setAdListener(new MyAdListener());
				setListener = true;
			}
			adRequest = new AdRequest();
			adview.loadAd(adRequest);
			timerValue = 15000;
			thread.interrupt();
			thread = new Thread(ThirdKalmaDetailActivity.this);
			thread.start();
		}
	};
	/**
	 * Timer body on a worker thread; an interrupt during the sleep throws InterruptedException,
	 * which is caught and printed, so no message is sent and the cycle stops.
	 */
	@Override
	public void run() {
		try {
			Thread.sleep(timerValue);
			myHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onClickAdImage(View view){		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ads-partner.example/"));
    	startActivity(browserIntent);
	}
	
	/**
	 * Reports the upload result; any status other than 200 is shown as a failure.
	 */
	private final class UploadImageListener implements
			SocialAuthListener<Integer> {
		@Override
		public void onExecute(Integer status) {
			Log.d("Custom-UI", "Uploading Data");
			Log.d("Custom-UI", String.valueOf(status));
			
			mDialog.dismiss();
			bodyText = "";
			
			if (status == 200){
				Toast.makeText(getBaseContext(), "Shared",Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(getBaseContext(), "Upload Failed",Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onError(SocialAuthError e) {
			mDialog.dismiss();
			bodyText = "";
			Toast.makeText(getBaseContext(), "Upload Failed",Toast.LENGTH_SHORT).show();
			Log.v("Custom-UI", e.toString());
		}
	}

	/**
	 * Restarts the ad cycle with the short delay, so the first ad loads about 4 seconds after each
	 * return to the screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		timerValue = 4000;
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Interrupting the sleeping timer thread and removing any queued message 0 keeps myHandler
	 * from loading another ad while paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if( mp.isPlaying()){
			mp.pause();
			play = 0;
			btn_audio.setBackgroundResource(R.drawable.play);
		}
		adview.stopLoading();
		thread.interrupt();
		myHandler.removeMessages(0);
	}
	
	/**
	 * Stops and releases the player; mp must not be used after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mp.stop();
		mp.release();
		finish();
	}
	
	/**
	 * Switches between the ad view and the fallback image adImg, which opens a web page through
	 * onClickAdImage, depending on whether an ad arrived.
	 */
	private class MyAdListener implements AdListener {
		
		@Override
		public void onDismissScreen(Ad ad) {
			ad.stopLoading();	
			
		}
		@Override
		public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
			if(adImg.getVisibility() == View.GONE){
				adImg.setVisibility(View.VISIBLE);
				adview.setVisibility(View.GONE);
			}
			
			// Cleared so the next handleMessage attaches a fresh listener before loading.
			setListener = false;
			adview.stopLoading();
		}
		@Override
		public void onLeaveApplication(Ad ad) {}
		@Override
		public void onPresentScreen(Ad ad) {}
		@Override
		public void onReceiveAd(Ad ad) {
			// The visibility check makes repeated received ads leave the views alone once the ad
			// is showing.
			if(adview.getVisibility() == View.GONE){
				adview.setVisibility(View.VISIBLE);
				adImg.setVisibility(View.GONE);
			}
		}
		
	}
}
