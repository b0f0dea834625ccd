/*
 * Edits up to 20 class names and the number of classes shown, all kept in the "UserDB"
 * preferences. loadClassNames splits the stored "cn" string into the classNames array. onCreate
 * builds one text field and delete icon per class, below a seek bar for the visible count.
 * saveClassNames rebuilds the string from the fields and stores it along with the count; it runs
 * when leaving by Back or by the Up arrow. A delete icon asks for confirmation and then removes
 * that class index's student data keys, but leaves the name field unchanged.
 */
package com.apps.ips.randomstudent2trial;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsClassNames extends Activity {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    int prefsMode = Context.MODE_PRIVATE;
    float scale;
    SeekBar classCountSeekBar;
    TextView visibleClassesLabel;
    int screenWidth;
    int screenHeight;
    int spacing;
    int currentYear;
    int currentTerm;
    int currentClass;  // Not used here
    String deviceType;
    /**
     * Index i holds class i+1. These are filled by loadClassNames before the fields are created
     * from them.
     */
    String[] classNames = new String[20];  // Max of 20 classes allowed
    EditText[] classNameFields = new EditText[20];
    ImageView[] deleteButtons = new ImageView[20];
    /**
     * Ranges from 1 to 20 through the seek bar; it is stored as "numberClassesVisible".
     */
    int visibleClasses;

    /**
     * Expects the layout written by saveClassNames: a placeholder, then 20 names, then a trailing
     * space, all comma-separated. That gives 22 parts, and parts[1] to parts[20] are the names.
     * The trailing space stops split from dropping empty names at the end.
     */
    public void loadClassNames() {
        String base = preferences.getString("cn", " ,,,,,,,,,,,,,,,,,,,,, ");
        String [] parts = base.split(",");   // The first part is a placeholder - then come 20 class names
        for (int i=0; i<20; i++) {   // For any savedNamePart which is blank, put in "Class Name #"
            // A blank stored name is replaced by the ClassName string plus its number. For
            // example, an empty third entry shows as that label followed by " 3".
            if (parts[i+1].equals("")) {classNames[i] = getString(R.string.ClassName) + " " + (i+1); }
            else {classNames[i] = parts[i+1];}
        }

    }

    /**
     * The removed keys all end in classIndex, so deleting class 0 removes "names0", "gender0" and
     * so on. Nothing is removed until the Delete button is pressed.
     */
    public void deleteClass(final int classIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String name = classNameFields[classIndex].getText().toString();
        builder.setTitle(name + " Alert");
        builder.setMessage("All student and data in this class will be deleted");
        builder.setPositiveButton(getString(R.string.Delete), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
                editor.remove("names" + classIndex);
                editor.remove("phoneticNames" + classIndex);
                editor.remove("gender" + classIndex);
                editor.remove("t" + classIndex);
                editor.remove("c" + classIndex);
                editor.remove("i" + classIndex);
                editor.remove("a" + classIndex);
                editor.remove("studentNumber" + classIndex);
                editor.remove("namesCalled" + classIndex);
                // The removals are committed at once, so they persist even if the user later
                // leaves without saving the names.
                editor.commit();
                // The field text is unchanged by the deletion, so the message still shows the
                // class name.
                showMessage("Alert", "All " + classNameFields[classIndex].getText().toString() + " data has been deleted");
                }
            });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
            // Do nothing but close the dialog
            }
        });
        AlertDialog dialog = builder.show();
    }

    public void showMessage(String title, String payload) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(payload);
        builder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
                // Do nothing but close the dialog
            }
        });

// Create the alert box
        AlertDialog alertDialog = builder.show();
    }

    /**
     * For example, the fields "Math", "Art" and eighteen empty ones produce " ,Math,Art," followed
     * by eighteen more commas and a trailing space. Empty fields are stored as empty and shown as
     * default labels on the next load.
     */
    public void saveClassNames () {

        editor.putInt ("numberClassesVisible", visibleClasses);
        String enteredClassName;
        String finalList = " ,";     // To store in the student database, start with a placeholder and then a comma

        for (int i=0; i<20; i++) {
            enteredClassName = classNameFields[i].getText().toString();
            // A comma inside a name would shift every later name by one field when loadClassNames
            // splits the string.
            enteredClassName = enteredClassName.replace(",", " ");  // Any commas will really gum up the works when split into fields
            finalList = finalList + enteredClassName + ",";
        }
        finalList = finalList + " ";    // Add a space at the end which becomes the last field when the list is split in fields on commas
        int thisClass = currentYear*100 + currentTerm;
        editor.putString("cn", finalList);
        editor.commit();
    }

    public void onBackPressed() {    // This happens when the phone BACK button is pressed
        saveClassNames();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        preferences = getSharedPreferences("UserDB", prefsMode);
        editor = preferences.edit();

    // Retrieve passed parameters
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // These values come from the starting intent's extras, which onCreate expects to be
        // present.
        scale = extras.getFloat("scale");
        currentYear = extras.getInt("currentYear");
        currentTerm = extras.getInt("currentTerm");
        currentClass = extras.getInt("currentClass");
        deviceType = extras.getString("deviceType");
        visibleClasses = preferences.getInt("numberClassesVisible", 10);

        // One spacing unit is 5 times scale, and padding below uses multiples of it.
        spacing = (int) (scale * 5.0f);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

    // Create the two basic layout elements
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        int maxWidth = 2*screenWidth/3;
        int sideBuffer, editTextWidth;
    // Choose buffers on sides depending on device type
        if (deviceType.equals("mtablet") || deviceType.equals("ltablet") ) {
            sideBuffer = screenWidth/5;
            editTextWidth = (int) (screenWidth*.9 - 2*sideBuffer);
        }
        else {
            sideBuffer = screenWidth/10;
            editTextWidth = (int) (screenWidth*.9 - 2*sideBuffer);
        }
        LinearLayout layout1 = new LinearLayout(this);
        layout1.setOrientation(LinearLayout.HORIZONTAL);
        layout1.setPadding(sideBuffer, spacing*3, sideBuffer, spacing*2);
        layout1.setGravity(Gravity.CENTER);
        visibleClassesLabel = new TextView(this);
        visibleClassesLabel.setTextSize(18);
        visibleClassesLabel.setText(visibleClasses + " visible classes");
        LinearLayout classCountSeekBarLayout = new LinearLayout(this);
        classCountSeekBarLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        classCountSeekBar = new SeekBar (this);
        // A maximum of 19 with progress = count - 1 maps the bar onto 1 to 20 classes.
        classCountSeekBar.setMax(19);
        classCountSeekBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        classCountSeekBar.setMinimumWidth(300);
        classCountSeekBar.setProgress(visibleClasses-1);
            classCountSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener () {
                public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
                    // Only the field and label change here. The count is persisted by
                    // saveClassNames.
                    visibleClasses = progress + 1;
                    visibleClassesLabel.setText(visibleClasses + " visible classes");
                }
                public void onStartTrackingTouch (SeekBar seekBar) {
                }
                public void onStopTrackingTouch (SeekBar seekBar) {
                }
            });
        layout1.addView(visibleClassesLabel);
        classCountSeekBarLayout.addView(classCountSeekBar);
        layout1.addView(classCountSeekBarLayout);

    // Retrieve class names. Note that the comma separated list starts with a placeholder, so index 0 of the split array is not a name
        loadClassNames();

    // Create layouts to hold fields and delete buttons
        LinearLayout editTextLayout = new LinearLayout (this);
        editTextLayout.setOrientation(LinearLayout.VERTICAL);
        editTextLayout.setPadding(sideBuffer, spacing, sideBuffer, spacing);
        LinearLayout [] lines = new LinearLayout[20];
        for (int i=0; i<20; i++) {
            lines[i] = new LinearLayout (this);
            lines[i].setOrientation(LinearLayout.HORIZONTAL);
            lines[i].setGravity(Gravity.CENTER);
            classNameFields[i] = new EditText (this);
            classNameFields[i].setHint(getString(R.string.ClassName) + " " + (i+1));
            classNameFields[i].setText(classNames[i]);
            classNameFields[i].setWidth(editTextWidth);
            classNameFields[i].setSingleLine(true);
            classNameFields[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            // The loop variable is copied to a final so each click listener deletes its own row's
            // class.
            final int index = i;
            deleteButtons[i] = new ImageView (this);
            deleteButtons[i].setImageResource(R.drawable.ic_action_delete);
            deleteButtons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    deleteClass(index);
                }
            });

            lines[i].addView(classNameFields[i]);
            lines[i].addView(deleteButtons[i]);
            editTextLayout.addView(lines[i]);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(editTextLayout);

        mainLayout.addView(layout1);
        mainLayout.addView(scrollView);
        setContentView(mainLayout);

   // Put a bar at the top with the name of the activity and an Up navigation arrow
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getString(R.string.ClassNameHeader1));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow saves the same way the Back button does before closing.
                saveClassNames();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
