/*
 * Turns numbers and date-time strings into display text. The price and quantity entry points parse
 * strings or divide by a currency rate, then call priceFormat with the decimal count and grouping
 * flag read from ArbDbSetting. priceFormat first passes the value through currentNumber, then
 * formats it either with a pattern or by cutting Double.toString output, and trims trailing zeros.
 * The None variants keep full double precision and only drop short zero tails. The date helpers
 * cut fixed-width pieces out of strings laid out as yyyy-MM-dd HH:mm:ss, and return the input
 * unchanged if it is null.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbstandard.ArbConvert;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class ArbDbFormat {
    public static String price(String val) {
        return price(ArbConvert.StrToDouble(val));
    }

    public static String price(String val, double currencyPercent) {
        return price(ArbConvert.StrToDouble(val), currencyPercent);
    }

    public static String qty(String val) {
        return qty(ArbConvert.StrToDouble(val));
    }

    public static String qty(double val) {
        return qty(val, false);
    }

    public static String price(double val, double currencyPercent) {
        // A rate of zero is treated as 1, so the division cannot produce infinity; 50 with a rate
        // of 2 gives 25.
        val = (val / (currencyPercent == 0 ? 1 : currencyPercent));
        return price(val);
    }

    public static String price(double val) {
        return price(val, false);
    }

    /**
     * Formats a price for printing, rounded according to ArbDbSetting.roundPrint
     * (0 = no rounding, 1 = nearest whole number, otherwise nearest multiple).
     */
    public static String pricePrint(double val) {
        if (ArbDbSetting.roundPrint == 0) {
            return price(val);
        } else if (ArbDbSetting.roundPrint == 1) {
            return price(Math.round(val));
        }
        // Any roundPrint other than 0 or 1 is treated as a step size, for example 5 or 10.
        return price(roundSetting(val));
    }

    /**
     * Rounds to the nearest multiple of roundPrint, with halves going up. With n = 5, 12 leaves r
     * = 2, which is below 2.5, so the result is 10. 13 leaves r = 3, so the result is 13 - 3 + 5 =
     * 15.
     */
    public static double roundSetting(double val) {
        try {
            double n = ArbDbSetting.roundPrint;
            double r = val % n;
            if (r == 0) return val;
            if (r < n / 2.0) {
                val -= r;
            } else {
                val = val - r + n;
            }
            return val;
        } catch (Exception ignored) {
        }
        return val;
    }

    // Compensates floating-point tails such as "...999" by adding one unit in the last decimal place
    public static double currentNumber(double dValue) {
        try {
            String number = Double.toString(dValue);
            int k = number.indexOf(".");
            // Acts only when Double.toString shows a decimal point and a run of "999", and the
            // digit count reaches the 16 digits of DECIMAL64. Shorter values pass through
            // unchanged.
            if (k > 0 && number.indexOf("999") > 0 && new BigDecimal(number).precision() >= MathContext.DECIMAL64.getPrecision()) {
                String nDecimal = number.substring(k + 1, number.length());
                // When the last fraction digit is 9, the loop builds "0." plus one zero fewer than
                // the fraction length, then appends "1". This is one unit in the last place: a
                // 16-digit fraction adds 1e-16.
                if (nDecimal.substring(nDecimal.length() - 1, nDecimal.length()).equals("9") && nDecimal.indexOf("999") >= 0) {
                    String str = "0.";
                    for (int i = 1; i < nDecimal.length(); i++) str += "0";
                    return dValue + Double.parseDouble(str + "1");

                } else if (nDecimal.substring(nDecimal.length() - 2, nDecimal.length() - 1).equals("9") && nDecimal.indexOf("999") >= 0) {
                    String str = "0.";
                    for (int i = 2; i < nDecimal.length(); i++) str += "0";
                    return dValue + Double.parseDouble(str + "1");
                }
            }
        } catch (Exception ignored) {
        }
        return dValue;
    }

    /**
     * A negative decimal count is clamped in the shared setting itself, so the correction persists
     * for every later call.
     */
    public static String price(double val, boolean isDebug) {
        if (ArbDbSetting.decimalNumberPrice < 0) {
            ArbDbSetting.decimalNumberPrice = 0;
        }
        return priceFormat(val, isDebug, ArbDbSetting.decimalNumberPrice, ArbDbSetting.isThousandsCommas);
    }

    public static String qty(double val, boolean isDebug) {
        if (ArbDbSetting.decimalNumberQty < 0) {
            ArbDbSetting.decimalNumberQty = 0;
        }
        // Quantities always pass false for grouping, so they never get thousands separators.
        return priceFormat(val, isDebug, ArbDbSetting.decimalNumberQty, false);
    }

    /**
     * Formats a number with at most nNub decimal places and strips trailing zeros.
     * Returns an empty string for zero unless isDebug is set.
     */
    public static String priceFormat(double val, boolean isDebug, int nNub, boolean isThousandsCommas) {
        val = currentNumber(val);
        try {
            String str;
            // isFormatNumSystem chooses between rounding formatters and plain truncation of the
            // double's text.
            if (ArbDbSetting.isFormatNumSystem) {
                // Builds a pattern with exactly nNub fixed decimals, for example nNub 2 gives
                // "#,###.00". The US locale fixes the separators as "." and ",".
                if (isThousandsCommas) {
                    String pointsString = "";
                    for (int i = 0; i < nNub; i++) {
                        pointsString += "0";
                    }
                    if (!pointsString.equals(""))
                        pointsString = '.' + pointsString;
                    String patternPrint = "#,###" + pointsString;
                    if (!isThousandsCommas)
                        patternPrint = patternPrint.replace(",", "");
                    DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(new java.util.Locale("en", "US"));
                    decimalFormat.applyPattern(patternPrint);
                    str = decimalFormat.format(val);
                    // The pattern "#,###.00" formats zero as ".00", which equals pointsString, so
                    // it is turned back into "0".
                    if (str.equals(pointsString))
                        str = "0";
                } else {
                    // Without grouping, %.Nf rounds to nNub decimals in the US locale.
                    str = String.format(Locale.US, "%." + Integer.toString(nNub) + "f", val);
                }
            } else {
                str = Double.toString(val);
                // Magnitudes printed in E notation are reformatted by the default-locale
                // NumberFormat without grouping.
                if (str.indexOf("E") > 0) {
                    NumberFormat nf1 = DecimalFormat.getInstance();
                    nf1.setGroupingUsed(false);
                    str = nf1.format(val);
                }
                if (str.indexOf(".") > 0) {
                    int k = str.indexOf(".");
                    // Truncates rather than rounds. "1.23456" with nNub 2 has k = 1 < 7 - 3, so it
                    // becomes "1.23".
                    if (k > 0 && k < str.length() - (nNub + 1)) {
                        str = str.substring(0, k + (nNub + 1));
                    }
                }
            }
            // These three suffix checks remove a ".0", ".00" or ".000" tail when it sits at the
            // very end of the string.
            if (str.indexOf(".") > 0 && str.indexOf(".0") == str.length() - 2) {
                str = str.replace(".0", "");
            }
            if (str.indexOf(".") > 0 && str.indexOf(".00") == str.length() - 3) {
                str = str.replace(".00", "");
            }
            if (str.indexOf(".") > 0 && str.indexOf(".000") == str.length() - 4) {
                str = str.replace(".000", "");
            }
            // strip trailing zeros after the decimal point
            if (str.indexOf(".") > 0) {
                int k = str.indexOf(".");
                boolean b = true;
                // Walks back from the end toward the point and drops zeros until the first nonzero
                // digit, which clears b. For example "12.500" becomes "12.5".
                for (int i = str.length() - 1; i > k; i--) {
                    if (b) {
                        if (str.substring(i, i + 1).equals("0")) {
                            str = str.substring(0, i);
                        } else b = false;
                    }
                }
            }
            // If every fraction digit was zero the point is left dangling, so "3." becomes "3".
            if (str.indexOf(".") == str.length() - 1) {
                str = str.replace(".", "");
            }
            if (str.equals("-0")) {
                str = "0";
            }
            // Zero is returned as an empty string so blank fields show nothing; isDebug keeps "0".
            if (str.equals("0") && !isDebug) {
                str = "";
            }
            return str;
        } catch (Exception ignored) {
        }
        // Any exception yields "0", whatever isDebug is.
        return "0";
    }

    /**
     * Keeps every digit Double.toString gives, including E notation such as "1.0E7", which the
     * suffix checks leave alone.
     */
    public static String priceNone(double val, boolean isDebug) {
        try {
            String str = Double.toString(currentNumber(val));
            if (str.indexOf(".") > 0 && str.indexOf(".0") == str.length() - 2) {
                str = str.replace(".0", "");
            }
            if (str.indexOf(".") > 0 && str.indexOf(".00") == str.length() - 3) {
                str = str.replace(".00", "");
            }
            if (str.indexOf(".") > 0 && str.indexOf(".000") == str.length() - 4) {
                str = str.replace(".000", "");
            }
            if (str.equals("-0")) {
                str = "0";
            }
            if (str.equals("0") && !isDebug) {
                str = "";
            }
            return str;
        } catch (Exception ignored) {
        }
        return "0";
    }

    /**
     * Defaults isDebug to true, so zero prints as "0" rather than blank.
     */
    public static String priceNone(double val) {
        return priceNone(val, true);
    }

    /**
     * Same steps as priceNone, applied to quantities.
     */
    public static String qtyNone(double val, boolean isDebug) {
        try {
            String str = Double.toString(currentNumber(val));
            int k = str.indexOf(".");
            if (k > 0 && str.indexOf(".0") == str.length() - 2) {
                str = str.replace(".0", "");
            }
            if (str.indexOf(".") > 0 && str.indexOf(".00") == str.length() - 3) {
                str = str.replace(".00", "");
            }
            if (str.indexOf(".") > 0 && str.indexOf(".000") == str.length() - 4) {
                str = str.replace(".000", "");
            }
            if (str.equals("-0")) {
                str = "0";
            }
            if (str.equals("0") && !isDebug) {
                str = "";
            }
            return str;
        } catch (Exception ignored) {
        }
        return "0";
    }

    public static String qtyNone(double val) {
        return qtyNone(val, true);
    }

    /**
     * Keeps the first 10 characters, the yyyy-MM-dd part. A blank input gives "".
     */
    public static String date(String str) {
        try {
            if (str.trim().equals("")) return "";
            if (str.length() > 10) {
                str = str.substring(0, 10);
            }
        } catch (Exception ignored) {
        }
        return str;
    }

    /**
     * Turns a midnight time into the last second of the same day, so an end-of-range bound covers
     * the whole day.
     */
    public static String dateEndTime(String str) {
        try {
            str = str.replace(" 00:00:00", " 23:59:59");
        } catch (Exception ignored) {
        }
        return str;
    }

    /**
     * Strings longer than 10 characters get their time reset to " 00:00:00". Shorter strings pass
     * through as they are.
     */
    public static String correctDate(String date) {
        try {
            if (date.trim().equals("")) return "";
            if (date.length() > 10) {
                date = date.substring(0, 10) + " 00:00:00";
            }
        } catch (Exception ignored) {
        }
        return date;
    }

    /**
     * Characters 11 to 15 are HH:mm in the yyyy-MM-dd HH:mm:ss layout. Strings of 16 characters or
     * fewer are returned unchanged.
     */
    public static String time(String str) {
        try {
            if (str.trim().equals("")) return "";
            if (str.length() > 16) {
                str = str.substring(11, 16);
            }
        } catch (Exception ignored) {
        }
        return str;
    }

    /**
     * Keeps the first 16 characters, dropping the seconds.
     */
    public static String datetime(String str) {
        try {
            if (str.trim().equals("")) return "";
            if (str.length() > 16) {
                str = str.substring(0, 16);
            }
        } catch (Exception ignored) {
        }
        return str;
    }
}
