/*
 * Shows a single message in the shared coming-soon layout; the subclasses pass their own text
 * through their no-argument constructors.
 */
package com.jaltetix.sportablet.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetix.sportablet.R;

public class ComingSoonFragment extends Fragment {
    private String message;

    /**
     * The text is kept in a field and set on the TextView each time the view is created.
     */
    public ComingSoonFragment(String message) {
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.coming_soon_fragment, container, false);
        TextView textView = (TextView) view.findViewById(R.id.coming_soon_message);
        textView.setText(message);
        return view;
    }
}
