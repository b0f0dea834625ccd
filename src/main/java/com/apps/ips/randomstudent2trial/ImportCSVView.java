package com.apps.ips.randomstudent2trial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Imports a CSV file from RandomStudent2/CSVImport into the class the main screen is showing. The
 * file is chosen first; the table, the column labels and the save are ImportCSVAuto's, with the
 * class preset to "currentPeriod". The trial flag "lite" is ImportCSVAuto's "free".
 */
public class ImportCSVView extends ImportCSVAuto {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("free", getIntent().getBooleanExtra("lite", false));
		super.onCreate(savedInstanceState);
		selectedClass = getIntent().getIntExtra("currentPeriod", 0);
		selectClassButton.setText(getIntent().getStringExtra("className"));
		step2Layout.setVisibility(View.VISIBLE);
		// Started from the main screen, which reloads the class when it comes back, so saving
		// only has to finish.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveStudents();
				finish();
			}
		});
	}

	// The table is shown once a file has been picked.
	@Override
	public void showCsv() {
		Intent intent = new Intent(this, FilePickerActivity.class);
		intent.putExtra("file_path", Environment.getExternalStorageDirectory().toString() + "/RandomStudent2/CSVImport");
		intent.putExtra("accepted_file_extensions", new ArrayList<String>(Arrays.asList("csv")));
		startActivityForResult(intent, 111);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			filePath = data.getStringExtra("file_path");
			super.showCsv();
		} else {
			finish();
		}
	}
}
