/*
 * Inflates the frg_mess_4 layout with no logic of its own; activity_messanger adds it under tag
 * "4" for the frag4 tab.
 */
package com.evvitix.bourseapp.Messanger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evvitix.bourseapp.R;

public class HashtagFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_mess_4,container,false);
    }
}
