/*
 * Lays out adapter rows as an optional header, then the data items, then the footers, and converts
 * between adapter and data positions both ways. Header and footer rows are empty FrameLayout
 * boxes; their real views are moved into them at bind time. Item rows are inflated from
 * getItemLayoutId, filled by bindItem, and look up their current data position on every click.
 */
package com.pelnotia.gamebox.base.common;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, with an optional header view and footer views.
 * Positions given to bindItem, the listeners, getItem, removeItem and indexOf are data positions.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<BaseListAdapter.ViewHolder> {
    /**
     * Reserved view types at the bottom of the int range; getViewType must not return these two
     * values, or item rows would be built as empty boxes.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    /**
     * setData and addAll copy the given lists into this one, while getData hands out the live
     * list, so direct changes need refresh() to show.
     */
    private final List<T> data = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * Null means no header row; getHeaderCount turns this into the 0 or 1 offset used by every
     * position conversion.
     */
    private View headerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public abstract int getItemLayoutId(int viewType);

    public abstract void bindItem(ViewHolder holder, T item, int position);

    /**
     * View type of the item at a data position.
     */
    protected int getViewType(int position) {
        return 0;
    }

    public void setData(List<T> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    public void addAll(List<T> list) {
        if (list == null || list.isEmpty()) return;
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public void removeItem(int position) {
        if (position < 0 || position >= data.size()) return;
        data.remove(position);
        // With a header and five items, removing data position 2 removes adapter row 3, then
        // rebinds the two rows after it so bindItem sees their new data positions.
        notifyItemRemoved(position + getHeaderCount());
        notifyItemRangeChanged(position + getHeaderCount(), data.size() - position);
    }

    /**
     * The current data position of a holder this adapter bound, or -1.
     */
    public int indexOf(ViewHolder holder) {
        if (holder == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) return -1;
        // Rejects header and footer rows: with a header and 3 items, adapter position 0 gives -1,
        // and 4 gives 3, which is out of range, so -1 too.
        int position = holder.getAdapterPosition() - getHeaderCount();
        return position >= 0 && position < data.size() ? position : -1;
    }

    public int getCount() {
        return data.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    public void addFooter(View footer) {
        if (footer == null || footers.contains(footer)) return;
        footers.add(footer);
        notifyDataSetChanged();
    }

    public void removeFooter(View footer) {
        if (footers.remove(footer)) notifyDataSetChanged();
    }

    private int getHeaderCount() {
        return headerView != null ? 1 : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + data.size() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderCount();
        // Example: a header, 3 items and 2 footers give 6 rows; row 0 is the header, rows 1 to 3
        // are data positions 0 to 2, rows 4 and 5 are footers.
        if (position < headers) return TYPE_HEADER;
        if (position >= headers + data.size()) return TYPE_FOOTER;
        return getViewType(position - headers);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            // One box type serves the header and all footers, so each row gets a fresh full-width
            // box and its content is attached only in onBindViewHolder.
            FrameLayout box = new FrameLayout(parent.getContext());
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(box);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(viewType), parent, false);
        final ViewHolder holder = new ViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolved at click time rather than captured here, so a row that moved still
                // reports its current data position; -1, as during removal, is ignored.
                int position = indexOf(holder);
                if (onItemClickListener != null && position >= 0) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = indexOf(holder);
                // Returns false when there is no listener or no position, so the long press is not
                // consumed.
                return onItemLongClickListener != null && position >= 0
                        && onItemLongClickListener.onItemLongClick(v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_HEADER) {
            putInto((ViewGroup) holder.itemView, headerView);
        } else if (type == TYPE_FOOTER) {
            // In the example above, row 5 maps to footers.get(5 - 1 - 3), the second footer.
            putInto((ViewGroup) holder.itemView, footers.get(position - getHeaderCount() - data.size()));
        } else {
            int dataPosition = position - getHeaderCount();
            bindItem(holder, data.get(dataPosition), dataPosition);
        }
    }

    private static void putInto(ViewGroup box, View view) {
        // Skips the work when the box already holds exactly this view, avoiding a needless
        // re-layout on rebind.
        if (box.getChildCount() == 1 && box.getChildAt(0) == view) return;
        box.removeAllViews();
        // A View can have only one parent, so the header or footer is first detached from whatever
        // box held it, such as another recycled holder.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        box.addView(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View v, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final SparseArray<View> views = new SparseArray<>();

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            // Results are cached per id so repeated binds skip the tree search; an id not found
            // stays null and is searched again next time.
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        /**
         * Shows a value in the view: text for a TextView; for an ImageView a resource id (Integer)
         * or an image URL.
         */
        public <V extends View> V setText(int id, Object value) {
            V view = getView(id);
            // Null becomes empty text; other non-CharSequence values use String.valueOf, so 42
            // shows as "42".
            if (view instanceof TextView) {
                ((TextView) view).setText(value == null ? "" : value instanceof CharSequence
                        ? (CharSequence) value : String.valueOf(value));
            } else if (view instanceof ImageView) {
                // An Integer is taken as a drawable resource id; anything else, null included,
                // goes to Glide as a string, and views of other types are left unchanged.
                if (value instanceof Integer) {
                    ((ImageView) view).setImageResource((Integer) value);
                } else {
                    Glide.with(view).load(value == null ? null : String.valueOf(value)).into((ImageView) view);
                }
            }
            return view;
        }
    }
}
