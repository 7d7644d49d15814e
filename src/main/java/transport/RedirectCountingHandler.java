/*
 * Redirect handler for the Apache HttpClient that keeps the default redirect decision and also
 * accepts 301 and 302 responses the default declines, with a per-instance counter limiting that
 * extra acceptance.
 */
package transport;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

class RedirectCountingHandler extends DefaultRedirectHandler {

    final HttpTransport owner;
    int redirectCount;

    RedirectCountingHandler(HttpTransport owner) {
        this.owner = owner;
    }

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
        // The count rises on every call, before the check, so only calls one to four can accept an
        // extra 301 or 302, and from the fifth call on only the default decision is returned.
        redirectCount++;
        boolean requested = super.isRedirectRequested(response, context);
        // Also follow 301/302 responses the default handler declines, up to a limited number of redirects
        if (!requested && redirectCount < 5) {
            int status = response.getStatusLine().getStatusCode();
            if (status == 301 || status == 302) {
                return true;
            }
        }
        return requested;
    }

}
