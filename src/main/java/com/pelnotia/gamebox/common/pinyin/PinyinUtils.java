/*
 * Picks the index letter for a pinyin text and sends anything that does not start with an ASCII
 * letter to the "#" group.
 */
package com.pelnotia.gamebox.common.pinyin;

public class PinyinUtils {

    /** The first letter of a pinyin text, or "#" when it doesn't start with a letter. */
    public static String getFirstLetter(String pinyin) {
        if (pinyin == null || pinyin.isEmpty()) return "#";
        char c = pinyin.charAt(0);
        // The letter keeps its case, e.g. "Abc" gives "A" and "3d" gives "#".
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ? String.valueOf(c) : "#";
    }
}
