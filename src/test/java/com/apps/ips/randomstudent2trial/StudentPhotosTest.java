/*
 * Covers the studentPhotos gallery and the NameQuiz it opens, using classes stored through
 * TestClasses and JPEG files written to the test's external storage. photo() writes First_Last.jpg
 * files where the app reads them, and openGallery() builds the gallery with the main screen's
 * extras. shown() tells which image a view holds from the bitmap description, because legacy
 * graphics keep no pixels. Each test has its own external folder, so the FileProvider cache is
 * cleared before every gallery is built.
 */
package com.apps.ips.randomstudent2trial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The photo gallery (studentPhotos) and its PDF; the name quiz it starts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)  // native graphics cannot decode a file without --add-opens java.base/java.io
public class StudentPhotosTest {

    /**
     * Read when the test instance is created, so it is that test's external storage folder.
     */
    private final File root = Environment.getExternalStorageDirectory();

    /** A photo as the main screen saves it; its size tells it apart (legacy graphics keep no pixels through a thumbnail, only a description). */
    private void photo(String fileName, int width, int height) throws Exception {
        // mkdirs does nothing when the folder already exists, so the helper can be called once for
        // each photo.
        new File(root, "RandomStudent2/Photos").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(root, "RandomStudent2/Photos/" + fileName))) {
            // The bitmap is blank; only its width and height, which appear in the decoded bitmap's
            // description, tell the photos apart.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static String shown(ImageView view) {
        // Expects the view to hold a BitmapDrawable; any other drawable makes the cast throw
        // ClassCastException.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getDescription();
    }

    /** Opens the gallery with the extras of the main screen's photos header button. */
    private studentPhotos openGallery(int studentCount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), studentPhotos.class)
                .putExtra("studentNumber", studentCount).putExtra("currentPeriod", 0).putExtra("tabletSpacing", 1.0)
                .putExtra("fontSize", 18).putExtra("scale", 1f).putExtra("lite", true)
                .putExtra("deviceType", "phone").putExtra("className", "Math 1/2");
        // Without this clear, the provider could keep the root of an earlier test's external
        // folder and build URIs under it.
        TestClasses.forgetFileProviderRoots();
        return Robolectric.buildActivity(studentPhotos.class, intent).setup().get();
    }

    @Test
    public void galleryShowsEachStudentsPhotoAndWritesItOverAsManyPagesAsNeeded() throws Exception {
        String[] students = new String[48];
        students[0] = "Ann Lee";
        // The colon in "O:Neil" is expected to become "-" in the file name, so this student's
        // photo is saved as Bob_O-Neil.jpg.
        students[1] = "Bob O:Neil";
        for (int i = 2; i < 48; i++) students[i] = "Kid" + i + " Last" + i;
        TestClasses.put(0, students);
        // "cn" holds the class names between a leading " ," and a trailing " ", and it names class
        // 0 "Math 1/2".
        TestClasses.prefs().edit().putString("cn", " ,Math 1/2,,,,,,,,,,,,,,,,,,,, ").commit();
        photo("Ann_Lee.jpg", 40, 30);
        photo("Bob_O-Neil.jpg", 30, 40);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        new File(root, "RandomStudent2/StudentGallery").mkdirs();

        studentPhotos gallery = openGallery(48);
        assertEquals("Bob O:Neil", gallery.nameLabels[1].getText().toString());
        assertTrue(shown(gallery.photoImages[0]).contains("40 x 30"));
        assertTrue(shown(gallery.photoImages[1]).contains("30 x 40"));
        // Student 2 has no photo, so the view shows the photo_template_hd2 placeholder instead.
        assertTrue(shown(gallery.photoImages[2]).contains("photo_template_hd2"));

        // PDF asks for storage (request 108); refused, it offers the app settings; granted, it writes and opens the PDF
        shadowOf(gallery).clickMenuItem(R.id.PDF);
        // The first PDF click only asks for storage permission, with request code 108.
        assertEquals(108, shadowOf(gallery).getLastRequestedPermission().requestCode);
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        gallery.onRequestPermissionsResult(108, write, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(gallery.getString(R.string.PDFPermissionDenied), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The permission is granted before the second result is delivered, so the application's
        // actual permission state matches that result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
        gallery.onRequestPermissionsResult(108, write, new int[]{PackageManager.PERMISSION_GRANTED});

        // The slash in "Math 1/2" becomes "-" in the file name. The PDF is read as ISO-8859-1 so
        // that each byte maps to one char.
        String pdf = new String(Files.readAllBytes(new File(root, "RandomStudent2/StudentGallery/StudentPhotos-Math 1-2.pdf").toPath()), "ISO-8859-1");
        // A split with limit -1 keeps trailing empty pieces, so its length is the number of
        // "/Subtype /Image" entries plus one, which gives 12 images.
        assertEquals(12 + 1, pdf.split("/Subtype /Image", -1).length);  // 48 students, 4 a row
        // 12 rows at 6 a page fill exactly 2 pages.
        assertTrue(pdf.contains("/Count 2"));  // 6 rows a page, no empty page after the last
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("com.apps.ips.randomstudent2trial.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/RandomStudent2/StudentGallery/StudentPhotos-Math 1-2.pdf"));
        // The flags of the view intent are exactly the read grant and nothing else.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
    }

    @Test
    public void quizShowsARandomPhotoRevealsTheNameAndMovesOnOrWarnsWithoutPhotos() throws Exception {
        // Cy Dee gets no photo, so the quiz may pick only Ann or Bob.
        TestClasses.put(0, "Ann Lee", "Bob Ray", "Cy Dee");
        photo("Ann_Lee.jpg", 40, 30);
        photo("Bob_Ray.jpg", 30, 40);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        studentPhotos gallery = openGallery(3);
        shadowOf(gallery).clickMenuItem(R.id.Quiz);
        // The quiz is started through the gallery's menu, and this intent is used again below for
        // a second launch.
        Intent quizIntent = shadowOf(gallery).getNextStartedActivity();

        NameQuiz quiz = Robolectric.buildActivity(NameQuiz.class, quizIntent).setup().get();
        // The name stays hidden until reveal is clicked.
        assertEquals("", quiz.nameText.getText().toString());
        quiz.revealButton.performClick();
        String first = quiz.nameText.getText().toString();
        // Either student may come first, and the photo shown must match the revealed name by its
        // size.
        assertTrue(shown(quiz.photoView).contains(first.equals("Ann Lee") ? "40 x 30" : "30 x 40"));
        quiz.nextButton.performClick();
        assertEquals("", quiz.nameText.getText().toString());
        quiz.revealButton.performClick();
        String second = quiz.nameText.getText().toString();
        assertEquals(first.equals("Ann Lee") ? "Bob Ray" : "Ann Lee", second);  // the other one with a photo, never Cy
        assertTrue(shown(quiz.photoView).contains(second.equals("Ann Lee") ? "40 x 30" : "30 x 40"));

        new File(root, "RandomStudent2/Photos/Ann_Lee.jpg").delete();
        new File(root, "RandomStudent2/Photos/Bob_Ray.jpg").delete();
        // With both photo files deleted, the same intent now opens a quiz that has no photo to
        // show.
        quiz = Robolectric.buildActivity(NameQuiz.class, quizIntent).setup().get();
        assertEquals(quiz.getString(R.string.NoPhotosWarning), quiz.explanationText.getText().toString());
        assertEquals(View.GONE, quiz.photoFrame.getVisibility());
        assertEquals(View.GONE, quiz.revealButton.getVisibility());
        assertEquals(View.GONE, quiz.nextButton.getVisibility());
    }
}
