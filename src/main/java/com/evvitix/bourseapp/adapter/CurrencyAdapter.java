/*
 * Binds a list of CurrencyItem to item_currency rows. Each holder finds its three text views once
 * per inflated row, and each bind writes the item's name plus its price and change with comma
 * grouping. The adapter keeps the caller's list object itself, so changes to that list show after
 * the adapter is notified.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.CurrencyItem;

import java.util.List;

/**
 * Shows currency, gold or metal prices: name, price and change.
 */
public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.CurrencyViewHolder> {

    Context context;
    List<CurrencyItem> items;

    public class CurrencyViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView priceText;
        private TextView diffText;

        /**
         * The lookups run once per inflated row; RecyclerView reuses the holder for later binds.
         */
        public CurrencyViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.TxtName_ItemCurrency);
            priceText = (TextView) itemView.findViewById(R.id.TxtPrice_ItemCurrency);
            diffText = (TextView) itemView.findViewById(R.id.TxtDiff_ItemCurrency);
        }
    }

    public CurrencyAdapter(List<CurrencyItem> items, Context context, RecyclerView recyclerView) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_currency, viewGroup, false);
        return new CurrencyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int i) {
        CurrencyItem item = items.get(i);

        holder.nameText.setText(item.getName());
        // Grouping applies to the integer part only, so "1234567.5" shows as "1,234,567.5" and a
        // leading minus on the change stays in front.
        holder.priceText.setText(DigitUtils.addThousandsSeparators(item.getPrice()));
        holder.diffText.setText(DigitUtils.addThousandsSeparators(item.getDiff()));
    }
}
