package acc.app.accapp;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseChartActivity;

import android.content.Intent;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;

import com.taldavik.account.R;

/**
 * Chart of all cost rows, ordered by code, with children listed right after their parent.
 */
public class ChartCost extends BaseChartActivity { 
	
	public final class CostNode 
	{ 
		public String guid; 
		public String code; 
		public String name; 
		public String parentGuid; 
	} 
 
	public CostNode[] nodes; 
	public int lastIndex = -1; 
	 
	@Override
	public final void openNode(acc.db.arbdatabase.ChartNode chartNode) 
	{
		// chartNode is read without a null check, unlike ChartAccounts.
		Intent intent = new Intent(ChartCost.this, CardCost.class);

		String sGUID = chartNode.guid;

		intent.putExtra("GUID", sGUID);
		startActivity(intent);
	} 

	@Override
	public final void loadChart() 
	{
		lastIndex = -1;

		TextView text = (TextView) findViewById(R.id.textTitle);
		text.setText(AppContext.getResString(R.string.chart_cost));

		
		String sql = " select GUID, Code, " + AppContext.getNameColumn() + " as Name, ParentGUID from Cost "
				+ " order by Code ";

		try
		{
			ArbDbCursor cur = AppContext.getReadDatabase().rawQuery(sql);  

			nodes = new CostNode[cur.getCountRow()]; 
			// chartNodes has one slot per row read. Only the rows reached from the starting parent
			// key are filled, up to lastIndex.
			chartNodes = new acc.db.arbdatabase.ChartNode[cur.getCountRow()]; 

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
				// The cursor is closed even when reading a row throws. The error is then logged
				// and flattening still runs on the nodes read.
				cur.close();
			}
		}
		catch (Exception ex) 
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc771", ex);
		}

		// Starting at depth -1 gives top-level rows level 0.
		flattenChildren(-1, "00000000-0000-0000-0000-000000000000");
	}

	// Appends the children of parentGuid depth-first into the chart nodes
	public final void flattenChildren(int depth, String parentGuid) 
	{
		try
		{
			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i].parentGuid.equals(parentGuid))
				{ 
					lastIndex++;

					chartNodes[lastIndex] = new acc.db.arbdatabase.ChartNode();

					chartNodes[lastIndex].guid = nodes[i].guid;
					chartNodes[lastIndex].code = nodes[i].code;
					chartNodes[lastIndex].name = nodes[i].name;
					chartNodes[lastIndex].level = depth + 1;
					// Every cost node is marked as having children, whether or not any exist.
					chartNodes[lastIndex].hasChildren = true;

					flattenChildren(depth + 1, nodes[i].guid);
				}
			}
		}
		catch (Exception ex) 
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc553", ex);
		}
	}
}
