/*
 * Readiness flag and current track sample of a track provider.
 */
package com.jaltetix.packet.value;

public interface TrackSource {
    boolean isReady();
    TrackPointValues getCurrent();
}
