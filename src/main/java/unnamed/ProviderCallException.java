package unnamed;

/**
 * A failure the A/B provider handed back from a call, thrown again on the caller's side.
 */
final class ProviderCallException extends RuntimeException {
    ProviderCallException(Throwable cause) {
        super(cause);
    }
}
