/*
 * Wraps any View subclass as a RecyclerView view holder, adding nothing.
 */
package com.obdero.irctc;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    public ViewWrapper(V view) {
        super(view);
    }

}
