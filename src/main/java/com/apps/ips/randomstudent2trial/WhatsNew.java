/*
 * Builds in code a scrollable screen holding a bordered box of up to six bulleted text rows taken
 * from string resources. onCreate reads the lite flag, device type and run number from the
 * launching intent's extras, sizes the box from the display and hides the rows it has no text for.
 * A lite first run shows only the startup message row. The action bar's up button and the Exit
 * menu item both finish the activity.
 */
package com.apps.ips.randomstudent2trial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class WhatsNew extends Activity {

	SharedPreferences prefs;
	String deviceType;
	int screenWidth, screenHeight, firstRunNumber;
	boolean isLite;
	int mode = Activity.MODE_PRIVATE;

	/**
	 * Sizes the three parallel arrays, where row i holds bullets[i] then lines[i]; the fill code
	 * below indexes rows 0 to 5 directly, so a smaller count would throw.
	 */
	int lineCount = 6;
	LinearLayout [] rows = new LinearLayout[lineCount];
	TextView [] bullets = new TextView[lineCount];
	TextView [] lines = new TextView[lineCount];

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	

		prefs = getSharedPreferences("UserDB", mode);

		// These extras are required: with no extras Bundle the next line throws, and deviceType
		// must be non-null for the equals checks below.
		Bundle extras = getIntent().getExtras();

		isLite = extras.getBoolean("lite");
		deviceType = extras.getString("deviceType");
		firstRunNumber = extras.getInt("firstRunNumber");

		Point size = new Point();

		getWindowManager().getDefaultDisplay().getSize(size);

		screenWidth = size.x;
		screenHeight = size.y;
		
		int minLinearLayoutWidth = 0;

		// Portrait uses 90% of the width and landscape two thirds, multiplying before dividing to
		// keep precision: 1080x1920 gives 972 px, 1920x1080 gives 1280 px.
		if (screenWidth<screenHeight) {
			minLinearLayoutWidth = (int) (screenWidth*0.9);
		} else {
			minLinearLayoutWidth = screenWidth*2/3;
		}

		TextView header = new TextView(this);

		header.setTextSize(20);
		header.setTypeface(null, Typeface.BOLD);
		header.setText(getString(R.string.WhatsNewHeader)+"\n\n");

		ScrollView sv = new ScrollView(this);

		LinearLayout container = new LinearLayout(this);

		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.TOP|Gravity.CENTER);

		LinearLayout whatsNewBox = new LinearLayout(this);

		whatsNewBox.setOrientation(LinearLayout.VERTICAL);
		whatsNewBox.setGravity(Gravity.CENTER);
		whatsNewBox.setBackgroundResource(R.drawable.background_greyborder_with_whitecenter_corners);
		whatsNewBox.setLayoutParams(new LinearLayout.LayoutParams(minLinearLayoutWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

		int textSize = 16;

		// Only "phone" and "stablet" get 16 sp; any other type gets 20 sp.
		if (deviceType.equals("phone") || deviceType.equals("stablet")) {
			textSize = 16;
		} else {
			textSize = 20;
		}

		// Every row starts visible; the branches below either set its text or mark it GONE so that
		// it takes no space.
		for (int i=0; i<lineCount; i++) {

			rows[i] = new LinearLayout(this);
			rows[i].setOrientation(LinearLayout.HORIZONTAL);
			rows[i].setGravity(Gravity.TOP | Gravity.START);

			bullets[i] = new TextView(this);
			bullets[i].setTextSize(textSize);
			bullets[i].setText(" • ");

			lines[i] = new TextView(this);
			lines[i].setTextSize(textSize);

			rows[i].addView(bullets[i]);
			rows[i].addView(lines[i]);

			whatsNewBox.addView(rows[i]);

		}

		// A lite first run shows just the startup message in row 0 and hides rows 1 to 5.
		if (isLite && (firstRunNumber==1)) {

			lines[0].setText(getString(R.string.startupMessageLITE)+"\n");

			rows[1].setVisibility(View.GONE);
			rows[2].setVisibility(View.GONE);
			rows[3].setVisibility(View.GONE);
			rows[4].setVisibility(View.GONE);
			rows[5].setVisibility(View.GONE);

		} else {

			// An empty resource hides its row; the trailing newline adds a blank line of spacing
			// under each shown entry.
			if (!getString(R.string.WhatsNewLine1).equals("")) {
				lines[0].setText(getString(R.string.WhatsNewLine1)+"\n");			
			} else {
				rows[0].setVisibility(View.GONE);
			}

			if (!getString(R.string.WhatsNewLine2).equals("")) {
				lines[1].setText(getString(R.string.WhatsNewLine2)+"\n");
			} else {
				rows[1].setVisibility(View.GONE);
			}

			if (!getString(R.string.WhatsNewLine3).equals("")) {
				lines[2].setText(getString(R.string.WhatsNewLine3)+"\n");
			} else {
				rows[2].setVisibility(View.GONE);
			}

			if (!getString(R.string.WhatsNewLine4).equals("")) {
				lines[3].setText(getString(R.string.WhatsNewLine4)+"\n");
			} else {
				rows[3].setVisibility(View.GONE);
			}

			if (!getString(R.string.WhatsNewLine5).equals("")) {
				lines[4].setText(getString(R.string.WhatsNewLine5)+"\n");
			} else {
				rows[4].setVisibility(View.GONE);
			}

			if (!getString(R.string.WhatsNewLine6).equals("")) {
				lines[5].setText(getString(R.string.WhatsNewLine6)+"\n");
			} else {
				rows[5].setVisibility(View.GONE);
			}

		}

		// The container centers the fixed-width box horizontally, and the ScrollView wraps it as
		// its single child.
		container.addView(whatsNewBox);
		sv.addView(container);
		setContentView(sv);

		// The action bar is used without a null check, so the activity's theme must provide one.
		ActionBar ab = this.getActionBar();

		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(false);

		ab.setTitle(getString(R.string.WhatsNewHeader));

	}  

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu_blank; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_blank, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.Exit:
				finish();
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);

	}

}
