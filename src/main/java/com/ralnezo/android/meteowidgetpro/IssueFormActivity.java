/*
 * Collects an issue category from a spinner and a free-text note. When the send button is pressed,
 * it bundles them with the current date, the device info, and the widget's stored city and
 * preference records into an email sent through a chooser. The widget id comes as an extra on the
 * launching intent, and ProviderManager uses it to look up those records. The session opened in
 * onCreate is closed in onDestroy, and the activity finishes as soon as it hands off the email.
 */
package com.ralnezo.android.meteowidgetpro;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralnezo.android.meteowidgetpro.bean.PreferenceBean;
import com.ralnezo.android.meteowidgetpro.provider.ProviderManager;
import com.ralnezo.android.meteowidgetpro.utils.FlurryWrapper;
import com.ralnezo.android.utils.AGApplication;
import com.ralnezo.android.weather.beans.CityBean;
import com.pellara.android.widget.chetempofa.R;

import java.util.Calendar;

public class IssueFormActivity extends Activity implements OnClickListener {

	private EditText etNote;
	private Spinner spIssues;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with onEndSession in onDestroy, so the session spans this activity's lifetime.
		FlurryWrapper.onStartSession(this);
		FlurryWrapper.onPageView();

		setContentView(R.layout.issue_form);

		etNote = (EditText) findViewById(R.id.etNote);
		spIssues = (Spinner) findViewById(R.id.spIssue);

		Button btSend = (Button) findViewById(R.id.btSendIssue);
		btSend.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		FlurryWrapper.onEndSession();
	}
	
	@Override
	public void onClick(View v) {
		ProviderManager providerManager = new ProviderManager(getContentResolver());
		// The preference is keyed by the widget id that the launcher of this activity passed as an
		// extra, and its city id then selects the city record.
		PreferenceBean preferenceBean = providerManager.getPreference(getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
		CityBean cityBean = providerManager.getCity(preferenceBean.getCityId());
		
		// The subject reads as the versioned app name, a dash, then the report label.
		String subject = String.format("%s - %s", getString(R.string.app_name_vesion_value, AGApplication.getApplicationVersion()), getString(R.string.report_issue));
		// Each field sits on its own line. City and Preference use the beans' toString output, and
		// Report is the spinner's selected item as String.format renders it.
		String message = String.format("Date: %s\n"
				+ "Device info: %s\n"
				+ "City: %s\n"
				+ "Preference: %s\n"
				+ "Report: %s\n"
				+ "Note: %s",
				Calendar.getInstance().getTime().toString(),
				AGApplication.getPhoneInfo(),
				cityBean.toString(),
				preferenceBean.toString(),
				spIssues.getSelectedItem(),
				etNote.getText().toString());
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_issues)});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);

		// A chooser lets the user pick the mail app, and EXTRA_EMAIL pre-fills the recipient from
		// a string resource.
		startActivity(Intent.createChooser(emailIntent, getString(R.string.report_issue)));
		
		// Finishing right after starting the chooser closes the form, while the chooser runs as
		// its own activity.
		finish();
	}
}
