/*
 * Plain stand-in for com.google.android.gms.ads.reward.RewardItem (an ad service).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
