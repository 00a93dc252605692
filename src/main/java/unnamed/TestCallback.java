/*
 * Reports the outcome of a test operation, either success or an error message string.
 */
package unnamed;

public interface TestCallback {
    void onSuccess();

    void onError(String err);
}
