/*
 * Builds, entirely in code, a scrollable list of app entries, each a tappable row with icon, title
 * and description, whose click opens that app's store page. The link form is chosen by the market
 * string from the launching intent's extras: one value sends a shop-details intent with a product
 * number, the others parse a store URI and start ACTION_VIEW, and for two entries the package also
 * depends on the UI language and API level. Screen orientation decides whether rows sit in one
 * column or are split across two half-width columns. Up navigation and back both finish the
 * activity.
 */
package com.apps.ips.randomstudent2trial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

// This activity lists other apps with links to their store pages.

public class OtherApps extends Activity {

	/**
	 * density converts the fixed padding units to pixels; the screen size picks the column layout.
	 */
	float density;
	int screenWidth, screenHeight;
	/**
	 * market is compared with fixed strings in every row's click listener to choose the link form.
	 */
	String market;
	boolean showTitleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// INITIAL VARIABLES
		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras, and market must be non-null because every
		// listener calls equals on it.
		market = extras.getString("market");
		showTitleBar = extras.getBoolean("titleBar");

		// SCREEN DENSITY FOR PADDING
		density = getResources().getDisplayMetrics().density;

		// DETERMINE DISPLAY SIZE			
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;		

		// CREATE MAIN BACKGROUND LAYOUT WITH SCROLLING
		ScrollView scrollview = new ScrollView(this);
		// Scrollbars stay visible so it is clear when the list extends below the screen.
		scrollview.setScrollbarFadingEnabled(false);
		scrollview.setBackgroundColor(Color.rgb(230, 230, 230));

		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.setBackgroundColor(Color.rgb(230, 230, 230));

		// LIGHT GRAY BEHIND EACH APP BUTTON
		LinearLayout listLayout = new LinearLayout(this);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setBackgroundColor(Color.rgb(230, 230, 230));

		// CREATE INDIVIDUAL VIEWS FOR DISPLAY BUTTONS
		LinearLayout[] mainLinear = new LinearLayout[6];
		LinearLayout[] vertLinear = new LinearLayout[6];
		TextView[] textViews = new TextView[6];
		TextView[] textViews2 = new TextView[6];
		ImageView[] icons = new ImageView[6];
		// Ten density-independent units in pixels; density 2.0 gives 20.
		int buffer = (int) (10 * density);

		// Each row shows its icon left of a column holding the title above the description; the
		// order of the addView calls sets that placement.
		for (int i=0;i<6;i++) {
			mainLinear[i] = new LinearLayout(this);
			mainLinear[i].setOrientation(LinearLayout.HORIZONTAL);
			mainLinear[i].setGravity(Gravity.CENTER_VERTICAL);
			mainLinear[i].setBackgroundResource(R.drawable.background_white_square_with_shadow);

			vertLinear[i] = new LinearLayout(this);
			vertLinear[i].setOrientation(LinearLayout.VERTICAL);
			vertLinear[i].setGravity(Gravity.CENTER_VERTICAL);

			textViews[i] = new TextView(this);
			textViews[i].setTextSize(20);		
			textViews2[i] = new TextView(this);
			textViews2[i].setTextSize(16);		
			textViews2[i].setPadding(buffer, buffer, buffer, buffer);

			icons[i] = new ImageView(this);

			mainLinear[i].addView(icons[i]);
			mainLinear[i].addView(vertLinear[i]);
			vertLinear[i].addView(textViews[i]);
			vertLinear[i].addView(textViews2[i]);			
		}

		// ------------------------------------------------------------------------
		// TEACHER AIDE
		// ------------------------------------------------------------------------	
		mainLinear[0].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (market.equals("Nook")) {
					// ----------------------
					// BARNES & NOBLE NOOK
					// ----------------------			
					Intent intent = new Intent();
					intent.setAction("com.bn.sdk.shop.details");
					intent.putExtra("product_details_ean", "2940147214893");				
					startActivity(intent);
				} else {
					String market_root_url = "";
					// A locale's string form begins with its language code, so the first two
					// characters give the language, e.g. en_US becomes en.
					String locale = getResources().getConfiguration().locale + "";
					locale = locale.substring(0,2);

					if (market.equals("Google")) {
						if (locale.equals("en") || locale.equals("es") || locale.equals("pt") ) {			
							// Only on API level 21 or newer, and only for en, es or pt, is the
							// first package linked; otherwise the second.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {		
								market_root_url = "market://details?id=com.apps.ips.teacheraidepro3";
							} else {
								market_root_url = "market://details?id=com.apps.ips.TeacherAideDemo2";
							}
						} else {
							market_root_url = "market://details?id=com.apps.ips.TeacherAideDemo2";
						}
					} else if (market.equals("Amazon")) {
						// This market applies the same language and API-level choice as the branch
						// above, using its own URI form.
						if (locale.equals("en") || locale.equals("es") || locale.equals("pt")) {			
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {		
								market_root_url = "amzn://apps/android?p=com.apps.ips.teacheraidepro3";
							} else {
								market_root_url = "amzn://apps/android?p=com.apps.ips.TeacherAideDemo2";
							}
						} else {
							market_root_url = "amzn://apps/android?p=com.apps.ips.TeacherAideDemo2";
						}
					} else if (market.equals("SS")) {
						// The third URI form links one package whatever the language or API level.
						market_root_url = "samsungapps://ProductDetail/com.apps.ips.TeacherAideDemo2";
					}			
					// ACTION_VIEW hands the URI to whichever installed app handles its scheme.
					Uri uri = Uri.parse(market_root_url);
					startActivity(new Intent(Intent.ACTION_VIEW,uri));
				}
			}
		});				

		// ------------------------------------------------------------------------
		// STUDENT LOGS
		// ------------------------------------------------------------------------	
		mainLinear[1].setOnClickListener(new OnClickListener() {
			// Row 1 has no language or API-level choice: each market maps to one fixed URI.
			public void onClick(View v) {
				if (market.equals("Nook")) {
					Intent intent = new Intent();
					intent.setAction("com.bn.sdk.shop.details");
					intent.putExtra("product_details_ean", "2940147168653");				
					startActivity(intent);
				} else {
					String market_root_url = "";
					if (market.equals("Google")) {
						market_root_url = "market://details?id=com.apps.ips.studentlogsdemo2";
					} else if (market.equals("Amazon")) {
						market_root_url = "amzn://apps/android?p=com.apps.ips.studentlogsdemo2";
					} else if (market.equals("SS")) { 
						market_root_url = "samsungapps://ProductDetail/com.apps.ips.studentlogsdemo2";
					}			
					Uri uri = Uri.parse(market_root_url);
					startActivity(new Intent(Intent.ACTION_VIEW,uri));
				}
			}
		});				

		// ------------------------------------------------------------------------
		// RUBRIC SCORER
		// ------------------------------------------------------------------------	
		mainLinear[2].setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (market.equals("Nook")) {
					// ----------------------
					// BARNES & NOBLE NOOK
					// ----------------------			
					Intent intent = new Intent();
					intent.setAction("com.bn.sdk.shop.details");
					intent.putExtra("product_details_ean", "2940147170557");				
					startActivity(intent);
				} else {
					String market_root_url = "";
					String locale = getResources().getConfiguration().locale + "";
					locale = locale.substring(0,2);

					if (market.equals("Google")) {
						// Only en or es qualifies here, not pt as in row 0; for example pt_BR on
						// API 21 gets the second package.
						if (locale.equals("en") || locale.equals("es")) {			
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {		
								market_root_url = "market://details?id=com.apps.ips.rubricscorer2";
							} else {
								market_root_url = "market://details?id=com.apps.ips.rubricscorer";
							}
						} else {
							market_root_url = "market://details?id=com.apps.ips.rubricscorer";
						}
					} else if (market.equals("Amazon")) {
						// The other two markets get one package whatever the language or API
						// level.
						market_root_url = "amzn://apps/android?p=com.apps.ips.rubricscorer";
					} else if (market.equals("SS")) {
						market_root_url = "samsungapps://ProductDetail/com.apps.ips.rubricscorer";
					}
					Uri uri = Uri.parse(market_root_url);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		});

		// ---------------------------------------------------------
		// NAMELEARNER BUTTON CLICK LISTENER
		// ---------------------------------------------------------
		mainLinear[3].setOnClickListener(new OnClickListener() {
			// Row 3 follows the same pattern as row 1, with one fixed URI per market.
			public void onClick(View v) {
				if (market.equals("Nook")) {
					Intent intent = new Intent();
					intent.setAction("com.bn.sdk.shop.details");
					intent.putExtra("product_details_ean", "2940147213902");				
					startActivity(intent);
				} else {
					String market_root_url = "";
					if (market.equals("Google")) {
						market_root_url = "market://details?id=com.apps.ips.NameLearnerDemo2";
					} else if (market.equals("Amazon")) {
						market_root_url = "amzn://apps/android?p=com.apps.ips.NameLearnerDemo2";
					} else if (market.equals("SS")) {
						market_root_url = "samsungapps://ProductDetail/com.apps.ips.NameLearnerDemo2";	
					}
					Uri uri = Uri.parse(market_root_url);
					startActivity(new Intent(Intent.ACTION_VIEW,uri));
				}
			}
		});

		// ---------------------------------------------------------
		// CLASS CALENDAR BUTTON CLICK LISTENER
		// ---------------------------------------------------------
		mainLinear[4].setOnClickListener(new OnClickListener() {
			// Row 4 likewise maps each market to one fixed link.
			public void onClick(View v) {		
				if (market.equals("Nook")) {
					Intent intent = new Intent();
					intent.setAction("com.bn.sdk.shop.details");
					intent.putExtra("product_details_ean", "2940147170557");				
					startActivity(intent);
				} else {
					String market_root_url = "";
					if (market.equals("Google")) {
						market_root_url = "market://details?id=com.apps.ips.classcalendar";
					} else if (market.equals("Amazon")) {
						market_root_url = "amzn://apps/android?p=com.apps.ips.classcalendar";
					} else if (market.equals("SS")) {
						market_root_url = "samsungapps://ProductDetail/com.apps.ips.classcalendar";
					}
					Uri uri = Uri.parse(market_root_url);
					startActivity(new Intent(Intent.ACTION_VIEW,uri));
				}
			}
		});

		// ---------------------------------------------------------
		// DAILY TASK TRACKER BUTTON CLICK LISTENER
		// ---------------------------------------------------------						
		mainLinear[5].setOnClickListener(new OnClickListener() {
			// Row 5 likewise maps each market to one fixed link.
			public void onClick(View v) {		
				if (market.equals("Nook")) {
					Intent intent = new Intent();
					intent.setAction("com.bn.sdk.shop.details");
					intent.putExtra("product_details_ean", "2940147170557");				
					startActivity(intent);
				} else {
					String market_root_url = "";
					if (market.equals("Google")) {
						market_root_url = "market://details?id=com.apps.ips.dailytasktracker2";
					} else if (market.equals("Amazon")) {
						market_root_url = "amzn://apps/android?p=com.apps.ips.dailytasktracker2";
					} else if (market.equals("SS")) {
						market_root_url = "samsungapps://ProductDetail/com.apps.ips.dailytasktracker2";
					}
					Uri uri = Uri.parse(market_root_url);
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		});	

		// EACH VIEW
		icons[0].setImageResource(R.drawable.icon_teacheraide);		
		// Two leading spaces separate each title from its icon.
		textViews[0].setText("  " + getString(R.string.TeacherAideLite));
		textViews2[0].setText(getString(R.string.TAdescription));

		icons[1].setImageResource(R.drawable.icon_studentlogs2);		
		textViews[1].setText("  " + getString(R.string.StudentLogsDemo));
		textViews2[1].setText(getString(R.string.SLdescription));

		icons[2].setImageResource(R.drawable.icon_rubricscorer);		
		textViews[2].setText("  " + getString(R.string.MenuRubricScorerFree));
		textViews2[2].setText(getString(R.string.RSdescription));

		icons[3].setImageResource(R.drawable.icon_namelearner);		
		textViews[3].setText("  " + getString(R.string.NameLearnerLite));
		textViews2[3].setText(getString(R.string.NLdescription));

		icons[4].setImageResource(R.drawable.icon_classcalendar);		
		textViews[4].setText("  " + getString(R.string.MenuClassCalendar));
		textViews2[4].setText(getString(R.string.CCdescription));			

		icons[5].setImageResource(R.drawable.icon_dailytasktracker2);		
		textViews[5].setText("  " + getString(R.string.MenuDailyTaskTracker2));
		textViews2[5].setText(getString(R.string.DTTdescription));				

		// FORMAT LAYOUT
		int extraSpace = (int) (10 * density);

		// In landscape the rows go into two columns, each half the screen width and padded by ten
		// density-scaled units.
		LinearLayout leftLinear = new LinearLayout(this);
		leftLinear.setOrientation(LinearLayout.VERTICAL);
		leftLinear.setLayoutParams(new LayoutParams((screenWidth/2), LayoutParams.MATCH_PARENT));
		leftLinear.setPadding(extraSpace, extraSpace, extraSpace, extraSpace);

		LinearLayout rightLinear = new LinearLayout(this);
		rightLinear.setOrientation(LinearLayout.VERTICAL);
		// The right column has doubled left and bottom padding, widening the gap between the two
		// columns.
		rightLinear.setPadding(extraSpace*2, extraSpace, extraSpace, extraSpace*2);
		rightLinear.setLayoutParams(new LayoutParams((screenWidth/2), LayoutParams.MATCH_PARENT));

		// INNER LAYOUT TO STRADDLE FOR TABLET MODE
		LinearLayout innerLayout = new LinearLayout(this);
		// The horizontal layout places the two columns side by side.
		innerLayout.setOrientation(LinearLayout.HORIZONTAL);

		innerLayout.addView(leftLinear);
		innerLayout.addView(rightLinear);

		// Portrait stacks the rows in one column; the two columns are built either way but
		// attached only in landscape.
		if (screenWidth < screenHeight) {
			// PHONE PORTRAIT LAYOUT
			listLayout.addView(mainLinear[0]);
			listLayout.addView(mainLinear[1]);
			listLayout.addView(mainLinear[2]);
			listLayout.addView(mainLinear[4]);
			listLayout.addView(mainLinear[5]);
		} else {
			// TABLET LAYOUT - STRADDLE DUE TO LARGE SCREEN
			leftLinear.addView(mainLinear[0]);
			leftLinear.addView(mainLinear[1]);
			leftLinear.addView(mainLinear[2]);			
			rightLinear.addView(mainLinear[4]);
			rightLinear.addView(mainLinear[5]);
			listLayout.addView(innerLayout);
		}

		// The list is centred horizontally by mainLayout's gravity.
		mainLayout.addView(listLayout);

		// ADD MAIN BACKGROUND TO SCROLLVIEW
		scrollview.addView(mainLayout);

		//ADD SCROLLVIEW TO MAIN CONTAINER
		this.setContentView(scrollview);	

		// SHOW UP NAVIGATION IN THE ACTION BAR
		ActionBar actionBar = getActionBar();
		// The up arrow arrives in onOptionsItemSelected as android.R.id.home, which finishes the
		// activity.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);



	}

	// ---------------------------------------------------------
	// INFLATE ACTION BAR
	// ---------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_blank, menu);
		return true;
	}

	// ---------------------------------------------------------
	// HANDLE ACTION BUTTON CLICKS
	// ---------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up navigation closes this screen and returns to the one that opened it.
		case android.R.id.home:
			finish();
			break;						
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// ---------------------------------------------------------
	// USE GENERIC TAP TO EXIT FOR BACK BUTTON
	// ---------------------------------------------------------
	public void onBackPressed() {
		// Back finishes directly rather than passing to the default handling.
		finish();
	}

}
