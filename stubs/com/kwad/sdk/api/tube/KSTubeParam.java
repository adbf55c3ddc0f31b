/*
 * Page options built by chaining: obtain() gives a new instance, and each setter stores its
 * argument unchanged and returns the same object.
 */
package com.kwad.sdk.api.tube;

/**
 * Stand-in for the content SDK's short-drama page options: keeps each value it is given.
 */
public class KSTubeParam {

    public int freeEpisodeCount;
    public int unlockEpisodeCount;
    public boolean showTitleBar;
    public String userId;
    public String userName;
    public boolean disableUnLockTipDialog;
    public int unLockTipDialogCloseNextStep;
    public boolean disableAutoOpenPlayPage;
    public boolean disableShowTubePanelEntry;
    public int detailPageMode;
    public boolean hideDetailTitleBar;
    public boolean hideDetailBottomTitle;
    public boolean hideDetailBottomDesc;
    public boolean hideDetailPlaySeekbar;

    public static KSTubeParam obtain() {
        return new KSTubeParam();
    }

    public KSTubeParam setFreeEpisodeCount(int count) {
        freeEpisodeCount = count;
        return this;
    }

    public KSTubeParam setUnlockEpisodeCount(int count) {
        unlockEpisodeCount = count;
        return this;
    }

    public KSTubeParam setShowTitleBar(boolean show) {
        showTitleBar = show;
        return this;
    }

    public KSTubeParam setUserId(String id) {
        userId = id;
        return this;
    }

    public KSTubeParam setUserName(String name) {
        userName = name;
        return this;
    }

    public KSTubeParam setDisableUnLockTipDialog(boolean disable) {
        disableUnLockTipDialog = disable;
        return this;
    }

    public KSTubeParam setUnLockTipDialogCloseNextStep(int step) {
        unLockTipDialogCloseNextStep = step;
        return this;
    }

    public KSTubeParam setDisableAutoOpenPlayPage(boolean disable) {
        disableAutoOpenPlayPage = disable;
        return this;
    }

    public KSTubeParam setDisableShowTubePanelEntry(boolean disable) {
        disableShowTubePanelEntry = disable;
        return this;
    }

    public KSTubeParam setDetailPageMode(int mode) {
        detailPageMode = mode;
        return this;
    }

    public KSTubeParam setHideDetailTitleBar(boolean hide) {
        hideDetailTitleBar = hide;
        return this;
    }

    public KSTubeParam setHideDetailBottomTitle(boolean hide) {
        hideDetailBottomTitle = hide;
        return this;
    }

    public KSTubeParam setHideDetailBottomDesc(boolean hide) {
        hideDetailBottomDesc = hide;
        return this;
    }

    public KSTubeParam setHideDetailPlaySeekbar(boolean hide) {
        hideDetailPlaySeekbar = hide;
        return this;
    }
}
