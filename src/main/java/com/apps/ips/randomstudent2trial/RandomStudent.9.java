package com.apps.ips.randomstudent2trial;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.dropbox.core.v2.DbxClientV2;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Main screen. onCreate builds the whole layout in code: the header, the title and dice bar, a
 * fixed pool of 200 student rows, and the floating add/import card. Picking and adding students
 * are gated by the demo flag and the trial and license checks.
 */
public class RandomStudent extends Activity implements SensorEventListener, TextToSpeech.OnInitListener {

    // **** System references ****
    SharedPreferences prefs;                // app settings and preferences
    SharedPreferences.Editor prefsEditor;   // writes to prefs

    // **** Dimensions and scaling ****
    float density;                          // screen density factor for dp-to-pixel conversion
    int padding;                            // default padding size in pixels
    double savedScale;
    double tabletSpacing;                   // per-device multiplier for tablet sizes
    int fontSize;                           // base font size
    public int screenWidth;                 // device screen width in pixels
    public int screenHeight;                // device screen height in pixels
    int orientation;
    String deviceType;                      // "phone", "stablet", "mtablet", or "ltablet"
    int listWidth;                          // calculated width of the student list panel
    int thumbSize;                          // size of a photo thumbnail bitmap in pixels
    int rowHeight;                          // total height of one student row
    int groupOneCount;

    // **** Bitmaps ****
    Bitmap backgroundThumb;                 // thumbnail of the photo background
    Bitmap logoBitmap;                      // thumbnail of the photo template
    Bitmap absentBitmap;                    // thumbnail of the selected photo background

    // **** LAYOUTS ****
    ScrollView scroller;
    LinearLayout listContainer;
    LinearLayout studentListColumn;
    LinearLayout photoButton;
    LinearLayout sortButton;
    LinearLayout statusButton;
    LinearLayout numberButton;
    LinearLayout leftPanel;
    LinearLayout rightPanel;
    TextView emptyView;
    TextView statusView;
    TextView periodLabel;
    TextView countView;

    // **** STATE FLAGS ****
    boolean dataLoaded;
    boolean addMode;                        // true while the add-student card is expanded
    boolean firstRun;                       // true on the very first app launch
    boolean showAbsenceColumns;             // true if present/absent columns should show
    boolean advancedMode;
    boolean randomVoiceEnabled;
    boolean classroomReady;
    boolean hasCamera;                      // true if the device has at least one camera

    // **** ADD STUDENT CARD UI ****
    LinearLayout addButtonRow;
    LinearLayout importCsvRow;
    LinearLayout detailLayout;              // Google Classroom import row
    LinearLayout cardLayout;
    TextView addLabel;                      // text label next to the add FAB
    TextView importCsvLabel;                // text label for the import CSV row
    TextView importGoogleLabel;             // text label for Google Classroom import row
    FrameLayout addFab;                     // circular blue add FAB
    TextView addSymbol;                     // plus symbol inside the add FAB
    ImageView addIcon;                      // image shown inside the add FAB in add mode
    ImageView importGoogleIcon;             // Google Classroom icon inside the import FAB

    // **** Student rows ****
    ImageView[] attendanceIcons;
    LinearLayout[] removeRows;
    TextView[] indexCells;
    TextView[][] absenceViews;
    LinearLayout[] nameRows;
    TextView[] nameLabels;
    LinearLayout[] scoreRows;
    TextView[] percentLabels;
    FrameLayout[] photoFrames;
    ImageView[] badgeIcons;
    TextView[] initialViews;
    ImageView[] photoImages;
    LinearLayout[] cardRows;

    // **** Listeners ****
    View.OnClickListener removeClickListener;
    View.OnClickListener nameClickListener;
    View.OnTouchListener rowTouchListener;
    View.OnClickListener indexClickListener;
    View.OnClickListener statusClickListener;
    View.OnClickListener numberClickListener;
    View.OnClickListener absentClickListener;
    View.OnClickListener presentClickListener;
    View.OnClickListener photoClickListener;
    View.OnLongClickListener photoLongClickListener;

    // **** License ****
    boolean licenseValid;
    /**
     * Target day for the next license check, in whole days since the epoch. A stored -1000 means
     * none has been scheduled yet.
     */
    int nextLicenseCheckDays;
    /**
     * Days until nextLicenseCheckDays; this goes negative once that day has passed.
     */
    int daysLeft;
    int daysLeft2;
    boolean isOfficialPackage;
    boolean isTrialActive;
    String androidId;
    long expirationDate = 1530342000000L;

    // Replace with the app's own salt.
    private static final byte[] obfuscationSalt = new byte[] {0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0};
    private LicenseCheckerCallback licenseCallback;
    private LicenseChecker licenseChecker;

    // **** Dropbox ****
    private static String dropboxAppKey;
    DbxClientV2 dropboxClient;

    // **** Others ****
    int requestCode = 57;
    int privateMode = 0;
    String loginProvider = "Google";
    String className, lastMessage;
    public String firstName;
    String emailAddress;
    String savedText;
    String cachedSortKey;
    int periodCount;

    // Flag to differentiate between Lite and full versions.
    boolean isDemo = true;

    public int studentCount;
    public int presentCount;
    public int currentPeriod;
    final int maxPeriods;
    final int maxStudents;
    String[] classNames;
    String[] genders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // privateMode is 0, the value of Context.MODE_PRIVATE.
        prefs = getSharedPreferences("UserDB", privateMode);
        prefsEditor = prefs.edit();

        checkLicense();

        // ****************************************************************
        // LICENSE VALIDATION SECTION
        if (isDemo) {
            licenseValid = true;
            daysLeft = 0;
        } else if (loginProvider.equals("Amazon") || loginProvider.equals("SS")){
            licenseValid = true;
            daysLeft = 0;
        } else {
            licenseValid = prefs.getBoolean("licenseIsValid", false);

            nextLicenseCheckDays = prefs.getInt("nextLicenseCheckInDays", -1000);

            // -1000 is returned only when the key has never been stored. A new check day is
            // written just then, so later launches keep the same target day instead of moving it
            // forward.
            if (nextLicenseCheckDays == -1000){
                // Schedule the next license check three days from now.
                nextLicenseCheckDays = (int) ((System.currentTimeMillis() / 86400000L) + 3L);

                prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckDays);
                prefsEditor.commit();
            }

            // Days left until the next license check.
            daysLeft = nextLicenseCheckDays - (int) (System.currentTimeMillis() / 86400000L);

            androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            licenseCallback = new LicenseCallback();

            licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(obfuscationSalt, getPackageName(), androidId)), "YOUR_LICENSE_PUBLIC_KEY");
        }

        createFolders();

        if (Camera.getNumberOfCameras() > 0) {
            hasCamera = true;
        } else {
            hasCamera = false;
        }

        // Set the Dropbox app key (one for Lite and one for full)
        if (isDemo){
            dropboxAppKey = "YOUR_DROPBOX_APP_KEY_LITE";
        }else{
            dropboxAppKey = "YOUR_DROPBOX_APP_KEY";
        }

        density = this.getResources().getDisplayMetrics().density;
        // This is 5 dp in pixels, truncated toward zero.
        padding = (int) (5 * density);

        // Detect the device language.
        className = this.getResources().getConfiguration().locale.getLanguage();

        // Apply the chosen language, or the device language by default.
        lastMessage = prefs.getString("language", "default");
        if (! lastMessage.equals("default")){
            Locale locale = new Locale(lastMessage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }else{
            lastMessage = className;
            Locale locale = new Locale(className);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        initLanguageSettings();

        // Volume buttons control the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // This sends one screen-view hit each time onCreate runs, with advertising id collection
        // enabled on the tracker.
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.google_analytics_tracker);
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Clear the first-launch flag.
        firstRun = prefs.getBoolean("firstTimeInstalled", true);
        // The flag is only queued here; the commit after "defaultLanguage" writes it.
        if (firstRun) {
            firstRun = false;
            prefsEditor.putBoolean("firstTimeInstalled", firstRun);
        }

        // Detect screen size.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        tabletSpacing = 1.0;
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Maps the screen size bucket to a type name and a multiplier used by most dp sizes: small
        // 1.0, normal 1.1, large and xlarge 1.2. Any other bucket only shows a toast and keeps the
        // 1.0 multiplier.
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                deviceType = "phone";
                tabletSpacing = 1.0;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                deviceType = "stablet";
                tabletSpacing = 1.1;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                deviceType = "mtablet";
                tabletSpacing = 1.2;
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                deviceType = "ltablet";
                tabletSpacing = 1.2;
                break;
            default:
                Toast.makeText(this, "Screen size is neither xlarge, large, normal or small", Toast.LENGTH_LONG).show();
                break;
        }

        // This is 40 dp scaled by the tablet multiplier; the +0.5 rounds to the nearest pixel on
        // the int cast. Density 3 with spacing 1.1 gives 132 px. All three thumbnails below share
        // this square size.
        thumbSize = (int) (40 * density * tabletSpacing + 0.5);

        Drawable drawable = getResources().getDrawable(R.drawable.photo_background_hd_large);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        backgroundThumb = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);

        drawable = getResources().getDrawable(R.drawable.photo_template_hd2);
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        logoBitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);

        drawable = getResources().getDrawable(R.drawable.photo_background_hd_large_selected);
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        absentBitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);

        loadPreferences();

        // Width of the student list
        listWidth = 0;
        if (screenWidth < screenHeight){
            listWidth = screenWidth;
        }else{  // Landscape view
            if (deviceType.equals("ltablet")){
                listWidth = (int) (0.6 * screenWidth + 0.5);
            }else if (deviceType.equals("mtablet")) {
                listWidth = (int) (0.7 * screenWidth + 0.5);
            }else{
                listWidth = (int) (0.8 * screenWidth + 0.5);
            }
        }

        // ****************************************************************
        // LAYOUTS SECTION
        // ****************************************************************
        LinearLayout topLayout;

        // Container for the whole page.
        final FrameLayout topLayout4 = new FrameLayout(this);

        // Vertical layout holding the page content.
        final LinearLayout topLayout2 = new LinearLayout(this);
        topLayout2.setOrientation(LinearLayout.VERTICAL);
        topLayout2.setBackgroundColor(Color.rgb(240, 240, 240));

        studentListColumn = new LinearLayout(this);
        studentListColumn.setOrientation(LinearLayout.VERTICAL);

        topLayout = new LinearLayout(this);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setBackgroundColor(Color.rgb(240, 240, 240));

        final int titleLayoutHeight;

        // Horizontal layout holding the period label, counts and dice in portrait mode.
        final LinearLayout topLayout3 = new LinearLayout(this);
        // Portrait gets a 60 dp title bar to hold the period label, counts and dice side by side.
        // Landscape uses 40 dp, because those move into the header and leftPanel. For example, 60
        // × 2 × 1.2 gives 144 px.
        if (screenHeight > screenWidth) {
            titleLayoutHeight = (int) (60 * density * tabletSpacing + 0.5);
        } else {
            titleLayoutHeight = (int) (40 * density * tabletSpacing + 0.5);
        }
        topLayout3.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params2001 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleLayoutHeight);
        topLayout3.setLayoutParams(params2001);
        topLayout3.setGravity(Gravity.CENTER);

        // Row holding the photo, sort, status and number header buttons.
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);

        LinearLayout topLayout5 = new LinearLayout(this);
        topLayout5.setOrientation(LinearLayout.HORIZONTAL);

        scroller = new ScrollView(this);
        scroller.setScrollbarFadingEnabled(false);
        scroller.setHorizontalFadingEdgeEnabled(false);

        leftPanel = new LinearLayout(this);
        leftPanel.setOrientation(LinearLayout.VERTICAL);
        leftPanel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        rightPanel = new LinearLayout(this);
        rightPanel.setOrientation(LinearLayout.HORIZONTAL);
        rightPanel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // Container for student rows (the ScrollView wraps this).
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout topLayout8 = new LinearLayout(this);
        topLayout8.setOrientation(LinearLayout.VERTICAL);

        // In the landscape header the period label (weight 3) shares the bar with four icons
        // (weight 4 each). The label gets 3/19 of the width and each icon 4/19.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0F);
        LinearLayout.LayoutParams params01 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0F);

        TableLayout tableLayout2 = new TableLayout(this);
        tableLayout2.setBackgroundColor(Color.BLACK);

        // Blue header
        int blueHeight = (int) (density * tabletSpacing * 40 + 0.5);
        LinearLayout topLayout7 = new LinearLayout(this);
        topLayout7.setOrientation(LinearLayout.HORIZONTAL);
        topLayout7.setBackgroundColor(Color.rgb(0, 162, 232)); // blue color
        topLayout7.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, blueHeight));

        ImageView socialMedia = new ImageView(this);
        socialMedia.setImageResource(R.drawable.social_media);
        socialMedia.setLayoutParams(params);
        socialMedia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent psIntent = new Intent(RandomStudent.this, SocialMedia.class);
                psIntent.putExtra("market", loginProvider);
                startActivity(psIntent);
            }
        });

        ImageView save = new ImageView(this);
        save.setImageResource(R.drawable.save);
        save.setLayoutParams(params);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Check Marshmallow runtime permission.
                if (android.os.Build.VERSION.SDK_INT < 23){
                    showSaveDialog();
                } else if (ContextCompat.checkSelfPermission(RandomStudent.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showSaveDialog();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(RandomStudent.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showStoragePermissionRationale();
                    } else {
                        ActivityCompat.requestPermissions(RandomStudent.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 104);
                    }
                }
            }
        });

        ImageView openView = new ImageView(this);
        openView.setImageResource(R.drawable.image_import);
        openView.setLayoutParams(params);
        openView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT < 23){
                    showImportDialog2();
                }else if (ContextCompat.checkSelfPermission(RandomStudent.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showImportDialog2();
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(RandomStudent.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        confirmLoadStoragePermission();
                    } else {
                        ActivityCompat.requestPermissions(RandomStudent.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 105);
                    }
                }
            }
        });

        ImageView otherApps = new ImageView(this);
        otherApps.setImageResource(R.drawable.image_otherapps);
        otherApps.setLayoutParams(params);
        otherApps.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isDemo){
                    showOtherAppsDialog();
                } else {
                    Intent psIntent = new Intent(RandomStudent.this, OtherApps.class);
                    psIntent.putExtra("market", loginProvider);
                    startActivity(psIntent);
                }
            }
        });

        int managedSize = (int) (4 * density);

        // Student counts.
        statusView = new TextView(this);
        statusView.setHeight(titleLayoutHeight);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextSize(fontSize + 3);
        statusView.setSingleLine(false);
        statusView.setPadding(managedSize, 0, 0, 0);
        statusView.setTextColor(Color.rgb(60, 60, 60));

        // Label showing the current class.
        periodLabel = new TextView(this);
        periodLabel.setTypeface(null, Typeface.BOLD);
        periodLabel.setTextSize(18);
        periodLabel.setPadding(padding, padding, padding, padding);
        periodLabel.setSingleLine(true);
        // Demo builds offer the paid version here instead of the class import dialog.
        periodLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isDemo){
                    showBuyPaidDialog();
                } else {
                    showImportDialog();
                }
            }
        });
        periodLabel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        periodLabel.setBackgroundColor(Color.rgb(200, 200, 200));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        periodLabel.setBackgroundColor(Color.rgb(200, 200, 200));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        periodLabel.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case MotionEvent.ACTION_UP:
                        periodLabel.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    default:
                        periodLabel.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });

        // In landscape the counts go to leftPanel and the period label into the blue header. In
        // portrait both go into topLayout3 further down.
        if (screenWidth > screenHeight) {
            leftPanel.addView(statusView);
        }

        if (screenWidth > screenHeight) {
            // In landscape mode the period label goes into the blue header.
            periodLabel.setLayoutParams(params01);
            periodLabel.setTextColor(Color.WHITE);
            periodLabel.setHeight(blueHeight);
            periodLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            topLayout7.addView(periodLabel);
        }

        topLayout7.addView(socialMedia);
        topLayout7.addView(save);
        topLayout7.addView(openView);
        topLayout7.addView(otherApps);

        new LinearLayout(this).setOrientation(LinearLayout.HORIZONTAL);

        // Header button sizes
        int spinnerInternalWidth;
        // Header columns: sort takes 55% of the list width, status and number 10% each, and photo
        // a fixed 40 dp. With listWidth 1080, that is 594, 108 and 108 px.
        spinnerInternalWidth = (int) (0.55 * listWidth + 0.5);
        int deviceHeight = (int) (50 * density * tabletSpacing + 0.5);
        int photoButtonWidth = (int) (density * 40 * tabletSpacing + 0.5);
        int statusCountButtonWidth = (int) (0.1 * listWidth + 0.5);

        // photo
        photoButton = new LinearLayout(this);
        photoButton.setOrientation(LinearLayout.HORIZONTAL);
        photoButton.setLayoutParams(new LinearLayout.LayoutParams(photoButtonWidth, deviceHeight));

        final ImageView photoHeaderView = new ImageView(this);
        photoHeaderView.setImageResource(R.drawable.photo_header);
        photoHeaderView.setLayoutParams(params);
        photoHeaderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent psIntent = new Intent(RandomStudent.this, studentPhotos.class);
                psIntent.putExtra("studentNumber", studentCount);
                psIntent.putExtra("currentPeriod", currentPeriod);
                psIntent.putExtra("tabletSpacing", tabletSpacing);
                psIntent.putExtra("fontSize", fontSize);
                psIntent.putExtra("scale", density);
                psIntent.putExtra("lite", isDemo);
                psIntent.putExtra("deviceType", deviceType);
                psIntent.putExtra("className", classNames[currentPeriod]);
                startActivity(psIntent);
            }
        });

        photoHeaderView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        photoHeaderView.setBackgroundColor(Color.rgb(200, 200, 200));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        photoHeaderView.setBackgroundColor(Color.rgb(200, 200, 200));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        photoHeaderView.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case MotionEvent.ACTION_UP:
                        photoHeaderView.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    default:
                        photoHeaderView.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        photoButton.addView(photoHeaderView);

        // sort
        sortButton = new LinearLayout(this);
        sortButton.setOrientation(LinearLayout.HORIZONTAL);
        sortButton.setLayoutParams(new LinearLayout.LayoutParams(spinnerInternalWidth, deviceHeight));
        sortButton.setGravity(Gravity.CENTER);

        final ImageView sortView = new ImageView(this);
        sortView.setImageResource(R.drawable.sort_header);
        sortView.setLayoutParams(params);
        sortView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSortDialog();
            }
        });

        sortView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sortView.setBackgroundColor(Color.rgb(200, 200, 200));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        sortView.setBackgroundColor(Color.rgb(200, 200, 200));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        sortView.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case MotionEvent.ACTION_UP:
                        sortView.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    default:
                        sortView.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        sortButton.addView(sortView);

        // status
        statusButton = new LinearLayout(this);
        statusButton.setOrientation(LinearLayout.HORIZONTAL);
        statusButton.setLayoutParams(new LinearLayout.LayoutParams(statusCountButtonWidth, deviceHeight));
        statusButton.setOnClickListener(statusClickListener);

        final ImageView statusIconView = new ImageView(this);
        statusIconView.setImageResource(R.drawable.status_icon);
        statusIconView.setLayoutParams(params);
        statusButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        statusIconView.setBackgroundColor(Color.rgb(200, 200, 200));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        statusIconView.setBackgroundColor(Color.rgb(200, 200, 200));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        statusIconView.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case MotionEvent.ACTION_UP:
                        statusIconView.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    default:
                        statusIconView.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });
        statusButton.addView(statusIconView);

        // number
        numberButton = new LinearLayout(this);
        numberButton.setOrientation(LinearLayout.HORIZONTAL);
        numberButton.setLayoutParams(new LinearLayout.LayoutParams(statusCountButtonWidth, deviceHeight));
        numberButton.setOnClickListener(numberClickListener);

        numberButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        numberButton.setBackgroundColor(Color.rgb(200, 200, 200));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        numberButton.setBackgroundColor(Color.rgb(200, 200, 200));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        numberButton.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case MotionEvent.ACTION_UP:
                        numberButton.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    default:
                        numberButton.setBackgroundColor(Color.TRANSPARENT);
                }
                return false;
            }
        });

        ImageView numberView = new ImageView(this);
        numberView.setImageResource(R.drawable.number);
        numberView.setLayoutParams(params);
        numberButton.addView(numberView);

        ImageView imageView6 = new ImageView(this);
        imageView6.setImageResource(R.drawable.tracking_header);
        imageView6.setLayoutParams(params);

        emptyView = new TextView(this);
        emptyView.setText(getString(R.string.Reset));
        emptyView.setTextSize(fontSize + 4);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextColor(Color.rgb(60, 60, 60));
        emptyView.setPadding(padding, padding, padding, padding);
        emptyView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showResetListDialog();
            }
        });
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    emptyView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    emptyView.setBackgroundColor(Color.rgb(210, 210, 210));
                }
                return false;
            }
        });

        // ****************************************************************
        // One row of views for each student in the list
        int height = (int) (25 * density * tabletSpacing + 0.5);
        int scoreHeight = (int) (18 * density * tabletSpacing + 0.5);
        rowHeight = height + scoreHeight;

        spinnerInternalWidth = (int) (0.55 * listWidth + 0.5);

        int newsize = (int) (density * 5);
        // This is a fixed pool of 200 rows, built once. Every row array (cardRows, photoFrames,
        // nameLabels, absenceViews and the rest) must hold at least 200 entries. Each
        // absenceViews[i] needs two slots: present at 0 and absent at 1.
        for (int i = 0; i < 200; i++) {
            cardRows[i] = new LinearLayout(this);
            cardRows[i].setOrientation(LinearLayout.HORIZONTAL);
            cardRows[i].setGravity(Gravity.CENTER);

            // Photo frame with background, initials and badge stacked on top of each other.
            photoFrames[i] = new FrameLayout(this);
            // Each view kind takes its own id block, offset by the row index: names from 201,
            // attendance icons from 401, index cells from 601, present cells from 801, absent
            // cells from 1001 and photo frames from 1201. With 200 rows the blocks are 201–400,
            // 401–600 and so on, so a row count above 200 makes the blocks overlap.
            photoFrames[i].setId(i + 1201);
            photoFrames[i].setBackgroundColor(Color.rgb(0, 162, 232));
            photoFrames[i].setOnClickListener(photoClickListener);
            photoFrames[i].setOnLongClickListener(photoLongClickListener);

            badgeIcons[i] = new ImageView(this);

            photoImages[i] = new ImageView(this);

            initialViews[i] = new TextView(this);
            initialViews[i].setTextSize(fontSize + 4);
            initialViews[i].setTextColor(Color.WHITE);
            initialViews[i].setGravity(Gravity.CENTER);

            photoFrames[i].addView(photoImages[i]);
            photoFrames[i].addView(initialViews[i]);
            photoFrames[i].addView(badgeIcons[i]);

            nameRows[i] = new LinearLayout(this);
            nameRows[i].setOrientation(LinearLayout.VERTICAL);
            nameRows[i].setOnTouchListener(rowTouchListener);

            nameLabels[i] = new TextView(this);
            nameLabels[i].setPadding(newsize * 3, 0, 0, 0);
            nameLabels[i].setWidth(spinnerInternalWidth);
            nameLabels[i].setGravity(Gravity.CENTER_VERTICAL);
            nameLabels[i].setTextColor(Color.rgb(50, 50, 50));
            nameLabels[i].setTextSize(fontSize + 2);
            nameLabels[i].setEllipsize(TextUtils.TruncateAt.END);
            nameLabels[i].setMaxLines(1);
            nameLabels[i].setSingleLine(true);
            nameLabels[i].setId(i + 201);
            nameLabels[i].setHeight(height);
            nameLabels[i].setOnClickListener(nameClickListener);
            // This is a copy of i for the anonymous listeners, which can capture only effectively
            // final locals. Each listener tints only its own row's view.
            final int y = i;
            nameLabels[i].setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            nameLabels[y].setBackgroundColor(Color.rgb(180, 180, 180));
                            break;
                        case MotionEvent.ACTION_MOVE:
                            nameLabels[y].setBackgroundColor(Color.rgb(180, 180, 180));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            nameLabels[y].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case MotionEvent.ACTION_UP:
                            nameLabels[y].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        default:
                            nameLabels[y].setBackgroundColor(Color.TRANSPARENT);
                    }
                    // Returning false leaves the event unconsumed, so the click listener set above
                    // still fires. The other tint listeners in this file rely on the same rule.
                    return false;
                }
            });

            scoreRows[i] = new LinearLayout(this);
            scoreRows[i].setOrientation(LinearLayout.HORIZONTAL);

            absenceViews[i][0] = new TextView(this);
            absenceViews[i][0].setId(i + 801);
            // The present, absent and percent cells are each a quarter of the name width, so
            // together they span three quarters of it. For example, a 594 px name width gives 148
            // px per cell.
            absenceViews[i][0].setWidth(spinnerInternalWidth / 4);
            absenceViews[i][0].setHeight(scoreHeight);
            absenceViews[i][0].setTextSize(fontSize - 2);
            absenceViews[i][0].setTextColor(Color.rgb(0, 184, 0));
            absenceViews[i][0].setGravity(Gravity.CENTER);
            absenceViews[i][0].setOnClickListener(presentClickListener);
            absenceViews[i][0].setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            absenceViews[y][0].setBackgroundColor(Color.rgb(180, 180, 180));
                            break;
                        case MotionEvent.ACTION_MOVE:
                            absenceViews[y][0].setBackgroundColor(Color.rgb(180, 180, 180));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            absenceViews[y][0].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case MotionEvent.ACTION_UP:
                            absenceViews[y][0].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        default:
                            absenceViews[y][0].setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });

            absenceViews[i][1] = new TextView(this);
            absenceViews[i][1].setId(i + 1001);
            absenceViews[i][1].setWidth(spinnerInternalWidth / 4);
            absenceViews[i][1].setHeight(scoreHeight);
            absenceViews[i][1].setTextSize(fontSize - 2);
            absenceViews[i][1].setTextColor(Color.rgb(207, 0, 0));
            absenceViews[i][1].setGravity(Gravity.CENTER);
            absenceViews[i][1].setOnClickListener(absentClickListener);
            absenceViews[i][1].setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            absenceViews[y][1].setBackgroundColor(Color.rgb(180, 180, 180));
                            break;
                        case MotionEvent.ACTION_MOVE:
                            absenceViews[y][1].setBackgroundColor(Color.rgb(180, 180, 180));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            absenceViews[y][1].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case MotionEvent.ACTION_UP:
                            absenceViews[y][1].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        default:
                            absenceViews[y][1].setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });

            // Add percent views
            percentLabels[i] = new TextView(this);
            percentLabels[i].setWidth(spinnerInternalWidth / 4);
            percentLabels[i].setId(i + 201);
            percentLabels[i].setGravity(Gravity.START);
            percentLabels[i].setTextSize(fontSize - 2);
            percentLabels[i].setMaxLines(1);
            percentLabels[i].setHorizontallyScrolling(true);
            percentLabels[i].setHeight(scoreHeight);

            // This is read once, when the rows are built. The score row stays empty when it is
            // false.
            if (showAbsenceColumns) {
                scoreRows[i].addView(absenceViews[i][0]);
                scoreRows[i].addView(absenceViews[i][1]);
                scoreRows[i].addView(percentLabels[i]);
            }

            // Name above the score row.
            nameRows[i].addView(nameLabels[i]);
            nameRows[i].addView(scoreRows[i]);
            nameRows[i].setPadding(0, newsize, 0, newsize);

            attendanceIcons[i] = new ImageView(this);
            attendanceIcons[i].setId(i + 401);
            attendanceIcons[i].setOnClickListener(removeClickListener);
            // The minimum height equals the name line plus the score line, so the icon column
            // matches the row height.
            attendanceIcons[i].setMinimumHeight(height + scoreHeight);

            removeRows[i] = new LinearLayout(this);
            removeRows[i].setOrientation(LinearLayout.VERTICAL);
            removeRows[i].addView(attendanceIcons[i]);
        }

        // ****************************************************************
        // PICK STUDENT SECTION
        // ****************************************************************
        final ImageView dice = new ImageView(this);
        dice.setImageResource(R.drawable.dice_tablet_large2);
        dice.setPadding(padding, padding, padding, padding);
        dice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The gates run in order: no students, then all students absent, then the package
                // and trial checks, then the license. Each failure shows a message, except a
                // non-official package, where the tap does nothing.
                countPresent();
                if (studentCount > 0) {
                    if (presentCount > 0) {
                        if (isOfficialPackage) {
                            if (isTrialActive) {
                                // Warn when few days are left before this version expires.
                                if (daysLeft2 < 5) {
                                    // The warning does not block the pick. It appears on every tap
                                    // while daysLeft2 is below 5, including zero and negative
                                    // values.
                                    showInfoMessage(getString(R.string.UpdateAppMessage) + " " + daysLeft2 + " " + getString(R.string.DaysText));
                                }

                                // licenseValid comes from the stored "licenseIsValid" flag.
                                // daysLeft >= 0 still allows picks until the scheduled check day
                                // passes, even when that flag is false.
                                if (licenseValid || daysLeft >= 0){
                                    if (advancedMode) {
                                        pickRandomStudent();
                                        refreshRowStyles();
                                    } else {
                                        pickNextUncalledStudent();
                                        refreshRowStyles();
                                    }
                                } else {
                                    showLicenseDialog();
                                }
                            } else {
                                showInfoMessage(getString(R.string.UpdateAppMessageExpired));
                            }
                        }
                    } else {
                        showInfoMessage(getString(R.string.AllStudentsMarkedAbsent));
                    }
                } else {
                    showInfoMessage(getString(R.string.NotAddedStudentsYet));
                }
            }
        });

        dice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dice.setImageResource(R.drawable.dice_tablet_large2);
                } else {
                    dice.setImageResource(R.drawable.dice_tablet_large2_pressed);
                }
                return false;
            }
        });

        // This is 15% of the screen width, e.g. 180 px on a 1200 px screen. It sizes only the
        // landscape dice container.
        int diceSize = (int) (screenWidth * 0.15);
        LinearLayout imageLayout = new LinearLayout(this);
        imageLayout.setGravity(Gravity.TOP);
        imageLayout.setLayoutParams(new LinearLayout.LayoutParams(diceSize, diceSize));

        // Reset button above the student counts.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // In portrait, the period label and the reset/counts column each take a third of the
        // width, followed by the dice. In landscape, the dice sits above the reset text in
        // leftPanel, which sits to the right of the list.
        if (screenWidth < screenHeight){
            periodLabel.setWidth(screenWidth / 3);
            statusView.setWidth(screenWidth / 3);
            linearLayout.addView(emptyView);
            linearLayout.addView(statusView);
            topLayout3.addView(periodLabel);
            topLayout3.addView(linearLayout);
            topLayout3.addView(dice);
        } else {
            // Landscape presentation.
            imageLayout.addView(dice);
            leftPanel.addView(imageLayout);
            leftPanel.addView(emptyView);
        }

        // Number cells shown next to the student names.
        final int columnWidth2 = (int) (0.1 * listWidth + 0.5);
        for (int i = 0; i < 200; i++) {
            indexCells[i] = new TextView(this);
            indexCells[i].setId(i + 601);
            indexCells[i].setWidth(columnWidth2);
            indexCells[i].setHeight(height + scoreHeight);
            indexCells[i].setTextSize(fontSize + 2);
            indexCells[i].setTextColor(Color.rgb(60, 60, 60));
            indexCells[i].setGravity(Gravity.CENTER);
            indexCells[i].setOnClickListener(indexClickListener);
            final int y = i;
            indexCells[i].setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            indexCells[y].setBackgroundColor(Color.rgb(200, 200, 200));
                            break;
                        case MotionEvent.ACTION_MOVE:
                            indexCells[y].setBackgroundColor(Color.rgb(200, 200, 200));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            indexCells[y].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case MotionEvent.ACTION_UP:
                            indexCells[y].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        default:
                            indexCells[y].setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });
        }

        buttonLayout.addView(photoButton);
        buttonLayout.addView(sortButton);
        buttonLayout.addView(statusButton);
        buttonLayout.addView(numberButton);

        // ****************************************************************
        if (screenWidth < screenHeight){
            scroller.addView(listContainer);
            topLayout2.addView(topLayout7);
            topLayout2.addView(topLayout3);
            topLayout2.addView(buttonLayout);
            topLayout2.addView(scroller);
        }else{
            // Landscape presentation.
            scroller.addView(listContainer);
            topLayout2.addView(topLayout7);
            studentListColumn.addView(buttonLayout);
            studentListColumn.addView(scroller);
            rightPanel.addView(studentListColumn);
            // studentListColumn is added before leftPanel, so in landscape the list sits on the
            // left and the dice panel on the right.
            rightPanel.addView(leftPanel);
            topLayout2.addView(rightPanel);
        }

        // Check whether text-to-speech data is installed.
        Intent mIntent = new Intent();
        mIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        try {
            // The engine's answer comes back through onActivityResult under request code 1200.
            // With no text-to-speech engine installed, the exception is caught and the check is
            // skipped.
            startActivityForResult(mIntent, 1200);
        } catch (ActivityNotFoundException ex) {
            // No text-to-speech engine available.
        }

        // className holds the device language code read near the top, not a class name. This
        // commit also writes the firstTimeInstalled flag queued earlier.
        prefsEditor.putString("defaultLanguage", className);
        prefsEditor.commit();

        countView = new TextView(this);
        countView.setHeight((int) (70 * density * tabletSpacing + 0.5));
        countView.setText(" ");

        // ****************************************************************
        // Floating add and import buttons; larger on medium and large tablets.
        int addFabWidth;
        int addFabHeight;
        int iconWidth = (int) (50 * density);
        int iconHeight = (int) (53 * density);
        // Medium and large tablets get 60×63 dp add FABs instead of 50×53 dp.
        if (!deviceType.equals("mtablet") && !deviceType.equals("ltablet")) {
            addFabWidth = (int) (50 * density);
            addFabHeight = (int) (53 * density);
        } else {
            addFabWidth = (int) (60 * density);
            addFabHeight = (int) (63 * density);
        }

        int fabPadding = (int) (5 * density);
        addButtonRow = new LinearLayout(this);
        addButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        addButtonRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addButtonRow.setPadding(fabPadding, fabPadding, 0, fabPadding);

        addFab = new FrameLayout(this);
        addFab.setBackgroundResource(R.drawable.blue_add_button);
        RelativeLayout.LayoutParams params002 = new RelativeLayout.LayoutParams(addFabWidth, addFabHeight);
        addFab.setLayoutParams(params002);

        final int managedSize2 = (int) (4 * density);
        addIcon = new ImageView(this);
        addSymbol = new TextView(this);
        addSymbol.setText("+");
        addSymbol.setTextSize(28);
        addSymbol.setTextColor(Color.WHITE);
        addSymbol.setWidth(addFabWidth);
        addSymbol.setWidth(addFabHeight);
        addSymbol.setGravity(Gravity.CENTER);
        addSymbol.setPadding(0, 0, 0, managedSize2);

        // First tap expands the card, second tap adds a student.
        addButtonRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These listeners use addLabel, importCsvRow, detailLayout and importGoogleLabel,
                // which are assigned further down in onCreate. This works only because taps arrive
                // after onCreate has finished.
                if ( ! addMode){
                    if (isOfficialPackage) {
                        if (isTrialActive) {
                            if (daysLeft2 < 5) {
                                showInfoMessage(getString(R.string.UpdateAppMessage) + " " + daysLeft2 + " " + getString(R.string.DaysText));
                            }

                            // This is the same gate as the dice: a valid stored license, or a
                            // check day that has not yet passed. When isOfficialPackage is false,
                            // the first tap does nothing.
                            if (licenseValid || daysLeft >= 0) {
                                addMode = true;
                                // While the card is expanded, the overlay is clickable, so a tap
                                // on its background reaches the cardLayout listener and collapses
                                // it.
                                cardLayout.setClickable(true);
                                cardLayout.setBackgroundColor(getResources().getColor(R.color.FloatingScreenColor));
                                addSymbol.setText("");
                                addIcon.setImageResource(R.drawable.icon_addstudent);

                                if (classroomReady) {
                                    importGoogleLabel.setText(getString(R.string.ImportFromGoogleClassroom));
                                } else {
                                    importGoogleLabel.setText(getString(R.string.ConnectToGoogleClassroom));
                                }
                                addLabel.setVisibility(View.VISIBLE);
                                importCsvRow.setVisibility(View.VISIBLE);
                                detailLayout.setVisibility(View.VISIBLE);
                            } else {
                                showLicenseDialog();
                            }
                        } else {
                            showInfoMessage(getString(R.string.UpdateAppMessageExpired));
                        }
                    }
                }else{
                    collapseCard();
                    showEditNameDialog(studentCount);
                }
            }
        });

        addButtonRow.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        addLabel.setBackgroundResource(R.drawable.background_fab_text_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        addLabel.setBackgroundResource(R.drawable.background_fab_text);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        addLabel.setBackgroundResource(R.drawable.background_fab_text);
                        break;
                    default:
                        addLabel.setBackgroundResource(R.drawable.background_fab_text);
                }
                return false;
            }
        });

        addFab.addView(addSymbol);
        addFab.addView(addIcon);

        addLabel = new TextView(this);
        addLabel.setTextSize(14);
        addLabel.setTypeface(null, Typeface.BOLD);
        addLabel.setTextColor(Color.rgb(98, 98, 98));
        addLabel.setText(getString(R.string.AddStudent));
        addLabel.setBackgroundResource(R.drawable.background_fab_text);
        int managedSize4 = (int) (13 * density);

        TextView blankView = new TextView(this);
        blankView.setText("");
        blankView.setPadding(0, 0, (fabPadding * 3), 0);
        addButtonRow.addView(addLabel);
        addButtonRow.addView(blankView);
        addButtonRow.addView(addFab);

        LinearLayout addWrapperLayout = new LinearLayout(this);
        addWrapperLayout.setOrientation(LinearLayout.HORIZONTAL);
        addWrapperLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        addWrapperLayout.addView(addButtonRow);

        // Overlay holding the add and import rows.
        cardLayout = new LinearLayout(this);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        cardLayout.setGravity(Gravity.END | Gravity.BOTTOM);

        // Tapping the background closes the expanded card.
        cardLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (addMode) {
                    addMode = false;
                    collapseCard();
                }
            }
        });
        // setOnClickListener above turns clickable on as a side effect. Clearing it afterwards
        // keeps the collapsed overlay from taking taps meant for the list beneath it. Expanding
        // the card sets it back to true.
        cardLayout.setClickable(false);
        // On tablets the card gets an extra top padding of nine times 13 dp, i.e. 117 dp.
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            cardLayout.setPadding(managedSize4, 0, managedSize4, managedSize4);
        } else {
            cardLayout.setPadding(managedSize4, managedSize4 * 9, managedSize4, managedSize4);
        }

        int smallFabWidth = (int) (40 * density);
        int smallFabHeight = (int) (43 * density);
        int importFabWidth;
        int importFabHeight;
        // The import FABs are 40×43 dp, or 50×53 dp on medium and large tablets.
        if (!deviceType.equals("mtablet") && !deviceType.equals("ltablet")) {
            importFabWidth = (int) (40 * density);
            importFabHeight = (int) (43 * density);
        } else {
            importFabWidth = (int) (50 * density);
            importFabHeight = (int) (53 * density);
        }
        RelativeLayout.LayoutParams params003 = new RelativeLayout.LayoutParams(importFabWidth, importFabHeight);

        // # Import from Google Classroom row
        // ****************************************************************
        detailLayout = new LinearLayout(this);
        detailLayout.setOrientation(LinearLayout.HORIZONTAL);
        detailLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        detailLayout.setPadding(fabPadding * 2, fabPadding, fabPadding, fabPadding);

        LinearLayout importGoogleWrapperLayout = new LinearLayout(this);
        importGoogleWrapperLayout.setOrientation(LinearLayout.HORIZONTAL);
        importGoogleWrapperLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        importGoogleWrapperLayout.addView(detailLayout);

        FrameLayout importGoogleFab = new FrameLayout(this);
        importGoogleFab.setBackgroundResource(R.drawable.red_add_button_solid);
        importGoogleFab.setLayoutParams(params003);

        importGoogleIcon = new ImageView(this);
        importGoogleIcon.setImageResource(R.drawable.icon_import_google_classroom);

        detailLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                collapseCard();
                // When connected, this starts the import task. Otherwise it opens SettingsImport
                // to connect first.
                if (classroomReady) {
                    new ImportClassroomTask().execute(new String[]{"hi", null, null});
                } else {
                    Intent settingsIntent = new Intent(RandomStudent.this, SettingsImport.class);
                    settingsIntent.putExtra("scale", density);
                    settingsIntent.putExtra("deviceType", deviceType);
                    settingsIntent.putExtra("market", loginProvider);
                    startActivity(settingsIntent);
                }
            }
        });

        detailLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        importGoogleLabel.setBackgroundResource(R.drawable.background_fab_text_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        importGoogleLabel.setBackgroundResource(R.drawable.background_fab_text);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        importGoogleLabel.setBackgroundResource(R.drawable.background_fab_text);
                        break;
                    default:
                        importGoogleLabel.setBackgroundResource(R.drawable.background_fab_text);
                }
                return false;
            }
        });
        importGoogleFab.addView(importGoogleIcon);

        importGoogleLabel = new TextView(this);
        importGoogleLabel.setTextSize(14);
        importGoogleLabel.setTypeface(null, Typeface.BOLD);
        importGoogleLabel.setTextColor(Color.rgb(98, 98, 98));
        // The label is capped at two thirds of the screen width, e.g. 720 px on a 1080 px screen.
        // Longer text wraps instead of pushing the FAB further right.
        importGoogleLabel.setMaxWidth(screenWidth * 2 / 3);
        importGoogleLabel.setBackgroundResource(R.drawable.background_fab_text);

        TextView blankView2 = new TextView(this);
        blankView2.setText("");
        blankView2.setPadding(0, 0, fabPadding * 4, 0);
        detailLayout.addView(importGoogleLabel);
        detailLayout.addView(blankView2);
        detailLayout.addView(importGoogleFab);

        // # Import CSV row
        // ****************************************************************
        importCsvRow = new LinearLayout(this);
        importCsvRow.setOrientation(LinearLayout.HORIZONTAL);
        importCsvRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        importCsvRow.setPadding(fabPadding * 2, fabPadding, fabPadding, fabPadding);

        LinearLayout importCsvWrapperLayout = new LinearLayout(this);
        importCsvWrapperLayout.setOrientation(LinearLayout.HORIZONTAL);
        importCsvWrapperLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        importCsvWrapperLayout.addView(importCsvRow);

        FrameLayout importCsvFab = new FrameLayout(this);
        importCsvFab.setBackgroundResource(R.drawable.red_add_button_solid);
        importCsvFab.setLayoutParams(params003);

        ImageView importCsvIcon = new ImageView(this);
        importCsvIcon.setImageResource(R.drawable.icon_import_csv);

        importCsvRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Before API 23, storage permission is granted at install, so no runtime check is
                // made. Both launch branches pass the same extras. classNames[currentPeriod]
                // requires currentPeriod to be within classNames.
                if (android.os.Build.VERSION.SDK_INT < 23) {
                    collapseCard();
                    Intent csvIntent = new Intent(RandomStudent.this, ImportCSVView.class);
                    csvIntent.putExtra("tabletSpacing", tabletSpacing);
                    csvIntent.putExtra("fontSize", fontSize);
                    csvIntent.putExtra("deviceType", deviceType);
                    csvIntent.putExtra("scale", density);
                    csvIntent.putExtra("currentPeriod", currentPeriod);
                    csvIntent.putExtra("currentStudentNumber", studentCount);
                    csvIntent.putExtra("lite", isDemo);
                    csvIntent.putExtra("className", classNames[currentPeriod]);
                    startActivity(csvIntent);
                } else if (ContextCompat.checkSelfPermission(RandomStudent.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    collapseCard();
                    Intent csvIntent = new Intent(RandomStudent.this, ImportCSVView.class);
                    csvIntent.putExtra("tabletSpacing", tabletSpacing);
                    csvIntent.putExtra("fontSize", fontSize);
                    csvIntent.putExtra("deviceType", deviceType);
                    csvIntent.putExtra("scale", density);
                    csvIntent.putExtra("currentPeriod", currentPeriod);
                    csvIntent.putExtra("currentStudentNumber", studentCount);
                    csvIntent.putExtra("lite", isDemo);
                    csvIntent.putExtra("className", classNames[currentPeriod]);
                    startActivity(csvIntent);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(RandomStudent.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // After an earlier denial the rationale is shown first. Otherwise the request
                    // goes out directly under code 106.
                    confirmImportCsvPermission();
                } else {
                    ActivityCompat.requestPermissions(RandomStudent.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 106);
                }
            }
        });

        importCsvRow.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        importCsvLabel.setBackgroundResource(R.drawable.background_fab_text_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        importCsvLabel.setBackgroundResource(R.drawable.background_fab_text);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        importCsvLabel.setBackgroundResource(R.drawable.background_fab_text);
                        break;
                    default:
                        importCsvLabel.setBackgroundResource(R.drawable.background_fab_text);
                }
                return false;
            }
        });
        importCsvFab.addView(importCsvIcon);

        importCsvLabel = new TextView(this);
        importCsvLabel.setTextSize(14);
        importCsvLabel.setTypeface(null, Typeface.BOLD);
        importCsvLabel.setTextColor(Color.rgb(98, 98, 98));
        importCsvLabel.setText(getString(R.string.ImportCSV));
        importCsvLabel.setMaxWidth(screenWidth * 2 / 3);
        importCsvLabel.setBackgroundResource(R.drawable.background_fab_text);

        TextView blankView3 = new TextView(this);
        blankView3.setText("");
        blankView3.setPadding(0, 0, fabPadding * 4, 0);
        importCsvRow.addView(importCsvLabel);
        importCsvRow.addView(blankView3);
        importCsvRow.addView(importCsvFab);

        // The Google Classroom row is not shown on Amazon devices.
        if (!Build.MANUFACTURER.equals("Amazon")) {
            cardLayout.addView(importGoogleWrapperLayout);
        }
        cardLayout.addView(importCsvWrapperLayout);
        cardLayout.addView(addWrapperLayout);

        // Import rows and the add label stay hidden until the card is expanded.
        addLabel.setVisibility(View.GONE);
        importCsvRow.setVisibility(View.GONE);
        detailLayout.setVisibility(View.GONE);

        // cardLayout is added after topLayout2, so the FrameLayout draws the add card on top of
        // the page content.
        topLayout4.addView(topLayout2);
        topLayout4.addView(cardLayout);
        setContentView(topLayout4);

        loadClassNames();

        ActionBar ab = getActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
    }

    /**
     * Dialog list adapter that shows an icon to the left of each item's text.
     */
    public class IconArrayAdapter extends ArrayAdapter<String> {
        private List<Integer> iconIds;

        public IconArrayAdapter(Context context, String[] items, Integer[] drawables) {
            super(context, android.R.layout.select_dialog_item, items);
            // drawables must have at least as many entries as items, since getView looks up each
            // icon by position.
            this.iconIds = Arrays.asList(drawables);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItem = super.getView(position, convertView, parent);
            TextView tv = (TextView)listItem.findViewById(android.R.id.text1);
            tv.setTextSize(fontSize + 2);
            tv.setTextColor(Color.BLACK);
            tv.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);
            // Converts 12 dp to pixels with the current display metrics.
            tv.setCompoundDrawablePadding((int) TypedValue
                    .applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 12,
                            getContext().getResources()
                                    .getDisplayMetrics()));
            return listItem;
        }
    }

}
