/*
 * Stand-in for DiscreteScrollView's InfiniteScrollAdapter: repeats the wrapped adapter's items without
 * end (position p shows item p % count), starting mid-range so the list scrolls both ways.
 */
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The wrapped adapter's view types and change notifications are not passed through here. The
 * library forwards both.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final RecyclerView.Adapter<T> wrapped;
    private RecyclerView recyclerView;

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> adapter) {
        wrapped = adapter;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (getRealItemCount() > 0) {
            recyclerView.scrollToPosition(getClosestPosition(0));
        }
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        return getRealItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    public int getRealItemCount() {
        return wrapped.getItemCount();
    }

    public int getRealPosition(int position) {
        return position % getRealItemCount();
    }

    /** The adapter position nearest the current item that shows the given real item. */
    public int getClosestPosition(int position) {
        int count = getRealItemCount();
        int current = recyclerView instanceof DiscreteScrollView ? ((DiscreteScrollView) recyclerView).getCurrentItem() : RecyclerView.NO_POSITION;
        if (current == RecyclerView.NO_POSITION) {
            current = Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % count;
        }
        int diff = position - current % count;
        if (diff > count / 2) {
            diff -= count;
        } else if (diff < -count / 2) {
            diff += count;
        }
        return current + diff;
    }
}
