/*
 * Declares an empty DialogFragment subclass that adds no members.
 */
package com.rensatro.took.dialog;

import android.app.DialogFragment;

public class BaseDialog extends DialogFragment {
}
