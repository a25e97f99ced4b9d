/*
 * Shows the first cloud choice and forwards each button tap to the host activity. StartFragment
 * makes the host the CloudStartListener while the fragment is attached. Signing in and creating an
 * account are each a single listener call, and the host decides what follows.
 */
package com.ralrorel.acronistrueimage.start.cloud;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrorel.abc.R;
import com.ralrorel.acronistrueimage.start.StartFragment;
import com.ralrorel.acronistrueimage.start.listeners.CloudStartListener;

/**
 * First cloud screen: sign in to an existing account or create a new one.
 */
public class CloudStartFragment extends StartFragment<CloudStartListener>
{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_cloud_start, container, false);
        // Each handler reaches the host only through listener, which is set from onAttach until
        // onDetach.
        view.findViewById(R.id.sign_in_button).setOnClickListener(this::onSignInClick);
        view.findViewById(R.id.create_account_button).setOnClickListener(this::onCreateAccountClick);
        return view;
    }

    void onSignInClick(View v)
    {
        listener.showSignInFragment("");
    }

    void onCreateAccountClick(View v)
    {
        listener.showSignUpFragment();
    }
}
