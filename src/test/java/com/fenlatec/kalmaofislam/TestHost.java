package com.fenlatec.kalmaofislam;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.ByteArrayOutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The host's part that a phone has and Robolectric lacks, and the wait for a screen's ad timer. */
final class TestHost {
	static final Uri FIRST_IMAGE = Uri.parse("content://media/external/images/media/1");
	static final int TRACK_MS = 1000;

	private TestHost() {
	}

	/** Media info for MediaPlayer, and a stream for the first media-store insert, which it returns. */
	static ByteArrayOutputStream prepare() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0));
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerOutputStreamSupplier(FIRST_IMAGE, () -> image);
		return image;
	}

	/** Sleeps past the time of the first ad (4 s) and lets the main looper run what came. */
	static void sleepPastTheFirstAd() throws InterruptedException {
		Thread.sleep(4_500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screen's timer thread send its first message (after 4 s) and the main looper run it. */
	static void awaitAdTimer(View adImg) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (adImg.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
