/*
 * Tests ContentActivity by advancing the paused main-looper clock. A progress bar fills within 20
 * s and opens a reward dialog, the dialog's buttons credit an amount or schedule a reopen, and the
 * total is written into tv_total_amount. Ad results are seen only through "SVAds" log messages and
 * toasts. setUp builds a fresh activity for each test.
 */
package com.zennoro.zennoro_ads_plugin.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kwad.sdk.api.KsContentPage;
import com.zennoro.zennoro_ads_plugin.R;
import com.zennoro.zennoro_ads_plugin.ZennoroAdPreviously;
import com.zennoro.zennoro_ads_plugin.ZennoroApp;
import com.zennoro.zennoro_ads_plugin.tube.TestTubeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

    private ActivityController<ContentActivity> controller;
    private ContentActivity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ContentActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Moves the virtual clock forward and runs every main-looper task that falls due within it.
     */
    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /**
     * Matches a whole message exactly, not a part of one.
     */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("SVAds").stream().anyMatch(item -> item.msg.equals(message));
    }

    private String total() {
        return ((TextView) activity.findViewById(R.id.tv_total_amount)).getText().toString();
    }

    @Test
    public void progressFillsSwitchesBatteryAndOpensTheDialogOnce() {
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        activity.findViewById(R.id.fl_progress).performClick();
        idle(10);
        // After 10 s the bar is partly filled and no dialog exists yet.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(progressBar.getProgress() > 0 && progressBar.getProgress() < 100);
        idle(10);
        assertEquals(100, progressBar.getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_battery).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_battery_opt).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_tips).getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("0.50", ((TextView) dialog.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("立即领取", ((TextView) dialog.findViewById(R.id.tv_collect)).getText().toString());

        // the small amount closes it; a later full bar only queues it through a tap on the progress area
        dialog.findViewById(R.id.tv_small_amount).performClick();
        assertFalse(dialog.isShowing());
        idle(20);
        // A second full bar after the dismissal creates no new dialog. Only the tap below shows it
        // again within a second.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.fl_progress).performClick();
        idle(1);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.iv_reward).performClick();
        assertFalse(again.isShowing());
        // The total view shows 0.55 only after getTotalAmount writes the stored total into it.
        ZennoroApp.getInstance().getZennoroAdContent().getTotalAmount(activity.findViewById(R.id.tv_total_amount));
        assertEquals("0.55", total());
    }

    @Test
    public void collectWatchesARewardAdThenCreditsAndShowsTheTotal() {
        idle(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_reward_bg).performClick();
        // Zero seconds still runs the tasks already posted by the ad flow, such as the toast and
        // the total update.
        idle(0);
        assertEquals("恭喜获得+0.50", ShadowToast.getTextOfLatestToast());
        assertEquals("0.50", total());
        assertFalse(dialog.isShowing());
        // A successful collect also resets the bar to 0.
        assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
    }

    @Test
    public void withoutARewardIdCollectDoesNothing() {
        // With the reward id empty, neither button loads an ad, so there is no toast, no load log
        // and the total stays empty.
        ZennoroAdPreviously.instance().setRewardId("");
        idle(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_reward_bg).performClick();
        dialog.findViewById(R.id.iv_reward).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(logged("##########onVideoAdLoadSuccess"));
        assertEquals("", total());
    }

    @Test
    public void closeOpensTheDialogAgainAMinuteLater() {
        idle(20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
        idle(59);
        // At 59 s the same dialog is still the latest and is hidden. Two seconds later it is
        // showing again.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        idle(2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void contentPageFillsTheContainerAndItsEnterShowsTheFullScreenAd() {
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_alliance_ad_container));
        // mKSPage is private and is read by reflection. Entering a page loads an interstitial only
        // while the full-screen id is set.
        KsContentPage page = ReflectionHelpers.getField(activity, "mKSPage");
        page.pageListener.onPageEnter(new KsContentPage.ContentItem());
        assertTrue(logged("##########onInterstitialAdLoadSuccess"));

        ZennoroAdPreviously.instance().setFullScreenId("");
        // The log is cleared so the earlier load message cannot satisfy the check below.
        ShadowLog.clear();
        page.pageListener.onPageEnter(new KsContentPage.ContentItem());
        assertFalse(logged("##########onInterstitialAdLoadSuccess"));
    }

    @Test
    public void autoOpenDisabledLeavesThePageWithoutListener() {
        // The setting is read when the activity is created, so it is set before the activity is
        // built. With it set to true, no page listener is attached.
        TestTubeUtils.setAutoOpenPlayPage(true);
        ContentActivity other = Robolectric.buildActivity(ContentActivity.class).setup().get();
        KsContentPage page = ReflectionHelpers.getField(other, "mKSPage");
        assertNull(page.pageListener);
    }

    @Test
    public void loadingBackAndDestroy() {
        activity.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        activity.hideLoading();
        assertFalse(loading.isShowing());
        // The loading dialog is shown again before back and destroy, so destroy itself must
        // dismiss it. The app tracks the activity while it lives and clears it on destroy.
        activity.showLoading();
        assertSame(activity, ZennoroApp.getInstance().getCurActivity());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertFalse(loading.isShowing());
        assertNull(ZennoroApp.getInstance().getCurActivity());
    }
}
