/*
 * Stand-in for the ad service's RewardItem (no registry here serves that library): the reward a
 * watched video hands to the listener.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
