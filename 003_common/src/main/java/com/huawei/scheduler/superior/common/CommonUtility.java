/*
 * Static helpers: a matcher for name patterns such as node[01-20] or host*, a parser that turns
 * share-and-pairs config text into a map, list and string conveniences, and tolerant double
 * comparisons. isMatchPattern walks the pattern and the string with two cursors and hands bracket
 * ranges to getPatternNumberRangeInner, parseNumber, skipToNoNumber and findChar, which scan the
 * same char arrays by index. equalsEPS and compareEPS use an absolute tolerance, while
 * almostEquals and compareDouble also accept a small distance in representable doubles.
 */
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

public class CommonUtility {
  
  public static final double EPSILON = 1e-7;

  protected CommonUtility() {

  }

  /**
   * isMatchPattern().
   * 
   * @param pattern
   *        String.
   * @param str
   *        String.
   * @return boolean.
   */
  public static boolean isMatchPattern(String pattern, String str) {
    // Syntax: a leading '~' negates, '*' accepts whatever remains and ignores any pattern text
    // after it, [a-z] matches one char in a letter range, and [lo-hi] matches a decimal number in
    // range, its width fixed by a leading zero in lo or by %n. Example: node[01-20] accepts node07
    // but rejects node7 and node21. Both inputs are trimmed; the pattern must be non-empty, as
    // index 0 is read unchecked.
    char [] patternArray = pattern.trim().toCharArray();
    char [] strArray = str.trim().toCharArray();

    int patternPos = 0;
    int strPos = 0;
    boolean match = true;
    boolean needReversal = false;

    if (patternArray[patternPos] == '~') {
      needReversal = true;
      patternPos++;
    }
    for (; patternPos < patternArray.length && strPos < strArray.length; patternPos++) {
      if (patternArray[patternPos] == '*') {
        break;
      } else if (patternArray[patternPos] == '[') {
        char startChar = patternArray[patternPos + 1];

        if (isCharacter(startChar)) {
          char endChar = patternArray[patternPos + 3];
          char comparedChar = strArray[strPos];
          if (isCharachterInRange(comparedChar, startChar, endChar)) {
            // Adding 4 moves from '[' to ']'; the loop increment then steps past it, since [a-z]
            // spans five chars.
            patternPos += 4;
            strPos++;
            continue;
          } else {
            match = false;
            break;
          }
        } else {
          PatternNumberRangeInner patternNumberRangeInner = 
            getPatternNumberRangeInner(patternArray, patternPos);
          // parseNumber gives -1 when no digit is at strPos, so such input fails any range with a
          // parsed lower bound.
          int comparedNumber = parseNumber(strArray, strPos);

          if (!isNumberInRange(comparedNumber, patternNumberRangeInner.start, 
              patternNumberRangeInner.end)) {
            match = false;
            break;
          }

          // Padding length
          if (patternNumberRangeInner.padding > 0) {
            // Counts all digits present, leading zeros included: with width 2, 07 passes while 7
            // and 007 fail.
            if (getNumberLength(strArray, strPos) != patternNumberRangeInner.padding) {
              match = false;
              break;
            }
          }

          // Park on ']' so the loop increment steps past it; strPos skips every digit just read.
          patternPos = findChar(patternArray, patternPos, ']');
          strPos = skipToNoNumber(strArray, strPos);
          continue;
        }
      } else {
        if (patternArray[patternPos] != strArray[strPos]) {
          match = false;
          break;
        } else {
          strPos += 1;
          continue;
        }
      }
    }

    // Only checked when the loop ran out of input, not after a break
    if ((patternPos >= patternArray.length || strPos >= strArray.length)
        && (strPos < strArray.length || patternPos < patternArray.length)) {
      // Exactly one side is used up: a mismatch, unless the string ended where the pattern has
      // '*', as with pattern ab* and string ab.
      match = false;
      if (strPos == strArray.length && patternPos < patternArray.length 
          && patternArray[patternPos] == '*') {
        match = true;
      }
    }

    // Negation flips every outcome, so ~node* is true for the empty string.
    if (needReversal) {
      return !match;
    } else {
      return match;
    }
  }

  /**
   * Example: '50%:a 1,b 2' gives {%=50, a=1, b=2}; ':' separates groups, a group with '%' sets the
   * share and the others hold comma-separated 'key value' pairs. Null or empty input gives an
   * empty map, and a repeated key keeps its last value.
   */
  public static Map<String, String> convertConf2Map(String conf){
    Map<String, String> map = new HashMap<String, String>();
    if(conf == null || conf.equals("")){
      return map;
    }
    // With no ':', any '%' makes the trimmed text before the first '%' the share, and no pairs are
    // read.
    if(conf.contains("%") && !conf.contains(":")){
      map.put("%", conf.trim().split("%")[0]);
    }else{
      String [] mixArray = conf.split(":");
      for(String mixed : mixArray){
        if(mixed.contains("%")){
          map.put("%", mixed.trim().split("%")[0]);
        }else{
          String[] sources = mixed.split(",");
          for(String src : sources){
            src = src.trim();
            // Each pair needs a space between key and value, or index 1 is absent and this throws.
            map.put(src.split(" ")[0], src.split(" ")[1]);
          }
        }
      }
    }
    return map;
  }
  
  /**
   * Example: [01-20] gives begin 1, end 20 and width 2, the digit count before the dash, because
   * lo starts with 0. [1-100%3] gives 1, 100 and width 3 from the number after '%', which wins
   * over the leading-zero width. Width stays -1, meaning no width check, when neither applies.
   */
  private static PatternNumberRangeInner getPatternNumberRangeInner(char[] array, int start) {

    int mid = start; 
    int dash = findChar(array, mid, '-');
    int end = findChar(array, mid, ']');
    int endpos = findChar(array, mid, end, '%');
    
    int pad = -1;
    
    if (array[mid + 1] == '0') {
      pad = dash - start - 1;
    }

    if (endpos > 0) {
      pad = parseNumber(array, endpos + 1);
    }

    int beginNum = parseNumber(array, start + 1);
    int endNum = parseNumber(array, dash + 1);

    return new PatternNumberRangeInner(beginNum, endNum, pad);
  }

  private static int parseNumber(char[] array, int start) {
    int number = -1;
    for (int i = start; i < array.length; i++) {
      if (isNumeral(array[i])) {
        if (number == -1) {
          number = 0;
        }
        number *= 10;
        number += array[i] - '0';
      } else {
        break;
      }
    }
    return number;
  }

  private static int skipToNoNumber(char[] array, int start) {
    int i = start;
    while (i < array.length && isNumeral(array[i])) {
      i++;
    }
    return i;
  }

  private static int getNumberLength(char[] array, int start) {
    int len = 0;
    len = skipToNoNumber(array, start) - start;
    return len;
  }

  /**
   * Scans start through pos2, with pos2 included by the check after the loop, and returns -1 when
   * the letter is absent.
   */
  private static int findChar(char[] patternArray, int start, int pos2,
      char letter) {
    int loc = start;
    while (loc < pos2) {
      if (patternArray[loc] == letter) {
        break;
      } else {
        loc++;
      }
    }
    if (patternArray[loc] == letter) {
      return loc;
    } else {
      return -1;
    }
  }

  /**
   * Precondition: the letter occurs at or after start, because the check after the loop reads the
   * index where scanning stopped.
   */
  private static int findChar(char[] patternArray, int start, char letter) {
    int loc = start;
    while (loc < patternArray.length) {
      if (patternArray[loc] == letter) {
        break;
      } else {
        loc++;
      }
    }
    if (patternArray[loc] == letter) {
      return loc;
    } else {
      return -1;
    }
  }

  private static boolean isNumeral(char letter) {
    if (letter >= '0' && letter <= '9') {
      return true;
    } else {
      return false;
    }
  }

  
  private static boolean isCharacter(char letter) {
    if (letter >= 'a' && letter <= 'z' || letter >= 'A' && letter <= 'Z') {
      return true;
    } else {
      return false;
    }
  }

  private static boolean isCharachterInRange(char comparedChar,
      char startChar, char endChar) {
    if (comparedChar >= startChar && comparedChar <= endChar) {
      return true;
    }
    return false;
  }

  private static boolean isNumberInRange(int number, int begin, int end) {
    if (number >= begin && number <= end) {
      return true;
    }
    return false;
  }

  public static List<String> convertStringToList(String str, String splitSign) {
    if ((str == null) || (splitSign == null)) {
      return null;
    }
    // split takes a regular expression, so signs like '|' or '.' need escaping, and trailing empty
    // pieces are dropped. Unlike the Arrays.asList view, the LinkedList copy can grow.
    return new LinkedList<String>(Arrays.asList(str.split(splitSign)));
  }

  public static String stringJoin(List<String> stringList, String sep) {
    StringBuilder result = new StringBuilder();
    boolean first = false;
    for (String string : stringList) {
      if (!first) {
        result.append(string);
        first = true;
      } else {
        result.append(sep + string);
      }
    }
    return result.toString();
  }
  
  public static String stringJoin(String [] stringList, String sep){
    List<String> stringArrayList = new ArrayList<String>(Arrays.asList(stringList));
    return stringJoin(stringArrayList, sep);
  }

  public static List<String> checkAndGetValue(List<String> list) {
    if (list == null) {
      return new LinkedList<String>();
    } else {
      return list;
    }
  }

  public static Set<String> checkAndGetValue(Set<String> set) {
    if (set == null) {
      return new HashSet<String>();
    } else {
      return set;
    }
  }

  public static boolean isNullOrEmptyList(List<String> list) {
    if (list == null || list.isEmpty()) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean isNullOrEmptyString(String str) {
    if (str == null || str.isEmpty()) {
      return true;
    } else {
      return false;
    }
  }

  public static boolean equalsEPS(double a, double b, double eps) {
    // The == test lets equal infinities match; their difference is NaN and would fail the
    // tolerance test.
    return a == b ? true : Math.abs(b - a) <= eps;
  }

  public static boolean equalsEPS(double a, double b) {
    return equalsEPS(a, b, EPSILON);
  }

  public static int compareEPS(double a, double b, double eps) {
    if (equalsEPS(a, b, eps)) {
      return 0;
    }
    return a < b ? -1 : 1;
  }
  
  /**
   * Compare two double numbers.
   * @param d1
   * @param d2
   * @return 0,when equal,-1 if d1 is less than d2, 1 otherwise
   */
  public static int compareDouble(double d1, double d2){
    if(almostEquals(d1, d2)){
      return 0;
    }
    return d1 < d2 ? -1 : 1;
  }

  public static boolean almostEquals(double a, double b) {
    return almostEquals(a, b, 6 * 100000000);
  }

  /**
   * After the EPSILON shortcut, compares the distance in representable doubles. Example: 1e10 and
   * 1e10+1 differ by 1, above EPSILON, but doubles near 1e10 are 2^-19 apart, so the distance is
   * 524,288, within the default 600,000,000.
   */
  public static boolean almostEquals(double a, double b, int maxUlps) {
    if (Math.abs(a - b) < EPSILON) {
      return true;
    }

    // Make aInt lexicographically ordered as a twos-complement int
    long aInt = Double.doubleToLongBits(a);
    if (aInt < 0) {
      aInt = Long.MIN_VALUE - aInt;
    }

    // Make bInt lexicographically ordered as a twos-complement int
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

  private static final double tolerance = 1e-05;

  /**
   * Relative check: the difference over the larger magnitude must not exceed tolerance. Example:
   * 100000 and 100000.5 give about 5e-6, so the result is true; NaN never matches.
   */
  static boolean almostEquals2(double r1, double r2) {

    if (Double.isNaN(r1) || Double.isNaN(r2)) {
      return false;
    }

    if (Math.abs(r1 - r2) < EPSILON) {
      // both values are close to 0.
      return true;
    }

    double max;
    if (Math.abs(r2) > Math.abs(r1)) {
      max = Math.abs(r1 - r2) / Math.abs(r2);
    } else {
      max = Math.abs(r1 - r2) / Math.abs(r1);
    }
    if (max <= tolerance) {
      return true;
    } else {
      return false;
    }

  }
  
  /**
   * Writes the throwable's description and stack, one tab-indented "at" line per frame, then
   * those of its causes.
   */
  public static String getStackTrace(Throwable throwable)
  {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw, true);
      throwable.printStackTrace(pw);
      return sw.getBuffer().toString();
  }
  
  private static class PatternNumberRangeInner{
    int start;
    int end;
    int padding;
    
    PatternNumberRangeInner(int start, int end, int padding){
      this.start = start;
      this.end = end;
      this.padding = padding;
    }
  }
}
