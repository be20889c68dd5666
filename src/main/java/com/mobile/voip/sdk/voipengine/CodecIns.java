/*
 * Describes one codec: its name, payload type, clock rate, channel count and bitrate, with
 * defaults of h264, 102, 90000 Hz, 1 and 500000 bit/s. copy takes these values from another
 * instance, and toString prints them.
 */
package com.mobile.voip.sdk.voipengine;

public class CodecIns
{
    private String codecName = "h264"; // Name
    private int payloadType = 102; // Type
    private int clockRate = 90000; // Frequency in Hz
    private int channelCount = 1; // Number of channels (1 = mono, 2 = stereo,
    // ...)
    private int width_ = 0;
    private int height_ = 0;
    private int bitRate = 500000; // Default bitrate in bits/sec
    
    public int bitrate()
    {
        return bitRate;
    }
    
    public int channels()
    {
        return channelCount;
    }
    
    public int clockrate()
    {
        return clockRate;
    }
    
    /**
     * payloadType is set to -1 first, so a null source returns -1 and leaves that marker in place
     * while the other fields keep their values. On success it returns 0. width_ and height_ are
     * not copied.
     */
    public int copy(CodecIns src)
    {
        payloadType = -1;
        
        if (null == src)
        {
            return payloadType;
        }
        codecName = src.codecName;
        payloadType = src.payloadType;
        clockRate = src.clockRate;
        channelCount = src.channelCount;
        
        bitRate = src.bitRate;
        
        return 0;
    }
    
    public String name()
    {
        return codecName;
    }
    
    @Override
    public String toString()
    {
        // With the defaults this gives h264,Type:102,clockrate:90000,channels:1,bitrate:500000.
        return codecName + ",Type:" + payloadType + ",clockrate:" + clockRate + ",channels:" + channelCount
            + ",bitrate:" + bitRate;
    }
    
    public int type()
    {
        return payloadType;
    }
    
}
