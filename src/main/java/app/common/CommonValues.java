package app.common;

/**
 * Shared values. VALUE is set in the static block rather than as a constant, so reading it (as
 * AppConstants does) loads and initializes this class.
 */
public class CommonValues {
    public static final String VALUE;

    static {
        VALUE = "";
    }
}
