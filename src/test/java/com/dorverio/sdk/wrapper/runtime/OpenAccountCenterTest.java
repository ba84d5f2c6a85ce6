/*
 * Checks that the bridge's openAccountCenter starts the float window with the account view type as
 * its intent extra. It then waits for the account manager page and checks that the first menu
 * entry is the selected one.
 */
package com.dorverio.sdk.wrapper.runtime;

import static org.junit.Assert.assertEquals;
import static testsupport.AccountCentre.waitForPage;

import android.widget.ListView;

import com.solrotra.sdk.oversea.en.R;
import com.solrotra.sdk.oversea.en.account.bind.email.AccountManagerFragment;
import com.solrotra.sdk.oversea.en.module.floatwindow.activity.RSFloatWindowActivity;
import com.solrotra.sdk.oversea.na.api.RSFunctionViewType;

import org.junit.Test;
import testsupport.AppTestBase;

/** The page's openAccountCenter opens the float window on its Account page. */
public class OpenAccountCenterTest extends AppTestBase {

    @Test
    public void openAccountCenterShowsTheAccountPage() {
        RuntimeActivity activity = startApp();
        loginAsGuest(activity);
        bridge(activity).openAccountCenter();
        RSFloatWindowActivity w = launchStarted(activity, RSFloatWindowActivity.class);
        assertEquals(RSFunctionViewType.RSFunctionTypeAccount,
                w.getIntent().getSerializableExtra(RSFloatWindowActivity.EXTRA_FLOW_VIEW_TYPE));
        waitForPage(w, AccountManagerFragment.class);
        // Position 0 means the menu's first entry is checked, matching the Account page shown.
        assertEquals(0, ((ListView) w.findViewById(R.id.rs_lv_fw_menu)).getCheckedItemPosition());
    }
}
