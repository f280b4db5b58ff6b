package com.minovik.common.core.utils.widget.popup.toast.safe;

import android.widget.Toast;

/**
 * Interface for bad token listeners.
 */
public interface BadTokenListener {

    /**
     * Called when a bad token exception occurs
     *
     * @param toast The toast having the bad token
     */
    void onBadTokenCaught(Toast toast);
}
