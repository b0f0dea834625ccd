/*
 * Runs a classroom screen that lists up to 200 students of the chosen class and picks one at
 * random when the dice is tapped or the device is shaken. It can speak the picked name through
 * Text-To-Speech and tracks attendance, call counts and correct or incorrect answers. Each class's
 * students live in the "UserDB" SharedPreferences as comma strings keyed by class index, with the
 * keys names, phoneticNames, gender, a, t, c, i and namesCalled; loadPeriod parses them into the
 * parallel arrays and saveState writes them back. onCreate builds every view once, onStart and
 * onResume reload the current class into those views, and onPause saves it, so an edit made only
 * in memory is lost if a reload runs before saveState. Data can be backed up to comma files on
 * external storage, to Dropbox through AsyncTasks or to a PDF report, and rosters can be imported
 * from Google Classroom, while license and trial checks gate picking and adding.
 */
package com.apps.ips.randomstudent2trial;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.ips.pdfkit.*;
import com.pdfjet.Align;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.classroom.Classroom;
import com.google.api.services.classroom.model.Course;
import com.google.api.services.classroom.model.ListCoursesResponse;
import com.google.api.services.classroom.model.ListStudentsResponse;
import com.google.api.services.classroom.model.Student;
import com.samsung.zirconia.Zirconia;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main screen. onCreate builds the whole layout in code: the header, the title and dice bar, a
 * fixed pool of 200 student rows, and the floating add/import card. Picking and adding students
 * are gated by the demo flag and the trial and license checks.
 *
 * Activity for one class period. Each student's data sits at the same index across the parallel
 * arrays (names, phonetic names, genders, attendance, timesCalled, correctCounts, incorrectCounts,
 * percentages), so any reordering must move every one of them together.
 *
 * Per-student arrays and views are parallel and indexed 0 to studentCount-1. Loops run to
 * studentCount, so each must hold at least that many entries.
 *
 * The activity serves as its own sensor listener and Text-To-Speech init listener. onInit uses the
 * tts field, so tts must be assigned before the engine reports its status.
 *
 * The RandomStudent activity: its state fields, the click listeners of the student list,
 * and helpers for bitmaps, padded table rows, saved preferences and the hints overlay.
 */
public class RandomStudent extends Activity implements SensorEventListener, TextToSpeech.OnInitListener {

    // //////////////////////////////////////////////////////////////////////////////////////
    // SPACE FOR DECLARING GLOBAL VARIABLES
    // //////////////////////////////////////////////////////////////////////////////////////
    //Variables and constants

    // **** System references ****
    // SharedPreferences variables
    SharedPreferences prefs;                // app settings and preferences
    /**
     * One editor is shared by every method. Puts stay pending until some later commit, so methods
     * that only stage values, such as savePeriod and saveClassNames, rely on their caller to
     * commit, and any commit also writes whatever another method staged earlier.
     */
    SharedPreferences.Editor prefsEditor;   // writes to prefs

    // **** Dimensions and scaling ****
    float density;                          // screen density factor for dp-to-pixel conversion
    /**
     * Set in onCreate to 5 dp converted to pixels, for example 10 px at density 2; rows, labels
     * and dialogs use it, or multiples of it, for their padding.
     */
    int padding;                            // default padding size in pixels
    double savedScale;
    /**
     * Set in onCreate from the screen size class: 1.0 for small, 1.1 for normal, 1.2 for large and
     * xlarge. Most pixel sizes are computed as dp × density × tabletSpacing + 0.5, then truncated,
     * so a 40 dp size at density 2 on a large screen becomes 96 px.
     */
    double tabletSpacing;                   // per-device multiplier for tablet sizes
    /**
     * Set by loadPreferences from the device type: 18 on "ltablet", 16 on "mtablet", 14 otherwise.
     * Views add an offset to it, for example fontSize + 2 for names and fontSize − 2 for the score
     * cells.
     */
    int fontSize;                           // base font size
    public int screenWidth;                 // device screen width in pixels
    public int screenHeight;                // device screen height in pixels
    /**
     * The saved orientation preference: "portrait", "landscape" or any other value, which
     * applyOrientation treats as sensor rotation. Dialogs test for "any": with that value they
     * lock the current orientation while open and restore sensor rotation when closed.
     */
    String orientation;
    String deviceType;                      // "phone", "stablet", "mtablet", or "ltablet"
    /**
     * Full screen width in portrait. In landscape it is 60% of the width on "ltablet", 70% on
     * "mtablet" and 80% otherwise, leaving room for dicePanel on the right.
     */
    int listWidth;                          // calculated width of the student list panel
    int thumbSize;                          // size of a photo thumbnail bitmap in pixels
    /**
     * Name height plus score height, for example 55 + 40 = 95 px at density 2 and spacing 1.1.
     * loadAttendance sizes every attendance cell to this height so the icon column lines up with
     * the names.
     */
    int rowHeight;                          // total height of one student row
    /**
     * Number of entries in groupedNames, that is its comma tokens minus the leading and trailing
     * placeholders. exportBackup writes it and loadFromFile reads it back to know how many names
     * follow.
     */
    int groupedNameCount;

    // **** Bitmaps ****
    Bitmap backgroundThumb;                 // thumbnail of the photo background
    Bitmap logoBitmap;                      // thumbnail of the photo template
    /**
     * Shown in badgeIcons for rows that are absent, and, when repeats are off, for rows already
     * called; backgroundThumb is shown for the other rows.
     */
    Bitmap absentBitmap;                    // thumbnail of the selected photo background

    // **** LAYOUTS ****
    ScrollView scroller;
    LinearLayout listContainer;
    LinearLayout studentListColumn;
    LinearLayout photoButton;
    LinearLayout sortButton;
    LinearLayout statusButton;
    LinearLayout numberButton;
    LinearLayout dicePanel;
    LinearLayout landscapeRow;
    TextView resetListView;
    TextView statusView;
    TextView periodLabel;
    TextView listFooterSpacer;
    ImageView dice;                         // tapped, or shaken, to pick a student

    // **** STATE FLAGS ****
    boolean dataLoaded;
    boolean addMode;                        // true while the add-student card is expanded
    boolean firstRun;                       // true on the very first app launch
    /**
     * Read from the "resetListEnabled" preference. When true, pickRandomStudent may call any
     * present student each time; when false, pickNextUncalledStudent uses the namesCalled list so
     * each present student is called once per round, and the reset text and the remaining count
     * are shown.
     */
    boolean allowRepeats;
    /**
     * When true, each pick is spoken through tts, using the phonetic spelling in place of a name
     * wherever that spelling is not blank.
     */
    boolean randomVoiceEnabled;
    /**
     * Set in onStart when a Google account name is stored and the Classroom service is built. When
     * true, the import row loads courses; when false, it opens the import settings screen instead.
     */
    boolean classroomReady = false;
    boolean hasCamera;                      // true if the device has at least one camera

    // **** ADD STUDENT CARD UI ****
    LinearLayout addButtonRow;
    LinearLayout importCsvRow;
    LinearLayout importGoogleRow;              // Google Classroom import row
    LinearLayout cardLayout;
    TextView addLabel;                      // text label next to the add FAB
    TextView importCsvLabel;                // text label for the import CSV row
    TextView importGoogleLabel;             // text label for Google Classroom import row
    FrameLayout addFab;                     // circular blue add FAB
    TextView addSymbol;                     // plus symbol inside the add FAB
    ImageView addIcon;                      // image shown inside the add FAB in add mode
    ImageView importGoogleIcon;             // Google Classroom icon inside the import FAB

    // **** Student rows ****
    // Student row views
    ImageView[] attendanceIcons = new ImageView[200];
    LinearLayout[] attendanceCells = new LinearLayout[200];
    TextView[] timesCalledViews = new TextView[200];
    TextView[][] responseCountViews = new TextView[200][2];
    LinearLayout[] nameRows = new LinearLayout[200];
    TextView[] nameLabels = new TextView[200];
    LinearLayout[] scoreRows = new LinearLayout[200];
    TextView[] percentLabels = new TextView[200];
    FrameLayout[] photoFrames = new FrameLayout[200];
    ImageView[] badgeIcons = new ImageView[200];
    TextView[] initialViews = new TextView[200];
    ImageView[] photoImages = new ImageView[200];
    LinearLayout[] cardRows = new LinearLayout[200];

    // **** Listeners ****
    // View ids carry the student index above a fixed base id per kind of view.
    View.OnClickListener attendanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // attendanceIcons carry ids from 401 upward, so id 405 toggles student 4.
            int i = view.getId() - 401;
            RandomStudent.this.toggleAttendance(i);
        }
    };
    View.OnClickListener studentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // nameLabels carry ids from 201 upward, so id 201 opens the menu of student 0.
            int i = view.getId() - 201;
            RandomStudent.this.showStudentMenu(i);
        }
    };
    /**
     * Attached to each nameRows container. Returning false leaves the event unconsumed, so the
     * child label's own touch and click listeners still handle it.
     */
    View.OnTouchListener studentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Down leaves the styling alone; every other action restyles the rows.
            int i = view.getId() - 201;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_UP:
                    RandomStudent.this.refreshRowStyles();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    RandomStudent.this.refreshRowStyles();
                    break;
                default:
                    RandomStudent.this.refreshRowStyles();
                    break;
            }
            return false;
        }
    };
    View.OnClickListener trackingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // timesCalledViews carry ids from 601 upward, so subtracting 601 recovers the student
            // index.
            int i = view.getId() - 601;
            RandomStudent.this.showTrackingDialog(i);
        }
    };
    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the dialog that zeroes the correct and incorrect counts of every student in
            // the current class.
            RandomStudent.this.showResetDialog();
        }
    };
    View.OnClickListener resetAttendanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Attached to the status header button. The dialog it opens marks every student in the
            // class present.
            RandomStudent.this.showResetAttendanceDialog();
        }
    };
    View.OnClickListener resetTrackingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Attached to the number header button. The dialog it opens zeroes the call counts
            // and, when responses are tracked, the answer counts as well.
            RandomStudent.this.showResetTrackingDialog();
        }
    };
    View.OnClickListener correctClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Correct-count cells carry ids from 801 upward.
            int i = view.getId() - 801;
            RandomStudent.this.showCorrectDialog(i);
        }
    };
    View.OnClickListener incorrectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Incorrect-count cells carry ids from 1001 upward.
            int i = view.getId() - 1001;
            RandomStudent.this.showIncorrectDialog(i);
        }
    };
    // Photo options need write access to external storage on API 23 and later.
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Photo frames carry ids from 1201 upward, so id 1203 is student 2.
            int i = view.getId() - 1201;
            // Below API 23 permissions are granted at install time, so no runtime check is needed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                RandomStudent.this.showPhotoOptions(i);
            } else if (ContextCompat.checkSelfPermission(RandomStudent.this,
                    "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                RandomStudent.this.showPhotoOptions(i);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(RandomStudent.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // selectedIndex keeps the row across the permission round trip, because the
                // callback for code 107 receives no view from which to read the row.
                RandomStudent.this.selectedIndex = i;
                RandomStudent.this.confirmPhotoPermission();
            } else {
                RandomStudent.this.selectedIndex = i;
                // The result comes back through the permission callback under request code 107,
                // which must match there.
                ActivityCompat.requestPermissions(RandomStudent.this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 107);
            }
        }
    };
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int i = view.getId() - 20000;
            // Returning true marks the long press as handled, so releasing it does not also run
            // photoClickListener.
            return true;
        }
    };

    // **** License ****
    boolean licenseValid;
    /**
     * Day number at which the license should be checked again. A day number is milliseconds since
     * the epoch divided by 86,400,000, so day d plus 14 is two weeks later. It is stored as
     * "nextLicenseCheckInDays".
     */
    int nextLicenseCheckDays;
    /**
     * nextLicenseCheckDays minus today's day number. While it is zero or more, picking and adding
     * still work even when licenseValid is false.
     */
    int daysLeft;
    /**
     * Whole days until expiryMillis. Integer division truncates toward zero, so 2.5 days left
     * gives 2. Below 5, the dice, the add button and the groups item show an update warning.
     */
    int daysLeft2;
    /**
     * True only when the running package name equals the one checkLicense expects for this build.
     * When it is false, the dice and the add button do nothing and show no message.
     */
    boolean isOfficialPackage;
    /**
     * Set by checkLicense: true while expiryMillis is still in the future.
     */
    boolean isTrialActive;
    String androidId;
    // trial expiry time in milliseconds
    long expiryMillis = 1530342000000L;
    // Replace with the app's own salt.
    private static final byte[] obfuscationSalt = new byte[] {0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0};
    /**
     * Both objects are created in onCreate only for non-demo builds on the "Google" provider.
     * verifyLicense uses them, and every caller of verifyLicense checks for that provider first.
     */
    private LicenseCheckerCallback licenseCallback;
    private LicenseChecker licenseChecker;

    // **** Dropbox ****
    private static String dropboxAppKey;
    /**
     * Built from the stored token in onResume, or from a new one in connectDropbox. Both Dropbox
     * tasks use it from their background threads.
     */
    DbxClientV2 dropboxClient;

    // **** Others ****
    /**
     * onResume compares the stored "firstRunDialog" value against it, so any saved value below
     * 57 opens WhatsNew once and is then raised to 57.
     * Raising this number shows that dialog again to every existing user.
     */
    int whatsNewVersion = 57;
    int privateMode = Context.MODE_PRIVATE;
    /**
     * The store this build targets. It decides the licensing path, store links, share text and
     * some menu items, and only "Google" runs the license checker.
     */
    String loginProvider = "Google";
    String deviceLanguage;
    String appLanguage;
    String firstName;
    String emailAddress;
    String savedText;
    /**
     * Text spoken after a picked name. It is re-read from "defaultRandomStudentMessage" before
     * every pick, so a change in settings applies on the next pick.
     */
    public String randomStudentMessage;
    /**
     * Number of classes offered by the class picker, read from "numberClassesVisible" with a
     * default of 10. classNames always holds 20 entries regardless.
     */
    int periodCount;
    // Flag to differentiate between Lite and full versions.
    boolean isDemo = true;
    /**
     * Number of students in the current class. It is also the index a new student takes, which is
     * why showEditNameDialog treats studentIndex == studentCount as an add.
     */
    public int studentCount = 0;
    /**
     * Filled by countPresent with the number of "P" entries. The dice refuses to pick when it is
     * 0.
     */
    public int presentCount;
    // Keeping track of class data
    public int currentPeriod = 0;
    /**
     * Request codes 100, 101, 103 and 111, plus 1200 for the speech check, route results in
     * onActivityResult. Permission prompts use 104 to 108, which onRequestPermissionsResult maps
     * back to features.
     */
    final int galleryRequestCode = 101;
    /**
     * Size of the row pool and of the data arrays. showEditNameDialog and importProfiles refuse to
     * go past it.
     */
    final int maxStudents = 200;
    // Class names for each period
    String[] classNames = new String[20];
    /**
     * Gender text per student. The edit dialog writes "male" or "female" and checks its switch
     * only for "male".
     */
    String[] genders = new String[200];

    /**
     * Scratch value shared by several methods for the latest percentage computed. Only the
     * percentages array keeps a value per student.
     */
    double percentCorrect;
    /**
     * Comma string of group sizes in the " ,n,n, " style. loadClass reads it, and savePeriod and
     * exportBackup write it.
     */
    String groupSizeText;
    // Settings
    boolean firstNameFirst;
    /**
     * When true, speech says only the first name, or its phonetic spelling, followed by the
     * message.
     */
    boolean speakFirstNameOnly;
    /**
     * Copy of the "restart" preference read in onResume. A true value restarts the activity once
     * and is cleared.
     */
    boolean restartRequested;
    /**
     * Scratch bitmap reused by loadPhotos and showStudentDialog; each assignment replaces the
     * previous one.
     */
    Bitmap photoBitmap;
    /**
     * Created only in onActivityResult after the voice-data check under request 1200, so it stays
     * null until that result arrives; most speaking paths check for null first.
     */
    private TextToSpeech tts;
    /**
     * Number of group sizes, that is the comma tokens of groupSizeText minus the two placeholders.
     */
    int groupSizeCount;
    /**
     * Number of Classroom students to import, reduced so that studentCount plus this never exceeds
     * maxStudents.
     */
    int importCount;
    /**
     * Number of courses parsed by loadClassrooms, capped at 100 so it fits rosterNames and
     * courseIds.
     */
    int rosterCount;
    String accountName;
    /**
     * The "ttsSpeed" preference, 1.0 by default. It is applied when tts is created and each time
     * preferences reload.
     */
    float speechRate;
    boolean ttsReady = false;
    /**
     * The hints overlay built by showHintsOverlay. The Hints menu item hides it only while
     * hintsShown is true, and showHintsOverlay sets that flag, so the field is assigned whenever
     * it is hidden.
     */
    LinearLayout container;
    /**
     * Stored under "DropboxToken". When it is null, the save and import dialogs start the Dropbox
     * sign-in instead of a transfer.
     */
    String dropboxAccessToken;
    /**
     * Filled by RosterLoadTask with the student count followed by one JSON text per student,
     * joined by "*!". importProfiles splits it back apart.
     */
    String importedProfileData;
    // Other
    int selectedIndex = 0;
    boolean hintsShown = false;
    final int pickRequestCode = 111;
    final int takePhotoRequestCode = 100;
    final int cropRequestCode = 103;
    // Student data arrays
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] phoneticFirstNames = new String[200];
    public String[] phoneticLastNames = new String[200];
    int[] correctCounts = new int[200];
    int[] incorrectCounts = new int[200];
    /**
     * Per student "P" for present or "UA" for absent. countPresent counts only "P", while
     * loadAttendance, toggleAttendance and the pickers test only for "UA".
     */
    public String[] attendance = new String[201];
    // For statistics
    public int[] timesCalled = new int[201];
    /**
     * Filled by refreshStatistics as correct / (correct + incorrect) × 100, or 0 when there are no
     * answers. sortByPercentage and sortByTimesCalled move it along with the other arrays.
     */
    public double[] percentages = new double[200];
    // For storing group data
    String[] groupNames = new String[30];
    /**
     * Transport and JSON factory handed to the Classroom builder in onStart.
     */
    final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
    /**
     * Course count followed by a name and id pair per course, joined by "*!". CourseLoadTask fills
     * it and sets it to "" when no course list came back.
     */
    String classroomData = "";
    String classroomCourses = "";
    /**
     * Course names and ids at matching indices, filled by loadClassrooms. selectedCourseIndex
     * selects which id RosterLoadTask lists students for.
     */
    String[] rosterNames = new String[100];
    String[] courseIds = new String[100];
    int returnValue = 0;
    /**
     * When true, the pick dialog offers Correct and Incorrect buttons instead of Next.
     */
    boolean quizMode;
    /**
     * Comma list of grouped names for the class in the " ,a,b, " style. This screen only saves and
     * exports it.
     */
    String groupedNames;
    int pickCount = 0;
    int lastPickIndex = 0;
    int firstRunDialogState;
    String lastName;
    // true if present/absent columns should show
    boolean trackResponses;
    Classroom classroomService;
    GoogleAccountCredential googleCredential;
    /**
     * Four OAuth scopes for the credential built in onStart, covering rosters, courses, profile
     * emails and profile photos.
     */
    private static final String[] classroomScopes = {
            "https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos"};
    PdfFont reportFont;
    PdfFont helveticaFont;
    int selectedCourseIndex = 0;
    /**
     * Set from trackResponses by exportPdf. It decides whether the report table has 4 or 7
     * columns.
     */
    boolean showStatistics;

    String lastSyncAccount;
    int nameSize;
    boolean classroomSignedIn;
    boolean classroomLoaded;
    /**
     * Number of accelerometer readings still to skip after a shake; see onSensorChanged.
     */
    int shakeCount;
    int randomAttempts;
    int currentCountStudent;
    PdfFont listFont;
    PdfFont headerFont;
    TextView headerText;
    TextView statusText;
    int selectedStudent;
    int previousStudent;
    String importedContactData;
    boolean syncing;
    int entryTotal;
    boolean featureEnabled;
    boolean initialized;
    final int maxClasses = 20;
    public String pendingText;
    final int listCapacity = 200;
    boolean trialMode;
    boolean isEnabled;
    boolean flagR;
    final int presetValue = 0;
    PdfFont importOptions;
    boolean photoMode;
    PdfFont primarySettings;
    PdfFont secondarySettings;
    boolean selectionMade;
    TextView titleView;
    final int pageSize = 0;
    public int visibleRows;
    boolean validationFlag;
    boolean enabled;
    boolean isPickingStudents;
    /**
     * Read from the "shakeEnabled" preference. onResume registers the accelerometer listener only
     * when it is true.
     */
    boolean shakeEnabled;

    /**
     * List adapter for the photo options dialog. Each label gets the icon at the same position
     * drawn to its left, so the icon array must be at least as long as the label array.
     */
    public class IconArrayAdapter extends ArrayAdapter<String> {
        private List<Integer> iconIds;

        public IconArrayAdapter(Context context, String[] entries, Integer[] imageArray) {
            super(context, android.R.layout.select_dialog_item, entries);
            iconIds = Arrays.asList(imageArray);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses the platform's select_dialog_item row, whose text
            // view has the id text1.
            View view = super.getView(position, convertView, parent);

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            textView.setTextSize(fontSize + 2);
            textView.setTextColor(Color.BLACK);
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    iconIds.get(position), 0, 0, 0);
            // 12 dp converted to pixels for the gap between icon and label, for example 24 px at
            // density 2.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                            getContext().getResources().getDisplayMetrics()
                    )
            );

            return view;
        }
    }

    /**
     * Uploads the prepared backup file off the UI thread. success is written in the background,
     * and onPostExecute reads it on the UI thread after doInBackground has returned.
     */
    private class DropboxBackupTask extends AsyncTask<String,Void,Long> {
        boolean success = true;

        /**
         * Runs on the UI thread through onPostExecute, so it can show a toast directly.
         */
        protected void onBackupUploaded(Long result) {
            if (success) {
                showMessage("Backup file saved to Dropbox");
            } else {
                showMessage("Backup file not saved to Dropbox");
            }
        }

        /**
         * Uploads the local backup file to a fixed Dropbox path. WriteMode.OVERWRITE replaces any
         * earlier backup there. The returned value is always 0; a missing file, a network or a
         * Dropbox error sets success to false.
         */
        protected Long uploadBackup(String... accessToken) {
            String extDir = Environment.getExternalStorageDirectory()
                    .toString();
            // Same path that showSaveDialog exports to just before it starts this task.
            final File tmpFile = new File(extDir
                    + "/RandomStudent2/RandomStudent2_ToDropbox_BACKUP.rsf");
            try {
                FileInputStream inputStream = new FileInputStream(tmpFile);
                try {
                    dropboxClient.files()
                            .uploadBuilder("/RandomStudent2_Dropbox_BACKUP.rsf")
                            .withMode(WriteMode.OVERWRITE)
                            .uploadAndFinish(inputStream);
                } finally {
                    // The finally block closes the stream whether the upload succeeds or throws.
                    inputStream.close();
                }
            } catch (DbxException | IOException ex) {
                success = false;
            }

            return 0L;
        }

		@Override
		protected Long doInBackground(String... params) {
            return uploadBackup(params);
		}

		@Override
		protected void onPostExecute(Long result) {
			onBackupUploaded(result);
		}

    }

    /**
     * Downloads the fixed Dropbox backup into a local text file in the background, then loads it
     * on the UI thread. Both steps use the same path.
     */
    private class DropboxRestoreTask extends AsyncTask<String, Void, Long> {
        boolean success = true;

        @Override
        protected Long doInBackground(String... urls) {
            File fromDropboxBackup = new File(Environment.getExternalStorageDirectory().toString(), "/RandomStudent2/RandomStudent2-FromDropbox-Backup.txt");
            FileOutputStream outputStream;

            try {
                outputStream = new FileOutputStream(fromDropboxBackup);
                // download(path) returns a downloader whose download(outputStream) writes the
                // remote file's bytes into the local stream.
                dropboxClient.files().download("/RandomStudent2_Dropbox_BACKUP.rsf").download(outputStream);
            } catch (DbxException | IOException e) {
                success = false;
            }

            return 0L;
        }

        protected void onBackupDownloaded(Long result) {
            if (success) {
                // loadFromFile replaces every class with the file's contents and reloads the class
                // currently shown.
                loadFromFile(Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/RandomStudent2-FromDropbox-Backup.txt");
                showMessage("Backup file loaded from Dropbox");
            } else {
                showMessage(getString(R.string.BackupFileNotFound));
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            onBackupDownloaded(result);
        }
    }

    /**
     * Fetches the students of the course at selectedCourseIndex and then imports them. A spinner
     * that cannot be cancelled covers the screen from onPreExecute until onPostExecute dismisses
     * it.
     */
    public class RosterLoadTask
            extends AsyncTask<String, Void, Long> {
        ProgressDialog progressDialog = new ProgressDialog(RandomStudent.this);

        protected Long loadStudents(String... strings) {

            List<Student> studentList;
            List<String> profileData = new ArrayList<>();
            ListStudentsResponse response = null;

            try {
                // An IOException leaves response null, which is recorded below as zero students.
                response = classroomService.courses().students().list(courseIds[selectedCourseIndex]).setPageSize(0).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }

            studentList = response != null ? response.getStudents() : null;

            if (studentList != null) {
                // The first entry is the count; importProfiles reads that many entries after it.
                profileData.add("" + studentList.size());

                for (Student student : studentList) {
                    // importProfiles parses each entry with JSONObject, so each entry relies on
                    // toString of the model object giving JSON text.
                    profileData.add(student.toString());
                }
            } else {
                profileData.add("0");
            }

            // profileData holds at least the count at this point, so importedProfileData is
            // replaced on every run.
            if (profileData != null && profileData.size() != 0) {
                importedProfileData = TextUtils.join("*!", profileData);
            }

            return 0L;
        }

        /**
         * Runs on the UI thread, where importProfiles can safely update the rows.
         */
        protected void onStudentsLoaded(Long result) {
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
            // The spinner cannot be cancelled, so the screen stays blocked until the download
            // finishes.
            progressDialog.setMessage(getString(R.string.BePatientStudentRosterDownloading));
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
        }
    }

    /**
     * Lists the courses the signed-in account teaches and stores them in classroomData, then
     * parses them and shows the roster picker.
     */
    public class CourseLoadTask
            extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog = new ProgressDialog(RandomStudent.this);

        protected String loadCourses(String... strings) {

            try {
                // The "me" teacher id limits the list to courses where the requesting user is a
                // teacher.
                ListCoursesResponse courseResponse = classroomService.courses().list().setPageSize(0).setTeacherId("me").execute();
                List<Course> courses = courseResponse.getCourses();
                List<String> classroomList = new ArrayList<>();

                if (courses != null) {

                    // Count first, then the name and id of each course; for example two courses
                    // give 2*!Math*!idA*!Art*!idB.
                    classroomList.add("" + courses.size());

                    for (Course course : courses) {
                        classroomList.add(course.getName());
                        classroomList.add(course.getId());
                    }
                }

                // classroomList is empty only when courses is null; an empty course list still
                // adds the count "0".
                if (classroomList.size() == 0) {
                    showMessageOnUiThread("No data found.");
                    classroomData = "";
                } else {
                    classroomData = TextUtils.join("*!", classroomList);
                }
            } catch (Exception e) {
                // On failure classroomData keeps its previous value. showMessageOnUiThread is
                // needed because this code runs on a background thread.
                showMessageOnUiThread("The following error occurred:\n" + e.getMessage());
            }

            return null;
        }

        /**
         * Runs on the UI thread: dismisses the spinner, parses classroomData into the roster
         * arrays and shows the course list.
         */
        protected void onCoursesLoaded(String result) {

            // The spinner is set to null after dismissal, so the check prevents a second dismiss.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (!classroomData.equals("")) {
            }

            loadClassrooms();
            selectRosterToImport();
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

    /**
     * Receives the result of the LicenseChecker started by verifyLicense. Each method first
     * returns if the activity is finishing, so no dialog appears on a closing screen.
     */
    private class LicenseCallback
            implements LicenseCheckerCallback {

        public void allow(int reason) {
            if (isFinishing()) {
                return;
            }

            // Today's day number plus 14 puts the next check two weeks away, so day d gives d + 14
            // and daysLeft becomes 14.
            nextLicenseCheckDays = (int) (System.currentTimeMillis() / 86400000L + 14L);
            licenseValid = true;
            daysLeft = 14;

            prefsEditor.putInt("nextLicenseCheckInDays", nextLicenseCheckDays);
            prefsEditor.putBoolean("licenseIsValid", licenseValid);
            prefsEditor.commit();
        }

        /**
         * An application error changes nothing: the stored license state and daysLeft stay as they
         * were.
         */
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
                // A definite refusal is stored, so later launches start unlicensed until a check
                // allows access again.
                licenseValid = false;

                prefsEditor.putBoolean("licenseIsValid", licenseValid);
                prefsEditor.commit();

                showLicenseDialog();
            }
        }
    }

    /**
     * License listener for the "SS" provider. a() stores a valid license and b() stores an invalid
     * one and shows the license dialog. Both post their work to handler, which showLicenseDialog
     * creates on the UI thread, so the preference writes and the dialog run there.
     */
    class ZirconiaLicenseCallback
            implements com.samsung.zirconia.b {
        Handler handler;

        @Override
        public void a() {
            Log.d("ZirconiaTest", "License is valid");

            handler.post(new Runnable() {
                @Override
                public void run() {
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

    /**
     * Builds the whole screen once: license state, folders, language, sizes and bitmaps, the 200
     * reusable rows, the dice and the add card. It reads preferences but fills in no student data;
     * onStart loads the class after this returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every key this screen reads or writes lives in the "UserDB" preferences file.
        prefs = getSharedPreferences("UserDB", privateMode);
        prefsEditor = prefs.edit();

        // checkLicense runs first because the dice and add button read isOfficialPackage,
        // isTrialActive and daysLeft2, which it sets.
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

            // -1000 is the default for a missing key, so it marks the first launch; the first
            // check is then scheduled three days out, giving daysLeft 3.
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

        // The folders must exist before any photo, backup or report is written to them.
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

        // density is the dp-to-pixel factor, for example 2.0 on an xhdpi screen, so padding is 10
        // px there.
        density = this.getResources().getDisplayMetrics().density;
        padding = (int) (5 * density);

        // Detect the device language (the system's: this app's resources carry the chosen one).
        deviceLanguage = android.content.res.Resources.getSystem().getConfiguration().locale.getLanguage();

        // Apply the chosen language, or the device language by default.
        appLanguage = prefs.getString("language", "default");
        // A saved "language" code forces that locale on this activity's resources; "default" falls
        // back to the system language read above. Both branches also call Locale.setDefault, which
        // the later DecimalFormat and SimpleDateFormat calls follow.
        if (! appLanguage.equals("default")){
            Locale locale = new Locale(appLanguage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }else{
            appLanguage = deviceLanguage;
            Locale locale = new Locale(deviceLanguage);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
        // Called before any menu is built, so the action bar shows its overflow button.
        hidePermanentMenuKey();

        // Volume buttons control the media stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Reports one app view to Google Analytics each time the activity is created.
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.google_analytics_tracker);
        tracker.enableAdvertisingIdCollection(true);
        tracker.send(new HitBuilders.AppViewBuilder().build());

        // Clear the first-launch flag.
        firstRun = prefs.getBoolean("firstTimeInstalled", true);
        // The false value is only staged here; the commit further down in onCreate writes it.
        if (firstRun) {
            firstRun = false;
            prefsEditor.putBoolean("firstTimeInstalled", firstRun);
        }

        // Detect screen size.
        Point size = new Point();
        // getSize gives the usable display size in pixels for the current orientation, so width <
        // height means portrait here and in every later layout test.
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        tabletSpacing = 1.0;
        // Masking screenLayout keeps only the size class bits. An unknown class leaves deviceType
        // unset and only shows a toast.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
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

        // For example 40 × 2 × 1.2 + 0.5 = 96.5, truncated to 96 px.
        thumbSize = (int) (40 * density * tabletSpacing + 0.5);

        // Each drawable is shrunk once to a square thumbnail; extractThumbnail centre-crops it to
        // thumbSize × thumbSize.
        Drawable drawable = getResources().getDrawable(R.drawable.photo_background_hd_large);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        backgroundThumb = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);

        drawable = getResources().getDrawable(R.drawable.photo_template_hd2);
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        logoBitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);

        drawable = getResources().getDrawable(R.drawable.photo_background_hd_large_selected);
        bitmap = ((BitmapDrawable) drawable).getBitmap();
        absentBitmap = ThumbnailUtils.extractThumbnail(bitmap, thumbSize, thumbSize);

        // loadPreferences must run before the rows are built, because fontSize and trackResponses
        // shape them.
        loadPreferences();

        // Width of the student list
        listWidth = 0;
        // For example, a 1920 px landscape "ltablet" gets 0.6 × 1920 + 0.5 = 1152 px.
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
        final FrameLayout rootFrame = new FrameLayout(this);

        // Vertical layout holding the page content.
        final LinearLayout pageLayout = new LinearLayout(this);
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        pageLayout.setBackgroundColor(Color.rgb(240, 240, 240));

        studentListColumn = new LinearLayout(this);
        studentListColumn.setOrientation(LinearLayout.VERTICAL);

        topLayout = new LinearLayout(this);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);
        topLayout.setBackgroundColor(Color.rgb(240, 240, 240));

        final int titleLayoutHeight;

        // Horizontal layout holding the period label, counts and dice in portrait mode.
        final LinearLayout titleBar = new LinearLayout(this);
        // Portrait gets a 60 dp title bar to hold the period label, counts and dice side by side.
        // Landscape uses 40 dp, because those move into the header and dicePanel. For example, 60
        // × 2 × 1.2 gives 144 px.
        if (screenHeight > screenWidth) {
            titleLayoutHeight = (int) (60 * density * tabletSpacing + 0.5);
        } else {
            titleLayoutHeight = (int) (40 * density * tabletSpacing + 0.5);
        }
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, titleLayoutHeight));
        titleBar.setGravity(Gravity.CENTER);

        // Row holding the photo, sort, status and number header buttons.
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);

        LinearLayout topLayout5 = new LinearLayout(this);
        topLayout5.setOrientation(LinearLayout.HORIZONTAL);

        scroller = new ScrollView(this);
        scroller.setScrollbarFadingEnabled(false);
        scroller.setHorizontalFadingEdgeEnabled(false);

        dicePanel = new LinearLayout(this);
        dicePanel.setOrientation(LinearLayout.VERTICAL);
        dicePanel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        landscapeRow = new LinearLayout(this);
        landscapeRow.setOrientation(LinearLayout.HORIZONTAL);
        landscapeRow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // Container for student rows (the ScrollView wraps this).
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout topLayout8 = new LinearLayout(this);
        topLayout8.setOrientation(LinearLayout.VERTICAL);

        // Weight 4 for the header icons against weight 3 for the landscape period label shares the
        // blue bar's width in those proportions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 4.0F);
        LinearLayout.LayoutParams periodLabelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0F);

        TableLayout tableLayout2 = new TableLayout(this);
        tableLayout2.setBackgroundColor(Color.BLACK);

        // Blue header
        int blueHeight = (int) (density * tabletSpacing * 40 + 0.5);
        // The blue header is 40 dp × tabletSpacing tall, for example 88 px at density 2 and
        // spacing 1.1.
        LinearLayout headerBar = new LinearLayout(this);
        headerBar.setOrientation(LinearLayout.HORIZONTAL);
        headerBar.setBackgroundColor(Color.rgb(0, 162, 232)); // blue color
        headerBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, blueHeight));

        ImageView socialMedia = new ImageView(this);
        socialMedia.setImageResource(R.drawable.social_media);
        socialMedia.setLayoutParams(params);
        socialMedia.setOnClickListener(new View.OnClickListener() {
            // Passes the store so the social media screen can show matching links.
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
            // From API 23, saving needs write access. Granted access goes straight to the dialog,
            // an earlier denial shows the rationale first, and otherwise the system prompt runs
            // with code 104, after which onRequestPermissionsResult opens the dialog on grant.
            public void onClick(View v) {
                // Check Marshmallow runtime permission.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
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
            // Same permission flow as saving, but for read access under code 105, which leads to
            // showImportBackupDialog.
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    showImportBackupDialog();
                }else if (ContextCompat.checkSelfPermission(RandomStudent.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    showImportBackupDialog();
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
            // The demo build offers the other apps and the paid app in one menu; the full build
            // opens OtherApps directly.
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

        int statusPadding = (int) (4 * density);

        // Student counts.
        statusView = new TextView(this);
        statusView.setHeight(titleLayoutHeight);
        statusView.setGravity(Gravity.CENTER);
        statusView.setTextSize(fontSize + 3);
        statusView.setSingleLine(false);
        statusView.setPadding(statusPadding, 0, 0, 0);
        statusView.setTextColor(Color.rgb(60, 60, 60));

        // Label showing the current class.
        periodLabel = new TextView(this);
        periodLabel.setTypeface(null, Typeface.BOLD);
        periodLabel.setTextSize(18);
        periodLabel.setPadding(padding, padding, padding, padding);
        periodLabel.setSingleLine(true);
        // The demo build refuses to switch classes and offers the paid app instead.
        periodLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isDemo){
                    showBuyPaidDialog();
                } else {
                    showSelectClassDialog();
                }
            }
        });
        // Shades the label while it is pressed or moved and clears the shade on release or cancel.
        // Returning false lets the click listener still run; the header buttons and row cells
        // below use the same pattern.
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

        // In landscape the counts go to dicePanel and the period label into the blue header. In
        // portrait both go into titleBar further down.
        if (screenWidth > screenHeight) {
            dicePanel.addView(statusView);
        }

        if (screenWidth > screenHeight) {
            // In landscape mode the period label goes into the blue header.
            periodLabel.setLayoutParams(periodLabelParams);
            periodLabel.setTextColor(Color.WHITE);
            periodLabel.setHeight(blueHeight);
            periodLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            headerBar.addView(periodLabel);
        }

        // Icons are added after the optional period label, so in landscape the label takes the
        // left part of the bar.
        headerBar.addView(socialMedia);
        headerBar.addView(save);
        headerBar.addView(openView);
        headerBar.addView(otherApps);

        new LinearLayout(this).setOrientation(LinearLayout.HORIZONTAL);

        // Header button sizes
        int nameColumnWidth;
        // Header buttons mirror the row columns: photo 40 dp, names 55% of listWidth, status and
        // number 10% each. A 1080 px list gives 594, 108 and 108 px.
        nameColumnWidth = (int) (0.55 * listWidth + 0.5);
        int headerButtonHeight = (int) (50 * density * tabletSpacing + 0.5);
        int photoButtonWidth = (int) (density * 40 * tabletSpacing + 0.5);
        int statusCountButtonWidth = (int) (0.1 * listWidth + 0.5);

        // photo
        photoButton = new LinearLayout(this);
        photoButton.setOrientation(LinearLayout.HORIZONTAL);
        photoButton.setLayoutParams(new LinearLayout.LayoutParams(photoButtonWidth, headerButtonHeight));

        final ImageView photoHeaderView = new ImageView(this);
        photoHeaderView.setImageResource(R.drawable.photo_header);
        photoHeaderView.setLayoutParams(params);
        photoHeaderView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The photo gallery screen receives the class index, the student count and the
                // display settings so it can find the same students and photos.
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
        sortButton.setLayoutParams(new LinearLayout.LayoutParams(nameColumnWidth, headerButtonHeight));
        sortButton.setGravity(Gravity.CENTER);

        final ImageView sortView = new ImageView(this);
        sortView.setImageResource(R.drawable.sort_header);
        sortView.setLayoutParams(params);
        // The sort dialog reorders every parallel array and then rebuilds the rows.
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
        statusButton.setLayoutParams(new LinearLayout.LayoutParams(statusCountButtonWidth, headerButtonHeight));
        // Tapping the status column header resets attendance; its touch listener shades the icon
        // inside it.
        statusButton.setOnClickListener(resetAttendanceClickListener);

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
        numberButton.setLayoutParams(new LinearLayout.LayoutParams(statusCountButtonWidth, headerButtonHeight));
        numberButton.setOnClickListener(resetTrackingClickListener);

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

        // The reset text clears the called list. updateStudentViews hides it when repeats are
        // allowed, because no list is kept then.
        resetListView = new TextView(this);
        resetListView.setText(getString(R.string.Reset));
        resetListView.setTextSize(fontSize + 4);
        resetListView.setGravity(Gravity.CENTER);
        resetListView.setTextColor(Color.rgb(60, 60, 60));
        resetListView.setPadding(padding, padding, padding, padding);
        resetListView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showResetListDialog();
            }
        });
        resetListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    resetListView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    resetListView.setBackgroundColor(Color.rgb(210, 210, 210));
                }
                return false;
            }
        });

        // ****************************************************************
        // One row of views for each student in the list
        int height = (int) (25 * density * tabletSpacing + 0.5);
        int scoreHeight = (int) (18 * density * tabletSpacing + 0.5);
        // One student row is the name line plus the score line; loadAttendance uses this height
        // for the attendance cells.
        rowHeight = height + scoreHeight;

        nameColumnWidth = (int) (0.55 * listWidth + 0.5);

        // 5 dp in pixels. Names are indented by three times this, and each name block is padded by
        // it above and below.
        int newsize = (int) (density * 5);
        // This is a fixed pool of 200 rows, built once. Every row array (cardRows, photoFrames,
        // nameLabels, responseCountViews and the rest) must hold at least 200 entries. Each
        // responseCountViews[i] needs two slots: the correct count at 0 and the incorrect count at 1.
        for (int i = 0; i < maxStudents; i++) {
            cardRows[i] = new LinearLayout(this);
            cardRows[i].setOrientation(LinearLayout.HORIZONTAL);
            cardRows[i].setGravity(Gravity.CENTER);

            // Photo frame with background, initials and badge stacked on top of each other.
            photoFrames[i] = new FrameLayout(this);
            // Each view kind takes its own id block, offset by the row index: names from 201,
            // attendance icons from 401, index cells from 601, correct cells from 801, incorrect
            // cells from 1001 and photo frames from 1201. With 200 rows the blocks are 201–400,
            // 401–600 and so on, so a row count above 200 makes the blocks overlap.
            photoFrames[i].setId(i + 1201);
            photoFrames[i].setBackgroundColor(Color.rgb(0, 162, 232));
            photoFrames[i].setOnClickListener(photoClickListener);
            photoFrames[i].setOnLongClickListener(longClickListener);

            badgeIcons[i] = new ImageView(this);

            photoImages[i] = new ImageView(this);

            initialViews[i] = new TextView(this);
            initialViews[i].setTextSize(fontSize + 4);
            initialViews[i].setTextColor(Color.WHITE);
            initialViews[i].setGravity(Gravity.CENTER);

            // Frame children draw in the order they are added: photo at the back, then the initial
            // letter, then the badge on top.
            photoFrames[i].addView(photoImages[i]);
            photoFrames[i].addView(initialViews[i]);
            photoFrames[i].addView(badgeIcons[i]);

            nameRows[i] = new LinearLayout(this);
            nameRows[i].setOrientation(LinearLayout.VERTICAL);
            nameRows[i].setOnTouchListener(studentTouchListener);

            nameLabels[i] = new TextView(this);
            nameLabels[i].setPadding(newsize * 3, 0, 0, 0);
            nameLabels[i].setWidth(nameColumnWidth);
            nameLabels[i].setGravity(Gravity.CENTER_VERTICAL);
            nameLabels[i].setTextColor(Color.rgb(50, 50, 50));
            nameLabels[i].setTextSize(fontSize + 2);
            nameLabels[i].setEllipsize(TextUtils.TruncateAt.END);
            nameLabels[i].setMaxLines(1);
            nameLabels[i].setSingleLine(true);
            // With the +201 id, studentClickListener opens the menu for this row.
            nameLabels[i].setId(i + 201);
            nameLabels[i].setHeight(height);
            nameLabels[i].setOnClickListener(studentClickListener);
            // y is a final copy of i, so each row's touch listener shades its own cells.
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
                    return false;
                }
            });

            scoreRows[i] = new LinearLayout(this);
            scoreRows[i].setOrientation(LinearLayout.HORIZONTAL);

            responseCountViews[i][0] = new TextView(this);
            responseCountViews[i][0].setId(i + 801);
            // The correct, incorrect and percent cells are each a quarter of the name width, so
            // together they span three quarters of it. For example, a 594 px name width gives 148
            // px per cell.
            responseCountViews[i][0].setWidth(nameColumnWidth / 4);
            responseCountViews[i][0].setHeight(scoreHeight);
            responseCountViews[i][0].setTextSize(fontSize - 2);
            responseCountViews[i][0].setTextColor(Color.rgb(0, 184, 0));
            responseCountViews[i][0].setGravity(Gravity.CENTER);
            responseCountViews[i][0].setOnClickListener(correctClickListener);
            responseCountViews[i][0].setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            responseCountViews[y][0].setBackgroundColor(Color.rgb(180, 180, 180));
                            break;
                        case MotionEvent.ACTION_MOVE:
                            responseCountViews[y][0].setBackgroundColor(Color.rgb(180, 180, 180));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            responseCountViews[y][0].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case MotionEvent.ACTION_UP:
                            responseCountViews[y][0].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        default:
                            responseCountViews[y][0].setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });

            responseCountViews[i][1] = new TextView(this);
            responseCountViews[i][1].setId(i + 1001);
            responseCountViews[i][1].setWidth(nameColumnWidth / 4);
            responseCountViews[i][1].setHeight(scoreHeight);
            responseCountViews[i][1].setTextSize(fontSize - 2);
            responseCountViews[i][1].setTextColor(Color.rgb(207, 0, 0));
            responseCountViews[i][1].setGravity(Gravity.CENTER);
            responseCountViews[i][1].setOnClickListener(incorrectClickListener);
            responseCountViews[i][1].setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            responseCountViews[y][1].setBackgroundColor(Color.rgb(180, 180, 180));
                            break;
                        case MotionEvent.ACTION_MOVE:
                            responseCountViews[y][1].setBackgroundColor(Color.rgb(180, 180, 180));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            responseCountViews[y][1].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case MotionEvent.ACTION_UP:
                            responseCountViews[y][1].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        default:
                            responseCountViews[y][1].setBackgroundColor(Color.TRANSPARENT);
                    }
                    return false;
                }
            });

            // Add percent views
            percentLabels[i] = new TextView(this);
            percentLabels[i].setWidth(nameColumnWidth / 4);
            // percentLabels reuse the name id block from 201 but get no click listener, so no
            // listener reads their id.
            percentLabels[i].setId(i + 201);
            percentLabels[i].setGravity(Gravity.START);
            percentLabels[i].setTextSize(fontSize - 2);
            percentLabels[i].setMaxLines(1);
            // Keeps a value such as "100% " on one line instead of wrapping it inside the narrow
            // cell.
            percentLabels[i].setHorizontallyScrolling(true);
            percentLabels[i].setHeight(scoreHeight);

            // The cells are attached only at build time, so a change to trackResponses appears
            // after the activity restarts, which returning from Settings triggers.
            if (trackResponses) {
                scoreRows[i].addView(responseCountViews[i][0]);
                scoreRows[i].addView(responseCountViews[i][1]);
                scoreRows[i].addView(percentLabels[i]);
            }

            // Name above the score row.
            nameRows[i].addView(nameLabels[i]);
            nameRows[i].addView(scoreRows[i]);
            nameRows[i].setPadding(0, newsize, 0, newsize);

            attendanceIcons[i] = new ImageView(this);
            attendanceIcons[i].setId(i + 401);
            attendanceIcons[i].setOnClickListener(attendanceClickListener);
            // Keeps the icon as tall as the name and score lines together.
            attendanceIcons[i].setMinimumHeight(height + scoreHeight);

            attendanceCells[i] = new LinearLayout(this);
            attendanceCells[i].setOrientation(LinearLayout.VERTICAL);
            attendanceCells[i].addView(attendanceIcons[i]);
        }

        // ****************************************************************
        // PICK STUDENT SECTION
        // ****************************************************************
        dice = new ImageView(this);
        dice.setImageResource(R.drawable.dice_tablet_large2);
        dice.setPadding(padding, padding, padding, padding);
        // Picks only after every gate passes, checked in this order: students exist, some are
        // present, the package is the expected one, the trial has not expired, then a valid
        // license or days left before the next check. A package name mismatch skips the pick
        // silently.
        dice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                countPresent();
                if (studentCount > 0) {
                    if (presentCount > 0) {
                        if (isOfficialPackage) {
                            if (isTrialActive) {
                                // Warn when few days are left before this version expires.
                                if (daysLeft2 < 5) {
                                    showMessage(getString(R.string.UpdateAppMessage) + " " + daysLeft2 + " " + getString(R.string.DaysText));
                                }

                                if (licenseValid || daysLeft >= 0){
                                    if (allowRepeats) {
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
                                showMessage(getString(R.string.UpdateAppMessageExpired));
                            }
                        }
                    } else {
                        showMessage(getString(R.string.AllStudentsMarkedAbsent));
                    }
                } else {
                    showMessage(getString(R.string.NotAddedStudentsYet));
                }
            }
        });

        // Swaps to the pressed image until release; returning false lets the click still fire.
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

        // 15% of the screen width, for example a 288 px square at 1920 px wide; it is only used
        // for the landscape dice container.
        int diceSize = (int) (screenWidth * 0.15);
        LinearLayout diceContainer = new LinearLayout(this);
        diceContainer.setGravity(Gravity.TOP);
        diceContainer.setLayoutParams(new LinearLayout.LayoutParams(diceSize, diceSize));

        // Reset button above the student counts.
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // In portrait, the period label and the reset/counts column each take a third of the
        // width, followed by the dice. In landscape, the dice sits above the reset text in
        // dicePanel, which sits to the right of the list.
        if (screenWidth < screenHeight){
            periodLabel.setWidth(screenWidth / 3);
            statusView.setWidth(screenWidth / 3);
            linearLayout.addView(resetListView);
            linearLayout.addView(statusView);
            titleBar.addView(periodLabel);
            titleBar.addView(linearLayout);
            titleBar.addView(dice);
        } else {
            // Landscape presentation.
            diceContainer.addView(dice);
            dicePanel.addView(diceContainer);
            dicePanel.addView(resetListView);
        }

        // Number cells shown next to the student names.
        final int timesCalledColumnWidth = (int) (0.1 * listWidth + 0.5);
        // Second pass over the pool builds the call-count cells, 10% of listWidth wide and one row
        // tall. Ids from 601 send taps to showTrackingDialog.
        for (int i = 0; i < maxStudents; i++) {
            timesCalledViews[i] = new TextView(this);
            timesCalledViews[i].setId(i + 601);
            timesCalledViews[i].setWidth(timesCalledColumnWidth);
            timesCalledViews[i].setHeight(height + scoreHeight);
            timesCalledViews[i].setTextSize(fontSize + 2);
            timesCalledViews[i].setTextColor(Color.rgb(60, 60, 60));
            timesCalledViews[i].setGravity(Gravity.CENTER);
            timesCalledViews[i].setOnClickListener(trackingClickListener);
            final int y = i;
            timesCalledViews[i].setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            timesCalledViews[y].setBackgroundColor(Color.rgb(200, 200, 200));
                            break;
                        case MotionEvent.ACTION_MOVE:
                            timesCalledViews[y].setBackgroundColor(Color.rgb(200, 200, 200));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            timesCalledViews[y].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        case MotionEvent.ACTION_UP:
                            timesCalledViews[y].setBackgroundColor(Color.TRANSPARENT);
                            break;
                        default:
                            timesCalledViews[y].setBackgroundColor(Color.TRANSPARENT);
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
            // Portrait stacks the header, title bar, column buttons and scrolling list vertically;
            // landscape puts the list column and dicePanel side by side below the header.
            scroller.addView(listContainer);
            pageLayout.addView(headerBar);
            pageLayout.addView(titleBar);
            pageLayout.addView(buttonLayout);
            pageLayout.addView(scroller);
        }else{
            // Landscape presentation.
            scroller.addView(listContainer);
            pageLayout.addView(headerBar);
            studentListColumn.addView(buttonLayout);
            studentListColumn.addView(scroller);
            landscapeRow.addView(studentListColumn);
            // studentListColumn is added before dicePanel, so in landscape the list sits on the
            // left and the dice panel on the right.
            landscapeRow.addView(dicePanel);
            pageLayout.addView(landscapeRow);
        }

        // Check whether text-to-speech data is installed.
        Intent ttsCheckIntent = new Intent();
        // ACTION_CHECK_TTS_DATA asks the speech engine whether voice data is installed. The answer
        // arrives in onActivityResult under 1200, which creates tts; with no engine the exception
        // leaves tts null and speech off.
        ttsCheckIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        try {
            startActivityForResult(ttsCheckIntent, 1200);
        } catch (ActivityNotFoundException ex) {
            // No text-to-speech engine available.
        }

        // This commit also writes the firstTimeInstalled flag queued earlier.
        prefsEditor.putString("defaultLanguage", deviceLanguage);
        prefsEditor.commit();

        // updateStudentViews appends this 70 dp blank view below the last row in portrait, leaving
        // room to scroll the last student out from under the floating add card.
        listFooterSpacer = new TextView(this);
        listFooterSpacer.setHeight((int) (70 * density * tabletSpacing + 0.5));
        listFooterSpacer.setText(" ");

        // ****************************************************************
        // Floating add and import buttons; larger on medium and large tablets.
        int addFabWidth;
        int addFabHeight;
        int iconWidth = (int) (50 * density);
        int iconHeight = (int) (53 * density);
        // The add button is 50 × 53 dp on phones and "stablet" devices and 60 × 63 dp on medium
        // and large tablets.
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
        addFab.setLayoutParams(new RelativeLayout.LayoutParams(addFabWidth, addFabHeight));

        final int addSymbolPadding = (int) (4 * density);
        addIcon = new ImageView(this);
        addSymbol = new TextView(this);
        addSymbol.setText("+");
        addSymbol.setTextSize(28);
        addSymbol.setTextColor(Color.WHITE);
        addSymbol.setWidth(addFabWidth);
        addSymbol.setHeight(addFabHeight);
        addSymbol.setGravity(Gravity.CENTER);
        addSymbol.setPadding(0, 0, 0, addSymbolPadding);

        // First tap expands the card, second tap adds a student.
        addButtonRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // These listeners use addLabel, importCsvRow, importGoogleRow and importGoogleLabel,
                // which are assigned further down in onCreate. This works only because taps arrive
                // after onCreate has finished.
                if ( ! addMode){
                    // Expanding the card runs the same package, trial and license gates as the
                    // dice; with a package mismatch the tap does nothing.
                    if (isOfficialPackage) {
                        if (isTrialActive) {
                            if (daysLeft2 < 5) {
                                showMessage(getString(R.string.UpdateAppMessage) + " " + daysLeft2 + " " + getString(R.string.DaysText));
                            }

                            if (licenseValid || daysLeft >= 0) {
                                addMode = true;
                                cardLayout.setClickable(true);
                                cardLayout.setBackgroundColor(getResources().getColor(R.color.FloatingScreenColor));
                                addSymbol.setText("");
                                addIcon.setImageResource(R.drawable.icon_addstudent);

                                // The Classroom row reads "import" once an account is connected
                                // and "connect" before that.
                                if (classroomReady) {
                                    importGoogleLabel.setText(getString(R.string.ImportFromGoogleClassroom));
                                } else {
                                    importGoogleLabel.setText(getString(R.string.ConnectToGoogleClassroom));
                                }
                                addLabel.setVisibility(View.VISIBLE);
                                importCsvRow.setVisibility(View.VISIBLE);
                                importGoogleRow.setVisibility(View.VISIBLE);
                            } else {
                                showLicenseDialog();
                            }
                        } else {
                            showMessage(getString(R.string.UpdateAppMessageExpired));
                        }
                    }
                }else{
                    collapseCard();
                    // studentCount is the next free index, which showEditNameDialog treats as a
                    // new student.
                    showEditNameDialog(studentCount);
                }
            }
        });

        // Shades only the label while the row is pressed; returning false lets the row's click
        // still run.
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
        // 13 dp of padding around the card, for example 26 px at density 2.
        int cardPadding = (int) (13 * density);

        TextView blankView = new TextView(this);
        blankView.setText("");
        // A blank spacer of three times fabPadding separates the label from the round button.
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
        // cardLayout fills the root frame above the page. Its gravity stacks the rows at the
        // bottom right in the order they are added: Classroom, CSV, then add.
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
        // While collapsed it is not clickable and has no background, so taps reach the list
        // beneath; expanding makes it clickable and tinted.
        cardLayout.setClickable(false);
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            cardLayout.setPadding(cardPadding, 0, cardPadding, cardPadding);
        } else {
            // Phones and "stablet" devices get no top padding; larger tablets get nine times
            // cardPadding on top.
            cardLayout.setPadding(cardPadding, cardPadding * 9, cardPadding, cardPadding);
        }

        int smallFabWidth = (int) (40 * density);
        int smallFabHeight = (int) (43 * density);
        int importFabWidth;
        int importFabHeight;
        if (!deviceType.equals("mtablet") && !deviceType.equals("ltablet")) {
            importFabWidth = (int) (40 * density);
            importFabHeight = (int) (43 * density);
        } else {
            importFabWidth = (int) (50 * density);
            importFabHeight = (int) (53 * density);
        }
        // One LayoutParams object sizes both import buttons: 40 × 43 dp on smaller devices and 50
        // × 53 dp on medium and large tablets.
        RelativeLayout.LayoutParams importFabParams = new RelativeLayout.LayoutParams(importFabWidth, importFabHeight);

        // # Import from Google Classroom row
        // ****************************************************************
        importGoogleRow = new LinearLayout(this);
        importGoogleRow.setOrientation(LinearLayout.HORIZONTAL);
        importGoogleRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        importGoogleRow.setPadding(fabPadding * 2, fabPadding, fabPadding, fabPadding);

        LinearLayout importGoogleWrapperLayout = new LinearLayout(this);
        importGoogleWrapperLayout.setOrientation(LinearLayout.HORIZONTAL);
        importGoogleWrapperLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        importGoogleWrapperLayout.addView(importGoogleRow);

        FrameLayout importGoogleFab = new FrameLayout(this);
        importGoogleFab.setBackgroundResource(R.drawable.red_add_button_solid);
        importGoogleFab.setLayoutParams(importFabParams);

        importGoogleIcon = new ImageView(this);
        importGoogleIcon.setImageResource(R.drawable.icon_import_google_classroom);

        // With a connected account it starts CourseLoadTask, which does not read the strings
        // passed to it; otherwise it opens SettingsImport with the display settings.
        importGoogleRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                collapseCard();
                if (classroomReady) {
                    new CourseLoadTask().execute(new String[]{"hi", null, null});
                } else {
                    Intent settingsIntent = new Intent(RandomStudent.this, SettingsImport.class);
                    settingsIntent.putExtra("scale", density);
                    settingsIntent.putExtra("deviceType", deviceType);
                    settingsIntent.putExtra("market", loginProvider);
                    startActivity(settingsIntent);
                }
            }
        });

        importGoogleRow.setOnTouchListener(new View.OnTouchListener() {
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
        // Labels are capped at two thirds of the screen width so long translations wrap instead of
        // pushing the button off screen.
        importGoogleLabel.setMaxWidth(screenWidth * 2 / 3);
        importGoogleLabel.setBackgroundResource(R.drawable.background_fab_text);

        TextView blankView2 = new TextView(this);
        blankView2.setText("");
        blankView2.setPadding(0, 0, fabPadding * 4, 0);
        importGoogleRow.addView(importGoogleLabel);
        importGoogleRow.addView(blankView2);
        importGoogleRow.addView(importGoogleFab);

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
        importCsvFab.setLayoutParams(importFabParams);

        ImageView importCsvIcon = new ImageView(this);
        importCsvIcon.setImageResource(R.drawable.icon_import_csv);

        // Opening the CSV import needs read access from API 23. The prompt uses code 106, whose
        // result opens the same screen with the same extras.
        importCsvRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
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
        importGoogleRow.setVisibility(View.GONE);

        // cardLayout is added after pageLayout, so the FrameLayout draws the add card on top of
        // the page content.
        rootFrame.addView(pageLayout);
        rootFrame.addView(cardLayout);
        setContentView(rootFrame);

        // Class names are loaded here and again in onStart, which also sets periodLabel from them.
        loadClassNames();

        // The action bar keeps only its menu; the title and icon are hidden because the header
        // shows the class instead.
        ActionBar ab = getActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
    }

    /**
     * Runs after onCreate and on each return to the screen. It sets up the Classroom service,
     * rechecks the license when due, seeds the demo class once, then applies orientation and
     * preferences and reloads the current class.
     */
    protected void onStart() {
        super.onStart();
        accountName = prefs.getString("accountName", null);
        // Initialize credentials and service object.
        googleCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(classroomScopes))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(accountName);
        // Without a stored account name the service is not built and classroomReady stays false,
        // so the import row offers to connect instead.
        if (googleCredential.getSelectedAccountName() == null) classroomReady = false;
        else {
            classroomService = new Classroom.Builder(httpTransport, jsonFactory, googleCredential)
                    .setApplicationName(getString(R.string.app_name))
                    .build();
            classroomReady = true;
        }
        // periodCount limits how many classes the class picker lists.
        periodCount = prefs.getInt("numberClassesVisible", 10);
        loadClassNames();
        // Rechecks with the license server when the license is not valid or the next check is at
        // most seven days away; for example daysLeft 5 triggers a check.
        if (!isDemo && loginProvider.equals("Google")) if (!licenseValid || daysLeft <= 7) verifyLicense();
        firstRunDialogState = prefs.getInt("firstRunDialog", 1);
        orientation = prefs.getString("orientation", "portrait");
        currentPeriod = prefs.getInt("currentPeriod", 0);
        // currentPeriod comes from preferences, so the label shows the class saved last.
        periodLabel.setText(classNames[currentPeriod]);
        //Put Lite settings here
        boolean liteFirstTime = prefs.getBoolean("liteFirstTime", true);
        // On the first run of the demo build, class 0 is seeded with eight sample students in the
        // stored comma formats, each list starting after the " ," placeholder. The flag is then
        // cleared, so this runs once.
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
            prefsEditor.putBoolean("liteFirstTime",false);
            prefsEditor.commit();
            Drawable female1Drawable = getResources().getDrawable(R.drawable.female1);Drawable female2Drawable = getResources().getDrawable(R.drawable.female2);
            Drawable female3Drawable = getResources().getDrawable(R.drawable.female3);Drawable female4Drawable = getResources().getDrawable(R.drawable.female4);
            Drawable male1Drawable = getResources().getDrawable(R.drawable.male1);Drawable male2Drawable = getResources().getDrawable(R.drawable.male2);
            Drawable male3Drawable = getResources().getDrawable(R.drawable.male3); Drawable male4Drawable = getResources().getDrawable(R.drawable.male4);
            // The bitmap order matches the genders in "gender0" (male, three female, two male,
            // female, male), so each sample photo fits its student.
            Bitmap[] maleFemaleBitmaps = {
                ((BitmapDrawable) male1Drawable).getBitmap(), ((BitmapDrawable) female1Drawable).getBitmap(), ((BitmapDrawable) female2Drawable).getBitmap(),
                ((BitmapDrawable) female3Drawable).getBitmap(), ((BitmapDrawable) male2Drawable).getBitmap(), ((BitmapDrawable) male3Drawable).getBitmap(),
                ((BitmapDrawable) female4Drawable).getBitmap(), ((BitmapDrawable) male4Drawable).getBitmap()};
            String[] demoNames = getString(R.string.DemoStudentNames).split(",");
            File file;
            String root = Environment.getExternalStorageDirectory().toString();
            try{
                Intent rescanIntent;
                FileOutputStream outputStream;
                rescanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                for (int i = 0; i<8; i++){
                    // Sample names come from a string with a placeholder at index 0, so student
                    // i's names sit at 2i+1 and 2i+2. The file is named first_last.jpg so that
                    // loadPhotos finds it.
                    file = new File(root + "/RandomStudent2/Photos/" + demoNames[(i*2 + 1)] + "_" + demoNames[(i*2 + 2)] + ".jpg");
                    outputStream = new FileOutputStream(file);
                    maleFemaleBitmaps[i].compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                    outputStream.close();
                    //need to do a media scan here...so you do not have to restart the app for the file to show up
                    rescanIntent.setData(Uri.fromFile(file));sendBroadcast(rescanIntent);
                }
            }
            catch (Exception e){e.printStackTrace();}
        }
        // The orientation is applied before the reload, and preferences are re-read so changes
        // made in Settings take effect on return.
        applyOrientation();
        loadPreferences();
        reloadPeriod();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds the options menu so its visibility rules run again.
        invalidateOptionsMenu();


        dropboxAccessToken = prefs.getString("DropboxToken", null);
        // With no stored token, connectDropbox picks up a token that the Dropbox sign-in may have
        // just returned.
        if (dropboxAccessToken == null) {
            connectDropbox();
        }

        else {

            // Create Dropbox client

            DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro2");
            dropboxClient = new DbxClientV2(config, dropboxAccessToken);
        }


        // Opening Settings sets "restart". The flag is cleared before restarting, so the recreated
        // activity does not restart again.
        restartRequested = prefs.getBoolean("restart",false);
        if (restartRequested == true) {
            //Restart the activity
            prefsEditor.putBoolean("restart", false);
            prefsEditor.commit();
            Intent intent = getIntent();
            finish();
            startActivity(intent);

        }


        reloadPeriod();

        updateStudentViews();


        firstRunDialogState = prefs.getInt("firstRunDialog", 1);

        if (firstRunDialogState<whatsNewVersion) {

            //Language check here
            String currentPhoneLanguage = "" + getResources().getConfiguration().locale;
            // The locale string starts with the language code, so "es_ES" gives "es". Only English
            // and Spanish users on the "Google" provider get the notification, and only on API 21
            // and later.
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
            whatsNewDialog.putExtra("firstRunNumber", firstRunDialogState);
            whatsNewDialog.putExtra("deviceType", deviceType);
            firstRunDialogState = whatsNewVersion;
            prefsEditor.putInt("firstRunDialog", firstRunDialogState);
            prefsEditor.commit();

            startActivity(whatsNewDialog);
        }

        // The default false means the hints overlay shows on the first resume after install, and
        // the flag is stored at once so it shows only that time.
        boolean firstTimeRun = prefs.getBoolean("firstTimeRun", false);

        if (!firstTimeRun) {
            prefsEditor.putBoolean("firstTimeRun", true);
            prefsEditor.commit();
            if (!hintsShown) {
                hintsShown = true;
                showHintsOverlay();
            }
        }

        // The remaining count is refreshed after the reload because it depends on the attendance
        // and called list just loaded.
        updateRemainingCount();

        // With shaking on, the accelerometer reports to onSensorChanged while the screen shows. A
        // device without one gives a null sensor, which registerListener refuses.
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        if (shakeEnabled) sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
    }//Close on resume.

    @Override
    protected void onPause() {
        super.onPause();//Run onPause from parent class
        // State is saved on every pause, so in-memory changes reach preferences before the app can
        // be stopped. Unregistering matches the conditional registration in onResume and is
        // harmless when nothing was registered.
        saveState();
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
    }//Close Onpause

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putString("MyString", "Welcome back to Android");
        super.onSaveInstanceState(savedInstanceState);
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



        // Writes an automatic full backup named by the day, in the form
        // RandomStudent2_<year>-<month abbreviation>-<day>_AutoBackup.rsf, so a second backup on
        // the same day overwrites the first.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DATE);
        Date date = new Date(System.currentTimeMillis());    // given date
        SimpleDateFormat sdf = new SimpleDateFormat("MMM",Locale.getDefault());
        String month = sdf.format(date);

        String backupFilename = "RandomStudent2_" + year + "-" + month + "-" + day + "_AutoBackup.rsf";

        String root = Environment.getExternalStorageDirectory().toString();
        File file = new File(root + "/RandomStudent2/AutoBackup/"+backupFilename);//Get file path

        // "noEmail" is not "email", so the backup is written but never mailed.
        exportBackup("noEmail",file.getPath());

    }

	@Override
	public void onBackPressed()
	{
		// Back first closes an expanded add card; only when the card is closed does it ask before
		// exiting.
		if (addMode)
		{
			addMode = false;
			collapseCard();
		}
		else
		{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   	builder
	   			.setMessage(getString(R.string.ExitAppAlert))
	   			.setCancelable(true)
	   			.setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() 
	   			{
	   				public void onClick(DialogInterface dialog, int id) 
	   				{
	   					showMessage(getString(R.string.SecureExitMessage));
	   					RandomStudent.this.finish();
	   				}
	   			}).setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() 
	   			{
	   				public void onClick(DialogInterface dialog, int id) 
	   				{
	   					//Do nothing
	   				}
	   			});
	   		AlertDialog alert = builder.create();
	   		alert.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		// FilePickerActivity returns the chosen path in the "file_path" extra.
		if ((requestCode == pickRequestCode) && (resultCode == Activity.RESULT_OK) && intent.hasExtra("file_path"))
		{
			      @SuppressWarnings("ConstantConditions") File mFile = new File(intent.getStringExtra("file_path"));
			      loadFromFile(mFile.getPath());
			}
		
		if ((requestCode == takePhotoRequestCode) && (resultCode==Activity.RESULT_OK))
		{
			try
			{
				String root = Environment.getExternalStorageDirectory().toString();
				String tempPhotoPath = Environment.getExternalStorageDirectory() + "/RandomStudent2/RSTempPhoto.jpg";
				ExifInterface exif;
				exif = new ExifInterface(tempPhotoPath);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The camera wrote RSTempPhoto.jpg. It is decoded at a quarter of each side, so
				// 4000 × 3000 becomes 1000 × 750, and saved under the sanitized names that
				// showPhotoOptions left in firstName and lastName.
				opts.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeFile(tempPhotoPath, opts);
				File file = new File(root + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
				OutputStream outputStream;
				try 
				{
					outputStream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
					outputStream.flush();
					outputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// On devices whose Build.MANUFACTURER matches this value, the saved copy is
				// re-rotated from the temp file's EXIF orientation: tag 6 turns 90 degrees, 8
				// turns 270 and 3 turns 180, and any other value keeps it as is.
				if (Build.MANUFACTURER.equals("samsung"))
				{
					BitmapDrawable bm = new BitmapDrawable(getResources(), root + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
					Bitmap bitmap2 = bm.getBitmap();
					if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6"))
						bitmap2 = rotateBitmap(bitmap2, 90);
					else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8"))
						bitmap2 = rotateBitmap(bitmap2, 270);
					else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3"))
						bitmap2 = rotateBitmap(bitmap2, 180);
					try 
					{
						outputStream = new FileOutputStream(file);
						bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
						outputStream.flush();
						outputStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				// Both the failure path and the normal path restore sensor rotation after
				// showPhotoOptions locked it, when the preference is "any".
				if (orientation.equals("any"))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			if (orientation.equals("any"))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		// The gallery result is scaled to 600 px tall with proportional width, so 3000 × 4000
		// becomes 450 × 600. The width is multiplied before dividing so integer division keeps the
		// ratio.
		if (requestCode == galleryRequestCode)
		{
			try {
				Uri uri = intent.getData();
				String uriString = intent.getData().toString();
				String root = Environment.getExternalStorageDirectory().toString();
				Bitmap bitmap;
				// URIs with this content authority prefix are read through openInputStream; all
				// others go through MediaStore.
				if (uriString.startsWith("content://com.google.android.apps.photos.content"))
					bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(uriString)));
				else
					bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
				Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*600/bitmap.getHeight(), 600, true);
				File file = new File(root + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
				
				OutputStream outputStream;
				try {
					outputStream = new FileOutputStream(file);
					bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
					outputStream.flush();
					outputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (Build.MANUFACTURER.equals("samsung"))
				{
					// The EXIF data is read from the original file's path, because the saved copy
					// was re-encoded from a bitmap.
					ExifInterface exif = new ExifInterface(getFilePathFromUri(uri));
					BitmapDrawable bm = new BitmapDrawable(getResources(), root + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
					Bitmap bitmap3 = bm.getBitmap();									
					if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6"))
						bitmap3 = rotateBitmap(bitmap3, 90);
					else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8"))
						bitmap3 = rotateBitmap(bitmap3, 270);
					else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3"))
						bitmap3 = rotateBitmap(bitmap3, 180);
					try 
					{
						outputStream = new FileOutputStream(file);
						bitmap3.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
						outputStream.flush();
						outputStream.close();
					} 
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e)
			{
				if (orientation.equals("any"))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			if (orientation.equals("any"))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		if (requestCode == cropRequestCode)
		{
			try
			{
				// The crop activity returns the bitmap itself in the "data" extra, because
				// return-data was requested.
				Bitmap bitmap = (Bitmap) intent.getExtras().getParcelable("data");
				String root = Environment.getExternalStorageDirectory().toString();
				Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*600/bitmap.getHeight(), 600, true);
				File file = new File(root + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
				OutputStream outputStream;
				try {
					outputStream = new FileOutputStream(file);
					bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
					outputStream.flush();
					outputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			} catch (Exception e) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);}
			// Unlike the camera and gallery results, this sets the sensor orientation without checking the
			// preference.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		// For one manufacturer value tts is created whatever the check returned. Elsewhere, a
		// passing check creates tts with the saved speech rate, and a failing check opens the
		// voice-data installer when some activity can handle it.
		if (requestCode==1200)
		{
			if (Build.MANUFACTURER.equals("Amazon"))
			{
				//Set up tts on Amazon devices
				tts = new TextToSpeech(this, this);
			}
			else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			{
				//Set up tts object
				tts = new TextToSpeech(this, this);
				tts.setSpeechRate(speechRate);
				tts.getLanguage();
			}
			else if (!Build.MANUFACTURER.equals("Amazon"))
			{
				PackageManager pm = getPackageManager();
		        Intent checkIntent = new Intent();
		        checkIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		        if (pm.resolveActivity(checkIntent, PackageManager.MATCH_DEFAULT_ONLY) != null)
		        {
		            // Speech synthesis engine must be installed
		            startActivity(checkIntent);
		        }
			}
		}
	}

    //WHAT TO DO WHEN PERMISSION HAS BEEN GRANTED OR DENIED
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        Intent csvViewIntent;

        // Each request code maps to one feature: 104 save dialog, 105 import dialog, 106 CSV
        // import screen, 107 photo options for selectedIndex, 108 PDF report. An empty
        // grantResults, as from a cancelled prompt, counts as denied.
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

                    showSaveDialog();
                } else {


                    showWritePermissionDialog();


                }
                break;
            }

            case 105: {

                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    showImportBackupDialog();
                } else {


                    showReadPermissionDialog();

                }
                break;
            }//Close case

            case 106: {

                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    collapseCard();
                    // Same screen and extras as the CSV row opens when the permission was already
                    // granted.
                    csvViewIntent = new Intent(this, ImportCSVView.class);
                    //Pass data into the activity as well
                    csvViewIntent.putExtra("tabletSpacing", tabletSpacing);
                    csvViewIntent.putExtra("fontSize", fontSize);
                    csvViewIntent.putExtra("deviceType", deviceType);
                    csvViewIntent.putExtra("scale", density);
                    csvViewIntent.putExtra("currentPeriod", currentPeriod);
                    csvViewIntent.putExtra("currentStudentNumber", studentCount);
                    csvViewIntent.putExtra("lite", isDemo);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);

        // The locale string begins with the two-letter language code, for example "en_US" gives
        // "en".
        String currentPhoneLanguage = ""+getResources().getConfiguration().locale;
        String languageChoice = currentPhoneLanguage.substring(0, 2);
        MenuItem newAppItem = menu.findItem(R.id.NewVersion);
        MenuItem newAppItemTwo = menu.findItem(R.id.TryNewVersion);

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
        // The R.id.iOS item is hidden for every provider other than "Google".
        if (!loginProvider.equals("Google")) {
            MenuItem iOS = menu.findItem(R.id.iOS);
            iOS.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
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

                // Settings receives the display values it needs to size itself like this screen.
                Intent SettingsIntent = new Intent(this, SettingsMain.class);
                //Pass this scale value to the Settings activity
                SettingsIntent.putExtra("scale", density);
                SettingsIntent.putExtra("tabletSpacing", tabletSpacing);
                SettingsIntent.putExtra("fontSize", fontSize);
                SettingsIntent.putExtra("deviceType", deviceType);
                SettingsIntent.putExtra("defaultLanguage", deviceLanguage);
                SettingsIntent.putExtra("market",loginProvider);
                // Settings are read in onCreate, so onResume restarts this screen on the way back.
                prefsEditor.putBoolean("restart", true).commit();
                startActivity(SettingsIntent);
                break;

            case R.id.About:

                String deviceProduct = "" + Build.PRODUCT;//Get device product
                String deviceModel = "" + Build.MODEL;//Get device model
                DecimalFormat df2 = new DecimalFormat("#.##");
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
                // createLinkedTextView makes any links in the device details tappable.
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

                boolean noStudentPresent = true;

                // noStudentPresent stays true only when none of the first studentCount entries is "P".
                // attendance must hold at least studentCount entries.
                for (int i = 0; i < studentCount; i++) {
                    if (attendance[i].equals("P")) {
                        noStudentPresent = false;
                    }
                }

                // An empty class and a class with everyone absent get different messages, and
                // neither opens groups.
                if (studentCount == 0) {
                    showMessageOnUiThread(getString(R.string.NoStudentsAddedYet));
                } else if (noStudentPresent == true) {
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
                    // Groups opens only through the same package, trial and license gates as
                    // picking.
                    if (isOfficialPackage == true) {
                        if (isTrialActive == true) {
                            if (daysLeft2 < 5) {
                                showMessageOnUiThread(getString(R.string.UpdateAppMessage) + " " + daysLeft2 + " " + getString(R.string.DaysText));
                            }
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
                emailIntent.setType("text/plain");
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

                // The menu item toggles the overlay, and tapping the overlay also hides it.
                if (!hintsShown) {
                    showHintsOverlay();
                    hintsShown = true;
                }
                else {
                    container.setVisibility(View.GONE);
                    hintsShown = false;
                }
                break;

            case R.id.PDF:


                // The PDF needs write access from API 23; the prompt uses code 108.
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
                Uri newVersionUri = Uri.parse("market://details?id=com.apps.ips.randomstudent3");
                Intent newVersionIntent = new Intent(Intent.ACTION_VIEW, newVersionUri);
                startActivity(newVersionIntent);
                break;

            //Rate the app
            case R.id.RateApp:
                String storeLink = "";
                    // Each store gets its own rating link or intent, chosen by loginProvider and
                    // by whether this is the demo build.
                    if (loginProvider.equals("Nook")) {
                        Intent rateNook = new Intent();
                        rateNook.setAction("com.bn.sdk.shop.details");
                        rateNook.putExtra("product_details_ean", "2940147212554");
                        startActivity(rateNook);
                    }
                    else if (isDemo) {
                        if (loginProvider.equals("Google")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.apps.ips.randomstudent2trial")));
                        }
                        else if (loginProvider.equals("Amazon")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=com.apps.ips.randomstudent2trial")));
                        }
                        else if ((loginProvider.equals("SS")) || (loginProvider.equals("SSTrial"))) {
                            Uri DetailURI = Uri.parse("samsungapps://ProductDetail/com.apps.ips.randomstudent2trial");
                            Intent detailsIntent = new Intent(Intent.ACTION_VIEW, DetailURI);
                            startActivity((detailsIntent));
                        }
                    }
                    else {
                        if (loginProvider.equals("Google")) {
                            storeLink = "market://details?id=com.apps.ips.randomstudent2";

                        }
                        else if (loginProvider.equals("Amazon")) {
                            storeLink = "amzn://apps/android?p=com.apps.ips.randomstudent2";

                        }
                        else if (loginProvider.equals("SS")) {
                            storeLink = "samsungapps://ProductDetail/com.apps.ips.randomstudent2";
                        }
                        Uri storeUri = Uri.parse(storeLink);
                        Intent appIntent = new Intent(Intent.ACTION_VIEW, storeUri);
                        startActivity(appIntent);
                    }

                break;

        }//Close the switch statement
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called by the engine once tts is ready. It tries the device locale, falls back to US English
     * when that language is missing or unsupported, and otherwise settles on the engine's default
     * voice or language, depending on API level.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) { //Checks to see if the speech engine is OK
            try {
                // setLanguage returns an availability code rather than throwing, so an unsupported
                // language shows up in result.
                int result = tts.setLanguage(Locale.getDefault());

                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    tts.setLanguage(Locale.US);
                    showMessageOnUiThread("Text-To-Speech language not supported");
                }
                else {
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
                // Any exception above, such as no default voice, ends with US English; a failure
                // here too is ignored.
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
    public void onSensorChanged(SensorEvent event) {
        // A reading well above gravity (2.5 g) is a shake: it taps the dice, so it meets the same
        // checks. The next 20 readings (about a second) are skipped, so one shake picks once.
        if (shakeCount > 0) shakeCount--;
        else if (Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]
                + event.values[2] * event.values[2]) > 2.5 * SensorManager.GRAVITY_EARTH) {
            shakeCount = 20;
            dice.performClick();
        }
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

    /**
     * Sets isOfficialPackage by comparing the running package name with the paid or trial name for
     * this build, then computes the trial state from expiryMillis.
     */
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
        // daysLeft2 truncates toward zero, so 2.5 days left gives 2 and half a day past expiry
        // still gives 0; it only turns negative a full day after expiry.
        long timePeriod = this.expiryMillis;

        // days left until the trial expires
        this.daysLeft2 = (int)((timePeriod - System.currentTimeMillis()) / (1000 * 60 * 60 * 24));


        // Picking and adding are refused with an expiry message once this is false.
        if (this.expiryMillis > System.currentTimeMillis()) this.isTrialActive = true;
        else this.isTrialActive = false;

    }

    // displays a message dialog if the license is not valid
    public void showLicenseDialog()
    {
        // lock orientation (if applicable)
        if (this.orientation.equals( "any" ))
        {
            // With the "any" preference the current orientation is locked while the dialog is
            // open, and both buttons restore sensor rotation.
            if (this.screenWidth < this.screenHeight) this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
            else this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
        }

        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( getString( R.string.LicenseNotValidTitle ) );
        builder.setCancelable( false );
        // daysLeft at or below zero means the time until the next check has run out, and that case
        // gets the LicenseNotValidated text; otherwise the dialog shows LicenseNotValidMessage.
        if (daysLeft <= 0)
        	builder.setMessage( getString( R.string.LicenseNotValidated ) );
        else
        	builder.setMessage( getString( R.string.LicenseNotValidMessage ) );
        // setCancelable(true) here overrides the false set above, so back can close the dialog.
        builder.setCancelable( true ).setPositiveButton( getString( R.string.Retry ), new AlertDialog.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int id )
            {

                // run the license check again
                if (loginProvider.equals( "Google" )) verifyLicense();
                // The "SS" provider checks through Zirconia. Its callback posts to a Handler
                // created here on the UI thread.
                if (loginProvider.equals( "SS" ))
                {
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
        // Offers the store page of the paid build, choosing the link by loginProvider.
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        builder.setTitle( getString( R.string.Alert ) );
        builder.setMessage( getString( R.string.LiteMessage ) );
        builder.setPositiveButton( getString( R.string.BuyPaidApp ), new AlertDialog.OnClickListener()
        {
            public void onClick( DialogInterface dialog, int id )
            {
                // An unrecognised provider leaves the link blank.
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

    // creates a menu to show other apps or buy the paid app
    public void showOtherAppsDialog()
    {

        // Item 0 opens the other apps screen and item 1 the paid app's store page.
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
                    // One provider uses a store-specific intent carrying a product code; the
                    // others use view links.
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

    /**
     * checkAccess reports to licenseCallback asynchronously, and the indeterminate progress
     * indicator is turned on while the check is pending.
     */
    private void verifyLicense() {
        setProgressBarIndeterminateVisibility(true);
        this.licenseChecker.checkAccess(this.licenseCallback);
    }

	public void shareApp()
	{
		// The share text depends on the store, and a chooser lets the user pick the sending app.
		Intent shareMe = new Intent(Intent.ACTION_SEND);
		shareMe.setType("text/plain");
		String shareText = getString(R.string.ShareAppBody);
		if (loginProvider.equals("Google"))
			shareText = getString(R.string.ShareAppBody);
		else if (loginProvider.equals("Amazon"))
			shareText = getString(R.string.ShareAppBodyAmazon);
		else if (loginProvider.equals("SS") || loginProvider.equals("SSTrial"))
			shareText = getString(R.string.ShareAppBodySS) + "http://www.samsungapps.com/topApps/topAppsDetail.as?categoryId=G000010584&contentId=000000500994";
		shareMe.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ShareAppTitle));
		shareMe.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(shareMe, getString(R.string.ShareViaText)));
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// NEW VERSION AVAILABLE MESSAGE
	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	public void showNewVersionNotification() {
		// Posts a notification whose tap opens the store page of the newer app.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.icon_notification_download)
				.setContentTitle(getString(R.string.NewVersionNotificationTitle))
				.setContentText(getString(R.string.NewVersionNotificationMessage));

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		notificationIntent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
		notificationIntent.setData(Uri
				.parse("market://details?id=com.apps.ips.randomstudent3"));
		// Request code 0 and flags 0 give an ordinary PendingIntent for opening the store.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		builder.setContentIntent(contentIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The fixed id 2 means a later post replaces this notification instead of adding another.
		notificationManager.notify(2, builder.build());
	}

    /**
     * Reads display and speech settings. It is called from onCreate before the rows are built and
     * again from onStart, so changes made in Settings take effect on return.
     */
    public void loadPreferences() {
        emailAddress = prefs.getString("GmailUserName", "");
        if(deviceType.equals("ltablet")) fontSize = 18;
        else if(deviceType.equals("mtablet")) fontSize = 16;
        else fontSize = 14;
        randomVoiceEnabled = prefs.getBoolean("randomVoiceEnabled", true);
        speechRate = prefs.getFloat("ttsSpeed", 1.0f);
        // tts may not exist yet; when created later, onActivityResult applies speechRate itself.
        if (tts!=null) tts.setSpeechRate(speechRate);
        firstNameFirst = prefs.getBoolean("firstNameFirst", false);
        shakeEnabled = prefs.getBoolean("shakeEnabled", false);
        // allowRepeats is read from the "resetListEnabled" key, with a default of false, so called
        // lists are kept unless enabled.
        allowRepeats = prefs.getBoolean("resetListEnabled", false);
        speakFirstNameOnly = prefs.getBoolean("speakFirstNameOnly", false);
        // This is read before onCreate builds the rows, so it decides whether score cells exist.
        trackResponses = prefs.getBoolean("trackResponses", true);
    }

    /**
     * Any value other than "portrait" or "landscape" follows the sensor.
     */
    public void applyOrientation() {
        if (orientation.equals("portrait")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (orientation.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    //Load the saved class names, using a default name where none is set
    public void loadClassNames()
    {
        // The default is a placeholder, 20 empty names and a trailing space. The trailing space
        // stops split from dropping the empty names, which would leave too few entries for the
        // loop.
        String[] savedClassNames = this.prefs.getString( "cn", " ,,,,,,,,,,,,,,,,,,,,, " ).split( "," );
        for (int j = 0; j < 20; j++)
        {
            // An empty entry gets a numbered default, so class index 0 becomes the ClassName text
            // followed by " 1".
            if (savedClassNames[j + 1].equals( "" ))
            {
                classNames[j] = getString( R.string.ClassName ) + " " + (j + 1);
            }
            else classNames[j] = savedClassNames[j + 1];
        }
    }

    // Stages the imported class names as " ,name0,...,name19, ", with the leading placeholder that
    // readers skip at index 0; the caller commits.
    private void saveClassNames()
    {
        String tempClassNames = " ";
        for (int i = 0; i < 20; i++)
        {
            tempClassNames = tempClassNames + "," + classNames[i];
        }
        // With names A to T this stages " ,A,B,…,T, ", the same shape loadClassNames reads.
        prefsEditor.putString("cn", tempClassNames + ", ");
    }

    // wrapper to check and create needed directories for the application
    public void createFolders()
    {
        // Creates every folder the app writes to under external storage; mkdirs also creates
        // missing parents, so the order of the checks does not matter.
        String root = Environment.getExternalStorageDirectory().toString();
        File xtraFolder = new File( root, "/Xtra" );
        File appFolder = new File( root, "/RandomStudent2" );
        File CSVImport = new File( root, "/RandomStudent2/CSVImport" );
        File AutoBackup = new File( root, "/RandomStudent2/AutoBackup" );
        File FormattedCSV = new File( root, "/RandomStudent2/FormattedCSV" );
        File UserBackup = new File( root, "/RandomStudent2/UserBackup" );
        File Screenshots = new File( root, "/RandomStudent2/Screenshots" );
        File Photos = new File( root, "/RandomStudent2/Photos" );
        File PDF_Reports = new File( root, "/RandomStudent2/PDF_Reports" );
        File StudentGallery = new File( root, "/RandomStudent2/StudentGallery" );

        if (!StudentGallery.exists()) StudentGallery.mkdirs();
        if (!xtraFolder.exists()) xtraFolder.mkdirs();
        if (!appFolder.exists()) appFolder.mkdirs();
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
                // The empty .nomedia file is created once; a failure is only logged.
                noMedia.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the current class to its keys and commits. Each list starts with the " ," placeholder
     * and ends with a space, so two students give " ,Ann,Lee,Bo,Kim, ", and the loaders find
     * student i's names at 2i+1 and 2i+2.
     */
    protected void saveState() {
        prefsEditor.putInt("currentPeriod",currentPeriod);

        int periodNumber = currentPeriod;
        prefsEditor.putInt("studentNumber" + periodNumber, studentCount);
        // firstRunDialogState is saved here too, so the WhatsNew version survives even if
        // onResume's own commit is skipped.
        prefsEditor.putInt("firstRunDialog",firstRunDialogState);

        // save the names, genders, etc.

        String fullNames = " ,";
        String fullPhoneticNames = " ,";
        String fullGenders = " ,";

        for (int i=0; i<studentCount; i++) {
            fullNames += firstNames[i] + ",";
            fullNames += lastNames[i] + ",";
            fullPhoneticNames += phoneticFirstNames[i] + ",";
            fullPhoneticNames += phoneticLastNames[i] + ",";
            fullGenders += genders[i] + ",";

        }

        prefsEditor.putString("names"+ periodNumber, fullNames + " ");
        prefsEditor.putString("phoneticNames" + periodNumber, fullPhoneticNames + " ");
		prefsEditor.putString("gender"+ periodNumber, fullGenders + " ");

        // Save statistics
        String allAttendance = " ,";
        String allTimes = " ,";
        String allCorrect = " ,";
        String allIncorrect = " ,";
        // Statistics use one token per student, so student i is at index i+1 after splitting, for
        // example " ,P,UA, " for two students.
        for (int i=0; i<studentCount; i++) {
            allAttendance += attendance[i] + ",";
            allTimes += timesCalled[i] + ",";
            allCorrect += correctCounts[i] + ",";
            allIncorrect += incorrectCounts[i] + ",";
        }
        prefsEditor.putString("a"+periodNumber, allAttendance + " ");
        prefsEditor.putString("t"+periodNumber, allTimes + " ");
        prefsEditor.putString("c"+periodNumber, allCorrect + " ");
        prefsEditor.putString("i"+periodNumber, allIncorrect + " ");

        // Committing here is what makes a following reloadPeriod see the changes.
        prefsEditor.commit();

    }

    /**
     * Re-reads the class index from preferences, then reloads its data and rebuilds the rows. Any
     * in-memory change not yet saved is replaced by what was saved.
     */
    protected void reloadPeriod() {
        currentPeriod = prefs.getInt("currentPeriod", 0);
        firstRunDialogState = prefs.getInt("firstRunDialog", 1);

        loadPeriod();
        updateStudentViews();
        refreshRowStyles();

    }

	/**
	 * Order matters: names load first because loadPhotos builds paths from them, and statistics
	 * load before colorScores, which reads the percent text that refreshStatistics writes.
	 */
	public void loadPeriod() {

        studentCount = prefs.getInt("studentNumber" + currentPeriod, 0);
        // The demo build loads at most 20 students, even if more are stored.
        if ((isDemo) && (studentCount > 20)) {
            studentCount = 20;
        }

		loadStudentsForUnit();

		loadAttendance();

    	refreshStatistics();

		colorScores();

        loadPhotos();

	}

	/**
	 * Reads only the count, for loadClass, which fills arrays without touching views.
	 */
	public void loadStudentNumber() {
		studentCount = prefs.getInt("studentNumber" + currentPeriod, 0);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// LOAD STUDENTS, CHANGE FOR UNIT
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void loadStudentsForUnit() {

		// Each list must hold at least studentCount entries after its placeholder, otherwise the
		// indexing below goes past the end of the split array.
		String tempStudents = prefs.getString("names" + currentPeriod, "");
		String tempPhonetic = prefs.getString("phoneticNames" + currentPeriod,
				"");
		String genderText = prefs.getString("gender" + currentPeriod, "");

		String[] names = tempStudents.split(",");
		String[] phoneticNames = tempPhonetic.split(",");
		String[] genderSplit = genderText.split(",");

		// Student i's names sit at 2i+1 and 2i+2, so for " ,Ann,Lee,Bo,Kim, " student 1 is Bo Kim.
		for (int i = 0; i < studentCount; i++) {
			firstNames[i] = names[(i * 2) + 1];
			lastNames[i] = names[(i * 2) + 2];
			phoneticFirstNames[i] = phoneticNames[(i * 2) + 1];
			phoneticLastNames[i] = phoneticNames[(i * 2) + 2];
			genders[i] = genderSplit[i + 1];

			// Change name displayed
			if (firstNameFirst) {
				// firstNameFirst decides between "First Last" and "Last, First".
				nameLabels[i].setText(firstNames[i] + " " + lastNames[i]);
			} else {
				nameLabels[i].setText(lastNames[i] + ", " + firstNames[i]);
			}

		}

	}

	// ///////////////////////////////////////////////////////////////////////////
	// LOAD ATTENDANCE
	// ///////////////////////////////////////////////////////////////////////////
	public void loadAttendance() {
		// The attendance column is 10% of listWidth wide and one row tall.
		int attendanceColumnWidth = (int) ((.1 * listWidth) + 0.5);

		String tempAttendance = prefs.getString("a" + currentPeriod, " ");
		String[] attendanceSplit = tempAttendance.split(",");

		for (int i = 0; i < studentCount; i++) {

			attendanceCells[i].setLayoutParams(new LinearLayout.LayoutParams(
					attendanceColumnWidth, rowHeight));

			// Only "UA" gets the absent icon; any other value shows as present.
			attendance[i] = attendanceSplit[i + 1];

			// Change icons
			if (attendance[i].equals("UA")) {

				// Change icon to absent
				attendanceIcons[i]
						.setImageResource(R.drawable.absent_icon1);
			} else {
				// Change icon to present
				attendanceIcons[i]
						.setImageResource(R.drawable.present_icon1);

			}

		} // End of for loop

	}

	// ////////////////////////////////////////////////////////////////////////////
	// LOAD STATISTICS
	// ////////////////////////////////////////////////////////////////////////////
	public void refreshStatistics() {

		// Reads the t, c and i lists, one token per student at index i+1, and refills the call
		// count, answer and percent cells.
		String tempTimesCalled = prefs.getString("t" + currentPeriod, " ");
		String tempCorrects = prefs.getString("c" + currentPeriod, " ");
		String tempIncorrects = prefs.getString("i" + currentPeriod, " ");
		String[] timesCalledSplit = tempTimesCalled.split(",");
		String[] correctsSplit = tempCorrects.split(",");
		String[] incorrectSplit = tempIncorrects.split(",");

		for (int i = 0; i < studentCount; i++) {
			timesCalled[i] = Integer.parseInt(timesCalledSplit[i + 1]);
			timesCalledViews[i].setText("" + timesCalled[i]);

			correctCounts[i] = Integer.parseInt(correctsSplit[i + 1]);
			incorrectCounts[i] = Integer.parseInt(incorrectSplit[i + 1]);

			// Set the correct and incorrect counts
			if ((correctCounts[i] + incorrectCounts[i]) == 0) {
				// With no answers both cells show 0 and the percent is blank, which colorScores
				// paints gray.
				responseCountViews[i][0].setText("0");
				responseCountViews[i][1].setText("0");
				percentLabels[i].setText("");
				percentages[i] = 0;
			} else {
				// For example 2 correct and 1 incorrect give 66.67, shown as "67% ".
				percentCorrect = ((correctCounts[i] + 0.0) / (correctCounts[i] + incorrectCounts[i])) * 100;

				percentages[i] = percentCorrect;

				// "##" rounds to a whole number with DecimalFormat's default half-even rounding,
				// so 5 of 8 correct (62.5) shows "62".
				DecimalFormat df = new DecimalFormat("##");
				String percentString = df.format(percentCorrect);

				responseCountViews[i][0].setText("" + correctCounts[i]);
				responseCountViews[i][1].setText("" + incorrectCounts[i]);
				percentLabels[i].setText(percentString + "% ");

			}
		}
	}

	/**
	 * Reads the current class's names, counts and groups into the arrays without touching any
	 * view; exportBackup calls it once per class.
	 */
	public void loadClass()
	{
		loadStudentNumber();
		int i;
		String savedNames = prefs.getString("names" + currentPeriod, "");
		String savedPhoneticNames = prefs.getString("phoneticNames" + currentPeriod, "");
		String savedGenders = prefs.getString("gender" + currentPeriod, "");
		String[] nameParts = savedNames.split(",");
		String[] phoneticNames = savedPhoneticNames.split(",");
		String[] listGender = savedGenders.split(",");
		for (i=0; i<studentCount; i++)
		{
			firstNames[i] = nameParts[2*i+1];
			lastNames[i] = nameParts[2*i+2];
			phoneticFirstNames[i] = phoneticNames[2*i+1];
			phoneticLastNames[i] = phoneticNames[2*i+2];
			genders[i] = listGender[i+1];
		}
		String simpleTimesCalled = prefs.getString("t"+currentPeriod, " ");
		String simpleCorrect = prefs.getString("c"+currentPeriod, " ");
		String simpleIncorrect = prefs.getString("i"+currentPeriod, " ");
		String[] timesCalledParts = simpleTimesCalled.split(",");
		String[] correctParts = simpleCorrect.split(",");
		String[] incorrectParts = simpleIncorrect.split(",");
		for (i=0; i<studentCount; i++)
		{
			timesCalled[i] = Integer.parseInt(timesCalledParts[i+1]);
			correctCounts[i] = Integer.parseInt(correctParts[i+1]);
			incorrectCounts[i] = Integer.parseInt(incorrectParts[i+1]);
		}
		groupedNames = prefs.getString("gsavedNames" + currentPeriod, " , ");
		groupSizeText = prefs.getString("numInGroup" + currentPeriod, " , ");
		// For example " ,3,4, " splits into four tokens, so there are 2 group sizes.
		groupSizeCount = groupSizeText.split(",").length-2;
		groupedNameCount = groupedNames.split(",").length-2;
		// The default holds 30 empty names between the placeholders, so the loop below always
		// finds 30 entries.
		String savedGroupNames = prefs.getString("groupNames" + currentPeriod, " ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, ");
		String[] groups = savedGroupNames.split(",");
		for (i=0; i<30; i++)
			groupNames[i] = groups[i+1];
	}

	/**
	 * Every key carries periodNumber as a suffix, so each class keeps its own entries in the shared
	 * editor.
	 */
	protected void savePeriod(int periodNumber){
		prefsEditor.putInt("studentNumber" + periodNumber,	studentCount);

		String namesWithCommas = " ,", phoneticNamesWithCommas = " ,", genderWithCommas = " ,";

		for (int i = 0; i < studentCount; i++) {
			namesWithCommas += firstNames[i] + "," + lastNames[i] + ",";
			phoneticNamesWithCommas += phoneticFirstNames[i] + "," + phoneticLastNames[i] + ",";
			genderWithCommas += genders[i] + ",";
		}
		// Each replace call returns " " unchanged, so every list gains a single trailing space,
		// the same format saveState writes.
		namesWithCommas += " ".replace("", "");
		phoneticNamesWithCommas += " ".replace("", "");
		genderWithCommas+=" ".replace("","");

		prefsEditor.putString("names" + periodNumber , namesWithCommas);
		prefsEditor.putString("phoneticNames" + periodNumber , phoneticNamesWithCommas);
		prefsEditor.putString("gender" + periodNumber, genderWithCommas);

		String attendanceWithCommas = " ,";
		String totalCallsWithCommas = " ,";
		String numCorrectWithCommas = " ,";
		String numWrongWithCommas = " ,";

		for (int i = 0; i < studentCount; i++) {
			attendanceWithCommas += attendance[i] +  ",";
			totalCallsWithCommas += timesCalled[i] +  ",";
			numCorrectWithCommas += correctCounts[i] +  ",";
			numWrongWithCommas += incorrectCounts[i] +  ",";
		}
		attendanceWithCommas += " ".replace(",","");
		totalCallsWithCommas += " ".replace(",","");
		numCorrectWithCommas += " ".replace(",","");
		numWrongWithCommas += " ".replace(",","");

		prefsEditor.putString("a" + periodNumber, attendanceWithCommas);
		prefsEditor.putString("t" + periodNumber, totalCallsWithCommas);
		prefsEditor.putString("c" + periodNumber, numCorrectWithCommas);
		prefsEditor.putString("i" + periodNumber, numWrongWithCommas);

		// Group data is written as the caller left it in groupedNames, groupSizeText and
		// groupNames.
		prefsEditor.putString("gsavedNames" + periodNumber, groupedNames);
		prefsEditor.putString("numInGroup" + periodNumber, groupSizeText);

		String groupNamesWithCommas = " ,";
		for (int i = 0; i < 30; i++) {
			groupNamesWithCommas += groupNames[i] + ",";
		}
		groupNamesWithCommas += " ".replace("", "");

		prefsEditor.putString("groupNames" + periodNumber, groupNamesWithCommas);
	}

    /**
     * Saves first, then removes the class-name, name, phonetic, gender, count and studentNumber
     * keys for all 20 class indices and commits.
     */
    private void clearSavedStudents() {
        saveState();
        for (int i = 0; i < 20; i++) {
            this.prefsEditor.remove("cn" + i);
            this.prefsEditor.remove("names" + i);
            this.prefsEditor.remove("phoneticNames" + i);
            this.prefsEditor.remove("gender" + i);
            this.prefsEditor.remove("t" + i);
            this.prefsEditor.remove("c" + i);
            this.prefsEditor.remove("i" + i);
            this.prefsEditor.remove("studentNumber" + i);
        }
        this.prefsEditor.commit();
    }

    private void hidePermanentMenuKey() {
        try {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
            // Setting ViewConfiguration's private sHasPermanentMenuKey flag to false makes the
            // action bar show its overflow button even on devices with a menu key; any reflection
            // failure is only logged.
            Field declaredField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (declaredField != null) {
                declaredField.setAccessible(true);
                declaredField.setBoolean(viewConfiguration, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Rebuilds the student list: one card per student with its photo, name,
    // attendance icon and call count.
    protected void updateStudentViews() {
        listContainer.removeAllViews();
        // The reset text only matters when a called list is kept, that is when repeats are off.
        if (allowRepeats) {
            resetListView.setVisibility(View.GONE);
        } else {
            resetListView.setVisibility(View.VISIBLE);
        }
        // The first pass adds each card with photo and name. The second appends the attendance
        // cell and the call count, so every card has these four children in that order. The view arrays
        // must hold at least studentCount entries.
        for (int i = 0; i < studentCount; i++) {
            // Rows are cleared first because they are reused, and a view cannot be added to two
            // parents.
            cardRows[i].removeAllViews();
            cardRows[i].addView(photoFrames[i]);
            cardRows[i].addView(nameRows[i]);
            listContainer.addView(cardRows[i]);
        }
        for (int i = 0; i < studentCount; i++) {
            cardRows[i].addView(attendanceCells[i]);
            cardRows[i].addView(timesCalledViews[i]);
        }
        // The spacer is only added in portrait.
        if (screenWidth < screenHeight) {
            listContainer.addView(listFooterSpacer);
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
        String[] namesCalled = this.prefs.getString( "namesCalled" + this.currentPeriod, " , " ).split( "," );
        // For example " ,Ann,Lee,Bo,Kim, " splits into six tokens, so two names have been called.
        int namesCalledCount = (namesCalled.length - 2) / 2;

        if (!this.allowRepeats)
        {
            for (int i = 0; i < this.studentCount; i++)
            {
                boolean called = false;
                for (int j = 0; j < namesCalledCount; j++)
                {
                    // Matching is by first and last name, so rows with the same names are all
                    // styled as called.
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
            // -1 marks a blank or unreadable percentage and paints it gray. Below 50 is red, 50 to
            // 74 amber, 75 and above green, so "67% " parses to 67 and shows amber.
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

    // loads the student photos as thumbnails, or shows the name's initial where there is none
    public void loadPhotos()
    {
        // From API 23 without write permission no file is read, and every row shows its initial
        // letter instead of a photo.
        int hasWritePermission = ContextCompat.checkSelfPermission( this, "android.permission.WRITE_EXTERNAL_STORAGE" );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && hasWritePermission != PackageManager.PERMISSION_GRANTED)
        {
            // clear photos
            for (int i = 0; i < this.studentCount; i++)
            {
                badgeIcons[i].setImageBitmap( backgroundThumb );

                // reset the photo image
                photoImages[i].setImageResource( android.R.color.transparent );

                if (this.firstNameFirst)
                {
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
                String photoPath = Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/Photos/" + fn + "_" + ln + ".jpg";

                boolean photoExists = new File( photoPath ).exists();
                if (photoExists)
                {
                    try
                    {
                        Drawable photoDrawable = new BitmapDrawable( getResources(), photoPath );
                        // Each photo is centre-cropped to a thumbSize square for the row.
                        photoBitmap = ThumbnailUtils.extractThumbnail( ((BitmapDrawable)photoDrawable).getBitmap(), this.thumbSize, this.thumbSize );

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

    //Count number of students marked present in the current period
    public void countPresent()
    {
        // Only "P" counts, and the dice refuses to pick when the result is 0.
        this.presentCount = 0;
        for (int i = 0; i < this.studentCount; i++)
        {
            if (this.attendance[i].equals( "P" )) this.presentCount++;
        }
    }

    public void updateRemainingCount()
    {
        // A student counts as remaining when not "UA" and not in namesCalled; for example 10
        // students with 2 absent and 3 called leave 5.
        int remainingCount = 0;

        if (this.allowRepeats)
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
            // When repeats are allowed no remaining count is shown, and the label is cleared.
            statusView.setText( "" );


        }
        else
        {
            String[] namesCalled = this.prefs.getString( "namesCalled" + this.currentPeriod, " , " ).split( "," );
            int namesCalledCount = (namesCalled.length - 2) / 2;

            // Count number not marked "UA" and not yet called
            for (int i = 0; i < this.studentCount; i++)
            {
                boolean called = false;

                for (int j = 0; j < namesCalledCount; j++)
                {
                    if (this.firstNames[i].equals( namesCalled[j * 2 + 1] ) && this.lastNames[i].equals( namesCalled[j * 2 + 2] ))
                        called = true;
                }
                // Absent students are never counted, even if they were never called.
                if (!called && !this.attendance[i].equals( "UA" )) remainingCount++;
            }
            statusView.setText( "  " + remainingCount + getString( R.string.Remaining ) );
        }
    }

	// ////////////////////////////////////////////////////////////////////////////
	// TOGGLE ATTENDANCE
	// ////////////////////////////////////////////////////////////////////////////
	public void toggleAttendance(int index) {
		// Flips between "UA" and "P"; any value other than "UA" becomes "UA".
		if (attendance[index].equals("UA")) {
			// Set switch
			attendance[index] = "P";

			// Change icon to present
			attendanceIcons[index]
					.setImageResource(R.drawable.present_icon1);
		} else {
			// Set switch
			attendance[index] = "UA";

			// Change icon to absent
			attendanceIcons[index]
					.setImageResource(R.drawable.absent_icon1);
		}
		// Both the count and the row shading depend on attendance, so they are refreshed at once.
		updateRemainingCount();
		refreshRowStyles();
	}

    public void scrollToRow(int row) {
    // Scrolls to an estimated offset of 53 dp × tabletSpacing per row; row 10 at density 2 and
    // spacing 1.0 gives 1060 px.
    int rowHeight = (int) (53*density*tabletSpacing);

    scroller.smoothScrollTo(0, rowHeight * row);
    }

	public void collapseCard() {
		// Returns the card to its collapsed look and makes it pass taps through again.
		addMode = false;
		addSymbol.setText("+");
		addIcon.setImageResource(0);
		cardLayout.setClickable(false);
		cardLayout.setBackgroundColor(Color.TRANSPARENT);
		addLabel.setVisibility(LinearLayout.GONE);
		importCsvRow.setVisibility(LinearLayout.GONE);
		importGoogleRow.setVisibility(LinearLayout.GONE);
	}

    public void pickRandomStudent() {
        // Picks uniformly from all rows and tries again when an absent row comes up. The dice
        // checks presentCount > 0 before calling, because the retries stop only once a present
        // student is drawn.
        randomStudentMessage = prefs.getString("defaultRandomStudentMessage", "");
        if (studentCount == 0) {
            showMessage(getString(R.string.NoStudentsAddedYet));
            return;
        }
        Random r = new Random();
        int selectedIndex = r.nextInt(studentCount);
        String firstName = firstNames[selectedIndex];
        String lastName = lastNames[selectedIndex];
        if(attendance[selectedIndex].equals("UA")) pickRandomStudent();
        else {
            showStudentDialog(firstName, lastName, selectedIndex);
            scrollToRow(selectedIndex);
            // The call is counted before the name is spoken.
            timesCalled[selectedIndex]++;
            timesCalledViews[selectedIndex].setText(timesCalled[selectedIndex]+"");
            int found = -1;
            String phoneticFirstName;
            String phoneticLastName;
            // Finds the last row with the same first and last name, so with two "Ann Lee" rows at
            // 2 and 7 the phonetic spelling always comes from row 7.
            for (int i = 0; i<studentCount; i++) {
                if (firstName.equals(firstNames[i]) && lastName.equals(lastNames[i])) found = i;
            }
            if (found == -1){
                pickRandomStudent();
            }
            else {
                // A blank phonetic spelling falls back to the written name.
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
                            // QUEUE_ADD queues the name after any speech already playing instead
                            // of cutting it off.
                            tts.speak(firstName + " " + lastName + " " + randomStudentMessage, TextToSpeech.QUEUE_ADD, null);
                        } else {
                            tts.speak(firstName + " " + randomStudentMessage, TextToSpeech.QUEUE_ADD, null);
                        }
                    }
                }
            }
        }
    }

    public void pickNextUncalledStudent() {
        // Draws uniformly among present students not yet in namesCalled. When none remain, the
        // list is cleared and the draw repeats, which starts a new round.
        randomStudentMessage = prefs.getString("defaultRandomStudentMessage", "");
        int period = currentPeriod;
        String saved = prefs.getString("namesCalled" + period, " , ");
        String[] parts = saved.split(",");
        String[][] uncalledStudents = new String[200][4];
        // savedLength is the number of name pairs already called, from (tokens − 2) / 2.
        int uncalledCount = 0; int savedLength = (parts.length-2)/2; boolean exists = false;
        for (int i = 0; i<studentCount; i++) {
            for (int j = 0; j<savedLength; j++) {
            if (firstNames[i].equals(parts[j*2+1]) && lastNames[i].equals(parts[j*2+2])) exists=true;
            }
            // Called and absent students are left out of the draw.
            if (!exists) {
                if(!attendance[i].equals("UA")) {
                    uncalledStudents[uncalledCount][0] = firstNames[i];
                    uncalledStudents[uncalledCount][1] = lastNames[i];
                    uncalledStudents[uncalledCount][2] = phoneticFirstNames[i];
                    uncalledStudents[uncalledCount][3] = phoneticLastNames[i];
                    uncalledCount++;
                }
            }
            exists = false;
        }
        // The retry after clearing also needs a present student to end; the dice checks
        // presentCount first.
        if (uncalledCount == 0) {
            prefsEditor.putString("namesCalled" + period , " , ");
            prefsEditor.commit();
            pickNextUncalledStudent();
            return;
        }
        Random r = new Random();
        int selectedIndex = r.nextInt(uncalledCount);
        String firstName = uncalledStudents[selectedIndex][0];
        String lastName = uncalledStudents[selectedIndex][1];
        // Drawing the last uncalled student clears the list instead of appending, so the round
        // ends at once and updateRemainingCount shows the full count again. Otherwise, with 4
        // uncalled, the name is appended and 3 shows.
        if (uncalledCount != 1) {
            String buildToWrite = " ,";
            for (int i = 0; i<savedLength; i++) {
                buildToWrite += parts[(i*2)+1] + ",";
                buildToWrite += parts[(i*2)+2] + ",";
            }buildToWrite += firstName + "," + lastName + ", ";
            prefsEditor.putString("namesCalled" + period, buildToWrite); prefsEditor.commit();
            statusView.setText("  " + (uncalledCount-1) + getString(R.string.Remaining));
        }
        else {
            prefsEditor.putString("namesCalled" + period , " , "); prefsEditor.commit();
            updateRemainingCount();
        }
        String phoneticFirstName;
        String phoneticLastName;
        // A blank phonetic spelling falls back to the written name.
        phoneticFirstName = uncalledStudents[selectedIndex][2];
        if((phoneticFirstName.trim()).equals("")) phoneticFirstName = firstName;
        phoneticLastName = uncalledStudents[selectedIndex][3];
        if((phoneticLastName.trim()).equals("")) phoneticLastName = lastName;
        if (randomVoiceEnabled) {
            if (tts!=null) {
                if (!speakFirstNameOnly) {
                    tts.speak(phoneticFirstName + " " + phoneticLastName + " " + randomStudentMessage, TextToSpeech.QUEUE_ADD, null);
                } else {
                    tts.speak(phoneticFirstName + " " + randomStudentMessage, TextToSpeech.QUEUE_ADD, null);
                }
            }
        }
        int calledIndex = 0;
        // Every row with the drawn names gains a call, and the dialog and scroll use the last
        // matching row.
        for (int j = 0; j<(studentCount); j++) {
            if ((firstName.equals(firstNames[j])) && (lastName.equals(lastNames[j]))) {
                timesCalled[j]++;
                timesCalledViews[j].setText(timesCalled[j]+"");
                calledIndex = j;
            }
        }
        showStudentDialog(firstName, lastName, calledIndex);
        scrollToRow(calledIndex);
    }

    public void resetCalledList(){
        // Clearing the list to " , " makes every present student uncalled again.
        prefsEditor.putString("namesCalled" + currentPeriod , " , ");
        prefsEditor.commit();
        updateRemainingCount();
    }

    // Records a call of a student: speaks the name if enabled, counts the call,
    // adds the student to the list of called names and updates the number of
    // students remaining.
    public void recordCalledStudent(int studentNo) {
		randomStudentMessage = prefs.getString("defaultRandomStudentMessage", "");

        if (randomVoiceEnabled) {

			String theName;
			// A phonetic spelling is used only when it is not blank after trimming.
			if (!phoneticFirstNames[studentNo].trim().equals("")) {
				theName = phoneticFirstNames[studentNo];
			} else {
				theName = firstNames[studentNo];
			}

			String theSurname;
			if (!phoneticLastNames[studentNo].trim().equals("")) {
				theSurname = phoneticLastNames[studentNo];
			} else {
				theSurname = lastNames[studentNo];
			}
			if (tts != null) {
				if (randomVoiceEnabled) {
					if (!speakFirstNameOnly) {
						tts.speak(theName + " " + theSurname + " " + randomStudentMessage, TextToSpeech.QUEUE_ADD, null);
					} else {
						tts.speak(theName + " " + randomStudentMessage, TextToSpeech.QUEUE_ADD, null);
					}
				}
			}
        }

		// The count goes up in memory and on screen; it is saved at the next saveState.
		timesCalled[studentNo] += 1;
		timesCalledViews[studentNo].setText("" + timesCalled[studentNo]);

		showStudentDialog(firstNames[studentNo], lastNames[studentNo], studentNo);

		scrollToRow(studentNo);

		int periodNumber = currentPeriod;
		String allCalledStudents = prefs.getString("namesCalled" + periodNumber, " , ");
		String[] namesCalled = allCalledStudents.split(",");
        // nameCounter is read before the new name is added, so the loop below counts against the
        // earlier list.
        int nameCounter = (namesCalled.length-2)/2;
        String updatedCalledStudents = " ,";
        for (int i=0; i<nameCounter; i++) {
			updatedCalledStudents += namesCalled[i*2+1] + ",";
			updatedCalledStudents += namesCalled[i*2+2] + ",";
        }
        // The new pair is appended before the closing space, keeping the " ,a,b, " shape.
        updatedCalledStudents += firstNames[studentNo] + ",";
        updatedCalledStudents += lastNames[studentNo] + ", ";

		prefsEditor.putString("namesCalled" + periodNumber, updatedCalledStudents);
		prefsEditor.commit();
		// The student just called is not in the earlier list, so the loop counts them; for example
		// 6 present with 2 called before gives 4, then 3 after the decrement.
		int remainingStudents = 0;
        for (int i=0; i<studentCount; i++) {
            boolean foundThisStudent = false;
			for (int j=0; j<nameCounter; j++) {
				if ((firstNames[i].equals(namesCalled[j*2+1])) && (lastNames[i].equals(namesCalled[j*2+2]))) {
					foundThisStudent = true;
                }
            }
            if (!foundThisStudent) {
                if (!attendance[i].equals("UA")) {
                    remainingStudents = 1 + remainingStudents;
                }
            }
        }
        // the student just called is not counted as remaining
        remainingStudents--;
        statusView.setText("  " + remainingStudents + getString(R.string.Remaining));

		refreshRowStyles();

    }

	public void showStudentDialog(final String firstName,final String lastName,final int studentIndex) {

		// Locks the current orientation while the dialog is open when the preference is "any";
		// every button and cancel restores sensor rotation.
		if (orientation.equals("any")) {
			if (screenWidth < screenHeight)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		// The names get larger text on larger tablets: 24, 20 or 16 sp.
		int textSize;
		if (deviceType.equals("ltablet"))
			textSize = 24;
		else if(deviceType.equals("mtablet"))
			textSize = 20;
		else
			textSize = 16;
		// Portrait uses a photo two thirds of the width by half the width, so 1080 px gives 720 ×
		// 540; landscape uses half by a third.
		int ivWidth, ivHeight;
		if(screenWidth < screenHeight) {
			ivWidth = ((screenWidth * 2) / 3);
			ivHeight = screenWidth / 2;
		}else {
			ivWidth = screenWidth /2;
			ivHeight = screenWidth /3 ;
		}

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		ll.setBackgroundColor(Color.rgb(240,240,240));
		ll.setPadding(0,padding * 2,0,padding * 2);

		LinearLayout photoBorderLayout = new LinearLayout(this);
		LinearLayout.LayoutParams photoBorderLayoutlp2 = new LinearLayout.LayoutParams(ivWidth,  LinearLayout.LayoutParams.WRAP_CONTENT);
		photoBorderLayout.setLayoutParams(photoBorderLayoutlp2);

		// The names layer fills the frame so its gravity can place them over the photo.
		LinearLayout.LayoutParams namesViewLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout namesView = new LinearLayout(this);
		namesView.setOrientation(LinearLayout.VERTICAL);
		namesView.setLayoutParams(namesViewLayoutLp);
		// The names sit centred along the bottom of the photo.
		namesView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		TextView tvFirstName = new TextView(this);
		tvFirstName.setTextSize(textSize);
		tvFirstName.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tvFirstName.setWidth(ivWidth);
		tvFirstName.setTextColor(Color.rgb(240,240,240));
		tvFirstName.setTypeface(null, Typeface.BOLD);
		tvFirstName.setSingleLine(true);
		tvFirstName.setText(firstName);
		tvFirstName.setEllipsize(TextUtils.TruncateAt.END);

		TextView tvLastName = new TextView(this);
		tvLastName.setTextSize(textSize);
		tvLastName.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tvLastName.setWidth(ivWidth);
		tvLastName.setTextColor(Color.rgb(240,240,240));
		tvLastName.setTypeface(null, Typeface.BOLD);
		tvLastName.setSingleLine(true);
		tvLastName.setText(lastName);
		tvLastName.setEllipsize(TextUtils.TruncateAt.END);
		tvLastName.setPadding(2 * padding, 0, 2 * padding, 0);

		namesView.addView(tvFirstName);
		namesView.addView(tvLastName);


		ImageView ivContact = new ImageView(this);
		FrameLayout f = new FrameLayout(this);
		photoBorderLayout.addView(f);
		ll.addView(photoBorderLayout);

		File sd = Environment.getExternalStorageDirectory();
		// The photo path is built from the names passed in, in the Photos folder.
		String  photoFilePath = sd.toString() + "/RandomStudent2/Photos/" + firstName + '_' + lastName + ".jpg";
		boolean photoFileExists  = new File (photoFilePath).exists();
		if (photoFileExists) {
			try {
				// The bitmap is decoded at full size, then centre-cropped to the dialog's photo
				// size.
				photoBitmap = new BitmapDrawable(getResources(), photoFilePath).getBitmap();
				// A file that does not decode gives no bitmap rather than an exception.
				if (photoBitmap == null) throw new IOException("cannot decode " + photoFilePath);
				photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, ivWidth, ivHeight);
			} catch (Exception e) {
				// A missing or unreadable photo falls back to the template image on the blue
				// background used by the rows.
				photoBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.photo_template_hd2)).getBitmap();
				photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, ivWidth, ivHeight);
				f.setBackgroundColor(Color.rgb(0, 162, 232));
			}
		} else {
			photoBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.photo_template_hd2)).getBitmap();
			photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, ivWidth, ivHeight);
			f.setBackgroundColor(Color.rgb(0, 162, 232));
		}

		ivContact.setImageBitmap(photoBitmap);
		f.addView(ivContact);
		f.addView(namesView);


		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(ll);
		dialogBuilder.setCancelable(true);


		// In quiz mode the buttons record an answer; otherwise they offer the next pick.
		if(quizMode)
		{
			dialogBuilder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					;
				}
			});
			dialogBuilder.setNeutralButton(getString(R.string.Correct), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					// Adds one correct answer and refreshes that row's count, percent and colour.
					correctCounts[studentIndex] = correctCounts[studentIndex] + 1;
					if(correctCounts[studentIndex] + incorrectCounts[studentIndex] == 0)
						responseCountViews[studentIndex][2].setText("");
					else {
						responseCountViews[studentIndex][0].setText(correctCounts[studentIndex] + "");
						// "#" rounds to a whole percent, so 2 of 3 shows "67% ".
						percentCorrect =  (correctCounts[studentIndex]  + 0.0) / (correctCounts[studentIndex]  + incorrectCounts[studentIndex]) * 100.0 ;
						DecimalFormat df = new DecimalFormat("#");
						String cs = df.format(percentCorrect);
						percentLabels[studentIndex].setText(cs + "% ");
					}
					colorScores();
					if (orientation.equals("any"))
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			});

			dialogBuilder.setNegativeButton(getString(R.string.Incorrect), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					// Adds one incorrect answer and refreshes that row's count, percent and
					// colour.
					incorrectCounts[studentIndex] = incorrectCounts[studentIndex] + 1;
					if(correctCounts[studentIndex] + incorrectCounts[studentIndex] == 0)
						responseCountViews[studentIndex][0].setText("");
					else {
						responseCountViews[studentIndex][1].setText(incorrectCounts[studentIndex] + "");
						percentCorrect =  (correctCounts[studentIndex]  + 0.0) / (correctCounts[studentIndex] + incorrectCounts[studentIndex]) * 100.0 ;
						DecimalFormat df = new DecimalFormat("#");
						String cs = df.format(percentCorrect);
						percentLabels[studentIndex].setText(cs + "% ");
					}
					colorScores();
					if (orientation.equals("any"))
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			});

		}
		else {
			dialogBuilder.setPositiveButton(getString(R.string.Next), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// allowRepeats picks which chooser runs; row styles are refreshed after
					// either.
					if (allowRepeats) {
						pickRandomStudent();
						refreshRowStyles();
					} else {
						pickNextUncalledStudent();
						refreshRowStyles();
					}
					if (orientation.equals("any"))
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			});
			dialogBuilder.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (orientation.equals("any"))
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				}
			});
		}
		// Back or an outside tap also restores sensor rotation.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			           public void onCancel(DialogInterface dialog) {
							if (orientation.equals("any"))
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			           }
			   		});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();


	}

	// ////////////////////////////////////////////////////////////////////////////
	// BUILD AND SHOW STUDENT MENU
	// ////////////////////////////////////////////////////////////////////////////
	public void showStudentMenu(final int index) {

		boolean alreadyCalled;
		String[] items = null;

		// The called list is searched as plain text for "first,last".
		String pName = prefs.getString("namesCalled" + currentPeriod, " , ");
		String names = firstNames[index] + "," + lastNames[index];

		// Check if student has already been called on
		if (allowRepeats) {
			alreadyCalled = false;
		} else {
			// For example " ,Ann,Lee, " contains "Ann,Lee", so Ann Lee counts as already called.
			if (pName.contains(names)) {

				alreadyCalled = true;
			} else {
				alreadyCalled = false;
			}
		}

		// Change items based on whether student is called on already
		if (allowRepeats) {
			// With repeats on there is no called list, so the menu has no called or not-called
			// item.
			items = new String[] { getString(R.string.SelectStudent),
					getString(R.string.EditStudent),
					getString(R.string.CopyStudent),
					getString(R.string.DeleteStudent) };
		} else {
			if (attendance[index].equals("P")) {
				if (alreadyCalled) {
					items = new String[] {
							getString(R.string.MarkAsNotCalled),
							getString(R.string.SelectStudent),
							getString(R.string.EditStudent),
							getString(R.string.CopyStudent),
							getString(R.string.DeleteStudent) };
				} else {
					items = new String[] { getString(R.string.MarkAsCalled),
							getString(R.string.SelectStudent),
							getString(R.string.EditStudent),
							getString(R.string.CopyStudent),
							getString(R.string.DeleteStudent) };
				}

			} else {
				items = new String[] { getString(R.string.SelectStudent),
						getString(R.string.EditStudent),
						getString(R.string.CopyStudent),
						getString(R.string.DeleteStudent) };
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(firstNames[index] + " " + lastNames[index] + " "
				+ getString(R.string.MenuOptions));
		final String[] finalItems = items;
		// Clicks are matched by label text, since the list length and first item change with the
		// student's state.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (finalItems[which]
						.equals(getString(R.string.SelectStudent))) {
					// Selecting an absent student is refused.
					if (attendance[index].equals("P")) {
						recordCalledStudent(index);
					} else {
						showMessage("Can't call on student if they have been marked absent");
					}
				}
				if (finalItems[which].equals(getString(R.string.EditStudent))) {
					showEditNameDialog(index);
				}
				if (finalItems[which].equals(getString(R.string.CopyStudent))) {
					showCopyStudentsDialog(index);
				}
				if (finalItems[which]
						.equals(getString(R.string.DeleteStudent))) {
					confirmDeleteStudent(index);
				}
				if (finalItems[which]
						.equals(getString(R.string.MarkAsNotCalled))) {
					// Show as not called on
					String temp = prefs
							.getString("namesCalled" + currentPeriod, " , ");
					String tempHolder = firstNames[index] + ","
							+ lastNames[index];
					// Removes the "first,last" text from the stored list and saves it.
					String tempNew = temp.replace(tempHolder, "");

					prefsEditor.putString("namesCalled" + currentPeriod,
							tempNew);
					prefsEditor.commit();
					updateRemainingCount();
					refreshRowStyles();
				}
				if (finalItems[which].equals(getString(R.string.MarkAsCalled))) {
					// Show as called on
					String temp = prefs
							.getString("namesCalled" + currentPeriod, " , ")
							.trim();

					// For example " , " trims to ",", becomes ",Ann,Lee, ", and is stored as "
					// ,Ann,Lee, ".
					temp = temp + firstNames[index] + "," + lastNames[index]
							+ ", ";

					prefsEditor.putString("namesCalled" + currentPeriod,
							" " + temp);
					prefsEditor.commit();
					updateRemainingCount();
					refreshRowStyles();
				}
			}
		});
		builder.show();

	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// DELETE STUDENT
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	protected void confirmDeleteStudent(final int index) {
		// On confirmation, every later student moves up one slot in all parallel arrays, and the
		// class is saved and reloaded.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getString(R.string.DeleteStudentHeader1)
						+ firstNames[index].toUpperCase() + " "
						+ lastNames[index].toUpperCase())
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Delete),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// Move targeted student and shift remainder
								// forward
								for (int j = index; j < studentCount - 1; j++) {
									// Deleting student 1 of 4 moves 2 to 1 and 3 to 2, and the
									// count drops to 3. Slot 3 keeps a copy that lies beyond
									// studentCount and is not read.
									firstNames[j] = firstNames[j + 1];
									lastNames[j] = lastNames[j + 1];
									phoneticFirstNames[j] = phoneticFirstNames[j + 1];
									phoneticLastNames[j] = phoneticLastNames[j + 1];
									genders[j] = genders[j + 1];
									attendance[j] = attendance[j + 1];
									timesCalled[j] = timesCalled[j + 1];
									correctCounts[j] = correctCounts[j + 1];
									incorrectCounts[j] = incorrectCounts[j + 1];

								}

								// The count drops after the shift, so the loop above still reaches
								// the last student.
								studentCount -= 1;

								// Saving before reloading makes the rebuilt rows show the shifted
								// data.
								saveState();
								reloadPeriod();
							}
						})
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog myAlertDialog = builder.create();
		myAlertDialog.show();
	}

    public void showEditNameDialog(final int studentIndex) {

	  // At 200 students the dialog is refused with a warning.
	  if (studentCount < maxStudents) {

		  // With the "any" preference the orientation is locked while the dialog is open.
		  if (orientation.equals("any")) {
			  if (screenWidth < screenHeight) {
				  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			  } else {
				  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			  }
		  }

		  	// Create a dialog to edit either the selected student's
		  	// information, or add a new student.
		    AlertDialog.Builder dialogBuilderAddStudent = new AlertDialog.Builder(
		    		this);

		    dialogBuilderAddStudent.setTitle(getString(R.string.EditName));


          // 6 dp of padding around the dialog's rows.
          int buttonPadding = (int) (6 * density);
		    // set up the layout of the dialog.

		    LinearLayout dialogLayout = new LinearLayout(this);
		    dialogLayout.setOrientation(LinearLayout.VERTICAL);
          dialogLayout.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding*2);
		    // add first and last name text fields.
		    LinearLayout nameLayout = new LinearLayout(this);
		    nameLayout.setOrientation(LinearLayout.HORIZONTAL);
          nameLayout.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding*2);
		    // Each name field is 140 dp × tabletSpacing wide.
		    int pixelAmount = (int) (tabletSpacing*density*140 + 0.5);
		    // First name
		    final EditText firstNameText = new EditText(this);
		    firstNameText.setText("");
		    firstNameText.setWidth(pixelAmount);
		    firstNameText.setHint(getString(R.string.FirstNameText));
		    firstNameText.setInputType(InputType.TYPE_CLASS_TEXT
		    		| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		    nameLayout.addView(firstNameText);
		    // Last name
		    final EditText lastNameText = new EditText(this);
		    lastNameText.setText("");
		    lastNameText.setWidth(pixelAmount);
		    lastNameText.setHint(getString(R.string.LastNameText));
		    lastNameText.setInputType(InputType.TYPE_CLASS_TEXT
		    		| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		    nameLayout.addView(lastNameText);

		    // add a text field for the phonetic spelling of the name
		    LinearLayout phoneticNameLayout = new LinearLayout(this);
		    phoneticNameLayout.setOrientation(LinearLayout.HORIZONTAL);
          phoneticNameLayout.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding*2);
		    // Phonetic first name
		    final EditText phoneticFirstNameText = new EditText(this);
		    phoneticFirstNameText.setText("");
		    phoneticFirstNameText.setWidth(pixelAmount);
		    phoneticFirstNameText
		            .setHint(getString(R.string.PhoneticFirstText));
		    phoneticFirstNameText.setInputType(InputType.TYPE_CLASS_TEXT
		            | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		    phoneticNameLayout.addView(phoneticFirstNameText);
		    // Phonetic last name
		    final EditText phoneticLastNameText = new EditText(this);
		    phoneticLastNameText.setText("");
		    phoneticLastNameText.setWidth(pixelAmount);
		    phoneticLastNameText
		    		.setHint(getString(R.string.PhoneticLastText));
		    phoneticLastNameText.setInputType(InputType.TYPE_CLASS_TEXT
		            | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		    phoneticNameLayout.addView(phoneticLastNameText);

		    // add a switch for the gender and a button to hear the name
		  int linearLayoutHeight = (int) (60*density);
		  LinearLayout genderRow = new LinearLayout(this);
		  genderRow.setOrientation(LinearLayout.HORIZONTAL);
            genderRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, linearLayoutHeight));
          genderRow.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding*2);
		  TextView genderText = new TextView(this);
		  genderText.setText(getString(R.string.Gender)+": ");
		  genderText.setTextSize(18);
		  genderText.setTextColor(Color.rgb(50,50,50));
		    final Switch genderSwitch = new Switch(this);
		    genderSwitch.setTextSize(fontSize+4);
		    genderSwitch.setEnabled(true);
		    genderSwitch.setGravity(Gravity.START);
			  genderSwitch.setTextOn(getString(R.string.Male));
			  genderSwitch.setTextOff(getString(R.string.Female));
			  Button speechButton = new Button(this);
			  speechButton.setBackgroundResource(R.drawable.tts_active);
			  speechButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The speech button speaks the phonetic spelling when one is typed, else the
					// written name, using what is in the fields now.
					String spokenFirstName = firstNameText.getText().toString();
					if (!phoneticFirstNameText.getText().toString().equals("")) {
						spokenFirstName = phoneticFirstNameText.getText().toString();
					}
					String spokenLastName = lastNameText.getText().toString();
					if (!phoneticLastNameText.getText().toString().equals("")) {
						spokenLastName = phoneticLastNameText.getText().toString();
					}
					if ((spokenFirstName.equals("")) && (spokenLastName.equals(""))) {
						showMessage(getString(R.string.NoNameAdded));
					} else {
						tts.speak(spokenFirstName + " " + spokenLastName, TextToSpeech.QUEUE_ADD, null);
					}
				}
			  });
			  // The switch writes genders[studentIndex] as soon as it flips, not on Save.
			  genderSwitch
					  .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		                @Override
		                public void onCheckedChanged(CompoundButton v,
		                        boolean isChecked) {
		                    if (isChecked) {
		                        genders[studentIndex] = "male";
							} else {
		                        genders[studentIndex] = "female";
							}

						}

					});
            genderRow.addView(genderText);
		    genderRow.addView(genderSwitch);
		      genderRow.addView(speechButton);

		    // add layouts to dialogLayout
		    dialogLayout.addView(nameLayout);
		    dialogLayout.addView(phoneticNameLayout);
		    dialogLayout.addView(genderRow);

		    	// Fill in the text fields with the correct information
		    	// if the edit button was selected, otherwise leave
		    	// them blank if a new name is to be entered.
		    	if (studentIndex != studentCount) {
		    		firstNameText.setText(firstNames[studentIndex]);
		      lastNameText.setText(lastNames[studentIndex]);
              phoneticFirstNameText.setText(phoneticFirstNames[studentIndex]);
				phoneticLastNameText.setText(phoneticLastNames[studentIndex]);
				if (genders[studentIndex].equals("male")) {
                      genderSwitch.setChecked(true);
				} else {
                      genderSwitch.setChecked(false);
                }
		    	} else {
				  	// A new student starts as "male" with the switch on.
				  	genders[studentIndex] = "male";
					genderSwitch.setChecked(true);
				}

		    // set dialogBuilderAddStudent's view to dialogLayout object
		    dialogBuilderAddStudent.setView(dialogLayout);
		    // add Save and Cancel buttons in new student dialog
		    dialogBuilderAddStudent.setPositiveButton(
		    		getString(R.string.Save),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int whichButton) {

                            // Renames the existing photo with the same character rule loadPhotos
                            // uses, so after "Ann Lee" becomes "Anne Lee" the file Ann_Lee.jpg
                            // moves to Anne_Lee.jpg and the row still finds it.
                            if (studentIndex != studentCount) {
                                // rename any photos associated with this name,
                                // as appropriate.
                                String oldFirstName = firstNames[studentIndex].replaceAll("[\\\\/?:\"*><|]","-");
                                String oldLastName = lastNames[studentIndex].replaceAll("[\\\\/?:\"*><|]","-");
                                String newFirstName = firstNameText.getText().toString().replaceAll("[\\\\/?:\"*><|]","-");
                                String newLastName = lastNameText.getText().toString().replaceAll("[\\\\/?:\"*><|]","-");
                                if ((!newFirstName.equals(oldFirstName)) || (!newLastName.equals(oldLastName))) {
                                    // update any photos associated with the old name
                                    String extDir = Environment.getExternalStorageDirectory().toString();
                                    final String oldPath = extDir
                                            + "/RandomStudent2/Photos/" + oldFirstName + "_" + oldLastName + ".jpg";
                                    File oldPhoto = new File(oldPath);
                                    if (oldPhoto.exists()) {
                                        final String newPath = extDir
                                                + "/RandomStudent2/Photos/" + newFirstName + "_" + newLastName + ".jpg";
                                        oldPhoto.renameTo(new File(newPath));
                                    }
                                }
                            }

		    			// The typed values replace the stored ones, including empty names.
		    			firstNames[studentIndex] = firstNameText.getText().toString();
		    			lastNames[studentIndex] = lastNameText.getText().toString();
		    			phoneticFirstNames[studentIndex] = phoneticFirstNameText.getText().toString();
		    			phoneticLastNames[studentIndex] = phoneticLastNameText.getText().toString();
		    			nameLabels[studentIndex].setText(lastNames[studentIndex] + ", "
		    					+ firstNames[studentIndex]);

		    			// if the student was newly-added, prepare some
		    			// blank entries for tracking and responses.
		    			if (studentIndex == studentCount) {
		    				// A new student starts with no calls and no answers, present, and
		    				// takes the next index.
		    				timesCalled[studentIndex] = 0;
					    	correctCounts[studentIndex] = 0;
					    	incorrectCounts[studentIndex] = 0;
					    	attendance[studentIndex]="P";
					    	studentCount+=1;
		    			}
						// Saving then reloading rebuilds the rows, which also reformats the name
						// label according to firstNameFirst.
						saveState();
						reloadPeriod();
						if (orientation.equals("any")) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
						// Hides the keyboard that was forced open when the dialog was shown.
						InputMethodManager imm = (InputMethodManager)getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(firstNameText.getWindowToken(), 0);

		    		}
		    	});
		    dialogBuilderAddStudent.setNegativeButton(
					getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							InputMethodManager imm = (InputMethodManager)getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(firstNameText.getWindowToken(), 0);

							if (orientation.equals("any")) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}
						}
					});

			dialogBuilderAddStudent.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (orientation.equals("any")) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}
						}
					});

		    AlertDialog dialogAddStudent = dialogBuilderAddStudent.create();
		    dialogAddStudent.show();

		    // Focus the first name field and show the keyboard
		    firstNameText.requestFocus();
		    // Forces the keyboard open so the first name can be typed at once.
		    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            m.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        } else {
			showMessage(getString(R.string.MaxStudentsWarning));
		}

    }

    public void showCopyStudentsDialog(final int student) {
        // One flag per list position, filled by the multi-choice clicks.
        final boolean[] checkedClasses = new boolean[20];
        for (int i=0; i<20; i++) {
            checkedClasses[i] = false;
        }
        // The list shows the 19 classes other than the current one.
        String[] showNames = new String[19];
        int n=0;
        for (int i=0; i<20; i++) {
            if (i!=currentPeriod) {
                showNames[n] = classNames[i];
                n++;
            }
        }

        AlertDialog.Builder multiChoiceBuilder = new AlertDialog.Builder(this);
        multiChoiceBuilder.setTitle(getString(R.string.SelectClassText));
        multiChoiceBuilder.setMultiChoiceItems(showNames, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // which is the list position, not the class index.
                if (isChecked) {
                    checkedClasses[which] = true;
                } else {
                    checkedClasses[which] = false;
                }
            }
        });
        multiChoiceBuilder.setPositiveButton(getString(R.string.CopyText), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int newIndex = 0;
                for (int i=0; i<20; i++) {
                    if (checkedClasses[i]) {
                        // List positions at or after the current class shift up by one; with
                        // currentPeriod 2, position 2 is class 3 and position 1 is class 1.
                        if (i>=currentPeriod) {
                            newIndex = i+1;
                        } else {
                            newIndex = i;
                        }
                        int oldNumber = prefs.getInt("studentNumber"+newIndex,0);
                        // Trimming the default " , " gives ",", so appending "Bo,Kim, " gives
                        // ",Bo,Kim, ", whose index 0 is empty and student 0 sits at 1 and 2 as
                        // before.
                        String oldNames = prefs.getString("names"+ newIndex, " , ").trim();
                        String oldPhoneticNames = prefs.getString("phoneticNames"+ newIndex, " , ").trim();
                        String oldGenders = prefs.getString("gender"+ newIndex, " , ").trim();
                        String oldAttendance = prefs.getString("a"+newIndex," , ").trim();
                        String oldTimes = prefs.getString("t"+newIndex," , ").trim();
                        String oldCorrect = prefs.getString("c"+newIndex," , ").trim();
                        String oldIncorrect = prefs.getString("i"+newIndex," , ").trim();


                        // The copy keeps the student's phonetic names, gender, attendance and
                        // counts.
                        String newNames = oldNames + firstNames[student] + "," + lastNames[student] + ", ";
                        String newPhoneticNames = oldPhoneticNames + phoneticFirstNames[student] + "," + phoneticLastNames[student] + ", ";
                        String newGenders = oldGenders + genders[student] + ", ";
                        String newAttendance = oldAttendance + attendance[student] + ", ";
                        String newTimes = oldTimes + timesCalled[student] + ", ";
                        String newCorrect = oldCorrect + correctCounts[student] + ", ";
                        String newIncorrect = oldIncorrect + incorrectCounts[student] + ", ";
                        // The target class's count rises by one to match the appended entries.
                        prefsEditor.putInt("studentNumber"+newIndex,oldNumber + 1);
                        prefsEditor.putString("names"+newIndex, newNames);
                        prefsEditor.putString("phoneticNames"+newIndex,newPhoneticNames);
                        prefsEditor.putString("gender"+ newIndex, newGenders);
                        prefsEditor.putString("a"+newIndex,newAttendance);
                        prefsEditor.putString("t"+newIndex,newTimes);
                        prefsEditor.putString("c"+ newIndex, newCorrect);
                        prefsEditor.putString("i"+ newIndex, newIncorrect);
                    }
                }
                // One commit writes every selected class at once.
                prefsEditor.commit();
            }
        });
        multiChoiceBuilder.show();


    }

    /**
     * Changes the call count in memory and on screen only; it reaches preferences at the next
     * saveState, for example in onPause.
     */
    public void showTrackingDialog(final int ind) {
        AlertDialog.Builder trackingDialogBuilder = new AlertDialog.Builder(this);
        trackingDialogBuilder
                .setMessage(getString(R.string.EditTracking))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.DecreaseTrackingSelection),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // The count never goes below zero; at zero a warning is shown instead.
                        if (timesCalled[ind]>0) {
                            timesCalled[ind] -= 1;
                            int trackingSetID =(currentPeriod+1)*10000+(ind+1)*100;
                            prefsEditor.commit();
                            timesCalledViews[ind].setText(""+timesCalled[ind]);
                        } else {
                            showMessage(getString(R.string.DecreaseResponseWarning));
                        }

                    }
                }).setPositiveButton(getString(R.string.IncreaseTrackingSelection),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Increasing has no upper limit.
                        timesCalled[ind] += 1;
                        int trackingSetID =(currentPeriod+1)*10000+(ind+1)*100;
                        prefsEditor.commit();
                        timesCalledViews[ind].setText(""+timesCalled[ind]);
                    }
                });

          AlertDialog trackingDialog = trackingDialogBuilder.create();

        trackingDialog.show();
    }

    /**
     * Lets the correct count be raised, lowered (not below zero) or reset, then refreshes the
     * row's percent and colour.
     */
    public void showCorrectDialog(final int index){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    CharSequence[] options = new CharSequence[] {
    getString(R.string.Increase),
    getString(R.string.Decrease),
    getString(R.string.ResetToZero)
    };
    builder.setTitle(this.firstNames[index] + " " + this.lastNames[index] + getString(R.string.SelectCorrectOption));
    builder.setItems(options, new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) {
        // Option positions follow the order of the options array: 0 increase, 1 decrease, 2 reset.
        if (which == 0) {
            correctCounts[index] = correctCounts[index] + 1;
            // Column 0 of responseCountViews shows the correct count and column 1 shows the incorrect
            // count.
            responseCountViews[index][0].setText(""
                    + RandomStudent.this.correctCounts[index]);

            if (correctCounts[index] + incorrectCounts[index] == 0) {
                percentLabels[index].setText("");
            } else {
                // For example 3 correct and 1 incorrect give 75%, which colorScores paints green.
                percentCorrect = ((correctCounts[index]+0.0) / (correctCounts[index]
                        + incorrectCounts[index])) * 100;
                DecimalFormat format = new DecimalFormat("##");
                String percentCorrectString = format.format(percentCorrect);

                percentLabels[index].setText(percentCorrectString + "%");
            }

            colorScores();
        }
        if (which == 1) {
            // Decreasing at zero only shows a warning.
            if(correctCounts[index] > 0) {
                correctCounts[index] = correctCounts[index] - 1;
                responseCountViews[index][0].setText(""
                        + RandomStudent.this.correctCounts[index]);

                if (correctCounts[index] + incorrectCounts[index] == 0) {
                    percentLabels[index].setText("");
                } else {
                    percentCorrect = ((correctCounts[index]+0.0) / (correctCounts[index]
                            + incorrectCounts[index])) * 100;
                    DecimalFormat format = new DecimalFormat("##");
                    String percentCorrectString = format.format(percentCorrect);

                    percentLabels[index].setText(percentCorrectString + "%");
                }
                colorScores();
            } else{
                showMessage(getString(R.string.DecreaseResponseWarning));
            }
        }
        // Resetting the correct count keeps the incorrect count, so the percent can drop to 0%.
        if (which == 2) {
            correctCounts[index] = 0;
            responseCountViews[index][0].setText(""
                    + RandomStudent.this.correctCounts[index]);

            if(correctCounts[index] + incorrectCounts[index] == 0){
                percentLabels[index].setText("");
            } else{
                percentCorrect = ((correctCounts[index]+0.0) / (correctCounts[index]
                        + incorrectCounts[index])) * 100;
                DecimalFormat format = new DecimalFormat("##");
                String percentCorrectString = format.format(percentCorrect);

                percentLabels[index].setText(percentCorrectString + "%");
            }
            colorScores();
        }
    }
    });
    builder.show();
    }

    /**
     * Same three options as showCorrectDialog, applied to the incorrect count.
     */
    public void showIncorrectDialog(final int index){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    CharSequence[] options = new CharSequence[] {
    getString(R.string.Increase),
    getString(R.string.Decrease),
    getString(R.string.ResetToZero)
    };
    builder.setTitle(this.firstNames[index] + " " + this.lastNames[index] + getString(R.string.SelectIncorrectOption));
    builder.setItems(options, new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) {
        // Raising the incorrect count lowers the percent; for example 3 correct and 1 incorrect
        // become 60% after one more incorrect.
        if(which == 0){
            incorrectCounts[index] = incorrectCounts[index] + 1;
            responseCountViews[index][1].setText(""
                    + RandomStudent.this.incorrectCounts[index]);

            if (correctCounts[index] + incorrectCounts[index] == 0) {
                percentLabels[index].setText("");

            } else {
                percentCorrect = ((correctCounts[index]+0.0) / (correctCounts[index]
                        + incorrectCounts[index])) * 100;
                DecimalFormat format = new DecimalFormat("##");
                String percentCorrectString = format.format(percentCorrect);

                percentLabels[index].setText(percentCorrectString + "%");
            }
            colorScores();
        }
        if(which == 1){
            // Decreasing at zero only shows a warning.
            if(incorrectCounts[index] > 0) {
                incorrectCounts[index] = incorrectCounts[index] - 1;
                responseCountViews[index][1].setText(""
                        + RandomStudent.this.incorrectCounts[index]);

                if (correctCounts[index] + incorrectCounts[index] == 0) {
                    percentLabels[index].setText("");
                } else {
                    percentCorrect = ((correctCounts[index]+0.0) / (correctCounts[index]
                            + incorrectCounts[index])) * 100;
                    DecimalFormat format = new DecimalFormat("##");
                    String percentCorrectString = format.format(percentCorrect);

                    percentLabels[index].setText(percentCorrectString + "%");
                }
                colorScores();
            } else{
                showMessage(getString(R.string.DecreaseResponseWarning));
            }
        }
        // With both counts at zero afterwards, the percent is blanked.
        if(which == 2){
            incorrectCounts[index] = 0;
            responseCountViews[index][1].setText("0");

            if(correctCounts[index] + incorrectCounts[index] == 0){
                percentLabels[index].setText("");
            } else {
                percentCorrect = ((correctCounts[index] + 0.0) / (correctCounts[index]
                        + incorrectCounts[index])) * 100;

                DecimalFormat format = new DecimalFormat("##");
                String percentCorrectString = format.format(percentCorrect);

                percentLabels[index].setText(percentCorrectString + "%");
            }
            colorScores();
        }
    }
    });
    builder.show();
    }

    public void showPhotoOptions(final int index) {
    // The sanitized names are kept in fields because onActivityResult names the saved photo from
    // them after the camera, gallery or crop returns.
    firstName = firstNames[index].replaceAll("[\\\\/?:\"*><|]", "-");
    lastName = lastNames[index].replaceAll("[\\\\/?:\"*><|]", "-");
    // Whether this file exists decides if crop and delete are offered.
    File f = new File(
    Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
    String[] options = null;
    Integer[] imageArray = null;
    // The take-photo entry is offered only when hasCamera is true. Crop and delete are offered only
    // when the photo file exists.
    if(hasCamera == true){
        if (f.exists() == false) {
            options = new String[]{getString
                    (R.string.TakePhotoText),
                    getString
                            (R.string.SelectPhotoFromGalleryText)
            };

            imageArray = new Integer[]{R.drawable.menu_camera, R.drawable.menu_gallery};

        } else {
            options = new String[]{getString(R.string.TakePhotoText),
                    getString(R.string.SelectPhotoFromGalleryText),
                    getString
                            (R.string.CropText),
                    getString
                            (R.string.DeletePhotoText)
            };

            imageArray = new Integer[]{R.drawable.menu_camera,
                    R.drawable.menu_gallery, R.drawable.menu_crop, R.drawable.menu_delete};
        }
    }
    else{
        if (f.exists() == false) {
            options = new String[]{getString
                    (R.string.SelectPhotoFromGalleryText)
            };

            imageArray = new Integer[]{ R.drawable.menu_gallery};

        } else {
            options = new String[]{getString
                    (R.string.SelectPhotoFromGalleryText),
                    getString
                            (R.string.CropText),
                    getString
                            (R.string.DeletePhotoText)
            };

            imageArray = new Integer[]{R.drawable.menu_gallery, R.drawable.menu_crop, R.drawable.menu_delete};
        }
    }


    // The icon array matches the options array in length and order.
    IconArrayAdapter adapter = new IconArrayAdapter(getApplicationContext(), options, imageArray);
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    b.setTitle(firstNames[index] + " " + getString
            (R.string.PhotoOptionsText));
    final String[] finalOptions = options;
    // Clicks are matched by label text, not by position, because the list length and order change
    // with hasCamera and whether a photo exists.
    b.setAdapter(adapter, new DialogInterface.OnClickListener() {
    // Handle the chosen photo option
    public void onClick(DialogInterface dialog, int which) {
        if(finalOptions[which].equals(getString(R.string.TakePhotoText))){
            // The camera writes to a fixed temp file through a FileProvider URI, whose authority
            // is the package name plus ".provider".
            Intent take = new Intent("android.media.action.IMAGE_CAPTURE");
            File f = new File(Environment.getExternalStorageDirectory()
                    + "/RandomStudent2/RSTempPhoto.jpg");
            Uri uri;
            uri = FileProvider.getUriForFile(RandomStudent.this,
                    getApplicationContext().getPackageName() + ".provider",f);
            take.putExtra(MediaStore.EXTRA_OUTPUT,
                    uri);

            // The orientation is locked before leaving; onActivityResult restores it.
            if(orientation.equals("any")){
                if(screenWidth < screenHeight){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }

            try{
                startActivityForResult(take, takePhotoRequestCode);
            } catch(Exception e){

            }
        }
        if(finalOptions[which].equals(getString(R.string.SelectPhotoFromGalleryText))){
            if(orientation.equals("any")){
                if(screenWidth < screenHeight){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }

            // ACTION_PICK on the external images collection returns the chosen image's URI under
            // galleryRequestCode.
            Intent choose = new Intent (Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try{
                // A chooser is shown so the user picks the gallery app.
                startActivityForResult(Intent.createChooser(choose, getString(R.string.SelectGalleryApp)), galleryRequestCode);
            } catch (Exception e){

            }
        }

        // After deletion the rows reload so the initial letter replaces the photo.
        if(finalOptions[which].equals(getString(R.string.DeletePhotoText))){
            String path = Environment.getExternalStorageDirectory()
                    .toString() + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg";
            File fileDelete = new File(path);
            if(fileDelete.exists()){
                fileDelete.delete();
                loadPhotos();
            }
        }

        if(finalOptions[which].equals(getString(R.string.CropText))) {
            File  file = new File(Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
            Intent intent = new Intent("com.android.camera.action.CROP");

            // Below API 24 a file URI is passed. From API 24 a content URI with read and write
            // grants is used, since file URIs cannot be shared across apps there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                 intent.setDataAndType(Uri.fromFile(file)  , "image/*");
            }
            else{
                Uri contentUri = FileProvider.getUriForFile
                        (RandomStudent.this,"com.apps.ips.randomstudent2trial.provider", file);
                intent.setDataAndType(contentUri  , "image/*");
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            }

            // A square crop is requested, with output of 256 × 256 px.
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("return-data", true);

            try {
                startActivityForResult(intent, cropRequestCode);
            } catch (ActivityNotFoundException e) {
                // No app on this device crops photos.
            }
        }
    }
    });

    final AlertDialog d = b.create();
    d.show();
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
                // Both counts are now zero, so each count cell shows 0.
                // The percentage is blanked, so colorScores afterwards paints it gray.
                for (int i = 0; i < studentCount; i++)
                {
                    correctCounts[i] = 0;
                    incorrectCounts[i] = 0;

                    responseCountViews[i][0].setText( "" + incorrectCounts[i] );
                    responseCountViews[i][1].setText( "" + correctCounts[i] );
                    percentLabels[i].setText( "" );

                }
                // Saving first means the zeroed counts survive a reload; colorScores then paints
                // the blank percents gray.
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

    public void showResetListDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.ResetRandomList));
        builder.setMessage(getString(R.string.ResetListMessage));
        // A single neutral button clears the called list; closing the dialog changes nothing.
        builder.setNeutralButton(getString(R.string.Reset), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                resetCalledList();
                refreshRowStyles();
            }
        });
        builder.show();
    }

    public void showResetAttendanceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.ResetAttendance));
        builder.setPositiveButton(getString(R.string.Reset), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Every student becomes present; saving and reloading then refreshes icons, counts
                // and shading.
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
                // Call counts always reset; answer counts reset only while responses are tracked.
                for (int i = 0; i<studentCount; i++){
                    timesCalled[i] = 0;
                    timesCalledViews[i].setText("0");
                    if (trackResponses) {
                        correctCounts[i] = 0;
                        incorrectCounts[i] = 0;
                        responseCountViews[i][0].setText("0");
                        responseCountViews[i][1].setText("0");
                        percentLabels[i].setText("");
                    }
                }
                // Saved at once so the reset survives a reload.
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

    public void showSortDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence[] options;
        // The percent option is offered only while responses are tracked.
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
                // Matched by label text because the list is shorter without the percent option.
                if (options[which].equals(getString(R.string.SortByFirstName))){
                    sortStudents();
                }
                if (options[which].equals(getString(R.string.SortByLastName))){
                    sortByLastName();
                }
                if (options[which].equals(getString(R.string.SortByAbsences))){
                    sortByAttendance();
                }
                if (options[which].equals(getString(R.string.SortByPercent))){
                    sortByPercentage();
                }
                if (options[which].equals(getString(R.string.SortByNumberTimesCalled))){
                    sortByTimesCalled();
                }
                // The row shading is refreshed after any sort.
                refreshRowStyles();
            }
        });
        builder.show();
    }

	protected void sortStudents()
	{
		// Bubble sort by first name, ignoring case. Passes repeat until one makes no swap, and
		// only strictly greater neighbours swap, so equal names keep their order. Every parallel
		// array is swapped in step.
		saveState();
		boolean changesMade;
		do
		{
			changesMade = false;
			// An empty or one-student class makes this loop run zero times and the sort stop after
			// one pass.
			for (int i=0; i<studentCount-1; i++)
				if (firstNames[i].compareToIgnoreCase(firstNames[i+1])>0)
				{
					String temp = lastNames[i+1];
					lastNames[i+1] = lastNames[i];
					lastNames[i] = temp;
					temp = firstNames[i+1];
					firstNames[i+1] = firstNames[i];
					firstNames[i] = temp;
					temp = genders[i+1];
					genders[i+1] = genders[i];
					genders[i] = temp;
					temp = phoneticLastNames[i+1];
					phoneticLastNames[i+1] = phoneticLastNames[i];
					phoneticLastNames[i] = temp;
					temp = phoneticFirstNames[i+1];
					phoneticFirstNames[i+1] = phoneticFirstNames[i];
					phoneticFirstNames[i] = temp;
					temp = attendance[i+1];
					attendance[i+1] = attendance[i];
					attendance[i] = temp;
					int temp2 = timesCalled[i+1];
					timesCalled[i+1] = timesCalled[i];
					timesCalled[i] = temp2;
					temp2 = correctCounts[i+1];
					correctCounts[i+1] = correctCounts[i];
					correctCounts[i] = temp2;
					temp2 = incorrectCounts[i+1];
					incorrectCounts[i+1] = incorrectCounts[i];
					incorrectCounts[i] = temp2;
					changesMade = true;
				}
		}while (changesMade);
		
		// Saved, then reloaded from preferences, so the rows and percent text follow the new
		// order.
		saveState();
		loadPeriod();
		loadPhotos();
		updateStudentViews();
	}

    protected void sortByLastName() {
        saveState();

        boolean changesMade = false;

        do {
            changesMade = false;

            for (int a = 0; a < studentCount - 1; a++) {

                // Swaps when the left last name is greater, ignoring case, so equal names keep
                // their order.
                if (!(lastNames[a].compareToIgnoreCase(lastNames[a + 1]) <= 0)) {
                    String name = lastNames[a + 1];
                    lastNames[a + 1] = lastNames[a];
                    lastNames[a] = name;
                    String firstname = firstNames[a + 1];
                    firstNames[a + 1] = firstNames[a];
                    firstNames[a] = firstname;
                    String gender = genders[a + 1];
                    genders[a + 1] = genders[a];
                    genders[a] = gender;
                    String lastPro = phoneticLastNames[a + 1];
                    phoneticLastNames[a + 1] = phoneticLastNames[a];
                    phoneticLastNames[a] = lastPro;
                    String firstPro = phoneticFirstNames[a + 1];
                    phoneticFirstNames[a + 1] = phoneticFirstNames[a];
                    phoneticFirstNames[a] = firstPro;
                    String sort = attendance[a + 1];
                    attendance[a + 1] = attendance[a];
                    attendance[a] = sort;
                    int times = timesCalled[a + 1];
                    timesCalled[a + 1] = timesCalled[a];
                    timesCalled[a] = times;
                    int correct = correctCounts[a + 1];
                    correctCounts[a + 1] = correctCounts[a];
                    correctCounts[a] = correct;
                    int incorrect = incorrectCounts[a + 1];
                    incorrectCounts[a + 1] = incorrectCounts[a];
                    incorrectCounts[a] = incorrect;
                    changesMade = true;
                }
            }
        } while (changesMade == true);

        // Saved, then reloaded so the rows follow the new order.
        saveState();
        loadPeriod();
        loadPhotos();
        updateStudentViews();
    }

    protected void sortByAttendance(){
        saveState();

        boolean changesMade = false;

        do{
            changesMade = false;

            for(int a = 0; a < studentCount - 1; a++) {

                // "P" sorts before "UA", so present students come first.
                if(!(attendance[a].compareToIgnoreCase(attendance[a+1]) <= 0)) {

                    String name = lastNames[a+1];
                    lastNames[a+1] = lastNames[a];
                    lastNames[a] = name;
                    String firstName = firstNames[a+1];
                    firstNames[a+1] = firstNames[a];
                    firstNames[a] = firstName;
                    String gender = genders[a+1];
                    genders[a+1] = genders[a];
                    genders[a] = gender;
                    String lastPro = phoneticLastNames[a+1];
                    phoneticLastNames[a+1] = phoneticLastNames[a];
                    phoneticLastNames[a] = lastPro;
                    String firstPro = phoneticFirstNames[a+1];
                    phoneticFirstNames[a+1] = phoneticFirstNames[a];
                    phoneticFirstNames[a] = firstPro;
                    String sort = attendance[a+1];
                    attendance[a+1] = attendance[a];
                    attendance[a] = sort;
                    int times = timesCalled[a+1];
                    timesCalled[a+1] = timesCalled[a];
                    timesCalled[a] = times;
                    int correct = correctCounts[a+1];
                    correctCounts[a+1] = correctCounts[a];
                    correctCounts[a] = correct;
                    int incorrect = incorrectCounts[a+1];
                    incorrectCounts[a+1] = incorrectCounts[a];
                    incorrectCounts[a] = incorrect;

                    changesMade = true;
                }
            }

        } while (changesMade == true);

        saveState();
        loadPeriod();
        loadPhotos();
        updateStudentViews();
    }

    public void sortByPercentage() {
    // Saving first lets refreshStatistics refill percentages from the current counts before
    // sorting on them.
    saveState();

        refreshStatistics();

    boolean changesMade = false;

    do{
        changesMade = false;

        for(int a = 0; a < studentCount - 1; a++) {

            // Highest percentage first; students with no answers count as 0 and go last, and ties
            // keep their order.
            if(percentages[a] < percentages[a+1]){
                String name = lastNames[a+1];
                lastNames[a+1] = lastNames[a];
                lastNames[a] = name;
                String firstName = firstNames[a+1];
                firstNames[a+1] = firstNames[a];
                firstNames[a] = firstName;
                String gender = genders[a+1];
                genders[a+1] = genders[a];
                genders[a] = gender;
                String lastPro = phoneticLastNames[a+1];
                phoneticLastNames[a+1] = phoneticLastNames[a];
                phoneticLastNames[a] = lastPro;
                String firstPro = phoneticFirstNames[a+1];
                phoneticFirstNames[a+1] = phoneticFirstNames[a];
                phoneticFirstNames[a] = firstPro;
                String sort = attendance[a+1];
                attendance[a+1] = attendance[a];
                attendance[a] = sort;
                int times = timesCalled[a+1];
                timesCalled[a+1] = timesCalled[a];
                timesCalled[a] = times;
                int correct = correctCounts[a+1];
                correctCounts[a+1] = correctCounts[a];
                correctCounts[a] = correct;
                int incorrect = incorrectCounts[a+1];
                incorrectCounts[a+1] = incorrectCounts[a];
                incorrectCounts[a] = incorrect;
                double percentage = percentages[a+1];
                percentages[a+1] = percentages[a];
                percentages[a] = percentage;

                changesMade = true;
            }
        }

    } while (changesMade == true);

    saveState();
    loadPeriod();
    loadPhotos();
    updateStudentViews();
    }

    public void sortByTimesCalled() {
    saveState();
        refreshStatistics();

    boolean changesMade = false;

    do{
        changesMade = false;

        for(int a = 0; a < studentCount - 1; a++) {

            // Most-called first; ties keep their order.
            if(timesCalled[a] < timesCalled[a+1]){
                String name = lastNames[a+1];
                lastNames[a+1] = lastNames[a];
                lastNames[a] = name;
                String firstName = firstNames[a+1];
                firstNames[a+1] = firstNames[a];
                firstNames[a] = firstName;
                String gender = genders[a+1];
                genders[a+1] = genders[a];
                genders[a] = gender;
                String lastPro = phoneticLastNames[a+1];
                phoneticLastNames[a+1] = phoneticLastNames[a];
                phoneticLastNames[a] = lastPro;
                String firstPro = phoneticFirstNames[a+1];
                phoneticFirstNames[a+1] = phoneticFirstNames[a];
                phoneticFirstNames[a] = firstPro;
                String sort = attendance[a+1];
                attendance[a+1] = attendance[a];
                attendance[a] = sort;
                int times = timesCalled[a+1];
                timesCalled[a+1] = timesCalled[a];
                timesCalled[a] = times;
                int correct = correctCounts[a+1];
                correctCounts[a+1] = correctCounts[a];
                correctCounts[a] = correct;
                int incorrect = incorrectCounts[a+1];
                incorrectCounts[a+1] = incorrectCounts[a];
                incorrectCounts[a] = incorrect;
                double percentage = percentages[a+1];
                percentages[a+1] = percentages[a];
                percentages[a] = percentage;

                changesMade = true;
            }
        }

    } while (changesMade == true);

    saveState();
    loadPeriod();
    loadPhotos();
    updateStudentViews();
    }

    public void showSaveDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence[] items = {getString(R.string.SaveToDevice), getString(R.string.SaveToEmail), getString(R.string.SaveToDropbox)};
        builder.setTitle(getString(R.string.SaveHeader));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saving first makes the backup include the latest in-memory changes.
                saveState();
                if (which == 0) {
                    // "no email" is not "email", so this only writes the file.
                    promptBackupFileName("no email");
                }
                if (which == 1) {
                    promptBackupFileName("email");
                }
                if (which == 2) {
                    if (isNetworkAvailable()) {
                        // With no token, the Dropbox sign-in starts; onResume stores the token on
                        // return, and the save must then be chosen again.
                        if (dropboxAccessToken == null){
                            Auth.startOAuth2Authentication(RandomStudent.this, dropboxAppKey);
                        } else {
                            String fileOut = Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/" +
                                    "RandomStudent2_ToDropbox_BACKUP.rsf";
                            // The backup is first exported to this fixed local file, and only once it
                            // is written whole is the task started, because the task uploads exactly
                            // that file. The arguments are not read by the upload.
                            if (exportBackup("no email", fileOut)) new DropboxBackupTask().execute("hi", null, null);
                        }
                    }
                    else {showMessage("Network currently unavailable"); return;}
                }
            }
        });
        builder.show();
    }

    public void showImportBackupDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence[] items = {getString(R.string.ImportBackup), getString(R.string.fromAutobackup),
                getString(R.string.ImportBackupFromDropbox)};
        builder.setTitle(getString(R.string.ImportHeader));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saving first keeps current changes if the user backs out of the picker.
                saveState();
                if (which == 0) {
                    // Both options open the file picker in a different backup folder.
                    pickFile("/RandomStudent2/UserBackup/");
                }
                if (which == 1) {
                    pickFile("/RandomStudent2/AutoBackup/");
                }
                if (which == 2) {
                    if (isNetworkAvailable()) {
                        if (dropboxAccessToken == null){
                            Auth.startOAuth2Authentication(RandomStudent.this, dropboxAppKey);
                        } else {
                            // The restore task ignores the strings passed to it.
                            new DropboxRestoreTask().execute(new String[]{"hi", null, null});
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

	// ////////////////////////////////////////////////////////////////////////////
	// PROMPT FOR BACKUP FILE NAME
	// ////////////////////////////////////////////////////////////////////////////
	public void promptBackupFileName(final String emailOrNot) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Create an EditText and set it to be the builder's view
		final EditText saveNameInput = new EditText(this);
		// The last name used is offered again.
		saveNameInput.setText(prefs.getString("defaultFileSave",
				"RandomStudent2-BACKUP"));
		builder.setView(saveNameInput);

		builder.setTitle(getString(R.string.SetBackupFileName))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Save),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// Create path name
								String root = Environment
										.getExternalStorageDirectory()
										.toString()
										+ "/RandomStudent2/UserBackup/"
										+ saveNameInput.getText().toString()
										+ ".rsf";

								// Check if file exists before saving and ask
								// before overwriting it
								File filePathNameFile = new File(root);
								// An existing file opens the overwrite dialog instead of saving.
								if (filePathNameFile.exists()) {
									confirmOverwriteBackup(saveNameInput
											.getText().toString(), emailOrNot);

								} else {
									boolean saved;
									if (emailOrNot.equals("email")) {
										saved = exportBackup(
												"email",
												root);
									} else {
										saved = exportBackup(
												"no email",
												root);
									}
									// A failed write already showed its error, so success is only
									// reported when saved is true.
									if (saved) showMessage(getString(R.string.SaveSuccessful));
									// The name is remembered even when the write failed.
									prefsEditor.putString("defaultFileSave",
											saveNameInput.getText().toString());
									prefsEditor.commit();
								}

							}
						})
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog myAlertDialog = builder.create();
		myAlertDialog.show();
	}

	// ////////////////////////////////////////////////////////////////////////////
	// CONFIRM OVERWRITE
	// ////////////////////////////////////////////////////////////////////////////
	public void confirmOverwriteBackup(final String saveName,
			final String emailOrNot) {
		// Confirming writes over the existing file with the same options the first prompt chose.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.FileNameExists))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Save),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Create path name
								String root = Environment
										.getExternalStorageDirectory()
										.toString();

								boolean saved;
								if (emailOrNot.equals("email")) {
									saved = exportBackup("email", root
											+ "/RandomStudent2/UserBackup/"
											+ saveName + ".rsf");
								} else {
									saved = exportBackup("no email", root
											+ "/RandomStudent2/UserBackup/"
											+ saveName + ".rsf");
								}

								if (saved) showMessage(getString(R.string.SaveSuccessful));

								// The name is remembered for the next save.
								prefsEditor.putString("defaultFileSave",
										saveName);
								prefsEditor.commit();

							}
						})
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog myAlertDialog = builder.create();
		myAlertDialog.show();
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// IMPORT FROM FILE
	// //////////////////////////////////////////////////////////////////////////////////////
	protected void loadFromFile(String path) {

		// Holds up to 4260 lines of up to 200 tokens each. StringTokenizer drops empty fields,
		// which is why exportBackup writes a space for blank ones.
		String[][] fileLines = new String[30 * 142][200];
		File source = new File(path);
		// The class shown before the import is restored at the end.
		int originalPeriod = currentPeriod;

		if (source.exists()) {

			// Load parse file

			try {
				// An IOException while reading is logged, and the lines read so far are used.
				BufferedReader br = new BufferedReader(new FileReader(source));
				String line = "";
				int lineNumber = 0;
				int index = 0;

				// Lines past the array's capacity are ignored.
				while ((line = br.readLine()) != null
						&& lineNumber < fileLines.length) {

					StringTokenizer st = new StringTokenizer(line, ",");

					while (st.hasMoreTokens()
							&& index < fileLines[lineNumber].length) {
						fileLines[lineNumber][index++] = st.nextToken();
					}
					index = 0;
					lineNumber++;

				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Load into memory
			if (fileLines[0][0].equals("Version 6")
					&& countsInRange(fileLines, 7, true)) {
				int tempStudentCounter = 0;

				// Loop through the 20 possible periods and update meta data
				for (int i = 0; i < 20; i++) {
					// currentPeriod is set so classNames receives each class's name; savePeriod
					// uses i for the keys.
					currentPeriod = i;
					int tempCounter = i * 7;

					// Load period meta data
					studentCount = Integer
							.parseInt(fileLines[tempStudentCounter + tempCounter][2]
									.trim());
					// Header tokens: 0 version, 1 "Class n", 2 student count, 3 class name.
					classNames[currentPeriod] = fileLines[tempStudentCounter
							+ tempCounter][3].trim();

					// Load student information
					for (int j = 0; j < studentCount; j++) {
						// Student line columns: first, last, phonetic first, phonetic last,
						// gender, times called, correct, incorrect, attendance. Values are
						// trimmed, so a written space becomes "".
						firstNames[j] = fileLines[j + 2 + tempStudentCounter
								+ tempCounter][0].trim();
						lastNames[j] = fileLines[j + 2 + tempStudentCounter
								+ tempCounter][1].trim();
						phoneticFirstNames[j] = fileLines[j + 2
								+ tempStudentCounter + tempCounter][2].trim();
						phoneticLastNames[j] = fileLines[j + 2
								+ tempStudentCounter + tempCounter][3].trim();
						genders[j] = fileLines[j + 2 + tempStudentCounter
								+ tempCounter][4].trim();
						timesCalled[j] = Integer
								.parseInt(fileLines[j + 2 + tempStudentCounter
										+ tempCounter][5].trim());
						correctCounts[j] = Integer
								.parseInt(fileLines[j + 2 + tempStudentCounter
										+ tempCounter][6].trim());
						incorrectCounts[j] = Integer
								.parseInt(fileLines[j + 2 + tempStudentCounter
										+ tempCounter][7].trim());
						attendance[j] = fileLines[j + 2 + tempStudentCounter
								+ tempCounter][8].trim();
					}

					// Load group information
					groupedNameCount = Integer
							.parseInt(fileLines[studentCount + 2
									+ tempStudentCounter + tempCounter][0]
									.trim());
					// The group counts line holds the number of grouped names and the number of
					// group sizes.
					groupSizeCount = Integer
							.parseInt(fileLines[studentCount + 2
									+ tempStudentCounter + tempCounter][1]
									.trim());
					// Grouped names start at token 1 because token 0 is the placeholder written
					// with them.
					String groupedNamesTemp = " ,";
					for (int i2 = 0; i2 < groupedNameCount; i2++) {
						groupedNamesTemp = groupedNamesTemp
								+ fileLines[studentCount + 3 + tempStudentCounter
										+ tempCounter][i2 + 1].trim() + ",";

					}
					// Group sizes likewise start at token 1.
					String groupSizesTemp = " ,";
					for (int i2 = 0; i2 < groupSizeCount; i2++) {
						groupSizesTemp = groupSizesTemp
								+ fileLines[studentCount + 4 + tempStudentCounter
										+ tempCounter][i2 + 1].trim() + ",";
					}

					// Run savePeriod
					groupedNames = groupedNamesTemp + " ";
					groupSizeText = groupSizesTemp + " ";
					// The group-name line has no placeholder, so its 30 names start at token 0.
					for (int i2 = 0; i2 < 30; i2++) {
						groupNames[i2] = fileLines[studentCount + 5
								+ tempStudentCounter + tempCounter][i2].trim();

					}

					// The running total moves the next class past this one's student lines.
					tempStudentCounter += studentCount;
					// savePeriod only stages the keys; the commit below writes all 20 classes at
					// once.
					savePeriod(i);

				}

				// Class names are staged with the rest so one commit writes them all.
				saveClassNames();

				// The shown class is restored before reloading.
				currentPeriod = originalPeriod;

				prefsEditor.commit();
				loadClassNames();
				periodLabel.setText(classNames[currentPeriod]);
				loadPeriod();
				updateStudentViews();
				refreshRowStyles();

			} else if (fileLines[0][0].equals("Version 5")
					&& countsInRange(fileLines, 6, true)) {
				// Version 5 classes take count + 6 lines: the same layout without the group-name
				// line.
				int tempStudentCounter = 0;

				for (int i = 0; i < 20; i++) {
					currentPeriod = i;
					int tempCounter = i * 6;
					studentCount = Integer
							.parseInt(fileLines[tempStudentCounter + tempCounter][2]
									.trim());
					classNames[currentPeriod] = fileLines[tempStudentCounter
							+ tempCounter][3].trim();
					for (int i2 = 0; i2 < studentCount; i2++) {
						firstNames[i2] = fileLines[i2 + 2 + tempStudentCounter
								+ tempCounter][0].trim();
						lastNames[i2] = fileLines[i2 + 2 + tempStudentCounter
								+ tempCounter][1].trim();
						phoneticFirstNames[i2] = fileLines[i2 + 2
								+ tempStudentCounter + tempCounter][2].trim();
						phoneticLastNames[i2] = fileLines[i2 + 2
								+ tempStudentCounter + tempCounter][3].trim();
						genders[i2] = fileLines[i2 + 2 + tempStudentCounter
								+ tempCounter][4].trim();
						timesCalled[i2] = Integer
								.parseInt(fileLines[i2 + 2 + tempStudentCounter
										+ tempCounter][5].trim());
						correctCounts[i2] = Integer
								.parseInt(fileLines[i2 + 2 + tempStudentCounter
										+ tempCounter][6].trim());
						incorrectCounts[i2] = Integer
								.parseInt(fileLines[i2 + 2 + tempStudentCounter
										+ tempCounter][7].trim());
						attendance[i2] = fileLines[i2 + 2 + tempStudentCounter
								+ tempCounter][8].trim();
					}
					groupedNameCount = Integer
							.parseInt(fileLines[studentCount + 2
									+ tempStudentCounter + tempCounter][0]
									.trim());
					groupSizeCount = Integer
							.parseInt(fileLines[studentCount + 2
									+ tempStudentCounter + tempCounter][1]
									.trim());
					String groupedNamesTemp = " ,";
					for (int i2 = 0; i2 < groupedNameCount; i2++) {
						groupedNamesTemp = groupedNamesTemp
								+ fileLines[studentCount + 3 + tempStudentCounter
										+ tempCounter][i2 + 1].trim() + ",";

					}
					String groupSizesTemp = " ,";
					for (int i2 = 0; i2 < groupSizeCount; i2++) {
						groupSizesTemp = groupSizesTemp
								+ fileLines[studentCount + 4 + tempStudentCounter
										+ tempCounter][i2 + 1].trim() + ",";
					}

					// Run savePeriod
					groupedNames = groupedNamesTemp + " ";
					groupSizeText = groupSizesTemp + " ";
					for (int i2 = 0; i2 < 30; i2++) {
						// Version 5 has no group names, so all 30 are cleared.
						groupNames[i2] = "";
					}

					tempStudentCounter += studentCount;
					savePeriod(i);

				}
				saveClassNames();
				currentPeriod = originalPeriod;

				prefsEditor.commit();
				loadClassNames();
				periodLabel.setText(classNames[currentPeriod]);
				loadPeriod();
				updateStudentViews();
				refreshRowStyles();

			} else if (fileLines[0][0].equals("Version 4")
					&& countsInRange(fileLines, 2, false)) {

				// Version 4 classes take count + 2 lines: header, titles and students, with no
				// group data.
				int tempStudentCounter = 0;

				for (int i = 0; i < 20; i++) {
					currentPeriod = i;
					int tempCounter = i * 2;
					studentCount = Integer
							.parseInt(fileLines[tempStudentCounter + tempCounter][2]
									.trim());
					classNames[currentPeriod] = fileLines[tempStudentCounter
							+ tempCounter][3].trim();
					for (int i2 = 0; i2 < studentCount; i2++) {
						firstNames[i2] = fileLines[i2 + 2 + tempStudentCounter
								+ tempCounter][0].trim();
						lastNames[i2] = fileLines[i2 + 2 + tempStudentCounter
								+ tempCounter][1].trim();
						phoneticFirstNames[i2] = fileLines[i2 + 2
								+ tempStudentCounter + tempCounter][2].trim();
						phoneticLastNames[i2] = fileLines[i2 + 2
								+ tempStudentCounter + tempCounter][3].trim();
						// Version 4 has no gender or attendance, so every student becomes "male"
						// and present, and the counts sit in columns 4 to 6.
						genders[i2] = "male";
						timesCalled[i2] = Integer
								.parseInt(fileLines[i2 + 2 + tempStudentCounter
										+ tempCounter][4].trim());
						correctCounts[i2] = Integer
								.parseInt(fileLines[i2 + 2 + tempStudentCounter
										+ tempCounter][5].trim());
						incorrectCounts[i2] = Integer
								.parseInt(fileLines[i2 + 2 + tempStudentCounter
										+ tempCounter][6].trim());
						attendance[i2] = "P";
					}
					// Group lists are reset to the empty " , " form.
					groupedNames = " , ";
					groupSizeText = " , ";
					// Version 4 has no group-name row either.
					for (int i2 = 0; i2 < 30; i2++) {
						groupNames[i2] = "";
					}
					tempStudentCounter += studentCount;
					savePeriod(i);

				}
				// The commit and reload for this version happen after the chain.
				saveClassNames();
			}

			// These steps run for every version, even an unrecognised header; in that case only
			// the reload happens, and stored data stays as it was.
			currentPeriod = originalPeriod;
			prefsEditor.commit();
			loadClassNames();

			periodLabel.setText(classNames[currentPeriod]);

			loadPeriod();
			updateStudentViews();
			refreshRowStyles();
		}

	}

	private boolean countsInRange(String[][] lines, int stride,
			boolean hasGroups) {
		// Walks the layout loadFromFile will read before anything is changed, so a short or
		// inconsistent file is refused as a whole and no class is overwritten. Each count must
		// parse as a number.
		int offset = 0;
		for (int i = 0; i < 20; i++) {
			int row = offset + i * stride;
			// A missing header line or count ends the check.
			if (row >= lines.length || lines[row][2] == null) {
				return false;
			}
			int count = Integer.parseInt(lines[row][2].trim());
			if (count < 0 || count > firstNames.length
					|| row + count + 5 >= lines.length) {
				return false;
			}
			// The group counts must fit within a line's 200 tokens, since names are read from
			// token 1 upward.
			if (hasGroups) {
				String[] groupRow = lines[row + count + 2];
				if (groupRow[0] == null || groupRow[1] == null) {
					return false;
				}
				int one = Integer.parseInt(groupRow[0].trim());
				int two = Integer.parseInt(groupRow[1].trim());
				if (one < 0 || two < 0 || one >= lines[0].length
						|| two >= lines[0].length) {
					return false;
				}
			}
			// Adding the count moves the next header past this class's students.
			offset += count;
		}
		return true;
	}

	/**
	 * Writes all 20 classes to one comma file, optionally mails it, then restores the class that
	 * was shown. Returns whether the file was written whole.
	 */
	public boolean exportBackup(String backupSetting, final String csvFileName) {

		String record;
		BufferedWriter bWriter;
		boolean written = false;
		int originalPeriod = currentPeriod;
		// The loop reloads every class from preferences, so the current class is saved first or
		// its changes would be missing.
		saveState();
		try {
			File file = new File(csvFileName);
			FileWriter fileWriter = new FileWriter(file);
			bWriter = new BufferedWriter(fileWriter);

			// Writes all 20 classes in the count + 7 line layout that loadFromFile's Version 6
			// branch reads.
			for(int p = 0; p < 20; p++) {
				currentPeriod = p;
				// loadClass fills the arrays from preferences and loadAttendance adds attendance,
				// so each class is written from its saved state.
				loadClass();
				loadAttendance();
				// Header tokens: version, "Class n", student count, class name.
				record = "Version 6,"; bWriter.write(record);
				record = "Class " + (p + 1) + ","; bWriter.write(record);
				record = studentCount + ","; bWriter.write(record);
				// A blank name is written as a space so the tokenizer keeps the field.
				if (classNames[currentPeriod].equals("")) {
					record =  " ,"; bWriter.write(record);
				} else {
					record = classNames[currentPeriod] + ","; bWriter.write(record);
				}
				bWriter.newLine();
				record = "First Name,"; bWriter.write(record);
				record = "Last Name,"; bWriter.write(record);
				record = "Phonetic First,"; bWriter.write(record);
				record = "Phonetic Last,"; bWriter.write(record);
				record = "Gender,"; bWriter.write(record);
				record = "# Times Called,"; bWriter.write(record);
				record = "# Correct,"; bWriter.write(record);
				record = "# Incorrect,"; bWriter.write(record);
				record = "Attendance,"; bWriter.write(record);
				bWriter.newLine();

				for(int i = 0; i < studentCount; i++){
					// Blank fields are written as a space, because loadFromFile's tokenizer would
					// drop an empty field and shift the later columns.
					if(firstNames[i].equals("")){record = " ,";bWriter.write(record);}
					else{record = firstNames[i] + ","; bWriter.write(record);}
					if(lastNames[i].equals("")){record = " ,";bWriter.write(record);}
					else{record = lastNames[i] + ","; bWriter.write(record);}
					if(phoneticFirstNames[i].equals("")){record = " ,";bWriter.write(record);}
					else{record = phoneticFirstNames[i] + ","; bWriter.write(record);}
					if(phoneticLastNames[i].equals("")){record = " ,";bWriter.write(record);}
					else{record = phoneticLastNames[i] + ","; bWriter.write(record);}
					// A blank gender is written as "male".
					if(genders[i].equals("")){record = "male,";bWriter.write(record);}
					else{record = genders[i] + ","; bWriter.write(record);}
					record = timesCalled[i] + ","; bWriter.write(record);
					record = correctCounts[i] + ","; bWriter.write(record);
					record = incorrectCounts[i] + ","; bWriter.write(record);
					record = attendance[i] + ","; bWriter.write(record);
					bWriter.newLine();
				}

				// The counts line carries no trailing comma; loadFromFile reads its first two
				// tokens.
				record = groupedNameCount + "," + groupSizeCount; bWriter.write(record);  bWriter.newLine();

				String twoCommas = ",,";
				// Replacing ",," inserts a space between adjacent commas, so " ,a,,b, " becomes "
				// ,a, ,b, " and the empty entry survives tokenizing.
				record = groupedNames.replace(twoCommas, ", ,");  bWriter.write(record);  bWriter.newLine();
				record = groupSizeText;  bWriter.write(record);  bWriter.newLine();
				// All 30 group names follow on one line, blanks written as a space.
				for(int i = 0; i < 30; i++)
				{
					if(groupNames [i].equals(""))  {record = " ,";  bWriter.write(record);}
					else  {record = groupNames[i] + ","; bWriter.write(record);}
				}
				// The second newline leaves the blank line that completes each class's count + 7
				// lines.
				bWriter.newLine();
				bWriter.newLine();
			}
			bWriter.flush();	    bWriter.close();
			written = true;

			if(isDemo)
				showMessageOnUiThread(getString(R.string.BackupSavedMessage));
		} catch (IOException e) {
			e.printStackTrace();
			// A backup that failed partway is neither mailed nor uploaded as if it were whole.
			showMessageOnUiThread("The following error occurred:\n" + e.getMessage());
		}
		// The shown class index is restored whether or not writing failed.
		currentPeriod = originalPeriod;


		// Mailing only follows a file written whole.
		if (backupSetting.equals("email") && written)
		{
			Date nowDate  = new Date( System.currentTimeMillis());
			SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy  HH:mm", Locale.getDefault());
			String strDate = sdf.format(nowDate);
			File file = null;
			try
			{
				file = new File(csvFileName);
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "BACKUP CSV file for entire marking period");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "Here is the latest backup of all the list data.  This file is automatically saved on your phone's SD card and can be used to import the data back in the case of the database is corrupted or it can be copied to a new phone and reloaded should you upgrade or lose your phone." + "\n\n" + strDate);
				// The file is attached by a file URI to the account stored as "GmailUserName".
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				emailIntent.setType("plain/text");
				startActivity(emailIntent);

			}
			catch (ActivityNotFoundException e)
			{
				showMessageOnUiThread("Feature not available until email account set up on device");
			}
		}

		// Reloading undoes the per-class loading above, so the screen shows the original class
		// again.
		reloadPeriod( );
		updateStudentViews();
		refreshRowStyles();
		return written;
	}

    // select the class to show
    public void showSelectClassDialog()
    {
        // Only the first periodCount class names are offered.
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
                // Saving first keeps the class being left before another one loads.
                saveState();

                // The demo build refuses to switch classes.
                if (isDemo) showMessage( getString( R.string.DemoMessage ) );
                else
                {
                    for (int i = 0; i < periodCount; i++)
                    {
                        // The choice is saved at once, so onStart and reloadPeriod return to it.
                        currentPeriod = which;
                        prefsEditor.putInt( "currentPeriod", currentPeriod );
                        prefsEditor.commit();

                        //Set name at top to current class
                        periodLabel.setText( classNames[which] );

                        loadPeriod();
                        updateStudentViews();
                        refreshRowStyles();
                        updateRemainingCount();
                    }
                }
            }
        } );

        b.show();
    }

    public boolean isNetworkAvailable()
    {
        // True only when an active network reports being connected.
        ConnectivityManager connectivityManager
                = (ConnectivityManager)getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Opens the file picker in the given folder of the external storage,
    // showing only .rsf and .txt files.
    public void pickFile(String subPath) {
        // The picker starts in the given folder and lists only .rsf and .txt files; the result
        // arrives under pickRequestCode.
        Intent intent = new Intent(this, FilePickerActivity.class);
        intent.putExtra("file_path", Environment.getExternalStorageDirectory().toString() + subPath);
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("rsf");
        extensions.add("txt");
        intent.putExtra("accepted_file_extensions", extensions);
        try {
            // If no picker activity exists, nothing happens.
            startActivityForResult(intent, pickRequestCode);
        } catch (ActivityNotFoundException e) {
        }
    }

	public void connectDropbox()
	{
		// Auth.getOAuth2Token returns the token once the sign-in started by
		// startOAuth2Authentication has completed, and null otherwise, so calling this from
		// onResume collects it on return.
		String accessToken = Auth.getOAuth2Token();
		if (accessToken != null)
		{
			dropboxAccessToken = accessToken;
			prefsEditor.putString("DropboxToken", dropboxAccessToken);
			prefsEditor.commit();
			// The token is stored so later launches build the client without signing in again.
			DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
			dropboxClient = new DbxClientV2(config, dropboxAccessToken);
		}
	}

	public void loadClassrooms()
	{
		// Parses classroomData: count first, then name and id pairs, so "2*!Math*!idA*!Art*!idB"
		// gives two courses.
		boolean isValidDataLoaded = true;
		// split takes a regular expression, and "*" is special there, so the delimiter is quoted.
		String delimiter = Pattern.quote("*!");
		String[] parts = classroomData.split(delimiter);

		try
		{
			rosterCount = Integer.parseInt(parts[0]);
		} catch (NumberFormatException e)
		{
			isValidDataLoaded = false;
			showMessageOnUiThread(getString(R.string.CantLoadClassroomData));
		}

		if (isValidDataLoaded)
		{
			// At most 100 courses fit the name and id arrays.
			if (rosterCount > 100)
				rosterCount = 100;
			for (int i = 0; i < rosterCount; i++)
			{
				rosterNames[i] = parts[i * 2 + 1];
				courseIds[i] = parts[i * 2 + 2];
			}
		}
	}

	public void selectRosterToImport()
	{
		// Lists the parsed course names; choosing one starts RosterLoadTask for that course.
		String[] classroomNames = new String[rosterCount];
		for (int i = 0; i < rosterCount; i++)
			classroomNames[i] = rosterNames[i];
		AlertDialog.Builder classBuilder = new AlertDialog.Builder(RandomStudent.this);
		classBuilder.setTitle("Select class roster to import");
		classBuilder.setItems(classroomNames, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The chosen position indexes courseIds in RosterLoadTask.
				selectedCourseIndex = which;
				new RosterLoadTask().execute(new String[]{"hi", null, null});
			}
		});
		AlertDialog classDialog = classBuilder.create();
		classDialog.show();
	}

	public void importProfiles()
	{
		// Entry 0 is the count and each later entry is one student's JSON.
		String delimiter = Pattern.quote("*!");
		String[] profileEntries = importedProfileData.split(delimiter);
		try
		{
			// The import is capped at the free slots, so with 190 students and 15 found only 10
			// are read.
			importCount = Integer.parseInt(profileEntries[0]);
			if (studentCount + importCount > maxStudents)
			{
				importCount = maxStudents - studentCount;
			}
			for (int i = 0; i < importCount; i++)
			{
				String importedFN = "";
				String importedLN = "";
				// Names are read from profile.name; givenName is required and familyName is
				// optional, defaulting to "".
				JSONObject json = new JSONObject(profileEntries[i + 1]);
				JSONObject obj = json.getJSONObject("profile");
				JSONObject name = obj.getJSONObject("name");
				boolean validStudent = false;
				if (name.has("givenName")) // has First Name
				{
					importedFN = name.getString("givenName");
					if (name.has("familyName"))
					{
						importedLN = name.getString("familyName");
						validStudent = true;
					}
					else
						validStudent = true;
				}
				if (validStudent)
				{
					boolean alreadyExists = false;
					// A student whose first and last names match an existing row, ignoring case,
					// is skipped; skipped entries still use up one of the importCount iterations.
					for (int j = 0; j < studentCount; j++)
						if (!alreadyExists && importedFN.toLowerCase().equals(firstNames[j].toLowerCase()) && importedLN.toLowerCase().equals(lastNames[j].toLowerCase()))
							alreadyExists = true;

					// New students start with no phonetic names, gender "M", no calls or answers,
					// and present.
					if (!alreadyExists)
					{
						firstNames[studentCount] = importedFN;
						lastNames[studentCount] = importedLN;
						phoneticFirstNames[studentCount] = "";
						phoneticLastNames[studentCount] = "";
						genders[studentCount] = "M";
						timesCalled[studentCount] = 0;
						incorrectCounts[studentCount] = 0;
						correctCounts[studentCount] = 0;
						attendance[studentCount] = "P";
						studentCount++;
					}
				}
			}
			// Saved and reloaded so the new rows appear; the card is collapsed in case it was
			// open.
			saveState();
			reloadPeriod();
			collapseCard();
		} catch (JSONException e)
		{
			e.printStackTrace();
			showMessageOnUiThread("JSON Error");
		}
	}

	public void exportPdf()
	{
		// The report is named from the class and today's date, so a second report on the same day
		// overwrites the first.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
		SimpleDateFormat textFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
		PdfDocument doc;
		PdfPage page;
		Date date = new Date(System.currentTimeMillis());
		String dateString = dateFormat.format(date);

		try
		{
			// The file goes to the PDF_Reports folder created by createFolders.
			doc = new PdfDocument(new BufferedOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory() + "/RandomStudent2/PDF_Reports/" + classNames[currentPeriod] + "_" + dateString + ".pdf"), 1));
			page = new PdfPage(doc, PageSize.STANDARD);

			String lang = Locale.getDefault().toString();
			helveticaFont = new PdfFont(doc, StandardFont.HELVETICA);

			// Arabic, Hebrew, Russian and Greek locales use a bundled TrueType font; the others
			// use Helvetica.
			if (lang.substring(0, 2).equals("ar") || lang.substring(0, 2).equals("iw") || lang.substring(0, 2).equals("ru") || lang.substring(0, 2).equals("el"))
			{
				try
				{
					// The font is loaded from the app's assets through the class loader. Any
					// failure, including running out of memory, falls back to Helvetica.
					BufferedInputStream font = new BufferedInputStream(getClass().getResourceAsStream("/assets/fonts/arialuni.ttf"));
					reportFont = new PdfFont(doc, font);
				} catch (IOException e)
				{
					e.printStackTrace();
					showMessageOnUiThread(e.toString());
					reportFont = helveticaFont;
				} catch (OutOfMemoryError e)
				{
					reportFont = helveticaFont;
				}
			} else
			{
				reportFont = helveticaFont;
			}
			// set font size to 10
			helveticaFont.setSize((float) 10); // 10 point font
			reportFont.setSize((float) 10);

			// The title line shows the class name and today's date 40 points from the top-left
			// corner.
			Paragraph p = new Paragraph(reportFont);
			p.setFont(reportFont);
			String headerText = classNames[currentPeriod] + "       " + textFormat.format(date);
			float ypos = 40;
			p.setPosition(40f, ypos);
			p.setText(headerText);
			p.drawOn(page);

			// The table starts 30 points below the title.
			ypos += 30;

			// The response columns are shown while responses are tracked.
			showStatistics = trackResponses;
			// Cells are joined with "|" and rows with newlines, which parseDelimitedText splits
			// back apart.
			String tableText = getString(R.string.FirstName) + "|";
			tableText += getString(R.string.LastName) + "|";
			tableText += getString(R.string.Attendance) + "|";
			tableText += getString(R.string.NumTimesCalled);
			if (showStatistics)
			{
				tableText += "|" + getString(R.string.NumCorrect) + "|";
				tableText += getString(R.string.NumIncorrect) + "|";
				tableText += getString(R.string.PercentCorrect);
			}
			// One line per student, in the current order.
			for (int i = 0; i < studentCount; i++)
			{
				tableText += "\n";
				tableText += firstNames[i] + "|";
				tableText += lastNames[i] + "|";
				if (attendance[i].equals("P"))
					tableText += getString(R.string.PresentText) + "|";
				else
					tableText += getString(R.string.AbsentText) + "|";
				tableText += timesCalled[i];
				if (showStatistics)
				{
					tableText += "|" + correctCounts[i] + "|";
					tableText += incorrectCounts[i] + "|";
					// The percent cell copies the row's on-screen text, so blank percents stay
					// blank.
					tableText += percentLabels[i].getText().toString();
				}
			}
			Table table = new Table();

			// Each line becomes one table row, padded to the header's width.
			List<List<TableCell>> rows = parseDelimitedText(tableText, "|", reportFont);

			table.setData(rows, 0);
			// Four columns without statistics and seven with them, matching the header built
			// above.
			int numTableCols = 4;
			if (showStatistics)
				numTableCols = 7;
			// The header cells are shaded and centred.
			for (int i = 0; i < numTableCols; i++)
			{
				TableCell cell = table.getCell(0, i);
				cell.setPadding(5f);
				cell.setAlignment(Align.CENTER);
				cell.setBgColor(Color.rgb(230, 230, 230));
			}
			// Attendance, calls and the statistic columns are centred; the names keep their
			// default alignment.
			for (int i = 0; i < studentCount; i++)
			{
				TableCell cell = table.getCell(i + 1, 2);
				cell.setAlignment(Align.CENTER);
				cell.setPadding(2f);
				cell = table.getCell(i + 1, 3);
				cell.setAlignment(Align.CENTER);
				cell.setPadding(2f);
				if (showStatistics)
				{
					cell = table.getCell(i + 1, 4);
					cell.setAlignment(Align.CENTER);
					cell.setPadding(2f);
					cell = table.getCell(i + 1, 5);
					cell.setAlignment(Align.CENTER);
					cell.setPadding(2f);
					cell = table.getCell(i + 1, 6);
					cell.setAlignment(Align.CENTER);
					cell.setPadding(2f);
				}
			}

			// Column widths are fitted to the content before the layout is computed.
			table.autoAdjustColumnWidths();
			table.updateLayout();
			// set the position to the initial y-position
			table.setPosition(40f, ypos);
			// The call is made for its effect on the table's page layout; its return value is not
			// used.
			table.getNumberOfPages(page);
			// write table content until all elements written
			while (true)
			{
				// Draws as much of the table as fits on the page; a new page is added while rows
				// remain, and continued tables start 40 points from the top.
				table.drawOn(page);
				if (!table.hasMoreData())
				{
					break;
				}
				// continue table on a new page
				table.setPosition(40f, 40f);
				// The new page is added to doc, and the next drawOn call writes to it.
				page = new PdfPage(doc, PageSize.STANDARD);
			}
			table.resetRenderedPagesCount();

			// Closing the document writes the PDF to the file.
			doc.close();
		} catch (Exception e)
		{
			showMessageOnUiThread(e.toString());
		}

		// The same path is rebuilt so the viewer opens the file just written.
		File file = new File(Environment.getExternalStorageDirectory() + "/RandomStudent2/PDF_Reports/" + classNames[currentPeriod] + "_" + dateString + ".pdf");
		// Checks whether one particular PDF reader package is installed and, if so, targets it
		// directly.
		boolean hasAdobe = true;
		try
		{
			getPackageManager().getApplicationInfo("com.adobe.reader", 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			hasAdobe = false;
		}
		// The FileProvider URI lets the viewer read the file under a temporary grant.
		Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

		// Without that reader, any app that views PDFs may open it; a missing viewer is ignored.
		if (!hasAdobe)
		{
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setDataAndType(uri, "application/pdf");
			myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try
			{
				startActivity(myIntent);
			} catch (ActivityNotFoundException e)
			{

			}
		} else
		{
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setDataAndType(uri, "application/pdf");
			myIntent.setPackage("com.adobe.reader");
			myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try
			{
				startActivity(myIntent);
			} catch (ActivityNotFoundException e)
			{

			}
		}
	}

	/**
	 * Splits text into lines and each line into trimmed cells on the delimiter, then pads short
	 * rows to the first row's width.
	 */
	public List<List<TableCell>> parseDelimitedText(String text, String delim, PdfFont standardFont) throws Exception
	{
		// Android's default charset is UTF-8, matching the reader below, so names with accents
		// survive the round trip.
		ByteArrayInputStream baIS = new ByteArrayInputStream(text.getBytes());
		// We don't need to worry about closing a ByteArrayInputStream
		BufferedReader reader = new BufferedReader(new InputStreamReader(baIS, "UTF-8"));

		int rowIndex = 0;
		String line;
		List<List<TableCell>> dataRows = new ArrayList<List<TableCell>>();
		while((line = reader.readLine()) != null)
		{
			List<TableCell> cells = new ArrayList<TableCell>();
			String[] pieces=null;
			// The limit of -1 keeps trailing empty fields, so "Ann|Lee||" gives four cells instead
			// of two.
			if(delim.equals("|"))
				pieces = line.split("\\|", -1);
			else if(delim.equals("\t"))
				pieces = line.split("\t", -1);
			else
				throw new Exception("Only pipes and tabs can be used as delimiters");
			for(int i = 0; i < pieces.length; i++)
			{
				String piece = pieces[i];
				piece = piece.trim();
				TableCell cell = new TableCell(standardFont, piece);
				cell.setTopPadding(2f); cell.setLeftPadding(2f); cell.setBottomPadding(2f); cell.setRightPadding(2f);
				cells.add(cell);
			}
			dataRows.add(cells);
			rowIndex++;
		}
		reader.close();
		// Rows shorter than the header are padded so the table has a cell at every position.
		equalizeRows(dataRows, standardFont);
		return dataRows;
	}

    // Pads short rows with empty cells and widens the last real cell to fill the gap.
    private void equalizeRows(List<List<TableCell>> list, PdfFont pdfFont) {
        // The first row sets the width.
        int size = list.get(0).size();
        for (int i = 0; i < list.size(); i++) {
            List<TableCell> row = list.get(i);
            int rowSize = row.size();
            if (rowSize < size) {
                for (int j = 0; j < size - rowSize; j++) {
                    row.add(new TableCell(pdfFont));
                }
                // The last real cell spans the padded cells too; a 4-cell row under a 7-cell
                // header gets 3 empty cells and a span of 4.
                row.get(rowSize - 1).setColSpan((size - rowSize) + 1);
            }
        }
    }

	public void confirmLoadStoragePermission(){
		// Explains why read access is needed, then requests it under code 105, whose grant opens
		// the import dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.ApproveStorageAccessLoad))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int PERMISSION_REQUEST_CODE = 105;
						String[] permissionArray = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE};
						ActivityCompat.requestPermissions(RandomStudent.this, permissionArray, PERMISSION_REQUEST_CODE);

						return;
					}
				}).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// nothing
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void confirmImportCsvPermission(){
		// Explains why read access is needed, then requests it under code 106, whose grant opens
		// the CSV import.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.ApproveStorageAccessImportCSV))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int PERMISSION_REQUEST_CODE = 106;
						String[] permissionArray = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE};
						ActivityCompat.requestPermissions(RandomStudent.this, permissionArray, PERMISSION_REQUEST_CODE);

						return;
					}
				}).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// nothing
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void confirmPhotoPermission(){
		// Explains why write access is needed, then requests it under code 107, whose grant opens
		// the photo options for selectedIndex.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.ApproveStorageAccessPhotos))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int PERMISSION_REQUEST_CODE = 107;
						String[] permissionArray = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE};
						ActivityCompat.requestPermissions(RandomStudent.this, permissionArray, PERMISSION_REQUEST_CODE);

						return;
					}
				}).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// nothing
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void confirmPdfPermission(){
		// Explains why write access is needed, then requests it under code 108, whose grant builds
		// the PDF.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.ApproveStorageAccessPDF))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						int PERMISSION_REQUEST_CODE = 108;
						String[] permissionArray = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE};
						ActivityCompat.requestPermissions(RandomStudent.this, permissionArray, PERMISSION_REQUEST_CODE);

						return;
					}
				}).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// nothing
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public void showWritePermissionDialog()
	{
		// Shown after saving access is denied; it offers this app's system settings page, where
		// the permission can be turned on.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.WritePermissionDenied))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// NEW_TASK opens the settings page in its own task.
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						showMessageOnUiThread(getString(R.string.TapOnPermissonsBox));
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = alert.create();
		permissionDialog.show();
	}

	public void showReadPermissionDialog()
	{
		// Shown after read access for importing is denied; it offers the app settings page.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.ReadPermissionDenied))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						showMessageOnUiThread(getString(R.string.TapOnPermissonsBox));
					}
				})
				.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = alert.create();
		permissionDialog.show();
	}

	public void showImportCsvPermissionDialog()
	{
		// Shown after read access for the CSV import is denied; it offers the app settings page.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.ImportCSVPermissionDenied))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						showMessageOnUiThread(getString(R.string.TapOnPermissonsBox));
					}
				})
				.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = alert.create();
		permissionDialog.show();
	}

	public void showPhotosPermissionDialog()
	{
		// Shown after write access for photos is denied; it offers the app settings page.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.PhotosPermissionDenied))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						showMessageOnUiThread(getString(R.string.TapOnPermissonsBox));
					}
				})
				.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = alert.create();
		permissionDialog.show();
	}

	public void showPdfPermissionDialog()
	{
		// Shown after write access for the PDF is denied; it offers the app settings page.
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.PDFPermissionDenied))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						showMessageOnUiThread(getString(R.string.TapOnPermissonsBox));
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = alert.create();
		permissionDialog.show();
	}

	public void showStoragePermissionRationale()
	{
		// Explains why saving needs storage access, then requests it under code 104, the same code
		// as the direct request from the save icon.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.ApproveStorageAccessSave))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						ActivityCompat.requestPermissions(RandomStudent.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								104);
					}
				})
				.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = dialogBuilder.create();
		permissionDialog.show();
	}

    private void showHintsOverlay() {
        // Builds a translucent overlay of hint labels placed roughly over the controls they
        // describe, and layers it above the screen. A tap anywhere hides it.
        this.hintsShown = true;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.container = new LinearLayout(this);
        this.container.setOrientation(LinearLayout.VERTICAL);
        this.container.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RandomStudent.this.container.setVisibility(View.GONE);
                RandomStudent.this.hintsShown = false;
            }
        });
        // Widths and heights come from the tables below, chosen by orientation and device type;
        // other device types use the default case.
        int groupsHintHeight = (int) (this.density * 50.0f);
        int centerOffset = (int) (this.screenWidth / 2 - this.density * 100.0f);
        int groupsSpacerWidth;
        int randomHintHeight;
        int randomSpacerWidth;
        int galleryHintWidth;
        int sortHintWidth;
        int galleryRowHeight;
        int gallerySpacerWidth;
        int photoHintWidth;
        int studentHintWidth;
        int attendanceHintWidth;
        int optionsRowHeight;
        int optionsSpacerWidth;
        // Portrait sizes are set for "ltablet", "mtablet" and everything else.
        if (this.screenWidth < this.screenHeight) {
            switch (this.deviceType) {
                case "ltablet":
                    groupsSpacerWidth = (int) (this.screenWidth - this.density * 160.0f);
                    randomHintHeight = (int) (this.density * 60.0f * this.tabletSpacing);
                    randomSpacerWidth = (int) (this.screenWidth - this.density * 200.0f);
                    galleryHintWidth = (int) (this.density * 100.0f);
                    sortHintWidth = (int) (this.density * 200.0f);
                    galleryRowHeight = (int) (this.density * 60.0f * this.tabletSpacing);
                    gallerySpacerWidth = (int) (this.density * 100.0f);
                    photoHintWidth = (int) (this.density * 100.0f);
                    studentHintWidth = (int) (this.density * 285.0f);
                    attendanceHintWidth = (int) (this.density * 150.0f);
                    optionsRowHeight = (int) (this.density * 60.0f);
                    optionsSpacerWidth = 0;
                    break;
                case "mtablet":
                    groupsSpacerWidth = (int) (this.screenWidth - this.density * 160.0f);
                    randomHintHeight = (int) (this.density * 55.0f * this.tabletSpacing);
                    randomSpacerWidth = (int) (this.screenWidth - this.density * 160.0f);
                    galleryHintWidth = (int) (this.density * 100.0f);
                    sortHintWidth = (int) (this.density * 200.0f);
                    galleryRowHeight = (int) (this.density * 55.0f * this.tabletSpacing);
                    gallerySpacerWidth = 0;
                    photoHintWidth = (int) (this.density * 80.0f);
                    studentHintWidth = (int) (this.density * 225.0f);
                    attendanceHintWidth = (int) (this.density * 80.0f);
                    optionsRowHeight = (int) (this.density * 60.0f);
                    optionsSpacerWidth = 0;
                    break;
                default:
                    groupsHintHeight = (int) (this.density * 40.0f);
                    groupsSpacerWidth = (int) (this.screenWidth - this.density * 160.0f);
                    randomHintHeight = (int) (this.density * 55.0f * this.tabletSpacing);
                    randomSpacerWidth = (int) (this.screenWidth - this.density * 100.0f);
                    galleryHintWidth = (int) (this.density * 60.0f);
                    sortHintWidth = (int) (this.density * 100.0f);
                    galleryRowHeight = (int) (this.density * 55.0f * this.tabletSpacing);
                    gallerySpacerWidth = 0;
                    photoHintWidth = (int) (this.density * 55.0f);
                    studentHintWidth = (int) (this.density * 135.0f);
                    attendanceHintWidth = (int) (this.density * 80.0f);
                    optionsRowHeight = (int) (this.density * 60.0f);
                    optionsSpacerWidth = 0;
                    break;
            }
        } else {
            // Landscape sizes, where the dice sits to the right of the list.
            switch (this.deviceType) {
                case "ltablet":
                    groupsSpacerWidth = (int) (this.screenWidth - this.density * 190.0f);
                    randomHintHeight = (int) (this.density * 40.0f * this.tabletSpacing);
                    randomSpacerWidth = (int) (this.screenWidth - this.density * 220.0f);
                    galleryHintWidth = (int) (this.density * 100.0f);
                    sortHintWidth = (int) (this.density * 200.0f);
                    gallerySpacerWidth = this.screenWidth / 6;
                    galleryRowHeight = (int) (this.density * 40.0f * this.tabletSpacing);
                    studentHintWidth = (int) (this.density * 230.0f);
                    photoHintWidth = (int) (this.density * 55.0f);
                    attendanceHintWidth = (int) (this.density * 200.0f);
                    optionsRowHeight = (int) (this.density * 60.0f);
                    optionsSpacerWidth = this.screenWidth / 6;
                    break;
                case "mtablet":
                    groupsSpacerWidth = (int) (this.screenWidth - this.density * 190.0f);
                    randomHintHeight = (int) (this.density * 50.0f * this.tabletSpacing);
                    randomSpacerWidth = (int) (this.density * 70.0f);
                    galleryHintWidth = (int) (this.density * 100.0f);
                    sortHintWidth = (int) (this.density * 200.0f);
                    gallerySpacerWidth = (int) (this.density * 60.0f);
                    galleryRowHeight = (int) (this.density * 50.0f * this.tabletSpacing);
                    photoHintWidth = (int) (this.density * 55.0f);
                    studentHintWidth = (int) (this.density * 190.0f);
                    attendanceHintWidth = (int) (this.density * 150.0f);
                    optionsRowHeight = (int) (this.density * 50.0f);
                    optionsSpacerWidth = (int) (this.density * 70.0f);
                    break;
                default:
                    groupsHintHeight = (int) (this.density * 40.0f);
                    groupsSpacerWidth = (int) (this.screenWidth - this.density * 160.0f);
                    randomHintHeight = (int) (this.density * 40.0f * this.tabletSpacing);
                    randomSpacerWidth = (int) (this.density * 50.0f);
                    galleryHintWidth = (int) (this.density * 120.0f);
                    sortHintWidth = (int) (this.density * 170.0f);
                    gallerySpacerWidth = 0;
                    galleryRowHeight = (int) (this.density * 40.0f * this.tabletSpacing);
                    photoHintWidth = (int) (this.density * 100.0f);
                    studentHintWidth = (int) (this.density * 150.0f);
                    attendanceHintWidth = (int) (this.density * 100.0f);
                    optionsRowHeight = (int) (this.density * 60.0f);
                    optionsSpacerWidth = 0;
                    break;
            }
        }
        // The groups hint is pushed toward the right by a spacer nearly as wide as the screen.
        LinearLayout groupsRow = new LinearLayout(this);
        groupsRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView groupsSpacer = new TextView(this);
        groupsSpacer.setText("  ");
        groupsSpacer.setTextSize(12.0f);
        groupsSpacer.setGravity(Gravity.TOP);
        groupsSpacer.setWidth(groupsSpacerWidth);
        groupsSpacer.setHeight(groupsHintHeight);
        TextView groupsHint = new TextView(this);
        groupsHint.setText(getString(R.string.HintsGroups));
        groupsHint.setTextSize(12.0f);
        groupsHint.setTextColor(Color.WHITE);
        groupsHint.setGravity(Gravity.TOP);
        groupsHint.setHeight(groupsHintHeight);
        groupsRow.addView(groupsSpacer);
        groupsRow.addView(groupsHint);
        LinearLayout randomRow = new LinearLayout(this);
        randomRow.setOrientation(LinearLayout.HORIZONTAL);
        randomRow.setGravity(Gravity.TOP);
        TextView randomSpacer = new TextView(this);
        randomSpacer.setText(" ");
        randomSpacer.setWidth(randomSpacerWidth);
        randomSpacer.setHeight(randomHintHeight);
        TextView randomHint = new TextView(this);
        randomHint.setText(getString(R.string.HintsRandomStudent));
        randomHint.setTextSize(16.0f);
        // A null family keeps the default typeface.
        randomHint.setTypeface(null, Typeface.BOLD);
        randomHint.setTextColor(Color.rgb(53, 171, 255));
        randomHint.setHeight(randomHintHeight);
        randomHint.setGravity(Gravity.CENTER);
        randomRow.addView(randomSpacer);
        // In portrait the random-pick hint gets its own row; in landscape it joins the options row
        // instead.
        if (this.screenWidth < this.screenHeight) {
            randomRow.addView(randomHint);
        }
        // The gallery and sort hints sit below the header, roughly over the photo and sort column
        // buttons.
        LinearLayout galleryRow = new LinearLayout(this);
        galleryRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView gallerySpacer = new TextView(this);
        gallerySpacer.setText(" ");
        gallerySpacer.setHeight(galleryRowHeight);
        gallerySpacer.setWidth(gallerySpacerWidth);
        TextView galleryHint = new TextView(this);
        galleryHint.setText(getString(R.string.HintsGallery));
        galleryHint.setTextSize(12.0f);
        galleryHint.setTextColor(Color.WHITE);
        galleryHint.setWidth(galleryHintWidth);
        galleryHint.setHeight(galleryRowHeight);
        galleryHint.setGravity(Gravity.CENTER);
        TextView sortHint = new TextView(this);
        sortHint.setText(getString(R.string.HintsSortStudents));
        sortHint.setTextSize(12.0f);
        sortHint.setTextColor(Color.WHITE);
        sortHint.setWidth(sortHintWidth);
        sortHint.setHeight(galleryRowHeight);
        sortHint.setGravity(Gravity.CENTER);
        galleryRow.addView(gallerySpacer);
        galleryRow.addView(galleryHint);
        galleryRow.addView(sortHint);
        // Photo, student, attendance and call-count hints are laid out left to right like the row
        // columns.
        LinearLayout optionsRow = new LinearLayout(this);
        optionsRow.setOrientation(LinearLayout.HORIZONTAL);
        TextView optionsSpacer = new TextView(this);
        optionsSpacer.setText(" ");
        optionsSpacer.setWidth(optionsSpacerWidth);
        TextView photoHint = new TextView(this);
        photoHint.setText(getString(R.string.HintsPhotoOptions));
        photoHint.setTextSize(12.0f);
        photoHint.setTextColor(Color.WHITE);
        photoHint.setGravity(Gravity.CENTER);
        photoHint.setHeight(optionsRowHeight);
        photoHint.setWidth(photoHintWidth);
        TextView studentHint = new TextView(this);
        studentHint.setText(getString(R.string.HintsStudentOptions));
        studentHint.setTextSize(12.0f);
        studentHint.setHeight(optionsRowHeight);
        studentHint.setTextColor(Color.WHITE);
        studentHint.setGravity(Gravity.CENTER);
        studentHint.setWidth(studentHintWidth);
        TextView attendanceHint = new TextView(this);
        attendanceHint.setText(getString(R.string.HintsSetAttendance));
        attendanceHint.setTextSize(12.0f);
        attendanceHint.setHeight(optionsRowHeight);
        attendanceHint.setTextColor(Color.WHITE);
        attendanceHint.setGravity(Gravity.CENTER_HORIZONTAL);
        attendanceHint.setWidth(attendanceHintWidth);
        TextView timesCalledHint = new TextView(this);
        timesCalledHint.setText(getString(R.string.HintsNumberTimesCalled));
        timesCalledHint.setWidth(attendanceHintWidth);
        timesCalledHint.setTextSize(12.0f);
        timesCalledHint.setHeight(optionsRowHeight);
        timesCalledHint.setTextColor(Color.WHITE);
        timesCalledHint.setGravity(Gravity.CENTER);
        optionsRow.addView(optionsSpacer);
        optionsRow.addView(photoHint);
        optionsRow.addView(studentHint);
        optionsRow.addView(attendanceHint);
        optionsRow.addView(timesCalledHint);
        // A view can have only one parent, so randomHint is added to exactly one of the two rows.
        if (this.screenWidth > this.screenHeight) {
            optionsRow.addView(randomHint);
        }
        int descriptionPadding = (int) (this.density * 10.0f);
        TextView descriptionText = new TextView(this);
        descriptionText.setText(getString(R.string.HintsDescription));
        descriptionText.setTextSize(14.0f);
        descriptionText.setTextColor(Color.WHITE);
        descriptionText.setGravity(Gravity.CENTER);
        descriptionText.setPadding(descriptionPadding, descriptionPadding, descriptionPadding, 0);
        // The description is two thirds of the width in portrait and half in landscape.
        if (this.screenWidth < this.screenHeight) {
            descriptionText.setWidth((this.screenWidth * 2) / 3);
        } else {
            descriptionText.setWidth(this.screenWidth / 2);
        }
        // Rows are stacked top to bottom in the same order as the controls they point at.
        this.container.addView(groupsRow);
        if (this.screenWidth < this.screenHeight) {
            this.container.addView(randomRow);
        }
        this.container.addView(galleryRow);
        this.container.addView(optionsRow);
        this.container.addView(descriptionText);
        // addContentView layers the overlay above the existing content.
        addContentView(this.container, layoutParams);
    }

    /**
     * Returns a new bitmap rotated by the given degrees, positive values clockwise on screen, with
     * filtering for smoother edges. For 90 or 270 the width and height of the result swap. The
     * input bitmap is left to the caller.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // The matrix rotates about the origin, and createBitmap then fits the output to the
        // rotated bounds.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate((float) degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * LENGTH_LONG keeps the toast up for the long duration.
     */
    private void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    /**
     * Must run on the UI thread; background code calls showMessageOnUiThread instead.
     */
    private void showMessage(String message) {
        showToast(message);
    }

	public ScrollView createLinkedTextView(String linkedString)
	{
		// Linkify turns web addresses and similar text into link spans, and LinkMovementMethod
		// makes them tappable; the padding values are raw pixels.
		ScrollView sv = new ScrollView(this);
		TextView details = new TextView(this);
		SpannableString spanString = new SpannableString(linkedString);
		Linkify.addLinks(spanString, Linkify.ALL);
		details.setText(spanString);
		details.setMovementMethod(LinkMovementMethod.getInstance());
		sv.setPadding(14, 2, 10, 12);
		sv.addView(details);
		return sv;
	}

	public String getFilePathFromUri(Uri contentUri)
	{
		// Looks up the file path of a media content URI through its DATA column, reading the first
		// row.
		String filePath;
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		filePath = cursor.getString(column_index);
		cursor.close();
		return filePath;
	}

	// Called when a message needs to be provided to the user on the UI thread.
	public void showMessageOnUiThread(final String message) {
        // runOnUiThread runs the toast at once when already on the UI thread and posts it
        // otherwise, so AsyncTask code can call this safely.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        });
	}
}
