/*
 * Load states that an adapter returns from loadStatus; adapters start at NOT_LOADED.
 */
package jp.lorlevik.fluctsdk.shared;

public enum AdnetworkStatus {
    NOT_LOADED,
    LOADING,
    LOADED,
    NOT_DISPLAYABLE
}
