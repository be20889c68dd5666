/*
 * Holds process-wide static video settings: codec types, resolution levels, YUV and UV order,
 * preview mirroring and device support. SetVideoCallParam picks these from the device model and
 * product strings, then from ProvinceCode. SetProvinceCode must run before SetVideoCallParam for
 * the province rules to apply; otherwise the default "33" is used.
 */
package org.sysalia.videoengine;

import android.os.Build;

import com.mobile.voip.sdk.constants.VoIPConstant;

public class VideoConfig {
    public static boolean ClientType = VoIPConstant.DEVICE_TYPE_TV; //false = handheld, true = tv
    public static int VideoEncoderType = 2; // 1080P 编码器类型，0=软编解码，1=硬编码（非surface libstagefrightcodec），2=硬件编码（surface vpu）
    public static int VideoDecoderType = 2; // 1080P 解码器类型，0=软编解码，1=硬编码（非surface libstagefrightcodec），2=硬件编码（surface vpu）
    public static int VideoResolutionType1V1 = 1; // 视频分辨率，0=270P，1=720P，2=1080P
    public static int VideoResolutionTypeConference = 1; // 视频分辨率，0=270P，1=720P
    public static boolean HW264_ENCODE_SURFACE = true; // 是否使用surface传输编码的码流
    public static boolean HW264_ENCODE_SEMIYUV = false; // p1 确定编码所需要的YUV数据格式
    public static int YUVFormat = 19; // surfaceview when HW264_ENCODE_SEMIYUV = false，otherwhite = 21; 20 or 21
    public static int UVFormat = UVOrder.VU; // U/V uvOrderUV = 0, uvOrderVU = 1,
    public static boolean LocalPreviewMirror = true; // 本地预览是否镜像
    public static String ProvinceCode = "33";
    public static boolean isVideoComunicationSupport = false;// 设备是否支持音视频
    public static int VideoCaptureType = 0; // 摄像头输出的数据种类，0=nv21；1=i420
    public static boolean isSetVideoConfig = false;

    /**
     * Values for UVFormat; the default is VU.
     */
    public static class UVOrder {
        public static int UV = 0;
        public static int VU = 1;
    }

    public static void PullVideoConfigFromServer() {

    }

    public static void PushVideoConfig2Server() {

    }

    public static void SetProvinceCode(String code) {
        // Keeps the first two characters; a code shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException.
        ProvinceCode = code.substring(0, 2);
    }
    public static void SetVideoCallParam() {

    	VideoResolutionTypeConference = 1;
        // The branches are tested in order and only the first match applies, so a model matching
        // several patterns gets the earlier settings.
        if (Build.MODEL.equals("dolphin")) {//终端类型
            VideoResolutionType1V1 = 1;
            VideoEncoderType = 2;
            VideoDecoderType = 1;
            HW264_ENCODE_SURFACE = false;
            isVideoComunicationSupport = true;
            YUVFormat = 21;
        } else if (Build.MODEL.contains("UNT400") || Build.MODEL.contains("MG100-U3")) {//终端类型
        	VideoResolutionType1V1 = 2;
            VideoEncoderType = 2;
            VideoDecoderType = 2;
            HW264_ENCODE_SURFACE = false;
            isVideoComunicationSupport = true;
            YUVFormat = 19;
        } else if (Build.PRODUCT.contains("Hi3798MV100") || Build.PRODUCT.contains("kylin32") || Build.MODEL.contains("IP906H_5801") || Build.MODEL.contains("iS-X3")) {//终端类型
        	VideoResolutionType1V1 = 2;
            VideoEncoderType = 2;
            VideoDecoderType = 2;
            HW264_ENCODE_SURFACE = true;
            isVideoComunicationSupport = true;
            YUVFormat = 19;
        } else if (Build.MODEL.contains("Q5")) {//终端类型
            VideoResolutionType1V1 = 2;
            VideoEncoderType = 2;
            VideoDecoderType = 2;
            HW264_ENCODE_SURFACE = false;
            isVideoComunicationSupport = true;
            YUVFormat = 19;
        } else {//默认
            VideoResolutionType1V1 = 1;
            VideoEncoderType = 0;
            VideoDecoderType = 1;
            HW264_ENCODE_SURFACE = false;
            isVideoComunicationSupport = false;
            YUVFormat = 19;
        }


    	// Province "14" turns off preview mirroring for a wider set of models than the other
    	// provinces; mirroring is never set back to true here.
    	if (ProvinceCode.equals("14")) {//省份编码
    		if(Build.MODEL.equals("EC6108V9U_3G")||Build.MODEL.contains("MG100-U")||Build.MODEL.equals("IP906H_5801") || Build.MODEL.equals("M101_UM5_SX") ||  Build.MODEL.equals("EC6108V9")){
    			LocalPreviewMirror = false;
    		}
    	}else {
    		if(Build.MODEL.equals("EC6108V9U_3G") || Build.MODEL.equals("EC6108V9") || Build.MODEL.contains("iS-X3")){
    			LocalPreviewMirror = false;
    		}
    	}

    	// Runs last, so iS-X3 ends with YUVFormat 21 even though its model branch set 19.
    	if(Build.MODEL.contains("iS-X3")||Build.MODEL.equals("dolphin")){
    		YUVFormat = 21;
    	}
    }

    public static void setVideoConfig(boolean flag){
        isSetVideoConfig = flag;
    }
}
