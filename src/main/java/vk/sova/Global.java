/*
 * Holds shared helpers; here, the formatting of numbers for display.
 */
package vk.sova;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class Global {
    /** A count with its thousands parted by spaces: 1234567 gives "1 234 567". */
    public static String formatNumber(int n) {
        // The symbols start from the default locale, so only the grouping character is forced. The
        // pattern groups by three and always prints at least one digit, so 0 gives "0" and -1500
        // gives "-1 500".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        return new DecimalFormat("#,##0", symbols).format(n);
    }
}
