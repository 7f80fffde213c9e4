/*
 * A single-method listener, onToolbarClosed, for reacting when a toolbar closes.
 */
package com.obterex.sdk.account.view.widget;

public interface OnToolbarListener {
    void onToolbarClosed();
}
