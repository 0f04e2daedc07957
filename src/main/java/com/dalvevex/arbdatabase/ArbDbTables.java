/*
 * Holds the database table names as string constants, together with tablesAll, an array listing
 * all 85 of them in declaration order. The constants are compile-time String constants, so other
 * classes compile their values in, and a changed value takes effect only where the calling code is
 * recompiled.
 */
package com.dalvevex.arbdatabase;

public class ArbDbTables {
	public final static String	users							= "Users";
	public final static String	accounts						= "Accounts";
	public final static String	customers						= "Customers";
	public final static String	hosts							= "Hosts";
	public final static String	tables							= "Tables";
	public final static String	showrooms						= "Showrooms";
	public final static String	printers						= "Printers";
	public final static String	prices							= "Prices";
	public final static String	parts							= "Parts";
	public final static String	groups							= "Groups";
	public final static String	materials						= "Materials";
	public final static String	cost							= "Cost";
	public final static String	stores							= "Stores";
	public final static String	notes							= "Notes";
	public final static String	notesCancel						= "NotesCancel";
	public final static String	gallery							= "Gallery";
	public final static String	taxes							= "Taxes";
	public final static String	serial							= "Serial";
	public final static String	billsPatterns					= "BillsPatterns";
	public final static String	bondsPatterns					= "BondsPatterns";
	public final static String	posPatterns						= "PosPatterns";
	public final static String	posBondsPatterns				= "PosBondsPatterns";
	public final static String	entryBonds						= "EntryBonds";
	public final static String	entryBondsItems					= "EntryBondsItems";
	public final static String	bills							= "Bills";
	public final static String	billItems						= "BillItems";
	public final static String	pos								= "Pos";
	public final static String	posItems						= "PosItems";
	public final static String	posBonds						= "PosBonds";
	public final static String	bonds							= "Bonds";
	public final static String	transferPatterns				= "TransferPatterns";
	public final static String	transferOperation				= "TransferOperation";
	public final static String	manufactureOperation			= "ManufactureOperation";
	public final static String	manufactureForm					= "ManufactureForm";
	public final static String	manufactureFormItems			= "ManufactureFormItems";
	public final static String	userOptions						= "UserOptions";
	public final static String	orders							= "Orders";
	public final static String	orderItems						= "OrderItems";
	public final static String	patients						= "Patients";
	public final static String	appointments					= "Appointments";
	public final static String	typeApp							= "TypeApp";
	public final static String	reviews							= "Reviews";
	public final static String	salarySystems					= "SalarySystems";
	public final static String	shifts							= "Shifts";
	public final static String	jobs							= "Jobs";
	public final static String	hrParts							= "HrParts";
	public final static String	employees						= "Employees";
	public final static String	permanences						= "Permanences";
	public final static String	ordersWeb						= "OrdersWeb";
	public final static String	ordersItemsWeb					= "OrdersItemsWeb";
	public final static String	paymentsWeb						= "PaymentsWeb";
	public final static String	currency						= "Currency";
	public final static String	currencyBulletin				= "CurrencyBulletin";
	/**
	 * The insert in ArbDbStateActivity names UserStatus literally rather than through this
	 * constant, so changing this value does not change that query.
	 */
	public final static String	userStatus						= "UserStatus";
	public final static String	options							= "Options";
	public final static String	userAcc							= "UserAcc";
	public final static String	network							= "Network";
	public final static String	storesInventory					= "StoresInventory";
	public final static String	storesPos						= "StoresPos";
	public final static String	locationUser					= "LocationUser";
	public final static String	offersForm						= "OffersForm";
	public final static String	offersFormItems					= "OffersFormItems";
	public final static String	offersFormWithout				= "OffersFormWithout";
	public final static String	branchs							= "Branchs";
	public final static String	assemblePatterns				= "AssemblePatterns";
	/**
	 * The favourites queries and delete in ArbDbStyleActivity write Fav literally in their SQL, so
	 * this constant and that SQL must be kept in step by hand.
	 */
	public final static String	fav								= "Fav";
	public final static String	priceBranch						= "PriceBranch";
	public final static String	addy							= "Addy";
	public final static String	assembleMaterial				= "AssembleMaterial";
	public final static String	reservations					= "Reservations";
	/**
	 * "public static final" from here on has the same meaning as the "final static" order used
	 * above.
	 */
	public static final String	billExtra						= "BillExtra";
	public static final String	subscriptions					= "Subscriptions";
	public static final String	subscriptionBonds				= "SubscriptionBonds";
	public static final String	subscriptionBondItems			= "SubscriptionBondItems";
	public static final String	subscriptionSystem				= "SubscriptionSystem";
	public static final String	posSeparate						= "PosSeparate";
	public static final String	assembleOperation				= "AssembleOperation";
	public static final String	barcodeMat						= "BarcodeMat";
	public static final String	banknotes						= "Banknotes";
	public static final String	costItems						= "CostItems";
	public static final String	balanceReconciliation			= "BalanceReconciliation";
	public static final String	roleSystem						= "RoleSystem";
	public static final String	paymentTerms					= "PaymentTerms";
	public static final String	listOptions						= "ListOptions";
	public static final String	translation						= "Translation";

	/**
	 * Lists every constant above, each once, in the order declared; a new table constant must be
	 * added here too to appear in this list. The field itself is not final, so an assignment to it
	 * or to one of its elements changes what every reader sees.
	 */
	public static String[]		tablesAll						= { users, accounts, customers, hosts, tables, showrooms, printers, prices, parts, groups, materials, cost, stores, notes, notesCancel, gallery,
			taxes,                 serial,
			billsPatterns, bondsPatterns,
			posPatterns, posBondsPatterns,
			entryBonds, entryBondsItems, bills, billItems, pos, posItems, posBonds, bonds, transferPatterns, transferOperation, manufactureOperation, manufactureForm, manufactureFormItems,
			userOptions, orders, orderItems, patients, appointments, typeApp, reviews, salarySystems, shifts, jobs, hrParts, employees, permanences, ordersWeb, ordersItemsWeb, paymentsWeb, currency,
			currencyBulletin, userStatus, options, userAcc, network, storesInventory, storesPos, locationUser, offersForm, offersFormItems, offersFormWithout, branchs, assemblePatterns, fav, priceBranch,
			addy, assembleMaterial, reservations, billExtra, subscriptions, subscriptionBonds, subscriptionBondItems, subscriptionSystem, posSeparate, assembleOperation, barcodeMat, banknotes, costItems,
			balanceReconciliation, roleSystem, paymentTerms, listOptions, translation };
}
