package com.apps.ips.randomstudent2trial;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorEventListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.ips.pdfkit.o;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RandomStudent extends Activity implements SensorEventListener, TextToSpeech.OnInitListener {

	public String pendingText;
	String emailAddress;
	boolean advancedMode;
	boolean quizMode;
	SharedPreferences.Editor prefsEditor;
	LinearLayout importCsvRow;
	LinearLayout detailLayout;
	LinearLayout cardLayout;
	boolean addMode;
	TextView addLabel;
	TextView addSymbol;
	ImageView addIcon;
	Bitmap logoBitmap;
	Bitmap absentBitmap;
	Bitmap photoBitmap;
	Bitmap backgroundThumb;
	String groupOneNames;
	String groupSizeText;
	int groupTwoCount;
	int groupOneCount;
	public int screenHeight;
	public int screenWidth;
	double percentCorrect;
	int padding;
	String lastMessage;
	String deviceType;
	LinearLayout container;
	String orientation;
	boolean isDemo = true;
	int pickCount = 0;
	int lastPickIndex = 0;
	public int studentCount;
	final int listCapacity;
	String[] classNames;
	public int currentPeriod;
	public String[] firstNames;
	public String[] lastNames;
	public String[] phoneticFirstNames;
	public String[] phoneticLastNames;
	String[] genders;
	int[] correctCounts;
	int[] incorrectCounts;
	public String[] attendance;
	public int[] timesCalled;
	TextView[][] absenceViews;
	TextView[] percentLabels;
	String[] groupNames;

	public class IconArrayAdapter extends ArrayAdapter< String > {

		private List< Integer > iconIds;


		/**
		 * iconIds runs parallel to titles: the icon at a position goes with the title at that
		 * position, so there must be at least as many icons as titles.
		 */
		public IconArrayAdapter( Context context, String[] titles, Integer[] iconIds ) {
			super( context, android.R.layout.select_dialog_item, titles );
			this.iconIds = Arrays.asList( iconIds );
		}


		@Override
		public View getView( final int position, final View convertView, final ViewGroup parent ) {

			View view = super.getView( position, convertView, parent );

			TextView textView = ( TextView ) view.findViewById( android.R.id.text1 );
			textView.setTextSize(fontSize + 2);
			textView.setTextColor(Color.BLACK);
			// The icon is drawn left of the text; zero leaves the other sides empty.
			textView.setCompoundDrawablesWithIntrinsicBounds( iconIds.get( position ), 0, 0, 0 );
			// 12 dp is converted to pixels for the current screen density.
			textView.setCompoundDrawablePadding(
					( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics() ) );
			return view;
		}
	}



	private class DropboxBackupTask extends AsyncTask<String,Void,Long> {

		/**
		 * Uploads the fixed local backup file; the arguments are not read.
		 */
		protected Long uploadBackup(String... existingVocabNames) {
			File sdDir = new File(Environment.getExternalStorageDirectory().toString());
			File backupFile = new File(sdDir + "/RandomStudent2/RandomStudent2_ToDropbox_BACKUP.rsf");

			long randomNumber = 0;

			try {
				FileInputStream inputStream = new FileInputStream(backupFile);
				// OVERWRITE replaces whatever is already at this Dropbox path, so only the latest
				// backup is kept there.
				dropboxClient.files().uploadBuilder("/RandomStudent2_Dropbox_BACKUP.rsf")
						.withMode(WriteMode.OVERWRITE)
						.uploadAndFinish(inputStream);

			} catch (DbxException | IOException e) {
			}
			return randomNumber;
		}

		protected void onBackupUploaded(Long result) {
			showMessageOnUiThread("Backup file saved to Dropbox");
		}

		@Override
		protected Long doInBackground(String... params) {
			return uploadBackup(params);
		}

		@Override
		protected void onPostExecute(Long result) {
			onBackupUploaded(result);
		}
	}



	public List<List<com.b.d>> parseDelimitedText(String text, String delim, o standardFont) throws Exception
	{
		ByteArrayInputStream baIS = new ByteArrayInputStream(text.getBytes());
		// We don't need to worry about closing a ByteArrayInputStream
		BufferedReader reader = new BufferedReader(new InputStreamReader(baIS, "UTF-8"));

		int rowIndex = 0;
		String line;
		List<List<com.b.d>> dataRows = new ArrayList<List<com.b.d>>();
		while((line = reader.readLine()) != null)
		{
			List<com.b.d> cells = new ArrayList<com.b.d>();
			String[] pieces=null;
			// Only a pipe or a tab is accepted; the check runs per line, so empty text returns an
			// empty list without throwing even for another delimiter.
			if(delim.equals("|"))
				pieces = line.split("\\|", -1);
			else if(delim.equals("\t"))
				pieces = line.split("\t", -1);
			else
				throw new Exception("Only pipes and tabs can be used as delimiters");
			for(int i = 0; i < pieces.length; i++)
			{
				String piece = pieces[i];
				// Fields are trimmed before the cell is built, so surrounding blanks never reach
				// the table.
				piece = piece.trim();
				String text1 = piece;
				com.b.d cell = new com.b.d(standardFont, text1);
				cell.b(2f); cell.c(2f); cell.d(2f); cell.e(2f);
				cells.add(cell);
			}
			dataRows.add(cells);
			rowIndex++;
		}
		reader.close();
		// Styling runs once, after every row is parsed.
		styleCells(dataRows, standardFont);
		return dataRows;
	}



	/**
	 * Returns the add card to its collapsed, non-clickable state and hides its label, import row
	 * and details.
	 */
	public void collapseCard() {
		addMode = false;
		addSymbol.setText("+");
		addIcon.setImageResource(0);
		cardLayout.setClickable(false);
		cardLayout.setBackgroundColor(Color.TRANSPARENT);
		addLabel.setVisibility(LinearLayout.GONE);
		importCsvRow.setVisibility(LinearLayout.GONE);
		detailLayout.setVisibility(LinearLayout.GONE);
	}



	/**
	 * Every key carries groupNumber as a suffix, so each class keeps its own entries in the shared
	 * editor.
	 */
	protected void saveGroup(int groupNumber){
		int master_student_index;
		// The count is stored beside the lists so a reader knows how many fields to take after the
		// leading blank; only indexes 0 to studentCount-1 are written, whatever the array length.
		prefsEditor.putInt("studentNumber" + groupNumber,	studentCount);

		String namesWithCommas = " ,", phoneticNamesWithCommas = " ,", genderWithCommas = " ,";

		for (int i = 0; i < studentCount; i++) {
			master_student_index = i;
			namesWithCommas += firstNames[master_student_index] + "," + lastNames[master_student_index] + ",";
			phoneticNamesWithCommas += phoneticFirstNames[master_student_index] + "," + phoneticLastNames[master_student_index] + ",";
			genderWithCommas += genders[master_student_index] + ",";
		}
		// Appending a single space leaves the stored list as " ,Ann,Lee,Bo,Kim, " for two
		// students, so a comma split yields a blank first and last element around the real fields.
		namesWithCommas += " ".replace("", "");
		phoneticNamesWithCommas += " ".replace("", "");
		genderWithCommas+=" ".replace("","");

		prefsEditor.putString("names" + groupNumber , namesWithCommas);
		prefsEditor.putString("phoneticNames" + groupNumber , phoneticNamesWithCommas);
		prefsEditor.putString("gender" + groupNumber, genderWithCommas);

		String attendanceWithCommas = " ,";
		String totalCallsWithCommas = " ,";
		String numCorrectWithCommas = " ,";
		String numWrongWithCommas = " ,";

		for (int i = 0; i < studentCount; i++) {
			master_student_index = i;
			attendanceWithCommas += attendance[master_student_index] +  ",";
			totalCallsWithCommas += timesCalled[master_student_index] +  ",";
			numCorrectWithCommas += correctCounts[master_student_index] +  ",";
			numWrongWithCommas += incorrectCounts[master_student_index] +  ",";
		}
		// Removing commas from a single space leaves the space, so these lists end with ", " just
		// like the name lists.
		attendanceWithCommas += " ".replace(",","");
		totalCallsWithCommas += " ".replace(",","");
		numCorrectWithCommas += " ".replace(",","");
		numWrongWithCommas += " ".replace(",","");

		prefsEditor.putString("a" + groupNumber, attendanceWithCommas);
		prefsEditor.putString("t" + groupNumber, totalCallsWithCommas);
		prefsEditor.putString("c" + groupNumber, numCorrectWithCommas);
		prefsEditor.putString("i" + groupNumber, numWrongWithCommas);

		prefsEditor.putString("gsavedNames" + groupNumber, groupOneNames);
		prefsEditor.putString("numInGroup" + groupNumber, groupSizeText);

		String groupNamesWithCommas = " ,";
		// Always 30 group names, whatever studentCount is, so groupNames must hold at least 30
		// entries.
		for (int i = 0; i < 30; i++) {
			groupNamesWithCommas += groupNames[i] + ",";
		}
		groupNamesWithCommas += " ".replace("", "");

		prefsEditor.putString("groupNames" + groupNumber, groupNamesWithCommas);
	}


	/**
	 * Writes all 20 classes to one comma file, optionally mails it, then restores the class that
	 * was shown.
	 */
	public void exportBackup(String backupSetting, final String csvFileName) {

		String record;
		BufferedWriter bWriter;
		int originalPeriod = currentPeriod;
		// Saves the visible class first, because the loop below reloads every class from storage
		// and would otherwise drop unsaved edits.
		saveState();
		try {
			File file = new File(csvFileName);
			FileWriter fileWriter = new FileWriter(file);
			bWriter = new BufferedWriter(fileWriter);

			// Exports classes 0 to 19; loadClass replaces the per-student fields on each pass, so
			// currentPeriod is put back and the class reloaded afterwards.
			for(int p = 0; p < 20; p++) {
				currentPeriod = p;
				loadClass();
				record = "Version 6,"; bWriter.write(record);
				record = "Class " + (p + 1) + ","; bWriter.write(record);
				record = studentCount + ","; bWriter.write(record);
				// An empty field is written as " ," so no two commas sit side by side in the file.
				if (classNames[currentPeriod].equals("")) {
					record =  " ,"; bWriter.write(record);
				} else {
					record = classNames[currentPeriod] + ","; bWriter.write(record);
				}
				bWriter.newLine();
				record = "First Name,"; bWriter.write(record);
				record = "Last Name,"; bWriter.write(record);
				record = "Phonetic First,"; bWriter.write(record);
				record = "Phonetic Last,"; bWriter.write(record);
				record = "Gender,"; bWriter.write(record);
				record = "# Times Called,"; bWriter.write(record);
				record = "# Correct,"; bWriter.write(record);
				record = "# Incorrect,"; bWriter.write(record);
				record = "Attendance,"; bWriter.write(record);
				bWriter.newLine();

				for(int i = 0; i < studentCount; i++){
					if(firstNames[i].equals("")){record = " ,";bWriter.write(record);}
					else{record = firstNames[i] + ","; bWriter.write(record);}
					if(lastNames[i].equals("")){record = " ,";bWriter.write(record);}
					else{record = lastNames[i] + ","; bWriter.write(record);}
					if(phoneticFirstNames[i].equals("")){record = " ,";bWriter.write(record);}
					else{record = phoneticFirstNames[i] + ","; bWriter.write(record);}
					if(phoneticLastNames[i].equals("")){record = " ,";bWriter.write(record);}
					else{record = phoneticLastNames[i] + ","; bWriter.write(record);}
					// An empty gender is exported as "male", so a re-import never sees a blank
					// gender.
					if(genders[i].equals("")){record = "male,";bWriter.write(record);}
					else{record = genders[i] + ","; bWriter.write(record);}
					record = timesCalled[i] + ","; bWriter.write(record);
					record = correctCounts[i] + ","; bWriter.write(record);
					record = incorrectCounts[i] + ","; bWriter.write(record);
					record = attendance[i] + ","; bWriter.write(record);
					bWriter.newLine();
				}

				// The group counts line has no trailing comma, unlike every other record line.
				record = groupOneCount + "," + groupTwoCount; bWriter.write(record);  bWriter.newLine();

				String twoCommas = ",,";
				// Each non-overlapping ",," becomes ", ,", e.g. "a,,b" becomes "a, ,b".
				record = groupOneNames.replace(twoCommas, ", ,");  bWriter.write(record);  bWriter.newLine();
				record = groupSizeText;  bWriter.write(record);  bWriter.newLine();
				for(int i = 0; i < 30; i++)
				{
					if(groupNames [i].equals(""))  {record = " ,";  bWriter.write(record);}
					else  {record = groupNames[i] + ","; bWriter.write(record);}
				}
				bWriter.newLine();
				bWriter.newLine();
			}
			bWriter.flush();	    bWriter.close();

			if(isDemo)
				showMessageOnUiThread(getString(R.string.BackupSavedMessage));
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Runs even after an IOException, so the shown class is restored in every case.
		currentPeriod = originalPeriod;


		if (backupSetting.equals("email"))
		{
			Date nowDate  = new Date( System.currentTimeMillis());
			// Abbreviated month, day and year, two spaces, then 24-hour time in the device locale.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy  HH:mm", Locale.getDefault());
			String strDate = sdf.format(nowDate);
			File file = null;
			try
			{
				file = new File(csvFileName);
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "BACKUP CSV file for entire marking period");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "Here is the latest backup of all the list data.  This file is automatically saved on your phone's SD card and can be used to import the data back in the case of the database is corrupted or it can be copied to a new phone and reloaded should you upgrade or lose your phone." + "\n\n" + strDate);
				// The backup file goes in as a file Uri attachment.
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				emailIntent.setType("plain/text");
				startActivity(emailIntent);

			}
			catch (ActivityNotFoundException e)
			{
				showMessageOnUiThread("Feature not available until email account set up on device");
			}
		}

		reloadPeriod( );
		updateStudentViews();
		refreshRowStyles();
	}



	public void showStudentDialog(final String firstName,final String lastName,final int studentIndex) {

		// Locks the current orientation while the dialog is up, since a rotation recreates the
		// activity; the button and cancel handlers set it back to SENSOR.
		if (orientation.equals("any")) {
			if (screenWidth < screenHeight)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		int textSize;
		if (deviceType.equals("ltablet"))
			textSize = 24;
		else if(deviceType.equals("mtablet"))
			textSize = 20;
		else
			textSize = 16;
		int ivWidth, ivHeight;
		// Portrait uses two thirds by one half of the width, e.g. 1080 gives 720 x 540; landscape
		// uses one half by one third, e.g. 1920 gives 960 x 640.
		if(screenWidth < screenHeight) {
			ivWidth = ((screenWidth * 2) / 3);
			ivHeight = (int) (screenWidth / 2);
		}else {
			ivWidth = screenWidth /2;
			ivHeight = screenWidth /3 ;
		}

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		ll.setBackgroundColor(Color.rgb(240,240,240));
		ll.setPadding(0,padding * 2,0,padding * 2);

		LinearLayout photoBorderLayout = new LinearLayout(this);
		LinearLayout.LayoutParams photoBorderLayoutlp2 = new LinearLayout.LayoutParams(ivWidth,  LinearLayout.LayoutParams.WRAP_CONTENT);
		photoBorderLayout.setLayoutParams(photoBorderLayoutlp2);

		LinearLayout.LayoutParams namesViewLayoutLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout namesView = new LinearLayout(this);
		namesView.setOrientation(LinearLayout.VERTICAL);
		namesView.setLayoutParams(namesViewLayoutLp);
		// 81 is Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, so the names sit centred along the
		// bottom of the photo.
		namesView.setGravity(81);

		TextView tvFirstName = new TextView(this);
		tvFirstName.setTextSize(textSize);
		tvFirstName.setGravity(81);
		tvFirstName.setWidth(ivWidth);
		tvFirstName.setTextColor(Color.rgb(240,240,240));
		tvFirstName.setTypeface(null, Typeface.BOLD);
		tvFirstName.setSingleLine(true);
		tvFirstName.setText(firstName);
		tvFirstName.setEllipsize(TextUtils.TruncateAt.END);

		TextView tvLastName = new TextView(this);
		tvLastName.setTextSize(textSize);
		tvLastName.setGravity(81);
		tvLastName.setWidth(ivWidth);
		tvLastName.setTextColor(Color.rgb(240,240,240));
		tvLastName.setTypeface(null, Typeface.BOLD);
		tvLastName.setSingleLine(true);
		tvLastName.setText(lastName);
		tvLastName.setEllipsize(TextUtils.TruncateAt.END);
		tvLastName.setPadding(2 * padding, 0, 2 * padding, 0);

		namesView.addView(tvFirstName);
		namesView.addView(tvLastName);


		ImageView ivContact = new ImageView(this);
		FrameLayout f = new FrameLayout(this);
		photoBorderLayout.addView(f);
		ll.addView(photoBorderLayout);

		File sd = Environment.getExternalStorageDirectory();
		// The photo is looked up by first and last name, so renaming a student detaches the photo
		// file.
		String  photoFilePath = sd.toString() + "/RandomStudent2/Photos/" + firstName + '_' + lastName + ".jpg";
		boolean photoFileExists  = new File (photoFilePath).exists();
		if (photoFileExists) {
			try {
				photoBitmap = new BitmapDrawable(getResources(), photoFilePath).getBitmap();
				// extractThumbnail scales and centre-crops to exactly ivWidth x ivHeight.
				photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, ivWidth, ivHeight);
			} catch (Exception e) {
				// A photo that fails to decode falls back to the template on a blue backing, as a
				// missing file does.
				photoBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.photo_template_hd2)).getBitmap();
				photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, ivWidth, ivHeight);
				f.setBackgroundColor(Color.rgb(0, 162, 232));
			}
		} else {
			photoBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.photo_template_hd2)).getBitmap();
			photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, ivWidth, ivHeight);
			f.setBackgroundColor(Color.rgb(0, 162, 232));
		}

		ivContact.setImageBitmap(photoBitmap);
		f.addView(ivContact);
		f.addView(namesView);


		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(ll);
		dialogBuilder.setCancelable(true);


		if(quizMode)
		{
			dialogBuilder.setPositiveButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					;
				}
			});
			dialogBuilder.setNeutralButton(getString(R.string.Correct), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					correctCounts[studentIndex] = correctCounts[studentIndex] + 1;
					if(correctCounts[studentIndex] + incorrectCounts[studentIndex] == 0)
						absenceViews[studentIndex][2].setText("");
					else {
						// Index 0 of a student's views holds the correct count and index 1 the
						// incorrect count.
						absenceViews[studentIndex][0].setText(correctCounts[studentIndex] + "");
						// Percent correct over all answers: 3 correct and 1 incorrect give 75; the
						// "#" format rounds half-even, so 1 of 8 (12.5) shows "12".
						percentCorrect =  (correctCounts[studentIndex]  + 0.0) / (correctCounts[studentIndex]  + incorrectCounts[studentIndex]) * 100.0 ;
						DecimalFormat df = new DecimalFormat("#");
						String cs = df.format(percentCorrect);
						percentLabels[studentIndex].setText(cs + "% ");
					}
					colorScores();
					if (orientation.equals("any"))
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			});

			dialogBuilder.setNegativeButton(getString(R.string.Incorrect), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					incorrectCounts[studentIndex] = incorrectCounts[studentIndex] + 1;
					if(correctCounts[studentIndex] + incorrectCounts[studentIndex] == 0)
						absenceViews[studentIndex][0].setText("");
					else {
						absenceViews[studentIndex][1].setText(incorrectCounts[studentIndex] + "");
						percentCorrect =  (correctCounts[studentIndex]  + 0.0) / (correctCounts[studentIndex] + incorrectCounts[studentIndex]) * 100.0 ;
						DecimalFormat df = new DecimalFormat("#");
						String cs = df.format(percentCorrect);
						percentLabels[studentIndex].setText(cs + "% ");
					}
					colorScores();
					if (orientation.equals("any"))
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			});

		}
		else {
			dialogBuilder.setPositiveButton(getString(R.string.Next), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// advancedMode picks which chooser runs; row styles are refreshed after
					// either.
					if (advancedMode) {
						pickRandomStudent();
						refreshRowStyles();
					} else {
						pickNextUncalledStudent();
						refreshRowStyles();
					}
					if (orientation.equals("any"))
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			});
			dialogBuilder.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (orientation.equals("any"))
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

				}
			});
		}
		// Back or an outside tap also releases the orientation lock.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			           public void onCancel(DialogInterface dialog) {
							if (orientation.equals("any"))
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			           }
			   		});
		AlertDialog dialog = dialogBuilder.create();
		dialog.show();


	}


	public void confirmLoadStoragePermission(){
		AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
		alertadd.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.ApproveStorageAccessLoad))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Request code 105 marks this as the load flow in the permission result;
						// 105 to 108 must stay distinct.
						int PERMISSION_REQUEST_CODE = 105;
						// Loading and CSV import ask only for read access; photos and PDF ask for
						// write access.
						String[] permissionArray = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE};
						ActivityCompat.requestPermissions(RandomStudent.this, permissionArray, PERMISSION_REQUEST_CODE);

						return;
					}
				}).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// nothing
			}
		});
		AlertDialog alertDialog = alertadd.create();
		alertDialog.show();
	}


	public void confirmImportCsvPermission(){
		AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
		alertadd.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.ApproveStorageAccessImportCSV))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Request code 106 marks the CSV import flow.
						int PERMISSION_REQUEST_CODE = 106;
						String[] permissionArray = new String[] { Manifest.permission.READ_EXTERNAL_STORAGE};
						ActivityCompat.requestPermissions(RandomStudent.this, permissionArray, PERMISSION_REQUEST_CODE);

						return;
					}
				}).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// nothing
			}
		});
		AlertDialog alertDialog = alertadd.create();
		alertDialog.show();
	}

	public void confirmPhotoPermission(){
		AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
		alertadd.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.ApproveStorageAccessPhotos))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Request code 107 marks the photo flow.
						int PERMISSION_REQUEST_CODE = 107;
						String[] permissionArray = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE};
						ActivityCompat.requestPermissions(RandomStudent.this, permissionArray, PERMISSION_REQUEST_CODE);

						return;
					}
				}).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// nothing
			}
		});
		AlertDialog alertDialog = alertadd.create();
		alertDialog.show();
	}




	public void confirmPdfPermission(){
		AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
		alertadd.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.ApproveStorageAccessPDF))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Request code 108 marks the PDF flow.
						int PERMISSION_REQUEST_CODE = 108;
						String[] permissionArray = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE};
						ActivityCompat.requestPermissions(RandomStudent.this, permissionArray, PERMISSION_REQUEST_CODE);

						return;
					}
				}).setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// nothing
			}
		});
		AlertDialog alertDialog = alertadd.create();
		alertDialog.show();
	}




}
