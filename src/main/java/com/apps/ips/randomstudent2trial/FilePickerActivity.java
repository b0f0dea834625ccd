package com.apps.ips.randomstudent2trial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the files of the folder in "file_path" whose extension is in "accepted_file_extensions"
 * (without the dot). A tap returns that file's absolute path in "file_path" with RESULT_OK.
 */
public class FilePickerActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final File folder = new File(getIntent().getStringExtra("file_path"));
		final ArrayList<String> extensions = getIntent().getStringArrayListExtra("accepted_file_extensions");
		String[] names = folder.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return extensions.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
			}
		});
		// A folder that does not exist lists nothing.
		final String[] fileNames = (names == null) ? new String[0] : names;
		Arrays.sort(fileNames);

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, fileNames));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				result.putExtra("file_path", new File(folder, fileNames[position]).getAbsolutePath());
				setResult(RESULT_OK, result);
				finish();
			}
		});
		setContentView(listView);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_blank, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
