package jp.lorlevik.fluctsdk.shared.vast.models;

/**
 * The VAST media file that a fullscreen video plays.
 */
public class VastMediaFile {
}
