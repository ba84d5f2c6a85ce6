/*
 * Shows a notice the user cannot cancel, listing permissions with their description and usage
 * under a fixed statement header, with a single confirm button. The constructor keeps wrappers
 * that have both texts, and onCreateView builds the layout and header. setUiBeforeShow attaches
 * the header and an adapter holding a copy of the kept list. Confirm reports BUTTON_POSITIVE to
 * the listener and then dismisses, which empties the kept list.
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
 * 权限申请时的提示对话框
 *
 */

public class PermissionStatementDialog extends BaseDialog<PermissionStatementDialog> implements View.OnClickListener {

    /**
     * Kept wrappers in input order. dismiss clears this list after the adapter has taken its own
     * copy.
     */
    private final List<RSPermissionWrapper> permissions = new ArrayList<>();
    private TextView headerView;
    private ListView listView;

    private DialogInterface.OnClickListener listener;

    public PermissionStatementDialog(Context context, List<RSPermissionWrapper> permissions, DialogInterface.OnClickListener listener) {
        super(context);
        this.listener = listener;
        // A wrapper missing its description or its usage is skipped; for example, wrappers [full,
        // no usage, full] produce two rows.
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
        // Confirm is the only view wired to this listener. The listener receives BUTTON_POSITIVE
        // before the dialog dismisses.
        if (vid == R.id.rs_btn_permission_statement_confirm) {
            if (listener != null) {
                listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            dismiss();
        }
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_dialog_permission_statement, null);
        listView = view.findViewById(R.id.rs_lv_permission_statement_list);
        headerView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_permission_tips_header, null);
        view.findViewById(R.id.rs_btn_permission_statement_confirm).setOnClickListener(this);
        headerView.setText(R.string.rastar_sdk_permissions_statement_detail);
        // Neither the back key nor a touch outside closes the notice; only confirm closes it.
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
        StatementListAdapter adapter = new StatementListAdapter(mContext, permissions);
        // The header is added before setAdapter, as older ListView versions require, and it takes
        // list position 0.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
    }

    /**
     * Unlike the static adapters in the other dialogs, this is an inner class, so each instance
     * also refers to its dialog. It still reads only its own copied list.
     */
    private class StatementListAdapter extends BaseAdapter {

        private Context context;
        private List<RSPermissionWrapper> permissions = new ArrayList<>();

        public StatementListAdapter(Context context, List<RSPermissionWrapper> permissions) {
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
            StatementItemHolder holder;
            if (convertView == null) {
                holder = new StatementItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.rastar_sdk_item_permission_view, null);
                holder.nameView = convertView.findViewById(R.id.rs_tv_permission_name);
                holder.descView = convertView.findViewById(R.id.rs_tv_permission_desc);
                convertView.setTag(holder);
            } else {
                holder = (StatementItemHolder) convertView.getTag();
            }
            // The name line shows the description and the second line shows the usage text.
            holder.nameView.setText(getItem(position).getDescription());
            holder.descView.setText(getItem(position).getUsage());
            return convertView;
        }
    }

    private static class StatementItemHolder {
        TextView nameView;
        TextView descView;
    }
}
