/*
 * Shows a list of mixed objects in a RecyclerView by sending each item to a delegate chosen from
 * its runtime class. register fills two parallel lists. getItemViewType turns an item into its
 * index in those lists. onCreateViewHolder inflates that delegate's layout, and onBindViewHolder
 * finds the same index again to bind the row and, when a listener is set, to hook up taps. Any
 * item whose class matches no registration throws once a row for it is laid out.
 */
package com.valmero.bitmore.widget.multitype;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valmero.bitmore.adapters.generic.BaseViewHolder;
import com.valmero.bitmore.widget.multitype.listener.OnMultiItemClickListener;
import com.valmero.bitmore.widget.recycler.base.ItemDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of mixed item classes; each class is drawn by the ItemDelegate registered for it, and
 * the view type of a row is the index of that registration.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * classes and delegates are paired by index and always grow together, so
     * delegates.get(viewType) gives the delegate for the class at that index.
     */
    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemDelegate<?>> delegates = new ArrayList<>();
    private List<?> items = new ArrayList<>();
    private OnMultiItemClickListener onItemClickListener;

    /**
     * Registering a class again replaces its delegate.
     */
    public <T> void register(Class<? extends T> clazz, ItemDelegate<T> delegate) {
        // Class.equals is identity, so this finds only a registration of exactly this class, never
        // of a superclass or interface.
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            delegates.set(index, delegate);
        } else {
            classes.add(clazz);
            delegates.add(delegate);
        }
    }

    /**
     * The list is kept by reference, so later changes to it show after a notify.
     */
    public void setItems(List<?> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnMultiItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The exact class is tried first. With CharSequence at 0 and String at 1, an item "a" gets
        // view type 1, while a StringBuilder misses here and the loop gives it 0.
        Object item = items.get(position);
        int index = classes.indexOf(item.getClass());
        if (index >= 0) {
            return index;
        }
        // Without an exact match, the earliest registration the item is an instance of wins, so
        // registration order decides between overlapping types.
        for (int i = 0; i < classes.size(); i++) {
            if (classes.get(i).isInstance(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No ItemDelegate registered for " + item.getClass().getName());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout's params are resolved.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(delegates.get(viewType).getLayoutId(), parent, false);
        return BaseViewHolder.create(parent.getContext(), view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, final int position) {
        final Object item = items.get(position);
        // The view type is computed again from the item; the unchecked cast holds because register
        // pairs each class with a delegate of a matching type.
        ItemDelegate<Object> delegate = (ItemDelegate<Object>) delegates.get(getItemViewType(position));
        delegate.bindItem(holder, item, position);

        // Listeners are set again on every bind, so a reused holder reports the item and position
        // of its latest bind.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(v, holder, item, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemClickListener.onItemLongClick(v, holder, item, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and onBindViewHolder are never called
        // for it.
        return items == null ? 0 : items.size();
    }
}
