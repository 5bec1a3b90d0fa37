/*
 * Shows the camera preview through OpenGL ES 2.0. The renderer creates an external OES texture
 * wrapped in a SurfaceTexture and hands it to the listener so the camera can write into it. It
 * then redraws one full-screen quad each time a frame arrives. setPreviewSize and setCircleMask
 * run on the caller's thread; they only store volatile values and request a render. onDrawFrame on
 * the GL thread reads those values to compute a centre-crop scale and a circular mask. In
 * render-when-dirty mode nothing is drawn except after onFrameAvailable or a setter calls
 * requestRender.
 */
package xyz.velrorix.android.ui.widget;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 摄像头预览: 摄像头画面写入一个 OES 外部纹理(SurfaceTexture), 再由 GL 按视图比例居中裁剪绘制.
 * 开启圆形遮罩时, 圆外的像素画成透明(圈圈视频).
 */
public class SampleGLView extends GLSurfaceView {

    /**
     * Moves each corner's texture coordinate toward the centre by uCropScale before applying the
     * SurfaceTexture matrix, so a scale of 0.5 samples only 0.25 to 0.75. vPos carries the
     * clip-space position, -1 to 1 on each axis, to the mask test.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "uniform vec2 uCropScale;\n" +
            "varying vec2 vTexCoord;\n" +
            "varying vec2 vPos;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vPos = aPosition.xy;\n" +
            "  vec4 tc = vec4((aTexCoord - 0.5) * uCropScale + 0.5, 0.0, 1.0);\n" +
            "  vTexCoord = (uTexMatrix * tc).xy;\n" +
            "}\n";

    /**
     * With uCircle on, a fragment is transparent when its clip position scaled by uMaskScale lies
     * outside the unit circle; otherwise it samples the camera texture. The external sampler needs
     * the OES extension line first.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "uniform vec2 uMaskScale;\n" +
            "uniform float uCircle;\n" +
            "varying vec2 vTexCoord;\n" +
            "varying vec2 vPos;\n" +
            "void main() {\n" +
            "  if (uCircle > 0.5 && length(vPos * uMaskScale) > 1.0) {\n" +
            "    gl_FragColor = vec4(0.0, 0.0, 0.0, 0.0);\n" +
            "  } else {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "  }\n" +
            "}\n";

    /**
     * Four triangle-strip vertices covering the whole viewport, each packed as x, y, s, t, so one
     * vertex is 16 bytes.
     */
    private static final float[] VERTICES = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f,
    };

    private final CameraRenderer renderer;
    private SurfaceTextureListener surfaceTextureListener;
    private SurfaceTexture surfaceTexture;
    /**
     * These four are written on the caller's thread and read on the GL thread in onDrawFrame,
     * hence volatile.
     */
    private volatile boolean circleMask = true;
    private volatile int previewWidth;
    private volatile int previewHeight;
    private volatile int previewRotation;

    public SampleGLView(Activity activity) {
        super(activity);
        // Asks for a 2.0 context and an RGBA8888 config without depth or stencil. The alpha
        // channel plus the translucent holder format let the transparent pixels outside the circle
        // show what lies behind the surface. The client version must be set before setRenderer.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Places this surface above an ordinary SurfaceView but still below the window's own
        // views.
        setZOrderMediaOverlay(true);
        renderer = new CameraRenderer();
        setRenderer(renderer);
        // Draw only on request; this call has to follow setRenderer.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * 纹理就绪时回调(GL 线程); 已就绪则立即回调
     */
    public synchronized void setSurfaceTextureListener(SurfaceTextureListener listener) {
        // Synchronized with onTextureCreated, so the listener receives the texture whichever
        // happens first: here immediately on the caller's thread if the texture exists, otherwise
        // later on the GL thread.
        this.surfaceTextureListener = listener;
        if (listener != null && surfaceTexture != null) {
            listener.onSurfaceTextureReady(surfaceTexture);
        }
    }

    /**
     * 摄像头输出的预览尺寸(传感器方向)以及画面需要旋转的角度, 用于居中裁剪
     */
    public void setPreviewSize(int width, int height, int rotation) {
        this.previewWidth = width;
        this.previewHeight = height;
        this.previewRotation = rotation;
        // Redraws so the new crop applies even when no new camera frame arrives.
        requestRender();
    }

    public void setCircleMask(boolean circleMask) {
        this.circleMask = circleMask;
        requestRender();
    }

    /**
     * Runs on the GL thread from onSurfaceCreated; if the GL surface is created again, a new
     * texture replaces the old one and the listener is called again.
     */
    private synchronized void onTextureCreated(SurfaceTexture texture) {
        surfaceTexture = texture;
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureReady(texture);
        }
    }

    public interface SurfaceTextureListener {
        void onSurfaceTextureReady(SurfaceTexture surfaceTexture);
    }

    private class CameraRenderer implements Renderer, SurfaceTexture.OnFrameAvailableListener {

        /**
         * Refilled every frame by getTransformMatrix.
         */
        private final float[] texMatrix = new float[16];
        private final FloatBuffer vertexBuffer;
        private int program;
        private int textureId;
        private SurfaceTexture texture;
        private int viewWidth;
        private int viewHeight;

        CameraRenderer() {
            // A direct buffer in native byte order, as glVertexAttribPointer needs for client-side
            // arrays: 16 floats times 4 bytes.
            vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4)
                    .order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(VERTICES).position(0);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            textureId = tex[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            // Linear filtering and edge clamping on the external target; clamping keeps sampling
            // at the edges from wrapping to the opposite side.
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            program = buildProgram();
            // The SurfaceTexture is bound to this context's texture, so updateTexImage must run on
            // this GL thread, which is where onDrawFrame calls it.
            texture = new SurfaceTexture(textureId);
            texture.setOnFrameAvailableListener(this);
            onTextureCreated(texture);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            viewWidth = width;
            viewHeight = height;
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Clears to fully transparent first, so with no texture or no program the view shows
            // nothing rather than stale pixels.
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            if (texture == null || program == 0) {
                return;
            }
            // Latches the newest camera frame into the texture; the matrix read next carries that
            // frame's orientation and flip.
            texture.updateTexImage();
            texture.getTransformMatrix(texMatrix);

            GLES20.glUseProgram(program);
            int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
            int aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            vertexBuffer.position(0);
            // Both attributes read the same interleaved buffer with a 16-byte stride; moving the
            // position to 2 makes aTexCoord start at the third float.
            GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
            GLES20.glEnableVertexAttribArray(aPosition);
            vertexBuffer.position(2);
            GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
            GLES20.glEnableVertexAttribArray(aTexCoord);

            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
            float[] crop = cropScale();
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uCropScale"), crop[0], crop[1]);
            // The mask scale makes the circle's diameter equal the shorter view side. For a 1080 x
            // 1920 view, min is 1080 and the scale is (1, 1.78), so the circle ends at 0.5625 of
            // the half height, 540 px. The max with 1 avoids dividing by zero before
            // onSurfaceChanged.
            float min = Math.max(1, Math.min(viewWidth, viewHeight));
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uMaskScale"), viewWidth / min, viewHeight / min);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uCircle"), circleMask ? 1f : 0f);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(aPosition);
            GLES20.glDisableVertexAttribArray(aTexCoord);
        }

        /**
         * 把预览画面按视图比例居中裁剪: 返回纹理坐标(缓冲区方向)在 s/t 上的缩放
         */
        private float[] cropScale() {
            // Without both preview and view sizes there is no crop; a scale of 1 shows the whole
            // frame.
            if (previewWidth <= 0 || previewHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
                return new float[]{1f, 1f};
            }
            // At 90 or 270 degrees the shown image is the buffer turned sideways, so width and
            // height swap for the comparison and the result swaps back to buffer s/t. Example:
            // preview 1280 x 720, rotation 90, square view. The image is 720 x 1280 with ratio
            // 0.5625, below 1, so scaleY is 0.5625 and the return is {0.5625, 1}, keeping the
            // middle 720 of the buffer's 1280 side.
            boolean rotated = previewRotation % 180 != 0;
            float imageW = rotated ? previewHeight : previewWidth;
            float imageH = rotated ? previewWidth : previewHeight;
            float imageRatio = imageW / imageH;
            float viewRatio = (float) viewWidth / viewHeight;
            float scaleX = 1f;
            float scaleY = 1f;
            // Shrinks the axis where the image is relatively longer, so the view is filled and the
            // excess is cut equally from both sides.
            if (imageRatio > viewRatio) {
                scaleX = viewRatio / imageRatio;
            } else {
                scaleY = imageRatio / viewRatio;
            }
            return rotated ? new float[]{scaleY, scaleX} : new float[]{scaleX, scaleY};
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            // May arrive on another thread; it only schedules a draw, and the frame is latched
            // later in onDrawFrame.
            requestRender();
        }

        /**
         * Returns 0 when either shader fails to compile or linking fails; onDrawFrame then skips
         * drawing.
         */
        private int buildProgram() {
            int vertex = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
            int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
            if (vertex == 0 || fragment == 0) {
                return 0;
            }
            int p = GLES20.glCreateProgram();
            GLES20.glAttachShader(p, vertex);
            GLES20.glAttachShader(p, fragment);
            GLES20.glLinkProgram(p);
            int[] status = new int[1];
            GLES20.glGetProgramiv(p, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] == 0) {
                GLES20.glDeleteProgram(p);
                return 0;
            }
            return p;
        }

        /**
         * Returns the shader handle, or 0 after deleting a shader that failed to compile.
         */
        private int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                GLES20.glDeleteShader(shader);
                return 0;
            }
            return shader;
        }
    }
}
