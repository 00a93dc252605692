/*
 * Serves the ad list saved by the last network fetch, parsing the stored JSON into an AdvertEntity
 * and handing its list to the listener. Any exception while reading or parsing is printed in debug
 * builds, reported to statistics and the assert helper, and then passed on as onFailure.
 */
package unnamed;

import com.qihoo.adsdk.report.util.JsonUtils2;
import com.qihoo.sdk.qhadsdk.model.AdvertEntity;

public class LocalAdDataSource implements AdDataSource {
    static LocalAdDataSource instance;
    public static LocalAdDataSource getInstance() {
        if (instance == null) {
            instance = new LocalAdDataSource();
        }
        return instance;
    }

    @Override
    public void getAdData(AdDataListener listener) {
        try {
            String jsonAdList = AdListCache.getCachedAdList();
            AdvertEntity advertEntity = JsonUtils2.fromJson(jsonAdList, AdvertEntity.class);
            if (jsonAdList != null) {
                listener.onAdLoaded(advertEntity.list);
            } else {
                listener.onNoAd();
            }
        } catch (Exception e) {
            if (AdLogger.isDebug()) {
                e.printStackTrace();
            }

            SplashStatistics.reportEvent(e.toString());
            AdAssert.check(false, "QHAdNativeIml:trycatch" + e.toString());
            if (listener != null) {
                listener.onFailure("LocalDataSource.getAdData-try-catch异常：" + e.toString());
            }
        }
    }
}
