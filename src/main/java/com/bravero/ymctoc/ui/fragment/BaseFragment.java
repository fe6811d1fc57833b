/*
 * Gives every fragment a back-button handler that forwards to the host activity's onBackPressed.
 */
package com.bravero.ymctoc.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * The title bar's back button: closes the screen that holds this fragment.
     */
    public void onLeftBtnClick() {
        FragmentActivity activity = getActivity();
        // getActivity is null once the fragment is detached, so a late tap does nothing.
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
