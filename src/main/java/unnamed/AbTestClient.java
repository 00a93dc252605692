/*
 * Declares the client-side A/B test calls: initialization, custom labels, joining a test, activity
 * lifecycle hooks and a query for the tests currently running.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.qihoo.adsdk.report.abtest.ABTestConfig;
import com.qihoo.adsdk.report.abtest.TestInfo;

public abstract interface AbTestClient
{
    public abstract void setCustomLabels(Bundle customLabels);

    public abstract void init(Context context, ABTestConfig config);

    public abstract void joinTest(TestInfo testInfo);

    public abstract void onActivityNewIntent(String dataString);

    public abstract void onActivityPaused();

    public abstract void onActivityResumed(Bundle bundle);

    public abstract com.qihoo.adsdk.report.abtest.TestInfo[] getCurrentTests();
}
