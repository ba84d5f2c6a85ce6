/*
 * Read-only description of one floating-window menu entry, holding its label, type, page address,
 * two icon addresses and sort value.
 */
package com.solrotra.sdk.oversea.na.user.entity;

/**
 * 悬浮窗菜单项。登录返回的 outside_menu（左侧菜单栏）和 inside_menu（"更多"页）的元素。
 */
public class MenuItemData {

    /**
     * 菜单显示名称
     */
    private String show_name;

    /**
     * 菜单类型: "kefu_display" 客服, "gift_display" 礼包, 其他为普通网页
     */
    private String display_type;

    /**
     * 网页地址
     */
    private String url;

    /**
     * 普通状态图标地址
     */
    private String ext_icon;

    /**
     * 选中状态图标地址
     */
    private String ext_a_icon;

    /**
     * 排序值，越大越靠前
     */
    private int order;

    public MenuItemData() {
    }

    /**
     * 本地固定菜单（账号、更多）只有名称
     */
    public MenuItemData(String showName) {
        // Every other field stays null and order stays 0.
        this.show_name = showName;
    }

    public String getShow_name() {
        return show_name;
    }

    public String getDisplay_type() {
        return display_type;
    }

    /**
     * 菜单标识，即 display_type
     */
    public String getTag() {
        // Returns the same value as getDisplay_type, so the tag is one of the display type strings
        // or null.
        return display_type;
    }

    public String getUrl() {
        return url;
    }

    public String getExt_icon() {
        return ext_icon;
    }

    public String getExt_a_icon() {
        return ext_a_icon;
    }

    public int getOrder() {
        return order;
    }
}
