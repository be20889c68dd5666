/*
 * Holds the state of one call: session number, call type, mute and camera flags, the SurfaceViews
 * for local preview and up to 20 remote channels, and media statistics. Callers push raw counters
 * in through updateAudioStaticstics, updateVideoStaticstics and updateIncomingVideoSize, and the
 * getters turn them into totals, bitrates and loss rates. The loss-rate getters keep the previous
 * counter values as a baseline and overwrite it on every call, so each result covers only the
 * interval since the previous call. Remote channels are addressed by index. The surface and SSRC
 * accessors bound that index by videoRecvChannelCount, and every other per-channel accessor bounds
 * it by the array capacity of 20.
 */
package com.mobile.voip.sdk.voipengine;

import android.content.Context;
import android.view.SurfaceView;

import com.mobile.voip.sdk.constants.VoIPConstant.CallType;
import com.mobile.voip.sdk.model.MediaMember;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.sysalia.videoengine.ViERenderer;

public class CallSession
{
    private String calleeName;
    private int callType;
    private int callSeq = -1;
	private int callState = 0;
    private Context context;
    /**
     * Size of every per-channel array, and the upper bound for the indexed statistics getters and
     * updaters.
     */
    private final int channelCapacity = 20;
    private final ReentrantLock lock = new ReentrantLock();
    
    private SurfaceView localPreviewSurfaceView = null;
    private SurfaceView[] remoteRenderSurfaceViews = new SurfaceView[channelCapacity];
    private String [] remoteSsrcs = new String[channelCapacity];
    /**
     * Bounds getRemoteRenderSurfaceView, getRemoteSSRC and setRemoteSSRC. It stays 6 unless a type
     * 3 session sets it from channelCount.
     */
    private int videoRecvChannelCount = 6;
    private boolean inputMute = false;
    private boolean outputMute = false;
    /**
     * Never changed in this class; it is passed as the second argument to every CreateRenderer
     * call.
     */
    private boolean rendererFlag = false;
    private int cameraId = 0;
    private int cameraStatus = 0;
    private int spareCounter = 0;
    private final int fixedLimit = 5;
    
    private int audioDelay = 0;
    private int audioLostPackets = 0;
    private int audioLostRate = 0;
    private int audioJitterSamples = 0;
    private int audioRttMs = 0;
    /**
     * Latest raw byte counters reported by updateAudioStaticstics; these are the baseline for
     * detecting a counter reset on the next update.
     */
    private long audioBytesSentLast = 0;
    private long audioBytesRecvLast = 0;
    private int audioReportedBitrate = 0;
    /**
     * Sum of the counter values reached before each reset, so a reported total keeps growing after
     * the reported counter restarts from a lower value.
     */
    private long audioBytesRecvTotal = 0;
    private long audioBytesSentTotal = 0;
    
    private int audioPacketCount = 0;
    private int audioBitrate = 0;
    private int lastAudioLostCount = 0;
    private int lastAudioPacketCount = 0;
    /**
     * Wall-clock milliseconds of the previous audio update; 0 until the first update, which makes
     * the first bitrate fall back to 100.
     */
    private long lastAudioStatTime = 0;
    
    private int[] videoDelay = new int[channelCapacity];
    private int[] videoLostPackets = new int[channelCapacity];
    private int[] videoLostRate = new int[channelCapacity];
    private int[] videoJitter = new int[channelCapacity];
    private int[] videoRttMs = new int[channelCapacity];
    private long[] videoBytesSent = new long[channelCapacity];
    private int[] videoReportedFramerate = new int[channelCapacity];
    private long[] videoBytesRecved = new long[channelCapacity];
    private int[] videoPacketTotal = new int[channelCapacity];
    /**
     * Baselines for getVideoLostrate, written by that getter and not by the update methods.
     */
    private int[] lastVideoPacketTotal = new int[channelCapacity];
    
    private int[] videoBitrate = new int[channelCapacity];
    private int[] videoFramerate = new int[channelCapacity];
    
    private int[] lastVideoLostPackets = new int[channelCapacity];
    private int[] incomingVideoWidth = new int[channelCapacity];
    private int[] incomingVideoHeight = new int[channelCapacity];
    /**
     * Insertion-ordered map filled by setSsrcKey; putting an existing key again replaces its
     * channel but keeps its original position.
     */
    private LinkedHashMap<String, Integer> ssrcKeyMap = new LinkedHashMap<String, Integer>();
    private List<MediaMember> currentMembers = new ArrayList<MediaMember>();
    /**
     * No Context is stored here, so context stays null and no renderers are created;
     * renewLocalPreviewSurfaceview and changeSessionCallType on such a session pass a null context
     * to CreateRenderer.
     */
    public CallSession(int callSeq, int callType, String calleeName)
    {
        this.callSeq = callSeq;
        this.callType = callType;
        this.calleeName = calleeName;
        for (int i = 0; i < channelCapacity; i++)
        {
            lastVideoLostPackets[i] = 0;
            incomingVideoWidth[i] = 0;
            incomingVideoHeight[i] = 0;
            lastVideoPacketTotal[i] = 0;
            videoReportedFramerate[i] = 0;
        }
        audioBytesSentTotal = 0;
        audioBytesRecvTotal = 0;
    }
    
    /**
     * Creates only the SurfaceViews the call type needs: 1-to-1 video (plain or IMS) gets a local
     * preview plus remote channel 0, conference video gets a local preview plus one view per
     * receive channel, and any other type gets none here.
     */
    public CallSession(int callSeq, int callType, String calleeName, Context context, int channelCount)
    {
        this.callSeq = callSeq;
        this.callType = callType;
        this.calleeName = calleeName;
        this.context = context;
        if (CallType.CALLTYPE_1V1_VIDEO == callType || CallType.CALLTYPE_1V1_VIDEO_IMS == callType)
        {
            localPreviewSurfaceView = ViERenderer.CreateRenderer(this.context, rendererFlag);
            remoteRenderSurfaceViews[0] = ViERenderer.CreateRenderer(this.context, rendererFlag);
        }
        else if (CallType.CALLTYPE_CONFERENCE_VIDEO == callType)
        {
			localPreviewSurfaceView = ViERenderer.CreateRenderer(this.context, rendererFlag);
			// Clamped to capacity: channelCount 25 gives 20 receive channels, 4 gives 4.
			videoRecvChannelCount = (channelCount > channelCapacity) ? channelCapacity : channelCount;
			for (int i = 0; i < videoRecvChannelCount; i++)
			{
				remoteRenderSurfaceViews[i] = ViERenderer.CreateRenderer(this.context, rendererFlag);
			}
        }
        else if (CallType.CALLTYPE_LIVE_HOSTER == callType)
        {
            // A live host needs only its local preview, while a live viewer (next branch) needs
            // only remote channel 0.
            localPreviewSurfaceView = ViERenderer.CreateRenderer(this.context, rendererFlag);
        }
        else if (CallType.CALLTYPE_LIVE_VIEWER == callType)
        {
        	remoteRenderSurfaceViews[0] = ViERenderer.CreateRenderer(this.context, rendererFlag);
        }
        for (int i = 0; i < channelCapacity; i++)
        {
            lastVideoLostPackets[i] = 0;
            incomingVideoWidth[i] = 0;
            incomingVideoHeight[i] = 0;
            lastVideoPacketTotal[i] = 0;
            videoReportedFramerate[i] = 0;
        }
        audioBytesRecvTotal = 0;
    }
    
    /**
     * Always returns 0. Passing the current type changes nothing; any other type is stored, and
     * renderers are added only for the 1-to-1 and conference video types, while switching to
     * another type keeps the existing views.
     */
    public int changeSessionCallType(int newCallType)
    {
        int result = 0;
        if (newCallType == callType)
        {
            return result;
        }
        callType = newCallType;
        if (CallType.CALLTYPE_1V1_VIDEO == callType || CallType.CALLTYPE_1V1_VIDEO_IMS == callType)
        {
            localPreviewSurfaceView = ViERenderer.CreateRenderer(context, rendererFlag);
            // Remote channel 0 is kept if it already exists, unlike the local preview, which is
            // replaced on every switch.
            if (null == remoteRenderSurfaceViews[0])
            {
                remoteRenderSurfaceViews[0] = ViERenderer.CreateRenderer(context, rendererFlag);
            }
        }
        else if (CallType.CALLTYPE_CONFERENCE_VIDEO == callType)
        {
            localPreviewSurfaceView = ViERenderer.CreateRenderer(context, rendererFlag);
            // Uses the count kept from construction, 6 by default, so a session created as 1-to-1
            // and switched to conference gets six new remote views, replacing channel 0 as well.
            videoRecvChannelCount = (videoRecvChannelCount > channelCapacity) ? channelCapacity : videoRecvChannelCount;
            for (int i = 0; i < videoRecvChannelCount; i++)
            {
                remoteRenderSurfaceViews[i] = ViERenderer.CreateRenderer(context, rendererFlag);
            }
        }
        
        return result;
    }
    
    public int getAudioBitrate()
    {
        return audioBitrate;
    }
    
    /**
     * Adds the pre-reset sum to the current counter. Example: the counter reached 50000 and
     * restarted, so the total is 50000; a new report of 3000 gives 53000.
     */
    public long getAudioBytesRecved()
    {
        return audioBytesRecvTotal + audioBytesRecvLast;
    }
    
    public long getAudioBytesSent() 
    {
        return audioBytesSentTotal + audioBytesSentLast;
    }
    
    public int getAudioJitterSamples()
    {
        return audioJitterSamples;
    }
    
    public int getAudioLostpacktes() {
        return audioLostPackets;
    }
    
    /**
     * Loss percentage over the interval since the previous call, from the lostPackets and
     * packetCount stored by updateAudioStaticstics. When neither counter has moved since then, the
     * result stays 100.
     */
    public int getAudioLostrate()
    {
        int result = 100;
        if ((audioLostPackets == lastAudioLostCount) && (audioPacketCount == lastAudioPacketCount))
        {
            if (audioPacketCount != lastAudioPacketCount)
            {
                result = 0;
            }
        }
        else
        {
            // Lost delta over lost plus received deltas. Example: lost 10 to 15 and packets 200 to
            // 295 give 5 * 100 / (5 + 95) = 5.
            result = (audioLostPackets - lastAudioLostCount) * 100 / (audioLostPackets - lastAudioLostCount + audioPacketCount - lastAudioPacketCount);
        }
        // Moving the baseline is what limits the next call to new data; a second call before
        // another update sees unchanged counters.
        lastAudioLostCount = audioLostPackets;
        lastAudioPacketCount = audioPacketCount;
        return result;
    }
    
    public int getAudioRTTMS() {
        return audioRttMs;
    }
    
    public int getCallSeq()
    {
        return callSeq;
    }
    
    public int getCallState() {
        return callState;
    }
    
    public int getCallType()
    {
        return callType;
    }
    
    public String getCalleeName()
    {
        return calleeName;
    }
    /**
     * Returns the same field as getCalleeName.
     */
    public String getCalleeNumber()
    {
        return calleeName;
    }
    
    public int getCameraId()
    {
        return cameraId;
    }
    
    public int getCameraStatus()
    {
        return cameraStatus;
    }
    
    /**
     * Returns the live list, which setCurrentMembers refills in place, so a held reference sees
     * later changes.
     */
    public List<MediaMember> getCurrentMembers()
    {
        return currentMembers;
    }

    /**
     * Reads channel 0 only; the indexed overload below reads any of the 20 slots and returns 0
     * outside them.
     */
    public int getImcomingVideoHeight()
    {
        return incomingVideoHeight[0];
    }
    public int getImcomingVideoHeight(int index)
    {
    	int result = 0;
    	if (index >= 0 && index < channelCapacity)
    	{
    		result = incomingVideoHeight[index];
    	}
    	return result;
    }
    
    public int getImcomingVideoWidth()
    {
        return incomingVideoWidth[0];
    }
    
    public int getImcomingVideoWidth(int index)
    {
    	int result = 0;
    	if (index >= 0 && index < channelCapacity)
    	{
    		result = incomingVideoWidth[index];
    	}
    	return result;
    }
    
    public SurfaceView getLocalPreviewSurfaceView()
    {
        return localPreviewSurfaceView;
    }
    
    /**
     * Bounded by videoRecvChannelCount, not by the array size. A channel inside the bound that got
     * no renderer at construction returns null.
     */
    public SurfaceView getRemoteRenderSurfaceView(int channelNumber)
    {
    	SurfaceView result = null;
    	if (channelNumber >= 0 && channelNumber < videoRecvChannelCount)
    	{
    		result = remoteRenderSurfaceViews[channelNumber];
    	}
        return result;
    }
    
    public String getRemoteSSRC(int channelNumber)
    {
    	// Returns "" outside the bound, but null for a channel inside it that setRemoteSSRC never
    	// filled.
    	String result = "";
    	if (channelNumber >= 0 && channelNumber < videoRecvChannelCount)
    	{
    		result = remoteSsrcs[channelNumber];
    	}
    	return result;
    }
    /**
     * Returns the live map, not a copy.
     */
    public LinkedHashMap<String, Integer> getSsrcKey() {
    	return ssrcKeyMap;
    }
    
    /**
     * Only CALLTYPE_1V1_VIDEO reports a value; other types, including CALLTYPE_1V1_VIDEO_IMS, get
     * 0. getVideoFramerate, getVideoLostpackets, getVideoRTTMS and getVideoLostrate use the same
     * gate.
     */
    public int getVideoBitrate()
    {
        int result = 0;
        if (CallType.CALLTYPE_1V1_VIDEO != callType)
        {
            return result;
        }
        result = videoBitrate[0];
        return result;
    }
    
    public int getVideoBitrate(int index)
    {
        // -1 marks an index outside 0..19, which sets it apart from a stored bitrate of 0.
        int result = -1;
        if (index < 0 || index >= channelCapacity)
        {
            return result;
        }
        result = videoBitrate[index];
        return result;
    }
    
    /**
     * Sums all 20 slots whatever videoRecvChannelCount is; slots never updated stay 0 and add
     * nothing.
     */
    public long getVideoBytesRecved()
    {
        long result = 0;
        for (int i = 0; i < channelCapacity; i++)
        {
            result += videoBytesRecved[i];
        }
        return result;
    }
    
    public long getVideoBytesRecved(int index)
    {
        long result = 0;
        if (index < 0 || index >= channelCapacity)
        {
            return result;
        }
        result = videoBytesRecved[index];
        return result;
    }
    
    public long getVideoBytesSent()
    {
        long result = 0;
        for (int i = 0; i < channelCapacity; i++)
        {
            result += videoBytesSent[i];
        }
        return result;
    }
    
    public long getVideoBytesSent(int index)
    {
        long result = 0;
        if (index < 0 || index >= channelCapacity)
        {
            return result;
        }
        result = videoBytesSent[index];
        return result;
    }
    
    public int getVideoFramerate()
    {
        int result = 0;
        if (CallType.CALLTYPE_1V1_VIDEO != callType)
        {
            return result;
        }
        result = videoFramerate[0];
        return result;
    }
    
    public int getVideoFramerate(int index)
    {
        int result = -1;
        if (index < 0 || index >= channelCapacity)
        {
            return result;
        }
        result = videoFramerate[index];
        return result;
    }
    
    public int getVideoLostpackets()
    {
        int result = 0;
        if (CallType.CALLTYPE_1V1_VIDEO != callType)
        {
            return result;
        }
        result = videoLostPackets[0];
        return result;
    }
    
    public int getVideoLostrate()
    {
        int result = 0;
        if (CallType.CALLTYPE_1V1_VIDEO != callType)
        {
            return result;
        }
        // Returns 0 without touching the baselines until a packet total above zero has been
        // reported for channel 0.
        if (videoPacketTotal[0] <= 0)
        {
            return result;
        }
        result = 100;
        if ((lastVideoLostPackets[0] == videoLostPackets[0]) && (lastVideoPacketTotal[0] == videoPacketTotal[0]))
        {
            if (lastVideoPacketTotal[0] != videoPacketTotal[0])
            {
                result = 0;
            }
        }
        else
        {
            // Received delta plus lost delta as the divisor. Example: packets 1000 to 1190 and
            // lost 20 to 30 give 10 * 100 / (190 + 10) = 5.
            result = (videoLostPackets[0] - lastVideoLostPackets[0]) * 100 / (videoPacketTotal[0] - lastVideoPacketTotal[0] + videoLostPackets[0] - lastVideoLostPackets[0]);
        }
        lastVideoLostPackets[0] = videoLostPackets[0];
        lastVideoPacketTotal[0] = videoPacketTotal[0];
        return result;
    }
    
    /**
     * Same computation for any channel 0..19, with its own baselines. Out-of-range or
     * not-yet-reporting channels return 0.
     */
    public int getVideoLostrate(int index)
    {
        int result = 0;
        if (index < 0 || index >= channelCapacity)
        {
            return result;
        }
        if (videoPacketTotal[index] <= 0)
        {
            return result;
        }
        result = 100;
        if ((lastVideoLostPackets[index] == videoLostPackets[index]) && (lastVideoPacketTotal[index] == videoPacketTotal[index]))
        {
            if (lastVideoPacketTotal[index] != videoPacketTotal[index])
            {
                result = 0;
            }
        }
        else
        {
            result = (videoLostPackets[index] - lastVideoLostPackets[index]) * 100 / (videoPacketTotal[index] - lastVideoPacketTotal[index] + videoLostPackets[index] - lastVideoLostPackets[index]);
        }
        lastVideoLostPackets[index] = videoLostPackets[index];
        lastVideoPacketTotal[index] = videoPacketTotal[index];
        return result;
    }
    
    public int getVideoRTTMS()
    {
        int result = 0;
        if (CallType.CALLTYPE_1V1_VIDEO != callType)
        {
            return result;
        }
        result = videoRttMs[0];
        return result;
    }
    
    public int getVideoRecvChnlNum()
    {
    	return videoRecvChannelCount;
    }
    
    public boolean isInputMute()
    {
        return inputMute;
    }
    
    public boolean isOutputMute()
    {
        return outputMute;
    }
    
    /**
     * Replaces the stored preview with a new renderer and returns it; this class keeps no
     * reference to the previous view.
     */
    public SurfaceView renewLocalPreviewSurfaceview()
    {
        localPreviewSurfaceView = ViERenderer.CreateRenderer(context, rendererFlag);
        return localPreviewSurfaceView;
    }
    
    public void setCallSeq(int callSeq)
    {
        this.callSeq = callSeq;
    }
    
    public void setCallState(int callState )
    {
    	this.callState = callState;
    }
    
    public void setCameraID(int cameraId)
    {
        this.cameraId = cameraId;
    }
    
    public void setCameraStatus(int cameraStatus)
    {
        this.cameraStatus = cameraStatus;
    }
    
    /**
     * Copies the element references into the existing list instead of adopting newMembers, so
     * later changes to the caller's list do not show here.
     */
    public void setCurrentMembers(List<MediaMember> newMembers)
    {
        if (null == currentMembers)
        {
            currentMembers = new ArrayList<MediaMember>();
        }
        currentMembers.clear();
        for (int i = 0; i < newMembers.size(); i++)
        {
            currentMembers.add(newMembers.get(i));
        }
    }
    
    public void setInputMute(boolean mute)
    {
        inputMute = mute;
    }
    
    public void setOutputMute(boolean mute) {
        outputMute = mute;
    }
    
    /**
     * Indexes outside videoRecvChannelCount are ignored. Example: with channels 0..2 holding a, b,
     * c, setRemoteSSRC(2, "a") sets channel 0 to "" and channel 2 to "a", while setRemoteSSRC(0,
     * "c") clears nothing because the loop stops at i == 0.
     */
    public void setRemoteSSRC(int channelNumber, String streamId)
    {
        if (channelNumber < 0 || channelNumber >= videoRecvChannelCount)
        {
            return;
        }
        remoteSsrcs[channelNumber] = streamId;
        // only the channels before the updated one are checked for duplicates
        for (int i = 0; i < videoRecvChannelCount; i++)
        {
            if (i == channelNumber)
            {
                break;
            }
            if (null != remoteSsrcs[i] && null != streamId)
            {
                // Ids are compared by hashCode.
                if (remoteSsrcs[i].hashCode() == streamId.hashCode())
                {
                    remoteSsrcs[i] = "";
                }
            }
        }
    }
    
    /**
     * The map is recreated only if it is null; each call adds an entry or replaces one.
     */
    public void setSsrcKey(String ssrc, Integer channel)
    {
        if(null == ssrcKeyMap)
        {
        	ssrcKeyMap = new LinkedHashMap<String, Integer>();
        }
        ssrcKeyMap.put(ssrc, channel);
    }
    
    /**
     * lostRate is stored in audioLostRate, but getAudioLostrate computes its own rate from
     * lostPackets and packetCount. The byte counters may restart, which the reset checks below
     * absorb into the running totals.
     */
    public void updateAudioStaticstics(int delay, int lostPackets, int lostRate, int jitterSamples,
                                       int rttMs, int bytesSent, int bitrate, int bytesRecved, int packetCount)
    {
        // A smaller value than last time is taken as a counter restart, so the old value is banked
        // before it is overwritten.
        if (bytesRecved < audioBytesRecvLast)
        {                      // recvBytes counter reset
            audioBytesRecvTotal += audioBytesRecvLast;
        }
        if (bytesSent < audioBytesSentLast)
        {                      // sendBytes counter reset
            audioBytesSentTotal += audioBytesSentLast;
        }
        audioDelay = delay;
        audioLostPackets = lostPackets;
        audioLostRate = lostRate;
        audioJitterSamples = jitterSamples;
        audioRttMs = rttMs;
        audioBytesSentLast = bytesSent;
        audioReportedBitrate = bitrate;
        // Wall-clock milliseconds, so the bitrate below is in bytes received per second.
        long curTime = (new Date()).getTime();
        if (lastAudioStatTime > 0 && (curTime - lastAudioStatTime) > 0)
        {
            // Example: 10000 bytes previously and 14000 now, 500 ms apart, give (14000 - 10000) *
            // 1000 / 500 = 8000. After a restart to 1200 nothing is subtracted, so it is 1200 *
            // 1000 / elapsed.
            audioBitrate = (bytesRecved - (bytesRecved < audioBytesRecvLast ? 0 : (int) audioBytesRecvLast)) * 1000
                / (int) (curTime - lastAudioStatTime);
        }
        else
        {
            // First update, or no time elapsed since the last one.
            audioBitrate = 100;
        }
        lastAudioStatTime = curTime;
        // Must be written after the bitrate is computed, because that formula reads the previous
        // value.
        audioBytesRecvLast = bytesRecved;
        audioPacketCount = packetCount;
    }

    /**
     * Bounded by 20, not by videoRecvChannelCount.
     */
    public void updateIncomingVideoSize(int channelNumber, int width, int height)
    {
    	if (channelNumber < 0 || channelNumber >= channelCapacity)
    	{
    		return;
    	}
    	incomingVideoWidth[channelNumber] = width;
    	incomingVideoHeight[channelNumber] = height;
    }

    /**
     * Stores framerate and bitrate per channel and copies them onto the first member whose ssrc
     * equals this channel's remote id.
     */
    public void updateVideoStaticstics(int channelNumber, int framerate, int bitrate)
    {
        if (channelNumber < 0 || channelNumber >= channelCapacity)
        {
            return;
        }
        videoFramerate[channelNumber] = framerate;
        videoBitrate[channelNumber] = bitrate;
        for (int i = 0; i < currentMembers.size(); i++)
        {
            // Matching is by exact string equality with the id stored by setRemoteSSRC; members
            // after the first match are not updated.
            if (currentMembers.get(i).getSsrc().equals(remoteSsrcs[channelNumber]))
            {
                currentMembers.get(i).setVideoFramerate(framerate);
                currentMembers.get(i).setVideoBitrate(bitrate);
                break;
            }
        }
    }
    
    /**
     * Stores the raw values for the channel and copies RTT and bytesRecved onto the first member
     * whose ssrc matches this channel's remote id.
     */
    public void updateVideoStaticstics(int channelNumber, int delay, int lostPackets, int lostRate, int jitter, int rttMs,
                                       int bytesSent, int framerate, int bytesRecved,  int packetCount)
    {
        if (channelNumber < 0 || channelNumber >= channelCapacity)
        {
            return;
        }
        videoDelay[channelNumber] = delay;
        // The lost and packet counts stored here are the raw counters that getVideoLostrate turns
        // into deltas, and the byte counts feed the summing getters.
        videoLostPackets[channelNumber] = lostPackets;
        videoLostRate[channelNumber] = lostRate;
        videoJitter[channelNumber] = jitter;
        videoRttMs[channelNumber] = rttMs;
        videoBytesSent[channelNumber] = bytesSent;
        videoReportedFramerate[channelNumber] = framerate;
        videoBytesRecved[channelNumber] = bytesRecved;
        videoPacketTotal[channelNumber] = packetCount;
        for (int i = 0; i < currentMembers.size(); i++)
        {
            if (currentMembers.get(i).getSsrc().equals(remoteSsrcs[channelNumber]))
            {
                currentMembers.get(i).setVideoRttMs(rttMs);
                currentMembers.get(i).setVideoBytesReceived(bytesRecved);
                break;
            }
        }
    }
    
}
