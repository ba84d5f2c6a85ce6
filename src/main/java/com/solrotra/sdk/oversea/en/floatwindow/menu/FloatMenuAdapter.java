/*
 * Feeds a single-choice ListView with menu rows built from FloatMenuItem entries. Each row's icon
 * and title colour depend on whether that row is the list's checked position. Built-in item types
 * use bundled icon pairs, and any other type loads remote icons through Picasso with bundled
 * placeholders. addItem and addItems redraw only when autoNotify is true, while setHasNewMsg
 * always redraws so that the flag views are updated.
 */
package com.solrotra.sdk.oversea.en.floatwindow.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;

public class FloatMenuAdapter extends BaseAdapter {

    /**
     * Entries in display order; every position passed to getView, getItem or findPositionByType
     * indexes into this list.
     */
    private final ArrayList<FloatMenuItem> items = new ArrayList<>();

    private ListView listView;
    private Context context;

    /**
     * Shared by all rows: it shows the flag on the customer-service row and, together with
     * hasKefuMenu, on the more row.
     */
    private boolean hasNewMsg = false;

    public FloatMenuAdapter(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        // getView reads getCheckedItemPosition, which is only meaningful in single-choice mode, so
        // the caller's ListView is switched to that mode here.
        if (listView.getChoiceMode() != ListView.CHOICE_MODE_SINGLE) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }

    /**
     * Null entries are ignored. Pass autoNotify false while adding several items, then call
     * notifyDataSetChanged once.
     */
    public void addItem(FloatMenuItem data, boolean autoNotify) {
        if (data == null) {
            return;
        }
        items.add(data);
        if (autoNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan that returns the first matching index, or -1 when nothing matches; for example,
     * types [gift, more, gift] searched for gift give 0.
     */
    public int findPositionByType(int type) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FloatMenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItemHolder holder;
        // Only fresh rows inflate the layout and look up their children; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.rastar_sdk_float_window_menu_item_view, null);
            holder = new MenuItemHolder();
            holder.iconView = convertView.findViewById(R.id.rs_fl_iv_menu_icon);
            holder.titleView = convertView.findViewById(R.id.rs_fl_iv_menu_title);
            holder.flagView = convertView.findViewById(R.id.rs_fl_iv_menu_flag);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }
        FloatMenuItem item = getItem(position);
        // Checked selects both the icon variant and the title colour: opaque RGB 214,21,24 when
        // checked, and 210,210,210 otherwise.
        boolean checked = position == listView.getCheckedItemPosition();
        setTextColorState(holder.titleView, checked, Color.argb(255, 210, 210, 210), Color.argb(255, 214, 21, 24));
        MenuItemData data = item.getItemData();
        // The flag is hidden first so a recycled row does not keep another item's flag; only the
        // customer-service and more branches can show it again.
        holder.flagView.setVisibility(View.INVISIBLE);
        // A recycled row may still be loading another item's remote icon.
        Picasso.get().cancelRequest(holder.iconView);
        // Unrecognised types fall through to the last branch, which takes its remote icon URLs
        // from the item's MenuItemData.
        if (FloatMenuItem.TYPE_ACCOUNT == item.getType()) {
            setIconResource(checked, R.mipmap.rastar_sdk_ic_float_account, R.mipmap.rastar_sdk_ic_float_account_s, holder.iconView);
        } else if (FloatMenuItem.TYPE_CUSTOMER_SERVICE == item.getType()) {
            setIconResource(checked, R.mipmap.rastar_sdk_ic_float_customer_service, R.mipmap.rastar_sdk_ic_float_customer_service_s, holder.iconView);
            holder.flagView.setVisibility(hasNewMsg ? View.VISIBLE : View.INVISIBLE);
        } else if (FloatMenuItem.TYPE_GIFT == item.getType()) {
            setIconResource(checked, R.mipmap.rastar_sdk_ic_float_gift, R.mipmap.rastar_sdk_ic_float_gift_s, holder.iconView);
        } else if (FloatMenuItem.TYPE_MORE == item.getType()) {
            setIconResource(checked, R.mipmap.rastar_sdk_ic_float_more, R.mipmap.rastar_sdk_ic_float_more_s, holder.iconView);
            // The more row shows its flag only when there is a new message and the inside menu
            // list holds an entry whose display type is kefu_display.
            holder.flagView.setVisibility((hasNewMsg && hasKefuMenu()) ? View.VISIBLE : View.INVISIBLE);
        } else {
            loadIcon(checked, data.getExt_icon(), data.getExt_a_icon(), R.mipmap.rastar_sdk_ic_float_default, R.mipmap.rastar_sdk_ic_float_default_s, holder.iconView);
        }
        holder.titleView.setText(data.getShow_name());
        return convertView;
    }

    /**
     * Null or empty input returns without notifying; otherwise every item is appended in the
     * collection's iteration order.
     */
    public void addItems(Collection<FloatMenuItem> datas, boolean autoNotify) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        items.addAll(datas);
        if (autoNotify) {
            notifyDataSetChanged();
        }
    }

    public void setHasNewMsg(boolean hasNewMessage) {
        hasNewMsg = hasNewMessage;
        notifyDataSetChanged();
    }

    private void setIconResource(boolean checked, int normalResId, int checkedResId, ImageView iconView) {
        iconView.setImageResource(checked ? checkedResId : normalResId);
    }

    /**
     * Both URLs must be non-empty, or the bundled placeholder for the current state is set
     * directly. Otherwise Picasso loads the URL for that state and shows the same placeholder
     * while loading and on error.
     */
    private void loadIcon(boolean checked, String normalUrl, String checkedUrl, int normalPlaceHolder, int selectedPlaceHolder, ImageView iconView) {
        if (TextUtils.isEmpty(normalUrl) || TextUtils.isEmpty(checkedUrl)) {
            iconView.setImageResource(checked ? selectedPlaceHolder : normalPlaceHolder);
            return;
        }
        Picasso.get().load(checked ? checkedUrl : normalUrl).placeholder(checked ? selectedPlaceHolder : normalPlaceHolder).error(checked ? selectedPlaceHolder : normalPlaceHolder).into(iconView);
    }

    private void setTextColorState(TextView tv, boolean state, int normalColor, int selectColor) {
        tv.setTextColor(state ? selectColor : normalColor);
    }

    /**
     * Walks the RastarSdkUser singleton's inside menu list on every call and stops at the first
     * kefu_display entry.
     */
    private boolean hasKefuMenu() {
        for (MenuItemData data : RastarSdkUser.getInstance().getInsideMenuDataList()) {
            if ("kefu_display".equals(data.getDisplay_type())) {
                return true;
            }
        }
        return false;
    }

    private static class MenuItemHolder {
        ImageView iconView;
        TextView titleView;
        ImageView flagView;
    }
}
