package com.ralrorel.acronistrueimage.start;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A page of the start screens: its host activity is its listener while it is attached.
 *
 * @param <L> the listener the host activity implements
 */
public abstract class StartFragment<L> extends Fragment
{
    protected L listener;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context)
    {
        super.onAttach(context);
        listener = (L) context;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }
}
