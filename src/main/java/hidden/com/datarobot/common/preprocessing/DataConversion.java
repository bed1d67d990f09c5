package hidden.com.datarobot.common.preprocessing;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the text of a cell into the number a model reads. Text that holds no number gives NaN.
 */
public class DataConversion {

	/**
	 * Spellings of a missing value, compared after trimming.
	 */
	private static final Set<String> NA_VALUES = new HashSet<>(Arrays.asList(
			"", "#N/A", "#N/A N/A", "#NA", "-1.#IND", "-1.#QNAN", "-NaN", "-nan", "1.#IND", "1.#QNAN",
			"<NA>", "N/A", "NA", "NULL", "NaN", "None", "n/a", "nan", "null"));

	/**
	 * Feet, inches or both: 6' 2" (or 6'2"), 6' or 2".
	 */
	private static final Pattern LENGTH = Pattern.compile(
			"^(?:([-+]?\\d+(?:\\.\\d*)?)\\s*')?\\s*(?:([-+]?\\d+(?:\\.\\d*)?)\\s*\")?$");

	/**
	 * "3" and " 2.5 " give 3 and 2.5; null, a missing-value spelling such as "NA", "null" or
	 * "nan", and text that is not a number give NaN.
	 */
	public static double convertNonstandardNa(String value) {
		if (value == null) {
			return Double.NaN;
		}
		String trimmed = value.trim();
		if (NA_VALUES.contains(trimmed)) {
			return Double.NaN;
		}
		try {
			return Double.parseDouble(trimmed);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * A length in feet and inches as inches: 6' 2" gives 74, 6' gives 72 and 2" gives 2. Null,
	 * empty or any other text gives NaN.
	 */
	public static double convertLength(String value) {
		if (value == null || value.trim().isEmpty()) {
			return Double.NaN;
		}
		Matcher matcher = LENGTH.matcher(value.trim());
		if (!matcher.matches() || (matcher.group(1) == null && matcher.group(2) == null)) {
			return Double.NaN;
		}
		double feet = matcher.group(1) == null ? 0d : Double.parseDouble(matcher.group(1));
		double inches = matcher.group(2) == null ? 0d : Double.parseDouble(matcher.group(2));
		return feet * 12d + inches;
	}

	/**
	 * The number before the percent sign: "12.5%" gives 12.5. The sign may be left out, so "12.5"
	 * gives 12.5 too. Null, a missing-value spelling or any other text gives NaN.
	 */
	public static double convertPercentage(String value) {
		if (value == null) {
			return Double.NaN;
		}
		String trimmed = value.trim();
		if (trimmed.endsWith("%")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return convertNonstandardNa(trimmed);
	}
}
