/*
 * Shows a class's student photos in a grid beside a scrollable list of class names, and can export
 * that grid as a PDF to view, email or print. onCreate reads sizing and class state from the
 * launching intent, computes photo sizes from the screen, and builds one fixed pool of views per
 * student slot. It then runs the refresh sequence: layoutPhotoGrid places the pooled views into
 * rows, loadStudentPhotos fills in names and images from SharedPreferences and external storage,
 * and highlightSelectedClass marks the chosen class. currentPeriod and studentCount drive every
 * step and are shared by all methods. A class tap or restored instance state reruns the same
 * sequence. exportPdf copies the on-screen slots into bitmaps, so the grid must already be laid
 * out before it runs.
 */
package com.apps.ips.randomstudent2trial;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.ips.pdfkit.PdfDocument;
import com.apps.ips.pdfkit.PdfPage;
import com.apps.ips.pdfkit.Paragraph;
import com.apps.ips.pdfkit.StandardFont;
import com.apps.ips.pdfkit.PdfFont;
import com.apps.ips.pdfkit.PageSize;
import com.pdfjet.Image;
import com.pdfjet.ImageType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Views are created once in onCreate, up to maxStudents of each, and are detached and reattached
 * on every layout pass rather than rebuilt.
 */
public class studentPhotos extends Activity {
    String orientation;

    int prefsMode = Activity.MODE_PRIVATE;
    /**
     * 15 * 15 = 225 sizes every per-student array, so student indices must stay below 225.
     */
    int maxStudents = 15 * 15;

    /**
     * Density multiplier taken from the intent; it turns fixed sizes into pixels, such as the 20 *
     * scale photo inset and the 70 * scale class label height.
     */
    float scale;
    String deviceType;
    SharedPreferences prefs;

    int screenWidth;
    int screenHeight;
    int fontSize;
    double tabletSpacing;
    int columnWidth;
    /**
     * Target thumbnail size in pixels; the height is always 0.66 of the width, rounded.
     */
    int photoWidth;
    int photoHeight;

    String[] genders = new String[maxStudents];

    /**
     * Each frame stacks a student's photo with the name overlay and is placed inside the
     * photoSlots entry with the same index.
     */
    FrameLayout[] photoFrames = new FrameLayout[maxStudents];
    ImageView[] photoBackdrops = new ImageView[maxStudents];
    ImageView[] photoImages = new ImageView[maxStudents];

    String[] firstNames = new String[maxStudents];
    String[] lastNames = new String[maxStudents];

    LinearLayout[] nameContainers = new LinearLayout[maxStudents];
    TextView[] nameLabels = new TextView[maxStudents];
    /**
     * Padded wrappers around the frames; they are what the rows hold and what exportPdf captures.
     */
    LinearLayout[] photoSlots = new LinearLayout[maxStudents];

    ScrollView galleryScrollView;

    /**
     * Set from the intent in onCreate, then replaced by the stored "studentNumber" + period value
     * on every layoutPhotoGrid call.
     */
    int studentCount;

    LinearLayout galleryLayout;

    final int requestCodeFirst = 100;
    final int requestCodeSecond = 101;
    final int requestCodeThird = 102;
    final int requestCodeFourth = 103;

    boolean isLite;

    LinearLayout classListLayout;
    /**
     * Label i gets view id 1000 + i, which the click listener turns back into a period index.
     */
    TextView[] classLabels = new TextView[15 * 15];
    String[] classNames = new String[30];

    /**
     * Selects the stored keys names<period>, gender<period> and studentNumber<period>, and the
     * highlighted label; it survives recreation through the saved state.
     */
    int currentPeriod;
    /**
     * 1 in lite mode, otherwise the stored "numberClassesVisible" value, defaulting to 10; only
     * this many labels are created.
     */
    int visibleClassCount;

    ScrollView classScrollView;

    /**
     * 8 * 15 = 120 horizontal rows; grid row i always goes into rowLayouts[i].
     */
    LinearLayout[] rowLayouts = new LinearLayout[8 * 15];

    /**
     * Rebuilt on every export; pdfFont is either this same object or a Unicode font loaded for
     * some locales.
     */
    PdfFont helveticaFont;
    PdfFont pdfFont;


    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Fills names, genders and photos for the first studentCount slots of currentPeriod. The
     * stored names list skips index 0, so student i reads first name 1 + 2i and last name 2 + 2i;
     * for example, student 2 uses entries 5 and 6. Genders read entry 1 + i. The label views must
     * already exist from onCreate. onResume also calls this, so photos saved while the activity
     * was away appear on return.
     */
    public void loadStudentPhotos() {
        String name;
        String[] data;

        // Checked once before the loop; the result applies to every student.
        int photoPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        int period = currentPeriod;

        name="names" + period;
        // An empty or missing value gives a single-element array, so the reads below need
        // studentCount to match the stored list length.
        data = prefs.getString(name, "").split(",");
        name="gender" + period;
        String[] dataGender = prefs.getString(name, "").split(",");
        String photoFileName;
        String photoFilePath;
        Bitmap thumb;
        for (int i = 0; i < studentCount; i++) {
            firstNames[i] = data[1 + 2 * i];
            lastNames[i] = data[2 + 2 * i];
            genders[i] = dataGender[1 + i];
            nameLabels[i].setText(firstNames[i] + " " + lastNames[i]);

            // Without storage access only the template image can be shown
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (photoPermission != PackageManager.PERMISSION_GRANTED) {
                    thumb = ThumbnailUtils.extractThumbnail(((BitmapDrawable) getResources().getDrawable(R.drawable.photo_template_hd2)).getBitmap(), photoWidth, photoHeight);
                    photoImages[i].setImageBitmap(thumb);
                    continue;
                }
            }
            // Characters not allowed in file names become '-'; for example, first "A/B" and last
            // "C" give "A-B_C.jpg". exportPdf applies the same substitution to the class name.
            photoFileName = firstNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + "_" + lastNames[i].replaceAll("[\\\\/?:\"*><|]", "-") + ".jpg";
            // Photos are looked up by name under RandomStudent2/Photos in the external storage
            // root.
            photoFilePath = Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/Photos/" + photoFileName;
            File photoFile = new File(photoFilePath);


            if (photoFile.exists()) {
                try {
                    // The full image is decoded and then center-cropped and scaled to photoWidth
                    // by photoHeight; any exception during decoding falls back to the template.
                    thumb = ThumbnailUtils.extractThumbnail(new BitmapDrawable(getResources(), photoFilePath).getBitmap(), photoWidth, photoHeight);
                    photoImages[i].setImageBitmap(thumb);
                } catch (Exception ex) {
                    thumb = ThumbnailUtils.extractThumbnail(((BitmapDrawable) getResources().getDrawable(R.drawable.photo_template_hd2)).getBitmap(), photoWidth, photoHeight);
                    photoImages[i].setImageBitmap(thumb);
                }
            }
            else {
                // No file for this student, so the template image is used.
                thumb = ThumbnailUtils.extractThumbnail(((BitmapDrawable) getResources().getDrawable(R.drawable.photo_template_hd2)).getBitmap(), photoWidth, photoHeight);
                photoImages[i].setImageBitmap(thumb);
            }

        }

    }



    /**
     * Scrolls the class list so the label for the given row is at the top. Each label is 70 *
     * scale pixels tall, so with scale 2 and row 3 the target is 420. The 250 ms delay lets the
     * list finish layout before the scroll.
     */
    public void scrollToRow(final int row) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                int rowHeight = (int) (70 * scale);
                int scrollY = rowHeight * row;
                classScrollView.smoothScrollTo(0, scrollY);
            }
        }, 250);
    }



    /**
     * Writes a PDF with a title line and the grid as image strips, then acts on destination:
     * "email", "view" or "print". Any other value only writes the file. An exception while writing
     * shows a toast and returns before any intent is sent.
     */
    public void exportPdf(String destination) {

        // The PDF always groups slots four at a time by index, whatever column count the screen
        // uses.
        final int studentsPerRow = 4;

        SimpleDateFormat dateFormatFile = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        SimpleDateFormat dateFormatTitle = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        long timeStamp = System.currentTimeMillis();
        Date date = new Date(timeStamp);
        dateFormatFile.format(date);

        String className = classNames[currentPeriod];
        String disallowed = "[\\\\/?:\"*><|]";
        // Only the file name is sanitized; the PDF title and the email text use the raw class
        // name.
        className = className.replaceAll(disallowed, "-");

        try {
            // One file per class under RandomStudent2/StudentGallery, so each export replaces the
            // last one for that class. The same path is rebuilt for the intents below.
            PdfDocument doc = new PdfDocument(new BufferedOutputStream (new FileOutputStream(Environment.getExternalStorageDirectory()
                    + "/RandomStudent2/StudentGallery/StudentPhotos-"+ className + ".pdf"
            ), 1));
            PdfPage page = new PdfPage(doc, PageSize.STANDARD);
            String localeString = Locale.getDefault().toString();
            helveticaFont = new PdfFont(doc, StandardFont.HELVETICA);
            // Languages with non-Latin scripts need a Unicode font
            if (localeString.substring(0,2).equals("ar") || localeString.substring(0,2).equals("iw") ||
                    localeString.substring(0,2).equals("ru") || localeString.substring(0,2).equals("el")) {
                try {
                    BufferedInputStream arialUniFont = new BufferedInputStream(getClass().getResourceAsStream("/assets/fonts/arialuni.ttf"));
                    pdfFont = new PdfFont(doc, arialUniFont);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    showToast(ex.toString());
                    pdfFont = helveticaFont;
                } catch (OutOfMemoryError error) {
                    pdfFont = helveticaFont;
                }
            } else {
                pdfFont = helveticaFont;
            }

            // When no Unicode font was loaded, both names refer to the same font object, so it is
            // set to 10 twice.
            helveticaFont.setSize(10);
            pdfFont.setSize(10);

            Paragraph titleParagraph = new Paragraph(pdfFont);
            titleParagraph.setFont(pdfFont);

            float titleX = 40;
            float y2 = 40;


            // The title is drawn at (40, 40) as the class name, a gap, and the date in "MMM dd,
            // yyyy" form.
            String titleRightString = classNames[currentPeriod] + "       " + dateFormatTitle.format(date);
            titleParagraph.setPosition(titleX, y2);
            titleParagraph.setText(titleRightString);
            titleParagraph.drawOn(page);


            // Each full row of photo slots is captured into one bitmap
            int bitMapRows = studentCount / studentsPerRow;
            Bitmap[] bigBitmap = new Bitmap[bitMapRows + 1];
            Bitmap[] rowBitmap = new Bitmap[studentsPerRow];
            int bitmapHeight = 0;
            int bitmapWidth = 0;
            // Image strips start 30 units below the title.
            y2 = y2 + 30;
            int k;

            // Every full row takes studentsPerRow consecutive slots; the four drawBitmap calls
            // below assume it is 4. The slots are read from the on-screen grid, so they must
            // already be laid out.
            for (int m = 0; m < bitMapRows; m++) {
                k = 0;
                for (int i = m * studentsPerRow; i < (m * studentsPerRow) + studentsPerRow; i++) {
                    // The drawing cache is enabled only long enough to copy it; createBitmap makes
                    // a separate copy, so the cache can then be turned off.
                    photoSlots[i].setDrawingCacheEnabled(true);
                    // Each strip takes its size from the last slot read, which relies on all slots
                    // being the same size.
                    bitmapHeight = photoSlots[i].getHeight();
                    bitmapWidth = photoSlots[i].getWidth();
                    rowBitmap[k] = Bitmap.createBitmap(photoSlots[i].getDrawingCache());
                    photoSlots[i].setDrawingCacheEnabled(false);
                    k++;
                }

                // The strip is four slots wide and filled white before the copies are drawn side
                // by side.
                bigBitmap[m] = Bitmap.createBitmap(bitmapWidth * studentsPerRow, bitmapHeight, Bitmap.Config.ARGB_8888);
                bigBitmap[m].eraseColor(Color.WHITE);
                Canvas canvas = new Canvas(bigBitmap[m]);
                canvas.drawBitmap(rowBitmap[0], 0, 0, null);
                canvas.drawBitmap(rowBitmap[1], bitmapWidth, 0, null);
                canvas.drawBitmap(rowBitmap[2], bitmapWidth * 2, 0, null);
                canvas.drawBitmap(rowBitmap[3], bitmapWidth * 3, 0, null);

            }

            // Students left over after the full rows
            int lastRow = studentCount % studentsPerRow;
            if (lastRow > 0) {
                for (int n = 0; n < lastRow; n++) {
                    photoSlots[bitMapRows * studentsPerRow + n].setDrawingCacheEnabled(true);
                    bitmapHeight = photoSlots[bitMapRows * studentsPerRow + n].getHeight();
                    bitmapWidth = photoSlots[bitMapRows * studentsPerRow + n].getWidth();
                    rowBitmap[n] = Bitmap.createBitmap(photoSlots[bitMapRows * studentsPerRow + n].getDrawingCache());
                    photoSlots[bitMapRows * studentsPerRow + n].setDrawingCacheEnabled(false);
                }

                bigBitmap[bitMapRows] = Bitmap.createBitmap(bitmapWidth * lastRow, bitmapHeight, Bitmap.Config.ARGB_8888);
                bigBitmap[bitMapRows].eraseColor(Color.WHITE);
                Canvas canvas = new Canvas(bigBitmap[bitMapRows]);
                for (int n = 0; n < lastRow; n++) {
                    canvas.drawBitmap(rowBitmap[n], n * bitmapWidth, 0, null);
                }
            }

            // From here bitMapRows counts every strip to write, partial strip included.
            if (lastRow > 0) {
                bitMapRows++;
            }

            ByteArrayOutputStream outStream;
            ByteArrayInputStream inStream;
            byte[] imageBytes;

            float imageX = 40;
            float imageY = y2;

            for (int m = 0; m < bitMapRows; m++) {
                outStream = new ByteArrayOutputStream();
                // Each strip goes through JPEG at quality 85 into memory because the PDF Image
                // reads from an input stream.
                bigBitmap[m].compress(Bitmap.CompressFormat.JPEG, 85, outStream);
                imageBytes = outStream.toByteArray();
                inStream = new ByteArrayInputStream(imageBytes);

                Image gridImage = new Image(doc, inStream, ImageType.JPG);
                // Strips are drawn at 18% of their pixel size, each 100 units below the last.
                gridImage.scaleBy(.18);
                gridImage.setPosition(imageX, imageY);
                gridImage.drawOn(page);

                imageY = imageY + 100;
                // A new page starts once imageY passes 600 and more strips remain, so no empty
                // page is added at the end. Starting at 70, the sixth strip pushes imageY to 670;
                // later pages restart at 40 and also hold six strips (40 + 6 × 100 = 640).
                if (imageY > 600 && m < bitMapRows - 1) {
                    page = new PdfPage(doc, PageSize.STANDARD);

                    imageY = 40;
                }
            }


            // Closing finishes the file before any intent below reads it.
            doc.close();
        } catch (Exception e) {
            showToast(e.toString());
            return;
        }

        File newFile = new File (Environment.getExternalStorageDirectory()
                + "/RandomStudent2/StudentGallery/StudentPhotos-"+ className + ".pdf"
        );

        if (destination.equals("email")) {
            // The email has no preset recipients and attaches a file Uri for the PDF.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Student Photo Gallery for " + classNames[currentPeriod]);
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Here is the Student Photo Gallery screen shot for " + classNames[currentPeriod] + ".");
            Uri uri = Uri.fromFile(newFile);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            emailIntent.setType("plain/text");
            startActivity(emailIntent);
        }

        if (destination.equals("view")) {
            // Checks whether one specific PDF reader package is installed; if so, the view intent
            // targets it directly.
            boolean isInstalled = false;
            PackageManager packageManager = this.getPackageManager();
            try {
                packageManager.getApplicationInfo("com.adobe.reader", 0);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }

            // A FileProvider content Uri with authority "<package>.provider"; the read-permission
            // flag lets the receiving app open it.
            Uri path = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", newFile);

            if (isInstalled) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(path, "application/pdf");
                    intent.setPackage("com.adobe.reader");
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast(getString(R.string.DownloadAdobeReader));
                }

            } else {
                // With no targeted reader, any app registered for PDFs may handle the view intent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(path, "application/pdf");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast(getString(R.string.DownloadAdobeReader));
                }
            }
        }



        if (destination.equals("print")) {
            // Print hands a file Uri and a title to PrintDialogActivity.
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() +
                    "/RandomStudent2/StudentGallery/StudentPhotos-" + className + ".pdf"
            ));
            Intent intent = new Intent(this, PrintDialogActivity.class);
            intent.setDataAndType(uri, "application/pdf");
            intent.putExtra("title", "Seating Chart PDF");
            startActivity(intent);
        }

    }


    /**
     * Fills classNames[0..19] from the stored "cn" list, skipping index 0. An empty entry becomes
     * the localized ClassName string followed by its number, so entry 1 empty gives that label
     * plus " 1". The default string ends with a space, so split keeps the empty middle fields
     * instead of dropping them as trailing.
     */
    public void loadClassNames() {
        String name = "cn";
        String namesDefault = " ,,,,,,,,,,,,,,,,,,,,, ";
        String[] names = prefs.getString(name, namesDefault).split(",");
        for (int i = 0; i < 20; i++) {
            if (names[1 + i].equals("")) {
                classNames[i] = getString(R.string.ClassName) + " " + (1 + i);
            } else {
                classNames[i] = names[1 + i];
            }
        }
    }


    /**
     * Rebuilds the grid for currentPeriod. It first detaches every frame, slot and row, because a
     * view can only have one parent before it is re-added. Columns are 2 in portrait on "ltablet"
     * or "mtablet" and 1 on other portrait devices. In landscape they are 4 on "ltablet", 3 on
     * "mtablet" and 2 elsewhere. For example, landscape "ltablet" with 10 students fills rows 0
     * and 1 with slots 0–7, and row 2 gets slots 8 and 9.
     */
    public void layoutPhotoGrid() {
        int period = currentPeriod;
        String key = "studentNumber" + period;
        studentCount = prefs.getInt(key, 0);
        int rowCount;
        galleryLayout.removeAllViews();
        for (int m=0; m<8*15; m++) {
            rowLayouts[m].removeAllViews();
        }
        for (int m=0; m<maxStudents; m++) {
            photoSlots[m].removeAllViews();
        }

        // Portrait is taken as width less than height, using the size read in onCreate.
        if (screenWidth < screenHeight) {
            if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
                rowCount = studentCount / 2;
                for (int i = 0; i < rowCount; i ++) {
                    photoSlots[(i*2)].addView(photoFrames[i*2]);
                    photoSlots[(i*2) + 1].addView(photoFrames[(i*2) + 1]);
                    rowLayouts[i].addView(photoSlots[(i*2)]);
                    rowLayouts[i].addView(photoSlots[(i*2)+1]);

                    galleryLayout.addView(rowLayouts[i]);
                }
                rowCount = studentCount / 2;
                if (studentCount % 2 > 0) {
                    photoSlots[(rowCount*2)].addView(photoFrames[(rowCount*2)]);
                    rowLayouts[rowCount].addView(photoSlots[(rowCount*2)]);
                }
                // This row is added even when studentCount is even, in which case it holds no
                // slots.
                galleryLayout.addView(rowLayouts[rowCount]);
            }
            else {
                // One student per row, so student i uses rowLayouts[i].
                for (int i = 0; i < studentCount; i ++) {
                    photoSlots[i].addView(photoFrames[i]);
                    rowLayouts[i].addView(photoSlots[i]);
                    galleryLayout.addView(rowLayouts[i]);

                }
            }
        }

        else {
            if (deviceType.equals("ltablet")) {
                rowCount = studentCount / 4;
                for (int i = 0; i < rowCount; i ++) {
                    photoSlots[(i*4)].addView(photoFrames[(i*4)]);
                    photoSlots[(i*4+1)].addView(photoFrames[(i*4+1)]);
                    photoSlots[(i*4)+2].addView(photoFrames[(i*4)+2]);
                    photoSlots[(i*4)+3].addView(photoFrames[(i*4)+3]);
                    rowLayouts[i].addView(photoSlots[(i*4)]);
                    rowLayouts[i].addView(photoSlots[(i*4)+1]);
                    rowLayouts[i].addView(photoSlots[(i*4)+2]);
                    rowLayouts[i].addView(photoSlots[(i*4)+3]);

                    galleryLayout.addView(rowLayouts[i]);
                }
                rowCount = studentCount / 4;
                if (studentCount % 4 > 0) {
                    for (int n=0; n < studentCount % 4; n++) {
                        photoSlots[(rowCount*4)+n].addView(photoFrames[(rowCount*4)+n]);
                        rowLayouts[rowCount].addView(photoSlots[(rowCount*4)+n]);
                    }
                    galleryLayout.addView(rowLayouts[rowCount]);
                }
            }
            else if (deviceType.equals("mtablet")) {
                rowCount = studentCount / 3;
                for (int i = 0; i < rowCount; i ++) {
                    photoSlots[(i*3)].addView(photoFrames[(i*3)]);
                    photoSlots[(i*3+1)].addView(photoFrames[(i*3+1)]);
                    photoSlots[(i*3)+2].addView(photoFrames[(i*3)+2]);
                    rowLayouts[i].addView(photoSlots[(i*3)]);
                    rowLayouts[i].addView(photoSlots[(i*3)+1]);
                    rowLayouts[i].addView(photoSlots[(i*3)+2]);

                    galleryLayout.addView(rowLayouts[i]);
                }
                rowCount = studentCount / 3;
                if (studentCount % 3 > 0) {
                    for (int n=0; n < studentCount % 3; n++) {
                        photoSlots[(rowCount*3)+n].addView(photoFrames[(rowCount*3)+n]);
                        rowLayouts[rowCount].addView(photoSlots[(rowCount*3)+n]);
                    }
                    galleryLayout.addView(rowLayouts[rowCount]);
                }
            }
            else {
                rowCount = studentCount / 2;
                for (int i = 0; i < rowCount; i ++) {
                    photoSlots[(i*2)].addView(photoFrames[(i*2)]);
                    photoSlots[(i*2+1)].addView(photoFrames[(i*2)+1]);

                    rowLayouts[i].addView(photoSlots[(i*2)]);
                    rowLayouts[i].addView(photoSlots[(i*2)+1]);
                    galleryLayout.addView(rowLayouts[i]);
                }
                rowCount = studentCount / 2;
                if (studentCount % 2 > 0) {
                    photoSlots[(rowCount*2)].addView(photoFrames[(rowCount*2)]);
                    rowLayouts[rowCount].addView(photoSlots[(rowCount*2)]);
                    galleryLayout.addView(rowLayouts[rowCount]);
                }
            }
        }

    }




    /**
     * Greys every visible label, then colors and bolds the one for currentPeriod, which must be
     * below visibleClassCount because only those labels exist.
     */
    public void highlightSelectedClass() {
        for (int i = 0; i < visibleClassCount; i++) {
            classLabels[i].setTextColor(Color.rgb(150,150,150));
            classLabels[i].setTypeface(null, Typeface.NORMAL);
        }
        classLabels[currentPeriod].setTextColor(getResources().getColor(R.color.SelectedClass));
        classLabels[currentPeriod].setTypeface(null, Typeface.BOLD);
    }


    /**
     * Shown when storage permission is refused; the positive button opens this app's system
     * details screen with a hint toast, and Exit only dismisses.
     */
    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.PDFPermissionDenied))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        showToast(getString(R.string.TapOnPermissonsBox));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Explains why storage access is needed, then requests it with code 108, which
     * onRequestPermissionsResult handles.
     */
    public void showStoragePermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Alert))
                .setMessage(getString(R.string.ApproveStorageAccessPDF))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        ActivityCompat.requestPermissions(studentPhotos.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 108);
                    }
                })
                .setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }


    /**
     * Only currentPeriod is saved; everything else is rebuilt by onCreate from the intent and
     * preferences.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPeriod", currentPeriod);
    }


    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            currentPeriod = savedInstanceState.getInt("currentPeriod");
            layoutPhotoGrid();
            loadStudentPhotos();
            highlightSelectedClass();
            scrollToRow(currentPeriod);
            getActionBar().setTitle(classNames[currentPeriod] + " " + getString(R.string.StudentPhotoGalleryText));
        }
    }



    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("UserDB", prefsMode);

        Bundle classBundle = getIntent().getExtras();
        studentCount = classBundle.getInt("studentNumber");
        currentPeriod = classBundle.getInt("currentPeriod");
        tabletSpacing = classBundle.getDouble("tabletSpacing");
        scale = classBundle.getFloat("scale");
        fontSize = classBundle.getInt("fontSize");
        deviceType = classBundle.getString("deviceType");
        isLite = classBundle.getBoolean("lite") == true;



        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Portrait tablets get two columns at 40% of the width each; other portrait devices use
        // one wide photo at 70% of the width minus the inset.
        if (screenWidth < screenHeight) {
            if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) {
                columnWidth = (int) (screenWidth * .80 / 2 + .5);
                photoWidth = (int) (screenWidth * .80 / 2 - (20*scale) + .5);
                photoHeight = (int) (photoWidth * .66 + .5);
            } else {
                columnWidth = (int) (screenWidth * .80 + .5);
                photoWidth = (int) (screenWidth * .7 - (20*scale) + .5);
                photoHeight = (int) (photoWidth * .66 + .5);
            }
        } else {
            if (deviceType.equals("ltablet")) {
                columnWidth = (int) (screenWidth * .80 / 4 + .5);
                photoWidth = (int) (screenWidth * .80 / 4 - (20*scale) + .5);
                photoHeight = (int) (photoWidth * .66 + .5);
            } else if (deviceType.equals("mtablet")) {
                columnWidth = (int) (screenWidth * .80 / 3 + .5);
                photoWidth = (int) (screenWidth * .80 / 3 - (20*scale) + .5);
                photoHeight = (int) (photoWidth * .66 + .5);
            } else {
                columnWidth = (int) (screenWidth * .80 / 2 + .5);
                photoWidth = (int) (screenWidth * .80 / 2 - (20*scale) + .5);
                photoHeight = (int) (photoWidth * .66 + .5);
            }
        }


        // The root is horizontal: a white left panel with the scrolling class list, then the grey
        // scrolling gallery.
        galleryScrollView = new ScrollView(this);
        galleryScrollView.setBackgroundColor(Color.rgb(240, 240, 240));

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setBackgroundColor(Color.rgb(240, 240, 240));

        LinearLayout leftPanel = new LinearLayout(this);
        leftPanel.setBackgroundColor(Color.WHITE);
        leftPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        classListLayout = new LinearLayout(this);
        classListLayout.setOrientation(LinearLayout.VERTICAL);
        classScrollView = new ScrollView(this);
        classScrollView.addView(classListLayout);
        leftPanel.addView(classScrollView);


        galleryLayout = new LinearLayout(this);
        galleryLayout.setOrientation(LinearLayout.VERTICAL);
        galleryLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        galleryLayout.setBackgroundColor(Color.rgb(240, 240, 240));

        // The gallery takes 80% of the screen width, matching the 80% the photo sizes were based
        // on.
        int galleryWidth = (int) (screenWidth * .8 + .5);

        rootLayout.addView(leftPanel);
        galleryLayout.setLayoutParams(new LinearLayout.LayoutParams(galleryWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        galleryLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        rootLayout.addView(galleryScrollView);
        galleryScrollView.addView(galleryLayout);




        loadClassNames();

        // Labels take the other 20% of the width; the 70 * scale height must match the row height
        // used by scrollToRow.
        int classLabelWidth = (int) (screenWidth * .20 + .5);
        int classLabelHeight = (int) (scale * 70);

        if (isLite) {
            visibleClassCount = 1;
        } else {
                String key = "numberClassesVisible";
            visibleClassCount = prefs.getInt(key, 10);
        }

        int textTitleSize;
        if (deviceType.equals("phone") || deviceType.equals("stablet")) {
            textTitleSize = 12;
        }
        else {
            textTitleSize = 15;
        }
        // Labels exist only for indices below visibleClassCount, so the click listener only sees
        // ids 1000 to 1000 + visibleClassCount − 1.
        for (int i = 0; i < visibleClassCount; i++) {
            classLabels[i] = new TextView(this);
            classLabels[i].setId(1000 + i);
            classLabels[i].setWidth(classLabelWidth);
            classLabels[i].setHeight(classLabelHeight);
            classLabels[i].setTextSize(textTitleSize);
            classLabels[i].setGravity(Gravity.CENTER);
            classLabels[i].setText(classNames[i]);
            classLabels[i].setSingleLine(false);
            classLabels[i].setMaxLines(2);
            classLabels[i].setEllipsize(TextUtils.TruncateAt.END);
            classLabels[i].setOnClickListener(classClickListener);
            if (i >= visibleClassCount) {
                classLabels[i].setVisibility(View.GONE);
            }
            classListLayout.addView(classLabels[i]);
        }

        // Rows and slots are created once here and reused by every layoutPhotoGrid call.
        for (int m=0; m<8*15; m++) {
            rowLayouts[m] = new LinearLayout(this);

            rowLayouts[m].setOrientation(LinearLayout.HORIZONTAL);
            rowLayouts[m].setGravity(Gravity.CENTER_HORIZONTAL);
        }
        for (int m=0; m<maxStudents; m++) {
            photoSlots[m] = new LinearLayout(this);
            photoSlots[m].setPadding(8, 8, 8, 8);
            photoSlots[m].setOrientation(LinearLayout.VERTICAL);
        }


        // The name container is added after the image, so FrameLayout draws it on top; its bottom
        // gravity puts the name over the lower edge of the photo.
        for (int a = 0; a < maxStudents; a++) {
            nameContainers[a] = new LinearLayout(this);
            nameContainers[a].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            nameContainers[a].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            nameLabels[a] = new TextView(this);
            nameLabels[a].setTextColor(Color.rgb(235, 235, 235));

            // Labels are one line and exactly photoWidth wide, so the name spans the photo.
            nameLabels[a].setWidth(photoWidth);


            nameLabels[a].setTextSize(18);


            nameLabels[a].setSingleLine(true);
            nameLabels[a].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            nameContainers[a].addView(nameLabels[a]);
            photoFrames[a] = new FrameLayout(this);

            photoFrames[a].setBackgroundColor(Color.rgb(0,162,232));


            photoBackdrops[a] = new ImageView(this);
            photoImages[a] = new ImageView(this);


            photoFrames[a].addView(photoImages[a]);
            photoFrames[a].addView(nameContainers[a]);

        }

        // Order matters: layoutPhotoGrid sets studentCount from preferences, which
        // loadStudentPhotos then uses for its loop.
        layoutPhotoGrid();
        loadStudentPhotos();
        highlightSelectedClass();



        // The class list is scrolled later by a delayed post, after this view tree has been laid
        // out.
        setContentView(rootLayout);

        ActionBar actionBar = getActionBar();
        // The up arrow appears as the home item, which onOptionsItemSelected handles by finishing.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        scrollToRow(currentPeriod);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.menu_student_gallery, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.Quiz:
                // The quiz gets the current class, student count and display settings as extras.
                Intent quizIntent = new Intent(studentPhotos.this, NameQuiz.class);
                quizIntent.putExtra("tabletSpacing", tabletSpacing);
                quizIntent.putExtra("scale", scale);
                quizIntent.putExtra("lite", isLite);
                quizIntent.putExtra("fontSize", fontSize);
                quizIntent.putExtra("currentPeriod", currentPeriod);
                quizIntent.putExtra("studentNumber", studentCount);
                quizIntent.putExtra("orientation", orientation);

                startActivity(quizIntent);
                break;


            case R.id.PDF:
                // Below API 23 write access is granted at install time, so the export runs at
                // once. Otherwise it exports only if already granted, and if not, shows the
                // rationale or asks directly with code 108.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    exportPdf("view");
                } else {
                    int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                        exportPdf("view");
                    } else {
                        boolean permissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionRationale) {
                            showStoragePermissionRationale();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 108);
                        }
                    }
                }
                break;

        }



        return super.onOptionsItemSelected(item);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 108: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportPdf("view");
                } else {
                    showSettingsDialog();
                }
            }
            break;
        }
    }


    @Override
    public void onResume(){
        super.onResume();
        loadStudentPhotos();
    }


    /**
     * In lite mode switching classes only shows a limit toast. Otherwise the period comes from the
     * label id minus 1000, the refresh sequence runs and the title changes; unlike restore, the
     * class list is not scrolled.
     */
    View.OnClickListener classClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLite) {
                showToast(getString(R.string.FreeVersionLimit));
            } else {
                currentPeriod = v.getId() - 1000;
                layoutPhotoGrid();
                loadStudentPhotos();
                highlightSelectedClass();
                getActionBar().setTitle(classNames[currentPeriod] + " " + getString(R.string.StudentPhotoGalleryText));
            }

        }
    };



}
