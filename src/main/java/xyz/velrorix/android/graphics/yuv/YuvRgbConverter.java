/*
 * Creates a RenderScript context and its built-in YUV-to-RGB intrinsic with
 * four-unsigned-byte-per-pixel output, and keeps both as fields.
 */
package xyz.velrorix.android.graphics.yuv;

import android.content.Context;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;

public class YuvRgbConverter {

    private ScriptIntrinsicYuvToRGB yuvToRgb;
    private RenderScript renderScript;

    public YuvRgbConverter(Context context) {
        renderScript = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));

    }
}
