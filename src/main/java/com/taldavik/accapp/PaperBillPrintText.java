/*
 * Builds the centered header and footer lines of a printed bill from the company and printer
 * information settings, and picks left or right text alignment from the right-to-left language
 * setting. Each draw method splits its setting on newlines and writes one centered PrintText per
 * non-empty line into the caller's array, starting at the slot after lastIndex. It returns the new
 * last used index, so calls can be chained to fill one array in order. The caller must size the
 * array for every line written.
 */
package com.taldavik.accapp;

import com.dalvevex.arbprintgeneral.ArbPrinterClass;

public class PaperBillPrintText {

    public boolean isBold = false;

    /**
     * Returns Right when Setting.isUseRightLang is set and Left otherwise, so bill text follows
     * the reading direction of the language in use.
     */
    public ArbPrinterClass.TypePrintText alignment() {
        if (Setting.isUseRightLang) {
            return ArbPrinterClass.TypePrintText.Right;
        } else {
            return ArbPrinterClass.TypePrintText.Left;
        }
    }

    /**
     * Same choice as alignment, but returns the MatRight or MatLeft variants.
     */
    public ArbPrinterClass.TypePrintText alignmentMat() {
        if (Setting.isUseRightLang) {
            return ArbPrinterClass.TypePrintText.MatRight;
        } else {
            return ArbPrinterClass.TypePrintText.MatLeft;
        }
    }

    public String getLangName(int langID) {
        return Global.getLang(langID);
    }

    /**
     * Example: companyInformation "A\n\nB" with lastIndex 4 writes "A" at 5, skips the empty
     * middle line and writes "B" at 6, then returns 6. Empty text returns lastIndex unchanged.
     */
    public int drawInformationTop(ArbPrinterClass.PrintText[] billText, int lastIndex) {
        int result = lastIndex;
        try {
            String text = Setting.companyInformation;

            if (text.equals("")) {
                return result;
            }

            // Each pass cuts off the text before the first newline and keeps the rest, so
            // consecutive newlines produce empty lines that are skipped.
            while (text.indexOf("\n") >= 0) {
                int pos = text.indexOf("\n");
                String textLine = text.substring(0, pos);
                text = text.substring(pos + 1, text.length());

                if (!textLine.equals("")) {
                    result++;
                    billText[result] = new ArbPrinterClass.PrintText();
                    billText[result].title = textLine;
                    billText[result].type = ArbPrinterClass.TypePrintText.Center;
                }
            }

            // Writes the part after the last newline, or the whole text when it had no newline.
            if (!text.equals("")) {
                result++;

                billText[result] = new ArbPrinterClass.PrintText();
                billText[result].title = text;
                billText[result].type = ArbPrinterClass.TypePrintText.Center;
            }

        } catch (Exception ex) {
            Global.addError("Acc052", ex);
            // On any failure the error is logged and 0 is returned instead of lastIndex.
            return 0;
        }

        return result;
    }

    /**
     * Works the same way as drawInformationTop, but reads Setting.printerInformation and logs a
     * different error code.
     */
    public int drawInformationBottom(ArbPrinterClass.PrintText[] billText, int lastIndex) {
        int result = lastIndex;
        try {
            String text = Setting.printerInformation;

            if (text.equals("")) {
                return result;
            }

            while (text.indexOf("\n") >= 0) {
                int pos = text.indexOf("\n");
                String textLine = text.substring(0, pos);
                text = text.substring(pos + 1, text.length());

                if (!textLine.equals("")) {
                    result++;
                    billText[result] = new ArbPrinterClass.PrintText();
                    billText[result].title = textLine;
                    billText[result].type = ArbPrinterClass.TypePrintText.Center;
                }
            }

            if (!text.equals("")) {
                result++;

                billText[result] = new ArbPrinterClass.PrintText();
                billText[result].title = text;
                billText[result].type = ArbPrinterClass.TypePrintText.Center;
            }

        } catch (Exception ex) {
            Global.addError("Acc073", ex);
            return 0;
        }

        return result;
    }

}
