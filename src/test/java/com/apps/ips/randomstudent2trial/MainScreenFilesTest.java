/*
 * Covers the main RandomStudent screen's file handling and navigation. Before each test, two
 * classes are stored through TestClasses with class names, a times-called list and attendance, and
 * storage permissions are granted. Tests press header icons, found by their drawable resource, and
 * menu entries. dialog() idles the looper before taking the newest dialog, and pickAndLoad plays
 * FilePickerActivity from the screen's own intent and feeds its result back. Files are checked
 * directly on the emulated external storage. PDF reports are inspected by inflating their page
 * streams and searching for text in the hex form that hex produces.
 */
package com.apps.ips.randomstudent2trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.provider.MediaStore;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.InflaterInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/** Main screen: backups and the file picker, class PDF, photos, menu and header buttons, new-version notification. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenFilesTest {

    /**
     * Root of the emulated external storage, set again in classes before each test.
     */
    File ext;
    /**
     * Kept so that tests can pause, resume and destroy the screen; each call to open replaces it.
     */
    ActivityController<RandomStudent> controller;

    @Before
    public void classes() {
        ext = Environment.getExternalStorageDirectory();
        TestClasses.forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TestClasses.put(0, "Ann Lee", "Bo Kim");
        TestClasses.put(1, "Cy Dee", "Di Eve", "Ed Fox");
        // cn holds the class names as a space-bounded list. t0 gives the two class 0 students 3
        // and 1 calls, and a1 marks the second class 1 student UA.
        // newVersionNotificationOnAFirstRunOnly removes firstRunDialog to get a different start.
        TestClasses.prefs().edit().putString("cn", " ,Math,Art,,,,,,,,,,,,,,,,,,, ").putString("t0", " ,3,1, ").putString("a1", " ,P,UA,P, ")
                .putBoolean("liteFirstTime", false).putInt("firstRunDialog", 57).putBoolean("firstTimeRun", true).commit();
    }

    RandomStudent open() {
        controller = Robolectric.buildActivity(RandomStudent.class).setup();
        return controller.get();
    }

    /**
     * Adds a view and then all of its descendants, depth first with each parent before its
     * children, to out and returns out.
     */
    static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /**
     * Returns the first view of type c in that order, or null if there is none.
     */
    static View find(View root, Class<?> c) {
        for (View v : views(root, new ArrayList<>())) if (c.isInstance(v)) return v;
        return null;
    }

    /** The header view showing drawable {@code res}. */
    static View icon(Activity a, int res) {
        // Matches only ImageViews whose drawable the shadow records as created from res; views
        // with another drawable or none are skipped.
        for (View v : views(a.getWindow().getDecorView(), new ArrayList<>()))
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res) return v;
        throw new AssertionError("no view with drawable " + res);
    }

    /**
     * Idling first lets a dialog posted by a click be shown before the latest one is read.
     */
    static AlertDialog dialog() { ShadowLooper.idleMainLooper(); return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog(); }

    static void choose(int item) { shadowOf(dialog()).clickOnItem(item); }

    /**
     * Parent folders are created so a test can write anywhere under storage; an existing file is
     * replaced, not appended to.
     */
    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f); w.write(text); w.close();
    }

    /** Types {@code name} into the backup name prompt and presses Save. */
    static void saveAs(String name) {
        // The prompt's first EditText, searched depth first, receives the name.
        AlertDialog prompt = dialog();
        ((EditText) find(prompt.getWindow().getDecorView(), EditText.class)).setText(name);
        press(prompt, DialogInterface.BUTTON_POSITIVE);
    }

    static void press(AlertDialog d, int button) { d.getButton(button).performClick(); ShadowLooper.idleMainLooper(); }

    @Test
    public void backupsSaveEmailAutoAndLoadBack() throws Exception {
        RandomStudent screen = open();
        ShadowActivity shadow = shadowOf(screen);
        // Backups are written as the chosen name plus .rsf under UserBackup.
        File backup = new File(ext, "RandomStudent2/UserBackup/mine.rsf");
        // save to the device under a chosen name
        icon(screen, R.drawable.save).performClick();
        choose(0);
        saveAs("mine");
        assertTrue(backup.exists());
        // The chosen name is stored as the default for the next save.
        assertEquals("mine", TestClasses.prefs().getString("defaultFileSave", null));
        // the same name again: asked first, Cancel keeps the file, Save writes it
        long length = backup.length();
        // Three bytes of "old" mark the file, so a kept file and a rewritten one can be told apart
        // by length.
        write(backup, "old");
        icon(screen, R.drawable.save).performClick();
        choose(0);
        saveAs("mine");
        assertEquals(screen.getString(R.string.FileNameExists), shadowOf(dialog()).getTitle());
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves the 3-byte file in place.
        assertEquals(3, backup.length());
        icon(screen, R.drawable.save).performClick();
        choose(0);
        saveAs("mine");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Confirming replaces it with a full backup of the same length as the first.
        assertEquals(length, backup.length());
        // by email: the mail app gets the file
        icon(screen, R.drawable.save).performClick();
        choose(1);
        saveAs("mailed");
        // Saving for email writes the file first, then sends it as EXTRA_STREAM with a file Uri.
        Intent mail = shadow.getNextStartedActivity();
        File mailed = new File(ext, "RandomStudent2/UserBackup/mailed.rsf");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mailed.exists());
        assertEquals(Uri.fromFile(mailed), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        // a backup that can't be written (a folder has its name) is not mailed
        new File(ext, "RandomStudent2/UserBackup/taken.rsf").mkdirs();
        // Earlier starts are cleared so that the null check below sees only this attempt.
        shadow.clearNextStartedActivities();
        icon(screen, R.drawable.save).performClick();
        choose(1);
        saveAs("taken");
        press(dialog(), DialogInterface.BUTTON_POSITIVE);   // replace it
        assertNull(shadow.getNextStartedActivity());
        // An error toast appears in place of the mail.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The following error occurred"));
        // change the class, then load the backup back through the file picker
        screen.timesCalled[0] = 9;
        screen.studentCount = 1;
        screen.saveState();
        File notes = new File(ext, "RandomStudent2/UserBackup/notes.txt");
        write(notes, "not a backup\n");
        pickAndLoad(screen, 0, notes);            // a file that is not a backup changes nothing
        assertEquals(1, screen.studentCount);
        // The backup restores class 0's two students, Ann's 3 calls from t0, and class 1's names
        // and attendance as they were when saved.
        pickAndLoad(screen, 0, backup);
        assertEquals(2, screen.studentCount);
        assertEquals("Bo", screen.firstNames[1]);
        assertEquals(3, screen.timesCalled[0]);
        assertEquals("Art", screen.classNames[1]);
        assertEquals(" ,Cy,Dee,Di,Eve,Ed,Fox, ", TestClasses.prefs().getString("names1", null));
        assertEquals(" ,P,UA,P, ", TestClasses.prefs().getString("a1", null));
        // the automatic backup when the screen closes, loaded back in the next session
        controller.pause().stop().destroy();
        File[] auto = new File(ext, "RandomStudent2/AutoBackup").listFiles();
        assertEquals(1, auto.length);
        assertTrue(auto[0].getName().endsWith("_AutoBackup.rsf"));
        screen = open();
        screen.studentCount = 0;
        screen.saveState();
        // Dialog item 1 picks from AutoBackup; loading that file restores the two students.
        pickAndLoad(screen, 1, auto[0]);
        assertEquals(2, screen.studentCount);
    }

    @Test
    public void olderBackupVersionsLoadWithTheirClassNames() throws Exception {
        RandomStudent screen = open();
        // Version 5: count + 6 rows a class (no group-name row); Version 4: count + 2 rows, no gender or attendance
        StringBuilder v5 = new StringBuilder(), v4 = new StringBuilder();
        // Twenty classes are written. Only the first holds a student, and only the first two have
        // names in Version 5; in Version 4 only the first has one.
        for (int p = 0; p < 20; p++) {
            String name = p == 0 ? "Bio" : p == 1 ? "Chem" : " ";
            // Each Version 5 class header gives the class number, its student count (1 for the
            // first class, 0 for the rest) and its name; a single space stands for an unnamed
            // class.
            v5.append("Version 5,Class ").append(p + 1).append(p == 0 ? ",1," : ",0,").append(name).append(",\nFirst Name,Last Name,\n");
            // Ann's row: first and last name, two blank fields, the gender, times called 4, two
            // more numbers, then attendance UA.
            if (p == 0) v5.append("Ann,Lee, , ,female,4,2,1,UA,\n");
            v5.append("0,0\n , \n , \n\n");
            v4.append("Version 4,Class ").append(p + 1).append(p == 0 ? ",1," : ",0,").append(p == 0 ? "Geo" : " ").append(",\nFirst Name,Last Name,\n");
            // Bo's Version 4 row has no gender or attendance fields; the assertion below shows him
            // loaded as male and P.
            if (p == 0) v4.append("Bo,Kim, , ,3,1,0,\n");
        }
        File five = new File(ext, "RandomStudent2/UserBackup/five.rsf"), four = new File(ext, "RandomStudent2/UserBackup/four.rsf");
        write(five, v5.toString());
        write(four, v4.toString());
        pickAndLoad(screen, 0, five);
        assertEquals("Bio Chem", screen.classNames[0] + " " + screen.classNames[1]);
        assertEquals("Ann female 4 UA", screen.firstNames[0] + " " + screen.genders[0] + " " + screen.timesCalled[0] + " " + screen.attendance[0]);
        // Loading the older file replaces the classes loaded from the newer one.
        pickAndLoad(screen, 0, four);
        assertEquals("Geo", screen.classNames[0]);
        assertEquals("Bo male 3 P", screen.firstNames[0] + " " + screen.genders[0] + " " + screen.timesCalled[0] + " " + screen.attendance[0]);
        // A class name given as a single space is stored as an empty entry.
        assertTrue(TestClasses.prefs().getString("cn", "").startsWith(" ,Geo,,"));
    }

    /** Load header button, dialog {@code item} (backup file, auto backup), then the picker chooses {@code file}. */
    static void pickAndLoad(RandomStudent screen, int item, File file) {
        // The import icon opens a dialog whose item selects the backup folder; the screen then
        // starts the picker for a result.
        icon(screen, R.drawable.image_import).performClick();
        choose(item);
        // Other requests may be queued ahead; only the one with request code 111 is taken as the
        // picker.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        while (pick.requestCode != 111) pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picker is pointed at the file's folder, with a trailing slash.
        assertEquals(file.getParent() + "/", pick.intent.getStringExtra("file_path"));
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, pick.intent).setup().get();
        ListView list = (ListView) find(picker.getWindow().getDecorView(), ListView.class);
        // Steps through the picker's rows until one shows the file's name; the loop relies on the
        // file being listed.
        int at = 0;
        while (!list.getAdapter().getItem(at).equals(file.getName())) at++;
        list.performItemClick(null, at, at);
        // The picker's result goes back to the screen, which loads the chosen file.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void classReportPdfRunsOverPagesAndOpensInAViewer() throws Exception {
        String[] many = new String[70];
        // Seventy students, "First0 Last0" to "First69 Last69".
        for (int k = 0; k < 70; k++) many[k] = "First" + k + " Last" + k;
        TestClasses.put(0, many);
        // Only the first student has nonzero values, 17 in t0 and 41 in c0; both are searched for
        // in the report.
        TestClasses.prefs().edit().putString("t0", " ,17" + ",0".repeat(69) + ", ")
                .putString("c0", " ,41" + ",0".repeat(69) + ", ").commit();
        // With storage denied, the PDF menu entry asks for permission first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RandomStudent screen = open();
        // The report is named after the class and today's date in dd-MMM-yyyy form.
        File pdf = new File(ext, "RandomStudent2/PDF_Reports/Math_" + new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date()) + ".pdf");
        // storage refused: the app explains and writes nothing
        shadowOf(screen).clickMenuItem(R.id.PDF);
        assertEquals(108, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(108, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(screen.getString(R.string.PDFPermissionDenied), shadowOf(dialog()).getMessage());
        assertFalse(pdf.exists());
        // granted: the trial's report holds its 20 students on one page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(108, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the report is written. First19 being present and First20 absent shows
        // the 20-student trial cap.
        String text = pdfText(pdf);
        assertTrue(text.contains(hex("First19")) && !text.contains(hex("First20")));
        assertTrue(text.contains(hex("17")) && text.contains(hex("41")) && text.contains(hex(screen.getString(R.string.NumCorrect))));
        // Other activities may have been started before the viewer; they are skipped until an
        // ACTION_VIEW intent comes up.
        Intent view = shadowOf(screen).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(view.getAction())) view = shadowOf(screen).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals("com.apps.ips.randomstudent2trial.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith(pdf.getName()));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the paid build's whole class runs over two pages
        screen.isDemo = false;
        screen.reloadPeriod();
        shadowOf(screen).clickMenuItem(R.id.PDF);
        // In the raw file, "/Count 2" is the page tree's page count, so the report spans two
        // pages.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("/Count 2"));
        assertTrue(pdfText(pdf).contains(hex("Last69")));
    }

    /**
     * Hex-encodes the text's bytes, in the default charset, as uppercase digits in angle brackets.
     * For example, "17" is the bytes 0x31 0x37, which gives "<3137>". A leading zero byte would be
     * dropped, but printable text has none.
     */
    static String hex(String text) { return String.format("<%X>", new BigInteger(1, text.getBytes())); }

    /** The PDF's page streams, inflated (PDFjet deflates them and writes text as hex strings). */
    static String pdfText(File pdf) throws Exception {
        // ISO-8859-1 maps each byte to one char, so an index found in raw is also a byte offset.
        byte[] bytes = Files.readAllBytes(pdf.toPath());
        String raw = new String(bytes, "ISO-8859-1");
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // The first stream is found by "stream\n"; later ones are matched with a leading newline,
        // so "endstream\n" is never taken for a start.
        for (int at = raw.indexOf("stream\n"); at >= 0; at = raw.indexOf("\nstream\n", at + 1)) {
            // The data starts right after the seven characters of "stream\n". The inflater stops
            // at the end of the deflate data, so the bytes after it add nothing to the output.
            int start = raw.indexOf("stream\n", at) + 7;
            new InflaterInputStream(new ByteArrayInputStream(bytes, start, bytes.length - start)).transferTo(text);
        }
        // Decoded as ISO-8859-1 so that each inflated byte comes back as one char.
        return text.toString("ISO-8859-1");
    }

    static void jpeg(OutputStream out, int width, int height) throws Exception {
        // A blank bitmap of the given size, saved as JPEG at quality 90. The stream is closed so
        // the data is complete before the screen reads it.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The other app hands back its result while the screen is paused, as Android delivers it. */
    void answer(RandomStudent screen, ShadowActivity.IntentForResult request, int result, Intent data) {
        // Pausing first matches Android's order, where onActivityResult runs before onResume.
        controller.pause();
        shadowOf(screen).receiveResult(request.intent, result, data);
        controller.resume();
    }

    @Test
    public void photosTakePickCropDeleteAndThumbnails() throws Exception {
        // Registering a camera gives the take-photo choice one to use.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        RandomStudent screen = open();
        ShadowActivity shadow = shadowOf(screen);
        File ann = new File(ext, "RandomStudent2/Photos/Ann_Lee.jpg"), bo = new File(ext, "RandomStudent2/Photos/Bo_Kim.jpg");
        // take a photo: the camera writes where EXTRA_OUTPUT points; cancelled, nothing is stored
        screen.photoFrames[0].performClick();
        choose(0);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.apps.ips.randomstudent2trial.provider", out.getAuthority());
        answer(screen, camera, Activity.RESULT_CANCELED, null);
        assertFalse(ann.exists());
        // A 400 by 300 JPEG is written to the EXTRA_OUTPUT Uri, as a camera app would write it,
        // before OK is answered.
        jpeg(screen.getContentResolver().openOutputStream(out), 400, 300);
        answer(screen, camera, Activity.RESULT_OK, new Intent());
        assertTrue(ann.exists());
        // Once student 0 has a photo their initial is cleared, while the second student, still
        // without one, shows K.
        assertEquals("", screen.initialViews[0].getText().toString());
        assertEquals("K", screen.initialViews[1].getText().toString());
        // pick from the gallery (through a chooser)
        screen.photoFrames[1].performClick();
        choose(1);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = new File(ext, "DCIM/bo.jpg");
        picked.getParentFile().mkdirs();
        jpeg(new FileOutputStream(picked), 800, 1200);
        answer(screen, gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The 800 by 1200 gallery image is stored scaled down to a height of 600.
        assertEquals(600, BitmapFactory.decodeFile(bo.getPath()).getHeight());
        assertEquals("", screen.initialViews[1].getText().toString());
        // crop: the crop app hands back the square it cut
        screen.photoFrames[0].performClick();
        choose(2);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertTrue(crop.intent.getData().getPath().endsWith("Ann_Lee.jpg"));
        answer(screen, crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));
        // The 256-pixel square handed back by the crop is saved with a width of 600.
        assertEquals(600, BitmapFactory.decodeFile(ann.getPath()).getWidth());
        // a device without a crop app: the choice opens nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadow.clearNextStartedActivities();
        screen.photoFrames[0].performClick();
        choose(2);
        assertNull(shadow.getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // delete
        screen.photoFrames[0].performClick();
        choose(3);
        assertFalse(ann.exists());
        // Deleting the photo brings back the initial L.
        assertEquals("L", screen.initialViews[0].getText().toString());
    }

    @Test
    public void menuEntriesAndHeaderButtonsOpenWhatTheyName() {
        RandomStudent screen = open();
        ShadowActivity shadow = shadowOf(screen);
        while (shadow.getNextStartedActivity() != null) ;   // the speech check started by onCreate
        // Each row pairs a menu id with what the started intent should show: an activity class
        // name, a data Uri or an action.
        Object[][] opens = {
                {R.id.Settings, SettingsMain.class.getName()}, {R.id.TryApps, OtherApps.class.getName()},
                {R.id.WhatsNew, WhatsNew.class.getName()}, {R.id.HelpFile, "https://help.example/random-student/help"},
                {R.id.FeedbackForm, "https://feedback.example/random-student/form"},
                {R.id.iOS, "https://itunes.apple.com/us/app/random-student-for-teachers/id960385220?mt=8"},
                {R.id.NewVersion, "market://details?id=com.apps.ips.randomstudent3"},
                {R.id.TryNewVersion, "market://details?id=com.apps.ips.randomstudent3"},
                {R.id.RateApp, "market://details?id=com.apps.ips.randomstudent2trial"},
                {R.id.EmailDeveloper, Intent.ACTION_SEND}, {R.id.Share, Intent.ACTION_CHOOSER}};
        for (Object[] entry : opens) {
            shadow.clickMenuItem((Integer) entry[0]);
            Intent started = shadow.getNextStartedActivity();
            // The component is checked first, then the data Uri, then the action, so each entry is
            // compared with the most specific value its intent carries.
            String what = started.getComponent() != null ? started.getComponent().getClassName()
                    : started.getData() != null ? started.getData().toString() : started.getAction();
            assertEquals(entry[1], what);
        }
        shadow.clickMenuItem(R.id.About);
        assertEquals(screen.getString(R.string.AboutVersion), shadowOf(dialog()).getTitle());
        // Hints toggles the hint container on, and a second press turns it off.
        shadow.clickMenuItem(R.id.Hints);
        assertEquals(View.VISIBLE, screen.container.getVisibility());
        shadow.clickMenuItem(R.id.Hints);
        assertEquals(View.GONE, screen.container.getVisibility());
        // Groups: past the trial's end, the expired message and no groups screen
        shadow.clickMenuItem(R.id.Groups);
        // Idling lets the posted toast show before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.UpdateAppMessageExpired), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
        // header buttons
        icon(screen, R.drawable.social_media).performClick();
        assertEquals(SocialMedia.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        icon(screen, R.drawable.photo_header).performClick();
        Intent photos = shadow.getNextStartedActivity();
        assertEquals(studentPhotos.class.getName(), photos.getComponent().getClassName());
        // The studentNumber extra matches the two students of class 0.
        assertEquals(2, photos.getIntExtra("studentNumber", 0));
        icon(screen, R.drawable.save).performClick();
        assertEquals(screen.getString(R.string.SaveHeader), shadowOf(dialog()).getTitle());
        icon(screen, R.drawable.image_import).performClick();
        assertEquals(screen.getString(R.string.ImportHeader), shadowOf(dialog()).getTitle());
        icon(screen, R.drawable.sort_header).performClick();
        assertEquals(screen.getString(R.string.SelectSortingOption), shadowOf(dialog()).getTitle());
        screen.statusButton.performClick();
        // The status button asks to reset attendance, and the number button asks to reset
        // tracking.
        assertEquals(screen.getString(R.string.ResetAttendance), shadowOf(dialog()).getMessage());
        screen.numberButton.performClick();
        assertEquals(screen.getString(R.string.ResetTracking), shadowOf(dialog()).getTitle());
        icon(screen, R.drawable.image_otherapps).performClick();
        // Item 0 of the other-apps dialog opens OtherApps.
        choose(0);
        assertEquals(OtherApps.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newVersionNotificationOnAFirstRunOnly() {
        // Removing firstRunDialog makes this start a first run, which posts notification 2.
        TestClasses.prefs().edit().remove("firstRunDialog").commit();
        RandomStudent screen = open();
        NotificationManager manager = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notes = shadowOf(manager);
        Notification note = notes.getNotification(2);
        assertEquals(screen.getString(R.string.NewVersionNotificationTitle), shadowOf(note).getContentTitle());
        // The notification's PendingIntent wraps a store intent whose data Uri is checked.
        Intent store = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals("market://details?id=com.apps.ips.randomstudent3", store.getData().toString());
        // After cancelling, a pause and resume post no new notification, so it comes only with the
        // first run.
        manager.cancelAll();
        controller.pause().resume();
        assertEquals(0, notes.size());
    }
}
