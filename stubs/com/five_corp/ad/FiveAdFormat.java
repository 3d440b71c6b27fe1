/*
 * Stand-in for the Five SDK's ad formats.
 */
package com.five_corp.ad;

public enum FiveAdFormat {
    VIDEO_REWARD
}
