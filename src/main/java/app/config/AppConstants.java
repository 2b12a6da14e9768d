package app.config;

import app.common.CommonValues;

public class AppConstants {
    public static final int DEFAULT_CODE;

    static {
        DEFAULT_CODE = 0;
        // reading the field initializes CommonValues
        String commonValue = CommonValues.VALUE;
    }
}
