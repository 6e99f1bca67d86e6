// Stand-in for Google Mobile Ads (not served): the reward handed to onRewarded; the game reads
// nothing from it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
