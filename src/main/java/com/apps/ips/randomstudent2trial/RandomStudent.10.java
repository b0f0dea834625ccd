package com.apps.ips.randomstudent2trial;
import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The activity serves as its own sensor listener and Text-To-Speech init listener. onInit uses the
 * tts field, so tts must be assigned before the engine reports its status.
 */
public class RandomStudent extends Activity  implements SensorEventListener, TextToSpeech.OnInitListener {

    //Variables and constants
    String loginProvider = "Google";
    String lastMessage;
    String className;
    String groupOneNames;
    boolean randomVoiceEnabled;
    boolean advancedMode;
    boolean dataLoaded;
    int fontSize;
    double savedScale;
    float density;
    int rowHeight;
    int screenHeight;
    double tabletSpacing;
    String deviceType;
    private TextToSpeech tts;
    boolean speakFirstNameOnly;
    public int presentCount;
    public int periodCount;
    public int currentPeriod;
    int firstRunDialogState;
    public String[] classNames;
    public String[] firstNames;
    public String[] lastNames;
    public String[] attendance;
    public String[] phoneticFirstNames;
    public String[] phoneticLastNames;
    public int studentCount;
    boolean isDemo = true;

    boolean licenseValid;
    int daysLeft;
    int daysLeft2;
    boolean isOfficialPackage;
    boolean isTrialActive;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean isSharing;
    /**
     * This is not a permission request code. onResume compares the stored "firstRunDialog" value
     * against it, so any saved value below 57 opens WhatsNew once and is then raised to 57.
     * Raising this number shows that dialog again to every existing user.
     */
    int requestCode = 57;

    int selectedIndex = 0;

    Bitmap logoBitmap;
    String dropboxAccessToken;
    DbxClientV2 dropboxClient;

    LinearLayout container;
    TextView titleView;
    boolean hintsShown = false;



    public class IconArrayAdapter extends ArrayAdapter<String> {

        private List<Integer> iconIds;

        /**
         * Labels and icons are paired by position. iconIds needs at least as many entries as
         * labels, or getView throws for the extra rows.
         */
        public IconArrayAdapter(final Context context, final String[] labels, final Integer[] iconIds) {
            super(context, android.R.layout.select_dialog_item, labels);
            this.iconIds = Arrays.asList(iconIds);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // setTextSize without a unit takes sp, so rows are two sp larger than fontSize.
            textView.setTextSize(fontSize + 2);
            textView.setTextColor(Color.BLACK);
            textView.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);
            // 12 dp is converted to pixels for the current display, e.g. 24 px at density 2.0.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext()
                            .getResources().getDisplayMetrics()));
            return view;
        }
    }





    // Uploads the local backup file to Dropbox
    private class DropboxBackupTask extends AsyncTask<String, Void, Long> {

        @Override
        protected Long doInBackground(String... urls) {

            String root = Environment.getExternalStorageDirectory().toString();
            File file = new File(root + "/RandomStudent2/RandomStudent2_ToDropbox_BACKUP.rsf");//Get file path
            long result = 0;

                InputStream inputStream;

                try {
                    inputStream = new FileInputStream(file);
                    // Uses dropboxClient, which onResume builds only when a token is stored.
                    // OVERWRITE replaces the remote file at this fixed path on every upload
                    // instead of adding a renamed copy.
                    dropboxClient.files().uploadBuilder("/RandomStudent2_Dropbox_BACKUP.rsf")
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(inputStream);
                }
                catch (DbxException | IOException e) {

                }

            return result;
        }

        protected void onBackupUploaded(Long result) {
            showMessageOnUiThread("Backup file saved to Dropbox");
        }

        @Override
        protected void onPostExecute(Long result) {
            onBackupUploaded(result);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        String currentPhoneLanguage = ""+getResources().getConfiguration().locale;
        // Takes the language part of the locale string, e.g. "en_US" gives "en". A locale string
        // shorter than two characters makes substring throw.
        String languageChoice = currentPhoneLanguage.substring(0, 2);
        MenuItem newAppItem = menu.findItem(R.id.NewVersion);
        MenuItem newAppItemTwo = menu.findItem(R.id.TryNewVersion);

        // The same language, store and API 21 test guards the new-version notification in
        // onResume. Keep the two in step so the menu entries match the notification.
        if (((languageChoice.equals("en")) && (loginProvider.equals("Google"))) || ((languageChoice.equals("es")) && (loginProvider.equals("Google")))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                newAppItem.setVisible(true);
                newAppItemTwo.setVisible(true);

            }
            else {
                newAppItem.setVisible(false);
                newAppItemTwo.setVisible(false);
            }
        }
        else {
            newAppItem.setVisible(false);
            newAppItemTwo.setVisible(false);
        }
        // The iOS link is shown only when loginProvider is "Google".
        if (!loginProvider.equals("Google")) {
            MenuItem iOS = menu.findItem(R.id.iOS);
            iOS.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //***************SHUT DOWN TextToSpeech************************
        // Don't forget to shutdown tts!
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }



        // The auto-backup name joins the year, the month abbreviated in the default locale, and
        // the day of the month. Every destroy on the same day therefore yields the same name, but
        // a change of default locale changes the month part.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DATE);
        Date date = new Date(System.currentTimeMillis());    // given date
        SimpleDateFormat sdf = new SimpleDateFormat("MMM",Locale.getDefault());
        String month = sdf.format(date);

        String backupFilename = "RandomStudent2_" + year + "-" + month + "-" + day + "_AutoBackup.rsf";

        String root = Environment.getExternalStorageDirectory().toString();
        File file = new File(root + "/RandomStudent2/AutoBackup/"+backupFilename);//Get file path

        exportBackup("noEmail",file.getPath());

    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) { //Checks to see if the speech engine is OK
            try {
                int result = tts.setLanguage(Locale.getDefault());

                // If the default locale has no voice data or is unsupported, falls back to US
                // English and tells the user.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setLanguage(Locale.US);
                    showMessageOnUiThread("Text-To-Speech language not supported");
                }
                else {
                    // Otherwise reapplies the engine's own default: the default voice's locale on
                    // API 21+, the default language on API 18+, and the current language below
                    // that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        tts.setLanguage(tts.getDefaultVoice().getLocale());
                    }
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        tts.setLanguage(tts.getDefaultLanguage());
                    }
                    else {
                        tts.setLanguage(tts.getLanguage());
                    }
                }

            } catch (Exception e) {
                try {
                    tts.setLanguage(Locale.US);
                } catch (Exception e2) {
                }
            }


        } else if (status == TextToSpeech.ERROR) {
            showMessageOnUiThread("Error occurred while initializing Text-To-Speech engine");
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id; //Create integer to store menu item id
        AlertDialog.Builder builder;
        id = item.getItemId(); //Get id of menu item that was selected

        //Switch case for menu item selected
        switch (id) {
            case R.id.Settings:

                Intent SettingsIntent = new Intent(this, SettingsMain.class);
                //Pass this scale value to the Settings activity
                SettingsIntent.putExtra("scale", density);
                SettingsIntent.putExtra("tabletSpacing", tabletSpacing);
                SettingsIntent.putExtra("fontSize", fontSize);
                SettingsIntent.putExtra("deviceType", deviceType);
                SettingsIntent.putExtra("defaultLanguage", className);
                SettingsIntent.putExtra("market",loginProvider);

                startActivity(SettingsIntent);
                break;

            case R.id.About:

                String deviceProduct = "" + Build.PRODUCT;//Get device product
                String deviceModel = "" + Build.MODEL;//Get device model
                DecimalFormat df2 = new DecimalFormat("#.##");
                // "#.##" keeps at most two decimals and drops trailing zeros, e.g. 9.876 becomes
                // "9.88" and 7.0 becomes "7".
                String diagonalDisplaySizeString = df2.format(savedScale);
                String DensityX = "" + getResources().getDisplayMetrics().xdpi;
                String DensityY = "" + getResources().getDisplayMetrics().ydpi;
                String message = "Product: " + deviceProduct + "\nModel: " + deviceModel + "\nScreen Size: " + diagonalDisplaySizeString + "\nX dpi: " + DensityX + "\nY dpi: " + DensityY + "\nScale: " + density;

                final SpannableString s = new SpannableString(message);
                Linkify.addLinks(s, Linkify.ALL);

                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.AboutVersion));//Set the title
                builder.setPositiveButton(getString(R.string.Exit), null);//Since the listener is null, the dialog will just close when the user clicks this button.
                builder.setCancelable(true);//Allow the user to cancel out of the window
                builder.setView(createLinkedTextView(message));// Create the alert  with the message hyperlinked
                builder.create().show();// Create the alert dialog using the builder class
                break;

            case R.id.HelpFile:
                Uri HelpFile = Uri.parse("https://help.example/random-student/help");
                Intent HelpFileView = new Intent(Intent.ACTION_VIEW, HelpFile);
                startActivity(HelpFileView);
                break;

            case R.id.Groups:


                Intent GroupsMode = new Intent(this, groupUI.class);

                boolean groupTest = true;

                // groupTest stays true only when none of the first studentCount entries is "P".
                // attendance must hold at least studentCount entries.
                for (int i = 0; i < studentCount; i++) {
                    if (attendance[i].equals("P")) {
                        groupTest = false;
                    }
                }

                if (studentCount == 0) {
                    showMessageOnUiThread(getString(R.string.NoStudentsAddedYet));
                } else if (groupTest == true) {
                    showMessageOnUiThread(getString(R.string.GroupAllAbsent));
                } else {

                    //Pass data to the group selection activity
                    GroupsMode.putExtra("currentPeriod", currentPeriod);
                    GroupsMode.putExtra("studentNumber", studentCount);
                    GroupsMode.putExtra("randomVoiceEnabled", randomVoiceEnabled);
                    GroupsMode.putExtra("fontSize", fontSize);
                    GroupsMode.putExtra("tabletSpacing", tabletSpacing);
                    GroupsMode.putExtra("scale", density);
                    GroupsMode.putExtra("deviceType", deviceType);
                    GroupsMode.putExtra("speakFirstNameOnly", speakFirstNameOnly);
                    GroupsMode.putExtra("lite", isDemo);
                    // Groups opens only when isOfficialPackage is true. Otherwise this branch
                    // starts nothing.
                    if (isOfficialPackage == true) {
                        if (isTrialActive == true) {
                            // The warning under 5 days does not block anything. The activity still
                            // starts below unless the license check fails.
                            if (daysLeft2 < 5) {
                                showMessageOnUiThread(getString(R.string.UpdateAppMessage) + " " + daysLeft2 + " " + getString(R.string.DaysText));
                            }
                            // The license dialog appears only when the license is invalid and
                            // daysLeft is negative. A valid license or a daysLeft of zero or more
                            // opens Groups.
                            if ((licenseValid == false) && (daysLeft < 0)) {

                                showLicenseDialog();
                            }

                            else {
                                startActivity(GroupsMode);
                            }
                        } else {//License not valid
                            showMessageOnUiThread(getString(R.string.UpdateAppMessageExpired));
                        }
                    }



                }

                break;


            case R.id.TryApps:
                Intent TryAppsUI = new Intent(this, OtherApps.class);
                TryAppsUI.putExtra("market",loginProvider);
                startActivity(TryAppsUI);
                break;

            case R.id.FeedbackForm:
                Uri webpage = Uri.parse("https://feedback.example/random-student/form");
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webIntent);
                break;

            case R.id.EmailDeveloper:
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                String[] recipients = {"developer@mail.example"};
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
                //set the subject of the email
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Regarding Random Student");
                //set the intent type to be an email
                emailIntent.setType("plain/text");
                //Start the intent
                startActivity(emailIntent);


                break;

            //If the user chooses to view the whats new dialog
            case R.id.WhatsNew:
                Intent MoreAppInfo = new Intent(this, WhatsNew.class);
                MoreAppInfo.putExtra("lite", isDemo);
                MoreAppInfo.putExtra("deviceType", deviceType);

                startActivity(MoreAppInfo);
                break;

            case R.id.Hints:

                // The Hints item toggles. The first tap shows the hints and the next hides
                // container. hintsShown is shared with the first-run check in onResume, so hints
                // are not shown twice.
                if (!hintsShown) {
                    showHints();
                    hintsShown = true;
                }
                else {
                    container.setVisibility(View.GONE);
                    hintsShown = false;
                }
                break;

            case R.id.PDF:


                // Below API 23 the storage permission is granted at install, so the export runs
                // directly.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    exportPdf();
                }

                else {
                    if (ContextCompat.checkSelfPermission(RandomStudent.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        exportPdf();
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(RandomStudent.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            confirmPdfPermission();
                        }
                        else {
                            // 108 must match the case in onRequestPermissionsResult that calls
                            // exportPdf once permission is granted.
                            ActivityCompat.requestPermissions(RandomStudent.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    108);
                        }
                    }
                }

                break;


            case R.id.Share:
                shareApp();


                break;

            case R.id.iOS:
                Uri iOSItunes = Uri.parse("https://itunes.apple.com/us/app/random-student-for-teachers/id960385220?mt=8");
                Intent iOSIntent = new Intent(Intent.ACTION_VIEW, iOSItunes);
                startActivity(iOSIntent);
                break;

            //Link to the google play store
            case R.id.NewVersion:
                //Open the new app in the store
                Uri appInstall = Uri.parse("market://details?id=com.apps.ips.randomstudent3");
                Intent appViewMore = new Intent(Intent.ACTION_VIEW, appInstall);
                startActivity(appViewMore);
                break;

            case R.id.TryNewVersion:
                Uri DEV = Uri.parse("market://details?id=com.apps.ips.randomstudent3");
                Intent DEVapps = new Intent(Intent.ACTION_VIEW, DEV);
                startActivity(DEVapps);
                break;

            //Rate the app
            case R.id.RateApp:
                String appName = "";
                    if (loginProvider.equals("Nook")) {
                        Intent rateNook = new Intent();
                        rateNook.setAction("com.bn.sdk.shop.details");
                        rateNook.putExtra("product_details_ean", "2940147212554");
                        startActivity(rateNook);
                    }
                    else if (isDemo) {
                        if (loginProvider.equals("Google")) {

                        }
                        else if (loginProvider.equals("Amazon")) {

                        }
                        else if ((loginProvider.equals("SS")) || (loginProvider.equals("SSTrial"))) {
                            Uri DetailURI = Uri.parse("samsungapps://ProductDetail/com.apps.ips.randomstudent2trial");
                            Intent detailsIntent = new Intent(Intent.ACTION_VIEW, DetailURI);
                            startActivity((detailsIntent));
                        }
                    }
                    else {
                        if (loginProvider.equals("Google")) {
                            appName = "market://details?id=com.apps.ips.randomstudent2";

                        }
                        else if (loginProvider.equals("Amazon")) {
                            appName = "amzn://apps/android?p=com.apps.ips.randomstudent2";

                        }
                        else if (loginProvider.equals("SS")) {
                            appName = "samsungapps://ProductDetail/com.apps.ips.randomstudent2";
                        }
                        Uri App = Uri.parse(appName);
                        Intent appIntent = new Intent(Intent.ACTION_VIEW, App);
                        startActivity(appIntent);
                    }

                break;

        }//Close the switch statement
        return super.onOptionsItemSelected(item);
    }




    @Override
    protected void onPause() {
        super.onPause();//Run onPause from parent class
        // State is saved on every pause, and onPause always runs before onDestroy.
        saveState();

    }//Close Onpause

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putString("MyString", "Welcome back to Android");
        super.onSaveInstanceState(savedInstanceState);
    }


    //WHAT TO DO WHEN PERMISSION HAS BEEN GRANTED OR DENIED

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        Intent csvViewIntent;

        switch (requestCode) {
            case 108: {

                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    exportPdf();
                } else {

                    showPdfPermissionDialog();


                }
                break;
            }

            case 104: {

                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    onWritePermissionGranted();
                } else {


                    showWritePermissionDialog();


                }
                break;
            }

            case 105: {

                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    onReadPermissionGranted();
                } else {


                    showReadPermissionDialog();

                }
                break;
            }//Close case

            case 106: {

                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    collapseCard();
                    csvViewIntent = new Intent(this, ImportCSVView.class);
                    //Pass data into the activity as well
                    csvViewIntent.putExtra("tabletSpacing", tabletSpacing);
                    csvViewIntent.putExtra("fontSize", fontSize);
                    csvViewIntent.putExtra("deviceType", deviceType);
                    csvViewIntent.putExtra("scale", density);
                    csvViewIntent.putExtra("currentPeriod", currentPeriod);
                    csvViewIntent.putExtra("currentStudentNumber", studentCount);
                    csvViewIntent.putExtra("lite", isDemo);
                    // currentPeriod must be a valid index into classNames.
                    csvViewIntent.putExtra("className", classNames[currentPeriod]);
                    startActivity(csvViewIntent);

                } else {


                    showImportCsvPermissionDialog();

                }
                break;
            }//Close case

            case 107: {

                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    showPhotoOptions(selectedIndex);
                } else {


                    showPhotosPermissionDialog();

                }
                break;
            }

        }//Close switch
    }//Close method


    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the options menu on each resume, so the language and store test in
        // onCreateOptionsMenu runs again after a locale change.
        invalidateOptionsMenu();


        // prefs and prefsEditor must already be set when onResume runs. With no stored token
        // connectDropbox is started. Otherwise a client is built here, which DropboxBackupTask
        // relies on.
        dropboxAccessToken = prefs.getString("DropboxToken", null);
        if (dropboxAccessToken == null) {
            connectDropbox();
        }

        else {

            // Create Dropbox client

            DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro2");
            dropboxClient = new DbxClientV2(config, dropboxAccessToken);
        }


        isSharing = prefs.getBoolean("restart",false);
        if (isSharing == true) {
            //Restart the activity
            prefsEditor.putBoolean("restart", false);
            prefsEditor.commit();
            Intent intent = getIntent();
            // finish() does not end this method. reloadPeriod, the first-run checks and the count
            // update below still run on this finishing instance.
            finish();
            startActivity(intent);

        }


        reloadPeriod();

        updateStudentViews();


        firstRunDialogState = prefs.getInt("firstRunDialog", 1);

        if (firstRunDialogState<requestCode) {

            //Language check here
            String currentPhoneLanguage = "" + getResources().getConfiguration().locale;
            String languageChoice = currentPhoneLanguage.substring(0, 2);

            if (((languageChoice.equals("en")) && (loginProvider.equals("Google"))) || ((languageChoice.equals("es")) && (loginProvider.equals("Google")))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Sending notification for API 21 or higher
                    showNewVersionNotification();
                }
            }

            Intent whatsNewDialog = new Intent(RandomStudent.this, WhatsNew.class);
            //Put the current first run state into the activity
            whatsNewDialog.putExtra("lite", isDemo);
            // The old stored value is passed before it is overwritten below, so WhatsNew receives
            // the value from before this visit. A fresh install passes the default of 1.
            whatsNewDialog.putExtra("firstRunNumber", firstRunDialogState);
            whatsNewDialog.putExtra("deviceType", deviceType);
            firstRunDialogState = requestCode;
            prefsEditor.putInt("firstRunDialog", firstRunDialogState);
            prefsEditor.commit();

            startActivity(whatsNewDialog);
        }

        // "firstTimeRun" defaults to false, so hints open automatically only on the first resume.
        // The flag is committed before they are shown.
        boolean firstTimeRun = prefs.getBoolean("firstTimeRun", false);

        if (!firstTimeRun) {
            prefsEditor.putBoolean("firstTimeRun", true);
            prefsEditor.commit();
            if (!hintsShown) {
                hintsShown = true;
                showHints();
            }
        }

        updateRemainingCount();

    }//Close on resume.

}//Close whole class
