package com.tormevik.mobissurvey;

import android.os.Bundle;
import android.widget.TextView;

import java.util.Timer;

/**
 * Credits screen shown over the main screen at start. It shows the app title with its version and
 * closes itself after a few seconds.
 */
public class MOBISDisplayCreditInfoActivity extends LocalizedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobis_credits);
		((TextView) findViewById(R.id.tv_credittitle)).setText(getMobisApplication().getAppTitleVersion());
		new Timer().schedule(new CreditInfoTimerTask(this), 3000);
	}

	/**
	 * Called from the Timer's thread, so the finish is handed to the UI thread.
	 */
	void finishWithResult(final boolean ok) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(ok ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		});
	}
}
