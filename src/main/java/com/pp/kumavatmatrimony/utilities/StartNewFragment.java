/*
 * Lets a fragment ask its hosting activity to change fragments, go back or set the action bar
 * title, without depending on the activity's class.
 */
package com.pp.kumavatmatrimony.utilities;

import androidx.fragment.app.Fragment;

// Implemented by the activity that hosts the fragments.
public interface StartNewFragment {

    // Shows the fragment in place of the current one, on the back stack when addToBackStack is true.
    void startFragment(Fragment fragment, boolean addToBackStack, String title);

    // Leaves the current fragment.
    void popBack(String name, int flags);

    void setActionBarTitle(String title);
}
