/*
 * Checks a date against a SimpleDateFormat pattern, either by formatting a Date or by strictly
 * parsing a whole string.
 */
package za.co.cysato.gt.ui.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil{

        public static boolean isValidDate(String dateFormat, Date inDate){
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            try{
                // Formatting a null Date throws inside the try, so the result is false.
                sdf.format(inDate);
            }catch(Exception pe){
                return false;
            }

            return true;
        }

        public static boolean isValidDate(String dateFormat, String inDate){
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            // Strict: out-of-range fields and trailing characters make the string invalid
            sdf.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            try{
                // The whole string must be consumed. With "dd/MM/yyyy", "31/02/2020" fails strict
                // parsing and "01/02/2020x" stops at index 10 of 11, so both give false.
                if (sdf.parse(inDate, position) == null || position.getIndex() != inDate.length()) {
                    return false;
                }
            }catch(Exception pe){
                return false;
            }
            return true;
        }
}
