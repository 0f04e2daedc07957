/*
 * Loads every Parts row once into parallel arrays, then builds a flat, depth-first list of tree
 * nodes, each with its indentation level, for a tree adapter on a ListView. loadChart has to run
 * before the adapter is created, because the adapter is given chartNodes. Tapping a node starts
 * CardParts with the node's GUID as the "GUID" extra.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTreeAdapter;
import com.dalvevex.arbsqlserver.ArbDbCursor;

/**
 * Tree of the Parts rows by ParentGUID, ordered by code. A second tap on a row opens its card.
 */
public class ChartParts extends ArbDbStyleActivity {

    /**
     * Parallel arrays indexed by cursor row; chartNodes holds the same rows in tree order.
     */
    public String[] guids, codes, names, parents;
    public ArbDbClass.TTreeNode[] chartNodes;
    /**
     * Index of the last filled slot of chartNodes while addChildren runs; -1 means none yet.
     */
    public int lastIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.chart_cost);
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new close_click());
            ((TextView) findViewById(R.id.textTitle)).setText(Global.getLang(R.string.chart_parts));
            loadChart();
            ListView list = (ListView) findViewById(R.id.listChart);
            ArbDbTreeAdapter adapter = new ArbDbTreeAdapter(this, chartNodes, list);
            adapter.setOnSetRow(new ArbDbTreeAdapter.OnSetRow() {
                public void onSetRow(ArbDbClass.TTreeNode node) {
                    Intent intent = new Intent(ChartParts.this, CardParts.class);
                    intent.putExtra("GUID", node.guid);
                    startActivity(intent);
                }
            });
            list.setAdapter(adapter);
        } catch (Exception ex) {
            Global.addError("Acc772", ex);
        }
    }

    public void loadChart() throws Exception {
        // Name takes the column given by Global.getFieldName. Ordering by Code puts siblings in
        // code order, because addChildren scans the arrays in this order.
        ArbDbCursor cur = Global.con().rawQuery(" select GUID, Code, " + Global.getFieldName()
                + " as Name, ParentGUID from Parts order by Code ");
        try {
            int n = cur.getCountRow();
            guids = new String[n];
            codes = new String[n];
            names = new String[n];
            parents = new String[n];
            chartNodes = new ArbDbClass.TTreeNode[n];
            cur.moveToFirst();
            for (int i = 0; !cur.isAfterLast(); i++) {
                guids[i] = cur.getGuid("GUID");
                codes[i] = cur.getStr("Code");
                names[i] = cur.getStr("Name");
                parents[i] = cur.getGuid("ParentGUID");
                cur.moveToNext();
            }
        } finally {
            cur.close();
        }
        lastIndex = -1;
        // Top-level rows are those whose ParentGUID is the zero GUID. lastIndex is reset so that a
        // reload fills again from slot 0.
        addChildren(0, ArbDbClass.guidZero);
    }

    // Appends the children of parentGuid depth-first; a node is a parent when rows follow it.
    public void addChildren(int level, String parentGuid) {
        for (int i = 0; i < guids.length; i++) {
            // Every call scans the whole array, so the build makes one full pass for each node
            // added, plus one for the root.
            if (parents[i].equals(parentGuid)) {
                int k = ++lastIndex;
                chartNodes[k] = new ArbDbClass.TTreeNode();
                chartNodes[k].guid = guids[i];
                chartNodes[k].code = codes[i];
                chartNodes[k].name = names[i];
                chartNodes[k].level = level;
                // Children fill the slots right after k, so lastIndex has moved past k only if
                // some were added. Example: A in slot 0 with child B in slot 1 leaves lastIndex at
                // 1 > 0, so A is a parent; B's own call adds nothing, so B is not.
                addChildren(level + 1, guids[i]);
                chartNodes[k].isParent = lastIndex > k;
            }
        }
    }
}
