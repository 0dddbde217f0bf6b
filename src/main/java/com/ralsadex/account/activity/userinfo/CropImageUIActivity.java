/*
 * Shows a picture from an intent URI in a crop view and saves the cropped region as a head image.
 * startCropActivity packs the URI, rotation, aspect ratio, output file and width into extras, and
 * initContent reads them back and starts a CropImageSaveThread with this activity. loadBitmap
 * decodes the picture with a sample size scaled to the screen, then rotates or mirrors it using
 * the shared rotateDegree and mirrorX fields. readExifOrientation can overwrite those two fields
 * from the file's EXIF data, so it only affects the image if it runs before loadBitmap.
 * saveCropImage writes the cropped bitmap and hands its path back to the caller with RESULT_OK.
 */
package com.ralsadex.account.activity.userinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import com.ralsadex.account.base.TitleBaseActivity;
import com.ralsadex.account.china.R;
import com.ralsadex.account.ui.helper.UiHelper;
import com.ralsadex.framework.log.Logger;
import com.ralsadex.framework.util.DisplayUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 剪切图片界面
 *
 */
public class CropImageUIActivity extends TitleBaseActivity {

    private Uri sourceUri;
    /**
     * Crop width divided by crop height; a 0 from the intent is replaced with 1 so the height
     * division in initContent stays finite.
     */
    private float ratioX2Y = 1f;
    /**
     * Clockwise degrees taken from the intent, possibly replaced by readExifOrientation; any
     * non-zero value also doubles the base sample size in loadBitmap.
     */
    private int rotateDegree = 0;
    int width;// 图片宽
    int height;// 图片高
    File imageFile;
    CropImageView cropImageView;
    public Bitmap bitmap;
    // Handler 消息
    Handler handler = new CropImageHandler(this);

    Context context = this;

    public boolean mirrorXDefault = false;

    /**
     * Copied from mirrorXDefault when the instance is built, so it starts false; only an EXIF
     * horizontal-flip tag sets it to true.
     */
    private boolean mirrorX = mirrorXDefault;

    /**
     * 旋转照片
     *
     * @param bitmap 待旋转图片
     * @param degree 旋转角度
     * @param mirrorX 角度为0时是否水平翻转
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree, boolean mirrorX) {
        // Rotation wins over mirroring: the flip is applied only when degree is 0. Whenever a new
        // bitmap is produced, the input bitmap is recycled, so callers must use the returned one.
        // On OutOfMemoryError the input comes back untouched.
        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                // Guards against recycling the very bitmap about to be returned if createBitmap
                // hands back its source.
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                // 得到旋转后的图片时OutOfMemoryError
                // 返回原来的图片即可
            }
        } else if (mirrorX && bitmap != null) {
            Matrix m = new Matrix();
            // 水平翻转
            m.postScale(-1, 1);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), m, true);
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
                // 得到翻转后的图片时OutOfMemoryError
                // 返回原来的图片即可
            }
        }
        return bitmap;
    }

    private Bitmap decodeBitmap(Uri uri, BitmapFactory.Options opts) throws IOException {
        // The stream is closed in the finally block even when decoding throws.
        InputStream is = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * 创建用于解码的options
     *
     * @return decode options
     */
    private BitmapFactory.Options createDecodeOptions(int originSampleSize) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // 只解码图片尺寸
        BitmapFactory.Options opt2 = new BitmapFactory.Options();
        // This bounds-only pass fills outWidth and outHeight without allocating pixels; a failure
        // here is ignored and the size stays at whatever the options already held.
        opt2.inJustDecodeBounds = true;
        try {
            decodeBitmap(sourceUri, opt2);
        } catch (Throwable e) {
        }
        // 图片像素数与屏幕像素数之比
        float t = (float) opt2.outWidth * opt2.outHeight
                / (DisplayUtil.getDisplayWidth(this) * DisplayUtil.getDisplayHeight(this));
        // For example, a 4000x3000 photo on a 1080x1920 screen gives t ≈ 5.79, so the sample size
        // is (int)(1 × √1.447) = 1, or 2 when the base is 2. An 8000x6000 photo gives t ≈ 23.15
        // and a sample size of (int)(1 × 2.405) = 2.
        if (t > 4) {
            Logger.debug("CropImageUI", " t = %f", t);
            // 照片像素较高时，进行降级采样
            opt.inSampleSize = (int) (originSampleSize * Math.sqrt(t / 4));
        } else {
            opt.inSampleSize = originSampleSize;
        }
        Logger.debug("CropImageUI", " opt.inSampleSize = %d", opt.inSampleSize);

        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inDither = false;
        opt.inInputShareable = true;
        return opt;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_crop_image;
    }

    @Override
    protected void initContent(Bundle savedInstanceState, View extraView) {
        // 获取参数
        sourceUri = getIntent().getParcelableExtra("uri");
        ratioX2Y = getIntent().getFloatExtra("ratioX2Y", 1f);
        // 宽高比为0时改成1:1
        if (ratioX2Y == 0) {
            ratioX2Y = 1f;
        }
        rotateDegree = getIntent().getIntExtra("rotateDegree", 0);

        cropImageView = (CropImageView) findViewById(R.id.cropImg);
        // 照相路径
        imageFile = (File) getIntent().getSerializableExtra("file");

        width = getIntent().getIntExtra("width", (int) DisplayUtil.getScreenWidth(this));
        // For example, a width of 720 with a ratio of 1.5 gives a height of 480.
        height = (int) (width / ratioX2Y);

        // Without a source URI there is nothing to crop, so the activity closes at once.
        if (sourceUri != null) {
            CropImageSaveThread saveThread = new CropImageSaveThread(this);
            saveThread.start();
        } else {
            // 未指定uri的图片文件
            finish();
        }
    }

    @Override
    protected void onRightTitleInflated(View view) {
        // Clicks on the title-bar button are handled by CropImageClickListener.
        ImageButton button = (ImageButton) findViewById(R.id.more_ib);
        button.setImageDrawable(getResources().getDrawable(R.drawable.save_btn_selector));
        button.setOnClickListener(new CropImageClickListener(this));
    }

    /**
     * 处理照片exif信息
     */
    final void readExifOrientation() {
        try {
            // EXIF data comes from imageFile (the "file" extra), not from sourceUri. A null or
            // unreadable file throws, the exception is logged, and rotateDegree and mirrorX keep
            // their earlier values.
            ExifInterface exifInterface = new ExifInterface(imageFile.getAbsolutePath());
            // 获取图片的旋转角度
            int rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Logger.debug("CropImageUI", "exifInterface orientation = %d\t", rotate);
            // ORIENTATION_NORMAL and any unlisted tag leave the rotation taken from the intent as
            // it is, rather than resetting it to 0.
            switch (rotate) {
                case ExifInterface.ORIENTATION_NORMAL:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:

                    rotateDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:

                    rotateDegree = 270;
                    break;
                // 水平镜像
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    mirrorX = true;
                    break;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 获取图片的bitmap对象
     *
     * @return
     */
    final Bitmap loadBitmap() {
        Bitmap bitmap = null;
        try {
            // A rotated image starts from half the resolution, which leaves memory for the second
            // bitmap that rotateBitmap creates.
            if (rotateDegree == 0) {
                bitmap = decodeBitmap(sourceUri, createDecodeOptions(1));
            } else {
                bitmap = decodeBitmap(sourceUri, createDecodeOptions(2));
            }
            Logger.info("CropImageUI", "origin Bitmap width = %d, height = %d", bitmap.getWidth(),
                    bitmap.getHeight());
            return rotateBitmap(bitmap, rotateDegree, mirrorX);
        } catch (OutOfMemoryError e1) {
            Logger.logException(new Exception(e1));
            // 如果等比例缩放还是OOM,按同样比例(原本1/1,此处1/2)再次内存缩放试试
            try {
                // The retry always uses base 2. That halves both dimensions for an unrotated
                // picture, but repeats the first attempt's settings for a rotated one.
                bitmap = decodeBitmap(sourceUri, createDecodeOptions(2));
                bitmap = rotateBitmap(bitmap, rotateDegree, mirrorX);
                return bitmap;
            } catch (OutOfMemoryError e) {
                // Logs the first OutOfMemoryError (e1), then closes the activity; the method then
                // returns null.
                Logger.logException(new Exception(e1));// 再次OOM，进行崩溃记录
                finish();
            } catch (Throwable e) {
                finish();
            }
        } catch (Throwable e2) {
            Logger.logException(new Exception(e2));
        }
        return null;
    }

    final void saveCropImage() {
        // If the crop view yields no bitmap, nothing is saved and the activity stays open.
        Bitmap saveBitmap = cropImageView.getCropImage();
        if (saveBitmap != null) {
            String photoPath = HeadImageUtils.getHeadCachePath(this);
            boolean isSuccess = HeadImageUtils.saveHeadImage(saveBitmap, photoPath);
            if (!isSuccess) {
                UiHelper.showToastResource(this, R.string.save_head_img_fail, false);
            } else {
                // The saved path travels back as the "imagePath" extra, under the requestCode
                // given to startCropActivity.
                Intent intent3 = new Intent(this, UserInformationActivity.class);
                intent3.putExtra("imagePath", photoPath);
                this.setResult(Activity.RESULT_OK, intent3);
                finish();
            }
        }
    }

    /**
     * 启动剪切activity
     *
     * @param activity activity
     * @param requestCode 请求码
     * @param sourceUri 原始图片uri
     * @param saveFile 输出到文件
     * @param rotateDegree 旋转角度
     * @param ratioX2Y 剪切比例(x/y)
     * @param width 剪切宽度
     */
    public static void startCropActivity(Activity activity, int requestCode, Uri sourceUri,
            File saveFile, int rotateDegree, float ratioX2Y, int width) {
        // These extra keys must match the ones initContent reads.
        Intent intent = new Intent(activity, CropImageUIActivity.class);
        intent.putExtra("uri", sourceUri);
        intent.putExtra("rotateDegree", rotateDegree);
        intent.putExtra("ratioX2Y", ratioX2Y);
        intent.putExtra("file", saveFile);
        intent.putExtra("width", width);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getRightTitleLayoutId() {
        return R.layout.title_bar_right_more;
    }

    @Override
    protected void onTitleReady() {
        setBackButtonVisible(true);
        setTitleResId(R.string.photo);
        setTitleIcon((Drawable) null);
    }
}
