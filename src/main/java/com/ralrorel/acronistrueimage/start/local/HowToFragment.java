package com.ralrorel.acronistrueimage.start.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.abc.R;
import com.ralrorel.utils.AppStartUtils;

/**
 * The steps to prepare a computer for backups, and the way on to its sign-in form.
 */
public class HowToFragment extends Fragment
{
    public static HowToFragment newInstance()
    {
        return new HowToFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_local_how_to, container, false);
        view.findViewById(R.id.continue_button).setOnClickListener(this::onContinueClick);
        return view;
    }

    /**
     * Shown over the sign-in form (StartLocalActivity.showHowTo), it returns to that form. Shown
     * first, it opens the form as a screen of its own, so back from the form comes here and back
     * from here goes to the start screen.
     */
    void onContinueClick(View v)
    {
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else
            AppStartUtils.startStartLocalActivity(getActivity(), false);
    }
}
