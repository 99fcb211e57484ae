/*
 * Supplies a fallback value when a given string is null or empty.
 */
package jp.co.obronix.eternallinkage;

final class Strings {
    static String defaultString(String str, String defaultStr) {
        return str == null || str.isEmpty() ? defaultStr : str;
    }
}
