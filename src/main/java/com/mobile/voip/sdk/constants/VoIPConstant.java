/*
 * Gathers the VoIP SDK's shared constants and a few writable global settings: string keys,
 * call-state and login result codes, call and conference types, trace bit flags, codec and capture
 * selectors, error codes and the Chinese error texts that go with them. Nested static classes
 * group related values, and none of them has behavior. The compiler copies static final primitives
 * and strings into each class that uses them, so changing one means recompiling those classes. The
 * non-final static fields are shared state that is read at runtime.
 */
package com.mobile.voip.sdk.constants;

public class VoIPConstant {

    public static final int ERROR_HTTP_REQUEST = 4000;
    
    /**
     * String keys that name values by text; every user of a key must agree on exactly this text,
     * so changing a value changes the key for all of them.
     */
    public static final String ACCOUNT = "account";
    public static final String ACCOUNTTYPE = "accounttype";
    public static final String ACCOUNTTOKEN = "accounttoken";
    public static final String PASSWORD = "password";
    public static final String APPKEY = "appkey";
    public static final String SERVER_ADD = "serveradd";
    public static final String CALL = "call";
    public static final String SIP_FLAG = "sipFlag";
    public static final String SIP_RES = "sipRes";
  
    /**
     * Keys for the three timestamps of one call: invite, pickup and hangup.
     */
    public static final String INVITE_TIME = "inviteTime";
    public static final String PICKUP_TIME = "pickupTime";
    public static final String HANGUP_TIME = "hangupTime";

    /**
     * Keys for five separate parts of a conference start time, from year down to minute.
     */
    public static final String CONFERENCE_START_YEAR = "year";
    public static final String CONFERENCE_START_MONTH = "month";
    public static final String CONFERENCE_START_DAY = "day";
    public static final String CONFERENCE_START_HOUR = "hour";
    public static final String CONFERENCE_START_MINUTE = "minute";
    
    public static final String CALLED = "called";
    
    /**
     * A compile-time true, so a branch guarded by it is fixed when the calling class is compiled,
     * and editing it here has no effect on classes that are not recompiled.
     */
    public static final boolean LOG_OUT = true;
   
    /**
     * Call-state codes are not contiguous (7 to 11 and 19 to 21 have no constant here), so treat
     * them as labels rather than as array indexes or loop bounds.
     */
    public static final int CALL_STATE_RELEASED = 0;
    public static final int CALL_STATE_PROCEEDING = 1;
    public static final int CALL_STATE_INCOMING = 2;
    public static final int CALL_STATE_ANSWERED = 3;
    public static final int CALL_STATE_MAKE_FAILED = 4;
    public static final int CALL_STATE_ALERTING = 5;
    public static final int CALL_STATE_STOP_ALERTING = 6;
    public static final int CALL_STATE_EARLY_MEDIA = 12;
    public static final int CALL_STATE_SWITCH_RECEIVE = 13;
    public static final int CALL_STATE_SWITCH_CALLOUT = 14;
    public static final int CALL_STATE_RECEIVE_CALL_SWITCH = 15;
    public static final int CALL_STATE_MEDIAUPDATE_SEND = 16;
    public static final int CALL_STATE_SWITCH_RESULT = 17;
    public static final int CALL_STATE_PREPARING = 18;
    public static final int CALL_STATE_DISCONNECT_RELEASED = 22;
    
    
    /**
     * Init and login codes run from 51 to 58 with 53 absent, which keeps them apart from the
     * call-state codes above (0 to 22).
     */
    public static final int VOIP_INIT_FAIL = 51;
    public static final int VOIP_LOGIN_INVALID_USER = 52;
    public static final int VOIP_NET_ERROR = 54;
    public static final int VOIP_LOGIN_TIMEOUT = 55;
    public static final int VOIP_LOGIN_INVALID_APPKY = 56;
    public static final int VOIP_GET_SERVER_CONFIG_ERROR = 57;
    public static final int VOIP_STATE_CALL_FORWARD = 58;
    
    /**
     * Conference kinds start at 1, so 0 matches none of them.
     */
    public static final int CONFERENCE_TYPE_INSTANT = 1;
    public static final int CONFERENCE_TYPE_RESERVERATION = 2;
    public static final int CONFERENCE_TYPE_CALL = 3;
    
    /**
     * Non-final flags that all start false; any code can reassign them at runtime, and every
     * reader in the process sees the same value.
     */
    public static boolean DEVICE_TYPE_TV = false;  
    public static boolean HW264_ENCODE_SURFACE = false;
    public static boolean HW264_ENCODE_SEMIYUV = false;
    
    /**
     * Non-final, so unlike the final strings it is read from this class at runtime and a
     * reassignment is seen by every reader.
     */
    public static String VOIP_SDK_VERSION = "1.3.4.103-20190321";  //版本号，###.###.###.##   最后加的时间戳
    
    
    /**
     * Writable process-wide defaults for the phone model, stream type and audio input type; a
     * value set by any caller replaces the default for all readers.
     */
    public static String VOIP_PHONE_MODEL = "";
    
    public static int STREAM_TYPE = 0;
    
    public static int AUDIO_INPUT_TYPE = 7;
    
    /**
     * Resolution levels rise from 0 to 3, so a numeric comparison orders them from Basic to Super.
     */
    public static class VideoResolutionType {
        public static final int Basic = 0;
        public static final int Standard = 1;
        public static final int High = 2;
        public static final int Super = 3;
    }
    
    /**
     * NORMAL is 0, so an int field that was never assigned selects NORMAL.
     */
    public static class VoiceMode {
        public static final int NORMAL = 0;
        public static final int MAN = 1;
        public static final int WOMAN = 2;
        public static final int CHILD = 3;
    }
    
    /**
     * Each level is a separate bit, so levels combine with OR into a mask. For example,
     * kTraceWarning | kTraceError gives 0x0006, and a level is on when mask & level is non-zero.
     */
    public static class TraceLevel{
        public static final int kTraceNone = 0x0000;    // no trace
        public static final int kTraceStateInfo = 0x0001;
        public static final int kTraceWarning = 0x0002;
        public static final int kTraceError = 0x0004;
        public static final int kTraceCritical = 0x0008;
        public static final int kTraceApiCall = 0x0010;
        public static final int kTraceModuleCall = 0x0020;
        public static final int kTraceMemory = 0x0100;   // memory info
        public static final int kTraceTimer = 0x0200;   // timing info
        public static final int kTraceStream = 0x0400;   // "continuous" stream of data
        public static final int kTraceDebug = 0x0800;   // debug
        public static final int kTraceInfo = 0x1000;   // debug info

        /**
         * Uses bit 0x2000, above every other single level, so kTraceAll includes it and
         * kTraceDefault does not.
         */
        public static final int kTraceTerseInfo = 0x2000;

        /**
         * 0x00ff covers the low eight bits, so it includes StateInfo through ModuleCall (0x0001 to
         * 0x0020) but not Memory, Timer, Stream, Debug, Info or TerseInfo (0x0100 and up).
         */
        public static final int kTraceDefault = 0x00ff;

        /**
         * 0xffff sets all sixteen low bits, so it turns on every level defined above.
         */
        public static final int kTraceAll = 0xffff;
    };
    
    /**
     * Values 0 to 9 cover the 1v1, conference, broadcast and live modes. The two IMS types jump to
     * 20 and 21, the same numbers as ImsPickUpType.AUDIO and VIDEO.
     */
    public static class CallType{
        public static final int CALLTYPE_1V1_AUDIO = 0; //   1对1语音通话
        public static final int CALLTYPE_1V1_VIDEO = 1;  //   1对1视频通话
        public static final int CALLTYPE_CONFERENCE_AUDIO = 2; //  语音会议
        public static final int CALLTYPE_CONFERENCE_VIDEO = 3; //视屏会议
        public static final int CALLTYPE_BROADCAST_HOST_AUDIO = 4;//语音广播（语音直播主播）
        public static final int CALLTYPE_BROADCAST_HOST_VIDEO = 5;//视频广播（视频直播主播）
        public static final int CALLTYPE_BROADCAST_ATTE_AUDIO = 6; //语音广播（语音直播观众）
        public static final int CALLTYPE_BROADCAST_ATTE_VIDEO = 7; //视频广播（视频直播观众）
        public static final int CALLTYPE_LIVE_HOSTER = 8; //视频直播主播（直播+视频连麦主播）
        public static final int CALLTYPE_LIVE_VIEWER = 9; //视频直播观众（直播+视频连麦观众）
        
        public static final int CALLTYPE_1V1_AUDIO_IMS = 20;
        public static final int CALLTYPE_1V1_VIDEO_IMS = 21;
    }
    
    /**
     * 0 is both kCodecH264_X264 and the value an unassigned int field holds.
     */
    public static class VideoCodecH264Type {
        public static final int kCodecH264_X264 = 0;
        public static final int kCodecH264_openH264 = 1;
        public static final int kCodecH264_HWAndroid = 2;
    }
    
    /**
     * Selectors run from 0 to 11. The six OPUS entries differ only in bit rate, which rises from 8
     * to 48 kbps as the value rises from 3 to 8.
     */
    public static class AudioCodecType {
        public static final int AudioCodec_ILBC = 0;
        public static final int AudioCodec_G711_U = 1;
        public static final int AudioCodec_G711_A = 2;
        public static final int AudioCodec_OPUS_8000 = 3;   // OPUS code rate is 8kbps
        public static final int AudioCodec_OPUS_12000 = 4;  // OPUS code rate is 12kbps
        public static final int AudioCodec_OPUS_16000 = 5;  // OPUS code rate is 16kbps
        public static final int AudioCodec_OPUS_24000 = 6;  // OPUS code rate is 24kbps
        public static final int AudioCodec_OPUS_32000 = 7;  // OPUS code rate is 32kbps
        public static final int AudioCodec_OPUS_48000 = 8;  // OPUS code rate is 48kbps
        public static final int AudioCodec_AMR = 9;
        public static final int AudioCodec_AMR_WB = 10;
        public static final int AudioCodec_G729 = 11;
    }
    
    public static class VideoCaptureType {
        public static final int kCaptureFromCamera = 0; 
        public static final int kCaptureFromVideoData = 1; 
    }

      
    /**
     * MODE_NONE is -1, outside the 0 to 2 range of the effect modes. Zero therefore selects
     * MODE_GLASSES, not "no effect", and a 0..2 range check rejects MODE_NONE.
     */
    public static class FacialEffect{
        public static final int MODE_GLASSES = 0;
        public static final int MODE_RABBIT  = 1;
        public static final int MODE_MASK    = 2;
        public static final int MODE_NONE    = -1;
    }
    
    /**
     * Query kinds start at 1, so 0 matches none of them.
     */
    public static class ImsQueryType {
        public static final int CELLULAR_DATA  = 1;
        public static final int BALANCE  = 2;
        public static final int BILL = 3;
    }
    
    /**
     * These values equal the IMS call types 20 and 21, so a pickup type compares directly with a
     * CallType value.
     */
    public static class ImsPickUpType {
        public static final int AUDIO  = 20;
        public static final int VIDEO = 21;
    }
    
    /**
     * Codes come in mixed ranges: 110000 to 110013, negative groups from -1000 to -3004, and the
     * small positives 1, 5 and 6. Some values repeat across operations (-1000 three times and 1
     * twice), so a code only identifies its cause together with the operation that returned it.
     */
    public static class ErrorCode {
        public static final int ERROR_NOT_INIT  = 110000;//未初始化
        public static final int ERROR_PARMA_ERROR = 110001;//参数错误
        public static final int ERROR_HTTP_ERROR = 110002;//网络异常
        /**
         * The -3001 to -3004 and -2001 to -2005 values each report one empty required input, and
         * they are kept apart from the 110000 range.
         */
        public static final int ERROR_APPKEY_EMPTY = -3001;//appkey为空
        public static final int ERROR_ACCESS_CODE_EMPTY = -2001;//会议号为空
        public static final int ERROR_ACCOUNT_ERROR = 110004;//账号错误
        public static final int ERROR_NOT_LOGIN = 110005;//未登录
        public static final int ERROR_NUMBER_ERROR = 110006;//号码格式错误
        public static final int ERROR_CALL_NOTINIT = 110007;//通话未初始化
        public static final int ERROR_CALL_NOTFIND = 110008;//未找到通话
        public static final int ERROR_CALL_PORTERROR = 110009;//端口错误
        public static final int ERROR_FILE_NOTFIND = 110010;//文件未找到
        public static final int ERROR_QUERY_IMS_PLAN = 110011;//查询IMS 错误
        public static final int ERROR_TOPUP_STATUS = 110012;//订购IMS 错误
        public static final int ERROR_PARMA_PAYID = 110013;//传递payid 为空
        
        public static final int ERROR_REMARK_EMPTY = -3003;//直播主题为空
        public static final int ERROR_STREAM_EMPTY = -3002;//直播流为空
        public static final int ERROR_NICK_EMPTY = -3004;//昵称为空
        
        public static final int ERROR_TOKEN_EMPTY = -2005;//token为空
        public static final int ERROR_USER_ID_EMPTY = -2003;//用户id为空
        public static final int ERROR_MEMBER_ID_EMPTY = -2002;//成员id为空
        public static final int ERROR_CREATOR_ID_EMPTY = -2004;//创建者id为空
        
         public static final int ERROR_CONRERENCE_CREATE_FAILED_PARAM_ERROR = -1000;//参数错误
         public static final int ERROR_CONRERENCE_CREATE_FAILED_NOFREE_CHANNEL = -1001;//无空闲接入号
         /**
          * Unlike the negative creation codes around them, these two are the small positives 5 and
          * 6.
          */
         public static final int ERROR_CONFERENCE_CREATE_FAILED_CREATOR_EMPTY = 5;//创建者(身份)id为空
         public static final int ERROR_CONFERENCE_CREATE_FAILED_SUBJECT_ERROR = 6;//会议主题出错
         public static final int ERROR_CONFERENCE_CREATE_FAILED_STARTIME_FORMAT_ERROR = -1005;//会议开始时间格式错误
         public static final int ERROR_CONFERENCE_CREATE_FAILED_RESERVATION_STARTIME_EARLY = -1006;//预约的开始时间已过期
         
         public static final int ERROR_INVITE_MEMBER_FAILED_DATA_UNAVAILABLE = 1;//数据异常
         public static final int ERROR_INVITE_MEMBER_FAILED_CONFERENCE_NOT_EXIST = -1002;//指定的会议号不存在
         public static final int ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE = -1000;//参数校检失败
         public static final int ERROR_INVITE_MEMBER_FAILED_OUTOF_RANGE = -1004;//会议成员人数达到最大值
         
         public static final int ERROR_KICK_MEMBER_FAILED_DATA_UNAVAILABLE = 1;//数据异常
         public static final int ERROR_KICK_MEMBER_FAILED_NO_PERMISSION = -1003;//不是创建者没权限
         public static final int ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE = -1000;//参数校检失败
         
    }
    
    
    /**
     * Display texts that match ErrorCode entries only by meaning, since no field links a text to a
     * code; for example, ERROR_APPKEY_CODE_FAILED goes with ERROR_APPKEY_EMPTY (-3001). Some
     * texts, such as the upload and not-initialized ones, have no ErrorCode counterpart.
     */
    public static class ErrorDesc{
        public static final String ERROR_REMARK_CODE_FAILED = "直播主题为空";
        public static final String ERROR_STREAM_CODE_FAILED = "直播流为空";
        public static final String ERROR_TOKEN_FAILED = "token为空";
        public static final String ERROR_CREATOR_ID_FAILED = "创建者id为空";
        public static final String ERROR_NICK_CODE_FAILED = "昵称为空";
        public static final String ERROR_UPLOAD_FILE_FAILED = "文件上传失败";
        public static final String ERROR_UPLOAD_FILE_LINK_FAILED = "文件链接上传失败";
        public static final String ERROR_FILE_EXCEPTION_FAILED = "文件异常";
        public static final String ERROR_APPKEY_CODE_FAILED = "appkey为空";
        public static final String ERROR_ACCESS_CODE_FAILED = "会议号为空";
       
    //创建会议
        public static final String ERROR_PARAM_EMPTY_FAILED = "参数异常";
        public static final String ERROR_CONFERENCE_CREATE_DEFAULT_FAILED = "会议创建失败";
        public static final String ERROR_CONFERENCE_CREATE_CALL_FAILED = "会议创建失败,接口调用失败";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_DATA_PARSE = "会议创建失败，字符串解析出错";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_CREATOR_EMPTY = "会议创建失败，没有创建者";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_SUBJECT_ERROR = "会议创建失败，会议主题出错";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_RESERVATION_STARTIME_EARLY = "会议创建失败，预约的开始时间早于当前网络时间";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_STARTIME_FORMAT_ERROR = "会议创建失败,会议开始的时间格式不对";
        public static final String ERROR_CONRERENCE_CREATE_FAILED_NOFREE_CHANNEL = "无空闲接入号";
        /**
         * These three texts carry a parenthesized number inside the string, so the user sees that
         * number as part of the message.
         */
        public static final String ERROR_CONFERENCE_CREATE_NOT_INIT = "会议创建失败,未初始化(-5)";
        public static final String ERROR_CONFERENCE_CREATE_NONE_IDLE = "会议创建失败,非空闲状态(-2)";
        public static final String ERROR_CONFERENCE_CREATE_NOT_CONNECTED = "会议创建失败,未连接成功(-3)";
        
    //邀请会议成员
        public static final String ERROR_USER_ID_FAILED = "用户id为空";
        public static final String ERROR_MEMBER_ID_FAILED = "成员id为空";
        public static final String ERROR_INVITE_MEMBER_FAILED_DEFAULT = "邀请会议成员失败";
        public static final String ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE = "邀请会议成员失败，参数校检失败";
        public static final String ERROR_INVITE_MEMBER_FAILED_DOWNLOAD_FAILED = "邀请会议成员失败，下载失败";
        public static final String ERROR_INVITE_MEMBER_FAILED_DATA_PARSE = "解析出错";
        public static final String ERROR_INVITE_MEMBER_FAILED_NO_RESULT = "邀请会议成员失败，无返回值";
        public static final String ERROR_INVITE_MEMBER_FAILED_CONFERENCE_NOT_EXIST = "邀请会议成员失败,指定的会议不存在 ";
        public static final String ERROR_INVITE_MEMBER_FAILED_OUTOF_RANGE = "邀请会议成员失败,会议成员人数达到最大值 ";
        
    //剔除会议成员
        public static final String ERROR_KICK_MEMBER_FAILED_DEFAULT = "剔除会议成员失败";
        public static final String ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE = "剔除会议成员失败，参数校检失败";
        public static final String ERROR_KICK_MEMBER_FAILED_DOWNLOAD_FAILED = "剔除会议成员失败，下载失败";
        /**
         * Same text as ERROR_INVITE_MEMBER_FAILED_DATA_PARSE, so the message alone cannot tell an
         * invite parse failure from a kick parse failure.
         */
        public static final String ERROR_KICK_MEMBER_FAILED_DATA_PARSE = "解析出错";
        public static final String ERROR_KICK_MEMBER_FAILED_NO_RESULT = "剔除会议成员失败，无返回值";
        public static final String ERROR_KICK_MEMBER_FAILED_NO_PERMISSION = "剔除会议成员失败，只有会议创建者才有权限";
        
    }
    
}
