/*
 * Generic callback for a tapped list row, passing the view, its data and its adapter position.
 */
package com.valmero.bitmore.adapter;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T data, int position);
}
