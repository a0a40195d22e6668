/*
 * Tells whether the whole input has an email shape: a name, "@", then two or more dot-joined
 * labels.
 */
package com.obvelix.three.utils;

import java.util.regex.Pattern;

public class RegexUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmail(CharSequence input) {
        return EMAIL.matcher(input).matches();
    }
}
