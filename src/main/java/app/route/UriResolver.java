/*
 * Maps content URIs under one fixed authority to ContentTarget values. The constructor registers
 * each target's path and code with a UriMatcher and stores the target by code; matchRoute matches
 * a URI to a code and then looks up the target.
 */
package app.route;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

import com.zalbevo.starfish.provide.ContentTarget;

public class UriResolver {
    private SparseArray routesByCode;
    private UriMatcher matcher;

    /**
     * Initialize {@link UriMatcher} with pre-defined routes.
     */
    public UriResolver() {
        this.routesByCode = new SparseArray();
        this.matcher = new UriMatcher(UriMatcher.NO_MATCH);
        this.registerRoutes();
    }

    private void registerRoutes() {
        ContentTarget[] targets = ContentTarget.values();

        for (int i = 0; i < targets.length; i++) {
            matcher.addURI("com.zalbevo.starfish", targets[i].path, targets[i].code);
            // If two targets share a code, the later one replaces the earlier here.
            routesByCode.put(targets[i].code, targets[i]);
        }
    }

    private ContentTarget getRoute(int code) {
        ContentTarget target = (ContentTarget) routesByCode.get(code);

        if (target == null) {
            throw new UnsupportedOperationException("Unknown uri with code " + code);
        }

        return target;
    }

    public ContentTarget matchRoute(Uri uri) {
        // An unmatched URI yields UriMatcher.NO_MATCH, which has no stored target, so getRoute
        // throws.
        int code = matcher.match(uri);
        try {
            return getRoute(code);
        } catch (UnsupportedOperationException e) {
            // Rethrown so the message names the URI itself rather than the numeric code.
            throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }
}
