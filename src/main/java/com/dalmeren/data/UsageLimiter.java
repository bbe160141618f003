/*
 * Tracks how many free uses each feature has left and how many rating rewards it has taken, in a
 * private SharedPreferences file under keys made of the feature name plus "_remaining" or
 * "_reward". A feature that has never been stored starts with FREE_COUNT uses and zero rewards.
 * isAvailable lets VIP users through regardless of counts, and updateCount changes both counters
 * in one write.
 */
package com.dalmeren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalmeren.ui.DalmerenUI;

/**
 * 功能免费试用次数：每个功能可免费使用FREE_COUNT次，用完后可通过评论获得一次奖励。
 * 次数保存在本地，只有真实的使用和评论才会改变它。
 */
public class UsageLimiter {

    /** 每个功能的免费次数 */
    public static final int FREE_COUNT = 5;

    /** 评论奖励的最多次数 */
    public static final int MAX_RATING_REWARD = 1;

    private static final String PREFS_NAME = "usage_limiter";

    /**
     * 对计数的操作：ADD增加一次可用次数，SUBTRACT扣减一次，NONE不变
     */
    public enum UsageOperation {
        ADD, SUBTRACT, NONE
    }

    private static UsageLimiter instance;

    private UsageLimiter() {
    }

    /**
     * Lazily created singleton; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized UsageLimiter getInstance() {
        if (instance == null) {
            instance = new UsageLimiter();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return DalmerenUI.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 会员（服务端状态为NORMAL）不限次数；其他用户剩余次数大于0时可用
     */
    public boolean isAvailable(String key) {
        return LocalData.get().isVip() || getRemaining(key) > 0;
    }

    /**
     * 评论奖励还没有用完时，可以通过评论继续使用
     */
    public boolean isRatingRewardAvailable(String key) {
        // With MAX_RATING_REWARD at 1, this is true only while the stored reward count is still
        // below 1, which on first use means 0.
        return prefs().getInt(key + "_reward", 0) < MAX_RATING_REWARD;
    }

    /**
     * 剩余可用次数
     */
    public int getRemaining(String key) {
        // A feature with no stored value reports FREE_COUNT, which is 5.
        return prefs().getInt(key + "_remaining", FREE_COUNT);
    }

    /**
     * 更新次数
     *
     * @param key          功能名
     * @param countOp      对剩余次数的操作；ADD同时记一次评论奖励
     * @param rewardOp     对评论奖励次数的操作
     */
    public void updateCount(String key, UsageOperation countOp, UsageOperation rewardOp) {
        // Both counters are read, changed and written back together. SUBTRACT stops at zero, so
        // neither counter goes below 0 here. Example: remaining 0 and reward 0 with countOp ADD
        // and rewardOp NONE give 1 and 1, after which isRatingRewardAvailable returns false.
        int remaining = getRemaining(key);
        int reward = prefs().getInt(key + "_reward", 0);
        if (countOp == UsageOperation.ADD) {
            remaining++;
            reward++;
        } else if (countOp == UsageOperation.SUBTRACT && remaining > 0) {
            remaining--;
        }
        if (rewardOp == UsageOperation.ADD) {
            reward++;
        } else if (rewardOp == UsageOperation.SUBTRACT && reward > 0) {
            reward--;
        }
        prefs().edit().putInt(key + "_remaining", remaining).putInt(key + "_reward", reward).apply();
    }
}
