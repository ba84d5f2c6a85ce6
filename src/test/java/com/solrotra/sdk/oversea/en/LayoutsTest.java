/*
 * Inflates every layout in the SDK's `R.layout` whose field name starts with `rastar_sdk_`. The
 * test fails on the first one that throws or comes back null, so a bad attribute or a missing
 * custom view class in the XML shows up here.
 */
package com.solrotra.sdk.oversea.en;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every layout the SDK and the app inflate builds, with the custom views they name. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // The application is wrapped in a Material Light theme so that theme attributes referenced
        // by the layouts resolve.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                android.R.style.Theme_Material_Light_NoActionBar);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Reflection over the public static int fields of `R.layout` lists every layout id.
        for (Field field : R.layout.class.getFields()) {
            if (field.getName().startsWith("rastar_sdk_")) {
                // Inflating into a `FrameLayout` parent with `attachToRoot` false gives the root
                // view layout params without attaching it. The field name is the failure message.
                assertNotNull(field.getName(), inflater.inflate(field.getInt(null), new FrameLayout(context), false));
            }
        }
    }
}
