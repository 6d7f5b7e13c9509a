package talent.common.control.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

	/**
	 * Decodes the image file scaled to w x h, or null when it cannot be read.
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
