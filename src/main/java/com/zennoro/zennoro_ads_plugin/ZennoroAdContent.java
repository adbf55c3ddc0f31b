package com.zennoro.zennoro_ads_plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hzsv.openads.SVAdsSdkReward;
import com.hzsv.openads.SVRewardVerify;
import com.hzsv.openads.domain.SVAdError;
import com.hzsv.openads.listener.SVOnAdsSdkRewardListener;
import com.hzsv.openads.req.SVRewardAdRequest;

import java.math.BigDecimal;

/**
 * The short-video screen's reward state: the amounts on offer come from the settings, the total the
 * user has collected is kept in SharedPreferences.
 */
public class ZennoroAdContent {

    private static final String KEY_TOTAL = "total_amount";

    private final Context context;
    private final SharedPreferences preferences;
    private SVAdsSdkReward increaseAd;

    public ZennoroAdContent(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("zennoro_content", Context.MODE_PRIVATE);
    }

    private String rewardAmount() {
        return context.getString(R.string.reward_amount);
    }

    private void credit(String amount) {
        String total = new BigDecimal(preferences.getString(KEY_TOTAL, "0")).add(new BigDecimal(amount)).toPlainString();
        preferences.edit().putString(KEY_TOTAL, total).apply();
    }

    /**
     * Fills the reward dialog with the amount on offer.
     */
    public void getRewardAmount(TextView tvAmount, ImageView ivRewardBg, TextView tvCollect, ImageView ivReward) {
        tvAmount.setText(rewardAmount());
        ivRewardBg.setImageResource(R.drawable.bg_collect);
        tvCollect.setText(R.string.collect);
        ivReward.setImageResource(R.drawable.ic_reward);
    }

    public void getTotalAmount(TextView tvTotalAmount) {
        tvTotalAmount.setText(preferences.getString(KEY_TOTAL, "0"));
    }

    /**
     * The reward ad was watched: credits the amount on offer.
     */
    public void handleCollect(ZennoroCallback callback) {
        credit(rewardAmount());
        callback.onCompleted(rewardAmount());
    }

    /**
     * The user took the small amount, which needs no ad.
     */
    public void onIncSmallRewardClicked() {
        credit(context.getString(R.string.small_reward_amount));
    }

    /**
     * The user asked to increase the reward: a reward ad loads with the loading indicator showing,
     * and the amount on offer is credited once it is watched.
     */
    public void onIncreaseRewardClicked() {
        String rewardId = ZennoroAdPreviously.instance().getRewardId();
        if (TextUtils.isEmpty(rewardId) || ZennoroApp.getInstance().getCurActivity() == null) {
            return;
        }
        ZennoroApp.getInstance().showLoading();
        increaseAd = new SVAdsSdkReward(ZennoroApp.getInstance().getCurActivity(),
                new SVRewardAdRequest(rewardId, ZennoroAdPreviously.instance().getUserId(), null), new SVOnAdsSdkRewardListener() {
            @Override
            public void onVideoAdLoadSuccess(String adId) {
                ZennoroApp.getInstance().hideLoading();
                increaseAd.show(ZennoroApp.getInstance().getCurActivity());
            }

            @Override
            public void onVideoAdLoadError(SVAdError svAdError, String adId) {
                ZennoroApp.getInstance().hideLoading();
            }

            @Override
            public void onVideoAdPlayStart() {
            }

            @Override
            public void onVideoAdPlayError(SVAdError svAdError, String adId) {
            }

            @Override
            public void onVideoAdPlayEnd() {
            }

            @Override
            public void onVideoAdClosed() {
            }

            @Override
            public void onVideoAdClicked() {
            }

            @Override
            public void onVideoRewarded(String adId, SVRewardVerify svRewardVerify) {
                credit(rewardAmount());
            }
        });
        increaseAd.loadAd();
    }

    /**
     * The user closed the offer without collecting: its ad is dropped.
     */
    public void onIncreaseRewardClosed() {
        onAdClose();
    }

    /**
     * The screen is going away: the ad loading for it is dropped and the indicator hidden.
     */
    public void onAdClose() {
        increaseAd = null;
        ZennoroApp.getInstance().hideLoading();
    }
}
