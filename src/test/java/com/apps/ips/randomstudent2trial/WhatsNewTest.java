/*
 * Opens WhatsNew as a trial phone launch with a chosen firstRunNumber, then checks what the first
 * line shows and whether the second row appears.
 */
package com.apps.ips.randomstudent2trial;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewTest {

    /**
     * The extras match those of the trial first-run launch in StartTest, except for the run
     * number, which is passed in.
     */
    private WhatsNew open(int firstRunNumber) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WhatsNew.class)
                .putExtra("lite", true).putExtra("deviceType", "phone").putExtra("firstRunNumber", firstRunNumber);
        return Robolectric.buildActivity(WhatsNew.class, intent).setup().get();
    }

    @Test
    public void firstTrialRunShowsTheStartupMessageAloneAndExitCloses() {
        WhatsNew screen = open(1);
        // Run number 1 puts the trial startup message, followed by a newline, on the first line
        // and hides row 1.
        assertEquals(screen.getString(R.string.startupMessageLITE) + "\n", screen.lines[0].getText().toString());
        assertEquals(View.GONE, screen.rows[1].getVisibility());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.Exit));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void laterRunsShowTheWhatsNewLines() {
        // Run number 0 shows the WhatsNew lines instead and leaves row 1 visible.
        WhatsNew screen = open(0);
        assertEquals(screen.getString(R.string.WhatsNewLine1) + "\n", screen.lines[0].getText().toString());
        assertEquals(View.VISIBLE, screen.rows[1].getVisibility());
    }
}
