/*
 * Shows the menu entries from the user singleton in a grid and opens each one inside
 * FloatWebFragment. The adapter also shows an unread-message flag. The flag is seeded from the
 * current state when the view is built, then kept current by an observer registered in
 * onCreateView and removed in onDestroyView. The "kefu_display" and "gift_display" entries get
 * account parameters and a light theme added to their URL, while other entries open their URL as
 * given.
 */
package com.solrotra.sdk.oversea.en.account.bind.email;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.floatwindow.menu.MoreMenuAdapter;
import com.solrotra.sdk.oversea.en.module.widget.RSTitleBar;
import com.solrotra.sdk.oversea.na.base.BaseFragment;
import com.solrotra.sdk.oversea.na.framework.utils.SDKWebUtils;
import com.solrotra.sdk.oversea.na.user.RastarSdkUser;
import com.solrotra.sdk.oversea.na.user.entity.MenuItemData;
import com.solrotra.sdk.oversea.na.user.observer.CSNoticeObserver;

import java.util.List;

/**
 * 更多
 */
public class MoreFragment extends BaseFragment {

    private GridView itemGrid;
    private MoreMenuAdapter adapter;

    public MoreFragment() {
    }

    /**
     * The base handler runs first, and close additionally leaves the whole flow with exit().
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == RSTitleBar.ID_CLOSE) {
            exit();
        }
    }

    /**
     * The null check keeps a callback harmless if it arrives while no adapter has been built.
     */
    private CSNoticeObserver csNoticeObserver = new CSNoticeObserver() {
        @Override
        public void onNoticeStateUpdate(boolean hasNotReadMsg) {
            if (adapter != null) {
                adapter.setHasNewMsg(hasNotReadMsg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.rastar_sdk_fragment_float_more, container, false);
        initViews(contentView);
        adapter = new MoreMenuAdapter(getActivity());
        adapter.setHasNewMsg(RastarSdkUser.getInstance().hasCSNewMsg());
        itemGrid.setAdapter(adapter);

        // Items are added after the adapter is attached to the grid.
        List<MenuItemData> itemList = RastarSdkUser.getInstance().getInsideMenuDataList();
        adapter.addItems(itemList, true);

        // 列表点击事件
        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 菜单类
                MenuItemData itemData = adapter.getItem(position);
                // A tap on a position with no item is ignored and nothing opens.
                if (itemData == null) return;

                // 构建跳转参数
                Bundle bundle = new Bundle();
                String url;
                // For "kefu_display" the unread flag is also cleared before the page opens. Both
                // this tag and "gift_display" build the URL from the account info and then append
                // "&theme=light".
                if ("kefu_display".equals(itemData.getTag())) {
                    // 跳转客服界面
                    url = SDKWebUtils.buildWebUrlWithParams(getActivity(), itemData.getUrl(), RastarSdkUser.getInstance().getAccountInfo()) + "&theme=light";
                    RastarSdkUser.getInstance().clearCSMsgFlag();
                } else {
                    if ("gift_display".equals(itemData.getTag())) {
                        // 跳转礼包码界面，需要参数
                        url = SDKWebUtils.buildWebUrlWithParams(getActivity(), itemData.getUrl(), RastarSdkUser.getInstance().getAccountInfo()) + "&theme=light";
                    } else {
                        url = itemData.getUrl();
                    }
                }
                bundle.putString("url", url);

                // 打开网页
                openNewFragmentWithoutAnimation(FloatWebFragment.newInstance(bundle));
            }
        });

        // 注册监听者监听客服的新消息提醒标志的变化
        RastarSdkUser.getInstance().registerCSNoticeObserver(csNoticeObserver);
        return contentView;
    }

    /**
     * Removes the observer registered in onCreateView, so each view's registration is undone and
     * callbacks stop reaching the adapter of a destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 反注册
        RastarSdkUser.getInstance().unregisterCSNoticeObserver(csNoticeObserver);
    }

    public static MoreFragment newInstance(Bundle args) {
        MoreFragment fragment = new MoreFragment();
        if (null != args) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Only finds the grid; onCreateView needs it to run before the adapter is attached.
     */
    private void initViews(View contentView) {
        itemGrid = contentView.findViewById(R.id.rs_fw_gv_fragment_float_more_items);
    }
}
