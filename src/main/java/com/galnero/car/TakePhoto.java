/*
 * Takes one photo with the first back-facing camera, shows it in an editable view and forwards it
 * according to the screen that opened this one. The camera is opened and configured in
 * surfaceCreated and released in surfaceDestroyed. takePhoto starts an asynchronous capture whose
 * JPEG result arrives in onPictureTaken. mTakePhotoStatus moves from preview to processing to
 * showing, and back through retakePhoto; the back key and the buttons act on that state. An inner
 * orientation listener keeps mPhotoOrientation current so the captured bitmap can be turned
 * upright, and rotates the camera icon. Without a camera or a back camera, only a notice dialog is
 * shown.
 */
package com.galnero.car;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.List;

import tted.notitle.dialog.NoTitleDialogBuilder;

public class TakePhoto extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback, View.OnClickListener
{
    /** 相机显示 */
    private SurfaceView mSurfaceView;

    /** 相机操作对象 */
    private Camera mCamera;

    /** 拍照页面的底部功能栏 */
    private RelativeLayout mTakePhotoBar;

    /** 预览页面的底部功能栏 */
    private RelativeLayout mPreViewBar;

    /** 拍照的按钮 */
    private Button mBtnTake;

    /** 后退到上一页面的按钮 */
    private Button mBtnCancel;

    /** 取消已拍摄照片,从新拍摄 */
    private Button mBtnRetake;

    /** 使用照片 */
    private Button mBtnUse;

    /** 相机转动动画 */
    private ImageView mImgCamera;

    /** 方向监听 */
    private MyOrientationListener mOrientationListener;

    /** 照片预览缓存 */
    private WriteablePicView mImgPhoto;

    /**
     * Gesture hint image, shown with the captured photo and hidden again in preview.
     */
    private ImageView mPhotoComment;

    /**
     * Made visible when a capture starts and hidden by retakePhoto; onPictureTaken leaves it
     * visible while the photo is shown.
     */
    private RelativeLayout mPhotoLayout;

    /** 当前选用摄像头标志 */
    private int mCameraId;

    /**
     * Live camera preview. takePhoto starts only from here, and the back key leaves the screen in
     * this state.
     */
    private static final int STATUS_PREVIEW = 1;

    /**
     * Capture in progress: the take and cancel buttons are disabled and the back key does nothing.
     */
    private static final int STATUS_PROCESS_PHOTO = 2;

    /**
     * Captured photo on screen: the back key first undoes edits, then returns to preview.
     */
    private static final int STATUS_SHOW_PHOTO = 3;

    /** 当前拍照状态 */
    private int mTakePhotoStatus;

    /** 拍照的来源视图 */
    private String mPreViewName;

    /** 起始位置信息(用于返回) */
    private PlaceInfo mOriginalPlaceInfo = null;

    /** 当前位置信息(用于更新) */
    private PlaceInfo mCurrentPlaceInfo = null;

    /** 照片方向 */
    private int mPhotoOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        /***************************************************************
         * 方向监听器
         **************************************************************/
        mOrientationListener = new MyOrientationListener(TakePhoto.this);

        // Starting in preview means the back key, and so the dialog's confirm button, leaves the
        // screen.
        mTakePhotoStatus = STATUS_PREVIEW;

        // The source screen name decides both where the back key goes and what happens to the
        // photo. The main-menu path never reads the two PlaceInfo extras below.
        mPreViewName = getIntent().getStringExtra("trans_view_key");
        mOriginalPlaceInfo = getIntent().getParcelableExtra("trans_original_info_key");
        mCurrentPlaceInfo = getIntent().getParcelableExtra("trans_current_info_key");
        /***************************************************************
         * 当不支持拍照时,显示提示对话框
         **************************************************************/
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
            // In this branch no layout is set and initView never runs, so the view fields stay
            // null; onBackPressed checks mImgPhoto for null because of this.
            showNoticeDialog(R.string.take_photo_message);
        }
        else
        {
            // A negative id means no camera faces back.
            mCameraId = findFirstBackCamera();

            if (mCameraId < 0)
            {
                showNoticeDialog(R.string.take_photo_message);
            }
            else
            {
                /***************************************************************
                 * 拍照布局
                 **************************************************************/
                setContentView(R.layout.take_photo_view);

                initView();
            }
        }
    }

    @Override
    protected void onResume()
    {
        FindCarApplication appInstance = (FindCarApplication)getApplication();
        // Starts the application's shared map manager while this screen is in front; onPause stops
        // it.
        appInstance.mBaiDuMapManager.start();
        super.onResume();
        /***************************************************************
         * 方向监听生效
         **************************************************************/
        mOrientationListener.enable();
    }

    @Override
    protected void onPause()
    {
        FindCarApplication appInstance = (FindCarApplication)getApplication();
        appInstance.mBaiDuMapManager.stop();
        super.onPause();
        /***************************************************************
         * 方向监听失效
         **************************************************************/
        mOrientationListener.disable();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        /** 后退键 */
        case R.id.btn_photo_cancel:
            // Takes the same path as the hardware back key, so the result depends on
            // mTakePhotoStatus.
            onBackPressed();
            break;

        /** 拍照键 */
        case R.id.btn_photo_take:
            // This button is enabled only in preview, so a second capture cannot start while one
            // is running.
            takePhoto();
            break;

        /** 重拍键 */
        case R.id.btn_photo_retake:
            // Reachable only from the preview bar, which is visible while a photo is shown.
            retakePhoto();
            break;

        /** 使用照片按钮 */
        case R.id.btn_photo_use:
            // Also on the preview bar, so a photo has been shown before this runs.
            photoUseClick();
            break;

        default:
            break;
        }
    }

    /***************************************************************
     * 启动下一页面
     **************************************************************/
    private void photoUseClick()
    {
        /***************************************************************
         * 从停车记录页面启动
         **************************************************************/
        if( MainMenuActivity.MAIN_MENU_VIEW_NAME.equals(mPreViewName) )
        {
            // The bytes are taken from the view before resourceRecycle below frees its bitmap; the
            // worker thread uses only this array.
            final byte[] photoData = mImgPhoto.getDrawedBitmapData();

            Thread saveDataThread = new Thread(new Runnable()
            {
                public void run()
                {
                    // Saved with a null PlaceInfo on a separate thread, so the main menu opens
                    // without waiting for the database write.
                    Utilities.saveModifyPlaceInfoToDB(TakePhoto.this, null, photoData);
                }
            });
            saveDataThread.start();
            
            Intent listIntent = new Intent(this, MainMenuActivity.class);
            startActivity(listIntent);
            
            mImgPhoto.resourceRecycle();
            finish();
        }
        else
        {
            // For any status not listed below nothing happens, and the screen stays open.
            switch (mCurrentPlaceInfo.mStatusId)
            {
                /***************************************************************
                 * 进入编辑地点名称页
                 **************************************************************/
                case SaveModifyPlace.STATUS_MEMORY_PLACE:
                case SaveModifyPlace.STATUS_MEMORY_PLACE_MODIFY:
                case SaveModifyPlace.STATUS_MEMORY_PLACE_SAVE: {
                    Intent intent = new Intent(this, EditPlaceName.class);
                    Bundle data = new Bundle();
                    // The photo travels as a byte-array extra together with both PlaceInfo
                    // objects.
                    data.putByteArray("trans_photo_key", mImgPhoto.getDrawedBitmapData());
                    data.putParcelable("trans_original_info_key", mOriginalPlaceInfo);
                    data.putParcelable("trans_current_info_key", mCurrentPlaceInfo);

                    intent.putExtras(data);
                    startActivity(intent);
                    /***************************************************************
                     * 销毁拍照所得的图片
                     **************************************************************/
                    mImgPhoto.resourceRecycle();
                    finish();
                }                
                    break;

                /***************************************************************
                 * 1、保存更新数据到数据库
                 * 2、跳转到记忆点列表界面
                 **************************************************************/
                case SaveModifyPlace.STATUS_PARKING_PLACE_SAVE: {
                    // As in the main-menu path, the bytes are read before the view is recycled.
                    final byte[] photoData = mImgPhoto.getDrawedBitmapData();

                    Thread saveDataThread = new Thread(new Runnable()
                    {
                        public void run()
                        {
                            // Saved with the current PlaceInfo on a worker thread; MemoryPlaceList
                            // is started without waiting for it.
                            Utilities.saveModifyPlaceInfoToDB(TakePhoto.this, mCurrentPlaceInfo, photoData);
                        }
                    });
                    saveDataThread.start();
                    Intent listIntent = new Intent(this, MemoryPlaceList.class);
                    startActivity(listIntent);
                   
                    mImgPhoto.resourceRecycle();
                    finish();
                }
                    break;

                default:
                    break;
            }
        }
    }

    /***************************************************************************
     * 功    能:捕捉后退键,根据状态变量的不同选择返回的页面 
     ***************************************************************************/
    @Override
    public void onBackPressed()
    {
        /***************************************************************
         * 在预览状态
         **************************************************************/
        if (mTakePhotoStatus == STATUS_PREVIEW)
        {
            // Chosen below from the source screen, then started after the bitmap is released.
            Intent intent = null;
            /***************************************************************
             * 当是从主界面按下拍照按钮时,直接返回主界面
             **************************************************************/
            if( MainMenuActivity.MAIN_MENU_VIEW_NAME.equals(mPreViewName) )
            {
                intent = new Intent(this, MainMenuActivity.class);
            }
            else
            {
                // Returning to SaveModifyPlace hands back both PlaceInfo objects this screen was
                // given.
                intent = new Intent(this,SaveModifyPlace.class);
                Bundle data = new Bundle();
                data.putParcelable("trans_original_info_key", mOriginalPlaceInfo);
                data.putParcelable("trans_current_info_key", mCurrentPlaceInfo);

                intent.putExtras(data);
            }
            /***************************************************************
             * 销毁加载的位图
             **************************************************************/
            if (mImgPhoto != null)
            {
                mImgPhoto.resourceRecycle();
            }

            startActivity(intent);
            finish();
        }
        /***************************************************************
         * 在图片显示状态
         **************************************************************/
        else if (mTakePhotoStatus == STATUS_SHOW_PHOTO)
        {
            /***************************************************************
             * 当没有涂写痕迹时,从新回到预览状态
             **************************************************************/
            if (!mImgPhoto.unDo())
            {
                retakePhoto();
            }
        }
    }

    /***************************************************************************
     * 功    能:重新拍照 
     ***************************************************************************/
    private void retakePhoto()
    {
        /***************************************************************
         * 更改拍照状态为预览状态,从而以便按下拍照键后执行拍照操作,
         * 其他按钮按下时不应该进行任何操作
         **************************************************************/
        mTakePhotoStatus = STATUS_PREVIEW;
        // Android's camera stops its preview after takePicture, so the preview is restarted here
        // before the live view shows again.
        mCamera.startPreview();
        /***************************************************************
         * 隐藏预览控制栏
         **************************************************************/
        mPreViewBar.setVisibility(View.INVISIBLE);
        // Hides the layout that takePhoto showed during capture.
        mPhotoLayout.setVisibility(View.INVISIBLE);
        /***************************************************************
         * 隐藏图片显示
         **************************************************************/
        mImgPhoto.setVisibility(View.INVISIBLE);
        mPhotoComment.setVisibility(View.INVISIBLE);
        /***************************************************************
         * 从新使背景的按键可按
         **************************************************************/
        mBtnTake.setEnabled(true);
        mBtnCancel.setEnabled(true);
        /***************************************************************
         * 显示拍照控制栏
         **************************************************************/
        mTakePhotoBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera)
    {
        // When data is null, no bitmap is set, but the status and views below still switch to the
        // photo display.
        if (data != null)
        {
            // Decodes the JPEG bytes into a bitmap at the full picture size.
            Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);

            /***************************************************************
             * 修正照片方向
             **************************************************************/
            if (mPhotoOrientation > 0)
            {
                Matrix matrix = new Matrix();
                matrix.setRotate(mPhotoOrientation);

                int w = photo.getWidth();
                int h = photo.getHeight();
                // Creates a new bitmap rotated by the matrix; for 90 or 270 its width and height
                // are swapped, and filtering smooths the result.
                photo = Bitmap.createBitmap(photo, 0, 0, w, h, matrix, true);
            }

            if (photo != null)
            {
                // The display rect is computed from the dimensions after rotation.
                Rect rect = resizeImageViewSize(photo.getWidth(), photo.getHeight());
                mImgPhoto.setImageBitmap(photo, rect);
            }
        }

        // Set even when data was null, so the photo view and the preview bar appear either way.
        mTakePhotoStatus = STATUS_SHOW_PHOTO;

        mImgPhoto.setVisibility(View.VISIBLE);

        mPhotoComment.setVisibility(View.VISIBLE);
        /***************************************************************
         * 显示预览控制栏,隐藏拍照控制栏
         **************************************************************/
        mPreViewBar.setVisibility(View.VISIBLE);

        mTakePhotoBar.setVisibility(View.INVISIBLE);
    }

    /***************************************************************************
     * 功    能:拍照 
     ***************************************************************************/
    private void takePhoto()
    {
        /***************************************************************
         * 更改拍照状态为处理照片状态
         **************************************************************/
        mTakePhotoStatus = STATUS_PROCESS_PHOTO;
        /***************************************************************
         * 屏蔽键盘,以防止拍照过程中重复按下拍照按键,以及按下后退键
         **************************************************************/
        mBtnTake.setEnabled(false);
        // Cancel is disabled along with take, so neither button acts during the capture.
        mBtnCancel.setEnabled(false);
        
        // Shown while the picture is taken. takePicture below passes only the JPEG callback, which
        // is this activity's onPictureTaken.
        mPhotoLayout.setVisibility(View.VISIBLE);
        /***************************************************************
         * 进行拍照,拍照操作是异步进行,因此无法预计照片拍摄的时间,
         * 需要使用回调函数指明响应操作
         **************************************************************/
        mCamera.takePicture(null, null, this);
    }

    private int findFirstBackCamera()
    {
        // Stays -1 when no camera faces back, including when the device reports zero cameras.
        int iFound = -1;

        int numCams = Camera.getNumberOfCameras();
        // The loop stops at the first match, so with several back cameras the lowest id is
        // returned.
        for (int camId = 0; camId < numCams; camId++)
        {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(camId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                iFound = camId;
                break;
            }
        }
        return iFound;
    }

    private void initView()
    {
        /***************************************************************
         * Button按钮
         **************************************************************/
        mPhotoLayout = (RelativeLayout)findViewById(R.id.photo_show_layout);
        // Of the two bars, only the take bar is visible at start; the preview bar is hidden below
        // until a photo is shown.
        mTakePhotoBar = (RelativeLayout) findViewById(R.id.photo_take_view_bar);
        mPreViewBar = (RelativeLayout) findViewById(R.id.photo_pre_view_bar);

        mBtnTake = (Button) findViewById(R.id.btn_photo_take);
        mBtnTake.setOnClickListener(this);

        mBtnCancel = (Button) findViewById(R.id.btn_photo_cancel);
        mBtnCancel.setOnClickListener(this);

        mBtnRetake = (Button) findViewById(R.id.btn_photo_retake);
        mBtnRetake.setOnClickListener(this);

        mBtnUse = (Button) findViewById(R.id.btn_photo_use);
        mBtnUse.setOnClickListener(this);

        /***************************************************************
         * 动画图片
         **************************************************************/
        mImgCamera = (ImageView) findViewById(R.id.image_photo_take);
        /***************************************************************
         * 预览照片
         **************************************************************/
        mImgPhoto = (WriteablePicView) findViewById(R.id.image_show_photo);
        /***************************************************************
         * 手势提示信息
         **************************************************************/
        mPhotoComment = (ImageView)findViewById(R.id.image_photo_comment);
        /***************************************************************
         * 设定相机视图
         **************************************************************/
        mSurfaceView = (SurfaceView) findViewById(R.id.photo_take_view);
        SurfaceHolder holder = mSurfaceView.getHolder();
        // The push-buffers surface type is needed for camera preview on older Android versions and
        // is ignored on newer ones.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // With this callback, surfaceCreated opens the camera once the surface exists, so the
        // camera is opened only after this layout is set up.
        holder.addCallback(this);
        /***************************************************************
         * 默认状态下不显示任何控制组件
         **************************************************************/
        mPreViewBar.setVisibility(View.INVISIBLE);
        // At start only the take bar and the live preview are visible.
        mPhotoLayout.setVisibility(View.INVISIBLE);
        mImgPhoto.setVisibility(View.INVISIBLE);
        mPhotoComment.setVisibility(View.INVISIBLE);
        /***************************************************************
         * 绑定到宿主
         **************************************************************/
        registerForContextMenu(mImgPhoto);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        try
        {
            // Opens the camera id chosen in onCreate; any failure in this block ends up in the
            // catch.
            mCamera = Camera.open(mCameraId);

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(mCameraId, info);

            // getRotation returns 0 to 3 for the four display rotations, so degrees is 0, 90, 180
            // or 270.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            int degrees = rotation * 90;
            // Example: a sensor mounted at 90 with display rotation 0 gives (90 - 0 + 360) % 360 =
            // 90. Adding 360 keeps the result non-negative when degrees exceeds the sensor angle.
            int result = (info.orientation - degrees + 360) % 360;
            mCamera.setDisplayOrientation(result);

            // Parameters are fetched once, changed below and applied together by setParameters.
            Camera.Parameters param = mCamera.getParameters();

            mCamera.setPreviewDisplay(holder);

            /***************************************************************
             * 确定最佳预览尺寸
             **************************************************************/
            int w = ((ViewGroup) mSurfaceView.getParent()).getMeasuredWidth();
            int h = ((ViewGroup) mSurfaceView.getParent()).getMeasuredHeight();

            // Width and height are passed swapped, so the target ratio is the parent's height over
            // its width. A 480x800 parent targets 800/480, about 1.67, and prefers heights near
            // 480, which matches camera sizes listed width-first in landscape.
            Camera.Size previewSize = getOptimalPreviewSize(mCamera, h, w);
            if (previewSize != null)
            {
                param.setPreviewSize(previewSize.width, previewSize.height);

                // Scales the surface to cover the parent at the preview's aspect ratio, with the
                // preview width along the view's height. For a 640x480 preview in a 480x800
                // parent, 640*480 = 307200 is less than 480*800 = 384000, so the else branch gives
                // 600 wide by 800 high.
                if (previewSize.width * w >= previewSize.height * h)
                {
                    int layoutWidth = w;
                    // For an 800x480 preview in a 480x800 parent, both products are 384000, so
                    // this branch gives 480 wide by 800*480/480 = 800 high.
                    int layoutHeight = previewSize.width * w / previewSize.height;
                    mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, layoutHeight));
                }
                else
                {
                    int layoutWidth = previewSize.height * h / previewSize.width;
                    int layoutHeight = h;
                    mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(layoutWidth, layoutHeight));

                }
            }
            /***************************************************************
             * 设置图片大小,最好的结果为拍照尺寸为预览尺寸
             * 等比适当缩放
             **************************************************************/
            Camera.Size pictureSize = getOptimalPictureSize(mCamera, h, w);
            if (pictureSize != null)
            {
                param.setPictureSize(pictureSize.width, pictureSize.height);
            }
            else
            {
                // 640x480 is used only when the camera returns no picture-size list.
                param.setPictureSize(640, 480);
            }
            param.setPictureFormat(ImageFormat.JPEG);
            // Quality is on the 0 to 100 JPEG scale.
            param.setJpegQuality(70);

            // setParameters throws if the camera rejects a value; that exception is caught below
            // like any other.
            mCamera.setParameters(param);
            /***************************************************************
             * 启动预览
             **************************************************************/
            mCamera.startPreview();
        }
        catch (Exception e)
        {
            // Releasing the camera frees it and leaves mCamera null; the dialog's confirm button
            // then runs onBackPressed.
            if (mCamera != null)
            {
                mCamera.release();
                mCamera = null;
            }
            showNoticeDialog(R.string.camera_error_msg);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // mCamera is null here when opening failed, because the catch cleared it.
        if (mCamera != null)
        {
            // The preview is stopped before the camera is released.
            mCamera.stopPreview();
            mCamera.release();
        }
    }

    /**
     * Calculate best preview size
     * @param camera
     *            camera as identify
     * @param width
     *            given deal with width
     * @param height
     *            given deal with height
     * @return best camera size
     */
    private Camera.Size getOptimalPreviewSize(Camera camera, int width, int height)
    {
        // In the first pass, sizes whose width-to-height ratio is more than 0.1 from the target
        // are skipped.
        final double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) width / height;
        List<Camera.Size> sizes = camera.getParameters().getSupportedPreviewSizes();
        // Returns null when the camera gives no list; the caller then leaves the preview size
        // unset.
        if (sizes == null)
        {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        // Among sizes close enough in ratio, the height nearest the target wins. Because the
        // comparison is strict, the earlier size in the list wins when two differences are equal.
        for (Camera.Size size : sizes)
        {
            /* skip sizes whose aspect ratio differs too much */
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
            {
                continue;
            }
            /* choose size as the nearest height */
            if (Math.abs(size.height - targetHeight) < minDiff)
            {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // The second pass ignores the ratio, so any non-empty list yields a size.
        if (optimalSize == null)
        {
            /* can't find one meet above contain,choose the nearest */
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes)
            {
                if (Math.abs(size.height - targetHeight) < minDiff)
                {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    private Camera.Size getOptimalPictureSize(Camera camera, int width, int height)
    {
        List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
        if (sizes == null)
        {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Only sizes under 800 high and 1000 wide are considered, and the height closest to the
        // target wins, the earlier one on ties. With a target of 480 and sizes 2048x1536, 1280x960
        // and 640x480, the first two are too large and 640x480 wins with a difference of 0.
        for (Camera.Size size : sizes)
        {
            /* choose size as the nearest height */
            if (Math.abs(size.height - height) < minDiff && size.height < 800
                    && size.width < 1000)
            {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }
        /***************************************************************
         * 若没有符合限制的尺寸,就选择列表中的最后一个
         **************************************************************/
        if (optimalSize == null)
        {
            // When no size fits the limits, the last entry in the list is used, whatever its size.
            optimalSize = sizes.get(sizes.size() - 1);
        }
        return optimalSize;
    }

    private Rect resizeImageViewSize(int phtotoWidth, int photoHeight)
    {
        // Height of the bottom bar in pixels, kept free below the photo.
        int iBarHeight = getResources().getDimensionPixelSize(R.dimen.take_photo_bottom_bar_height);

        int winWidth = getWindowManager().getDefaultDisplay().getWidth();
        int winHeight = getWindowManager().getDefaultDisplay().getHeight();

        // Height of the photo once it is scaled to the full window width.
        int tmpPhotoH = (int) (photoHeight * winWidth * 1.0f / phtotoWidth);
        int margin = 0;
        // Example: a 480x640 photo in a 480x800 window with a 100-pixel bar gives tmpPhotoH 640,
        // which is under 700, so margin is 30. The view gets a top margin of 30 and a bottom
        // margin of 130. When the scaled photo is taller than the space, the margin stays 0.
        if (tmpPhotoH < winHeight - iBarHeight)
        {
            margin = (winHeight - iBarHeight - tmpPhotoH) / 2;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = (margin + iBarHeight);
        mImgPhoto.setLayoutParams(layoutParams);

        // The rect starts at 0,0 in the view's own coordinates and covers the area between the
        // margins. In the example above it is 480 by 800 - 60 - 100 = 640, the photo's scaled
        // size.
        return new Rect(0, 0, winWidth, (winHeight - margin * 2) - iBarHeight);
    }

    private void showNoticeDialog(int msgId)
    {
        // Dialog without a title; confirming runs onBackPressed, which in preview leaves this
        // screen.
        NoTitleDialogBuilder dialog = new NoTitleDialogBuilder(this);
        dialog.setMessage(msgId);

        dialog.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                onBackPressed();
            }
        });

        dialog.show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items are added only while an edit can be undone; otherwise the menu gets no items.
        if (mImgPhoto.canUnDo())
        {
            menu.setHeaderTitle(R.string.photo_menu_title);

            // Item ids 0 and 1 must match the cases in onContextItemSelected.
            menu.add(0, 0, 0, R.string.photo_menu_item_undo);
            menu.add(0, 1, 0, R.string.photo_menu_item_cleardo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 0: // 撤销编辑
            {
                mImgPhoto.unDo();
                break;
            }

            case 1: // 清除全部编辑
            {
                mImgPhoto.clearDo();
                break;
            }
            default:
                break;
        }
        // Reports every item as handled, including unknown ids.
        return true;
    }

    public class MyOrientationListener extends OrientationEventListener
    {
        /**
         * Last angle the camera icon was animated to. It can be negative, e.g. -90, so that turns
         * stay short.
         */
        private int mOldDegree = 0;

        /***************************************************************
         * 初始化数值为-1,表示手机平放.当相机平放时,只需旋转一个
         * 方向的图片,以免概念混乱.只需保留摄像头的方向信息
         **************************************************************/
        public MyOrientationListener(Context context)
        {
            super(context);
            // Writes the outer activity's field. -1 is not positive, so onPictureTaken skips
            // rotation until a real orientation arrives.
            mPhotoOrientation = -1;
        }

        @Override
        public void onOrientationChanged(int orientation)
        {
            /** 忽略无法确定的方向 */
            if (orientation != ORIENTATION_UNKNOWN)
            {
                // The listener is also enabled when no camera layout was loaded, and in that case
                // mImgCamera is null and there is no back camera to ask.
                if (mImgCamera == null)
                {
                    return;
                }
                Camera.CameraInfo info = new Camera.CameraInfo();
                // Reads the mounting angle of the chosen back camera on each event.
                Camera.getCameraInfo(mCameraId, info);

                /***************************************************************
                 * 按照照片实际方向来旋转,以保留照片方向
                 **************************************************************/
                int degree = (orientation + 45) / 90 * 90;
                // The raw reading is rounded to the nearest multiple of 90 (50 becomes 90, 350
                // becomes 360). Adding the sensor's mount angle then gives the photo rotation: a
                // sensor at 90 with a reading near 0 gives 90, and 360 is reduced by the % 360.
                int rotation = (info.orientation + degree) % 360;

                mPhotoOrientation = rotation;
                /***************************************************************
                 * 动画就走最短路线方向,即每次不可能旋转超过180度
                 **************************************************************/
                int newDegree = (360 - (orientation + 45) % 360 / 90 * 90) % 360;
                // newDegree turns the icon against the device: a reading of 80 rounds to 90 and
                // gives 270. If that is more than 90 from the last angle, 360 is subtracted, so
                // moving from 0 to 270 animates from 0 to -90, a quarter turn.
                if (Math.abs(mOldDegree - newDegree) > 90)
                {
                    newDegree -= 360;
                }
                /***************************************************************
                 * 如果方向改变,设置动画
                 **************************************************************/
                if (mOldDegree != newDegree)
                {
                    RotateAnimation rotateAnimation = new RotateAnimation(mOldDegree, newDegree,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    rotateAnimation.setFillAfter(true);
                    // The animation lasts 420 ms, and fillAfter keeps the icon at its end angle
                    // afterwards.
                    rotateAnimation.setDuration(420);
                    mImgCamera.startAnimation(rotateAnimation);
                    // Stored so the next animation starts where this one ended.
                    mOldDegree = newDegree;
                }
            }
        }
    }
}
