package com.taldavik.accapp;

/**
 * Movement of one material: the daily movement report with the material put in its field (extra
 * "GUID" from the material field's menu, or "MaterialGUID" from a preview row) and the in and out
 * quantities shown.
 */
public class ArticleMovementReport extends DailyMovementReport {

    @Override
    public int getTitleID() {
        return R.string.article_movement_report;
    }

    @Override
    public int getLayoutID() {
        optionSaveGUID = "article_movement_report";
        return R.layout.daily_movement_report;
    }

    @Override
    public void setEndHistory() {
        if (!cardHoldGUID.equals("00000000-0000-0000-0000-000000000000"))
            materialHoldGUID = cardHoldGUID;
        super.setEndHistory();
    }

    @Override
    public void reloadColumn() {
        super.reloadColumn();
        getColumn("QtyIn").isView = true;
        getColumn("QtyOut").isView = true;
    }
}
