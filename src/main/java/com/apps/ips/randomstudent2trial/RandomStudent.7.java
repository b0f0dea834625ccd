package com.apps.ips.randomstudent2trial;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import com.apps.ips.pdfkit.o;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Activity for one class period. Each student's data sits at the same index across the parallel
 * arrays (names, phonetic names, genders, attendance, timesCalled, correctCounts, incorrectCounts,
 * percentages), so any reordering must move every one of them together.
 */
public class RandomStudent extends Activity implements SensorEventListener, TextToSpeech.OnInitListener{
    int REQ_CODE_SPEECH_INPUT = 57;
    int selectedIndex = 0;
    boolean hintsShown = false;
    public int studentCount;
    final int groupCapacity;
    public String[] firstNames;
    public String[] lastNames;
    public String[] phoneticFirstNames;
    public String[] phoneticLastNames;
    String[] genders;
    int[] correctCounts;
    int[] incorrectCounts;
    public String[] attendance;
    public int[] timesCalled;
    TextView[][] absenceViews;
    public double[] percentages;
    TextView[] percentLabels;
    boolean photoMode;
    String firstName;
    String lastName;
    public int screenWidth;
    public int screenHeight;
    float density;
    double percentCorrect;
    double tabletSpacing;
    TextView statusView;
    ScrollView scrollView;
    String lastMessage;
    boolean flagI;
    String orientation;
    int fontSize;
    String deviceType;
    o primarySettings;
    o secondarySettings;
    /**
     * List adapter that puts an icon to the left of each dialog entry. The icon list is matched to
     * entries by position, so both arrays must have the same length and order.
     */
    public class IconArrayAdapter extends ArrayAdapter<String> {
        private List<Integer> iconIds;

        public IconArrayAdapter(Context context, String[] entries, Integer[] imageArray) {
            super(context, android.R.layout.select_dialog_item, entries);
            iconIds = Arrays.asList(imageArray);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // setTextSize(float) reads the value as sp, so this is two sp larger than the app font
            // size.
            textView.setTextSize(fontSize + 2);
            textView.setTextColor(Color.BLACK);
            // The icon goes in the left slot only, so the row keeps its text alignment.
            textView.setCompoundDrawablesWithIntrinsicBounds(
                    iconIds.get(position), 0, 0, 0);
            // A 12 dp gap, converted to pixels for this screen, such as 24 px at density 2.0.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                            getContext().getResources().getDisplayMetrics()
                    )
            );

            return view;
        }
    }
    private class DropboxBackupTask extends
            AsyncTask<String, Void, Long> {
        /**
         * Runs on the background thread from doInBackground, so it must not touch views.
         */
        protected Long uploadBackup(String... things) {
            String root = Environment.getExternalStorageDirectory()
                    .toString();


            File backupFile = new File(root
                    + "/RandomStudent2/RandomStudent2_ToDropbox_BACKUP.rsf");
            // Upload the backup file to Dropbox, replacing any earlier copy

            try {
                RandomStudent.this.dropboxClient.files()
                        .uploadBuilder(
                                "/RandomStudent2_Dropbox_BACKUP.rsf")
                        .withMode(
                                WriteMode.OVERWRITE)
                        .uploadAndFinish(
                                new FileInputStream(
                                        backupFile));
            } catch (DbxException e) {
            } catch (IOException e) {
            }
            return 0L;
        }

        /**
         * Called from onPostExecute on the UI thread, which is where showMessage can safely run.
         */
        protected void onBackupUploaded(Long result) {

            showMessage("Backup file saved to Dropbox");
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
     * Menu for changing a student's correct count. The option order Increase, Decrease, Reset maps
     * to which values 0, 1 and 2.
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
        if (which == 0) {
            correctCounts[index] = correctCounts[index] + 1;
            // Column 0 of absenceViews shows the correct count and column 1 shows the incorrect
            // count.
            absenceViews[index][0].setText(""
                    + RandomStudent.this.correctCounts[index]);

            // With no answers recorded the label is left blank rather than dividing 0 by 0.
            if (correctCounts[index] + incorrectCounts[index] == 0) {
                percentLabels[index].setText("");
            } else {
                // Adding 0.0 forces floating-point division. Otherwise 2 correct and 1 incorrect
                // would divide to 0 instead of 66.67.
                percentCorrect = ((correctCounts[index]+0.0) / (correctCounts[index]
                        + incorrectCounts[index])) * 100;
                // The pattern "##" drops decimals and rounds, so 66.67 shows as "67%" and 100
                // shows as "100%".
                DecimalFormat format = new DecimalFormat("##");
                String percentCorrectString = format.format(percentCorrect);

                percentLabels[index].setText(percentCorrectString + "%");
            }

            colorScores();
        }
        if (which == 1) {
            // Counts never go below zero. At zero, a warning is shown instead.
            if(correctCounts[index] > 0) {
                correctCounts[index] = correctCounts[index] - 1;
                absenceViews[index][0].setText(""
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
        if (which == 2) {
            correctCounts[index] = 0;
            absenceViews[index][0].setText(""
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
     * Bubble sort by last name, A to Z, ignoring case. It swaps only on a strict greater-than, so
     * students with equal last names keep their current order. First names are not compared.
     */
    protected void sortByLastName() {
        saveState();

        boolean flag3 = false;

        do {
            flag3 = false;

            // With zero or one student, this loop never runs and the do-while ends after one pass.
            for (int a = 0; a < studentCount - 1; a++) {

                if (!(lastNames[a].compareToIgnoreCase(lastNames[a + 1]) <= 0)) {
                    // Every per-student array is swapped here. An array added per student must get
                    // its own swap, or it will point at the wrong student after sorting.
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
                    flag3 = true;
                }
            }
        } while (flag3 == true);

        // The new order is saved first, then loadPeriod, loadPhotos and updateStudentViews run on
        // it.
        saveState();
        loadPeriod();
        loadPhotos();
        updateStudentViews();
    }

    /**
     * Menu for the incorrect count, using the same 0, 1, 2 option mapping as showCorrectDialog.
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
        if(which == 0){
            incorrectCounts[index] = incorrectCounts[index] + 1;
            absenceViews[index][1].setText(""
                    + RandomStudent.this.incorrectCounts[index]);

            if (correctCounts[index] + incorrectCounts[index] == 0) {
                percentLabels[index].setText("");

            } else {
                // Floating-point division as in showCorrectDialog. For example, 1 correct and 3
                // incorrect gives 25.0, shown as "25%".
                percentCorrect = ((correctCounts[index]+0.0) / (correctCounts[index]
                        + incorrectCounts[index])) * 100;
                DecimalFormat format = new DecimalFormat("##");
                String percentCorrectString = format.format(percentCorrect);

                percentLabels[index].setText(percentCorrectString + "%");
            }
            colorScores();
        }
        if(which == 1){
            // Counts never go below zero. At zero, a warning is shown instead.
            if(incorrectCounts[index] > 0) {
                incorrectCounts[index] = incorrectCounts[index] - 1;
                absenceViews[index][1].setText(""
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
        if(which == 2){
            incorrectCounts[index] = 0;
            absenceViews[index][1].setText("0");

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

    /**
     * Bubble sort on the attendance strings, ascending and ignoring case. Ties keep their current
     * order.
     */
    protected void sortBySortKey(){
        saveState();

        boolean flag2 = false;

        do{
            flag2 = false;

            for(int a = 0; a < studentCount - 1; a++) {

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

                    flag2 = true;
                }
            }

        } while (flag2 == true);

        saveState();
        loadPeriod();
        loadPhotos();
        updateStudentViews();
    }

    public void showPhotoOptions(final int index) {
    // Characters not allowed in file names are replaced with "-". For example, "A/B" becomes
    // "A-B", so the photo path always matches how it was saved.
    firstName = firstNames[index].replaceAll("[\\\\/?:\"*><|]", "-");
    // firstName and lastName are fields. The delete and crop handlers below read them when
    // clicked, so they act on the student most recently passed to this method.
    lastName = lastNames[index].replaceAll("[\\\\/?:\"*><|]", "-");
    File f = new File(
    Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
    String[] options = null;
    Integer[] imageArray = null;
    // The take-photo entry is offered only when flagI is true. Crop and delete are offered only
    // when the photo file exists.
    if(flagI == true){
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


    IconArrayAdapter array = new IconArrayAdapter(getApplicationContext(), options, imageArray);
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    b.setTitle(firstNames[index] + " " + getString
            (R.string.PhotoOptionsText));
    final String[] finalOptions = options;
    // Clicks are matched by label text, not by position, because the list length and order change
    // with flagI and whether a photo exists.
    b.setAdapter(array, new DialogInterface.OnClickListener() {
    // Handle the chosen photo option
    public void onClick(DialogInterface dialog, int which) {
        if(finalOptions[which].equals(getString(R.string.TakePhotoText))){
            // The camera writes into a temporary file through a FileProvider URI. The authority
            // must match the provider declared for this package.
            Intent take = new Intent("android.media.action.IMAGE_CAPTURE");
            File f = new File(Environment.getExternalStorageDirectory()
                    + "/RandomStudent2/RSTempPhoto.jpg");
            Uri uri;
            uri = FileProvider.getUriForFile(RandomStudent.this,
                    getApplicationContext().getPackageName() + ".provider",f);
            take.putExtra(MediaStore.EXTRA_OUTPUT,
                    uri);

            // When orientation is "any", the screen is locked to its current shape before the
            // other app opens.
            if(orientation.equals("any")){
                if(screenWidth < screenHeight){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            }

            try{
                // The result comes back under request code 100.
                startActivityForResult(take, 100);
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

            Intent choose = new Intent (Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            try{
                // A chooser is shown so the user picks the gallery app. The result comes back
                // under request code 101.
                startActivityForResult(Intent.createChooser(choose, getString(R.string.SelectGalleryApp)), 101);
            } catch (Exception e){

            }
        }

        if(finalOptions[which].equals(getString(R.string.DeletePhotoText))){
            String path = Environment.getExternalStorageDirectory()
                    .toString() + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg";
            File fileDelete = new File(path);
            if(fileDelete.exists()){
                // loadPhotos runs only when a file was actually removed.
                fileDelete.delete();
                loadPhotos();
            }
        }

        if(finalOptions[which].equals(getString(R.string.CropText))) {
            File  file = new File(Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
            Intent intent = new Intent("com.android.camera.action.CROP");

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

            intent.putExtra("crop", "true");
            // A 1:1 aspect ratio with a 256 x 256 px output makes every cropped photo square and
            // the same size.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 256);
            intent.putExtra("outputY", 256);
            intent.putExtra("return-data", true);

            // The result comes back under request code 103.
            startActivityForResult(intent, 103);
        }
    }
    });

    final AlertDialog d = b.create();
    d.show();
    }



    /**
     * Bubble sort by percentages, highest first. It swaps only when the next value is strictly
     * larger, so equal percentages keep their order.
     */
    public void sortByPercentage() {
    saveState();

        refreshStatistics();

    boolean flag1 = false;

    do{
        flag1 = false;

        for(int a = 0; a < studentCount - 1; a++) {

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
                // percentages is swapped along with the other arrays. Later comparisons in the
                // same pass read it, so leaving it out would compare the wrong students.
                double percentage = percentages[a+1];
                percentages[a+1] = percentages[a];
                percentages[a] = percentage;

                flag1 = true;
            }
        }

    } while (flag1 == true);

    saveState();
    loadPeriod();
    loadPhotos();
    updateStudentViews();
    }

    /**
     * Each row is taken as 53 dp scaled by tabletSpacing. For example, density 2.0 and
     * tabletSpacing 1.0 give 106 px per row, so row 3 scrolls to y = 318. The cast truncates any
     * fraction.
     */
    public void scrollToRow(int row) {
    int rowHeight = (int) (53*density*tabletSpacing);

    scrollView.smoothScrollTo(0, rowHeight * row);
    }

    /**
     * Bubble sort by timesCalled, most first. Equal counts keep their order, and percentages moves
     * with each row.
     */
    public void sortByScore() {
    saveState();
        refreshStatistics();

    boolean flag = false;

    do{
        flag = false;

        for(int a = 0; a < studentCount - 1; a++) {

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

                flag = true;
            }
        }

    } while (flag == true);

    saveState();
    loadPeriod();
    loadPhotos();
    updateStudentViews();
    }
}
