/*
 * Declares the application's single service contract: a block of public String constants holding
 * endpoint URLs, service and action names and product text, a long list of abstract operations
 * over one business's ledger records, and three static helpers that sort strings in natural order.
 * The abstract members take row id strings, date ranges, sets of ids and ZalrotroTrnXBRL or
 * Document values, and return the same kinds. Most record kinds repeat one shape: a list form, a
 * fetch by row id, a Transaction view, a bulk delete and a save. The helpers hold no state:
 * naturalCompare starts a recursive walk in naturalCompareChar, which hands each pair of digit
 * runs to naturalCompareNumber and then resumes after them.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import java.io.File;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Constants declared in an interface are implicitly public, static and final, so every
 * implementing class sees them. Static helpers here are not inherited and must be called through
 * the interface name, for example ZalrotroAPI.naturalCompare.
 */
public interface ZalrotroAPI {

	/**
	 * Natural ordering: runs of ASCII digits compare by numeric value and other characters compare
	 * one by one, so "file2" sorts before "file10". The signature fits Comparator<String> as
	 * ZalrotroAPI::naturalCompare. Only the sign of the result matters, because the size varies: it
	 * can be a character difference, 1, 10 or their negatives. Neither argument may be null, since
	 * length() is called on both. Empty strings are allowed: "" against "" gives 0 and "" against
	 * "a" gives -1.
	 */
	public static int naturalCompare(String one, String two) {
		  // Starts the walk at index 0 of both strings. All ordering work happens in
		  // naturalCompareChar, which calls naturalCompareNumber whenever both sides reach a digit
		  // at the same step.
		  return naturalCompareChar(one, two, 0, 0);
	}

	// recursively passes through the string characters
	public static int naturalCompareChar(String one, String two, int posone, int postwo) {
		// Both positions are still inside their strings, so the current characters are compared.
		// The else branches at the end handle one or both strings being used up, which is how a
		// shared prefix is settled.
		if (one.length()>posone && two.length()>postwo) {
			char cone = one.charAt(posone);
			char ctwo = two.charAt(postwo);
			// Digits are detected by ASCII range only, so non-ASCII digits such as full-width
			// numerals take the plain character path and compare by code.
			if (cone<='9' && cone>='0') {
				if (ctwo<='9' && ctwo>='0') {
					// Both sides start a digit run, which meets naturalCompareNumber's
					// precondition that both positions hold digits. For "x9" against "x10" it
					// returns -10 at index 1 because the second run is longer, and that value is
					// returned unchanged to the caller.
					int subres = naturalCompareNumber(one, two, posone, postwo);
					// Zero means the runs have the same length and the same digits, so the
					// comparison must carry on after them. Any non-zero value, whether a marker of
					// 10 or a digit difference, already decides the order.
					if (subres!=0) {
						return subres;
					}
					// Moves posone past the digit run. The loop stops on the first non-digit,
					// leaving posone pointing at it, or at the string's end, leaving posone equal
					// to length(). Because a zero result proves both runs have equal length, this
					// loop and the next advance by the same count.
					while (cone<='9' && cone>='0') {
						posone++;
						if (posone>=one.length()) {
							break;
						}
						cone = one.charAt(posone);
					}
					// Same skip for the second string; ctwo is re-read at each step so the loop
					// condition tests the new character rather than the first digit again.
					while (ctwo<='9' && ctwo>='0') {
						postwo++;
						if (postwo>=two.length()) {
							break;
						}
						ctwo = two.charAt(postwo);
					}
					// Both strings continue after the number, so the walk resumes at the first
					// non-digit of each. For "a1b" against "a1c" the number gives 0, both
					// positions move to index 2, and the recursion returns 'b' - 'c', which is -1.
					if (one.length()>posone && two.length()>postwo) {
						return naturalCompareChar(one, two, posone, postwo);
					} else if (one.length()>posone || two.length()>postwo) {
						// the string with characters left after the number sorts last
						return one.length()>posone ? 1 : -1;
					} else {
						// Equal numbers that end both strings, as with "v12" against "v12", make
						// the strings equal.
						return 0;
					}
				} else {
					// A digit on the first side against a non-digit on the second always sorts the
					// first string earlier, whatever the other character's code. So "a1" comes
					// before "a!" even though '!' has a lower code than '1'.
					return -1;
				}
			} else {
				if (ctwo<='9' && ctwo>='0') {
					// Mirror case: the second string holds the digit, so the first string sorts
					// later.
					return 1;
				} else {
					// Equal non-digit characters advance both positions by one, and each matching
					// character adds one recursive call.
					if (cone==ctwo) {
						return naturalCompareChar(one, two, posone+1, postwo+1);
					} else {
						// Unequal non-digits compare by UTF-16 code unit, so the order is
						// case-sensitive: "B" against "a" gives 66 - 97 = -31, placing upper case
						// before lower case.
						return cone - ctwo;
					}
				}
			}
		} else if (one.length()>posone) {
			return 1;
		} else if (two.length()>postwo) {
			// Mirror case: the first string is a prefix of the second, so it sorts first.
			return -1;
		} else {
			// Both strings ran out at the same step after matching throughout.
			return 0;
		}
	}

	// compares two numbers; 10 or -10 means the first or second number has more digits
	public static int naturalCompareNumber(String one, String two, int posone, int postwo) {
		// Each call looks at one digit position of both runs and recurses to the next before
		// deciding. The deepest call learns whether the runs differ in length, and the outer calls
		// then pick the leftmost differing digit on the way back.
		if (one.length()>posone && two.length()>postwo) {
			char cone = one.charAt(posone);
			char ctwo = two.charAt(postwo);
			if (cone<='9' && cone>='0') {
				if (ctwo<='9' && ctwo>='0') {
					// Recurse first: length outranks every digit, so the answer from the end of
					// the runs is needed before this position's digits can be weighed.
					int subres = naturalCompareNumber(one, two, posone+1, postwo+1);
					// The markers 10 and -10 cannot collide with a digit difference, which only
					// ranges from -9 to 9, so a marker passes straight up through every level.
					if (subres==10 || subres==-10) {
						return subres;
					} else {
						// Equal digits defer to the deeper result, which is 0 or a difference
						// found further right.
						if (cone==ctwo) {
							return subres;
						} else {
							// A difference here overrides any difference further right, since this
							// digit is more significant. "a25" against "a19" gets -4 from the 5
							// and 9, then returns '2' - '1' = 1 at index 1.
							return cone - ctwo;
						}
					}
				} else {
					// The first run still has a digit while the second has reached a non-digit, so
					// the first number is longer and larger: "12a" against "9b" returns 10 from
					// index 1.
					return 10;
				}
			} else {
				if (ctwo<='9' && ctwo>='0') {
					// Mirror case: the second run is longer.
					return -10;
				} else {
					// Both runs end at this position on non-digits, so they have equal length, and
					// 0 lets the outer levels decide by digit.
					return 0;
				}
			}
		} else if (one.length()>posone) {
			// Only the first string has characters left, and a digit there means its run is
			// longer. "07" against "7" reaches this branch at index 1 and returns 10, so leading
			// zeros count toward length and make "07" sort after "7".
			char cone = one.charAt(posone);
			if (cone<='9' && cone>='0') {
				return 10;
			} else {
				// A non-digit means the first run ended at the same point where the second string
				// ended, so the lengths match.
				return 0;
			}
		} else if (two.length()>postwo) {
			char ctwo= two.charAt(postwo);
			if (ctwo<='9' && ctwo>='0') {
				// Mirror case: the second run keeps a digit after the first string has ended, so
				// the second number is longer.
				return -10;
			} else {
				return 0;
			}
		} else {
			// Both strings end exactly where the runs end, so the runs have equal length.
			return 0;
		}
	}	
	
	/**
	 * Every constant below is a String compile-time constant. Java copies such values into each
	 * class that uses them at compile time, so after editing a value, every class that reads it
	 * must be recompiled or it keeps the old text.
	 */
	public static final String zalrotro_productIDSBR = "YOUR_SBR_PRODUCT_ID";

	/**
	 * The host inside this URL is repeated in zalrotro_STSURLHOST. Nothing here derives one from
	 * the other, so an edit to one leaves the other unchanged.
	 */
	public static final String zalrotro_STSURL = "https://softwareauthorisations.ato.gov.au/R3.0/S007v1.2/service.svc";
	public static final String zalrotro_STSURLHOST = "softwareauthorisations.ato.gov.au";
	public static final String zalrotro_STSEndpointRef = "https://sbr.gov.au/services";
	/**
	 * These three service addresses share one host: a single synchronous service, and a bulk batch
	 * pair split into push and pull.
	 */
	public static final String zalrotro_SingleSyncURL = "https://prod2.ato.sbr.gov.au/services/Single-sync";
	public static final String zalrotro_BatchAsyncPushURL = "https://prod2.ato.sbr.gov.au/services/BulkBatch-async-push";
	public static final String zalrotro_BatchAsyncPullURL = "https://prod2.ato.sbr.gov.au/services/BulkBatch-async-pull";

	/**
	 * These two SOAP endpoints sit on different hosts. The identity-check, tax-agent-fee and first
	 * payment addresses share the first endpoint's host and end in a slash, while the _basoff
	 * payment address uses the second host.
	 */
	public static final String zalrotro_fasSoapURL = "https://v3.ledgerhost.example/soap";
	public static final String zalrotro_basoffSoapURL = "https://ggg.taxdesk.example/soap";
	public static final String fas_identity_check_url = "https://v3.ledgerhost.example/invoice_payment/";
	public static final String tax_agent_fee_url = "https://v3.ledgerhost.example/tax_agent_fee/";

	/**
	 * Full release number as text; zalrotro_versionNumberSBR holds a separate, shorter version
	 * string that is not derived from it.
	 */
	public static final String zalrotro_versionNumber = "3.0.39";
	/**
	 * zalrotro_productName and zalrotro_softwareNameSBR hold the same text, as do
	 * zalrotro_csrEmailDomain and zalrotro_messageDomain, yet each is its own constant, so
	 * changing one leaves its twin as it was.
	 */
	public static final String zalrotro_productName = "www.ledgerhost.example";
	public static final String zalrotro_versionNumberSBR = "3.0";
	public static final String zalrotro_softwareNameSBR = "www.ledgerhost.example";
	public static final String zalrotro_companyNameSBR = "Example Ledger Pty Ltd";
	public static final String zalrotro_csrEmailDomain = "ledgerhost.example";
	public static final String zalrotro_messageDomain = "ledgerhost.example";
	/**
	 * Kept as a String of digits, so length and leading digits survive exactly and no numeric type
	 * or overflow is involved; nothing in this file parses it.
	 */
	public static final String zalrotro_dspABN = "38111951645";
	public static final String zalrotro_dspIdentifierType = "http://abr.gov.au/PartyIdType/ABN";
	public static final String zalrotro_dspRole = "DigitalServiceProvider";

	/**
	 * Service names in URI form. The shared prefix is written out in each constant rather than
	 * built from one base, so changing the prefix means editing every line that carries it.
	 */
	public static final String zalrotro_soap_service_register_profile = "http://www.freeaccountingsoftware.com.au/soap/register_profile";
	public static final String zalrotro_soap_service_usage = "http://www.freeaccountingsoftware.com.au/soap/usage";
	public static final String zalrotro_soap_service_version = "http://www.freeaccountingsoftware.com.au/soap/version";
	public static final String zalrotro_soap_service_broadcast = "http://www.freeaccountingsoftware.com.au/soap/broadcast";
	public static final String zalrotro_soap_service_certificate = "http://www.freeaccountingsoftware.com.au/soap/certificate";
	public static final String zalrotro_soap_service_profile = "http://www.freeaccountingsoftware.com.au/soap/profile";
	public static final String zalrotro_soap_service_tax_agent = "http://www.freeaccountingsoftware.com.au/soap/tax_agent";
	public static final String zalrotro_soap_service_bas_agent = "http://www.freeaccountingsoftware.com.au/soap/bas_agent";
	public static final String zalrotro_soap_service_profile_notes = "http://www.freeaccountingsoftware.com.au/soap/profile_notes";
	public static final String zalrotro_soap_service_echo = "http://www.freeaccountingsoftware.com.au/soap/echo";
	public static final String zalrotro_soap_service_license_invoice = "http://www.freeaccountingsoftware.com.au/soap/license_invoice";

	/**
	 * First group of action names; a second group of zalrotro_soap_action_ constants follows
	 * further down, and together they form the action set declared here.
	 */
	public static final String zalrotro_soap_action_submit = "Submit";
	public static final String zalrotro_soap_action_list = "List";
	public static final String zalrotro_soap_action_get = "Get";

	/**
	 * Exact labels including a space and capitals; anything that compares text against them must
	 * use the same spelling and case.
	 */
	public static final String zalrotro_soap_legal_name_identifier = "Legal name";
	public static final String zalrotro_soap_user_role_identifier = "User";

	/**
	 * Each service string is paired with the action string on the line after it. The pair is kept
	 * as two constants, so updating one leaves its partner unchanged.
	 */
	public static final String zalrotro_soap_agent_test_service = "http://sbr.gov.au/ato/iitr/2022";
	public static final String zalrotro_soap_agent_test_action = "Submit.009.00";
	public static final String zalrotro_soap_business_test_service = "http://sbr.gov.au/ato/payevnt/2020";
	public static final String zalrotro_soap_business_test_action = "Submit.004.00";

	/**
	 * Payment addresses come in two sets that mirror the two SOAP hosts: this set, and the _basoff
	 * set further down.
	 */
	public static final String zalrotro_payment_url = "https://v3.ledgerhost.example/license_fee_payment/";
	public static final String stgeorgehppurl = "https://www.ipg.stgeorge.com.au/StgWeb/servlet/webpay.website.Simple?token1=YOUR_TOKEN1&token2=YOUR_TOKEN2";
	/**
	 * A fee amount held as text with two decimals. Code that does arithmetic with it has to parse
	 * it first, for example with BigDecimal so the cents stay exact.
	 */
	public static final String tax_agent_fee = "360.00";

	public static final String zalrotro_payment_url_basoff = "https://ggg.taxdesk.example/license_fee_payment/";
	public static final String stgeorgehppurl_basoff = "https://www.ipg.stgeorge.com.au/StgWeb/servlet/webpay.website.Simple?token1=YOUR_BASOFF_TOKEN1&token2=YOUR_BASOFF_TOKEN2";

	public static final String zalrotro_fas3DesktopDownloadURL = "https://www.ledgerhost.example/FAS3Desktop.jar";

	public static final String zalrotro_codeName = "FAS 3 Desktop";
	/**
	 * Launch date as display text, not a LocalDate, so any date comparison needs parsing first.
	 */
	public static final String zalrotro_date_launched_SBR = "1 Jan 2022";

	/**
	 * More service names in the same URI form as the block above, continuing through the business
	 * files entry.
	 */
	public static final String zalrotro_soap_service_business_master_file = "http://www.freeaccountingsoftware.com.au/soap/business_master_file";
	public static final String zalrotro_soap_service_counterparty = "http://www.freeaccountingsoftware.com.au/soap/counterparty";
	public static final String zalrotro_soap_service_account = "http://www.freeaccountingsoftware.com.au/soap/account";
	public static final String zalrotro_soap_service_provision = "http://www.freeaccountingsoftware.com.au/soap/provision";
	public static final String zalrotro_soap_service_job = "http://www.freeaccountingsoftware.com.au/soap/job";
	public static final String zalrotro_soap_service_division = "http://www.freeaccountingsoftware.com.au/soap/division";
	
	public static final String zalrotro_soap_service_transaction = "http://www.freeaccountingsoftware.com.au/soap/transaction";
	public static final String zalrotro_soap_service_receivable_worksheet = "http://www.freeaccountingsoftware.com.au/soap/receivable_worksheet";
	public static final String zalrotro_soap_service_payable_worksheet = "http://www.freeaccountingsoftware.com.au/soap/payable_worksheet";
	public static final String zalrotro_soap_service_cash_worksheet = "http://www.freeaccountingsoftware.com.au/soap/cash_worksheet";
	public static final String zalrotro_soap_service_reconcile = "http://www.freeaccountingsoftware.com.au/soap/reconcile";
	public static final String zalrotro_soap_service_split = "http://www.freeaccountingsoftware.com.au/soap/split";
	public static final String zalrotro_soap_service_activity_statement_list = "http://www.freeaccountingsoftware.com.au/soap/activity_statement_list";
	public static final String zalrotro_soap_service_activity_statement = "http://www.freeaccountingsoftware.com.au/soap/activity_statement";
	
	public static final String zalrotro_soap_service_software_subscription_identifier = "http://www.freeaccountingsoftware.com.au/soap/software_subscription_identifier";
	public static final String zalrotro_soap_service_tfn_declaration = "http://www.freeaccountingsoftware.com.au/soap/tfn_declaration";
	
	public static final String zalrotro_soap_service_batch = "http://www.freeaccountingsoftware.com.au/soap/batch";
	public static final String zalrotro_soap_service_stp_batch = "http://www.freeaccountingsoftware.com.au/soap/stp_batch";
	
	public static final String zalrotro_soap_service_home_office = "http://www.freeaccountingsoftware.com.au/soap/home_office";
	public static final String zalrotro_soap_service_fuel_tax_credit = "http://www.freeaccountingsoftware.com.au/soap/fuel_tax_credit";
	
	public static final String zalrotro_soap_service_profit_and_loss = "http://www.freeaccountingsoftware.com.au/soap/profit_and_loss";
	public static final String zalrotro_soap_service_balance_sheet = "http://www.freeaccountingsoftware.com.au/soap/balance_sheet";
	
	public static final String zalrotro_soap_service_agg_transactions = "http://www.freeaccountingsoftware.com.au/soap/agg_transactions";
	public static final String zalrotro_soap_service_account_reconciliation = "http://www.freeaccountingsoftware.com.au/soap/account_reconciliation";
	public static final String zalrotro_soap_service_provision_reconciliation = "http://www.freeaccountingsoftware.com.au/soap/provision_reconciliation";
	public static final String zalrotro_soap_service_template_document = "http://www.freeaccountingsoftware.com.au/soap/template_document";	
	public static final String zalrotro_soap_service_transaction_pdf = "http://www.freeaccountingsoftware.com.au/soap/transaction_pdf";
	public static final String zalrotro_soap_service_user_access = "http://www.freeaccountingsoftware.com.au/soap/user_access";
	
	public static final String zalrotro_soap_service_calculation_rule = "http://www.freeaccountingsoftware.com.au/soap/calculation_rule";	
	public static final String zalrotro_soap_service_import_data = "http://www.freeaccountingsoftware.com.au/soap/import_data";
	
	public static final String zalrotro_soap_service_leave_type = "http://www.freeaccountingsoftware.com.au/soap/leave_type";
	public static final String zalrotro_soap_service_leave_entitlement = "http://www.freeaccountingsoftware.com.au/soap/leave_entitlement";
	public static final String zalrotro_soap_service_tpar = "http://www.freeaccountingsoftware.com.au/soap/tpar";
	public static final String zalrotro_soap_service_counterparty_tpar = "http://www.freeaccountingsoftware.com.au/soap/counterparty_tpar";
	public static final String zalrotro_soap_service_superc = "http://www.freeaccountingsoftware.com.au/soap/superc";
	public static final String zalrotro_soap_service_superc_payee = "http://www.freeaccountingsoftware.com.au/soap/superc_payee";
	public static final String zalrotro_soap_service_counterparty_superc = "http://www.freeaccountingsoftware.com.au/soap/counterparty_superc";

	public static final String zalrotro_soap_service_message = "http://www.freeaccountingsoftware.com.au/soap/message";
	public static final String zalrotro_soap_service_message_file = "http://www.freeaccountingsoftware.com.au/soap/message_file";
	public static final String zalrotro_soap_service_payroll_details = "http://www.freeaccountingsoftware.com.au/soap/payroll_details";
	public static final String zalrotro_soap_service_super_details = "http://www.freeaccountingsoftware.com.au/soap/super_details";
	public static final String zalrotro_soap_service_super_product_details = "http://www.freeaccountingsoftware.com.au/soap/super_product_details";
	public static final String zalrotro_soap_service_payment_instruction = "http://www.freeaccountingsoftware.com.au/soap/payment_instruction";
	/**
	 * This constant lacks the zalrotro_ prefix that every other service name carries, so a search
	 * by that prefix will not find it.
	 */
	public static final String soap_service_business_files = "http://www.freeaccountingsoftware.com.au/soap/business_files";

	/**
	 * Second group of action names, all single words in title case;
	 * zalrotro_soap_action_verify_identity below is written fully in upper case.
	 */
	public static final String zalrotro_soap_action_prefill = "Prefill";
	public static final String zalrotro_soap_action_prelodge = "Prelodge";
	public static final String zalrotro_soap_action_lodge = "Lodge";
	public static final String zalrotro_soap_action_update = "Update";
	public static final String zalrotro_soap_action_generate = "Generate";
	public static final String zalrotro_soap_action_pull = "Pull";
	public static final String zalrotro_soap_action_delete = "Delete";
	public static final String zalrotro_soap_action_split = "Split";

	public static final String zalrotro_soap_action_verify_identity = "VERIFYIDENTITY";

	/**
	 * Processing-option value in upper case, like the verify-identity action; it is the only
	 * processing option declared here.
	 */
	public static final String zalrotro_processing_option_transaction_line = "TRANSACTIONLINE";
	
	/**
	 * Abstract members start here. Apart from financialYearStartDate, financialYearEndDate and
	 * secondsToNextRetrieve, every method declares throws Exception, so callers must catch or
	 * rethrow Exception for all other calls.
	 */
	public File getFile() throws Exception;
	public String getFilePath() throws Exception;
	public String getFileName() throws Exception;
	public String getBusinessIdentifier() throws Exception;
	
	public String getAPIIdentifier() throws Exception;
	
	/**
	 * ZalrotroAPI does not extend AutoCloseable, so a variable of this type cannot go in
	 * try-with-resources; close has to be called explicitly, for example in a finally block.
	 */
	public void close() throws Exception;

	/**
	 * There are four overloads: a File with a password, or a ZalrotroFile, each optionally limited
	 * to a fromDate and toDate range.
	 */
	public ZalrotroFile saveBackupFile(File backupFile, String password) throws Exception;
	/**
	 * ZalrotroFile is not imported, so it resolves to the type of that name in this package. Each
	 * overload takes a different number of parameters (two, one, four and three), so even all-null
	 * arguments select exactly one.
	 */
	public ZalrotroFile saveBackupFile(ZalrotroFile backupFile) throws Exception;
	public ZalrotroFile saveBackupFile(File backupFile, String password, java.time.LocalDate fromDate, java.time.LocalDate toDate) throws Exception;
	public ZalrotroFile saveBackupFile(ZalrotroFile backupFile, java.time.LocalDate fromDate, java.time.LocalDate toDate) throws Exception;

	/**
	 * Data sources are addressed by String name throughout: a list of names for a table, a stream
	 * for one name, and deletion for a list of names.
	 */
	public List<String> getDataSourceList(String tableName) throws Exception;
	public InputStream getDataSourceInputStream(String dataSourceName) throws Exception;
	public void deleteDataSources(List<String> dataSourceNames) throws Exception;
	public void importDataSource(File file, String tableName) throws Exception;

	/**
	 * Ten parameters: nine Strings, then restartSequence as an int. The String arguments are
	 * positional, so swapping two of them still compiles.
	 */
	public ZalrotroResult getBroadcastResult(String toIdentifier, String fromIdentifier, String resultIdentifier, String actionIdentifier, String status, String errorLevelIdentifier, String errorLevelText, String errorDetailText, String additionalText, int restartSequence) throws Exception;
	/**
	 * Same positional-String pattern with eight parameters; compared with getBroadcastResult it
	 * drops status and additionalText and returns a String instead of a ZalrotroResult.
	 */
	public String getBroadcastMessage(String toIdentifier, String fromIdentifier, String resultIdentifier, String actionIdentifier, String errorLevelIdentifier, String errorLevelText, String errorDetailText, int restartSequence) throws Exception;
	
	public List<ZalrotroElement> getAUSKeyCredentialList() throws Exception; 
	
	/**
	 * Many record kinds below come as a pair with the same parameters: one returns an
	 * org.w3c.dom.Document and the other returns a ZalrotroTrnXBRL.
	 */
	public org.w3c.dom.Document getZalrotroTrnXBRLBusinessDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLBusiness() throws Exception;
	
	public Business getBusiness() throws Exception;
	public BusinessMasterFile getBusinessMasterFile() throws Exception;
	
	/**
	 * Save methods take a ZalrotroTrnXBRL and return one, so callers should carry on with the
	 * returned object rather than assume the argument was updated in place.
	 */
	public ZalrotroTrnXBRL saveBusiness(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception;

	public ZalrotroTrnXBRL setBusinessInvoiceReference(String businessInvoiceId, String businessInvoiceReference) throws Exception; 
	public InputStream getBusinessInvoice(String invoiceId) throws Exception;
	
	public ZalrotroTrnXBRL saveDocumentLayout(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception;

	public void invalidateBusinessMasterFileXBRLCache() throws Exception;

	public ZalrotroTrnXBRL getZalrotroTrnXBRLMessage() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLCertificate() throws Exception;
	
	public void updateCertificate(java.security.PublicKey publicKey, byte[] buffer) throws Exception;
	public X509Certificate getSavedX509Certificate(String sbrCertificateId) throws Exception;

	
	public ZalrotroTrnXBRL saveBusinessMessage(ZalrotroTrnXBRL zalrotroTrnXBRLMessage) throws Exception;

	public void deleteZalrotroCertificates(List<ZalrotroCertificate> zalrotroCertificatesForDeletion) throws Exception; 
	
	public void addPublicKeyPem(String certificatePem, String certificatePrivateKeyPem) throws Exception;
	
	public Document getTransactionDocument(String transactionRowId) throws Exception;
	public ZalrotroTrnXBRL getTransaction(String transactionRowId) throws Exception;
	/**
	 * These two return LocalDate and, unlike their neighbours, declare no checked exception, so
	 * they can be called without a try block, for instance inside a lambda.
	 */
	public LocalDate financialYearStartDate(LocalDate dayDate);
	public LocalDate financialYearEndDate(LocalDate dayDate);
	public Document getYTDTransactionsByCounterpartyDocument(String eligibleCounterpartyRowId, LocalDate currentDate) throws Exception;
	public ZalrotroTrnXBRL getYTDTransactionsByCounterparty(String eligibleCounterpartyRowId, LocalDate currentDate) throws Exception;
	public Document getTransactionsByBatchDocument(String batchRowId) throws Exception;
	public ZalrotroTrnXBRL getTransactionsByBatch(String batchRowId) throws Exception;
	public ZalrotroTrnXBRL saveTransaction(ZalrotroTrnXBRL transactions) throws Exception;
	public ZalrotroTrnXBRL saveTransactionLines(ZalrotroTrnXBRL transactions) throws Exception;
	/**
	 * Bulk deletes take a Set<String> of row ids, so any duplicates are dropped by the set before
	 * the call reaches the implementation.
	 */
	public void deleteSelectedTransactions(Set<String> selectedTransactionRowIds) throws Exception; 
	
	public ZalrotroTrnXBRL getCancelledTransactions(LocalDate startDate, LocalDate endDate, String transactionType) throws Exception;
	/**
	 * Seven parameters: a date range, three selection sets and two booleans. The booleans are
	 * positional, so ytd and cancelled are easy to swap without a compile error.
	 */
	public Document getTransactionsByTypeDocument(LocalDate startDate, LocalDate endDate, Set<String> selectedTransactionTypes, Set<String> selectedAccounts, Set<String> selectedProvisions, boolean ytd, boolean cancelled) throws Exception;
	public ZalrotroTrnXBRL getTransactionsByType(LocalDate startDate, LocalDate endDate, Set<String> selectedTransactionTypes, Set<String> selectedAccounts, Set<String> selectedProvisions, boolean ytd, boolean cancelled) throws Exception;

	public List<Transaction> getAccountProvisionTotals(String accountProvisionRowId, LocalDate startDate, LocalDate endDate, String allocationDivisionIdentifier, String allocationJobIdentifier, String pagedTransactionRowId, String businessTransactionProcessTypeIdentifier) throws Exception;
	/**
	 * Eight parameters: two Strings, two dates, then four Strings. The ByProvision and
	 * reconciliation variants share this shape, and all of them return an ArrayList of the nested
	 * Transaction.TransactionTransactionLine type.
	 */
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccount(String accountRowId, String eligibleCounterpartyRowId, LocalDate fromDate, LocalDate toDate, String allocationDivisionIdentifier, String allocationJobIdentifier, String transactionTaxPracticeOfficeIdentifier, String defaultInvoiceBusinessTransactionTypeIdentifier) throws Exception;
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvision(String provisionRowId, String counterpartyRowId, LocalDate fromDate, LocalDate endDate, String allocationDivisionIdentifier, String allocationJobIdentifier, String transactionTaxPracticeOfficeIdentifier, String defaultInvoiceBusinessTransactionTypeIdentifier) throws Exception;
	public void reconcile(String transactionRowId) throws Exception;
	public void split(String accountName) throws Exception;

	public ZalrotroTrnXBRL getAccountsReceivableTransactionList(LocalDate startDate, LocalDate endDate) throws Exception;
	public ZalrotroTrnXBRL getAccountsPayableTransactionList(LocalDate startDate, LocalDate endDate) throws Exception;
	public ZalrotroTrnXBRL getBankReconciliationTransactionList(LocalDate startDate, LocalDate endDate) throws Exception;
	
	public ZalrotroTrnXBRL getTransactionTypeStatusXBRL(LocalDate startDate, LocalDate endDate, String transactionType, String statusIdentifier) throws Exception;
	
	public void fullLedgerReport(ZalrotroPDFWrapper pdfWrapper, LocalDate periodFromDate, LocalDate periodToDate) throws Exception;
	public void exportTransactionsCsv(File file, LocalDate periodFromDate, LocalDate periodToDate) throws Exception;
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByAccountReconciliation(String accountRowId, String eligibleCounterpartyRowId, LocalDate fromDate, LocalDate endDate, String allocationDivisionIdentifier, String allocationJobIdentifier, String transactionTaxPracticeOfficeIdentifier, String defaultInvoiceBusinessTransactionTypeIdentifier) throws Exception;
	/**
	 * Overloaded with the next method on the first parameter, String versus Set<String>. A bare
	 * null literal there matches both, so the call will not compile without a cast.
	 */
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(String provisionRowId, String counterpartyRowId, LocalDate fromDate, LocalDate endDate, String allocationDivisionIdentifier, String allocationJobIdentifier, String transactionTaxPracticeOfficeIdentifier, String defaultInvoiceBusinessTransactionTypeIdentifier) throws Exception;
	public ArrayList<Transaction.TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(Set<String> provisionRowIds, String counterpartyRowId, LocalDate fromDate, LocalDate endDate, String allocationDivisionIdentifier, String allocationJobIdentifier, String transactionTaxPracticeOfficeIdentifier, String defaultInvoiceBusinessTransactionTypeIdentifier) throws Exception;

	public ZalrotroTrnXBRL applyCalculationRule(ZalrotroTrnXBRL calculationRule) throws Exception;
	
	public File getTransactionPDF(Transaction transaction, File file) throws Exception;
	public File buildPDFTransactionReport(File file, List<Transaction> reportTransactions) throws Exception;
	
	/**
	 * The provision, account, division, job and leave-type groups repeat one shape: the list as a
	 * Document and as a ZalrotroTrnXBRL, one record by row id in both forms and as a Transaction,
	 * a delete by a Set of row ids, and a save.
	 */
	public Document getZalrotroTrnXBRLProvisionDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLProvision() throws Exception;
	public Document getProvisionDocument(String provisionRowId) throws Exception;
	public ZalrotroTrnXBRL getProvision(String provisionRowId) throws Exception;
	public Transaction getProvisionTransaction(String provisionRowId) throws Exception;
	public void deleteSelectedProvisions(Set<String> selectedProvisionRowIds) throws Exception;
	public ZalrotroTrnXBRL saveProvision(ZalrotroTrnXBRL provision) throws Exception;
	
	public Document getZalrotroTrnXBRLAccountDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLAccount() throws Exception;
	public Document getAccountDocument(String accountRowId) throws Exception;
	public ZalrotroTrnXBRL getAccount(String accountRowId) throws Exception;
	public Transaction getAccountTransaction(String accountRowId) throws Exception;
	public void deleteSelectedAccounts(Set<String> selectedAccountRowIds) throws Exception;
	public ZalrotroTrnXBRL saveAccount(ZalrotroTrnXBRL account) throws Exception;

	/**
	 * Unlike the set-based deletes, this one takes a single row id plus a revisionState string.
	 */
	public void deleteSelectedCalculationRules(String calculationRuleRowId, String revisionState) throws Exception;
	public ZalrotroTrnXBRL saveCalculationRule(ZalrotroTrnXBRL calculationRule) throws Exception;
	
	/**
	 * Counterparty members follow the shared shape and add saves and deletes for leave
	 * entitlements, payroll, super and TFN declarations.
	 */
	public Document getZalrotroTrnXBRLCounterpartyDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLCounterparty() throws Exception;
	public Document getCounterpartyDocument(String counterpartyRowId) throws Exception;
	public ZalrotroTrnXBRL getCounterparty(String counterpartyRowId) throws Exception;
	public Transaction getCounterpartyTransaction(String counterpartyRowId) throws Exception;
	public void deleteSelectedCounterparties(Set<String> selectedCounterpartyRowIds) throws Exception;
	public ZalrotroTrnXBRL saveCounterparty(ZalrotroTrnXBRL counterparty) throws Exception;
	public ZalrotroTrnXBRL saveCounterpartyLeaveEntitlement(ZalrotroTrnXBRL leave_entitlement) throws Exception;	

	/**
	 * Two of the three per-counterparty detail deletes return a ZalrotroTrnXBRL, while
	 * deleteCounterpartySuperProductDetails returns nothing.
	 */
	public ZalrotroTrnXBRL deleteCounterpartyPayrollDetails(String eligibleCounterpartyRowId) throws Exception;
	public ZalrotroTrnXBRL deleteCounterpartySuperDetails(String eligibleCounterpartyRowId) throws Exception;
	public void deleteCounterpartySuperProductDetails(String eligibleCounterpartyRowId) throws Exception;
	public ZalrotroTrnXBRL saveCounterpartyTFND(ZalrotroTrnXBRL tfnDeclaration) throws Exception;
	public ZalrotroTrnXBRL saveCounterpartyTFNDLodge(ZalrotroTrnXBRL tfnDeclaration, String banksSMSFUSIndicator, String australianBusinessNumber, String taxFileNumber) throws Exception;
	/**
	 * Deletes scoped to one counterparty take that counterparty's row id first and the Set of
	 * child row ids second.
	 */
	public void deleteSelectedCounterpartyTFNDs(String counterpartyRowId, Set<String> selectedTfnDeclarations) throws Exception;
	public void deleteSelectedLeaveEntitlement(String counterpartyRowId, Set<String> selectedCounterpartyLeaveEntitlementRowIds) throws Exception;

	/**
	 * Batch members follow the shared shape and add lodgement, message pulling and a retrieve
	 * timer.
	 */
	public Document getZalrotroTrnXBRLBatchDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLBatch() throws Exception;
	public Document getBatchDocument(String batchRowId) throws Exception;
	public ZalrotroTrnXBRL getBatch(String batchRowId) throws Exception;
	/**
	 * Takes only the batch object, returns a plain long and declares no checked exception.
	 */
	public long secondsToNextRetrieve(ZalrotroTrnXBRL zalrotroTrnXBRLBatch);
	public Transaction getBatchTransaction(String batchRowId) throws Exception;
	public void deleteSelectedBatches(Set<String> selectedBatchRowIds) throws Exception;
	public ZalrotroTrnXBRL saveBatch(ZalrotroTrnXBRL batch) throws Exception;
	/**
	 * lodgeSTP and lodgeSTP2 have identical parameter lists, so the method name alone decides
	 * which one runs.
	 */
	public void lodgeSTP(ZalrotroTrnXBRL zalrotroTrnXBRLBatch, String flowThroughUserUID, String flowThroughPassword, String flowThroughText, String banksSMSFUSIndicator, String banksSMSFUSText, String australianBusinessNumber) throws Exception;
	public void lodgeSTP2(ZalrotroTrnXBRL zalrotroTrnXBRLBatch, String flowThroughUserUID, String flowThroughPassword, String flowThroughText, String banksSMSFUSIndicator, String banksSMSFUSText, String australianBusinessNumber) throws Exception;
	/**
	 * The batch and the batch file come first, in that order, and both are ZalrotroTrnXBRL, so the
	 * compiler cannot catch them being swapped.
	 */
	public void pullMessages(ZalrotroTrnXBRL zalrotroTrnXBRLBatch, ZalrotroTrnXBRL zalrotroTrnXBRLBatchFile, String flowThroughUserUID, String flowThroughPassword, String flowThroughText, String banksSMSFUSIndicator, String banksSMSFUSText) throws Exception;
	
	public Document getZalrotroTrnXBRLActivityStatementListDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLActivityStatementList() throws Exception;
	public ZalrotroTrnXBRL saveActivityStatementList(ZalrotroTrnXBRL activityStatementList) throws Exception;	
	public Document getActivityStatementDocument(String activityStatementRowId) throws Exception;
	public ZalrotroTrnXBRL getActivityStatement(String activityStatementRowId) throws Exception;
	public ZalrotroTrnXBRL saveActivityStatement(ZalrotroTrnXBRL activityStatement) throws Exception;
	/**
	 * Eight parameters: an account id, a Set of provision ids, two ArrayLists of identifiers, and
	 * two separate date ranges, fromDate/toDate and the create-period pair.
	 */
	public ArrayList<Transaction.TransactionTransactionLine> generateActivityStatementTransactions(String accountRowId, Set<String> selectedProvisionRowIds, LocalDate fromDate, LocalDate toDate, ArrayList<String> businessTransactionTypeIdentifiers, LocalDate businessActivityStatementCreatePeriodFromDate, LocalDate businessActivityStatementCreatePeriodToDate, ArrayList<String> businessDocumentTypeIdentifiers) throws Exception;
	public ArrayList<Transaction.TransactionTransactionLine> getActivityStatementTransactions(String activityStatementRowId) throws Exception;
	/**
	 * Takes a Set of line objects, so whether two lines count as duplicates depends on how
	 * TransactionTransactionLine defines equals and hashCode.
	 */
	public ArrayList<Transaction.TransactionTransactionLine> removeActivityStatementTransactions(String accountRowId, Set<Transaction.TransactionTransactionLine> selectedRemovalActivityStatementTransactionLines) throws Exception;
	public void saveActivityStatementListDownload(ZalrotroTrnXBRL zalrotroTrnXBRLBusinessActivityStatementList, String contentDirectory, String contentFileName) throws Exception;

	public ZalrotroTrnXBRL saveActivityStatementLodge(ZalrotroTrnXBRL zalrotroTrnXBRLBusinessActivityStatement, String flowThroughUserUID, String flowThroughPassword, String flowThroughText) throws Exception;
	
	public Document getZalrotroTrnXBRLDivisionDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLDivision() throws Exception;
	public Document getDivisionDocument(String divisionRowId) throws Exception;	
	public ZalrotroTrnXBRL getDivision(String divisionRowId) throws Exception;
	public Transaction getDivisionTransaction(String divisionRowId) throws Exception;
	public void deleteSelectedDivisions(Set<String> selectedDivisionRowIds) throws Exception;
	public ZalrotroTrnXBRL saveDivision(ZalrotroTrnXBRL division) throws Exception;
	
	public Document getZalrotroTrnXBRLJobDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLJob() throws Exception;
	public Document getJobDocument(String jobRowId) throws Exception;
	public ZalrotroTrnXBRL getJob(String jobRowId) throws Exception;
	public Transaction getJobTransaction(String jobRowId) throws Exception;
	public void deleteSelectedJobs(Set<String> selectedJobRowIds) throws Exception;
	public ZalrotroTrnXBRL saveJob(ZalrotroTrnXBRL job) throws Exception;

	public Document getZalrotroTrnXBRLLeaveTypeDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLLeaveType() throws Exception;
	public Document getLeaveTypeDocument(String leaveTypeRowId) throws Exception;	
	public ZalrotroTrnXBRL getLeaveType(String leaveTypeRowId) throws Exception;
	public Transaction getLeaveTypeTransaction(String leaveTypeRowId) throws Exception;
	public void deleteSelectedLeaveTypes(Set<String> selectedLeaveTypeRowIds) throws Exception;
	public ZalrotroTrnXBRL saveLeaveType(ZalrotroTrnXBRL leaveType) throws Exception;
	
	/**
	 * Each import method takes one File; importXmlFile_activityStatement also takes the target
	 * activity statement row id.
	 */
	public void importFasV2ExportFile(File importFile) throws Exception;
	public void importFasFile(File importFile) throws Exception;
	public void importXmlFile_counterparty(File importFile) throws Exception;
	public void importXmlFile_account(File importFile) throws Exception;
	public void importXmlFile_provision(File importFile) throws Exception;

	public void importXmlFile_batch(File importFile) throws Exception;
	public void importXmlFile_activityStatementList(File importFile) throws Exception;
	public void importXmlFile_activityStatement(File importFile, String activityStatementRowId) throws Exception;
	public void importXmlFile_transactions(File importFile) throws Exception;

	/**
	 * Super contribution members follow the shared shape of list, record, Transaction view, save
	 * and set-based delete.
	 */
	public Document getZalrotroTrnXBRLSuperContributionDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLSuperContribution() throws Exception;
	public Document getSuperContributionDocument(String superContributionRowId) throws Exception;
	public ZalrotroTrnXBRL getSuperContribution(String superContributionRowId) throws Exception;;
	public Transaction getSuperContributionTransaction(String superContributionRowId) throws Exception;
	public ZalrotroTrnXBRL saveSuperContribution(ZalrotroTrnXBRL superContributionList) throws Exception;
	public void deleteSelectedSuperContributions(Set<String> selectedSuperContributionRowIds) throws Exception;

	public Document getZalrotroTrnXBRLSuperContributionPayeeDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLSuperContributionPayee() throws Exception;
	public Document getSuperContributionPayeeDocument(String superContributionPayeeRowId) throws Exception;
	public ZalrotroTrnXBRL getSuperContributionPayee(String superContributionPayeeRowId) throws Exception;;
	public Transaction getSuperContributionPayeeTransaction(String superContributionRowId) throws Exception;
	public ZalrotroTrnXBRL saveSuperContributionPayee(ZalrotroTrnXBRL superPayee) throws Exception;

	public Document getZalrotroTrnXBRLCounterpartySuperContributionDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLCounterpartySuperContribution() throws Exception;
	/**
	 * Counterparty super contribution lookups take two Strings, the row id and then
	 * generateCounterpartyId, in the same order in all four methods that use them.
	 */
	public Document getCounterpartySuperContributionDocument(	String counterpartySuperContributionRowId, String generateCounterpartyId) throws Exception;
	public ZalrotroTrnXBRL getCounterpartySuperContribution(String counterpartySuperContributionRowId, String generateCounterpartyId) throws Exception;;
	public Transaction getCounterpartySuperContributionTransaction(String counterpartySuperContributionRowId, String generateCounterpartyId) throws Exception;
	public ZalrotroTrnXBRL saveCounterpartySuperContribution(ZalrotroTrnXBRL superContributionList) throws Exception;
	public void deleteSelectedCounterpartySuperContributions(String eligibleCounterpartyRowId, Set<String> selectedSuperContributionRowIds) throws Exception;

	public ZalrotroTrnXBRL getCounterpartySuperContributionTransactionList(String counterpartySuperContributionRowId) throws Exception;
	/**
	 * generateNewCounterpartySuperContributions and generateTPAR both start with an isUpdate flag
	 * and a period range; this one adds a fourth LocalDate.
	 */
	public ZalrotroTrnXBRL generateNewCounterpartySuperContributions(boolean isUpdate,	LocalDate periodFromDate, LocalDate periodToDate, LocalDate sGSSPaymentDate) throws Exception;

	public Counterparty getCounterpartyForCounterpartySuperContribution(String counterpartySuperContributionRowId, String generateCounterpartyId) throws Exception;

	public ZalrotroTrnXBRL generateTPAR(boolean isUpdate, LocalDate periodFromDate, LocalDate periodToDate) throws Exception;
	
	/**
	 * Counterparty TPAR lookups take the counterparty id first and the TPAR id second.
	 */
	public ZalrotroTrnXBRL getCounterpartyTPAR(String eligibleCounterpartyRowId, String tparRowId) throws Exception;
	public Transaction getCounterpartyTPARTransaction(String eligibleCounterpartyRowId, String tparRowId) throws Exception;
	public ZalrotroTrnXBRL saveCounterpartyTPAR(ZalrotroTrnXBRL tparList) throws Exception;
	public void deleteSelectedCounterpartyTPARs(String counterpartyRowId, Set<String> selectedCounterpartyTPARRowIds) throws Exception;
	public ZalrotroTrnXBRL getCounterpartyTPARTransactionList(String eligibleCounterpartyRowId) throws Exception;

	public Document getZalrotroTrnXBRLTPARDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLTPAR() throws Exception;
	public Document getTPARDocument(String tparRowId) throws Exception;
	public ZalrotroTrnXBRL getTPAR(String tparRowId) throws Exception;;
	public Transaction getTPARTransaction(String tparRowId) throws Exception;
	public ZalrotroTrnXBRL saveTPAR(ZalrotroTrnXBRL tparList) throws Exception;
	public void deleteSelectedTPARs(Set<String> selectedTPARRowIds) throws Exception;

	public ZalrotroTrnXBRL getZalrotroTrnXBRLImportData() throws Exception;
	public ZalrotroTrnXBRL getImportData(String importDataRowId) throws Exception;
	public Transaction getImportDataTransaction(String importDataRowId) throws Exception;
	public ZalrotroTrnXBRL saveImportData(ZalrotroTrnXBRL importData) throws Exception;
	public void deleteSelectedImportData(Set<String> selectedImportDataRowIds) throws Exception;
	
	public Document getZalrotroTrnXBRLTaxReturnDocument() throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLTaxReturn() throws Exception;;
	public Document getTaxReturnDocument(String taxReturnRowId) throws Exception;
	public ZalrotroTrnXBRL getTaxReturn(String taxReturnRowId) throws Exception;
	/**
	 * deleteTaxReturn takes a single row id rather than a Set, unlike most deletes here.
	 */
	public void deleteTaxReturn(String taxReturnRowId) throws Exception;
	public ZalrotroTrnXBRL saveTaxReturn(ZalrotroTrnXBRL taxReturn) throws Exception;
	/**
	 * Nine parameters ending in countryCode and the boolean isTest; the seven Strings are
	 * positional, so order must match exactly.
	 */
	public ZalrotroTrnXBRL lodgeTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRLTaxReturn, String flowThroughUserUID, String flowThroughPassword, String flowThroughText, String banksSMSFUSIndicator, String banksSMSFUSText, String australianBusinessNumber, String countryCode, boolean isTest) throws Exception;
	
	public ZalrotroTrnXBRL getAccountReconciliationXBRL(String accountRowId, LocalDate fromDate, LocalDate endDate) throws Exception;
	public ZalrotroTrnXBRL getProvisionReconciliationXBRL(String provisionRowId, LocalDate fromDate, LocalDate endDate) throws Exception;
	/**
	 * Same String versus Set<String> overload as the reconciliation line lists, so a bare null
	 * first argument needs a cast.
	 */
	public ZalrotroTrnXBRL getProvisionReconciliationXBRL(Set<String> selectedProvisionRowIds, LocalDate fromDate, LocalDate endDate) throws Exception;
	 
	/**
	 * General upload that takes a templateType string; the per-kind upload methods below take only
	 * the File.
	 */
	public ZalrotroTrnXBRL uploadTemplateDocument(File file, String templateType) throws Exception;
	public String saveBusinessMessageFile(File file) throws Exception;
	public byte[] getFileBytes() throws Exception;

	/**
	 * Uploads cover nine template kinds, the same nine that the delete methods cover.
	 */
	public void uploadTemplateSalesInvoice(File file) throws Exception;
	public void uploadTemplateSalesCredit(File file) throws Exception;
	public void uploadTemplateSalesQuote(File file) throws Exception;
	public void uploadTemplateCashReceived(File file) throws Exception;
	public void uploadTemplatePurchaseInvoice(File file) throws Exception;
	public void uploadTemplatePurchaseOrder(File file) throws Exception;
	public void uploadTemplatePurchaseCredit(File file) throws Exception;
	public void uploadTemplateCashPayment(File file) throws Exception;
	public void uploadTemplateGeneralJournal(File file) throws Exception;

	/**
	 * Downloads cover seven of those kinds, each returned as an InputStream.
	 */
	public InputStream downloadTemplateSalesInvoice() throws Exception;
	public InputStream downloadTemplateSalesCredit() throws Exception;
	public InputStream downloadTemplateCashReceived() throws Exception;
	public InputStream downloadTemplatePurchaseInvoice() throws Exception;
	public InputStream downloadTemplatePurchaseCredit() throws Exception;
	public InputStream downloadTemplateCashPayment() throws Exception;
	public InputStream downloadTemplateGeneralJournal() throws Exception;

	public void deleteTemplateSalesInvoice() throws Exception;
	public void deleteTemplateSalesQuote() throws Exception;
	public void deleteTemplateSalesCredit() throws Exception;
	public void deleteTemplateCashReceived() throws Exception;
	public void deleteTemplatePurchaseInvoice() throws Exception;
	public void deleteTemplatePurchaseOrder() throws Exception;
	public void deleteTemplatePurchaseCredit() throws Exception;
	public void deleteTemplateCashPayment() throws Exception;
	public void deleteTemplateGeneralJournal() throws Exception;

	/**
	 * Default-template downloads cover eight kinds, including sales quote and purchase order.
	 */
	public InputStream downloadDefaultTemplateSalesInvoice() throws Exception;
	public InputStream downloadDefaultTemplateSalesQuote() throws Exception;
	public InputStream downloadDefaultTemplateSalesCredit() throws Exception;
	public InputStream downloadDefaultTemplatePurchaseInvoice() throws Exception;
	public InputStream downloadDefaultTemplatePurchaseOrder() throws Exception;
	public InputStream downloadDefaultTemplatePurchaseCredit() throws Exception;
	public InputStream downloadDefaultTemplateCashReceived() throws Exception;
	public InputStream downloadDefaultTemplateCashPayment() throws Exception;

	/**
	 * Home office members: save, delete by Set, the list and one record in ZalrotroTrnXBRL form,
	 * and a Transaction view.
	 */
	public ZalrotroTrnXBRL saveHomeOffice(ZalrotroTrnXBRL homeOffice) throws Exception;
	public void deleteSelectedHomeOffices(Set<String> selectedHomeOfficeRowIds) throws Exception;
	public ZalrotroTrnXBRL getZalrotroTrnXBRLHomeOffice() throws Exception;
	public ZalrotroTrnXBRL getHomeOffice(String homeOfficeRowId) throws Exception;
	public Transaction getHomeOfficeTransaction(String homeOfficeRowId) throws Exception;

}
