package com.apps.ips.randomstudent2trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.WriteMode;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class RandomStudent extends Activity implements SensorEventListener, TextToSpeech.OnInitListener
{
	public class IconArrayAdapter extends ArrayAdapter<String>
	{
	    private List<Integer> iconIds;

	    public IconArrayAdapter(Context context, String[] items, Integer[] ids)
	    {
	        super(context, android.R.layout.select_dialog_item, items);
	        iconIds = Arrays.asList(ids);
	    }

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView)v.findViewById(android.R.id.text1);
			// List text is 2 larger than the activity's fontSize.
			tv.setTextSize(fontSize+2);
			tv.setTextColor(Color.BLACK);
			// Set the image, top, left, bottom, right
			tv.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);
			// Add margin between image and text (support various screen densities)
			int pixelPer12dp = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics());
			// At a density of 2.0, 12dp is 24 pixels.
			tv.setCompoundDrawablePadding(pixelPer12dp);
			return v;
		}
	}
	
	private class DropboxBackupTask extends AsyncTask<String, Void, Long> 
	{
		@Override
		protected Long doInBackground(String... params) 
		{
			String root = Environment.getExternalStorageDirectory().toString();
		    File backupFile = new File(root + "/RandomStudent2/RandomStudent2_ToDropbox_BACKUP.rsf");
		    try
		    {
		    	FileInputStream inputStream = new FileInputStream(backupFile);
		    	// OVERWRITE replaces any file already at that Dropbox path.
		    	dropboxClient.files().uploadBuilder("/RandomStudent2_Dropbox_BACKUP.rsf").withMode(WriteMode.OVERWRITE).uploadAndFinish(inputStream);
	    	} catch (DbxException | IOException e) {}
			// The result is always 0 and is not read by onPostExecute.
			return 0L;
		}

		@Override
		protected void onPostExecute(Long result) 
		{
			showStatus("Backup file saved to Dropbox");
		}
	}
	
	String className;
	/**
	 * The per-student arrays are parallel and hold valid entries at indices 0 to studentCount-1.
	 */
	public int studentCount;
	String firstName;
	String lastName;
	public String[] firstNames;
	public String[] lastNames;
	public String[] phoneticFirstNames;
	public String[] phoneticLastNames;
	public int currentPeriod;
	public String[] attendance;
	public int[] timesCalled;
	String orientation;
	String[] genders;
	int selectedIndex = 0;
	String lastMessage;
	String groupOneNames;
	String groupSizeText;
	String[] groupNames;
	int groupTwoCount;
	int groupOneCount;
	int[] correctCounts;
	int[] incorrectCounts;
	int fontSize;
	TextView statusView;
	SharedPreferences prefs;
	LinearLayout container;
	private TextToSpeech tts;
	float speechRate;
	TextView countView;
	boolean addMode;
	boolean selectionMade;
	
	protected void sortStudents()
	{
		saveState();
		boolean changesMade;
		do
		{
			changesMade = false;
			// Bubble sort by first name, ignoring case. The strict > leaves equal names in their
			// current order. Every per-student array is swapped together so each index still
			// describes one student, so a new per-student array must be swapped here too.
			for (int i=0; i<studentCount-1; i++)
				if (firstNames[i].compareToIgnoreCase(firstNames[i+1])>0)
				{
					String temp = lastNames[i+1];
					lastNames[i+1] = lastNames[i];
					lastNames[i] = temp;
					temp = firstNames[i+1];
					firstNames[i+1] = firstNames[i];
					firstNames[i] = temp;
					temp = genders[i+1];
					genders[i+1] = genders[i];
					genders[i] = temp;
					temp = phoneticLastNames[i+1];
					phoneticLastNames[i+1] = phoneticLastNames[i];
					phoneticLastNames[i] = temp;
					temp = phoneticFirstNames[i+1];
					phoneticFirstNames[i+1] = phoneticFirstNames[i];
					phoneticFirstNames[i] = temp;
					temp = attendance[i+1];
					attendance[i+1] = attendance[i];
					attendance[i] = temp;
					int temp2 = timesCalled[i+1];
					timesCalled[i+1] = timesCalled[i];
					timesCalled[i] = temp2;
					temp2 = correctCounts[i+1];
					correctCounts[i+1] = correctCounts[i];
					correctCounts[i] = temp2;
					temp2 = incorrectCounts[i+1];
					incorrectCounts[i+1] = incorrectCounts[i];
					incorrectCounts[i] = temp2;
					changesMade = true;
				}
		}while (changesMade);
		
		// The sorted order is saved, then reloaded so photos and views follow the new indices.
		saveState();
		loadPeriod();
		loadPhotos();
		updateStudentViews();
	}
	
	public void loadClass()
	{
		loadStudentNumber();
		int i;
		String s1 = "names" + currentPeriod;
		String s2 = prefs.getString(s1, "");
		String s3 = "phoneticNames" + currentPeriod;
		String s4 = prefs.getString(s3, "");
		String s5 = "gender" + currentPeriod;
		String s6 = prefs.getString(s5, "");
		String[] s2b = s2.split(",");
		String[] phoneticNames = s4.split(",");
		String[] listGender = s6.split(",");
		for (i=0; i<studentCount; i++)
		{
			// Stored name lists carry one leading placeholder, then first and last names in pairs:
			// "x,Ann,Lee,Bob,Kim" gives Ann Lee at index 0 and Bob Kim at index 1. The phonetic
			// list uses the same layout, and genders use one entry per student after the
			// placeholder.
			firstNames[i] = s2b[2*i+1];
			lastNames[i] = s2b[2*i+2];
			phoneticFirstNames[i] = phoneticNames[2*i+1];
			phoneticLastNames[i] = phoneticNames[2*i+2];
			genders[i] = listGender[i+1];
		}
		String simpleTimesCalled = prefs.getString("t"+currentPeriod, " ");
		String simpleCorrect = prefs.getString("c"+currentPeriod, " ");
		String simpleIncorrect = prefs.getString("i"+currentPeriod, " ");
		String[] simpleTimesCalled2 = simpleTimesCalled.split(",");
		String[] simpleCorrect2 = simpleCorrect.split(",");
		String[] simpleIncorrect2 = simpleIncorrect.split(",");
		for (i=0; i<studentCount; i++)
		{
			// Each count key needs at least studentCount+1 comma-separated integers. The " "
			// default splits to one element, so a missing key with students present throws, and a
			// non-numeric entry makes parseInt throw.
			timesCalled[i] = Integer.parseInt(simpleTimesCalled2[i+1]);
			correctCounts[i] = Integer.parseInt(simpleCorrect2[i+1]);
			incorrectCounts[i] = Integer.parseInt(simpleIncorrect2[i+1]);
		}
		groupOneNames = prefs.getString("gsavedNames" + currentPeriod, " , ");
		groupSizeText = prefs.getString("numInGroup" + currentPeriod, " , ");
		// Group lists carry a placeholder at both ends, hence the minus 2. The " , " default
		// splits to two elements, giving a count of 0.
		groupTwoCount = groupSizeText.split(",").length-2;
		groupOneCount = groupOneNames.split(",").length-2;
		String groups2 = prefs.getString("groupNames" + currentPeriod, " ,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,, ");
		String[] groups = groups2.split(",");
		// The stored group list must split into at least 31 elements, because entries 1 to 30 are
		// read.
		for (i=0; i<30; i++)
			groupNames[i] = groups[i+1];
	}
	
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1)
	{
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		
		if ((requestCode == 111) && (resultCode == Activity.RESULT_OK) && intent.hasExtra("file_path"))
		{
			      @SuppressWarnings("ConstantConditions") File mFile = new File(intent.getStringExtra("file_path"));
			      String filePath = mFile.getPath();
			      // The session is reset before the chosen file is loaded.
			      resetSession();
			      loadFromFile(filePath);
			}
		
		if ((requestCode==100) && (resultCode==Activity.RESULT_OK))
		{
			try
			{
				String root = Environment.getExternalStorageDirectory().toString();
				String uri = Environment.getExternalStorageDirectory() + "/RandomStudent2/RSTempPhoto.jpg";
				ExifInterface exif;
				exif = new ExifInterface(uri);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Decodes at a quarter of the width and height, so 4000x3000 becomes 1000x750.
				opts.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeFile(uri, opts);
				File file = new File(root + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
				OutputStream outputStream;
				try 
				{
					outputStream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
					outputStream.flush();
					outputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (Build.MANUFACTURER.equals("samsung"))
				{
					BitmapDrawable bm = new BitmapDrawable(getResources(), root + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
					Bitmap bitmap2 = bm.getBitmap();
					// Bitmap.compress writes no EXIF data, so the orientation is read from the
					// source before re-encoding. Tag 6 turns 90 degrees, 8 turns 270 and 3 turns
					// 180; any other value leaves the image as it is.
					if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6"))
						bitmap2 = rotateBitmap(bitmap2, 90);
					else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8"))
						bitmap2 = rotateBitmap(bitmap2, 270);
					else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3"))
						bitmap2 = rotateBitmap(bitmap2, 180);
					try 
					{
						outputStream = new FileOutputStream(file);
						bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
						outputStream.flush();
						outputStream.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				if (orientation.equals("any"))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			// The sensor orientation is restored only when the preference is "any", whether or not
			// the photo was saved.
			if (orientation.equals("any"))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		if (requestCode==101)
		{
			try {
				Uri uri = intent.getData();
				String uriString = intent.getData().toString();
				String root = Environment.getExternalStorageDirectory().toString();
				Bitmap bitmap;
				if (uriString.startsWith("content://com.google.android.apps.photos.content"))
					bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(uriString)));
				else
					bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
				// Scales to a height of 600 and keeps the aspect ratio, so 1200x900 becomes
				// 800x600. A zero-height bitmap would divide by zero.
				Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*600/bitmap.getHeight(), 600, true);
				File file = new File(root + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
				
				OutputStream outputStream;
				try {
					outputStream = new FileOutputStream(file);
					bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
					outputStream.flush();
					outputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (Build.MANUFACTURER.equals("samsung"))
				{
					// EXIF is read from the picked source file, because the saved copy lost it on
					// compression.
					ExifInterface exif = new ExifInterface(getFilePathFromUri(uri));
					BitmapDrawable bm = new BitmapDrawable(getResources(), root + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
					Bitmap bitmap3 = bm.getBitmap();									
					if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("6"))
						bitmap3 = rotateBitmap(bitmap3, 90);
					else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("8"))
						bitmap3 = rotateBitmap(bitmap3, 270);
					else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase("3"))
						bitmap3 = rotateBitmap(bitmap3, 180);
					try 
					{
						outputStream = new FileOutputStream(file);
						// The rotated copy is re-encoded at quality 75, while the first write uses
						// 90.
						bitmap3.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
						outputStream.flush();
						outputStream.close();
					} 
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e)
			{
				if (orientation.equals("any"))
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			if (orientation.equals("any"))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		if (requestCode==103)
		{
			try
			{
				// This result brings its image as a Bitmap in the "data" extra instead of a file.
				Bitmap bitmap = (Bitmap) intent.getExtras().getParcelable("data");
				String root = Environment.getExternalStorageDirectory().toString();
				Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()*600/bitmap.getHeight(), 600, true);
				File file = new File(root + "/RandomStudent2/Photos/" + firstName + "_" + lastName + ".jpg");
				OutputStream outputStream;
				try {
					outputStream = new FileOutputStream(file);
					bitmap2.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
					outputStream.flush();
					outputStream.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			} catch (Exception e) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);}
			// Unlike codes 100 and 101, this sets the sensor orientation without checking the
			// preference.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
		
		if (requestCode==1200)
		{
			// On Amazon devices the engine is created without checking the voice data result.
			if (Build.MANUFACTURER.equals("Amazon"))
			{
				//Set up tts on Amazon devices
				tts = new TextToSpeech(this, this);
			}
			else if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS)
			{
				//Set up tts object
				tts = new TextToSpeech(this, this);
				tts.setSpeechRate(speechRate);
				tts.getLanguage();
			}
			else if (!Build.MANUFACTURER.equals("Amazon"))
			{
				PackageManager pm = getPackageManager();
		        Intent checkIntent = new Intent();
		        checkIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
		        // The install screen is launched only if some activity resolves the intent, so
		        // startActivity never gets an intent nobody handles.
		        if (pm.resolveActivity(checkIntent, PackageManager.MATCH_DEFAULT_ONLY) != null)
		        {
		            // Speech synthesis engine must be installed
		            startActivity(checkIntent);
		        }
			}
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// While a card is being added, back collapses it instead of offering to exit.
		if (addMode)
		{
			addMode = false;
			collapseCard();
		}
		else
		{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   	builder
	   			.setMessage(getString(R.string.ExitAppAlert))
	   			.setCancelable(true)
	   			.setPositiveButton(getString(R.string.Exit), new DialogInterface.OnClickListener() 
	   			{
	   				public void onClick(DialogInterface dialog, int id) 
	   				{
	   					showStatus(getString(R.string.SecureExitMessage));
	   					RandomStudent.this.finish();
	   				}
	   			}).setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() 
	   			{
	   				public void onClick(DialogInterface dialog, int id) 
	   				{
	   					//Do nothing
	   				}
	   			});
	   		AlertDialog alert = builder.create();
	   		alert.show();
		}
	}
}
