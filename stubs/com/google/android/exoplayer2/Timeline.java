/*
 * Stand-in for ExoPlayer 2.8's Timeline. The stand-in player plays one file and reports no
 * timeline.
 */
package com.google.android.exoplayer2;

public abstract class Timeline {
}
