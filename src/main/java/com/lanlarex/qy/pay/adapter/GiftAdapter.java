/*
 * Lists gift packages in a RecyclerView from a list the caller owns and passes in. Each row shows
 * a package's picture, title and price. A tap opens a PayPkgDetailDialog for that package and
 * hands it this adapter's PayCallback. The adapter never changes the list, so the caller must
 * notify the adapter after changing it.
 */
package com.lanlarex.qy.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanlarex.qy.bean.pay.PayPkg;
import com.lanlarex.qy.pay.view.PayPkgDetailDialog;
import com.qy.vicq.R;

import java.util.List;

import pay2.PayCallback;

/** The gift packages with their store prices; a tap shows the package and buying it goes to the PayCallback. */
public class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.Holder> {
    private final Context context;
    private final List<PayPkg> items;
    private final PayCallback payCallback;

    public GiftAdapter(Context context, List<PayPkg> items, PayCallback payCallback) {
        this.context = context;
        this.items = items;
        this.payCallback = payCallback;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        PayPkg pkg = items.get(position);
        holder.title.setText(pkg.getTitle());
        holder.price.setText(pkg.getPrice());
        if (pkg.getPic() != null) Glide.with(context).load(pkg.getPic()).into(holder.pic);
        // The listener captures this row's package. A recycled holder therefore gets a new
        // listener with its own package on each bind.
        holder.itemView.setOnClickListener(v -> new PayPkgDetailDialog(context, pkg, payCallback).show());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound against it.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView pic;
        final TextView title;
        final TextView price;

        Holder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.item_pay_gift_pic);
            title = itemView.findViewById(R.id.item_pay_gift_title);
            price = itemView.findViewById(R.id.item_pay_gift_price);
        }
    }
}
