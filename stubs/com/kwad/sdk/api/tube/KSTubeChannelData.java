/*
 * Series state kept as public fields, each getter returning its field unchanged.
 */
package com.kwad.sdk.api.tube;

/**
 * Stand-in for the content SDK's series (channel) data.
 */
public class KSTubeChannelData {

    public boolean locked;
    public boolean finished;
    public int totalEpisodeCount;
    public int lastEpisodeNum;
    public int watchEpisodeNum;
    public long lastWatchTime;

    public boolean isLocked() {
        return locked;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getTotalEpisodeCount() {
        return totalEpisodeCount;
    }

    public int getLastEpisodeNum() {
        return lastEpisodeNum;
    }

    public int getWatchEpisodeNum() {
        return watchEpisodeNum;
    }

    public long getLastWatchTime() {
        return lastWatchTime;
    }
}
