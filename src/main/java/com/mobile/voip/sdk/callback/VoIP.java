/*
 * Groups SDK listener interfaces and two enums under one holder class. Several listeners extend
 * broader callback interfaces and add their own overloads, so an implementer must supply both the
 * inherited and the added methods. The enums translate between integer codes and constants in both
 * directions, and unknown input falls back to the first constant.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.Member;

import java.util.List;

public class VoIP {
    public interface OnNetChangedListener {
        void onConnected();
        void onDisConnected();
    }

    /**
     * Adds no-argument alerting, proceeding and answered methods beside the inherited callId
     * versions, so an implementer must supply both sets.
     */
    public interface OnCallStateListener extends VoIPCallStateCallBack {
        void onCallAnswered();
        void onCallReleased();
        void onMakeCallFailed(int type);
        void onCallProceeding();
        void onCallAlerting();
    }

    public interface OnConferenceCallBack {
        void onError(int code, String msg);
        void onSuccess(Object msg);
    }

    public interface CallBack {
        void onSuccess();
        void onFailed(int errorCode, String errorMsg);
    }

    /**
     * Adds a caller-only overload beside the inherited method that takes caller, call type and
     * call id.
     */
    public interface OnInComingCallListener extends VoIPInComingCallListener {
        void onInComingCall(String fromId);
    }

    public interface OnConferenceEndListener extends VoIPMsgCallBack {
        void onEnd(String confId);
    }

    public interface OnMemberUpdatedListener extends VoIPMsgCallBack {
        void onKicked(String confId, String uid);
        void onResult(String confId, List<Member> memberList);
    }

    /**
     * Each constant's integer code appears three times: in its constructor argument, in fromInt
     * and in toInt. A new or changed code therefore needs all three edits.
     */
    public enum CallType {
        CALLTYPE_1V1_AUDIO(0),
        CALLTYPE_1V1_VIDEO(1),
        CALLTYPE_CONFERENCE_AUDIO(2),
        CALLTYPE_CONFERENCE_VIDEO(3),
        CALLTYPE_1V1_AUDIO_IMS(20),
        CALLTYPE_1V1_VIDEO_IMS(21);

        private final int nativeInt;

        CallType(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        /**
         * Prints the input to standard output, then maps it. The default label shares case 0, so
         * an unlisted value such as 7 or -1 yields CALLTYPE_1V1_AUDIO rather than an exception.
         */
        public static CallType fromInt(int value) {
            System.out.println("value:" + value);
            switch (value) {
                default:
                case 0: return CallType.CALLTYPE_1V1_AUDIO;
                case 1: return CallType.CALLTYPE_1V1_VIDEO;
                case 2: return CallType.CALLTYPE_CONFERENCE_AUDIO;
                case 3: return CallType.CALLTYPE_CONFERENCE_VIDEO;
                case 20: return CallType.CALLTYPE_1V1_AUDIO_IMS;
                case 21: return CallType.CALLTYPE_1V1_VIDEO_IMS;
            }
        }

        /**
         * Maps through its own switch, mirroring fromInt, so toInt(fromInt(20)) returns 20. A null
         * argument throws NullPointerException at the switch.
         */
        public static int toInt(CallType p) {
            switch (p) {
                default:
                case CALLTYPE_1V1_AUDIO: return 0;
                case CALLTYPE_1V1_VIDEO: return 1;
                case CALLTYPE_CONFERENCE_AUDIO: return 2;
                case CALLTYPE_CONFERENCE_VIDEO: return 3;
                case CALLTYPE_1V1_AUDIO_IMS: return 20;
                case CALLTYPE_1V1_VIDEO_IMS: return 21;
            }
        }
    }

    public enum ConnectionFailReason {
        ConnectionFail_Unknown(0),
        ConnectionFail_GetLocalIP(1),
        ConnectionFail_RecvError(2),
        ConnectionFail_RecvLenZero(3),
        ConnectionFail_NewSocket(4),
        ConnectionFail_Connect(5),
        ConnectionFail_SendError(6);

        private final int nativeInt;

        ConnectionFailReason(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        /**
         * Follows the same rule as CallType.fromInt: the value is printed first, and anything
         * outside 0 to 6, such as 9, becomes ConnectionFail_Unknown.
         */
        public static ConnectionFailReason fromInt(int value) {
            System.out.println("value:" + value);
            switch (value) {
                default:
                case 0: return ConnectionFailReason.ConnectionFail_Unknown;
                case 1: return ConnectionFailReason.ConnectionFail_GetLocalIP;
                case 2: return ConnectionFailReason.ConnectionFail_RecvError;
                case 3: return ConnectionFailReason.ConnectionFail_RecvLenZero;
                case 4: return ConnectionFailReason.ConnectionFail_NewSocket;
                case 5: return ConnectionFailReason.ConnectionFail_Connect;
                case 6: return ConnectionFailReason.ConnectionFail_SendError;
            }
        }

        /**
         * Inverts fromInt for every listed constant. A null argument throws NullPointerException,
         * because switching on a null enum does.
         */
        public static int toInt(ConnectionFailReason p) {
            switch (p) {
                default:
                case ConnectionFail_Unknown: return 0;
                case ConnectionFail_GetLocalIP: return 1;
                case ConnectionFail_RecvError: return 2;
                case ConnectionFail_RecvLenZero: return 3;
                case ConnectionFail_NewSocket: return 4;
                case ConnectionFail_Connect: return 5;
                case ConnectionFail_SendError: return 6;
            }
        }
    }
}
