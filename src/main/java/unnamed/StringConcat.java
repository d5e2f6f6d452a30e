/*
 * Joins parts into a key with Java string concatenation, numbers in decimal. The int comes first
 * in the two-argument form: concat(2, "set_alarm_") gives "set_alarm_2", and concat("day_", 3,
 * "_", 2) gives "day_3_2".
 */
package unnamed;

/**
 * Builds the numbered preference keys of the old alarm format, such as "set_alarm_2" and
 * "day_3_2".
 */
public final class StringConcat {
    public static String concat(int index, String prefix) {
        return prefix + index;
    }

    public static String concat(String first, int second, String third, int fourth) {
        return first + second + third + fourth;
    }
}
