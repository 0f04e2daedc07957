/*
 * Builds the accounts tree screen. loadChart reads the visible accounts, ordered by code, into
 * nodes. flattenChildren lays them out depth-first into flatNodes with a depth for each row, and
 * the result is copied into chartNodes with levels counted from 0. Opening a node starts the
 * account card with its GUID. lastIndex is the shared write position for the flattening and also
 * gives the number of placed rows.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppContext;
import acc.db.arbdatabase.BaseChartActivity;

import android.content.Intent;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;

import com.taldavik.account.R;

public class ChartAccounts extends BaseChartActivity {

	public final class AccountNode
	{
		public String guid;
		public String code;
		public String name;
		public String parentGuid;
	}

	public final class FlatAccountNode 
	{
		public String guid = "00000000-0000-0000-0000-000000000000";
		public String code = "";
		public String name = "";
		public boolean hasChildren = false;
		public int depth = 0;
	}


	public AccountNode[] nodes;
	public FlatAccountNode[] flatNodes;
	/**
	 * Index of the last filled flatNodes slot; -1 means nothing has been placed yet.
	 */
	public int lastIndex = -1;
	 
	@Override
	public final void openNode(acc.db.arbdatabase.ChartNode chartNode) 
	{
		if (chartNode == null)
			return;
		
		try
		{
			Intent intent;

			intent = new Intent(ChartAccounts.this, CardAccounts.class);

			String sGUID = chartNode.guid;

			intent.putExtra("GUID", sGUID);
			startActivity(intent);
		}
		catch (Exception ex) 
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc553", ex);
		}
	}

	@Override
	public final void loadChart() 
	{
		// Reset here because flattenChildren appends after the current value.
		lastIndex = -1;

		TextView text = (TextView) findViewById(R.id.textTitle);
		text.setText(AppContext.getResString(R.string.chart_accounts));

		
		String sql = " select GUID, Code, " + AppContext.getNameColumn() + " as Name, ParentGUID from Accounts "
				+ " where IsView = 1 "
				+ " order by Code ";

		ArbDbCursor cur = null;
		try
		{
			cur = AppContext.getReadDatabase().rawQuery(sql);  

			// Both arrays are sized to the row count, but only rows whose parent chain reaches a
			// top-level account are placed in flatNodes.
			nodes = new AccountNode[cur.getCountRow()]; 
			flatNodes = new FlatAccountNode[cur.getCountRow()];

			int i = -1;
			cur.moveToFirst();
			while (!cur.isAfterLast())
			{
				i++;
				nodes[i] = new AccountNode();
				nodes[i].guid = cur.getGuid("GUID"); 
				nodes[i].code = cur.getStr("Code");
				nodes[i].name = cur.getStr("Name");
				nodes[i].parentGuid = cur.getGuid("ParentGUID");

				cur.moveToNext();
			}
		}
		catch (Exception ex) 
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc486", ex);
		}
		finally
		{
			try
			{
				if (cur != null)
					cur.close();
			}
			catch (Exception ex) 
			{
				arb.mhm.arbstandard.ArbGlobal.addError("Acc486", ex);
			}
		}

		// Starts from rows whose ParentGUID is the all-zero GUID, which get depth 1.
		flattenChildren(0, "00000000-0000-0000-0000-000000000000");
		
		try
		{
			// If the query failed or no row hangs from the root, chartNodes keeps its previous
			// contents.
			if (lastIndex == -1)
				return;
			
			chartNodes = new acc.db.arbdatabase.ChartNode[lastIndex + 1];
			
			// Copy each top-level node followed by its descendants up to the next top-level node
			int j = -1;
			for (int i = 0; i < chartNodes.length; i++)
			{
				if (flatNodes[i].depth == 1)
				{
					j++;
					chartNodes[j] = new acc.db.arbdatabase.ChartNode();
					
					chartNodes[j].guid = flatNodes[i].guid;
					chartNodes[j].level = flatNodes[i].depth - 1;
					chartNodes[j].code = flatNodes[i].code;
					chartNodes[j].name = flatNodes[i].name;
					chartNodes[j].hasChildren = flatNodes[i].hasChildren;
					
					// Example with flat depths 1,2,3,1,2. When i=0 it copies rows 0, 1 and 2, and
					// the flag drops at row 3. When i=3 it copies rows 3 and 4. The output keeps
					// the flat order, with levels 0,1,2,0,1.
					boolean hasDepth1 = true;
					for (int j1 = i + 1; j1 < chartNodes.length; j1++)
					{
						if (hasDepth1 && flatNodes[j1].depth == 1)
						{
							hasDepth1 = false;
						}
						else if (hasDepth1)
						{
							j++;
							chartNodes[j] = new acc.db.arbdatabase.ChartNode();
							
							chartNodes[j].guid = flatNodes[j1].guid;
							chartNodes[j].level = flatNodes[j1].depth - 1;
							chartNodes[j].code = flatNodes[j1].code;
							chartNodes[j].name = flatNodes[j1].name;
							chartNodes[j].hasChildren = flatNodes[j1].hasChildren;
						}
					}
						
				}
			}
		}
		catch (Exception ex) 
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc484", ex);
		}
	}

	// Appends the children of parentGuid depth-first; returns whether any child was found
	public final boolean flattenChildren(int depth, String parentGuid) 
	{
		try
		{
			boolean hasChild = false;
			for (int i = 0; i < nodes.length; i++)
			{
				// Each call scans every node, so children come out in Code order and the whole
				// pass is quadratic in the number of rows.
				if (nodes[i].parentGuid.equals(parentGuid))
				{ 
					// The slot is reserved before recursing, so a parent always comes before its
					// subtree.
					lastIndex++;
					int index = lastIndex;

					flatNodes[index] = new FlatAccountNode();
					
					flatNodes[index].guid = nodes[i].guid;
					flatNodes[index].code = nodes[i].code;
					flatNodes[index].name = nodes[i].name;
					flatNodes[index].depth = depth + 1;

					if (flattenChildren(depth + 1, nodes[i].guid))
					{
						flatNodes[index].hasChildren = true;
					}
					hasChild = true;
				}
			}
			return hasChild;
		}
		catch (Exception ex) 
		{
			arb.mhm.arbstandard.ArbGlobal.addError("Acc552", ex);
		}
		// After a logged error the caller sees no children.
		return false;
	}
}
