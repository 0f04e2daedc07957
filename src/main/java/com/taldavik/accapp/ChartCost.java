/*
 * onCreate inflates the layout and runs loadChart to fill chartNodes. It then hands that array to
 * a tree adapter whose row callback calls openNode, which starts the cost card with the row's
 * GUID. loadChart reads every Cost row into nodes, then flattenChildren places them depth-first
 * into chartNodes. Top-level rows get level 0 and each child is one level deeper.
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
 * Chart of all cost rows, ordered by code, with children listed right after their parent. A
 * second tap on a row opens its card.
 */
public class ChartCost extends ArbDbStyleActivity {

	public final class CostNode
	{
		public String guid;
		public String code;
		public String name;
		public String parentGuid;
	}

	public CostNode[] nodes;
	public ArbDbClass.TTreeNode[] chartNodes;
	public int lastIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.chart_cost);
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);
			((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new close_click());
			// Must run before the adapter is built, since the adapter receives the chartNodes
			// array filled here.
			loadChart();
			ArbDbTreeAdapter adapter = new ArbDbTreeAdapter(this, chartNodes, (ListView) findViewById(R.id.listChart));
			adapter.setOnSetRow(new ArbDbTreeAdapter.OnSetRow() {
				public void onSetRow(ArbDbClass.TTreeNode chartNode) {
					openNode(chartNode);
				}
			});
			((ListView) findViewById(R.id.listChart)).setAdapter(adapter);
		} catch (Exception ex) {
			Global.addError("Acc770", ex);
		}
	}

	public void openNode(ArbDbClass.TTreeNode chartNode)
	{
		// chartNode is read without a null check.
		Intent intent = new Intent(ChartCost.this, CardCost.class);

		String sGUID = chartNode.guid;

		intent.putExtra("GUID", sGUID);
		startActivity(intent);
	}

	public void loadChart()
	{
		lastIndex = -1;

		TextView text = (TextView) findViewById(R.id.textTitle);
		text.setText(Global.getLang(R.string.chart_cost));


		String sql = " select GUID, Code, " + Global.getFieldName() + " as Name, ParentGUID from Cost "
				+ " order by Code ";

		try
		{
			ArbDbCursor cur = Global.con().rawQuery(sql);

			// chartNodes has one slot per row. Rows whose parents never lead back to the root are
			// not placed, so slots past lastIndex stay null.
			nodes = new CostNode[cur.getCountRow()];
			chartNodes = new ArbDbClass.TTreeNode[cur.getCountRow()];

			int i = -1;
			try
			{
				cur.moveToFirst();
				while (!cur.isAfterLast())
				{
					i++;
					nodes[i] = new CostNode();
					nodes[i].guid = cur.getGuid("GUID");
					nodes[i].code = cur.getStr("Code");
					nodes[i].name = cur.getStr("Name");
					nodes[i].parentGuid = cur.getGuid("ParentGUID");

					cur.moveToNext();
				}
			}
			finally
			{
				// The cursor is closed even when reading stops on an error. The outer catch then
				// logs it, and flattening still runs on what was read.
				cur.close();
			}
		}
		catch (Exception ex)
		{
			Global.addError("Acc771", ex);
		}

		// Depth -1 makes top-level rows level 0.
		flattenChildren(-1, "00000000-0000-0000-0000-000000000000");
	}

	// Appends the children of parentGuid depth-first into the chart nodes
	public void flattenChildren(int depth, String parentGuid)
	{
		try
		{
			// Children are visited in Code order because nodes keeps the query's ordering.
			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i].parentGuid.equals(parentGuid))
				{
					lastIndex++;

					chartNodes[lastIndex] = new ArbDbClass.TTreeNode();

					chartNodes[lastIndex].guid = nodes[i].guid;
					chartNodes[lastIndex].code = nodes[i].code;
					chartNodes[lastIndex].name = nodes[i].name;
					chartNodes[lastIndex].level = depth + 1;
					// A cost node is marked as having children only when some row names it as parent.
					chartNodes[lastIndex].isParent = hasChildren(nodes[i].guid);

					flattenChildren(depth + 1, nodes[i].guid);
				}
			}
		}
		catch (Exception ex)
		{
			Global.addError("Acc553", ex);
		}
	}

	/**
	 * Null slots are skipped, so a partly filled nodes array is scanned without error here.
	 */
	private boolean hasChildren(String guid)
	{
		for (int j = 0; j < nodes.length; j++)
		{
			if (nodes[j] != null && guid.equals(nodes[j].parentGuid))
				return true;
		}
		return false;
	}
}
