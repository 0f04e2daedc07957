package com.taldavik.accapp;

import com.taldavik.acclib.AccountsEdit;

/**
 * Ledger of an account: the account statement with the account (extra "GUID" from the account
 * field's menu, or "AccountGUID" from a preview row) put in the account field instead of the
 * customer field.
 */
public class LedgerReport extends CustomerAccountStatementReport {

	@Override
	public int getTitleID() {
		return R.string.report_ledger;
	}

	@Override
	public int getLayoutID() {
		optionSaveGUID = "report_ledger";
		return R.layout.customer_account_statement;
	}

	@Override
	public void setEndHistory() {
		String accountGUID = !cardHoldGUID.equals("00000000-0000-0000-0000-000000000000") ? cardHoldGUID : accountHoldGUID;
		cardHoldGUID = "00000000-0000-0000-0000-000000000000";
		accountHoldGUID = "00000000-0000-0000-0000-000000000000";
		super.setEndHistory();
		if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
			((AccountsEdit) findViewById(R.id.editAccounts)).setGUID(accountGUID);
	}
}
