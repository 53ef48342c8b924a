/*
 * Keeps the click listener given at construction, plus the model and list position last passed to
 * bindModel. They sit in protected fields that subclasses read to fill the row's views.
 */
package com.drarovel.all_in_one.common.base.adapter;

// Binds a ListItemViewModel to the views of its row
public class ListItemViewHolder<T, M extends ListItemViewModel<T>> {

    public interface OnClickListener {
    }

    protected final OnClickListener onClickListener;
    protected M model;
    protected int position;

    public ListItemViewHolder(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void bindModel(M model, int position) {
        this.model = model;
        this.position = position;
    }
}
