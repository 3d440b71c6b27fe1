package jp.lorlevik.fluctsdk.shared;

/**
 * The advertising id information that travels with a fullscreen video ad.
 */
public class AdvertisingInfo {
}
