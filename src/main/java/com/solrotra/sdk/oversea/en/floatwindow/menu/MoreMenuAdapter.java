/*
 * Turns a list of MenuItemData entries into icon-and-title rows for the more menu, with no checked
 * state. Every row uses the checked icon variants and the selected title colour. Entries tagged
 * kefu_display or gift_display get bundled icons, and all others load remote icons through
 * Picasso. addItem and addItems redraw when autoNotify is true; setHasNewMsg toggles the flag on
 * the kefu_display row and always redraws.
 */
package com.solrotra.sdk.oversea.en.floatwindow.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;

public class MoreMenuAdapter extends BaseAdapter {

    /**
     * Entries in display order; getView reads this list directly by position.
     */
    private final ArrayList<MenuItemData> items = new ArrayList<>();

    private Context context;

    private boolean hasNewMsg = false;

    public MoreMenuAdapter(Context context) {
        this.context = context;
    }

    public void addItem(MenuItemData data, boolean autoNotify) {
        if (data == null) {
            return;
        }
        items.add(data);
        if (autoNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItemData getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MoreItemHolder holder;
        if (convertView == null) {
            // Only fresh rows inflate the layout and cache their children; recycled rows take the
            // holder from their tag.
            convertView = View.inflate(context, R.layout.rastar_sdk_float_more_item_view, null);
            holder = new MoreItemHolder();
            holder.iconView = convertView.findViewById(R.id.rs_fw_iv_more_item_icon);
            holder.titleView = convertView.findViewById(R.id.rs_fw_tv_more_item_title);
            holder.flagView = convertView.findViewById(R.id.rs_fl_iv_more_item_flag);
            convertView.setTag(holder);
        } else {
            holder = (MoreItemHolder) convertView.getTag();
        }
        MenuItemData item = getItem(position);
        // Because state is fixed to true, every title gets the selected colour, opaque RGB
        // 214,21,24.
        setTextColorState(holder.titleView, true, Color.argb(255, 210, 210, 210), Color.argb(255, 214, 21, 24));
        // Hidden by default so a recycled row never keeps another entry's flag; only the
        // kefu_display branch can show it.
        holder.flagView.setVisibility(View.INVISIBLE);
        // A recycled row may still be loading another item's remote icon.
        Picasso.get().cancelRequest(holder.iconView);
        // Matching is done on getTag. For example, an entry tagged gift_display gets the bundled
        // gift icon, while a tag matching neither string uses the entry's ext icon URLs.
        if ("kefu_display".equals(item.getTag())) {
            setIconResource(true, R.mipmap.rastar_sdk_ic_float_customer_service, R.mipmap.rastar_sdk_ic_float_customer_service_s, holder.iconView);
            holder.flagView.setVisibility(hasNewMsg ? View.VISIBLE : View.INVISIBLE);
        } else if ("gift_display".equals(item.getTag())) {
            setIconResource(true, R.mipmap.rastar_sdk_ic_float_gift, R.mipmap.rastar_sdk_ic_float_gift_s, holder.iconView);
        } else {
            loadIcon(true, item.getExt_icon(), item.getExt_a_icon(),
                    R.mipmap.rastar_sdk_ic_float_default, R.mipmap.rastar_sdk_ic_float_default_s, holder.iconView);
        }
        holder.titleView.setText(item.getShow_name());
        return convertView;
    }

    /**
     * Null or empty input returns without notifying; otherwise all entries are appended in
     * iteration order.
     */
    public void addItems(Collection<MenuItemData> datas, boolean autoNotify) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        items.addAll(datas);
        if (autoNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Always notifies, so the visible kefu_display row rechecks its flag.
     */
    public void setHasNewMsg(boolean hasNewMessage) {
        hasNewMsg = hasNewMessage;
        notifyDataSetChanged();
    }

    private void setIconResource(boolean checked, int normalResId, int checkedResId, ImageView iconView) {
        iconView.setImageResource(checked ? checkedResId : normalResId);
    }

    /**
     * Since getView always passes checked as true, only checkedUrl is loaded. Still, both URLs
     * must be non-empty, or the selected placeholder is set instead. Picasso shows that same
     * placeholder while loading and when loading fails.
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

    private static class MoreItemHolder {
        ImageView iconView;
        TextView titleView;
        ImageView flagView;
    }
}
