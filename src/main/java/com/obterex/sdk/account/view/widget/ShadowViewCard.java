/*
 * Draws a card background from two stacked rounded rectangles with the same radius: the shadow
 * colour underneath and white on top.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.RelativeLayout;

/**
 * A white card with rounded corners over its shadow, which is offset by dx, dy.
 */
public class ShadowViewCard extends RelativeLayout {

    public ShadowViewCard(Context context, int radius, int dx, int dy, int shadowColor) {
        super(context);
        LayerDrawable background = new LayerDrawable(new Drawable[]{rounded(radius, shadowColor), rounded(radius, Color.WHITE)});
        // The shadow layer is inset by dx, dy from the top-left and the white layer by dx, dy from
        // the bottom-right. With dx 4 and dy 6, the shadow shows as a 4-pixel strip on the right
        // and a 6-pixel strip along the bottom.
        background.setLayerInset(0, dx, dy, 0, 0);
        background.setLayerInset(1, 0, 0, dx, dy);
        setBackground(background);
    }

    private static GradientDrawable rounded(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
