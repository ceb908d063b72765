/*
 * List adapter that renders each GearSummary as a row showing brand, model, nickname, total
 * distance in the current unit system with its unit label, and total duration. Rows are recycled:
 * a new gear_list_row is inflated only when no old row is passed in, and the labels are
 * overwritten for each non-null item.
 */
package com.jaltetix.sportablet.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jaltetix.sportablet.R;
import com.jaltetix.sportablet.gear.GearSummary;
import com.jaltetix.sportablet.series.Units;
import com.jaltetix.sportablet.workout.Formats;

import java.util.ArrayList;

public final class GearSummaryListAdapter extends ArrayAdapter {
    
    private ArrayList items;
    private Context context;

    public GearSummaryListAdapter(Context context, ArrayList items) {
        // The built-in layout id given to the superclass is not used here, because getView
        // inflates its own row layout.
        super(context, android.R.layout.activity_list_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
    	View view = row;
        if (view == null) {
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout parameters on the row's root are not applied.
            view = inflater.inflate(R.layout.gear_list_row, null);
        }

        GearSummary details = (GearSummary)items.get(position);
        // A null entry leaves a recycled row's labels as they were.
        if (details != null) 
        {            
            TextView textView = (TextView)view.findViewById(R.id.brandEdit);
            // Each label lookup is null-checked, so a row layout lacking a label simply skips it.
            if (textView != null) 
                textView.setText(details.getBrand());
            
            textView = (TextView)view.findViewById(R.id.modelEdit);
            if (textView != null) 
                textView.setText(details.getModel());
            
            textView = (TextView)view.findViewById(R.id.nicknameEdit);
            if (textView != null) 
                textView.setText(details.getNickname());
            
            // Total distance is kept in kilometres; multiplying by 1000 gives metres for the unit
            // conversion.
            double distance = Units.current.fromMeters(1000*details.getTotalDistance());
            
            textView = (TextView)view.findViewById(R.id.distanceEdit);
            if (textView != null) 
                textView.setText(Formats.formatDecimal(distance));
            
            String longDistance = Units.current.getLongDistanceUnit();
            
            textView = (TextView)view.findViewById(R.id.distanceUnit);
            if (textView != null) 
                textView.setText(longDistance);
                        
            textView = (TextView)view.findViewById(R.id.durationEdit);
            if (textView != null) 
                textView.setText(Formats.formatDuration(details.getTotalDuration()));
        }

        return view;
    }        
}
