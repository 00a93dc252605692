/*
 * Fetches the ad list from the server over OkHttp. On success it saves the raw list JSON and cache
 * expiry, sets the global minimum show interval, notifies the listener and starts image
 * preloading. The request is a signed GET whose query carries app key, time, nonce and device
 * details, and the base URL is chosen by the configured server environment. OkHttp calls back on a
 * background thread, so each listener call is posted to the main thread through a shared Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.sdk.qhadsdk.QHAdConst;
import com.qihoo.sdk.qhadsdk.QHAdSdk;
import com.qihoo.sdk.qhadsdk.model.AdModel;
import com.qihoo.adsdk.report.util.JsonUtils2;
import com.qihoo.sdk.qhadsdk.model.AdvertEntity;
import com.qihoo.sdk.qhadsdk.model.BaseResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkAdDataSource implements AdDataSource {

    private static final String TAG = "NetWorkFactory";

    static NetworkAdDataSource instance;
    /**
     * Bound to the main Looper when the class loads; Runnables posted here run on the UI thread in
     * posting order.
     */
    static Handler mainHandler = new Handler(Looper.getMainLooper()); //回调主线程数据
    public static NetworkAdDataSource getInstance() {
        if (instance == null) {
            instance = new NetworkAdDataSource();
        }
        return instance;
    }

    private OkHttpClient createHttpClient() {
        OkHttpClient client = new OkHttpClient();
        OkHttpClient.Builder builder = client.newBuilder();

        return builder.build();
    }

    @Override
    public void getAdData(final AdDataListener listener) {

        // Seconds since the epoch, not milliseconds; the same value goes into both the time
        // parameter and the signature.
        long time = System.currentTimeMillis() / 1000L;
        String ns = CryptoUtils.randomString(8);
        String appkey = QHAdSdk.qHAdConfig.getAppKey();

        Map<String, String> params = new HashMap<>();
        params.put("time", time + "");
        params.put("ns", ns);
        params.put("appkey", appkey);
        params.put("model", "android");
        params.put("ver", SdkVersion.get());
        // The signature is the lower-cased MD5 of app key, time and nonce joined with no
        // separator: key "abc", time 100 and nonce "xYz12345" hash the string "abc100xYz12345".
        params.put("sign", CryptoUtils.md5(appkey + time + ns).toLowerCase());
        params.put("from", "");
        params.put("qid", QHAdSdk.qHAdConfig.getQid());
        params.put("position_id", "1");
        params.put("region", "all");
        params.put("device_type", DeviceTypeProvider.getDeviceType());
        params.put("sdk_ver", QHAdSdk.getAdManager().getSDKVersion());

        OkHttpClient client = createHttpClient();
        // An environment missing from serverUrls yields a string starting with "null", which
        // HttpUrl.parse rejects with null, so newBuilder throws here before any request is sent.
        HttpUrl.Builder builder = HttpUrl.parse(serverUrls.get(QHAdSdk.qHAdConfig.getServerEnv()) + adListPath).newBuilder();
        Iterator iterator = params.entrySet().iterator();

        while(iterator.hasNext()) {
            HashMap.Entry<String, String> entry = (HashMap.Entry)iterator.next();
            // addQueryParameter percent-encodes each key and value; HashMap iteration leaves the
            // parameter order unspecified, and the signature does not depend on it.
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }

        HttpUrl HttpUrl = builder.build();

        Request request = new Request.Builder().url(HttpUrl).build();
        Call call = client.newCall(request);

        AdTracer.trace("Network.getAdData.start");
        // enqueue returns at once; one of the two callbacks below runs later on an OkHttp worker
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Network-level failures such as no connection or a timeout land here; the
                // listener gets the raw exception message, which may be null.
                AdLogger.log(TAG, "getadvertisementlist::" + e.getMessage());

                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    AdLogger.log(TAG, "getadvertisementlist::" + body);
                    AdTracer.trace("Network.getAdData.onResponse");
                    BaseResponse  baseResponse = JsonUtils2.fromJson(body, BaseResponse.class);
                    // Any non-zero code ends the call with a fixed failure message and leaves the
                    // cache untouched.
                    if (baseResponse.getCode() != 0) {
                        if (listener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailure("服务端接口出错");
                                }
                            });
                        }

                        return;
                    }

                    // The data part is re-serialized so the same string can be stored as the cache
                    // and parsed into an AdvertEntity; LocalAdDataSource later parses that stored
                    // string the same way.
                    String jsonOfAdvertEntity = JsonUtils2.toJson(baseResponse.getData());
                    AdLogger.log(TAG, "jsonOfAdvertEntity::" + jsonOfAdvertEntity);

                    if (! TextUtils.isEmpty(jsonOfAdvertEntity)) {
                        AdvertEntity advertEntity = JsonUtils2.fromJson(jsonOfAdvertEntity, AdvertEntity.class);
                        final List<AdModel> list = advertEntity.list;
                        // An empty list keeps the previous cache, expiry and frequency, and
                        // reports no ad.
                        if (list.size() > 0) {

                            AdLogger.log("AdFrequencyData", "缓存广告数据：" + jsonOfAdvertEntity + ";广告缓存的有效时间：" + advertEntity.config.cache_expire);

                            AdListCache.saveAdList(jsonOfAdvertEntity);
                            // saveAdList has just stamped the cache time, so this expiry is
                            // measured from now.
                            AdCacheConfig.setExpireTime(advertEntity.config.cache_expire);

                            //把最小的frequency赋值给全局变量
                            int frequency = list.get(0).show_info.frequency;
                            // Keeps the smallest per-ad frequency: frequencies 30, 10 and 20 give
                            // 10.
                            for (AdModel item : list) {
                                if (item.show_info.frequency < frequency) {
                                    frequency = item.show_info.frequency;
                                }
                            }
                            AdShowTimeStore.setFrequency(frequency);

                            if (listener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onAdLoaded(list);
                                    }
                                });
                            }

                            //Preload Image
                            AdImagePreloader.preloadImages(list);
                        } else {
                            if (listener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onNoAd();
                                    }
                                });
                            }
                        }

                    } else {
                        // A blank serialized payload is treated as no ad rather than as a failure.
                        if (listener != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onNoAd();
                                }
                            });
                        }
                    }

                } catch (final Exception e) {
                    // Parse errors, a missing config, or any runtime error after the code check
                    // all become onFailure carrying the exception text.
                    if (AdLogger.isDebug()) {
                        e.printStackTrace();
                    }

                    SplashStatistics.reportEvent(e.toString());
                    AdAssert.check(false, "QHAdNativeIml:trycatch" + e.toString());

                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure("onResponse-try-catch" + "异常：" + e.toString());
                            }
                        });
                    }
                }

            }
        });
    }

    private static String adListPath = "/v1/app/advertisement/list";

    /**
     * Maps each server environment to its base URL; it is public and mutable, so entries can be
     * changed before a request is made.
     */
    public static HashMap<String, String> serverUrls = new HashMap();

    static {
        serverUrls.put(QHAdConst.ServerEnv.Develop, "https://203.0.113.10");
        serverUrls.put(QHAdConst.ServerEnv.Test, "https://api-test.example");
        serverUrls.put(QHAdConst.ServerEnv.Product, "https://api.example");
    }

}
