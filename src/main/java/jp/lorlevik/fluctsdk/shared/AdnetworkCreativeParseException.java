package jp.lorlevik.fluctsdk.shared;

import jp.lorlevik.fluctsdk.LorlevikErrorCode;

/**
 * Thrown by an adapter's constructor when its params or targeting rule the adapter out.
 */
public class AdnetworkCreativeParseException extends RuntimeException {

    public final LorlevikErrorCode errorCode;

    public AdnetworkCreativeParseException(LorlevikErrorCode errorCode) {
        // The message is the code's name, for example "NO_ADS"; the code itself stays on
        // errorCode.
        super(errorCode.name());
        this.errorCode = errorCode;
    }
}
