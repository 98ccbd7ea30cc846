package dlessa.android.ads;

/** Stand-in for the maker's ads library: the events of a rewarded video ad. */
public interface RewardedVideoEventListener extends InterstitialEventListener {
    void onRewarded(Object rewardItem);
}
