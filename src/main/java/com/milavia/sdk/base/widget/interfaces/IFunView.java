package com.milavia.sdk.base.widget.interfaces;

import android.view.View;

/**
 * A view that FunViewManager shows and keeps under its group and id.
 */
public interface IFunView {
    String getGroupId();

    String getFunId();

    View getView();
}
