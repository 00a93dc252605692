package unnamed;

/**
 * Checks of the SDK's preconditions. A failed check is logged; a failed argument check throws.
 */
public class AdAssert {
    public static void check(boolean condition, String message) {
        if (!condition) {
            AdLogger.log("AdAssert", message);
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
