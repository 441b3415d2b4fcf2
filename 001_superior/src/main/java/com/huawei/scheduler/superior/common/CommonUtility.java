package com.huawei.scheduler.superior.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class provides common functions.
 */
public class CommonUtility {

    // 1 * 10^(-7)
    public static final double EPSILON = 1e-07;

    /**
     * Below this absolute difference both almostEquals variants report equal before any ulp or
     * relative test. This matters near zero, where tiny values lie many ulps apart.
     */
    private static final double MAX_ABSOLUTE_ERROR = 1e-13;
    /**
     * Used only by almostEquals2: the difference divided by the larger-magnitude operand must not
     * exceed this.
     */
    private static final double MAX_RELATIVE_ERROR = 1e-5;

    /**
     * The constructor with init.
     */
    protected CommonUtility() {
    }

    /**
     * Check if the string is match of pattern.
     *
     * @param pattern the pattern string
     * @param str the checked string
     *
     * @return If the string is match the pattern, @true, otherwise, @false
     */
    public static boolean isMatchPattern(String pattern, String str) {
        // Pattern syntax: a leading '~' inverts the result. '*' ends matching with success and
        // ignores the rest of both strings, so "a*z" matches "abc". "[a-z]" matches one letter.
        // "[N-M]" matches a whole digit run whose value lies in N..M. Other characters must match
        // exactly and case-sensitively. Both inputs are trimmed, and the pattern must keep at
        // least one character after trimming.
        char[] patternArray = pattern.trim().toCharArray();
        char[] strArray = str.trim().toCharArray();
        int patternIndex = 0;
        int strIndex = 0;
        boolean result = true;
        boolean needReversal = false;

        //Begin special start '~'
        if (patternArray[patternIndex] == '~') {
            needReversal = true;
            patternIndex = patternIndex + 1;
        }
        //End special start '~'

        //Begin check one by one
        while (true) {
            // If both sides run out on the same step, result stays true.
            if (patternIndex >= patternArray.length || strIndex >= strArray.length) {
                // One side has chars left over: only a remaining '*' still matches
                if ((strIndex < strArray.length) || (patternIndex < patternArray.length)) {
                    // Nothing after that '*' is checked, so "ab*x" matches "ab".
                    if (strIndex == strArray.length && patternIndex < patternArray.length && patternArray[patternIndex] == '*') {
                        result = true;
                    } else {
                        result = false;
                    }
                }
                break;
            }
            // '*' matches the rest of the string, just return true
            if (patternArray[patternIndex] == '*') {
                //'*' is asterisk, it's adherent string is variable
                break;
            } else if (patternArray[patternIndex] == '[') {
                // A letter range is read at fixed offsets, '[' start '-' end ']', and it consumes
                // exactly one character of the string.
                char startChar = patternArray[patternIndex + 1];
                // A letter starts a character range, anything else a number range
                if (isCharacter(startChar)) {
                    // [X-Y], Format is [a-z] or [A-Z]
                    char endChar = patternArray[patternIndex + 3];
                    char matchChar = strArray[strIndex];
                    if (isCharachterInRange(matchChar, startChar, endChar)) {
                        // This lands on ']', and the shared increment at the end of the loop steps
                        // past it.
                        patternIndex = patternIndex + 4;
                        strIndex = strIndex + 1;
                    } else {
                        result = false;
                        break;
                    }
                } else {
                    // [0X-YZ], [X-Y], Format is [0-9]+
                    PatternNumberRangeInner range = getPatternNumberRangeInner(patternArray, patternIndex);

                    // The number is the whole digit run, so "[1-9]" rejects "12" instead of
                    // matching "1". parseNumber returns -1 when no digit sits at strIndex, which
                    // fails any range starting at 0 or more.
                    int num = parseNumber(strArray, strIndex);
                    if (isNumberInRange(num, range.start, range.end)) {
                        // A width set by leading zeros or '%' needs exactly that many digits:
                        // "[00-99]" gives width 2, so "07" matches and "7" does not.
                        if (range.padding > 0) {
                            int dataNum = getNumberLength(strArray, strIndex);
                            if (dataNum == range.padding) {
                                // patternIndex stops on ']' for the shared increment, while
                                // strIndex moves past every consecutive digit.
                                patternIndex = findChar(patternArray, patternIndex, ']');
                                strIndex = skipToNoNumber(strArray, strIndex);
                            } else {
                                result = false;
                                break;
                            }
                        } else {
                            patternIndex = findChar(patternArray, patternIndex, ']');
                            strIndex = skipToNoNumber(strArray, strIndex);
                        }
                    } else {
                        result = false;
                        break;
                    }
                }
            } else {
                if (patternArray[patternIndex] == strArray[strIndex]) {
                    strIndex = strIndex + 1;
                } else {
                    result = false;
                    break;
                }
            }
            patternIndex = patternIndex + 1;
        }

        // '~' inverts every outcome, including early mismatches.
        if (needReversal) {
            return !result;
        } else {
            return result;
        }
    }

    /**
     * The class to store Pattern node min, max values.
     */
    private static class PatternNumberRangeInner {

        /**
         * start and end are inclusive bounds.
         */
        int start;

        int end;

        /**
         * This is the required digit count, or -1 when the range sets no width.
         */
        int padding;

        PatternNumberRangeInner(int start, int end, int padding) {
            this.start = start;
            this.end = end;
            this.padding = padding;
        }

    }

    /**
     * Parses "[start-end]" with index on '['. The width comes from the leading zeros of start, or
     * from a "%width" suffix before ']', which wins: "[1-99%3]" gives 1, 99, width 3.
     */
    private static PatternNumberRangeInner getPatternNumberRangeInner(char[] array, int index) {
        int patternIndex = index;
        int rangeBreakIndex = findChar(array, patternIndex, '-');
        int endIndex = findChar(array, patternIndex, ']');
        int paddingIndex = findChar(array, patternIndex, endIndex, '%');

        int numWidth = -1;
        if (array[patternIndex + 1] == '0') {
            // The width is the length of the start number: "[007-100]" gives 3, and even "[0-9]"
            // gives 1.
            numWidth = rangeBreakIndex - index - 1;
        }

        if (paddingIndex > 0) {
            numWidth = parseNumber(array, paddingIndex + 1);
        }

        int startNum = parseNumber(array, index + 1);
        // Digits stop at '%' or ']', so the end number never includes the width suffix.
        int endNum = parseNumber(array, rangeBreakIndex + 1);
        return new PatternNumberRangeInner(startNum, endNum, numWidth);
    }

    /**
     * Reads the run of digits starting at index, or returns -1 when index is past the end or not
     * on a digit.
     */
    private static int parseNumber(char[] array, int index) {
        int startNum = -1;
        for (int i = index; i < array.length && isNumeral(array[i]); i++) {
            if (startNum == -1) {
                startNum = 0;
            }
            startNum = startNum * 10;
            startNum += array[i] - '0';
        }
        return startNum;
    }

    /**
     * Returns the first index at or after index that is not a digit, or array.length.
     */
    private static int skipToNoNumber(char[] array, int index) {
        int i;
        for (i = index; i < array.length && isNumeral(array[i]); i++ ) {
        }
        return i;
    }

    private static int getNumberLength(char[] array, int index) {
        int endIndex = skipToNoNumber(array, index);
        return endIndex - index;
    }

    /**
     * Checks positions start through end inclusive and returns -1 when ch is not among them.
     */
    private static int findChar(char[] patternArray, int start, int end, char ch) {
        int index = start;
        while (index < end && patternArray[index] != ch) {
            index++;
        }
        if (patternArray[index] == ch) {
            return index;
        } else {
            return -1;
        }
    }

    private static int findChar(char[] patternArray, int start, char ch) {
        int index = start;
        while (index < patternArray.length && patternArray[index] != ch) {
            index++;
        }
        if (patternArray[index] == ch) {
            return index;
        } else {
            return -1;
        }
    }

    private static boolean isNumeral(char ch) {
        if (ch >= '0' && ch <= '9') {
            return true;
        }
        return false;
    }

    /**
     * Only ASCII letters count; any other character after '[' is taken as the start of a number
     * range.
     */
    private static boolean isCharacter(char ch) {
        if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z')) {
            return true;
        }
        return false;
    }

    /**
     * Bounds are inclusive and compared by char code, so "[A-z]" also accepts '[' and '_'.
     */
    private static boolean isCharachterInRange(char ch, char rangeStart, char rangeEnd) {
        if (ch >= rangeStart && ch <= rangeEnd) {
            return true;
        }
        return false;
    }

    private static boolean isNumberInRange(int number, int rangeStart, int rangeEnd) {
        if (number >= rangeStart && number <= rangeEnd) {
            return true;
        }
        return false;
    }

    /**
     * Get a list of string by the string and a delimiting regular expression
     */
    public static List<String> convertStringToList(String str, String regex) {
        // Returns null when either argument is null. The LinkedList copy can grow and shrink,
        // unlike the list from Arrays.asList. split drops trailing empty strings: "a,b,," with ","
        // gives [a, b].
        if (str != null && regex != null) {
            return new LinkedList<String>(Arrays.asList(str.split(regex)));
        }
        return null;
    }

    /**
     * Concatenates the elements of given String list, separated by the
     * delimiter
     */
    public static String stringJoin(List<String> strs, String delimiter) {
        // No delimiter goes before the first element, and an empty list gives "".
        StringBuilder result = new StringBuilder();
        boolean flag = false;
        for (String str : strs) {
            if (!flag) {
                result.append(str);
                flag = true;
            } else {
                result.append(delimiter + str);
            }
        }
        return result.toString();
    }

    /**
     * Concatenates the elements of given String array, separated by the
     * delimiter
     */
    public static String stringJoin(String[] strs, String delimiter) {
        return stringJoin(new ArrayList<String>(Arrays.asList(strs)), delimiter);
    }

    /**
     * Convert config resource configuration string to key-value hashmap.
     */
    public static Map<String, String> convertConf2Map(String conf) {
        // "50%" gives {"%"="50"}. "memory 1024, vcores 2" gives one entry per comma-separated
        // "name value" pair. ':' separates groups, and a group containing '%' sets the "%" entry,
        // a later one replacing an earlier one. Null or empty input gives an empty map.
        Map<String, String> map = new HashMap<String, String>();

        if (conf == null || conf.equals("")) {
            return map;
        } else if (conf.contains("%") && !conf.contains(":")) {
            map.put("%", conf.trim().split("%")[0]);
        } else {
            for (String mixed : conf.split(":")) {
                if (mixed.contains("%")) {
                    map.put("%", mixed.trim().split("%")[0]);
                } else {
                    String[] resources = mixed.split(",");
                    for (String res : resources) {
                        res = res.trim();
                        // Each pair needs a space between name and value, and a repeated name
                        // keeps its last value.
                        map.put(res.split(" ")[0], res.split(" ")[1]);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Check and get value, if the list is `null`, create an empty list and return.
     *
     * @param list the checked list.
     * @return the return list can not be null.
     */
    public static List<String> checkAndGetValue(List<String> list) {
        // Non-null input is returned as the same instance, so changes reach the caller's list.
        if (null == list) {
            return new LinkedList<String>();
        } else {
            return list;
        }
    }


    /**
     * Check and get value, if the set is `null`, create an empty set and return.
     *
     * @param set the checked Set.
     * @return the return set can not be null.
     */
    public static Set<String> checkAndGetValue(Set<String> set) {
        if (null == set) {
            return new HashSet<String>();
        } else {
            return set;
        }
    }

    /**
     * If list is null or empty return true, otherwise return false.
     *
     * @param list the checked list.
     * @return If the list is null or empty, return true, otherwise, return false.
     */
    public static boolean isNullOrEmptyList(List<String> list) {
        if (list == null || list.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If string is null or empty return true, otherwise, return false.
     *
     * @param str the checked str.
     * @return If the string is null or empty, return true, otherwise, return false.
     */
    public static boolean isNullOrEmptyString(String str) {
        if (str == null || str.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if two double values are equal within the eps range.
     *
     * @param x double value to be checked.
     * @param y double value to be compared.
     * @param eps range of equality.
     * @return true if the values are equal within the given eps range, false
     * otherwise.
     */
    public static boolean equalsEPS(double x, double y, double eps) {
        // The x == y test catches equal infinities, where y - x is NaN and the tolerance test
        // fails.
        return (x == y || Math.abs(y - x) <= eps);
    }

    /**
     * Check if two double values are equal within EPSILON range.
     *
     * @param x double value to be checked.
     * @param y double value to be compared.
     * @return true if the values are equal within EPSILON range, false
     * otherwise.
     */
    public static boolean equalsEPS(double x, double y) {
        return equalsEPS(x, y, EPSILON);
    }

    /**
     * Compare doubles up to eps.
     *
     * @return -1 if x less than y up to eps, 1 if other way and 0 if equal up
     * to eps.
     */
    public static int compareEPS(double x, double y, double eps) {
        // A NaN on either side returns 1.
        if (equalsEPS(x, y, eps)) {
            return 0;
        } else if (x < y) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Compare doubles, treating values that are almost equal as equal.
     *
     * @return -1 if less, 1 if other way, 0 if almost equal.
     */
    public static int compareDouble(double x, double y) {
        if (almostEquals(x, y)) {
            return 0;
        } else if (x < y) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Returns true if the two double numbers are within 600000000 ulps
     * of each other.
     */
    public static boolean almostEquals(double a, double b) {
        // 600000000 ulps is about 0.7 to 1.3 parts in 10^7 of the values' magnitude, close to
        // EPSILON but relative.
        return almostEquals(a, b, 600000000);
    }

    /**
     * @return true if the two double numbers are within maxUlps ulps (they must
     * have bitstrings of the same sign and which, when interpreted as a
     * 64-bit integer, differ by no more than maxUlps) of each other.
     */
    public static boolean almostEquals(double a, double b, int maxUlps) {
        // Near zero the bit patterns lie far apart, for example 1e-300 versus 0, so the absolute
        // check comes first.
        if (Math.abs(a - b) < MAX_ABSOLUTE_ERROR) {
            return true;
        }

        long aInt = Double.doubleToLongBits(a);
        /* Make lexicographically ordered as a twos-complement integer */
        if (aInt < 0) {
            // A negative double maps to minus its magnitude bits, so integer order follows numeric
            // order and -0.0 maps to 0, the same as +0.0.
            aInt = Long.MIN_VALUE - aInt;
        }

        long bInt = Double.doubleToLongBits(b);
        if (bInt < 0) {
            bInt = Long.MIN_VALUE - bInt;
        }

        long intDiff = Math.abs(aInt - bInt);

        if (intDiff <= maxUlps) {
            return true;
        }
        return false;
    }

    static boolean almostEquals2(double r1, double r2) {
        // NaN never compares equal here.
        if (Double.isNaN(r1) || Double.isNaN(r2)) {
            return false;
        }

        if (Math.abs(r1 - r2) < MAX_ABSOLUTE_ERROR) {
            return true;
        }

        double relErr;
        // The divisor is the larger-magnitude value: 100000 and 100001 give 1/100001, just under
        // MAX_RELATIVE_ERROR.
        if (Math.abs(r2) > Math.abs(r1)) {
            relErr = Math.abs(r1 - r2) / Math.abs(r2);
        } else {
            relErr = Math.abs(r1 - r2) / Math.abs(r1);
        }

        if (relErr <= MAX_RELATIVE_ERROR) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get the given throwable's description and stack, with those of its causes.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        t.printStackTrace(pw);

        return sw.getBuffer().toString();
    }

}
