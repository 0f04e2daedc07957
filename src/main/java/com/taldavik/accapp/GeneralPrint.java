/*
 * Renders receipts and reports onto an Android Canvas. Each instance holds the page geometry
 * (width, row height and base font size) and offers cell helpers that draw framed or plain text
 * left, right or centered, shrinking or splitting text that overflows. setBigSize should run
 * first: it picks the width and row height from a size code, copies the note and unit flags from
 * Setting, and loads the current branch's contact text into the static branchsInfo. Callers then
 * pass a running top coordinate through drawHeading, the cell helpers and drawSpace, each of which
 * returns the new top. getPrintFinal then crops the finished bitmap, or in A4 mode moves a footer
 * block to the page bottom. Errors are logged through Global.addError and swallowed, so drawing
 * carries on past failures.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbSdcard;
import com.dalvevex.arbdatabase.ArbDbUser;
import com.dalvevex.arbprintgeneral.ArbPrinterConst;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class GeneralPrint {

    /**
     * Static cache of the branch whose contact text heads printouts. It is shared by every
     * GeneralPrint instance, and reloadInfoBranchs replaces it only when the selected branch GUID
     * differs from its guid.
     */
    public static ArbDbClass.BranchsInfo branchsInfo = new ArbDbClass.BranchsInfo();

    public final float fontSize = 0.4f;
    /**
     * Number of caret rows drawSpace emits at the end of a non-A4 printout. getSpaceHeight counts
     * the same rows, so the default 3 with 50 px rows reserves 150 px.
     */
    public int footerPrint = 3;
    /**
     * Canvas width in pixels, chosen by setBigSize from a size code. drawLine also tests it and
     * skips the edge bar when it is 500 or 570.
     */
    public int pageWidth = 500;
    /**
     * Total bitmap height, recomputed from the row count by setPageHeight.
     */
    public int pageHeight = 10000;
    /**
     * Height of one printed row in pixels and the unit for every vertical step. setBigSize derives
     * it from pageWidth, so the width has to be settled first.
     */
    public int pageRowHeight = 50;
    /**
     * Feeds getFontSize, which adds 10, so the default 5 gives a 15 px text size.
     */
    public int previewSize = 5;
    /**
     * When true, borders and dashes are drawn 2 px wide instead of 1, and cell text uses the bold
     * face of the print font.
     */
    public boolean isBold = false;
    /**
     * Switches labels and the Branchs name column to the alternate language. Under this flag
     * isUseRightLang also flips the text direction when the user and printer languages differ.
     */
    public boolean isLatinName = false;
    /**
     * A4 mode. setBigSize(-1) sets it and never clears it. It suppresses drawSpace and drawLine,
     * adds a lead row in drawHeading and makes getPrintFinal move the footer.
     */
    public boolean isPrintBillA4 = false;
    public boolean isPrintNotesBill = false;
    public boolean isPrintUnityBill = false;

    /**
     * Separator used both to join branch contact fields and to split info text. printInfoText
     * skips exactly one character after each match, so it must stay one character long.
     */
    private final String codeLine = "\n";

    public GeneralPrint() {

    }

    /**
     * Applies a printer size code: -1 selects A4, 0 to 6 pick fixed widths, and any other code
     * keeps the current pageWidth. Row height is then a tenth of the width, or a seventh for code
     * 1. For example, code 0 gives 384/10 = 38 px and code 1 gives 385/7 = 55 px. In A4 mode the
     * width comes from ArbPrinterConst, the row height is fixed at 45, and notes and units are
     * forced on. The branch header text is refreshed last.
     */
    public void setBigSize(int pSize) {


        try {

            // These flags are copied from Setting on every call, so a changed setting is picked
            // up. The A4 block below may then override them to true.
            isPrintNotesBill = Setting.isPrintNotesBill;
            isPrintUnityBill = Setting.isPrintUnityBill;

            if (pSize == -1) {
                isPrintBillA4 = true;
            } else {
                if (pSize == 0)
                    pageWidth = 384;
                else if (pSize == 1)
                    pageWidth = 385;
                else if (pSize == 2)
                    pageWidth = 500;
                else if (pSize == 3)
                    pageWidth = 535;
                else if (pSize == 4)
                    pageWidth = 575;
                else if (pSize == 5)
                    pageWidth = 600;
                else if (pSize == 6)
                    pageWidth = 570;
            }

            // For A4 this still computes from the previous width, and the A4 block below
            // overwrites the result with 45.
            if (pSize == 1)
                pageRowHeight = pageWidth / 7;
            else
                pageRowHeight = pageWidth / 10;


            if (isPrintBillA4) {
                pageWidth = ArbPrinterConst.pageWidthA4();
                pageRowHeight = 45;
                isPrintNotesBill = true;
                isPrintUnityBill = true;
            }

        } catch (Exception err) {
            Global.addError("Acc354", err);
        }

        // Runs outside the try, so the branch text is reloaded even if the size logic failed.
        reloadInfoBranchs();
    }

    /**
     * With isLatinName the label comes from the printer-language table through
     * Global.getLangPrinter; otherwise it comes from the user-language table.
     */
    public String getLangName(int id) {
        if (isLatinName)
            return Global.getLangPrinter(id);
        return Global.getLang(id);
    }

    /**
     * Returns the name column to select: the latin column when isLatinName is set, the normal one
     * otherwise. reloadInfoBranchs uses it to choose which Branchs name to read.
     */
    public String getFieldName() {
        if (isLatinName)
            return Global.getFieldLatinName();
        return Global.getFieldName();
    }

    /**
     * Mirror of getFieldName: it returns whichever name column getFieldName does not, so a caller
     * can fetch the secondary name beside the primary one.
     */
    public String getFieldLatinName() {
        if (!isLatinName)
            return Global.getFieldLatinName();
        return Global.getFieldName();
    }

    /**
     * Loads the header text of the current branch into the static branchsInfo. The branch is the
     * user's customized branchGUID when it differs from the fixed GUID constant, and
     * Setting.branchDef otherwise. The cache is keyed only on the GUID, so a later change to
     * isLatinName or the language does not rebuild the text until another branch is selected.
     */
    public void reloadInfoBranchs() {



        String guid;
        if (!ArbDbUser.customize.branchGUID.equals("00000000-0000-0000-0000-000000000000")) {
            // Same branch as already loaded: the cached text is kept and the query is skipped.
            if (ArbDbUser.customize.branchGUID.equals(branchsInfo.guid))
                return;
            guid = ArbDbUser.customize.branchGUID;
        } else {
            if (Setting.branchDef.equals(branchsInfo.guid))
                return;
            guid = Setting.branchDef;
        }

        // The cache is replaced before the query runs. If the query throws, the new guid stays
        // cached with no contact text, and later calls return early for it.
        branchsInfo = new ArbDbClass.BranchsInfo();
        branchsInfo.guid = guid;

        String sqlStr;
        ArbDbCursor cu = null;

        try {


            // Single quotes in the GUID are doubled so the literal cannot end early inside the SQL
            // string. The Name alias follows getFieldName, so the header name matches the print
            // language.
            sqlStr = "select " + getFieldName() + " as Name, Address, Phone, Mobile, Email, PrintInfo from Branchs where GUID = '" + guid.replace("'", "''") + "'";
            cu = Global.conSync().rawQuery(sqlStr);

            // Only the first row is read. A missing branch leaves the fresh branchsInfo with its
            // default values.
            cu.moveToFirst();
            if (!cu.isAfterLast()) {

                branchsInfo.PrintInfo = cu.getStr("PrintInfo");

                String Name = cu.getStr("Name");
                String Address = cu.getStr("Address");
                String Phone = cu.getStr("Phone");
                String Mobile = cu.getStr("Mobile");
                String Email = cu.getStr("Email");

                if (Address.equals(""))
                    Address = "";
                // Phone, mobile and email are appended in that order, each on its own line with a
                // translated label. A separator is added only when text already comes before it.
                // Example: address "Main St", phone "123" and the rest empty give "Main St", a
                // line break, then the phone label followed by ": 123".
                if (!Phone.equals("")) {
                    if (!Address.equals(""))
                        Address = Address + codeLine;
                    Address = Address + getLangName(R.string.phone) + ": " + Phone;
                }
                if (!Mobile.equals("")) {
                    if (!Address.equals(""))
                        Address = Address + codeLine;
                    Address = Address + getLangName(R.string.mobile) + ": " + Mobile;
                }
                if (!Email.equals("")) {
                    if (!Address.equals(""))
                        Address = Address + codeLine;
                    Address = Address + getLangName(R.string.email) + ": " + Email;
                }

                // The name heads the block only when some contact text exists. A branch with
                // nothing but a name therefore yields an empty block and prints no branch lines.
                if (!Address.equals(""))
                    Address = Name + codeLine + Address;
                // Branchs has no CompanyInfo column, so the assembled text becomes the branch's info.
                if (branchsInfo.CompanyInfo.equals(""))
                    branchsInfo.CompanyInfo = Address;

            }

        } catch (Exception err) {
            Global.addError("Acc606", err);
        } finally {

            try {
                // The cursor is closed in finally so it is released on both the success and the
                // error path. A failure while closing is logged under the same code.
                if (cu != null) cu.close();
            } catch (Exception err) {
                Global.addError("Acc606", err);
            }

        }

    }

    /**
     * Index 0 uses the system default face. Any other index loads an asset font whose file family
     * depends on whether the user language index is 1, with the index number in the file name. The
     * font is loaded from assets on every call, and the cell helpers call this once or twice per
     * draw.
     */
    public Typeface getPrintFont() {

        if (Setting.indexPrintFont == 0)
            return Typeface.DEFAULT;
        else if (Setting.indexLangUser == 1)
            return Typeface.createFromAsset(Global.act.getAssets(),
                    "fonts/print_ar" + Integer.toString(Setting.indexPrintFont) + ".ttf");
        else
            return Typeface.createFromAsset(Global.act.getAssets(),
                    "fonts/print_en" + Integer.toString(Setting.indexPrintFont) + ".ttf");
    }

    /**
     * Base text size in pixels for all cell helpers: previewSize plus 10.
     */
    public int getFontSize() {
        return previewSize + 10;
    }

    /**
     * Border and dash width in pixels: 2 when isBold, otherwise 1.
     */
    public int getBorder() {

        if (isBold)
            return 2;
        else
            return 1;
    }

    /**
     * One and a half rows, truncated: 50 px rows give 75.
     */
    public int getPageRowHeightLatin() {
        return (int) ((double) pageRowHeight * 1.5);
    }

    /**
     * Half a row, rounded down by integer division: 45 px rows give 22.
     */
    public int getPageRowHeightDisk() {
        return (pageRowHeight / 2);
    }

    /**
     * Draws a header cell. It fills the rect black, then fills a 1 px inset in black, light grey
     * for totals or blue-grey otherwise, which leaves a thin black frame. The text is centered in
     * white, or in black on the grey total fill. Overflowing text is shrunk or split onto two
     * lines.
     */
    public void rectTitle(Canvas canvas, Rect rect,
                          String text, boolean isTotal, boolean isBlack) {
        try {
            Paint paint = new Paint();

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(10);
            canvas.drawRect(rect, paint);

            // isBlack takes priority over isTotal for both the fill and the text color.
            if (isBlack) {
                paint.setColor(Color.BLACK);
            } else if (isTotal) {
                paint.setColor(0xFFEEEEEE);
            } else {
                paint.setColor(0xFF7788AA);
            }

            paint.setStrokeWidth(10);
            // The inset is written into the caller's Rect rather than a copy. The text is
            // therefore centered within the inner area, and the caller sees the rect 1 px smaller
            // on each side after return.
            rect.set(rect.left + 1, rect.top + 1,
                    rect.right - 1, rect.bottom - 1);
            canvas.drawRect(rect, paint);

            paint.setTypeface(getPrintFont());
            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(getFontSize());

            if (isBlack) {
                paint.setColor(Color.WHITE);
            } else {
                if (isTotal)
                    paint.setColor(Color.BLACK);
                else
                    paint.setColor(Color.WHITE);
            }


            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Baseline for vertical centering: the rect's center plus 40% of the measured text
            // height. Example: a rect from 0 to 50 with text 10 px tall gives 25 + 4 = 29.
            float y = rect.centerY() + (float) (bounds.height() * 0.4);

            Rect newRect = new Rect();
            paint.getTextBounds(text, 0, text.length(), newRect);
            // Overflow handling looks for the first space at or after one third of the string, so
            // spaces before that point are never used. Example: "Net Total Amount" (16 chars) is
            // scanned from index 5 and splits at index 9 into "Net Total" and " Amount"; the
            // second part keeps its leading space.
            if (newRect.width() > rect.width()) {

                int findIndex = -1;
                for (int i = text.length() / 3; i < text.length(); ++i) {
                    if (text.substring(i, i + 1).equals(" ")) {
                        findIndex = i;
                        break;
                    }
                }

                if (findIndex != -1) {
                    // When a break point exists, the text is first shrunk to the base size divided
                    // by 1.35 (15 px becomes about 11.1). It is drawn on two lines only if it
                    // still overflows.
                    float textSize = (float) ((double) getFontSize() / 1.35);

                    try {
                        paint.setTextSize(textSize);
                        paint.getTextBounds(text, 0, text.length(), newRect);
                        if (newRect.width() > rect.width()) {
                            int split = findIndex;

                            String str1 = text.substring(0, split);
                            String str2 = text.substring(split, text.length());

                            // Each line is centered in its own half of the rect, top half first,
                            // using the height of the whole string at the reduced size. Example: a
                            // rect from 0 to 50 gives halves 0 to 25 and 25 to 50, centered at 12
                            // and 37.
                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect1 = new Rect(rect);
                            newRect1.bottom = newRect1.bottom - (newRect1.height() / 2);
                            y = newRect1.centerY() + (float) (bounds.height() * 0.4);
                            canvas.drawText(str1, newRect1.left + ((newRect1.right - newRect1.left) / 2), y, paint);

                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect2 = new Rect(rect);
                            newRect2.top = newRect2.top + (newRect2.height() / 2);
                            y = newRect2.centerY() + (float) (bounds.height() * 0.4);
                            canvas.drawText(str2, newRect2.left + ((newRect2.right - newRect2.left) / 2), y, paint);
                        } else {
                            // The shrunk text fits, so it is drawn on one line, but at the
                            // baseline measured for the original size.
                            canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
                        }
                    } catch (Exception err) {
                        Global.addError("Acc151", err);
                    }

                } else {
                    // No space to break at: the text is drawn on one line at the base size divided
                    // by 1.2 (15 px becomes 12.5) with no further measuring, so very long text can
                    // still run past the rect.
                    float textSize = (float) ((double) getFontSize() / 1.2);
                    try {
                        paint.setTextSize(textSize);
                        canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
                    } catch (Exception err) {
                        Global.addError("Acc151", err);
                    }

                }
            } else {
                canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
            }

        } catch (Exception err) {
            Global.addError("Acc151", err);
        }
    }

    /**
     * Chooses the alignment of a report cell from settings. isReportCenter wins regardless of
     * direction; otherwise right-to-left languages get right alignment and all others get left
     * alignment. cBack is passed through unchanged.
     */
    public void rectItemReport(Canvas canvas, Rect rect,
                               String text,
                               int cBack, int cFore) {
        if (Setting.isReportCenter)
            rectItemCenter(canvas, rect, text, cBack, cFore);
        else if (Setting.isUseRightLang)
            rectItemRight(canvas, rect, text, cBack, cFore);
        else
            rectItemLeft(canvas, rect, text, cBack, cFore);
    }

    /**
     * Centered report cell with a border from rectBorder and text in cFore, bold when isBold. In
     * bold-border mode rectBorder shrinks rect in place, so the text is placed inside the frame.
     */
    public void rectItemCenter(Canvas canvas, Rect rect,
                               String text, int cBack, int cFore) {
        try {
            Paint paint = new Paint();

            rectBorder(canvas, rect);

            paint.setTypeface(getPrintFont());
            paint.setColor(cFore);
            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(getFontSize());
            if (isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float y = rect.centerY() + (float) (bounds.height() * 0.4);

            Rect newRect = new Rect();
            paint.getTextBounds(text, 0, text.length(), newRect);
            if (newRect.width() > rect.width()) {
                int findIndex = -1;
                for (int i = text.length() / 3; i < text.length(); ++i) {
                    if (text.substring(i, i + 1).equals(" ")) {
                        findIndex = i;
                        break;
                    }
                }

                if (findIndex != -1) {

                    // This path keeps the full base size rather than shrinking. The re-measured
                    // width is therefore the same as before, so a found space always produces two
                    // lines.
                    paint.setTextSize(getFontSize());
                    paint.getTextBounds(text, 0, text.length(), newRect);
                    if (newRect.width() > rect.width()) {

                        String str1 = text.substring(0, findIndex);
                        String str2 = text.substring(findIndex, text.length());

                        bounds = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds);
                        Rect newRect1 = new Rect(rect);
                        newRect1.bottom = newRect1.bottom - (newRect1.height() / 2);
                        y = newRect1.centerY() + (float) (bounds.height() * 0.4);
                        canvas.drawText(str1, newRect1.left + ((newRect1.right - newRect1.left) / 2), y, paint);

                        bounds = new Rect();
                        paint.getTextBounds(text, 0, text.length(), bounds);
                        Rect newRect2 = new Rect(rect);
                        newRect2.top = newRect2.top + (newRect2.height() / 2);
                        y = newRect2.centerY() + (float) (bounds.height() * 0.4);
                        canvas.drawText(str2, newRect2.left + ((newRect2.right - newRect2.left) / 2), y, paint);
                    } else {
                        canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
                    }
                } else {
                    // No break point: the text is drawn on one line at full size.
                    paint.setTextSize(getFontSize());
                    canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
                }
            } else {
                canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
            }

        } catch (Exception err) {
            Global.addError("Acc152", err);
        }
    }

    /**
     * Left-aligned report cell. It follows the same border, measuring and overflow rules as
     * rectTitle, with each line starting at the rect's left edge.
     */
    public void rectItemLeft(Canvas canvas, Rect rect,
                             String text, int cBack, int cFore) {
        try {
            Paint paint = new Paint();

            rectBorder(canvas, rect);

            paint.setTypeface(getPrintFont());
            paint.setColor(cFore);
            paint.setTextAlign(Align.LEFT);
            paint.setTextSize(getFontSize());
            if (isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float y = rect.centerY() + (float) (bounds.height() * 0.4);

            Rect newRect = new Rect();
            paint.getTextBounds(text, 0, text.length(), newRect);
            if (newRect.width() > rect.width()) {
                int findIndex = -1;
                for (int i = text.length() / 3; i < text.length(); ++i) {
                    if (text.substring(i, i + 1).equals(" ")) {
                        findIndex = i;
                        break;
                    }
                }

                if (findIndex != -1) {
                    float textSize = (float) ((double) getFontSize() / 1.35);
                    try {
                        paint.setTextSize(textSize);
                        paint.getTextBounds(text, 0, text.length(), newRect);
                        if (newRect.width() > rect.width()) {
                            int split = findIndex;

                            String str1 = text.substring(0, split);
                            String str2 = text.substring(split, text.length());

                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect1 = new Rect(rect);
                            newRect1.bottom = newRect1.bottom - (newRect1.height() / 2);
                            y = newRect1.centerY() + (float) (bounds.height() * 0.4);
                            canvas.drawText(str1, newRect1.left, y, paint);

                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect2 = new Rect(rect);
                            newRect2.top = newRect2.top + (newRect2.height() / 2);
                            y = newRect2.centerY() + (float) (bounds.height() * 0.4);
                            canvas.drawText(str2, newRect2.left, y, paint);
                        } else {
                            canvas.drawText(text, rect.left, y, paint);
                        }
                    } catch (Exception err) {
                        Global.addError("Acc152", err);
                    }

                } else {
                    float textSize = (float) ((double) getFontSize() / 1.2);
                    try {
                        paint.setTextSize(textSize);
                        // Single-line text is offset 1 px from the left edge, while split lines
                        // start exactly at the edge.
                        canvas.drawText(text, rect.left + 1, y, paint);
                    } catch (Exception err) {
                        Global.addError("Acc152", err);
                    }

                }
            } else {
                canvas.drawText(text, rect.left + 1, y, paint);
            }

        } catch (Exception err) {
            Global.addError("Acc152", err);
        }
    }

    /**
     * Right-aligned report cell. Align.RIGHT makes the x coordinate the end of the text, so every
     * line is anchored to the rect's right edge.
     */
    public void rectItemRight(Canvas canvas, Rect rect,
                              String text, int cBack, int cFore) {
        try {
            Paint paint = new Paint();

            rectBorder(canvas, rect);

            paint.setTypeface(getPrintFont());
            paint.setColor(cFore);
            paint.setTextAlign(Align.RIGHT);
            paint.setTextSize(getFontSize());
            if (isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float y = rect.centerY() + (float) (bounds.height() * 0.4);

            Rect newRect = new Rect();
            paint.getTextBounds(text, 0, text.length(), newRect);
            if (newRect.width() > rect.width()) {
                int findIndex = -1;
                for (int i = text.length() / 3; i < text.length(); ++i) {
                    if (text.substring(i, i + 1).equals(" ")) {
                        findIndex = i;
                        break;
                    }
                }

                if (findIndex != -1) {
                    float textSize = (float) ((double) getFontSize() / 1.35);
                    try {
                        paint.setTextSize(textSize);
                        paint.getTextBounds(text, 0, text.length(), newRect);
                        if (newRect.width() > rect.width()) {
                            int split = findIndex;

                            String str1 = text.substring(0, split);
                            String str2 = text.substring(split, text.length());

                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect1 = new Rect(rect);
                            newRect1.bottom = newRect1.bottom - (newRect1.height() / 2);
                            y = newRect1.centerY() + (float) (bounds.height() * 0.4);
                            canvas.drawText(str1, newRect1.right, y, paint);

                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect2 = new Rect(rect);
                            newRect2.top = newRect2.top + (newRect2.height() / 2);
                            y = newRect2.centerY() + (float) (bounds.height() * 0.4);
                            canvas.drawText(str2, newRect2.right, y, paint);
                        } else {
                            canvas.drawText(text, rect.right, y, paint);
                        }
                    } catch (Exception err) {
                        Global.addError("Acc152", err);
                    }

                } else {
                    float textSize = (float) ((double) getFontSize() / 1.2);
                    try {
                        paint.setTextSize(textSize);
                        // Single-line text ends 1 px inside the right edge.
                        canvas.drawText(text, rect.right - 1, y, paint);
                    } catch (Exception err) {
                        Global.addError("Acc152", err);
                    }

                }
            } else {
                canvas.drawText(text, rect.right - 1, y, paint);
            }

        } catch (Exception err) {
            Global.addError("Acc152", err);
        }
    }

    /**
     * Convenience overloads of the full rectTextCenter below. They default the zoom to 1 and both
     * the auto new line and the strike line to false.
     */
    public void rectTextCenter(Canvas canvas, Rect rect,
                               String text, boolean isBorder) {
        rectTextCenter(canvas, rect,
                text, isBorder, 1F, false, false);
    }

    public void rectTextCenter(Canvas canvas, Rect rect,
                               String text, boolean isBorder,
                               boolean isAutoNewLine) {
        rectTextCenter(canvas, rect,
                text, isBorder, 1F, isAutoNewLine, false);
    }

    public void rectTextCenter(Canvas canvas, Rect rect,
                               String text, boolean isBorder,
                               boolean isAutoNewLine, boolean isLine) {
        rectTextCenter(canvas, rect,
                text, isBorder, 1F, isAutoNewLine, isLine);
    }

    public void rectTextCenter(Canvas canvas, Rect rect,
                               String text, boolean isBorder,
                               float textSizeZoom) {
        rectTextCenter(canvas, rect,
                text, isBorder, textSizeZoom, false, false);
    }

    /**
     * Dashed rule along the rect's bottom edge. Dash and gap both equal the border width, 1 px
     * normally or 2 px when isBold.
     */
    public void drawLineBottom(Canvas canvas, Rect rect) {
        Paint paint = new Paint();
        float size = getBorder();
        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{size, size}, 0));
        paint.setStrokeWidth(size);

        canvas.drawLine(rect.left, rect.bottom,
                rect.right, rect.bottom, paint);
    }

    /**
     * Same dashed rule along the rect's top edge.
     */
    public void drawLineTop(Canvas canvas, Rect rect) {
        Paint paint = new Paint();
        float size = getBorder();
        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[]{size, size}, 0));
        paint.setStrokeWidth(size);

        canvas.drawLine(rect.left, rect.top,
                rect.right, rect.top, paint);
    }

    /**
     * Frames a cell. In bold-border mode it fills the rect black, then fills an inset white rect,
     * leaving a solid frame getBorder pixels wide. The inset is written back into the caller's
     * rect, so anything drawn afterwards with that rect lands inside the frame. Otherwise it
     * strokes four dashed edges and leaves rect unchanged.
     */
    public void rectBorder(Canvas canvas, Rect rect) {
        Paint paint = new Paint();

        int size = getBorder();

        if (Setting.isBorderBold) {
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(size);
            canvas.drawRect(rect, paint);

            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(size);

            // Example: with isBold the width is 2, so a rect from (0,0) to (100,50) becomes (2,2)
            // to (98,48) for the caller.
            rect.set(rect.left + size, rect.top + size,
                    rect.right - size, rect.bottom - size);
            canvas.drawRect(rect, paint);

        } else {
            float size2 = size;

            paint.setColor(Color.BLACK);
            paint.setStyle(Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{size2, size2}, 0));
            paint.setStrokeWidth(size2);

            canvas.drawLine(rect.left, rect.top,
                    rect.right, rect.top, paint);
            canvas.drawLine(rect.left, rect.bottom,
                    rect.right, rect.bottom, paint);
            canvas.drawLine(rect.left, rect.top,
                    rect.left, rect.bottom, paint);
            canvas.drawLine(rect.right, rect.top,
                    rect.right, rect.bottom, paint);
        }
    }

    /**
     * Draws a centered title line and returns the height it used, so the caller can advance its
     * top. With isCompanyFontLargePrint it uses zoom 1.3 and one row. Otherwise it uses zoom 2 and
     * getPageRowHeightBig, which is 75 px for 50 px rows.
     */
    public int drawTypeBill(Canvas canvas,
                            Rect pRect, String pText) {

        if (Setting.isCompanyFontLargePrint) {
            rectTextCenter(canvas, pRect, pText,
                    false, 1.3f, false, false);
            return pageRowHeight;
        } else {
            rectTextCenter(canvas, pRect, pText,
                    false, 2f, false, false);
            return getPageRowHeightBig();
        }
    }

    /**
     * Full centered-text helper. Text is drawn at the base size times textSizeZoom. isAutoNewLine
     * enables the shrink and two-line split for text that overflows, and isLine strikes a
     * horizontal line through the middle of the rect afterwards.
     */
    public void rectTextCenter(Canvas canvas, Rect rect,
                               String text, boolean isBorder, float textSizeZoom,
                               boolean isAutoNewLine, boolean isLine) {
        try {
            Paint paint = new Paint();

            if (isBorder) rectBorder(canvas, rect);

            paint.setTypeface(getPrintFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Align.CENTER);
            paint.setTextSize(getFontSize() * textSizeZoom);
            if (isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float y = rect.centerY() + (float) (bounds.height() * 0.4);

            Rect newRect = new Rect();
            paint.getTextBounds(text, 0, text.length(), newRect);
            // Overflow handling runs only when the caller asks for it. Without isAutoNewLine,
            // overflowing text is drawn at full size and may run past the rect.
            if (newRect.width() > rect.width() && isAutoNewLine) {

                int findIndex = -1;
                for (int i = text.length() / 3; i < text.length(); ++i) {
                    if (text.substring(i, i + 1).equals(" ")) {
                        findIndex = i;
                        break;
                    }
                }

                if (findIndex != -1) {
                    // The shrink factors here keep the zoom. Zoom 2 with a 15 px base gives
                    // 30/1.35, about 22.2 px, for the first attempt, and 30/1.2 = 25 px for text
                    // with no space.
                    float textSize = (float) ((double) getFontSize() * textSizeZoom / 1.35);
                    try {
                        paint.setTextSize(textSize);
                        paint.getTextBounds(text, 0, text.length(), newRect);
                        if (newRect.width() > rect.width()) {
                            int split = findIndex;

                            String str1 = text.substring(0, split);
                            String str2 = text.substring(split, text.length());

                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect1 = new Rect(rect);
                            newRect1.bottom = newRect1.bottom - (newRect1.height() / 2);
                            // The offset multiplies the already zoomed text height by the zoom
                            // again, then lifts the baseline by 1 px.
                            y = newRect1.centerY() + (float) (bounds.height() * 0.4 * textSizeZoom) - 1;
                            canvas.drawText(str1, newRect1.left + ((newRect1.right - newRect1.left) / 2), y, paint);

                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect2 = new Rect(rect);
                            newRect2.top = newRect2.top + (newRect2.height() / 2);
                            y = newRect2.centerY() + (float) (bounds.height() * 0.4 * textSizeZoom) - 1;
                            canvas.drawText(str2, newRect2.left + ((newRect2.right - newRect2.left) / 2), y, paint);
                        } else {
                            canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
                        }
                    } catch (Exception err) {
                        Global.addError("Acc151", err);
                        // An error here returns at once, so the strike line is not drawn.
                        return;
                    }

                } else {
                    float textSize = (float) ((double) getFontSize() * textSizeZoom / 1.2);
                    try {
                        paint.setTextSize(textSize);
                        canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
                    } catch (Exception err) {
                        Global.addError("Acc151", err);
                        return;
                    }

                }
            } else {
                canvas.drawText(text, rect.left + ((rect.right - rect.left) / 2), y, paint);
            }

            if (isLine) {// horizontal line through the middle of the rect
                float mid = rect.centerY();

                paint.setColor(Color.BLACK);
                paint.setStrokeWidth(2);
                paint.setStyle(Style.STROKE);

                // The strike line stops 5 px short of each side and is 2 px thick.
                int space = 5;
                Rect lineRect = new Rect(rect.left + space, (int) mid,
                        rect.right - space, (int) mid);
                canvas.drawLine(lineRect.left, lineRect.top,
                        lineRect.right, lineRect.bottom, paint);
            }

        } catch (Exception err) {
            Global.addError("Acc151", err);
        }
    }

    /**
     * Left-aligned overloads for plain, forced bold, auto new line or zoomed text. All of them
     * route to the full method below, with zoom 1 unless a zoom is given.
     */
    public void rectTextLeft(Canvas canvas, Rect rect,
                             String text, boolean isBorder) {
        rectTextLeft(canvas, rect,
                text, isBorder, false, false, 1);
    }

    public void rectTextLeftBold(Canvas canvas, Rect rect,
                                 String text, boolean isBorder) {
        rectTextLeft(canvas, rect,
                text, isBorder, true, false, 1);
    }

    public void rectTextLeft(Canvas canvas, Rect rect,
                             String text, boolean isBorder,
                             boolean isAutoNewLine) {
        rectTextLeft(canvas, rect,
                text, isBorder, false, isAutoNewLine, 1);
    }

    public void rectTextLeft(Canvas canvas, Rect rect,
                             String text, boolean isBorder,
                             double textSizeZoom) {
        rectTextLeft(canvas, rect,
                text, isBorder, false, false, textSizeZoom);
    }

    /**
     * Left-aligned text with an optional border. The bold argument is combined with the instance
     * isBold, so either one makes the text bold. The text size is the base times textSizeZoom, and
     * overflow handling applies only with isAutoNewLine.
     */
    public void rectTextLeft(Canvas canvas, Rect rect, String text,
                             boolean isBorder, boolean isBold,
                             boolean isAutoNewLine, double textSizeZoom) {
        try {
            Paint paint = new Paint();

            if (isBorder) rectBorder(canvas, rect);

            paint.setTypeface(getPrintFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Align.LEFT);
            if (isBold || this.isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

            float textSize = (float) (((double) getFontSize()) * textSizeZoom);
            paint.setTextSize(textSize);

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float y = rect.centerY() + (float) (bounds.height() * 0.4);

            Rect newRect = new Rect();
            paint.getTextBounds(text, 0, text.length(), newRect);
            if (newRect.width() > rect.width() && isAutoNewLine) {
                int findIndex = -1;
                for (int i = text.length() / 3; i < text.length(); ++i) {
                    if (text.substring(i, i + 1).equals(" ")) {
                        findIndex = i;
                        break;
                    }
                }

                if (findIndex != -1) {
                    // The shrunk sizes ignore textSizeZoom: they are the base divided by 1.35 or
                    // 1.2. A zoomed cell that overflows therefore drops below the base size.
                    textSize = (float) ((double) getFontSize() / 1.35);

                    try {
                        paint.setTextSize(textSize);
                        paint.getTextBounds(text, 0, text.length(), newRect);
                        if (newRect.width() > rect.width()) {
                            int split = findIndex;

                            String str1 = text.substring(0, split);
                            String str2 = text.substring(split, text.length());

                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect1 = new Rect(rect);
                            newRect1.bottom = newRect1.bottom - (newRect1.height() / 2);
                            y = newRect1.centerY() + (float) (bounds.height() * 0.4);
                            canvas.drawText(str1, newRect1.left, y, paint);

                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect2 = new Rect(rect);
                            newRect2.top = newRect2.top + (newRect2.height() / 2);
                            y = newRect2.centerY() + (float) (bounds.height() * 0.4);
                            canvas.drawText(str2, newRect2.left, y, paint);
                        } else {
                            canvas.drawText(text, rect.left, y, paint);
                        }
                    } catch (Exception err) {
                        Global.addError("Acc152", err);
                    }

                } else {
                    textSize = (float) ((double) getFontSize() / 1.2);
                    try {
                        paint.setTextSize(textSize);
                        canvas.drawText(text, rect.left, y, paint);
                    } catch (Exception err) {
                        Global.addError("Acc152", err);
                    }

                }
            } else {
                canvas.drawText(text, rect.left, y, paint);
            }

        } catch (Exception err) {
            Global.addError("Acc152", err);
        }
    }

    /**
     * Right-aligned overloads. rectTextRightBold also enlarges the text to zoom 1.2, whereas
     * rectTextLeftBold keeps zoom 1.
     */
    public void rectTextRight(Canvas canvas, Rect rect,
                              String text, boolean isBorder) {
        rectTextRight(canvas, rect,
                text, isBorder, false, false, 1);
    }

    public void rectTextRightBold(Canvas canvas, Rect rect,
                                  String text, boolean isBorder) {
        rectTextRight(canvas, rect,
                text, isBorder, true, false, 1.2);
    }

    public void rectTextRight(Canvas canvas, Rect rect,
                              String text, boolean isBorder,
                              boolean isAutoNewLine) {
        rectTextRight(canvas, rect,
                text, isBorder, false, isAutoNewLine, 1);
    }

    public void rectTextRight(Canvas canvas, Rect rect,
                              String text, boolean isBorder, float textSizeZoom) {
        rectTextRight(canvas, rect,
                text, isBorder, false, false, textSizeZoom);
    }

    /**
     * Right-aligned counterpart of the full rectTextLeft. It follows the same bold, zoom and
     * overflow rules, anchors every line at rect.right, and logs errors under its own code.
     */
    public void rectTextRight(Canvas canvas, Rect rect, String text,
                              boolean isBorder, boolean isBold, boolean isAutoNewLine,
                              double textSizeZoom) {
        try {
            Paint paint = new Paint();

            if (isBorder) rectBorder(canvas, rect);

            paint.setTypeface(getPrintFont());
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Align.RIGHT);

            float textSize = (float) (((double) getFontSize()) * textSizeZoom);
            paint.setTextSize(textSize);
            if (isBold || this.isBold)
                paint.setTypeface(Typeface.create(getPrintFont(), Typeface.BOLD));

            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float y = rect.centerY() + (float) (bounds.height() * 0.4);

            Rect newRect = new Rect();
            paint.getTextBounds(text, 0, text.length(), newRect);
            if (newRect.width() > rect.width() && isAutoNewLine) {
                int findIndex = -1;
                for (int i = text.length() / 3; i < text.length(); ++i) {
                    if (text.substring(i, i + 1).equals(" ")) {
                        findIndex = i;
                        break;
                    }
                }

                if (findIndex != -1) {
                    textSize = (float) ((double) getFontSize() / 1.35);

                    try {
                        paint.setTextSize(textSize);
                        paint.getTextBounds(text, 0, text.length(), newRect);
                        if (newRect.width() > rect.width()) {
                            int split = findIndex;

                            String str1 = text.substring(0, split);
                            String str2 = text.substring(split, text.length());

                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect1 = new Rect(rect);
                            newRect1.bottom = newRect1.bottom - (newRect1.height() / 2);
                            y = newRect1.centerY() + (float) (bounds.height() * 0.4);
                            canvas.drawText(str1, newRect1.right, y, paint);

                            bounds = new Rect();
                            paint.getTextBounds(text, 0, text.length(), bounds);
                            Rect newRect2 = new Rect(rect);
                            newRect2.top = newRect2.top + (newRect2.height() / 2);
                            y = newRect2.centerY() + (float) (bounds.height() * 0.4);
                            canvas.drawText(str2, newRect2.right, y, paint);
                        } else {
                            canvas.drawText(text, rect.right, y, paint);
                        }
                    } catch (Exception err) {
                        Global.addError("Acc153", err);
                    }

                } else {
                    textSize = (float) ((double) getFontSize() / 1.2);
                    try {
                        paint.setTextSize(textSize);
                        canvas.drawText(text, rect.right, y, paint);
                    } catch (Exception err) {
                        Global.addError("Acc153", err);
                    }

                }
            } else {
                canvas.drawText(text, rect.right, y, paint);
            }

        } catch (Exception err) {
            Global.addError("Acc153", err);
        }
    }

    /**
     * Text direction used for layout. It normally follows Setting.isUseRightLang. When
     * alternate-language names are printed and the printer language differs from the user
     * language, it is inverted, so a right-to-left user printing in a left-to-right language gets
     * left-to-right layout, and the reverse.
     */
    public boolean isUseRightLang() {
        if (isLatinName && Setting.indexLangUser != Setting.indexLangPrinter)
            return !Setting.isUseRightLang;
        else
            return Setting.isUseRightLang;
    }

    /**
     * Appends the end-of-receipt space and returns the new top. A4 mode prints nothing here.
     * Otherwise it steps down a quarter row, then draws footerPrint centered rows, where row i
     * holds i+1 carets. Example: footerPrint 3, 50 px rows and top 0 give 12, then 62, 112 and
     * 162. A nonzero printReportPage also draws the edge bar from 0 down to the returned top.
     */
    public int drawSpace(Canvas canvas, int top, int printReportPage) {

        if(isPrintBillA4) return top;

        try {

            top = top + (pageRowHeight / 4);

            for (int i = 0; i < footerPrint; ++i) {
                Rect newRect = new Rect(0, top,
                        canvas.getWidth(), top + pageRowHeight);

                String text = "";

                for (int r = 0; r <= i; ++r)
                    text = text + "^";

               rectTextCenter(canvas, newRect, text, false);

                top = top + pageRowHeight;
            }

            if (printReportPage != 0)
                drawLine(canvas, 0, top);

        } catch (Exception err) {
            Global.addError("Acc042", err);
        }
        return top;
    }

    /**
     * Height reserved for drawSpace: footerPrint rows (150 px for 3 rows of 50), or a single row
     * in A4 mode. It does not include the quarter-row lead that drawSpace adds first.
     */
    public int getSpaceHeight() {

        if(isPrintBillA4) return pageRowHeight;

        int height = 0;

        try {
            for (int i = 0; i < footerPrint; ++i)
                height = height + pageRowHeight;
        } catch (Exception err) {
            Global.addError("Acc042", err);
            return 0;
        }
        return height;
    }

    /**
     * Draws a solid vertical bar 1 px wide from topStart to topEnd along one page edge: the left
     * edge for right-to-left layout, the right edge otherwise. Nothing is drawn in A4 mode or when
     * pageWidth is 500 or 570, and 500 is the default width.
     */
    public void drawLine(Canvas canvas, int topStart, int topEnd) {

        try {

            if(isPrintBillA4) return;

            if (pageWidth == 500 || pageWidth == 570) return;

            Paint paint = new Paint();

            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(getBorder());

            Rect newRect;
            if (isUseRightLang())
                newRect = new Rect(0, topStart, 1, topEnd);
            else
                newRect = new Rect(canvas.getWidth() - 1, topStart, canvas.getWidth(), topEnd);

            canvas.drawRect(newRect, paint);

        } catch (Exception err) {
            Global.addError("Acc168", err);
        }
    }

    /**
     * Page height with a fixed slack of 50 rows plus one row per data row. Example: 50 px rows and
     * 20 data rows give 2500 + 1000 = 3500.
     */
    public void setPageHeight(int rowCount) {

        pageHeight = 50 * pageRowHeight + (rowCount * pageRowHeight);
    }

    /**
     * Draws the logo and the company and branch text at the top of the page and returns the top
     * below them. A4 mode adds a lead row first.
     */
    public int drawHeading(Canvas canvas, int top) {
        try {

            if(isPrintBillA4)
                top += pageRowHeight;

            // In A4 mode, when the company GUID differs from the fixed constant and both a company
            // name and company information exist, the logo and the text sit side by side in the
            // two halves of the page. The lower of the two column bottoms is returned, so nothing
            // drawn next overlaps.
            if (isPrintBillA4 &&
                    !Setting.companyGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    !Setting.companyName.trim().equals("") && !Setting.companyInformation.trim().equals("")) {

                int wid = canvas.getWidth() / 2;
                int top1, top2;

                // Right-to-left layout puts the logo in the left half and the text in the right
                // half, where drawInformationTop right-aligns it because left is not 0.
                // Left-to-right layout swaps the halves.
                if (isUseRightLang()) {
                    top1 = drawLogo(canvas, top, wid, 0, false);
                    top2 = drawInformationTop(canvas, top, wid, wid, false);
                } else {
                    top1 = drawInformationTop(canvas, top, wid, 0, false);
                    top2 = drawLogo(canvas, top, wid, wid, false);
                }

                return (top1 > top2) ? top1 : top2;
            } else {
                // Otherwise the logo and the text are stacked, both centered across the full
                // width.
                int wid = canvas.getWidth();

                top = drawLogo(canvas, top, wid, 0, true);
                top = drawInformationTop(canvas, top, wid, 0, true);

                return top;
            }
        } catch (Exception err) {
            Global.addError("Acc099", err);
            return top;
        }
    }

    /**
     * Draws the branch logo, falling back to the company logo, and returns top moved down by its
     * height. top comes back unchanged when logo printing is off, when both the company GUID and
     * the default branch equal the fixed constant, when no image is found, or on error.
     */
    private int drawLogo(Canvas canvas,
                         int top, int wid, int left, boolean isCenter) {

        try {

            if (!Setting.isLogoPrint)
                return top;

            if (Setting.companyGUID.equals("00000000-0000-0000-0000-000000000000") &&
                    Setting.branchDef.equals("00000000-0000-0000-0000-000000000000"))
                return top;

            Bitmap Bmp = null;
            if (!Setting.branchDef.equals("00000000-0000-0000-0000-000000000000"))
                Bmp = ArbDbSdcard.loadImageSystem(Setting.branchDef);
            if (Bmp == null) {
                Bmp = ArbDbSdcard.loadImageSystem(Setting.companyGUID);
            }

            if (Bmp != null) {

                // The logo is 3 rows tall, or 4 with isLogoBig, and twice as wide as it is tall,
                // capped at the column width. Example: 50 px rows give a 150 x 300 logo.
                int hei = pageRowHeight * 3;
                if (Setting.isLogoBig)
                    hei = pageRowHeight * 4;

                int wid1 = (hei * 2);
                if (wid <= wid1)
                    wid1 = wid;

                // Horizontal placement: centered in the column when isCenter. Otherwise a nonzero
                // left marks the right-hand column, where the logo is pushed to the column's right
                // edge, and a left of 0 keeps it at the left edge. Example: centering a 300 px
                // logo in a 500 px column gives left 100.
                if (isCenter) {
                    left = left + ((wid - wid1) / 2);
                } else if (left != 0) {
                    left = left + (wid - wid1);
                }

                canvas.drawBitmap(Bmp, null,
                        new Rect(left, top, left + wid1, top + hei),
                        null);

                // top advances by the same 3 or 4 rows used for the height, and only when a bitmap
                // was drawn.
                if (Setting.isLogoBig)
                    top = top + (pageRowHeight * 4);
                else
                    top = top + (pageRowHeight * 3);
            }

        } catch (Exception err) {
            Global.addError("Acc099", err);
        }


        return top;
    }

    /**
     * One and a half rows, truncated; used for large title lines.
     */
    public int getPageRowHeightBig() {
        return ((int) ((double) pageRowHeight * 1.5));
    }

    /**
     * Draws the company name, then the company information, then the branch information, one row
     * per line, and returns the top below them. When centered, the name is enlarged. Otherwise it
     * is aligned to the column side: left for a column at 0, right for any other.
     */
    private int drawInformationTop(Canvas canvas,
                                   int top, int wid, int left, boolean isCente) {
        try {

            if (!Setting.companyName.equals("")) {

                Rect newRect = new Rect(left, top, left + wid, top + pageRowHeight);
                if (isCente) {
                    // Centered name size: zoom 2 with a 1.5-row step when isCompanyFontLargePrint
                    // is set, else zoom 1.3 with a one-row step. The drawing rect stays one row
                    // tall either way.
                    if (Setting.isCompanyFontLargePrint) {
                        rectTextCenter(canvas, newRect, Setting.companyName,
                                false, 2f, false, false);
                        top += getPageRowHeightBig();
                    } else {
                        rectTextCenter(canvas, newRect, Setting.companyName,
                                false, 1.3f, false, false);
                        top += pageRowHeight;
                    }
                } else {
                    if (left == 0)
                        rectTextLeft(canvas, newRect, Setting.companyName, false);
                    else
                        rectTextRight(canvas, newRect, Setting.companyName, false);
                    top += pageRowHeight;
                }
            }

            String companyInfo = Setting.companyInformation;
            if (!companyInfo.equals(""))
                top = printInfoText(canvas, companyInfo, top, wid, left, isCente);

            companyInfo = Setting.branchInformation;
            // Branch text loaded by reloadInfoBranchs overrides Setting.branchInformation when
            // present. setBigSize or reloadInfoBranchs must therefore run before this for the
            // branch's own contact lines to appear.
            if (!GeneralPrint.branchsInfo.CompanyInfo.equals(""))
                companyInfo = GeneralPrint.branchsInfo.CompanyInfo;

            if (!companyInfo.equals(""))
                top = printInfoText(canvas, companyInfo, top, wid, left, isCente);

        } catch (Exception err) {
            Global.addError("Acc908", err);
        }

        return top;
    }

    /**
     * Prints multi-line text one row per line and returns the new top. Lines are split on
     * codeLine, and empty lines are skipped without using a row. Example: "A", a blank line and
     * "B" print two rows and advance top by twice pageRowHeight. Alignment follows the same
     * center, left or right rule as the company name.
     */
    public int printInfoText(Canvas canvas, String infoText,
                             int top, int wid, int left, boolean isCente) {

        String str = infoText;
        while (str.indexOf(codeLine) >= 0) {
            int findIndex = str.indexOf(codeLine);
            String textToPrint = str.substring(0, findIndex);
            // Skips one character past the separator, which matches codeLine's length of one.
            str = str.substring(findIndex + 1, str.length());

            if (!textToPrint.equals("")) {

                Rect newRect = new Rect(left, top, left + wid, top + pageRowHeight);

                if (isCente) {
                    rectTextCenter(canvas, newRect, textToPrint, false);
                } else {

                    if (left == 0)
                        rectTextLeft(canvas, newRect, textToPrint, false);
                    else
                        rectTextRight(canvas, newRect, textToPrint, false);
                }

                top += pageRowHeight;
            }

        }

        // The text after the last separator, or the whole text if there was none, is printed as
        // the final row.
        if (!str.equals("")) {

            String textToPrint = str;
            Rect newRect = new Rect(left, top, left + wid, top + pageRowHeight);
            if (isCente) {
                rectTextCenter(canvas, newRect, textToPrint, false);
            } else {
                if (left == 0)
                    rectTextLeft(canvas, newRect, textToPrint, false);
                else
                    rectTextRight(canvas, newRect, textToPrint, false);
            }
            top += pageRowHeight;

        }

        return top;
    }

    /**
     * Produces the final printable bitmap from the tall drawing surface. A null input returns
     * null, and any error returns the input bitmap uncropped.
     */
    public Bitmap getPrintFinal(Bitmap bmp, int pPosBottomBarcode, int holdBottomA4, int holdTopA4) {

        Bitmap resultBitmap;


        if (bmp == null) return null;

        try {

            // A4 path when the content ends above 1634 px. A fresh white page 1684 px tall is
            // built and the part above holdTopA4 is copied in place. The block between holdTopA4
            // and holdBottomA4 is then moved down so its bottom lands 50 px above the page bottom,
            // at 1634. Example: holdTopA4 600 and holdBottomA4 900 give a 300 px block drawn from
            // 1334 to 1634. A4 content ending at 1634 or lower falls through to the crop below.
            if (isPrintBillA4 && holdBottomA4 < 1634) {

                resultBitmap = Bitmap.createBitmap(pageWidth, 1684, Bitmap.Config.ARGB_8888);
                Canvas canvasResult = new Canvas(resultBitmap);

                int color = 0xFFFFFFFF;
                canvasResult.drawColor(color);

                Rect srcRect, distRect;

                srcRect = new Rect(0, 0, bmp.getWidth(), holdTopA4);//Top Part
                canvasResult.drawBitmap(bmp, srcRect, srcRect, null);

                //*** BottomPart
                int footerHeight = holdBottomA4 - holdTopA4;

                int footerTop = resultBitmap.getHeight() - (footerHeight + 50);

                srcRect = new Rect(0, holdTopA4, canvasResult.getWidth(), holdBottomA4);
                distRect = new Rect(0, footerTop, bmp.getWidth(), footerTop + footerHeight);
                canvasResult.drawBitmap(bmp, srcRect, distRect, null);

            } else {

                // Otherwise the result is a crop of the top pPosBottomBarcode pixels at full
                // width. A height of 0 or larger than the source makes createBitmap throw, and the
                // catch below then returns the source bitmap.
                resultBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), pPosBottomBarcode);
            }
            return resultBitmap;

        } catch (Exception err) {
            Global.addError("Acc909", err);
            return bmp;
        }

    }

}
