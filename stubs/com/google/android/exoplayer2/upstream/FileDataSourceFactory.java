/*
 * Stand-in for ExoPlayer 2.8's FileDataSourceFactory. The stand-in player reads the file itself.
 */
package com.google.android.exoplayer2.upstream;

public class FileDataSourceFactory {
}
