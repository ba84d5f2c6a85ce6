/*
 * Shows a dialog the user cannot cancel, listing permissions by description only. The user can
 * refuse or open this app's system settings page to grant the permissions by hand. The constructor
 * keeps wrappers that have both description and usage, and onCreateView builds the buttons and a
 * header naming the app. setUiBeforeShow attaches that header and an adapter copy of the kept
 * list. Refusing reports BUTTON_NEGATIVE to the listener; the settings button skips the listener
 * and instead starts the settings screen for a result with requestCode.
 */
package com.solrotra.sdk.oversea.en.permission.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solrotra.sdk.library.utils.AppUtils;
import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.na.framework.permission.RSPermissionWrapper;
import com.solrotra.sdk.oversea.na.framework.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 提示用户去应用设置界面手动开启权限
 *
 */

public class PermissionSettingDialog extends BaseDialog<PermissionSettingDialog> implements View.OnClickListener {

    /**
     * Kept wrappers. dismiss clears this list, but the adapter works from its own copy.
     */
    private final List<RSPermissionWrapper> permissions = new ArrayList<>(1);
    private View headerView;
    private ListView listView;

    private DialogInterface.OnClickListener listener;
    /**
     * Passed to startActivityForResult so the hosting Activity can recognise the result when the
     * user returns from settings.
     */
    private int requestCode;

    public PermissionSettingDialog(Context context, List<RSPermissionWrapper> permissions, DialogInterface.OnClickListener listener, int requestCode) {
        super(context);
        this.listener = listener;
        this.requestCode = requestCode;
        // Wrappers with an empty description or an empty usage are dropped, even though rows here
        // only display the description.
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
        if (vid == R.id.rs_btn_permission_setting_refuse) {
            if (listener != null) {
                listener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
            }
            dismiss();
        } else if (vid == R.id.rs_btn_permission_setting_setting) {
            // A package: URI built from this app's package name opens this app's details page in
            // system settings. mContext must be an Activity for the cast that follows, or a
            // ClassCastException is thrown.
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", mContext.getPackageName(), null));
            ((Activity)mContext).startActivityForResult(i, requestCode);
            dismiss();
        }
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_dialog_permission_setting, null);
        listView = view.findViewById(R.id.rs_lv_permission_setting_list);
        view.findViewById(R.id.rs_btn_permission_setting_refuse).setOnClickListener(this);
        view.findViewById(R.id.rs_btn_permission_setting_setting).setOnClickListener(this);
        // The header holds two texts: a fixed explanation, and a settings path formatted with the
        // app's display name from AppUtils.getAppName.
        headerView = LayoutInflater.from(mContext).inflate(R.layout.rastar_sdk_permission_settings_header, null);
        ((TextView)headerView.findViewById(R.id.rs_tv_permission_setting_header_desc))
                .setText(R.string.rastar_sdk_permissions_nessesary);
        ((TextView)headerView.findViewById(R.id.rs_tv_permission_setting_header_opt_path))
                .setText(String.format(mContext.getString(R.string.rastar_sdk_permission_settings_path_format), AppUtils.getAppName(getContext())));
        // Neither the back key nor a touch outside closes the dialog; only the two buttons close
        // it.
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
        SettingListAdapter adapter = new SettingListAdapter(mContext, permissions);
        // The header must be added before setAdapter on older ListView versions. It occupies list
        // position 0.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
    }

    private static class SettingListAdapter extends BaseAdapter {

        private Context context;
        private List<RSPermissionWrapper> permissions = new ArrayList<>();

        SettingListAdapter(Context context, List<RSPermissionWrapper> permissions) {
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
            SettingItemHolder holder;
            if (convertView == null) {
                holder = new SettingItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.rastar_sdk_item_permission_view, null);
                holder.nameView = convertView.findViewById(R.id.rs_tv_permission_name);
                holder.descView = convertView.findViewById(R.id.rs_tv_permission_desc);
                // The usage line is hidden once, when the row is inflated. Rows recycled by this
                // adapter were all created here, so it stays hidden.
                holder.descView.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (SettingItemHolder) convertView.getTag();
            }
            holder.nameView.setText(getItem(position).getDescription());
            return convertView;
        }
    }

    private static class SettingItemHolder {
        TextView nameView;
        TextView descView;
    }
}
