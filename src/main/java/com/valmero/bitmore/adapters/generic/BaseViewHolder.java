package com.valmero.bitmore.adapters.generic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches child views by id, so repeated binds skip findViewById.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private Context context;

    private SparseArray<View> views;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        views = new SparseArray<View>();
    }

    public static BaseViewHolder create(Context context, View view) {
        BaseViewHolder holder = new BaseViewHolder(context, view);
        return holder;
    }


    /**
     * The cast is unchecked: the caller's target type must match the view's class, or a
     * ClassCastException is thrown where the result is assigned. An id that is not found caches
     * null, so it is looked up again each time.
     */
    public <T extends View> T findView(int viewId) {
        T view = (T) views.get(viewId);
        if (view == null) {
            view = (T) itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }


    /**
     * Returns this for chaining; the id must name a TextView in this row.
     */
    public BaseViewHolder setText2(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public BaseViewHolder setImageResource2(int viewId, int resId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(resId);
        return this;
    }
}
