// Stand-in for the social sign-in and upload service (org.brickred.socialauth.android): no
// social network is reached here. Signing in is a plain dialog, and an upload keeps the post in
// the app's cache folder, one folder a provider.
package org.brickred.socialauth.android;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/** Signs in to a social network and uploads to it. */
public class SocialAuthAdapter {
	public enum Provider {
		FACEBOOK, TWITTER
	}

	private final DialogListener dialogListener;
	private final Map<Provider, Integer> icons = new EnumMap<>(Provider.class);
	private Context context;
	private Provider provider;

	public SocialAuthAdapter(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public void addProvider(Provider provider, int icon) {
		icons.put(provider, icon);
	}

	/** Shows the sign-in dialog for the provider. */
	public void authorize(Context context, Provider provider) {
		this.context = context;
		this.provider = provider;
		String name = provider.name().charAt(0) + provider.name().substring(1).toLowerCase(Locale.ROOT);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(name)
				.setPositiveButton("Sign in", (dialog, which) -> dialogListener.onComplete(new Bundle()))
				.setNegativeButton("Cancel", (dialog, which) -> dialogListener.onCancel())
				.setOnCancelListener(dialog -> dialogListener.onBack());
		if (icons.containsKey(provider)) {
			builder.setIcon(icons.get(provider));
		}
		builder.show();
	}

	/** Keeps the post of the signed-in provider: the image as PNG under fileName, the message beside it. */
	public void uploadImageAsync(String message, String fileName, Bitmap bitmap, int quality,
			SocialAuthListener<Integer> listener) {
		File folder = new File(context.getCacheDir(), provider.name().toLowerCase(Locale.ROOT));
		try {
			if (!folder.isDirectory() && !folder.mkdirs()) {
				throw new IOException("Cannot make " + folder);
			}
			try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, quality, out)) {
					throw new IOException("Cannot write " + fileName);
				}
			}
			try (OutputStream out = new FileOutputStream(new File(folder, fileName + ".txt"))) {
				out.write(message.getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			listener.onError(new SocialAuthError("Upload Failed", e));
			return;
		}
		listener.onExecute(200);
	}
}
