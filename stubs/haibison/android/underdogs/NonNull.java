package haibison.android.underdogs;

/** Stand-in for the maker's underdogs annotation. */
public @interface NonNull {
}
