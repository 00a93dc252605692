/*
 * Receives a source's outcome: no ads, a failure message, or the loaded ad list.
 */
package unnamed;

import com.qihoo.sdk.qhadsdk.model.AdModel;

import java.util.List;

public interface AdDataListener {
    void onNoAd();

    void onFailure(String msg);

    void onAdLoaded(List<AdModel> adModelList);
}
