/*
 * Maps "group/id" keys to the views on screen. show adds a view to the front activity's content
 * frame unless one with the same key is already shown. A detach listener drops the entry when the
 * view leaves the window, so getView returns null once it is gone.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.widget.interfaces.IFunView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the fun views on screen under "group/id"; a view leaves the manager when it is detached.
 */
public final class FunViewManager {

    private static final Map<String, IFunView> VIEWS = new ConcurrentHashMap<>();

    private FunViewManager() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends IFunView> T getView(String groupId, String id) {
        // The cast is unchecked; asking for the wrong T fails with ClassCastException where the
        // caller assigns the result.
        return (T) VIEWS.get(groupId + "/" + id);
    }

    public static IFunView show(IFunView funView) {
        final String key = funView.getGroupId() + "/" + funView.getFunId();
        final IFunView shown = VIEWS.get(key);
        // A duplicate key returns the view already shown, and the new one is never added.
        if (shown != null) {
            return shown;
        }
        // Needs an activity in front; a null one makes addView below throw.
        final Activity activity = FunSdk.getActivity();
        final View view = funView.getView();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removes the entry only while it still maps to this view, so a newer view under
                // the same key stays.
                VIEWS.remove(key, funView);
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        VIEWS.put(key, funView);
        return funView;
    }
}
