package com.apps.ips.randomstudent2trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import com.samsung.zirconia.Zirconia;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Per-student arrays and views are parallel and indexed 0 to studentCount-1. Loops run to
 * studentCount, so each must hold at least that many entries.
 */
public class RandomStudent extends Activity implements SensorEventListener, TextToSpeech.OnInitListener
{

    public int presentCount;
    public String cachedSortKey;
    double tabletSpacing;
    int fontSize;
    double savedScale;
    float density;
    boolean dataLoaded;
    int entryTotal;
    String emailAddress;
    boolean randomVoiceEnabled;
    boolean advancedMode;
    boolean featureEnabled;
    boolean firstNameFirst;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    Bitmap backgroundThumb;
    Bitmap absentBitmap;
    Bitmap photoBitmap;
    public int screenHeight;
    public int screenWidth;
    int thumbSize;
    int daysLeft;
    int daysLeft2;
    boolean isOfficialPackage;
    boolean isTrialActive;
    TextView periodLabel;
    String lastMessage;
    boolean initialized;
    String orientation;
    TextView statusLabel;
    int periodCount;
    String loginProvider = "Google";

    boolean isDemo = true;

    // trial expiry time in milliseconds
    long expiryMillis = 1530342000000L;
    int returnValue = 0;
    public int studentCount;
    final int maxStudents;
    final int maxClasses;
    final int layoutResId;

    String[] classNames;
    public int currentPeriod;
    public String[] firstNames;
    public String[] lastNames;
    int[] correctCounts;
    int[] incorrectCounts;
    public String[] attendance;
    TextView[][] absenceViews;
    TextView[] percentLabels;
    ImageView[] badgeIcons;
    TextView[] initialViews;
    ImageView[] photoImages;
    LinearLayout[] cardRows;


    // list adapter that shows an icon to the left of each item
    public class IconArrayAdapter extends ArrayAdapter<String>
    {
        private List<Integer> iconIds;

        /**
         * icons is parallel to items: the entry at a position is the start-side drawable for that
         * row, so it must be at least as long as items.
         */
        public IconArrayAdapter( Context context, String[] items, Integer[] icons )
        {
            super( context, android.R.layout.select_dialog_item, items );
            iconIds = Arrays.asList( icons );
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            View view = super.getView( position, convertView, parent );
            TextView textView = (TextView)view.findViewById( android.R.id.text1 );
            // Two units larger than the activity's fontSize.
            textView.setTextSize( fontSize + 2 );
            textView.setTextColor( Color.BLACK );
            // Resource id 0 leaves the top, end and bottom drawables empty.
            textView.setCompoundDrawablesWithIntrinsicBounds( iconIds.get( position ), 0, 0, 0 );
            // Converts 12dp to pixels, e.g. 24 px at density 2.0.
            textView.setCompoundDrawablePadding( (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 12.0F,
                    getContext().getResources().getDisplayMetrics() ) );
            return view;
        }
    }


    // uploads the backup file to Dropbox
    private class DropboxUploadTask extends AsyncTask<String, Void, Long>
    {
        @Override
        protected Long doInBackground( String... params )
        {
            String root = Environment.getExternalStorageDirectory().toString();
            File backupFile = new File( root + "/RandomStudent2/RandomStudent2_ToDropbox_BACKUP.rsf" );
            try
            {
                FileInputStream inputStream = new FileInputStream( backupFile );
                // OVERWRITE replaces any existing remote file at this path.
                dropboxClient.files().uploadBuilder( "/RandomStudent2_Dropbox_BACKUP.rsf" )
                        .withMode( WriteMode.OVERWRITE ).uploadAndFinish( inputStream );
            }
            catch (DbxException | IOException e)
            {
                // upload errors are ignored
            }
            // The result is always 0 and errors are swallowed, so onPostExecute runs whatever the
            // outcome.
            return 0L;
        }

        @Override
        protected void onPostExecute( Long result )
        {
            showMessage( "Backup file saved to Dropbox" );
        }
    }


    // create and show dialog that offers to reset ALL student data
    public void showResetDialog()
    {
        AlertDialog.Builder adb = new AlertDialog.Builder( this );
        adb.setMessage( getString( R.string.ResetResponseData ) );
        adb.setPositiveButton( getString( R.string.Reset ), new AlertDialog.OnClickListener()
        {

            // the reset code
            public void onClick( DialogInterface dialog, int which )
            {
                // The row views show incorrect counts in column 0 and correct counts in column 1.
                // The percentage is blanked, so colorScores afterwards paints it gray.
                for (int i = 0; i < studentCount; i++)
                {
                    correctCounts[i] = 0;
                    incorrectCounts[i] = 0;

                    absenceViews[i][0].setText( "" + incorrectCounts[i] );
                    absenceViews[i][1].setText( "" + correctCounts[i] );
                    percentLabels[i].setText( "" );

                }
                // Saved before recoloring so the stored counts match the cleared views.
                saveState();
                colorScores();
            }
        } );
        adb.setNegativeButton( getString( R.string.Cancel ), new AlertDialog.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int which )
            {

            }
        } );
        adb.show();
    }


    public void updateRemainingCount()
    {
        int remainingCount = 0;

        if (this.advancedMode)
        {
            // count the students not marked "UA"
            int notUnaccountedCount = 0;
            for (int i = 0; i < this.studentCount; i++)
            {
                if (!this.attendance[i].equals( "UA" ))
                {
                    notUnaccountedCount++;
                }
            }
            // In advanced mode no remaining count is shown, and the label is cleared.
            statusLabel.setText( "" );


        }
        else
        {
            int offset = this.currentPeriod;
            // Called names are stored as one comma string with a padding element at each end and
            // first/last pairs in between. For example, " ,Ann,Lee,Bo,Chan, " splits into 6 parts,
            // giving (6-2)/2 = 2 pairs. The padding spaces keep split from dropping empty trailing
            // fields. The default " , " gives 0 pairs.
            String[] namesCalled = this.prefs.getString( "namesCalled" + offset, " , " ).split( "," );
            int namesCalledCount = (namesCalled.length - 2) / 2;

            // Count number not marked "UA" and not yet called
            for (int i = 0; i < this.studentCount; i++)
            {
                boolean called = false;

                for (int j = 0; j < namesCalledCount; j++)
                {
                    // A student counts as called when both first and last name match a pair, so
                    // students sharing the same full name are all treated as called.
                    if (this.firstNames[i].equals( namesCalled[j * 2 + 1] ) && this.lastNames[i].equals( namesCalled[j * 2 + 2] ))
                        called = true;
                }
                // A student is still remaining only if not yet called and not marked "UA".
                if (!called && !this.attendance[i].equals( "UA" )) remainingCount++;
            }
            statusLabel.setText( "  " + remainingCount + getString( R.string.Remaining ) );
        }
    }



    // refresh names list
    public void refreshRowStyles()
    {
        // rows of present students get the normal style, all others the absent style
        for (int i = 0; i < this.studentCount; i++)
        {
            if (this.attendance[i].equals( "P" ))
            {
                cardRows[i].setBackgroundResource( R.drawable.border_bottom_grayline );
                badgeIcons[i].setImageBitmap( backgroundThumb );

            }
            else
            {
                cardRows[i].setBackgroundResource( R.drawable.border_bottom_grayline_absent );
                badgeIcons[i].setImageBitmap( absentBitmap );
            }
        }
        int offset = this.currentPeriod;
        String[] namesCalled = this.prefs.getString( "namesCalled" + offset, " , " ).split( "," );
        // Same stored format as in updateRemainingCount: a padding element at each end, with pair
        // j at indices 2j+1 and 2j+2.
        int namesCalledCount = (namesCalled.length - 2) / 2;

        // This pass must run after the attendance pass above, because it overrides rows of already
        // called students with the absent style.
        if (!this.advancedMode)					//Not advanced mode
        {
            for (int i = 0; i < this.studentCount; i++)
            {
                boolean called = false;
                for (int j = 0; j < namesCalledCount; j++)
                {
                    if (this.firstNames[i].equals( namesCalled[j * 2 + 1] ) && this.lastNames[i].equals( namesCalled[j * 2 + 2] ))
                        called = true;
                }
                if (called)
                {
                    cardRows[i].setBackgroundResource( R.drawable.border_bottom_grayline_absent );
                    badgeIcons[i].setImageBitmap( absentBitmap );
                }
            }
        }
    }


    // selectively color the percentages
    public void colorScores()
    {
        for (int i = 0; i < this.studentCount; i++)
        {
            // -1 marks text that is not a number, such as the blank label set after a reset. It
            // fails every range test below, so it stays gray.
            int scorePercentage = -1;
            try
            {
                scorePercentage = Integer.parseInt( percentLabels[i].getText().toString().replace( "%", "" ).trim() );
            }
            catch (Exception e)
            {
                scorePercentage = -1;
            }

            // set text color based on percentage
            if (scorePercentage == -1)
            {
                percentLabels[i].setTextColor( Color.rgb( 100, 100, 100 ) );
            }
            // Bands: 0–49 is red, 50–74 is amber, 75 and above is green. For example, "85%" parses
            // to 85 and turns green.
            if (scorePercentage < 50 && scorePercentage >= 0)
            {
                percentLabels[i].setTextColor( Color.rgb( 237, 28, 36 ) );

            }
            else if (scorePercentage >= 50 && scorePercentage < 75)
            {
                percentLabels[i].setTextColor( Color.rgb( 222, 170, 12 ) );
            }
            else if (scorePercentage >= 75)
            {
                percentLabels[i].setTextColor( Color.rgb( 35, 186, 81 ) );
            }
        }
    }

    //Count number of students marked present in the current period
    public void countPresent()
    {
        this.presentCount = 0;
        for (int i = 0; i < this.studentCount; i++)
        {
            // Only the exact code "P" counts as present.
            if (this.attendance[i].equals( "P" )) this.presentCount++;
        }
    }


    public boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }



    // wrapper to check and create needed directories for the application
    public void createFolders()
    {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File( root, "/Xtra" );
        File root2 = new File( root, "/RandomStudent2" );
        File CSVImport = new File( root, "/RandomStudent2/CSVImport" );
        File AutoBackup = new File( root, "/RandomStudent2/AutoBackup" );
        File FormattedCSV = new File( root, "/RandomStudent2/FormattedCSV" );
        File UserBackup = new File( root, "/RandomStudent2/UserBackup" );
        File Screenshots = new File( root, "/RandomStudent2/Screenshots" );
        File Photos = new File( root, "/RandomStudent2/Photos" );
        File PDF_Reports = new File( root, "/RandomStudent2/PDF_Reports" );
        File StudentGallery = new File( root, "/RandomStudent2/StudentGallery" );

        // mkdirs also creates missing parents, so this call creates RandomStudent2 as well.
        if (!StudentGallery.exists()) StudentGallery.mkdirs();
        if (!myDir.exists()) myDir.mkdirs();
        if (!root2.exists()) root2.mkdirs();
        if (!CSVImport.exists()) CSVImport.mkdirs();
        if (!AutoBackup.exists()) AutoBackup.mkdirs();
        if (!FormattedCSV.exists()) FormattedCSV.mkdirs();
        if (!UserBackup.exists()) UserBackup.mkdirs();
        if (!Screenshots.exists()) Screenshots.mkdirs();
        if (!Photos.exists()) Photos.mkdirs();
        if (!PDF_Reports.exists()) PDF_Reports.mkdirs();

        // create the .nomedia to keep the photos out of the gallery app
        File noMedia = new File( root + "/RandomStudent2/Photos/.nomedia" );
        if (!noMedia.exists())
        {
            try
            {
                noMedia.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }


    // loads the student photos as thumbnails, or shows the name's initial where there is none
    public void loadPhotos()
    {
        int hasWritePermission = ContextCompat.checkSelfPermission( this, "android.permission.WRITE_EXTERNAL_STORAGE" );
        // From API 23 storage access needs a runtime grant. Without it no photo file is read and
        // every student shows an initial instead.
        if (Build.VERSION.SDK_INT >= 23 && hasWritePermission != PackageManager.PERMISSION_GRANTED)
        {
            // clear photos
            for (int i = 0; i < this.studentCount; i++)
            {
                badgeIcons[i].setImageBitmap( backgroundThumb );

                // reset the photo image
                photoImages[i].setImageResource( android.R.color.transparent );

                if (this.firstNameFirst)
                {
                    // The initial is the first character of whichever name is shown first. An
                    // empty name gives a blank initial.
                    if (firstNames[i].length() > 0) initialViews[i].setText( firstNames[i].substring( 0, 1 ) );
                    else initialViews[i].setText( "" );
                }
                else
                {
                    if (lastNames[i].length() > 0) initialViews[i].setText( lastNames[i].substring( 0, 1 ) );
                    else initialViews[i].setText( "" );
                }
            }
        }
        else
        {
            for (int i = 0; i < this.studentCount; i++)
            {
                badgeIcons[i].setImageBitmap( backgroundThumb );

                // get photo path
                String fn = firstNames[i].replaceAll( "[\\\\/?:\"*><|]", "-" );
                String ln = lastNames[i].replaceAll( "[\\\\/?:\"*><|]", "-" );
                String getPhotoPath = Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/Photos/" + fn + "_" + ln + ".jpg";

                boolean photoExists = new File( getPhotoPath ).exists();
                if (photoExists)
                {
                    try
                    {
                        Drawable myBitmap = new BitmapDrawable( getResources(), getPhotoPath );
                        // extractThumbnail center-crops to a thumbSize by thumbSize square.
                        photoBitmap = ThumbnailUtils.extractThumbnail( ((BitmapDrawable)myBitmap).getBitmap(), this.thumbSize, this.thumbSize );

                        photoImages[i].setImageBitmap( photoBitmap );

                        // clear the initial
                        initialViews[i].setText( "" );

                    }
                    catch (Exception e)
                    {

                        // reset the photo image
                        photoImages[i].setImageResource( android.R.color.transparent );

                        // add the thumbnail initial
                        if (this.firstNameFirst)
                        {
                            if (firstNames[i].length() > 0)
                                initialViews[i].setText( firstNames[i].substring( 0, 1 ) );
                            else
                                initialViews[i].setText( "" );
                        }
                        else
                        {
                            if (lastNames[i].length() > 0)
                                initialViews[i].setText( lastNames[i].substring( 0, 1 ) );
                            else
                                initialViews[i].setText( "" );
                        }
                    }
                }
                else
                {
                    // reset the photo image
                    photoImages[i].setImageResource( android.R.color.transparent );

                    // add the thumbnail initial
                    if (this.firstNameFirst)
                    {
                        if (this.firstNames[i].length() > 0)
                            initialViews[i].setText( this.firstNames[i].substring( 0, 1 ) );
                        else
                            initialViews[i].setText( "" );
                    }
                    else
                    {
                        if (this.lastNames[i].length() > 0)
                            initialViews[i].setText( this.lastNames[i].substring( 0, 1 ) );
                        else
                            initialViews[i].setText( "" );
                    }
                }
            }
        }
    }



    //Load the saved class names, using a default name where none is set
    public void loadClassNames()
    {
        // Index 0 is the leading padding element, so class j is read from index j+1. The stored
        // string must split into at least 21 parts, or the loop throws.
        String[] nameViews = this.prefs.getString( "cn", " ,,,,,,,,,,,,,,,,,,,,, " ).split( "," );
        for (int j = 0; j < 20; j++)
        {
            // An empty slot gets a numbered default name, e.g. slot index 2 becomes the ClassName
            // string followed by " 3".
            if (nameViews[j + 1].equals( "" ))
            {
                classNames[j] = getString( R.string.ClassName ) + " " + (j + 1);
            }
            else classNames[j] = nameViews[j + 1];
        }
    }


    // creates a menu to show other apps or buy the paid app
    public void showOtherAppsDialog()
    {

        // Item 0 opens the other-apps screen and item 1 opens the paid app's store page.
        final String[] items = {getString( R.string.OtherTeacherApps ), getString( R.string.BuyPaidApp )};
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setItems( items, new DialogInterface.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int item )
            {
                if (item == 0)
                {
                    Intent intent = new Intent( RandomStudent.this, OtherApps.class );
                    intent.putExtra( "market", loginProvider );
                    startActivity( intent );

                }
                if (item == 1)
                {
                    // The login provider picks the store. Every store link points at the paid
                    // package.
                    if (loginProvider.equals( "Nook" ))
                    {
                        Intent prodIntent = new Intent();
                        prodIntent.setAction( "com.bn.sdk.shop.details" );
                        prodIntent.putExtra( "product_details_ean", "2940147212554" );
                        startActivity( prodIntent );
                    }
                    else
                    {
                        String storeLink = "";
                        if (loginProvider.equals( "Google" ))
                        {
                            storeLink = "market://details?id=" + "com.apps.ips.randomstudent2";
                        }
                        else if (loginProvider.equals( "Amazon" ))
                        {
                            storeLink = "amzn://apps/android?p=" + "com.apps.ips.randomstudent2";
                        }
                        else if (loginProvider.equals( "SS" ))
                        {
                            storeLink = "samsungapps://ProductDetail/p=" + "com.apps.ips.randomstudent2";
                        }
                        Uri uri = Uri.parse( storeLink );
                        startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
                    }
                }
            }
        } );
        builder.show();
    }

    public void checkLicense()
    {
        String packageCode1 = "randomstudent2";
        String packageCode2 = "randomstudent2trial";
        // paid version package
        String officialPackage = "com.apps.ips." + packageCode1;
        // trial version package
        String testVersionPackage = "com.apps.ips." + packageCode2;
        // check if the package name is official
        if (!this.isDemo) {if (this.getPackageName().equals( officialPackage )) this.isOfficialPackage = true;
            else this.isOfficialPackage = false;}
        else
        {
            if (this.getPackageName().equals( testVersionPackage )) this.isOfficialPackage = true;
            else this.isOfficialPackage = false;
        }
        long timePeriod = this.expiryMillis;

        // days left until the trial expires
        this.daysLeft2 = (int)((timePeriod - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));


        // The trial counts as active only while the current time is strictly before expiryMillis.
        if (this.expiryMillis > System.currentTimeMillis()) this.isTrialActive = true;
        else this.isTrialActive = false;

    }




    // displays a message dialog if the license is not valid
    public void showLicenseDialog()
    {
        // lock orientation (if applicable)
        if (this.orientation.equals( "any" ))
        {
            if (this.screenWidth < this.screenHeight) this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
            else this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
        }

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( getString( R.string.LicenseNotValidTitle ) );
        builder.setCancelable( false );
        // Chooses the message from daysLeft: zero or negative selects the not-validated text.
        if (daysLeft <= 0)
        	builder.setMessage( getString( R.string.LicenseNotValidated ) );
        else
        	builder.setMessage( getString( R.string.LicenseNotValidMessage ) );
        builder.setCancelable( true ).setPositiveButton( getString( R.string.Retry ), new AlertDialog.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int id )
            {

                // run the license check again
                if (loginProvider.equals( "Google" )) checkGoogleLicense();
                if (loginProvider.equals( "SS" ))
                {
                    // The Handler is created on the UI thread that runs this click, so the license
                    // callback can post back to it.
                    Handler h = new Handler();
                    Zirconia zirconia = new Zirconia( RandomStudent.this );
                    ZirconiaLicenseCallback callback = new ZirconiaLicenseCallback();
                    callback.handler = h;
                    zirconia.setLicenseCheckListener( callback );
                    zirconia.checkLicense( false, false );
                }

                if (orientation.equals( "any" )) setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
            }
        } ).setNegativeButton( getString( R.string.Dismiss ), new AlertDialog.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int id )
            {
                if (orientation.equals( "any" )) setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
            }
        } );
        AlertDialog alert = builder.create();
        alert.show();
    }


    /* Offers to open the store page of the paid app */
    public void showBuyPaidDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( getString( R.string.Alert ) );
        builder.setMessage( getString( R.string.LiteMessage ) );
        builder.setPositiveButton( getString( R.string.BuyPaidApp ), new AlertDialog.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int id )
            {
                String storeLink = "";
                if (loginProvider.equals( "Google" ))
                {
                    storeLink = "market://details?id=" + "com.apps.ips.randomstudent2";
                }
                else if (loginProvider.equals( "Amazon" ))
                {
                    storeLink = "amzn://apps/android?p=" + "com.apps.ips.randomstudent2";
                }
                else if (loginProvider.equals( "SS" ))
                {
                    storeLink = "samsungapps://ProductDetail/p=" + "com.apps.ips.randomstudent2";
                }
                Uri uri = Uri.parse( storeLink );
                startActivity( new Intent( Intent.ACTION_VIEW, uri ) );
            }
        } );
        builder.setNegativeButton( getString( R.string.Cancel ), new AlertDialog.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int id )
            {

            }
        } );
        AlertDialog alert = builder.create();
        alert.show();
    }



    // select the class to import into
    public void showImportDialog()
    {
        // Only the first periodCount class names are offered, so classNames must hold at least
        // that many entries.
        CharSequence[] cs = new CharSequence[periodCount];

        for (int i = 0; i < periodCount; i++)
        {
            cs[i] = classNames[i];
        }

        AlertDialog.Builder b = new AlertDialog.Builder( this );

        b.setTitle( getString( R.string.SelectClassForImport ) );
        b.setItems( cs, new DialogInterface.OnClickListener()
        {

            public void onClick( DialogInterface dialog, int which )
            {
                // Saves the class being left before currentPeriod is switched, so its data is
                // written under the old period.
                saveState();

                if (isDemo) showMessage( getString( R.string.DemoMessage ) );
                else
                {
                    for (int i = 0; i < periodCount; i++)
                    {
                        // The tapped row index becomes the new period and is committed
                        // synchronously.
                        currentPeriod = which;
                        prefsEditor.putInt( "currentPeriod", currentPeriod );
                        prefsEditor.commit();

                        //Set name at top to current class
                        periodLabel.setText( classNames[which] );

                        loadPeriod();
                        updateStudentViews();
                        // Row styles and the remaining count read the names and attendance arrays,
                        // so they run after the period is loaded and the views are updated.
                        refreshRowStyles();
                        updateRemainingCount();
                    }
                }
            }
        } );

        b.show();
    }
}
