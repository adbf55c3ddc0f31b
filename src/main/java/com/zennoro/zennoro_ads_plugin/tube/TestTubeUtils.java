/*
 * Keeps the settings for the short-drama tube page in key-value storage through TestSpUtil and
 * turns them into a KSTubeParam. Each setter writes one value under a fixed key, and the matching
 * getter reads it back, so a value saved once is what later reads return. getKSTubeParam reads
 * every stored value at call time and chains them onto a newly obtained parameter object. The
 * remaining helpers build Chinese display strings from a KSTubeChannelData.
 */
package com.zennoro.zennoro_ads_plugin.tube;

import com.kwad.sdk.api.tube.KSTubeChannelData;
import com.kwad.sdk.api.tube.KSTubeParam;
import com.zennoro.zennoro_ads_plugin.utils.TestSpUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TestTubeUtils {

    /**
     * Storage keys; each string equals the name of the setter that writes it, and
     * setAutoOpenPlayPage and isDisableAutoOpenPlayPage share one key.
     */
    private static final String setHideDetailTitleBar = "setHideDetailTitleBar";
    private static final String setHideDetailBottomTitle = "setHideDetailBottomTitle";
    private static final String setHideDetailBottomDes = "setHideDetailBottomDes";
    private static final String setHideDetailPlaySeekbar = "setHideDetailPlaySeekbar";
    private static final String setDisableUnLockTipDialog = "setDisableUnLockTipDialog";
    private static final String setCloseDialogNextStep = "setCloseDialogNextStep";
    private static final String setDisableShowTubePanelEntry = "setDisableShowTubePanelEntry";
    private static final String setAutoOpenPlayPage = "setAutoOpenPlayPage";
    private static final String setUnlockEpisodeCount = "setUnlockEpisodeCount";
    private static final String setFreeEpisodeCount = "setFreeEpisodeCount";
    private static final String setTestUserId = "setTestUserId";

    // 设置体验用户Id
    public static void setTestUserId(String userId) {
        TestSpUtil.savaString(setTestUserId, userId);
    }

    // 获取体验用户Id
    public static String getTestUserId() {
        return TestSpUtil.getString(setTestUserId);
    }

    public static void setFreeEpisodeCount(int unLockEpisodeCount) {
        TestSpUtil.savaInt(setFreeEpisodeCount, unLockEpisodeCount);
    }

    public static int getFreeEpisodeCount() {
        // Returns 1 when no count has been stored.
        return TestSpUtil.getInt(setFreeEpisodeCount, 1);
    }

    public static void setUnlockEpisodeCount(int unLockEpisodeCount) {
        TestSpUtil.savaInt(setUnlockEpisodeCount, unLockEpisodeCount);
    }

    public static int getUnlockEpisodeCount() {
        // Returns 1 when nothing has been stored, so each unlock covers one episode unless a count
        // is saved.
        return TestSpUtil.getInt(setUnlockEpisodeCount, 1);
    }

    // 设置是否需要隐藏进入播放页
    public static void setAutoOpenPlayPage(boolean autoOpenPlayPage) {
        TestSpUtil.savaBoolean(setAutoOpenPlayPage, autoOpenPlayPage);
    }

    /**
     * Reads the flag written by setAutoOpenPlayPage, so passing true there makes this return true.
     */
    public static boolean isDisableAutoOpenPlayPage() {
        return TestSpUtil.getBoolean(setAutoOpenPlayPage);
    }

    // 设置是否需要隐藏选集弹窗
    public static void setDisableShowTubePanelEntry(boolean isDisable) {
        TestSpUtil.savaBoolean(setDisableShowTubePanelEntry, isDisable);
    }

    public static boolean isDisableShowTubePanelEntry() {
        return TestSpUtil.getBoolean(setDisableShowTubePanelEntry);
    }

    // 设置关闭激励解锁弹窗之后的下一步
    public static void setDialogCloseNextStep(int step) {
        TestSpUtil.savaInt(setCloseDialogNextStep, step);
    }

    public static int getDialogCloseNextStep() {
        // Returns 2 when no step has been stored; getKSTubeParam hands the value unchanged to
        // setUnLockTipDialogCloseNextStep.
        return TestSpUtil.getInt(setCloseDialogNextStep, 2);
    }

    public static void setDisableUnLockTipDialog(boolean isDisable) {
        TestSpUtil.savaBoolean(setDisableUnLockTipDialog, isDisable);
    }

    public static boolean isDisableUnLockTipDialog() {
        return TestSpUtil.getBoolean(setDisableUnLockTipDialog);
    }

    public static void setHideDetailPlaySeekbar(boolean isHide) {
        TestSpUtil.savaBoolean(setHideDetailPlaySeekbar, isHide);
    }

    public static boolean isHideDetailPlaySeekbar() {
        return TestSpUtil.getBoolean(setHideDetailPlaySeekbar);
    }

    public static void setHideDetailBottomDes(boolean isHide) {
        TestSpUtil.savaBoolean(setHideDetailBottomDes, isHide);
    }

    public static boolean isHideDetailBottomDes() {
        return TestSpUtil.getBoolean(setHideDetailBottomDes);
    }

    public static void setHideDetailBottomTitle(boolean isHide) {
        TestSpUtil.savaBoolean(setHideDetailBottomTitle, isHide);
    }

    public static boolean isHideDetailBottomTitle() {
        return TestSpUtil.getBoolean(setHideDetailBottomTitle);
    }

    public static void setHideDetailTitleBar(boolean isHide) {
        TestSpUtil.savaBoolean(setHideDetailTitleBar, isHide);
    }

    public static boolean isHideDetailTitleBar() {
        return TestSpUtil.getBoolean(setHideDetailTitleBar);
    }

    /**
     * Shorthand for no title bar and detail page mode 0.
     */
    public static KSTubeParam getKSTubeParam() {
        return getKSTubeParam(false);
    }

    public static KSTubeParam getKSTubeParam(boolean showTitleBar) {
        return getKSTubeParam(showTitleBar, 0);
    }

    /**
     * Reads each stored setting at the moment of the call, so a change made through a setter
     * reaches only parameters built after it. The user id comes from getTestUserId and the user
     * name is always the empty string.
     */
    public static KSTubeParam getKSTubeParam(boolean showTitleBar, int detailPageMode) {
        return KSTubeParam.obtain()
                //免费看集数，默认第一集免费，设置为2，前两集免费
                .setFreeEpisodeCount(getFreeEpisodeCount())
                .setFreeEpisodeCount(getFreeEpisodeCount())//免费看集数，默认第一集免费，设置为2，前两集免费
                .setUnlockEpisodeCount(getUnlockEpisodeCount())//每次解锁剧集数量
                .setShowTitleBar(showTitleBar)//是否显示标题栏
                .setUserId(TestTubeUtils.getTestUserId())//用户id
                .setUserName("")//用户昵称
                .setDisableUnLockTipDialog(isDisableUnLockTipDialog())
                .setUnLockTipDialogCloseNextStep(getDialogCloseNextStep())
                .setDisableAutoOpenPlayPage(isDisableAutoOpenPlayPage())
                .setDisableShowTubePanelEntry(isDisableShowTubePanelEntry())
                .setDetailPageMode(detailPageMode)
                .setHideDetailTitleBar(
                        isHideDetailTitleBar()
                ) // 是否隐藏详情页标题栏
                .setHideDetailBottomTitle(
                        isHideDetailBottomTitle()
                ) //是否隐藏详情页底部标题
                .setHideDetailBottomDesc(
                        isHideDetailBottomDes()
                ) //是否隐藏详情页底部描述
                .setHideDetailPlaySeekbar(
                        isHideDetailPlaySeekbar()
                ); //是否隐藏底部播放进度条
    }

    /**
     * tubeData must not be null. A finished series shows its total count with the suffix 集全, for
     * example 20集全; otherwise the text names the newest episode, for example 更新至第12集 when the last
     * episode number is 12.
     */
    public static String getTubeDesc(KSTubeChannelData tubeData) {
        if (tubeData.isFinished()) {
            return tubeData.getTotalEpisodeCount() + "集全";
        } else {
            return "更新至第" + tubeData.getLastEpisodeNum() + "集";
        }
    }

    /**
     * For example, a watch episode number of 5 gives 观看到第5集.
     */
    public static String getTubeHistoryNum(KSTubeChannelData tubeData) {
        return "观看到第" + tubeData.getWatchEpisodeNum() + "集";
    }

    /**
     * Formats the last watch time as yyyy-MM-dd HH:mm:ss in the default time zone. A new
     * SimpleDateFormat is created on each call, so no formatter instance is shared between
     * threads. The formatted text is parsed back into a Date and formatted a second time, which
     * gives the same string. If parsing throws, the stack trace is printed and an empty string is
     * returned.
     */
    public static String getTubeHistoryTime(KSTubeChannelData tubeData) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(sdf.format(tubeData.getLastWatchTime()));
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
