package cn.com.chinatelecom.account.api;

/**
 * Stand-in for the China Telecom account SDK's result listener (not served by any registry here):
 * hears the SDK's answer as JSON text.
 */
public interface ResultListener {
    void onResult(String data);
}
