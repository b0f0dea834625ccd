/*
 * Starts each secondary screen, namely the file picker, the share screen, the other-apps list and
 * the print bridge, with the intent extras it reads, then checks what it lists, returns or starts.
 * find gathers views from the window's decor view through collect, so rows and lists are found by
 * type and position rather than by id. storePages taps every clickable LinearLayout row in layout
 * order and reduces each store link to its package suffix.
 */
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
        // mkdirs creates the nested backup folder the first time a file is written.
        f.getParentFile().mkdirs();
        FileWriter w = new FileWriter(f); w.write(text); w.close();
    }

    static void collect(View v, Class<?> c, List<View> out) {
        if (c.isInstance(v)) out.add(v);
        // Pre-order, so matches come in layout order, which lets tests take the first ListView.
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
        // The .csv file is not among the accepted extensions, so only two entries should be
        // listed.
        write(new File(dir, "b.rsf"), "x"); write(new File(dir, "a.txt"), "x"); write(new File(dir, "c.csv"), "x");
        Intent i = new Intent(app(), FilePickerActivity.class).putExtra("file_path", dir.getPath())
                .putExtra("accepted_file_extensions", new ArrayList<>(Arrays.asList("rsf", "txt")));
        FilePickerActivity a = Robolectric.buildActivity(FilePickerActivity.class, i).setup().get();
        ListView list = (ListView) find(a, ListView.class).get(0);
        assertEquals(2, list.getAdapter().getCount());
        // a.txt is listed before b.rsf, so position 1 below is b.rsf.
        assertEquals("a.txt", list.getAdapter().getItem(0));
        // The item click returns the full path with RESULT_OK and closes the picker.
        list.performItemClick(null, 1, 1);
        ShadowActivity s = shadowOf(a);
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals(new File(dir, "b.rsf").getAbsolutePath(), s.getResultIntent().getStringExtra("file_path"));
        assertTrue(a.isFinishing());
        // missing folder: empty list
        Intent j = new Intent(app(), FilePickerActivity.class).putExtra("file_path", dir.getPath() + "/none")
                .putExtra("accepted_file_extensions", new ArrayList<>(Arrays.asList("rsf")));
        // A folder that does not exist gives an empty list rather than an error.
        FilePickerActivity b = Robolectric.buildActivity(FilePickerActivity.class, j).setup().get();
        assertEquals(0, ((ListView) find(b, ListView.class).get(0)).getAdapter().getCount());
    }

    @Test
    public void socialMediaSharesTheStoreText() {
        Intent i = new Intent(app(), SocialMedia.class).putExtra("market", "Amazon");
        SocialMedia a = Robolectric.buildActivity(SocialMedia.class, i).setup().get();
        List<View> texts = find(a, TextView.class);
        View row = null;
        // The tappable row is the parent of the TextView that shows the Amazon share text.
        for (View t : texts) if (((TextView) t).getText().toString().equals(a.getString(R.string.ShareAppBodyAmazon))) row = (View) t.getParent();
        assertNotNull(row);
        row.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent as its EXTRA_INTENT.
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
        // Only rows with click listeners are counted, so each store page corresponds to one
        // tappable row, in layout order.
        for (View row : find(a, LinearLayout.class)) if (row.hasOnClickListeners()) {
            row.performClick();
            Intent view = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getData().toString().startsWith("market://details?id=com.apps.ips."));
            // Keeps only the part of the id after the shared package prefix.
            out.add(view.getData().getQueryParameter("id").substring("com.apps.ips.".length()));
        }
        return out;
    }

    @Test
    public void printBridgeHandsOverThePdf() throws Exception {
        File pdf = new File(app().getCacheDir(), "x.pdf");
        byte[] bytes = new byte[10000];
        // Casting k to a byte wraps every 256, so the file holds each byte value many times and
        // the base64 round trip covers them all.
        for (int k = 0; k < bytes.length; k++) bytes[k] = (byte) k;
        Files.write(pdf.toPath(), bytes);
        Intent i = new Intent(app(), PrintDialogActivity.class);
        i.setDataAndType(Uri.fromFile(pdf), "application/pdf");
        i.putExtra("title", "Seating Chart PDF");
        PrintDialogActivity a = Robolectric.buildActivity(PrintDialogActivity.class, i).setup().get();
        // The bridge is an inner class, so it is created from the running activity and reads that
        // activity's intent.
        PrintDialogActivity.PrintDialogBridge bridge = a.new PrintDialogBridge();
        assertEquals("application/pdf", bridge.getType());
        assertEquals("Seating Chart PDF", bridge.getTitle());
        assertEquals("base64", bridge.getEncoding());
        assertArrayEquals(bytes, Base64.decode(bridge.getContent(), Base64.DEFAULT));
        // An unrelated message leaves the activity open; only the close message finishes it.
        bridge.onPostMessage("some-other-message");
        assertFalse(a.isFinishing());
        bridge.onPostMessage("cp-dialog-on-close");
        assertTrue(a.isFinishing());
    }
}
