package com.apps.ips.randomstudent2trial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Settings for picking a student: speech, speech rate, first name only, shake, reset list and the
 * message spoken after the name. Values are kept in the "UserDB" preferences with the
 * defaults that RandomStudent reads them with.
 */
public class SettingsRandom extends Activity {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    int prefsMode = Context.MODE_PRIVATE;
    float scale;
    String deviceType;
    int textSizeBase;
    int margins;
    int contentWidth;
    LinearLayout choicesLayout;
    EditText messageText;

    /**
     * The switches and the rate bar put their values as they change; this adds the message and
     * commits them all.
     */
    public void saveSettings() {
        editor.putString("defaultRandomStudentMessage", messageText.getText().toString());
        editor.commit();
    }

    // A row with a label on the left and the given control on the right.
    public void addRow(int labelId, View control) {
        LinearLayout rowLayout = new LinearLayout(this);
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER_VERTICAL);
        rowLayout.setPadding(0, margins, 0, margins);
        TextView labelText = new TextView(this);
        labelText.setText(getString(labelId));
        labelText.setTextColor(Color.rgb(60, 60, 60));
        labelText.setTextSize(textSizeBase + 4);
        labelText.setWidth(contentWidth * 3 / 5);
        labelText.setPadding(margins * 3, margins, margins, margins);
        rowLayout.addView(labelText);
        rowLayout.addView(control, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        choicesLayout.addView(rowLayout);
    }

    public void addSwitch(int labelId, final String key, boolean defaultValue) {
        Switch settingSwitch = new Switch(this);
        settingSwitch.setChecked(preferences.getBoolean(key, defaultValue));
        settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                editor.putBoolean(key, checked);
            }
        });
        addRow(labelId, settingSwitch);
    }

    public void onBackPressed() {
        saveSettings();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("UserDB", prefsMode);
        editor = preferences.edit();
        Bundle extras = getIntent().getExtras();
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        textSizeBase = 14;
        margins = (int) (5 * scale);

        ScrollView mainLayout = new ScrollView(this);
        mainLayout.setBackgroundColor(Color.rgb(236, 236, 236));
        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Full width on a portrait phone, 4/5 on a portrait tablet and 3/5 in landscape.
        if (size.x < size.y) {
            if (deviceType.equals("phone") || deviceType.equals("stablet")) { contentWidth = size.x; contentLayout.setPadding(margins, margins, margins, margins); }
            else { contentWidth = 4 * size.x / 5; contentLayout.setPadding(size.x / 10, margins, size.x / 10, margins); }
        } else { contentWidth = 3 * size.x / 5; contentLayout.setPadding(size.x / 5, margins, size.x / 5, margins); }

        choicesLayout = new LinearLayout(this);
        choicesLayout.setOrientation(LinearLayout.VERTICAL);
        choicesLayout.setBackgroundResource(R.drawable.background_white_square_with_shadow);

        TextView headerText = new TextView(this);
        headerText.setText(getString(R.string.RandomSettings));
        headerText.setTypeface(null, Typeface.BOLD);
        headerText.setTextColor(Color.rgb(30, 30, 30));
        headerText.setTextSize(textSizeBase + 8);
        headerText.setPadding(margins * 3, margins, margins, margins * 3);
        choicesLayout.addView(headerText);

        addSwitch(R.string.SpeakStudentName, "randomVoiceEnabled", true);
        // Speech rate from 0.5 to 2.0 in steps of 0.1; 1.0 is normal speed.
        SeekBar speedBar = new SeekBar(this);
        speedBar.setMax(15);
        speedBar.setProgress(Math.round(preferences.getFloat("ttsSpeed", 1.0f) * 10) - 5);
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { editor.putFloat("ttsSpeed", (progress + 5) / 10f); }
            public void onStartTrackingTouch(SeekBar seekBar) { }
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        addRow(R.string.SpeechRate, speedBar);
        addSwitch(R.string.SpeakFirstNameOnly, "speakFirstNameOnly", false);
        messageText = new EditText(this);
        messageText.setText(preferences.getString("defaultRandomStudentMessage", ""));
        addRow(R.string.RandomMessageLabel, messageText);
        addSwitch(R.string.ShakeToPick, "shakeEnabled", false);
        addSwitch(R.string.ResetListEnabled, "resetListEnabled", false);

        contentLayout.addView(choicesLayout);
        mainLayout.addView(contentLayout);
        setContentView(mainLayout);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(getString(R.string.RandomSettings));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                saveSettings();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
