package com.ralvodor.util;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class RegexUtil {

    /** True when the whole of input matches regex; false for null input or a bad pattern. */
    public static boolean matches(String regex, String input) {
        if (regex == null || input == null) {
            return false;
        }
        try {
            return Pattern.matches(regex, input);
        } catch (PatternSyntaxException e) {
            LogUtil.error("bad pattern " + regex, e);
            return false;
        }
    }
}
