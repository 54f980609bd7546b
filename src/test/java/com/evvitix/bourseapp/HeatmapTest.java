/*
 * Opens the heatmap from the main drawer and checks how the server's data shows as grouped cells:
 * group titles in order, each cell's price, change in parentheses and compact size, and a
 * background that leans green for a rise and red for a fall. A tap on a cell sets the
 * selected-symbol statics and starts the symbol screen. A forced failure still hides the loading
 * frame, shows the content and toasts the error.
 */
package com.evvitix.bourseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvitix.bourseapp.Extention.CompactNumber;
import com.evvitix.bourseapp.Others.activity_show_namad;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

// The heatmap from the drawer: symbols grouped, each cell with its price, change, size and colour
public class HeatmapTest extends AppTest {

    @Test
    public void heatmapShowsGroupsAndCellsAndACellOpensItsSymbol() {
        activity_main main = launch();
        click(main, R.id.DrMenu_RelHeatmap);
        RecyclerView groups = main.findViewById(R.id.Recycler_Heatmap);
        // At least two groups must be laid out, because cell() reads the first two children.
        waitFor("the heatmap", () -> groups.getAdapter().getItemCount() == 4 && groups.getChildCount() > 1);
        assertEquals(View.GONE, main.findViewById(R.id.FrmLoading_Heatmap).getVisibility());
        assertTrue(text(main, R.id.TxtTimeUpdate_Heatmap).startsWith("بروز شده در : "));
        assertEquals("فلزات اساسی", groupTitle(groups, 0));
        assertEquals("خودرو و ساخت قطعات", groupTitle(groups, 1));

        View rising = cell(groups, 0), falling = cell(groups, 1);
        assertEquals("فولاد", rowText(rising, R.id.TxtTitle_ItemHeatmap));
        assertEquals("5,330", rowText(rising, R.id.TxtPrice_ItemHeatmap));
        assertEquals("(2)", rowText(rising, R.id.TxtPriceParsed_ItemHeatmap));
        // Compared with CompactNumber's own output, so the test follows that formatter instead of
        // fixing a text.
        assertEquals(CompactNumber.formatCompact(255137308350L), rowText(rising, R.id.TxtSize_ItemHeatmap));
        assertEquals("(-2)", rowText(falling, R.id.TxtPriceParsed_ItemHeatmap));
        int up = colour(rising), down = colour(falling);
        // Only the balance of the channels is checked, not an exact colour.
        assertTrue(Color.green(up) > Color.red(up));
        assertTrue(Color.red(down) > Color.green(down));

        falling.findViewById(R.id.LinMain_ItemHeatmap).performClick();
        assertEquals(activity_show_namad.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The tap fills both statics from the cell's data before starting the symbol screen.
        assertEquals("IRO1IKCO0001", activity_main.selectedIsin);
        assertEquals("خودرو", activity_main.selectedNamad);
    }

    @Test
    public void aFailedHeatmapAddressShowsTheError() {
        activity_main main = launch();
        server.failNext("heatmap");
        ShadowToast.reset();
        click(main, R.id.DrMenu_RelHeatmap);
        // Waits on the toast text, since a failed load leaves no rows to wait for.
        waitFor("the error toast", () -> main.getString(R.string.ErrorMsg).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, main.findViewById(R.id.FrmLoading_Heatmap).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.LinMain_Heatmap).getVisibility());
    }

    static String groupTitle(RecyclerView groups, int i) {
        return rowText(groups.getChildAt(i), R.id.TxtTitle_ItemHeatmapHeader);
    }

    /**
     * Returns the first laid-out cell of group i.
     */
    static View cell(RecyclerView groups, int i) {
        RecyclerView cells = groups.getChildAt(i).findViewById(R.id.Recycler_ItemHeatmapHeader);
        return cells.getChildAt(0);
    }

    static int colour(View cell) {
        // Assumes the cell's background was set as a plain colour.
        return ((ColorDrawable) cell.findViewById(R.id.LinMain_ItemHeatmap).getBackground()).getColor();
    }
}
