package ahc.pidev.carlos.audiohovercontroller.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BlurFilter {
    /**
     * Returns a blurred copy of the bitmap, made with RenderScript's intrinsic blur. The radius is
     * in pixels, from 1 to 25; the bitmap passed in is left as it is.
     */
    public static Bitmap blurRenderScript(Context context, Bitmap smallBitmap, int radius) {
        Bitmap bitmap = smallBitmap.copy(Bitmap.Config.ARGB_8888, true);

        RenderScript renderScript = RenderScript.create(context);
        Allocation blurInput = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation blurOutput = Allocation.createTyped(renderScript, blurInput.getType());

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blur.setInput(blurInput);
        blur.setRadius(radius);
        blur.forEach(blurOutput);

        blurOutput.copyTo(bitmap);
        blur.destroy();
        blurInput.destroy();
        blurOutput.destroy();
        renderScript.destroy();
        return bitmap;
    }
}
