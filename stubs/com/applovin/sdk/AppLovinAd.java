/*
 * Stand-in for an ad that the AppLovin SDK received. It carries nothing: the stand-in plays no
 * video.
 */
package com.applovin.sdk;

public class AppLovinAd {
}
