package com.qualetro.awr_pulse.fragments;

import android.app.Fragment;
import android.os.Bundle;

// Fragment fuer eine dritte Seite (Log); MainActivity zeigt mit countFragments = 2 nur zwei Seiten

public class LogFragment extends Fragment {

    public LogFragment() {
    }

    /**
     * @return A new instance of fragment LogFragment.
     */
    public static LogFragment newInstance() {

        LogFragment fragment = new LogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
}
