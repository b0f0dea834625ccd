/*
 * Previews a CSV file of students and appends its rows to a class stored in the "UserDB" shared
 * preferences. The file path arrives as the launching intent's EXTRA_TEXT. onCreate builds the
 * screen and calls showCsv, which runs loadCsv to parse the file into csvData, then createCells,
 * buildTable and syncHeaderWidths to lay out a header and a grid in two scroll views kept in step.
 * Picking a class (step 1) reveals the save button (step 2), and saveStudents then adds the
 * students, optionally copying matching photos, before the activity finishes and launches the app.
 * Long-clicking a header marks that column as ignored for the save.
 */
package com.apps.ips.randomstudent2trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImportCSVAuto extends Activity {

	int prefMode = Activity.MODE_PRIVATE;
	boolean loaded = false;
	boolean dataLoaded = false;
	/**
	 * Sizes of the cell grid: cells has maxRows rows, but only the first maxStudents can be
	 * filled, because rows and csvData hold maxStudents entries.
	 */
	int maxRows=225;
	int maxCols=100;
	/**
	 * Caps both the lines read from the CSV and a class's total after saving. The header line
	 * counts toward the CSV cap, so at most 199 students load.
	 */
	int maxStudents=200;
	final int limit = 100;
	/**
	 * cells[r][c] shows csvData[r+1][c], because row 0 of csvData is the file's header line.
	 */
	TextView[][] cells = new TextView[maxRows][maxCols];
	TextView[] headerCells = new TextView[maxCols];  //only needs to go as far as max number of columns
	int studentCount=0;
	int columnCount=0;
	/**
	 * Counts as they stood when loadCsv began its second pass; createCells builds only rows and
	 * columns past them.
	 */
	int prevStudentCount=0;
	int prevColumnCount=0;
	TableLayout tableLayout;
	ObservableScrollView headerScroll = null;
	ObservableScrollView bodyScroll = null;
	
	TableRow headerRow;
	TableRow[] spareRows=new TableRow[maxStudents];
	TableRow[] rows=new TableRow[maxStudents]; 
	/**
	 * Raw CSV fields as split, quotes included; the fields past a row's own width stay null.
	 */
	String[][] csvData=new String[maxStudents][maxCols];
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	String separator=",";
	/**
	 * Display names for class slots 0 to 19, filled by loadClassNames; selectedClass indexes both
	 * this array and the per-class preference keys.
	 */
	String[] classNames = new String[20];
	int visibleClassCount;
	int selectedClass;
	boolean isFree;
	String cloudService;
	String filePath;
	String pendingText="";
	/**
	 * Per-column ignore flags set by a header long click; nothing in this class sets one back to
	 * false.
	 */
	boolean[] columnFlags = new boolean[maxCols];
	int[] columnWidths = new int[maxCols];
	TextView selectClassButton;
	CheckBox photosCheckBox;
	boolean titleBarShown;
	TextView saveButton;
	LinearLayout headerLayout;
	LinearLayout step2Layout;
	LinearLayout step1Layout;
	TextView instructionText;
	double density;
	int textSize;
	float scale;
	int screenWidth;
	int screenHeight;
String screenSize;

	// marks a header column as ignored on long click
	View.OnLongClickListener ignoreColumnListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			// The header view's id is its column index, set in createCells, so it indexes
			// columnFlags and headerCells directly.
			int id = view.getId();
			columnFlags[id]=true;
			headerCells[id].setText(getString(R.string.importIgnore));
			headerCells[id].setBackgroundColor(Color.rgb(197, 226, 109));
			return true;
		}
	};

	
	private void showToast(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	// save imported students to the selected class
	public void saveStudents(){
		// Each per-class list is a comma-separated string in preferences, keyed by its field name
		// plus selectedClass. Every list is trimmed and given one leading space, and after the
		// loop one trailing space, so repeated imports do not stack spaces. Example: a stored " ,
		// " becomes " ," and, after adding Ann Lee, " ,Ann,Lee, ".
		int currentStudentNumber=prefs.getInt("studentNumber"+selectedClass, 0);
		String currentNames=prefs.getString("names"+selectedClass, " , ");
		String currentPhoneticNames=prefs.getString("phoneticNames"+selectedClass, " , ");
		String currentGender=prefs.getString("gender"+selectedClass, " , ");
		String currentt=prefs.getString("t"+selectedClass, " , ");
		String currenti=prefs.getString("i"+selectedClass, " , ");
		String currentc=prefs.getString("c"+selectedClass, " , ");
		String currenta=prefs.getString("a"+selectedClass, " , ");
		int addStudentsCount = this.studentCount;
		
		// Caps the class total at maxStudents: with 190 stored and 25 loaded, only the first 10
		// are added.
		if(currentStudentNumber+studentCount>maxStudents){
			addStudentsCount = maxStudents-currentStudentNumber;
		}
		
		String sNames = " "+currentNames.trim();
		String sPhoneticNames = " "+currentPhoneticNames.trim();
		String sGender = " "+currentGender.trim();
		String st = " "+currentt.trim();
		String si = " "+currenti.trim();
		String sc = " "+currentc.trim();
		String sa = " "+currenta.trim();
		
		String basePath = Environment.getExternalStorageDirectory().toString();
		
		// add the selected students to the selected class
		for(int i=0;i<addStudentsCount;i++){
			// Row 0 of csvData is the CSV header line, so student i is row 1+i. Columns 0 to 3 are
			// taken as first name, last name, phonetic name and gender, matching the header labels
			// set in buildTable.
			// A column marked ignored on its header (columnFlags) is taken as blank, and a comma
			// kept inside a quoted field becomes a space, since the stored lists are comma-separated.
			for(int c=0;c<4;c++) csvData[1+i][c]=columnFlags[c]?"":csvData[1+i][c].replace(","," ");
			// Each student adds two entries to names (first, last), two to phoneticNames (phonetic
			// name and a blank), one gender entry, a 0 to each of t, i and c, and P to a.
			sNames=sNames+csvData[1+i][0].trim()+","+csvData[1+i][1].trim()+",";
			sPhoneticNames=sPhoneticNames+csvData[1+i][2].trim()+", ,";
			sGender=sGender+csvData[1+i][3].trim()+",";
			st=st+"0,";
			si=si+"0,";
			sc=sc+"0,";
			sa=sa+"P,";
			if(photosCheckBox.isChecked()==true){
				//for each student, if a photo exists with student name, import it to RandomStudent Photos folder
				File source = new File(basePath+"/TAPro2/Photos/"+csvData[1 + i][0].trim()+"_"+csvData[1 + i][1].trim()+".jpg");
				if(source.exists()){
					File photosDir = new File(basePath+"/RandomStudent2/Photos/");
					File destination = new File(photosDir, csvData[1 + i][0].trim()+"_"+csvData[1 + i][1].trim()+".jpg");
					try {
						// Both canonical paths must stay under their folders, so a name whose
						// parts resolve elsewhere, such as one holding ../, is not copied. An
						// IOException skips only this photo; the student is still added.
						if(isInsideFolder(new File(basePath+"/TAPro2/Photos/"), source) && isInsideFolder(photosDir, destination)){
							copyFile(source,destination);
						}
					} catch (IOException e) {
					}
				}
			}
		}

		// finish previous for loop to add one space after last student has been added
		sNames=sNames+" ";
		sPhoneticNames=sPhoneticNames+" ";
		sGender=sGender+" ";
		st=st+" ";
		si=si+" ";
		sc=sc+" ";
		sa=sa+" ";
		
		// save the students
		editor.putBoolean("restart",true);
		editor.putInt("studentNumber"+selectedClass, addStudentsCount+currentStudentNumber);
		editor.putString("names"+selectedClass, sNames);
		editor.putString("phoneticNames"+selectedClass, sPhoneticNames);
		editor.putString("gender"+selectedClass, sGender);
		editor.putString("t"+selectedClass,st);
		editor.putString("i"+selectedClass, si);
		editor.putString("c"+selectedClass, sc);
		editor.putString("a"+selectedClass, sa);
		editor.putInt("currentPeriod", selectedClass);
		editor.commit();
	}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Appending the separator keeps a sibling folder whose name merely starts with the same
		// text, such as Photos2, from passing the prefix test.
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
    public void copyFile(File source, File destination) throws IOException {
    	// Copies in 1024-byte chunks until read reports the end. The nested finally blocks close
    	// the output and then the input even when a read or write throws, and they close the input
    	// if the output cannot be opened.
    	InputStream in = new FileInputStream(source);
    	try {
			OutputStream out = new FileOutputStream(destination);
			
			try{
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				}
			}
			finally {
				out.close();
			}
    	}
		finally {
			in.close();
 		}
	}
	
	// reads the CSV file into csvData and sets studentCount and columnCount
	public void loadCsv(String csvPath) {
		
		// Reads the file twice. The first pass checks for a backup file and counts fields per line
		// only to warn about extra columns, and the second pass fills csvData. A missing file sets
		// nothing and leaves dataLoaded false.
		File file = new File(csvPath);
		boolean isBackupFile=false;
		if(file.exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				columnCount = 0;
				
				String line= br.readLine();
				// An empty file has nothing to load.
				if(line==null) { br.close(); return; }
				String[] columns = line.split(",");
			
					// A first field from Version 1 to Version 6 marks a backup file, which is
					// refused; the second pass is skipped and dataLoaded stays false.
					if ((columns[0].equals("Version 1")) || (columns[0].equals("Version 2")) || (columns[0].equals("Version 3")) || (columns[0].equals("Version 4")) || (columns[0].equals("Version 5")) || (columns[0].equals("Version 6"))){						
					showToast("You are trying to Import a Backup File.  Exit and load the backup file from Term Menu");
					isBackupFile=true;
				}
				else {
					
					//determine max number of columns
					int colCount, maxColCount=0;
					// This pass starts at the second line and only finds the widest line for the
					// warning below; it leaves columnCount at 0.
					for(int r=0;r<maxStudents;r++) {
						line= br.readLine();
						if(line==null) { 
							break; 
						}
					
						// The lookahead lets a separator split only when the rest of the line
						// holds an even number of double quotes, that is, when it is outside
						// quotes. Example: Ann,"Lee, Jr",F gives Ann, "Lee, Jr" and F, with the
						// quotes kept.
						columns = line.split(separator+"(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
						colCount = columns.length;
						if(colCount>maxColCount) { 
							maxColCount=colCount; 
						}
					}
					
					// warn user if the file has more columns than maxCols
					if(maxColCount>maxCols) {
						showToast(getString(R.string.ImportMoreThan30));
					}

				}
				br.close();
				} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
				
	
		//import the file to the csvData array
		if((file.exists())&&(isBackupFile==false)) {
			prevStudentCount = studentCount; 
			prevColumnCount = columnCount;
			
			try {
				BufferedReader br = new BufferedReader(new FileReader(file));
				columnCount = 0;
				int studentIndex=0;
				String line="";
				while(true) {
					line = br.readLine();
					if(line == null) {
						break;
					}
					// Lines beyond maxStudents, header included, are dropped.
					if(studentIndex >= maxStudents) {
						break; //truncate file to maxStudents
					}
					
					// split file on commas but not commas in quotes
					String[] temp = line.split(separator+"(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
					
					// Every row gets at least the four columns that buildTable and saveStudents read,
					// blank where the line has no field (String.split drops trailing empty fields),
					// and at most maxCols.
					int colCount=Math.min(Math.max(temp.length, 4), maxCols);
					// columnCount is the widest row.
					if(columnCount < colCount) {
						columnCount = colCount;
					}
					
					for(int col=0;col<colCount;col++) {
						csvData[studentIndex][col]=(col<temp.length)?temp[col]:"";
					}
					studentIndex++;
				}
				br.close();
				
				// truncate students to 20 for demo
				studentCount=studentIndex-1;
				if ((isFree==true)&&(studentCount>20)){
					studentCount=20;
					showToast(getString(R.string.DemoMaxImportMessage));				
				}

				// Only this flag lets showCsv go on to build the table.
				dataLoaded=true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		}
	
	/**
	 * Needs the views from createCells. The first four headers get fixed labels and later headers
	 * stay blank; data rows show csvData from row 1 on, skipping the file's header line.
	 */
	public void buildTable() {
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.setMargins(2,1,2,1);
		tableLayout.removeAllViews();
		headerLayout.removeAllViews();;
		
		//build header
		for(int col=0;col<columnCount;col++) {
			headerRow.addView(headerCells[col], params);
		}
		
		headerCells[0].setText(getString(R.string.FirstName));
		headerCells[1].setText(getString(R.string.LastName));
		headerCells[2].setText(getString(R.string.PhoneticFirstText));
		headerCells[3].setText(getString(R.string.Gender));
		headerLayout.addView(headerRow);
		
		//build table
		for(int r=0;r<studentCount;r++) {
			for(int c=0;c<columnCount;c++) {
				cells[r][c].setText(csvData[r+1][c]);
				cells[r][c].setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
 
				rows[r].addView(cells[r][c], params);				
			}
			
			tableLayout.addView(rows[r], new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
																      TableLayout.LayoutParams.WRAP_CONTENT));
		}
		
		
	}
	
	
	/**
	 * The header and body sit in separate scroll views, so their columns do not line up by
	 * themselves. After a 300 ms delay, which gives the body time to be laid out, each header cell
	 * takes the width of the first data row's cell in its column. With no data rows, cells[0][0]
	 * is null and nothing changes.
	 */
	public void syncHeaderWidths() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				
				if(studentCount>0) {
				}
				
				if(cells[0][0]!=null) {
					for(int i=0;i<columnCount;i++) 
						headerCells[i].setWidth(cells[0][i].getWidth());
				}
				
			}
		},300);
		
	}
	
	public void createCells() {
		// Sizes scale with the intent's scale and the fixed density of 1.5. With the default scale
		// 2.0, width is 240 (2 × 80 × 1.5, plus 0.5 before truncation), height 135 and padding 8.
		int width = (int) (scale*80.0f*density+.5);
		int height = (int) (scale*45.0f*density+.5);	
		int padding = (int) (4*scale);
		//create only the rows that are new
		if(studentCount>prevStudentCount) { //only add rows if there are currently more than before
			for(int r=prevStudentCount;r<studentCount;r++) {
				rows[r]=new TableRow(this);
				for(int c=0;c<columnCount;c++) {	
					cells[r][c]=new TextView(this);
					cells[r][c].setTextColor(Color.BLACK);
					cells[r][c].setBackgroundColor(0xff99ccff);
					cells[r][c].setMinWidth(width);
					cells[r][c].setTextSize(18);
					cells[r][c].setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
					cells[r][c].setPadding(padding,padding,padding,padding);
				}
				
			}
		}
		
		if(columnCount>prevColumnCount) { 
			
			//then build header cells
			for(int c=prevColumnCount;c<columnCount;c++) {
				headerCells[c]=new TextView(this);
				headerCells[c].setBackgroundColor(Color.WHITE);
				headerCells[c].setTextSize(16);
				headerCells[c].setHeight(height);
				headerCells[c].setMinimumWidth(100);
				headerCells[c].setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
				headerCells[c].setTypeface(null, Typeface.BOLD);
				headerCells[c].setTextColor(Color.WHITE);
				headerCells[c].setBackgroundColor(getResources().getColor(R.color.PColor));
				// The id doubles as the column index read by ignoreColumnListener.
				headerCells[c].setId(c);
				headerCells[c].setOnLongClickListener(ignoreColumnListener);
				
				
			}
			
			//build the rest of the row cells
			for(int r=0;r<studentCount;r++) {
				rows[r] = new TableRow(this);
				for(int c=prevColumnCount;c<columnCount;c++) {	
					cells[r][c]=new TextView(this);
					cells[r][c].setTextColor(Color.BLACK);
					cells[r][c].setBackgroundColor(0xff99ccff);
					cells[r][c].setMinWidth(width);
					cells[r][c].setTextSize(18);
					cells[r][c].setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
					cells[r][c].setPadding(padding,padding,padding,padding);
				}
			}
		}
		
		
	}


	
	public void showClassPicker() {
		
		String list;
		CharSequence[] classChoices;
		
		// The free version offers only the first class; otherwise the first visibleClassCount
		// names are joined with commas and split back into the list. which indexes that list and
		// becomes selectedClass, the preference key suffix used by saveStudents.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.SaveStudentsTo));
		
		// show only that class if free version
		if(isFree == true){
			classChoices = new String[1];
			classChoices[0]=classNames[0];
		}else{
		// show all visible classes otherwise
			list = "";
			for(int i=0;i<visibleClassCount;i++){
				list=list+classNames[i]+",";
			}
			classChoices=list.split(",");
		}
		
		
		final CharSequence items[] = classChoices;
		
		builder.setItems(items,  new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				selectedClass = which;
				selectClassButton.setText(items[which]);
				// Step 2 appears only now, so saving is offered only after a class is chosen.
				step2Layout.setVisibility(View.VISIBLE);
				
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
		
		
		// When the device brand reports chromium, the dialog is narrowed to a third of the screen
		// width and centered.
		if(Build.BRAND.equals("chromium")) {
			
			alert.getWindow().setLayout(screenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT);
			alert.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
		
	}

	public void loadClassNames(){
		String[] cN;
		String temp;
		
		// The "cn" preference holds comma-separated names whose entry 0 is skipped. Entries 1 to
		// 20 fill classNames[0] to [19], and a blank entry becomes the ClassName string followed
		// by i + 1.
		if (isFree==false){temp=prefs.getString("cn", " ,,,,,,,,,,,,,,,,,,,,, ");}
		else{temp=prefs.getString("cn", getString(R.string.DemoClassName));}
		cN=temp.split(",");
		
		for(int i=0;i<20;i++){
			if(cN[i+1].equals("")){
				classNames[i]=getString(R.string.ClassName)+" "+(i+1);
			}else{
				classNames[i]=cN[i+1];
			}
		}		
	}
	
	
	@Override
	public void onBackPressed() {
		// Back does not leave the screen; the menu's Cancel item is the way out, and it saves
		// nothing.
		showToast(getString(R.string.useExitMessage));
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = getSharedPreferences("UserDB",prefMode);
		editor = prefs.edit();	
			
		Bundle bundle = getIntent().getExtras();
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// get path information
		filePath = intent.getStringExtra(Intent.EXTRA_TEXT);	
		
		// density is fixed rather than read from the display; createCells sizes cells from it and
		// from scale.
		density = 1.5;
		
		scale = intent.getFloatExtra("scale", 2.0f);
		textSize = 14;
		titleBarShown = prefs.getBoolean("titleBarStatus", false);	
		// This trial build is free unless the caller says otherwise.
		isFree = intent.getBooleanExtra("free", true);
		visibleClassCount = prefs.getInt("numberClassesVisible",10);
		cloudService = prefs.getString("cloudService", "none");


		// Screen Size information
		switch(getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
		{
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				screenSize="phone";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				screenSize="stablet";
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				screenSize="mtablet";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				screenSize="ltablet";
				break;
			default:
				Toast.makeText(this, "Screen size is neither xlarger, large, normal or small", Toast.LENGTH_LONG).show();
		}

		
		//get class  and student name info
		loadClassNames();


		
		// Get Screen Size
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		
		// set the appropriate screen orientation
		if (screenWidth < screenHeight) {
			// Orientation is locked to whichever shape the screen had at launch, so the layout
			// chosen below stays valid.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		
		
		tableLayout=new TableLayout(this);
		tableLayout.setBackgroundColor(0xff000000);	

		// container for entire activity
		LinearLayout linearLayout1=new LinearLayout(this);
		linearLayout1.setOrientation(LinearLayout.VERTICAL);
		linearLayout1.setBackgroundColor(Color.rgb(233, 233, 233));
		
		// holds headerRow
		headerLayout=new LinearLayout(this);
		headerLayout.setOrientation(LinearLayout.HORIZONTAL);		
				
		// holds headerScroll
		LinearLayout headerContainer=new LinearLayout(this);
		headerContainer.setOrientation(LinearLayout.HORIZONTAL);
		
		// holds bodyScroll
		LinearLayout bodyParent2=new LinearLayout(this);
		bodyParent2.setOrientation(LinearLayout.VERTICAL);
		
		// holds bodyParent2
		LinearLayout bodyParent3=new LinearLayout(this);
		bodyParent3.setOrientation(LinearLayout.HORIZONTAL);
		
		// holds bodyParent3
		ScrollView bodyParent1=new ScrollView(this);
		bodyParent1.setScrollbarFadingEnabled(false);
		bodyParent1.setHorizontalFadingEdgeEnabled(false);  // remove the left/right fading edge
			
		headerScroll = new ObservableScrollView(this);
		headerScroll.setScrollbarFadingEnabled(false);
		
		bodyScroll = new ObservableScrollView(this);
		bodyScroll.setScrollbarFadingEnabled(false);
		
		// Each scroll view mirrors the other's position, keeping the header over its columns.
		headerScroll.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				bodyScroll.scrollTo(x, y);
			}					
		});
		bodyScroll.setScrollViewListener(new ScrollViewListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				headerScroll.scrollTo(x, y);
			}					
		});
	
		// header row of column titles
		headerRow = new TableRow(this);
				
		double rawPadding = scale * 4;
		int cellPadding = (int) rawPadding;			
	  
		
		headerContainer.addView(headerScroll);
		headerScroll.addView(headerLayout);
		bodyScroll.addView(tableLayout);
		bodyParent2.addView(bodyScroll);
		bodyParent3.addView(bodyParent2);
		bodyParent1.addView(bodyParent3);

		
		// set presets for padding
		int padding = (int) (5*scale);
		
		//---controls in vertical panel---
		instructionText = new TextView(this);
		instructionText.setTextSize(16);
		instructionText.setText(getString(R.string.SaveToClassInstructions));
		instructionText.setBackgroundResource(R.drawable.background_white_square_with_shadow);
		
		
		//--- save to class button---
		step1Layout = new LinearLayout(this);
		step1Layout.setOrientation(LinearLayout.HORIZONTAL);
		step1Layout.setPadding(padding, padding, padding, padding);		
			
		selectClassButton = new TextView(this);
		selectClassButton.setTextSize(15);
		selectClassButton.setTextColor(Color.WHITE);
		selectClassButton.setTypeface(null, Typeface.BOLD);		
		selectClassButton.setText(" " + getString(R.string.SelectClassForImport).toUpperCase() + " ");		
		selectClassButton.setPadding(padding, padding, padding, padding);
		selectClassButton.setBackgroundColor(Color.rgb(150,150,150));
		selectClassButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {				
				showClassPicker(); 
			}
		});
		
		TextView selectClassPrompt = new TextView(this);
		selectClassPrompt.setText(getString(R.string.Step) + " 1: ");
		selectClassPrompt.setTextSize(15);
		step1Layout.addView(selectClassPrompt);
		step1Layout.addView(selectClassButton);
		
		
		//---copy photos button---		
		LinearLayout photoCheckboxLayout = new LinearLayout(this);
		
		photoCheckboxLayout.setOrientation(LinearLayout.HORIZONTAL);
		photoCheckboxLayout.setPadding(padding, padding, padding, padding);
		
		photosCheckBox = new CheckBox(this);
				
		TextView photosCheckBoxText = new TextView(this); 
		photosCheckBoxText.setText(getString(R.string.ImportStudentPhotos));
		photosCheckBoxText.setTextSize(16);
		
		photoCheckboxLayout.addView(photosCheckBox);
		photoCheckboxLayout.addView(photosCheckBoxText);			
		
		
		//---save button---
		step2Layout = new LinearLayout(this);
		step2Layout.setOrientation(LinearLayout.HORIZONTAL);
		step2Layout.setPadding(padding, padding, padding, padding);		
			
		saveButton = new TextView(this);
		saveButton.setTextSize(15);
		saveButton.setTextColor(Color.WHITE);
		saveButton.setTypeface(null, Typeface.BOLD);		
		saveButton.setText(" " + getString(R.string.Save).toUpperCase() + " ");		
		saveButton.setPadding(padding, padding, padding, padding);
		saveButton.setBackgroundColor(Color.rgb(150,150,150));
		saveButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Students are saved before finish; then the free or full app is launched by its
				// package name.
				saveStudents();
				finish();
				if(isFree == true){
					Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.apps.ips.randomstudent2trial");  
					startActivity(LaunchIntent);
				}else{
					Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.apps.ips.randomstudent2");  
					startActivity(LaunchIntent);			
				}
			}
		});
		
		TextView savePrompt = new TextView(this);
		savePrompt.setText(getString(R.string.Step) + " 2: ");
		savePrompt.setTextSize(15);
		step2Layout.addView(savePrompt);
		step2Layout.addView(saveButton);

		
		step2Layout.setVisibility(View.GONE);

		
		
		LinearLayout verticalControlPanel=new LinearLayout(this);
		verticalControlPanel.setOrientation(LinearLayout.VERTICAL);
		verticalControlPanel.setLayoutParams (new LinearLayout.LayoutParams(screenWidth/3, ViewGroup.LayoutParams.WRAP_CONTENT));
		verticalControlPanel.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
		LinearLayout horizontalControlPanel=new LinearLayout(this);
		horizontalControlPanel.setOrientation(LinearLayout.VERTICAL);
		horizontalControlPanel.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
		LinearLayout controlPanel=new LinearLayout(this);
		controlPanel.setOrientation(LinearLayout.HORIZONTAL);
		controlPanel.addView(verticalControlPanel);
		controlPanel.addView(horizontalControlPanel);
		
		//layout for layout left to right
		if(screenWidth<screenHeight) {
						
			linearLayout1.addView(instructionText);
			
			linearLayout1.addView(step1Layout);
			linearLayout1.addView(photoCheckboxLayout);
			
			linearLayout1.addView(step2Layout);
			
			
			linearLayout1.addView(headerContainer);
			linearLayout1.addView(bodyParent1);
		}
		else {
			
													
			verticalControlPanel.addView(instructionText);
			verticalControlPanel.addView(step1Layout);	
			verticalControlPanel.addView(photoCheckboxLayout);
			verticalControlPanel.addView(step2Layout);
			
			horizontalControlPanel.addView(headerContainer);
			horizontalControlPanel.addView(bodyParent1);
			
			linearLayout1.addView(controlPanel);			
		}
				
		
		setContentView(linearLayout1);		
		getActionBar().setDisplayShowHomeEnabled(false);
				
		showCsv();
	}

	// loads the file at filePath into the table
	public void showCsv() {
		//load the data
		loadCsv(filePath);
		// A refused backup file or a missing file leaves no table to build.
		if(dataLoaded==false) return;
							
		// Order matters: buildTable adds the views createCells made, and syncHeaderWidths measures
		// them after layout.
		createCells();

		buildTable();
		
		syncHeaderWidths();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_autoimport_csv, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		switch(item.getItemId()){
			
			case R.id.Cancel:{
				// Cancel leaves without saving anything.
				finish();
				break;	
			
			}
		
			default:
				break;
		
	}
		
		
		return super.onOptionsItemSelected(item);
		
	}
	
	
}
