/*
 * Pairs a row's payload with the layout resource it inflates. An adapter inflates layoutId(), asks
 * createViewHolder for a holder over that view, then passes this model and its position to
 * bindModel.
 */
package com.drarovel.all_in_one.common.base.adapter;

import android.view.View;

// One row of a list: its payload, the layout it inflates and the holder that binds it
public abstract class ListItemViewModel<T> {

    private final T payload;
    private final int layoutId;

    public ListItemViewModel(T payload, int layoutId) {
        this.payload = payload;
        this.layoutId = layoutId;
    }

    public T payload() {
        return payload;
    }

    public int layoutId() {
        return layoutId;
    }

    public abstract ListItemViewHolder<T, ListItemViewModel<T>> createViewHolder(
            ListItemViewHolder.OnClickListener callback, View view);
}
