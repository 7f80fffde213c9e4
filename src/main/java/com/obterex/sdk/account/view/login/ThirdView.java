/*
 * Builds a horizontal row of image icons, each loaded from an asset url through ImgLoader and
 * given its own click handler. createView makes and keeps the row, so it must run before any
 * addThird call, which appends to it.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obterex.sdk.img_loader.ImgLoader;

/**
 * A row of login-type icons sharing its width.
 */
public class ThirdView {

    private LinearLayout layout;

    public LinearLayout createView(Context context) {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    public void addThird(String assetUrl, int gravity, View.OnClickListener onClick) {
        ImageView icon = new ImageView(layout.getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImgLoader.load(assetUrl).into(icon);
        icon.setOnClickListener(onClick);
        // Zero width with weight 1 gives every icon an equal share of the row, so three icons each
        // get a third.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        lp.gravity = gravity;
        layout.addView(icon, lp);
    }
}
