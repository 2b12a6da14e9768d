/*
 * Holds one shared integer constant, set to zero in a static initializer.
 */
package app.config;

public class AppConstants {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
    }
}
