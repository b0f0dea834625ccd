/*
 * Lets the user link a Google account for read-only Classroom access, then checks the link by
 * listing that account's courses. onCreate reads sizing extras, loads any saved account name from
 * the UserDB preferences into a GoogleAccountCredential, and builds a two-line account button.
 * onStart rebuilds the Classroom client whenever the credential has an account. A tap with no
 * account checks Play Services and opens the account picker. The picker's result in
 * onActivityResult saves the name, builds the client and runs ListCoursesTask off the UI thread. A
 * long press clears the saved name, the credential's account and the client.
 */
package com.apps.ips.randomstudent2trial;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.ClassroomScopes;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.ListCoursesResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsImport extends Activity {

    // Fields
        double tabletSpacing;
        /**
         * privateMode is passed to getSharedPreferences in onCreate, so the UserDB file is private
         * to this app.
         */
        int textSize, privateMode = Activity.MODE_PRIVATE;
        float scale;
        String deviceType;
        TextView messageView, accountView;
        SharedPreferences prefs;
        /**
         * A single editor is created in onCreate and shared by the picker result and the
         * long-press reset. Each change to it is committed synchronously.
         */
        SharedPreferences.Editor prefsEditor;

    // Classroom Fields
        final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        /**
         * These scopes go into every credential this screen builds, both in onCreate and after a
         * reset: read-only rosters and courses, plus profile emails and photos.
         */
        private static final String[] scopes = {
                ClassroomScopes.CLASSROOM_ROSTERS_READONLY,
                ClassroomScopes.CLASSROOM_COURSES_READONLY,
                ClassroomScopes.CLASSROOM_PROFILE_EMAILS,
                ClassroomScopes.CLASSROOM_PROFILE_PHOTOS
        };

    // Google API Objects
        Classroom classroomService;
        /**
         * The credential's selected account name, not the accountName field, decides two things:
         * whether onStart builds a client, and whether a tap opens the picker.
         */
        GoogleAccountCredential credential;
        String accountName;

    // Other Methods
        private void showToast(final String str){
            Toast.makeText(this,str,Toast.LENGTH_LONG).show();
        }
        /**
         * Returns true only on ConnectionResult.SUCCESS. A user-recoverable error also shows the
         * Play Services dialog and returns false; any other code returns false with no message.
         */
        private boolean isPlayServicesReady(){
            int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (GooglePlayServicesUtil.isUserRecoverableError(available)) showPlayServicesError(available);
            else if (available == ConnectionResult.SUCCESS) return true;
            return false;
        }
        private void startAccountPicker(){
            // Request code 1000 routes the picked account back to onActivityResult.
            startActivityForResult(credential.newChooseAccountIntent(),1000);
        }
        void showPlayServicesError(final int errorCode){
            // The dialog is posted to the UI thread because fetchCourses calls this from the
            // background thread of ListCoursesTask.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode,SettingsImport.this, 1002);
                    dialog.show();
                }
            });
        }
        public void showMessage(final String str){
            // The toast is posted to the UI thread so the background course fetch can report
            // errors.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(str);
                }
            });
        }

        @Override
        protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch(requestCode){
                case 1000:
                    // Only a successful pick that carries extras and a name is handled. A
                    // cancelled picker leaves the credential, the stored name and the label
                    // unchanged.
                    if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                        String name = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                        if (name != null) {
                            credential.setSelectedAccountName(name);
                            // Saving the name under accountName lets onCreate restore this account
                            // into the credential the next time the screen opens.
                            prefsEditor.putString("accountName",name);
                            prefsEditor.commit();
                            // The client is built from the credential just updated, so its
                            // requests run as the picked account.
                            classroomService = new Classroom.Builder(
                                    httpTransport,
                                    jsonFactory,
                                    credential
                            ).setApplicationName(getString(R.string.app_name)).build();
                            accountView.setText(" " + name);
                            accountView.setTextColor(ContextCompat.getColor(this, R.color.PColor));
                            // Starts the course fetch at once to check the new link. The task
                            // hands its arguments to fetchCourses.
                            new ListCoursesTask().execute("hi", null, null);
                        }
                    }
                    break;
            }
        }

    // Primary On-Create Method
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            prefs = this.getSharedPreferences("UserDB",privateMode);
            prefsEditor = prefs.edit();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Bundle extras = getIntent().getExtras();
            // Bundle.getDouble returns 0.0 when the key is absent, as it is when SettingsMain
            // opens this screen.
            tabletSpacing = extras.getDouble("tabletSpacing");
            scale = extras.getFloat("scale");
            deviceType = extras.getString("deviceType");
            // deviceType must be present, since equals is called on it directly. Only ltablet gets
            // 16; mtablet and every other type get 14.
            if (deviceType.equals("ltablet")) textSize = 16;
            else if (deviceType.equals("mtablet")) textSize = 14;
            else textSize = 14;

            accountName = prefs.getString("accountName",null);
            // A null name leaves the credential without an account, so the first tap opens the
            // picker.
            credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(scopes))
                    .setBackOff(new ExponentialBackOff()).setSelectedAccountName(accountName);

            // Main Layout (entire screen)
            LinearLayout rootLayout = new LinearLayout(this);
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            // Padding scales with density. At a scale of 2.0 it is 10 px, so messageView's padding
            // becomes 20, 20, 10 and 20 px.
            int padding = (int) (5 * scale);

            // Text message
            messageView = new TextView(this);
            messageView.setTextSize(textSize + 2);
            messageView.setTextColor(Color.rgb(30,30,30));
            messageView.setText(getString(R.string.ClassroomMessage));
            messageView.setPadding(padding*2,padding*2,padding,padding*2);

            // Row for Email Address
            LinearLayout emailRow = new LinearLayout(this);
            emailRow.setOrientation(LinearLayout.HORIZONTAL);
            emailRow.setGravity(Gravity.CENTER_VERTICAL);
            emailRow.setPadding(padding*3,padding*2,padding,padding*3);

            // Linear Layout for GMail Account
            final LinearLayout accountButton = new LinearLayout(this);
            accountButton.setOrientation(LinearLayout.VERTICAL);
            accountButton.setGravity(Gravity.CENTER_VERTICAL);
            accountButton.setPadding(padding*3,padding*2,padding,padding*2);

            // Set the onClick listener for accountButton.
            accountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When an account is already chosen, a tap only tells the user to long-press;
                    // the account must be reset before another can be picked.
                    if (credential.getSelectedAccountName() == null){
                        // Check if Play Services is loaded and available.
                            if (isPlayServicesReady()){
                                // Load account select screen, to change the account.
                                    startAccountPicker();
                            } else {
                                showToast("Google Play Services required: after installing, close and relaunch this app.");
                            }
                    } else {
                        showToast(getString(R.string.LongPressToResetAccount));
                    }
                }
            });

            // Set the onTouch Listener.
            accountButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The button is gray while the finger is down or moving, and transparent on
                    // release, on cancel or on any other action.
                    switch (event.getAction()){
                        case (MotionEvent.ACTION_DOWN):
                            accountButton.setBackgroundColor(Color.rgb(220,220,220));
                            break;
                        case (MotionEvent.ACTION_MOVE):
                            accountButton.setBackgroundColor(Color.rgb(220,220,220));
                            break;
                        case (MotionEvent.ACTION_UP):
                            accountButton.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case (MotionEvent.ACTION_CANCEL):
                            accountButton.setBackgroundColor(Color.TRANSPARENT);
                            break;
                        default:
                            accountButton.setBackgroundColor(Color.TRANSPARENT);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view still delivers the
                    // click and the long-click; this listener only paints the highlight.
                    return false;
                }
            });

            // Set the onLongClick listener (to remove GMail Account)
            accountButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The reset clears every place the account is kept: the stored preference, the
                    // accountName field, and the credential. The credential is replaced by a fresh
                    // one with the same scopes and no account, so onStart and the next tap treat
                    // the screen as unlinked.
                    accountView.setText("Select account");
                    prefsEditor.remove("accountName");
                    accountName = null;
                    prefsEditor.commit();
                    accountView.setTextColor(Color.RED);
                    credential = GoogleAccountCredential.usingOAuth2(getApplicationContext(), Arrays.asList(scopes))
                            .setBackOff(new ExponentialBackOff());
                    // The client is dropped along with the account; a new one is built only after
                    // another pick or when onStart finds an account.
                    classroomService = null;
                    showToast("Account has been removed.");
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });

            // Text View (email address label)
            TextView accountTitle = new TextView(this);
            accountTitle.setText(getString(R.string.ClassroomAccount));
            accountTitle.setTextSize(textSize + 3);
            accountTitle.setTextColor(Color.rgb(30,30,30));

            // Text View (e-mail address)
            accountView = new TextView(this);
            accountView.setText(getString(R.string.SelectAccount));
            accountView.setTextSize(textSize + 2);
            accountView.setTextColor(Color.rgb(120,120,120));

            // Add into accountButton
            accountButton.addView(accountTitle);
            accountButton.addView(accountView);

            // Add into rootLayout
            rootLayout.addView(messageView);
            rootLayout.addView(accountButton);

            // Set the root view
            setContentView(rootLayout);

            // Set the ActionBar Title.
            ActionBar ab = getActionBar();
            // The up arrow sends android.R.id.home, which onOptionsItemSelected turns into
            // finish().
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getString(R.string.GoogleClassroom));
            ab.setDisplayShowHomeEnabled(false);

        }

    // Actionbar Menu
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            getMenuInflater().inflate(R.menu.menu_blank, menu);
            return true;
        }
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()){
                case android.R.id.home:
                    // Up closes this screen and returns to whatever started it; super still runs
                    // for every item.
                    finish();
                    break;
            }
            return super.onOptionsItemSelected(item);
        }

    // Override On Start Method
        @Override
        protected void onStart() {
            super.onStart();
            // Runs after onCreate and each time the screen returns to view, so an account restored
            // from preferences gets its client here. The label shows the stored name with a
            // leading space.
            if (credential.getSelectedAccountName() != null) {
                accountView.setText(" " + prefs.getString("accountName", null));
                accountView.setTextColor(ContextCompat.getColor(this, R.color.PColor));
                classroomService = new Classroom.Builder(
                        httpTransport,
                        jsonFactory,
                        credential
                ).setApplicationName(getString(R.string.app_name)).build();

            }
        }

    /**
     * Shows a blocking spinner while fetchCourses lists the user's courses on a background thread,
     * then dismisses it. The dialog is created together with the task, so each task instance owns
     * one dialog. onActivityResult creates a new task for every fetch.
     */
    public class ListCoursesTask extends AsyncTask<String, Void, Object> {

        ProgressDialog progressDialog = new ProgressDialog(SettingsImport.this);

        // constructor
        public ListCoursesTask() {

        }

        /**
         * Runs on the background thread. The catch blocks turn failures into UI actions, and every
         * path returns null.
         */
        protected String fetchCourses(String... params) {
            try {
                // Needs classroomService to be built already; onActivityResult builds it just
                // before starting the task.
                ListCoursesResponse coursesResponse = classroomService.courses().list()
                        .setPageSize(0).execute();
                List<Course> courses = coursesResponse.getCourses();
                List<String> resultsText = new ArrayList<String>();

                if (courses != null) {
                    // The list holds the course count, then a name and an id for each course. For
                    // example, two courses give "2", name1, id1, name2, id2. When the response has
                    // no course list, the list stays empty.
                    resultsText.add("" + courses.size());
                    for (Course c : courses) {
                        resultsText.add(c.getName());
                        resultsText.add(c.getId());
                    }
                }

            } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
                // This type is caught ahead of the auth exception because it is a subclass of it.
                // showPlayServicesError then posts the dialog to the UI thread.
                showPlayServicesError(availabilityException.getConnectionStatusCode());
            } catch (UserRecoverableAuthIOException userRecoverableException) {
                // The exception's intent asks the user to grant access, and it is started with
                // request code 1001.
                startActivityForResult(userRecoverableException.getIntent(), 1001);
            } catch (Exception e) {
                // Any other failure, such as a network error, is shown as a toast with its
                // message.
                showMessage("The following error occurred:\n" + e.getMessage());
            }
            return null;
        }
        protected void hideProgress(final String str) {
            // The null check and the reset mean the dialog is dismissed at most once per task.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        // Override Tasks
        @Override
        protected Object doInBackground(String... params) {
            return fetchCourses(params);
        }
        @Override
        protected void onPostExecute(Object result) {
            // fetchCourses always returns null, so this only closes the spinner.
            hideProgress((String) result);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. setCancelable(false) stops back presses
            // from closing the spinner while the request runs.
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Linking to classroom account.");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

}
