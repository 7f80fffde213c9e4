/*
 * A fixed-height white bar with a centred title and a close glyph pinned to the end edge.
 * setOnClosedListener is the only way to react to the glyph.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * The screen's title with a close control at its end. showBack is for screens with a back step;
 * none here has one, so it draws nothing.
 */
public class ToolbarView extends RelativeLayout {

    private final TextView closeView;

    public ToolbarView(Context context, String title, FunSizeAdapter sizeAdapter, boolean showBack) {
        super(context);
        // The height is 100 design units through the size adapter, and the bar takes the parent's
        // full width.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeAdapter.realSize(100)));
        setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.parseColor("#FF333333"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(32));
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar rather than on the space beside the close glyph.
        titleLp.addRule(CENTER_IN_PARENT);
        addView(titleView, titleLp);

        closeView = new TextView(context);
        closeView.setText("\u00D7");
        closeView.setTextColor(Color.parseColor("#FF999999"));
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(48));
        // Horizontal padding widens the tap area on both sides of the small glyph.
        closeView.setPadding(sizeAdapter.realSize(30), 0, sizeAdapter.realSize(30), 0);
        LayoutParams closeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeLp.addRule(CENTER_VERTICAL);
        // ALIGN_PARENT_END follows layout direction, so in right-to-left layouts the close glyph
        // sits on the left.
        closeLp.addRule(ALIGN_PARENT_END);
        addView(closeView, closeLp);
    }

    /**
     * Only the close glyph gets the listener; taps elsewhere on the bar reach nothing here.
     */
    public void setOnClosedListener(OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
}
