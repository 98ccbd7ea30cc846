package dlessa.android.ad_mob;

/** Stand-in for the maker's AdMob helper: its debug switch. */
public final class AdMob {
    public static boolean DEBUG;
}
