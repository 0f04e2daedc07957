package com.taldavik.accapp;

import android.graphics.Color;

/**
 * Record usage status: a row that belongs to a POS bill, POS bond, bill or bond shows it as
 * "pattern: number" and opens it; deletions are drawn red.
 */
public class RecordUsageStatusPreview extends ReportPreview {

    @Override
    public void endReloadAdapter(PreviewAdapter adapter) {
        super.endReloadAdapter(adapter);
        try {
            String zero = "00000000-0000-0000-0000-000000000000";
            for (int x = 0; x < adapter.Row[0].length; x++) {
                // PosGUID, PosBondsGUID, BillGUID, BondsGUID with their name and number columns
                for (int i = 0; i < 4; i++) {
                    String guid = adapter.Row[19 + i][x];
                    if (guid.equals(zero) || guid.equals("")) continue;
                    adapter.Row[0][x] = adapter.Row[12 + i * 2][x] + ": " + adapter.Row[11 + i * 2][x];
                    if (i == 0) adapter.sourcePreview[x].posGUID = guid;
                    else if (i == 1) adapter.sourcePreview[x].posBondGUID = guid;
                    else if (i == 2) adapter.sourcePreview[x].billGUID = guid;
                    else adapter.sourcePreview[x].bondGUID = guid;
                    break;
                }
                if (adapter.Row[10][x].equals("2")) adapter.color[x] = Color.RED;
            }
        } catch (Exception ex) {
            Global.addError("Acc138", ex);
        }
    }
}
