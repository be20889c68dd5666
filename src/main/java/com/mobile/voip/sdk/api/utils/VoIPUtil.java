/*
 * Probes camera and microphone hardware by actually opening each device and releasing it again.
 * hasCamera checks the back camera, then the front one, through the legacy Camera API.
 * isCameraAvailable uses camera2 only on API 21+ when VoIPConstant.DEVICE_TYPE_TV is set, and the
 * legacy API otherwise. isMicAvailable records a short sample.
 */
package com.mobile.voip.sdk.api.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;

import com.mobile.voip.sdk.constants.VoIPConstant;

import org.sysalia.voiceengine.WebRtcAudioRecord;

public class VoIPUtil {
	private static final MyLogger logger = MyLogger.getLogger("VoIPInit");

	@SuppressWarnings("deprecation")
	private static boolean hasCameraFacing(int facing) {
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			// Returns at the first camera with the wanted facing, so later cameras with that
			// facing are never tried. Opening it is the real test, and a failed open gives false.
			if (facing == cameraInfo.facing) {
				Camera camera = null;
				try {
					camera = CameraUtil.open(i);
				} catch (Exception e) {
					logger.e("open camera Error , " + e.getMessage());
					return false;
				}
				if (null != camera) {
					camera.release();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 摄像头
	 * 是否有摄像头
	 * 
	 * @return the bool
	 */
	public static boolean hasCamera() {
		return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK) || hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static boolean isCameraAvailable(Context ctx) {
		if (Build.VERSION.SDK_INT >= 21 && VoIPConstant.DEVICE_TYPE_TV) {
			try {
				CameraManager cameraManager = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
				logger.e("isCameraAvailable, CameraManager camera nums: " + cameraManager.getCameraIdList().length);
				if (cameraManager.getCameraIdList().length < 1)
					return false;

				// Opens IDs built from the loop index, from 0 to count-1, asynchronously. True is
				// returned once the requests are issued, without waiting for onOpened or onError.
				// Those run on the calling thread's looper through new Handler(), so a thread
				// without a looper throws there and the method returns false.
				for (int i = 0; i < cameraManager.getCameraIdList().length; i++) {
					cameraManager.openCamera(String.valueOf(i), new CameraDevice.StateCallback() {
						@Override
						public void onOpened(CameraDevice camera) {
							logger.e("camera, Opened success");
							camera.close();
						}

						@Override
						public void onError(CameraDevice camera, int error) {
							logger.e("camera, onError ");
						}

						@Override
						public void onDisconnected(CameraDevice camera) {
							logger.e("camera, onDisconnected ");
						}
					}, new Handler());
				}
				return true;

			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} else {
			if (Camera.getNumberOfCameras() < 1) {
				logger.e("isCameraAvailable, there is no camera found");
				return false;
			}

			Camera camera = null;
			try {
				camera = CameraUtil.open(Camera.CameraInfo.CAMERA_FACING_BACK);
				// Writing the camera's own parameters back makes a driver that rejects them throw
				// here, which counts as unavailable.
				camera.setParameters(camera.getParameters());
			} catch (Exception e) {
				logger.e("open camera Error , " + e.getMessage());
				return false;
			}
			if (null != camera) {
				camera.release();
			}
			return true;
		}

	}

	/**
	 * 麦克风
	 * 
	 * @return
	 */
	public static boolean isMicAvailable() {

		WebRtcAudioRecord audioRecordmgr = new WebRtcAudioRecord();
		// The source is VOICE_COMMUNICATION at 44100 Hz. A return of -1 from InitRecording or
		// StartRecording means failure.
		if (-1 == audioRecordmgr.InitRecording(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 44100)) {
			logger.e("isMicAvaliable ,Failed to init audio record");
			return false;
		}

		if (-1 == audioRecordmgr.StartRecording()) {
			logger.e("isMicAvaliable ,Failed to start audio record");
			return false;
		}

		// A read that returns under 100 counts as no microphone data. Recording is stopped on both
		// outcomes.
		if (100 > audioRecordmgr.RecordAudio(100)) {
			logger.e("isMicAvaliable ,Failed to get audio record data");
			audioRecordmgr.StopRecording();
			return false;
		} else {
			logger.e("isMicAvaliable , already get the audio record data");
			audioRecordmgr.StopRecording();
			return true;
		}
	}

}
