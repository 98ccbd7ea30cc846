package haibison.android.go;

import android.util.Log;

/** Stand-in for the maker's go library: a logger of a tag and a sub-tag. */
public class Go {

    private final String tag;
    private final String subTag;

    public Go(String tag, String subTag) {
        this.tag = tag;
        this.subTag = subTag;
    }

    public void e(Throwable t) {
        Log.e(tag, subTag + ": " + t, t);
    }
}
