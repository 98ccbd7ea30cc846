package dik.arch;

/** Stand-in for the maker's arch library: its debug switch. */
public final class Da {
    public static boolean DEBUG;
}
