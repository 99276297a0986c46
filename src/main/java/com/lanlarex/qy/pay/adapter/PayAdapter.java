/*
 * Shows coin packs and routes a tap one of two ways. A pack with both a billing product and a
 * price goes straight to the PayCallback. Any other pack records its product id and asks the
 * ItemClickListener for its price. The screen answers with setPrice, which writes the price onto
 * each pack with the recorded id and then clears the id; a row shows the new price only after the
 * caller notifies the adapter. release drops the callbacks and the context, so later taps reach
 * neither callback.
 */
package com.lanlarex.qy.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlarex.qy.bean.pay.Pay;
import com.qy.vicq.R;

import java.util.List;

import pay2.PayCallback;

/**
 * The coin packs. A pack with a store price is bought on tap (the PayCallback gets it); a pack
 * without one asks for its price first (ItemClickListener), and setPrice then fills it in.
 */
public class PayAdapter extends RecyclerView.Adapter<PayAdapter.Holder> {

    public interface ItemClickListener {
        void onClick(String productId);
    }

    private Context context;
    private final List<Pay> items;
    private PayCallback payCallback;
    private ItemClickListener itemClickListener;
    /**
     * Only the most recent tap is remembered, so a second tap before setPrice replaces the first
     * pending id.
     */
    private String pricePendingProductId;

    public PayAdapter(Context context, List<Pay> items, PayCallback payCallback) {
        this.context = context;
        this.items = items;
        this.payCallback = payCallback;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Gives the pack whose price was last asked for the store's formatted price. */
    public void setPrice(String price) {
        // A price that arrives with nothing pending, or a second time for one tap, is ignored.
        if (pricePendingProductId == null) return;
        for (Pay pay : items) {
            // Packs are matched by id, not by position, so every pack sharing the id gets the
            // price; two packs with id "p1" would both receive it.
            if (pricePendingProductId.equals(pay.getProduct_id())) {
                pay.setPrice(price);
            }
        }
        pricePendingProductId = null;
    }

    /** Drops the screen's callbacks once the screen is gone. */
    public void release() {
        payCallback = null;
        itemClickListener = null;
        context = null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pay_coin, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Pay pay = items.get(position);
        holder.name.setText(pay.getReference_name());
        // A null or empty price shows "--" until setPrice fills it in and the row is bound again.
        holder.price.setText(TextUtils.isEmpty(pay.getPrice()) ? "--" : pay.getPrice());
        holder.tips.setText(pay.getTips());
        holder.tips.setVisibility(TextUtils.isEmpty(pay.getTips()) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            // Buying needs both a billing product and a price; a pack with only one of them still
            // goes down the price-request branch.
            if (pay.getBillingProduct() != null && !TextUtils.isEmpty(pay.getPrice())) {
                // After release both callback checks fail, so taps on rows still on screen do
                // nothing.
                if (payCallback != null) payCallback.onPayResult(pay);
            } else if (itemClickListener != null) {
                pricePendingProductId = pay.getProduct_id();
                itemClickListener.onClick(pay.getProduct_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;
        final TextView tips;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_pay_name);
            price = itemView.findViewById(R.id.item_pay_price);
            tips = itemView.findViewById(R.id.item_pay_tips);
        }
    }
}
