package com.apps.ips.randomstudent2trial;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class RandomStudent extends Activity implements SensorEventListener,
		TextToSpeech.OnInitListener {

	// //////////////////////////////////////////////////////////////////////////////////////
	// SPACE FOR DECLARING GLOBAL VARIABLES
	// //////////////////////////////////////////////////////////////////////////////////////

	public String className;

	// SharedPreferences variables
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	int rowHeight;
	int listWidth;

	String lastMessage;
	String cachedSortKey;

	double tabletSpacing;

	boolean trialMode;
	boolean isEnabled;
	int requestCode = 57;
	long expiryMillis = 1530342000000L;

	// Settings
	boolean firstNameFirst;
	boolean advancedMode;

	// Student data arrays
	public String[] firstNames;
	public String[] lastNames;
	public String[] phoneticFirstNames;
	public String[] phoneticLastNames;
	public String[] attendance;
	String[] genders;

	// For statistics
	public int[] timesCalled;
	int[] correctCounts;
	int[] incorrectCounts;
	public double[] percentages;
	double percentCorrect;

	// For storing group data
	String[] groupNames;
	String groupSizeText;
	int groupOneCount;
	int groupTwoCount;
	String groupOneNames;

	// Keeping track of class data
	public int currentPeriod;
	public int presentCount;
	public int studentCount;

	// Class names for each period
	String[] classNames;

	TextView periodLabel;

	// Other
	int selectedIndex = 0;

	// Student row views
	TextView statusView;
	TextView[] indexCells;
	TextView[] nameLabels;
	ImageView[] attendanceIcons;
	LinearLayout[] removeRows;
	TextView[] percentLabels;
	TextView[][] absenceViews;

	/**
	 * Icons line up with items by position, so iconIds needs at least as many entries as items.
	 */
	public class IconArrayAdapter extends ArrayAdapter<String> {
		private List<Integer> iconIds;

		public IconArrayAdapter(Context context, String[] items,
				Integer[] iconIds) {
			super(context, android.R.layout.select_dialog_item, items);
			this.iconIds = Arrays.asList(iconIds);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view
					.findViewById(android.R.id.text1);
			textView.setTextSize(fontSize + 2);
			textView.setTextColor(Color.BLACK);
			textView.setCompoundDrawablesWithIntrinsicBounds(
					iconIds.get(position), 0, 0, 0);
			// Converts 12 dp to pixels for the current screen density.
			textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 12,
					getContext().getResources().getDisplayMetrics()));
			return view;
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// UPLOAD BACKUP TO DROPBOX
	// //////////////////////////////////////////////////////////////////////////////////////

	private class UploadBackupTask extends AsyncTask<String, Void, Long> {
		@Override
		protected Long doInBackground(String... params) {
			String root = Environment.getExternalStorageDirectory().toString();
			File backupFile = new File(root
					+ "/RandomStudent2/RandomStudent2_ToDropbox_BACKUP.rsf");
			try {
				FileInputStream stream = new FileInputStream(backupFile);
				// OVERWRITE replaces any existing file at the same Dropbox path instead of adding
				// a renamed copy.
				dropboxClient.files()
						.uploadBuilder("/RandomStudent2_Dropbox_BACKUP.rsf")
						.withMode(WriteMode.OVERWRITE).uploadAndFinish(stream);
			} catch (DbxException | IOException e) {
			}
			return 0L;
		}

		@Override
		protected void onPostExecute(Long result) {
			// Runs on the UI thread after doInBackground returns.
			showStatusMessage("Backup file saved to Dropbox");
		}
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////
	// NEW VERSION AVAILABLE MESSAGE
	// //////////////////////////////////////////////////////////////////////////////////////////////////////

	public void showNewVersionNotification() {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.icon_notification_download)
				.setContentTitle(getString(R.string.NewVersionNotificationTitle))
				.setContentText(getString(R.string.NewVersionNotificationMessage));

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		notificationIntent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
		notificationIntent.setData(Uri
				.parse("market://details?id=com.apps.ips.randomstudent3"));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		builder.setContentIntent(contentIntent);

		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Posting again with id 2 replaces the earlier notification instead of adding a second
		// one.
		notificationManager.notify(2, builder.build());
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// LOAD STUDENTS, CHANGE FOR UNIT
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void loadStudentsForUnit() {

		String tempStudents = prefs.getString("names" + currentPeriod, "");
		String tempPhonetic = prefs.getString("phoneticNames" + currentPeriod,
				"");
		String genderText = prefs.getString("gender" + currentPeriod, "");

		// Stored lists start with a placeholder entry, so index 0 is skipped. Names are first,last
		// pairs, so student i is at 2i+1 and 2i+2. " ,Ann,Lee,Bo,Kim" puts student 1 at indexes 3
		// and 4. Each list must hold at least studentCount entries.
		String[] names = tempStudents.split(",");
		String[] phoneticNames = tempPhonetic.split(",");
		String[] genderSplit = genderText.split(",");

		for (int i = 0; i < studentCount; i++) {
			firstNames[i] = names[(i * 2) + 1];
			lastNames[i] = names[(i * 2) + 2];
			phoneticFirstNames[i] = phoneticNames[(i * 2) + 1];
			phoneticLastNames[i] = phoneticNames[(i * 2) + 2];
			genders[i] = genderSplit[i + 1];

			// Change name displayed
			if (firstNameFirst) {
				nameLabels[i].setText(firstNames[i] + " " + lastNames[i]);
			} else {
				nameLabels[i].setText(lastNames[i] + ", " + firstNames[i]);
			}

		}

	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// DELETE STUDENT
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////

	protected void confirmDeleteStudent(final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getString(R.string.DeleteStudentHeader1)
						+ firstNames[index].toUpperCase() + " "
						+ lastNames[index].toUpperCase())
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Delete),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// Move targeted student and shift remainder
								// forward
								for (int j = index; j < studentCount - 1; j++) {
									firstNames[j] = firstNames[j + 1];
									lastNames[j] = lastNames[j + 1];
									phoneticFirstNames[j] = phoneticFirstNames[j + 1];
									phoneticLastNames[j] = phoneticLastNames[j + 1];
									attendance[j] = attendance[j + 1];
									timesCalled[j] = timesCalled[j + 1];
									correctCounts[j] = correctCounts[j + 1];
									incorrectCounts[j] = incorrectCounts[j + 1];

								}

								// Must be decremented after the shift, which reads studentCount as
								// its bound.
								studentCount -= 1;

								// Persists the shifted arrays before the period is redrawn.
								saveState();
								reloadPeriod();
							}
						})
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog myAlertDialog = builder.create();
		myAlertDialog.show();
	}

	// //////////////////////////////////////////////////////////////////////////////////////
	// IMPORT FROM FILE
	// //////////////////////////////////////////////////////////////////////////////////////

	protected void loadFromFile(String path) {

		// Fixed import buffer of 30 * 142 rows by 200 columns. Lines past the last row are not
		// read, and tokens past column 200 on a line are dropped.
		String[][] souLines = new String[30 * 142][200];
		File source = new File(path);
		int originalPeriod = currentPeriod;

		if (source.exists()) {

			// Load parse file

			try {
				BufferedReader br = new BufferedReader(new FileReader(source));
				String line = "";
				int lineNumber = 0;
				int index = 0;

				while ((line = br.readLine()) != null
						&& lineNumber < souLines.length) {

					// StringTokenizer skips empty fields, so ",," counts as one separator. An
					// empty field moves every later value on that line one column to the left.
					StringTokenizer st = new StringTokenizer(line, ",");

					while (st.hasMoreTokens()
							&& index < souLines[lineNumber].length) {
						souLines[lineNumber][index++] = st.nextToken();
					}
					index = 0;
					lineNumber++;

				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Load into memory
			if (souLines[0][0].equals("Version 6")
					&& countsInRange(souLines, 7, true)) {
				int tempStudentCounter = 0;

				// Loop through the 20 possible periods and update meta data
				for (int i = 0; i < 20; i++) {
					// currentPeriod steps through every period here because
					// classNames[currentPeriod] is filled per period. It is restored to
					// originalPeriod before the views reload.
					currentPeriod = i;
					// Version 6 block layout, relative to its header row. Column 2 holds the
					// student count and column 3 the class name. Students start 2 rows down. Then
					// come the group-count row, group one, group two and the group-name row. Each
					// period takes count + 7 rows, so with 3 students in period 0, period 1's
					// header is at row 3 + 7 = 10.
					int tempCounter = i * 7;

					// Load period meta data
					studentCount = Integer
							.parseInt(souLines[tempStudentCounter + tempCounter][2]
									.trim());
					classNames[currentPeriod] = souLines[tempStudentCounter
							+ tempCounter][3].trim();

					// Load student information
					for (int j = 0; j < studentCount; j++) {
						firstNames[j] = souLines[j + 2 + tempStudentCounter
								+ tempCounter][0].trim();
						lastNames[j] = souLines[j + 2 + tempStudentCounter
								+ tempCounter][1].trim();
						phoneticFirstNames[j] = souLines[j + 2
								+ tempStudentCounter + tempCounter][2].trim();
						phoneticLastNames[j] = souLines[j + 2
								+ tempStudentCounter + tempCounter][3].trim();
						genders[j] = souLines[j + 2 + tempStudentCounter
								+ tempCounter][4].trim();
						timesCalled[j] = Integer
								.parseInt(souLines[j + 2 + tempStudentCounter
										+ tempCounter][5].trim());
						correctCounts[j] = Integer
								.parseInt(souLines[j + 2 + tempStudentCounter
										+ tempCounter][6].trim());
						incorrectCounts[j] = Integer
								.parseInt(souLines[j + 2 + tempStudentCounter
										+ tempCounter][7].trim());
						attendance[j] = souLines[j + 2 + tempStudentCounter
								+ tempCounter][8].trim();
					}

					// Load group information
					groupOneCount = Integer
							.parseInt(souLines[studentCount + 2
									+ tempStudentCounter + tempCounter][0]
									.trim());
					groupTwoCount = Integer
							.parseInt(souLines[studentCount + 2
									+ tempStudentCounter + tempCounter][1]
									.trim());
					// Built in the stored list form: a " " placeholder, then one entry per name,
					// each followed by ",". Two members A and B give " ,A,B, " once the trailing "
					// " is added.
					String groupOneTemp = " ,";
					for (int i2 = 0; i2 < groupOneCount; i2++) {
						groupOneTemp = groupOneTemp
								+ souLines[studentCount + 3 + tempStudentCounter
										+ tempCounter][i2 + 1].trim() + ",";

					}
					String groupTwoTemp = " ,";
					for (int i2 = 0; i2 < groupTwoCount; i2++) {
						groupTwoTemp = groupTwoTemp
								+ souLines[studentCount + 4 + tempStudentCounter
										+ tempCounter][i2 + 1].trim() + ",";
					}

					// Run saveGroup
					groupOneNames = groupOneTemp + " ";
					groupSizeText = groupTwoTemp + " ";
					for (int i2 = 0; i2 < 30; i2++) {
						groupNames[i2] = souLines[studentCount + 5
								+ tempStudentCounter + tempCounter][i2].trim();

					}

					tempStudentCounter += studentCount;
					saveGroup(i);

				}

				// Stored as " ,name0,...,name19, ", with the leading placeholder that readers skip
				// at index 0.
				String tempClassNames = " ";
				for (int i = 0; i < 20; i++) {
					tempClassNames = tempClassNames + "," + classNames[i];
				}
				prefsEditor.putString("cn", tempClassNames + ", ");

				currentPeriod = originalPeriod;

				prefsEditor.commit();
				loadClassNames();
				periodLabel.setText(classNames[currentPeriod]);
				loadPeriod();
				updateStudentViews();
				refreshRowStyles();

			} else if (souLines[0][0].equals("Version 5")
					&& countsInRange(souLines, 6, true)) {
				int tempStudentCounter = 0;

				for (int i = 0; i < 20; i++) {
					currentPeriod = i;
					// Version 5 uses the same rows as version 6 but takes count + 6 rows per
					// period. It has no group-name row, so group names are cleared.
					int tempCounter = i * 6;
					studentCount = Integer
							.parseInt(souLines[tempStudentCounter + tempCounter][2]
									.trim());
					classNames[currentPeriod] = souLines[tempStudentCounter
							+ tempCounter][3].trim();
					for (int i2 = 0; i2 < studentCount; i2++) {
						firstNames[i2] = souLines[i2 + 2 + tempStudentCounter
								+ tempCounter][0].trim();
						lastNames[i2] = souLines[i2 + 2 + tempStudentCounter
								+ tempCounter][1].trim();
						phoneticFirstNames[i2] = souLines[i2 + 2
								+ tempStudentCounter + tempCounter][2].trim();
						phoneticLastNames[i2] = souLines[i2 + 2
								+ tempStudentCounter + tempCounter][3].trim();
						genders[i2] = souLines[i2 + 2 + tempStudentCounter
								+ tempCounter][4].trim();
						timesCalled[i2] = Integer
								.parseInt(souLines[i2 + 2 + tempStudentCounter
										+ tempCounter][5].trim());
						correctCounts[i2] = Integer
								.parseInt(souLines[i2 + 2 + tempStudentCounter
										+ tempCounter][6].trim());
						incorrectCounts[i2] = Integer
								.parseInt(souLines[i2 + 2 + tempStudentCounter
										+ tempCounter][7].trim());
						attendance[i2] = souLines[i2 + 2 + tempStudentCounter
								+ tempCounter][8].trim();
					}
					groupOneCount = Integer
							.parseInt(souLines[studentCount + 2
									+ tempStudentCounter + tempCounter][0]
									.trim());
					groupTwoCount = Integer
							.parseInt(souLines[studentCount + 2
									+ tempStudentCounter + tempCounter][1]
									.trim());
					String groupOneTemp = " ,";
					for (int i2 = 0; i2 < groupOneCount; i2++) {
						groupOneTemp = groupOneTemp
								+ souLines[studentCount + 3 + tempStudentCounter
										+ tempCounter][i2 + 1].trim() + ",";

					}
					String groupTwoTemp = " ,";
					for (int i2 = 0; i2 < groupTwoCount; i2++) {
						groupTwoTemp = groupTwoTemp
								+ souLines[studentCount + 4 + tempStudentCounter
										+ tempCounter][i2 + 1].trim() + ",";
					}

					// Run saveGroup
					groupOneNames = groupOneTemp + " ";
					groupSizeText = groupTwoTemp + " ";
					for (int i2 = 0; i2 < 30; i2++) {
						groupNames[i2] = "";
					}

					tempStudentCounter += studentCount;
					saveGroup(i);

				}
				currentPeriod = originalPeriod;

				prefsEditor.commit();
				loadClassNames();
				periodLabel.setText(classNames[currentPeriod]);
				loadPeriod();
				updateStudentViews();
				refreshRowStyles();

			} else if (souLines[0][0].equals("Version 4")
					&& countsInRange(souLines, 2, false)) {

				int tempStudentCounter = 0;

				for (int i = 0; i < 20; i++) {
					currentPeriod = i;
					// Version 4 blocks take count + 2 rows. Rows have no gender or attendance
					// columns, so every student gets "male" and "P", and the counters sit in
					// columns 4 to 6.
					int tempCounter = i * 2;
					studentCount = Integer
							.parseInt(souLines[tempStudentCounter + tempCounter][2]
									.trim());
					classNames[currentPeriod] = souLines[tempStudentCounter
							+ tempCounter][3].trim();
					for (int i2 = 0; i2 < studentCount; i2++) {
						firstNames[i2] = souLines[i2 + 2 + tempStudentCounter
								+ tempCounter][0].trim();
						lastNames[i2] = souLines[i2 + 2 + tempStudentCounter
								+ tempCounter][1].trim();
						phoneticFirstNames[i2] = souLines[i2 + 2
								+ tempStudentCounter + tempCounter][2].trim();
						phoneticLastNames[i2] = souLines[i2 + 2
								+ tempStudentCounter + tempCounter][3].trim();
						genders[i2] = "male";
						timesCalled[i2] = Integer
								.parseInt(souLines[i2 + 2 + tempStudentCounter
										+ tempCounter][4].trim());
						correctCounts[i2] = Integer
								.parseInt(souLines[i2 + 2 + tempStudentCounter
										+ tempCounter][5].trim());
						incorrectCounts[i2] = Integer
								.parseInt(souLines[i2 + 2 + tempStudentCounter
										+ tempCounter][6].trim());
						attendance[i2] = "P";
					}
					groupOneNames = " , ";
					groupSizeText = " , ";
					for (int i2 = 0; i2 < 30; i2++) {
						groupNames[i2] = souLines[studentCount + 5
								+ tempStudentCounter + tempCounter][i2].trim();
					}
					tempStudentCounter += studentCount;
					saveGroup(i);

				}
			}

			// Runs whenever the file exists, whichever version branch matched or if none did. It
			// shows the period that was selected before the import.
			currentPeriod = originalPeriod;
			prefsEditor.commit();
			loadClassNames();

			periodLabel.setText(classNames[currentPeriod]);

			loadPeriod();
			updateStudentViews();
			refreshRowStyles();
		}

	}

	/**
	 * Checks the file layout before any student data is overwritten, so a file that fails leaves
	 * the arrays as they were. It walks the 20 period headers with the same offset math the
	 * importer uses. A non-numeric count makes parseInt throw NumberFormatException, which is not
	 * caught here.
	 */
	private boolean countsInRange(String[][] lines, int stride,
			boolean hasGroups) {
		int offset = 0;
		for (int i = 0; i < 20; i++) {
			int row = offset + i * stride;
			if (row >= lines.length || lines[row][2] == null) {
				return false;
			}
			int count = Integer.parseInt(lines[row][2].trim());
			// The count must fit the student arrays. The block's last row read (row + count + 5)
			// must also lie inside the buffer.
			if (count < 0 || count > firstNames.length
					|| row + count + 5 >= lines.length) {
				return false;
			}
			if (hasGroups) {
				String[] groupRow = lines[row + count + 2];
				if (groupRow[0] == null || groupRow[1] == null) {
					return false;
				}
				int one = Integer.parseInt(groupRow[0].trim());
				int two = Integer.parseInt(groupRow[1].trim());
				// Group members are read from columns 1..count, so each group count must stay
				// below the column width.
				if (one < 0 || two < 0 || one >= lines[0].length
						|| two >= lines[0].length) {
					return false;
				}
			}
			// Later headers sit after this period's student rows, the same as tempStudentCounter
			// in the importer.
			offset += count;
		}
		return true;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// CONFIRM OVERWRITE
	// ////////////////////////////////////////////////////////////////////////////

	public void confirmOverwriteBackup(final String saveName,
			final String emailOrNot) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.FileNameExists))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Save),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Create path name
								String root = Environment
										.getExternalStorageDirectory()
										.toString();

								// Only the exact string "email" selects email mode. Any other
								// value saves without email.
								if (emailOrNot.equals("email")) {
									exportBackup("email", root
											+ "/RandomStudent2/UserBackup/"
											+ saveName + ".rsf");
								} else {
									exportBackup("no email", root
											+ "/RandomStudent2/UserBackup/"
											+ saveName + ".rsf");
								}

								showStatusMessage(getString(R.string.SaveSuccessful));

								// The name becomes the default in the next backup prompt only
								// after a save goes through.
								prefsEditor.putString("defaultFileSave",
										saveName);
								prefsEditor.commit();

							}
						})
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog myAlertDialog = builder.create();
		myAlertDialog.show();
	}

	// ////////////////////////////////////////////////////////////////////////////
	// LOAD STATISTICS
	// ////////////////////////////////////////////////////////////////////////////

	public void refreshStatistics() {

		// Same placeholder-first format as the name lists: student i is at index i + 1. The
		// default " " splits to a single entry, so it only works with zero students.
		String tempTimesCalled = prefs.getString("t" + currentPeriod, " ");
		String tempCorrects = prefs.getString("c" + currentPeriod, " ");
		String tempIncorrects = prefs.getString("i" + currentPeriod, " ");
		String[] timesCalledSplit = tempTimesCalled.split(",");
		String[] correctsSplit = tempCorrects.split(",");
		String[] incorrectSplit = tempIncorrects.split(",");

		for (int i = 0; i < studentCount; i++) {
			timesCalled[i] = Integer.parseInt(timesCalledSplit[i + 1]);
			indexCells[i].setText("" + timesCalled[i]);

			correctCounts[i] = Integer.parseInt(correctsSplit[i + 1]);
			incorrectCounts[i] = Integer.parseInt(incorrectSplit[i + 1]);

			// Adjust correctText
			if ((correctCounts[i] + incorrectCounts[i]) == 0) {
				absenceViews[i][0].setText("0");
				absenceViews[i][1].setText("0");
				percentLabels[i].setText("");
				percentages[i] = 0;
			} else {
				// 3 correct and 1 incorrect gives 75.0, shown as "75% ". DecimalFormat "##" rounds
				// with HALF_EVEN, so 2 of 3 shows "67% ".
				percentCorrect = ((correctCounts[i] + 0.0) / (correctCounts[i] + incorrectCounts[i])) * 100;

				percentages[i] = percentCorrect;

				DecimalFormat df = new DecimalFormat("##");
				String percentString = df.format(percentCorrect);

				absenceViews[i][0].setText("" + correctCounts[i]);
				absenceViews[i][1].setText("" + incorrectCounts[i]);
				percentLabels[i].setText(percentString + "% ");

			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// TOGGLE ATTENDANCE
	// ////////////////////////////////////////////////////////////////////////////

	public void toggleAttendance(int index) {
		// Only "UA" counts as absent. Any other value, including an unexpected one, becomes "UA".
		if (attendance[index].equals("UA")) {
			// Set switch
			attendance[index] = "P";

			// Change icon to present
			attendanceIcons[index]
					.setImageResource(R.drawable.present_icon1);
		} else {
			// Set switch
			attendance[index] = "UA";

			// Change icon to absent
			attendanceIcons[index]
					.setImageResource(R.drawable.absent_icon1);
		}
		updateRemainingCount();
		refreshRowStyles();
	}

	// ////////////////////////////////////////////////////////////////////////////
	// PROMPT FOR BACKUP FILE NAME
	// ////////////////////////////////////////////////////////////////////////////

	public void promptBackupFileName(final String emailOrNot) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Create an EditText and set it to be the builder's view
		final EditText saveNameInput = new EditText(this);
		saveNameInput.setText(prefs.getString("defaultFileSave",
				"RandomStudent2-BACKUP"));
		builder.setView(saveNameInput);

		builder.setTitle(getString(R.string.SetBackupFileName))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Save),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// Create path name
								String root = Environment
										.getExternalStorageDirectory()
										.toString()
										+ "/RandomStudent2/UserBackup/"
										+ saveNameInput.getText().toString()
										+ ".rsf";

								// Check if file exists before saving and ask
								// before overwriting it
								File filePathNameFile = new File(root);
								// An existing file is handed to the confirmation dialog, which
								// writes only if Save is chosen there.
								if (filePathNameFile.exists()) {
									confirmOverwriteBackup(saveNameInput
											.getText().toString(), emailOrNot);

								} else {
									if (emailOrNot.equals("email")) {
										exportBackup(
												"email",
												root);
									} else {
										exportBackup(
												"no email",
												root);
									}
									showStatusMessage(getString(R.string.SaveSuccessful));
									// Remembered only after the save, so a cancelled overwrite
									// keeps the previous default name.
									prefsEditor.putString("defaultFileSave",
											saveNameInput.getText().toString());
									prefsEditor.commit();
								}

							}
						})
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
		AlertDialog myAlertDialog = builder.create();
		myAlertDialog.show();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// LOAD ATTENDANCE
	// ///////////////////////////////////////////////////////////////////////////

	public void loadAttendance() {
		// A tenth of the list width, rounded to nearest. 725 px gives 73.
		int splitScreenPanelWidth = (int) ((.1 * listWidth) + 0.5);

		String tempAttendance = prefs.getString("a" + currentPeriod, " ");
		String[] attendanceSplit = tempAttendance.split(",");

		for (int i = 0; i < studentCount; i++) {

			removeRows[i].setLayoutParams(new LinearLayout.LayoutParams(
					splitScreenPanelWidth, rowHeight));

			attendance[i] = attendanceSplit[i + 1];

			// Change icons
			if (attendance[i].equals("UA")) {

				// Change icon to absent
				attendanceIcons[i]
						.setImageResource(R.drawable.absent_icon1);
			} else {
				// Change icon to present
				attendanceIcons[i]
						.setImageResource(R.drawable.present_icon1);

			}

		} // End of for loop

	}

	// ////////////////////////////////////////////////////////////////////////////
	// BUILD AND SHOW STUDENT MENU
	// ////////////////////////////////////////////////////////////////////////////

	public void showStudentMenu(final int index) {

		boolean alreadySaved;
		String[] items = null;

		String pName = prefs.getString("namesCalled" + currentPeriod, " , ");
		String names = firstNames[index] + "," + lastNames[index];

		// Check if student has already been called on
		if (advancedMode) {
			alreadySaved = false;
		} else {
			// A plain substring check of the "first,last" pair against the stored called list.
			if (pName.contains(names)) {

				alreadySaved = true;
			} else {
				alreadySaved = false;
			}
		}

		// Change items based on whether student is called on already
		if (advancedMode) {
			items = new String[] { getString(R.string.SelectStudent),
					getString(R.string.EditStudent),
					getString(R.string.CopyStudent),
					getString(R.string.DeleteStudent) };
		} else {
			if (attendance[index].equals("P")) {
				if (alreadySaved) {
					items = new String[] {
							getString(R.string.MarkAsNotCalled),
							getString(R.string.SelectStudent),
							getString(R.string.EditStudent),
							getString(R.string.CopyStudent),
							getString(R.string.DeleteStudent) };
				} else {
					items = new String[] { getString(R.string.MarkAsCalled),
							getString(R.string.SelectStudent),
							getString(R.string.EditStudent),
							getString(R.string.CopyStudent),
							getString(R.string.DeleteStudent) };
				}

			} else {
				items = new String[] { getString(R.string.SelectStudent),
						getString(R.string.EditStudent),
						getString(R.string.CopyStudent),
						getString(R.string.DeleteStudent) };
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(firstNames[index] + " " + lastNames[index] + " "
				+ getString(R.string.MenuOptions));
		final String[] finalItems = items;
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Items are matched by their text rather than position, because the lists above
				// differ in length and order.
				if (finalItems[which]
						.equals(getString(R.string.SelectStudent))) {
					// Only students marked "P" can be selected. Others get a message instead.
					if (attendance[index].equals("P")) {
						recordCalledStudent(index);
					} else {
						showStatusMessage("Can't call on student if they have been marked absent");
					}
				}
				if (finalItems[which].equals(getString(R.string.EditStudent))) {
					showEditNameDialog(index);
				}
				if (finalItems[which].equals(getString(R.string.CopyStudent))) {
					showCopyStudentsDialog(index);
				}
				if (finalItems[which]
						.equals(getString(R.string.DeleteStudent))) {
					confirmDeleteStudent(index);
				}
				if (finalItems[which]
						.equals(getString(R.string.MarkAsNotCalled))) {
					// Show as not called on
					String temp = prefs
							.getString("namesCalled" + currentPeriod, " , ");
					String tempHolder = firstNames[index] + ","
							+ lastNames[index];
					// Removes only the "first,last" text. The separators around it stay in the
					// stored list.
					String tempNew = temp.replace(tempHolder, "");

					prefsEditor.putString("namesCalled" + currentPeriod,
							tempNew);
					prefsEditor.commit();
					updateRemainingCount();
					refreshRowStyles();
				}
				if (finalItems[which].equals(getString(R.string.MarkAsCalled))) {
					// Show as called on
					String temp = prefs
							.getString("namesCalled" + currentPeriod, " , ")
							.trim();

					temp = temp + firstNames[index] + "," + lastNames[index]
							+ ", ";

					prefsEditor.putString("namesCalled" + currentPeriod,
							" " + temp);
					prefsEditor.commit();
					updateRemainingCount();
					refreshRowStyles();
				}
			}
		});
		builder.show();

	}

}
