/*
 * Decodes text stored as decimal numbers separated by '%', each number minus KEY giving one
 * character.
 */
package app.settings;

import java.util.StringTokenizer;

public class StringDecoder {

    private static final int KEY = 27;

    public static String decode(String str) {

        try {
            String ret = new String();
            StringTokenizer stringTokenizer = new StringTokenizer(str, "%");

            while (stringTokenizer.hasMoreElements()) {
                // Empty tokens between repeated '%' are skipped. A non-numeric token or a null
                // input is caught below, so the method returns null.
                ret += ((char) (Integer.parseInt((String) stringTokenizer.nextElement()) - KEY));
            }

            return ret;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
