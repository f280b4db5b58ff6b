/*
 * Predicate deciding whether a given fragment is left out of a lookup.
 */
package com.minovik.common.core.utils.widget.popup;

import androidx.fragment.app.Fragment;

public interface TopFragmentExcludedListener {

    boolean isExcluded(Fragment fragment);
}
