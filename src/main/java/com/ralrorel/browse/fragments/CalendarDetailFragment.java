/*
 * Shows one calendar's name and detail text, read from the "calendar_name" and "calendar_detail"
 * arguments, under an icon passed through UIHelper.colorImageView.
 */
package com.ralrorel.browse.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrorel.abc.R;
import com.ralrorel.utils.UIHelper;

public class CalendarDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set before the view is created, since both texts are read from them.
        final Bundle args = getArguments();

        final View view = inflater.inflate(R.layout.calendar_detail_item, container, false);

        ImageView icon = (ImageView) view.findViewById(R.id.calendarIcon);
        UIHelper.colorImageView(icon);

        TextView calendarName = (TextView) view.findViewById(R.id.calendarName);
        calendarName.setText(args.getString("calendar_name"));

        TextView calendarDetail = (TextView) view.findViewById(R.id.calendarDetail);
        calendarDetail.setText(args.getString("calendar_detail"));

        return view;
    }

}
