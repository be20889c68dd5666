/*
 * Runs a GPU face-beauty filter in place over RGBA frames held in one shared direct ByteBuffer. A
 * caller gets the buffer from CreateByteBuffer for a frame size, fills it with ARGB_8888 pixels
 * and calls faceSmooth, which copies the buffer into a same-sized Bitmap, filters it through
 * GPUImage and writes the result back into the same buffer. The constructor takes its Context from
 * the native GetFaceContext and decodes three overlay PNGs from the app files directory, and the
 * Get*ByteBuffer methods turn each one into a direct pixel buffer. FinishFaceSmooth drops every
 * reference.
 */
package org.sysalia.videoengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mobile.voip.sdk.api.utils.MyLogger;

import java.nio.ByteBuffer;

import org.sysalia.jp.co.cyberagent.android.gpuimage.GPUImage;
import org.sysalia.jp.co.cyberagent.android.gpuimage.GPUImageFaceBeautyFilter;

public class FaceWhitenAndSmooth
{
    private final static MyLogger sLogger = MyLogger.getLogger("MediaEngine-VideoCaptureAndroid");
    private static native Context       GetFaceContext();
    private GPUImage gpuimage = null;
    private GPUImageFaceBeautyFilter faceBeautyFilter = null;
    public Context context =null;
    private Bitmap bitmap = null;
    private Bitmap processedData = null;
    private ByteBuffer byteBuffer = null;
    private int framewidth;
    private int frameheight;
    /**
     * Shared 20-int array handed out by FaceDetect; every call returns this same instance.
     */
    private int faceParam[] = new int[20];
    private Bitmap glassBitmap = null;
    private ByteBuffer glassBuffer = null;
    private Bitmap rabbitBitmap = null;
    private ByteBuffer rabbitBuffer = null;
    private Bitmap maskBitmap = null;
    private ByteBuffer maskBuffer = null;
    private int Scale = 0;

    public FaceWhitenAndSmooth ()
    {
        context = GetFaceContext();
        gpuimage = new GPUImage(context);
        faceBeautyFilter = new GPUImageFaceBeautyFilter();
        faceBeautyFilter.init();
        glassBitmap = BitmapFactory.decodeFile(context.getFilesDir()+"/glass.png");
        rabbitBitmap = BitmapFactory.decodeFile(context.getFilesDir()+"/rabbit.png");
        maskBitmap = BitmapFactory.decodeFile(context.getFilesDir()+"/mask.png");
    }

    public void FinishFaceSmooth ()
    {
        gpuimage = null;
        faceBeautyFilter = null;
        bitmap = null;
        processedData = null;
        byteBuffer = null;
        context = null;
        glassBuffer = null;
        rabbitBuffer = null;
        maskBuffer = null;
        glassBitmap = null;
        rabbitBitmap = null;
        maskBitmap = null;
        faceParam = null;
    }

    public void CopyByteBufferToBitmap() {
        if (byteBuffer == null)
            return;
        // copyPixelsFromBuffer reads from the current position, and an earlier copy leaves the
        // position at the end, so it is reset to 0 first.
        byteBuffer.rewind();
        bitmap.copyPixelsFromBuffer(byteBuffer);
    }
    /**
     * Refreshes the bitmap from the buffer and returns faceParam; any exception from the copy is
     * printed and swallowed, so the array is still returned.
     */
    public int[] FaceDetect()
    {
       try {
            CopyByteBufferToBitmap();
        }
        catch (Exception e) { e.printStackTrace();}
        return faceParam;
    }
    public Bitmap CreateBitmap (int width,int height)
    {
        framewidth = width;
        frameheight = height;
        bitmap = Bitmap.createBitmap(framewidth, frameheight, Bitmap.Config.ARGB_8888);
        return bitmap;
    }
    public ByteBuffer CreateByteBuffer (int width, int height, int need_rotation)
    {
        // The old bitmap and buffer are always dropped, so a buffer returned by an earlier call is
        // no longer the one faceSmooth reads and writes.
        if(bitmap!=null)
        {
            bitmap = null;
        }
        if(byteBuffer!=null)
        {
            byteBuffer = null;
        }
        if(bitmap == null)
        {
            bitmap = CreateBitmap(width,height);
            // Four bytes per ARGB_8888 pixel, so 640x480 gives 1,228,800 bytes, exactly what
            // copyPixelsFromBuffer needs for the bitmap.
            byteBuffer = ByteBuffer.allocateDirect(width * height * 4);
            Scale = need_rotation;
        }
        return byteBuffer;
    }

    public ByteBuffer GetGlassByteBuffer()
    {
        if(glassBitmap!=null) {
            // The first call copies the decoded image into a new direct buffer and releases the
            // bitmap; later calls find the bitmap null and return that same buffer. If the PNG
            // failed to decode, the result is null. The rabbit and mask getters follow the same
            // pattern.
            glassBuffer = ByteBuffer.allocateDirect(glassBitmap.getWidth() * glassBitmap.getHeight() * 4);
            if (glassBuffer != null) {
                glassBuffer.rewind();
                glassBitmap.copyPixelsToBuffer(glassBuffer);
                glassBitmap = null;
            }
        }
        return glassBuffer;
    }
    public ByteBuffer GetRabbitByteBuffer()
    {
        if(rabbitBitmap!=null) {
            rabbitBuffer = ByteBuffer.allocateDirect(rabbitBitmap.getWidth() * rabbitBitmap.getHeight() * 4);
            if (rabbitBuffer != null) {
                rabbitBuffer.rewind();
                rabbitBitmap.copyPixelsToBuffer(rabbitBuffer);
                rabbitBitmap = null;
            }
        }
        return rabbitBuffer;
    }
    public ByteBuffer GetMaskByteBuffer()
    {
        if(maskBitmap!=null) {
            maskBuffer = ByteBuffer.allocateDirect(maskBitmap.getWidth() * maskBitmap.getHeight() * 4);
            if (maskBuffer != null) {
                maskBuffer.rewind();
                maskBitmap.copyPixelsToBuffer(maskBuffer);
                maskBitmap = null;
            }
        }
        return maskBuffer;
    }
    public int faceSmooth()
    {
        CopyByteBufferToBitmap();

        // Tells the filter the frame size before the image is set, so it renders at the size
        // CreateByteBuffer allocated.
        faceBeautyFilter.onOutputSizeChanged(framewidth, frameheight);
        gpuimage.setImage(bitmap);
        gpuimage.setFilter(faceBeautyFilter);
        processedData = gpuimage.getBitmapWithFilterApplied();
        // Rewinding makes the filtered pixels overwrite the input frame from byte 0, so the caller
        // reads the result in the buffer it supplied.
        byteBuffer.rewind();
        processedData.copyPixelsToBuffer(byteBuffer);
        return 0;
    }

}
