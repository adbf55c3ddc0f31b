/*
 * Hosts a content feed fragment and runs a timed reward flow on top of it. When TestTubeUtils does
 * not disable auto-open, each page entry in the feed loads or shows an interstitial ad. A shared
 * Handler drives a progress bar that fills in about 17 seconds and then opens a reward dialog.
 * Closing the dialog or collecting from it resets the bar and starts the next fill. The dialog
 * buttons pass amounts and crediting to ZennoroApp's ad content object, and the collect button
 * plays a reward video before the credit is requested. onCreate wires the views and starts the
 * first cycle, and onDestroy undoes the registration with ZennoroApp.
 */
package com.zennoro.zennoro_ads_plugin.content;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.zennoro.zennoro_ads_plugin.R;
import com.zennoro.zennoro_ads_plugin.ZennoroAdPreviously;
import com.zennoro.zennoro_ads_plugin.ZennoroApp;
import com.zennoro.zennoro_ads_plugin.ZennoroCallback;
import com.zennoro.zennoro_ads_plugin.ZennoroLoading;
import com.zennoro.zennoro_ads_plugin.tube.TestTubeUtils;
import com.zennoro.zennoro_ads_plugin.utils.KSSdkInitUtil;
import com.zennoro.zennoro_ads_plugin.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class ContentActivity extends AppCompatActivity implements ZennoroLoading {

    private final String TAG = "ContentActivity";

    ProgressDialog progressDialog;
    private KsContentPage mKSPage;
    private ImageView ivBattery;
    private LottieAnimationView ivBatteryOpt;
    private FrameLayout flProgress;
    private Button btnWithdraw;
    private TextView tvTotalAmount;
    private FrameLayout withdrawContainer;
    private ImageView btnBack;
    private ProgressBar progressBar;
    private FrameLayout flTips;

    /**
     * Tick count of the fill cycle, from 0 to 100. runnable increments it, closeCustomDialog sets
     * it back to 0, and the progress tap acts only once it has reached 100.
     */
    private int progressStatus = 0;


    private int countVideo = 0;

    //  全屏广告
    private SVAdsSdkInterstitial fullScreenAd;

    //  激励视频广告
    private SVAdsSdkReward rewardAd;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread, so runnable and runnablePop may touch views directly.
     */
    private Handler handler = new Handler();

    private Dialog dialog;
    private TextView tvAmount;
    private TextView tvSmallAmount;
    private ImageView ivReward;
    private ImageView ivClose;
    private ImageView ivRewardBg;
    private TextView tvCollect;

    private boolean autoOpenDialog = true;

    /**
     * Starts true so that the first showCustomDialog call can open the dialog.
     */
    private boolean isDialogClosed = true;

    /**
     * isDialogClosed acts as a one-open guard: it is cleared here and only set back in
     * closeCustomDialog, so repeated triggers from runnablePop or the progress tap never stack a
     * second dialog.
     */
    private void showCustomDialog() {
        if(isDialogClosed == false){
            return;
        }
        isDialogClosed = false;
        try {
            // A new Dialog and new view references are built on every open, so initListener binds
            // its click handlers to the views of the current dialog.
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_reward_layout);
            tvAmount = dialog.findViewById(R.id.tv_amount);
            tvSmallAmount = dialog.findViewById(R.id.tv_small_amount);

            ivReward = dialog.findViewById(R.id.iv_reward);
            ivClose = dialog.findViewById(R.id.iv_close);
            ivRewardBg = dialog.findViewById(R.id.iv_reward_bg);
            tvCollect = dialog.findViewById(R.id.tv_collect);
            initListener();
            Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
            tvAmount.setTypeface(boldTypeface);

            // The amount text and the three reward views are handed to the ad content object to
            // fill in before the dialog is shown.
            ZennoroApp.getInstance().getZennoroAdContent()
                    .getRewardAmount(tvAmount, ivRewardBg, tvCollect, ivReward);

            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 设置为宽度与父布局相同
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT; // 设置高度与父布局相同
                window.setAttributes(layoutParams);
                // Color.parseColor reads this as #AARRGGBB, so an alpha of 0x80 gives a grey
                // backdrop at about half opacity across the full-screen window.
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80808080")));
            }
            dialog.show();
        } catch (Exception e) {
            // Any failure is only logged, which leaves isDialogClosed false so the dialog cannot be
            // opened again until closeCustomDialog runs.
            Log.e(TAG, "ContentActivity onAdClose error: " + e);
        }

    }


    private void initListener() {
        // Each of the four handlers wraps its work in try/catch and only logs failures, so an
        // exception thrown before closeCustomDialog leaves the dialog open.
        tvSmallAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The ad content object is notified first. The close that follows also
                    // restarts the progress bar through closeCustomDialog.
                    ZennoroApp.getInstance().getZennoroAdContent().onIncSmallRewardClicked();
                    closeCustomDialog();
                } catch (Exception e) {
                    Log.e(TAG, "tvSmallAmount onclick error: " + e);
                }
            }
        });

        ivReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ZennoroApp.getInstance().getZennoroAdContent().onIncreaseRewardClicked();
                    closeCustomDialog();
                } catch (Exception e) {
                    Log.e(TAG, "ivReward onclick error: " + e);
                }
            }
        });

        // Collect path: with an empty reward id nothing happens. A reward ad that is already ready
        // is shown at once; otherwise a new one replaces the field, is loaded, and shows itself on
        // load success.
        ivRewardBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String rewardId = ZennoroAdPreviously.instance().getRewardId();
                    SVLog.d("########立即领取 rewardId: " + rewardId);
                    if (!TextUtils.isEmpty(rewardId)) {
                        // The field keeps the last reward ad, so a tap after a completed load can
                        // show it without building a new one.
                        if (rewardAd != null && rewardAd.isReady()) {
                            rewardAd.show(null);
                        } else {
                            //  激励视频广告
                            rewardAd = new SVAdsSdkReward(ContentActivity.this,
                                    new SVRewardAdRequest(rewardId, ZennoroAdPreviously.instance().getUserId(), null), new SVOnAdsSdkRewardListener() {
                                @Override
                                public void onVideoAdLoadSuccess(String adId) {
                                    SVLog.d("##########onVideoAdLoadSuccess");
                                    // This reads the field, which is assigned before loadAd is
                                    // called, so it already holds this ad when the load callback
                                    // arrives.
                                    if (rewardAd.isReady()) {
                                        rewardAd.show(null);
                                    }
                                }

                                @Override
                                public void onVideoAdClicked() {

                                }

                                @Override
                                public void onVideoAdPlayStart() {

                                }

                                @Override
                                public void onVideoAdPlayEnd() {

                                }

                                @Override
                                public void onVideoAdLoadError(SVAdError svAdError, String adId) {
                                    // A load failure only shows a toast; the dialog stays open so
                                    // the user can tap collect again.
                                    ToastUtil.showToast(ContentActivity.this, "领取失败，请稍后再试");
                                    SVLog.d("##########onVideoAdLoadError error： " + svAdError.msg);
                                }

                                @Override
                                public void onVideoAdPlayError(SVAdError svAdError, String adId) {

                                }

                                @Override
                                public void onVideoAdClosed() {

                                }

                                @Override
                                public void onVideoRewarded(String adId, SVRewardVerify svRewardVerify) {
                                    SVLog.d("##########短视频 onVideoRewarded");
                                    // Credit is requested only after the reward callback. Its
                                    // completion is moved to the UI thread because it updates the
                                    // total text and closes the dialog.
                                    ZennoroApp.getInstance().getZennoroAdContent().handleCollect(new ZennoroCallback() {
                                        @Override
                                        public void onCompleted(String rewardAmt) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtil.showCollectToast(ContentActivity.this, "恭喜获得", "+".concat(rewardAmt));
                                                    ZennoroApp.getInstance().getZennoroAdContent().getTotalAmount(tvTotalAmount);
                                                    // Closing here resets and restarts the progress bar,
                                                    // but unlike the close button it schedules no
                                                    // 60-second reopen.
                                                    closeCustomDialog();
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                            rewardAd.loadAd();
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "ivRewardBg onclick error: " + e);
                }
            }
        });

        // Close path: the ad content object is notified, the dialog closes and the bar restarts,
        // and runnablePop is queued to reopen the dialog a minute later.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ZennoroApp.getInstance().getZennoroAdContent().onIncreaseRewardClosed();
                    closeCustomDialog();
                    scheduleDelayedMethod();
                } catch (Exception e) {
                    Log.e(TAG, "ivClose onclick error: " + e);
                }
            }
        });

    }

    /**
     * Sets the open guard again and dismisses any showing dialog. When the progress bar exists, it
     * also restarts the fill cycle: progress goes back to 0, the tips are hidden, the static
     * battery image replaces the animation, and runnable is posted after 2000 ms.
     */
    private void closeCustomDialog() {
        isDialogClosed =  true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
       if (progressBar != null) {
            progressStatus = 0;
            progressBar.setProgress(0);
            flTips.setVisibility(View.INVISIBLE);
            ivBatteryOpt.setVisibility(View.GONE);
            ivBattery.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 1000 * 2);
        }
    }

    /**
     * Posts runnablePop once after 60 000 ms; the same runnable may also be queued by the progress
     * tap, and the isDialogClosed guard drops the duplicate open.
     */
    private void scheduleDelayedMethod() {
        handler.postDelayed(runnablePop, 1000 * 60);
    }

    // 定义一个 Runnable 对象
    final Runnable runnablePop = new Runnable() {
        // showCustomDialog catches most of its own failures; this outer catch only logs anything
        // that still escapes.
        public void run() {
            // 执行延迟后的任务
            try {
                showCustomDialog();
            } catch (Exception e) {
                Log.e(TAG, "showCustomDialog 加载错误 error: " + e);
            }
        }
    };

    // 定义一个 Runnable 对象
    final Runnable runnable = new Runnable() {
        // One tick of the fill cycle. The first run comes 2000 ms after onCreate or
        // closeCustomDialog, then 99 more follow at 150 ms intervals, so progress reaches 100 at
        // about 2000 + 99 × 150 = 16 850 ms and the chain stops reposting.
        public void run() {
            // 更新进度条的进度
            progressStatus++;
            progressBar.setProgress(progressStatus);

            // 如果进度条没有达到100，继续更新
            if (progressStatus < 100) {
                handler.postDelayed(this, 150); // 150毫秒后再次运行这个 Runnable
            } else {
                // autoOpenDialog is never reset, so only the first time the bar fills opens the
                // reward dialog automatically; later fills only switch the battery views.
                if (autoOpenDialog) {
                    autoOpenDialog = false;
                    showCustomDialog();
                }
                // 进度条达到100%，执行完成后的操作
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flTips.setVisibility(View.VISIBLE);
                        ivBattery.setVisibility(View.GONE);
                        ivBatteryOpt.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    };


    /**
     * Runs on every page enter. With an empty interstitial id nothing happens, and a ready ad is
     * shown directly. Otherwise a new ad object replaces the field, is loaded, and shows itself on
     * load success.
     */
    private void showFullScreenAd() {
        String interstitialId = ZennoroAdPreviously.instance().getFullScreenId();

        SVLog.d("########页面Enter interstitialId: " + interstitialId);

        if (!TextUtils.isEmpty(interstitialId)) {
            if (fullScreenAd != null && fullScreenAd.isReady()) {
                fullScreenAd.show(null);
            } else {
                //  全屏广告
                fullScreenAd = new SVAdsSdkInterstitial(ContentActivity.this, new SVInterstitialAdRequest(interstitialId, null, null), new SVOnAdsSdkInterstitialListener() {

                    @Override
                    public void onInterstitialAdClicked() {

                    }

                    @Override
                    public void onInterstitialAdPlayStart() {

                    }

                    @Override
                    public void onInterstitialAdPlayEnd() {

                    }

                    @Override
                    public void onInterstitialAdClosed() {

                    }

                    @Override
                    public void onInterstitialAdLoadSuccess(String adId) {
                        SVLog.d("##########onInterstitialAdLoadSuccess");
                        // This checks the field rather than the instance that finished loading. If
                        // a later page entry has replaced fullScreenAd, the newer ad is shown only
                        // if it is ready.
                        if (fullScreenAd != null && fullScreenAd.isReady()) {
                            fullScreenAd.show(null);
                        }
                    }

                    @Override
                    public void onInterstitialAdLoadError(SVAdError svAdError, String adId) {
                        SVLog.d("########## onInterstitialAdLoadError error： " + svAdError.msg);
                    }

                    @Override
                    public void onInterstitialAdPlayError(SVAdError svAdError, String adId) {

                    }
                });

                fullScreenAd.loadAd();
            }
        }


    }


    /**
     * Builds a scene from the app's content placement id, loads the content page, and puts its
     * fragment into content_alliance_ad_container. commitAllowingStateLoss lets the commit go
     * ahead even after the state has been saved.
     */
    private void loadKSContentPage() {
        KsScene mScene = KSSdkInitUtil.createKSSceneBuilder(ZennoroApp.getInstance().getContentPlacementId()).build();
        mKSPage = KSSdkInitUtil.getLoadManager().loadContentPage(mScene);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_alliance_ad_container, mKSPage.getFragment())
                .commitAllowingStateLoss();
        // The page listener, and with it the interstitial on each page entry, is attached only
        // when auto-open is not disabled.
        if (!TestTubeUtils.isDisableAutoOpenPlayPage()) {
            mKSPage.setPageListener(getPageListener());
        }
    }

    /**
     * Only onPageEnter acts; the other three callbacks just log the content item.
     */
    private KsContentPage.PageListener getPageListener() {
        return new KsContentPage.PageListener() {
            @Override
            public void onPageEnter(KsContentPage.ContentItem contentItem) {
                Log.d(TAG, "页面Enter: " + contentItem);
                showFullScreenAd();
            }

            @Override
            public void onPageLeave(KsContentPage.ContentItem contentItem) {
                Log.d(TAG, "页面Leave: " + contentItem);
            }

            @Override
            public void onPagePause(KsContentPage.ContentItem contentItem) {
                Log.d(TAG, "页面Pause: " + contentItem);
            }

            @Override
            public void onPageResume(KsContentPage.ContentItem contentItem) {
                Log.d(TAG, "页面Resume: " + contentItem);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SVLog.d("ContentActivity onCreate ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contents);

        flProgress = findViewById(R.id.fl_progress);
        btnWithdraw = findViewById(R.id.btn_withdraw);
        tvTotalAmount = findViewById(R.id.tv_total_amount);
        withdrawContainer = findViewById(R.id.withdraw_container);
        btnBack = findViewById(R.id.btn_back);
        flTips = findViewById(R.id.fl_tips);
        ivBattery = findViewById(R.id.iv_battery);
        ivBatteryOpt = findViewById(R.id.iv_battery_opt);
        // Tapping the progress area after the bar has filled queues runnablePop after 100 × 10 =
        // 1000 ms; taps before it fills are ignored.
        flProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar != null && progressStatus >= 100) {
                    handler.postDelayed(runnablePop, 100 * 10);
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.progressBar);

        // Consuming every touch stops taps on the withdraw area from reaching the feed fragment or
        // other views beneath it.
        withdrawContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 返回true，表示事件已被处理，不再向下传递
                return true;
            }
        });
        loadKSContentPage();

        // The activity is registered through a WeakReference so the app object does not hold it
        // strongly; onDestroy clears it with null.
        ZennoroApp.getInstance().setCurActivity(new WeakReference<>(ContentActivity.this));

        // Created here but shown only through showLoading; setCancelable(false) stops the back key
        // from dismissing it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("广告加载中...");
        progressDialog.setCancelable(false);
        // Starts the first fill cycle; runnable takes over from here.
        handler.postDelayed(runnable, 1000 * 2);

    }

    @Override
    public void onDestroy() {
        SVLog.d("ContentActivity onDestroy ");
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // All teardown steps share one try. If onAdClose throws, the page listener and the
            // current activity are not cleared, and only the handler cleanup below still runs.
            ZennoroApp.getInstance().getZennoroAdContent().onAdClose();
            mKSPage.setPageListener(null);
            ZennoroApp.getInstance().setCurActivity(null);
        } catch (Exception e) {
            Log.e(TAG, "ContentActivity onAdClose error: " + e);
        }
        // Pending runnable and runnablePop posts are dropped so none fires on the destroyed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * showLoading and hideLoading only drive progressDialog. Their null checks make calls made
     * before onCreate do nothing.
     */
    @Override
    public void showLoading() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
