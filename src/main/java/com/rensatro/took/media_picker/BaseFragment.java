/*
 * Delivers user-visibility changes to subclasses through dispatchUserVisibility, but only once the
 * fragment has an activity. A hint that arrives before then is stored in the two fields and
 * replayed from onActivityCreated. A later hint that arrives with an activity present clears the
 * pending one, so only the latest hint is delivered.
 */
package com.rensatro.took.media_picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    /**
     * True while a hint waits for onActivityCreated, and cleared before the dispatch so it is
     * replayed once.
     */
    private boolean hasPendingVisibility;
    private boolean pendingVisibleToUser;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (hasPendingVisibility) {
            hasPendingVisibility = false;
            dispatchUserVisibility(pendingVisibleToUser);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() == null) {
            hasPendingVisibility = true;
            pendingVisibleToUser = isVisibleToUser;
        } else {
            hasPendingVisibility = false;
            dispatchUserVisibility(isVisibleToUser);
        }
    }

    /**
     * Empty by default; subclasses override it to react, and this class calls it only after
     * getActivity() is non-null or from onActivityCreated.
     */
    void dispatchUserVisibility(boolean isVisibleToUser) {
    }
}
