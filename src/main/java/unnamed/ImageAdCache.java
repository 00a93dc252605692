/*
 * Preloads ad images into Glide's disk cache so a later display can read them from disk. A lazily
 * created shared instance issues the requests, and the callbacks only log the outcome.
 */
package unnamed;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.qihoo.sdk.qhadsdk.QHAdSdk;

/**
 * 图片广告缓存
 */
public class ImageAdCache {

    public static ImageAdCache instance;
    public static ImageAdCache getInstance() {
        if (instance == null) {
            instance = new ImageAdCache();
        }
        return instance;
    }

    /**
     * w and h become the target's requested size in pixels, which Glide uses when decoding and
     * storing the resized resource.
     */
    public void cacheImage(final String url, int w, int h) {
        //预加载
        SimpleTarget target = new SimpleTarget(w, h) {
            @Override
            public void onResourceReady(Object resource, Transition transition) {
                // A BitmapDrawable resource is cast before logging; other resources are logged directly.
                if (resource instanceof BitmapDrawable) {
                    this.onCached((BitmapDrawable)resource, (Transition<? super BitmapDrawable>)transition);
                } else {
                    AdLogger.log("ImageAdCache.cache", "图片缓存成功:" + url);
                }
            }

            public void onCached(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                AdLogger.log("ImageAdCache.cache", "图片缓存成功:" + url);

            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                AdLogger.log("ImageAdCache.cache", "图片缓存失败:" + url);
            }
        };

        // The application context keeps the request off any Activity's lifecycle. Skipping the
        // memory cache and storing only the decoded resource on disk means the preload fills disk,
        // not RAM.
        Glide
                .with(QHAdSdk.contextOfAdSdk.getApplicationContext())
                .load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(target);
    }

}
