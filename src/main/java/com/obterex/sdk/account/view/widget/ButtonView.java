/*
 * A rounded button that stacks its text and a progress spinner in one FrameLayout, with only one
 * of them visible at a time. A tap hides the text and shows the spinner before the caller's
 * listener runs. When its work ends, the caller calls stop() to bring the text back.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * A button showing its text; a tap shows a spinner in its place until stop().
 */
public class ButtonView extends FrameLayout {

    private final TextView textView;
    private final ProgressBar progressBar;

    /**
     * Every size passes through the size adapter, so 20, 30 and 50 are design units scaled to the
     * screen, not raw pixels.
     */
    public ButtonView(Context context, String text, FunSizeAdapter sizeAdapter) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(sizeAdapter.realSize(20));
        background.setColor(Color.parseColor("#FFFE6918"));
        setBackground(background);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(30));
        textView.setText(text);
        // The text fills the whole button, so its centre gravity places it in the middle of the
        // button.
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(sizeAdapter.realSize(50), sizeAdapter.realSize(50), Gravity.CENTER));
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        setOnClickListener(v -> {
            // INVISIBLE, unlike GONE, keeps the text's space in the layout, so a wrap-content
            // button does not shrink while the spinner shows.
            textView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            listener.onClick(v);
        });
    }

    /**
     * Undoes a tap's swap; calling it when no tap happened leaves the button as it is.
     */
    public void stop() {
        progressBar.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
    }
}
