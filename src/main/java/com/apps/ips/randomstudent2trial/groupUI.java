/*
 * Splits one class's roster into random groups, shows them as cards beside a column of class tabs,
 * and lets the user edit, call on and export those groups. loadGroupState reads the roster and
 * saved groups from shared preferences, stored as comma-joined strings, into fixed-size arrays.
 * Every change to the groups goes back through saveGroupState and is redrawn by refreshGroupViews,
 * so groupedStudents and groupSizes are the state most methods share. Grouped students are stored
 * back to back, each group taking the next groupSizes[i] rows, and every method that finds a
 * group's members sums the earlier sizes to get its start. Tapping a card opens showGroupActions,
 * the options menu drives regeneration, renaming, the student-inclusion toggle and PDF export, and
 * text-to-speech is created only after a voice-data check returns through onActivityResult.
 */
package com.apps.ips.randomstudent2trial;

import android.Manifest.permission;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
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
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.ips.pdfkit.PdfDocument;
import com.apps.ips.pdfkit.PdfPage;
import com.apps.ips.pdfkit.TableRow2;
import com.apps.ips.pdfkit.Table;
import com.apps.ips.pdfkit.Paragraph;
import com.apps.ips.pdfkit.TableCell;
import com.apps.ips.pdfkit.StandardFont;
import com.apps.ips.pdfkit.PdfFont;
import com.apps.ips.pdfkit.PageSize;
import com.pdfjet.Align;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Implements TextToSpeech.OnInitListener so the engine created in onActivityResult reports back to
 * onInit on this activity.
 */
@SuppressWarnings("deprecation")
public class groupUI extends Activity implements TextToSpeech.OnInitListener
{


	/**
	 * These bounds size every per-student and per-group array below; addGroup and regenerateGroups
	 * keep the number of groups at or below maxGroups.
	 */
	int maxStudents = 225;
	int maxGroups = 30;
	int prefsMode = Activity.MODE_PRIVATE;

	/**
	 * Both the roster and the saved groups live in the preference file named UserDB. prefsEditor
	 * is made once and reused, and each write is followed by commit so the value is stored before
	 * the next read.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	private TextToSpeech tts;


	/**
	 * Display size in pixels, read once in onCreate; portrait versus landscape is decided
	 * throughout by comparing these two values.
	 */
	int screenWidth, screenHeight;
	String deviceType;
	String selectionMode;
	boolean voiceEnabled, speakFirstNameOnly;
	boolean helpShowing;
	boolean includeAbsent;

	/**
	 * currentPeriod indexes the selected class and is appended to each preference key, so class
	 * 3's names are under names3. The counts tell how many leading rows of each array below are in
	 * use.
	 */
	int currentPeriod;
	int studentCount;
	int activeCount;
	int groupedCount;
	int unassignedCount;

	/**
	 * Phrase spoken after the name when a student is called; ttsSpeed is passed to setSpeechRate
	 * when the engine is created.
	 */
	String randomMessage;
	boolean liteMode;
	float ttsSpeed;

	/**
	 * scale comes from the launching intent and turns unit sizes into pixels. baseTextSize is 10
	 * on phones and small tablets and 14 otherwise, and the text sizes elsewhere are offsets from
	 * it.
	 */
	int baseTextSize;
	float scale;
	double tabletSpacing;

	//this includes all students in the class roster
	String allStudents[][] = new String[maxStudents][3];
	//this is only the active students (for this section) from the roster
	String activeStudents[][] = new String[maxStudents][3];
	//this is only the grouped students (for this class)
	String groupedStudents[][] = new String[maxStudents][2];
	/**
	 * Filled by computeUnassignedStudents each time a card's actions open; only the first
	 * unassignedCount rows are valid. allStudents and activeStudents keep first name, last name
	 * and phonetic name, while the two-column arrays keep only first and last name.
	 */
	String unassignedStudents[][] = new String[maxStudents][2];

	/**
	 * Set by the menu dialogs; regenerateGroups derives whichever of the two the user did not pick
	 * from the student count.
	 */
	int groupSizeSetting;
	int groupCountSetting;

	/**
	 * Only the first groupCount entries matter; entry i is how many consecutive rows of
	 * groupedStudents belong to group i.
	 */
	int groupSizes[] = new int[maxGroups];
	int groupCount;

	//this holds the class list and the group area side by side
	LinearLayout contentRow;
	//this is the view for the whole window that will hold each group
	LinearLayout groupsContainer;
	//this is the scroll view for the classes groups to scroll through
	ScrollView groupsScroll;
	//this is the linear layout that contains the class names
	LinearLayout classListLayout;
	/**
	 * rightPanel holds groupsScroll. tipOverlay is rebuilt on each showHelpOverlay call. bottomBar
	 * floats over contentRow in the root frame and holds addGroupButton.
	 */
	LinearLayout rightPanel;
	LinearLayout tipOverlay;
	FrameLayout addGroupButton;
	LinearLayout bottomBar;

	/**
	 * Scrolls the class tab column; scrollToClassTab moves it to the selected class.
	 */
	ScrollView classScroll;

	//this holds the number of choices for the group number generator
	final CharSequence[] groupNumberChoices = {"2","3","4","5","6","7","8","9","10"};
	/**
	 * Class tabs get ids of 1000 plus their index and group cards ids of 10 plus theirs, and the
	 * click listeners subtract these to recover the index. Row i of studentViews holds card i's
	 * name lines; a row grows past its first 20 entries in refreshGroupViews when needed.
	 */
	TextView[] classTabs = new TextView[maxStudents];
	String[] classNames = new String[30];
	/**
	 * classNames receives 20 loaded names and groupNames has 30 slots; an empty group name means a
	 * numbered default header is shown.
	 */
	String[] groupNames = new String[30];
	TextView[] groupHeaders = new TextView[maxGroups];
	LinearLayout[] groupCards = new LinearLayout[maxGroups];
	LinearLayout[] groupRows = new LinearLayout[maxGroups];
	TextView[][] studentViews = new TextView[maxGroups][maxStudents];
	/**
	 * Number of class tabs built in onCreate; forced to 1 in lite mode.
	 */
	int visibleClassCount = 1;

	//font objects

	PdfFont helveticaFont;
	/**
	 * Font for PDF text: exportGroupsPdf sets it to a bundled font for some locales and otherwise
	 * to helveticaFont.
	 */
	PdfFont activeFont;

	/**
	 * Pads every row shorter than the first row up to the first row's cell count. With a 3-cell
	 * first row and a later 1-cell row, two empty cells are added and the original cell gets
	 * colSpan 3, so the row still spans the full width. Rows longer than the first are left as
	 * they are.
	 */
	private void padShortRows(List <List <TableCell>> rows, PdfFont font)
	{
		//this function ensures that the table is the same size on all the data rows
		//fill in the gaps at the end of the shorter rows with empty cells and widen the last original cell of the row

		//the first row sets the full row size
		int fullRowSize = rows.get(0).size();

		//scan through data rows from top to bottom
		for(int i = 0; i < rows.size(); i++)
		{
			// nextAddedIndex is the row's original length, taken before padding changes size(), so
			// nextAddedIndex-1 later points at the last real cell.
			List <TableCell> refTableRow = rows.get(i);
			int nextAddedIndex = refTableRow.size();

			if(refTableRow.size()<fullRowSize)
			{
				//precisely add the amount of column spaces needed
				for(int ii = 0; ii<fullRowSize-nextAddedIndex; ii++)
				{
					refTableRow.add(new TableCell(font));
				}

				//the last original cell spans over the added cells
				refTableRow.get(nextAddedIndex-1).setColSpan(fullRowSize-nextAddedIndex+1);
			}
		}

	}
	private void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	/**
	 * Turns delimited text into table rows: each line becomes a row and each field a cell with 2
	 * points of padding on every side. Only "|" or a tab are accepted; any other delimiter throws
	 * on the first line. The final padShortRows call makes every row as wide as the first.
	 * exportGroupsPdf passes a group's header and name lines with "|", so each of those lines
	 * becomes a single-cell row.
	 */
	public List <List <TableCell>> parseRoster(String data, String delimit, final PdfFont font) throws Exception
	{
		InputStream is;
		String line;
		List <TableCell> rowCells;
        //create table structure as a nested array
		List <List<TableCell>> dataRows = new ArrayList <List <TableCell>>();
		int i = 0;
		int indx;

        is = new ByteArrayInputStream(data.getBytes());

        // The text is turned into bytes with the platform default charset and read back as UTF-8;
        // the two agree because Android's default charset is UTF-8.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

        while((line = reader.readLine()) != null)
		{
			rowCells = new ArrayList<TableCell>();

			if (delimit.equals("|"))
			{
				// The -1 limit keeps trailing empty fields, so "a|b|" gives three cells rather
				// than two and columns keep their positions.
				String[] tkns = line.split("\\|", -1);
				for (indx=0; indx<tkns.length; indx++)
				{
					TableCell c = new TableCell(font, tkns[indx].trim());
					c.setTopPadding(2);
					c.setLeftPadding(2);
					c.setBottomPadding(2);
					c.setRightPadding(2);
					rowCells.add(c);
				}
			}
			else if (delimit.equals("\t"))
			{
				String[] tkns = line.split("\t", -1);
				for (indx=0; indx<tkns.length; indx++)
				{
					TableCell c = new TableCell(font, tkns[indx].trim());
					c.setTopPadding(2);
					c.setLeftPadding(2);
					c.setBottomPadding(2);
					c.setRightPadding(2);
													
					rowCells.add(c);
				}	
			}
			else
			{
				throw new Exception("Only pipes and tabs can be used as delimiters");
			}

			dataRows.add(rowCells);
			++i;
        }

		reader.close();
		//the function run to fill in the gaps of the table
		padShortRows(dataRows, font);

		return dataRows;
	}

	/**
	 * Builds the whole screen in code. It reads the class index, scale, spacing, device type and
	 * lite flag from the launching intent, loads class names and saved groups, starts the
	 * voice-data check, then creates the class tab column and 30 card slots of 20 name lines each.
	 * Everything goes into a frame with the add button on top. Cards are placed into their rows
	 * later by refreshGroupViews, which onStart calls.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		//instance of the preference container
		prefs = getSharedPreferences("UserDB", prefsMode);
		prefsEditor = prefs.edit();

		// The launching intent supplies all five extras; deviceType is compared right away, so it
		// has to be present.
		Bundle extras = getIntent().getExtras();
		currentPeriod = extras.getInt("currentPeriod");
		scale = extras.getFloat("scale");
		tabletSpacing = extras.getDouble("tabletSpacing");
		deviceType = extras.getString("deviceType");
		liteMode = extras.getBoolean("lite");

		// The device types phone and stablet share the smaller text base; any other value,
		// including ltablet and mtablet, gets 14.
		if(deviceType.equals("phone") || deviceType.equals("stablet")){
			baseTextSize = 10;
		}
		else{
			baseTextSize = 14;
		}

		speakFirstNameOnly = prefs.getBoolean("speakFirstNameOnly", false);

		
		// getSize gives the usable display area in pixels, and it is read only here, so all later
		// layout math uses the size at creation.
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;

		//this populates the class names from the preferences
		loadClassNames();

		randomMessage = prefs.getString("defaultRandomStudentMessage", getString(R.string.DefaultRandomMessage));
		voiceEnabled = prefs.getBoolean("randomVoiceEnabled", true);
		includeAbsent = prefs.getBoolean("includeAbsentStudents", true);
		ttsSpeed = prefs.getFloat("ttsSpeed", 1);

		//checking the availability of the voice data
		Intent checkTTSIntent = new Intent();
		// Asks the speech engine whether voice data is installed. The answer comes back to
		// onActivityResult under request code 1200, which then creates tts. If no activity handles
		// the check, the exception is swallowed and tts stays null, so calling a student only
		// shows the card.
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		try
		{
			startActivityForResult(checkTTSIntent, 1200);
		}
		catch(ActivityNotFoundException err)
		{}

		// Has to run after prefs is set and before the views are built, since it fills groupNames,
		// groupSizes and the student arrays that the code below and onStart use.
		loadGroupState();
		
		if(liteMode){
			visibleClassCount = 1;
		}
		else{
			visibleClassCount = prefs.getInt("numberClassesVisible", 10);
		}

		//set up the scroll box
		groupsScroll = new ScrollView(this);
		//this needs to stay scrollable because there could be a lot of groups.


		//this is the left and right layout containers
		contentRow = new LinearLayout(this);
		contentRow.setOrientation(LinearLayout.HORIZONTAL);
		contentRow.setBackgroundColor(Color.rgb(240, 240, 240));
		contentRow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		//navigation panel will be wrapped in this container
		LinearLayout classListWrapper = new LinearLayout(this);
		classListWrapper.setBackgroundColor(Color.WHITE);
		classListWrapper.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		classListLayout = new LinearLayout(this);
		classListLayout.setOrientation(LinearLayout.VERTICAL);

		classScroll = new ScrollView(this);

		classScroll.addView(classListLayout);
		classListWrapper.addView(classScroll);

		//populate the right linear layout
		rightPanel = new LinearLayout(this);
		rightPanel.setOrientation(LinearLayout.VERTICAL);
		rightPanel.setBackgroundColor(Color.rgb(240, 240, 240));

		// The right panel takes 80% of the width and the class tab column 20% (navTextWidth
		// below); on a 1080-pixel-wide screen that is 864 and 216 pixels.
		int rightLayoutWidth = (int) (0.8*screenWidth + 0.5); //+0.5 to round average number to integer

		//load all into a main toplevel container
		contentRow.addView(classListWrapper);
		rightPanel.setLayoutParams(new LayoutParams(rightLayoutWidth, LayoutParams.WRAP_CONTENT));
		rightPanel.setGravity(Gravity.CENTER);
		contentRow.addView(rightPanel);
		//add the group scroll view
		rightPanel.addView(groupsScroll);

		//generate the group container
		groupsContainer = new LinearLayout(this);
		groupsContainer.setOrientation(LinearLayout.VERTICAL);

		groupsScroll.addView(groupsContainer);


		int navTextWidth = (int) (.2*screenWidth + 0.5);
		// A tab is 70 scaled units tall; scrollToClassTab computes offsets with the same 70*scale,
		// so the two values have to change together.
		int navTextHeight = (int) (70*scale);
		
		for(int i = 0; i < visibleClassCount; i++)
		{
			//creates the navigation menu for the different classes
			classTabs[i] = new TextView(this);
			// classTabClickListener turns this id back into the class index as getId()-1000.
			classTabs[i].setId(i + 1000);
			//adjust these based on DP
			classTabs[i].setWidth(navTextWidth);
			classTabs[i].setHeight(navTextHeight);
			classTabs[i].setTextSize(15);
			classTabs[i].setGravity(Gravity.CENTER);
			classTabs[i].setText(classNames[i]);
			classTabs[i].setSingleLine(false);
			classTabs[i].setMaxLines(2);
			classTabs[i].setEllipsize(TruncateAt.END);
			classTabs[i].setOnClickListener(classTabClickListener);
			if(i >= visibleClassCount) classTabs[i].setVisibility(View.GONE);
			classListLayout.addView(classTabs[i]);
		}

		//this is used to make some spaces in the grid
		int rowSidePadding = (int) (4*scale);
		int innerPadding = (int) (4*scale);

		int cardWidth;	//this a simpler approach to determine cardLayout size
		// Card width matches the column counts in refreshGroupViews: 3 or 2 columns in portrait
		// and 5 or 3 in landscape, each dividing the 80% right panel. A 1080-pixel-wide phone in
		// portrait gets 864/2-10 = 422 pixels per card.
		if(screenHeight > screenWidth)	//portrait mode
		{
			//general resoution of the screen minus side nav * 1/3 or 1/2
			if(deviceType.equals("ltablet")){
				cardWidth = (int)((screenWidth * 0.8)/3);

			}
			else{
				cardWidth = (int)((screenWidth * 0.8)/2-10);
			}

		}
		else
		{
			if(deviceType.equals("ltablet")){
				cardWidth = (int)((screenWidth * 0.80)/5);

			}
			else{
				cardWidth = (int)((screenWidth * 0.80)/3);
			}
		}
		//generate the table completely IN JAVA, not XML
		for(int i = 0; i < maxGroups; i++)
		{
			//each row holds several group cards
			groupRows[i] = new LinearLayout(this);
			// One row is built for every group slot, so whichever row index i/numCols that
			// refreshGroupViews picks already exists.
			groupRows[i].setOrientation(LinearLayout.HORIZONTAL);
			groupRows[i].setPadding(rowSidePadding, innerPadding, rowSidePadding, 0);
			groupsContainer.addView(groupRows[i]);

			groupHeaders[i] = new TextView(this);
			groupHeaders[i].setGravity(Gravity.CENTER);
			groupHeaders[i].setTextColor(Color.rgb(30, 30, 30));
			groupHeaders[i].setEllipsize(TruncateAt.END);
			groupHeaders[i].setTextSize(baseTextSize+7);

			groupCards[i] = new LinearLayout(this);
			groupCards[i].setOrientation(LinearLayout.VERTICAL);
			groupCards[i].setBackgroundResource(R.drawable.background_greyborder_with_whitecenter_corners);
			// The card's click listener decodes this id as the group index, getId()-10.
			groupCards[i].setId(i+10);

			groupCards[i].setLayoutParams(new ViewGroup.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT));

			groupCards[i].setLayoutParams(new ViewGroup.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT));

			groupCards[i].setOnClickListener(new LinearLayout.OnClickListener()
				{
					public void onClick(View v)
					{
				  		showGroupActions(v.getId() - 10);
					}
				});
			//this seciton is adjust the color of the background of the card when users touches
			final int groupCopy = i;
			// Turns the card grey while pressed and back to white on release, cancel or any other
			// event. Returning false leaves the event unconsumed, so the click listener above
			// still fires. groupCopy gives the inner class a final copy of the loop index.
			groupCards[i].setOnTouchListener(new LinearLayout.OnTouchListener()
			{
				public boolean onTouch(final View v, final MotionEvent e)
				{
					switch (e.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							groupCards[groupCopy].setBackgroundResource(R.drawable.background_greyborder_with_greycenter_corners);
							break;
						case MotionEvent.ACTION_UP:
							groupCards[groupCopy].setBackgroundResource(R.drawable.background_greyborder_with_whitecenter_corners);
							break;
						case MotionEvent.ACTION_CANCEL:
							groupCards[groupCopy].setBackgroundResource(R.drawable.background_greyborder_with_whitecenter_corners);
							break;
						default:
							groupCards[groupCopy].setBackgroundResource(R.drawable.background_greyborder_with_whitecenter_corners);
							break;
					}
					return false;

				}
			});

			groupCards[i].addView(groupHeaders[i]);

			// Each card starts with 20 name rows; refreshGroupViews adds rows for a larger group and
			// shows only as many as the group holds.
			for(int gc = 0; gc < 20; gc++)
			{
				// These lines start hidden, and refreshGroupViews shows only the first
				// groupSizes[i] of them; the same styling is repeated there for any line it
				// creates.
				studentViews[i][gc] = new TextView(this);
				studentViews[i][gc].setSingleLine(true);
				studentViews[i][gc].setEllipsize(TruncateAt.END);
				studentViews[i][gc].setTextSize(baseTextSize+5);
				studentViews[i][gc].setPadding(innerPadding, 0, innerPadding, 0);
				studentViews[i][gc].setTextColor(Color.rgb(80, 80, 80));
				groupCards[i].addView(studentViews[i][gc]);
			}
		}

		//this creates the add button in the bottom right corner
		int buttonSize = (int)(50*scale);
		int addButtonHeight = (int)(53*scale);
		// dimensions below is for the space arround the add button
		int globalPaddingSize = (int)(5*scale);
		bottomBar = new LinearLayout(this);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);
		//this is specfically for right anchoring
		bottomBar.setGravity(Gravity.END + Gravity.BOTTOM);
		// Doubled right and bottom padding keeps the add button away from the screen corner; with
		// scale 2 that is 10 pixels left and top and 20 pixels right and bottom.
		bottomBar.setPadding(globalPaddingSize, globalPaddingSize, 2*globalPaddingSize, 2*globalPaddingSize);

		//create a container for the button
		addGroupButton = new FrameLayout(this);
		addGroupButton.setBackgroundResource(R.drawable.blue_add_button);
		addGroupButton.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, addButtonHeight));
        addGroupButton.setOnClickListener(new LinearLayout.OnClickListener()
			{
				public void onClick(View v)
				{

					addGroup();
				}
			});

		//create the text
        
        int okTextSpacing = (int)(4*scale);
        TextView plusText = new TextView(this);
        plusText.setTextColor(Color.WHITE);
        plusText.setText("+");
		plusText.setWidth(buttonSize);
		plusText.setHeight(addButtonHeight);
        plusText.setGravity(Gravity.CENTER);
        plusText.setTextSize(28);
        // The bottom padding lifts the plus sign a little above the button's centre.
        plusText.setPadding(0, 0, 0, okTextSpacing);
        addGroupButton.addView(plusText);
		bottomBar.addView(addGroupButton);
		
		//load everything into the content view instead of stacking contents in layouts
        FrameLayout mainFrame = new FrameLayout(this);
        // contentRow is added first, so bottomBar, added second, draws over it in the frame.
        mainFrame.addView(contentRow);
        mainFrame.addView(bottomBar);

		setContentView(mainFrame);

		ActionBar mActionBar = getActionBar();
		// The bar title shows the selected class; classTabClickListener and onRestoreInstanceState
		// change it on every class switch.
		mActionBar.setTitle(classNames[currentPeriod]);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowHomeEnabled(false);
	}

	/**
	 * Closes the screen directly; every edit has already been committed, so nothing needs saving
	 * here.
	 */
	@Override
	public void onBackPressed()
	{
    	finish();
	}

	/**
	 * Adds a full-screen tinted layer of help text over the content with addContentView; tapping
	 * it, or choosing Help again, hides it. Each call creates and adds a new layer, and tipOverlay
	 * then points at the newest one.
	 */
	public void showHelpOverlay(){
		helpShowing = true;

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		tipOverlay = new LinearLayout(this);
		tipOverlay.setOrientation(LinearLayout.VERTICAL);
		tipOverlay.setBackgroundColor(getResources().getColor(R.color.TipScreenColor));

		tipOverlay.setOnClickListener(new LinearLayout.OnClickListener()
			{
				public void onClick(View v)
				{
					tipOverlay.setVisibility(View.GONE);
					helpShowing = false;				
				}
			});

		int padding = (int)(10*scale);

		TextView tipHeader = new TextView(this);
		tipHeader.setText(getString(R.string.GroupHelpText));
		tipHeader.setTextColor(Color.WHITE);


		// Except for phones and small tablets in portrait, the text starts 20% of the width in,
		// the class tab column's share, so the tip sits beside that column.
		if(screenWidth < screenHeight){	//portrait mode
			if(deviceType.equals("phone") || deviceType.equals("stablet")){
				tipHeader.setTextSize(16);
				//set padding is left, top, right, bottom
				tipHeader.setPadding(padding, padding,padding ,padding);
			}
			else{
				tipHeader.setTextSize(18);
				tipHeader.setPadding((int)(0.2*screenWidth)+4*padding, padding,padding ,padding);

			}

		}
		else{
			if(deviceType.equals("phone") || deviceType.equals("stablet")){
				tipHeader.setTextSize(16);
				tipHeader.setPadding((int)(0.2*screenWidth)+padding, 2*padding,padding ,padding);
			}
			else{
				tipHeader.setTextSize(18);
				tipHeader.setPadding((int)(0.2*screenWidth)+padding, 3*padding,padding ,padding);

			}

		}

		tipOverlay.addView(tipHeader);

		this.addContentView(tipOverlay, lp);
	}

	/**
	 * Reads class names from the single cn preference. The stored string has a placeholder first
	 * field and a trailing field, so split(",") keeps the empty names in between, and class i sits
	 * at token i+1. An empty token becomes the localized class label plus its number, so an
	 * unnamed third class shows that label followed by 3.
	 */
	public void loadClassNames()
	{
		//load class names
		String cnString = prefs.getString("cn", " ,,,,,,,,,,,,,,,,,,,,, ");
		String[] indivStrings = cnString.split(",");
		for (int i = 0; i<20; i++)	
		{
			if (indivStrings[i+1].equals(""))
			{
				classNames[i] = getString(R.string.ClassName) + " " + (i+1);
			}
			else
			{
				classNames[i] = indivStrings[i+1];
			}
		}
	}
	
	/**
	 * Rebuilds all per-class state for currentPeriod from preferences. Each list string has the
	 * form " ," then entries each followed by a comma, then a space: token 0 and the last token
	 * are placeholders, which is why reads start at index 1 and counts subtract 2. For example, "
	 * ,A,B,C,D, " splits into six tokens, giving (6-2)/2 = 2 grouped students. Call it whenever
	 * currentPeriod changes or saved values need re-reading.
	 */
	public void loadGroupState()
	{
		activeCount = 0;
		int period = currentPeriod;
		String status;
		String namesString;
		String phoneticsString;
		String statusesString;
		String[] temp;
		String[] temp1;
		String[] statusFields;

		//this loads the group names
		String groupNamesString = prefs.getString("groupNames"+period, " ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, ");
		// Slot i of groupNames takes token i+1; an empty name makes refreshGroupViews show a
		// numbered default header.
		String[] groupNameStringArray = groupNamesString.split(",");
		for(int i = 0; i<30; i++)
		{
			groupNames[i] = groupNameStringArray[i+1];
		}

		// studentNumber says how many roster entries to read. The names string has two tokens per
		// student, first then last, so student i is at tokens 2i+1 and 2i+2, and student 1 at
		// tokens 3 and 4.
		studentCount = prefs.getInt("studentNumber"+currentPeriod, 0);

    	//load student names
		namesString = prefs.getString("names"+period, " , ");
		// Phonetic names use the same two-token layout, but only the first token of each pair is
		// kept.
		phoneticsString = prefs.getString("phoneticNames"+period, " , ");
		statusesString = prefs.getString("a"+period, " , ");

		temp = namesString.split(",");
		temp1 = phoneticsString.split(",");
		statusFields = statusesString.split(",");
		for(int i = 0; i<studentCount; i++)
		{
			// One status code per student, at index i+1.
			status = statusFields[i+1];

			allStudents[i][0] = temp[2*i+1];
			allStudents[i][1] = temp[2*i+2];
			allStudents[i][2] = temp1[2*i+1];

			// Students with status code UA, AE, D or W stay in allStudents but are left out of
			// activeStudents; any other code, an empty one included, counts as active.
			if(status.equals("UA") || status.equals("AE") || status.equals("D") || status.equals("W"))
			{
			}
			else
			{
				activeStudents[activeCount][0] = temp[2*i+1];
				activeStudents[activeCount][1] = temp[2*i+2];
				activeStudents[activeCount][2] = temp1[2*i+1];
				activeCount++;
			}
		}

		//load grouped students
		String groupedNamesString = prefs.getString("gsavedNames"+period, " , ");
		temp = groupedNamesString.split(",");
		// Two tokens per grouped student once the two placeholders are removed.
		groupedCount = (temp.length-2)/2;

		for(int i = 0; i<groupedCount; i++)
		{
			groupedStudents[i][0] = temp[2*i+1];
			groupedStudents[i][1] = temp[2*i+2];
		}

		//load info on number of groups stored for class
		String groupSizesString = prefs.getString("numInGroup"+period, " , ");

		temp1 = groupSizesString.split(",");
		// One token per group, so " ,3,4, " gives four tokens and a groupCount of 2; parseInt
		// throws on a token that is not a number.
		groupCount = temp1.length-2;

		for(int i = 0; i<groupCount; i++)
		{
			groupSizes[i] = Integer.parseInt(temp1[i+1]);
		}
		
	}
	
	/**
	 * Greys and unbolds every visible tab, then colours and bolds the tab at currentPeriod, so one
	 * tab stands out. classTabs[currentPeriod] has to have been built in onCreate.
	 */
	public void highlightSelectedClass()
	{
		for(int i = 0; i < visibleClassCount; i++)
		{
			classTabs[i].setTextColor(Color.rgb(150, 150, 150));
			classTabs[i].setTypeface(null, Typeface.NORMAL);
		}
			
		classTabs[currentPeriod].setTextColor(getResources().getColor(R.color.SelectedClass));
		classTabs[currentPeriod].setTypeface(null, Typeface.BOLD);
	}

	/**
	 * Opens a scrolling form with one field for each of the 30 group slots, filled with the
	 * current names and hinted with the default headers. OK rewrites the whole groupNames
	 * preference, with commas turned into spaces because the comma separates entries, then reloads
	 * and redraws; Cancel changes nothing.
	 */
	public void showCustomNamesDialog()
	{
 		//setup the AlertDialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LinearLayout inputsLayout= new LinearLayout(this);
		inputsLayout.setOrientation(LinearLayout.VERTICAL);

		ScrollView s = new ScrollView(this);
		s.addView(inputsLayout);

		final EditText[] inputs = new EditText[30];

		for(int i = 0; i<30; i++)
		{
			inputs[i] = new EditText(this);
			inputs[i].setSingleLine(true);
			inputs[i].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			inputs[i].setHint(getString(R.string.GroupHeader) + " " + (i+1));
			inputs[i].setText(groupNames[i]);
			inputsLayout.addView(inputs[i]);
		}

		//load the dialog parmeters

		builder.setTitle(getString(R.string.CustomizeGroupNamesTitle));

		builder.setView(s);

		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					String namesString = " ,";

					for(int i = 0; i<30; i++)
					{
						groupNames[i] = inputs[i].getText().toString().replace(","," ");
						namesString = namesString + groupNames[i] + ",";

					}
					int period = currentPeriod;
					// The trailing space closes the list in the placeholder-wrapped form that
					// loadGroupState expects.
					prefsEditor.putString("groupNames"+period, namesString + " ");
					prefsEditor.commit();
					loadGroupState();
					refreshGroupViews();
				}
			});

		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
                   // User cancelled the dialog
				}
			});

		builder.create();
		builder.show();

	}
	
	/**
	 * Only the class index is kept; everything else is re-read from preferences in
	 * onRestoreInstanceState.
	 */
	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		savedInstanceState.putInt("currentPeriod", currentPeriod);
 	}

	/**
	 * Restores the class index, then updates the title, reloads state, redraws the cards and
	 * highlights the tab, in that order, because refreshGroupViews reads the arrays that
	 * loadGroupState fills.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null)
		{
			currentPeriod = savedInstanceState.getInt("currentPeriod");

			getActionBar().setTitle(classNames[currentPeriod]);
			
			loadGroupState();
			refreshGroupViews();
			highlightSelectedClass();

		}
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
	{
        getMenuInflater().inflate(R.menu.menu_student_groups, menu);
        return true;
	}
	
	/**
	 * Labels the toggle item from includeAbsent each time the menu is prepared; the
	 * invalidateOptionsMenu call after a toggle makes this run again.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem mItem = menu.findItem(R.id.IncludeStudents);
		if (!includeAbsent)
		{
			mItem.setTitle(R.string.DontIncludeStudentsText);
		}
		else
		{
			mItem.setTitle(R.string.IncludeStudentsText);
		}

        return super.onPrepareOptionsMenu(menu);

	}
		
	/**
	 * Dispatches the menu actions. Every case falls through to the superclass call at the end, so
	 * the return value comes from there.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId())
		{

			case R.id.GroupSizeReset:
				showGroupSizeDialog();
				break;

			case R.id.GroupNumberReset:
				showGroupNumberDialog();
				break;

			case R.id.CustomNames:
				showCustomNamesDialog();
				break;

			case R.id.PDF:

				// Below Android M storage needs no runtime grant, so export starts at once. On
				// newer versions it runs only if access is already granted; otherwise the platform
				// is asked, after a rationale dialog when the platform says one should be shown.
				// Request code 108 is matched in onRequestPermissionsResult, which exports once
				// access is granted.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				{
					exportGroupsPdf("view");
				}
				else
				{
					if (ContextCompat.checkSelfPermission(groupUI.this, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
					{
						exportGroupsPdf("view");
					}
					else
					{
						if(ActivityCompat.shouldShowRequestPermissionRationale(groupUI.this, permission.WRITE_EXTERNAL_STORAGE))
						{
							showStoragePermissionDialog();
						}
						else
						{
							 ActivityCompat.requestPermissions(groupUI.this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 108);
						}
					}
				}


				break;
				
			case R.id.IncludeStudents:
            {
				// Flips whether regenerateGroups and computeUnassignedStudents use the whole
				// roster or only active students; the choice is saved, but the groups on screen
				// stay as they are.
				if (includeAbsent)
				{
					includeAbsent = false;
				}
				else
				{
					includeAbsent = true;
				}
				prefsEditor.putBoolean("includeAbsentStudents", includeAbsent);
				prefsEditor.commit();
				invalidateOptionsMenu();
				break;
            }
				
			case R.id.Help:
            {
				if(helpShowing)
				{
					tipOverlay.setVisibility(View.GONE);
					helpShowing = false;
				}
				else
				{
					showHelpOverlay();
				}
				break;
            }

            case android.R.id.home:
            {
				finish();
				break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

	/**
	 * Redraws the cards, highlights the class and scrolls the tab column to it each time the
	 * activity becomes visible. The help layer appears by itself only on the first start, which
	 * the groupsFirstTime preference records.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		
		refreshGroupViews();
		highlightSelectedClass();
		scrollToClassTab(currentPeriod);
		
		//show help on the first access to the activity
		boolean hasLaunched = prefs.getBoolean("groupsFirstTime", false);
		if(!hasLaunched)
		{
			if(helpShowing)
			{
				tipOverlay.setVisibility(View.GONE);
				helpShowing = false;
			}
			else
			{
				showHelpOverlay();
			}
			prefsEditor.putBoolean("groupsFirstTime", true);
			prefsEditor.commit();    			
		}
	}
	
	/**
	 * Scrolls after a 250 ms delay, which gives the tab column time to be laid out first. The
	 * offset is the tab height times the index: with scale 2, class 4 scrolls to 140*4 = 560
	 * pixels.
	 */
	public void scrollToClassTab(final int classIndex)
	{
		new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					int tabHeight = (int) (70*scale);
					classScroll.smoothScrollTo(0, tabHeight*classIndex);

				}
			}, 250L);
	}
	
	/**
	 * Appends an empty group after the last one. A group of size 0 takes no rows of
	 * groupedStudents, so the existing members keep their positions; once 30 groups exist, a toast
	 * is shown instead.
	 */
	public void addGroup()
	{
		if (groupCount<30)
		{
			groupSizes[groupCount] = 0;
			groupCount++;
			saveGroupState();
			refreshGroupViews();
		}
		else
		{
			showToast(getString(R.string.Maximum30Groups));
		}
	}

	/**
	 * Writes groupedStudents and groupSizes for currentPeriod in the placeholder-wrapped form that
	 * loadGroupState reads. Sizes {3, 2} become " ,3,2, " and two students become " ,A,B,C,D, ".
	 * Group names are saved separately by the rename and delete paths.
	 */
	public void saveGroupState()
	{
		int period = currentPeriod;

		String list1 = " ,";
		String list2 = " ,";

		for(int i = 0; i<groupedCount; i++)
		{
			list1 = list1 + groupedStudents[i][0] + "," + groupedStudents[i][1] + ",";
		}
		prefsEditor.putString("gsavedNames"+period, list1 + " ");

		for(int i = 0; i<groupCount; i++)
		{
			list2 = list2 + groupSizes[i] + ",";
		}
		prefsEditor.putString("numInGroup"+period, list2 + " ");

		prefsEditor.commit();
	}
	
	/**
	 * Builds newline-separated text for one group: its header, either the custom name or the
	 * numbered default, then one "first last" line per member. Members start after the earlier
	 * groups' rows; with sizes 3, 4 and 2, group 2 starts at row 7. exportGroupsPdf turns each
	 * line into a table row.
	 */
	public String groupTableText(int groupNumber)
	{
		String outString = "";
		
		if (groupNames[groupNumber].equals(""))
		{
			outString = getString(R.string.GroupHeader) + " " + (groupNumber + 1);
		}
		else
		{
			outString = outString + groupNames[groupNumber];
		}

		int startLoc = 0;

		for(int i = 0; i<groupNumber; i++)
		{
   			startLoc = startLoc + groupSizes[i];
		}

		for(int i = 0; i<groupSizes[groupNumber]; i++)
		{
			outString = outString + "\n" + groupedStudents[startLoc+i][0] + " " + groupedStudents[startLoc+i][1];
		}

		return outString;
	}
	
	/**
	 * Picks a random member of the group, speaks the name when voice is on and the engine exists,
	 * and shows the student's card. groupSizes[groupNumber] has to be above 0, because nextInt
	 * rejects 0; showGroupActions offers this only for groups that are not empty.
	 */
	public void pickRandomStudent(int groupNumber)
	{
		int startLoc = 0;
		for(int i = 0; i<groupNumber; i++)
		{
			startLoc = startLoc + groupSizes[i];
		}
		Random g = new Random();
		// num is an absolute row in groupedStudents: with earlier sizes 3 and 4, group 2's members
		// are rows 7 onward.
		int num = g.nextInt(groupSizes[groupNumber])+startLoc;
		String speechStr;

		if(voiceEnabled)
		{
			if(tts != null)
			{
				if(!speakFirstNameOnly)
				{
					// The name follows a few leading spaces. QUEUE_ADD makes a new call wait
					// behind any speech already playing instead of cutting it off.
					speechStr = "    " + groupedStudents[num][0] + " " + groupedStudents[num][1] + " " + randomMessage;
				}
				else
				{
					speechStr = "    " + groupedStudents[num][0] + " " + randomMessage;
				}

				tts.speak(speechStr, TextToSpeech.QUEUE_ADD, null);
			}
		}
		showStudentCard(groupedStudents[num][0], groupedStudents[num][1]);
	}
	
	/**
	 * Collects the roster students whose first and last name pair matches no grouped entry, taking
	 * all students or only active ones depending on includeAbsent. Matching is by name, so two
	 * roster entries sharing a full name both count as grouped once either of them is. The result
	 * fills unassignedStudents and unassignedCount for the add options.
	 */
	public void computeUnassignedStudents()
	{
		boolean isContained;
		unassignedCount = 0;

		// Clears the first studentCount rows before refilling them.
		for(int i = 0; i<studentCount; i++)
		{
			unassignedStudents[i][0] = "";
			unassignedStudents[i][1] = "";
		}
		if(includeAbsent)	//include absent/skipped students
		{
			for(int i = 0; i<studentCount; i++)
			{
				isContained = false;
				for(int ii = 0; ii<groupedCount; ii++)
				{
					if(allStudents[i][0].equals(groupedStudents[ii][0]))
					{
						if(allStudents[i][1].equals(groupedStudents[ii][1]))
						{
							isContained = true;
						}

					}
				}
				if(!isContained)
				{
					unassignedStudents[unassignedCount][0] = allStudents[i][0];
					unassignedStudents[unassignedCount][1] = allStudents[i][1];
					unassignedCount++;
				}
			}
		}
		else
		{
			for(int i = 0; i<activeCount; i++)	//not using all students
			{
				isContained = false;
				for(int ii = 0; ii<groupedCount; ii++)
				{
					if(activeStudents[i][0].equals(groupedStudents[ii][0]))
					{
						if(activeStudents[i][1].equals(groupedStudents[ii][1]))
						{
							isContained = true;
						}

					}
				}
				if(!isContained)
				{
					unassignedStudents[unassignedCount][0] = activeStudents[i][0];
					unassignedStudents[unassignedCount][1] = activeStudents[i][1];
					unassignedCount++;
				}
			}
		}
	}
	
	/**
	 * Redraws every card from groupNames, groupSizes and groupedStudents. It detaches all cards
	 * from their rows and hides all name lines. Then each group gets its header and its first
	 * groupSizes[i] lines from consecutive groupedStudents rows, and its card is attached to row
	 * i/numCols. Cards at or beyond groupCount are never reattached, so deleted groups disappear.
	 */
	public void refreshGroupViews()
	{
		int numCols;

		if(screenHeight > screenWidth)	//portrait mode
		{
			// These column counts have to match the card widths chosen in onCreate.
			numCols = deviceType.equals("ltablet") ? 3:2;
		}
		else
		{
			numCols = deviceType.equals("ltablet") ? 5:3;
		}

		//get rid of parents
		for(int i = 0; i<maxGroups; i++)
		{
			groupRows[i].removeAllViews();
		}

		//reset group info to hidden
		for(int i = 0; i<maxGroups; i++)
		{
			// Stops at the first line that was never built, since lines are only ever created in
			// order.
			for(int ii = 0; ii<maxStudents && studentViews[i][ii] != null; ii++)
			{
				studentViews[i][ii].setVisibility(View.GONE);
			}
		}

		String outString;
		int k = 0; //index into the grouped students

		for(int i = 0; i<groupCount; i++)
		{
			//set the header
			if(groupNames[i].equals(""))
			{
				outString = getString(R.string.GroupHeader) + " " + (i + 1);
			}
			else
			{
				outString = groupNames[i];
			}
			groupHeaders[i].setText(outString);

			//fill in the data in this group
			for(int ii = 0; ii<groupSizes[i]; ii++)
			{
				// A group bigger than the lines built so far gets a new styled line appended to
				// its card.
				if(studentViews[i][ii] == null)
				{
					studentViews[i][ii] = new TextView(this);
					studentViews[i][ii].setSingleLine(true);
					studentViews[i][ii].setEllipsize(TruncateAt.END);
					studentViews[i][ii].setTextSize(baseTextSize+5);
					studentViews[i][ii].setPadding((int) (4*scale), 0, (int) (4*scale), 0);
					studentViews[i][ii].setTextColor(Color.rgb(80, 80, 80));
					groupCards[i].addView(studentViews[i][ii]);
				}
				// An empty last name shows the first name alone, with no trailing space.
				if(groupedStudents[k][1].length()>0)
				{
					studentViews[i][ii].setText(groupedStudents[k][0] + " " + groupedStudents[k][1]);
				}
				else
				{
					studentViews[i][ii].setText(groupedStudents[k][0]);
				}

				studentViews[i][ii].setVisibility(View.VISIBLE);
				k++;
				if(ii < groupSizes[i]-1) outString = outString + "\n";

			}
			//place the card in its row
			int startLoc = i/numCols;
			// With 2 columns, groups 0 and 1 go into row 0, groups 2 and 3 into row 1, and group 5
			// into row 2.
			groupRows[startLoc].addView(groupCards[i]);

		}
		
	}

	/**
	 * Shows a dialog with the student's photo, or a template image, and the name across the
	 * bottom. The size depends on orientation: portrait cards are two thirds of the width wide and
	 * half the width tall, so 720 by 540 on a 1080-pixel screen; landscape uses half and a third.
	 */
	public void showStudentCard(String firstName, String lastName){
		int cardWidth;
		int cardHeight;
		int padding = (int)(5*scale);
		int studentNameTextSize;

		if(deviceType.equals("ltablet")){
			studentNameTextSize = 40;
		}
		else if(deviceType.equals("mtablet")){
			studentNameTextSize = 32;
		}
		else{	//phone or small tablet
			studentNameTextSize = 24;
		}
		if(screenWidth < screenHeight){	//portrait mode
			cardWidth = screenWidth*2/3;
			cardHeight = screenWidth/2;
		}
		else{
			cardWidth = screenWidth/2;
			cardHeight = screenWidth/3;			}
		LinearLayout mainLayoutHolder = new LinearLayout(this);
		mainLayoutHolder.setOrientation(LinearLayout.VERTICAL);
		mainLayoutHolder.setGravity(Gravity.CENTER);
		mainLayoutHolder.setBackgroundColor(Color.rgb(240, 240, 240));
		mainLayoutHolder.setPadding(0, 2*padding, 0, 2*padding);


		//the student photo container
		LinearLayout studentPicContainer = new LinearLayout(this);
		studentPicContainer.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, LayoutParams.WRAP_CONTENT));
		//this is used for photo layering
		FrameLayout pictureHouse = new FrameLayout(this);

		//name text container
		LinearLayout studentNameHolder = new LinearLayout(this);
		studentNameHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		studentNameHolder.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		final TextView studentName = new TextView(this);
		studentName.setTextSize(studentNameTextSize);
		studentName.setWidth(cardWidth);
		studentName.setTextColor(Color.rgb(238, 238, 238));
		studentName.setTypeface(null, Typeface.BOLD);
		studentName.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		studentName.setSingleLine(true);
		studentName.setText(firstName + " " + lastName);
		studentName.setEllipsize(TextUtils.TruncateAt.END);
		studentName.setPadding(2*padding, 0,2*padding, 0);	//left, top, right, bottom
		studentName.setBackgroundColor(getResources().getColor(R.color.NameBackgroundColor));

		studentNameHolder.addView(studentName);


		//the student photo
		ImageView photo = new ImageView(this);

		// Photos are looked up as first_last.jpg in the Photos folder on external storage. Each
		// character from the set \ / ? : " * > < | becomes a hyphen, so a name containing one
		// still maps to a valid file name.
		String folder = Environment.getExternalStorageDirectory().toString() +"/RandomStudent2/Photos/";
		String safeFirstName = firstName.replaceAll("[\\\\/?:\"*><|]","-");
		String safeLastName = lastName.replaceAll("[\\\\/?:\"*><|]","-");
		String fullDir = folder + safeFirstName + "_" + safeLastName + ".jpg";
		
		Bitmap ThumbImage;
		File fileCheck = new File(fullDir);
		// A missing file, or any exception while decoding it, falls back to the template image on
		// a coloured background; extractThumbnail crops and scales either image to the card size.
		if(fileCheck.exists()){
			try{
				BitmapDrawable picTempBmp = new BitmapDrawable(getResources(), fullDir);
				ThumbImage = ThumbnailUtils.extractThumbnail(picTempBmp.getBitmap(), cardWidth, cardHeight);
			}
			catch(Exception ex){
				Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.photo_template_hd2)).getBitmap();
				ThumbImage = ThumbnailUtils.extractThumbnail(bmp, cardWidth, cardHeight);
				pictureHouse.setBackgroundColor(Color.rgb(0,162,232));
			}
		}
		else{
			Bitmap bmp = ((BitmapDrawable) getResources().getDrawable(R.drawable.photo_template_hd2)).getBitmap();
			ThumbImage = ThumbnailUtils.extractThumbnail(bmp, cardWidth, cardHeight);
			pictureHouse.setBackgroundColor(Color.rgb(0,162,232));
		}


		photo.setImageBitmap(ThumbImage);

		pictureHouse.addView(photo);
		// Added after the photo so the bottom-aligned name strip draws over it.
		pictureHouse.addView(studentNameHolder);

		//fill student container with photo
		studentPicContainer.addView(pictureHouse);

		//fill main layout
		mainLayoutHolder.addView(studentPicContainer);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(mainLayoutHolder)
		.setCancelable(true)
		.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
							//do nothing, as planned
				}
			});
		final AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * Offers 2 to 10 groups; list position which stands for which+2 groups. A choice is accepted
	 * only when there are at least that many active students, and regenerateGroups then splits the
	 * class.
	 */
	public void showGroupNumberDialog()
	{
 		//setup the AlertDialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//setup the message and cancel capabilities
		builder.setTitle(getString(R.string.SelectNumberOfGroups));

  		//setup and event to the list listener
  		builder.setItems(groupNumberChoices, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//this just creates the selection event
					if(activeCount >= which + 2)
					{
						selectionMode = "selectByNumberOfGroups";
						groupCountSetting = which + 2;
						regenerateGroups();
					}
					else
					{
						showToast(getString(R.string.GroupTooLarge));
					}
				}
	  		});
  		//this also creates the list content
  		builder.show();
	}
	
	/**
	 * Offers group sizes of 2 to 10 from the same list, mapping position which to size which+2. A
	 * size is accepted only when there are at least that many active students, and
	 * regenerateGroups then builds the groups.
	 */
	public void showGroupSizeDialog()
	{
 		//setup the AlertDialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//setup the message and cancel capabilities
		builder.setTitle(getString(R.string.SelectGroupNumbers));

  		//setup and event to the list listener
  		builder.setItems(groupNumberChoices, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					//this just creates the selection event
					if(activeCount >= which + 2)
					{
						selectionMode = "selectByNumberOfGroupSize";
						groupSizeSetting = which + 2;
						regenerateGroups();
					}
					else
					{
						showToast(getString(R.string.GroupTooLarge));
					}
				}
	  		});

  		//this also creates the list content
  		builder.show();
	}
	
	/**
	 * Asks for one group's name, prefilled with the current name and hinted with the numbered
	 * default; Save stores it and redraws, Cancel changes nothing.
	 */
	public void showRenameDialog(final int groupNumber)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.EnterGroupName));

		final EditText input = new EditText(this);
		input.setText(groupNames[groupNumber]);
		input.setHint(getString(R.string.GroupHeader) + " " + (groupNumber+1));
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		builder.setView(input);

		builder.setPositiveButton(getString(R.string.Save), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Commas become spaces because they separate the stored entries; all 30 names
					// are then written back, not only the changed one.
					groupNames[groupNumber] = input.getText().toString().replace(",", " ");
					String namesString = " ,";

					for(int i = 0; i<30; i++)
					{
						namesString = namesString + groupNames[i] + ",";
					}

					int period = currentPeriod;
					prefsEditor.putString("groupNames"+period, namesString + " ");
					prefsEditor.commit();
					loadGroupState();
					refreshGroupViews();
				}
			});

		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
                   // User cancelled the dialog
				}
			});
 		builder.create();
		builder.show();
	}
	
	/**
	 * Shuffles the chosen students into groupedStudents and derives the group sizes from the
	 * selected mode. With includeAbsent every roster student is used; otherwise only active
	 * students are. The new split is saved and drawn. If it would need more than 30 groups, the
	 * saved groups are reloaded and shown instead.
	 */
	public void regenerateGroups()
	{
		int extraCount; 
		int bufStrCount;
		int bgc;

	 	// Working copy from which students are drawn without repeats.
	 	String[][] bufferStringArr = new String[maxStudents][2];

		//kill the old groups
		for(int i = 0; i<maxGroups; i++)
		{
			groupSizes[i] = 0;
		}

		Random g = new Random();

		// close old groups
		for(int i = 0; i<maxGroups; i++)
		{
			groupRows[i].removeAllViews();
		}

		if(includeAbsent)
		{
			bgc = 0;
			for(int i = 0; i<studentCount; i++)
			{
				bufferStringArr[i][0] = allStudents[i][0];
				bufferStringArr[i][1] = allStudents[i][1];
				bgc++;
			}
			groupedCount = studentCount;
			bufStrCount = studentCount;
		}
		else
		{
			bgc = 0;
			for(int i = 0; i<activeCount; i++)
			{
				bufferStringArr[bgc][0] = activeStudents[i][0];
				bufferStringArr[bgc][1] = activeStudents[i][1];
				bgc++;
			}
			bufStrCount = bgc;
			groupedCount = bgc;
		}

		extraCount = bgc;
		// Each pass draws one remaining student at random and closes the gap by shifting the rest
		// down, so every student is placed exactly once. With buffer A, B, C, D and a draw of 1, B
		// is taken and the buffer becomes A, C, D with extraCount 3.
		for(int i = 0; i<bgc; i++)
		{
			int randInt = g.nextInt(extraCount);
			groupedStudents[i][0] = bufferStringArr[randInt][0];
			groupedStudents[i][1] = bufferStringArr[randInt][1];

			//remove the picked student from the buffer
			while(randInt<extraCount-1)
			{
				bufferStringArr[randInt][0] = bufferStringArr[randInt+1][0];
				bufferStringArr[randInt][1] = bufferStringArr[randInt+1][1];
				randInt++;
			}
			extraCount--;
		}

		// Fills in the setting the user did not choose. By number, 23 students in 5 groups give
		// size 4 with a remainder of 3; by size, 23 students in groups of 4 give 5 groups with a
		// remainder of 3.
		if(selectionMode.equals("selectByNumberOfGroups"))
		{
			groupSizeSetting = bufStrCount/groupCountSetting;
			extraCount = bufStrCount%groupCountSetting;
		}
		else
		{
			groupCountSetting = bufStrCount/groupSizeSetting;
			extraCount = bufStrCount%groupSizeSetting;
		}

		//at most 30 groups are allowed
		if(groupCountSetting < maxGroups+1)
		{

			int gc = groupCountSetting;
			int eov = extraCount;
			int pg = groupSizeSetting;

			// When the remainder fits one per group, it goes to the last groups, so 5 groups of 4
			// with a remainder of 3 become sizes 4, 4, 5, 5, 5. Otherwise the remainder forms its
			// own smaller group: 14 students in groups of 5 give 2 groups and a remainder of 4, so
			// sizes 5, 5, 4. In number mode the remainder is always below the group count, so only
			// size mode reaches the second branch.
			if(gc >= eov)
			{
				//spread the leftover students over the last groups
				groupCount = gc;

				for(int i = 0; i<gc-eov; i++)
				{
					groupSizes[i] = pg;
				}

				for(int i = gc-eov; i<gc; i++)
				{
					groupSizes[i] = pg+1;
				}
			}
			else
			{
				//the leftover students form an extra group
				groupCount = gc + 1;

				for(int i = 0; i<gc; i++)
				{
					groupSizes[i] = pg;
				}

				groupSizes[gc] = eov;
			}

			saveGroupState();
			refreshGroupViews();
		}
		else
		{
			showToast(getString(R.string.Maximum30Groups));
			// The groups shown before stay, as they were saved.
			loadGroupState();
			refreshGroupViews();
		}

	}
	
	/**
	 * Opens the action list for a tapped card. Call and remove appear only for a group that is not
	 * empty, add only when unassigned students remain, delete group only for an empty group, and
	 * rename always. The click handler compares the chosen label's text rather than its position,
	 * because positions differ between these four lists.
	 */
	public void showGroupActions(int groupNumber)
	{
		// Has to run before the list is chosen, since unassignedCount decides whether the add
		// option appears.
		computeUnassignedStudents();
		//this will contain the items to selection from
		String[] selectionItems;
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.SelectOption));
		final String[] selectionItems_Final;
		final int selectedGroupTemp = groupNumber;
        
        if(groupSizes[groupNumber]>0)	//group not empty
    	{
    		if(unassignedCount>0)	//remaining students left
	    	{
    			String[] test = {getString(R.string.CallStudent),getString(R.string.AddStudent),getString(R.string.RemoveStudent),getString(R.string.EditGroupName)};
	            selectionItems = test;
	    	}
    		else	//no remaining students
    		{
    			String[] test = {getString(R.string.CallStudent),getString(R.string.RemoveStudent),getString(R.string.EditGroupName)};
	            selectionItems = test;
    		}
    	}
    	else	//empty group
    	{
    		if(unassignedCount>0)	//remaining students left
	    	{
    			String[] test = {getString(R.string.AddStudent),getString(R.string.RemoveGroup),getString(R.string.EditGroupName)};
	            selectionItems = test;
	    	}
    		else	//no remaining students
    		{
    			String[] test = {getString(R.string.RemoveGroup),getString(R.string.EditGroupName)};
	            selectionItems = test;
    		}
    	}

		selectionItems_Final = selectionItems;
		builder.setItems(selectionItems, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(selectionItems_Final[which].equals(getString(R.string.CallStudent)))
					{
						pickRandomStudent(selectedGroupTemp);
					}

					if(selectionItems_Final[which].equals(getString(R.string.RemoveStudent)))
					{
						showRemoveStudentsDialog(selectedGroupTemp);
					}

					if(selectionItems_Final[which].equals(getString(R.string.AddStudent)))
					{
						// Recomputes the unassigned list right before the add dialog reads it.
						computeUnassignedStudents();
						
						if(unassignedCount>0)
						{
							showAddStudentsDialog(selectedGroupTemp);
						}
						else
						{
							showToast(getString(R.string.NoStudentsRemaining));
						}
					}

					if(selectionItems_Final[which].equals(getString(R.string.EditGroupName)))
					{
						showRenameDialog(selectedGroupTemp);
					}

					if(selectionItems_Final[which].equals(getString(R.string.RemoveGroup)))
					{
						// Deletes the group by shifting later sizes and names down one slot. This
						// is offered only for empty groups, so no rows of groupedStudents move and
						// every later group keeps its members.
						for(int i = selectedGroupTemp; i<groupCount-1; i++)
						{
							groupSizes[i] = groupSizes[i+1];
							groupNames[i] = groupNames[i+1];
						}

						groupSizes[groupCount-1] = 0;
						groupNames[groupCount-1] = "";
						groupCount--;

						String namesString = " ,";

						for(int i = 0; i<30; i++)
						{
							namesString = namesString + groupNames[i] + ",";
						}

						int period = currentPeriod;
						prefsEditor.putString("groupNames"+period, namesString + " ");
						prefsEditor.commit();
						// Names are committed just above and sizes by saveGroupState, since the
						// two live under separate keys.
						saveGroupState();
						refreshGroupViews();
					}
				}
			});
		builder.show();
	}
	
	/**
	 * Writes the groups to Groups-<class>.pdf in the PDF_Reports folder on external storage, then
	 * views, emails or prints the file depending on action. Groups are laid out three per band at
	 * x = 40, 240 and 440 points, with the first band at y = 70. Any exception while writing shows
	 * its text as a toast and returns before the file is used.
	 */
	public void exportGroupsPdf(final String action)
	{
		String localeVar;
		BufferedInputStream alternateFont;
		SimpleDateFormat dt2 = new SimpleDateFormat ("dd-MMM-yyyy", Locale.getDefault());
		SimpleDateFormat dt3 = new SimpleDateFormat ("MMM dd, yyyy", Locale.getDefault());
		Date dt = new Date(System.currentTimeMillis());
		String currentDate = dt2.format(dt);
		//remove special characters that might cause naming issue
		String clsName = classNames[currentPeriod].replaceAll("[\\\\/?:\"*><|]","-");



        try
		{

			// All PDF measures are in points; the header sits at the 40-point margin and the first
			// band of tables 30 points lower.
			float pageMarginSize = 40;//points
			float baseRowMargin = pageMarginSize + 30;
			float rowMargin = baseRowMargin;

			float colMargin1 = pageMarginSize;
			float colMargin2 = colMargin1+200;
			float colMargin3 = colMargin2+200;

			// 140-point cells in 200-point column slots leave 60 points between columns.
			float actualColWidth = 140;

			float tallestRowHeight = 0;

			// The same path is rebuilt after the try block; the two have to stay identical.
			PdfDocument mDoc = new PdfDocument(new BufferedOutputStream(
											new FileOutputStream(Environment.getExternalStorageDirectory() 
																+ "/RandomStudent2/PDF_Reports/Groups-" 
																+ clsName + ".pdf"),1));
			PdfPage pg = new PdfPage(mDoc, PageSize.STANDARD);

			// The first two characters of the locale string choose the font: for ar, iw, ru and el
			// a TrueType font bundled under assets/fonts is loaded. A read error or running out of
			// memory while loading falls back to Helvetica.
			localeVar = Locale.getDefault().toString();
			//helvetica as backup and LTR languages
    		helveticaFont = new PdfFont(mDoc, StandardFont.HELVETICA);
    		//arabic, hebrew, russian or greek
    		if(localeVar.substring(0,2).equals("ar") || localeVar.substring(0,2).equals("iw") || localeVar.substring(0,2).equals("ru") || localeVar.substring(0,2).equals("el")) 
    		{

    			try
				{
                    alternateFont = new BufferedInputStream(getClass().getResourceAsStream("/assets/fonts/arialuni.ttf"));
    			
    				activeFont = new PdfFont(mDoc, alternateFont);
    			}
    			catch (IOException ex)
				{
                     ex.printStackTrace();
                     showToast(ex.toString());
                     activeFont = helveticaFont;
                }
				catch (OutOfMemoryError ex)
				{
                    activeFont = helveticaFont;
				}
    		}
    		else	//for english and languages with latin like alphabet
    		{
    			activeFont = helveticaFont;
    		}
    		
    		helveticaFont.setSize(10);
    		activeFont.setSize(10);

    		Paragraph p = new Paragraph(activeFont);
    		p.setFont(activeFont);
        
        	//create first page header
			String headerStr = classNames[currentPeriod] + "       " + dt3.format(dt);
			// The class name and the date go at the top-left margin as the page header.
			p.setPosition(pageMarginSize,pageMarginSize);
			p.setText(headerStr);
			p.drawOn(pg);

			for(int i = 0; i<groupCount; i++)
			{
   				// The table gets groupSizes[i]+1 rows, the header plus one per member, which is
   				// the bound of the formatting loop below.
   				Table table1 = new Table();

   				// Each line of the group's table text becomes its own table row, with the header first.
   				table1.setData(parseRoster(groupTableText(i),"|",activeFont),0);

   				// Column slot is i%3: groups 0, 3, 6 on the left, 1, 4, 7 in the middle, and 2, 5,
   				// 8 on the right.
   				if(i%3==0)
   				{
					table1.setPosition(colMargin1,rowMargin);
   				}
   				else
   				{
   					if(i%3 == 1)
   					{
   						table1.setPosition(colMargin2,rowMargin);
   					}
   					else
   					{
   						table1.setPosition(colMargin3,rowMargin);
   					}
   				}

   				if(groupSizes[i]>1)
   				{
					table1.removeLinesBetweenRows(1,groupSizes[i]);
				}
 
		
   				TableCell currentFormatCell;
   		
   				// Row 0 is the grey centred header. Member rows are left aligned, all rows share
   				// the 140-point width so the columns line up, and even rows 2, 4 and so on get a
   				// light tint that alternates with white.
   				for(int k = 0; k<groupSizes[i]+1; k++)
   				{
            		//set all cells to equal width
            		currentFormatCell = table1.getCell(k, 0);
            		currentFormatCell.setPadding(5);
            		if(k==0)
					{
						currentFormatCell.setBgColor(Color.rgb(230, 230, 230));
						currentFormatCell.setAlignment(Align.CENTER);
						currentFormatCell.setWidth(actualColWidth);
					}
					else
   					{
   						currentFormatCell.setAlignment(Align.LEFT);

   						//fix row length across the entire sheet
            			currentFormatCell.setWidth(actualColWidth);

						//shade every other student row
						if(k%2 == 0)
						{
							currentFormatCell.setBgColor(Color.rgb(235, 235, 255));
						}
					}

				}

   				table1.updateLayout();
   
   				//draw the group and get its bottom position
				TableRow2 tempRef = table1.drawOn(pg);

				// A group that runs past the bottom of the page goes on at the top of a new page.
				while(table1.hasMoreData())
				{
					// Each overflow goes on at the top of a new page in the same column slot, and
					// the band's tallest bottom is reset.
					pg = new PdfPage(mDoc, PageSize.STANDARD);
					rowMargin = pageMarginSize;
					tallestRowHeight = 0;
					table1.setPosition(colMargin1 + 200*(i%3), rowMargin);
					tempRef = table1.drawOn(pg);
				}
		
				// Tracks the lowest bottom edge among the band's tables so the next band starts
				// below all three.
				if(tallestRowHeight<tempRef.getBottom())
				{
					tallestRowHeight = tempRef.getBottom();
				}

				// After a band's third table, the next band starts 20 points below the tallest
				// bottom, or on a new page if that bottom is past 600 points; a band ending at 450
				// starts the next at 470.
				if(i%3==2)
				{
					if(tallestRowHeight>600)
					{
						pg = new PdfPage(mDoc, PageSize.STANDARD);
						rowMargin = pageMarginSize;
						tallestRowHeight = 0;
					}
					else
					{
						//set the new vertical position
						rowMargin = tallestRowHeight+20;	//+20 is vertical padding
					}
				}
        
			}

			// Closing the document finishes writing the file, which has to happen before it is
			// opened or sent.
			mDoc.close();
        
			// send as open or email
		}
	    catch(Exception ex)
		{
	    	showToast(ex.toString());
	    	return;
		}

    	File file = new File(Environment.getExternalStorageDirectory() 
    						+ "/RandomStudent2/PDF_Reports/Groups-" 
    						+ clsName + ".pdf");

    	//use pdf viewer
        if(action.equals("view"))
        {
            // The viewer whose package name is checked here is targeted directly when it is
            // installed; otherwise any app that handles PDFs is offered. Both get a FileProvider
            // content Uri with read permission granted, and a missing handler shows a toast.
            Boolean AdobeExists = true;
            try
			{
                this.getPackageManager().getApplicationInfo("com.adobe.reader", 0);
			}
    		catch (PackageManager.NameNotFoundException e3)
			{
                    AdobeExists = false;
            }

        	Uri mURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        	
            if (AdobeExists)  //Adobe reader is installed
			{
                    try
					{
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(mURI, "application/pdf");
                            intent.setPackage("com.adobe.reader");
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                    }
                    catch(ActivityNotFoundException e2)
                    {

                    	showToast(getString(R.string.DownloadAdobeReader));

                    }
			}
			else
			{

                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(mURI, "application/pdf");
                    viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try
                    {
                    	this.startActivity(viewIntent);
                    }
                    catch(ActivityNotFoundException e2)
                    {
                        	showToast(getString(R.string.DownloadAdobeReader));
                    }
                    
            }
        }

        // Sends the file as an attachment, with a subject and body naming the class; without a
        // mail handler a toast is shown.
        if(action.equals("email"))
        {
            try
			{
                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                // Set type to "email"
                emailIntent.setType("plain/text");

                // Add the subject, body, attachment
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Student Groups for " + classNames[currentPeriod]);

                emailIntent.putExtra(Intent.EXTRA_TEXT, "Here are the Student Groups for " + classNames[currentPeriod]);
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				startActivity(emailIntent);
            } 
            catch (ActivityNotFoundException e)
			{
				showToast("Feature not available until email account set up on device");

			}
        }
        
        // Hands the file Uri and a title to PrintDialogActivity.
        if(action.equals("print"))
		{
			Uri mURI = Uri.fromFile(file);
        	Intent printIntent = new Intent(this, PrintDialogActivity.class);
        	printIntent.setDataAndType(mURI, "application/pdf");
        	printIntent.putExtra("title", "Seating Chart PDF");
 
        	startActivity(printIntent);
		}
	}
	
	/**
	 * Lets the user tick unassigned students to add to one group. The group's start row, the sum
	 * of the earlier sizes, is computed when the dialog opens. On Add, each ticked student is
	 * inserted at that row after everything from there on moves up one slot, and the group's size
	 * and groupedCount each grow by one, which keeps the later groups' starts in step.
	 */
	public void showAddStudentsDialog(final int groupNumber)
	{
		int groupBeginLoc;
		final boolean[] mAddStudentsList = new boolean[unassignedCount];
		groupBeginLoc = 0;
		for(int i = 0; i<groupNumber; i++)
		{
			groupBeginLoc = groupBeginLoc + groupSizes[i];
		}

		String[] studentLabels = new String[unassignedCount];

		for(int i = 0; i<unassignedCount; i++)
		{
			studentLabels[i] = unassignedStudents[i][0] + "  " + unassignedStudents[i][1];
		}

 		//setup the AlertDialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//setup the message and cancel capabilities
		builder.setTitle(getString(R.string.AddTheseStudents));

  		//setup and event to the list listener
		builder.setMultiChoiceItems(studentLabels, null, new DialogInterface.OnMultiChoiceClickListener()
			{
				public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked)
				{
					if(isChecked)
					{
						mAddStudentsList[indexSelected] = true;
					}
					else
					{
						mAddStudentsList[indexSelected] = false;
					}
				}
  			});

		final int groupBeginInt = groupBeginLoc;

         // Set up the buttons
        builder.setPositiveButton(getString(R.string.Add), new DialogInterface.OnClickListener()
			{
                public void onClick(DialogInterface dialog, int which)
				{
                	for(int mm = 0;mm<unassignedCount;mm++)
					{
              			if(mAddStudentsList[mm])
						{
    						groupSizes[groupNumber]++;
    						groupedCount++;
    						// Each insertion goes to the group's first row, so the ticked students
    						// end up in reverse list order: ticking A then B leaves B first and A
    						// second.
    						for(int tl=groupedCount; tl>groupBeginInt; tl--)
							{
    							groupedStudents[tl][0] = groupedStudents[tl-1][0];
    							groupedStudents[tl][1] = groupedStudents[tl-1][1];
        					}
       
    						groupedStudents[groupBeginInt][0] = unassignedStudents[mm][0];
    						groupedStudents[groupBeginInt][1] = unassignedStudents[mm][1];
    					}
                	}
    
                	saveGroupState();
                	refreshGroupViews();
                }
            });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
			{
                public void onClick(DialogInterface dialog, int which)
				{
                    //used to define what happens when cancel is selected
                }
            });

		builder.create();
		//the dialog is shown in a seperate line
		builder.show();
	}
	
	/**
	 * Lists the group's members as "last, first" with checkboxes. On Remove, each ticked member is
	 * deleted from groupedStudents by shifting the later rows down, and the group size and
	 * groupedCount each drop by one.
	 */
	public void showRemoveStudentsDialog(int groupNumber)
	{
		final int groupSizeTemp;
		groupSizeTemp = groupSizes[groupNumber];
		//reset the boolean variable used to keep track of the selected student in the class list
		final boolean[] mRemoveStudentList = new boolean[groupSizes[groupNumber]];
		final int groupNumFinal = groupNumber;

		String[] memberLabels = new String[groupSizes[groupNumber]];

		int groupBeginLoc = 0;

		for(int i = 0; i<groupNumber; i++)
		{
			groupBeginLoc = groupBeginLoc + groupSizes[i];
		}

		for(int i = 0; i<groupSizes[groupNumber]; i++)
		{
			memberLabels[i] = groupedStudents[groupBeginLoc+i][1] + ", " + groupedStudents[groupBeginLoc+i][0];
		}

		final int groupBeginLocTemp = groupBeginLoc;

 		//setup the AlertDialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		//setup the message and cancel capabilities
		builder.setTitle(getString(R.string.RemoveTheseStudents));

  		//setup and event to the list listener
		builder.setMultiChoiceItems(memberLabels, null, new DialogInterface.OnMultiChoiceClickListener()
			{
				public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked)
				{
					if(isChecked)
					{
						mRemoveStudentList[indexSelected] = true;
					}
					else
					{
						mRemoveStudentList[indexSelected] = false;
					}
				}
  			});

		// Set up the buttons
        builder.setPositiveButton(getString(R.string.Remove), new DialogInterface.OnClickListener()
			{
                public void onClick(DialogInterface dialog, int which)
				{
                	int shiftIndex;
                	int removalCount = 0;
					
                	for(int m = 0; m<groupSizeTemp; m++)
					{

						if(mRemoveStudentList[m])
						{
							// Earlier removals have already moved this member down, so
							// removalCount is subtracted: in a group starting at row 7, removing
							// members 1 and 3 deletes row 8 and then row 9.
							shiftIndex = groupBeginLocTemp + m - removalCount;

							while(shiftIndex<groupedCount)
							{
								groupedStudents[shiftIndex][0] = groupedStudents[shiftIndex+1][0];
								groupedStudents[shiftIndex][1] = groupedStudents[shiftIndex+1][1];

								shiftIndex++;
							}

							groupSizes[groupNumFinal]--;
							groupedCount--;
							removalCount++;
                    	}
					}
					
					String displayName;
					
					// Rewrites the card's visible lines in place; refreshGroupViews below still
					// redraws every card from the saved arrays.
					for(int k = 0; k<groupSizes[groupNumFinal]; k++)
					{
						if(groupedStudents[groupBeginLocTemp+k][1].length()>0)
						{
							displayName = groupedStudents[groupBeginLocTemp+k][0] + " " + groupedStudents[groupBeginLocTemp+k][1];
						}
						else
						{
							displayName = groupedStudents[groupBeginLocTemp+k][0];
						}

						studentViews[groupNumFinal][k].setText(displayName);
					}

                	saveGroupState();
                	refreshGroupViews();

				}
            });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
			{
                public void onClick(DialogInterface dialog, int which)
				{
				//used to define what happens when cancel is selected
               	}
            });

 		builder.create();
		//the dialog is shown in a seperate line
		builder.show();

	}
	
	/**
	 * Switches to the tapped class: its index is the tab id minus 1000, then state is reloaded,
	 * the cards redrawn, the tab highlighted and the title updated. Nothing from the previous
	 * class needs saving, because each edit was committed when it was made.
	 */
	OnClickListener classTabClickListener = new OnClickListener()
	{
		public void onClick(View tab)
		{
			currentPeriod = tab.getId() - 1000;

			loadGroupState();
			refreshGroupViews();
			highlightSelectedClass();
			getActionBar().setTitle(classNames[currentPeriod]);
			
		}
  	};
  	
	// Implements TextToSpeech.OnInitListener.
	@Override
	public void onInit(int status)
	{

		// Runs once the engine created in onActivityResult is ready. The device locale is tried
		// first, and if it lacks data or support, US English is used with a toast. Otherwise the
		// engine's own default language is applied again, read through the call each API level
		// offers. Any exception also ends in US English.
		if (status == TextToSpeech.SUCCESS)
		{
			try
			{
				int langSupportLevel = tts.setLanguage(Locale.getDefault());

				if(langSupportLevel == TextToSpeech.LANG_MISSING_DATA || langSupportLevel == TextToSpeech.LANG_NOT_SUPPORTED)
				{
					tts.setLanguage(Locale.US);
					//message to user in English
					showToast("Text-To-Speech language not supported");
				}
				else
				{
					//for android 5.0 and up
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
						{
							tts.setLanguage(tts.getDefaultVoice().getLocale());
						}
					else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					{
						tts.setLanguage(tts.getDefaultLanguage());
					}
					else
					{
						tts.setLanguage(tts.getLanguage());
					}
				}
			}
			catch (Exception e)
			{
				try
				{
					tts.setLanguage(Locale.US);
				}
				catch (Exception ex)
				{

				}
			}
		}
		else if (status == TextToSpeech.ERROR)
		{
			showToast("Error occurred while initializing Text-To-Speech engine");
		}
	}

	//show permission denied dialog
	public void showPermissionDeniedDialog()
	{
		// Shown when storage access is refused; the positive button shows a toast about the next
		// step and then opens this app's system settings page.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.PDFPermissionDenied))
		.setCancelable(true)
		.setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					//open application settings
					Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
					// NEW_TASK makes settings open as its own task.
					myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					//first toast user about next step
					showToast(getString(R.string.TapOnPermissonsBox));
					startActivity(myAppSettings);
				}
			});

		builder.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
				}
			});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	public void showStoragePermissionDialog()
	{
		// Explains why storage access is needed, then asks again with the same request code 108
		// that onRequestPermissionsResult handles.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.Alert))
		.setMessage(getString(R.string.ApproveStorageAccessPDF))
		.setCancelable(true)
		.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					ActivityCompat.requestPermissions(groupUI.this, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 108);
				}
			});

		builder.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
				}
			});

		final AlertDialog alert = builder.create();
		alert.show();

	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
        // Only code 108 is handled; an empty grantResults counts as a denial and leads to the
        // settings dialog.
        switch (requestCode)
		{
            case 108:
            {
				//storage permission for the PDF export
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
                    exportGroupsPdf("view");
                }
				else
				{
                    showPermissionDeniedDialog();
                }
				break;
            }
        }
    }
	
	/**
	 * Stops any speech in progress and releases the engine; tts is null when the voice check never
	 * created it.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(tts != null)
		{
			tts.stop();
			tts.shutdown();
		}
	}

	/**
	 * Handles the voice-data check started in onCreate. tts is created when the check passes, or
	 * regardless of the result on devices whose manufacturer string matches the one tested here.
	 * Otherwise the install-voice-data screen is opened, but only if some activity resolves it;
	 * without one the app simply runs without speech.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1200)
		{

			//Amazon devices skip the voice data check
			if(android.os.Build.MANUFACTURER.equals("Amazon"))
			{
				tts = new TextToSpeech(this, this);
				tts.setSpeechRate(ttsSpeed);
			}
			else if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			{
				tts = new TextToSpeech(this, this);
				tts.setSpeechRate(ttsSpeed);

			}
			else
			{
				if(!android.os.Build.MANUFACTURER.equals("Amazon"))
				{
					PackageManager pm = this.getPackageManager();
					Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					ResolveInfo res = pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
					if (res != null)
					{
						startActivity(installIntent);
					}
				}
			}
		}
    }
}
