/*
 * Fragment base class giving subclasses a logEvent hook whose body is empty.
 */
package com.talvaro;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected void logEvent(String eventDescription) {
    }

}
