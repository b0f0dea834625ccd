/*
 * Runs a photo quiz over one class: it reads class labels and student name lists from the UserDB
 * shared preferences, keeps only students whose photo file exists on external storage, and shows
 * one of them at random with the name hidden until the reveal button is pressed. The left column
 * holds 20 class tabs whose view IDs encode their slot index; tapping one sets currentPeriod,
 * restyles the tabs, reloads that class and draws a new student. loadStudents fills both the name
 * arrays and the pool of students not yet shown, and showRandomStudent draws from that pool
 * without replacement, refilling it when it runs out. The starting class and display settings come
 * from the launching intent, and the selected class is carried across recreation through saved
 * instance state.
 */
package com.apps.ips.randomstudent2trial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.Random;

// This activity displays a random student photo from the selected class.
// When the reveal button is tapped, the student's name is displayed over the
// photo.

public class NameQuiz extends Activity implements OnClickListener{

	int currentPeriod,fontSize;
	int screenWidth,screenHeight;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * Capacity of all four name arrays; loadStudents writes entries from 0 up to the stored
	 * student count for the current class.
	 */
	int maxStudents = 225;
	String[] firstNames = new String[maxStudents];
	String[] lastNames = new String[maxStudents];
	/**
	 * Pool of students with photos not yet shown in this round; only indices below availableCount
	 * are live, and showRandomStudent removes each pick by shifting later entries down.
	 */
	String[] availableFirstNames = new String[maxStudents];
	String[] availableLastNames = new String[maxStudents];
	/**
	 * photoCount is how many students of the current class have a photo file; availableCount is
	 * how many of those remain unshown before the pool is refilled.
	 */
	int photoCount;
	int availableCount;
	double tabletSpacing;
	float scale;
	Button revealButton;
	TextView nameText;
	/**
	 * Side in pixels of the square thumbnail and width of the name strip, fixed once in onCreate
	 * from the screen size.
	 */
	int photoSize;
	String currentFirstName,currentLastName;
	LinearLayout classListLayout, detailsLayout;
	int visibleClassCount;
	String studentNames;
	Button nextButton;
	boolean liteMode,soundOn;
	MediaPlayer buzzerPlayer,applausePlayer;
	TextView explanationText;
	ImageView photoView;
	FrameLayout photoFrame;
	int prefsMode = Activity.MODE_PRIVATE;
	/**
	 * One tab view and one label per class slot; the loops in onCreate and loadClassNames index
	 * exactly these 20 slots.
	 */
	TextView[] classTabs = new TextView[20];
	String[] classNames = new String[20];

	// ---------------------------------------------------------
	// HANDLE CLASS BUTTONS
	// ---------------------------------------------------------	
	View.OnClickListener classTabClickListener = new View.OnClickListener() {
		// Each tab's ID is 1000 plus its slot, set in onCreate, so subtracting 1000 gives the
		// class index; for example the tab with ID 1003 selects class 3, whose students are read
		// from the keys names3 and studentNumber3.
		public void onClick(View v) {
			// RETURN DATABASE INDEX BASED ON BUTTON POSITION	
			currentPeriod = v.getId() - 1000;
			highlightSelectedClass();
			loadStudents();
			// With no photo files, the frame and both buttons are hidden and a warning replaces
			// the instructions, because showRandomStudent needs at least one student to draw from.
			if (photoCount > 0) {
				explanationText.setText(getString(R.string.QuizExplanation));
				revealButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				photoFrame.setVisibility(View.VISIBLE);
				showRandomStudent();
			} else {
				explanationText.setText(getString(R.string.NoPhotosWarning));
				photoFrame.setVisibility(View.GONE);
				revealButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// USE MUSIC VOLUME STREAM
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// PREFERENCES
		prefs = this.getSharedPreferences("UserDB",prefsMode);
		prefsEditor = prefs.edit();
		
		// LOAD SOUND EFFECTS
		buzzerPlayer = MediaPlayer.create(getApplicationContext(), R.raw.buzzer);
		applausePlayer = MediaPlayer.create(getApplicationContext(), R.raw.applause);

		// RETRIEVE SETTINGS PASSED FROM THE CALLING ACTIVITY
		Bundle extras = getIntent().getExtras();
		// These keys come from the launching intent; a key that is absent reads as 0, 0.0, null or
		// false.
		fontSize = extras.getInt("fontSize");
		currentPeriod = extras.getInt("currentPeriod");
		tabletSpacing = extras.getDouble("tabletSpacing");
		scale = extras.getFloat("scale");
		studentNames = extras.getString("studentNames");
		liteMode = extras.getBoolean("lite");
		
		// SHARED PREFERENCES
		soundOn = prefs.getBoolean("soundOn", true);

		// ------------------------------------
		// DISPLAY MAGIC NUMBERS
		// ------------------------------------		
		double classListProportion = 0.20;
		// The class tabs take 20% of the screen width and the quiz area the remaining 80%.
		double detailsProportion = 1 - classListProportion;

		// DETERMINE DISPLAY SIZE
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		
		// Portrait stacks photo and buttons in one column, so the photo gets 75% of the quiz-area
		// width; landscape puts the buttons beside it, so only 40%. Example: a 1000-pixel-wide
		// portrait screen gives 1000 × 0.8 × 0.75 = 600, a 1000-pixel-wide landscape screen gives
		// 320.
		if (screenWidth < screenHeight) {
			photoSize = (int) ((screenWidth * detailsProportion) * 0.75);
		} else {
			photoSize = (int) ((screenWidth * detailsProportion) * 0.40);
		}

		// -------------------------------------------
		// FORM THE LAYOUT
		// -------------------------------------------		
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setBackgroundColor(Color.rgb(240,240,240)); // LIGHT GRAY
		mainLayout.setOrientation(LinearLayout.HORIZONTAL);

		// ----------------------------------------------------
		// CREATE LAYOUT LEFT SIDE FOR CLASS LIST
		// ----------------------------------------------------
		LinearLayout list = new LinearLayout(this);
		list.setBackgroundColor(Color.WHITE);
		LayoutParams listParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		list.setLayoutParams(listParams);

		classListLayout = new LinearLayout(this);
		classListLayout.setOrientation(LinearLayout.VERTICAL);

		// IN CASE CLASS BUTTONS EXCEED THE AVAILABLE SPACE, ADD SCROLLVIEW
		ScrollView scrollView = new ScrollView(this);
		// The scroll view lets every visible tab be reached when their total height exceeds the
		// screen.
		scrollView.addView(classListLayout);			

		list.addView(scrollView);		

		// -------------------------------------------------------------------
		// CREATE LAYOUT RIGHT SIDE FOR STUDENT PHOTO, NAME, REVEAL BUTTON
		// -------------------------------------------------------------------
		detailsLayout = new LinearLayout(this);
		detailsLayout.setOrientation(LinearLayout.VERTICAL);
		detailsLayout.setBackgroundColor(Color.rgb(240, 240, 240));

		int detailsWidth = (int) (screenWidth * detailsProportion);

		// FINAL LAYOUT BUILD
		mainLayout.addView(list);
		LayoutParams detailsLayoutParams = new LayoutParams(detailsWidth,LinearLayout.LayoutParams.MATCH_PARENT);
		detailsLayout.setLayoutParams(detailsLayoutParams);
		detailsLayout.setGravity(Gravity.TOP);
		mainLayout.addView(detailsLayout);

		// ---------------------------------
		// BUILD SELECTABLE CLASS BUTTONS
		// ---------------------------------
		int buttonWidth = (int) ((screenWidth * classListProportion) + 0.5);
		// The width above adds 0.5 before the cast to round to the nearest pixel, e.g. 20% of 1366
		// is 273.2 and becomes 273; the height is 70 units scaled by the density factor from the
		// intent.
		int buttonHeight = (int) (70 * scale);
		// Labels must be loaded before the loop below puts them on the tabs.
		loadClassNames();

		// Lite mode shows only the first tab; otherwise the stored count, 10 when unset, decides
		// how many tabs are visible.
		if (liteMode) {
			visibleClassCount = 1;
		} else {
			visibleClassCount = prefs.getInt("numberClassesVisible", 10);
		}

		// All 20 tabs are built even when hidden, so any slot from 0 to 19 can be indexed as
		// currentPeriod.
		for (int i = 0; i < 20; i++) {
			classTabs[i] = new TextView(this);
			classTabs[i].setId(1000 + i);
			classTabs[i].setWidth(buttonWidth);
			classTabs[i].setHeight(buttonHeight);
			classTabs[i].setTextSize(15);
			classTabs[i].setGravity(Gravity.CENTER);
			classTabs[i].setText(classNames[i]);
			classTabs[i].setSingleLine(false);
			classTabs[i].setMaxLines(2);
			classTabs[i].setEllipsize(TextUtils.TruncateAt.END);
			classTabs[i].setOnClickListener(classTabClickListener);
			// Tabs at or past the visible count are GONE and take no space in the list.
			if (i >= visibleClassCount) {
				classTabs[i].setVisibility(View.GONE);
			}
			classListLayout.addView(classTabs[i]);
		}			

		// ---------------------------------
		// PHOTO, NAME, AND REVEAL BUTTON
		// ---------------------------------
		LinearLayout leftSide = new LinearLayout(this);
		leftSide.setOrientation(LinearLayout.VERTICAL);
		LinearLayout rightSide = new LinearLayout(this);
		rightSide.setOrientation(LinearLayout.VERTICAL);
		rightSide.setGravity(Gravity.CENTER_VERTICAL);
		
		LinearLayout inner = new LinearLayout(this);
		inner.setOrientation(LinearLayout.HORIZONTAL);
		inner.setGravity(Gravity.CENTER_VERTICAL);

		// INSTRUCTIONS
		int space = (int) (5 * scale);
		explanationText = new TextView(this);
		explanationText.setPadding(space * 2, space * 2, space * 2, space);
		explanationText.setText(getString(R.string.QuizExplanation));
		explanationText.setTextSize(fontSize+2);
		explanationText.setTextColor(Color.BLACK);

		// EMPTY SPACER VIEWS
		TextView leftPad = new TextView(this);
		leftPad.setText("");
		TextView rightPad = new TextView(this);
		rightPad.setText("");
		TextView space1 = new TextView(this);
		space1.setText("");

		// NAME BELOW THE PHOTO	
		LinearLayout nameLayout = new LinearLayout(this);
		// The name layout fills the frame and pins its text to the bottom centre, so the name lies
		// over the lower edge of the photo.
		nameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		nameLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		nameText = new TextView(this);
		nameText.setTextColor(Color.WHITE);
		nameText.setTextSize(fontSize+10);
		nameText.setWidth(photoSize);
		nameText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		nameText.setTypeface(null, Typeface.BOLD);
		nameText.setBackgroundColor(getResources().getColor(R.color.NameBackgroundColor));
		nameLayout.addView(nameText);

		// STUDENT PHOTO
		photoView = new ImageView(this);
		photoFrame = new FrameLayout(this);	
		
		// PHOTO FRAME BACKGROUND
		Drawable photoFrameDrawable = getResources().getDrawable(R.drawable.photo_background_hd_large);
		Bitmap photoFrameBitmap = ((BitmapDrawable) photoFrameDrawable).getBitmap();
		
		// FrameLayout draws later children on top, so adding the photo first keeps the name strip
		// above it.
		photoFrame.addView(photoView);
		photoFrame.addView(nameLayout);		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);		
		
		// NEXT BUTTON		
		nextButton = new Button(this);
		nextButton.setText(getString(R.string.Next));
		// Next clears the revealed name as well as drawing a new student, so each new photo starts
		// unnamed.
		nextButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showRandomStudent();
				nameText.setText("");
			}
		});

		// REVEAL BUTTON
		revealButton = new Button(this);
		revealButton.setText(getString(R.string.RevealName));
		// Shows the names as cleaned in showRandomStudent, so any character replaced for file
		// names appears as a hyphen.
		revealButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				nameText.setText(currentFirstName + " " + currentLastName);	
			} 
		});

		// FINAL LAYOUT BUILD
		leftSide.setLayoutParams(new LayoutParams((int) ((screenWidth * detailsProportion) / 2), LayoutParams.MATCH_PARENT));
		rightSide.setLayoutParams(new LayoutParams((int) ((screenWidth * detailsProportion) / 2), LayoutParams.MATCH_PARENT));

		// Portrait stacks instructions, photo and both buttons; landscape keeps the instructions
		// on top and places photo and buttons side by side.
		if (screenWidth < screenHeight) {
			detailsLayout.addView(explanationText);			
			detailsLayout.addView(photoFrame);
			detailsLayout.addView(revealButton);		
			detailsLayout.addView(nextButton);
		} else {	
			// 1/2 SCREEN FOR PHOTO OR NAME
			detailsLayout.addView(explanationText);
			leftSide.addView(space1);
			leftSide.addView(photoFrame);						
			rightSide.addView(revealButton);
			rightSide.addView(nextButton);
			inner.addView(leftSide);
			inner.addView(rightSide);
			detailsLayout.addView(inner);
		}

		// FETCH STUDENTS
		loadStudents();
		// currentPeriod from the intent must lie within 0 to 19 for its tab to be indexed here.
		highlightSelectedClass();

		// AVOID DETAILS DISPLAY IF NO PHOTOS EXIST
		if (photoCount > 0) {
			explanationText.setText(getString(R.string.QuizExplanation));
			revealButton.setVisibility(View.VISIBLE);
			photoFrame.setVisibility(View.VISIBLE);
			showRandomStudent();
		} else {
			explanationText.setText(getString(R.string.NoPhotosWarning));
			photoFrame.setVisibility(View.GONE);
			revealButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}

		// ADD TO CONTAINER AND DRAW
		setContentView(mainLayout);
		// The up arrow set here arrives in onOptionsItemSelected as android.R.id.home.
		ActionBar actionBar = getActionBar();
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

	// The sound effects loaded in onCreate are let go with the screen (create gives null when a
	// sound can't be loaded).
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (buzzerPlayer != null) buzzerPlayer.release();
		if (applausePlayer != null) applausePlayer.release();
	}

	// ---------------------------------------------------------
	// INITIALIZE PROPERTIES WHEN ORIENTATION CHANGES
	// ---------------------------------------------------------
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate on recreation, so the class and random pick made from the intent are
		// replaced: the saved class is restyled, its students reloaded and a new student drawn.
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			currentPeriod = savedInstanceState.getInt("currentPeriod");
			highlightSelectedClass();
			loadStudents();
			// AVOID OPENING NAME QUIZ IF NO PHOTOS EXIST
			if (photoCount > 0) {
				explanationText.setText(getString(R.string.QuizExplanation));
				revealButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				photoFrame.setVisibility(View.VISIBLE);
				showRandomStudent();
			} else {
				explanationText.setText(getString(R.string.NoPhotosWarning));
				photoFrame.setVisibility(View.GONE);
				revealButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
			}
		}
	}

	// ---------------------------------------------------------
	// SAVE DATA WHEN ORIENTATION CHANGES
	// ---------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the selected class is kept; the current student and the remaining pool are rebuilt
		// on restore.
		outState.putInt("currentPeriod", currentPeriod);
	}

	// ---------------------------------------------------------
	// HANDLE ACTION BUTTON CLICKS
	// ---------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation finishes the activity and returns to whatever started it.
		switch (item.getItemId()) {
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

	// ---------------------------------------------------------
	// LOAD CLASS NAMES FROM DATABASE
	// ---------------------------------------------------------
	void loadClassNames() {
		// The stored value is comma-separated with token 0 ignored; tokens 1 to 20 label tabs 0 to
		// 19. An empty token falls back to the ClassName string and the 1-based slot, so an empty
		// token 3 labels tab 2 with that string followed by 3.
		String classNamesRaw = prefs.getString("cn", " ,,,,,,,,,,,,,,,,,,,,, ");
		String[] classNamesSeparated = classNamesRaw.split(",");
		for (int i=0;i<20;i++) {
			if (classNamesSeparated[i+1].equals("")) {
				classNames[i] = getString(R.string.ClassName) + " " + (i+1);
			} else {
				classNames[i] = classNamesSeparated[i+1];
			}
		}
	}

	// ---------------------------------------------------------
	// REQUIRED BY THE CLICK LISTENER INTERFACE
	// ---------------------------------------------------------
	public void onClick(View v) {
	}

	// ---------------------------------------------------------
	// HIGHLIGHT SELECTED CLASS
	// ---------------------------------------------------------
	void highlightSelectedClass() {
		// Greys and unbolds tabs 0 up to the visible count, then colours and bolds the current
		// tab.
		for (int i=0;i < visibleClassCount;i++) {
			classTabs[i].setTextColor(Color.rgb(150,150,150)); // LIGHT GRAY
			classTabs[i].setTypeface(null, Typeface.NORMAL);
		}
		classTabs[currentPeriod].setTextColor(getResources().getColor(R.color.SelectedClass));
		classTabs[currentPeriod].setTypeface(null, Typeface.BOLD);
	}

	// ---------------------------------------------------------
	// LOAD CLASS LIST
	// ---------------------------------------------------------
	void loadStudents() {
		// Both keys end in the class index. The names string holds first/last pairs after an
		// ignored token 0, so student i uses tokens 2i+1 and 2i+2; student 2 reads tokens 5 and 6.
		// A missing count gives no students.
		String names = prefs.getString("names" + currentPeriod, "");
		String[] namesSeparated = names.split(",");
		int studentCount = prefs.getInt("studentNumber" + currentPeriod, 0);
		for (int i=0;i < studentCount;i++) {
			firstNames[i] = namesSeparated[(i*2)+1];
			lastNames[i] = namesSeparated[(i*2)+2];
		}

		// DETERMINE AVAILABLE STUDENTS BY CHECKING FOR THEIR PHOTOS
		photoCount = 0;
		// Photos are looked up under external storage as RandomStudent2/Photos/First_Last.jpg,
		// with backslash, slash, ?, :, quote, *, >, < and | in each name part replaced by a
		// hyphen.
		String path = Environment.getExternalStorageDirectory().toString();
		for (int i=0;i < studentCount;i++) {
			// DETERMINE FILE PATH
			firstNames[i] = namesSeparated[(i*2)+1];
			lastNames[i] = namesSeparated[(i*2)+2];

			String photoPath = path + "/RandomStudent2/Photos/" + firstNames[i].replaceAll("[\\\\/?:\"*><|]","-") + "_" + lastNames[i].replaceAll("[\\\\/?:\"*><|]","-")+".jpg";					
			File file = new File(photoPath);

			// Matching students are compacted to the front of the name arrays; photoCount never
			// exceeds i, so no entry still to be read is overwritten. The same entries seed the
			// available pool.
			if (file.exists()) {
				firstNames[photoCount] = firstNames[i];
				lastNames[photoCount] = lastNames[i];
				availableFirstNames[photoCount] = firstNames[photoCount];
				availableLastNames[photoCount] = lastNames[photoCount];
				photoCount++;
			}
		}			
		// Resetting availableCount refills the pool, starting a round that includes every student
		// with a photo.
		availableCount = photoCount;
	}

	// ---------------------------------------------------------
	// CHOOSE RANDOM STUDENT FROM REMAINING STUDENTS AND REMOVE
	// THEM FROM THE REMAINING LIST; RELOAD WHEN NONE ARE LEFT
	// ---------------------------------------------------------
	void showRandomStudent() {
		
		// An exhausted pool is refilled so the draw has entries; nextInt throws for a bound of 0,
		// which is why the callers check photoCount before showing a student.
		if (availableCount == 0) {
			loadStudents();
		}
		
		// ---------------------------------------------------------
		// RANDOM STUDENT THAT PREVENTS DUPLICATE SELECTIONS
		// ---------------------------------------------------------
		Random generator = new Random();
		// Drawing only from the remaining pool means no student repeats until everyone with a
		// photo has been shown once.
		int picked = generator.nextInt(availableCount);
		// The names are cleaned the same way as in loadStudents so the path built below matches
		// the file found there.
		currentFirstName = availableFirstNames[picked].replaceAll("[\\\\/?:\"*><|]","-");
		currentLastName = availableLastNames[picked].replaceAll("[\\\\/?:\"*><|]","-");

		// LOAD PHOTOS
		String path = Environment.getExternalStorageDirectory().toString();
		String photoPath = path + "/RandomStudent2/Photos/" + currentFirstName + "_" + currentLastName+".jpg";
		File file = new File(photoPath);

		// extractThumbnail scales and centre-crops the photo to a photoSize square; if the file is
		// gone, the previous image stays.
		if (file.exists()) {
			Drawable newPhoto = new BitmapDrawable(getResources(), photoPath);	
			Bitmap bitPhoto = ((BitmapDrawable) newPhoto).getBitmap();
			bitPhoto = ThumbnailUtils.extractThumbnail(bitPhoto, photoSize, photoSize);		
			photoView.setImageBitmap(bitPhoto);
		}

		// Removes the pick by shifting later entries down one; with 4 left and picked = 1, entries
		// 2 and 3 move to 1 and 2 and the count drops to 3.
		for (int i=picked;i<(availableCount-1);i++) {
			availableFirstNames[i] = availableFirstNames[i+1];
			availableLastNames[i] = availableLastNames[i+1];
		}
		availableCount--;
	}
}
