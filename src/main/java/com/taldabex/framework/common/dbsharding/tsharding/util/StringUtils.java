/*
 * Pads a non-negative number with leading zeros, e.g. 7 gives "0007", 42 gives "0042" and 123
 * gives "0123"; 1234 gives "01234".
 */
package com.taldabex.framework.common.dbsharding.tsharding.util;

public class StringUtils {

    static public String getNumberWithZeroSuffix(long number){
        if (number >= 100){
            return "0"+number;
        }else if(number >= 10){
            return "00"+number;
        }else if(number >= 0){
            return "000"+number;
        }

        // Negative numbers fall through every branch and yield null.
        return null;
    }

}
