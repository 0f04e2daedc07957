/*
 * Renders a stored bill, or the bill behind a transfer operation, into a printable bitmap. Excute
 * resolves the bill GUID and runs one joined query that yields a row per bill item. It sizes the
 * page from the row count and draws each section top-down on a Canvas. Each draw method takes the
 * running vertical offset `top` and returns the advanced one. drawBill, drawDetails and drawTotal
 * share that cursor and each rewinds it with moveToFirst. drawBill sets shared state (currencyVal,
 * isTax, isInput, numberBarcode, customerGUID) that the later sections read, so it must run before
 * them.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbsqlserver.ArbDbCursor;

public class BillPrint extends PaperBillPrint {

	// رقم التحويل النهائي
	private String transferNumber = "";
	// اسم نموذج التحويل
	private String transferName = "";
	/**
	 * Bill number captured by drawBill and handed to drawBarcodeInvoice; it stays empty until
	 * drawBill reads a row.
	 */
	private String numberBarcode = "";
	/**
	 * When false, drawDetails prints only the per-part subtotal rows and no item rows. It is
	 * reassigned only when Excute runs with isMarge, so otherwise it keeps whatever value it
	 * already holds on this instance.
	 */
	private boolean isDetailsMaterials = true; // هل طباعة تفاصيل الاصناف او
												// اجمالي فقط عند الجمع
	private boolean isPrintPrice = true; // هل طباعة السعر
	
	/**
	 * تنفيذ عملية الطباعة
	 * 
	 * @param billGuid
	 *            رقم الفاتورة الاساسي
	 * @param printPriviewSize
	 *            حجم المعاينة
	 * @return صورة الطباعة او null
	 */
	public Bitmap Excute(String billGuid, int printPriviewSize, boolean isBold, boolean isLatinName, int sizePage,
			int footerPrint, boolean isMarge, boolean isTransfer) {
		// Any exception in the whole print is logged under Acc144 and the method returns null.
		try {
			// sizePage is also passed later to drawSpace, so both use the same page size.
			setBigSize(sizePage);
			isPrintCustInfo = Setting.isPrintCustInfo;
			
			this.isBold = isBold; // هل الطباعة عريضة
			previewSize = printPriviewSize; // حجم المعاينة
			this.isLatinName = isLatinName; // هل طباعة الاسم اللاتيني
			this.footerPrint = footerPrint;// نوع الذيل
			
			// The merge setting is read only for merged prints, and the field's current value
			// serves as the default.
			if (isMarge) {
				isDetailsMaterials = Setting.getBool("merger_and_send_billing_155", isDetailsMaterials);
			}

			// Here billGuid is a TransferOperation GUID. A matching row replaces it with
			// BillInGUID and stores the transfer number and name, which drawBill later prints in
			// place of the bill's own number and pattern name. With no match, billGuid and both
			// transfer fields are left unchanged.
			if (isTransfer) {// عند طباعة التحويل
				// جلب التحويل النهائي
				String sql = " select TransferOperation.BillInGUID, TransferOperation.Number as Number"
						+ ", TransferPatterns." + getFieldName() + " as Name"
						+ " from TransferOperation";
				sql += " inner join TransferPatterns on TransferPatterns.GUID = TransferOperation.TransferPatternsGUID";
				sql += " where TransferOperation.GUID = '" + billGuid + "'";
				ArbDbCursor cur = Global.con().rawQuery(sql);
				// The finally block closes the lookup cursor even if a read throws.
				try {
					cur.moveToFirst();
					if (!cur.isAfterLast()) {
						transferNumber = cur.getStr("Number");
						transferName = cur.getStr("Name");
						billGuid = cur.getGuid("BillInGUID"); // جلب رقم الفاتورة الأصلية
					}
				} finally {
					if (cur != null) {
						cur.close();
					}
				}
			}
			
			// The same bill filter is appended to the item query below.
			String billGuidWhere = " where Bills.GUID = '" + billGuid + "'";

			Bitmap pageAll = null;
			
			// قرائة اصناف الفاتورة
			ArbDbCursor cur = null;
			try {
				// The query returns one row per bill item. Bill-level columns such as totals,
				// customer, currency, pattern and date repeat on every row, so the draw methods
				// take header values from the first row.
				String sql = " select BillItems.Number as ItemsNumber, BillsPatterns.Number as PatternNumber, Bills.Number, Bills.PayType, BillsPatterns.IsInput, BillsPatterns.BillType"
						+ ", BillsPatterns." + getFieldName() + " as BillName"
						+ ", coalesce(Customers." + getFieldName() + ", '') as CustomerName"
						+ ", coalesce(Currency.Code, '') as CurrencyCode, coalesce(Currency."	+ getFieldName()
										+ ", '') as CurrencyName, Bills.CurrencyVal"
						+ ", coalesce(Accounts." + getFieldName()
						+ ", '') as AccountName "
						+ ", BillsPatterns.IsPrice"
						+ ", Bills.Date, Bills.Notes as NotesMain, coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, DefTaxAccGUID"
						// القيم الاجمالية
						+ " , Bills.Extra as ExtraAll, Bills.Total as TotalAll, Bills.TotalNet as TotalNetAll"
						+ ", Bills.PayCash as PayCashAll, Bills.PayBank as PayBankAll"
						+ ", Bills.Tax as TaxValueAll, Bills.Disc as DiscValueAll"
						+ ", Bills.DiscCelsius as DiscCelsiusAll, Bills.TaxCelsius as TaxCelsiusAll "
						// بيانات الاصناف
						+ " , Materials." + getFieldName() + " as MaterialName,  Materials."
						+ getFieldLatinName()
						+ " as MaterialLatinName, BillItems.Qty, BillItems.BonusQty, BillItems.VAT"
						+ ", BillItems.Price, BillItems.Disc as Disc, BillItems.DiscCelsius, BillItems.Extra as Extra, BillItems.ExtraCelsius, BillItems.Notes "
						+ " ,BillItems.Unity as UnityID "
						+ " ,case BillItems.Unity"
						+ "    When 1 then Materials.Unit2"
						+ "    When 2 then Materials.Unit3"
						+ "    When 3 then Materials.Unit4"
						+ "    When 4 then Materials.Unit5"
						+ "    else ";
				// With isPrintUnityBill false, items in the base unit get an empty unit name.
				// drawDetails then shows the unit column only if some item uses an alternate unit.
				if (isPrintUnityBill) {
					sql += " Materials.Unity ";
				} else {
					sql += " '' ";
				}
				// BillItems.Unity 1 to 4 select Unit2..Unit5 with the matching factor and barcode.
				// Any other value falls back to the base unit, factor 1 and the base barcode.
				sql += " end as UnityName "
						+ " ,case BillItems.Unity"
						+ "    When 1 then Materials.Unit2Fact"
						+ "    When 2 then Materials.Unit3Fact"
						+ "    When 3 then Materials.Unit4Fact"
						+ "    When 4 then Materials.Unit5Fact"
						+ "    else 1 "
						+ " end as Fact "
						+ " ,case BillItems.Unity"
						+ "    When 1 then Materials.Barcode2"
						+ "    When 2 then Materials.Barcode3"
						+ "    When 3 then Materials.Barcode4"
						+ "    When 4 then Materials.Barcode5"
						+ "    else Materials.Barcode "
						+ " end as Barcode "
						// بيانات الضرائب
						+ " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName "
						+ " , Coalesce(Taxes.Price, 0) as TaxPrice "
						+ " , Taxes.GUID as TaxGUID "
						// الاجزاء
						+ " , Coalesce(Parts." + getFieldName()	+ ", '') as PartName ";

				sql += " from Bills ";
				sql += " inner join BillItems on BillItems.ParentGUID = Bills.GUID ";
				sql += " inner join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID"; // بيانات النموذج
				sql += " inner join Currency on Currency.GUID = Bills.CurrencyGUID"; // بيانات العملة
				sql += " inner join Materials on Materials.GUID = BillItems.MaterialGUID";// بيانات المادة
				sql += " left join Customers on Customers.GUID = Bills.CustGUID"; // بيانات الزبون
				sql += " left join Accounts on Accounts.GUID = Bills.CustAccGUID"; // بيانات الحساب
				// The tax row matches the item's VatGUID. When VatGUID equals the all-zero GUID
				// literal, it matches the material's TaxGUID instead.
				sql += " left join Taxes on (Taxes.GUID = BillItems.VatGUID or (Taxes.GUID = Materials.TaxGUID and BillItems.VatGUID = '00000000-0000-0000-0000-000000000000'))"; // بيانات ضريبة القيمة المضافة
				sql += " left join Parts on Parts.GUID = Materials.PartGUID"; // بيانات الاجزاء

				sql += billGuidWhere;

				// Merged prints sort by part name first, so each part's rows are contiguous.
				// drawDetails detects part changes only by comparing consecutive PartName values
				// and relies on this order.
				if (isMarge) {
					sql += " order by Parts." + getFieldName() + ", BillItems.Number";
				} else {
					sql += " order by BillItems.Number";
				}

				cur = Global.con().rawQuery(sql);
				cur.moveToFirst();

				// The inner join on BillItems means a bill with no items returns no rows, so
				// nothing is printed.
				if (cur.isAfterLast()){
					// لايوجد اصناف ضمن الفاتورة
					return null;
				}
				
				// بيانات الزبون
				String customerGUID = cur.getGuid("CustomerGUID");

				// طباعة العملة
				if (Setting.isPrintShowCurrency) {
					// The currency code gets a leading space and is read only when the currency
					// display setting is on.
					currencyCode = " " + cur.getGuid("CurrencyCode");
				}
				// The pattern's IsPrice flag controls the price columns, the payment line and the
				// whole totals section.
				isPrintPrice = cur.getBool("IsPrice");
				// ارتفاع الصفحة
				if (isMarge) {
					// Merged prints double the row count passed to setPageHeight, leaving room for
					// the part subtotal rows.
					setPageHeight(cur.getCountRow() * 2); // مضاعفة ارتفاع الصفحة
				} else {
					setPageHeight(cur.getCountRow());
				}

				// لوحة الرسم
				Bitmap pageMain = Bitmap.createBitmap(pageWidth, pageHeight,
						Bitmap.Config.ARGB_8888);
				// Every section draws into pageMain through this canvas, starting from a white
				// fill.
				Canvas can = new Canvas(pageMain);
				can.drawColor(Color.WHITE);

				int top = 0;

				// رأس الصفحة
				top = drawHeading(can, top);

				// الرقم الضريبي
				top = drawTaxNumber(can, top);

				// رقم ونوع الفاتورة
				top = drawBill(cur, can, top, isMarge);
				// تفاصيل الاصناف
				top = drawDetails(cur, can, top, isMarge);
				// The offset just below the item table is kept and passed to getPrintFinal.
				int topDetails = top;
				// الاجماليات
				if (isPrintPrice) {
					// The totals section is skipped when the pattern hides prices.
					top = drawTotal(cur, can, top, isMarge);
				}
				// رصيد الزبون
				top = drawBalanceCustomer(can, top);
				// معلومات الزبون
				if (Setting.isPrintCustInfo || Setting.isPrintCustInfoQr) {
					// Customer info is drawn when either the plain or the QR customer setting is
					// on.
					top = drawCustInfo1(can, customerGUID, top);
				}
				
				// الباركود
				top = drawBarcodeInvoice(can, billGuid, numberBarcode, top);

				// المستخدم
				top = drawUser(can, top);
				
				// معلومات مهمة تحت الذيل
				top = drawInformationBottom(can, top);
				

				// drawSpace adds the footer spacing for sizePage. getPrintFinal then builds the
				// returned bitmap from pageMain and the two offsets.
				pageAll = getPrintFinal(pageMain, drawSpace(can, top, sizePage), top, topDetails);

				// pageMain is released once the final bitmap has been built.
				Global.freeBitmap(pageMain);
			} finally {
				if (cur != null) {
					cur.close();
				}
			}
			return pageAll;
		} catch (Exception e) {
			Global.addError("Acc144", e);
		}
		// This is reached only after an exception has been logged.
		return null;
		
	}

	// رقم ونوع الفاتورة
	public int drawBill(ArbDbCursor cur, Canvas can, int top, boolean isMarge) {
		// On any exception the error is logged as Acc048 and `top` is returned as far as drawing
		// got.
		try {
			// The label defaults to "customer" and is switched to "supplier" below for bill types
			// other than 1 and 3.
			String langName = getLangName(R.string.customer);
			// The cursor was left at its end by nothing else yet, but it is rewound so this method
			// always reads the first row's bill-level values.
			cur.moveToFirst();

			// Defaults are empty so the layout still draws, with blank values, when there is no
			// row.
			String patternName = "";
			String patternNumber = "";
			String paymentTypeName = "";
			String date = "";
			String custName = "";
			String accName = "";
			String currencyName = "";
			String notes = "";
			if (!cur.isAfterLast()) {

				// isInput is stored in a shared field for use by other drawing methods.
				isInput = cur.getBool("IsInput");

				// هل يحتوي الحساب على ضربية
				isTax = !cur.getGuid("DefTaxAccGUID").equals("00000000-0000-0000-0000-000000000000");

				// الاسم
				patternName = cur.getStr("BillName");
				// Merged prints append the margins label to the pattern name, for example "Sales /
				// <margins label>".
				if (isMarge) {
					patternName += " / " + getLangName(R.string.bill_margins);
				}

				// رقم الفاتورة
				patternNumber = cur.getStr("Number");

				// نقدي او اجل
				int payType = cur.getInt("PayType");
				// PayType indexes Const.itemsPayment directly. A value outside the array throws,
				// and the catch logs it, leaving the remaining header undrawn.
				paymentTypeName = Global.getLang(Const.itemsPayment[payType]);

				// التاريخ
				date = ArbDbFormat.date(cur.getDate("Date"));

				// الحساب او الزبون
				custName = cur.getStr("CustomerName");
				accName = cur.getStr("AccountName");
				notes = cur.getStr("NotesMain");
				// customerGUID is stored in a shared field here, apart from the local copy Excute
				// keeps.
				customerGUID = cur.getGuid("CustomerGUID");
				int billType = cur.getInt("BillType");

				// طباعة العنوان الثاني عند وجود Address2 في ملاحظات الفاتورة
				isPrintAddress2 = notes.indexOf("Address2") >= 0;
				// Notes that contain "Address2" turn on the second address. Only notes exactly
				// equal to "Address2" are blanked, so longer notes print including the marker.
				if (notes.equals("Address2")) {
					notes = "";
				}

				// معدل العملة
				currencyVal = cur.getDouble("CurrencyVal");
				// A zero rate is treated as 1 because drawTotal and drawDetails divide amounts by
				// currencyVal.
				if (currencyVal == 0) {
					currencyVal = 1;
				}

				// اسم العملة
				if (currencyVal != 1) {
					currencyName = cur.getStr("CurrencyName");
				}

				// This runs before the transfer substitution below, so the barcode always carries
				// the bill's own number, even when the transfer number is printed.
				numberBarcode = patternNumber;
				if (billType != 1 && billType != 3) {
					langName = getLangName(R.string.supplier);
				}
			}

			// عند طباعة التحويل
			if (!transferNumber.equals("") && !transferName.equals("")) {
				// The substitution happens only when both the transfer number and the transfer
				// name are non-empty.
				patternNumber = transferNumber;
				patternName = transferName;
			}
		
			// The offline prefix is applied after the transfer substitution, so a transfer number
			// becomes, for example, "F17".
			if (Global.isConOffline1){
				patternNumber = "F" + patternNumber;
			}

			// The right-to-left layout puts payment in the left half and the number in the right
			// half. The left-to-right branch mirrors this, with the number first on the left.
			if (isUseRightLang()) {
				// الاسم
				top += drawTypeBill(can, new Rect(0, top, can.getWidth(), top + getPageRowHeightBig()), patternName);
				
				// طريقة الدفع
				if (isPrintPrice) {
					// The payment type is hidden when the pattern hides prices, but the row height
					// is still consumed.
					rectTextRight(can, new Rect(0, top, can.getWidth() / 2, pageRowHeight + top),
							getLangName(R.string.payment) + ": " + paymentTypeName, false);
				}
				// رقم الفاتورة
				rectTextRight(can, new Rect(can.getWidth() / 2, top, can.getWidth(), pageRowHeight + top),
						getLangName(R.string.number) + ": " + patternNumber, false);
				top += pageRowHeight;
				// الحساب او الزبون
				Rect rectText = new Rect(0, top, can.getWidth() / 2, pageRowHeight + top);
				// The account name is shown only when there is no customer name. When both are
				// empty, the half is left blank but the row still advances.
				if (custName.equals("") && !accName.equals("")) {
					rectTextRight(can, rectText, getLangName(R.string.account) + ": " + accName, false);
				} else if (!custName.equals("")) {
					rectTextRight(can, rectText, langName + ": " + custName,false);
				}
				// تاريخ الفاتورة
				rectText = new Rect(can.getWidth() / 2, top, can.getWidth(),pageRowHeight + top);
				rectTextRight(can, rectText, getLangName(R.string.acc_date) + ": " + date,false);
				top += pageRowHeight;
				// اسم العملة
				if (!currencyName.equals("")) {
					// The currency row spans the full width and advances `top` only when printed.
					rectText = new Rect(0, top, can.getWidth(), pageRowHeight + top);
					rectTextRight(can, rectText, getLangName(R.string.currency) + ": " + currencyName, false);
					top += pageRowHeight;
				}
				
				// الملاحظات
				if (!notes.equals("")) {
					// The notes row is likewise full width and conditional.
					rectText = new Rect(0, top, can.getWidth(), pageRowHeight + top);
					rectTextRight(can, rectText, getLangName(R.string.notes) + ": " + notes, false);
					top += pageRowHeight;
				}

			} else {

				// الاسم
				top += drawTypeBill(can, new Rect(0, top, can.getWidth(), top + getPageRowHeightBig()), patternName);

				// رقم الفاتورة
				Rect rectText = new Rect(0, top, can.getWidth() / 2, pageRowHeight + top);
				// The number takes the left half in left-to-right layout.
				rectTextLeft(can, rectText, getLangName(R.string.number) + ": " + patternNumber, false);
				// طريقة الدفع
				if (isPrintPrice) {
					// Payment takes the right half only when prices are printed.
					rectText = new Rect(can.getWidth() / 2, top, can.getWidth(), pageRowHeight + top);
					rectTextLeft(can, rectText, getLangName(R.string.payment) + ": " + paymentTypeName, false);
				}
				top += pageRowHeight;
				// تاريخ الفاتورة
				rectText = new Rect(0, top, can.getWidth() / 2, pageRowHeight + top);
				rectTextLeft(can, rectText, getLangName(R.string.acc_date) + ": " + date, false);
				// الحساب او الزبون
				rectText = new Rect(can.getWidth() / 2, top, can.getWidth(), pageRowHeight + top);
				// The customer/account rule is the same as in the right-to-left branch, placed in
				// the right half.
				if (custName.equals("") && !accName.equals("")) {
					rectTextLeft(can, rectText, getLangName(R.string.account) + ": " + accName, false);
				} else if (!custName.equals("")) {
					rectTextLeft(can, rectText, langName + ": " + custName, false);
				}
				// The date and customer row always advances `top`, even if the customer half is
				// empty.
				top += pageRowHeight;
				// اسم العملة
				if (!currencyName.equals("")) {
					// The currency row is conditional exactly as in the right-to-left branch.
					rectText = new Rect(0, top, can.getWidth(), pageRowHeight + top);
					rectTextLeft(can, rectText, getLangName(R.string.currency) + ": " + currencyName, false);
					top += pageRowHeight;
				}
				// الملاحظات
				if (!notes.equals("")) {
					// The notes row is conditional exactly as in the right-to-left branch.
					rectText = new Rect(0, top, can.getWidth(), pageRowHeight + top);
					rectTextLeft(can, rectText, getLangName(R.string.notes) + ": " + notes, false);
					top += pageRowHeight;
				}
			}

		} catch (Exception e) {
			Global.addError("Acc048", e);
		}
		return top;
	}

	// الاجماليات
	public int drawTotal(ArbDbCursor cur, Canvas can, int top, boolean isMarge) {
		// Errors are logged as Acc413 and the offset reached so far is returned.
		try {
			// The shared cursor is at its end after drawDetails, so it is rewound to read the
			// bill-level totals from the first row.
			cur.moveToFirst();
			double discCelsius = 0.0;
			double disc = 0.0;
			double taxCelsius = 0.0;
			double tax = 0.0;
			double extra = 0.0;
			double payCash = 0.0;
			double payBank = 0.0;
			double total = 0.0;
			double totalNet = 0.0;
			// totalQty stays 0 here because the quantity total is drawn by drawDetails.
			double totalQty = 0.0;
			
			if (!cur.isAfterLast()) {
				// DiscCelsiusAll and TaxCelsiusAll are passed as stored. Every amount is divided
				// by currencyVal; for example, TotalAll 1500 at rate 1.5 prints as 1000.
				discCelsius = cur.getDouble("DiscCelsiusAll");
				disc = cur.getDouble("DiscValueAll") / currencyVal;
				taxCelsius = cur.getDouble("TaxCelsiusAll");
				tax = cur.getDouble("TaxValueAll") / currencyVal;
				extra = cur.getDouble("ExtraAll") / currencyVal;
				payCash = cur.getDouble("PayCashAll") / currencyVal;
				payBank = cur.getDouble("PayBankAll") / currencyVal;
				total = cur.getDouble("TotalAll") / currencyVal;
				totalNet = cur.getDouble("TotalNetAll") / currencyVal;
			} 
			// The canvas overload draws the totals block and returns the new offset.
			top = drawTotal(can, top, discCelsius, disc, taxCelsius, tax, extra, payCash, payBank, total, totalQty, totalNet);

			
			// Cash, bank and bonds balances are appended only on merged prints, and only when both
			// balance settings are on.
			if (isMarge){
				if (Setting.isShowBalancesQuick() && Setting.isPrintBalanceAcc) {
					double balanceBox = Global.act.getBalanceBox();
					double balanceBank =  Global.act.getBalanceBank();
					double balanceBondsPOS =  Global.act.getBalanceBondsPOS();
					// A zero balance is skipped entirely, with no row reserved.
					if (balanceBox != 0) {
						// The cash account's display name is looked up by Setting.accBox; an empty
						// string is used when it is not found.
						String boxAccName = Global.con().getValueStr("Accounts",
								Global.getFieldName(), "GUID = '" + Setting.accBox + "'", "");
						// Each balance line is centred on a big row, with 2.0F passed as the size
						// argument.
						rectTextCenter(can, new Rect(0, top, can.getWidth(), getPageRowHeightBig() + top),
								boxAccName + ": " + ArbDbFormat.price(balanceBox), false, 2.0F, false, false);
						top += getPageRowHeightBig();
					}
					if (balanceBank != 0) {
						String bankAccName = Global.con().getValueStr("Accounts",
								Global.getFieldName(), "GUID = '" + Setting.accBank + "'", "");
						rectTextCenter(can, new Rect(0, top, can.getWidth(), getPageRowHeightBig() + top),
								bankAccName + ": " + ArbDbFormat.price(balanceBank), false, 2.0F, false, false);
						top += getPageRowHeightBig();
					}
					if (balanceBondsPOS != 0) {
						String accountName = Global.getLang(R.string.bonds);
						rectTextCenter(can, new Rect(0, top, can.getWidth(), getPageRowHeightBig() + top),
								accountName + ": " + ArbDbFormat.price(balanceBondsPOS), false,	2.0F, false, false);
						top += getPageRowHeightBig();
					}
				}
				
			}
		} catch (Exception e) {
			Global.addError("Acc413", e);
		}
		return top;
	}

	// رسم تفاصيل الاصناف
	public int drawDetails(ArbDbCursor cur, Canvas can, int top, boolean isMarge) {
		// Errors are logged as Acc412 and the offset reached so far is returned.
		try {
			// startTax runs before the second pass, so every addTax call below happens after it.
			startTax();
			// الضرائب
			startTax();

			// These column flags are turned on in the first pass if any item has a value for that
			// column.
			boolean isUnity = false;
			boolean isBarcode = false;
			boolean isNotes = false;
			boolean isTaxDetails = false;

			{
				// اجماليات الاجزاء عند طباعة جمع الفواتير
				double[] qty = new double[100];// قائمة تخزين الكميات للمجموعات
				double[] bonusQty = new double[100];// قائمة تخزين الكميات المجانية
													// للمجموعات
				double[] totalPart = new double[100];// قائمة تخزين الصافي لكل جزء

				// The part indexes start at -1 so the first part change moves them to slot 0.
				int partNoQty = -1;
				int partNoTotal = -1;
				// The names start as "-" so the first row normally counts as a part change. For
				// example, parts A, A, B map to slots 0, 0, 1.
				String partNameQty = "-";
				String partNameTotal = "-";

				// المرور الاول: تحديد الاعمدة الظاهرة وحساب اجمالي كل جزء
				cur.moveToFirst();
				// The first pass only sets the column flags and, for merged prints, accumulates
				// per-part quantities and totals; nothing is drawn.
				while (!cur.isAfterLast()) {
					if (!cur.getStr("Notes").equals("")) {
						isNotes = true;
					}
					if (!cur.getStr("UnityName").equals("")) {
						isUnity = true;
					}
					if (!cur.getStr("Barcode").equals("")) {
						isBarcode = true;
					}
					if (cur.getDouble("VAT") != 0) {
						isTaxDetails = true;
					}
					if (isMarge) {
						// A zero unit factor is treated as 1 so the quantity division below cannot
						// fail.
						double fact = cur.getDouble("Fact");
						if (fact == 0) {
							fact = 1;
						}
						// The row's net adjustment is its extra minus its discount.
						double extra = cur.getDouble("Extra") - cur.getDouble("Disc");
						// Quantities are converted into the chosen unit; for example, Qty 24 with
						// Fact 12 gives 2.
						double qtyCell = cur.getDouble("Qty") / fact;
						double bonusQtyCell = cur.getDouble("BonusQty") / fact;
						double priceCell = cur.getDouble("Price") / currencyVal;
						// التحقق اذا تغير الجزء
						if (!partNameQty.equals(cur.getStr("PartName"))) {
							partNameQty = cur.getStr("PartName");
							partNoQty++;
							qty[partNoQty] = 0;
							bonusQty[partNoQty] = 0;
							totalPart[partNoQty] = 0;
						}
						// اجمالي المجموعة
						qty[partNoQty] += qtyCell;
						bonusQty[partNoQty] += bonusQtyCell;
						// The part total adds quantity times the converted price plus the
						// adjustment. For example, 2 units at 10 with an adjustment of -3 add 17.
						totalPart[partNoQty] += qtyCell * priceCell + extra;
					}
					cur.moveToNext();
				}
				// Settings can hide the barcode and tax columns even when the data has values.
				if (!Setting.isPrintBarocdeMat) {
					isBarcode = false;
				}
				if (!Setting.isPrintTaxDetails) {
					isTaxDetails = false;
				}

				String qtyName = getLangName(R.string.qty);
				String priceName = getLangName(R.string.price);
				String discName = getLangName(R.string.discount);
				String extraName = getLangName(R.string.total);
				String taxName = getLangName(R.string.tax);
				String unityName = getLangName(R.string.unity);
				String notesName = getLangName(R.string.notes);
				String barcodeName = getLangName(R.string.barcode);
				String materialName = getLangName(R.string.acc_name);

				// رأس الجدول
				top += drawDetails(can, top, true, materialName, "", qtyName, "", priceName,
						discName, extraName, taxName, unityName, barcodeName, notesName, isUnity, isBarcode, isNotes,
						isTaxDetails, false, isPrintPrice, true, false);

				// The cursor is rewound for the drawing pass.
				cur.moveToFirst();

				// عرض سطر الجدول
				double totalQty = 0;
				double totalNet = 0;
				while (!cur.isAfterLast()) {

					// الخصم والأضافي
					double extra = cur.getDouble("Extra") - cur.getDouble("Disc");

					// التحقق اذا تغير الجزء
					if (isMarge && !partNameTotal.equals(cur.getStr("PartName"))) {
						partNameTotal = cur.getStr("PartName");
						partNoTotal++;

						// A half-row gap separates parts only when item rows are printed beneath
						// each subtotal.
						if (isDetailsMaterials) {
							top += pageRowHeight / 2;
						}
						// طباعة مجموع الجزء
						top += drawDetails(can, top, !isDetailsMaterials, partNameTotal,
								"", ArbDbFormat.qty(qty[partNoTotal]),
								ArbDbFormat.qty(bonusQty[partNoTotal]),
								"", "",
								ArbDbFormat.qty(totalPart[partNoTotal]), "", "", "", "",
								isUnity, isBarcode, isNotes, isTaxDetails, false, isPrintPrice,
								true, false);
					}

					String materialNameCell = cur.getStr("MaterialName");
					String materialLatinNameCell = cur.getStr("MaterialLatinName");
					double fact = cur.getDouble("Fact");
					if (fact == 0) {
						fact = 1;
					}
					double tax = cur.getDouble("VAT") / currencyVal;
					double qtyCell = cur.getDouble("Qty") / fact;
					double bonusQtyCell = cur.getDouble("BonusQty") / fact;
					double priceCell = cur.getDouble("Price") / currencyVal;
					String notesCell = cur.getStr("Notes");
					String unityCell = cur.getStr("UnityName");
					String barcodeCell = cur.getStr("Barcode");
					String taxNameCell = cur.getStr("TaxName");
					double taxPriceCell = cur.getDouble("TaxPrice");
					String taxGUID = cur.getGuid("TaxGUID");
					// TotalNetAll is a bill-level column, so every row yields the same value and
					// the last read is the one used.
					totalNet = cur.getDouble("TotalNetAll");

					// اضافة ضريبة المبيعات
					double totalCell = qtyCell * priceCell;
					// Each item adds its line amount plus its adjustment, and its VAT, under its
					// tax GUID.
					addTax(taxGUID, taxNameCell, taxPriceCell, totalCell + extra, tax);

					String latinNameCell;
					if (Setting.isPrintShowLatin) {
						latinNameCell = materialLatinNameCell;
					} else {
						latinNameCell = "";
					}

					// الكمية الاجمالية
					totalQty += qtyCell + bonusQtyCell;

					// ضمن الجدول
					if (isDetailsMaterials) {
						// Item rows are drawn only in detail mode; otherwise only the subtotals
						// appear.
						top += drawDetails(can, top, true, materialNameCell,
								latinNameCell, qtyCell, bonusQtyCell, priceCell, extra, totalCell, taxNameCell, unityCell,
								barcodeCell, notesCell, isUnity, isBarcode, isNotes, isTaxDetails, false, isPrintPrice, true, false);
					}

					cur.moveToNext();
				}

				// مجموع الكميات
				top = drawTotalQty(can, top, totalQty);

				// مجموع الضرائب
				if (isTax) {
					// The tax summary appears only when drawBill found a tax account on the bill,
					// using the converted bill net total.
					top = drawTax(can, top, totalNet / currencyVal);
				}
			}

		} catch (Exception e) {
			Global.addError("Acc412", e);
		}
		return top;
	}

}
