/*
 * Builds and edits the row list for one account's fund movement screen. The constructor loads the
 * entries that touch the account on the given date, or from that date on. It lays out a
 * previous-balance row, then one row per line posted to another account, then any new rows from
 * the caller, all in the shared rows array with rowCount. getView draws those rows and the click
 * listeners select, edit or mark them for deletion in the inherited delete list. saveDetails later
 * reads the same rows and marks and writes each changed row back as a two-line entry.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbAccountNew;
import com.dalvevex.arbdatabase.ArbDbClass;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbsqlserver.ArbDbCursor;
import com.dalvevex.arbsqlserver.ArbDbStatement;

public class MovementFundAdapter extends DetailsBondsAdapter {

	/**
	 * Owning screen: used for resources, the layout inflater and total reloads.
	 */
	private MovementFund act;
	/**
	 * Date string used both to filter entries in the loading queries and as the date of entries
	 * created by saveDetails.
	 */
	private String dateBox;
	/**
	 * Fixed capacity of both the rows array and the per-entry data array.
	 */
	private final int maxRows = 5000;
	/**
	 * Account whose movement is listed; every saved entry pairs a row's account against this one.
	 */
	private String accountGUID;

	public int getCountRow() {
		return rowCount;
	}

	/**
	 * Sums every row up to rowCount, so the previous-balance row is included in the total.
	 */
	public double getTotalDebit() {
		double val = 0;
		int i = 0;
		try {
			for (i = 0; i < rowCount; i++)
				val += rows[i].debit;
		} catch (Exception err) {
			Global.addError("Acc006", err);
		}
		return val;
	}

	public double getTotalCredit() {
		double val = 0;
		int i = 0;
		try {
			for (i = 0; i < rowCount; i++)
				val += rows[i].credit;
		} catch (Exception err) {
			Global.addError("Acc012", err);
		}
		return val;
	}

	/**
	 * Row count returned as a double, including the previous-balance row.
	 */
	public double getTotalRows() {
		return (double) rowCount;
	}

	public MovementFundAdapter(MovementFund act1, ListView list1,
			ArbDbClass.TAdapterBonds[] rows1, int rowCount1, String accountGUID1,
			String dateBox1, boolean isStartEntry, boolean isBigDate, boolean isFieldCost1,
			boolean isCostAccBoth1) {
		int x, z, countItem;
		StringBuilder query = null;
		TData[] data = null;
		ArbDbCursor cursor1 = null;
		ArbDbCursor cursor2 = null;
		double val;

		// Any exception during loading is logged under one code, and the click listener below is
		// still attached.
		try {

			// init & set color
			if (isStartEntry) {
				// Selection and delete marks are reset only when starting fresh; on other reloads
				// they survive so marked rows stay marked.
				selectRow = -1;
				clearDeleteDetails();
			}

			isFieldCost = isFieldCost1;
			isCostAccBoth = isCostAccBoth1;
			accountGUID = accountGUID1;
			dateBox = dateBox1;
			list = list1;
			act = act1;
			this.act1 = act1;
			rowColor1 = act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = act.getResources().getColor(R.color.arb_db_select_row);
			rows = new ArbDbClass.TAdapterBonds[maxRows];

			data = new TData[maxRows];

			try {
				// Groups this account's lines by entry, so Num is how many lines of each entry
				// post to this account.
				query = new StringBuilder(
						" select  " + " EntryBonds.GUID," + " EntryBonds.Number,"
								+ " count(*) as Num " + " from EntryBonds " + " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
								+ " where AccountGUID = '" + accountGUID + "' "
								+ " and (EntryBonds.IsRecycleBin = 0) ");
				// isBigDate widens the filter from one exact date to that date and everything
				// after it.
				if (isBigDate)
					query.append(" and EntryBonds.Date >= '" + dateBox + "'");
				else
					query.append(" and EntryBonds.Date = '" + dateBox + "'");
				query.append(" group by EntryBonds.GUID, EntryBonds.Number order by EntryBonds.Number ");

				cursor1 = Global.con().rawQuery(query.toString());
				cursor1.moveToFirst();
				x = -1;
				while (!cursor1.isAfterLast()) {
					x++;
					data[x] = new TData();
					data[x].guid = cursor1.getGuid("GUID");
					data[x].countAccount = cursor1.getInt("Num");

					query.setLength(0);
					// Counts the lines of the same entry that post to any other account; used
					// below to decide whether a row stays editable.
					query.append(" AccountGUID <> '" + accountGUID + "' " +
							" and ParentGUID = '" + data[x].guid + "' ");
					data[x].countContra = Global.con().getCount("EntryBondsItems", query.toString());

					cursor1.moveToNext();
				}

				// end
				data[x + 1] = null;
			} finally {
				if (cursor1 != null)
					cursor1.close();
				cursor1 = null;
			}

			// previous balance
			try {

				query.setLength(0);
				// An aggregate without group by returns a single row, so z is normally 0 after
				// this block and the balance row is row 1.
				query.append(" select  sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Amount "
						+ " from EntryBonds "
						+ " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID "
						+ " where AccountGUID = '" + accountGUID + "' "
						+ " and (EntryBonds.IsRecycleBin = 0) " + " and EntryBonds.Date < '"
						+ dateBox + "' ");
				cursor1 = Global.con().rawQuery(query.toString());
				cursor1.moveToFirst();

				z = -1;
				if (!cursor1.isAfterLast()) {
					val = cursor1.getDouble("Amount");
					z = 0;
					// The balance is shown from the opposite side: a sum of -250 (credits
					// exceeding debits before the date) becomes debit 250, and a sum of 300
					// becomes credit 300.
					if (val < 0) {
						val = val * -1;
						rows[z] = new ArbDbClass.TAdapterBonds();
						rows[z].Number = z + 1;
						rows[z].entryGUID = "00000000-0000-0000-0000-000000000000";
						rows[z].itemGUID = "00000000-0000-0000-0000-000000000000";
						rows[z].accGUID = "00000000-0000-0000-0000-000000000000";
						rows[z].accName = Global
								.getLang(R.string.previous_balance);
						rows[z].debit = val;
						rows[z].credit = 0;
						rows[z].isModified = false;
					} else {
						rows[z] = new ArbDbClass.TAdapterBonds();
						rows[z].Number = z + 1;
						rows[z].entryGUID = "00000000-0000-0000-0000-000000000000";
						rows[z].itemGUID = "00000000-0000-0000-0000-000000000000";
						rows[z].accGUID = "00000000-0000-0000-0000-000000000000";
						rows[z].accName = Global
								.getLang(R.string.previous_balance);
						rows[z].debit = 0;
						rows[z].credit = val;
						rows[z].isModified = false;
					}
				}

			} finally {
				if (cursor1 != null)
					cursor1.close();
				cursor1 = null;
			}

			// item
			countItem = 0;
			// One query per entry fetches its lines on other accounts, with the account name
			// column chosen by Global.getFieldName() and cost code and name falling back to empty
			// strings when no cost is set.
			while (data[countItem] != null) {

				query.setLength(0);
				query.append(" select "
						+ " EntryBondsItems.GUID as GUID,"
						+ " Accounts.GUID as AccGUID,"
						+ " Accounts.Code,"
						+ " Accounts."
						+ Global.getFieldName()
						+ " as Name,"
						+ " EntryBondsItems.Debit,"
						+ " EntryBondsItems.Credit,"
						+ " EntryBondsItems.Notes as Notes "
						+ " , EntryBondsItems.CostGUID "
						+ " , Coalesce(Cost.Code, '') as CostCode"
						+ " , Coalesce(Cost."
						+ Global.getFieldName()
						+ ", '') as CostName "
						+ " from EntryBondsItems "
						+ " inner join Accounts on Accounts.GUID = AccountGUID "
						+ " left join Cost on Cost.GUID = EntryBondsItems.CostGUID "
						+ " where AccountGUID <> '" + accountGUID + "' "
						+ " and EntryBondsItems.ParentGUID = '"
						+ data[countItem].guid + "' ");
				cursor2 = Global.con().rawQuery(query.toString());
				try {
					cursor2.moveToFirst();

					while (!cursor2.isAfterLast()) {
						z++;

						rows[z] = new ArbDbClass.TAdapterBonds();
						// Number is 1-based and follows the row index, so with a balance row the
						// first item shows as 2.
						rows[z].Number = z + 1;
						rows[z].entryGUID = data[countItem].guid;
						rows[z].itemGUID = cursor2.getGuid("GUID");
						rows[z].accGUID = cursor2.getGuid("AccGUID");
						// With the show-code setting on, the account shows as code and name joined
						// by a dash.
						if (Setting.isShowCode)
							rows[z].accName = cursor2.getStr("Code") + "-"
									+ cursor2.getStr("Name");
						else
							rows[z].accName = cursor2.getStr("Name");
						rows[z].debit = cursor2.getDouble("Debit");
						rows[z].credit = cursor2.getDouble("Credit");
						rows[z].notes = cursor2.getStr("Notes");

						rows[z].costCode = cursor2.getStr("CostCode");
						rows[z].costGUID = cursor2.getGuid("CostGUID");
						rows[z].costName = cursor2.getStr("CostName");

						query.setLength(0);
						query.append("EntryGUID = '" + rows[z].entryGUID + "'");
						// Rows stay locked when their entry belongs to a bill or a POS bond. The
						// same happens when the entry has other than one line on this account, or
						// more than one line on other accounts. In those last two cases the
						// account name is replaced by the mentioned label. Otherwise isModified
						// keeps the row object's default.
						if (Global.con().getCount("Bills", query.toString()) > 0) {
							rows[z].isModified = false;
						} else if (Global.con().getCount("PosBonds",
								"ExportGUID = '" + rows[z].entryGUID + "'") > 0) {
							rows[z].isModified = false;
						} else if (data[countItem].countAccount != 1) {
							rows[z].accName = Global.getLang(R.string.mentioned);
							rows[z].isModified = false;
						} else if (data[countItem].countAccount != data[countItem].countContra) {
							rows[z].accName = Global.getLang(R.string.mentioned);
							rows[z].isModified = false;
						}

						cursor2.moveToNext();
					}
				} finally {
					if (cursor2 != null)
						cursor2.close();
					cursor2 = null;
				}
				countItem++;
			}

			// rows passed in by the caller are appended as new rows
			for (x = 0; x < rowCount1; x++) {
				// Appended rows continue the numbering and are flagged isNew so saveDetails
				// creates a fresh entry for each.
				z++;
				rows[z] = rows1[x];
				rows[z].Number = z + 1;
				rows[z].isNew = true;
			}

			// z is the last filled index, so the count is one more.
			rowCount = z + 1;

		} catch (Exception err) {
			Global.addError("Acc609", err);
		}

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
				// A first tap selects a row, but only if it is editable. A tap on the already
				// selected row opens it for editing.
				if (selectRow != pos) {
					if (rows[pos].isModified) {
						selectRow = pos;
						refresh();
					}
				} else {
					editRow(pos);
				}
			}
		});
	}

	/**
	 * Selects and scrolls to the first row with the given item GUID; no match leaves the selection
	 * unchanged.
	 */
	public void setSelect(String itemGUID) {
		int i;
		for (i = 0; i < rowCount; i++)
			if (rows[i].itemGUID.equals(itemGUID)) {
				selectRow = i;
				list.setSelection(selectRow);
				break;
			}
	}

	/**
	 * save
	 * @throws Exception
	 */
	public void saveDetails() throws Exception {

		// is setting lock
		if (ArbDbSetting.isLockFiscalYear)
			return;

		int x, y;
		ArbDbStatement stmt;
		String entryGUID, costAccount, val;
		String currencyGUID = Global.infoDB.CurrencyDefGUID;

		// Deletion marks are keyed by item GUID, but a marked row removes its whole entry, header
		// and all lines, by entry GUID.
		for (x = 0; x < rowCount; x++) {
			if (isDeleteDetails(rows[x].itemGUID) != -1) {

				entryGUID = rows[x].entryGUID;

				val = " delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
				Global.con().execute(val);

				val = " delete from EntryBonds where GUID = '" + entryGUID + "'";
				Global.con().execute(val);

				continue;
			}

			// Rows that are neither new nor changed are left as stored.
			if (!rows[x].isNew && !rows[x].isChange)
				continue;

			entryGUID = rows[x].entryGUID;

			if (rows[x].isNew) {
				entryGUID = Global.newGuid();
				// New entries are numbered one past the highest number among entries with
				// IsEntryStart = 0, dated dateBox, in the default currency at rate 1.
				y = ArbDbGlobal.getMaxNumber("EntryBonds",
						"IsEntryStart = 0") + 1;

				val = " insert into EntryBonds ";
				val += " (Number, GUID, Date, CurrencyGUID, CurrencyVal, "
						+ "IsEntryStart, Notes, ModifiedDate, UserGUID)";
				val += " values ";
				val += " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";

				stmt = Global.con().compileStatement(val);
				stmt.bindInt(1, y);
				stmt.bindGuid(2, entryGUID);
				stmt.bindDate(3, dateBox);
				stmt.bindGuid(4, currencyGUID);
				stmt.bindDouble(5, 1);
				stmt.bindBool(6, false);
				stmt.bindStr(7, "");
				stmt.bindDateTime(8, Global.getDateTimeNow());
				stmt.bindGuid(9, Global.userGUID);
				stmt.executeInsert();
			}

			costAccount = ArbDbAccountNew.getCostAccount(accountGUID);

			// Existing lines are dropped and both lines rewritten, so an edited row replaces its
			// entry's lines rather than updating them.
			val = " delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
			Global.con().execute(val);

			// account
			val = " insert into EntryBondsItems "
					+ " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, "
					+ "CurrencyGUID, CurrencyVal, Notes, CostGUID, ParentGUID, ModifiedDate, UserGUID)";
			val += " values ";
			val += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			stmt = Global.con().compileStatement(val);
			stmt.bindInt(1, 1);
			stmt.bindGuid(2, Global.newGuid());
			stmt.bindGuid(3, rows[x].accGUID);
			stmt.bindGuid(4, accountGUID);
			stmt.bindDouble(5, rows[x].debit);
			stmt.bindDouble(6, rows[x].credit);
			stmt.bindGuid(7, currencyGUID);
			stmt.bindDouble(8, 1);
			stmt.bindStr(9, rows[x].notes);
			stmt.bindGuid(10, rows[x].costGUID);
			stmt.bindGuid(11, entryGUID);
			stmt.bindDateTime(12, Global.getDateTimeNow());
			stmt.bindGuid(13, Global.userGUID);
			stmt.executeInsert();

			// contra account
			val = " insert into EntryBondsItems "
					+ " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, "
					+ "CurrencyGUID, CurrencyVal, Notes, CostGUID, ParentGUID, ModifiedDate, UserGUID)";
			val += " values ";
			val += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			stmt = Global.con().compileStatement(val);
			stmt.bindInt(1, 2);
			stmt.bindGuid(2, Global.newGuid());
			stmt.bindGuid(3, accountGUID);
			stmt.bindGuid(4, rows[x].accGUID);
			stmt.bindDouble(5, rows[x].credit);
			stmt.bindDouble(6, rows[x].debit);
			stmt.bindGuid(7, currencyGUID);
			stmt.bindDouble(8, 1);
			stmt.bindStr(9, rows[x].notes);
			// The row's cost goes on this line only when isCostAccBoth is set; otherwise the cost
			// linked to this screen's account is used.
			if (isCostAccBoth)
				stmt.bindGuid(10, rows[x].costGUID);
			else
				stmt.bindGuid(10, costAccount);
			stmt.bindGuid(11, entryGUID);
			stmt.bindDateTime(12, Global.getDateTimeNow());
			stmt.bindGuid(13, Global.userGUID);
			stmt.executeInsert();

		}
	}

	public void deleteDetails(String entryGUID) {
	}

	/**
	 * Returns false if a row not marked for deletion uses the account.
	 * @param accountGUID
	 */
	public boolean checkDetails(String accountGUID) {
		// An exception while scanning is logged and the method then returns true.
		int x;
		try {
			for (x = 0; x < rowCount; x++)
				if (isDeleteDetails(rows[x].itemGUID) == -1)
					if (rows[x].accGUID.equals(accountGUID))
						return false;
		} catch (Exception err) {
			Global.addError("Acc013", err);
		}
		return true;
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed, rather than a row object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reads the row position from the clicked view's tag. It ignores negative positions, empty
	 * slots and rows whose item GUID is empty. A valid click toggles the row's delete mark and
	 * redraws the list so the row's color changes.
	 */
	private class remove_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (position < 0)
				return;
			if (rows[position] == null)
				return;
			if (rows[position].itemGUID.equals(""))
				return;

			try {
				addDeleteDetails(rows[position].itemGUID);
				refresh();
			} catch (Exception err) {
				Global.addError("Acc008", err);
			}

		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		LayoutView view1;
		LayoutInflater li = act.getLayoutInflater();

		// New views get a holder stored in their tag; recycled views reuse it so lookups and
		// sizing run once per view.
		if (convertView == null) {
			view1 = new LayoutView();
			view = li.inflate(R.layout.box_details_entry_bonds, null);

			view1.textNumber = (TextView) view
					.findViewById(R.id.textNumber);
			Global.setSizeTextView(view1.textNumber);

			view1.textAccount = (TextView) view
					.findViewById(R.id.textAccount);
			Global.setSizeTextView(view1.textAccount);

			view1.textDebit = (TextView) view
					.findViewById(R.id.textDebit);
			Global.setSizeTextView(view1.textDebit);

			view1.textCredit = (TextView) view
					.findViewById(R.id.textCredit);
			Global.setSizeTextView(view1.textCredit);

			view1.textCost = (TextView) view
					.findViewById(R.id.textCost);
			Global.setSizeTextView(view1.textCost);

			view1.textNotes = (TextView) view
					.findViewById(R.id.textNotes);
			Global.setSizeTextView(view1.textNotes);

			view1.imageRemove = (ImageView) view
					.findViewById(R.id.imageRemove);
			view1.linearRemove = (LinearLayout) view
					.findViewById(R.id.linearRemove);

			view1.imageRemove.setVisibility(View.VISIBLE);

			// set visible
			if (!isFieldCost) {
				view.findViewById(R.id.linearCost).setVisibility(View.GONE);
			}
			view.findViewById(R.id.linearCurrency).setVisibility(View.GONE);

			view.findViewById(R.id.layoutVatValue).setVisibility(View.GONE);
			view.findViewById(R.id.layoutVatRate).setVisibility(View.GONE);

			view.setTag(view1);
		} else {
			view = convertView;
			view1 = (LayoutView) view.getTag();
		}

		// fill row
		if (rows[position] != null) {
			view1.textNumber.setText(Integer.toString(rows[position].Number));
			view1.textAccount.setText(rows[position].accName);
			view1.textDebit.setText(ArbDbFormat.price(rows[position].debit));
			view1.textCredit.setText(ArbDbFormat.price(rows[position].credit));
			view1.textCost.setText(rows[position].costName);
			view1.textNotes.setText(rows[position].notes);

			// Remove handlers and the remove icon are attached only to editable rows; recycled
			// views for locked rows have them cleared.
			if (rows[position].isModified) {
				view1.linearRemove.setTag(position);
				view1.linearRemove.setOnClickListener(new remove_click());
				view1.imageRemove.setTag(position);
				view1.imageRemove.setOnClickListener(new remove_click());
				view1.imageRemove.setVisibility(View.VISIBLE);
			} else {
				view1.linearRemove.setOnClickListener(null);
				view1.imageRemove.setOnClickListener(null);
				view1.imageRemove.setVisibility(View.GONE);
			}

		} else {
			view1.textNumber.setText("");
			view1.textAccount.setText("");
			view1.textDebit.setText("");
			view1.textCredit.setText("");
			view1.textCost.setText("");
			view1.textNotes.setText("");

			view1.linearRemove.setTag(position);
			view1.linearRemove.setOnClickListener(new remove_click());

			view1.imageRemove.setTag(position);
			view1.imageRemove.setOnClickListener(new remove_click());
		}

		// is delete
		if (isDeleteDetails(rows[position].itemGUID) != -1) {
			view1.setBackgroundColor(Color.RED);
		} else {
			// set color
			if (selectRow == position)
				view1.setBackgroundColor(selectColor);
			else if (position % 2 == 0)
				view1.setBackgroundColor(rowColor2);
			else
				view1.setBackgroundColor(rowColor1);
		}

		// set text color: gray for read-only rows, black otherwise
		if (!rows[position].isModified) {
			view1.setTextColor(0xFF736C68);
		} else {
			view1.setTextColor(0xFF000000);
		}

		return view;
	}

	/**
	 * Holder for one row's child views, kept in the row view's tag.
	 */
	private class LayoutView {
		LinearLayout linearRemove;
		TextView textNumber, textAccount, textDebit, textCredit;
		TextView textCost, textNotes;
		ImageView imageRemove;

		/**
		 * Colors the remove container and every text, but not the remove icon itself.
		 */
		public void setBackgroundColor(int color) {
			linearRemove.setBackgroundColor(color);
			textNumber.setBackgroundColor(color);
			textAccount.setBackgroundColor(color);
			textDebit.setBackgroundColor(color);
			textCredit.setBackgroundColor(color);
			textCost.setBackgroundColor(color);
			textNotes.setBackgroundColor(color);
		}

		public void setTextColor(int color) {
			textNumber.setTextColor(color);
			textAccount.setTextColor(color);
			textDebit.setTextColor(color);
			textCredit.setTextColor(color);
			textCost.setTextColor(color);
			textNotes.setTextColor(color);
		}
	};

	public void refresh() {
		notifyDataSetChanged();
	}

	/**
	 * The position is not used here: the click listener calls this only when pos already equals
	 * selectRow, and the inherited editRow() is called.
	 */
	private void editRow(int pos) {
		editRow();
	}

	/**
	 * Per-entry data gathered while loading: the entry GUID and how many of its lines post to this
	 * account and to other accounts.
	 */
	public class TData {
		public String guid;
		public int countAccount;
		public int countContra;

		public TData() {
			guid = "";
			countAccount = 0;
			countContra = 0;
		}
	}

	public void clearDeleteDetails() {
		// Empties the delete list by index alone; old slots are overwritten by later adds.
		indexDeleteDetails = -1;
	}

	/**
	 * Linear search over slots 0 to indexDeleteDetails inclusive; returns the slot holding the
	 * GUID or -1.
	 */
	public int isDeleteDetails(String guid) {
		int x;
		for (x = 0; x <= indexDeleteDetails; x++) {
			if (deleteDetailsRow[x].equals(guid))
				return x;
		}
		return -1;
	}

	public void addDeleteDetails(String guid) {
		int x = isDeleteDetails(guid);
		// Adding a guid that is already marked moves the last marked guid into its slot, so a
		// second tap undoes the mark.
		if (x != -1) {
			// Order is not kept: with marks A, B, C, unmarking A copies C into slot 0 and leaves
			// C, B.
			deleteDetailsRow[x] = deleteDetailsRow[indexDeleteDetails];
			indexDeleteDetails--;
		} else {
			indexDeleteDetails++;
			deleteDetailsRow[indexDeleteDetails] = guid;
		}
	}

	// Refresh Total
	public void reloadTotal() {
		// Delegates to the screen so its totals are recomputed from this adapter.
		act.reloadTotal();
	}

}
