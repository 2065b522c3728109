/*
 * Adapts a list to RecyclerView by handing layout choice and binding to a caller-supplied binder.
 * With a plain ItemBinder every row has view type 0; with a ViewTypeBinder the type comes from
 * getViewType(position). createHolder inflates the layout the binder gives for that type into a
 * BaseViewHolder, and bindHolder passes the item, holder, type and position back to the binder.
 * addItem and removeItem change the held list and then send the matching notification, so the list
 * must be mutable.
 */
package com.valmero.bitmore.adapters.generic;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GenericAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {


    private final List<T> items;
    private ItemBinder<T> binder;
    /**
     * Set only by the ViewTypeBinder constructor; null means every row uses view type 0.
     */
    private ViewTypeBinder<T> typedBinder;


    public GenericAdapter(List<T> items, ItemBinder<T> binder) {
        this.items = items;
        this.binder = binder;
    }

    public GenericAdapter(List<T> items, ViewTypeBinder<T> binder) {
        this.items = items;
        this.binder = binder;
        this.typedBinder = binder;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        if (this.typedBinder != null) {
            return this.typedBinder.getViewType(position);
        }

        return 0;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        int layoutId = binder.getLayoutRes(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(
                layoutId, parent, false);
        return BaseViewHolder.create(parent.getContext(), view);
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        binder.bindItem(items.get(position), holder, getItemViewType(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty here rather than failing.
        return items == null ? 0 : items.size();
    }

    public void addItem(T item, int position) {
        // The index must lie in 0..size, or List.add throws before any notification is sent.
        items.add(position, item);

        notifyItemInserted(position);
    }

    public void removeItem(int position) {
        items.remove(position);

        notifyItemRemoved(position);
    }

    public interface ItemBinder<T> {
        int getLayoutRes(int viewType);

        void bindItem(T item, BaseViewHolder holder, int viewType, int position);
    }

    public interface ViewTypeBinder<T> extends ItemBinder<T> {
        int getViewType(int position);
    }
}
