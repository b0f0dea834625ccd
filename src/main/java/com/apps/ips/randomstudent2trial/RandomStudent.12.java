package com.apps.ips.randomstudent2trial;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RandomStudent extends Activity implements SensorEventListener, TextToSpeech.OnInitListener {


    int nextLicenseCheckDays;
    int daysLeft;
    boolean enabled;
    int selectedCourseIndex = 0;
    int selectedIndex = 0;
    int requestCode = 57, firstRunDialogState, fontSize;
    SharedPreferences.Editor prefsEditor;
    DbxClientV2 dropboxClient;
    TextView statusView;
    Classroom classroomService;
    String[] courseIds;
    boolean ttsReady = false;
    boolean firstNameFirst;
    boolean speakFirstNameOnly;
    boolean licenseValid;
    long expiryMillis = 1530342000000L;
    String lastMessage;
    String importedProfileData;
    String classroomData;
    String className;

    public class RosterLoadTask
            extends AsyncTask<String, Void, Long> {
        ProgressDialog progressDialog = new ProgressDialog(RandomStudent.this);

        protected Long loadStudents(String... strings) {

            List<Student> studentList;
            List<String> profileData = new ArrayList<>();
            ListStudentsResponse response = null;

            try {
                // selectedCourseIndex must be a valid index into courseIds. If the request throws,
                // response stays null and a count of "0" is stored.
                response = classroomService.courses().students().list(courseIds[selectedCourseIndex]).setPageSize(0).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            studentList = response != null ? response.getStudents() : null;

            if (studentList != null) {
                // Stored format is the count followed by one entry per student, joined with "*!",
                // e.g. two students give "2*!<student>*!<student>".
                profileData.add("" + studentList.size());

                for (Student student : studentList) {
                    profileData.add(student.toString());
                }
            } else {
                profileData.add("0");
            }

            // Both branches add at least one entry, so importedProfileData is always replaced
            // here.
            if (profileData != null && profileData.size() != 0) {
                importedProfileData = TextUtils.join("*!", profileData);
            }

            return 0L;
        }

        protected void onStudentsLoaded(Long result) {
            // Runs on the UI thread after loadStudents has set importedProfileData, which
            // importProfiles reads.
            progressDialog.dismiss();
            importProfiles();
        }

        @Override
        protected Long doInBackground(String... strings) {
            return loadStudents(strings);
        }

        @Override
        protected void onPostExecute(Long result) {
            onStudentsLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.BePatientStudentRosterDownloading));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    public class CourseLoadTask
            extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog = new ProgressDialog(RandomStudent.this);

        protected String loadCourses(String... strings) {

            try {
                ListCoursesResponse courseResponse = classroomService.courses().list().setPageSize(0).setTeacherId("me").execute();
                List<Course> courses = courseResponse.getCourses();
                List<String> classroomList = new ArrayList<>();

                if (courses != null) {

                    // Stored format is the count followed by name/id pairs, e.g.
                    // "2*!Math*!id1*!Art*!id2". The count is only added when courses is non-null,
                    // so a null list leaves classroomList empty.
                    classroomList.add("" + courses.size());

                    for (Course course : courses) {
                        classroomList.add(course.getName());
                        classroomList.add(course.getId());
                    }
                }

                if (classroomList.size() == 0) {
                    // This runs on the background thread, so the message has to be posted to the
                    // UI thread.
                    showMessageOnUiThread("No data found.");
                    classroomData = "";
                } else {
                    classroomData = TextUtils.join("*!", classroomList);
                }
            } catch (Exception e) {
                showMessageOnUiThread("The following error occurred:\n" + e.getMessage());
            }

            return null;
        }

        protected void onCoursesLoaded(String result) {

            // Nulling the dialog after dismissing it ensures it is dismissed at most once.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (!classroomData.equals("")) {
            }

            // Runs on the UI thread after loadCourses has finished writing classroomData.
            loadClassrooms();
            populateClassroomList();
        }

        @Override
        protected String doInBackground(String... strings) {
            return loadCourses(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            onCoursesLoaded(result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.ClassroomNamesDownloading));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    class ZirconiaLicenseCallback
            implements com.samsung.zirconia.b {
        Handler handler;

        @Override
        public void a() {
            Log.d("ZirconiaTest", "License is valid");

            // The field and preference updates run wherever the handler's looper runs, not on the
            // calling thread; handler must be assigned before a() or b() is called, or this throws
            // a NullPointerException.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Day number since the Unix epoch in UTC, plus 14; integer division drops the
                    // time of day, e.g. 1,700,000,000,000 ms / 86,400,000 = 19675, stored as
                    // 19689.
                    nextLicenseCheckDays = (int) (System.currentTimeMillis() / 86400000L + 14L);
                    licenseValid = true;
                    daysLeft = 14;

                    prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckDays);
                    prefsEditor.putBoolean("licenseIsValid", licenseValid);
                    prefsEditor.commit();
                }
            });
        }

        @Override
        public void b() {
            Log.d("ZirconiaTest", "License is invalid");

            handler.post(new Runnable() {
                @Override
                public void run() {

                    licenseValid = false;
                    prefsEditor.putBoolean("licenseIsValid", licenseValid);
                    prefsEditor.commit();

                    showLicenseDialog();
                }
            });
        }

    }

    private class LicenseCallback
            implements LicenseCheckerCallback {

        public void allow(int reason) {
            // Callbacks can arrive after the activity has started closing; returning here avoids
            // writing state or showing a dialog for a finishing activity.
            if (isFinishing()) {
                return;
            }

            // Same 14-day rule as the other license callback, so both paths store the next check
            // date in the same units.
            nextLicenseCheckDays = (int) (System.currentTimeMillis() / 86400000L + 14L);
            licenseValid = true;
            daysLeft = 14;

            prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckDays);
            prefsEditor.putBoolean("licenseIsValid", licenseValid);
            prefsEditor.commit();
        }

        public void applicationError(int errorCode) {
            if (isFinishing()) {
                return;
            }
        }

        public void dontAllow(int reason) {
            if (isFinishing()) {
                return;
            }

            // 291 is the licensing "retry" response; the stored state is left unchanged
            if (reason == 291) {
                showLicenseDialog();
            } else {
                licenseValid = false;

                prefsEditor.putBoolean("licenseIsValid", licenseValid);
                prefsEditor.commit();

                showLicenseDialog();
            }
        }
    }

    public class IconArrayAdapter extends ArrayAdapter<String> {
        private List<Integer> iconIds;

        /**
         * iconResourceIds is matched to strings by position. Each row index must also be valid in
         * iconIds, or getView throws IndexOutOfBoundsException.
         */
        public IconArrayAdapter(Context context, String[] strings, Integer[] iconResourceIds) {
            super(context, android.R.layout.select_dialog_item, strings);

            iconIds = Arrays.asList(iconResourceIds);
        }

        public View getView(int index, View convertView, ViewGroup parent) {
            View rowView = super.getView(index, convertView, parent);
            TextView tv = (TextView) rowView.findViewById(android.R.id.text1);

            // setTextSize without a unit uses scaled pixels, so rows are 2sp larger than fontSize.
            tv.setTextSize(fontSize + 2);
            tv.setTextColor(Color.BLACK);
            tv.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(index), 0, 0, 0);

            // Converts 12dp to pixels for the current screen, e.g. 24px at a density of 2.0.
            int iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, getContext().getResources().getDisplayMetrics());
            tv.setCompoundDrawablePadding(iconPadding);

            return rowView;
        }
    }

    private class BackgroundLoader extends AsyncTask<String, Void, Long> {
        boolean success = true;

        @Override
        protected Long doInBackground(String... urls) {
            // This local path must match the one onBackupDownloaded loads from.
            File fromDropboxBackup = new File(Environment.getExternalStorageDirectory().toString(), "/RandomStudent2/RandomStudent2-FromDropbox-Backup.txt");
            FileOutputStream outputStream;

            try {
                outputStream = new FileOutputStream(fromDropboxBackup);
                // Reads the same remote file that DropboxBackupTask uploads to.
                dropboxClient.files().download("/RandomStudent2_Dropbox_BACKUP.rsf").download(outputStream);
            } catch (DbxException | IOException e) {
                // Any failure, such as a missing local directory or a missing remote file, sets
                // success to false, and onBackupDownloaded then shows the not-found message.
                success = false;
            }

            return 0L;
        }

        protected void onBackupDownloaded(Long result) {
            if (success) {
                loadFromFile(Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/RandomStudent2-FromDropbox-Backup.txt");
                showStatusMessage("Backup file loaded from Dropbox");
            } else {
                showStatusMessage(getString(R.string.BackupFileNotFound));
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            onBackupDownloaded(result);
        }
    }

    private class DropboxBackupTask extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... urls) {
            String storageDirectory = Environment.getExternalStorageDirectory().toString();
            File toDropboxBackup = new File(storageDirectory + "/RandomStudent2/RandomStudent2_ToDropbox_BACKUP.rsf");
            FileInputStream inputStream;

            try {
                inputStream = new FileInputStream(toDropboxBackup);
                // OVERWRITE replaces any existing remote backup, so only one copy is kept on
                // Dropbox.
                dropboxClient.files().uploadBuilder("/RandomStudent2_Dropbox_BACKUP.rsf").withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
            } catch (DbxException | IOException ignored) {
            }

            return 0L;
        }

        protected void onBackupUploaded(Long result) {
            showStatusMessage("Backup file saved to Dropbox");
        }

        @Override
        protected void onPostExecute(Long result) {
            onBackupUploaded(result);
        }
    }
}
