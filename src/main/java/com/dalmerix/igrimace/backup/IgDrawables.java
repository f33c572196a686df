/*
 * Turns a drawable into a bitmap. A BitmapDrawable with a bitmap returns that bitmap directly. Any
 * other drawable is drawn into a new ARGB bitmap sized from its intrinsic size, and its bounds are
 * restored afterwards.
 */
package com.dalmerix.igrimace.backup;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Converts a drawable to a bitmap, at most 1024 pixels per side when it has to be drawn. */
public final class IgDrawables {
    public static Bitmap bitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            // The drawable's own bitmap is returned unscaled, so it can exceed 1024 pixels per
            // side.
            if (b != null) return b;
        }
        // An intrinsic size of -1 clamps to 1, so 2000 by -1 yields a 1024 by 1 bitmap.
        int w = Math.min(1024, Math.max(1, drawable.getIntrinsicWidth()));
        int h = Math.min(1024, Math.max(1, drawable.getIntrinsicHeight()));
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Bounds are copied and restored in finally, so drawing here leaves the drawable's layout
        // unchanged even if draw throws.
        Rect old = new Rect(drawable.getBounds());
        try {
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(out));
        } finally {
            drawable.setBounds(old);
        }
        return out;
    }
    private IgDrawables() {}
}
