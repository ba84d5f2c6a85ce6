package com.solrotra.sdk.oversea.na.base;

import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * SDK界面的基类。Pages are fragments in the container given by {@link #getContainerId()}; every
 * page, the first one included, is put on the back stack, so the bottom entry is the root page.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * @return 承载Fragment的容器id
     */
    protected abstract int getContainerId();

    @Override
    public void onClick(View v) {
    }

    /**
     * 退出当前界面。Fragments call this when they leave the whole flow; subclasses override it
     * to set their result first.
     */
    public void exit() {
        finish();
    }

    /**
     * 清空回退栈，容器中不再有Fragment
     */
    public void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * 替换容器中的Fragment并加入回退栈，无切换动画
     */
    public void addFragmentToStackWithoutAnimation(Fragment fragment) {
        String tag = fragment.getClass().getSimpleName();
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 返回键先交给当前显示的Fragment处理
     */
    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(getContainerId());
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
