/*
 * Shows one titled section per StringPair. The first string is the title and the second is JSON
 * array text describing the section's cells. Each bind parses that array into HeatmapItem objects,
 * drops cells whose size is "0" and shows the rest in a nested three-column grid driven by a fresh
 * HeatmapAdapter. A cell that is missing a key is logged and skipped on its own. Array text that
 * does not parse leaves that section's grid empty.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.model.HeatmapItem;
import com.evvitix.bourseapp.data.StringPair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeatmapHeaderAdapter extends RecyclerView.Adapter<HeatmapHeaderAdapter.HeatmapHeaderHolder> {

    List<StringPair> items;
    Context context;

    public HeatmapHeaderAdapter(List<StringPair> items, Context context) {
        this.items = items;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HeatmapHeaderHolder holder, final int i) {

        final StringPair item = items.get(i);

        holder.title.setText(item.getFirst());

        // The list, layout manager and adapter are built anew on every bind, so a recycled row
        // never shows another section's cells.
        final List<HeatmapItem> cells = new ArrayList<>();
        // Three cells per row in the nested grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        holder.recycler.setLayoutManager(gridLayoutManager);

        // The adapter is handed the same cells list that the loop below fills. Because it is
        // attached before the list is filled, the notifyDataSetChanged call further down is what
        // makes the cells appear.
        final RecyclerView.Adapter<HeatmapAdapter.HeatmapItemHolder> adapter = new HeatmapAdapter(cells, context);
        holder.recycler.setAdapter(adapter);

        try {
            // The JSONArray constructor throws on text that is not a JSON array. The outer catch
            // then leaves the grid bound to the empty list.
            JSONArray jsonArray = new JSONArray(item.getSecond());
            int lenght = jsonArray.length();

            if (lenght > 0) {

                // These variables are reused across the loop. When a read fails, continue skips
                // the add, so a cell is never built from a mix of this entry's values and the
                // previous entry's values.
                String id = "", name = "", lp = "", lpp = "", size = "", color = "";
                for (int c = 0; c < lenght; c++) {

                    JSONObject object = jsonArray.getJSONObject(c);

                    // getString and getInt throw on a missing key, and getInt also throws when lp
                    // or lpp is not an integer. Such a cell is logged and skipped.
                    try {

                        id = object.getString("id");
                        name = object.getString("name");
                        size = object.getString("size");
                        // HeatmapItem takes strings, so lp and lpp are read as numbers and turned
                        // into text; for example, 12500 becomes "12500".
                        lp = "" + object.getInt("lp");
                        lpp = "" + object.getInt("lpp");
                        color = object.getString("color");

                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }


                    // items with zero size are not shown
                    if (!size.equals("0")) {
                        cells.add(new HeatmapItem(id, name, lp, lpp, size, color));
                    }
                }


                // This runs only when the array has entries; with an empty array the fresh adapter
                // already shows nothing.
                adapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public HeatmapHeaderHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_heatmap_header, parent, false);
        return new HeatmapHeaderHolder(view);

    }


    /**
     * Holds the section title and the nested RecyclerView that each bind fills with its own grid.
     */
    public class HeatmapHeaderHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RecyclerView recycler;

        public HeatmapHeaderHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.TxtTitle_ItemHeatmapHeader);
            recycler = (RecyclerView) itemView.findViewById(R.id.Recycler_ItemHeatmapHeader);
        }
    }
}
