/*
 * Shows ListItem records as cards built from a header and four rows of fields: four fields in the
 * first row and six in each of the others. Null list entries are drawn as a loading row instead.
 * Each of the 23 values goes through bindField, which writes the text and shows its container, or
 * hides the container when the value is empty, so a card shrinks to the fields that hold data. A
 * scroll listener set up in the constructor sets isLoading, and calls loadMoreListener if one is
 * set, once the last visible row is within loadThreshold rows of the end.
 */
package com.evvitix.bourseapp.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.data.ListItem;

import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class ProcessingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Once the scroll listener sets it, it stays true until code with package access clears it, so
     * at most one load request is made per reset.
     */
    boolean isLoading = false;
    private OnLoadMoreListener loadMoreListener;
    private int loadThreshold = 4; // برای اینکه یک مقدار نزدیک به آخر رو مشخص کنیم که وقتی همون شرط برقرار شد درخواست جدید برای بارگزاری صادر شه

    public ProcessingAdapter( List<ListItem> items , Context context , RecyclerView Rec) {
        this.items = items;
        // Rec must already have a LinearLayoutManager attached, since it is cast here and used on
        // every scroll event.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) Rec.getLayoutManager();

        Rec.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                final int totalItemCount = layoutManager.getItemCount();
                final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Logs on every scroll callback, which can mean many lines during a single fling.
                Log.i("dddd" , "totla : " + totalItemCount + "  "+ "lastVisibal : " + lastVisibleItem);

                // Example: 30 cards with card 26 last visible gives 30 <= 26 + 4, which triggers.
                // An empty list also triggers, since nothing visible yields -1 and 0 <= 3.
                if (!isLoading && totalItemCount <= (lastVisibleItem +loadThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    isLoading = true;
                }
            }
        });
    }

    List<ListItem> items;
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become the loading row (type 2); any ListItem becomes a card (type 1).
        if (items.get(position) != null) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType yields only 1 or 2, so the null return after the switch is not reached.
        switch (viewType) {
            case 1:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_pardazesh, parent, false);
                return new ProcessingHolder(v1);
            case 2:
                View v2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loading, parent, false);
                return new ProcessingLoadingHolder(v2);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProcessingHolder) {
            // item1 is the card's holder and item2 its data. Each call below pairs one ListItem
            // getter with the container and text view that carry the same row and field number.
            final ProcessingHolder item1 = (ProcessingHolder) holder;
            final ListItem item2 = items.get(position);
            // The header is handled like any field, so an empty header hides the whole header
            // container.
            bindField(item1.headerLayout , item1.headerText , item2.getHeader());
            // Row 1 has four fields, bound in field order.
            bindField(item1.row1Field1Layout , item1.row1Field1Text , item2.getRow1Field1());
            bindField(item1.row1Field2Layout , item1.row1Field2Text , item2.getRow1Field2());
            bindField(item1.row1Field3Layout , item1.row1Field3Text, item2.getRow1Field3());
            bindField(item1.row1Field4Layout , item1.row1Field4Text , item2.getRow1Field4());
            // Rows 2, 3 and 4 each have six fields, bound in field order.
            bindField(item1.row2Field1Layout , item1.row2Field1Text , item2.getRow2Field1());
            bindField(item1.row2Field2Layout , item1.row2Field2Text , item2.getRow2Field2());
            bindField(item1.row2Field3Layout , item1.row2Field3Text , item2.getRow2Field3());
            bindField(item1.row2Field4Layout , item1.row2Field4Text , item2.getRow2Field4());
            bindField(item1.row2Field5Layout , item1.row2Field5Text , item2.getRow2Field5());
            bindField(item1.row2Field6Layout , item1.row2Field6Text , item2.getRow2Field6());
            bindField(item1.row3Field1Layout , item1.row3Field1Text , item2.getRow3Field1());
            bindField(item1.row3Field2Layout , item1.row3Field2Text , item2.getRow3Field2());
            bindField(item1.row3Field3Layout , item1.row3Field3Text , item2.getRow3Field3());
            bindField(item1.row3Field4Layout , item1.row3Field4Text , item2.getRow3Field4());
            bindField(item1.row3Field5Layout , item1.row3Field5Text , item2.getRow3Field5());
            bindField(item1.row3Field6Layout , item1.row3Field6Text , item2.getRow3Field6());
            bindField(item1.row4Field1Layout , item1.row4Field1Text , item2.getRow4Field1());
            bindField(item1.row4Field2Layout , item1.row4Field2Text , item2.getRow4Field2());
            bindField(item1.row4Field3Layout , item1.row4Field3Text , item2.getRow4Field3());
            bindField(item1.row4Field4Layout , item1.row4Field4Text , item2.getRow4Field4());
            bindField(item1.row4Field5Layout , item1.row4Field5Text , item2.getRow4Field5());
            bindField(item1.row4Field6Layout , item1.row4Field6Text , item2.getRow4Field6());
        } else if (holder instanceof ProcessingLoadingHolder) {
            ProcessingLoadingHolder loadingHolder = (ProcessingLoadingHolder) holder;
            // Set again on every bind so a recycled loading row keeps spinning.
            loadingHolder.progressBar.setIndeterminate(true);
        }
    }

    /**
     * Holds the 23 container and text view pairs of one card: bindField hides the containers and
     * fills the text views.
     */
    public class ProcessingHolder extends RecyclerView.ViewHolder {
        private RelativeLayout headerLayout;
        private RelativeLayout row1Field1Layout;
        private RelativeLayout row1Field2Layout;
        private RelativeLayout row1Field3Layout;
        private RelativeLayout row1Field4Layout;
        private RelativeLayout row2Field1Layout;
        private RelativeLayout row2Field2Layout;
        private RelativeLayout row2Field3Layout;
        private RelativeLayout row2Field4Layout;
        private RelativeLayout row2Field5Layout;
        private RelativeLayout row2Field6Layout;
        private RelativeLayout row3Field1Layout;
        private RelativeLayout row3Field2Layout;
        private RelativeLayout row3Field3Layout;
        private RelativeLayout row3Field4Layout;
        private RelativeLayout row3Field5Layout;
        private RelativeLayout row3Field6Layout;
        private RelativeLayout row4Field1Layout;
        private RelativeLayout row4Field2Layout;
        private RelativeLayout row4Field3Layout;
        private RelativeLayout row4Field4Layout;
        private RelativeLayout row4Field5Layout;
        private RelativeLayout row4Field6Layout;
        /**
         * Text views listed in the same order as the containers above, one for each ListItem
         * value.
         */
        private TextView headerText;
        private TextView row1Field1Text;
        private TextView row1Field2Text;
        private TextView row1Field3Text;
        private TextView row1Field4Text;
        private TextView row2Field1Text;
        private TextView row2Field2Text;
        private TextView row2Field3Text;
        private TextView row2Field4Text;
        private TextView row2Field5Text;
        private TextView row2Field6Text;
        private TextView row3Field1Text;
        private TextView row3Field2Text;
        private TextView row3Field3Text;
        private TextView row3Field4Text;
        private TextView row3Field5Text;
        private TextView row3Field6Text;
        private TextView row4Field1Text;
        private TextView row4Field2Text;
        private TextView row4Field3Text;
        private TextView row4Field4Text;
        private TextView row4Field5Text;
        private TextView row4Field6Text;

        /**
         * Looks every view up once per created card, so later binds only set text and visibility.
         * Each id must exist in item_pardazesh, or its field stays null and binding that field
         * fails.
         */
        private ProcessingHolder(View itemView) {
            super(itemView);

            // Text view ids follow TxtR<row>F<field> and container ids follow RelR<row>F<field>,
            // which keeps each pair aligned by row and field number.
            headerText = itemView.findViewById(R.id.TxtHeader_ItemPardazesh);

            row1Field1Text = itemView.findViewById(R.id.TxtR1F1_ItemPardazesh);
            row1Field2Text = itemView.findViewById(R.id.TxtR1F2_ItemPardazesh);
            row1Field3Text = itemView.findViewById(R.id.TxtR1F3_ItemPardazesh);
            row1Field4Text = itemView.findViewById(R.id.TxtR1F4_ItemPardazesh);

            row2Field1Text = itemView.findViewById(R.id.TxtR2F1_ItemPardazesh);
            row2Field2Text = itemView.findViewById(R.id.TxtR2F2_ItemPardazesh);
            row2Field3Text = itemView.findViewById(R.id.TxtR2F3_ItemPardazesh);
            row2Field4Text = itemView.findViewById(R.id.TxtR2F4_ItemPardazesh);
            row2Field5Text = itemView.findViewById(R.id.TxtR2F5_ItemPardazesh);
            row2Field6Text = itemView.findViewById(R.id.TxtR2F6_ItemPardazesh);

            row3Field1Text = itemView.findViewById(R.id.TxtR3F1_ItemPardazesh);
            row3Field2Text = itemView.findViewById(R.id.TxtR3F2_ItemPardazesh);
            row3Field3Text = itemView.findViewById(R.id.TxtR3F3_ItemPardazesh);
            row3Field4Text = itemView.findViewById(R.id.TxtR3F4_ItemPardazesh);
            row3Field5Text = itemView.findViewById(R.id.TxtR3F5_ItemPardazesh);
            row3Field6Text = itemView.findViewById(R.id.TxtR3F6_ItemPardazesh);

            row4Field1Text = itemView.findViewById(R.id.TxtR4F1_ItemPardazesh);
            row4Field2Text = itemView.findViewById(R.id.TxtR4F2_ItemPardazesh);
            row4Field3Text = itemView.findViewById(R.id.TxtR4F3_ItemPardazesh);
            row4Field4Text = itemView.findViewById(R.id.TxtR4F4_ItemPardazesh);
            row4Field5Text = itemView.findViewById(R.id.TxtR4F5_ItemPardazesh);
            row4Field6Text = itemView.findViewById(R.id.TxtR4F6_ItemPardazesh);

            // Containers are looked up after the text views; the order does not matter, since each
            // lookup targets its own id.
            headerLayout = itemView.findViewById(R.id.RelHeader_ItemPardazesh);

            row1Field1Layout = itemView.findViewById(R.id.RelR1F1_ItemPardazesh);
            row1Field2Layout = itemView.findViewById(R.id.RelR1F2_ItemPardazesh);
            row1Field3Layout = itemView.findViewById(R.id.RelR1F3_ItemPardazesh);
            row1Field4Layout = itemView.findViewById(R.id.RelR1F4_ItemPardazesh);

            row2Field1Layout = itemView.findViewById(R.id.RelR2F1_ItemPardazesh);
            row2Field2Layout = itemView.findViewById(R.id.RelR2F2_ItemPardazesh);
            row2Field3Layout = itemView.findViewById(R.id.RelR2F3_ItemPardazesh);
            row2Field4Layout = itemView.findViewById(R.id.RelR2F4_ItemPardazesh);
            row2Field5Layout = itemView.findViewById(R.id.RelR2F5_ItemPardazesh);
            row2Field6Layout = itemView.findViewById(R.id.RelR2F6_ItemPardazesh);

            row3Field1Layout = itemView.findViewById(R.id.RelR3F1_ItemPardazesh);
            row3Field2Layout = itemView.findViewById(R.id.RelR3F2_ItemPardazesh);
            row3Field3Layout = itemView.findViewById(R.id.RelR3F3_ItemPardazesh);
            row3Field4Layout = itemView.findViewById(R.id.RelR3F4_ItemPardazesh);
            row3Field5Layout = itemView.findViewById(R.id.RelR3F5_ItemPardazesh);
            row3Field6Layout = itemView.findViewById(R.id.RelR3F6_ItemPardazesh);

            row4Field1Layout = itemView.findViewById(R.id.RelR4F1_ItemPardazesh);
            row4Field2Layout = itemView.findViewById(R.id.RelR4F2_ItemPardazesh);
            row4Field3Layout = itemView.findViewById(R.id.RelR4F3_ItemPardazesh);
            row4Field4Layout = itemView.findViewById(R.id.RelR4F4_ItemPardazesh);
            row4Field5Layout = itemView.findViewById(R.id.RelR4F5_ItemPardazesh);
            row4Field6Layout = itemView.findViewById(R.id.RelR4F6_ItemPardazesh);
        }
    }

    public class ProcessingLoadingHolder extends RecyclerView.ViewHolder {
        MaterialProgressBar progressBar;

        public ProcessingLoadingHolder(View itemView) {
            super(itemView);
            // The loading row reuses item_loading, so it looks up the progress bar id from that
            // shared layout.
            progressBar = itemView.findViewById(R.id.ProgressBar_NewsLoading);
        }
    }

    /**
     * Shows a field only when its value has text. value must not be null, since length() is called
     * on it, so every ListItem getter used above must return a string.
     */
    private void bindField(RelativeLayout layout , TextView textView, String value) {
        int state;
        // Example: "" hides the container and leaves its old text as it was, unseen because the
        // container is gone; "12" sets the text and shows the container.
        if (value.length() > 0) {
            state = View.VISIBLE;
            textView.setText(value);
        } else {
            state = View.GONE;
        }
        // Visibility is set on every bind in both cases, so a recycled card that showed a field
        // for its previous item hides it when the new value is empty.
        layout.setVisibility(state);
    }

}
