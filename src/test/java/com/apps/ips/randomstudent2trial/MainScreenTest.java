/*
 * Drives the RandomStudent activity under Robolectric: stored classes go into preferences first,
 * then the tests press the screen's views and dialogs and check labels, toasts, spoken text and
 * stored preference strings. launch builds the activity, and open sets it up and keeps its
 * controller in the field shown, which restart uses to end that screen before building a new one
 * that reloads what was saved. choose and press act on the latest alert dialog and then idle the
 * main looper, so the work they post runs before the next assertion. Tests of the paid build
 * change isDemo or loginProvider on the activity after building it and before setup.
 */
package com.apps.ips.randomstudent2trial;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The main screen's jobs, from its own views and dialogs. The trial has expired, so what the
 * trial check guards is reached by calling the method it guards. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** The main screen as the launcher starts it, past the first-run screens; the classes are stored first. */
    private static ActivityController<RandomStudent> launch() {
        // commit writes synchronously, so these values are in place before setup lets the activity
        // read them.
        TestClasses.prefs().edit().putBoolean("liteFirstTime", false).putInt("firstRunDialog", 57)
                .putBoolean("firstTimeRun", true).commit();
        // The controller is returned before any lifecycle step, so callers can still change the
        // activity's fields before setup runs.
        return Robolectric.buildActivity(RandomStudent.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage("com.apps.ips.randomstudent2trial"));
    }

    /**
     * Controller of the screen now open; it is null until open runs, so restart needs an earlier
     * open.
     */
    private ActivityController<RandomStudent> shown;

    private RandomStudent open() {
        // setup runs create, start, postCreate, resume and visible, leaving the screen ready to be
        // tapped.
        shown = launch().setup();
        return shown.get();
    }

    /** Leaves the screen (it saves on pause) and starts it again. */
    private RandomStudent restart() {
        shown.pause().stop().destroy();
        return open();
    }

    private static AlertDialog dialog() {
        // This is the most recently shown dialog, so after one dialog opens another the helpers
        // act on the newer one; each helper reads it again rather than keeping a reference.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the entry with this text in the latest list dialog. */
    private static void choose(String entry) {
        // Entries are matched by their toString text, and the first match is tapped.
        ListView list = dialog().getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(entry)) {
                shadowOf(dialog()).clickOnItem(i);
                // Idling lets the screen finish what the tap posted before the caller asserts.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no entry matches, so a changed label fails here with its text rather
        // than later on a wrong dialog.
        fail("no entry " + entry);
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Pre-order depth-first walk that includes the starting view, so matches come in layout order;
     * tests rely on this order when they take fields by index.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }

    /** The name the student dialog shows. */
    private static String shownName() {
        List<TextView> texts = find(shadowOf(dialog()).getView(), TextView.class, new ArrayList<>());
        // The first two TextViews are read as first and last name, so a dialog for Ann Lee gives
        // "Ann Lee".
        return texts.get(0).getText() + " " + texts.get(1).getText();
    }

    /** The name rows from top to bottom. */
    private static String rows(RandomStudent screen) {
        StringBuilder rows = new StringBuilder();
        // Each row is followed by ';', so two rows read "Lee, Ann;Kim, Bo;".
        for (int i = 0; i < screen.studentCount; i++) rows.append(screen.nameLabels[i].getText()).append(';');
        return rows.toString();
    }

    private static String remaining(RandomStudent screen, int n) {
        // Rebuilds the status text: two spaces, the count, then the Remaining string, e.g. n = 2
        // gives "  2" and then the string.
        return "  " + n + screen.getString(R.string.Remaining);
    }

    @Test
    public void pickAStudent() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow sensor manager must offer an accelerometer before setup so that the shake
        // listener has a sensor to register with.
        shadowOf(sensors).addSensor(accelerometer);
        TestClasses.put(0, "Ann Lee", "Bo Kim", "Cy Fox");
        TestClasses.prefs().edit().putBoolean("shakeEnabled", true).commit();
        RandomStudent screen = open();
        // The voice-data check answers that the voice is installed, so the engine is made.
        Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // Answering with CHECK_VOICE_DATA_PASS makes the screen create its TextToSpeech, which the
        // next line reads back.
        shadowOf(screen).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

        // The dice tap and a shake both meet the trial check, which has expired.
        String expired = screen.getString(R.string.UpdateAppMessageExpired);
        screen.dice.performClick();
        assertEquals(expired, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A single accelerometer event with a large x value goes straight to the registered
        // listeners.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30f, 0f, 9.8f}).setTimestamp(1).build());
        assertEquals(expired, ShadowToast.getTextOfLatestToast());

        // Behind the check: Cy is absent, so a round calls Ann and Bo once each, then starts again.
        screen.attendanceIcons[2].performClick();
        // Called directly to bypass the expired trial check; with Cy absent, two are present and
        // one call leaves 1 remaining.
        screen.pickNextUncalledStudent();
        String first = shownName();
        assertEquals(remaining(screen, 1), screen.statusView.getText().toString());
        press(BUTTON_POSITIVE);
        String second = shownName();
        assertNotEquals(first, second);
        // The spoken text is the shown name with a trailing space.
        assertEquals(second + " ", voice.getLastSpokenText());
        assertEquals("1 1 0", screen.timesCalledViews[0].getText() + " " + screen.timesCalledViews[1].getText() + " " + screen.timesCalledViews[2].getText());
        // Both present students have now been called, so the round restarts and 2 remain again.
        assertEquals(remaining(screen, 2), screen.statusView.getText().toString());

        // Calling Ann from her menu marks her called and speaks her name; the reset clears the list.
        screen.nameLabels[0].performClick();
        choose(screen.getString(R.string.SelectStudent));
        assertEquals("Ann Lee", shownName());
        assertEquals("Ann Lee ", voice.getLastSpokenText());
        assertEquals(remaining(screen, 1), screen.statusView.getText().toString());
        // The called list is stored comma-separated, opened by " ," and closed by ", ".
        assertEquals(" ,Ann,Lee, ", TestClasses.prefs().getString("namesCalled0", null));
        screen.resetListView.performClick();
        press(BUTTON_NEUTRAL);
        assertEquals(remaining(screen, 2), screen.statusView.getText().toString());

        // With repeats allowed, absent Cy is still never picked.
        for (int i = 0; i < 20; i++) screen.pickRandomStudent();
        assertEquals(0, screen.timesCalled[2]);
        assertEquals(2 + 1 + 20, screen.timesCalled[0] + screen.timesCalled[1]);
    }

    @Test
    public void addEditCopyAndDeleteStudents() {
        TestClasses.put(0, "Ann Lee", "Bo Kim", "Cy Fox");
        RandomStudent screen = open();
        // The add button meets the trial check, so the test opens the name dialog directly below.
        screen.addButtonRow.performClick();
        assertEquals(screen.getString(R.string.UpdateAppMessageExpired), ShadowToast.getTextOfLatestToast());

        // Behind the check: the name dialog for a new student. Hearing an empty name says so.
        screen.showEditNameDialog(screen.studentCount);
        View form = shadowOf(dialog()).getView();
        find(form, Button.class, new ArrayList<>()).get(1).performClick(); // 0 is the gender switch
        assertEquals(screen.getString(R.string.NoNameAdded), ShadowToast.getTextOfLatestToast());
        List<EditText> fields = find(form, EditText.class, new ArrayList<>());
        fields.get(0).setText("Al");
        fields.get(1).setText("Dee");
        // The fourth field is left as the only phonetic entry, which ends up in phoneticNames0.
        fields.get(3).setText("Day");
        // Unchecking the gender switch stores "female", as the gender list checked at the end
        // shows.
        find(form, Switch.class, new ArrayList<>()).get(0).setChecked(false);
        press(BUTTON_POSITIVE);
        // Rows show last name first, and the new student is added after the existing ones.
        assertEquals("Lee, Ann;Kim, Bo;Fox, Cy;Dee, Al;", rows(screen));
        assertEquals(" , , , , , , ,,Day, ", TestClasses.prefs().getString("phoneticNames0", null));

        // Edit Bo, copy him to the second class, then delete him: the rows below move up whole.
        screen.nameLabels[1].performClick();
        choose(screen.getString(R.string.EditStudent));
        find(shadowOf(dialog()).getView(), EditText.class, new ArrayList<>()).get(0).setText("Bob");
        press(BUTTON_POSITIVE);
        screen.nameLabels[1].performClick();
        choose(screen.getString(R.string.CopyStudent));
        // The first item in the copy list, which the assertions below show is class 1.
        shadowOf(dialog()).clickOnItem(0);
        press(BUTTON_POSITIVE);
        assertEquals(1, TestClasses.prefs().getInt("studentNumber1", 0));
        assertEquals(",Bob,Kim, ", TestClasses.prefs().getString("names1", null));
        screen.nameLabels[1].performClick();
        choose(screen.getString(R.string.DeleteStudent));
        press(BUTTON_POSITIVE);
        assertEquals("Lee, Ann;Fox, Cy;Dee, Al;", rows(screen));
        // Bo's gender entry is gone along with his row, so each stored list stays aligned with the
        // rows.
        assertEquals(" ,M,M,female, ", TestClasses.prefs().getString("gender0", null));
    }

    @Test
    public void attendance() {
        TestClasses.put(0, "Ann Lee", "Bo Kim");
        RandomStudent screen = open();
        screen.attendanceIcons[0].performClick();
        // countPresent is called directly so presentCount reflects the tap before the status is
        // checked.
        screen.countPresent();
        assertEquals(1, screen.presentCount);
        assertEquals(remaining(screen, 1), screen.statusView.getText().toString());
        screen.attendanceIcons[1].performClick();
        // With everyone absent the dice shows the all-absent toast rather than the expired-trial
        // toast.
        screen.dice.performClick();
        assertEquals(screen.getString(R.string.AllStudentsMarkedAbsent), ShadowToast.getTextOfLatestToast());
        // Bo is marked present again so the restart stores one absent and one present student.
        screen.attendanceIcons[1].performClick();

        // Attendance is kept over a restart; the status header resets it.
        screen = restart();
        // Absent is stored as "UA" and present as "P".
        assertEquals("UA P", screen.attendance[0] + " " + screen.attendance[1]);
        screen.statusButton.performClick();
        press(BUTTON_POSITIVE);
        screen.countPresent();
        assertEquals(2, screen.presentCount);
        assertEquals(remaining(screen, 2), screen.statusView.getText().toString());
    }

    @Test
    public void trackResponses() {
        TestClasses.put(0, "Ann Lee", "Bo Kim");
        RandomStudent screen = open();
        // The green cell counts correct answers, the red one incorrect ones.
        screen.responseCountViews[0][0].performClick();
        assertTrue(shadowOf(dialog()).getTitle().toString().endsWith(screen.getString(R.string.SelectCorrectOption)));
        choose(screen.getString(R.string.Increase));
        screen.responseCountViews[0][0].performClick();
        choose(screen.getString(R.string.Increase));
        screen.responseCountViews[0][1].performClick();
        assertTrue(shadowOf(dialog()).getTitle().toString().endsWith(screen.getString(R.string.SelectIncorrectOption)));
        choose(screen.getString(R.string.Increase));
        // The percent is correct over all answers: 2 / (2 + 1) = 66.7, shown as 67%.
        assertEquals("2 1 67%", screen.responseCountViews[0][0].getText() + " " + screen.responseCountViews[0][1].getText() + " " + screen.percentLabels[0].getText());
        screen.responseCountViews[1][1].performClick();
        // Decreasing a count that is already zero shows a warning toast.
        choose(screen.getString(R.string.Decrease));
        assertEquals(screen.getString(R.string.DecreaseResponseWarning), ShadowToast.getTextOfLatestToast());
        screen.timesCalledViews[1].performClick();
        // Confirming the times-called dialog adds a call, which is why Bo shows 1 after the
        // restart.
        press(BUTTON_POSITIVE);

        // After a restart each count is back in its own cell; the number header resets them all.
        screen = restart();
        assertEquals("2 1 67% 1", screen.responseCountViews[0][0].getText() + " " + screen.responseCountViews[0][1].getText() + " "
                + screen.percentLabels[0].getText().toString().trim() + " " + screen.timesCalledViews[1].getText());
        screen.numberButton.performClick();
        press(BUTTON_POSITIVE);
        // After the reset each count is 0 and the percent label is empty, which gives the double
        // space.
        assertEquals("0 0  0", screen.responseCountViews[0][0].getText() + " " + screen.responseCountViews[0][1].getText() + " "
                + screen.percentLabels[0].getText() + " " + screen.timesCalledViews[1].getText());
    }

    @Test
    public void sortTheList() {
        TestClasses.put(0, "Cy Able", "Ann Cole", "Bo Bart");
        // Stored per-student lists in row order Cy, Ann, Bo: times called 1, 3, 2; correct 1, 3,
        // 0; incorrect 1, 1, 2.
        TestClasses.prefs().edit().putString("t0", " ,1,3,2, ").putString("c0", " ,1,3,0, ")
                .putString("i0", " ,1,1,2, ").commit();
        RandomStudent screen = open();
        String[] orders = {"Cole, Ann;Bart, Bo;Able, Cy;", "Able, Cy;Bart, Bo;Cole, Ann;", "Cole, Ann;Bart, Bo;Able, Cy;",
                "Cole, Ann;Able, Cy;Bart, Bo;"};
        int[] sorts = {R.string.SortByFirstName, R.string.SortByLastName, R.string.SortByNumberTimesCalled, R.string.SortByPercent};
        for (int i = 0; i < sorts.length; i++) {
            // The sort menu opens from the first child of the sort header.
            screen.sortButton.getChildAt(0).performClick();
            choose(screen.getString(sorts[i]));
            assertEquals(orders[i], rows(screen));
        }
        // Absent students go last, and the order stays after a restart.
        screen.attendanceIcons[0].performClick();
        screen.sortButton.getChildAt(0).performClick();
        choose(screen.getString(R.string.SortByAbsences));
        assertEquals("Able, Cy;Bart, Bo;Cole, Ann;", rows(restart()));
    }

    @Test
    public void switchClass() {
        TestClasses.put(0, "Ann Lee", "Bo Kim");
        TestClasses.put(1, "Cy Fox");
        // Class names are stored as one comma-separated string; the unnamed slots are empty.
        TestClasses.prefs().edit().putString("cn", " ,Math,Art,,,,,,,,,,,,,,,,,,, ").commit();
        RandomStudent trial = open();
        assertEquals("Math", trial.periodLabel.getText().toString());
        // The trial keeps one class: its label offers the full version, and the class list says so.
        trial.periodLabel.performClick();
        assertEquals(trial.getString(R.string.LiteMessage), shadowOf(dialog()).getMessage().toString());
        // The class list is opened directly because tapping the label in the trial build shows the
        // offer dialog instead.
        trial.showSelectClassDialog();
        choose("Art");
        assertEquals(trial.getString(R.string.DemoMessage), ShadowToast.getTextOfLatestToast());
        assertEquals("Math", trial.periodLabel.getText().toString());

        // The paid build switches, and each class keeps its own list.
        shown.pause().stop().destroy();
        ActivityController<RandomStudent> paid = launch();
        paid.get().isDemo = false;
        RandomStudent screen = paid.setup().get();
        screen.periodLabel.performClick();
        // An unnamed class is listed as the ClassName string followed by its number, here 3.
        assertEquals(trial.getString(R.string.ClassName) + " 3", dialog().getListView().getItemAtPosition(2).toString());
        choose("Art");
        assertEquals("Art Fox, Cy;", screen.periodLabel.getText() + " " + rows(screen));
        // Cy, the only student in Art, is marked absent; after switching to Math and back the
        // attendance is still "UA", so it is kept per class.
        screen.attendanceIcons[0].performClick();
        screen.periodLabel.performClick();
        choose("Math");
        assertEquals("Math Lee, Ann;Kim, Bo;", screen.periodLabel.getText() + " " + rows(screen));
        screen.periodLabel.performClick();
        choose("Art");
        assertEquals("UA", screen.attendance[0]);
    }

    @Test
    public void licenceChecksOfThePaidBuildEndRefused() {
        TestClasses.put(0, "Ann Lee", "Bo Kim");
        RandomStudent trial = open();
        // Idling runs any check the start posted; the trial build stays valid and writes nothing
        // under licenseIsValid.
        ShadowLooper.idleMainLooper();
        assertTrue(trial.licenseValid);
        assertFalse(TestClasses.prefs().contains("licenseIsValid"));

        // The paid build (Google) checks at start; the checker refuses and that is recorded.
        ActivityController<RandomStudent> google = launch();
        google.get().isDemo = false;
        RandomStudent screen = google.setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.licenseValid);
        assertFalse(TestClasses.prefs().getBoolean("licenseIsValid", true));
        assertEquals(screen.getString(R.string.LicenseNotValidTitle), shadowOf(dialog()).getTitle().toString());

        // The Samsung build checks from the licence dialog's Retry; it is refused too.
        TestClasses.prefs().edit().putBoolean("licenseIsValid", true).commit();
        ActivityController<RandomStudent> samsung = launch();
        samsung.get().isDemo = false;
        samsung.get().loginProvider = "SS";
        screen = samsung.setup().get();
        assertTrue(screen.licenseValid);
        screen.showLicenseDialog();
        AlertDialog licence = dialog();
        // The positive button is the Retry that starts the check.
        press(BUTTON_POSITIVE);
        assertFalse(screen.licenseValid);
        assertFalse(TestClasses.prefs().getBoolean("licenseIsValid", true));
        // The refusal replaces the licence dialog with a new one.
        assertNotSame(licence, dialog());
        assertEquals(screen.getString(R.string.LicenseNotValidTitle), shadowOf(dialog()).getTitle().toString());
    }
}
