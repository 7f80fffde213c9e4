package com.milavia.sdk.base.utils;

import android.util.DisplayMetrics;

import com.milavia.sdk.base.FunSdk;

/**
 * Scales sizes of a design of designW x designH to the real screen, keeping the design's aspect
 * whatever the screen's orientation.
 */
public final class FunSizeAdapter {

    private final float scale;

    private FunSizeAdapter(float scale) {
        this.scale = scale;
    }

    public static FunSizeAdapter obtain(int designW, int designH) {
        final DisplayMetrics dm = FunSdk.getAppContext().getResources().getDisplayMetrics();
        final float longSide = Math.max(dm.widthPixels, dm.heightPixels);
        final float shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        return new FunSizeAdapter(Math.min(longSide / Math.max(designW, designH), shortSide / Math.min(designW, designH)));
    }

    public float realSizeF(int size) {
        return size * scale;
    }

    public int realSize(int size) {
        return Math.round(realSizeF(size));
    }
}
