/*
 * Shows a dialog the user cannot cancel, listing permissions with their description and usage text
 * under a fixed header. The user's choice is reported through a DialogInterface.OnClickListener.
 * The constructor keeps only wrappers that have both texts, and onCreateView builds the views.
 * setUiBeforeShow then needs the listView from onCreateView to attach the header and an adapter
 * holding a copy of the kept list. Either button notifies the listener and then dismisses, which
 * empties the kept list.
 */
package com.solrotra.sdk.oversea.en.permission.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限说明对话框
 *
 */

public class PermissionRationaleDialog extends BaseDialog<PermissionRationaleDialog> implements View.OnClickListener {

    /**
     * Wrappers that passed the constructor filter. The adapter copies this list, so clearing it in
     * dismiss does not remove rows already bound.
     */
    private final List<RSPermissionWrapper> permissions = new ArrayList<>(1);
    private TextView headerView;
    private ListView listView;

    private DialogInterface.OnClickListener listener;

    public PermissionRationaleDialog(Context context, List<RSPermissionWrapper> permissions, DialogInterface.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // Each row shows both texts, so a wrapper missing either one is skipped; for example,
        // three wrappers with one empty usage give two rows.
        for (RSPermissionWrapper wrapper : permissions) {
            if (TextUtils.isEmpty(wrapper.getDescription()) || TextUtils.isEmpty(wrapper.getUsage())) {
                continue;
            }
            this.permissions.add(wrapper);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        permissions.clear();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Refuse reports BUTTON_NEGATIVE and back reports BUTTON_POSITIVE. The listener runs
        // before dismiss, while the permissions are still held. Clicks on other view ids are
        // ignored.
        if (vid == R.id.rs_btn_permission_rationale_refuse) {
            if (listener != null) {
                listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            dismiss();
        } else if (vid == R.id.rs_btn_permission_rationale_back) {
            if (listener != null) {
                listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        }
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_dialog_permission_rationale, null);
        listView = view.findViewById(R.id.rs_lv_permission_rationale_list);
        headerView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_permission_tips_header, null);
        headerView.setText(R.string.rastar_sdk_can_not_work_detail);
        view.findViewById(R.id.rs_btn_permission_rationale_refuse).setOnClickListener(this);
        view.findViewById(R.id.rs_btn_permission_rationale_back).setOnClickListener(this);
        // Neither the back key nor a touch outside closes the dialog; the two buttons close it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setMaxHeight() {
        // Sets the height limit to the display's full height in pixels.
        mMaxHeight = mDisplayMetrics.heightPixels;
    }

    @Override
    public void setUiBeforeShow() {
        PermissionListAdapter adapter = new PermissionListAdapter(mContext, permissions);
        // The header is added before setAdapter, as older ListView versions require. It takes list
        // position 0, so adapter rows are shifted down by one.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
    }

    private static class PermissionListAdapter extends BaseAdapter {

        private Context context;
        private List<RSPermissionWrapper> permissions = new ArrayList<>();

        PermissionListAdapter(Context context, List<RSPermissionWrapper> permissions) {
            this.context = context;
            if (permissions != null && !permissions.isEmpty()) {
                this.permissions.addAll(permissions);
            }
        }

        @Override
        public int getCount() {
            return permissions.size();
        }

        @Override
        public RSPermissionWrapper getItem(int position) {
            return permissions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PermissionItemHolder holder;
            if (convertView == null) {
                holder = new PermissionItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.rastar_sdk_item_permission_view, null);
                holder.nameView = convertView.findViewById(R.id.rs_tv_permission_name);
                holder.descView = convertView.findViewById(R.id.rs_tv_permission_desc);
                convertView.setTag(holder);
            } else {
                holder = (PermissionItemHolder) convertView.getTag();
            }
            // The first line shows the description and the second the usage text.
            holder.nameView.setText(getItem(position).getDescription());
            holder.descView.setText(getItem(position).getUsage());
            return convertView;
        }
    }

    private static class PermissionItemHolder {
        TextView nameView;
        TextView descView;
    }
}
