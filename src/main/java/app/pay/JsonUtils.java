/*
 * Combines JSON objects key by key into a new object.
 */
package app.pay;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils {
	/**
	 * json覆盖合并
	 */
	@SuppressWarnings({ "unchecked" })
	public static JSONObject merge(final JSONObject json1,
			final JSONObject json2) {
		final JSONObject result = new JSONObject();
		try {
			// json2 is copied second, so its values win: {a:1,b:2} merged with {b:3} gives
			// {a:1,b:3}. Null inputs are skipped, and on a JSONException the keys copied so far
			// are returned.
			for (final JSONObject json : new JSONObject[] { json1, json2 })
				if (json != null) {
					final Iterator<String> iterator = json.keys();
					while (iterator.hasNext()) {
						final String k = iterator.next();
						result.put(k, json.get(k));
					}
				}
		} catch (final JSONException e) {
		}
		return result;
	}
}
