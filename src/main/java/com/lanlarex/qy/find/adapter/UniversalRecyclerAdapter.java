/*
 * Base adapter for lists in which every row uses one layout and subclasses bind rows through
 * bindItem. onCreateViewHolder inflates that layout and remembers the newest holder and the first
 * parent it is given. onBindViewHolder sets click and long-click listeners, then calls bindItem
 * with the row's element. The listeners pass the remembered parent, the clicked view, the element
 * and its position to the one OnItemActionListener set through setOnItemListener.
 */
package com.lanlarex.qy.find.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class UniversalRecyclerAdapter extends RecyclerView.Adapter {

     protected Context context;
     protected LayoutInflater inflater;
     protected int layoutId;

    /**
     * The list reference passed in by the caller is kept as is. Elements are handed on as Object,
     * so subclasses cast them.
     */
    protected List data;

    protected UniversalViewHolder lastHolder;
    protected ViewGroup parent;


    public UniversalRecyclerAdapter(Context context, List data, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract void bindItem(UniversalViewHolder holder, Object item);

    protected final int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    /**
     * A subclass returns false for a view type to leave rows of that type without the listeners
     * set here.
     */
    protected boolean isItemClickable(int viewType) { return true; }

    public void bindData(UniversalViewHolder holder, int position) {
        Log.d("RecyclerViewUniversal", "onBindViewHolder");
        // Listeners are set before bindItem runs, so a subclass can still replace them inside
        // bindItem.
        setItemListeners(position, holder);
        bindItem(holder, data.get(position));
    }

    @Override
    public final UniversalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("RecyclerViewUniversal", "onCreateViewHolder");

        UniversalViewHolder holder = UniversalViewHolder.create(context, null, parent, layoutId);
        lastHolder = holder;
        // Only the first parent is kept, and that is the parent every listener call reports.
        if(this.parent == null)
            this.parent = parent;

        return holder;
    }

    protected void setItemListeners(final int position, final UniversalViewHolder holder) {
        if (!isItemClickable(getItemViewType(position)))
            return;

        // The click and the long click both read the current adapter position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    int position = getPosition(holder);
                    // A holder that is not bound to any position, for example during a removal,
                    // ends the click without calling the listener.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    listener.onItemClick(parent, view, data.get(position),position);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (listener != null) {
                    int position = getPosition(holder);
                    if (position == RecyclerView.NO_POSITION)
                        return false;
                    // The long click is consumed only when the listener returns true. With no
                    // listener set, it is not consumed.
                    return listener.onItemLongClick(parent, view, data.get(position),position);
                }
                return false;
            }
        });

    }


    public Object getItem(int position) {
        // A negative position, a position past the end, or a null list returns null instead of
        // throwing.
        if(position > -1 && data != null && data.size() > position) {
            return data.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data != null ? data.size() : 0;
    }

    public interface OnItemActionListener {

        void onItemClick(ViewGroup parent, View view, Object item, int position);

        boolean onItemLongClick(ViewGroup parent, View view, Object item, int position);
    }

    private OnItemActionListener listener;

    /**
     * Returns this so the call can be chained. The handlers read the listener at click time, so
     * setting null takes effect on the next click.
     */
    public final UniversalRecyclerAdapter setOnItemListener(OnItemActionListener listener) {
        this.listener = listener;

        return this;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindData((UniversalViewHolder) holder, position);
    }

}
