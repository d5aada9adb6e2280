/*
 * Builds a java.util.StringJoiner from a delimiter, prefix and suffix; null arguments throw
 * NullPointerException.
 */
package text;

import java.util.StringJoiner;

public abstract class JoinerFactory {
    public static StringJoiner createJoiner(CharSequence delimiter, CharSequence prefix, CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }
}
