/*
 * Opens the download URL a WebView reports in whichever app handles ACTION_VIEW for it. Any
 * failure is silently ignored.
 */
package app.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

final class DownloadStarter implements DownloadListener {
	DownloadStarter(Context context) {
		super();
		this.context = context;
	}

	final Context context;

	public final void onDownloadStart(final String url,
			final String userAgent, final String contentDisposition,
			final String mimetype, final long contentLength) {
		try {
			final Uri uri = Uri.parse(url);
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// Needed when the context is not an Activity; starting an activity from such a context
			// without a new task fails.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (final Throwable e) {
		}
	}
}
