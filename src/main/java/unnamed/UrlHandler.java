/*
 * Base handler whose handle does nothing; CallbackUrlHandler overrides it, and parse returns this
 * base type for input it cannot use.
 */
package unnamed;

import android.content.Context;

class UrlHandler {
    void handle(Context context, AbTestManager abTestManager) {
    }
}
