/*
 * Builds uppercase 8.3 short names that avoid a set of reserved names. toShortName strips leading
 * dots, splits at the last dot, sanitizes both parts, cuts the extension to three characters, and
 * appends a tail such as ~1 when the base was altered, is over eight characters, or is taken.
 */
package app.iso.naming;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * Generates 8.3 short names
 */
final class ShortNameGenerator {
    // Lower-cased short names that are already taken
    private final Set reserved;

    /**
     * A read-only view of the caller's set, so later changes there still apply; entries must be
     * lower-cased ShortName.asString values to match lookups.
     */
    public ShortNameGenerator(Set reserved) {
        this.reserved = Collections.unmodifiableSet(reserved);
    }


    /**
     * Only upper-case letters pass, so callers must upper-case first; dots and spaces are rejected
     * here too.
     */
    public static boolean isAllowedChar(char c) {
        return (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c == '_') || (c == '^') ||
               (c == '$') || (c == '~') || (c == '!') || (c == '#') ||
               (c == '%') || (c == '&') || (c == '-') || (c == '{') ||
               (c == '}') || (c == '(') || (c == ')') || (c == '@') ||
               (c == '\'') || (c == '`');
    }


    /**
     * For example "a+b c" becomes "A_BC": letters are upper-cased, the space is dropped and the
     * plus is replaced.
     */
    private String sanitize(String name) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = Character.toUpperCase(name.charAt(i));
            if (isSeparator(c)) continue;

            // Disallowed characters are replaced by an underscore
            if (isAllowedChar(c))
                result.append(c);
            else
                result.append('_');
        }
        return result.toString();
    }


    public static boolean isSeparator(char c) {
        return c == '.' || c == ' ';
    }


    /**
     * Returns true for an empty string; any dot, space or disallowed character makes the base
     * count as lossy.
     */
    private boolean isPlainName(String filenameUpper) {
        for (int i = 0; i < filenameUpper.length(); i++) {
            if (isSeparator(filenameUpper.charAt(i)) || !isAllowedChar(filenameUpper.charAt(i)))
                return false;
        }
        return true;
    }


    private String stripLeadingDots(String filename) {
        StringBuilder result = new StringBuilder(filename.length());
        // Find the offset of the first non-dot character.
        int offset = 0;
        for (; offset < filename.length(); offset++) {
            char c = filename.charAt(offset);
            if (c != '.')
                break;
        }
        result.append(filename.substring(offset));
        return result.toString();
    }


    public ShortName toShortName(String filename) {
        // Strip leading dots. Put to upper case.
        filename = stripLeadingDots(filename).toUpperCase(Locale.ROOT);
        // Allowed: A-Z, 0-9, $%'-_@~`!(){}^#&

        String baseUpper, extUpper;
        boolean baseLossy;
        // Splitting at the last dot means "a.tar.gz" gets extension "GZ" and base "ATAR", which is
        // lossy because of its inner dot.
        final int dotIndex = filename.lastIndexOf('.');
        if (dotIndex == -1) {
            // no dot char
            baseLossy = !isPlainName(filename);
            baseUpper = sanitize(filename);
            extUpper = "";
        } else {
            baseLossy = !isPlainName(filename.substring(0, dotIndex));
            baseUpper = sanitize(filename.substring(0, dotIndex));
            extUpper = sanitize(filename.substring(dotIndex + 1));
        }

        // Truncating the extension does not make the name lossy, so no tail is added for this
        // alone.
        if (extUpper.length() > 3)
            extUpper = extUpper.substring(0, 3);

        // A numeric tail is needed if the base had characters that are not allowed,
        // is longer than 8 characters, or the name is already taken.
        if (baseLossy || baseUpper.length() > 8 ||
            reserved.contains(new ShortName(baseUpper, extUpper).asString().toLowerCase(Locale.ROOT))) {

            final int maxQLength = Math.min(baseUpper.length(), 8);

            for (int q = 1; q < 99999; ++q) {
                // "~1", "~2", ...
                String qString = "~" + q;
                int qlen = qString.length();
                // s'base ~ q  ,   s'ext
                String candidate_base = baseUpper.substring(0, Math.min(maxQLength, 8 - qlen)) + qString;
                ShortName candidate = new ShortName(candidate_base, extUpper);
                if (!reserved.contains(candidate.asString().toLowerCase(Locale.ROOT))) {
                    return candidate;
                }
            }

            // Reached only when every tail from ~1 to ~99998 is already reserved.
            throw new IllegalStateException("could not generate short name for \"" + filename + "\"");

        } else {
            // No numeric tail required

            return new ShortName(baseUpper, extUpper);
        }
    }
}
