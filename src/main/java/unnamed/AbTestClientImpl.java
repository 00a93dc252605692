/*
 * Forwards A/B test client calls to a content provider whose URI ends in the app key, using
 * ContentResolver.call with a method name and a Bundle. init must run first: it stores the context
 * and app key, wraps the shared executor, registers the listener, and queues the task that builds
 * the URI and sends the init call. Later calls are queued on the same executor as that task,
 * because contentUri only exists once it has run. getCurrentTests is the only call that waits for
 * a result, blocking its caller for up to three seconds.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.qihoo.adsdk.report.DelayedRunnable;
import com.qihoo.adsdk.report.abtest.ABTestConfig;
import com.qihoo.adsdk.report.abtest.ABTestFlags;
import com.qihoo.adsdk.report.abtest.ABTestListener;
import com.qihoo.adsdk.report.abtest.TestInfo;
import com.qihoo.adsdk.report.abtest.TestInfoUtils;
import com.qihoo.adsdk.report.watch.WatchHandlerManager;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class AbTestClientImpl implements AbTestClient {

    private Context context;
    private String appKey;

    private Uri contentUri;

    /**
     * Static, so all instances share one queue; init replaces it with the wrapped executor that
     * WatchHandlerManager returns.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Adds the app key to extras before every call, so callers only put their own arguments. A
     * null reply is returned as null, and an error carried in the reply is thrown as
     * ProviderCallException. Any throwable reaches the caller unchanged through sneakyThrow, so
     * callers must expect failures that no signature declares.
     */
    private Bundle call(String method, Bundle extras) {
        try {
            ABTestFlags.logDebug(String.format("client call method:%s", method));
            extras.putString("key_appkey", this.appKey);
            Bundle result = this.context.getContentResolver().call(this.contentUri, method, null, extras);
            if (result == null) {
                return null;
            }
            // Setting this class's loader lets the reply's Parcelable and Serializable values be
            // read as this app's classes.
            result.setClassLoader(getClass().getClassLoader());
            // the provider hands back its failure under "ex"
            Throwable error = (Throwable) result.getSerializable("ex");
            if (error != null) {
                throw new ProviderCallException(error);
            }
            return result;
        } catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
    }

    /**
     * Wraps a non-null listener in ListenerNotifier with sendCompletion true, so each notification
     * also broadcasts the completed action. A null listener is passed straight through, which
     * removes the key from the registry.
     */
    private void registerListener(ABTestListener listener) {
        if (listener != null) {
            listener = new ListenerNotifier(context, this.appKey, true, false, listener);
        }
        ABTestRegistry.instance.setListener(this.appKey, listener);
    }

    @Override
    public final void init(final Context context, final ABTestConfig abTestConfig) {
        try {
            this.context = context;
            this.appKey = abTestConfig.appKey;

            WatchHandlerManager.getInstance(context);
            this.executor = WatchHandlerManager.wrapExecutor(this.executor);

            registerListener(abTestConfig.listener);

            DelayedRunnable task = new DelayedRunnable(false) {
                @Override
                public void doWork() {
                    // contentUri is assigned only here, so call can reach the provider only after
                    // this task has run.
                    contentUri = Uri.parse("content://com.qihoo.sdk.report.abtest." + abTestConfig.appKey);
                    Bundle arg = new Bundle(getClass().getClassLoader());
                    arg.putParcelable("key_config", abTestConfig);
                    call("METHOD_INIT", arg);
                }
            };
            this.executor.execute(task);
        } catch (Throwable ex) {
            // Failures during init are logged and swallowed, so the caller is not told that setup
            // failed.
            ABTestFlags.logError("init", ex);
        }
    }

    @Override
    public final void setCustomLabels(final Bundle customLabels) {

        DelayedRunnable task = new DelayedRunnable(false) {
            @Override
            public void doWork() {
                Bundle arg = new Bundle(getClass().getClassLoader());
                arg.putBundle("key_CustomLabels", customLabels);
                call("METHOD_SET_CUSTOMLABELS", arg);
            }
        };
        this.executor.execute(task);
    }


    @Override
    public final void joinTest(final TestInfo testInfo) {
        DelayedRunnable task = new DelayedRunnable(false) {
            @Override
            public void doWork() {
                Bundle arg = new Bundle();
                arg.putParcelable("joinTest", testInfo);
                call("onJoinTest", arg);
            }
        };
        this.executor.execute(task);
    }

    @Override
    public final void onActivityNewIntent(final String dataString) {
        DelayedRunnable task = new DelayedRunnable(false) {
            @Override
            public void doWork() {
                Bundle arg = new Bundle();
                arg.putString("dataString", dataString);
                call("onActivityNewIntent", arg);
            }
        };
        this.executor.execute(task);
    }

    @Override
    public final TestInfo[] getCurrentTests() {

        try {
            // The query goes through the same executor as every other call, so it waits behind the
            // calls already queued. An error inside it is logged and becomes a null result.
            Future<TestInfo[]> f = this.executor.submit(new Callable<TestInfo[]>() {
                @Override
                public TestInfo[] call() {
                    return queryTests();
                }

                private TestInfo[] queryTests() {
                    TestInfo []testList = null;
                    final Bundle arg = new Bundle(getClass().getClassLoader());
                    Bundle b = null;
                    try {
                        b = AbTestClientImpl.this.call("METHOD_GET_CURRENTTESTS", arg);
                        if (b != null) {
                            b.setClassLoader(getClass().getClassLoader());
                            // The provider returns the tests as a Parcelable array under ret, and
                            // TestInfoUtils turns that array into TestInfo objects.
                            Parcelable []parcelables = b.getParcelableArray("ret");
                            testList = TestInfoUtils.fromParcelables(parcelables);
                        }
                    } catch (Throwable ex) {
                        ABTestFlags.logError("getCurrentTests", ex);
                        testList = null;
                    }
                    return testList;
                }
            });

            // Waits at most three seconds. A timeout, interruption or execution failure is logged
            // and the method returns null, as it does for a null reply. The queued query is not
            // cancelled on timeout and still runs later.
            return f.get(3, TimeUnit.SECONDS);
        } catch(Throwable ex) {
            ABTestFlags.logError("getCurrentTests", ex);
        }

        return null;
    }

    @Override
    public final void onActivityPaused() {
        DelayedRunnable task = new DelayedRunnable(false) {
            @Override
            public void doWork() {
                Bundle arg = new Bundle();
                call("onActivityPaused", arg);
            }
        };
        this.executor.execute(task);
    }

    @Override
    public final void onActivityResumed(final Bundle arg) {

        DelayedRunnable task = new DelayedRunnable(false) {
            @Override
            public void doWork() {
                // The caller's Bundle is sent as it is, so call adds key_appkey to that same
                // object.
                call("onActivityResumed", arg);
            }
        };
        this.executor.execute(task);
    }

    // rethrows the given throwable unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does nothing at runtime and the original object is thrown.
        // The declared RuntimeException return type only lets callers write throw sneakyThrow(ex).
        throw (T) thrown;
    }
}
