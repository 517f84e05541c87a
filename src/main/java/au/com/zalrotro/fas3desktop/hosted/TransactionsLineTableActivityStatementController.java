/*
 * Reconciles a lodged activity statement against the ledger lines currently shown and posts one
 * transaction that settles them. First it reads the statement's GST, fuel tax credit, wine tax,
 * luxury car tax and PAYG withholding figures, net of any original statement it amends. Then it
 * sums the displayed lines' reconciliation amounts by tax type, using each provision's
 * classification, and rejects the run if any type differs by more than 10. If all types agree, it
 * saves a purchase invoice or general journal against the chosen roundings account and
 * counterparty. For each tax type, it then reconciles the displayed lines together with the new
 * transaction's matching line.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAPI;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.GSTObligation;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PAYGWObligation;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;
import au.com.zalrotro.widget.ZalrotroLabelYesNoCombo;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.util.Pair;

/**
 * Hosted variant of the base controller of the same name; it adds the roundings account and
 * counterparty pickers and the reconcile action.
 */
public class TransactionsLineTableActivityStatementController extends au.com.zalrotro.fas3desktop.TransactionsLineTableActivityStatementController {
	/**
	 * Builds the reconciliation transaction's comment: an abbreviated month name and four-digit
	 * year, taken from the statement end date.
	 */
	protected DateTimeFormatter asEndDateDescFormatter = DateTimeFormatter.ofPattern("MMM yyyy");

	/**
	 * Account that receives the posted lines; reconcileActivityStatementTransactions refuses to
	 * run while this is blank.
	 */
	@FXML
	protected ZalrotroLabelComboAutocomplete roundingsAccountIdentifier;

	/**
	 * Yes/no choice; only the exact value "false" turns the posting into a general journal, and
	 * anything else, including blank, gives a purchase invoice.
	 */
	@FXML
	protected ZalrotroLabelYesNoCombo accountsPayableSelection;

	/**
	 * Counterparty stamped on the reconciliation transaction; it must be set before reconciling.
	 */
	@FXML
	protected ZalrotroLabelComboAutocomplete counterpartyIdentifier;

	/**
	 * Last loaded counterparty transactions; the list is kept between refreshes, so it still fills
	 * the picker when counterpartyXBRL is null.
	 */
	protected List<Transaction> counterpartyList;
	/**
	 * Last loaded account transactions, kept between refreshes in the same way as
	 * counterpartyList.
	 */
	protected List<Transaction> accountList;

	/**
	 * Refills the counterparty picker with (identifier, legal name) pairs and keeps the user's
	 * current choice.
	 */
	public void displayCounterpartyList() {
		// Read before setItems replaces the items, so the same value can be put back afterwards.
		String currentval = counterpartyIdentifier.getZalrotroElementValue();
		HashMap<String, Transaction> counterpartyMap = new HashMap<String, Transaction>();
		// With no new data, the list from the previous call is reused instead of being cleared.
		if (counterpartyXBRL != null) {
			counterpartyList = counterpartyXBRL.getTransactionArrayList();
		}
		ObservableList<Pair<String, String>> counterpartyIdValues = FXCollections.observableArrayList();
		if (counterpartyList != null) {
			for (Transaction t : counterpartyList) {
				String id = t.getCounterpartyIdentifier();
				// Entries without an identifier are skipped because the identifier is the value
				// the picker stores.
				if (id != null && !id.isEmpty()) {
					counterpartyMap.put(id, t);
					counterpartyIdValues.add(new Pair(id, t.getCounterpartyLegalName()));
				}
			}
		}
		counterpartyIdentifier.setItems(counterpartyIdValues);
		// Restores the earlier selection; if that identifier is no longer in the items, the picker
		// gets back a value that no item matches.
		counterpartyIdentifier.setZalrotroElementValue(currentval);
	}

	/**
	 * Same refresh as displayCounterpartyList, but for the roundings account picker, using account
	 * identifier and account name.
	 */
	public void displayAccountList()
	{
		String currentval = roundingsAccountIdentifier.getZalrotroElementValue();
		HashMap<String, Transaction> accountMap = new HashMap<String, Transaction>();
		if (accountXBRL != null) {
			accountList = accountXBRL.getTransactionArrayList();
		}
		ObservableList<Pair<String, String>> accountIdValues = FXCollections.observableArrayList();
		if (accountList != null) {
			for (Transaction t : accountList) {
				String id = t.getAccountIdentifier();
				if (id != null && !id.isEmpty()) {
					accountMap.put(id, t);
					accountIdValues.add(new Pair(id, t.getAccountName()));
				}
			}
		}
		roundingsAccountIdentifier.setItems(accountIdValues);
		roundingsAccountIdentifier.setZalrotroElementValue(currentval);
	}

	/**
	 * Runs the base page set-up first, then refreshes both pickers so they reflect the data loaded
	 * for this page.
	 */
	@Override
	public void displayPageE() throws Exception
	{
		super.displayPageE();
		displayAccountList();
		displayCounterpartyList();
	}

	/**
	 * Adds two amounts where null means absent: (null, 5) gives 5, (3, null) gives 3, and (null,
	 * null) stays null.
	 */
	protected Integer addInteger(Integer first, Integer second)
	{
		if (first == null) {
			return second;
		}
		if (second == null) {
			return first;
		}
		return first + second;
	}

	/**
	 * Subtracts with null meaning absent: (null, 5) gives -5, (8, null) gives 8, and (null, null)
	 * stays null, so an amendment with no current value still records the reversal.
	 */
	protected Integer subtractInteger(Integer first, Integer second)
	{
		if (first == null) {
			if (second == null) {
				return null;
			}
			return -second;
		}
		if (second == null) {
			return first;
		}
		return first - second;
	}

	/**
	 * Folds every value through addDouble, starting from null; an empty map never enters the loop
	 * and returns null, which the tolerance checks read as no transactions for that type.
	 */
	protected Double sumMap(HashMap<String, Double> map)
	{
		Double result = null;
		for (Double d : map.values()) {
			result = addDouble(result, d);
		}
		return result;
	}

	/**
	 * Returns the reconciliation number of the first line in the transaction whose provision
	 * identifier equals pi, or null if none matches; in journal mode two lines share an
	 * identifier, and only the first one's number is returned.
	 */
	protected String getTransactionRR(Transaction rt, String pi)
	{
		for (int i = 0; i < rt.getTransactionLineCount(); i++) {
			TransactionLine tl = rt.getTransactionLine(i);
			String tlpi = tl.getProvisionIdentifier();
			if (tlpi != null && tlpi.equals(pi)) {
				return tl.getProvisionReconciliationNumber();
			}
		}
		return null;
	}

	/**
	 * Every failure, including parse errors and API errors, throws inside the try and is reported
	 * through handleError; handleSuccess runs only after every reconcile call has returned.
	 */
	@FXML
	protected void reconcileActivityStatementTransactions()
	{
		try {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			
			if (activityStatement == null)
			{
				throw new Exception("Error, activity statement not set");
			}

			// Only a statement whose document status is exactly "lodge_complete" can be
			// reconciled.
			String status = activityStatement.getSBRDocumentStatus();
			if (status == null || !status.equals("lodge_complete"))
			{
				throw new Exception("Error, cannot reconcile until BAS is lodged");
			}

			String asNumber = activityStatement.getActivityStatementNumber();
			if (asNumber == null || asNumber.isEmpty())
			{
				throw new Exception("Error, no activity statement number found");
			}

			// A statement that amends another carries the original's number; that statement's
			// amounts are subtracted below so only the change is reconciled.
			ActivityStatement originalActivityStatement = null;
			String originalASNumber = activityStatement.getOriginalActivityStatementNumber();
			if (originalASNumber != null && !originalASNumber.isEmpty()) {
				ZalrotroTrnXBRL oASXBRL = zalrotroAPI.getActivityStatement(originalASNumber);
				// A null lookup result lets the run go ahead as if there were no original; only a
				// loaded document with no statement inside stops it.
				if (oASXBRL != null) {
					originalActivityStatement = oASXBRL.getActivityStatement();
					if (originalActivityStatement == null) {
						throw new Exception("Error, original activity statement set but cannot load it");
					}
				}
			}

			// Both pickers are checked before any amounts are parsed, so a missing selection fails
			// fast.
			String roundingAI = roundingsAccountIdentifier.getZalrotroElementValue();
			if (roundingAI == null || roundingAI.isEmpty()) {
				throw new Exception("Error, you need to select an account to post the roundings to.");
			}
			String counterpartyIdentifierValue = counterpartyIdentifier.getZalrotroElementValue();
			if (counterpartyIdentifierValue == null || counterpartyIdentifierValue.isEmpty()) {
				throw new Exception("Error, you need to select a counterparty for the payment/reconciliation transaction.");
			}
			String moveToPayables = accountsPayableSelection.getZalrotroElementValue();
			Integer gstpayable = null;
			Integer gstreceivable = null;
			Integer ftc = null;
			Integer wet = null;
			Integer lux = null;
			// Each amount is a whole-number string; Integer.parseInt throws NumberFormatException
			// on anything else, which ends the run through the catch block.
			GSTObligation gsto = activityStatement.getGSTObligation();
			if (gsto != null) {

				String gstpayablestr = gsto.getGoodsAndServicesTaxPayableAmount();
				if (gstpayablestr != null && !gstpayablestr.isEmpty()) {
					gstpayable = Integer.parseInt(gstpayablestr);
				}
				String gstrecstr = gsto.getGoodsAndServicesTaxClaimableCreditsAmount();
				if (gstrecstr != null && !gstrecstr.isEmpty()) {
					gstreceivable = Integer.parseInt(gstrecstr);
				}
				String ftccstr = gsto.getFuelTaxClaimableCreditsAmount();
				if (ftccstr != null && !ftccstr.isEmpty()) {
					ftc = Integer.parseInt(ftccstr);
				}
				// Fuel tax is kept as one net figure, claimable minus overclaimed; for example,
				// 300 claimable and 40 overclaimed give 260, and 40 overclaimed alone gives -40.
				String ftcostr = gsto.getFuelTaxOverclaimedCreditsAmount();
				if (ftcostr != null && !ftcostr.isEmpty()) {
					if (ftc != null) {
						Integer tmp = Integer.parseInt(ftcostr);
						if (tmp != null) {
							ftc = ftc - tmp;
						}
					} else {
						ftc = -Integer.parseInt(ftcostr);
					}
				}
				String wetcstr = gsto.getWineEqualisationTaxClaimableCreditsAmount();
				if (wetcstr != null && !wetcstr.isEmpty()) {
					wet = Integer.parseInt(wetcstr);
				}
				// Wine tax is netted the same way, as claimable credits minus liability.
				String wetostr = gsto.getWineEqualisationTaxLiabilityAmount();
				if (wetostr != null && !wetostr.isEmpty()) {
					if (wet != null) {
						Integer tmp = Integer.parseInt(wetostr);
						if (tmp != null) {
							wet = wet - tmp;
						}
					} else {
						wet = -Integer.parseInt(wetostr);
					}
				}
				String luxcstr = gsto.getLuxuryCarTaxClaimableCreditsAmount();
				if (luxcstr != null && !luxcstr.isEmpty()) {
					lux = Integer.parseInt(luxcstr);
				}
				// Luxury car tax is netted the same way, as claimable credits minus liability.
				String luxostr = gsto.getLuxuryCarTaxLiabilityAmount();
				if (luxostr != null && !luxostr.isEmpty()) {
					if (lux != null) {
						Integer tmp = Integer.parseInt(luxostr);
						if (tmp != null) {
							lux = lux  - tmp;
						}
					} else {
						lux = -Integer.parseInt(luxostr);
					}
				}
			}

			// Removes the original statement's amounts from the current ones, each only when the
			// current value exists; for example, GST payable of 1500 now and 1200 originally
			// leaves 300 to reconcile.
			if (originalActivityStatement != null) {
				gsto = originalActivityStatement.getGSTObligation();

				if (gsto != null) {
					String gstpayablestr = gsto.getGoodsAndServicesTaxPayableAmount();
					if (gstpayablestr != null && !gstpayablestr.isEmpty() && gstpayable != null) {
						Integer tmp = Integer.parseInt(gstpayablestr);
						if (tmp != null) {
							gstpayable = gstpayable - tmp;
						}
					}
					String gstrecstr = gsto.getGoodsAndServicesTaxClaimableCreditsAmount();
					if (gstrecstr != null && !gstrecstr.isEmpty() && gstreceivable != null) {
						Integer tmp = Integer.parseInt(gstrecstr);
						if (tmp != null) {
							gstreceivable = gstreceivable - tmp;
						}
					}
					String ftccstr = gsto.getFuelTaxClaimableCreditsAmount();
					if (ftccstr != null && !ftccstr.isEmpty() && ftc != null) {
						Integer tmp = Integer.parseInt(ftccstr);
						if (tmp != null) {
							ftc = ftc - tmp;
						}
					}
					// The original's overclaimed or liability amounts were subtracted when its net
					// was formed, so they are added back here; current ftc 260 against original
					// 300 claimable and 40 overclaimed gives 260 - 300 + 40 = 0.
					String ftcostr = gsto.getFuelTaxOverclaimedCreditsAmount();
					if (ftcostr != null && !ftcostr.isEmpty() && ftc != null) {
						Integer tmp = Integer.parseInt(ftcostr);
						if (tmp != null) {
							ftc = ftc + tmp;
						}
					}
					String wetcstr = gsto.getWineEqualisationTaxClaimableCreditsAmount();
					if (wetcstr != null && !wetcstr.isEmpty() && wet != null) {
						Integer tmp = Integer.parseInt(wetcstr);
						if (tmp != null) {
							wet = wet - tmp;
						}
					}
					String wetostr = gsto.getWineEqualisationTaxLiabilityAmount();
					if (wetostr != null && !wetostr.isEmpty() && wet != null) {
						Integer tmp = Integer.parseInt(wetostr);
						if (tmp != null) {
							wet = wet  + tmp;
						}
					}
					String luxcstr = gsto.getLuxuryCarTaxClaimableCreditsAmount();
					if (luxcstr != null && !luxcstr.isEmpty() && lux != null) {
						Integer tmp = Integer.parseInt(luxcstr);
						if (tmp != null) {
							lux = lux  - tmp;
						}
					}
					String luxostr = gsto.getLuxuryCarTaxLiabilityAmount();
					if (luxostr != null && !luxostr.isEmpty() && lux != null) {
						Integer tmp = Integer.parseInt(luxostr);
						if (tmp != null) {
							lux = lux  + tmp;
						}
					}
				}
			}

			// PAYG withholding is the sum of three withholding amounts; addInteger lets any of
			// them be absent.
			Integer paygwamt = null;
			PAYGWObligation paygw = activityStatement.getPAYGWObligation();
			if (paygw != null) {
				String tmpstr = paygw.getDNOABNITPAYGWithholdingDetailsAmount();
				if (tmpstr != null && !tmpstr.isEmpty()) {
					paygwamt = addInteger(paygwamt, Integer.parseInt(tmpstr));
				}
				tmpstr = paygw.getW2ITPAYGWithholdingDetailsAmount();
				if (tmpstr != null && !tmpstr.isEmpty()) {
					paygwamt = addInteger(paygwamt, Integer.parseInt(tmpstr));
				}
				tmpstr = paygw.getW3ITPAYGWithholdingDetailsAmount();
				if (tmpstr != null && !tmpstr.isEmpty()) {
					paygwamt = addInteger(paygwamt, Integer.parseInt(tmpstr));
				}

				// The original's withholding is subtracted only when the current statement has a
				// withholding obligation at all.
				if (originalActivityStatement != null) {
					paygw = originalActivityStatement.getPAYGWObligation();
					if (paygw != null) {
						tmpstr = paygw.getDNOABNITPAYGWithholdingDetailsAmount();
						if (tmpstr != null && !tmpstr.isEmpty()) {
							paygwamt = subtractInteger(paygwamt, Integer.parseInt(tmpstr));
						}
						tmpstr = paygw.getW2ITPAYGWithholdingDetailsAmount();
						if (tmpstr != null && !tmpstr.isEmpty()) {
							paygwamt = subtractInteger(paygwamt, Integer.parseInt(tmpstr));
						}
						tmpstr = paygw.getW3ITPAYGWithholdingDetailsAmount();
						if (tmpstr != null && !tmpstr.isEmpty()) {
							paygwamt = subtractInteger(paygwamt, Integer.parseInt(tmpstr));
						}
					}
				}
			}

			// Provision identifiers grouped by tax type; a displayed line counts towards a type
			// when its provision identifier is in that type's set.
			Set<String> gstpi = new HashSet<String>();
			Set<String> gstri = new HashSet<String>();
			Set<String> ftci = new HashSet<String>();
			Set<String> weti = new HashSet<String>();
			Set<String> luxi = new HashSet<String>();
			Set<String> paygwi = new HashSet<String>();

			// Provision identifiers used for the posted lines; if several provisions share a
			// classification, the last one in the list wins.
			String gstpaidpi = null;
			String gstrecpi = null;
			String ftcpaidpi = null;
			String wetpaidpi = null;
			String luxipaidpi = null;
			String paygwpaidpi = null;

			// Classifies every provision of the business by its gross classification string;
			// classifications not listed here are ignored.
			Business b = provisionXBRL.getBusiness();
			if (b != null) {
				ArrayList<Transaction> pts = b.getTransactionArrayList();
				if (pts != null) {
					for (int i = 0; i < pts.size(); i++) {
						Transaction pt = pts.get(i);
						if (pt != null) {
							String pi = pt.getProvisionIdentifier();
							String basc = pt.getProvisionGrossBASClassification();
							if (basc != null) {
								if (basc.equals("GST_Taxable_Sales")) {
									gstpi.add(pi);
								} else if (basc.equals("Sales_Adjustments")) {
									gstpi.add(pi);
								} else if (basc.equals("Capital_Purchases")) {
									gstri.add(pi);
								} else if (basc.equals("Non_Capital_Purchases")) {
									gstri.add(pi);
								} else if (basc.equals("Purchase_Adjustments")) {
									gstri.add(pi);
								} else if (basc.equals("Fuel_Tax_Overclaimed_Credits_Tax_Amount")) {
									ftci.add(pi);
								} else if (basc.equals("Fuel_Tax_Claimable_Credits_Tax_Amount")) {
									ftci.add(pi);
								} else if (basc.equals("Wine_Equalisation_Tax_Claimable_Credits")) {
									weti.add(pi);
								} else if (basc.equals("Wine_Equalisation_Tax_Liability")) {
									weti.add(pi);
								} else if (basc.equals("Luxury_Car_Tax_Claimable_Credits")) {
									luxi.add(pi);
								} else if (basc.equals("Luxury_Car_Tax_Liability")) {
									luxi.add(pi);
								} else if (basc.equals("PAYG_Withholding_Payable")) {
									paygwi.add(pi);
								} else if (basc.equals("No_ABN_Withholding")) {
									paygwi.add(pi);
								} else if (basc.equals("Other_PAYG_Withholding")) {
									paygwi.add(pi);
								} else if (basc.equals("GST_Paid_to_ATO")) {
									gstpaidpi = pi;
								} else if (basc.equals("GST_Received_from_ATO")) {
									gstrecpi = pi;
								} else if (basc.equals("Fuel_Tax_Credits_Refunded_from_ATO")) {
									ftcpaidpi = pi;
								} else if (basc.equals("Wine_Equalisation_Paid_to_ATO")) {
									wetpaidpi = pi;
								} else if (basc.equals("Luxury_Car_Tax_Paid_to_ATO")) {
									luxipaidpi = pi;
								} else if (basc.equals("PAYG_Withheld_Paid_to_ATO")) {
									paygwpaidpi = pi;
								}
							}
						}
					}
				}
			}

			// Keyed by reconciliation number, so a number that appears on several displayed lines
			// is counted once, with the amount of the last such line.
			HashMap<String, Double> mgstp = new HashMap<String, Double>(); //gst to pay
			HashMap<String, Double> mgstr = new HashMap<String, Double>(); //gst to receive
			HashMap<String, Double> mftcr = new HashMap<String, Double>(); //ftc to receive
			HashMap<String, Double> mwetr = new HashMap<String, Double>(); //wet to receive
			HashMap<String, Double> mluxr = new HashMap<String, Double>(); //lux to receive
			HashMap<String, Double> mpaygwp = new HashMap<String, Double>(); //paygw to pay

			// A line can land in several maps only if its provision identifier is in several sets;
			// lines with unclassified provisions are left out of every total.
			for (Transaction.TransactionTransactionLine ttl : transactionTransactionLineObservableList) {
				String pi = ttl.getProvisionIdentifier();
				if (gstpi.contains(pi)) {
					mgstp.put(ttl.getProvisionReconciliationNumber(), ttl.getProvisionReconciliationAmount());
				}
				if (gstri.contains(pi)) {
					mgstr.put(ttl.getProvisionReconciliationNumber(), ttl.getProvisionReconciliationAmount());
				}
				if (ftci.contains(pi)) {
					mftcr.put(ttl.getProvisionReconciliationNumber(), ttl.getProvisionReconciliationAmount());
				}
				if (weti.contains(pi)) {
					mwetr.put(ttl.getProvisionReconciliationNumber(), ttl.getProvisionReconciliationAmount());
				}
				if (luxi.contains(pi)) {
					mluxr.put(ttl.getProvisionReconciliationNumber(), ttl.getProvisionReconciliationAmount());
				}
				if (paygwi.contains(pi)) {
					mpaygwp.put(ttl.getProvisionReconciliationNumber(), ttl.getProvisionReconciliationAmount());
				}
			}


			// Each total is null when no displayed line falls in that type.
			Double agstp = sumMap(mgstp);
			Double agstr = sumMap(mgstr);
			Double aftcr = sumMap(mftcr);
			Double awetr = sumMap(mwetr);
			Double aluxr = sumMap(mluxr);
			Double apaygwp = sumMap(mpaygwp);

			// GST payable and withholding totals are negated so their signs line up with the
			// statement's positive payable figures before comparing.
			if (agstp != null) {
				agstp = -agstp;
			}
			if (apaygwp != null) {
				apaygwp = -apaygwp;
			}

			// Largest gap, in currency units, still accepted as rounding between a statement
			// figure and its transaction total.
			Double maxdiff = 10.0;

			// Fails when transactions exist but the statement has no figure, when the statement
			// has a nonzero figure but no transactions exist, or when the gap exceeds maxdiff; for
			// example, payable 1000 against 1004.5 passes, and against 1011 throws.
			if (agstp != null && gstpayable == null || agstp == null && gstpayable != null && gstpayable != 0.0 || (agstp != null && gstpayable != null && java.lang.Math.abs(agstp - gstpayable) > maxdiff)) {
				throw new Exception("Error, calculated GST payable is different to the BAS. This can happen if the account is incorrectly reconciled or the transactions have been changed since the BAS is lodged. BAS GST payable = " + gstpayable + ", transactions = " + agstp);
			}
			if (agstr != null && gstreceivable == null || agstr == null && gstreceivable != null && gstreceivable != 0.0 || (agstr != null && gstreceivable != null && java.lang.Math.abs(agstr - gstreceivable) > maxdiff)) {
				throw new Exception("Error, calculated GST receivable is different to the BAS. This can happen if the account is incorrectly reconciled or the transactions have been changed since the BAS is lodged. BAS GST receivable = " + gstreceivable + ", transactions = " + agstr);
			}
			if (aftcr != null && ftc == null || aftcr == null && ftc != null && ftc != 0.0 || (aftcr != null && ftc != null && java.lang.Math.abs(aftcr - ftc) > maxdiff)) {
				throw new Exception("Error, calculated FTC is different to the BAS. This can happen if the account is incorrectly reconciled or the transactions have been changed since the BAS is lodged. BAS = " + ftc + ", transactions = " + aftcr);
			}
			if (awetr != null && wet == null || awetr == null && wet != null && wet != 0.0 || (awetr != null && wet != null && java.lang.Math.abs(awetr - wet) > maxdiff)) {
				throw new Exception("Error, calculated WET is different to the BAS. This can happen if the account is incorrectly reconciled or the transactions have been changed since the BAS is lodged. BAS = " + wet + ", transactions = " + awetr);
			}
			if (aluxr != null && lux == null || aluxr == null && lux != null && lux != 0.0 || (aluxr != null && lux != null && java.lang.Math.abs(aluxr - lux) > maxdiff)) {
				throw new Exception("Error, calculated LUX is different to the BAS. This can happen if the account is incorrectly reconciled or the transactions have been changed since the BAS is lodged. BAS = " + lux + ", transactions = " + aluxr);
			}
			if (apaygwp != null && paygwamt == null || apaygwp == null && paygwamt != null && paygwamt != 0.0 || (apaygwp != null && paygwamt != null && java.lang.Math.abs(apaygwp - paygwamt) > maxdiff)) {
				throw new Exception("Error, calculated PAYG Witholding is different to the BAS. This can happen if the account is incorrectly reconciled or the transactions have been changed since the BAS is lodged. BAS paygw = " + paygwamt + ", transactions = " + apaygwp);
			}

			//at this point, it's all ready to populate the creation of a new transaction with
			//transaction lines for roundings which at the same time reconciles the transaction lines
			//currently to the matching roundings items

			ZalrotroTrnXBRL recTrnXBRL = new ZalrotroTrnXBRL();
			// The reconciliation transaction is built in a fresh document that holds a single
			// business and a single transaction.
			recTrnXBRL.initBusiness();
			Business recb = recTrnXBRL.getBusiness();
			if (recb == null) {
				throw new Exception("Error, unable to create reconciliation transaction");
			}
			Transaction rt = recb.addBlankTransaction();
			if (rt == null) {
				throw new Exception("Error, unable to create reconciliation transaction");
			}

			// A purchase invoice holds one line per tax type, while a general journal holds two
			// lines per type.
			boolean payable = true;
			if (moveToPayables != null && !moveToPayables.isEmpty() && moveToPayables.equals("false")) {
				payable = false;
			}

			if (payable) {
				rt.setTransactionType("purchase_invoice");
			} else {
				rt.setTransactionType("general_journal");
			}
			rt.setTransactionStatus("posted");
			// Dated at the statement end date, and described by month, year and the statement's
			// report name.
			rt.setTransactionDate(activityStatement.getEndDate());
			rt.setTransactionComment(asEndDateDescFormatter.format(activityStatement.getEndDateAsDate()) + " " + activityStatement.getReportNameText());
			rt.setCounterpartyIdentifier(counterpartyIdentifierValue);

			// Lines are added only for types that had displayed lines, and each such type needs
			// its paid-to or received-from provision to exist.
			if (mgstp.size() > 0) {
				if (gstpaidpi == null || gstpaidpi.isEmpty()) {
					throw new Exception("GST paid to ATO tax code needed but not found");
				}
				// Invoice mode puts the statement figure in amount and the transaction total in
				// provision amount; for example, amount 1000 and provision 1003.2, so the 3.2 gap
				// rests on the one line.
				if (payable) {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(gstpaidpi);
					tl.setAmount(gstpayable.doubleValue());
					tl.setProvisionAmount(agstp);
					tl.setActivityStatementNumber(asNumber);
				} else {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(gstpaidpi);
					tl.setAmount(agstp);
					tl.setProvisionAmount(agstp);
					tl.setActivityStatementNumber(asNumber);

					tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(gstpaidpi);
					tl.setAmount(-agstp);
					tl.setProvisionAmount(-gstpayable.doubleValue());
					tl.setActivityStatementNumber(asNumber);
				}
			}
			// Receivable amounts are positive on the statement and are not negated, so these lines
			// carry the opposite signs to the payable GST lines.
			if (mgstr.size() > 0) {
				if (gstrecpi == null || gstrecpi.isEmpty()) {
					throw new Exception("GST received from ATO tax code needed but not found");
				}
				if (payable) {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(gstrecpi);
					tl.setAmount(-gstreceivable.doubleValue());
					tl.setProvisionAmount(-agstr);
					tl.setActivityStatementNumber(asNumber);

				} else {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(gstrecpi);
					tl.setAmount(-agstr);
					tl.setProvisionAmount(-agstr);
					tl.setActivityStatementNumber(asNumber);

					tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(gstrecpi);
					tl.setAmount(agstr);
					tl.setProvisionAmount(gstreceivable.doubleValue());
					tl.setActivityStatementNumber(asNumber);

				}
			}
			// Fuel tax uses the same pattern as receivable GST, with the net ftc figure from above
			// as the statement value.
			if (mftcr.size() > 0) {
				if (ftcpaidpi == null || ftcpaidpi.isEmpty()) {
					throw new Exception("FTC received from ATO tax code needed but not found");
				}
				if (payable) {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(ftcpaidpi);
					tl.setAmount(-ftc.doubleValue());
					tl.setProvisionAmount(-aftcr);
					tl.setActivityStatementNumber(asNumber);
				} else {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(ftcpaidpi);
					tl.setAmount(-aftcr);
					tl.setProvisionAmount(-aftcr);
					tl.setActivityStatementNumber(asNumber);

					tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(ftcpaidpi);
					tl.setAmount(aftcr);
					tl.setProvisionAmount(ftc.doubleValue());
					tl.setActivityStatementNumber(asNumber);

				}
			}
			// Wine tax uses the same pattern as receivable GST, with the net wet figure as the
			// statement value.
			if (mwetr.size() > 0) {
				if (wetpaidpi == null || wetpaidpi.isEmpty()) {
					throw new Exception("WET paid to ATO tax code needed but not found");
				}
				if (payable) {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(wetpaidpi);
					tl.setAmount(-wet.doubleValue());
					tl.setProvisionAmount(-awetr);
					tl.setActivityStatementNumber(asNumber);
				} else {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(wetpaidpi);
					tl.setAmount(-awetr);
					tl.setProvisionAmount(-awetr);
					tl.setActivityStatementNumber(asNumber);

					tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(wetpaidpi);
					tl.setAmount(awetr);
					tl.setProvisionAmount(wet.doubleValue());
					tl.setActivityStatementNumber(asNumber);

				}
			}
			// Luxury car tax uses the same pattern as receivable GST, with the net lux figure as
			// the statement value.
			if (mluxr.size() > 0) {
				if (luxipaidpi == null || luxipaidpi.isEmpty()) {
					throw new Exception("Luxury car tax paid to ATO tax code needed but not found");
				}
				if (payable) {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(luxipaidpi);
					tl.setAmount(-lux.doubleValue());
					tl.setProvisionAmount(-aluxr);
					tl.setActivityStatementNumber(asNumber);
				} else {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(luxipaidpi);
					tl.setAmount(-aluxr);
					tl.setProvisionAmount(-aluxr);
					tl.setActivityStatementNumber(asNumber);

					tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(luxipaidpi);
					tl.setAmount(aluxr);
					tl.setProvisionAmount(lux.doubleValue());
					tl.setActivityStatementNumber(asNumber);

				}
			}

			// Withholding follows the payable GST signs because both totals were negated before
			// the checks.
			if (mpaygwp.size() > 0) {
				if (paygwpaidpi == null || paygwpaidpi.isEmpty()) {
					throw new Exception("PAYGW paid to ATO tax code needed but not found");
				}
				if (payable) {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(paygwpaidpi);
					tl.setAmount(paygwamt.doubleValue());
					tl.setProvisionAmount(apaygwp);
					tl.setActivityStatementNumber(asNumber);
				} else {
					TransactionLine tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(paygwpaidpi);
					tl.setAmount(apaygwp);
					tl.setProvisionAmount(apaygwp);
					tl.setActivityStatementNumber(asNumber);

					tl = rt.addBlankTransactionLine();
					tl.setAccountIdentifier(roundingAI);
					tl.setProvisionIdentifier(paygwpaidpi);
					tl.setAmount(-apaygwp);
					tl.setProvisionAmount(-paygwamt.doubleValue());
					tl.setActivityStatementNumber(asNumber);

				}
			}

			// Saving has to come before reconciling, because the saved copy is where the new
			// lines' reconciliation numbers are read from.
			ZalrotroTrnXBRL recTrnResult = zalrotroAPI.saveTransaction(recTrnXBRL);
			if (recTrnResult == null) {
				throw new Exception("Error, unable to save reconciliation transaction");
			}
			recb = recTrnResult.getBusiness();
			if (recb == null) {
				throw new Exception("Error, unable to create reconciliation transaction");
			}
			// The saved document is taken to hold the new transaction at index 0, as the document
			// that was sent held only that one.
			rt = recb.getTransaction(0);
			if (rt == null) {
				throw new Exception("Error, unable to create reconciliation transaction");
			}

			// For each tax type, the displayed lines' reconciliation numbers and the new line's
			// number are joined with commas and reconciled as one group.
			StringBuilder rrsb;
			boolean hasselected;
			String rtrr;

			rrsb = new StringBuilder();
			hasselected = false;
			// HashMap key order is unspecified, so the numbers within a group can appear in any
			// order.
			for (String rr : mgstp.keySet())
			{
				if (hasselected) rrsb.append(",");
				rrsb.append(rr);
				hasselected = true;
			}
			if (hasselected) {
				rtrr = getTransactionRR(rt, gstpaidpi);
				if (rtrr == null || rtrr.isEmpty()) {
					throw new Exception("Error, unable to get reconciliation reference from saved transaction");
				}
				// The new transaction's line is appended last; for example, displayed numbers A
				// and B give "A,B,R".
				rrsb.append("," + rtrr);
				zalrotroAPI.reconcile(rrsb.toString());
			}

			rrsb = new StringBuilder();
			hasselected = false;
			for (String rr : mgstr.keySet())
			{
				if (hasselected) rrsb.append(",");
				rrsb.append(rr);
				hasselected = true;
			}
			// The later groups use the same steps for their own provision identifier.
			if (hasselected) {
				rtrr = getTransactionRR(rt, gstrecpi);
				rrsb.append("," + rtrr);
				zalrotroAPI.reconcile(rrsb.toString());
			}

			rrsb = new StringBuilder();
			hasselected = false;
			for (String rr : mftcr.keySet())
			{
				if (hasselected) rrsb.append(",");
				rrsb.append(rr);
				hasselected = true;
			}
			if (hasselected) {
				rtrr = getTransactionRR(rt, ftcpaidpi);
				rrsb.append("," + rtrr);
				zalrotroAPI.reconcile(rrsb.toString());
			}

			rrsb = new StringBuilder();
			hasselected = false;
			for (String rr : mwetr.keySet())
			{
				if (hasselected) rrsb.append(",");
				rrsb.append(rr);
				hasselected = true;
			}
			if (hasselected) {
				rtrr = getTransactionRR(rt, wetpaidpi);
				rrsb.append("," + rtrr);
				zalrotroAPI.reconcile(rrsb.toString());
			}

			rrsb = new StringBuilder();
			hasselected = false;
			for (String rr : mluxr.keySet())
			{
				if (hasselected) rrsb.append(",");
				rrsb.append(rr);
				hasselected = true;
			}
			if (hasselected) {
				rtrr = getTransactionRR(rt, luxipaidpi);
				rrsb.append("," + rtrr);
				zalrotroAPI.reconcile(rrsb.toString());
			}

			rrsb = new StringBuilder();
			hasselected = false;
			for (String rr : mpaygwp.keySet())
			{
				if (hasselected) rrsb.append(",");
				rrsb.append(rr);
				hasselected = true;
			}
			if (hasselected) {
				rtrr = getTransactionRR(rt, paygwpaidpi);
				rrsb.append("," + rtrr);
				zalrotroAPI.reconcile(rrsb.toString());
			}

			// No step here undoes the saved transaction or earlier reconcile groups, so an
			// exception in a later group leaves the earlier ones applied.
			handleSuccess("Reconciliation complete");

		} catch (Exception e) {
			handleError(e);
		}
	}
}
