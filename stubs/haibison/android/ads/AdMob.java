package haibison.android.ads;

/** Stand-in for the maker's ads library: the devices that get AdMob's test ads; none here. */
public final class AdMob {
    public static final String[] TEST_DEVICE_IDS = {};
}
