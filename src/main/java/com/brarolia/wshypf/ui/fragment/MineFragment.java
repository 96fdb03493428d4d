/*
 * Fills MainActivity's fourth tab with the shared placeholder layout and its name string, nothing
 * else.
 */
package com.brarolia.wshypf.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brarolia.wshypf.R;

/**
 * MainActivity's tab "main_tab4" in its plainest form: the tab's name.
 */
public class MineFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_tab, container, false);
        ((TextView) view.findViewById(R.id.fragment_tab_tv)).setText(R.string.main_tab4);
        return view;
    }
}
