/*
 * Checks a first launch of the trial: the launcher is RandomStudent, it shows the eight demo
 * students, and it starts WhatsNew as a trial first run.
 */
package com.apps.ips.randomstudent2trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newTrialInstallOpensOnTheDemoClassAndShowsWhatsNew() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.apps.ips.randomstudent2trial");
        assertEquals(RandomStudent.class.getName(), launch.getComponent().getClassName());
        RandomStudent screen = Robolectric.buildActivity(RandomStudent.class, launch).setup().get();

        String[] demo = screen.getString(R.string.DemoStudentNames).split(",");
        assertEquals(8, screen.studentCount);
        for (int i = 0; i < 8; i++)
            assertEquals(demo[2 * i + 2].trim() + ", " + demo[2 * i + 1].trim(), screen.nameLabels[i].getText().toString());

        Intent whatsNew = shadowOf(screen).getNextStartedActivity();
        assertEquals(WhatsNew.class.getName(), whatsNew.getComponent().getClassName());
        // "lite" set to true and firstRunNumber set to 1 are the extras under which WhatsNewTest
        // expects the trial startup message.
        assertTrue(whatsNew.getBooleanExtra("lite", false));
        assertEquals(1, whatsNew.getIntExtra("firstRunNumber", 0));
    }
}
