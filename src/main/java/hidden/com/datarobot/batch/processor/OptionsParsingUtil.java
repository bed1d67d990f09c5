/*
 * Turns command-line arguments into a map from CsvOption to a typed value. It looks each key up in
 * CsvOption's mapping and converts the text by the option's declared type. An unknown key, a
 * missing non-flag value or an unparsable number fails the whole parse with an exception.
 */
package hidden.com.datarobot.batch.processor;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class OptionsParsingUtil {

    /**
     * Each argument may carry the "--" prefix or not. A repeated option keeps its last value.
     */
    public static Map<CsvOption, Object> parseOptions(String...arguments) {

        Map<CsvOption, Object> result = new HashMap<CsvOption, Object>();
        Map<String, CsvOption> mapping = CsvOption.getCsvOptionsMapping();

        for(String argument : arguments) {
            final String nameToValue = argument.startsWith("--") ? argument.substring(2) : argument;
            // Split at the first "=" only, so the value keeps any "=" of its own. An empty value,
            // as in "--input=", counts as having no value.
            final String[] splitted = nameToValue.split("=", 2);

            final String name = splitted[0];
            if(mapping.containsKey(name)) {
                final CsvOption option = mapping.get(name);
                // Default for bare flags: "--help" yields Boolean true.
                String value = "true";
                if(splitted.length > 1 && !splitted[1].isEmpty()) {
                    value = splitted[1];
                } else if(option.getType() != Boolean.class) {
                    throw new IllegalArgumentException("The parameter: " + argument + " can't be an empty string!");
                }

                Object valueAsObject = convertStringToObject(value, option.getType());
                result.put(option, valueAsObject);
            }
            else {
                throw new IllegalArgumentException("Unknown option=[" + name + "].");
            }
        }

        return result;
    }

    /**
     * Boolean.parseBoolean returns true only for "true", ignoring case, so "--help=yes" gives
     * false. Malformed numbers throw NumberFormatException.
     */
    private static Object convertStringToObject(String value, Class<?> clazz) {
        if(clazz.equals(Boolean.class))
            return Boolean.parseBoolean(value);
        if(clazz.equals(Integer.class))
            return Integer.parseInt(value);
        if(clazz.equals(Long.class))
            return Long.parseLong(value);
        if(clazz.equals(Double.class))
            return Double.parseDouble(value);
        // Only the first character is kept: "--delimiter=;;" gives ';'.
        if(clazz.equals(Character.class))
            return value.charAt(0);
        if(clazz.equals(String.class))
            return value;
        if(clazz.equals(Set.class)) {
            Set<String> set = new HashSet<String>();
            if(null != value) {
                // Splits on commas, so "a,b" gives {a, b}. String.split drops trailing empty
                // parts, and duplicates collapse in the set.
                String[] columns = value.split(",");
                set.addAll(Arrays.asList(columns));
            }
            return set;
        }

        throw new UnsupportedOperationException("Could not parse to type=[" + clazz + "].");
    }

}
