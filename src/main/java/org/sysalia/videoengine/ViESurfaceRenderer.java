/*
 * Draws decoded video frames onto an Android SurfaceView through a 16-bit RGB_565 bitmap.
 * CreateByteBuffer (or CreateBitmap) must run first to size the bitmap and set the source
 * rectangle; the surface callbacks set the destination rectangle from the surface size.
 * DrawByteBuffer copies the pixel buffer into the bitmap and calls DrawBitmap. DrawBitmap locks
 * the canvas, paints black, then draws the frame cropped to fill the view or fitted inside it. The
 * two rectangles are recomputed only when isViewSizeChanged is set. Drawing and surfaceDestroyed
 * share the object lock, so once bExit_ is set no further frame is drawn.
 */
package org.sysalia.videoengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Process;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mobile.voip.sdk.constants.VoIPConstant;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class ViESurfaceRenderer implements SurfaceHolder.Callback{
    private SurfaceHolder surfaceHolder;			//surface holder
    private Bitmap bitmap = null;
    private ByteBuffer byteBuffer = null;
    private Canvas canvas;                          // 画布

    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * Part of the source bitmap actually drawn in crop-to-fill mode; cached until
     * isViewSizeChanged is set again.
     */
    private Rect srcRectact = new Rect();

    /**
     * Fractions of the surface size; changeDestRect uses only the right and bottom values, so the
     * defaults of 1 cover the whole surface.
     */
    private float dstTopScale =0 , dstBottomScale = 1, dstLeftScale=0, dstRightScale=1;
    private static final String TAG = "MediaEngine-JC";

    private boolean bExit_ = false;
    /**
     * Chosen again on every frame while renderType_ is 0: 0 crops to fill the view, 1 fits the
     * whole frame with black margins.
     */
    private int framescalemode_ = 0;
    private int renderType_ = 0;
    /**
     * When set, DrawByteBuffer paints the bitmap black instead of copying frame data.
     */
    private boolean black;

    // 绘制工具
    private Paint paint = null;
    private Paint bgPaint = null;

    /**
     * Set when the bitmap or surface size changes, so DrawBitmap rebuilds srcRectact or
     * drawDstRect on the next frame.
     */
    private boolean isViewSizeChanged = false;
    /**
     * Destination area for fit mode, narrower or shorter than dstRect so the margins stay black.
     */
    private Rect drawDstRect = new Rect();

    public ViESurfaceRenderer(SurfaceView view){
        // 初始化 surfaceHolder
        surfaceHolder = view.getHolder();
        // Without a holder, no callback is registered and the paints stay null.
        if(surfaceHolder==null)return;

        Log.e(TAG,"ViESurfaceRenderer(),view:"+view.toString());
        if(VoIPConstant.DEVICE_TYPE_TV){
            framescalemode_ = 0;
        }

        // Registers the surface callbacks, which fill dstRect and control bExit_.
        surfaceHolder.addCallback(this);

     // 初始化绘制工具
        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        bgPaint = new Paint();
        bgPaint.setColor(Color.BLACK);
        bgPaint.setStyle(Paint.Style.FILL);

    }

    private void changeDestRect(int in_width, int in_height) {
        dstRect.left = 0;
        dstRect.top = 0;
        // Example: a 1280-pixel-wide surface with dstRightScale 0.5 gives right = 640.
        dstRect.right = (int) (dstRect.left + in_width * dstRightScale	);
        dstRect.bottom = (int) (dstRect.top	+ in_height * dstBottomScale);
    }

    private void saveBitmapToJPEG(int begin, int end) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); //把图片压缩到输出流
        try {
            FileOutputStream fos = new FileOutputStream(String.format("/sdcard/render_%d.jpg", System.currentTimeMillis()));
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {

        }
    }

    public Bitmap CreateBitmap(int width,int height){
    	// 首次创建位图时，将线程优先级调高
        if(bitmap==null)
        	try {
        		// Raised only when no bitmap exists yet, so only the first allocation on a thread
        		// changes its priority; a failure is ignored.
        		Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);

            } catch (Exception e) {
            }

    	// RGB_565 uses two bytes per pixel, the size CreateByteBuffer allocates.
    	bitmap = Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565); //16bit
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.bottom = height;
        srcRect.right = width;
        // Forces DrawBitmap to recompute its cached rectangles for the new source size.
        isViewSizeChanged = true;
        return bitmap;
    }

    public ByteBuffer CreateByteBuffer(int width,int height){

    	if(bitmap != null){
    		bitmap = null;
    	}
    	if(byteBuffer != null){
    		byteBuffer = null;
    	}

    	if(bitmap == null){
    		bitmap = CreateBitmap(width,height);
    		// Example: 640x480 gives 640*480*2 = 614400 bytes, exactly one RGB_565 frame for
    		// copyPixelsFromBuffer.
    		byteBuffer = ByteBuffer.allocateDirect(width * height * 2); // RGB565，每像素 2 字节
    	}
		return byteBuffer;
    }


    public void DrawBitmap() {

        if(bitmap==null) return;

        if(dstRect.width()<=0 || dstRect.height()<=0)return;
        // On TV devices a frame is skipped unless the integer quotients of source over destination
        // width and height are equal; e.g. 1280x720 on 1920x1080 gives 0 and 0, so it draws.
        if(VoIPConstant.DEVICE_TYPE_TV==true && ( srcRect.width()/dstRect.width()!= srcRect.height()/dstRect.height() ) ) return;

        // Holds the same lock as surfaceDestroyed, so the surface is not drawn to while it is
        // being torn down.
        synchronized (this) {
            // 如果线程已经退出，就不画图
            if (bExit_) return;

            try {
                this.canvas = this.surfaceHolder.lockCanvas(null);// 锁定 canvas，其它线程无法操作 canvas
                if (canvas != null) {

                    // Paints the destination black first, so fit-mode margins and unfilled areas
                    // show black.
                    canvas.drawRect(dstRect,bgPaint);

                    if(renderType_ == 0){
                    	// Same orientation on both sides (both landscape or both portrait) picks
                    	// cropping; otherwise, including square sizes, picks fitting.
                    	if((srcRect.width() > srcRect.height() && dstRect.width() > dstRect.height()) ||
                    		(srcRect.width() < srcRect.height() && dstRect.width() < dstRect.height())){
                    		framescalemode_ = 0;
                    	}else{
                    		framescalemode_ = 1;
                    	}

                    	if(framescalemode_ == 0){
                            if(isViewSizeChanged){
                                // 全屏模式源图像矩形,考虑是否裁剪
                                if ((srcRect.width() * dstRect.height() / dstRect.width()) < srcRect.height()) {
                                    //裁剪上下边框 渲染获得等比例适合视图显示的源图像矩形（相对于 dstRect 比例）
                                    srcRectact.left = srcRect.left;
                                    srcRectact.right = srcRect.right;
                                    // Example: source 640x480 on a 1280x720 view needs
                                    // 640*720/1280 = 360 rows, so 60 rows are cut from top and
                                    // bottom: top 60, bottom 420.
                                    srcRectact.top = srcRect.top+(srcRect.height() - (srcRect.width() * dstRect.height() / dstRect.width()))/2;
                                    srcRectact.bottom = srcRect.bottom-(srcRect.height() - (srcRect.width() * dstRect.height() / dstRect.width()))/2;
                                }else{
                                    // 裁剪内容左右边沿
                                    srcRectact.left = srcRect.left+(srcRect.width() - (srcRect.height() * dstRect.width() / dstRect.height()))/2;
                                    // Same idea horizontally: the source width visible at the
                                    // view's ratio is height*dstW/dstH, and half the surplus is
                                    // cut from each side.
                                    srcRectact.right = srcRect.right-(srcRect.width() - (srcRect.height() * dstRect.width() / dstRect.height()))/2;
                                    srcRectact.top = srcRect.top;
                                    srcRectact.bottom = srcRect.bottom;

                                }
                                isViewSizeChanged = false;
                            }
                            canvas.drawBitmap(bitmap,srcRectact, dstRect,null);

                    	}else if(framescalemode_ == 1){
                            if(isViewSizeChanged){
                                // 原始模式，等比缩放
                                float bitmap_scale = (float) srcRect.width() / srcRect.height();
                                float view_scale = (float) dstRect.width() / dstRect.height();
                                drawDstRect.left = 0;
                                drawDstRect.top = 0;
                                drawDstRect.right = dstRect.width();
                                drawDstRect.bottom = dstRect.height();
                                if (bitmap_scale < view_scale) {
                                    // 左右留边：按视图比例换算的源图像宽度
                                    int newWidth = (drawDstRect.width() * srcRect.height()/ drawDstRect.height()) ;

                                    // Example: source 480x640 on 1280x720 gives newWidth 1137,
                                    // left = 328*1280/1137 = 369, right = 1280 - 369 = 911.
                                    drawDstRect.left = (newWidth-srcRect.width())/2*drawDstRect.width()/newWidth;
                                    drawDstRect.right = drawDstRect.right-drawDstRect.left;

                                } else {
                                    // 上下留边：按视图比例换算的源图像高度
                                    int newHeight = drawDstRect.height()*srcRect.width()/ drawDstRect.width();
                                    // Same calculation vertically, giving equal top and bottom
                                    // margins scaled to view pixels.
                                    drawDstRect.top =(newHeight-srcRect.height())/2*drawDstRect.height()/newHeight;
                                    drawDstRect.bottom = drawDstRect.bottom-drawDstRect.top;
                                }

                                isViewSizeChanged = false;
                            }
                            canvas.drawBitmap(bitmap,srcRect, drawDstRect,null);
                    	}
                    } else {
                        // Any non-zero renderType_ stretches the whole bitmap to dstRect and
                        // ignores the aspect ratio.
                        canvas.drawBitmap(bitmap,srcRect, dstRect,null);
                    }
                }

            }catch (Exception E){
                Log.e(TAG,"DrawBitmap, error:"+ E.toString());
            } finally {
                // The canvas must be posted back whenever the lock succeeded, even after an
                // exception, or the surface stays locked.
                if (canvas != null)
                    surfaceHolder.unlockCanvasAndPost(canvas);// 如果画布锁定了，一定要解锁，释放锁，让其它线程操作
            }
        }
    }

    public void DrawByteBuffer(){
        if (byteBuffer == null) return ;
		// copyPixelsFromBuffer reads from the current position and advances it, so rewinding lets
		// each frame start at byte 0.
		byteBuffer.rewind();
		if(!black){
			bitmap.copyPixelsFromBuffer(byteBuffer);
		}else{
			bitmap.eraseColor(Color.BLACK);
		}

		DrawBitmap();
    }

    // 设置动态坐标
    public void SetCoordinates(float left, float top, float right, float bottom) {
        Log.e(TAG, "SetCoordinates "+left+ ","+top+ ":"+right+","+bottom);
        dstLeftScale = left;
        dstTopScale = top;
        dstRightScale = right;
        dstBottomScale = bottom;
    }

    public void  SetFrameRenderScaleMode(int mode){
    	framescalemode_ = mode;
    	// Any mode above 1 means black output: the mode falls back to 0 and DrawByteBuffer erases
    	// each frame to black. Example: mode 2 gives mode 0 and black true.
    	if(framescalemode_>1){
        	framescalemode_ = 0;
        	black = true;
        }else{
        	black = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        try {
            Rect dst;
            // Locks the canvas once only to read the surface frame and size dstRect before the
            // first surfaceChanged.
            Canvas canvas = surfaceHolder.lockCanvas();// 锁定 canvas，其它线程无法操作 canvas
            if (canvas != null) {
                dst = surfaceHolder.getSurfaceFrame();
                if (dst != null) {
                    changeDestRect(dst.right - dst.left, dst.bottom- dst.top);
                    Log.d(TAG,"ViESurfaceRender::surfaceCreated dst.left:"+dst.left + " dst.top:"+dst.top + " dst.right:"+dst.right + " dst.bottom:" + dst.bottom
                    +" srcRect.left:"+ srcRect.left+" srcRect.top:"+srcRect.top+" srcRect.right:"+srcRect.right + " srcRect.bottom:" + srcRect.bottom
                            + " dstRect.left:"+dstRect.left+ " dstRect.top:"+ dstRect.top +" dstRect.right:"+dstRect.right +" dstRect.bottom:"+ dstRect.bottom + ",this:"+toString());
                }
                Log.e(TAG,"ViESurfaceRender::surfaceCreated, lock canvas,this:"+toString());
                surfaceHolder.unlockCanvasAndPost(canvas);// 解锁完成以后，释放锁，让其它线程操作
            }
        }catch (Exception E){
            Log.e(TAG,"surfaceCreated,error:"+E.toString());
        }
        // Re-enables drawing after an earlier surfaceDestroyed.
        bExit_ = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int in_width,	int in_height) {
        Log.i(TAG, "ViESurfaceRender::surfaceChanged");
        changeDestRect(in_width, in_height);
        // Makes the next frame recompute its crop or margins for the new size.
        isViewSizeChanged = true;
        Log.i(TAG,
                "ViESurfaceRender::surfaceChanged in_width:" + in_width
                        + " in_height:" + in_height + " srcRect.left:"
                        + srcRect.left + " srcRect.top:" + srcRect.top
                        + " srcRect.right:" + srcRect.right
                        + " srcRect.bottom:" + srcRect.bottom
                        + " dstRect.left:" + dstRect.left + " dstRect.top:"
                        + dstRect.top + " dstRect.right:" + dstRect.right
                        + " dstRect.bottom:" + dstRect.bottom + ", this:"+this.toString());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.i(TAG,"ViESurfaceRenderer::surfaceDestroyed");
        synchronized (this) {
            // 相当于加锁
            bExit_ = true;
        }
    }


}
