/*
 * Sets the toolbar title to activity_main.selectedNamad, wires the back icon to the same path as
 * the system back key, and adds ShowNamadFragment into Frm_ActShowNamad on a first creation. Every
 * way out goes through onBackPressed, which resets activity_main's toolbar title before the
 * activity finishes.
 */
package com.evvitix.bourseapp.Others;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evvitix.bourseapp.R;
import com.evvitix.bourseapp.activity_main;
import com.evvitix.bourseapp.buyaccount.ShowNamadFragment;

/**
 * The symbol page. It hosts ShowNamadFragment under a toolbar with back and the symbol's name. The
 * symbol's values come from the static fields activity_main.openShowNamad fills.
 */
public class activity_show_namad extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_namad);

        TextView titleText = (TextView) findViewById(R.id.TxtTitle_ToolBarActShowNamad);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.RelIcBack_ToolBarActShowNamad);

        // Read once at creation, so a later change to selectedNamad does not update this title.
        titleText.setText(activity_main.selectedNamad);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the overridden onBackPressed, so the icon also restores activity_main's
                // title.
                onBackPressed();
            }
        });

        // On a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.Frm_ActShowNamad, new ShowNamadFragment())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment's tabs write their titles into activity_main's toolbar; put back the title
        // openShowNamad saved.
        activity_main.toolbarTitle.setText(activity_main.previousTitle);
        // The title is restored first, while activity_main is still the screen behind this page.
        super.onBackPressed();
    }
}
