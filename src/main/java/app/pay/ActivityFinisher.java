/*
 * Runnable that calls finish() on the activity it was built with, each time it runs.
 */
package app.pay;

import android.app.Activity;

final class ActivityFinisher implements Runnable {

	final Activity activity;

	public final void run() {
		activity.finish();
	}

	ActivityFinisher(final Activity activity) {
		super();
		this.activity = activity;
	}

}
