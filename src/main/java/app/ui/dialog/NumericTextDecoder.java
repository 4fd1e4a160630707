/*
 * Static text decoder whose result is built one character per numeric token.
 */
package app.ui.dialog;

import java.util.StringTokenizer;

public class NumericTextDecoder {

    // Turns '%'-separated numbers into characters, each number offset by 27.
    public static String decode(String text) {
        try {
            String decodedText = new String();
            // Adjacent '%' signs yield no empty token, so "92%%93" still gives two characters,
            // char codes 65 and 66.
            StringTokenizer stringTokenizer = new StringTokenizer(text, "%");
            while (stringTokenizer.hasMoreElements()) {
                String token = (String) stringTokenizer.nextElement();
                decodedText += (char) (Integer.parseInt(token) - 27);
            }
            return decodedText;
        } catch (Exception e) {
            // Any token that fails to parse aborts the whole decode, and null is returned.
            e.printStackTrace();
        }
        return null;
    }
}
