/*
 * Warms the image cache for each image ad in a fetched list, choosing the small or large image
 * variant from the screen's proportions.
 */
package unnamed;

import com.qihoo.sdk.qhadsdk.QHAdSdk;
import com.qihoo.sdk.qhadsdk.model.AdModel;

import java.util.List;

public class AdImagePreloader {

    public static void preloadImages(List<AdModel> list) {
        int screenHeight = DisplayUtils.getScreenHeight(QHAdSdk.contextOfAdSdk);
        int screenWidth = DisplayUtils.getScreenWidth(QHAdSdk.contextOfAdSdk);

        for (AdModel item: list) {
            if (item.resource_info.isImg()) {

                int maxWidth = screenWidth - DisplayUtils.dpToPx(100.0F);

                String url;
                // Width minus 100 dp over height: a 1080 x 1920 px screen at 3x density gives 780
                // / 1920 ≈ 0.41, so the small variant is used; only ratios above 1.5 pick the
                // large one.
                double ratio = (float) maxWidth / screenHeight;
                if (ratio <= 1.5) {
                    url = item.resource_info.url.sm;
                } else {
                    int res;
                    if (ratio < 1.800) {
                        res = -1;
                    } else if (ratio == 1.800) {
                        res = 0;
                    } else {
                        res = 1;
                    }

                    url = item.resource_info.url.lg;
                }

                ImageAdCache.getInstance().cacheImage(url, screenHeight, maxWidth);
            }
        }
    }
}
