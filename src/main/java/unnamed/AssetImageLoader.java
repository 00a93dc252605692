package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes a picture of the app's assets; null when it can't be read.
 */
public class AssetImageLoader {
    public static Bitmap load(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            AdLogger.log("AssetImageLoader", name + ": " + e);
            return null;
        }
    }
}
