package com.android.app.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.android.app.manager.image.ImageUtils;
import com.android.util.MyLog;
import com.android.util.UIUtils;
import com.jalravel.umsapp.aphone.appid113.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Square cropper for the avatar: started with extra "path" (source picture), the user moves and
 * resizes the square and may rotate the picture; saving returns RESULT_OK with extra "path" of the
 * cropped picture.
 */
public class CropImageActivity extends Activity {

    private static final int MAX_SIZE = 1024;

    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.p_change_avatar);

        String path = getIntent().getStringExtra("path");
        Bitmap bitmap = path == null ? null : loadBitmap(path);
        if (bitmap == null) {
            UIUtils.showToast(this, getString(R.string.not_found_pic));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        mCropView = new CropView(this);
        mCropView.setBitmap(bitmap);
        ((ViewGroup) findViewById(R.id.gl_modify_avatar_image)).addView(mCropView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.gl_modify_avatar_rotate_left).setOnClickListener(onClickListener);
        findViewById(R.id.gl_modify_avatar_rotate_right).setOnClickListener(onClickListener);
        findViewById(R.id.gl_modify_avatar_save).setOnClickListener(onClickListener);
        findViewById(R.id.gl_modify_avatar_cancel).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.gl_modify_avatar_rotate_left:
                    mCropView.rotate(-90);
                    break;
                case R.id.gl_modify_avatar_rotate_right:
                    mCropView.rotate(90);
                    break;
                case R.id.gl_modify_avatar_save:
                    save();
                    break;
                case R.id.gl_modify_avatar_cancel:
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    };

    private void save() {
        File out = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            mCropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            MyLog.e(e);
            UIUtils.showToast(this, getString(R.string.submit_fail));
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("path", out.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Decodes the picture at most MAX_SIZE pixels on its longer side, upright as its EXIF says.
     */
    private static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degree = ImageUtils.readPictureDegree(path);
        if (bitmap != null && degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Shows the picture fitted in the view with a square crop box: dragging inside the box moves
     * it, dragging its lower right corner resizes it.
     */
    private static class CropView extends View {
        private static final int MOVE = 1;
        private static final int RESIZE = 2;

        private Bitmap bitmap;
        private final RectF imageRect = new RectF();
        private final RectF cropRect = new RectF();
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint maskPaint = new Paint();
        private final Paint borderPaint = new Paint();
        private final Drawable indicator;
        private final float minSide;
        private int mode = 0;
        private float lastX, lastY;

        CropView(Context context) {
            super(context);
            maskPaint.setColor(0x99000000);
            borderPaint.setColor(0xffffffff);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            indicator = getResources().getDrawable(R.drawable.gl_indicator_autocrop);
            minSide = 48 * getResources().getDisplayMetrics().density;
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            cropRect.setEmpty();
            invalidate();
        }

        void rotate(int degrees) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }

        Bitmap getCroppedBitmap() {
            if (cropRect.isEmpty()) {
                // not drawn since the picture was set or turned
                layoutRects();
            }
            float scale = bitmap.getWidth() / imageRect.width();
            int left = Math.max(0, Math.round((cropRect.left - imageRect.left) * scale));
            int top = Math.max(0, Math.round((cropRect.top - imageRect.top) * scale));
            int side = Math.min(Math.round(cropRect.width() * scale),
                    Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
            return Bitmap.createBitmap(bitmap, left, top, side, side);
        }

        private void layoutRects() {
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            float side = Math.min(w, h) * 4 / 5;
            cropRect.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                    imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            cropRect.setEmpty();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            if (cropRect.isEmpty()) {
                layoutRects();
            }
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, maskPaint);
            canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, maskPaint);
            canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, maskPaint);
            canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, maskPaint);
            canvas.drawRect(cropRect, borderPaint);

            int iw = indicator.getIntrinsicWidth() / 2;
            int ih = indicator.getIntrinsicHeight() / 2;
            int cx = Math.round(cropRect.right);
            int cy = Math.round(cropRect.bottom);
            indicator.setBounds(new Rect(cx - iw, cy - ih, cx + iw, cy + ih));
            indicator.draw(canvas);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float touch = Math.max(minSide / 2, indicator.getIntrinsicWidth());
                    if (Math.abs(x - cropRect.right) < touch && Math.abs(y - cropRect.bottom) < touch) {
                        mode = RESIZE;
                    } else if (cropRect.contains(x, y)) {
                        mode = MOVE;
                    } else {
                        mode = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - lastX;
                    float dy = y - lastY;
                    if (mode == MOVE) {
                        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
                        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
                        cropRect.offset(dx, dy);
                    } else if (mode == RESIZE) {
                        float side = cropRect.width() + Math.max(dx, dy);
                        side = Math.min(side, Math.min(imageRect.right - cropRect.left, imageRect.bottom - cropRect.top));
                        side = Math.max(side, Math.min(minSide, Math.min(imageRect.width(), imageRect.height())));
                        cropRect.right = cropRect.left + side;
                        cropRect.bottom = cropRect.top + side;
                    }
                    invalidate();
                    break;
                default:
                    mode = 0;
                    break;
            }
            lastX = x;
            lastY = y;
            return true;
        }
    }
}
