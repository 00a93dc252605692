/*
 * Any supplier of ad lists, reporting its result through the given listener.
 */
package unnamed;

public interface AdDataSource {
    void getAdData(AdDataListener listener);
}
