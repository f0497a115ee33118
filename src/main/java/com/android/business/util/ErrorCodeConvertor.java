package com.android.business.util;

/**
 * Turns the camera platform's error codes into the business layer's.
 */
public class ErrorCodeConvertor {

    public static int convert(int nativeCode) {
        switch (nativeCode) {
            case 1: // no such channel
                return 4001;
            case 2: // no such preset point
                return 4002;
            default: // any other failure
                return 1;
        }
    }
}
