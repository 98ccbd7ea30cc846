package haibison.android.fad7;

import android.support.v4.app.Fragment;

/** Stand-in for the maker's fad7 library: a fragment that takes back presses. */
public class Fad7 extends Fragment {

    /** Pops this fragment's own child back stack; true when it did. */
    public boolean onBackPressed() {
        return getChildFragmentManager().popBackStackImmediate();
    }
}
