/*
 * Timer task that, when it fires, finishes the given credit info activity with a true result.
 */
package com.tormevik.mobissurvey;

import java.util.TimerTask;

class CreditInfoTimerTask extends TimerTask {
	final MOBISDisplayCreditInfoActivity activity;
	CreditInfoTimerTask(MOBISDisplayCreditInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finishWithResult(true);
	}
}
