/*
 * Drives the Groups screen through Robolectric. Each test seeds class rosters through TestClasses
 * and starts the screen with the extras the main screen passes. It then works the menu dialogs,
 * group cards and buttons, and checks both the visible rows and the group data written to shared
 * preferences. The helpers are used in a fixed order: open builds the activity, menu or act brings
 * up a dialog and returns the newest one, press confirms it and runs queued main-thread work, and
 * names reads a card back. Reopening the screen within a test reads the saved preferences, which
 * is how the tests check that groups persist.
 */
package com.apps.ips.randomstudent2trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GroupUITest {

    /**
     * Thirteen roster names; the first test's attendance string has thirteen entries to match
     * them.
     */
    static final String[] DOZEN = {"Ann Lee", "Bo Kim", "Cy Fox", "Di Ray", "Ed Moe", "Flo Tan", "Gus Ode",
            "Hal Pym", "Ivy Rue", "Jo Sun", "Kai Vu", "Lu Wen", "Mo Yi"};

    /** Starts Groups as the main screen's Groups menu entry does, behind its trial check. */
    private groupUI open(boolean lite) {
        // The student count is read from the stored studentNumber0, so the screen sees as many
        // students as TestClasses.put saved for class 0. The lite flag selects the trial behaviour
        // the tests assert on, such as the single class tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), groupUI.class)
                .putExtra("currentPeriod", 0).putExtra("studentNumber", TestClasses.prefs().getInt("studentNumber0", 0)).putExtra("randomVoiceEnabled", true)
                .putExtra("fontSize", 14).putExtra("tabletSpacing", 1.0).putExtra("scale", 2.0f)
                .putExtra("deviceType", "phone").putExtra("speakFirstNameOnly", false).putExtra("lite", lite);
        TestClasses.forgetFileProviderRoots();
        return Robolectric.buildActivity(groupUI.class, intent).setup().get();
    }

    /**
     * The selected menu entry's dialog is shown by the time the call returns, so the latest dialog
     * is the one that entry opened; callers then click a list item or a button on it.
     */
    private static AlertDialog menu(groupUI screen, int id) {
        screen.onOptionsItemSelected(new RoboMenuItem(id));
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the button's handler posted, so assertions made
        // after press see the finished work.
        ShadowLooper.idleMainLooper();
    }

    /** Taps a group card and picks the action with this text. */
    private static AlertDialog act(groupUI screen, int group, int action) {
        // Clicking a card shows its action list. Each row whose text equals the requested string
        // resource is clicked; if no row matches, nothing is clicked.
        screen.groupCards[group].performClick();
        AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < actions.getListView().getCount(); i++) {
            if (actions.getListView().getItemAtPosition(i).equals(screen.getString(action))) shadowOf(actions).clickOnItem(i);
        }
        // Returns the newest dialog, which is the prompt the action opened, for example the remove
        // or rename list. If the action opens nothing, the action list itself is returned.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String names(groupUI screen, int group) {
        StringBuilder shown = new StringBuilder();
        // Walks the card's children in order, skipping its header and any row that is not VISIBLE.
        // Each name ends with a semicolon, e.g. "Ann Lee;Bo Kim;", so split(";") gives the number
        // of members shown.
        for (int i = 0; i < screen.groupCards[group].getChildCount(); i++) {
            View row = screen.groupCards[group].getChildAt(i);
            if (row != screen.groupHeaders[group] && row.getVisibility() == View.VISIBLE) shown.append(((TextView) row).getText()).append(';');
        }
        return shown.toString();
    }

    @Test
    public void groupsBySizeAndNumberFromPresentStudentsAreNamedSavedAndComeBack() {
        TestClasses.put(0, DOZEN);
        // The list is bounded by space entries; between them the second and fifth students are UA,
        // which leaves 11 present.
        TestClasses.prefs().edit().putString("a0", " ,P,UA,P,P,UA,P,P,P,P,P,P,P,P, ").commit();
        groupUI screen = open(true);
        assertTrue(screen.helpShowing);                       // help shows by itself the first time
        screen.tipOverlay.performClick();
        assertEquals(View.GONE, screen.tipOverlay.getVisibility());
        assertEquals(1, screen.classListLayout.getChildCount()); // the trial shows its one class tab

        shadowOf(menu(screen, R.id.GroupSizeReset)).clickOnItem(1);   // groups of 3, absent students in
        // While absent students are included, all 13 are placed in groups.
        assertEquals(13, screen.groupedCount);
        // Toggling IncludeStudents stores false, so the next regrouping uses only the 11 present
        // students.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.IncludeStudents));
        assertFalse(TestClasses.prefs().getBoolean("includeAbsentStudents", true));
        shadowOf(menu(screen, R.id.GroupSizeReset)).clickOnItem(1);
        // The same size choice applied to 11 students gives three groups of 3, 4 and 4. The absent
        // second student is no longer among the saved names.
        assertEquals(" ,3,4,4, ", TestClasses.prefs().getString("numInGroup0", ""));
        assertFalse(TestClasses.prefs().getString("gsavedNames0", "").contains("Bo,Kim"));
        shadowOf(menu(screen, R.id.GroupNumberReset)).clickOnItem(2);  // 4 groups of the 11 present
        // Eleven students split into four groups gives 2, 3, 3 and 3, with the single short group
        // first.
        assertEquals(" ,2,3,3,3, ", TestClasses.prefs().getString("numInGroup0", ""));

        AlertDialog custom = menu(screen, R.id.CustomNames);
        // The custom-names dialog's view is a ScrollView whose first child holds the inputs. The
        // text goes into the child at index 1, which is read back later as group 1's header.
        ViewGroup inputs = (ViewGroup) ((ScrollView) shadowOf(custom).getView()).getChildAt(0);
        ((EditText) inputs.getChildAt(1)).setText("Reds, Blues");
        press(custom);
        // Adds a fifth, empty group; after the reopen it appears in the saved sizes as 0.
        screen.addGroupButton.performClick();
        assertEquals(5, screen.groupCount);

        // Group 3's shown names are captured before reopening so that the restored order can be
        // compared exactly.
        String saved = names(screen, 3);
        // Reopening builds a new activity from the saved preferences; this time help does not show
        // by itself.
        screen = open(true);
        assertFalse(screen.helpShowing);
        assertEquals(" ,2,3,3,3,0, ", TestClasses.prefs().getString("numInGroup0", ""));
        // The comma in the typed "Reds, Blues" comes back as a space, which leaves two spaces
        // between the words.
        assertEquals("Reds  Blues", screen.groupHeaders[1].getText().toString());
        assertEquals(saved, names(screen, 3));
        // The Help menu entry brings the help back on demand.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.Help));
        assertTrue(screen.helpShowing);
    }

    @Test
    public void classTabsSwitchTheClassAndTooFewStudentsAreRefused() {
        TestClasses.put(0, DOZEN);
        TestClasses.put(1, "Al Bee", "Cat Dee", "Eve Eff");
        groupUI screen = open(false);
        shadowOf(menu(screen, R.id.GroupNumberReset)).clickOnItem(1);
        // The second class has no groups yet, so switching to it shows none.
        screen.classTabs[1].performClick();
        assertEquals(0, screen.groupCount);
        shadowOf(menu(screen, R.id.GroupNumberReset)).clickOnItem(2);   // 4 groups from 3 students
        // Asking for more groups than there are students shows the GroupTooLarge toast and leaves
        // the class ungrouped.
        assertEquals(screen.getString(R.string.GroupTooLarge), ShadowToast.getTextOfLatestToast());
        assertEquals(0, screen.groupCount);
        // The first size choice puts all 3 students into a single group.
        shadowOf(menu(screen, R.id.GroupSizeReset)).clickOnItem(0);
        assertEquals(" ,3, ", TestClasses.prefs().getString("numInGroup1", ""));
        // Returning to class 0 restores its three groups and puts its name back in the action bar
        // title.
        screen.classTabs[0].performClick();
        assertEquals(3, screen.groupCount);
        assertEquals(screen.classNames[0], screen.getActionBar().getTitle());
    }

    @Test
    public void aGroupCardCallsAddsRemovesRenamesAndIsRemoved() {
        TestClasses.put(0, DOZEN);
        groupUI screen = open(true);
        // onCreate starts the text-to-speech data check for a result. Answering it with
        // CHECK_VOICE_DATA_PASS, then idling the looper, lets the later call be spoken and
        // recorded by ShadowTextToSpeech.
        Intent check = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        ShadowLooper.idleMainLooper();
        shadowOf(menu(screen, R.id.GroupNumberReset)).clickOnItem(1);   // 4,4,5

        AlertDialog card = act(screen, 0, R.string.CallStudent);
        // The spoken text, once trimmed, must be one of group 0's shown names and must also appear
        // among the call dialog's texts.
        String called = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().trim();
        assertTrue(names(screen, 0).contains(called + ";"));
        assertTrue(texts(shadowOf(card).getView()).contains(called));

        // The 13 students form groups of 4, 4 and 5, so group 0 shows four names here.
        String[] group0 = names(screen, 0).split(";");
        // Checking list items 0 and 2 and confirming removes the first and third names. That
        // leaves the second and fourth names, and 11 students in groups.
        AlertDialog remove = act(screen, 0, R.string.RemoveStudent);
        shadowOf(remove).clickOnItem(0);
        shadowOf(remove).clickOnItem(2);
        press(remove);
        assertEquals(group0[1] + ";" + group0[3] + ";", names(screen, 0));
        assertEquals(11, screen.groupedCount);

        // The add dialog on group 2 lists the two students just removed; both are checked and
        // added.
        AlertDialog add = act(screen, 2, R.string.AddStudent);
        shadowOf(add).clickOnItem(0);
        shadowOf(add).clickOnItem(1);
        press(add);
        // The list entries may hold double spaces, which are collapsed so they compare with the
        // card rows. The expected order, item 1 before item 0, follows from each addition going to
        // the top of the card.
        String listed = (add.getListView().getItemAtPosition(1) + ";" + add.getListView().getItemAtPosition(0) + ";").replace("  ", " ");
        assertTrue(listed.contains(group0[0] + ";") && listed.contains(group0[2] + ";"));
        // Group 2 grows from 5 members to 7.
        assertEquals(7, names(screen, 2).split(";").length);
        assertTrue(names(screen, 2).startsWith(listed));       // each added student goes first

        // The rename dialog's view is the EditText itself.
        AlertDialog rename = act(screen, 2, R.string.EditGroupName);
        ((EditText) shadowOf(rename).getView()).setText("Owls");
        press(rename);
        assertEquals("Owls", screen.groupHeaders[2].getText().toString());

        // Adding a fourth group and removing it again leaves sizes of 2, 4 and 7: group 0 lost
        // two, group 1 kept 4 and group 2 gained two.
        screen.addGroupButton.performClick();
        act(screen, 3, R.string.RemoveGroup);
        assertEquals(" ,2,4,7, ", TestClasses.prefs().getString("numInGroup0", ""));
        // Group names are stored in the same space-bounded list form, with empty entries for
        // unnamed groups, so Owls sits in the third place.
        assertTrue(TestClasses.prefs().getString("groupNames0", "").startsWith(" ,,,Owls,"));
    }

    @Test
    public void groupsTooBigForTheCardAndThePageShowEveryName() throws Exception {
        // Seventy students named "S0 L0" to "S69 L69", each of which is searched for in the PDF.
        String[] many = new String[70];
        for (int i = 0; i < many.length; i++) many[i] = "S" + i + " L" + i;
        TestClasses.put(0, many);
        // Creating the report folder and granting storage permission up front lets the PDF choice
        // write the file without a permission dialog.
        new File(Environment.getExternalStorageDirectory(), "RandomStudent2/PDF_Reports").mkdirs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        groupUI screen = open(true);
        shadowOf(menu(screen, R.id.GroupNumberReset)).clickOnItem(0);   // 2 groups of 35
        assertEquals(35, names(screen, 1).split(";").length);          // a card starts with 20 rows
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.PDF));      // 36 rows run past a page
        String text = MainScreenFilesTest.pdfText(new File(Environment.getExternalStorageDirectory(), "RandomStudent2/PDF_Reports/Groups-" + screen.classNames[0] + ".pdf"));
        // Each name is searched for in the hex form that hex produces from the inflated page text.
        for (String student : many) assertTrue(student, text.contains(MainScreenFilesTest.hex(student)));
    }

    @Test
    public void groupsPdfAsksForStorageThenHoldsEveryGroupAndOpensInAViewer() throws Exception {
        TestClasses.put(0, DOZEN);
        new File(Environment.getExternalStorageDirectory(), "RandomStudent2/PDF_Reports").mkdirs(); // made by the main screen
        groupUI screen = open(true);
        shadowOf(menu(screen, R.id.GroupSizeReset)).clickOnItem(1);     // 4 groups
        String perm = Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Before the permission is granted, choosing PDF asks for storage with request code 108.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.PDF));
        assertEquals(108, shadowOf(screen).getLastRequestedPermission().requestCode);
        // A denial shows the PDFPermissionDenied dialog, whose positive button opens this app's
        // details page in the system settings.
        screen.onRequestPermissionsResult(108, new String[]{perm}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.PDFPermissionDenied), shadowOf(denied).getMessage().toString());
        press(denied);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

        // With the rationale flag set, choosing PDF first shows a dialog; pressing its positive
        // button asks for the permission again.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        press(menu(screen, R.id.PDF));
        assertEquals(108, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(perm);
        // After the grant, the result callback writes the PDF and starts a viewer for it.
        screen.onRequestPermissionsResult(108, new String[]{perm}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.apps.ips.randomstudent2trial.provider", view.getData().getAuthority());
        // The read-grant bit is masked out so that other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File pdf = new File(Environment.getExternalStorageDirectory(), "RandomStudent2/PDF_Reports/Groups-" + screen.classNames[0] + ".pdf");
        // Reading the file as ISO-8859-1 maps each byte to one char, so the %PDF header can be
        // matched.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        assertTrue(view.getData().getPath().endsWith("/Groups-" + screen.classNames[0] + ".pdf"));
        String text = MainScreenFilesTest.pdfText(pdf);
        for (String student : DOZEN) assertTrue(student, text.contains(MainScreenFilesTest.hex(student)));
        // Each of the four groups is titled with the GroupHeader string followed by its number, 1
        // to 4.
        for (int g = 1; g <= 4; g++) assertTrue(text.contains(MainScreenFilesTest.hex(screen.getString(R.string.GroupHeader) + " " + g)));
    }

    /**
     * Collects the text of every TextView under a view, depth first, each followed by a semicolon.
     * A TextView's own children are not visited, and views that are neither TextViews nor groups
     * add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + ";";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        return all.toString();
    }
}
