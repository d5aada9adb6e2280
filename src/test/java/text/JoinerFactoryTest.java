/*
 * Tests that JoinerFactory.createJoiner returns a StringJoiner built from the given delimiter,
 * prefix and suffix, and that a null in any of the three throws NullPointerException.
 */
package text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.StringJoiner;

public class JoinerFactoryTest {

    @Test
    public void joinsWithDelimiterPrefixAndSuffix() {
        StringJoiner joiner = JoinerFactory.createJoiner(", ", "[", "]");
        // With nothing added, the expected text is the prefix followed by the suffix, which is
        // what a StringJoiner prints when it is empty.
        assertEquals("[]", joiner.toString());
        joiner.add("a").add("b");
        assertEquals("[a, b]", joiner.toString());
    }

    @Test
    public void nullArgumentThrows() {
        assertThrows(NullPointerException.class, () -> JoinerFactory.createJoiner(null, "[", "]"));
        assertThrows(NullPointerException.class, () -> JoinerFactory.createJoiner(",", null, "]"));
        assertThrows(NullPointerException.class, () -> JoinerFactory.createJoiner(",", "[", null));
    }
}
