/*
 * Exercises the two CSV import screens. ImportCSVAuto is reached the way another app would reach
 * it: a plain-text share of a file path that must resolve to an exported activity. ImportCSVView
 * starts FilePickerActivity itself; the test builds that picker from the same intent and feeds its
 * result back. After a class is chosen and Save is pressed, the tests read the merged name,
 * phonetic, gender and attendance lists from the UserDB preferences. They also check which
 * activity, if any, is launched next.
 */
package com.apps.ips.randomstudent2trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The CSV imports: ImportCSVAuto (a CSV path handed in by another app) and ImportCSVView (a CSV picked in the app). */
@RunWith(RobolectricTestRunner.class)
public class ImportCsvTest {

    /**
     * Mode 0 is MODE_PRIVATE; every roster assertion in these tests reads this preferences file.
     */
    Context app() { return RuntimeEnvironment.getApplication(); }
    SharedPreferences prefs() { return app().getSharedPreferences("UserDB", 0); }

    /** Starts ImportCSVAuto as another app would: a text share of the path, resolved through the manifest. */
    ImportCSVAuto share(File csv) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, csv.getPath());
        // Resolving through the package manager goes through the manifest's intent filters, and
        // the exported check shows that outside apps can reach the activity. The explicit class
        // name is then set on the intent before building.
        ActivityInfo to = app().getPackageManager().resolveActivity(send, 0).activityInfo;
        assertTrue(to.exported);
        send.setClassName(to.packageName, to.name);
        return Robolectric.buildActivity(ImportCSVAuto.class, send).setup().get();
    }

    @Test
    public void importCsvAutoSavesTheSharedCsvIntoThePickedClassAndRestartsTheApp() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        ScreensTest.write(new File(ext, "TAPro2/Photos/Ann_Lee.jpg"), "jpg");
        new File(ext, "RandomStudent2/Photos").mkdirs();   // made by the app's first start
        File csv = new File(ext, "TAPro2/roster.csv");
        // Four body rows follow the header. Bo's row has only two cells, and Di's quoted last name
        // contains a comma.
        ScreensTest.write(csv, "First,Last,Nickname,Gender,Id\nAnn,Lee,Annie,F,7\nBo,Kim\nCy,Day,Cyd,M,9\nDi,\"Fox, Jr\",,F\n");
        TestClasses.put(0, "Al Ray");
        // The existing class has one student, and the stored current period is 2, so the save can
        // be seen switching it.
        prefs().edit().putInt("currentPeriod", 2).commit();
        ImportCSVAuto a = share(csv);
        // studentCount counts body rows only, so the header row is not a student; columnCount is
        // the header's width of 5.
        assertEquals(4, a.studentCount);
        assertEquals(5, a.columnCount);
        // the header row follows the body's horizontal scroll
        a.bodyScroll.scrollTo(30, 0);
        assertEquals(a.bodyScroll.getScrollX(), a.headerScroll.getScrollX());
        assertTrue(a.headerScroll.getScrollX() > 0);

        a.selectClassButton.performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // the trial offers its first class only
        assertEquals("Demo Class", a.selectClassButton.getText().toString());
        assertEquals(View.VISIBLE, a.step2Layout.getVisibility());
        a.headerCells[2].performLongClick();   // the nicknames are not phonetic names
        assertEquals(a.getString(R.string.importIgnore), a.headerCells[2].getText().toString());
        // Ticking the photos box makes the save copy Ann_Lee.jpg from TAPro2/Photos into the app's
        // own Photos folder.
        a.photosCheckBox.performClick();
        a.saveButton.performClick();

        // Saving finishes this screen, launches RandomStudent with restart set, and sets the
        // current period to the class picked.
        assertTrue(a.isFinishing());
        Intent launch = shadowOf(a).getNextStartedActivity();
        assertEquals(RandomStudent.class.getName(), launch.getComponent().getClassName());
        assertEquals(0, prefs().getInt("currentPeriod", -1));
        assertTrue(prefs().getBoolean("restart", false));
        // The imported rows are appended after the existing student: 1 + 4 = 5.
        assertEquals(5, prefs().getInt("studentNumber0", 0));
        // a comma inside quotes stays in Di's last name, as a space, and starts no new entry
        assertEquals(" ,Al,Ray,Ann,Lee,Bo,Kim,Cy,Day,Di,\"Fox  Jr\", ", prefs().getString("names0", null));
        // The phonetic column was set to ignore, so no nickname text reaches the phonetic list.
        assertEquals(" , , ,, ,, ,, ,, , ", prefs().getString("phoneticNames0", null));
        assertEquals(" ,M,F,,M,F, ", prefs().getString("gender0", null));   // Bo's short row is padded
        assertTrue(new File(ext, "RandomStudent2/Photos/Ann_Lee.jpg").exists());
    }

    @Test
    public void importCsvAutoRefusesABackupFileAndStaysOpen() throws Exception {
        File f = new File(app().getCacheDir(), "backup.csv");
        // A file whose first line looks like a backup ("Version 6,...") is refused with this
        // toast; the screen stays open with an empty table.
        ScreensTest.write(f, "Version 6,Math\nAnn,Lee\n");
        ImportCSVAuto a = share(f);
        assertEquals("You are trying to Import a Backup File.  Exit and load the backup file from Term Menu", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(0, a.tableLayout.getChildCount());
    }

    @Test
    public void importCsvAutoShowsNarrowAndTooWideFilesAndStaysOpenOnAnEmptyOne() throws Exception {
        File empty = new File(app().getCacheDir(), "empty.csv");
        ScreensTest.write(empty, "");
        // An empty file loads no rows but does not close the screen.
        ImportCSVAuto a = share(empty);
        assertFalse(a.isFinishing());
        assertEquals(0, a.tableLayout.getChildCount());
        // two columns: the four labelled columns are still there, blank
        File narrow = new File(app().getCacheDir(), "narrow.csv");
        ScreensTest.write(narrow, "First,Last\nAnn,Lee\n");
        a = share(narrow);
        // Even with two columns, four header cells are shown, and the fourth reads Gender.
        assertEquals(4, a.columnCount);
        assertEquals(a.getString(R.string.Gender), a.headerCells[3].getText().toString());
        // a row past 100 columns: a warning, and the first 100 are shown
        File wide = new File(app().getCacheDir(), "wide.csv");
        // The data row has 120 cells. The toast uses the ImportMoreThan30 string, and tableLayout
        // holds only the one body row, since the header row is not one of its children.
        ScreensTest.write(wide, "First,Last\n" + "x,".repeat(120) + "\n");
        a = share(wide);
        assertEquals(a.getString(R.string.ImportMoreThan30), ShadowToast.getTextOfLatestToast());
        assertEquals(100, a.columnCount);
        assertEquals(1, a.tableLayout.getChildCount());
    }

    @Test
    public void importCsvViewPicksAFileAndSavesIntoTheCurrentClass() throws Exception {
        StringBuilder csv = new StringBuilder("First,Last,Phonetic,Gender,Extra\n");
        // Twenty-five rows of four cells each; the header has five cells, which is where
        // columnCount's 5 comes from.
        for (int k = 0; k < 25; k++) csv.append("F" + k + ",L" + k + ",,\n");
        File dir = new File(Environment.getExternalStorageDirectory(), "RandomStudent2/CSVImport");
        ScreensTest.write(new File(dir, "roster.csv"), csv.toString());
        ScreensTest.write(new File(dir, "notes.txt"), "x");
        TestClasses.put(0, "Bob Smith");
        // currentStudentNumber 1 matches the one student already saved for class 0, and lite turns
        // on the trial limit checked below.
        Intent i = new Intent(app(), ImportCSVView.class).putExtra("tabletSpacing", 1.0).putExtra("fontSize", 14).putExtra("deviceType", "phone")
                .putExtra("scale", 2.0f).putExtra("currentPeriod", 0).putExtra("currentStudentNumber", 1).putExtra("lite", true).putExtra("className", "Math");
        ImportCSVView a = Robolectric.buildActivity(ImportCSVView.class, i).setup().get();
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult picker = s.getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker opens on the app's CSVImport folder.
        assertEquals(new File(dir.getPath()).getPath(), picker.intent.getStringExtra("file_path"));
        // play the picker
        FilePickerActivity p = Robolectric.buildActivity(FilePickerActivity.class, picker.intent).setup().get();
        ListView list = (ListView) ScreensTest.find(p, ListView.class).get(0);
        // Only roster.csv is listed; notes.txt is left out.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The picker's result code and intent go back to the import screen, which then loads the
        // chosen CSV.
        s.receiveResult(picker.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // No activity other than the picker has been started.
        assertSame(picker.intent, s.getNextStartedActivity());
        assertEquals(20, a.studentCount);   // trial limit
        assertEquals(5, a.columnCount);
        assertEquals("Math", a.selectClassButton.getText().toString());
        assertEquals(View.VISIBLE, a.step2Layout.getVisibility());
        a.saveButton.performClick();
        assertTrue(a.isFinishing());
        ShadowLooper.idleMainLooper();
        // Unlike ImportCSVAuto, this screen launches no other activity after saving.
        assertNull(s.getNextStartedActivity());
        SharedPreferences pr = prefs();
        // One existing student plus the 20 rows the trial allows gives 21.
        assertEquals(21, pr.getInt("studentNumber0", 0));
        assertTrue(pr.getString("names0", "").startsWith(" ,Bob,Smith,F0,L0,F1,L1,"));
        assertTrue(pr.getString("names0", "").endsWith("F19,L19, "));
        // trim drops the outer spaces, and split drops the trailing empty part but keeps the
        // leading one. So 22 parts minus 1 gives 21 attendance entries.
        assertEquals(21, pr.getString("a0", "").trim().split(",").length - 1);
        assertTrue(pr.getBoolean("restart", false));
        assertEquals(0, pr.getInt("currentPeriod", -1));
    }

    @Test
    public void importCsvViewCancelledPickerFinishes() {
        // This intent lacks the display extras; cancelling the picker must still finish the
        // screen.
        Intent i = new Intent(app(), ImportCSVView.class).putExtra("scale", 2.0f).putExtra("currentPeriod", 0).putExtra("lite", true).putExtra("className", "Math");
        ImportCSVView a = Robolectric.buildActivity(ImportCSVView.class, i).setup().get();
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult picker = s.getNextStartedActivityForResult();
        s.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }
}
