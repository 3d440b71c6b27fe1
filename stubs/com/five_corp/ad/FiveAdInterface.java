/*
 * Stand-in for the Five SDK's ad type, as its listener receives it.
 */
package com.five_corp.ad;

public interface FiveAdInterface {
}
