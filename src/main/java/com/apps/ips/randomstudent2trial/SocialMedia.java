package com.apps.ips.randomstudent2trial;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

// This activity shares the app: one row whose tap opens the share chooser with the store's text.

public class SocialMedia extends Activity {

	String market;

	// The share message depends on the store the app came from; other stores keep the default.
	public static String shareText(Context context, String market) {
		if (market.equals("Amazon"))
			return context.getString(R.string.ShareAppBodyAmazon);
		else if (market.equals("SS") || market.equals("SSTrial"))
			return context.getString(R.string.ShareAppBodySS) + "http://www.samsungapps.com/topApps/topAppsDetail.as?categoryId=G000010584&contentId=000000500994";
		return context.getString(R.string.ShareAppBody);
	}

	// The chooser for sending the share message, e.g. by text, email or a social media app.
	public static Intent shareIntent(Context context, String market) {
		Intent shareMe = new Intent(Intent.ACTION_SEND);
		shareMe.setType("text/plain");
		shareMe.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.ShareAppTitle));
		shareMe.putExtra(Intent.EXTRA_TEXT, shareText(context, market));
		return Intent.createChooser(shareMe, context.getString(R.string.ShareViaText));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		market = getIntent().getExtras().getString("market");
		int buffer = (int) (10 * getResources().getDisplayMetrics().density);

		ScrollView scrollview = new ScrollView(this);
		scrollview.setBackgroundColor(Color.rgb(230, 230, 230));
		LinearLayout listLayout = new LinearLayout(this);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		listLayout.setPadding(buffer, buffer, buffer, buffer);

		// The row shows the share subject and the text that will be sent.
		LinearLayout shareRow = new LinearLayout(this);
		shareRow.setOrientation(LinearLayout.VERTICAL);
		shareRow.setBackgroundResource(R.drawable.background_white_square_with_shadow);
		TextView titleText = new TextView(this);
		titleText.setTextSize(20);
		titleText.setText("  " + getString(R.string.ShareAppTitle));
		TextView bodyText = new TextView(this);
		bodyText.setTextSize(16);
		bodyText.setPadding(buffer, buffer, buffer, buffer);
		bodyText.setText(shareText(this, market));
		shareRow.addView(titleText);
		shareRow.addView(bodyText);
		shareRow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(shareIntent(SocialMedia.this, market));
			}
		});

		listLayout.addView(shareRow);
		scrollview.addView(listLayout);
		setContentView(scrollview);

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
