// Stand-in for uCrop 2.2.2+'s UCropFragment (not served here): shows the source image under a crop frame of the
// requested aspect ratio (drag to move, pinch to zoom; the image always covers the frame). cropAndSaveImage() cuts
// the framed part out, scales it down to the maximum result size, writes it as JPEG to the destination Uri and
// tells the UCropFragmentCallback host that it finished (a UCropResult, which the app does not look into).
package com.yalantis.ucrop;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropFragment extends Fragment {

    private static final int MAX_DISPLAY_SIDE = 2048;

    private UCropFragmentCallback callback;
    private CropView cropView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) getParentFragment();
        } else if (context instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) context;
        } else {
            throw new IllegalArgumentException(context + " must implement UCropFragmentCallback");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        float ratioX = args.getFloat(UCrop.RATIO_X, 0f);
        float ratioY = args.getFloat(UCrop.RATIO_Y, 0f);
        cropView = new CropView(inflater.getContext(), ratioX > 0 && ratioY > 0 ? ratioX / ratioY : 0f);
        Uri source = args.getParcelable(UCrop.SOURCE);
        try {
            cropView.setBitmap(decode(inflater.getContext().getContentResolver(), source));
        } catch (Exception e) {
            // A source that cannot be decoded ends the crop at once with an empty UCropResult.
            // uCrop's own fragment reports such a failure through onCropFinish with an error
            // result code and an Intent that carries the error, which this stub never does.
            finish(new UCropResult());
        }
        return cropView;
    }

    public void cropAndSaveImage() {
        if (cropView == null || cropView.bitmap == null) return;
        final Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final Uri destination = args.getParcelable(UCrop.DESTINATION);
        final int maxX = args.getInt(UCrop.MAX_WIDTH, 0);
        final int maxY = args.getInt(UCrop.MAX_HEIGHT, 0);
        final Bitmap cropped = cropView.crop();
        final ContentResolver resolver = getContext().getApplicationContext().getContentResolver();
        final Handler main = new Handler(Looper.getMainLooper());
        if (callback != null) callback.loadingProgress(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any failure to scale or save is swallowed, and the crop is still reported as a
                // normal finish, so the host cannot tell a written file from none. uCrop's result
                // instead carries a result code and an Intent with the output Uri and the image
                // size.
                try {
                    save(resolver, scaleDown(cropped, maxX, maxY), destination);
                } catch (Exception ignored) {
                    // the host is told it finished either way
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.loadingProgress(false);
                        finish(new UCropResult());
                    }
                });
            }
        }).start();
    }

    private void finish(UCropResult result) {
        if (callback != null) callback.onCropFinish(result);
    }

    private static Bitmap decode(ContentResolver resolver, Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = resolver.openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            if (in != null) in.close();
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_DISPLAY_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap;
        in = resolver.openInputStream(source);
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
        if (bitmap == null) throw new IOException("cannot decode " + source);

        int degrees = 0;
        in = resolver.openInputStream(source);
        try {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: break;
            }
        } catch (IOException ignored) {
            // no readable EXIF: keep as decoded
        } finally {
            if (in != null) in.close();
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxX, int maxY) {
        float scale = 1f;
        if (maxX > 0 && bitmap.getWidth() > maxX) scale = Math.min(scale, maxX / (float) bitmap.getWidth());
        if (maxY > 0 && bitmap.getHeight() > maxY) scale = Math.min(scale, maxY / (float) bitmap.getHeight());
        if (scale >= 1f) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    private static void save(ContentResolver resolver, Bitmap bitmap, Uri destination) throws IOException {
        OutputStream out = resolver.openOutputStream(destination);
        if (out == null) throw new IOException("cannot write " + destination);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("cannot encode the crop");
            }
        } finally {
            out.close();
        }
    }

    /** That a crop finished; the app reads nothing from it. */
    public static class UCropResult {
    }

    /** The image under a fixed crop frame; the image is moved and zoomed, never smaller than the frame. */
    private static class CropView extends View {

        private final float aspect;
        private final Matrix matrix = new Matrix();
        private final RectF frame = new RectF();
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector scaleDetector;
        private Bitmap bitmap;
        private float lastX;
        private float lastY;

        CropView(Context context, float aspect) {
            super(context);
            this.aspect = aspect;
            setBackgroundColor(Color.BLACK);
            dimPaint.setColor(0x99000000);
            framePaint.setColor(Color.WHITE);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            // Only pinch zoom and a one-finger drag are handled. uCrop's own crop view also
            // rotates the image with a two-finger twist, which this stub has no gesture for.
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    float current = currentScale();
                    float factor = detector.getScaleFactor();
                    float min = coverScale();
                    factor = Math.max(min / current, Math.min(factor, 5 * min / current));
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    keepFrameCovered();
                    invalidate();
                    return true;
                }
            });
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            requestLayout();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            float pad = 16 * getResources().getDisplayMetrics().density;
            float availW = w - 2 * pad;
            float availH = h - 2 * pad;
            float a = aspect > 0 ? aspect : (bitmap != null ? bitmap.getWidth() / (float) bitmap.getHeight() : 1f);
            float fw = availW;
            float fh = fw / a;
            if (fh > availH) {
                fh = availH;
                fw = fh * a;
            }
            frame.set((w - fw) / 2f, (h - fh) / 2f, (w + fw) / 2f, (h + fh) / 2f);
            if (bitmap != null) {
                float scale = coverScale();
                matrix.setScale(scale, scale);
                matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2f,
                        frame.centerY() - bitmap.getHeight() * scale / 2f);
            }
        }

        private float coverScale() {
            return Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        }

        private float currentScale() {
            float[] values = new float[9];
            matrix.getValues(values);
            return values[Matrix.MSCALE_X];
        }

        private void keepFrameCovered() {
            RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
            float dx = 0;
            float dy = 0;
            if (image.left > frame.left) dx = frame.left - image.left;
            else if (image.right < frame.right) dx = frame.right - image.right;
            if (image.top > frame.top) dy = frame.top - image.top;
            else if (image.bottom < frame.bottom) dy = frame.bottom - image.bottom;
            matrix.postTranslate(dx, dy);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) return false;
            scaleDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        keepFrameCovered();
                        invalidate();
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(remaining);
                    lastY = event.getY(remaining);
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap == null) return;
            canvas.drawBitmap(bitmap, matrix, null);
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            outside.addRect(frame, Path.Direction.CW);
            canvas.drawPath(outside, dimPaint);
            canvas.drawRect(frame, framePaint);
        }

        /** The part of the bitmap under the frame. */
        Bitmap crop() {
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            RectF source = new RectF(frame);
            inverse.mapRect(source);
            int left = Math.max(0, Math.round(source.left));
            int top = Math.max(0, Math.round(source.top));
            int width = Math.min(bitmap.getWidth() - left, Math.round(source.width()));
            int height = Math.min(bitmap.getHeight() - top, Math.round(source.height()));
            return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
        }
    }
}
