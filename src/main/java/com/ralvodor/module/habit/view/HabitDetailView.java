package com.ralvodor.module.habit.view;

import com.ralvodor.bean.HabitInfoDetailBean;
import com.ralvodor.list.HabitItemList;

/**
 * 描述：习惯详情页面显示的界面内容。
 */

public interface HabitDetailView {
    /** 加载习惯详情失败。 */
    void showFailed();

    /**
     * 显示当前习惯打卡情况的列表。
     *
     * @param items 当前习惯打卡情况。
     */
    void showList(HabitItemList items);

    /**
     * 显示习惯打卡的天数等信息。
     */
    void showDayInfo(int day, boolean completed);

    /** 显示正在加载的界面。 */
    void showLoadingView();

    /**
     * 显示参与这个习惯的宝宝信息。
     *
     * @param babyName  宝宝姓名。
     * @param babyCount 参与这个习惯的人数。
     */
    void showJoinChildren(String babyName, int babyCount);

    /** 显示打卡按钮。 */
    void enableButton(String dates);

    /** 显示已经完成打卡的按钮 */
    void disbleButton(String dates);

    /**
     * 加载习惯详情成功了，显示具体的信息。
     *
     * @param habitName     习惯名称
     * @param desc          习惯描述
     * @param desc_info     详细介绍
     * @param publish       发布人信息
     * @param share_pic     分享时习惯的图片
     * @param share_text    分享文字
     * @param themeColor    习惯的专属颜色
     */
    void showInfo(String habitName, String desc, String desc_info, String publish, String share_pic, String share_text, String themeColor);

    /**
     * 主题颜色有变化。
     *
     * @param themeColor 新的主题颜色。
     */
    void showThemeColor(String themeColor);

    /**
     * 加载数据结束。
     *
     * @param visibility 加载结束后的视图状态。
     */
    void stopLoadingView(int visibility);

    /**
     * 显示分享的对话框。
     *
     * @param bean    习惯类别的展示信息。
     * @param id      宝宝的id。
     * @param contiun 连续打卡天数。
     * @param badge   当前是否成功获得勋章。
     */
    void setDialogData(HabitInfoDetailBean bean, String id, int contiun, boolean badge);

    /**
     * 显示新手引导界面。
     */
    void showGuideActivity();
}
