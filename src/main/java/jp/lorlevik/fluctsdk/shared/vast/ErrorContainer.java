/*
 * Pairs a VAST error code, whose constant carries its numeric VAST error number, with an optional
 * message.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A VAST error, with its error number and what went wrong.
 */
public class ErrorContainer {
    public enum Code {
        /**
         * 400 is the number the activity puts in place of the error-code macro in error-reporting
         * URIs.
         */
        VAST_ERROR_GENERAL_LINEAR_ERROR(400);

        public final int vastErrorCode;

        Code(int vastErrorCode) {
            this.vastErrorCode = vastErrorCode;
        }
    }

    @NonNull
    public final Code code;
    @Nullable
    public final String message;

    public ErrorContainer(@NonNull Code code, @Nullable String message) {
        this.code = code;
        this.message = message;
    }
}
