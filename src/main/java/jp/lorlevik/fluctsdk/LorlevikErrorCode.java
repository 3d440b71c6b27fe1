package jp.lorlevik.fluctsdk;

/**
 * Why an adapter failed to load or to play.
 */
public enum LorlevikErrorCode {
    /**
     * Each name becomes the message of AdnetworkCreativeParseException, so renaming a constant
     * changes that text.
     */
    NO_ADS,
    LOAD_FAILED,
    WRONG_CONFIGURATION,
    VIDEO_PLAY_FAILED,
    EXPIRED,
    ILLEGAL_STATE,
    UNSUPPORTED_OPERATION,
    NOT_CERTIFIED_ADNETWORK_BY_GOOGLE_PLAY
}
