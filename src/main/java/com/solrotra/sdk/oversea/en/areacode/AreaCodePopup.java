/*
 * Shows a drop-down list of area codes in a PopupWindow placed over an anchor view and reports the
 * tapped entry to the caller. The static show method builds a ListView backed by the private
 * adapter. The adapter keeps its own list of AreaCode items and binds each row's name and code
 * through a view holder stored as the row's tag. Selecting a row first calls the item listener and
 * then dismisses the popup. The dismiss listener runs on every dismissal, including taps outside
 * the popup.
 */
package com.solrotra.sdk.oversea.en.areacode;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.user.entity.AreaCode;

import java.util.ArrayList;
import java.util.List;

public class AreaCodePopup {

    /**
     * Cached row views, stored as the row's tag so that recycled rows skip the findViewById
     * lookups.
     */
    private static class AreaCodeViewHolder {
        TextView nameView;
        TextView codeView;
    }

    private static class AreaCodeAdapter extends BaseAdapter {

        /**
         * addItems appends the caller's entries into this list, so later additions to or removals
         * from the caller's list do not reach the adapter.
         */
        private final List<AreaCode> items = new ArrayList<>(0);
        private final Context context;

        public AreaCodeAdapter(Context context) {
            this.context = context;
        }

        /**
         * Null or empty input is ignored. Otherwise items are appended rather than replacing the
         * current ones. The list view is refreshed only when needUIChange is true; show passes
         * false because the adapter is not attached to a list yet.
         */
        public void addItems(List<AreaCode> items, boolean needUIChange) {
            if (items == null || items.isEmpty()) {
                return;
            }
            this.items.addAll(items);
            if (needUIChange) {
                notifyDataSetChanged();
            }
        }

        public void clearItems(boolean needUIChange) {
            items.clear();
            if (needUIChange) {
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public AreaCode getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AreaCodeViewHolder viewHolder = null;
            // A null convertView means there is no row to recycle, so the layout is inflated and a
            // new holder is attached; otherwise the holder saved in the tag is reused.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.rastar_sdk_item_area_code, null);
                viewHolder = new AreaCodeViewHolder();
                viewHolder.nameView = convertView.findViewById(R.id.rs_tv_item_area_name);
                viewHolder.codeView = convertView.findViewById(R.id.rs_tv_item_area_code);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AreaCodeViewHolder) convertView.getTag();
            }
            AreaCode areaCode = getItem(position);
            viewHolder.nameView.setText(areaCode.getName());
            viewHolder.codeView.setText(areaCode.getArea_code());
            return convertView;
        }
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface ItemSelectListener {
        void onItemSelected(int position, AreaCode areaCode);
    }

    /**
     * maxShowItemCount sets the popup height and does not limit the data: every entry is still
     * listed, and any beyond the visible rows scroll. The anchor supplies both the width and the
     * position, so it needs to be laid out before this call.
     */
    public static void show(Context context, List<AreaCode> dataSource, int maxShowItemCount, View anchor, final ItemSelectListener itemSelectListener, final DismissListener dismissListener) {
        final PopupWindow popup = new PopupWindow(context);
        ListView popupContent = new ListView(context);
        popupContent.setScrollBarSize(0);

        final AreaCodeAdapter adapter = new AreaCodeAdapter(context);
        adapter.addItems(dataSource, false);
        popupContent.setAdapter(adapter);
        popupContent.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemSelectListener != null) {
                    // The listener receives the position and the adapter's entry before dismiss
                    // runs, so its work happens before the dismiss listener fires.
                    itemSelectListener.onItemSelected(position, adapter.getItem(position));
                }
                popup.dismiss();
            }
        });
        popup.setContentView(popupContent);
        popup.setWidth(anchor.getWidth());
        // The height is the row height dimension times maxShowItemCount. For example, a 48px row
        // and a count of 5 give a 240px window that shows five rows before scrolling.
        popup.setHeight(context.getResources().getDimensionPixelSize(R.dimen.rastar_sdk_area_code_item_height) * maxShowItemCount);
        // Touches outside the popup dismiss it, which also triggers the dismiss listener set
        // below.
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.rastar_sdk_drop_list_windowAnimationStyle);
        popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rastar_sdk_bg_popup_window));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });

        Rect rect = new Rect();
        anchor.getGlobalVisibleRect(rect); //获取view在当前屏幕内的绝对位置
        // The coordinates are the anchor's top-left corner on screen, so the list opens over the
        // anchor from its top edge rather than below it.
        popup.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, rect.left, rect.top);
    }

}
