/*
 * Pairs a menu type code with its MenuItemData and a checked flag; all three can be changed after
 * construction.
 */
package com.solrotra.sdk.oversea.en.floatwindow.menu;

import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;

//
// 浮窗菜单项实体类
//
public class FloatMenuItem {

    /**
     * The type codes 1 to 5 are plain ints, and the constructor and setType accept any int, not
     * just these.
     */
    public static final int TYPE_ACCOUNT = 1;
    public static final int TYPE_GIFT = 2;
    public static final int TYPE_CUSTOMER_SERVICE = 3;
    public static final int TYPE_MORE = 4;
    public static final int TYPE_WEB_PAGE = 5;

    //
    // 菜单项类型
    //
    private int type;
    //
    // 是否选中
    //
    private boolean checked = false;
    //
    // 菜单项数据
    //
    private MenuItemData itemData;

    /**
     * The checked flag is not set here, so every new item starts unchecked.
     */
    public FloatMenuItem(int type, MenuItemData itemData) {
        this.type = type;
        this.itemData = itemData;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public MenuItemData getItemData() {
        return itemData;
    }

    public void setItemData(MenuItemData itemData) {
        this.itemData = itemData;
    }
}
