/*
 * Captures the screen through MediaProjection and passes each RGBA frame to
 * CMVoIPManager.onExternalCaptureData. The expected order is to construct with density and size,
 * start the intent from GetScreenCaptureIntent, then pass its result to CreateMediaProjection.
 * That call obtains the projection, registers a stop callback and creates a virtual display that
 * mirrors the screen onto an ImageReader surface. ImageListener then receives each frame on the
 * Handler of the thread that built the display. stop releases the display and then the projection.
 */
package org.sysalia.videoengine;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.mobile.voip.sdk.api.CMVoIPManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(21)
public class ViEMediaProjection {

    private static final String TAG = "MediaEngine-JC";

    private int mDisplayWidth;
    private int mDisplayHeight;

    /**
     * Density in dpi given to the virtual display when it is created and resized.
     */
    private int mScreenDensity = 0;

    private ImageReader mImageReader;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private Surface mSurface;
    private boolean mScreenSharing;

    MediaProjectionCallback mMediaProjectionCallback = null;

    private final ReentrantLock drawLock = new ReentrantLock();
    private int renderType_ = 1;

    private int savebitmapcount = 0;

    private final Context mContext;

    public ViEMediaProjection(Context context,int densityDpi, int width, int height)
    {
        mContext = context;
        if(mProjectionManager == null)
        {
            mProjectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        mScreenDensity = densityDpi;
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    @TargetApi(21)
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            // Clearing the field means tearDownMediaProjection and surfaceDestroyed do not stop a
            // projection the system has already ended.
            mMediaProjection = null;
        }
    }
    @TargetApi(19)
    private class ImageListener implements ImageReader.OnImageAvailableListener {

        int count=0;

        public void onImageAvailable(ImageReader reader) {
            String message;
            try {
                Image image = reader.acquireNextImage();
                if (image == null) {
                    return;
                }
                Image.Plane[] planes = image.getPlanes();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // Bytes each row carries beyond the visible pixels; for example a width of 1080, a
                // pixel stride of 4 and a row stride of 4352 give 32 bytes, which is 8 extra
                // pixels and a logged new width of 1088.
                int rowPadding = rowStride - pixelStride * image.getWidth();
                savebitmapcount++;
                message = "CallActivity::onImageAvailable: " + (count++) + " " + image
                        + "\nDimension: " + image.getWidth() + "X" + image.getHeight()
                        + "\nFormat: " + image.getFormat()
                        + "\nPlanes,size:" + planes.length
                        + ",row stride:" + planes[0].getRowStride()
                        + ",pixel stride:" + planes[0].getPixelStride()
                        + "\nnew width:" + (image.getWidth() + rowPadding / pixelStride)
                        +"count:"+count;
                // The length passed is the padded row width in pixels times 4 bytes times the
                // height; with the figures above and a height of 1920 that is 1088*1920*4 =
                // 8,355,840 bytes.
                CMVoIPManager.getInstance().onExternalCaptureData(0, image.getFormat(), planes[0].getBuffer(), ((rowStride / pixelStride) * image.getHeight() * 4), image.getWidth(), image.getHeight());

                // Only frames whose counter is 301 to 319 (19 frames) are also written as PNG
                // files into the tmp folder under the app files directory, each named with the
                // current time in milliseconds.
                if(savebitmapcount>300 && savebitmapcount < 320) {
                    Log.e("media projection","begin save bitmap");
                    Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(),Bitmap.Config.ARGB_8888);

                    bitmap.copyPixelsFromBuffer(planes[0].getBuffer());

                    Bitmap bmp = null;
                    bmp = Bitmap.createBitmap(bitmap, 0, 0,
                            image.getWidth(), image.getHeight());
                    if(bmp == null)
                    {
                        Log.e("media projection","can't create bitmap");
                    }
                    if(bmp !=null) {
                        try {
                            String name = "screen_" + System.currentTimeMillis() + ".png";

                            File file = new File(name);

                            if (!file.exists()) {
                                file.mkdirs();
                            }

                            File dir = new File(mContext.getFilesDir(), "tmp");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            File f = new File(dir, name);
                            if (!f.exists()) {
                                f.createNewFile();
                                Log.e("media projection", "file create success ");
                            }
                            FileOutputStream out = null;

                            out = new FileOutputStream(f);
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();

                            Log.e("media projection", "file save success");

                        } catch (IOException e) {
                            Log.e("media projection", e.toString());
                            e.printStackTrace();
                        }
                    }
                }

                // Closing returns the image to the reader; the reader holds at most 10 images, and
                // acquireNextImage throws once that many are held.
                image.close();
            }catch (Exception e)
            {
                e.printStackTrace();
                message = "onImageAvailable: " + e;
            }

            // Logs the frame details, or the exception text when the try block failed.
            Log.i("MediaProjection",message);
        }
    }
    private class SurfaceCallbacks implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Log.i("MediaProjection","surfaceCreated");
            mSurface = surfaceHolder.getSurface();
            if (mScreenSharing) {
                MediaProjection projection = mMediaProjection;
            }
        }

        @Override
        public void surfaceChanged(
                SurfaceHolder surfaceHolder,
                int format,
                int width,
                int height) {
            mDisplayWidth = width;
            mDisplayHeight = height;
            // Keeps the virtual display in step with the new surface size; nothing happens before
            // a display exists.
            resizeVirtualDisplay();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Log.i("MediaProjection","surfaceDestroyed");
            // Stops the projection only while mScreenSharing is set; stop() clears that flag
            // first.
            if (mScreenSharing && mMediaProjection != null) {
                mMediaProjection.stop();
            }
        }
    }

    @TargetApi(21)
    private VirtualDisplay createVirtualDisplay() {
        // Log all static fields of the PixelFormat and ImageFormat classes: This may help in choosing
        // correct pixel format in mImageReader
        try {
            // Logs the id and name of every static field of PixelFormat and ImageFormat. Any
            // failure while reading a field is rethrown as a RuntimeException, which the outer
            // catch turns into a null return, so CreateMediaProjection reports false.
            List<Class> classes = Arrays.asList(new Class[]{PixelFormat.class, ImageFormat.class});
            try {
                for (Class cls : classes) {
                    Field[] fields = cls.getDeclaredFields();
                    for (Field field : fields) {
                        int modifiers = field.getModifiers();
                        if ((modifiers & Modifier.STATIC) == Modifier.STATIC) {
                            Integer type = (Integer) field.get(null);
                            String formatString = cls.getSimpleName() + "." + field.getName();
                            Log.i("media projection","format, id:"+type+",name:"+formatString);
                        }
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The reader matches the display size in RGBA_8888, the layout ImageListener forwards,
            // and holds up to 10 images.
            mImageReader = ImageReader.newInstance(mDisplayWidth, mDisplayHeight, PixelFormat.RGBA_8888, 10);
            mSurface = mImageReader.getSurface();
            // new Handler() binds to the calling thread's Looper; on a thread without one it
            // throws, and the outer catch then returns null.
            mImageReader.setOnImageAvailableListener(new ImageListener(), new Handler());
            Log.i("media projetion","createVirtualDisplay, begin, width:"+mDisplayWidth+",height:"+mDisplayHeight);
            // AUTO_MIRROR makes the virtual display show the default display's content, so frames
            // from the reader are the screen itself.
            return mMediaProjection.createVirtualDisplay(
                    "ScreenSharingDemo", //name
                    mDisplayWidth,  //width
                    mDisplayHeight, //height
                    mScreenDensity,  //density
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,//flags
                    mSurface, //surface
                    null, //callback
                    null //handler
            );
        }catch(RuntimeException e)
        {
            e.printStackTrace();
            Log.e("media projection","createVirtualDisplay: "+e);
            return null;
        }
    }

    @TargetApi(21)
    private void resizeVirtualDisplay() {
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.resize(mDisplayWidth, mDisplayHeight, mScreenDensity);
    }


    @TargetApi(21)
    private void tearDownMediaProjection() {
        if (mMediaProjection != null) {
            if(mMediaProjectionCallback!=null)
            {
                // Unregistering before stop keeps MediaProjectionCallback.onStop from firing
                // during this teardown; the field is then cleared here directly.
                mMediaProjection.unregisterCallback(mMediaProjectionCallback);
            }
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }

    /**
     * resultCode and data must be the result of the intent from GetScreenCaptureIntent. Returns
     * false when the user refused the capture or the virtual display could not be created.
     */
    public boolean CreateMediaProjection(int resultCode, Intent data)
    {
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        if (mMediaProjection == null) {
            return false;
        }
        // The callback clears mMediaProjection if the system ends the capture.
        mMediaProjectionCallback = new MediaProjectionCallback();
        mMediaProjection.registerCallback(mMediaProjectionCallback, null);
        mVirtualDisplay = createVirtualDisplay();
        if(mVirtualDisplay == null)
        {
            return false;
        }
        return true;
    }

    public Intent GetScreenCaptureIntent()
    {
        if(mProjectionManager == null)
        {
            return null;
        }
       // Returns null when the constructor could not get the projection service.
       return mProjectionManager.createScreenCaptureIntent();
    }

    @TargetApi(19)
    public void stop() {
        mScreenSharing = false;
        // The virtual display is released before the projection that backs it is stopped.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        tearDownMediaProjection();
    }

}
