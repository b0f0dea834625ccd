/*
 * Drives the settings screens the way a user reaches them. main() builds the launcher screen and
 * answers its speech data check. open() goes through the Settings menu and SettingsMain to one of
 * the four screens. back() resumes the stopped main screen and rebuilds it from the intent it
 * starts when it restarts itself. Started intents come from Robolectric's queues, and each read
 * removes one, so the helpers and tests must consume them in the order they were started. Settings
 * reach the main screen only through the "UserDB" preferences that TestClasses also writes.
 */
package com.apps.ips.randomstudent2trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

/** The settings screens as the main screen's Settings menu opens them, and what the main screen then does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Indexed by SettingsMain row: row k opens ROWS[k], so this order must match the menu's order.
     */
    @SuppressWarnings("unchecked")
    static final Class<? extends Activity>[] ROWS = new Class[]{SettingsClassNames.class, SettingsGeneral.class, SettingsRandom.class, SettingsImport.class};

    SharedPreferences prefs() { return TestClasses.prefs(); }

    /**
     * Builds and shows the main screen from the given intent, then empties its queue of activities
     * started for a result.
     */
    static ActivityController<RandomStudent> main(Intent launch) {
        ActivityController<RandomStudent> c = Robolectric.buildActivity(RandomStudent.class, launch).setup();
        // the speech engine answers the voice data check: data present
        ShadowActivity s = shadowOf(c.get());
        // Only the TextToSpeech data check gets an answer, CHECK_VOICE_DATA_PASS, so the screen
        // carries on as if voice data were installed; any other request is removed from the queue
        // unanswered.
        for (ShadowActivity.IntentForResult r; (r = s.getNextStartedActivityForResult()) != null; )
            if (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(r.intent.getAction()))
                s.receiveResult(r.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        return c;
    }
    static ActivityController<RandomStudent> main() {
        // The intent comes from the package manager, so it is the one the manifest's launcher
        // entry gives.
        return main(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.apps.ips.randomstudent2trial"));
    }

    /** The next activity `a` started of class c, skipping the others. */
    static Intent next(Activity a, Class<?> c) {
        // Every intent read here leaves the queue, including those of other classes that are
        // skipped; null means no activity of class c was started.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
        return null;
    }

    /** Menu Settings on the main screen, then row `row` of SettingsMain; the main screen is stopped meanwhile. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(ActivityController<RandomStudent> main, int row) {
        main.get().onOptionsItemSelected(new RoboMenuItem(R.id.Settings));
        // The main screen is stopped before a settings screen is built so that back() can replay a
        // return to it with restart() and resume().
        main.pause().stop();
        // SettingsMain is built from the intent the Settings item started; its rows are the
        // children of the first child of rootLayout.
        SettingsMain menu = Robolectric.buildActivity(SettingsMain.class, next(main.get(), SettingsMain.class)).setup().get();
        ((ViewGroup) menu.rootLayout.getChildAt(0)).getChildAt(row).performClick();
        // The chosen screen is built from the intent the row click started, so it gets the extras
        // a real launch would carry.
        return (T) Robolectric.buildActivity(ROWS[row], shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** Back on the main screen: it restarts itself when a setting asks for it; returns the screen then shown. */
    static ActivityController<RandomStudent> back(ActivityController<RandomStudent> main) {
        // Restarting and resuming is where the main screen is expected to notice changed settings
        // and start a new copy of itself.
        main.restart().resume();
        Intent again = next(main.get(), RandomStudent.class);
        assertNotNull("the main screen restarts", again);
        // Restarting itself means starting RandomStudent again and finishing the old instance, and
        // both are asserted.
        assertTrue(main.get().isFinishing());
        // The new screen is built from that restart intent, and its speech check is answered like
        // the first one.
        return main(again);
    }

    static List<View> find(Activity a, Class<?> c) {
        List<View> out = new ArrayList<>();
        // The tests index into this list (Switch 0, Switch 1, SeekBar 0), so they rely on the
        // order in which ScreensTest.collect adds matching views under the decor view.
        ScreensTest.collect(a.getWindow().getDecorView(), c, out);
        return out;
    }

    @Test
    public void settingsMenuOpensTheFourScreensWithTheirExtras() {
        RandomStudent screen = main().get();
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.Settings));
        // Unlike open(), this keeps the main screen resumed, because this test never goes back to
        // it.
        SettingsMain menu = Robolectric.buildActivity(SettingsMain.class, next(screen, SettingsMain.class)).setup().get();
        ViewGroup rows = (ViewGroup) menu.rootLayout.getChildAt(0);
        assertEquals(4, rows.getChildCount());
        for (int k = 0; k < 4; k++) {
            // Each click queues one intent, which is read at once so that the next pass reads the
            // next row's intent.
            rows.getChildAt(k).performClick();
            Intent i = shadowOf(menu).getNextStartedActivity();
            assertEquals(ROWS[k].getName(), i.getComponent().getClassName());
            // Every row's intent carries the screen's density as "scale", its device type and the
            // market "Google"; a delta of 0 asks for exact equality.
            assertEquals(screen.density, i.getFloatExtra("scale", 0), 0);
            assertEquals(screen.deviceType, i.getStringExtra("deviceType"));
            assertEquals("Google", i.getStringExtra("market"));
            // each screen opens with what it was given
            assertFalse(Robolectric.buildActivity(ROWS[k], i).setup().get().isFinishing());
        }
        // Only the general screen also carries tabletSpacing and the default language, so row 1 is
        // clicked once more to check those extras.
        rows.getChildAt(1).performClick();
        Intent general = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.tabletSpacing, general.getDoubleExtra("tabletSpacing", 0), 0);
        assertEquals("en", general.getStringExtra("defaultLanguage"));
    }

    @Test
    public void classNamesAndVisibleCountShowOnTheMainScreenAndDeleteClearsTheClass() {
        // namesCalled0 is stored so the test can see the delete remove it along with the roster
        // keys.
        prefs().edit().putBoolean("liteFirstTime", false).putString("namesCalled0", " ,Ann,Lee, ").commit();
        TestClasses.put(0, "Ann Lee");
        // Class 1 stays empty and class 2 holds two students, which must survive the deletion of
        // class 0.
        TestClasses.put(2, "Bo Kim", "Cy Day");
        ActivityController<RandomStudent> main = main();
        SettingsClassNames a = open(main, 0);
        // Progress 2 is expected to give three classes, since the selection dialog lists 3 at the
        // end.
        a.classCountSeekBar.setProgress(2);
        a.classNameFields[0].setText("Math, period 1");   // a comma would shift every later class
        a.classNameFields[2].setText("Art");
        a.deleteButtons[0].performClick();                  // the class the main screen shows
        // The delete happens only after the positive button of its confirmation dialog is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work posted to the main looper so the deletion is finished before the keys are
        // checked.
        ShadowLooper.idleMainLooper();
        // All nine per-class keys of class 0 must be removed, not just emptied.
        for (String key : new String[]{"names0", "phoneticNames0", "gender0", "t0", "c0", "i0", "a0", "studentNumber0", "namesCalled0"})
            assertFalse(key, prefs().contains(key));
        a.onBackPressed();
        RandomStudent screen = back(main).get();
        // The comma becomes a space next to the space already there, so "Math, period 1" is
        // expected as "Math  period 1".
        assertEquals("Math  period 1", screen.periodLabel.getText().toString());
        assertEquals(0, screen.studentCount);
        // Deleting class 0 leaves the student count of class 2 untouched.
        assertEquals(2, prefs().getInt("studentNumber2", 0));
        screen.showSelectClassDialog();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(3, list.getAdapter().getCount());
        // The adapter lists class names in order, so item 2 is the renamed class 2.
        assertEquals("Art", list.getAdapter().getItem(2).toString());
    }

    @Test
    public void generalSettingsReachTheMainScreen() {
        ActivityController<RandomStudent> main = main();
        // The first score row has three children here and none at the end, after tracking is
        // turned off.
        assertEquals(3, main.get().scoreRows[0].getChildCount());
        SettingsGeneral a = open(main, 1);
        a.orientationIcon.performClick();
        // Item 1 of the orientation list is landscape. It is saved to the preferences at once and
        // applied to the settings screen itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("landscape", prefs().getString("orientation", null));   // saved at once
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.languageButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);   // Spanish: the screen restarts in it
        assertTrue(a.isFinishing());
        // After the language change the settings screen finishes and starts a new copy of itself,
        // which the test builds from the queued intent.
        SettingsGeneral b = Robolectric.buildActivity(SettingsGeneral.class, next(a, SettingsGeneral.class)).setup().get();
        assertEquals(a.getString(R.string.Spanish), b.languageButton.getText().toString());
        ((Switch) find(b, Switch.class).get(1)).setChecked(true);           // first name first
        b.onBackPressed();
        main = back(main);
        RandomStudent screen = main.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // The main screen is rebuilt in the chosen language, so its configuration locale reports
        // "es".
        assertEquals("es", screen.getResources().getConfiguration().locale.getLanguage());
        String[] demo = screen.getString(R.string.DemoStudentNames).split(",");
        // With first name first, label 0 of the demo class reads demo[1] + " " + demo[2]; without
        // the switch, the launch shows demo[2] + ", " + demo[1].
        assertEquals(demo[1].trim() + " " + demo[2].trim(), screen.nameLabels[0].getText().toString());
        // the device's language again, and responses not tracked
        SettingsGeneral c = open(main, 1);
        Switch track = (Switch) find(c, Switch.class).get(0);
        assertTrue(track.isChecked());   // on by default, as the main screen reads it
        track.setChecked(false);
        c.languageButton.performClick();
        // Item 0 is the device's language, and choosing it restarts this screen as well.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        SettingsGeneral d = Robolectric.buildActivity(SettingsGeneral.class, next(c, SettingsGeneral.class)).setup().get();
        // The tracking switch turned off on c must still be off on d, the copy that the language
        // change started.
        assertFalse(((Switch) find(d, Switch.class).get(0)).isChecked());
        d.onBackPressed();
        screen = back(main).get();
        // Once the device's language is chosen, the main screen reads "en", the locale the
        // Robolectric environment starts with.
        assertEquals("en", screen.getResources().getConfiguration().locale.getLanguage());
        assertEquals(0, screen.scoreRows[0].getChildCount());
    }

    @Test
    public void randomSettingsChangeWhatAPickSays() {
        prefs().edit().putBoolean("liteFirstTime", false).commit();
        TestClasses.put(0, "Ann Lee");
        ActivityController<RandomStudent> main = main();
        // a new install shows the defaults the main screen, groups and the name quiz read
        SettingsRandom a = open(main, 2);
        List<View> sw = find(a, Switch.class);
        boolean[] defaults = {true, false, false, false};   // voice, first name only, shake, repeats
        for (int k = 0; k < 4; k++) assertEquals(defaults[k], ((Switch) sw.get(k)).isChecked());
        SeekBar speed = (SeekBar) find(a, SeekBar.class).get(0);
        // The speech speed seek bar starts at progress 5.
        assertEquals(5, speed.getProgress());
        ((Switch) sw.get(1)).setChecked(true);
        // The test expects progress 10 to reach the main screen as a speech rate of 1.5.
        speed.setProgress(10);
        ((EditText) find(a, EditText.class).get(0)).setText("please answer");
        a.onBackPressed();
        main = back(main);
        assertEquals(1.5f, main.get().speechRate, 0.001);
        main.get().pickRandomStudent();
        // First name only plus the custom text gives the spoken line: "Ann" + " " + "please
        // answer".
        assertEquals("Ann please answer", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // voice off: a pick is not spoken
        SettingsRandom b = open(main, 2);
        // The speed chosen earlier is read back when the screen opens again.
        assertEquals(10, ((SeekBar) find(b, SeekBar.class).get(0)).getProgress());
        ((Switch) find(b, Switch.class).get(0)).setChecked(false);
        // The action bar's home item leaves the screen just as back did, and the main screen still
        // restarts.
        b.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        main = back(main);
        main.get().pickRandomStudent();
        // With voice off, the latest speech engine is expected to have spoken nothing after the
        // pick.
        assertNull(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }
}
