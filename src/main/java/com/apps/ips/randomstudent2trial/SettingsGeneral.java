/*
 * Shows the general settings screen: screen orientation, app language, response tracking and
 * first-name-first order, all kept in the "UserDB" preferences. onCreate reads the intent extras
 * and stored values, then builds the layout in code. Its size and padding depend on whether the
 * screen is taller than wide and on the device type. Orientation is stored immediately when picked
 * and applied in onStart. Language changes are stored and then the activity restarts itself so its
 * strings reload in the new locale. The switches only change fields, which saveSettings writes
 * when leaving by Back or by Up.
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
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Locale;

public class SettingsGeneral extends Activity {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    int prefsMode = Context.MODE_PRIVATE;
    float scale;
    /**
     * Multiplied with scale to size the orientation icon in applyOrientation.
     */
    double tabletSpacing;

    String orientation;
    String defaultLanguage;
    String language;
    /**
     * Stored as "trackResponses" and defaults to true when unset.
     */
    boolean trackResponses;
    boolean firstNameFirst;
    boolean languageChanged;
    /**
     * Set by any change of the tracking switch and stored as "restart". This activity itself only
     * writes it.
     */
    boolean restartNeeded;
    String deviceType;
    Button languageButton;
    /**
     * Labels use this value plus 4 and the header uses it plus 8.
     */
    int textSizeBase;
    int screenWidth; int screenHeight;
    String market;
    ImageView orientationIcon;

    /**
     * Writes name order, response tracking, restart flag, language and the language-changed
     * flag. Orientation is not written here because chooseOrientation stores it at once.
     */
    public void saveSettings () {
        editor.putBoolean("firstNameFirst", firstNameFirst);
        editor.putBoolean("trackResponses", trackResponses);
        editor.putBoolean ("restart", restartNeeded);
        editor.putString("language", language);
        editor.putBoolean ("changedLanguage", languageChanged);
        editor.commit();
    }

    public void chooseOrientation() {
        // This local editor shadows the field. It is captured by the dialog listener, which
        // commits each choice as soon as it is made.
        SharedPreferences.Editor editor = getSharedPreferences("UserDB", prefsMode).edit();
        final String[] items = new String[3];
        items[0] = getString(R.string.ForcePortrait);
        items[1] = getString(R.string.ForceLandscape);
        items[2] = getString(R.string.AnyOrientation);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectOrientation));
        builder.setItems(items, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
                // Each choice writes "portrait", "landscape" or "any", then applies it at once so
                // the icon and requested orientation update while the screen is open.
                if (which == 0) {orientation = "portrait"; editor.putString("orientation", orientation); editor.commit(); applyOrientation(); }
                if (which == 1) {orientation = "landscape"; editor.putString("orientation", orientation); editor.commit(); applyOrientation(); }
                if (which == 2) {orientation = "any"; editor.putString("orientation", orientation); editor.commit(); applyOrientation(); }
            }
        });
        AlertDialog orientationDialog = builder.show();
    }

    public void applyOrientation() {
        // The 0.5 rounds to the nearest pixel. For example, scale 2 and tabletSpacing 1.5 give
        // 90.5, which becomes 90.
        int dimension = (int)(30*scale*tabletSpacing + 0.5);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.any_orientation_tablet);
        // All three icons are scaled on each call, though only one is shown.
        Bitmap anyOrientationBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), dimension, dimension, true);
        iconDrawable = getResources().getDrawable(R.drawable.always_landscape_tablet);
        Bitmap alwaysLandscapeBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), dimension, dimension, true);
        iconDrawable = getResources().getDrawable(R.drawable.always_portrait_tablet);
        Bitmap alwaysPortraitBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) iconDrawable).getBitmap(), dimension, dimension, true);
        // Any stored value other than "portrait" or "landscape" falls through to the sensor-driven
        // orientation.
        if (orientation.equals("portrait")) { orientationIcon.setImageBitmap(alwaysPortraitBitmap); setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  }
        else if (orientation.equals("landscape")) {orientationIcon.setImageBitmap(alwaysLandscapeBitmap); setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  }
        else { orientationIcon.setImageBitmap(anyOrientationBitmap); setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);  }
    }

    public void chooseLanguage() {
        final String defaultSelection = getString(R.string.defaultLanguageOption);
        final String english = getString(R.string.English);
        final String french = getString(R.string.French);
        final String spanish = getString(R.string.Spanish);
        final String german = getString(R.string.German);
        final String portuguese = getString(R.string.Portuguese);
        final String russian = getString(R.string.Russian);
        final String italian = getString(R.string.Italian);
        // The order here is the order of the dialog rows. The listener matches the picked label
        // against these strings to find the language code.
        final CharSequence[] languageNames = {defaultSelection, english, french, spanish, german, portuguese, russian, italian};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SelectLanguageHeader));
        builder.setItems(languageNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (languageNames[item].equals(defaultSelection)) { languageButton.setText(defaultSelection); language = "default";}
                else if (languageNames[item].equals(english)) { languageButton.setText(english); language = "en";}
                else if (languageNames[item].equals(french)) { languageButton.setText(french); language = "fr";}
                else if (languageNames[item].equals(spanish)) { languageButton.setText(spanish); language = "es";}
                else if (languageNames[item].equals(german)) { languageButton.setText(german); language = "de";}
                else if (languageNames[item].equals(portuguese)) { languageButton.setText(portuguese); language = "pt";}
                else if (languageNames[item].equals(russian)) { languageButton.setText(russian); language = "ru";}
                else if (languageNames[item].equals(italian)) { languageButton.setText(italian); language = "it";}

                // A specific code becomes the process default locale and the base context's
                // configuration. "default" instead uses the defaultLanguage extra passed in by the
                // caller.
                if (!language.equals("default")) {
                    Locale locale = new Locale(language);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                }
            else {
                    Locale locale = new Locale(defaultLanguage);
                    Locale.setDefault(locale);
                    Configuration config = new Configuration();
                    config.locale = locale;
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                }
                // The flag is saved so that whatever reads "changedLanguage" can tell a new
                // language was chosen.
                languageChanged = true;
                saveSettings();
                // Finishing and restarting with the same intent rebuilds the whole layout under
                // the new locale; the same extras arrive again.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        });
        AlertDialog languageDialog = builder.create();
        languageDialog.show();
    }

    public void onBackPressed() {
        saveSettings();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    // Get the setup parameters
        preferences = getSharedPreferences("UserDB", prefsMode);
        editor = preferences.edit();
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Every extra read here is required: the layout and icon sizing use them directly.
        tabletSpacing = extras.getDouble("tabletSpacing");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        market = extras.getString("market");
        defaultLanguage = extras.getString("defaultLanguage");
        // These defaults apply when nothing is stored yet: portrait, default language, last name
        // first, tracking on and no restart.
        orientation = preferences.getString("orientation", "portrait");
        language = preferences.getString ("language", "default");
        firstNameFirst = preferences.getBoolean("firstNameFirst", false);
        trackResponses = preferences.getBoolean("trackResponses", true);
        restartNeeded = preferences.getBoolean("restart", false);
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        textSizeBase = 14;
        int contentWidth;
        // A phone or small tablet in portrait uses the full width. Larger portrait devices use 4/5
        // of it, and landscape uses 3/5. For example, a 1000-pixel landscape width gives 600, so
        // each label is 360 pixels wide.
        if (screenWidth < screenHeight) {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) { contentWidth = screenWidth; }
            else { contentWidth = 4 * screenWidth / 5; }
        } else { contentWidth = 3 * screenWidth / 5; }
        // The base margin is 5 times scale. The header and labels pad with multiples of it.
        int margins = (int) (5 * scale);

        ScrollView mainLayout = new ScrollView(this);
        mainLayout.setBackgroundColor(Color.rgb(236, 236, 236));
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding follows the same cases as contentWidth: wide sides on large portrait tablets,
        // small even margins on other portrait devices, and a fifth of the width on each side in
        // landscape.
        if (screenWidth < screenHeight) {
            if (deviceType.equals("ltablet") || deviceType.equals("mtablet")) { contentLayout.setPadding(screenWidth/10, margins, screenWidth/10, margins); }   // Wide margins on tablet portrait
            else { contentLayout.setPadding(margins, margins, margins, margins); }
        } else {contentLayout.setPadding(screenWidth/5, margins, screenWidth/5, margins); }     // Very wide margins in landscape

        LinearLayout choicesLayout = new LinearLayout(this);
        choicesLayout.setOrientation(LinearLayout.VERTICAL);
        choicesLayout.setBackgroundResource(R.drawable.background_white_square_with_shadow);

        TextView headerText = new TextView (this);
        headerText.setText(getString(R.string.GeneralSettings));
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setTextColor(Color.rgb(30, 30, 30));
        headerText.setTextSize(textSizeBase+8);
        headerText.setPadding(margins*3, margins, margins, margins*3);

    // Orientation: Create a horizontal layout with the descriptive text and an icon (visual feedback)
        LinearLayout orientationLayout = new LinearLayout(this);
        orientationLayout.setOrientation(LinearLayout.HORIZONTAL);
        orientationLayout.setPadding (0, margins, 0, margins);   // Only margins on top and bottom
        TextView orientationText = new TextView(this);
        orientationText.setText(getString(R.string.SetScreenText));
        orientationText.setTextColor(Color.rgb(60, 60, 60));
        orientationText.setWidth(contentWidth*3/5);
        orientationText.setTextSize(textSizeBase+4);
        orientationText.setGravity(Gravity.START);
        orientationText.setSingleLine(false);
        orientationText.setPadding (margins*3, margins, margins, margins);
        orientationIcon = new ImageView (this);
        orientationIcon.setPadding(0,5,0,5);
        // The icon starts without an image. applyOrientation sets it in onStart, after this
        // onCreate has made the view.
        orientationIcon.setOnClickListener(new View.OnClickListener() {public void onClick(View view) {chooseOrientation();} });
        orientationLayout.addView(orientationText);
        orientationLayout.addView(orientationIcon);

    // Language
        LinearLayout languageLayout = new LinearLayout(this);
        languageLayout.setOrientation(LinearLayout.HORIZONTAL);
        languageLayout.setPadding (0, margins, 0, margins);
        TextView languageLabel = new TextView(this);
        languageLabel.setText(getString(R.string.LanguageLabel));
        languageLabel.setTextSize(textSizeBase+4);
        languageLabel.setTextColor(Color.rgb(60, 60, 60));
        languageLabel.setWidth(contentWidth*3/5);
        languageLabel.setPadding (margins*3, margins, margins, margins);
        languageButton = new Button(this);
        languageButton.setTextSize(textSizeBase+4);
        languageButton.setOnClickListener(new View.OnClickListener() { public void onClick(View view) { chooseLanguage(); } });
        languageLayout.addView(languageLabel);
        languageLayout.addView(languageButton);
        // A stored code outside these cases leaves the button without text.
        switch (language) {
            case "default": languageButton.setText(getString(R.string.defaultLanguageOption)); break;
            case "en": languageButton.setText(getString(R.string.English)); break;
            case "fr": languageButton.setText(getString(R.string.French)); break;
            case "es": languageButton.setText(getString(R.string.Spanish)); break;
            case "de": languageButton.setText(getString(R.string.German)); break;
            case "pt": languageButton.setText(getString(R.string.Portuguese)); break;
            case "ru": languageButton.setText(getString(R.string.Russian)); break;
            case "it": languageButton.setText(getString(R.string.Italian)); break;
        }

    // Track Responses (start with the off/on switch)
        final Switch trackWhichStudentsCalledSwitch = new Switch(this);
        trackWhichStudentsCalledSwitch.setChecked(trackResponses);
        trackWhichStudentsCalledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged (CompoundButton button, boolean checked) {
                // Both branches set restartNeeded, so any flip of the switch is recorded as
                // needing a restart.
                if(checked) { trackResponses = true; restartNeeded = true; }
                else { trackResponses = false; restartNeeded = true; }
            }
        });
    // Now the TextView. Create a horizontal LinearLayout space holder so items are neatly centered and not too big
        LinearLayout trackResponsesLayout = new LinearLayout(this);
        trackResponsesLayout.setOrientation(LinearLayout.HORIZONTAL);
        trackResponsesLayout.setPadding(0, margins, 0, margins);
        TextView trackResponsesText = new TextView(this);
        trackResponsesText.setText(getString(R.string.TrackResponses));
        trackResponsesText.setTextColor(Color.rgb(60, 60, 60));
        trackResponsesText.setTextSize(textSizeBase+4);
        trackResponsesText.setWidth(contentWidth*3/5);
        trackResponsesText.setPadding(margins*3, margins, margins, margins);
        trackResponsesLayout.addView(trackResponsesText);
        trackResponsesLayout.addView(trackWhichStudentsCalledSwitch);

    // Name order setting - display first name first
        LinearLayout firstNameFirstLayout = new LinearLayout(this);
        firstNameFirstLayout.setOrientation(LinearLayout.HORIZONTAL);
        firstNameFirstLayout.setPadding (0, margins, 0, margins);   // Only margins on top and bottom
        TextView firstNameFirstText = new TextView(this);
        firstNameFirstText.setText(getString(R.string.DisplayFirstNameFirst));
        firstNameFirstText.setTextColor(Color.rgb(60, 60, 60));
        firstNameFirstText.setTextSize(textSizeBase+4);
        firstNameFirstText.setWidth(contentWidth*3/5);
        firstNameFirstText.setPadding(margins*3, margins, margins, margins);
        final Switch firstNameFirstSwitch = new Switch(this);
        firstNameFirstSwitch.setChecked(firstNameFirst);
        firstNameFirstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged (CompoundButton button, boolean checked) {
                if(checked) { firstNameFirst = true; }
                else { firstNameFirst = false; }
            }
        });
        firstNameFirstLayout.addView(firstNameFirstText);
        firstNameFirstLayout.addView(firstNameFirstSwitch);

        // Create a scaled horizontal rule - needs to be implemented within a LinearLayout
        TextView textViewSpacer = new TextView(this);
        textViewSpacer.setText(" ");
        LinearLayout horizontalRuleLayout = new LinearLayout(this);
        horizontalRuleLayout.setOrientation(LinearLayout.VERTICAL);
        horizontalRuleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT ));
        horizontalRuleLayout.setPadding(margins, margins, margins, margins);
        LinearLayout secondRuleLayout = new LinearLayout(this);
        secondRuleLayout.setOrientation(LinearLayout.VERTICAL);
        secondRuleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.MATCH_PARENT ));
        secondRuleLayout.setPadding(margins, margins, margins, margins);

        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);


        choicesLayout.addView(headerText);

        choicesLayout.addView(orientationLayout);
        // The language row is left out when the market extra is "SS". Its views are still built
        // above.
        if (!market.equals("SS")) { choicesLayout.addView(languageLayout); }

        choicesLayout.addView(trackResponsesLayout);
        choicesLayout.addView(firstNameFirstLayout);

        contentLayout.addView(choicesLayout);
        mainLayout.addView(contentLayout);

        setContentView(mainLayout);
        // Put a bar at the top with the name of the activity and an Up navigation arrow
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getString(R.string.GeneralSettings));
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
                // Up saves just as Back does. An orientation choice is already stored.
                saveSettings();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate has made orientationIcon. It runs again each time the activity
        // becomes visible, so the stored orientation is reapplied.
        applyOrientation();
    }
}
