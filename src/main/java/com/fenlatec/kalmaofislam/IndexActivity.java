/*
 * Main menu: picks a layout by screen size, opens the detail activity for the tapped kalma, shares
 * a plain-text invitation and opens the more-apps dialog. It runs the same ad cycle as the detail
 * screens: onResume starts a thread that sleeps timerValue and messages myHandler, which loads an
 * ad and restarts the thread with a 15000 ms delay, and onPause interrupts the thread and drops
 * pending messages. MyAdListener swaps between the ad view and the fallback image.
 */
package com.fenlatec.kalmaofislam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class IndexActivity extends Activity implements Runnable{
	TextView txtHeader;

	Button kalma1;
	Button kalma2;
	Button kalma3;
	Button kalma4;
	Button kalma5;
	Button kalma6;
	Button share;
	Button moreApps;

	/**
	 * Must match the tags on the six kalma buttons, which onKalmaButtonClick parses.
	 */
	public static final int firstKalma = 1;
	public static final int secondKalma = 2;
	public static final int thirdKalma = 3;
	public static final int fourthKalma = 4;
	public static final int fifthKalma = 5;
	public static final int sixthKalma = 6;

	ImageView adImg; 
	AdView adview;

	Thread thread;
	/**
	 * Lets myHandler attach MyAdListener once; reset after a failed load so the next cycle
	 * attaches a new one.
	 */
	Boolean setListener = false;
	int timerValue = 4000;
	String bodyText="Download beautiful Islamic App for Android \"6 Kalmas of Islam\" with Arabic Audio & English Translation.\n"
			+ "https://play.google.com/store/apps/details?id=com.fenlatec.kalmaofislam";
	ProgressDialog mDialog;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!setListener){
				adview.setAdListener(new MyAdListener());
				setListener = true;
			}
			adRequest = new AdRequest();
			adview.loadAd(adRequest);
			timerValue = 15000;
			thread.interrupt();
			thread = new Thread(IndexActivity.this);
			thread.start();	        
		}
	};
	AdRequest adRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//Galaxy S3 - 720 x 1280
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		int width = dm.widthPixels;
		// Only exactly 720 by 1280 pixels gets the S3 layout; any other size, including 1280 by
		// 720, gets the default layout.
		if(width==720 && height==1280){
			setContentView(R.layout.activity_index_s3);	
		}
		else{//default
			setContentView(R.layout.activity_index);
		}
	
		/**
		 * Sharing progress dialog
		 */
		mDialog = new ProgressDialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setMessage("Sharing...");


		txtHeader = (TextView)findViewById(R.id.txt_header);
		Typeface font = Typeface.createFromAsset(getAssets(), "calibri.ttf");
		txtHeader.setTypeface(font);
 
		adImg = (ImageView)findViewById(R.id.adimg);
		adview = (AdView) this.findViewById(R.id.adView);
		// Hidden until MyAdListener receives an ad, leaving adImg visible.
		adview.setVisibility(AdView.GONE);
	}

	public void onKalmaButtonClick(View view){

		// A non-numeric tag makes parseInt throw; a number outside 1 to 6 opens nothing.
		Integer btnClick = Integer.parseInt(view.getTag().toString());
		if(btnClick!=null){
			Intent detailActivity;
			switch(btnClick){
			case firstKalma:
				detailActivity = new Intent(this,FirstKalmaDetailActivity.class);
				startActivity(detailActivity);
				
				break;
			case secondKalma:
				detailActivity = new Intent(this,SecondKalmaDetailActivity.class);
				startActivity(detailActivity);
				break;
			case thirdKalma:
				detailActivity = new Intent(this,ThirdKalmaDetailActivity.class);
				startActivity(detailActivity);
				break;
			case fourthKalma:
				detailActivity = new Intent(this,FourthKalmaDetailActivity.class);
				startActivity(detailActivity);
				break;
			case fifthKalma:
				detailActivity = new Intent(this,FifthKalmaDetailActivity.class);
				startActivity(detailActivity);
				break;
			case sixthKalma:
				detailActivity = new Intent(this,SixthKalmaDetailActivity.class);
				startActivity(detailActivity);
				break;
			}
		}
	}

	/**
	 * Shares bodyText as plain text through the system chooser.
	 */
	public void onShareButtonClick(View view){		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "6 Kalma");
		shareIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
		startActivity(Intent.createChooser(shareIntent, "Share via"));
	}

	public void onMoreAppClick(View view){
		Intent moreAppActivity = new Intent(this,DialogActivity.class);
		startActivity(moreAppActivity);
	}
	
	public void run() {
		try {
			// Interrupting this sleep skips the message, which ends the cycle until the next
			// onResume.
			Thread.sleep(timerValue);
			myHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClickAdImage(View view){
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.publisher-site.example/"));
		startActivity(browserIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the short first delay and starts a new thread on every resume.
		timerValue = 4000;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		adview.stopLoading();
		// Together with removeMessages this keeps any ad load from running while paused.
		thread.interrupt();
		myHandler.removeMessages(0);
	}

	
	/**
	 * Shows the ad when one loads, otherwise the fallback ad image.
	 */
	private class MyAdListener implements AdListener {

		@Override
		public void onReceiveAd(Ad arg0) {
			if(adview.getVisibility()==AdView.GONE){
				adview.setVisibility(AdView.VISIBLE);
				adImg.setVisibility(AdView.GONE);
			}
		}

		@Override
		public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
			// Shows the fallback image only if it is hidden; clearing setListener lets the next
			// cycle attach a fresh listener.
			if(adImg.getVisibility()==AdView.GONE){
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
