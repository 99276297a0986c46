/*
 * Binds a raw list of AreaCodeItem objects to rows of the area-code layout, each showing a name
 * and a "+code" text. A tap reports the row's item to the listener. The section decoration reads
 * items back through getItem by adapter position.
 */
package areacode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qy.vicq.R;

import java.util.List;

/** Rows of the area-code list (name and "+code"); a tap reports the item. */
public class AreaCodeAdapter extends RecyclerView.Adapter<AreaCodeAdapter.Holder> {
    public interface OnItemSelectedListener {
        void onItemSelected(AreaCodeItem item);
    }

    /**
     * The list is raw, and getItem casts each element, so any element that is not an AreaCodeItem
     * fails there.
     */
    private final List items;
    private final OnItemSelectedListener listener;

    public AreaCodeAdapter(List items, OnItemSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /** The item at a position, for the decorations. */
    public AreaCodeItem getItem(int position) {
        return (AreaCodeItem) items.get(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false, as RecyclerView adds the row itself.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_start_area_code, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The item is captured in a final local, so the click reports the item bound here even
        // after the holder is reused.
        final AreaCodeItem item = getItem(position);
        holder.name.setText(item.getName());
        // The code is shown with a plus sign in front: a code of "86" shows as "+86".
        holder.code.setText("+" + item.getCode());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing.
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.item_start_area_name);
            code = view.findViewById(R.id.item_start_area_code);
        }
    }
}
