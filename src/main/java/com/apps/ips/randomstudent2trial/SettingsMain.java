/*
 * Shows the top-level settings menu as four full-width rows, each of which opens another settings
 * screen. onCreate copies sizing, device, market and language values from the launching intent and
 * measures the display. Every row is built the same way: a fixed-height horizontal layout holds a
 * bordered inner layout, which holds a gray label. Each row's click listener starts its target
 * activity with some of those values as extras, and its touch listener paints a gray highlight
 * while the row is pressed. The rows are added to the screen in a different order from the one
 * they are built in.
 */
package com.apps.ips.randomstudent2trial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsMain extends Activity {

    double tabletSpacing;
    int textSize;
    float scale;
    /**
     * These are copied from the launching intent and passed on unchanged to the screens this menu
     * opens. market and defaultLanguage are null if the caller did not send them.
     */
    String deviceType, market, defaultLanguage;
    Display display;
    LinearLayout rootLayout;
    /**
     * Display size in pixels, filled in onCreate from Display.getSize.
     */
    int screenWidth, screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        tabletSpacing = extras.getDouble("tabletSpacing");
        scale = extras.getFloat("scale");
        deviceType = extras.getString("deviceType");
        // The text size is fixed at 14 whatever the device type, so every row label is 18 sp.
        textSize = 14;
        market = extras.getString("market");
        defaultLanguage = extras.getString("defaultLanguage");

        // Determine Screen Size
        Point size = new Point();
        display = getWindowManager().getDefaultDisplay();
        // getSize reports the app's usable display area in pixels, which can be smaller than the
        // physical screen.
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // the big layout
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        final int separatorWidth;
        // Half the width on phone and stablet, two fifths on ltablet, and 45% otherwise. A 1080 px
        // phone gives 540, a 1600 px ltablet gives 640, and a 1200 px tablet of another type gives
        // 540. deviceType must be present, since equals is called on it.
        if (deviceType.equals("phone")||deviceType.equals("stablet"))
        {
            separatorWidth = screenWidth / 2;
        }
        else if  (deviceType.equals("ltablet"))
        {
            // Multiplying before dividing keeps the fraction: 1600 * 2 / 5 is 640, while 1600 * (2
            // / 5) would be 0 in integer math.
            separatorWidth = screenWidth * 2 /5;
        }
        else
        {
            // The cast truncates toward zero, so 1001 * 0.45 = 450.45 becomes 450.
            separatorWidth = (int)(screenWidth * 0.45);
        }

        // margins
        int padding = (int)(5 * scale);

        //// General Settings Section
        final int menuItemHeight = (int)(60 * scale);
        // Layout Section 1
        final LinearLayout linearLayout1 = new LinearLayout(this);
        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout1.setGravity(Gravity.CENTER_VERTICAL);
        // The row spans the full width at a fixed height, so the inner layout's MATCH_PARENT
        // height fills exactly that height.
        linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,menuItemHeight));

        LinearLayout backgroundLayout = new LinearLayout(this);
        // The bottom-line drawable sits on the inner layout, so each row draws its own divider.
        backgroundLayout.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        backgroundLayout.setGravity(Gravity.CENTER_VERTICAL);
        backgroundLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Set the general settings label
        final TextView generalLabel = new TextView(this);
        generalLabel.setPadding(padding*3,0,padding,0);
        generalLabel.setTextSize(textSize + 4);
        generalLabel.setTextColor(Color.rgb(120, 120, 120));
        generalLabel.setText(getString(R.string.GeneralSettings));
        // Tapping this row opens SettingsGeneral. It is the only target that also gets
        // defaultLanguage, besides scale, deviceType, market and tabletSpacing.
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsMain.this,SettingsGeneral.class);
                intent.putExtra("scale",scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                intent.putExtra("tabletSpacing", tabletSpacing);
                intent.putExtra("defaultLanguage",defaultLanguage);
                startActivity(intent);
            }
        });
        // The row is gray while the finger is down or moving, and transparent on release, on
        // cancel or on anything else. Returning false lets the click listener still fire.
        linearLayout1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case (MotionEvent.ACTION_DOWN):
                        linearLayout1.setBackgroundColor(Color.rgb(220, 220, 220));
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        linearLayout1.setBackgroundColor(Color.rgb(220, 220, 220));
                        break;
                    case (MotionEvent.ACTION_CANCEL):
                        linearLayout1.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case (MotionEvent.ACTION_UP):
                        linearLayout1.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    default:
                        linearLayout1.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                return false;
            }
        });

        // The label goes into the bordered layout, which goes into the clickable row. Because
        // neither inner view takes clicks, a tap anywhere on the row reaches the row's listener.
        backgroundLayout.addView(generalLabel);
        linearLayout1.addView(backgroundLayout);

        //// Class Names Section
        // Layout Section 2 (the class names section)
        final LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,menuItemHeight));

        LinearLayout backgroundLayout2 = new LinearLayout(this);
        backgroundLayout2.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        backgroundLayout2.setGravity(Gravity.CENTER_VERTICAL);
        backgroundLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Set the class names label
        final TextView classNamesLabel = new TextView(this);
        classNamesLabel.setPadding(padding*3,0,padding,0);
        classNamesLabel.setTextSize(textSize + 4);
        classNamesLabel.setTextColor(Color.rgb(120,120,120));
        classNamesLabel.setText(getString(R.string.ClassNameHeader1));
        // SettingsClassNames gets the same extras as SettingsGeneral except defaultLanguage.
        linearLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsMain.this, SettingsClassNames.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                intent.putExtra("tabletSpacing", tabletSpacing);
                startActivity(intent);
            }
        });
        // Same pressed highlight as the general row, applied to this row.
        linearLayout2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case (MotionEvent.ACTION_DOWN):
                        linearLayout2.setBackgroundColor(Color.rgb(220, 220, 220));
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        linearLayout2.setBackgroundColor(Color.rgb(220, 220, 220));
                        break;
                    case (MotionEvent.ACTION_CANCEL):
                        linearLayout2.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case (MotionEvent.ACTION_UP):
                        linearLayout2.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    default:
                        linearLayout2.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                return false;
            }
        });

        // Add the elements together
        backgroundLayout2.addView(classNamesLabel);
        linearLayout2.addView(backgroundLayout2);

        //// Random Student Settings
        // Layout Section 3
        final LinearLayout linearLayout3 = new LinearLayout(this);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,menuItemHeight));

        LinearLayout backgroundLayout3 = new LinearLayout(this);
        backgroundLayout3.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        backgroundLayout3.setGravity(Gravity.CENTER_VERTICAL);
        backgroundLayout3.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Set the random settings label
        final TextView randomLabel = new TextView(this);
        randomLabel.setPadding(padding*3,0,padding,0);
        randomLabel.setTextSize(textSize + 4);
        randomLabel.setTextColor(Color.rgb(120, 120, 120));
        randomLabel.setText(getString(R.string.RandomSettings));
        // SettingsRandom receives only scale, deviceType and market; tabletSpacing is not sent.
        linearLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsMain.this, SettingsRandom.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                startActivity(intent);
            }
        });
        linearLayout3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case (MotionEvent.ACTION_DOWN):
                        linearLayout3.setBackgroundColor(Color.rgb(220, 220, 220));
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        linearLayout3.setBackgroundColor(Color.rgb(220, 220, 220));
                        break;
                    case (MotionEvent.ACTION_CANCEL):
                        linearLayout3.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case (MotionEvent.ACTION_UP):
                        linearLayout3.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    default:
                        linearLayout3.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                return false;
            }
        });
        backgroundLayout3.addView(randomLabel);
        linearLayout3.addView(backgroundLayout3);

        //// Import & Connect Section

        final LinearLayout linearLayout6 = new LinearLayout(this);
        linearLayout6.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout6.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout6.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,menuItemHeight));

        LinearLayout backgroundLayout6 = new LinearLayout(this);
        backgroundLayout6.setBackgroundResource(R.drawable.border_bottom_grayline_transparent);
        backgroundLayout6.setGravity(Gravity.CENTER_VERTICAL);
        backgroundLayout6.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Set the import label
        final TextView importLabel = new TextView(this);
        importLabel.setPadding(padding*3,0,padding,0);
        importLabel.setTextSize(textSize + 4);
        importLabel.setTextColor(Color.rgb(120, 120, 120));
        importLabel.setText(getString(R.string.ImportOptions));
        // SettingsImport receives scale, deviceType and market, which its onCreate uses for text
        // size and padding.
        linearLayout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsMain.this, SettingsImport.class);
                intent.putExtra("scale", scale);
                intent.putExtra("deviceType", deviceType);
                intent.putExtra("market", market);
                startActivity(intent);
            }
        });
        // Same pressed highlight as the other rows, applied to the import row.
        linearLayout6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case (MotionEvent.ACTION_DOWN):
                        linearLayout6.setBackgroundColor(Color.rgb(220, 220, 220));
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        linearLayout6.setBackgroundColor(Color.rgb(220, 220, 220));
                        break;
                    case (MotionEvent.ACTION_CANCEL):
                        linearLayout6.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case (MotionEvent.ACTION_UP):
                        linearLayout6.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    default:
                        linearLayout6.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                return false;
            }
        });
        backgroundLayout6.addView(importLabel);
        linearLayout6.addView(backgroundLayout6);







        //// Fill the rootLayout
        // The list of menu items
        LinearLayout layoutB = new LinearLayout(this);
        layoutB.setOrientation(LinearLayout.VERTICAL);
        // The rows appear in this order: class names, general, random, import. This differs from
        // the order they are built above.
        layoutB.addView(linearLayout2);
        layoutB.addView(linearLayout1);
        layoutB.addView(linearLayout3);
        layoutB.addView(linearLayout6);

        // fill the root layout
        rootLayout.addView(layoutB);

        // show the content view
        setContentView(rootLayout);

        // Set the ActionBar Title.
        ActionBar ab = getActionBar();
        // The up arrow sends android.R.id.home, which onOptionsItemSelected handles by finishing.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        ab.setTitle(getString(R.string.SettingsMenu));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Up closes the menu and returns to the screen that started it; super still runs
                // for every item.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
