package com.apps.ips.randomstudent2trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import com.apps.ips.pdfkit.o;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RandomStudent extends Activity implements
        SensorEventListener, TextToSpeech.OnInitListener {

    private TextToSpeech tts;

    private class DropboxBackupTask extends AsyncTask<String,Void,Long> {
        protected void onBackupUploaded(Long result) {
            showMessage("Backup file saved to Dropbox");
        }

        /**
         * Uploads the local backup file to a fixed Dropbox path. WriteMode.OVERWRITE replaces any
         * earlier backup there. The returned value is always 0.
         */
        protected Long uploadBackup(String... accessToken) {
            String extDir = Environment.getExternalStorageDirectory()
                    .toString();
            final File tmpFile = new File(extDir
                    + "/RandomStudent2/RandomStudent2_ToDropbox_BACKUP.rsf");
            try {
                FileInputStream inputStream = new FileInputStream(tmpFile);
                dropboxClient.files()
                        .uploadBuilder("/RandomStudent2_Dropbox_BACKUP.rsf")
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            } catch (DbxException | IOException ex) {
            }

            return 0L;
        }

		@Override
		protected Long doInBackground(String... params) {
            // Runs on a worker thread; onPostExecute then runs on the UI thread, where the message
            // can be shown.
            return uploadBackup(params);
		}

		@Override
		protected void onPostExecute(Long result) {
			onBackupUploaded(result);
		}

    }

	public class IconArrayAdapter extends ArrayAdapter<String> {
		private List<Integer> iconIds;

        public IconArrayAdapter(Context context, String[] strings, Integer[] ids) {
            super(context, android.R.layout.select_dialog_item, strings);
            // The icon IDs are matched to the strings by position, so both arrays need the same
            // order and length.
            iconIds = Arrays.asList(ids);
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			tv.setTextSize(fontSize + 2);
			tv.setTextColor(Color.BLACK);
			tv.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);
			// A 12 dp gap is converted to pixels for this screen's density.
			tv.setCompoundDrawablePadding(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
							getContext().getResources().getDisplayMetrics()));
			return view;
		}
	}

    public String cachedSortKey;

	int fontSize;
	int firstRunDialogState;
	boolean randomVoiceEnabled;
	boolean advancedMode;
	boolean speakFirstNameOnly;
	boolean flagR;

    public String[] firstNames;
	public String[] lastNames;
	public String[] phoneticLastNames;
	public String[] phoneticFirstNames;
	String[] genders;
    public int[] timesCalled;
    int[] correctCounts;
    int[] incorrectCounts;
    public int studentCount;
    public int currentPeriod;
	public String[] attendance;
    final int presetValue;

    TextView statusView;
    TextView footerView;
    TextView modeHintView;
    LinearLayout studentListLayout;
    TextView[] nameLabels;
    TextView[] indexCells;
    FrameLayout[] photoFrames;
    String orientation;
    o importOptions;

	boolean firstRun;

    public void showCopyStudentsDialog(final int student) {
        // The dialog can only set indices 0 to 18; the 20th entry stays false.
        final boolean[] checkedStudents = new boolean[20];
        for (int i=0; i<20; i++) {
            checkedStudents[i] = false;
        }
        // Twenty periods exist; the current one is left out, leaving 19 names.
        String[] showNames = new String[19];
        int n=0;
        for (int i=0; i<20; i++) {
            if (i!=currentPeriod) {
                showNames[n] = classNames[i];
                n++;
            }
        }

        AlertDialog.Builder multiChoiceBuilder = new AlertDialog.Builder(this);
        multiChoiceBuilder.setTitle(getString(R.string.SelectClassText));
        multiChoiceBuilder.setMultiChoiceItems(showNames, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    checkedStudents[which] = true;
                } else {
                    checkedStudents[which] = false;
                }
            }
        });
        multiChoiceBuilder.setPositiveButton(getString(R.string.CopyText), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int newIndex = 0;
                for (int i=0; i<20; i++) {
                    if (checkedStudents[i]) {
                        // The dialog lists the 19 other periods, so list positions at or past the
                        // current period map one period higher. With currentPeriod 2, list
                        // position 2 is period 3.
                        if (i>=currentPeriod) {
                            newIndex = i+1;
                        } else {
                            newIndex = i;
                        }
                        int oldNumber = prefs.getInt("studentNumber"+newIndex,0);
                        // Trimming drops the stored closing space, so new items follow the last
                        // comma directly. An empty period's default " , " trims to ",".
                        String oldNames = prefs.getString("names"+ newIndex, " , ").trim();
                        String oldPhoneticNames = prefs.getString("phoneticNames"+ newIndex, " , ").trim();
                        String oldGenders = prefs.getString("gender"+ newIndex, " , ").trim();
                        String oldAttendance = prefs.getString("a"+newIndex," , ").trim();
                        String oldTimes = prefs.getString("t"+newIndex," , ").trim();
                        String oldCorrect = prefs.getString("c"+newIndex," , ").trim();
                        String oldIncorrect = prefs.getString("i"+newIndex," , ").trim();


                        // The appended ", " puts back the closing space that saveState writes,
                        // keeping the lists splittable as before.
                        String newNames = oldNames + firstNames[student] + "," + lastNames[student] + ", ";
                        String newPhoneticNames = oldPhoneticNames + phoneticFirstNames[student] + "," + phoneticLastNames[student] + ", ";
                        String newGenders = oldGenders + genders[student] + ", ";
                        String newAttendance = oldAttendance + attendance[student] + ", ";
                        String newTimes = oldTimes + timesCalled[student] + ", ";
                        String newCorrect = oldCorrect + correctCounts[student] + ", ";
                        String newIncorrect = oldIncorrect + incorrectCounts[student] + ", ";
                        // Each selected period gains one student at the end. Its keys are only
                        // staged here and written together by the single commit after the loop.
                        prefsEditor.putInt("studentNumber"+newIndex,oldNumber + 1);
                        prefsEditor.putString("names"+newIndex, newNames);
                        prefsEditor.putString("phoneticNames"+newIndex,newPhoneticNames);
                        prefsEditor.putString("gender"+ newIndex, newGenders);
                        prefsEditor.putString("a"+newIndex,newAttendance);
                        prefsEditor.putString("t"+newIndex,newTimes);
                        prefsEditor.putString("c"+ newIndex, newCorrect);
                        prefsEditor.putString("i"+ newIndex, newIncorrect);
                    }
                }
                prefsEditor.commit();
            }
        });
        multiChoiceBuilder.show();


    }

	boolean isDemo = true;
	int requestCode = 57;
	long expiryMillis = 1530342000000L;

    int selectedIndex = 0;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

    public int screenHeight;
    public int screenWidth;
    String lastMessage;

    float density;
	double tabletSpacing;

	// Called when a message needs to be provided to the user on the UI thread.
	public void showMessageOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        });
	}

    LinearLayout[] nameRows;
    LinearLayout[] removeRows;
    LinearLayout[] cardRows;

    boolean flagI;

    String className;


	String[] classNames;

    // Opens the file picker in the given folder of the external storage,
    // showing only .rsf and .txt files.
    public void pickFile(String subPath) {
        Intent intent = new Intent(this, FilePickerActivity.class);
        intent.putExtra("file_path", Environment.getExternalStorageDirectory().toString() + subPath);
        ArrayList<String> extensions = new ArrayList<>();
        extensions.add("rsf");
        extensions.add("txt");
        intent.putExtra("accepted_file_extensions", extensions);
        try {
            // Request code 111 identifies the picker's result when it returns. If no picker
            // activity exists, nothing happens.
            startActivityForResult(intent, 111);
        } catch (ActivityNotFoundException e) {
        }
    }

	public void loadStudentNumber() {
		int periodNumber = currentPeriod;
		studentCount = prefs.getInt("studentNumber" + periodNumber, 0);
	}

	public void loadPeriod() {

		int periodNumber = currentPeriod;
        studentCount = prefs.getInt("studentNumber" + periodNumber, 0);
        // The demo build loads at most 20 students of a period.
        if ((isDemo) && (studentCount > 20)) {
            studentCount = 20;
        }

		// The student count must be loaded first, since the loads below use it as their bound.
		loadStudentsForUnit();

		openFilePicker();

    	refreshStatistics();

		colorScores();

        loadPhotos();

	}

    public void showEditNameDialog(final int ID) {

	  // At most 200 students per period can be edited or added.
	  if (studentCount < 200) {

		  // With free rotation, the current orientation is held while the dialog is open. Save,
		  // Cancel and dismissal each restore sensor rotation.
		  if (orientation.equals("any")) {
			  if (screenWidth < screenHeight) {
				  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			  } else {
				  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			  }
		  }

		  	// Create a dialog to edit either the selected student's
		  	// information, or add a new student.
		    AlertDialog.Builder dialogBuilderAddStudent = new AlertDialog.Builder(
		    		this);

		    dialogBuilderAddStudent.setTitle(getString(R.string.EditName));


          int buttonPadding = (int) (6 * density);
		    // set up the layout of the dialog.

		    LinearLayout dialogLayout = new LinearLayout(this);
		    dialogLayout.setOrientation(LinearLayout.VERTICAL);
          dialogLayout.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding*2);
		    // add first and last name text fields.
		    LinearLayout nameLayout = new LinearLayout(this);
		    nameLayout.setOrientation(LinearLayout.HORIZONTAL);
          nameLayout.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding*2);
		    // The field width is 140 dp scaled by tabletSpacing, rounded to the nearest pixel.
		    // Density 2 with spacing 1 gives 280.
		    int pixelAmount = (int) (tabletSpacing*density*140 + 0.5);
		    // First name
		    final EditText firstNameText = new EditText(this);
		    firstNameText.setText("");
		    firstNameText.setWidth(pixelAmount);
		    firstNameText.setHint(getString(R.string.FirstNameText));
		    firstNameText.setInputType(InputType.TYPE_CLASS_TEXT
		    		| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		    nameLayout.addView(firstNameText);
		    // Last name
		    final EditText lastNameText = new EditText(this);
		    lastNameText.setText("");
		    lastNameText.setWidth(pixelAmount);
		    lastNameText.setHint(getString(R.string.LastNameText));
		    lastNameText.setInputType(InputType.TYPE_CLASS_TEXT
		    		| InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		    nameLayout.addView(lastNameText);

		    // add a text field for the phonetic spelling of the name
		    LinearLayout phoneticNameLayout = new LinearLayout(this);
		    phoneticNameLayout.setOrientation(LinearLayout.HORIZONTAL);
          phoneticNameLayout.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding*2);
		    // Phonetic first name
		    final EditText phoneticFirstNameText = new EditText(this);
		    phoneticFirstNameText.setText("");
		    phoneticFirstNameText.setWidth(pixelAmount);
		    phoneticFirstNameText
		            .setHint(getString(R.string.PhoneticFirstText));
		    phoneticFirstNameText.setInputType(InputType.TYPE_CLASS_TEXT
		            | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		    phoneticNameLayout.addView(phoneticFirstNameText);
		    // Phonetic last name
		    final EditText phoneticLastNameText = new EditText(this);
		    phoneticLastNameText.setText("");
		    phoneticLastNameText.setWidth(pixelAmount);
		    phoneticLastNameText
		    		.setHint(getString(R.string.PhoneticLastText));
		    phoneticLastNameText.setInputType(InputType.TYPE_CLASS_TEXT
		            | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		    phoneticNameLayout.addView(phoneticLastNameText);

		    // add a switch for the gender and a button to hear the name
		  int linearLayoutHeight = (int) (60*density);
		  LinearLayout genderRow = new LinearLayout(this);
		  genderRow.setOrientation(LinearLayout.HORIZONTAL);
            genderRow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, linearLayoutHeight));
          genderRow.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding*2);
		  TextView genderText = new TextView(this);
		  genderText.setText(getString(R.string.Gender)+": ");
		  genderText.setTextSize(18);
		  genderText.setTextColor(Color.rgb(50,50,50));
		    final Switch genderSwitch = new Switch(this);
		    genderSwitch.setTextSize(fontSize+4);
		    genderSwitch.setEnabled(true);
		    genderSwitch.setGravity(Gravity.START);
			  genderSwitch.setTextOn(getString(R.string.Male));
			  genderSwitch.setTextOff(getString(R.string.Female));
			  Button speechButton = new Button(this);
			  speechButton.setBackgroundResource(R.drawable.tts_active);
			  speechButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String readAggregate = firstNameText.getText().toString();
					// A non-empty phonetic spelling replaces the written name for speech. First
					// and last are chosen separately.
					if (!phoneticFirstNameText.getText().toString().equals("")) {
						readAggregate = phoneticFirstNameText.getText().toString();
					}
					String readAggregateLast = lastNameText.getText().toString();
					if (!phoneticLastNameText.getText().toString().equals("")) {
						readAggregateLast = phoneticLastNameText.getText().toString();
					}
					if ((readAggregate.equals("")) && (readAggregateLast.equals(""))) {
						showMessage(getString(R.string.NoNameAdded));
					} else {
						tts.speak(readAggregate + " " + readAggregateLast, TextToSpeech.QUEUE_ADD, null);
					}
				}
			  });
			  genderSwitch
					  .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		                @Override
		                public void onCheckedChanged(CompoundButton v,
		                        boolean isChecked) {
		                    if (isChecked) {
		                        genders[ID] = "male";
							} else {
		                        genders[ID] = "female";
							}

						}

					});
            genderRow.addView(genderText);
		    genderRow.addView(genderSwitch);
		      genderRow.addView(speechButton);

		    // add layouts to dialogLayout
		    dialogLayout.addView(nameLayout);
		    dialogLayout.addView(phoneticNameLayout);
		    dialogLayout.addView(genderRow);

		    	// Fill in the text fields with the correct information
		    	// if the edit button was selected, otherwise leave
		    	// them blank if a new name is to be entered.
		    	if (ID != studentCount) {
		    		firstNameText.setText(firstNames[ID]);
		      lastNameText.setText(lastNames[ID]);
              phoneticFirstNameText.setText(phoneticFirstNames[ID]);
				phoneticLastNameText.setText(phoneticLastNames[ID]);
				if (genders[ID].equals("male")) {
                      genderSwitch.setChecked(true);
				} else {
                      genderSwitch.setChecked(false);
                }
		    	} else {
				  	// A new student starts as male so the switch and the array agree before any
				  	// toggle.
				  	genders[ID] = "male";
					genderSwitch.setChecked(true);
				}

		    // set dialogBuilderAddStudent's view to dialogLayout object
		    dialogBuilderAddStudent.setView(dialogLayout);
		    // add Save and Cancel buttons in new student dialog
		    dialogBuilderAddStudent.setPositiveButton(
		    		getString(R.string.Save),
					new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, int whichButton) {

                            if (ID != studentCount) {
                                // rename any photos associated with this name,
                                // as appropriate.
                                String oldFirstName = firstNames[ID].replaceAll("[\\\\/?:\"*><|]","-");
                                String oldLastName = lastNames[ID].replaceAll("[\\\\/?:\"*><|]","-");
                                String newFirstName = firstNameText.getText().toString().replaceAll("[\\\\/?:\"*><|]","-");
                                String newLastName = lastNameText.getText().toString().replaceAll("[\\\\/?:\"*><|]","-");
                                // Photos are named First_Last.jpg under RandomStudent2/Photos. A
                                // rename is attempted only for an existing student whose name
                                // changed, and only if the old file exists.
                                if ((!newFirstName.equals(oldFirstName)) || (!newLastName.equals(oldLastName))) {
                                    // update any photos associated with the old name
                                    String extDir = Environment.getExternalStorageDirectory().toString();
                                    final String oldPath = extDir
                                            + "/RandomStudent2/Photos/" + oldFirstName + "_" + oldLastName + ".jpg";
                                    File oldPhoto = new File(oldPath);
                                    if (oldPhoto.exists()) {
                                        final String newPath = extDir
                                                + "/RandomStudent2/Photos/" + newFirstName + "_" + newLastName + ".jpg";
                                        oldPhoto.renameTo(new File(newPath));
                                    }
                                }
                            }

		    			firstNames[ID] = firstNameText.getText().toString();
		    			lastNames[ID] = lastNameText.getText().toString();
		    			phoneticFirstNames[ID] = phoneticFirstNameText.getText().toString();
		    			phoneticLastNames[ID] = phoneticLastNameText.getText().toString();
		    			nameLabels[ID].setText(lastNames[ID] + ", "
		    					+ firstNames[ID]);

		    			// if the student was newly-added, prepare some
		    			// blank entries for tracking and responses.
		    			if (ID == studentCount) {
		    				timesCalled[ID] = 0;
					    	correctCounts[ID] = 0;
					    	incorrectCounts[ID] = 0;
					    	attendance[ID]="P";
					    	studentCount+=1;
		    			}
						saveState();
						// The period is read back from preferences right after saving, so the
						// views show what was stored.
						reloadPeriod();
						if (orientation.equals("any")) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						}
						InputMethodManager imm = (InputMethodManager)getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(firstNameText.getWindowToken(), 0);

		    		}
		    	});
		    dialogBuilderAddStudent.setNegativeButton(
					getString(R.string.Cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int whichButton) {
							InputMethodManager imm = (InputMethodManager)getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(firstNameText.getWindowToken(), 0);

							if (orientation.equals("any")) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}
						}
					});

			dialogBuilderAddStudent.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (orientation.equals("any")) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
							}
						}
					});

		    AlertDialog dialogAddStudent = dialogBuilderAddStudent.create();
		    dialogAddStudent.show();

		    // Focus the first name field and show the keyboard
		    firstNameText.requestFocus();
		    InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            m.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        } else {
			showMessage(getString(R.string.MaxStudentsWarning));
		}

    }

    protected void saveState() {
        // The current period and first-run dialog state are saved with the period data. All
        // per-period keys end in the period number.
        prefsEditor.putInt("currentPeriod",currentPeriod);

        int periodNumber = currentPeriod;
        prefsEditor.putInt("studentNumber" + periodNumber, studentCount);
        prefsEditor.putInt("firstRunDialog",firstRunDialogState);

        // save the names, genders, etc.

        String fullNames = " ,";
        String fullPhoneticNames = " ,";
        String fullGenders = " ,";

        for (int i=0; i<studentCount; i++) {
            fullNames += firstNames[i] + ",";
            fullNames += lastNames[i] + ",";
            fullPhoneticNames += phoneticFirstNames[i] + ",";
            fullPhoneticNames += phoneticLastNames[i] + ",";
            fullGenders += genders[i] + ",";

        }

        // Each list is stored as " ," then one item plus comma per entry, then a closing space,
        // e.g. two students give " ,Ann,Lee,Bo,Kim, ". Splitting on commas yields a lone space at
        // both ends, so entry k sits at index k+1. The closing space keeps split from dropping the
        // last slot.
        prefsEditor.putString("names"+ periodNumber, fullNames + " ");
        prefsEditor.putString("phoneticNames" + periodNumber, fullPhoneticNames + " ");
		prefsEditor.putString("gender"+ periodNumber, fullGenders + " ");

        // Save statistics
        String allAttendance = " ,";
        String allTimes = " ,";
        String allCorrect = " ,";
        String allIncorrect = " ,";
        for (int i=0; i<studentCount; i++) {
            allAttendance += attendance[i] + ",";
            allTimes += timesCalled[i] + ",";
            allCorrect += correctCounts[i] + ",";
            allIncorrect += incorrectCounts[i] + ",";
        }
        prefsEditor.putString("a"+periodNumber, allAttendance + " ");
        prefsEditor.putString("t"+periodNumber, allTimes + " ");
        prefsEditor.putString("c"+periodNumber, allCorrect + " ");
        prefsEditor.putString("i"+periodNumber, allIncorrect + " ");

        prefsEditor.commit();

    }

    public void showTrackingDialog(final int ind) {
        AlertDialog.Builder trackingDialogBuilder = new AlertDialog.Builder(this);
        trackingDialogBuilder
                .setMessage(getString(R.string.EditTracking))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.DecreaseTrackingSelection),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // The call count never goes below zero. A decrease at zero only shows a
                        // warning.
                        if (timesCalled[ind]>0) {
                            timesCalled[ind] -= 1;
                            int trackingSetID =(currentPeriod+1)*10000+(ind+1)*100;
                            prefsEditor.commit();
                            indexCells[ind].setText(""+timesCalled[ind]);
                        } else {
                            showMessage(getString(R.string.DecreaseResponseWarning));
                        }

                    }
                }).setPositiveButton(getString(R.string.IncreaseTrackingSelection),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        timesCalled[ind] += 1;
                        int trackingSetID =(currentPeriod+1)*10000+(ind+1)*100;
                        prefsEditor.commit();
                        indexCells[ind].setText(""+timesCalled[ind]);
                    }
                });

          AlertDialog alertRestartDialog = trackingDialogBuilder.create();

        alertRestartDialog.show();
    }

    protected void reloadPeriod() {
        // The period comes from preferences rather than the field, so the last saved period is
        // shown. The first-run dialog state defaults to 1.
        currentPeriod = prefs.getInt("currentPeriod", 0);
        firstRunDialogState = prefs.getInt("firstRunDialog", 1);

        loadPeriod();
        updateStudentViews();
        refreshRowStyles();

    }

    // Records a call of a student: speaks the name if enabled, counts the call,
    // adds the student to the list of called names and updates the number of
    // students remaining.
    public void recordCalledStudent(int studentNo) {
		cachedSortKey = prefs.getString("defaultRandomStudentMessage", "");

        if (randomVoiceEnabled) {

			String theName;
			// A blank phonetic spelling, spaces only included, falls back to the written name.
			if (!phoneticFirstNames[studentNo].trim().equals("")) {
				theName = phoneticFirstNames[studentNo];
			} else {
				theName = firstNames[studentNo];
			}

			String theSurname;
			if (!phoneticLastNames[studentNo].trim().equals("")) {
				theSurname = phoneticLastNames[studentNo];
			} else {
				theSurname = lastNames[studentNo];
			}
			if (tts != null) {
				if (randomVoiceEnabled) {
					if (!speakFirstNameOnly) {
						// The text stored under "defaultRandomStudentMessage" is spoken after the
						// name.
						tts.speak(theName + " " + theSurname + " " + cachedSortKey, TextToSpeech.QUEUE_ADD, null);
					} else {
						tts.speak(theName + " " + cachedSortKey, TextToSpeech.QUEUE_ADD, null);
					}
				}
			}
        }

		timesCalled[studentNo] += 1;
		indexCells[studentNo].setText("" + timesCalled[studentNo]);

		showStudentDialog(firstNames[studentNo], lastNames[studentNo], studentNo);

		scrollToRow(studentNo);

		int periodNumber = currentPeriod;
		String allCalledStudents = prefs.getString("namesCalled" + periodNumber, " , ");
		String[] namesCalled = allCalledStudents.split(",");
        // Names are stored as first/last pairs after the leading slot, so two pieces are
        // discounted and the rest halved. The default " , " splits into two pieces and gives zero
        // pairs. The pairs line up only while no name contains a comma.
        int nameCounter = (namesCalled.length-2)/2;
        String updatedCalledStudents = " ,";
        for (int i=0; i<nameCounter; i++) {
			// Pair i occupies slots i*2+1 and i*2+2. Copying them one by one rebuilds the list in
			// the same " ,a,b," form saveState uses.
			updatedCalledStudents += namesCalled[i*2+1] + ",";
			updatedCalledStudents += namesCalled[i*2+2] + ",";
        }
        updatedCalledStudents += firstNames[studentNo] + ",";
        // The closing ", " keeps the stored string in the same shape as the default " , ", so the
        // next read splits the same way.
        updatedCalledStudents += lastNames[studentNo] + ", ";

		prefsEditor.putString("namesCalled" + periodNumber, updatedCalledStudents);
		prefsEditor.commit();
		int remainingStudents = 0;
        for (int i=0; i<studentCount; i++) {
            boolean foundThisStudent = false;
			for (int j=0; j<nameCounter; j++) {
				// Students are matched by first and last name, not by index. Two students with
				// identical names count as called together. This check runs against the list as
				// read before the current student was appended.
				if ((firstNames[i].equals(namesCalled[j*2+1])) && (lastNames[i].equals(namesCalled[j*2+2]))) {
					foundThisStudent = true;
                }
            }
            if (!foundThisStudent) {
                // Students marked "UA" are never counted as remaining, whether called or not.
                if (!attendance[i].equals("UA")) {
                    remainingStudents = 1 + remainingStudents;
                }
            }
        }
        // the student just called is not counted as remaining
        remainingStudents--;
        statusView.setText("  " + remainingStudents + getString(R.string.Remaining));

		refreshRowStyles();

    }

    // Rebuilds the student list: one card per student with its photo, name,
    // remove controls and call count.
    protected void updateStudentViews() {
        studentListLayout.removeAllViews();
        if (advancedMode) {
            modeHintView.setVisibility(View.GONE);
        } else {
            modeHintView.setVisibility(View.VISIBLE);
        }
        // The first pass adds each card with photo and name. The second appends remove controls
        // and the call count, so every card has these four children in that order. The view arrays
        // must hold at least studentCount entries.
        for (int i = 0; i < studentCount; i++) {
            cardRows[i].removeAllViews();
            cardRows[i].addView(photoFrames[i]);
            cardRows[i].addView(nameRows[i]);
            studentListLayout.addView(cardRows[i]);
        }
        for (int i = 0; i < studentCount; i++) {
            cardRows[i].addView(removeRows[i]);
            cardRows[i].addView(indexCells[i]);
        }
        // The footer is added only in portrait, when the width is less than the height.
        if (screenWidth < screenHeight) {
            studentListLayout.addView(footerView);
        }
    }

}
