package com.apps.ips.randomstudent2trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dropbox.core.android.AuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Dropbox, Google Classroom roster import and the Classroom account screen, against localserver's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    File dropbox, roster;
    ActivityController<RandomStudent> controller;

    @Before
    public void servers() throws Exception {
        File tmp = Files.createTempDirectory("cloud").toFile();
        dropbox = new File(tmp, "dropbox");
        roster = new File(tmp, "roster.csv");
        System.setProperty("dropbox.dir", dropbox.getPath());
        System.setProperty("classroom.roster", roster.getPath());
        localserver.LocalHttps.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // doInBackground runs at execute(); its result is posted to the main looper
        AuthActivity.result = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    RandomStudent open() {
        controller = Robolectric.buildActivity(RandomStudent.class).setup();
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller.get();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void choose(int item) {
        idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    static String toast() { return ShadowToast.getTextOfLatestToast(); }

    static View icon(View v, int res) {
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = icon(((ViewGroup) v).getChildAt(i), res);
            if (found != null) return found;
        }
        return null;
    }

    void dropboxOption(RandomStudent screen, int headerIcon) {
        icon(screen.getWindow().getDecorView(), headerIcon).performClick();
        choose(2);
    }

    static void googleAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    @Test
    public void dropboxSignInBackUpThenImportBringsTheSavedClassBack() {
        RandomStudent screen = open();  // a new user: the demo class of 8
        String first = screen.firstNames[0];
        // not signed in: Back up to Dropbox starts the sign-in; the browser's answer comes back to AuthActivity
        dropboxOption(screen, R.drawable.save);
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        idle();
        String back = localserver.DropboxServer.signIn(shadowOf(auth.get()).getNextStartedActivity().getDataString());
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back)));
        controller.pause().resume();
        assertNotNull(TestClasses.prefs().getString("DropboxToken", null));
        // signed in: the backup is uploaded
        dropboxOption(screen, R.drawable.save);
        assertEquals("Backup file saved to Dropbox", toast());
        assertTrue(new File(dropbox, "randomstudent2_dropbox_backup.rsf").length() > 0);
        // the class changes, then Import from Dropbox restores the saved one
        TestClasses.put(0, "Cy Young");
        screen.reloadPeriod();
        assertEquals(1, screen.studentCount);
        dropboxOption(screen, R.drawable.image_import);
        assertEquals("Backup file loaded from Dropbox", toast());
        assertEquals(8, screen.studentCount);
        assertEquals(first, screen.firstNames[0]);
    }

    @Test
    public void dropboxWithoutNetworkOrWithoutABackupOrFailingSaysSo() throws Exception {
        TestClasses.prefs().edit().putString("DropboxToken", "earlier-token").commit();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RandomStudent screen = open();
        dropboxOption(screen, R.drawable.save);
        assertEquals("Network currently unavailable", toast());
        dropboxOption(screen, R.drawable.image_import);
        assertEquals(screen.getString(R.string.NetworkUnavailable), toast());
        assertFalse(dropbox.exists());
        // network back, nothing stored in Dropbox: the download fails and the class stays as it is
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dropboxOption(screen, R.drawable.image_import);
        assertEquals(screen.getString(R.string.BackupFileNotFound), toast());
        assertEquals(8, screen.studentCount);
        // Dropbox fails to store the upload: it is not reported saved
        Files.write(dropbox.toPath(), new byte[0]);   // the server's folder is unusable
        dropboxOption(screen, R.drawable.save);
        assertEquals("Backup file not saved to Dropbox", toast());
    }

    @Test
    public void classroomCoursesAreListedAndTheChosenRosterJoinsTheClass() throws Exception {
        Files.write(roster.toPath(), ("c1,Math,Ann,Lee\nc1,Math,Bo,Kim\nc1,Math,Cy,Young\nc2,Art,Di,Fox\nc2,Art,Ed,Ng\nc3,Empty\n").getBytes());
        googleAccount("t@school.org");
        TestClasses.put(0, "Ann Lee");
        TestClasses.prefs().edit().putString("accountName", "t@school.org").putBoolean("liteFirstTime", false).commit();
        RandomStudent screen = open();
        screen.importGoogleRow.performClick();  // the add card's Classroom row (the card itself opens behind the trial check)
        idle();
        AlertDialog courses = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, courses.getListView().getAdapter().getCount());
        assertEquals("Art", courses.getListView().getAdapter().getItem(1));
        choose(0);
        // Ann Lee is there already; Bo Kim and Cy Young join, and are saved
        assertEquals(3, screen.studentCount);
        assertEquals(" ,Ann,Lee,Bo,Kim,Cy,Young, ", TestClasses.prefs().getString("names0", null));
        // a course with no students adds nobody
        screen.importGoogleRow.performClick();
        choose(2);
        assertEquals(3, screen.studentCount);
    }

    @Test
    public void settingsImportChoosesTheAccountListsItsCoursesAndLongPressRemovesIt() throws Exception {
        Files.write(roster.toPath(), "c1,Math,Ann,Lee\n".getBytes());
        googleAccount("t@school.org");
        RandomStudent screen = open();
        screen.importGoogleRow.performClick();  // no account yet: the Classroom row opens the account screen
        Intent toSettings = shadowOf(screen).getNextStartedActivity();
        assertEquals(SettingsImport.class.getName(), toSettings.getComponent().getClassName());
        SettingsImport settings = Robolectric.buildActivity(SettingsImport.class, toSettings).setup().get();
        ShadowActivity s = shadowOf(settings);
        View account = (View) settings.accountView.getParent();
        // the picker (another app) is cancelled: nothing is saved
        account.performClick();
        ShadowActivity.IntentForResult picker = s.getNextStartedActivityForResult();
        assertEquals(1000, picker.requestCode);
        s.receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(TestClasses.prefs().getString("accountName", null));
        // an account is picked: saved, shown, and its courses are listed from the server
        account.performClick();
        int toasts = ShadowToast.shownToastCount();
        s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "t@school.org"));
        idle();
        assertEquals("t@school.org", TestClasses.prefs().getString("accountName", null));
        assertEquals(" t@school.org", settings.accountView.getText().toString());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());  // ListCoursesTask finished
        assertEquals(toasts, ShadowToast.shownToastCount());  // with no error
        controller.pause().stop().restart().resume();
        assertTrue(screen.classroomReady);
        // a tap now only tells how to change it; a long press removes it
        account.performClick();
        assertEquals(settings.getString(R.string.LongPressToResetAccount), toast());
        account.performLongClick();
        assertNull(TestClasses.prefs().getString("accountName", null));
        assertEquals("Account has been removed.", toast());
    }
}
