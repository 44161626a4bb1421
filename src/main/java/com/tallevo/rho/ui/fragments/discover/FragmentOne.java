/*
 * Shows a fixed layout: onCreateView inflates fragment_fragment_one using the container for layout
 * params, without attaching it, and leaves attaching to the fragment manager.
 */
package com.tallevo.rho.ui.fragments.discover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tallevo.rho.R;

public class FragmentOne extends Fragment {
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fragment_one, container, false);
    }
}
