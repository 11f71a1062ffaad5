package com.mivano.multiplayer.usermanagement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.mivano.multiplayer.webservices.objects.Usuario;
import com.mivano.quizengine.QuizEngineApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Shows avatars cut to a circle. An avatar is either the name of a local drawable ("avatar_60.png")
 * or a URL; a URL avatar is downloaded by DownloadBitmap and kept as a file, one for the current
 * player and one for the opponent.
 */
public class MaskImageViewHelper {
	private static final String TAG = "MaskImageViewHelper";
	/** Size used to draw a drawable that has no size of its own. */
	private static final int DEFAULT_SIZE = 100;

	public enum BitMapPathType {
		CURRENT_PROFILE_BITMAP, OPPONENT_PROFILE_BITMAP
	}

	/**
	 * Local avatars are looked up as drawables by name, without the extension. A URL avatar of the
	 * current player is read from its saved file when there is one; otherwise it is downloaded.
	 */
	public static void setAvatar(boolean isCurrent, Usuario user, ImageView iv) {
		if (user.getAvatarIsInLocal()) {
			Context context = iv.getContext();
			String name = user.getProfileImage();
			int dot = name.lastIndexOf('.');
			if (dot > 0) {
				name = name.substring(0, dot);
			}
			int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			if (id == 0) {
				Log.e(TAG, "No avatar drawable named " + name);
				return;
			}
			setMaskedImage(iv, drawableToBitmap(context.getResources().getDrawable(id), Color.TRANSPARENT));
			return;
		}
		String saved = UserManagementHelper.getProfileImageSaved();
		if (isCurrent && UserManagementHelper.hasProfileImageSaved() && new File(saved).exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(saved);
			if (bitmap != null) {
				setMaskedImage(iv, bitmap);
				return;
			}
		}
		try {
			new DownloadBitmap(isCurrent, iv, user).run(new URL(user.getProfileImage()));
		} catch (MalformedURLException e) {
			// getAvatarIsInLocal() is false only for a URL that parses.
			Log.e(TAG, "Avatar URL " + user.getProfileImage(), e);
		}
	}

	/**
	 * Masks what the view shows now, on a white background (used for the placeholder before a
	 * picture arrives).
	 */
	public static void setMaskedImageWithBackground(ImageView iv) {
		Drawable drawable = iv.getDrawable();
		if (drawable == null) {
			return;
		}
		setMaskedImage(iv, drawableToBitmap(drawable, Color.WHITE));
	}

	/**
	 * Shows the centre square of the bitmap cut to a circle.
	 */
	public static void setMaskedImage(ImageView iv, Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap masked = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(masked);

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix centre = new Matrix();
		centre.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(centre);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		iv.setImageBitmap(masked);
	}

	/**
	 * The file of the current player's or the opponent's downloaded avatar, in the app's files
	 * directory.
	 */
	public static String getPathOfProfileImage(BitMapPathType type) {
		String name = (type == BitMapPathType.CURRENT_PROFILE_BITMAP) ? "profile_current.png" : "profile_opponent.png";
		return new File(QuizEngineApplication.getInstance().getFilesDir(), name).getAbsolutePath();
	}

	private static Bitmap drawableToBitmap(Drawable drawable, int background) {
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : DEFAULT_SIZE;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : DEFAULT_SIZE;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(background);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
