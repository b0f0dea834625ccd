package com.apps.ips.randomstudent2trial;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import com.apps.ips.pdfkit.o;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class RandomStudent extends Activity implements SensorEventListener, TextToSpeech.OnInitListener {
    TextView[] indexCells;
    TextView[][] absenceViews;
    TextView[] percentLabels;
    final int pageSize;
    final int layoutResId;
    int rowHeight;
    int fontSize;
    int periodCount;
    public String[] lastNames;
    public String[] firstNames;
    public String[] phoneticLastNames;
    public String[] phoneticFirstNames;
    String[] classNames;
    public String[] attendance;
    int[] correctCounts;
    int[] incorrectCounts;
    boolean firstRun;
    int firstRunDialogState;
    public int[] timesCalled;
    public int currentPeriod;
    public int studentCount;
    String emailAddress;
    String firstName;
    String lastName;
    String orientation;
    public String cachedSortKey;
    boolean hintsShown = false;
    float speechRate;
    double tabletSpacing;
    String deviceType;
    boolean licenseValid;
    long expiryMillis = 1530342000000L;
    int daysLeft;
    boolean isDemo = true;
    String loginProvider = "Google";
    boolean randomVoiceEnabled;
    boolean advancedMode;
    boolean dataLoaded;
    boolean firstNameFirst;
    boolean trackResponses;
    boolean speakFirstNameOnly;
    private TextToSpeech tts;
    TextView statusView;
    public int visibleRows;
    TextView periodLabel;
    TextView countView;
    boolean classroomReady;
    Classroom classroomService;
    boolean validationFlag;
    int privateMode = 0;
    GoogleAccountCredential googleCredential;
    final HttpTransport httpTransport;
    final JsonFactory jsonFactory;
    /**
     * Classroom access is read-only for rosters and courses, plus profile emails and photos.
     */
    private static final String[] classroomScopes = {
            "https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos"};
    DbxClientV2 dropboxClient;
    String dropboxAccessToken;
    private static String dropboxAppKey;
    int selectedIndex = 0;
    o pickerState;
    o helveticaFont;
    String lastMessage;
    int requestCode = 57;
    String accountName;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    public int screenWidth;

    /**
     * Uploads the local Dropbox backup file in the background and reports back on the main thread.
     */
    private class DropboxBackupTask extends AsyncTask<String, Void, Long> {

        @Override
        protected Long doInBackground(String... params) {
            return uploadBackup(params);
        }

        protected Long uploadBackup(String... params) {
            String localFile = Environment.getExternalStorageDirectory().toString();
            String fileIn = localFile + "/RandomStudent2/RandomStudent2_ToDropbox_BACKUP.rsf";
            File file = new File(fileIn);
            FileInputStream inputStream;
            try {
                inputStream = new FileInputStream(file);
                // OVERWRITE replaces the single backup file in Dropbox on every upload.
                dropboxClient.files().uploadBuilder("/RandomStudent2_Dropbox_BACKUP.rsf")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException e1) {
            }
            // The return value is not used; onPostExecute shows its message whatever the upload
            // did.
            return 0L;
        }

        // This method executes in the UI thread, i.e., the app's main thread.
        @Override
        protected void onPostExecute(Long result) {
            showMessage("Backup file saved to Dropbox");
        }
    }

    protected void onStart() {
        super.onStart();
        accountName = prefs.getString("accountName", null);
        // Initialize credentials and service object.
        googleCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(classroomScopes))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(accountName);
        // The Classroom service is built only when an account name was saved. Otherwise
        // classroomReady stays false and classroomService is not assigned.
        if (googleCredential.getSelectedAccountName() == null) classroomReady = false;
        else {
            classroomService = new Classroom.Builder(httpTransport, jsonFactory, googleCredential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
            classroomReady = true;
        }
        periodCount = prefs.getInt("numberClassesVisible", 10);
        loadClassNames();
        // The license is checked only for a non-demo Google login, and only when it is not valid
        // or 7 or fewer days are left.
        if (!isDemo && loginProvider.equals("Google")) if (!licenseValid || daysLeft <= 7) validateLicense();
        firstRunDialogState = prefs.getInt("firstRunDialog", 1);
        orientation = prefs.getString("orientation", "portrait");
        currentPeriod = prefs.getInt("currentPeriod", 0);
        // currentPeriod indexes classNames, so loadClassNames must run first.
        periodLabel.setText(classNames[currentPeriod]);
        //Put Lite settings here
        boolean liteFirstTime = prefs.getBoolean("liteFirstTime", true);
        if (isDemo && liteFirstTime) {
            prefsEditor.putString("cn"," ,,,,,,,,,,,,,,,,,,,,, ");
            prefsEditor.putInt("studentNumber0",8);
            prefsEditor.putString("names0",getString(R.string.DemoStudentNames));
            prefsEditor.putString("phoneticNames0",getString(R.string.DemoPhoneticNames));
            prefsEditor.putString("gender0"," ,male,female,female,female,male,male,female,male, ");
            prefsEditor.putString("t0",getString(R.string.DemoSelectedNumber));
            prefsEditor.putString("i0",getString(R.string.DemoIncorrectNumber));
            prefsEditor.putString("c0",getString(R.string.DemoCorrectNumber));
            prefsEditor.putString("a0"," ,P,P,P,P,P,P,P,P, ");
            // liteFirstTime is committed together with the demo roster, so seeding happens once.
            // If writing the photos fails below, it is not retried.
            prefsEditor.putBoolean("liteFirstTime",false);
            prefsEditor.commit();
            Drawable femaleDrawable2 = getResources().getDrawable(R.drawable.female1);Drawable femaleDrawable1 = getResources().getDrawable(R.drawable.female2);
            Drawable femaleDrawable4 = getResources().getDrawable(R.drawable.female3);Drawable femaleDrawable3 = getResources().getDrawable(R.drawable.female4);
            Drawable maleDrawable6 = getResources().getDrawable(R.drawable.male1);Drawable maleDrawable8 = getResources().getDrawable(R.drawable.male2);
            Drawable maleDrawable5 = getResources().getDrawable(R.drawable.male3); Drawable maleDrawable7 = getResources().getDrawable(R.drawable.male4);
            // This order matches the "gender0" list written above: male, female, female, female,
            // male, male, female, male. Photo i belongs to demo student i.
            Bitmap[] maleFemaleBitmaps = {
                ((BitmapDrawable) maleDrawable6).getBitmap(), ((BitmapDrawable) femaleDrawable2).getBitmap(), ((BitmapDrawable) femaleDrawable1).getBitmap(),
                ((BitmapDrawable) femaleDrawable4).getBitmap(), ((BitmapDrawable) maleDrawable8).getBitmap(), ((BitmapDrawable) maleDrawable5).getBitmap(),
                ((BitmapDrawable) femaleDrawable3).getBitmap(), ((BitmapDrawable) maleDrawable7).getBitmap()};
            String[] demoNames = getString(R.string.DemoStudentNames).split(",");
            File file;
            String root = Environment.getExternalStorageDirectory().toString();
            try{
                Intent rescanIntent;
                FileOutputStream outputStream;
                rescanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                for (int i = 0; i<8; i++){
                    // Student i's name pair sits at entries 2i+1 and 2i+2, and entry 0 is skipped.
                    // Each photo is saved as First_Last.jpg under the Photos folder.
                    file = new File(root + "/RandomStudent2/Photos/" + demoNames[(i*2 + 1)] + "_" + demoNames[(i*2 + 2)] + ".jpg");
                    outputStream = new FileOutputStream(file);
                    maleFemaleBitmaps[i].compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    //need to do a media scan here...so you do not have to restart the app for the file to show up
                    rescanIntent.setData(Uri.fromFile(file));sendBroadcast(rescanIntent);
                }
            }
            catch (Exception e){e.printStackTrace();}
        }
        applyOrientation();
        loadPreferences();
        reloadPeriod();
    }

    /**
     * A dialog list adapter that puts an icon from icons beside each item at the app's font size.
     */
    public class IconArrayAdapter extends ArrayAdapter<String> {
        private List<Integer> iconIds;

        public IconArrayAdapter(Context context, String[] items, Integer[] icons) {
            super(context, android.R.layout.select_dialog_item, items);
            this.iconIds = Arrays.asList(icons);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            // setTextSize takes scaled pixels here, so the list items are 2 sp larger than the app
            // font.
            tv.setTextSize(fontSize + 2);
            tv.setTextColor(Color.BLACK);
            // The icon goes on the left. icons must have at least as many entries as items, or
            // get(position) fails.
            tv.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);
            // 12 dp is converted to pixels for this screen's density.
            tv.setCompoundDrawablePadding((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));
            return v;
        }
    }

    /**
     * Picks any student except those marked "UA", with repeats allowed. It shows and scrolls to
     * that student, raises their call count and can speak their name.
     */
    public void pickRandomStudent() {
        cachedSortKey = prefs.getString("defaultRandomStudentMessage", "");
        if (studentCount == 0) {
            showMessage(getString(R.string.NoStudentsAddedYet));
            return;
        }
        Random r = new Random();
        // The index is drawn from 0 to studentCount - 1, so studentCount must not exceed the
        // length of the name arrays.
        int selectedIndex = r.nextInt(studentCount);
        String firstName = firstNames[selectedIndex];
        String lastName = lastNames[selectedIndex];
        // A student marked "UA" is never shown; the method draws again instead.
        if(attendance[selectedIndex].equals("UA")) pickRandomStudent();
        else {
            showStudentDialog(firstName, lastName, selectedIndex);
            scrollToRow(selectedIndex);
            timesCalled[selectedIndex]++;
            indexCells[selectedIndex].setText(timesCalled[selectedIndex]+"");
            int found = -1;
            String phoneticFirstName;
            String phoneticLastName;
            // The phonetic spelling comes from the last row with the same full name. With
            // duplicate names, that may be a different row from the one that was counted.
            for (int i = 0; i<studentCount; i++) {
                if (firstName.equals(firstNames[i]) && lastName.equals(lastNames[i])) found = i;
            }
            if (found == -1){
                pickRandomStudent();
            }
            else {
                if (randomVoiceEnabled) {
                    phoneticFirstName = phoneticFirstNames[found];
                    if(!(phoneticFirstName.trim()).equals("")) {
                        firstName = phoneticFirstName;
                    }
                    phoneticLastName = phoneticLastNames[found];
                    if(!(phoneticLastName.trim()).equals("")) {
                        lastName = phoneticLastName;
                    }
                    if (tts!=null) {
                        if (!speakFirstNameOnly) {
                            // QUEUE_ADD lets a new name wait behind speech already playing instead
                            // of cutting it off. The configured message is spoken after the name.
                            tts.speak(firstName + " " + lastName + " " + cachedSortKey, TextToSpeech.QUEUE_ADD, null);
                        } else {
                            tts.speak(firstName + " " + cachedSortKey, TextToSpeech.QUEUE_ADD, null);
                        }
                    }
                }
            }
        }
    }
    /**
     * Picks at random among students not yet called in this round. Each pick is recorded so that
     * nobody repeats until everyone eligible has been called.
     */
    public void pickNextUncalledStudent() {
        cachedSortKey = prefs.getString("defaultRandomStudentMessage", "");
        int period = currentPeriod;
        // Called names are stored per period as " ,first,last,first,last, ", with a blank entry at
        // each end. For example, " ,Ann,Lee,Bo,Kim, " splits into six parts, so two names are
        // recorded. The default " , " splits into two blanks, which means no one has been called
        // yet.
        String saved = prefs.getString("namesCalled" + period, " , ");
        String[] parts = saved.split(",");
        // Each row holds first, last, phonetic first and phonetic last for one uncalled student.
        // It has room for 200 rows, so a period's roster has to stay within that.
        String[][] newStudentsInPeriod = new String[200][4];
        // savedLength is the number of first/last pairs between the two blank ends. (6 - 2) / 2 =
        // 2 for two recorded names, and (2 - 2) / 2 = 0 for the empty list.
        int newStudentsInPeriodSize = 0; int savedLength = (parts.length-2)/2; boolean exists = false;
        for (int i = 0; i<studentCount; i++) {
            for (int j = 0; j<savedLength; j++) {
            if (firstNames[i].equals(parts[j*2+1]) && lastNames[i].equals(parts[j*2+2])) exists=true;
            }
            // A student is eligible only if not yet on the called list and not marked "UA". The
            // same full-name match used here decides who counts as called.
            if (!exists) {
                if(!attendance[i].equals("UA")) {
                    newStudentsInPeriod[newStudentsInPeriodSize][0] = firstNames[i];
                    newStudentsInPeriod[newStudentsInPeriodSize][1] = lastNames[i];
                    newStudentsInPeriod[newStudentsInPeriodSize][2] = phoneticFirstNames[i];
                    newStudentsInPeriod[newStudentsInPeriodSize][3] = phoneticLastNames[i];
                    newStudentsInPeriodSize++;
                }
            }
            exists = false;
        }
        // Every eligible student has been called, so the period's list is cleared and the pick is
        // retried on the fresh round.
        if (newStudentsInPeriodSize == 0) {
            prefsEditor.putString("namesCalled" + period , " , ");
            prefsEditor.commit();
            pickNextUncalledStudent();
            return;
        }
        Random r = new Random();
        int selectedIndex = r.nextInt(newStudentsInPeriodSize);
        String firstName = newStudentsInPeriod[selectedIndex][0];
        String lastName = newStudentsInPeriod[selectedIndex][1];
        // If this pick was the last uncalled student, the list is cleared instead of extended, so
        // the next call starts a fresh round with everyone eligible.
        if (newStudentsInPeriodSize != 1) {
            String buildToWrite = " ,";
            for (int i = 0; i<savedLength; i++) {
                buildToWrite += parts[(i*2)+1] + ",";
                buildToWrite += parts[(i*2)+2] + ",";
            }buildToWrite += firstName + "," + lastName + ", ";
            prefsEditor.putString("namesCalled" + period, buildToWrite); prefsEditor.commit();
            // Shows the size minus one, because the student just picked is now on the called list.
            statusView.setText("  " + (newStudentsInPeriodSize-1) + getString(R.string.Remaining));
        }
        else {
            prefsEditor.putString("namesCalled" + period , " , "); prefsEditor.commit();
            updateRemainingCount();
        }
        String phoneticFirstName;
        String phoneticLastName;
        phoneticFirstName = newStudentsInPeriod[selectedIndex][2];
        // A blank phonetic spelling falls back to the written name, so speech always has something
        // to say.
        if((phoneticFirstName.trim()).equals("")) phoneticFirstName = firstName;
        phoneticLastName = newStudentsInPeriod[selectedIndex][3];
        if((phoneticLastName.trim()).equals("")) phoneticLastName = lastName;
        if (randomVoiceEnabled) {
            if (tts!=null) {
                if (!speakFirstNameOnly) {
                    tts.speak(phoneticFirstName + " " + phoneticLastName + " " + cachedSortKey, TextToSpeech.QUEUE_ADD, null);
                } else {
                    tts.speak(phoneticFirstName + " " + cachedSortKey, TextToSpeech.QUEUE_ADD, null);
                }
            }
        }
        int calledIndex = 0;
        // The pick is mapped back to roster rows by full name. If two rows share a name, both get
        // their count raised and the dialog uses the last one. calledIndex stays 0 if nothing
        // matches.
        for (int j = 0; j<(studentCount); j++) {
            if ((firstName.equals(firstNames[j])) && (lastName.equals(lastNames[j]))) {
                timesCalled[j]++;
                indexCells[j].setText(timesCalled[j]+"");
                calledIndex = j;
            }
        }
        showStudentDialog(firstName, lastName, calledIndex);
        scrollToRow(calledIndex);
    }
    public void loadPreferences() {
        emailAddress = prefs.getString("GmailUserName", "");
        // The base font size follows the device class: 18 for large tablets, 16 for medium
        // tablets, 14 otherwise.
        if(deviceType.equals("ltablet")) fontSize = 18;
        else if(deviceType.equals("mtablet")) fontSize = 16;
        else fontSize = 14;
        randomVoiceEnabled = prefs.getBoolean("randomVoiceEnabled", true);
        speechRate = prefs.getFloat("ttsSpeed", 1.0f);
        // The rate is applied only if speech is already set up.
        if (tts!=null) tts.setSpeechRate(speechRate);
        firstNameFirst = prefs.getBoolean("firstNameFirst", false);
        dataLoaded = prefs.getBoolean("shakeEnabled", false);
        advancedMode = prefs.getBoolean("resetListEnabled", false);
        speakFirstNameOnly = prefs.getBoolean("speakFirstNameOnly", false);
        trackResponses = prefs.getBoolean("trackResponses", true);
    }
    public void showResetListDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ResetRandomList));
        builder.setMessage(getString(R.string.ResetListMessage));
        builder.setNeutralButton(getString(R.string.Reset), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resetCalledList();
                refreshRowStyles();
            }
        });
        builder.show();
    }
    public void showSaveDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence[] items = {getString(R.string.SaveToDevice), getString(R.string.SaveToEmail), getString(R.string.SaveToDropbox)};
        builder.setTitle(getString(R.string.SaveHeader));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // State is saved before any option, so backups and imports start from what is on
                // screen.
                saveState();
                if (which == 0) {
                    promptBackupFileName("no email");
                }
                if (which == 1) {
                    promptBackupFileName("email");
                }
                if (which == 2) {
                    if (isNetworkAvailable()) {
                        if (dropboxAccessToken == null){
                            // Without a token, only the Dropbox sign-in starts; nothing is
                            // uploaded until the option is chosen again.
                            Auth.startOAuth2Authentication(RandomStudent.this, dropboxAppKey);
                        } else {
                            String fileOut = Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/" +
                                    "RandomStudent2_ToDropbox_BACKUP.rsf";
                            // The backup is first exported to this fixed local file, and only then
                            // is the task started, because the task uploads exactly that file.
                            exportBackup("no email", fileOut);
                            // The arguments are not read by the upload.
                            new DropboxBackupTask().execute("hi", null, null);
                        }
                    }
                    else {showMessage("Network currently unavailable"); return;}
                }
            }
        });
        builder.show();
    }
    public void showImportDialog2(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence[] items = {getString(R.string.ImportBackup), getString(R.string.fromAutobackup),
                getString(R.string.ImportBackupFromDropbox)};
        builder.setTitle(getString(R.string.ImportHeader));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveState();
                if (which == 0) {
                    chooseBackupFile("/RandomStudent2/UserBackup/");
                }
                if (which == 1) {
                    chooseBackupFile("/RandomStudent2/AutoBackup/");
                }
                if (which == 2) {
                    if (isNetworkAvailable()) {
                        if (dropboxAccessToken == null){
                            Auth.startOAuth2Authentication(RandomStudent.this, dropboxAppKey);
                        } else {
                            new BackgroundLoader().execute(new String[]{"hi", null, null});
                        }
                    }
                    else {
                        showMessage(getString(R.string.NetworkUnavailable));
                        return;}
                }
            }
        });
        builder.show();
    }
    public void showSortDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence[] options;
        // The percent option exists only when responses are tracked, so the position of an item
        // differs between the two lists. The handler therefore matches on the label rather than on
        // which.
        if (trackResponses) {
            options = new CharSequence[]{getString(R.string.SortByFirstName),
                    getString(R.string.SortByLastName), getString(R.string.SortByAbsences),
                    getString(R.string.SortByPercent), getString(R.string.SortByNumberTimesCalled)};
        } else {
            options = new CharSequence[]{getString(R.string.SortByFirstName),
                    getString(R.string.SortByLastName), getString(R.string.SortByAbsences),
                    getString(R.string.SortByNumberTimesCalled)};
        }
        builder.setTitle(getString(R.string.SelectSortingOption));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which] == getString(R.string.SortByFirstName)){
                    sortStudents();
                }
                if (options[which] == getString(R.string.SortByLastName)){
                    sortByLastName();
                }
                if (options[which] == getString(R.string.SortByAbsences)){
                    sortBySortKey();
                }
                if (options[which] == getString(R.string.SortByPercent)){
                    sortByPercentage();
                }
                if (options[which] == getString(R.string.SortByNumberTimesCalled)){
                    sortByScore();
                }
                refreshRowStyles();
            }
        });
        builder.show();
    }
    public void resetCalledList(){
        int period = currentPeriod;
        prefsEditor.putString("namesCalled" + period , " , ");
        prefsEditor.commit();
        updateRemainingCount();
    }
    public void showResetAttendanceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.ResetAttendance));
        builder.setPositiveButton(getString(R.string.Reset), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Every student is marked present again before saving and reloading the period.
                for (int i = 0; i<studentCount; i++){
                    attendance[i] = "P";
                }
                saveState();
                reloadPeriod();
                updateRemainingCount();
                refreshRowStyles();
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }
    public void showResetTrackingDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ResetTracking));
        builder.setPositiveButton(getString(R.string.Reset), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i<studentCount; i++){
                    timesCalled[i] = 0;
                    indexCells[i].setText("0");
                    // Correct and incorrect counts, along with their cells, are cleared only while
                    // responses are tracked. Call counts are always cleared.
                    if (trackResponses) {
                        correctCounts[i] = 0;
                        incorrectCounts[i] = 0;
                        absenceViews[i][0].setText("0");
                        absenceViews[i][1].setText("0");
                        percentLabels[i].setText("");
                    }
                }
                saveState();
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }
    public void applyOrientation() {
        if (orientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (orientation.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            // Any stored value other than "portrait" or "landscape" lets the sensor decide.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }
}
