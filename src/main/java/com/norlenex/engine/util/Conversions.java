/*
 * Converts loosely typed values to numbers and dates, falling back to a default instead of
 * throwing when the value is null or unparsable.
 */
package com.norlenex.engine.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Conversions {

	public static Long toLong(Object o, Long dflt) {
		long result = 0;
		try {
			result = Long.parseLong(o.toString());
		} catch (Exception ex) {
			// With a null default, a failed parse yields 0, e.g. "4.2" gives 0.
			if (dflt != null)
				result = dflt;
		}
		
		return result;
	}
	
	public static Long toLong(Object o) {
		return toLong(o, 0l);
	}
	
	public static Integer parseInt(Object obj, Integer dflt) {
		Integer result;
		try {
			result = Integer.parseInt(obj.toString());
		} catch (Exception ex) {
			result = dflt;
		}
		return result;
	}

	public static Float parseFloat(Object obj, Float dflt) {
		Float result;
		try {
			result = Float.parseFloat(obj.toString());
		} catch (Exception ex) {
			result = dflt;
		}
		return result;
	}

	public static Double parseDouble(Object obj, Double dflt) {
		Double result;
		try {
			result = Double.parseDouble(obj.toString());
		} catch (Exception ex) {
			result = dflt;
		}
		return result;
	}

	public static Date parseDate(Object obj, Date dflt) {
		Date result;
		
		if (obj instanceof Date) {
			result = (Date) obj;
		} else if (obj!=null && obj.toString().equals("CURRENT_TIMESTAMP")) {
			result = new Date();
		} else {
			try {
				// The longest pattern goes first because parse ignores trailing text, so a
				// date-only pattern would read a full timestamp as midnight. A null obj throws in
				// each try and ends at dflt.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				result = df.parse(obj.toString());
			} catch (Exception ex) {
				try {
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					result = df.parse(obj.toString());
				} catch (Exception ex2) {
					try {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						result = df.parse(obj.toString());
					} catch (Exception ex3) {
						result = dflt;
					}
				}
			}
		}
		return result;
	}

}
