/*
 * Fills a labelled combo with country activity codes, pairing a compact camel-case identifier with
 * a readable label. It extends the blank/no/yes combo, but its own setDefaultItems builds the
 * whole list without calling the parent, so none of the parent's items appear. The constructor
 * adds nothing beyond the parent's setup.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Pair;

public class ZalrotroLabelCountryActivityCodeCombo2025 extends ZalrotroLabelBlankNoYesCombo {

	public ZalrotroLabelCountryActivityCodeCombo2025() throws Exception {
		super();
	}

	@Override
	public void setDefaultItems() {
		// The list holds 33 entries: a blank, 31 activity codes in alphabetical order of
		// identifier, and Other.
		ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
		// The blank first entry leaves the field unanswered until the user chooses an activity.
		arrayList.add(new Pair<>("", ""));
		// The first half is a spaceless camel-case identifier and the second is the sentence-case
		// label, so the two must be kept in step by hand whenever an activity is added or renamed.
		arrayList.add(new Pair<>("AdministrativeServices", "Administrative services"));
		arrayList.add(new Pair<>("AdvisoryServices", "Advisory services"));
		arrayList.add(new Pair<>("AssetManagement", "Asset management"));
		arrayList.add(new Pair<>("BorrowingAndLending", "Borrowing and lending"));
		arrayList.add(new Pair<>("Brokerage", "Brokerage"));
		arrayList.add(new Pair<>("CashAndTradeServices", "Cash and trade services"));
		arrayList.add(new Pair<>("Construction", "Construction"));
		arrayList.add(new Pair<>("CustodyAndTransactionClearingServices", "Custody and transaction clearing services"));
		arrayList.add(new Pair<>("Derivatives", "Derivatives"));
		arrayList.add(new Pair<>("DistributionAndSaleOfGoods", "Distribution and sale of goods"));
		arrayList.add(new Pair<>("FinancingActivities", "Financing activates"));
		arrayList.add(new Pair<>("Guarantees", "Guarantees"));
		arrayList.add(new Pair<>("InsuranceAndReinsurance", "Insurance and reinsurance"));
		arrayList.add(new Pair<>("Leasing", "Leasing"));
		arrayList.add(new Pair<>("LicensingOrTransferOfIntellectualProperty", "Licensing or transfer of intellectual property"));
		arrayList.add(new Pair<>("Logistics", "Logistics"));
		arrayList.add(new Pair<>("ManufacturingAndSaleOfGoods", "Manufacturing and sale of goods"));
		arrayList.add(new Pair<>("MediaTelecommunicationsAndInformationServices", "Media, telecommunications and information services"));
		arrayList.add(new Pair<>("PrimaryProductionExtractionAndSaleOfGoods", "Primary production/extraction and sale of goods"));
		arrayList.add(new Pair<>("PurchaseAndDistributionOfGoods", "Purchase and distribution of goods"));
		arrayList.add(new Pair<>("PurchaseAndManufactureOfGoods", "Purchase and manufacture of goods"));
		arrayList.add(new Pair<>("RetailTrade", "Retail trade"));
		arrayList.add(new Pair<>("SalesAndMarketingServices", "Sales and marketing services"));
		arrayList.add(new Pair<>("SecuritisationServices", "Securitisation services"));
		arrayList.add(new Pair<>("SoftwareAndInformationTechnologyServices", "Software and information technology services"));
		arrayList.add(new Pair<>("Superannuation", "Superannuation"));
		arrayList.add(new Pair<>("TechnicalServices", "Technical services"));
		arrayList.add(new Pair<>("TollManufacturingServices", "Toll manufacturing services"));
		arrayList.add(new Pair<>("TreasuryRelatedServices", "Treasury related services"));
		arrayList.add(new Pair<>("UnderwritingServices", "Underwriting services"));
		arrayList.add(new Pair<>("UtilitiesAndInfrastructure", "Utilities and infrastructure"));
		// Other sits outside the alphabetical order as the catch-all, so new codes belong above
		// it, in alphabetical position.
		arrayList.add(new Pair<>("Other", "Other"));
		// The items are wrapped in an observable list because the combo's setItems takes one.
		ObservableList<Pair<String, String>> base = FXCollections.observableArrayList(arrayList);
		setItems(base);
	}
}
