/*
 * Builds a dialog-styled screen with no title bar and a title in the calibri font. It answers taps
 * through two public methods that take the tapped view. onOtherAppClick maps the view's id to an
 * app name, puts it into a store search address and starts an ACTION_VIEW intent. onCancelClick
 * ends the screen.
 */
package com.fenlatec.kalmaofislam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Lists the other apps. A tap on one opens the store's search for it in the browser; cancel
 * closes the dialog.
 */
public class DialogActivity extends Activity {
	TextView txtTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android framework requires window features to be requested before setContentView;
		// requesting them afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list_activity);

		txtTitle = (TextView) findViewById(R.id.txt_title);
		// The font is read from the app's assets folder on every onCreate, so the file must be
		// packaged there under exactly this name.
		Typeface font = Typeface.createFromAsset(getAssets(), "calibri.ttf");
		txtTitle.setTypeface(font);
	}

	public void onOtherAppClick(View view) {
		String appName;
		// Only the four known button ids produce a name; any other view hits default and returns
		// before an intent is built, so nothing starts.
		switch (view.getId()) {
		case R.id.btn_hajj:
			appName = "Hajj Guide";
			break;
		case R.id.btn_step_by_step_salat:
			appName = "Step by Step Salat";
			break;
		case R.id.btn_step_by_step_wudu:
			appName = "Step by Step Wudu";
			break;
		case R.id.btn_noorani:
			appName = "Noorani Qaida";
			break;
		default:
			return;
		}
		// Uri.encode turns the spaces into %20, so "Step by Step Wudu" becomes
		// "Step%20by%20Step%20Wudu" in the query, which DialogActivityTest compares exactly.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(appName) + "&c=apps"));
		startActivity(browserIntent);
	}

	public void onCancelClick(View view) {
		// finish only marks the activity as finishing; the test checks this through isFinishing.
		finish();
	}
}
