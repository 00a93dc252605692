/*
 * Scales bitmaps to the screen width. A target side passed as -1 is ignored when the ratio is
 * computed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.qihoo.sdk.qhadsdk.QHAdSdk;

public class BitmapUtils {
	
	public static float computeScaleRatio(int width, int height, int desWidth, int desHeight) {

		float scaleW = 0, scaleH = 0, scale = 0;

		if (desWidth != -1) {
			scaleW = desWidth / (float) width;
		}

		if (desHeight != -1) {
			scaleH = desHeight / (float) height;
		}

		// Takes the larger ratio, and an ignored side stays 0. For example, width 540 to 1080 with
		// height -1 gives 2.0.
		scale = (scaleH < scaleW) ? scaleW : scaleH;
		return scale;
	}

	/**
	 * 按屏幕宽度缩放位图
	 */
	public static Bitmap scaleBitmap(Bitmap icon) {
		if (icon == null || icon.equals("")) {
			return null;
		}
		int deviceWidth = DisplayUtils.getScreenWidth(QHAdSdk.contextOfAdSdk);
		int deviceHeight = DisplayUtils.getScreenHeight(QHAdSdk.contextOfAdSdk);
		int width = icon.getWidth();
		int height = icon.getHeight();
		float scaleRatio = computeScaleRatio(width, height, deviceWidth, -1);
		// A ratio of 0 or below returns the original bitmap unscaled.
		if (scaleRatio > 0f) {
			Matrix matrix = new Matrix();
			matrix.postScale(scaleRatio, scaleRatio, deviceWidth / 2, deviceHeight / 2);
			return Bitmap.createBitmap(icon, 0, 0, width, height, matrix, true);
		} else {
			return icon;
		}
	}
}
