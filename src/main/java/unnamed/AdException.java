/*
 * Package-private checked exception that only wraps an underlying cause.
 */
package unnamed;

final class AdException extends Exception {
    AdException(Throwable cause) {
        super(cause);
    }
}
