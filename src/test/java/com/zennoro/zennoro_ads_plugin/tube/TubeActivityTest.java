/*
 * Tests TubeActivity's KsTubePage: the scene and parameters copied from TestTubeUtils settings,
 * blocking of locked episodes, unlocking through a reward ad followed by an interstitial, the
 * effect of empty ad ids, the auto-open setting, and the loading dialog. Settings are written
 * before open(), because the activity reads them when it is created. The series-text helpers are
 * checked on plain channel data.
 */
package com.zennoro.zennoro_ads_plugin.tube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.kwad.sdk.api.KsContentPage;
import com.kwad.sdk.api.KsTubePage;
import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.zennoro.zennoro_ads_plugin.R;
import com.zennoro.zennoro_ads_plugin.ZennoroAdPreviously;
import com.zennoro.zennoro_ads_plugin.ZennoroApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TubeActivityTest {

    private ActivityController<TubeActivity> controller;

    /**
     * Builds a new activity each time, replaces controller, and returns its private tube page read
     * by reflection.
     */
    private KsTubePage open() {
        controller = Robolectric.buildActivity(TubeActivity.class).setup();
        return ReflectionHelpers.getField(controller.get(), "mKSTubePage");
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("SVAds").stream().anyMatch(item -> item.msg.equals(message));
    }

    private static KsContentPage.ContentItem episode(boolean locked) {
        KsContentPage.ContentItem item = new KsContentPage.ContentItem();
        item.tubeData = new KSTubeChannelData();
        item.tubeData.locked = locked;
        return item;
    }

    /** Runs showAdIfNeeded for a locked episode and tells whether it was unlocked. */
    private boolean unlock(KsTubePage page) {
        // The one-element array lets the lambda set a flag. An unlock counts only if the callback
        // ran before showAdIfNeeded returned.
        boolean[] unlocked = {false};
        page.interactListener.showAdIfNeeded(controller.get(), episode(true), () -> unlocked[0] = true);
        return unlocked[0];
    }

    @Test
    public void tubePageLoadsWithTheSavedSettings() {
        TestTubeUtils.setFreeEpisodeCount(3);
        TestTubeUtils.setUnlockEpisodeCount(2);
        TestTubeUtils.setTestUserId("u1");
        TestTubeUtils.setDialogCloseNextStep(1);
        TestTubeUtils.setHideDetailTitleBar(true);
        TestTubeUtils.setHideDetailPlaySeekbar(true);
        KsTubePage page = open();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_alliance_ad_container));
        // The position id and back URL are fixed values, not taken from the settings.
        assertEquals(90010001L, page.scene.posId);
        assertEquals("ksad://returnback", page.scene.backUrl);
        assertEquals(3, page.param.freeEpisodeCount);
        assertEquals(2, page.param.unlockEpisodeCount);
        assertEquals("u1", page.param.userId);
        assertEquals(1, page.param.unLockTipDialogCloseNextStep);
        assertTrue(page.param.hideDetailTitleBar && page.param.hideDetailPlaySeekbar);
        // Settings the test never set stay false.
        assertFalse(page.param.showTitleBar || page.param.hideDetailBottomTitle || page.param.disableAutoOpenPlayPage);
        assertNotNull(page.pageListener);
        assertNotNull(page.videoListener);

        // Entering an unlocked episode still loads an interstitial.
        page.pageListener.onPageEnter(episode(false));
        assertTrue(logged("##########onInterstitialAdLoadSuccess"));
    }

    @Test
    public void aLockedEpisodeIsBlockedAndUnlocksAfterTheRewardThenAnInterstitialShows() {
        KsTubePage page = open();
        assertTrue(page.interactListener.isNeedBlock(episode(true)));
        assertFalse(page.interactListener.isNeedBlock(episode(false)));
        assertTrue(unlock(page));
        assertTrue(logged("##########onInterstitialAdLoadSuccess"));
        // a reward ad still ready from that unlock unlocks the episode opened next
        ReflectionHelpers.setField(ReflectionHelpers.getField(controller.get(), "rewardAd"), "ready", true);
        assertTrue(unlock(page));
    }

    @Test
    public void emptyIdsSkipTheirAds() {
        KsTubePage page = open();
        ZennoroAdPreviously.instance().setInterstitialId("");
        // With no interstitial id the unlock still happens but nothing loads. Once the reward id
        // is also empty, nothing unlocks.
        assertTrue(unlock(page));
        assertFalse(logged("##########onInterstitialAdLoadSuccess"));
        ZennoroAdPreviously.instance().setRewardId("");
        assertFalse(unlock(page));
    }

    @Test
    public void withAutoOpenDisabledAChannelClickToastsAndNoAdUnlocks() {
        TestTubeUtils.setAutoOpenPlayPage(true);
        KsTubePage page = open();
        assertNull(page.pageListener);
        // With auto-open set to true, a channel click only shows this toast, and a locked episode
        // stays locked.
        page.interactListener.onTubeChannelClick(new KSTubeChannelData());
        assertEquals("媒体自定义跳转行为", ShadowToast.getTextOfLatestToast());
        assertFalse(unlock(page));

        TestTubeUtils.setAutoOpenPlayPage(false);
        // Even with auto-open set back to false, a disabled unlock tip dialog leaves the episode
        // locked.
        TestTubeUtils.setDisableUnLockTipDialog(true);
        assertFalse(unlock(open()));
    }

    @Test
    public void loadingBackAndDestroy() {
        open();
        TubeActivity activity = controller.get();
        activity.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        activity.hideLoading();
        assertFalse(loading.isShowing());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        // The loading dialog is shown after finishing but before destroy, so destroy must dismiss
        // it.
        activity.showLoading();
        controller.destroy();
        assertFalse(loading.isShowing());
        assertNull(ZennoroApp.getInstance().getCurActivity());
    }

    @Test
    public void seriesTexts() {
        KSTubeChannelData series = new KSTubeChannelData();
        series.finished = true;
        series.totalEpisodeCount = 12;
        series.lastEpisodeNum = 5;
        series.watchEpisodeNum = 3;
        // A finished series uses totalEpisodeCount (12). An unfinished one uses lastEpisodeNum
        // (5), and the history text uses watchEpisodeNum (3).
        assertEquals("12集全", TestTubeUtils.getTubeDesc(series));
        series.finished = false;
        assertEquals("更新至第5集", TestTubeUtils.getTubeDesc(series));
        assertEquals("观看到第3集", TestTubeUtils.getTubeHistoryNum(series));
        // 86,400,000 ms is one day after the epoch in UTC. Subtracting the local offset makes
        // local time read midnight of 1970-01-02 in any zone; in UTC+8, for example, the result is
        // 57,600,000 ms, which is 16:00 UTC on Jan 1.
        series.lastWatchTime = 86_400_000L - TimeZone.getDefault().getOffset(86_400_000L);
        assertEquals("1970-01-02 00:00:00", TestTubeUtils.getTubeHistoryTime(series));
    }
}
