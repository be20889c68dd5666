package com.mobile.voip.sdk.voipengine;

/**
 * Media statistics of a call, handed to native code through RegisterMediaStatisticsObserver.
 */
public interface MediaStatisticsObserver
{
    void onAudioStatistics(int session, int rtt, int lostpackets, int lostRate, int delay, int jitter, int bitrate, int sent, int recv, int recvPackets, int loud);

    void onVideoStatistics(int session, int channel, int rtt, int lostpackets, int lostrate, int delay, int jitter, int framerate, int bitrate, int sent, int recv);
}
