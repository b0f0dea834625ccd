package com.apps.ips.randomstudent2trial;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.ips.pdfkit.o;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.classroom.Classroom;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

// The RandomStudent activity: its state fields, the click listeners of the student list,
// and helpers for bitmaps, padded table rows, saved preferences and the hints overlay.
public class RandomStudent extends Activity implements SensorEventListener, TextToSpeech.OnInitListener {

    // Dialog list adapter that shows an icon left of each entry.
    public class IconArrayAdapter extends ArrayAdapter<String> {
        private List<Integer> iconIds;

        /**
         * icons is parallel to items: row i shows icons[i], so it needs at least as many entries
         * as items.
         */
        public IconArrayAdapter(Context context, String[] items, Integer[] icons) {
            super(context, android.R.layout.select_dialog_item, items);
            this.iconIds = Arrays.asList(icons);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The stock select_dialog_item layout holds its label in android.R.id.text1, so that
            // id is what is looked up here.
            View itemView = super.getView(i, view, viewGroup);
            TextView textView = (TextView) itemView.findViewById(android.R.id.text1);
            // The dialog text stays two points larger than the activity's current fontSize.
            textView.setTextSize(RandomStudent.this.fontSize + 2);
            // -16777216 is 0xFF000000, opaque black.
            textView.setTextColor(-16777216);
            // The icon is drawn left of the text; a 0 resource id means no drawable on that side.
            textView.setCompoundDrawablesWithIntrinsicBounds(this.iconIds.get(i).intValue(), 0, 0, 0);
            // Unit 1 is COMPLEX_UNIT_DIP, so the 12 dp gap scales with density. At density 2.0 it
            // is 24 px.
            textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(1, 12.0f, getContext().getResources().getDisplayMetrics()));
            return itemView;
        }
    }

    /**
     * Uploads the local backup file to the Dropbox root under a different file name.
     */
    private class DropboxBackupTask extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... strArr) {
            File file = new File(Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/" + "RandomStudent2_ToDropbox_BACKUP.rsf");
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                // OVERWRITE replaces any file already at that Dropbox path instead of creating a
                // renamed copy.
                RandomStudent.this.dropboxClient.files().uploadBuilder("/" + "RandomStudent2_Dropbox_BACKUP.rsf").withMode(WriteMode.OVERWRITE).uploadAndFinish(fileInputStream);
            } catch (DbxException e) {
            } catch (IOException e2) {
            }
            // The result value is not read by onPostExecute.
            return 0L;
        }

        @Override
        protected void onPostExecute(Long l) {
            // onPostExecute runs on the main thread, so showing a Toast here is allowed.
            RandomStudent.this.showToast("Backup file saved to Dropbox");
        }
    }

    private static String dropboxAppKey;
    private static final byte[] obfuscationSalt = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Classroom OAuth scopes requested for the account. Rosters and courses are read-only; profile
     * emails and photos are also requested.
     */
    private static final String[] SCOPES = {"https://www.googleapis.com/auth/classroom.rosters.readonly",
            "https://www.googleapis.com/auth/classroom.courses.readonly",
            "https://www.googleapis.com/auth/classroom.profile.emails",
            "https://www.googleapis.com/auth/classroom.profile.photos"};
    public int presentCount;
    public String cachedSortKey;
    double percentCorrect;
    int fontSize;
    double tabletSpacing;
    float density;
    boolean randomVoiceEnabled;
    int daysLeft;
    String groupSizeText;
    boolean firstNameFirst;
    boolean speakFirstNameOnly;
    boolean licenseValid;
    boolean dataLoaded;
    boolean firstRun;
    boolean isSharing;
    LinearLayout studentListColumn;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    LinearLayout statusButton;
    LinearLayout numberButton;
    LinearLayout sortButton;
    LinearLayout photoButton;
    LinearLayout leftPanel;
    LinearLayout rightPanel;
    LinearLayout listContainer;
    LinearLayout addButtonRow;
    LinearLayout importCsvRow;
    LinearLayout detailLayout;
    LinearLayout cardLayout;
    boolean addMode;
    TextView addLabel;
    TextView importCsvLabel;
    TextView importGoogleLabel;
    FrameLayout addFab;
    TextView addSymbol;
    ImageView addIcon;
    ImageView importGoogleIcon;
    int rowHeight;
    Bitmap backgroundThumb;
    Bitmap absentBitmap;
    Bitmap photoBitmap;
    Bitmap logoBitmap;
    String lastSyncAccount;
    String lastMessage;
    int listWidth;
    int groupOneCount;
    public int screenHeight;
    public int screenWidth;
    double savedScale;
    private TextToSpeech tts;
    private LicenseCheckerCallback licenseCallback;
    private LicenseChecker licenseChecker;
    TextView emptyView;
    int groupTwoCount;
    int importCount;
    String orientation;
    boolean isOfficialPackage;
    int rosterCount;
    int padding;
    int nameSize;
    boolean classroomSignedIn;
    boolean classroomLoaded;
    TextView periodLabel;
    String accountName;
    Classroom service;
    GoogleAccountCredential mCredential;
    int shakeCount;
    int randomAttempts;
    int currentCountStudent;
    ScrollView scrollView;
    String emailAddress;
    String androidId;
    float speechRate;
    boolean ttsReady;
    String deviceType;
    o listFont;
    o headerFont;
    TextView headerText;
    LinearLayout container;
    String className;
    TextView statusText;
    int selectedStudent;
    int previousStudent;
    String dropboxAccessToken;
    String importedProfileData;
    String importedContactData;
    DbxClientV2 dropboxClient;
    boolean syncing;
    String loginProvider = "Google";
    boolean isDemo = true;
    int requestCode = 57;
    long expiryDate = 1530342000000L;
    int selectedIndex = 0;
    boolean hintsShown = false;
    int privateMode = 0;
    final int pickRequestCode = 111;
    public int studentCount = 0;
    final int groupCapacity = 100;
    final int maxPeriods = 101;
    final int layoutResId = 103;
    String[] classNames = new String[20];
    public int currentPeriod = 0;
    public String[] firstNames = new String[200];
    public String[] lastNames = new String[200];
    public String[] phoneticFirstNames = new String[200];
    public String[] phoneticLastNames = new String[200];
    String[] genders = new String[200];
    int[] correctCounts = new int[200];
    int[] incorrectCounts = new int[200];
    ImageView[] attendanceIcons = new ImageView[200];
    LinearLayout[] removeRows = new LinearLayout[200];
    public String[] attendance = new String[201];
    public int[] timesCalled = new int[201];
    TextView[] indexCells = new TextView[200];
    TextView[][] absenceViews = new TextView[200][2];
    public double[] percentages = new double[200];
    LinearLayout[] nameRows = new LinearLayout[200];
    TextView[] nameLabels = new TextView[200];
    LinearLayout[] scoreRows = new LinearLayout[200];
    TextView[] percentLabels = new TextView[200];
    FrameLayout[] photoFrames = new FrameLayout[200];
    ImageView[] badgeIcons = new ImageView[200];
    TextView[] initialViews = new TextView[200];
    ImageView[] photoImages = new ImageView[200];
    LinearLayout[] cardRows = new LinearLayout[200];
    String[] groupNames = new String[30];
    /**
     * newCompatibleTransport picks an HTTP transport suited to the running API level.
     */
    final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
    boolean classroomReady = false;
    String classroomData = "";
    String classroomCourses = "";
    String[] rosterNames = new String[100];
    String[] courseIds = new String[100];

    // View ids carry the student index above a fixed base id per kind of view.
    View.OnClickListener attendanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Ids are the base plus the student index. The bases are 200 apart (201, 401, 601,
            // 801, 1001, 1201), so indexes 0..199 never collide across kinds. For example, student
            // 5's attendance icon has id 406 and maps back to 5.
            int i = view.getId() - 401;
            RandomStudent.this.toggleAttendance(i);
        }
    };
    View.OnClickListener studentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId() - 201;
            RandomStudent.this.showStudentMenu(i);
        }
    };
    View.OnTouchListener studentTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. Down leaves the
            // styling alone; every other action restyles the rows.
            int i = view.getId() - 201;
            switch (event.getAction()) {
                case 0:
                    break;
                case 1:
                    RandomStudent.this.refreshRowStyles();
                    break;
                case 3:
                    RandomStudent.this.refreshRowStyles();
                    break;
                default:
                    RandomStudent.this.refreshRowStyles();
                    break;
            }
            // Returning false leaves the event unconsumed, so the click listener on the same view
            // still fires.
            return false;
        }
    };
    View.OnClickListener trackingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId() - 601;
            RandomStudent.this.showTrackingDialog(i);
        }
    };
    View.OnClickListener resetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RandomStudent.this.showResetDialog();
        }
    };
    View.OnClickListener resetAttendanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RandomStudent.this.showResetAttendanceDialog();
        }
    };
    View.OnClickListener resetTrackingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RandomStudent.this.showResetTrackingDialog();
        }
    };
    View.OnClickListener correctClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId() - 1001;
            RandomStudent.this.showCorrectDialog(i);
        }
    };
    View.OnClickListener incorrectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId() - 801;
            RandomStudent.this.showIncorrectDialog(i);
        }
    };
    // Photo options need write access to external storage on API 23 and later.
    View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId() - 1201;
            // Below API 23 permissions are granted at install time, so no runtime check is needed.
            // A checkSelfPermission result of 0 is PERMISSION_GRANTED.
            if (Build.VERSION.SDK_INT < 23) {
                RandomStudent.this.showPhotoOptions(i);
            } else if (ContextCompat.checkSelfPermission(RandomStudent.this,
                    "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
                RandomStudent.this.showPhotoOptions(i);
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(RandomStudent.this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                // confirmPhotoPermission takes no argument, so the student index has to be kept in
                // a field for that path.
                RandomStudent.this.selectedIndex = i;
                RandomStudent.this.confirmPhotoPermission();
            } else {
                // The result comes back through the permission callback under request code 104,
                // which must match there.
                ActivityCompat.requestPermissions(RandomStudent.this,
                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 104);
            }
        }
    };
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            int i = view.getId() - 20000;
            // Returning true consumes the long press, so no click is delivered after it.
            return true;
        }
    };

    /**
     * Returns a new bitmap rotated by i degrees, positive values clockwise on screen, with
     * filtering for smoother edges. For 90 or 270 the width and height of the result swap. The
     * input bitmap is left to the caller.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int i) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate((float) i);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    // Pads short rows with empty cells and widens the last real cell to fill the gap.
    private void equalizeRows(List<List<com.b.d>> list, o pdfFont) {
        int size = list.get(0).size();
        for (int i = 0; i < list.size(); i++) {
            List<com.b.d> row = list.get(i);
            int rowSize = row.size();
            if (rowSize < size) {
                for (int j = 0; j < size - rowSize; j++) {
                    row.add(new com.b.d(pdfFont));
                }
                // rowSize is the count before padding, so this reaches the last original cell and
                // not an added one.
                row.get(rowSize - 1).e((size - rowSize) + 1);
            }
        }
    }

    private void clearSavedStudents() {
        saveState();
        // Preference keys carry a period suffix 0..19, matching the 20 slots of classNames. Only
        // these eight key families are removed; every other preference stays.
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
        // commit() writes synchronously and returns whether the write succeeded, unlike the
        // asynchronous apply().
        this.prefsEditor.commit();
    }

    /**
     * Forces the cached hardware menu key flag to false through reflection, so the overflow menu
     * appears in the action bar even on devices with a physical menu key. Any reflection failure
     * is caught and only logged.
     */
    private void hidePermanentMenuKey() {
        try {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
            Field declaredField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (declaredField != null) {
                declaredField.setAccessible(true);
                declaredField.setBoolean(viewConfiguration, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a full-screen tips layer over the current content. A tap anywhere hides it and clears
     * hintsShown. Portrait means width less than height; every size is picked per orientation and
     * per deviceType.
     */
    private void showHintsOverlay() {
        this.hintsShown = true;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        this.container = new LinearLayout(this);
        this.container.setOrientation(1);
        this.container.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));
        this.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RandomStudent.this.container.setVisibility(View.GONE);
                RandomStudent.this.hintsShown = false;
            }
        });
        // Sizes are dp values times density. At density 2.0, 50 dp becomes 100 px.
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
        if (this.screenWidth < this.screenHeight) {
            // A switch on a String throws NullPointerException for null, so deviceType must be set
            // before this runs. Any value other than the two tablet names takes the default
            // layout.
            switch (this.deviceType) {
                case "ltablet":
                    groupsSpacerWidth = (int) (this.screenWidth - this.density * 160.0f);
                    // tabletSpacing scales the heights of the random and gallery hint rows only.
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
            switch (this.deviceType) {
                case "ltablet":
                    groupsSpacerWidth = (int) (this.screenWidth - this.density * 190.0f);
                    randomHintHeight = (int) (this.density * 40.0f * this.tabletSpacing);
                    randomSpacerWidth = (int) (this.screenWidth - this.density * 220.0f);
                    galleryHintWidth = (int) (this.density * 100.0f);
                    sortHintWidth = (int) (this.density * 200.0f);
                    // One sixth of the screen width, so a 1920 px wide screen gives a 320 px
                    // spacer.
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
        LinearLayout groupsRow = new LinearLayout(this);
        groupsRow.setOrientation(0);
        TextView groupsSpacer = new TextView(this);
        groupsSpacer.setText("  ");
        groupsSpacer.setTextSize(12.0f);
        // Gravity 48 is TOP, 17 is CENTER and 1 is CENTER_HORIZONTAL. Text color -1 is opaque
        // white.
        groupsSpacer.setGravity(48);
        groupsSpacer.setWidth(groupsSpacerWidth);
        groupsSpacer.setHeight(groupsHintHeight);
        TextView groupsHint = new TextView(this);
        groupsHint.setText(getString(R.string.HintsGroups));
        groupsHint.setTextSize(12.0f);
        groupsHint.setTextColor(-1);
        groupsHint.setGravity(48);
        groupsHint.setHeight(groupsHintHeight);
        groupsRow.addView(groupsSpacer);
        groupsRow.addView(groupsHint);
        LinearLayout randomRow = new LinearLayout(this);
        randomRow.setOrientation(0);
        randomRow.setGravity(48);
        TextView randomSpacer = new TextView(this);
        randomSpacer.setText(" ");
        randomSpacer.setWidth(randomSpacerWidth);
        randomSpacer.setHeight(randomHintHeight);
        TextView randomHint = new TextView(this);
        randomHint.setText(getString(R.string.HintsRandomStudent));
        randomHint.setTextSize(16.0f);
        // Style 1 is Typeface.BOLD; a null family keeps the default typeface.
        randomHint.setTypeface(null, 1);
        randomHint.setTextColor(Color.rgb(53, 171, 255));
        randomHint.setHeight(randomHintHeight);
        randomHint.setGravity(17);
        randomRow.addView(randomSpacer);
        // The hint is added to randomRow only in portrait and to optionsRow only in landscape. A
        // view can have a single parent, so these two conditions must stay mutually exclusive, or
        // the second addView throws IllegalStateException. On a square screen it is added to
        // neither.
        if (this.screenWidth < this.screenHeight) {
            randomRow.addView(randomHint);
        }
        LinearLayout galleryRow = new LinearLayout(this);
        galleryRow.setOrientation(0);
        TextView gallerySpacer = new TextView(this);
        gallerySpacer.setText(" ");
        gallerySpacer.setHeight(galleryRowHeight);
        gallerySpacer.setWidth(gallerySpacerWidth);
        TextView galleryHint = new TextView(this);
        galleryHint.setText(getString(R.string.HintsGallery));
        galleryHint.setTextSize(12.0f);
        galleryHint.setTextColor(-1);
        galleryHint.setWidth(galleryHintWidth);
        galleryHint.setHeight(galleryRowHeight);
        galleryHint.setGravity(17);
        TextView sortHint = new TextView(this);
        sortHint.setText(getString(R.string.HintsSortStudents));
        sortHint.setTextSize(12.0f);
        sortHint.setTextColor(-1);
        sortHint.setWidth(sortHintWidth);
        sortHint.setHeight(galleryRowHeight);
        sortHint.setGravity(17);
        galleryRow.addView(gallerySpacer);
        galleryRow.addView(galleryHint);
        galleryRow.addView(sortHint);
        LinearLayout optionsRow = new LinearLayout(this);
        optionsRow.setOrientation(0);
        TextView optionsSpacer = new TextView(this);
        optionsSpacer.setText(" ");
        optionsSpacer.setWidth(optionsSpacerWidth);
        TextView photoHint = new TextView(this);
        photoHint.setText(getString(R.string.HintsPhotoOptions));
        photoHint.setTextSize(12.0f);
        photoHint.setTextColor(-1);
        photoHint.setGravity(17);
        photoHint.setHeight(optionsRowHeight);
        photoHint.setWidth(photoHintWidth);
        TextView studentHint = new TextView(this);
        studentHint.setText(getString(R.string.HintsStudentOptions));
        studentHint.setTextSize(12.0f);
        studentHint.setHeight(optionsRowHeight);
        studentHint.setTextColor(-1);
        studentHint.setGravity(17);
        studentHint.setWidth(studentHintWidth);
        TextView attendanceHint = new TextView(this);
        attendanceHint.setText(getString(R.string.HintsSetAttendance));
        attendanceHint.setTextSize(12.0f);
        attendanceHint.setHeight(optionsRowHeight);
        attendanceHint.setTextColor(-1);
        attendanceHint.setGravity(1);
        attendanceHint.setWidth(attendanceHintWidth);
        TextView timesCalledHint = new TextView(this);
        timesCalledHint.setText(getString(R.string.HintsNumberTimesCalled));
        timesCalledHint.setWidth(attendanceHintWidth);
        timesCalledHint.setTextSize(12.0f);
        timesCalledHint.setHeight(optionsRowHeight);
        timesCalledHint.setTextColor(-1);
        timesCalledHint.setGravity(17);
        optionsRow.addView(optionsSpacer);
        optionsRow.addView(photoHint);
        optionsRow.addView(studentHint);
        optionsRow.addView(attendanceHint);
        optionsRow.addView(timesCalledHint);
        if (this.screenWidth > this.screenHeight) {
            optionsRow.addView(randomHint);
        }
        int descriptionPadding = (int) (this.density * 10.0f);
        TextView descriptionText = new TextView(this);
        descriptionText.setText(getString(R.string.HintsDescription));
        descriptionText.setTextSize(14.0f);
        descriptionText.setTextColor(-1);
        descriptionText.setGravity(17);
        descriptionText.setPadding(descriptionPadding, descriptionPadding, descriptionPadding, 0);
        if (this.screenWidth < this.screenHeight) {
            // The description takes two thirds of the width in portrait (1080 px gives 720) and
            // half in landscape.
            descriptionText.setWidth((this.screenWidth * 2) / 3);
        } else {
            descriptionText.setWidth(this.screenWidth / 2);
        }
        this.container.addView(groupsRow);
        if (this.screenWidth < this.screenHeight) {
            this.container.addView(randomRow);
        }
        this.container.addView(galleryRow);
        this.container.addView(optionsRow);
        this.container.addView(descriptionText);
        // addContentView layers the overlay above the existing content. The layout params are -1,
        // MATCH_PARENT in both directions.
        addContentView(this.container, layoutParams);
    }

    private void verifyLicense() {
        setProgressBarIndeterminateVisibility(true);
        // checkAccess returns at once; the outcome arrives later through licenseCallback.
        this.licenseChecker.checkAccess(this.licenseCallback);
    }

    private void showToast(String str) {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this, str, 1).show();
    }

}
