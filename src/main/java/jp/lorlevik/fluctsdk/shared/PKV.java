package jp.lorlevik.fluctsdk.shared;

/**
 * The page key-values that travel with a fullscreen video ad.
 */
public class PKV {
}
