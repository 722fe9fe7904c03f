/*
 * Launches the app with the device manufacturer set to a RealWear value and checks that it records
 * the RealWear analytics event and shows an alert titled with the realwear_not_support_title
 * string.
 */
package com.vuforia.Chalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vuforia.chalk.howden.virtualexpert.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/** Alone in its class: the activity reads the manufacturer once, when its class loads. */
@RunWith(RobolectricTestRunner.class)
public class RealWearTest {
    @Test
    public void realWearDeviceIsToldItIsNotSupported() {
        ShadowBuild.setManufacturer("RealWear inc.");

        AppHost.launch(new Intent());

        assertTrue(Native.getAnalyticsEvents().contains("RealWearAppIncorrect: "));
        // The expected title is the resource string, so the check holds whatever text the resource
        // contains.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.realwear_not_support_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
