/*
 * Decodes a picture file into a thumbnail of an exact size, subsampling on decode so that a large
 * image is never loaded at full size.
 */
package talent.common.control.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

	/**
	 * Decodes the image file scaled to w x h, or null when it cannot be read.
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		// Read the size first, then decode at the largest sampling that still covers w x h.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Example: a 4000x3000 file for 200x200 gives min(20, 15) = 15, so it decodes at about
		// 266x200 and is then stretched to 200x200 without keeping the aspect ratio.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / w, options.outHeight / h));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
