package com.rensatro.took.activity.home;

import android.support.transition.ChangeBounds;
import android.support.transition.Fade;
import android.support.transition.TransitionSet;

/**
 * Fades views out, moves the rest into place, then fades new views in.
 */
public class FadeTransition extends TransitionSet {

    public FadeTransition() {
        setOrdering(ORDERING_SEQUENTIAL);
        addTransition(new Fade(Fade.OUT)).addTransition(new ChangeBounds()).addTransition(new Fade(Fade.IN));
    }
}
