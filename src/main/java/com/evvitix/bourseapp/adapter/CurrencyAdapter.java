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

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Shows currency, gold or metal prices: name, price and change. A null entry becomes a loading
 * row.
 */
public class CurrencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    List<CurrencyItem> items;

    public class CurrencyViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView priceText;
        private TextView diffText;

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
    public int getItemViewType(int position) {
        // Null entries are loading placeholders.
        if (items.get(position) != null) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_currency, viewGroup, false);
            return new CurrencyViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof CurrencyViewHolder) {
            CurrencyViewHolder holder = (CurrencyViewHolder) viewHolder;
            CurrencyItem item = items.get(i);

            holder.nameText.setText(item.getName());
            holder.priceText.setText(DigitUtils.addThousandsSeparators(item.getPrice()));
            holder.diffText.setText(DigitUtils.addThousandsSeparators(item.getDiff()));
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder holder = (LoadingViewHolder) viewHolder;
            holder.progressBar.setIndeterminate(true);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        MaterialProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (MaterialProgressBar) view.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }
}
