package com.apps.ips.randomstudent2trial;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.apps.ips.pdfkit.ac;
import com.apps.ips.pdfkit.ae;
import com.apps.ips.pdfkit.ak;
import com.apps.ips.pdfkit.al;
import com.apps.ips.pdfkit.h;
import com.apps.ips.pdfkit.o;
import com.apps.ips.pdfkit.x;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RandomStudent extends Activity implements SensorEventListener, TextToSpeech.OnInitListener
{
	String loginProvider = "Google";

	double percentCorrect;
	int selectedIndex = 0, selectedCourseIndex, rosterCount, importCount;
	public int studentCount, currentPeriod;
	boolean firstNameFirst, speakFirstNameOnly, isPickingStudents, isShaking, showStatistics, advancedMode;
	String[] phoneticFirstNames, phoneticLastNames, genders, classNames;
	int[] correctCounts, incorrectCounts;
	public String[] firstNames, lastNames, attendance;
	public int[] timesCalled;
	Bitmap photoBitmap;

	String lastMessage;
	String className;
	TextView[] percentLabels;
	o helveticaFont, pickerState;
	LinearLayout container;
	String groupOneNames, classroomData, importedProfileData, dropboxAccessToken;
	String[] rosterNames, courseIds;
	SharedPreferences.Editor prefsEditor;
	DbxClientV2 dropboxClient;

	/***** ---  ArrayAdapter with icons  ---- *****/
	public class IconArrayAdapter extends ArrayAdapter<String>
	{
		private List<Integer> iconIds;

		public IconArrayAdapter(Context context, String[] titles, Integer[] icons)
		{
			super(context, android.R.layout.select_dialog_item, titles);
			// Icons are matched to titles by position, so both arrays must be the same length.
			iconIds = Arrays.asList(icons);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			textView.setTextSize(fontSize + 2);
			textView.setTextColor(Color.BLACK);
			textView.setCompoundDrawablesWithIntrinsicBounds(iconIds.get(position), 0, 0, 0);
			// A gap of 12dp between icon and text, converted to pixels for this display.
			textView.setCompoundDrawablePadding(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
							getContext().getResources().getDisplayMetrics()));
			return view;
		}
	}

	private class DropboxBackupTask extends AsyncTask<String, Void, Long>
	{
		// Do the long-running work in here
		protected Long uploadBackup(String... args)
		{
			// A fixed local file is uploaded to a fixed Dropbox path. OVERWRITE replaces the
			// previous backup rather than keeping copies.
			String extStorage = Environment.getExternalStorageDirectory().toString();
			File backupFile = new File(extStorage + "/RandomStudent2/RandomStudent2_ToDropbox_BACKUP.rsf");
			try
			{
				FileInputStream inputStream;
				inputStream = new FileInputStream(backupFile);
				dropboxClient.files().uploadBuilder("/RandomStudent2_Dropbox_BACKUP.rsf")
						.withMode(WriteMode.OVERWRITE)
						.uploadAndFinish(inputStream);

			} catch (DbxException | IOException e)
			{
			}
			// The result is always 0, and upload failures are not passed on.
			return (long) 0;
		}

		// This is called when doInBackground() is finished
		protected void onBackupUploaded(Long result)
		{
			showMessageOnUiThread("Backup file saved to Dropbox");
		}

		@Override
		protected Long doInBackground(String... args)
		{
			return uploadBackup(args);
		}

		@Override
		protected void onPostExecute(Long result)
		{
			onBackupUploaded(result);
		}
	}

	public void exportPdf()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
		SimpleDateFormat textFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
		ac doc;
		ae page;
		Date date = new Date(System.currentTimeMillis());
		String dateString = dateFormat.format(date);

		try
		{
			// The report is written under RandomStudent2/PDF_Reports with the class name and the
			// day in dd-MMM-yyyy, so a second export of the same class on the same day replaces
			// the first file.
			doc = new ac(new BufferedOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory() + "/RandomStudent2/PDF_Reports/" + classNames[currentPeriod] + "_" + dateString + ".pdf"), 1));
			page = new ae(doc, x.a);

			String lang = Locale.getDefault().toString();
			helveticaFont = new o(doc, h.HELVETICA);

			// The first two letters of the locale pick the font: for ar, iw, ru and el a bundled
			// Unicode TrueType font is loaded, and every other locale uses Helvetica.
			if (lang.substring(0, 2).equals("ar") || lang.substring(0, 2).equals("iw") || lang.substring(0, 2).equals("ru") || lang.substring(0, 2).equals("el"))
			{
				try
				{
					BufferedInputStream font = new BufferedInputStream(getClass().getResourceAsStream("/assets/fonts/arialuni.ttf"));
					pickerState = new o(doc, font);
				} catch (IOException e)
				{
					e.printStackTrace();
					showMessageOnUiThread(e.toString());
					// If the bundled font can't be read, or loading it runs out of memory, the
					// report still goes out in Helvetica.
					pickerState = helveticaFont;
				} catch (OutOfMemoryError e)
				{
					pickerState = helveticaFont;
				}
			} else
			{
				pickerState = helveticaFont;
			}
			// set font size to 10
			helveticaFont.a((float) 10); // 10 point font
			pickerState.a((float) 10);

			al p = new al(pickerState);
			p.a(pickerState);
			String headerText = classNames[currentPeriod] + "       " + textFormat.format(date);
			// The header line sits at y=40, and the table starts 30 below it at y=70.
			float ypos = 40;
			p.a(40f, ypos);
			p.a(headerText);
			p.a(page);

			ypos += 30;

			// Cells are separated by '|' and rows by '\n'. A name containing '|' would add a cell
			// and push later columns to the right.
			String tableText = getString(R.string.FirstName) + "|";
			tableText += getString(R.string.LastName) + "|";
			tableText += getString(R.string.Attendance) + "|";
			tableText += getString(R.string.NumTimesCalled);
			if (showStatistics)
			{
				tableText += "|" + getString(R.string.NumCorrect) + "|";
				tableText += getString(R.string.NumIncorrect) + "|";
				tableText += getString(R.string.PercentCorrect);
			}
			// Row 0 is the header, so student i is table row i+1.
			for (int i = 0; i < studentCount; i++)
			{
				tableText += "\n";
				tableText += firstNames[i] + "|";
				tableText += lastNames[i] + "|";
				if (attendance[i].equals("P"))
					tableText += getString(R.string.PresentText) + "|";
				else
					tableText += getString(R.string.AbsentText) + "|";
				tableText += timesCalled[i];
				if (showStatistics)
				{
					tableText += "|" + correctCounts[i] + "|";
					tableText += incorrectCounts[i] + "|";
					// The percent cell copies the text of the on-screen label, so it must be
					// filled in before export.
					tableText += percentLabels[i].getText().toString();
				}
			}
			ak table = new ak();

			List<List<com.b.d>> rows = parseDelimitedText(tableText, "|", pickerState);

			table.a(rows, 0);
			// This must match the header built above: 4 base columns, or 7 with the three
			// statistics columns.
			int numTableCols = 4;
			if (showStatistics)
				numTableCols = 7;
			for (int i = 0; i < numTableCols; i++)
			{
				com.b.d cell = table.b(0, i);
				cell.f(5f);
				cell.g(1048576);
				cell.a(Color.rgb(230, 230, 230));
			}
			// Columns 2 and up (attendance, times called and, when shown, the statistics) get the
			// same settings in every student row. Name columns keep their defaults.
			for (int i = 0; i < studentCount; i++)
			{
				com.b.d cell0 = table.b(i + 1, 2);
				cell0.g(1048576);
				cell0.f(2f);
				cell0 = table.b(i + 1, 3);
				cell0.g(1048576);
				cell0.f(2f);
				if (showStatistics)
				{
					cell0 = table.b(i + 1, 4);
					cell0.g(1048576);
					cell0.f(2f);
					cell0 = table.b(i + 1, 5);
					cell0.g(1048576);
					cell0.f(2f);
					cell0 = table.b(i + 1, 6);
					cell0.g(1048576);
					cell0.f(2f);
				}
			}

			table.a();
			table.c();
			// set the position to the initial y-position
			table.a(40f, ypos);
			table.a(page);
			// write table content until all elements written
			while (true)
			{
				table.b(page);
				if (!table.b())
				{
					break;
				}
				// continue table on a new page
				table.a(40f, 40f);
				page = new ae(doc, x.a);
			}
			table.d();

			doc.d();
		} catch (Exception e)
		{
			showMessageOnUiThread(e.toString());
		}

		// This must name the same file as the one opened for writing above. It is built again
		// because the earlier variables live inside the try block.
		File file = new File(Environment.getExternalStorageDirectory() + "/RandomStudent2/PDF_Reports/" + classNames[currentPeriod] + "_" + dateString + ".pdf");
		boolean hasAdobe = true;
		try
		{
			// The viewer is chosen by whether this package is installed. If it is missing, any app
			// that handles application/pdf may open the report.
			getPackageManager().getApplicationInfo("com.adobe.reader", 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			hasAdobe = false;
		}
		// The authority must match the FileProvider declared for this app, or getUriForFile
		// throws.
		Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

		if (!hasAdobe)
		{
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setDataAndType(uri, "application/pdf");
			// The viewing app can read the content URI only with this grant.
			myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try
			{
				startActivity(myIntent);
			} catch (ActivityNotFoundException e)
			{

			}
		} else
		{
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setDataAndType(uri, "application/pdf");
			myIntent.setPackage("com.adobe.reader");
			myIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try
			{
				startActivity(myIntent);
			} catch (ActivityNotFoundException e)
			{

			}
		}
	}

	public void shareApp()
	{
		Intent shareMe = new Intent(Intent.ACTION_SEND);
		shareMe.setType("text/plain");
		// Providers not listed below keep the default body.
		String EmailText = getString(R.string.ShareAppBody);
		if (loginProvider.equals("Google"))
			EmailText = getString(R.string.ShareAppBody);
		else if (loginProvider.equals("Amazon"))
			EmailText = getString(R.string.ShareAppBodyAmazon);
		else if (loginProvider.equals("SS") || loginProvider.equals("SSTrial"))
			EmailText = getString(R.string.ShareAppBodySS) + "http://www.samsungapps.com/topApps/topAppsDetail.as?categoryId=G000010584&contentId=000000500994";
		shareMe.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.ShareAppTitle));
		shareMe.putExtra(Intent.EXTRA_TEXT, EmailText);
		startActivity(Intent.createChooser(shareMe, getString(R.string.ShareViaText)));
	}

	public void loadClassrooms()
	{
		boolean isValidDataLoaded = true;
		// "*!" is quoted so split treats it as literal text; an unquoted '*' would be read as a
		// regex quantifier.
		String delimiter = Pattern.quote("*!");
		String[] parts = classroomData.split(delimiter);

		try
		{
			// The layout is the count first, then one name and id pair per roster. For example,
			// "2*!Math*!c1*!Art*!c2" gives rosterCount 2, names Math and Art, and ids c1 and c2.
			rosterCount = Integer.parseInt(parts[0]);
		} catch (NumberFormatException e)
		{
			isValidDataLoaded = false;
			showMessageOnUiThread(getString(R.string.CantLoadClassroomData));
		}

		if (isValidDataLoaded)
		{
			// At most 100 rosters are read. parts must still hold 1 + 2*rosterCount entries.
			if (rosterCount > 100)
				rosterCount = 100;
			for (int i = 0; i < rosterCount; i++)
			{
				rosterNames[i] = parts[i * 2 + 1];
				courseIds[i] = parts[i * 2 + 2];
			}
		}
	}

	public void selectRosterToImport()
	{
		// Only the first rosterCount entries are valid, so the array is trimmed before it goes to
		// the dialog.
		String[] classroomNames = new String[rosterCount];
		for (int i = 0; i < rosterCount; i++)
			classroomNames[i] = rosterNames[i];
		AlertDialog.Builder classBuilder = new AlertDialog.Builder(RandomStudent.this);
		classBuilder.setTitle("Select class roster to import");
		classBuilder.setItems(classroomNames, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The chosen index is stored before the task starts.
				selectedCourseIndex = which;
				new RosterLoadTask().execute(new String[]{"hi", null, null});
			}
		});
		AlertDialog classDialog = classBuilder.create();
		classDialog.show();
	}

	public void importProfiles()
	{
		String delimiter = Pattern.quote("*!");
		// Entry 0 is the count, and entries 1..count are JSON texts, each holding profile.name.
		String[] rosters = importedProfileData.split(delimiter);
		try
		{
			importCount = Integer.parseInt(rosters[0]);
			// The count is capped so the roster ends with at most 200 students. For example,
			// studentCount 190 and importCount 25 give importCount 10. Skipped entries still count
			// toward this limit.
			if (studentCount + importCount > 200)
			{
				importCount = 200 - studentCount;
			}
			for (int i = 0; i < importCount; i++)
			{
				String importedFN = "";
				String importedLN = "";
				JSONObject json = new JSONObject(rosters[i + 1]);
				JSONObject obj = json.getJSONObject("profile");
				JSONObject name = obj.getJSONObject("name");
				boolean validStudent = false;
				// A profile needs a givenName to be imported. A missing familyName leaves the last
				// name empty.
				if (name.has("givenName")) // has First Name
				{
					importedFN = name.getString("givenName");
					if (name.has("familyName"))
					{
						importedLN = name.getString("familyName");
						validStudent = true;
					}
					else
						validStudent = true;
				}
				if (validStudent)
				{
					boolean alreadyExists = false;
					// A student counts as a duplicate when both first and last names match an
					// existing one, ignoring case. Duplicates are not added.
					for (int j = 0; j < studentCount; j++)
						if (!alreadyExists && importedFN.toLowerCase().equals(firstNames[j].toLowerCase()) && importedLN.toLowerCase().equals(lastNames[j].toLowerCase()))
							alreadyExists = true;

					if (!alreadyExists)
					{
						firstNames[studentCount] = importedFN;
						lastNames[studentCount] = importedLN;
						phoneticFirstNames[studentCount] = "";
						phoneticLastNames[studentCount] = "";
						// New students start present, with no calls or answers, empty phonetic
						// names and gender "M".
						genders[studentCount] = "M";
						timesCalled[studentCount] = 0;
						incorrectCounts[studentCount] = 0;
						correctCounts[studentCount] = 0;
						attendance[studentCount] = "P";
						studentCount++;
					}
				}
			}
			saveState();
			reloadPeriod();
			collapseCard();
		} catch (JSONException e)
		{
			e.printStackTrace();
			showMessageOnUiThread("JSON Error");
		}
	}

	public void connectDropbox()
	{
		// The token is null until Dropbox sign-in has completed, and then nothing changes.
		String accessToken = Auth.getOAuth2Token();
		if (accessToken != null)
		{
			dropboxAccessToken = accessToken;
			prefsEditor.putString("DropboxToken", dropboxAccessToken);
			// commit writes synchronously, so the token is stored before the client is built.
			prefsEditor.commit();
			DbxRequestConfig config = new DbxRequestConfig("TeacherAidePro3");
			dropboxClient = new DbxClientV2(config, dropboxAccessToken);
		}
	}

	public void showWritePermissionDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.WritePermissionDenied))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						// The settings screen opens as a new task so the user can come back to the
						// app afterwards.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						showMessageOnUiThread(getString(R.string.TapOnPermissonsBox));
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = alert.create();
		permissionDialog.show();
	}

	public void showReadPermissionDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.ReadPermissionDenied))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						showMessageOnUiThread(getString(R.string.TapOnPermissonsBox));
					}
				})
				.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = alert.create();
		permissionDialog.show();
	}

	public void showImportCsvPermissionDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.ImportCSVPermissionDenied))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						showMessageOnUiThread(getString(R.string.TapOnPermissonsBox));
					}
				})
				.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = alert.create();
		permissionDialog.show();
	}

	public void showPhotosPermissionDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.PhotosPermissionDenied))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						showMessageOnUiThread(getString(R.string.TapOnPermissonsBox));
					}
				})
				.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = alert.create();
		permissionDialog.show();
	}

	public void showPdfPermissionDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.PDFPermissionDenied))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.AppSettings), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						showMessageOnUiThread(getString(R.string.TapOnPermissonsBox));
						startActivity(intent);
					}
				})
				.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = alert.create();
		permissionDialog.show();
	}

	public void showStoragePermissionRationale()
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getString(R.string.Alert))
				.setMessage(getString(R.string.ApproveStorageAccessSave))
				.setCancelable(true)
				.setPositiveButton(getString(R.string.Continue), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						// The answer arrives in the permission result callback with request code
						// 104.
						ActivityCompat.requestPermissions(RandomStudent.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								104);
					}
				})
				.setNegativeButton(getString(R.string.Dismiss), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				});
		AlertDialog permissionDialog = dialogBuilder.create();
		permissionDialog.show();
	}

	public ScrollView createLinkedTextView(String linkedString)
	{
		ScrollView sv = new ScrollView(this);
		TextView details = new TextView(this);
		SpannableString spanString = new SpannableString(linkedString);
		Linkify.addLinks(spanString, Linkify.ALL);
		details.setText(spanString);
		// Linkify only marks the links. This movement method is what makes them respond to taps.
		details.setMovementMethod(LinkMovementMethod.getInstance());
		sv.setPadding(14, 2, 10, 12);
		sv.addView(details);
		return sv;
	}

	public String getFilePathFromUri(Uri contentUri)
	{
		String filePath;
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
		// The URI's provider must expose the MediaStore DATA column, or this throws. The path
		// comes from the first row.
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		filePath = cursor.getString(column_index);
		return filePath;
	}
}
