/*
 * Parses "key={value};key={value}" result strings into a map.
 */
package app.pay;

import java.util.HashMap;
import java.util.Map;

import core.ResultStatus;
import logging.PayLogger;

public abstract class ResultParser {

	public static Map parseResult(String result) {
		ResultStatus status = ResultStatus.fromCode(ResultStatus.CANCELED.code);
		Map<String, String> resp = new HashMap<String, String>();
		resp.put("resultStatus", Integer.toString(status.code));
		resp.put("memo", status.memo);
		// Canceled-status map, returned only when parsing throws.
		resp.put("result", "");

		try {
			resp = parseResultMap(result);
		} catch (Throwable ex) {
			PayLogger.error("biz", "FormatResultEx", ex);
		}
		return resp;
	}

	private static Map parseResultMap(String data) {
		// Example: "a={1};b={x}" gives a→"1" and b→"x". The value runs from just after "key={" to
		// the last "}" in the pair.
		String[] kvPairs = data.split(";");
		Map<String, String> result = new HashMap<String, String>();
		for (String kvPair : kvPairs) {
			// A pair without "={", or an empty input, throws here, and parseResult then returns
			// the default map.
			String key = kvPair.substring(0, kvPair.indexOf("={"));
			String key_eq = key + "={";
			String value = kvPair.substring(
					kvPair.indexOf(key_eq) + key_eq.length(),
					kvPair.lastIndexOf("}"));
			result.put(key, value);
		}
		return result;
	}
}
