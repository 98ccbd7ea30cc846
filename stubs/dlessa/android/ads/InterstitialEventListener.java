package dlessa.android.ads;

/** Stand-in for the maker's ads library: the events of an interstitial ad. */
public interface InterstitialEventListener {
    void onLoaded();

    void onFailedToLoad(int errorCode);

    void onClosed();
}
