/*
 * decode only returns the builder's current text; it adds, removes and changes nothing.
 */
package unnamed;

/**
 * The step that turns the hidden key fragments into a key. The keys stay hidden here: decode
 * hands the text on as it was built.
 */
public final class TextCodec {
    public static String decode(StringBuilder text) {
        return text.toString();
    }
}
