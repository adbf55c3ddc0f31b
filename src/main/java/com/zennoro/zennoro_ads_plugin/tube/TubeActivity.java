/*
 * Shows a short-drama tube page from the content SDK in a fragment and puts locked episodes behind
 * a reward ad, which is followed by an interstitial once the reward arrives. onCreate builds the
 * page from the settings in TestTubeUtils, then registers this activity with ZennoroApp and
 * prepares the progress dialog used by showLoading and hideLoading. When auto-open is not
 * disabled, a page entry can also load or show a full-screen interstitial. Ad objects are kept in
 * fields and reused when they report ready; otherwise a new one is built and shown from its
 * load-success callback. onDestroy removes the page listener and clears the activity registered
 * with ZennoroApp.
 */
package com.zennoro.zennoro_ads_plugin.tube;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.hzsv.openads.SVAdsSdkInterstitial;
import com.hzsv.openads.SVAdsSdkReward;
import com.hzsv.openads.SVRewardVerify;
import com.hzsv.openads.domain.SVAdError;
import com.hzsv.openads.listener.SVOnAdsSdkInterstitialListener;
import com.hzsv.openads.listener.SVOnAdsSdkRewardListener;
import com.hzsv.openads.req.SVInterstitialAdRequest;
import com.hzsv.openads.req.SVRewardAdRequest;
import com.hzsv.openads.utils.SVLog;
import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsTubePage;
import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.KSTubeParam;
import com.zennoro.zennoro_ads_plugin.R;
import com.zennoro.zennoro_ads_plugin.ZennoroAdPreviously;
import com.zennoro.zennoro_ads_plugin.ZennoroApp;
import com.zennoro.zennoro_ads_plugin.ZennoroLoading;
import com.zennoro.zennoro_ads_plugin.utils.KSSdkInitUtil;
import com.zennoro.zennoro_ads_plugin.utils.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * Hosts the short-drama tube page fragment and shows reward and interstitial ads when a locked
 * episode is opened; it also acts as the loading indicator through ZennoroLoading.
 */
public class TubeActivity extends AppCompatActivity implements ZennoroLoading {

    private final String TAG = TubeActivity.class.getSimpleName();
    private boolean autoOpenDialog = true;
    private Dialog dialog;
    private int progressStatus = 0;
    private Handler handler = new Handler();
    private ProgressBar progressBar;
    private TextView tvCollect;
    private TextView tvAmount;
    private TextView tvSmallAmount;
    private ImageView ivBattery;
    private LottieAnimationView ivBatteryOpt;
    private ImageView ivRewardBg;
    private ImageView ivReward;
    private ImageView ivClose;
    private FrameLayout flProgress;
    private FrameLayout flTips;
    /**
     * Assigned in loadKSTubePage; onDestroy uses it inside its try block.
     */
    private KsTubePage mKSTubePage;
    private ImageView btnBack;
    private boolean isDialogClosed = true;
    /**
     * Parameters the current page was loaded with, rebuilt on each loadKSTubePage call.
     */
    private KSTubeParam mKSTubeParam;
    /**
     * Reused for later locked episodes while it reports ready; otherwise showAdIfNeeded replaces
     * it with a newly loaded instance.
     */
    private SVAdsSdkReward rewardAd;
    /**
     * Shown after a reward arrives, with the same reuse rule as rewardAd.
     */
    private SVAdsSdkInterstitial interstitialAd;
    /**
     * Interstitial for page entry, loaded from the full-screen id rather than the interstitial id.
     */
    private SVAdsSdkInterstitial fullScreenAd;
    private SVAdsSdkReward rewardAd2;
    // the callback of the locked episode opened last: the reward ad's listener unlocks that one
    private KsTubePage.RewardCallback mRewardCallback;
    private int countVideo = 0;

    private boolean mShowTitleBar;
    /**
     * Created at the end of onCreate; showLoading and hideLoading check it for null in case they
     * run before that.
     */
    ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the status bar transparent; on API 23 and later the light-status-bar flag is also
        // set.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置深色状态栏文字图标
        }

        setContentView(R.layout.activity_tube);
        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the activity; ad and page cleanup happen in onDestroy.
                finish();
                }
        });


        loadKSTubePage();

        // ZennoroApp gets only a weak reference, so holding it does not keep a finished activity
        // in memory; onDestroy sets it back to null.
        ZennoroApp.getInstance().setCurActivity(new WeakReference<Activity>(this));


        // init progress Dialog loading
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so back presses and outside taps do not close it; only hideLoading or
        // onDestroy dismisses it.
        progressDialog.setMessage("广告加载中...");
        progressDialog.setCancelable(false);

    }


    /**
     * Builds a scene from the app's content placement id with a return URL, loads the tube page
     * with the stored parameters, and puts its fragment into the container before the listeners
     * are registered.
     */
    private void loadKSTubePage() {
        KsScene.Builder builder = new KsScene.Builder(ZennoroApp.getInstance().getContentPlacementId());
        builder.setBackUrl("ksad://returnback");
        KsScene firstScene = builder.build();

        // Settings are read at this point, so changes saved through TestTubeUtils afterwards do
        // not reach this page unless it is loaded again.
        mKSTubeParam = TestTubeUtils.getKSTubeParam(mShowTitleBar);
        mKSTubePage = KSSdkInitUtil.getLoadManager().loadTubePage(firstScene, mKSTubeParam);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_alliance_ad_container, mKSTubePage.getFragment())
                // 使用commitAllowingStateLoss替代commit，避免状态保存后提交时抛出异常
                .commitAllowingStateLoss();

        // Must run after mKSTubePage is assigned, because it registers listeners on that object.
        initContentPageListener();
    }

    private void initContentPageListener() {
        // Page and video listeners are attached only when auto-open is not disabled, so with it
        // disabled no full-screen ad is requested on page entry.
        if (!TestTubeUtils.isDisableAutoOpenPlayPage()) {
            mKSTubePage.setPageListener(getPageListener());
            mKSTubePage.setVideoListener(getVideoListener());
        }

        mKSTubePage.setPageInteractListener(new KsTubePage.InteractListener() {
            @Override
            public boolean isNeedBlock(KsContentPage.ContentItem contentItem) {
                // Items whose tube data reports locked are marked as needing a block; unlocked
                // items are not.
                return contentItem.tubeData.isLocked();
            }

            @Override
            public void onTubeChannelClick(@NonNull KSTubeChannelData tubeEpisode) {
                Log.d(TAG, "onTubeChannelClick: " + tubeEpisode);
                // With auto-open disabled, the click only produces a toast; nothing else is done
                // here.
                if (TestTubeUtils.isDisableAutoOpenPlayPage()) {
                    ToastUtil.showToast(TubeActivity.this, "媒体自定义跳转行为");
                }
            }

            @Override
            public void showAdIfNeeded(Activity activity, KsContentPage.ContentItem contentItem, KsTubePage.RewardCallback rewardCallback) {
                Log.d(TAG, "showAdIfNeeded: " + contentItem);
                Log.d(TAG, "activity: " + activity.getClass().getName());
                // No ad is requested when auto-open or the unlock tip dialog is disabled, or when
                // the reward id is empty; in those cases rewardCallback is not called from here.
                if (!TestTubeUtils.isDisableAutoOpenPlayPage() && !TestTubeUtils.isDisableUnLockTipDialog()) {
                    String rewardId = ZennoroAdPreviously.instance().getRewardId();
                    SVLog.d("########解锁剧集 rewardId: " + rewardId);
                    if (!TextUtils.isEmpty(rewardId)) {
                        // Overwritten on every request, including when a ready ad is reused,
                        // because that ad's listener reads this field and not the callback passed
                        // with the request.
                        mRewardCallback = rewardCallback;
                        // A reward ad that is already loaded is shown straight away; its listener
                        // unlocks the episode opened last.
                        if (rewardAd != null && rewardAd.isReady()) {
                            rewardAd.show(null);
                        } else {
                            // The ad is built with the activity passed in by the page, the reward
                            // id and the current user id. It is shown from onVideoAdLoadSuccess
                            // once loaded; a load error is only logged, and then rewardCallback is
                            // not called.
                            rewardAd = new SVAdsSdkReward(activity, new SVRewardAdRequest(
                                    rewardId,
                                    ZennoroAdPreviously.instance().getUserId(),
                                    null
                            ), new SVOnAdsSdkRewardListener() {
                                @Override
                                public void onVideoAdLoadError(SVAdError svAdError, String s) {
                                    SVLog.d("##########onVideoAdLoadError error： " + svAdError.msg);

                                }

                                @Override
                                public void onVideoAdLoadSuccess(String s) {
                                    SVLog.d("##########onVideoAdLoadSuccess");
                                    // rewardAd already holds this instance here, because the field
                                    // is assigned before loadAd is called.
                                    if (rewardAd.isReady()) {
                                        rewardAd.show(null);
                                    }
                                }

                                @Override
                                public void onVideoAdPlayStart() {

                                }

                                @Override
                                public void onVideoAdPlayError(SVAdError svAdError, String s) {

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
                                public void onVideoRewarded(String s, SVRewardVerify svRewardVerify) {
                                    // 解锁剧集
                                    mRewardCallback.onRewardArrived();

                                    // The episode is unlocked first, so a missing or failing
                                    // interstitial does not delay it. Then a ready interstitial is
                                    // shown, or a new one is built with the same activity and
                                    // shown from its load-success callback.
                                    String interstitialId = ZennoroAdPreviously.instance().getInterstitialId();
                                    SVLog.d("########解锁剧集 interstitialId: " + interstitialId);

                                    if (!TextUtils.isEmpty(interstitialId)) {
                                        if (interstitialAd != null && interstitialAd.isReady()) {
                                            interstitialAd.show(null);
                                        } else {
                                            interstitialAd = new SVAdsSdkInterstitial(activity, new SVInterstitialAdRequest(
                                                    interstitialId, null,
                                                    null),
                                                    new SVOnAdsSdkInterstitialListener() {
                                                        @Override
                                                        public void onInterstitialAdLoadError(SVAdError svAdError, String s) {
                                                            SVLog.d("########## onInterstitialAdLoadError error： " + svAdError.msg);
                                                        }

                                                        @Override
                                                        public void onInterstitialAdLoadSuccess(String s) {
                                                            SVLog.d("##########onInterstitialAdLoadSuccess");
                                                            // A load error is only logged, and in that case no
                                                            // interstitial appears.
                                                            if (interstitialAd != null && interstitialAd.isReady()) {
                                                                interstitialAd.show(null);
                                                            }

                                                        }

                                                        @Override
                                                        public void onInterstitialAdPlayStart() {

                                                        }

                                                        @Override
                                                        public void onInterstitialAdPlayError(SVAdError svAdError, String s) {

                                                        }

                                                        @Override
                                                        public void onInterstitialAdPlayEnd() {

                                                        }

                                                        @Override
                                                        public void onInterstitialAdClicked() {

                                                        }

                                                        @Override
                                                        public void onInterstitialAdClosed() {
                                                        }
                                                    });
                                            interstitialAd.loadAd();

                                        }
                                    }

                                }
                            });

                            // Loading starts only after the field holds the new ad, so the success
                            // callback reads this instance.
                            rewardAd.loadAd();
                        }
                    }
                }
            }
        });
    }

    /**
     * Does nothing when the full-screen id is empty. If the current ad is missing or not ready, a
     * new one is built and loaded, replacing any earlier one that is still loading. Otherwise the
     * loaded ad is shown directly.
     */
    private void showFullScreenAd() {
        String interstitialId = ZennoroAdPreviously.instance().getFullScreenId();
        SVLog.d("########页面Enter interstitialId: " + interstitialId);
        if (!TextUtils.isEmpty(interstitialId)) {
            if (fullScreenAd == null || !fullScreenAd.isReady()) {
                fullScreenAd = new SVAdsSdkInterstitial(this, new SVInterstitialAdRequest(
                        interstitialId,
                        null,
                        null),
                        new SVOnAdsSdkInterstitialListener() {
                            @Override
                            public void onInterstitialAdLoadError(SVAdError svAdError, String s) {
                                SVLog.d("########## onInterstitialAdLoadError error： " + svAdError.msg);
                            }

                            @Override
                            public void onInterstitialAdLoadSuccess(String s) {
                                SVLog.d("##########onInterstitialAdLoadSuccess");
                                // Shown as soon as loading succeeds; a load error is only logged.
                                if (fullScreenAd != null && fullScreenAd.isReady()) {
                                    fullScreenAd.show(null);
                                }

                            }

                            @Override
                            public void onInterstitialAdPlayStart() {

                            }

                            @Override
                            public void onInterstitialAdPlayError(SVAdError svAdError, String s) {

                            }

                            @Override
                            public void onInterstitialAdPlayEnd() {

                            }

                            @Override
                            public void onInterstitialAdClicked() {

                            }

                            @Override
                            public void onInterstitialAdClosed() {

                            }
                        });
                fullScreenAd.loadAd();
            } else {
                fullScreenAd.show(null);
            }
        }
    }



    @Override
    public void onDestroy() {
        SVLog.d("TubeActivity onDestroy ");
        // All steps share one try block, so an exception is logged and the remaining steps are
        // skipped, but super.onDestroy still runs.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Reports to the tube ad object held by ZennoroApp that the page has closed.
            ZennoroApp.getInstance().getZennoroAdTube().onAdClose();
            // Removes the page listener so later page events no longer trigger full-screen ads
            // from this activity.
            mKSTubePage.setPageListener(null);
            ZennoroApp.getInstance().setCurActivity(null);
        } catch (Exception e) {
            SVLog.d("TubeActivity onAdClose error: " + e);
        }
        super.onDestroy();
    }

    private void closeCustomDialog() {
        // Resets isDialogClosed whether or not a dialog was showing.
        isDialogClosed = true;
        // dismiss is called only when a dialog exists and is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private KsContentPage.PageListener getPageListener() {
        return new KsContentPage.PageListener() {
            @Override
            public void onPageEnter(KsContentPage.ContentItem contentItem) {
                Log.d(TAG, "页面Enter: " + contentItem);
                // Each page entry requests a full-screen ad, either reusing a ready one or loading
                // a new one.
                showFullScreenAd();
            }

            @Override
            public void onPagePause(KsContentPage.ContentItem contentItem) {
                Log.d(TAG, "页面Pause: " + contentItem);
            }

            @Override
            public void onPageResume(KsContentPage.ContentItem contentItem) {
                Log.d(TAG, "页面Resume: " + contentItem);
            }

            // Leaving a page is ignored.
            @Override
            public void onPageLeave(KsContentPage.ContentItem contentItem) {
            }
        };
    }

    private KsContentPage.VideoListener getVideoListener() {
        return new KsContentPage.VideoListener() {
            @Override
            public void onVideoPlayStart(KsContentPage.ContentItem contentItem) {
                Log.d(TAG, "播放Start: " + contentItem);
            }

            @Override
            public void onVideoPlayPaused(KsContentPage.ContentItem contentItem) {
                Log.d(TAG, "播放Paused: " + contentItem);
            }

            @Override
            public void onVideoPlayResume(KsContentPage.ContentItem contentItem) {
                Log.d(TAG, "播放Resume: " + contentItem);
            }

            @Override
            public void onVideoPlayCompleted(KsContentPage.ContentItem contentItem) {
                Log.d(TAG, "播放Completed: " + contentItem);
            }

            @Override
            public void onVideoPlayError(KsContentPage.ContentItem contentItem, int i, int i1) {
                // Only the item is logged; the two integer codes are not.
                Log.d(TAG, "播放Error: " + contentItem);
            }
        };
    }

    @Override
    public void showLoading() {
        // Implements ZennoroLoading by showing the non-cancelable 广告加载中 dialog.
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // Closes the dialog opened by showLoading.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


}
