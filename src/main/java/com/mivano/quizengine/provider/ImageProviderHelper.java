/*
 * Fetches a question's image bytes from the first row of an item's image URI. It returns either
 * the plain ZIMAGE blob, or the ZIMAGECOMPLETE blob with ZIMAGE as fallback.
 */
package com.mivano.quizengine.provider;

import android.content.ContentResolver;
import android.database.Cursor;

public class ImageProviderHelper {

	final static String TAG = "ColorsProviderHelper";
	
	public static byte[] getQuestionImage(ContentResolver resolver, long item) {
		
		byte[] image;

		Cursor cursor = resolver.query(ProviderContract.Image.getImageUri(item),	null, null, null, null);

		// The row must exist, since the result of moveToFirst is not checked before the blob is
		// read.
		cursor.moveToFirst();

		image = cursor.getBlob(cursor.getColumnIndex("ZIMAGE"));

		cursor.close();

		return image;
	}
	
	public static byte[] getQuestionImageComplete(ContentResolver resolver, long item) {
		
		byte[] image;

		Cursor cursor = resolver.query(ProviderContract.Image.getImageUri(item),	null, null, null, null);

		cursor.moveToFirst();

		// The result is null only when both ZIMAGECOMPLETE and ZIMAGE are null.
		image = cursor.getBlob(cursor.getColumnIndex("ZIMAGECOMPLETE"));
		
		// Fall back to the plain image when there is no complete one
		if (image == null)
			image = cursor.getBlob(cursor.getColumnIndex("ZIMAGE"));

		cursor.close();

		return image;
	}
	
}
