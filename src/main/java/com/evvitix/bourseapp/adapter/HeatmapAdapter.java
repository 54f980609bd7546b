/*
 * Fills one grid cell per HeatmapItem with its name, its last price with thousands separators, its
 * parsed price in parentheses, a compact size and a background color taken from an "rgb(r, g, b)"
 * string. On each bind it reads the item at that position from the list it was given. Tapping a
 * cell whose id is not empty opens the detail screen through activity_main.openShowNamad.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.CompactNumber;
import com.evvitix.bourseapp.Extention.DigitUtils;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.model.HeatmapItem;

import java.util.List;

public class HeatmapAdapter extends RecyclerView.Adapter<HeatmapAdapter.HeatmapItemHolder> {

    List<HeatmapItem> items;
    Context context;

    public HeatmapAdapter(List<HeatmapItem> items, Context context) {
        this.items = items;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HeatmapItemHolder holder, final int i) {

        final HeatmapItem item = items.get(i);

        holder.title.setText(item.getName());
        holder.price.setText(DigitUtils.addThousandsSeparators(item.getLastPrice()));
        holder.priceParsed.setText("(" + item.getLastPriceParsed() + ")");

        // An empty size or "0" skips parsing and shows 0. Any other size must be whole-number
        // text, so "1500000" becomes 1500000L before CompactNumber formats it. Text such as "12.5"
        // makes parseLong throw, and that exception is not caught here.
        long val = 0;
        if (!item.getSize().equals("") && !item.getSize().equals("0")) {
            val = Long.parseLong(item.getSize());
        }
        holder.size.setText(CompactNumber.formatCompact(val));

        if (!item.getColor().equals("")) {
            // color arrives as "rgb(r, g, b)"
            String colors[] = item.getColor().replace("rgb(", "").replace(")", "").replace(" ", "").split(",");
            // Spaces are removed before the split so parseInt never sees " 200". For example,
            // "rgb(12, 200, 34)" becomes "12,200,34" and then ["12", "200", "34"], which gives
            // Color.rgb(12, 200, 34).
            int r = Integer.parseInt(colors[0]);
            int g = Integer.parseInt(colors[1]);
            int b = Integer.parseInt(colors[2]);

            holder.mainLayout.setBackgroundColor(Color.rgb(r, g, b));
        } else {
            // Both branches set a background, so a recycled cell never keeps the previous item's
            // color.
            holder.mainLayout.setBackgroundColor(context.getResources().getColor(R.color.withe));
        }


        // A new listener is set on every bind and captures this position's item, so a recycled
        // view always opens the item it currently shows.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cells with an empty id ignore taps.
                if (!item.getId().equals("")) {

                    // The selection is passed through static fields. Only the isin and name come
                    // from this cell; the id, company and asset code are empty.
                    Log.d("fkljsldjklf", "SaveIsin: " + item.getId());

                    activity_main.openShowNamad(context, "", item.getId(), "", "", item.getName());

                }
            }
        });
    }

    @Override
    public HeatmapItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_heatmap, parent, false);
        return new HeatmapItemHolder(view);

    }


    /**
     * The five views are looked up once, when the view is inflated, and then reused on every bind.
     */
    public class HeatmapItemHolder extends RecyclerView.ViewHolder {
        public TextView title, price, size, priceParsed;
        public LinearLayout mainLayout;

        public HeatmapItemHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.TxtTitle_ItemHeatmap);
            price = (TextView) itemView.findViewById(R.id.TxtPrice_ItemHeatmap);
            size = (TextView) itemView.findViewById(R.id.TxtSize_ItemHeatmap);
            priceParsed = (TextView) itemView.findViewById(R.id.TxtPriceParsed_ItemHeatmap);

            mainLayout = (LinearLayout) itemView.findViewById(R.id.LinMain_ItemHeatmap);
        }
    }
}
