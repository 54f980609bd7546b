/*
 * Shows a row of tab labels and, on a tap, shows one of five static swipe containers on
 * activity_pardazesh and hides the others. The tapped position is stored in the static
 * selectedPosition, and notifyDataSetChanged then rebinds every row. Each bind colours its row
 * dark when its position matches selectedPosition and white otherwise. The container is chosen by
 * the label's count value from 1 to 5, not by the row position. Static flags on activity_pardazesh
 * let a group of tabs run its refresh only while the flag is true, and the refresh clears that
 * flag. After a handled tap, the soft keyboard is hidden.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Others.activity_pardazesh;
import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.LabelCount;

import java.util.List;

public class TabsAdapter extends RecyclerView.Adapter<TabsAdapter.TabViewHolder> {
    /**
     * Labels in display order; each LabelCount's count, not its index, picks the container to
     * show.
     */
    List<LabelCount> tabs;
    Context context;

    public class TabViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        public RelativeLayout rootLayout;

        public TabViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.TxtName_ItemSahmTabs);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.RelMain_ItemSahmTabs);

        }
    }

    public TabsAdapter(List<LabelCount> list, Context context) {
        this.tabs = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    /**
     * Static, so every TabsAdapter instance shares it and it outlives any one adapter; each bind
     * compares its position against it.
     */
    public static int selectedPosition = 0;
    /**
     * Counts calls to onBindViewHolder on this instance.
     */
    int boundCount = 0;

    void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the given view, here the tapped row, to close the input method.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBindViewHolder(final TabViewHolder holder, final int i) {
        final LabelCount label = tabs.get(i);
        holder.titleText.setText(label.getLabel());

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Set before notifyDataSetChanged so that the rebind colours the new tab dark and
                // the old one white.
                selectedPosition = i;
                notifyDataSetChanged();

                // Counts 1 and 2 share firstLoad and refreshTabs12, counts 3 and 4 share
                // tab1Active and refreshTabs34, and count 5 uses tab2Active with refreshTab5.
                // Opening tab 1 therefore also clears the refresh for tab 2.
                switch (label.getCount()) {

                    case 1:
                        if (activity_pardazesh.firstLoad) {
                            activity_pardazesh.firstLoad = false;
                            activity_pardazesh.refreshTabs12(context);
                        }
                        // Each case sets all five containers, so only the chosen one is visible
                        // after the tap, whatever was shown before.
                        activity_pardazesh.swipeTab1.setVisibility(View.VISIBLE);
                        activity_pardazesh.swipeTab2.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab3.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab4.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab5.setVisibility(View.GONE);

                        break;

                    case 2:
                        if (activity_pardazesh.firstLoad) {
                            activity_pardazesh.firstLoad = false;
                            activity_pardazesh.refreshTabs12(context);
                        }

                        activity_pardazesh.swipeTab1.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab2.setVisibility(View.VISIBLE);
                        activity_pardazesh.swipeTab3.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab4.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab5.setVisibility(View.GONE);

                        break;

                    case 3:
                        if (activity_pardazesh.tab1Active) {
                            activity_pardazesh.tab1Active = false;
                            activity_pardazesh.refreshTabs34(context);
                        }

                        activity_pardazesh.swipeTab1.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab2.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab3.setVisibility(View.VISIBLE);
                        activity_pardazesh.swipeTab4.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab5.setVisibility(View.GONE);
                        break;

                    case 4:
                        if (activity_pardazesh.tab1Active) {
                            activity_pardazesh.tab1Active = false;
                            activity_pardazesh.refreshTabs34(context);
                        }

                        activity_pardazesh.swipeTab1.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab2.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab3.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab4.setVisibility(View.VISIBLE);
                        activity_pardazesh.swipeTab5.setVisibility(View.GONE);

                        break;


                    case 5:
                        if (activity_pardazesh.tab2Active) {
                            activity_pardazesh.tab2Active = false;
                            activity_pardazesh.refreshTab5(context);
                        }

                        activity_pardazesh.swipeTab1.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab2.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab3.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab4.setVisibility(View.GONE);
                        activity_pardazesh.swipeTab5.setVisibility(View.VISIBLE);
                        break;

                    default:
                        // Any other count returns here, which skips hiding the keyboard; the row
                        // is still highlighted because selectedPosition was already set.
                        return;
                }
                hideKeyboard(context, holder.rootLayout);
            }
        });

        // Both colours are set on every bind because rows are recycled and would otherwise keep an
        // old highlight.
        if (i == selectedPosition) {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
        } else {
            holder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.withe));
        }

        boundCount++;
    }


    @Override
    public TabsAdapter.TabViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.
                getContext()).inflate(R.layout.item_sahm_tabs, viewGroup, false);
        return new TabsAdapter.TabViewHolder(v);
    }

}
