/*
 * Builds a page that lists a fixed set of upgrade actions, which bring chosen accounts and
 * provisions in the open file to expected names and classifications. The page can apply all of the
 * actions or only the selected ones, and can export the list to PDF or CSV. Each action is an
 * inner class that looks its records up by a fixed identifier through the scene controller's API.
 * Its checkAction reports whether any field still differs, and its performAction sets the
 * differing fields and saves the container it loaded. loadPage must run first to fetch the
 * business; displayPageE then fills the header and rebuilds the list, and applying actions
 * rebuilds it again.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Provides a list of issues to be fixed. Basically to upgrade the file from
 * an earlier version.
 */
public class FileUpgradeController extends ZalrotroAbstractController implements
		ZalrotroPDFWrapperNewPageCallback {

	@FXML
	protected Hyperlink usersName;
	@FXML
	protected Hyperlink businessName;
	@FXML
	protected TableView<FileUpgradeAction> upgradeTable;
	/**
	 * Column whose header text is reused as the heading row in both the PDF and the CSV export.
	 */
	@FXML
	protected TableColumn upgradeColumn;

	/**
	 * Backing list of the table. loadActions clears and refills it, and the apply, PDF and CSV
	 * methods iterate it in table order.
	 */
	protected ObservableList<FileUpgradeAction> pathObservableList;

	/**
	 * Business of the open file, fetched in loadPage and read for the page header and for the PDF
	 * and CSV names.
	 */
	protected Business business;

	@Override
	public void initialize() {
		super.initialize();
		// Created here rather than at declaration, so loadActions returns without doing anything
		// if it is called before initialize.
		pathObservableList = FXCollections.observableArrayList();
		// UI setup. Links the list to the UI.
		upgradeTable.setItems(pathObservableList);
		// Multiple selection lets applySelected run several actions in one click.
		upgradeTable.getSelectionModel().setSelectionMode(
				SelectionMode.MULTIPLE);
	}

	/**
	 * Switch to the business menu.
	 */
	@FXML
	public void gotoBusinessMenu() {
		try {
			// Errors from switching pages are reported through handleError instead of propagating
			// to the FXML event handler.
			sceneController.displayPage("BusinessMenu.fxml", null);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Contract for one upgrade row. checkAction returns true at the first field that still
	 * differs, meaning work remains, and returns false otherwise. getDescription turns a false
	 * result into text prefixed COMPLETE, and performAction writes the changes. Each subclass here
	 * re-reads its records from the API on every call.
	 */
	public abstract class FileUpgradeAction {

		public abstract String getDescription();

		public abstract boolean checkAction();

		public abstract void performAction() throws Exception;

	}

	/**
	 * Renames one account and one provision, each found by its own fixed identifier, and sets the
	 * provision's income type and gross classification. It only edits records that already exist
	 * and never creates them.
	 */
	public class CarAllowance extends FileUpgradeAction {

		/**
		 * Containers from the last lookup. performAction saves these, so each must come from a get
		 * call made earlier in the same performAction.
		 */
		ZalrotroTrnXBRL accountXBRL;
		ZalrotroTrnXBRL provisionXBRL;

		CarAllowance() {
			super();
		}

		/**
		 * Loads the container holding the account identifier and returns its account, storing the
		 * container in accountXBRL as a side effect. Any exception yields null, including a
		 * NullPointerException when no transaction matches, so callers cannot tell a missing
		 * record from a failed load.
		 */
		protected Account getAccount() {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Account n = null;
			try {
				accountXBRL = zalrotroAPI
						.getAccount("1541e81d-71f7-449d-a4d7-2d842b6b3c91");
				if (accountXBRL == null)
					return null;
				Transaction t = accountXBRL
						.getAccountTransaction("1541e81d-71f7-449d-a4d7-2d842b6b3c91");
				n = t.getAccount();
			} catch (Exception e) {
				return null;
			}
			return n;
		}

		/**
		 * Same lookup pattern as getAccount, but for the provision, and it leaves the loaded
		 * container in provisionXBRL.
		 */
		protected Provision getProvision() {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Provision n = null;
			try {
				provisionXBRL = zalrotroAPI
						.getProvision("309abdcb-07af-47a8-a75d-25906767e05d");
				if (provisionXBRL == null)
					return null;
				Transaction t = provisionXBRL
						.getProvisionTransaction("309abdcb-07af-47a8-a75d-25906767e05d");
				n = t.getProvision();
			} catch (Exception e) {
				return null;
			}
			return n;
		}

		/**
		 * Reports an error if either record is missing, and does so before calling checkAction.
		 * checkAction skips a missing record, so with both records missing it would return false
		 * and the row would read COMPLETE.
		 */
		@Override
		public String getDescription() {
			Account a = getAccount();
			if (a == null)
				return "Error: Car allowance not found";
			Provision p = getProvision();
			if (p == null)
				return "Error: Car allowance not found";
			// checkAction fetches both records again, so each description costs a second round of
			// lookups.
			if (checkAction() == false)
				return "COMPLETE: Update account: " + a.getAccountName()
						+ ", provision: " + p.getProvisionName()
						+ ". Add STP 2 classifications and update name to Cents per km.";
			return "Update account: " + a.getAccountName() + ", provision: "
					+ p.getProvisionName()
					+ ". Add STP 2 classifications and update name to Cents per km.";
		}

		/**
		 * Checks the account name first, then the provision's name, income type and gross
		 * classification, and returns true at the first mismatch. A missing record is skipped, so
		 * when both are missing the result is false.
		 */
		@Override
		public boolean checkAction() {
			Account a = getAccount();
			if (a != null) {
				String name = a.getAccountName();
				if (name == null || !name.equals("Cents per km - non taxable"))
					return true;
			}
			Provision p = getProvision();
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null || !name.equals("Cents per km - non taxable"))
					return true;
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW"))
					return true;
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification
								.equals("Individual_Non_Business_Employment_Allowances_Car"))
					return true;
			}
			return false;
		}

		@Override
		public void performAction() throws Exception {
			// Each record is loaded again here so that the container saved below is the one
			// holding the edited object.
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Account a = getAccount();
			if (a != null) {
				String name = a.getAccountName();
				if (name == null || !name.equals("Cents per km - non taxable")) {
					a.setAccountName("Cents per km - non taxable");
				}
				// Saved even when the name already matched, so running the action twice writes the
				// same data again.
				zalrotroAPI.saveAccount(accountXBRL);
			}

			// The provision is handled independently, so a missing account does not stop the
			// provision from being updated, and the reverse also holds.
			Provision p = getProvision();
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null || !name.equals("Cents per km - non taxable")) {
					p.setProvisionName("Cents per km - non taxable");
				}
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW")) {
					p.setProvisionIncomeType("SAW");
				}
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification
								.equals("Individual_Non_Business_Employment_Allowances_Car")) {
					p.setProvisionGrossPSClassification("Individual_Non_Business_Employment_Allowances_Car");
				}
				zalrotroAPI.saveProvision(provisionXBRL);
			}
		}

	}

	/**
	 * Aligns one existing provision with a fixed name, income type and gross classification.
	 * Example: if the name and income type already match but the gross classification is null,
	 * checkAction returns true at its third test and the row shows without COMPLETE. performAction
	 * then sets the classification to Gross and saves, and after the refresh the row starts with
	 * COMPLETE.
	 */
	public class GrossTaxablePay extends FileUpgradeAction {

		ZalrotroTrnXBRL provisionXBRL;

		GrossTaxablePay() {
			super();
		}

		/**
		 * Loads the provision by its fixed identifier into provisionXBRL, and returns null if it
		 * is absent or any exception occurs.
		 */
		protected Provision getProvision() {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Provision n = null;
			try {
				provisionXBRL = zalrotroAPI
						.getProvision("10532898-5b16-4e15-b583-09dcbdab76ac");
				if (provisionXBRL == null)
					return null;
				Transaction t = provisionXBRL
						.getProvisionTransaction("10532898-5b16-4e15-b583-09dcbdab76ac");
				n = t.getProvision();
			} catch (Exception e) {
				return null;
			}
			return n;
		}

		@Override
		public String getDescription() {
			Provision p = getProvision();
			// A missing provision produces an error row; checkAction alone would return false for
			// it.
			if (p == null)
				return "Error: Gross taxable wages not found";
			if (checkAction() == false)
				return "COMPLETE: Update tax code for Gross taxable wages: "
						+ p.getProvisionName()
						+ ". Add STP 2 classifications.";
			return "Update tax code for Gross taxable wages: "
					+ p.getProvisionName() + ". Add STP 2 classifications.";
		}

		@Override
		public boolean checkAction() {
			Provision p = getProvision();
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null || !name.equals("Gross taxable wages"))
					return true;
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW"))
					return true;
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification.equals("Gross"))
					return true;
			}
			return false;
		}

		@Override
		public void performAction() throws Exception {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Provision p = getProvision();
			// Nothing is changed or saved when the provision is missing, so the error row is still
			// there after the refresh.
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null || !name.equals("Gross taxable wages")) {
					p.setProvisionName("Gross taxable wages");
				}
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW")) {
					p.setProvisionIncomeType("SAW");
				}
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification.equals("Gross")) {
					p.setProvisionGrossPSClassification("Gross");
				}
				// Saves the container loaded by getProvision in this call, which holds the edited
				// provision.
				zalrotroAPI.saveProvision(provisionXBRL);
			}
		}

	}

	/**
	 * Same three-field update as GrossTaxablePay, for a different provision and with the gross
	 * classification Superannuation_SGC_Contributions, the value SuperAdditional also uses.
	 */
	public class SuperCompulsory extends FileUpgradeAction {

		ZalrotroTrnXBRL provisionXBRL;

		SuperCompulsory() {
			super();
		}

		/**
		 * Loads this provision into provisionXBRL, returning null if it is absent or any exception
		 * occurs.
		 */
		protected Provision getProvision() {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Provision n = null;
			try {
				provisionXBRL = zalrotroAPI
						.getProvision("9be3535b-915c-429f-b9d9-8b9e42e0f96b");
				if (provisionXBRL == null)
					return null;
				Transaction t = provisionXBRL
						.getProvisionTransaction("9be3535b-915c-429f-b9d9-8b9e42e0f96b");
				n = t.getProvision();
			} catch (Exception e) {
				return null;
			}
			return n;
		}

		@Override
		public String getDescription() {
			Provision p = getProvision();
			if (p == null)
				return "Error: Super - Employer compulsory not found";
			if (checkAction() == false)
				return "COMPLETE: Update tax code for Super - Employer compulsory: "
						+ p.getProvisionName()
						+ ". Add STP 2 classifications.";
			return "Update tax code for Super - Employer compulsory: "
					+ p.getProvisionName() + ". Add STP 2 classifications.";
		}

		@Override
		public boolean checkAction() {
			Provision p = getProvision();
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null || !name.equals("Super - Employer compulsory"))
					return true;
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW"))
					return true;
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification
								.equals("Superannuation_SGC_Contributions"))
					return true;
			}
			return false;
		}

		@Override
		public void performAction() throws Exception {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			// Edits only fields that differ, but always saves when the provision exists.
			Provision p = getProvision();
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null || !name.equals("Super - Employer compulsory")) {
					p.setProvisionName("Super - Employer compulsory");
				}
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW")) {
					p.setProvisionIncomeType("SAW");
				}
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification
								.equals("Superannuation_SGC_Contributions")) {
					p.setProvisionGrossPSClassification("Superannuation_SGC_Contributions");
				}
				zalrotroAPI.saveProvision(provisionXBRL);
			}
		}

	}

	/**
	 * Same pattern again for a third provision; only the identifier, the name and the message text
	 * differ from SuperCompulsory.
	 */
	public class SuperAdditional extends FileUpgradeAction {

		ZalrotroTrnXBRL provisionXBRL;

		SuperAdditional() {
			super();
		}

		/**
		 * Loads this provision into provisionXBRL, returning null if it is absent or any exception
		 * occurs.
		 */
		protected Provision getProvision() {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Provision n = null;
			try {
				provisionXBRL = zalrotroAPI
						.getProvision("c55e7d3b-bfaf-48af-b2c9-8032939a6af4");
				if (provisionXBRL == null)
					return null;
				Transaction t = provisionXBRL
						.getProvisionTransaction("c55e7d3b-bfaf-48af-b2c9-8032939a6af4");
				n = t.getProvision();
			} catch (Exception e) {
				return null;
			}
			return n;
		}

		@Override
		public String getDescription() {
			Provision p = getProvision();
			if (p == null)
				return "Error: Super - Employer additional (INB) not found";
			if (checkAction() == false)
				return "COMPLETE: Update tax code for Super - Employer additional (INB): "
						+ p.getProvisionName()
						+ ". Add STP 2 classifications.";
			return "Update tax code for Super - Employer additional (INB): "
					+ p.getProvisionName() + ". Add STP 2 classifications.";
		}

		@Override
		public boolean checkAction() {
			Provision p = getProvision();
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null
						|| !name.equals("Super - Employer additional (INB)"))
					return true;
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW"))
					return true;
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification
								.equals("Superannuation_SGC_Contributions"))
					return true;
			}
			return false;
		}

		@Override
		public void performAction() throws Exception {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Provision p = getProvision();
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null
						|| !name.equals("Super - Employer additional (INB)")) {
					p.setProvisionName("Super - Employer additional (INB)");
				}
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW")) {
					p.setProvisionIncomeType("SAW");
				}
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification
								.equals("Superannuation_SGC_Contributions")) {
					p.setProvisionGrossPSClassification("Superannuation_SGC_Contributions");
				}
				zalrotroAPI.saveProvision(provisionXBRL);
			}
		}

	}

	/**
	 * Like the other provision actions, but it checks a fourth field. The gross classification
	 * must be NA and the tax classification PAYGW, so a provision that matches the first three
	 * fields still returns true until its tax classification is set.
	 */
	public class PAYGW extends FileUpgradeAction {

		ZalrotroTrnXBRL provisionXBRL;

		PAYGW() {
			super();
		}

		/**
		 * Loads the provision into provisionXBRL, returning null if it is absent or any exception
		 * occurs.
		 */
		protected Provision getProvision() {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Provision n = null;
			try {
				provisionXBRL = zalrotroAPI
						.getProvision("dd93153b-2a56-4c90-8509-5cd2bf33ab04");
				if (provisionXBRL == null)
					return null;
				Transaction t = provisionXBRL
						.getProvisionTransaction("dd93153b-2a56-4c90-8509-5cd2bf33ab04");
				n = t.getProvision();
			} catch (Exception e) {
				return null;
			}
			return n;
		}

		@Override
		public String getDescription() {
			Provision p = getProvision();
			if (p == null)
				return "Error: PAYG withheld not found";
			if (checkAction() == false)
				return "COMPLETE: Update tax code for PAYG withheld: "
						+ p.getProvisionName()
						+ ". Add STP 2 classifications.";
			return "Update tax code for PAYG withheld: " + p.getProvisionName()
					+ ". Add STP 2 classifications.";
		}

		@Override
		public boolean checkAction() {
			Provision p = getProvision();
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null || !name.equals("PAYG withheld"))
					return true;
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW"))
					return true;
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification.equals("NA"))
					return true;
				// Only this action compares the tax classification in checkAction;
				// SalarySacForSuper and Overtime set it to NA in performAction without checking
				// it.
				String taxClassification = p.getProvisionTaxPSClassification();
				if (taxClassification == null
						|| !taxClassification.equals("PAYGW"))
					return true;
			}
			return false;
		}

		@Override
		public void performAction() throws Exception {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Provision p = getProvision();
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null || !name.equals("PAYG withheld")) {
					p.setProvisionName("PAYG withheld");
				}
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW")) {
					p.setProvisionIncomeType("SAW");
				}
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification.equals("NA")) {
					p.setProvisionGrossPSClassification("NA");
				}
				String taxClassification = p.getProvisionTaxPSClassification();
				if (taxClassification == null
						|| !taxClassification.equals("PAYGW")) {
					p.setProvisionTaxPSClassification("PAYGW");
				}
				// One save covers all four field edits, because they are all made on the object
				// inside provisionXBRL.
				zalrotroAPI.saveProvision(provisionXBRL);
			}
		}

	}

	/**
	 * Treats a missing account or provision as work to do and creates it. The account's default
	 * provision identifier is set to the provision's identifier, which links the two records.
	 */
	public class SalarySacForSuper extends FileUpgradeAction {

		ZalrotroTrnXBRL accountXBRL;
		ZalrotroTrnXBRL provisionXBRL;

		SalarySacForSuper() {
			super();
		}

		/**
		 * Loads the account into accountXBRL; returns null if it is absent or any exception
		 * occurs.
		 */
		protected Account getAccount() {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Account n = null;
			try {
				accountXBRL = zalrotroAPI
						.getAccount("d16efb97-1075-4186-b754-a084347958af");
				if (accountXBRL == null)
					return null;
				Transaction t = accountXBRL
						.getAccountTransaction("d16efb97-1075-4186-b754-a084347958af");
				n = t.getAccount();
			} catch (Exception e) {
				return null;
			}
			return n;
		}

		/**
		 * Loads the provision into provisionXBRL; returns null if it is absent or any exception
		 * occurs.
		 */
		protected Provision getProvision() {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Provision n = null;
			try {
				provisionXBRL = zalrotroAPI
						.getProvision("f4cf9fca-8006-41c5-93c2-a858127a65c2");
				if (provisionXBRL == null)
					return null;
				Transaction t = provisionXBRL
						.getProvisionTransaction("f4cf9fca-8006-41c5-93c2-a858127a65c2");
				n = t.getProvision();
			} catch (Exception e) {
				return null;
			}
			return n;
		}

		@Override
		public String getDescription() {
			// There is no error text here. A missing account makes checkAction return true, so the
			// generic message is shown, and the account name is appended only when the account
			// exists.
			Account a = getAccount();
			if (checkAction() == false)
				return "COMPLETE: Add new tax code for Super salary sacrifice and update the account";
			if (a != null)
				return "Add new tax code for Super salary sacrifice and update the account, "
						+ a.getAccountName();
			return "Add new tax code for Super salary sacrifice and update the account";
		}

		@Override
		public boolean checkAction() {
			// The account is checked before the provision, and only the account's name is
			// compared, although performAction also sets several other account fields.
			Account a = getAccount();
			if (a == null)
				return true;
			if (a != null) {
				String name = a.getAccountName();
				if (name == null || !name.equals("Super salary sacrifice"))
					return true;
			}

			Provision p = getProvision();
			if (p == null)
				return true;
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null
						|| !name.equals("Salary sacrifice for additional super"))
					return true;
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW"))
					return true;
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification
								.equals("Salary_Sacrifice_Superannuation"))
					return true;
			}

			return false;
		}

		@Override
		public void performAction() throws Exception {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Provision p = getProvision();
			// When no provision exists, a new container is built and a provision is added to a
			// blank transaction line. If any step returns null, p stays null and no provision is
			// written, without any exception.
			if (p == null) {
				provisionXBRL = new ZalrotroTrnXBRL();
				provisionXBRL.initAccountList();
				Business b = provisionXBRL.getBusiness();
				if (b != null) {
					Transaction t = b.addBlankTransaction();
					if (t != null) {
						TransactionLine tl = t.addBlankTransactionLine();
						if (tl != null)
							p = tl.addProvision();
					}
				}
			}

			if (p != null) {
				String name = p.getProvisionName();
				if (name == null
						|| !name.equals("Salary sacrifice for additional super")) {
					p.setProvisionName("Salary sacrifice for additional super");
				}
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW")) {
					p.setProvisionIncomeType("SAW");
				}
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification
								.equals("Salary_Sacrifice_Superannuation")) {
					p.setProvisionGrossPSClassification("Salary_Sacrifice_Superannuation");
				}
				// These fields are overwritten whether or not they differ. The identifier is set
				// so that a newly created provision carries the identifier getProvision looks up.
				p.setProvisionClassificationReference("liability");
				p.setProvisionActive("true");
				p.setProvisionGrossBASClassification("Salaries_and_Wages");
				p.setProvisionIdentifier("f4cf9fca-8006-41c5-93c2-a858127a65c2");
				p.setProvisionTaxPSClassification("NA");
				// The provision is saved before the account is handled, and the account below
				// stores this identifier as its default provision.
				zalrotroAPI.saveProvision(provisionXBRL);
			}

			Account a = getAccount();
			// The account lookup runs after the provision save; when no account is found, a fresh
			// container is built the same way as for the provision.
			if (a == null) {
				accountXBRL = new ZalrotroTrnXBRL();
				accountXBRL.initAccountList();
				Business b = accountXBRL.getBusiness();
				if (b != null) {
					Transaction t = b.addBlankTransaction();
					if (t != null) {
						TransactionLine tl = t.addBlankTransactionLine();
						if (tl != null)
							a = tl.addAccount();
					}
				}
			}

			if (a != null) {
				String name = a.getAccountName();
				if (name == null || !name.equals("Super salary sacrifice"))
					a.setAccountName("Super salary sacrifice");
				// The identifier is set so that a new account carries the identifier getAccount
				// looks up.
				a.setAccountIdentifier("d16efb97-1075-4186-b754-a084347958af");
				a.setAccountClassificationReference("expense");
				a.setAccountActive("true");
				// Points the account at the provision saved above.
				a.setDefaultProvisionIdentifier("f4cf9fca-8006-41c5-93c2-a858127a65c2");
				a.setPaymentDeductionType("deduction");
				a.setApplySuper("false");
				a.setApplyLeave("false");
				// Saves accountXBRL, which is either the container just loaded or the one built
				// above.
				zalrotroAPI.saveAccount(accountXBRL);
			}

		}

	}

	/**
	 * Ensures one provision and two accounts exist, with both accounts naming the provision as
	 * their default and with rate multipliers 1.5 and 2. Missing records are created in the same
	 * way as in SalarySacForSuper.
	 */
	public class Overtime extends FileUpgradeAction {

		/**
		 * Containers for the two accounts and the provision, each filled by its own lookup method.
		 */
		ZalrotroTrnXBRL tahXBRL;
		ZalrotroTrnXBRL douXBRL;
		ZalrotroTrnXBRL provisionXBRL;

		Overtime() {
			super();
		}

		/**
		 * Loads the first account into tahXBRL; returns null if it is absent or any exception
		 * occurs.
		 */
		protected Account getTah() {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Account n = null;
			try {
				tahXBRL = zalrotroAPI
						.getAccount("9aee1d08-4f0c-4d4f-a8fd-c02d2da38ffc");
				if (tahXBRL == null)
					return null;
				Transaction t = tahXBRL
						.getAccountTransaction("9aee1d08-4f0c-4d4f-a8fd-c02d2da38ffc");
				n = t.getAccount();
			} catch (Exception e) {
				return null;
			}
			return n;
		}

		/**
		 * Loads the second account into douXBRL; returns null if it is absent or any exception
		 * occurs.
		 */
		protected Account getDou() {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Account n = null;
			try {
				douXBRL = zalrotroAPI
						.getAccount("a8e2b46c-e732-4587-9682-4eeb19907416");
				if (douXBRL == null)
					return null;
				Transaction t = douXBRL
						.getAccountTransaction("a8e2b46c-e732-4587-9682-4eeb19907416");
				n = t.getAccount();
			} catch (Exception e) {
				return null;
			}
			return n;
		}

		/**
		 * Loads the shared provision into provisionXBRL; returns null if it is absent or any
		 * exception occurs.
		 */
		protected Provision getProvision() {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			Provision n = null;
			try {
				provisionXBRL = zalrotroAPI
						.getProvision("3a138998-8d37-4efc-9552-0345b35700d1");
				if (provisionXBRL == null)
					return null;
				Transaction t = provisionXBRL
						.getProvisionTransaction("3a138998-8d37-4efc-9552-0345b35700d1");
				n = t.getProvision();
			} catch (Exception e) {
				return null;
			}
			return n;
		}

		@Override
		public String getDescription() {
			// Account names are shown only when both accounts exist and work remains; checkAction
			// reloads all three records again.
			Account t = getTah();
			Account d = getDou();
			if (checkAction() == false)
				return "COMPLETE: Add new tax code for Overtime and update the relevant accounts";
			if (t == null || d == null)
				return "Add new tax code for Overtime and update the accounts";
			return "Add new tax code for Overtime and update the accounts, "
					+ t.getAccountName() + ", " + d.getAccountName();
		}

		@Override
		public boolean checkAction() {
			// Checks the first account, then the second, then the provision. For each account it
			// compares the name and the default provision identifier, and any missing record
			// returns true. Example: with both accounts correct and the provision's gross
			// classification null, it returns true at the final test.
			Account t = getTah();
			if (t == null)
				return true;
			if (t != null) {
				String name = t.getAccountName();
				if (name == null || !name.equals("Time and a half"))
					return true;
				String pi = t.getDefaultProvisionIdentifier();
				if (pi == null
						|| !pi.equals("3a138998-8d37-4efc-9552-0345b35700d1"))
					return true;
			}

			Account d = getDou();
			if (d == null)
				return true;
			if (d != null) {
				String name = d.getAccountName();
				if (name == null || !name.equals("Double time"))
					return true;
				String pi = d.getDefaultProvisionIdentifier();
				if (pi == null
						|| !pi.equals("3a138998-8d37-4efc-9552-0345b35700d1"))
					return true;
			}

			Provision p = getProvision();
			if (p == null)
				return true;
			if (p != null) {
				String name = p.getProvisionName();
				if (name == null || !name.equals("Overtime"))
					return true;
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW"))
					return true;
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification.equals("Overtime"))
					return true;
			}
			return false;
		}

		@Override
		public void performAction() throws Exception {
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			// The provision is handled first, so both accounts can reference its identifier after
			// it has been saved.
			Provision p = getProvision();
			if (p == null) {
				provisionXBRL = new ZalrotroTrnXBRL();
				provisionXBRL.initAccountList();
				Business b = provisionXBRL.getBusiness();
				if (b != null) {
					Transaction t = b.addBlankTransaction();
					if (t != null) {
						TransactionLine tl = t.addBlankTransactionLine();
						if (tl != null)
							p = tl.addProvision();
					}
				}
			}

			if (p != null) {
				String name = p.getProvisionName();
				if (name == null || !name.equals("Overtime")) {
					p.setProvisionName("Overtime");
				}
				String provisionIncomeType = p.getProvisionIncomeType();
				if (provisionIncomeType == null
						|| !provisionIncomeType.equals("SAW")) {
					p.setProvisionIncomeType("SAW");
				}
				String grossClassification = p
						.getProvisionGrossPSClassification();
				if (grossClassification == null
						|| !grossClassification.equals("Overtime")) {
					p.setProvisionGrossPSClassification("Overtime");
				}
				// The classification reference is asset here, while SalarySacForSuper uses
				// liability.
				p.setProvisionClassificationReference("asset");
				p.setProvisionActive("true");
				p.setProvisionGrossBASClassification("Salaries_and_Wages");
				p.setProvisionIdentifier("3a138998-8d37-4efc-9552-0345b35700d1");
				p.setProvisionTaxPSClassification("NA");
				zalrotroAPI.saveProvision(provisionXBRL);
			}

			// Loaded after the provision save, and created in a fresh container when absent.
			Account t = getTah();
			if (t == null) {
				tahXBRL = new ZalrotroTrnXBRL();
				tahXBRL.initAccountList();
				Business b = tahXBRL.getBusiness();
				if (b != null) {
					Transaction tr = b.addBlankTransaction();
					if (tr != null) {
						TransactionLine tl = tr.addBlankTransactionLine();
						if (tl != null)
							t = tl.addAccount();
					}
				}
			}

			if (t != null) {
				String name = t.getAccountName();
				if (name == null || !name.equals("Time and a half"))
					t.setAccountName("Time and a half");
				t.setAccountIdentifier("9aee1d08-4f0c-4d4f-a8fd-c02d2da38ffc");
				t.setAccountClassificationReference("expense");
				t.setAccountActive("true");
				// Both accounts name the same provision as their default.
				t.setDefaultProvisionIdentifier("3a138998-8d37-4efc-9552-0345b35700d1");
				t.setPaymentDeductionType("earnings");
				t.setApplySuper("false");
				t.setApplyLeave("false");
				// The multiplier is stored as a string: 1.5 here and 2 for the second account.
				t.setNormalRateMultiplier("1.5");
				zalrotroAPI.saveAccount(tahXBRL);
			}

			// Handled last, in the same way as the first account but with its own container and
			// identifier.
			Account d = getDou();
			if (d == null) {
				douXBRL = new ZalrotroTrnXBRL();
				douXBRL.initAccountList();
				Business b = douXBRL.getBusiness();
				if (b != null) {
					Transaction tr = b.addBlankTransaction();
					if (tr != null) {
						TransactionLine tl = tr.addBlankTransactionLine();
						if (tl != null)
							d = tl.addAccount();
					}
				}
			}

			if (d != null) {
				String name = d.getAccountName();
				if (name == null || !name.equals("Double time"))
					d.setAccountName("Double time");
				d.setAccountIdentifier("a8e2b46c-e732-4587-9682-4eeb19907416");
				d.setAccountClassificationReference("expense");
				d.setAccountActive("true");
				d.setDefaultProvisionIdentifier("3a138998-8d37-4efc-9552-0345b35700d1");
				d.setPaymentDeductionType("earnings");
				d.setApplySuper("false");
				d.setApplyLeave("false");
				d.setNormalRateMultiplier("2");
				// Saves the second account's own container, separate from tahXBRL.
				zalrotroAPI.saveAccount(douXBRL);
			}

		}

	}

	/**
	 * Rebuilds the list with new instances of the seven actions in a fixed order. That order is
	 * the one applyAll runs them in and the one the PDF and CSV use to list them.
	 */
	protected void loadActions() {
		// clean out the list
		if (pathObservableList == null)
			return;
		// Clearing first keeps repeated calls from displayPageE and the apply methods from
		// duplicating rows.
		pathObservableList.clear();

		CarAllowance ca = new CarAllowance();
		pathObservableList.add(ca);

		GrossTaxablePay gtp = new GrossTaxablePay();
		pathObservableList.add(gtp);

		PAYGW paygw = new PAYGW();
		pathObservableList.add(paygw);

		Overtime o = new Overtime();
		pathObservableList.add(o);

		SalarySacForSuper ssfs = new SalarySacForSuper();
		pathObservableList.add(ssfs);

		SuperCompulsory sc = new SuperCompulsory();
		pathObservableList.add(sc);

		SuperAdditional sa = new SuperAdditional();
		pathObservableList.add(sa);
	}

	/**
	 * Shows the user, the business and the list of upgrade actions.
	 * 
	 * @throws Exception
	 */
	@Override
	public void displayPageE() throws Exception {
		// Expects loadPage to have run so that business is set; a null business shows a message
		// instead of a name.
		super.displayPageE();
		usersName.setText(sceneController.getFASIdentityFullName());
		if (business == null)
			businessName.setText("Business master file info is missing");
		else
			businessName.setText(business.getBusinessPreferredName());
		// Rebuilt on every display, so descriptions reflect the file as it is now.
		loadActions();
	}

	/**
	 * Loads the business for this page.
	 * 
	 * @param sceneController
	 * @param params
	 * @throws Exception
	 */
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController,
			Map<String, String> params) throws Exception {
		// The superclass call is expected to store the scene controller. Without it the API cannot
		// be reached, so the page refuses to load.
		super.loadPage(sceneController, params);
		if (this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		// Fetched once here and reused by displayPageE and the export methods.
		business = zalrotroAPI.getBusiness();
	}

	/**
	 * Runs every action in list order. An exception from one stops the loop and skips both the
	 * refresh and the success message, while saves already made by earlier actions stay in place.
	 */
	@FXML
	private void applyAll() {
		try {
			for (FileUpgradeAction fua : pathObservableList) {
				fua.performAction();
			}
			// force refresh
			loadActions();

			handleSuccess("Upgrades completed");
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Runs only the highlighted rows, in the order the selection model reports them. The refresh
	 * comes after the loop so the list is not cleared while its selection is being iterated.
	 * Failures are handled the same way as in applyAll.
	 */
	@FXML
	private void applySelected() {
		try {
			for (FileUpgradeAction fua : upgradeTable.getSelectionModel()
					.getSelectedItems()) {
				fua.performAction();
			}
			// force refresh
			loadActions();

			handleSuccess("Upgrades completed");
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Heading for the pdf.
	 * 
	 * @return
	 */
	protected String getPdfHeading() {
		// Reads business directly and relies on loadPage having found one.
		return "File upgrade actions " + business.getBusinessLegalName();
	}

	/**
	 * Common code for the PDF FileName
	 * 
	 * @return
	 */
	protected String getPdfFileName() {
		// Also used as the CSV file name, so both exports share a base name; fileSafeString is
		// applied only to the business name part.
		return "File_upgrade_actions_"
				+ sceneController.fileSafeString(business.getBusinessLegalName());
	}

	/**
	 * Write current page to pdf
	 * 
	 * @throws Exception
	 */
	public void pdfCurrentPage(boolean includeBlanks) throws Exception {
		// Builds the report as a title, a heading row, one row per action description in list
		// order, and a footer, then asks for a file before saving and opening it. Descriptions are
		// computed afresh, so each row triggers lookups through the API.
		ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
		gpw.addPDPage();

		// 3 columns
		gpw.setColumns(3);

		// set the column width in MM
		gpw.setColumnLeftPosAndWidthMM(0, 20, 180);
		gpw.setColumnLeftPosAndWidthMM(1, 20, 180);
		gpw.setColumnLeftPosAndWidthMM(2, 20, 180);

		// set the column fonts
		gpw.setColumnFont(0, gpw.muliBoldFont);
		gpw.setColumnFont(1, gpw.muliLightFont);
		gpw.setColumnFont(2, gpw.muliLightFont);

		// add page title
		gpw.prepareString(0, getPdfHeading(), true);
		// The title uses column 0, which was set to the bold font above.
		gpw.drawStrings(10d);

		// Add column headings
		drawPDFColumnHeadings(gpw);

		// register this for extra headers
		gpw.setAddPageCallback(this);

		// The callback is registered after the first heading is drawn. The first page gets its
		// heading from the direct call and each later page gets one from newPDFPageAdded, so no
		// page has the heading twice.
		for (FileUpgradeAction fw : pathObservableList) {

			// Descriptions go in column 2, the same column as the heading.
			gpw.prepareString(2, fw.getDescription(), true);

			gpw.drawStrings(5d);
		}

		// add page footer
		gpw.addFooter();

		File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
		// The file is chosen only after the report is built; a null choice raises an error and
		// nothing is saved.
		if (outputfile == null)
			throw new Exception("Error, no output file selected");
		gpw.savePdfReport(outputfile);
		// Open the PDF file.
		sceneController.desktopOpen(outputfile);
	}

	/**
	 * Draws the column heading. Also used for each new page added to the PDF.
	 * 
	 * @param gpw
	 * @throws Exception
	 */
	private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception {
		// Switches column 2 to bold for the heading and back to light afterwards, so rows drawn
		// next, on this page or any later one, use the light font.
		gpw.setColumnFont(2, gpw.muliBoldFont);
		gpw.prepareString(2, upgradeColumn.getText(), true);
		gpw.drawStrings(5d);
		gpw.setColumnFont(2, gpw.muliLightFont);
	}

	/**
	 * Callback from the ZalrotroPdfWrapper that it has done a new page. Now add
	 * the headers again
	 * 
	 * @param gpw
	 * @throws Exception
	 */
	@Override
	public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
		// Called by the wrapper when it starts a new page during drawing, which keeps the heading
		// at the top of each page.
		drawPDFColumnHeadings(gpw);
	}

	@Override
	public void pdfCurrentPage() {
		try {
			// Wraps the throwing version so that errors go to handleError.
			pdfCurrentPage(false);
		} catch (Exception e) {
			handleError(e);
		}
	}

	@Override
	public void pdfCurrentPageWithBlanks() {
		try {
			// Wraps the throwing version so that errors go to handleError.
			pdfCurrentPage(true);
		} catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Send to a CSV file.
	 */
	@Override
	public void csvCurrentPage() {
		try {
			// Reuses the PDF base name for the CSV file.
			String saveFileName = getPdfFileName();
			File file = sceneController.writeOpenCsvFile(saveFileName);

			// The FileWriter is closed through CSVWriter.close in the finally block.
			FileWriter fileWriter = new FileWriter(file);

			CSVWriter w = new CSVWriter(fileWriter);
			try {

				// One single-column array is reused for every row; writeNext writes its current
				// contents before the next assignment replaces them.
				String[] nextLine = new String[1];
				// headings
				nextLine[0] = upgradeColumn.getText();
				w.writeNext(nextLine);

				for (FileUpgradeAction fw : pathObservableList) {
					nextLine[0] = fw.getDescription();

					w.writeNext(nextLine);
				}

			} finally {
				// Flushing and closing run even if writing a row fails.
				w.flush();
				w.close();
			}
			// The file is opened only after the writer has been closed, so its contents are
			// complete.
			sceneController.desktopOpen(file);
		} catch (Exception e) {
			handleError(e);
		}
	}
}
