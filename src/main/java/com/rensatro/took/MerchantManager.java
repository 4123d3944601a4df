/*
 * Reads the current merchant id and name from UserPrefs on each call, with an empty string when
 * none is saved, and writes both through saveMerchant. Listeners are kept in a list without
 * duplicates. They are notified from a copy of that list, so a listener may unregister during its
 * callback.
 */
package com.rensatro.took;

import android.text.TextUtils;

import com.rensatro.took.util.UserPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The merchant the user is in now, kept in UserPrefs; listeners hear when it changes.
 */
public class MerchantManager {

    public interface MerchantChangedListener {
        void onMerchantChanged();
    }

    private static final MerchantManager instance = new MerchantManager();

    private final List<MerchantChangedListener> listeners = new ArrayList<MerchantChangedListener>();

    public static MerchantManager getInstance() {
        return instance;
    }

    public String getMerchantId() {
        return UserPrefs.getString2("merchant_id", "");
    }

    public String getMerchantName() {
        return UserPrefs.getString2("merchant_name", "");
    }

    /** Listeners are told only when the id differs from the saved one. */
    public void saveMerchant(String id, String name) {
        // The comparison runs before the save because afterwards getMerchantId would already
        // return the new id. For example, saving the same id with a new name still passes the name
        // to UserPrefs but notifies nobody.
        boolean changed = !TextUtils.equals(id, getMerchantId());
        UserPrefs.saveMerchant(id, name);
        if (changed) {
            for (MerchantChangedListener listener : new ArrayList<MerchantChangedListener>(listeners)) {
                listener.onMerchantChanged();
            }
        }
    }

    public void addMerchantChangedListener(MerchantChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMerchantChangedListener(MerchantChangedListener listener) {
        listeners.remove(listener);
    }
}
