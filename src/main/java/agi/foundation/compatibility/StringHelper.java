package agi.foundation.compatibility;

import java.util.Locale;

/**
 * Static helpers for strings.
 */
public final class StringHelper {
    private StringHelper() {}

    /**
     * Formats the arguments into a .NET composite format string. Supported items: {@code {n}} (the argument as by
     * {@link String#valueOf(Object)}) and {@code {n:Ek}} (scientific notation with k decimals, 6 when k is omitted;
     * NaN and infinities as by {@link String#valueOf(double)});
     * {@code {{} and {@code }}} stand for single braces.
     *
     * @param format The composite format string.
     * @param args The arguments referred to by index.
     * @return The formatted string.
     */
    public static String format(String format, Object... args) {
        StringBuilder result = new StringBuilder(format.length() + 16 * args.length);
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            if ((c == '{' || c == '}') && i + 1 < format.length() && format.charAt(i + 1) == c) {
                result.append(c);
                i += 2;
            } else if (c == '{') {
                int end = format.indexOf('}', i);
                if (end < 0) {
                    throw new IllegalArgumentException("Unclosed format item in: " + format);
                }
                String item = format.substring(i + 1, end);
                int colon = item.indexOf(':');
                Object arg = args[Integer.parseInt((colon < 0 ? item : item.substring(0, colon)).trim())];
                result.append(colon < 0 ? String.valueOf(arg) : formatItem(arg, item.substring(colon + 1)));
                i = end + 1;
            } else {
                result.append(c);
                ++i;
            }
        }
        return result.toString();
    }

    private static String formatItem(Object arg, String specifier) {
        if (arg instanceof Number && !specifier.isEmpty() && Character.toUpperCase(specifier.charAt(0)) == 'E') {
            double value = ((Number) arg).doubleValue();
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return String.valueOf(value);
            }
            int decimals = specifier.length() > 1 ? Integer.parseInt(specifier.substring(1)) : 6;
            String text = String.format(Locale.ROOT, "%." + decimals + "E", value).replaceFirst("E([+-])(\\d\\d)$", "E$10$2");
            return specifier.charAt(0) == 'e' ? text.toLowerCase(Locale.ROOT) : text;
        }
        throw new IllegalArgumentException("Unsupported format specifier: " + specifier);
    }
}
