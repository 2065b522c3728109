/*
 * Wraps one inflated row view and gives item code chainable setters keyed by view id. Every setter
 * goes through findView, which looks a child up with findViewById the first time and then serves
 * it from a SparseArray cache, so repeated binds of a recycled row skip the tree search. The
 * stored Context is used only to resolve colour resources in setTextColor.
 */
package com.valmero.bitmore.adapters.generic;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private Context context;

    private SparseArray<View> views;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        views = new SparseArray<View>();
    }

    public static BaseViewHolder create(Context context, View view) {
        return new BaseViewHolder(context, view);
    }


    public <T extends View> T findView(int viewId) {
        // The cast is unchecked: T is chosen by the caller, so a wrong type only fails with
        // ClassCastException where the result is assigned.
        T view = (T) views.get(viewId);
        if (view == null) {
            view = (T) itemView.findViewById(viewId);
            // An id that is not in the row caches null, which reads back as a miss, so each later
            // call repeats the search.
            views.put(viewId, view);
        }
        return view;
    }


    public BaseViewHolder setText(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    /**
     * colorResId is a colour resource id (R.color.*), not a colour value.
     */
    public BaseViewHolder setTextColor(int viewId, int colorResId) {
        TextView textView = findView(viewId);
        textView.setTextColor(ContextCompat.getColor(context, colorResId));
        return this;
    }

    public BaseViewHolder setBackgroundRes(int viewId, int drawableResId) {
        findView(viewId).setBackgroundResource(drawableResId);
        return this;
    }

    /**
     * A hidden view takes no space (GONE).
     */
    public BaseViewHolder setVisible(int viewId, boolean visible) {
        findView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        findView(viewId).setOnClickListener(listener);
        return this;
    }
}
