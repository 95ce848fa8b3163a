package za.co.cysato.gt.ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil{

        public static boolean isValidDate(String dateFormat, Date inDate){
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            try{
                sdf.format(inDate);
            }catch(Exception pe){
                return false;
            }

            return true;
        }

        public static boolean isValidDate(String dateFormat, String inDate){
            SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
            try{
                sdf.parse(inDate);
            }catch(Exception pe){
                return false;
            }
            return true;
        }
}
