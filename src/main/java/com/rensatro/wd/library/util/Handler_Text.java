package com.rensatro.wd.library.util;

/**
 * Text helpers.
 */
public class Handler_Text {

    /** 7 gives "07"; two digits and more stay as they are. */
    public static String addPrefixZero(int value) {
        return addPrefixZero(String.valueOf(value));
    }

    /** "5" gives "05". */
    public static String addPrefixZero(String value) {
        return value != null && value.length() == 1 ? "0" + value : value;
    }
}
