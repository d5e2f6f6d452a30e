/*
 * join changes the builder it is given, so any text already in it stays in front, and the appended
 * parts remain in it afterwards.
 */
package unnamed;

/**
 * String building shared by the screens.
 */
public final class StringUtils {

    /** Appends both strings to the builder and returns its text. */
    public static String join(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
