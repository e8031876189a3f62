/*
 * Turns Chinese text into lowercase pinyin without tones using pinyin4j, one character at a time,
 * through one shared instance whose output format is set once.
 */
package com.pelnotia.gamebox.common.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinHelper {
    private static final PinyinHelper instance = new PinyinHelper();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinHelper getInstance() {
        return instance;
    }

    /** Chinese characters become their pinyin, everything else is kept as it is. */
    public String toPinyin(String text) {
        // text must not be null; an empty string gives an empty result.
        StringBuilder sb = new StringBuilder();
        // Each char is looked up alone, so a character with several readings always takes its
        // first reading, pinyin[0], whatever its context.
        for (char c : text.toCharArray()) {
            String[] pinyin = null;
            try {
                // Gives null for a char that is not Chinese, such as a letter or digit, and that
                // char is then appended unchanged; if the format exception is thrown, the char is
                // also kept as is.
                pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
