/*
 * Records user actions as rows in the UserStatus table and checks whether a discount goes beyond
 * the current user's maximum discount rate. Each addStateRow overload returns at once when
 * ArbDbSetting.isUserStatus() is off. The numeric overloads build a notes string and pass it to
 * the string overload, which runs the insert. checkUserDisc shows a message and returns false only
 * when a computed rate is over the limit.
 */
package com.dalvevex.arbdatabase;

import com.dalvevex.arbsqlserver.ArbDbStatement;

public class ArbDbStateActivity extends ArbDbCardActivity {

	/**
	 * Passes -1 as days, which leaves the day count out of the notes.
	 */
	public void addStateRow(final int number, final String CardGUID, final int state, final double totalValue, final int bond_count) {
		if ( !ArbDbSetting.isUserStatus() )
			return;

		addStateRow(number, CardGUID, state, totalValue, bond_count, -1);
	}

	public void addStateRow(final int number, final String CardGUID, final int state, final double totalValue2, final int bond_count, final int days) {
		if ( !ArbDbSetting.isUserStatus() )
			return;

		String notes = "";

		// Each part is added only when non-zero, or not -1 for days, and " - " separates parts.
		// For example total 50, bond_count 3 and days -1 give "<total label>:<formatted 50> -
		// <records label>:3".
		if ( totalValue2 != 0 ) {
			notes = ArbDbGlobal.getLang(R.string.total) + ":" + ArbDbFormat.price(totalValue2);
		}

		if ( !notes.equals("") && bond_count != 0 ) {
			notes += " - ";
		}

		if ( bond_count != 0 ) {
			notes += ArbDbGlobal.getLang(R.string.records) + ":" + Integer.toString(bond_count);
		}

		if ( !notes.equals("") && days != -1 ) {
			notes += " - ";
		}

		if ( days != -1 ) {
			notes += ArbDbGlobal.getLang(R.string.no_daily) + ":" + Integer.toString(days);
		}

		addStateRow(number, CardGUID, state, notes);
	}

	public void addStateRow(final int number, final String CardGUID, final int state, final String notes) {
		if ( !ArbDbSetting.isUserStatus() )
			return;

		try {
			// Bound parameters fill the row: a fresh GUID for each call, tableName inherited from
			// the parent class, the current user, and the current date-time as ModifiedDate.
			// Failures are logged as DB162 and not rethrown.
			final ArbDbStatement res = ArbDbGlobal.con().compileStatement(" insert into UserStatus  (Number, GUID, State, TableID, Notes, CardGUID, UserGUID, ModifiedDate)  values  ( ?, ?, ?, ?, ?, ?, ?, ?)");
			res.bindInt(1, number);
			res.bindGuid(2, ArbDbGlobal.newGuid());
			res.bindInt(3, state);
			res.bindStr(4, tableName);
			res.bindStr(5, notes);
			res.bindGuid(6, CardGUID);
			res.bindGuid(7, ArbDbGlobal.userGUID);
			res.bindDateTime(8, ArbDbGlobal.getDateTimeNow());
			res.executeInsert();
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB162", e);
		}
	}

	/**
	 * Admins, a limit of 100, and a zero total all pass at once, which also keeps the divisions
	 * below from dividing by a zero total. An exception is logged and the method falls through to
	 * return true.
	 */
	public boolean checkUserDisc(final double totalValue, final double discPri, final double disc, final double discPriTable, final double discTable) {
		try {
			if ( ArbDbUser.isAdmin ) {
				return true;
			}
			if ( ArbDbUser.customize.maxDiscRate == 100 ) {
				return true;
			}
			if ( totalValue == 0 ) {
				return true;
			}

			if ( discPri != 0 || disc != 0 ) {
				double disc_rate = 0;
				// A positive amount is turned into a percentage of totalValue, e.g. 20 off 200
				// gives 10; otherwise disc is taken directly as a rate.
				if ( discPri > 0 ) {
					disc_rate = discPri * 100 / totalValue;
				} else {
					disc_rate = disc;
				}

				if ( disc_rate > ArbDbUser.customize.maxDiscRate ) {
					showMes(R.string.meg_have_authority_discount);
					return false;
				}
			}
			if ( discPriTable != 0 || discTable != 0 ) {
				double disc_rate = 0;
				if ( discPriTable > 0 ) {
					// The table discount amount is measured against totalValue plus itself, e.g.
					// 20 with totalValue 180 gives 20*100/200 = 10.
					disc_rate = discPriTable * 100 / (totalValue + discPriTable);
				} else {
					disc_rate = discTable;
				}

				if ( disc_rate > ArbDbUser.customize.maxDiscRate ) {
					showMes(R.string.meg_have_authority_discount);
					return false;
				}
			}
		} catch (final Exception e) {
			ArbDbGlobal.addError("DB162", e);
		}
		return true;
	}
}
