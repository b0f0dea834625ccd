package com.apps.ips.randomstudent2trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    Context app() { return RuntimeEnvironment.getApplication(); }
    SharedPreferences prefs() { return app().getSharedPreferences("UserDB", 0); }

    static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f); w.write(text); w.close();
    }

    static void collect(View v, Class<?> c, List<View> out) {
        if (c.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), c, out);
    }
    static List<View> find(Activity a, Class<?> c) {
        List<View> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), c, out);
        return out;
    }

    @Test
    public void filePickerListsAcceptedFilesAndReturnsThePath() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "RandomStudent2/UserBackup");
        write(new File(dir, "b.rsf"), "x"); write(new File(dir, "a.txt"), "x"); write(new File(dir, "c.csv"), "x");
        Intent i = new Intent(app(), FilePickerActivity.class).putExtra("file_path", dir.getPath())
                .putExtra("accepted_file_extensions", new ArrayList<>(Arrays.asList("rsf", "txt")));
        FilePickerActivity a = Robolectric.buildActivity(FilePickerActivity.class, i).setup().get();
        ListView list = (ListView) find(a, ListView.class).get(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.txt", list.getAdapter().getItem(0));
        list.performItemClick(null, 1, 1);
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals(new File(dir, "b.rsf").getAbsolutePath(), s.getResultIntent().getStringExtra("file_path"));
        assertTrue(a.isFinishing());
        // missing folder: empty list
        Intent j = new Intent(app(), FilePickerActivity.class).putExtra("file_path", dir.getPath() + "/none")
                .putExtra("accepted_file_extensions", new ArrayList<>(Arrays.asList("rsf")));
        FilePickerActivity b = Robolectric.buildActivity(FilePickerActivity.class, j).setup().get();
        assertEquals(0, ((ListView) find(b, ListView.class).get(0)).getAdapter().getCount());
    }

    @Test
    public void socialMediaSharesTheStoreText() {
        Intent i = new Intent(app(), SocialMedia.class).putExtra("market", "Amazon");
        SocialMedia a = Robolectric.buildActivity(SocialMedia.class, i).setup().get();
        List<View> texts = find(a, TextView.class);
        View row = null;
        for (View t : texts) if (((TextView) t).getText().toString().equals(a.getString(R.string.ShareAppBodyAmazon))) row = (View) t.getParent();
        assertNotNull(row);
        row.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(a.getString(R.string.ShareAppBodyAmazon), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(a.getString(R.string.ShareAppTitle), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void otherAppsRowsOpenTheStorePages() {
        Intent i = new Intent(app(), OtherApps.class).putExtra("market", "Google");   // as the menu and the other-apps dialog put it
        assertEquals(Arrays.asList("teacheraidepro3", "studentlogsdemo2", "rubricscorer2", "classcalendar", "dailytasktracker2"), storePages(i));
        // Teacher Aide's newer package is offered in en, es and pt, Rubric Scorer's in en and es only
        RuntimeEnvironment.setQualifiers("pt");
        assertEquals(Arrays.asList("teacheraidepro3", "studentlogsdemo2", "rubricscorer", "classcalendar", "dailytasktracker2"), storePages(i));
    }

    /** Taps each row OtherApps shows; the package of each store page it opens. */
    List<String> storePages(Intent i) {
        OtherApps a = Robolectric.buildActivity(OtherApps.class, i).setup().get();
        List<String> out = new ArrayList<>();
        for (View row : find(a, LinearLayout.class)) if (row.hasOnClickListeners()) {
            row.performClick();
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().toString().startsWith("market://details?id=com.apps.ips."));
            out.add(view.getData().getQueryParameter("id").substring("com.apps.ips.".length()));
        }
        return out;
    }

    @Test
    public void printBridgeHandsOverThePdf() throws Exception {
        File pdf = new File(app().getCacheDir(), "x.pdf");
        byte[] bytes = new byte[10000];
        for (int k = 0; k < bytes.length; k++) bytes[k] = (byte) k;
        Files.write(pdf.toPath(), bytes);
        Intent i = new Intent(app(), PrintDialogActivity.class);
        i.setDataAndType(Uri.fromFile(pdf), "application/pdf");
        i.putExtra("title", "Seating Chart PDF");
        PrintDialogActivity a = Robolectric.buildActivity(PrintDialogActivity.class, i).setup().get();
        PrintDialogActivity.PrintDialogBridge bridge = a.new PrintDialogBridge();
        assertEquals("application/pdf", bridge.getType());
        assertEquals("Seating Chart PDF", bridge.getTitle());
        assertEquals("base64", bridge.getEncoding());
        assertArrayEquals(bytes, Base64.decode(bridge.getContent(), Base64.DEFAULT));
        bridge.onPostMessage("some-other-message");
        assertFalse(a.isFinishing());
        bridge.onPostMessage("cp-dialog-on-close");
        assertTrue(a.isFinishing());
    }

    @Test
    public void importCsvViewPicksAFileAndSavesIntoTheCurrentClass() throws Exception {
        StringBuilder csv = new StringBuilder("First,Last,Phonetic,Gender,Extra\n");
        for (int k = 0; k < 25; k++) csv.append("F" + k + ",L" + k + ",,\n");
        File dir = new File(Environment.getExternalStorageDirectory(), "RandomStudent2/CSVImport");
        write(new File(dir, "roster.csv"), csv.toString());
        write(new File(dir, "notes.txt"), "x");
        prefs().edit().putInt("studentNumber0", 1).putString("names0", " ,Bob,Smith, ").putString("phoneticNames0", " , , , ")
                .putString("gender0", " ,M, ").putString("t0", " ,0, ").putString("i0", " ,0, ").putString("c0", " ,0, ").putString("a0", " ,P, ").commit();
        Intent i = new Intent(app(), ImportCSVView.class).putExtra("tabletSpacing", 1.0).putExtra("fontSize", 14).putExtra("deviceType", "phone")
                .putExtra("scale", 2.0f).putExtra("currentPeriod", 0).putExtra("currentStudentNumber", 1).putExtra("lite", true).putExtra("className", "Math");
        ImportCSVView a = Robolectric.buildActivity(ImportCSVView.class, i).setup().get();
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult picker = s.getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(new File(dir.getPath()).getPath(), picker.intent.getStringExtra("file_path"));
        // play the picker
        FilePickerActivity p = Robolectric.buildActivity(FilePickerActivity.class, picker.intent).setup().get();
        ListView list = (ListView) find(p, ListView.class).get(0);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        s.receiveResult(picker.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        assertSame(picker.intent, s.getNextStartedActivity());
        assertEquals(20, a.studentCount);   // trial limit
        assertEquals(5, a.columnCount);
        assertEquals("Math", a.selectClassButton.getText().toString());
        assertEquals(View.VISIBLE, a.step2Layout.getVisibility());
        a.saveButton.performClick();
        assertTrue(a.isFinishing());
        ShadowLooper.idleMainLooper();
        assertNull(s.getNextStartedActivity());
        SharedPreferences pr = prefs();
        assertEquals(21, pr.getInt("studentNumber0", 0));
        assertTrue(pr.getString("names0", "").startsWith(" ,Bob,Smith,F0,L0,F1,L1,"));
        assertTrue(pr.getString("names0", "").endsWith("F19,L19, "));
        assertEquals(21, pr.getString("a0", "").trim().split(",").length - 1);
        assertTrue(pr.getBoolean("restart", false));
        assertEquals(0, pr.getInt("currentPeriod", -1));
    }

    @Test
    public void importCsvViewCancelledPickerFinishes() {
        Intent i = new Intent(app(), ImportCSVView.class).putExtra("scale", 2.0f).putExtra("currentPeriod", 0).putExtra("lite", true).putExtra("className", "Math");
        ImportCSVView a = Robolectric.buildActivity(ImportCSVView.class, i).setup().get();
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult picker = s.getNextStartedActivityForResult();
        s.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(a.isFinishing());
    }

    @Test
    public void importCsvAutoTwoColumnFileAndTrialDefault() throws Exception {
        File f = new File(app().getCacheDir(), "two.csv");
        write(f, "First,Last\nAnn,Lee\nBo,Kim\n");
        Intent i = new Intent(app(), ImportCSVAuto.class).putExtra(Intent.EXTRA_TEXT, f.getPath());
        ImportCSVAuto a = Robolectric.buildActivity(ImportCSVAuto.class, i).setup().get();
        assertTrue(a.isFree);
        assertEquals(2, a.studentCount);
        assertEquals(4, a.columnCount);
        // the header row follows the body's horizontal scroll
        a.bodyScroll.scrollTo(30, 0);
        assertEquals(a.bodyScroll.getScrollX(), a.headerScroll.getScrollX());
        assertTrue(a.headerScroll.getScrollX() > 0);
        a.selectedClass = 0;
        a.saveStudents();
        assertEquals(" ,Ann,Lee,Bo,Kim, ", prefs().getString("names0", null));
        assertEquals(" ,, ,, , ", prefs().getString("phoneticNames0", null));
    }
}
