/*
 * Holds the settings and the operation contract for the desktop accounting client: endpoint URLs
 * for the government SBR and authorisation services and for the vendor SOAP services, action
 * verbs, fees and financial-year values, followed by abstract methods for backups, ledger records,
 * payroll, lodgement and document templates. Records travel either as ZalrotroTrnXBRL objects or
 * as DOM Documents; they are fetched by string IDs, saved by passing a ZalrotroTrnXBRL that yields
 * another, and deleted by sets of IDs. The only executable code is the natural-order comparator:
 * naturalCompare starts naturalCompareChar, which hands each pair of digit runs to
 * naturalCompareNumber. No mutable state is shared.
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
import au.com.zalrotro.trn.Transaction.TransactionTransactionLine;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;

import java.io.File;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Every field here is implicitly public, static and final, whatever modifiers are written, so none
 * can be reassigned at run time. The String and boolean literals are compile-time constants that
 * javac copies into each class that reads them, so an edited value reaches a caller only after
 * that caller is recompiled too.
 */
public interface ZalrotroAPI 
{
	// zalrotro static constants
	String zalrotro_productIDSBR = "YOUR_PRODUCT_ID";
	
	/**
	 * zalrotro_STSURLHOST repeats the host part of this URL as a separate literal. If the URL's host
	 * changes, change that constant to match.
	 */
	String zalrotro_STSURL = "https://softwareauthorisations.ato.gov.au/R3.0/S007v1.2/service.svc";
	String zalrotro_STSURLHOST = "softwareauthorisations.ato.gov.au";
	String zalrotro_STSEndpointRef = "https://sbr.gov.au/services";
	
	/**
	 * The three message-service URLs share a host and differ only in their last path segment.
	 * Moving to another environment means editing all three, because they are plain literals that
	 * zalrotro_environment below does not affect.
	 */
	String zalrotro_SingleSyncURL = "https://prod2.ato.sbr.gov.au/services/Single-sync";
	String zalrotro_BatchAsyncPushURL = "https://prod2.ato.sbr.gov.au/services/BulkBatch-async-push";
	String zalrotro_BatchAsyncPullURL = "https://prod2.ato.sbr.gov.au/services/BulkBatch-async-pull";
	
	/**
	 * The written public static adds nothing, and leaving out final does not make this variable.
	 * Interface fields are always final, so any assignment to zalrotro_environment fails to
	 * compile.
	 */
	public static String zalrotro_environment = "prod";
	
	/**
	 * Two SOAP base URLs with different hosts. fas_identity_check_url, tax_agent_fee_url and
	 * zalrotro_payment_url share the host of zalrotro_fasSoapURL, and zalrotro_payment_url_basoff
	 * shares the host of zalrotro_basoffSoapURL, so moving a host means editing each of these as
	 * well.
	 */
	String zalrotro_fasSoapURL = "https://v3.vendor-one.example/soap";
	String zalrotro_basoffSoapURL = "https://ggg.vendor-two.example/soap";
	
	/**
	 * Because these are constant booleans, javac can drop the body of an if in a caller that tests
	 * a false flag. Flipping one takes effect in that caller only after it is recompiled.
	 */
	boolean TR_ENABLE_2023 = true;
	boolean TR_ENABLE_2024 = true;
	boolean TR_ENABLE_2025 = true;
	boolean TR_ENABLE_2026 = true;
	
	String fas_identity_check_url = "https://v3.vendor-one.example/invoice_payment/";
	/**
	 * Declared static without public, it is still public and final, like every interface field.
	 */
	static String tax_agent_fee_url = "https://v3.vendor-one.example/tax_agent_fee/";
	
	String zalrotro_versionNumber = "3.0.72";
	
	/**
	 * zalrotro_fy names a year by its end year. So zalrotro_last_fy must be one less ("2027" gives
	 * "2026"), and zalrotro_SOFY must be 1 July of zalrotro_last_fy. Move all three together.
	 */
	String zalrotro_fy = "2027"; // e.g. FY by end year - "2026" means FY 1 jul 2025 to 30 jun 2026
	String zalrotro_last_fy = "2026";
	/**
	 * Unlike the string constants, this value is built by LocalDate.parse when the interface is
	 * initialised, so callers read it at run time instead of having it copied in. Text that is not
	 * ISO yyyy-MM-dd would throw DateTimeParseException at that point, and the first use that
	 * initialises the interface, such as reading this field or calling naturalCompare, would fail
	 * with ExceptionInInitializerError.
	 */
	LocalDate zalrotro_SOFY = LocalDate.parse("2026-07-01"); //FY start date
	
	// sbr settings
	String zalrotro_productName = "www.vendor-one.example";
	/**
	 * Kept apart from zalrotro_versionNumber, so a change to one does not move the other.
	 */
	String zalrotro_versionNumberSBR = "3.0"; // sbr software versioning
	/**
	 * Holds the same text as zalrotro_productName, and zalrotro_messageDomain holds the same text
	 * as zalrotro_csrEmailDomain. Each is a separate literal, so changing one leaves its twin
	 * unchanged.
	 */
	String zalrotro_softwareNameSBR = "www.vendor-one.example";
	String zalrotro_companyNameSBR = "Example Vendor Pty Ltd";
	String zalrotro_csrEmailDomain = "vendor-one.example";
	String zalrotro_messageDomain = "vendor-one.example";
	
	String zalrotro_dspABN = "YOUR_DSP_ABN"; // digital service provider
	String zalrotro_dspIdentifierType = "http://abr.gov.au/PartyIdType/ABN";
	String zalrotro_dspRole = "DigitalServiceProvider";
	
	// zalrotro soap fas urls
	String zalrotro_soap_service_register_profile = "http://www.vendor-one.example/soap/register_profile";
	String zalrotro_soap_service_usage = "http://www.vendor-one.example/soap/usage";
	String zalrotro_soap_service_version = "http://www.vendor-one.example/soap/version";
	String zalrotro_soap_service_broadcast = "http://www.vendor-one.example/soap/broadcast";
	String zalrotro_soap_service_certificate = "http://www.vendor-one.example/soap/certificate";
	String zalrotro_soap_service_tax_agent = "http://www.vendor-one.example/soap/tax_agent";
	String zalrotro_soap_service_bas_agent = "http://www.vendor-one.example/soap/bas_agent";
	String zalrotro_soap_service_echo = "http://www.vendor-one.example/soap/echo";
	String zalrotro_soap_service_license_invoice = "http://www.vendor-one.example/soap/license_invoice";
	String zalrotro_soap_service_support = "http://www.vendor-one.example/soap/support";
	/**
	 * These verbs, and the later ones from zalrotro_soap_action_prefill on, are capitalised words,
	 * while zalrotro_soap_action_verify_identity is all upper case. Callers receive the exact
	 * text, so any case-sensitive comparison depends on it.
	 */
	String zalrotro_soap_action_submit = "Submit";
	String zalrotro_soap_action_list = "List";
	String zalrotro_soap_action_get = "Get";
	
	// identity identifiers
	String zalrotro_soap_legal_name_identifier = "Legal name";	
	String zalrotro_soap_user_role_identifier = "User";
	
	// test SBR service identifiers 
	String zalrotro_soap_agent_test_service = "http://sbr.gov.au/ato/iitr/2026";
	String zalrotro_soap_agent_test_action = "Submit.013.00";
	String zalrotro_soap_business_test_service = "http://sbr.gov.au/ato/payevnt/2020";
	String zalrotro_soap_business_test_action = "Submit.004.00";
	String zalrotro_soap_self_tax_test_service = "http://sbr.gov.au/ato/ctr/2026";
	String zalrotro_soap_self_tax_test_action = "Submit.017.00";
	
	String zalrotro_payment_url = "https://v3.vendor-one.example/license_fee_payment/";
	String stgeorgehppurl = "https://www.ipg.stgeorge.com.au/StgWeb/servlet/webpay.website.Simple?token1=YOUR_TOKEN1&token2=YOUR_TOKEN2";
	/**
	 * Fees are kept as text with two decimal places rather than as numbers, so code that adds or
	 * compares them has to parse them first.
	 */
	String tax_agent_fee = "480.00";
	
	String self_tax_fee = "33.00";
	
	String zalrotro_payment_url_basoff = "https://ggg.vendor-two.example/license_fee_payment/";
	/**
	 * Holds the same text as stgeorgehppurl. The two are separate literals, so editing one does
	 * not change the other.
	 */
	String stgeorgehppurl_basoff = "https://www.ipg.stgeorge.com.au/StgWeb/servlet/webpay.website.Simple?token1=YOUR_TOKEN1&token2=YOUR_TOKEN2";
	
	/**
	 * These extend the verb set that begins with zalrotro_soap_action_submit and use the same
	 * capitalised style.
	 */
	String zalrotro_soap_action_prefill = "Prefill";
	String zalrotro_soap_action_prelodge = "Prelodge";
	String zalrotro_soap_action_lodge = "Lodge";
	String zalrotro_soap_action_update = "Update";
	String zalrotro_soap_action_generate = "Generate";
	String zalrotro_soap_action_pull = "Pull";
	String zalrotro_soap_action_delete = "Delete";
	String zalrotro_soap_action_split = "Split";
	
	String zalrotro_fas3DesktopDownloadURL = "https://www.vendor-one.example/FAS3Desktop.jar";
	
	String zalrotro_codeName = "FAS 3 Desktop";
	String zalrotro_date_launched_SBR = "1 Jan 2022";
	
	// fas urls
	String zalrotro_soap_service_business_master_file = "http://www.vendor-one.example/soap/business_master_file";
	String zalrotro_soap_service_counterparty = "http://www.vendor-one.example/soap/counterparty";
	String zalrotro_soap_service_account = "http://www.vendor-one.example/soap/account";
	String zalrotro_soap_service_provision = "http://www.vendor-one.example/soap/provision";
	String zalrotro_soap_service_job = "http://www.vendor-one.example/soap/job";
	String zalrotro_soap_service_division = "http://www.vendor-one.example/soap/division";
	String zalrotro_soap_service_transaction = "http://www.vendor-one.example/soap/transaction";
	String zalrotro_soap_service_receivable_worksheet = "http://www.vendor-one.example/soap/receivable_worksheet";
	String zalrotro_soap_service_payable_worksheet = "http://www.vendor-one.example/soap/payable_worksheet";
	String zalrotro_soap_service_cash_worksheet = "http://www.vendor-one.example/soap/cash_worksheet";
	String zalrotro_soap_service_reconcile = "http://www.vendor-one.example/soap/reconcile";
	String zalrotro_soap_service_split = "http://www.vendor-one.example/soap/split";

	String zalrotro_soap_service_activity_statement_list = "http://www.vendor-one.example/soap/activity_statement_list";
	String zalrotro_soap_service_activity_statement = "http://www.vendor-one.example/soap/activity_statement";
	String zalrotro_soap_service_software_subscription_identifier = "http://www.vendor-one.example/soap/software_subscription_identifier";
	String zalrotro_soap_service_tfn_declaration = "http://www.vendor-one.example/soap/tfn_declaration";
	String zalrotro_soap_service_batch = "http://www.vendor-one.example/soap/batch";
	String zalrotro_soap_service_stp_batch = "http://www.vendor-one.example/soap/stp_batch";
	String zalrotro_soap_service_home_office = "http://www.vendor-one.example/soap/home_office";
	
	String zalrotro_soap_service_fuel_tax_credit = "http://www.vendor-one.example/soap/fuel_tax_credit";	
	String zalrotro_soap_service_profit_and_loss = "http://www.vendor-one.example/soap/profit_and_loss";
	String zalrotro_soap_service_balance_sheet = "http://www.vendor-one.example/soap/balance_sheet";
	
	// account reconciliation
	String zalrotro_soap_service_agg_transactions = "http://www.vendor-one.example/soap/agg_transactions";
	String zalrotro_soap_service_account_reconciliation = "http://www.vendor-one.example/soap/account_reconciliation";
	String zalrotro_soap_service_provision_reconciliation = "http://www.vendor-one.example/soap/provision_reconciliation";
	
	// template_document
	String zalrotro_soap_service_template_document = "http://www.vendor-one.example/soap/template_document";
	String zalrotro_soap_service_transaction_pdf = "http://www.vendor-one.example/soap/transaction_pdf";
	
	// user access
	String zalrotro_soap_service_user_access = "http://www.vendor-one.example/soap/user_access";
	
	// calculation rule
	String zalrotro_soap_service_calculation_rule = "http://www.vendor-one.example/soap/calculation_rule";
	
	// import data
	String zalrotro_soap_service_import_data = "http://www.vendor-one.example/soap/import_data";
	
	// leave data
	String zalrotro_soap_service_leave_type = "http://www.vendor-one.example/soap/leave_type";
	String zalrotro_soap_service_leave_entitlement = "http://www.vendor-one.example/soap/leave_entitlement";
	
	// payroll
	String zalrotro_soap_service_tpar = "http://www.vendor-one.example/soap/tpar";
	String zalrotro_soap_service_counterparty_tpar = "http://www.vendor-one.example/soap/counterparty_tpar";
	String zalrotro_soap_service_superc = "http://www.vendor-one.example/soap/superc";
	String zalrotro_soap_service_superc_payee = "http://www.vendor-one.example/soap/superc_payee";
	String zalrotro_soap_service_counterparty_superc = "http://www.vendor-one.example/soap/counterparty_superc";
	
	// message 
	String zalrotro_soap_service_message = "http://www.vendor-one.example/soap/message";
	String zalrotro_soap_service_message_file = "http://www.vendor-one.example/soap/message_file";
	String zalrotro_soap_service_payroll_details = "http://www.vendor-one.example/soap/payroll_details";
	String zalrotro_soap_service_super_details = "http://www.vendor-one.example/soap/super_details";
	String zalrotro_soap_service_super_product_details = "http://www.vendor-one.example/soap/super_product_details";
	String zalrotro_soap_service_payment_instruction = "http://www.vendor-one.example/soap/payment_instruction";
	
	/**
	 * These four names drop the zalrotro_ prefix but use the same URI prefix as the rest, so a
	 * search for one naming style misses them.
	 */
	String soap_service_business_files = "http://www.vendor-one.example/soap/business_files";
	String soap_service_abn_verification = "http://www.vendor-one.example/soap/abn_verification";
	String soap_service_email_verification = "http://www.vendor-one.example/soap/email_verification";
	String soap_service_email_code = "http://www.vendor-one.example/soap/email_code";
	
	String zalrotro_soap_service_tax_service = "http://www.vendor-one.example/soap/tax_service";
	String zalrotro_soap_service_tax_service_terms = "http://www.vendor-one.example/soap/tax_service_terms";
	
	/**
	 * Written in upper case, unlike the other action verbs.
	 */
	String zalrotro_soap_action_verify_identity = "VERIFYIDENTITY";
	
	String zalrotro_processing_option_transaction_line = "TRANSACTIONLINE";
	
	/**
	 * Natural-order comparison: runs of ASCII digits compare by numeric value, everything else
	 * compares character by character. So "a9" sorts before "a10". Only the sign of the result
	 * matters, because magnitudes such as 10 or a character difference can come back. It returns 0
	 * only when the two strings are identical, so it stays consistent with equals and can drive a
	 * TreeSet or TreeMap without merging distinct keys. A null argument throws
	 * NullPointerException at the first length() call. Being a static interface method, it is
	 * called as ZalrotroAPI.naturalCompare and is not inherited by implementing classes.
	 */
	public static int naturalCompare(final String sone, final String stwo)
	{
		// Both cursors start at index 0, and naturalCompareChar moves them in step. A character
		// match advances each by one, and a digit run is skipped only after naturalCompareNumber
		// has found both runs equal, which means they have equal length.
		return naturalCompareChar(sone, stwo, 0, 0);
	}
	
	/**
	 * Walks both strings from posone and postwo, one character or one digit run per call, and
	 * recurses until a difference or the end of a string decides. Non-digit characters compare by
	 * their char values, digit runs go to naturalCompareNumber, and a digit always sorts before a
	 * non-digit. Each matched character or run adds a stack frame, so depth grows with the length
	 * of the common prefix. Positions must be non-negative; a position at or past the end counts
	 * as the end.
	 */
	public static int naturalCompareChar(final String sone, final String stwo, int posone, int postwo)
	{
		// An exhausted sone is equal only if stwo is exhausted at the same point. Otherwise sone
		// is a proper prefix and sorts first, so "ab" comes before "abc".
		if(sone.length() <= posone)
		{
			if(stwo.length() <= postwo)
				return 0;
			else
				return -1; // sone is smaller
		}
		else
		{
			if(stwo.length() <= postwo)
				return 1; // sone is greater
			
		}
		
		char cone = sone.charAt(posone);
		char ctwo = stwo.charAt(postwo);

		// A digit against a non-digit returns -1 here and 1 below, whatever the non-digit is. So
		// "1a" sorts before "a" and also before " a", although a space has a lower value than '1'
		// in plain String order.
		if(cone <= '9' && cone >= '0') // number sone
		{
			if(ctwo <= '9' && ctwo >= '0') // number stwo
			{
				// A nonzero subres already orders the runs. For example, "12" against "19" gives
				// '2' minus '9', which is -7, so the caller gets a negative result and the rest of
				// the strings is never read.
				int subres = naturalCompareNumber(sone, stwo, posone, postwo);
				if(subres != 0)
					return subres;

				// skip numbers
				while(cone <= '9' && cone >= '0')
				{
					posone++;
					if(posone >= sone.length())
						break;
				
					cone = sone.charAt(posone);
				}
				
				while(ctwo <= '9' && ctwo >= '0')
				{
					postwo++;
					if(postwo >= stwo.length())
						break;
				
					ctwo = stwo.charAt(postwo);
				}
				
				// After the skip, a string may have ended with the run. The shorter string then
				// sorts first, as at the top of the method, before any further character is read.
				if(sone.length() <= posone)
				{
					if(stwo.length() <= postwo)
						return 0;
					else
						return -1; // sone is smaller
				}
				else
				{
					if(stwo.length() <= postwo)
						return 1; // sone is greater
				}
				
				// Resumes at the first non-digit after the runs, so "x1y" against "x1z" reaches
				// 'y' and 'z' here.
				return naturalCompareChar(sone, stwo, posone, postwo);
			}
			else
			{
				return -1;
			}
		}
		else // char sone
		{
			if(ctwo <= '9' && ctwo >= '0') // number stwo
			{
				return 1;
			}
			else // char stwo
			{
				// Equal characters move both cursors on by one and leave the decision to the rest
				// of the strings.
				if(cone == ctwo)
				{
					return naturalCompareChar(sone, stwo, posone + 1, postwo + 1);
				}
				else
				{
					// The result is the difference of the two UTF-16 values, so only its sign
					// matters. 'y' against 'z' gives -1, and case counts: 'B' against 'a' gives
					// -31, so "B" sorts before "a".
					return (cone - ctwo);
				}
			}
		}
	}

	/**
	 * Compares the digit runs that start at posone and postwo, recursing to their ends before
	 * looking at the current digit. It returns 10 or -10 when sone's run or stwo's run is longer,
	 * so any extra digit, even a leading zero, outweighs digit values: "007" against "7" returns
	 * 10. For runs of equal length it returns the difference of the leftmost differing digits,
	 * which lies between -9 and 9 and so never collides with the length markers, or 0 when the
	 * runs match.
	 */
	public static int naturalCompareNumber(final String sone, final String stwo, int posone, int postwo)
	{
		int res;
		
		// When sone's run has ended, a digit still at postwo means stwo's run is longer, and the
		// result is -10. A non-digit or the end there means both runs ended at the same offset, so
		// this level gives 0.
		if(sone.length() <= posone)
		{
			if(stwo.length() <= postwo)
				return 0;
			else
			{
				char ctwo = stwo.charAt(postwo);
				if(ctwo <= '9' && ctwo >= '0') // number stwo
					return -10; // ( - 10 for longer number)
				
				return 0;
			}
		}
		else
		{
			// The mirror case: stwo's run has ended, so a digit left in sone makes sone's run the
			// longer one.
			if(stwo.length() <= postwo)
			{
				char cone = sone.charAt(posone);
				if(cone <= '9' && cone >= '0') // number sone
					return 10; // (+10 for longer number)
				
				return 0;
			}
		}
		
		char cone = sone.charAt(posone);
		char ctwo = stwo.charAt(postwo);
		
		if(cone <= '9' && cone >= '0') // number sone
		{
			if(ctwo <= '9' && ctwo >= '0') // number stwo
			{
				// The rest of both runs is compared before this digit so that a length marker from
				// deeper down wins. For "9" against "10", the next level finds sone ended and '0'
				// still in stwo, returns -10, and that passes up unchanged even though '9' is
				// greater than '1'.
				res = naturalCompareNumber(sone, stwo, posone + 1, postwo + 1);
				
				if(res == 10 || res == -10)
					return res;
				
				// With equal lengths, this digit is more significant than any digit after it, so a
				// difference here replaces res. For "21" against "19", the ones place gives -8,
				// but '2' minus '1' gives 1, and that is returned.
				if(cone == ctwo)
				{
					return res;
				}
				else
				{
					return (cone - ctwo);
				}
			}
			else
			{
				// sone's run continues while stwo's has reached a non-digit, so sone holds the
				// longer number.
				return 10; // (+10 for longer number)
			}
		}
		else // char sone
		{
			if(ctwo <= '9' && ctwo >= '0') // number stwo
			{
				return -10; // ( - 10 for longer number)
			}
			else
			{
				// Both runs stopped at the same offset, so this level adds no difference.
				return 0;
			}
		}
	}


	/**
	 * The abstract methods from here on have no body. Every one except financialYearStartDate,
	 * financialYearEndDate and secondsToNextRetrieve declares throws Exception, so callers must
	 * catch or rethrow the general Exception type.
	 */
	void close() throws Exception;
	
	File getFile() throws Exception;
	
	String getFilePath() throws Exception;
	
	String getFileName() throws Exception;
	
	String getBusinessIdentifier() throws Exception;
	
	String getBusinessLegalName() throws Exception;
	
	String getAPIIdentifier() throws Exception;
	
	/**
	 * The four saveBackupFile overloads take either a plain File with a business identifier or a
	 * ZalrotroFile. The two with LocalDate parameters add a message date range, only the File
	 * forms take the messageFilesAntennae flag, and each returns a ZalrotroFile.
	 */
	ZalrotroFile saveBackupFile(File file, String businessIdentifier, boolean messageFilesAntennae) throws Exception;
	
	ZalrotroFile saveBackupFile(ZalrotroFile file) throws Exception;
	
	ZalrotroFile saveBackupFile(File file, String businessIdentifier, 
			LocalDate messageStartDate, LocalDate messageEndDate,
			boolean messageFilesAntennae) throws Exception;
	
	ZalrotroFile saveBackupFile(ZalrotroFile file, LocalDate messageStartDate, LocalDate messageEndDate) throws Exception;
	
	List<String> getDataSourceList(String dataSourceType) throws Exception;
	
	InputStream getDataSourceInputStream(String dataSource) throws Exception;
	
	void deleteDataSources(List<String> dataSources) throws Exception;
	
	void importDataSource (File file, String dataSource) throws Exception;
	
	/**
	 * Takes the same leading parameters as getBroadcastMessage, plus application_name and
	 * application_version before the day count, and returns a ZalrotroResult rather than a String.
	 */
	ZalrotroResult getBroadcastResult(String businessABN, String businessContactState, String businessName, String businessPhone, String businessEmail, String businessWebsite, String application_identifier, String application_name, String application_version, int daysSinceLastBroadcast) throws Exception;
	
	String getBroadcastMessage(String businessABN, String businessContactState, String businessName, String businessPhone, String businessEmail, String businessWebsite, String application_identifier, int daysSinceLastBroadcast) throws Exception;
	
	List<ZalrotroElement> getAUSKeyCredentialList() throws Exception;
	
	/**
	 * Many record kinds are offered both as a DOM Document and as a ZalrotroTrnXBRL, and several
	 * add a third form whose name ends in Const. A new accessor for a kind should keep to the
	 * forms that kind already has.
	 */
	Document getZalrotroTrnXBRLBusinessDocument() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLBusiness() throws Exception;
	
	Business getBusiness() throws Exception;
	
	BusinessMasterFile getBusinessMasterFile() throws Exception;
	
	ZalrotroTrnXBRL saveBusiness(ZalrotroTrnXBRL business) throws Exception;
	
	ZalrotroTrnXBRL setBusinessInvoiceReference(String businessID, String invoiceReference) throws Exception;
	
	InputStream getBusinessInvoice(String businessID) throws Exception;
	
	ZalrotroTrnXBRL saveDocumentLayout(ZalrotroTrnXBRL business) throws Exception;
	
	void invalidateBusinessMasterFileXBRLCache() throws Exception;
	
	void setVersion(String version) throws Exception;
	
	String getVersion() throws Exception;
	
	void setVerifiedABN(String verifiedABN) throws Exception;
	
	String getVerifiedABN() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLMessage() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLCertificate() throws Exception;
	
	Document getZalrotroTrnXBRLCertificateDocument() throws Exception;
	
	void updateCertificate(PublicKey signingPublicKey, byte[] credentialEncrypted) throws Exception;
	
	X509Certificate getSavedX509Certificate(String BusinessMasterFileXBRLId) throws Exception;
	
	ZalrotroTrnXBRL saveBusinessMessage(ZalrotroTrnXBRL business) throws Exception;
	
	void deleteZalrotroCertificates(List<ZalrotroCertificate> certList) throws Exception;
	
	void addPublicKeyPem(String certIdentifier, String pemPublicKey) throws Exception;

	ZalrotroTrnXBRL getTransaction(String transactionID) throws Exception;
	
	ZalrotroTrnXBRL getTransactionLoadedCacheOnly(String transactionID) throws Exception;
	
	/**
	 * These two declare no checked exception, so an implementation cannot throw one and callers
	 * need no try block. Each maps one LocalDate to another.
	 */
	LocalDate financialYearStartDate(LocalDate date);
	
	LocalDate financialYearEndDate(LocalDate date);
	
	/**
	 * Year-to-date queries by counterparty come in Document and ZalrotroTrnXBRL forms. Batch
	 * queries add a third, Const form that returns a List of Transaction.
	 */
	Document getYTDTransactionsByCounterpartyDocument(String counterpartyId, LocalDate startDateFY) throws Exception;
	
	ZalrotroTrnXBRL getYTDTransactionsByCounterparty(String counterpartyId, LocalDate startDateFY) throws Exception;
	
	Document getTransactionsByBatchDocument(String batchId) throws Exception;
	
	ZalrotroTrnXBRL getTransactionsByBatch(String batchId) throws Exception;
	
	List<Transaction> getTransactionsByBatchConst(String batchId) throws Exception;
	
	ZalrotroTrnXBRL getAccountsReceivableTransactionList(LocalDate startFYDate, LocalDate endFYDate) throws Exception;

	ZalrotroTrnXBRL getAccountsPayableTransactionList(LocalDate startFYDate, LocalDate endFYDate) throws Exception;
	
	ZalrotroTrnXBRL getBankReconciliationTransactionList(LocalDate startFYDate, LocalDate endFYDate) throws Exception;
	
	ZalrotroTrnXBRL getTransactionTypeStatusXBRL(LocalDate fyStartDate, LocalDate fyEndDate, String type, String status) throws Exception;
	
	ZalrotroTrnXBRL saveTransaction(ZalrotroTrnXBRL xbrlTransaction) throws Exception; 
	
	ZalrotroTrnXBRL saveTransactionLines(ZalrotroTrnXBRL xbrlTransactionLines) throws Exception;
	
	void fullLedgerReport(ZalrotroPDFWrapper zalrotroFile, LocalDate fyStartDate, LocalDate fyEndDate) throws Exception;
	
	void exportTransactionsCsv(File outFile, LocalDate fyStartDate, LocalDate fyEndDate) throws Exception;
	
	void deleteSelectedTransactions(Set<String> selectedIDs) throws Exception;
	
	ZalrotroTrnXBRL getCancelledTransactions(LocalDate startDate, LocalDate endDate, String accountID) throws Exception;
	
	List<Transaction> getCancelledTransactionsConst(LocalDate startDate, LocalDate endDate, String accountID) throws Exception;
	
	/**
	 * The three getTransactionsByType forms take the same seven parameters in the same order, so a
	 * new filter has to be added to each of them.
	 */
	Document getTransactionsByTypeDocument(LocalDate startDate, LocalDate endDate, 
			Set<String> types, Set<String> statusInclusions, Set<String> statusExclusions, 
			boolean includeCounterpartyReconciliation, boolean includeAllProvisions) throws Exception;
	
	ZalrotroTrnXBRL getTransactionsByType(LocalDate startDate, LocalDate endDate, 
			Set<String> types, Set<String> statusInclusions, Set<String> statusExclusions, 
			boolean includeCounterpartyReconciliation, boolean includeAllProvisions) throws Exception;
	
	List<Transaction> getTransactionsByTypeConst(LocalDate startDate, LocalDate endDate, 
			Set<String> types, Set<String> statusInclusions, Set<String> statusExclusions, 
			boolean includeCounterpartyReconciliation, boolean includeAllProvisions) throws Exception;
	
	List<Transaction> getAccountProvisionTotals(String accountID, LocalDate startDate, LocalDate endDate, String excludeProvisionID, 
			String counterpartyID, String divisionID, String jobID) throws Exception;
	
	/**
	 * These line-list queries share one eight-parameter shape: an owning ID, a select filter, a
	 * date range, division and job IDs, a search filter and a localisation. The provision
	 * reconciliation query is overloaded to take either a single ID or a Set of IDs.
	 */
	ArrayList<TransactionTransactionLine> getTransactionLineListByAccount(String accountID, String requestedSelectFilter,
			LocalDate required_accountStartDate, LocalDate required_accountEndDate, 
			String divisionID, String jobID, String searchFilter, String requestedLocalisation) throws Exception;
	
	ArrayList<TransactionTransactionLine> getTransactionLineListByAccountConst(String accountID, String requestedSelectFilter,
			LocalDate required_accountStartDate, LocalDate required_accountEndDate, 
			String divisionID, String jobID, String searchFilter, String requestedLocalisation) throws Exception;
	
	ArrayList<TransactionTransactionLine> getTransactionLineListByProvision (String provisionID, String requestedSelectFilter,
			LocalDate aportionRequiredStartDate, LocalDate aportionRequiredEndDate, 
			String divisionID, String jobID, String searchFilter, String requestedLocalisation) throws Exception;
	
	void reconcile(String paymentID) throws Exception;
	
	void split(String APIIdentifier) throws Exception;
	
	ArrayList<TransactionTransactionLine> getTransactionLineListByAccountReconciliation(String accountID, String requestedSelectFilter,
			LocalDate required_accountStartDate, LocalDate required_accountEndDate, 
			String divisionID, String jobID, String searchFilter, String requestedLocalisation) throws Exception;
	
	ArrayList<TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(String provisionID, String requestedSelectFilter,
			LocalDate aportionRequiredStartDate, LocalDate aportionRequiredEndDate, 
			String divisionID, String jobID, String searchFilter, String requestedLocalisation) throws Exception;
	
	ArrayList<TransactionTransactionLine> getTransactionLineListByProvisionReconciliation(Set<String> provisionIDs, String requestedSelectFilter,
			LocalDate aportionRequiredStartDate, LocalDate aportionRequiredEndDate, 
			String divisionID, String jobID, String searchFilter, String requestedLocalisation) throws Exception;
	
	ZalrotroTrnXBRL applyCalculationRule(ZalrotroTrnXBRL xbrlTransaction) throws Exception;
	
	File getTransactionPDF(Transaction transaction, File outFile) throws Exception;
	
	File buildPDFTransactionReport(File outFile, List<Transaction> transactions) throws Exception;
	
	Document getZalrotroTrnXBRLProvisionDocument() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLProvision() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLProvisionConst() throws Exception;
	
	Document getProvisionDocument(String provisionID) throws Exception;
	
	ZalrotroTrnXBRL getProvision(String provisionID) throws Exception;
	
	Transaction getProvisionTransaction(String transactionID) throws Exception;
	
	Transaction getProvisionTransactionConst(String transactionID) throws Exception;
	
	void deleteSelectedProvisions(Set<String> selectedProvisionIDs) throws Exception;
	
	ZalrotroTrnXBRL saveProvision(ZalrotroTrnXBRL xbrlProvision) throws Exception;
	
	Document getZalrotroTrnXBRLAccountDocument() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLAccount() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLAccountConst() throws Exception;
	
	Document getAccountDocument(String accountID) throws Exception;
	
	ZalrotroTrnXBRL getAccount(String accountID) throws Exception;
	
	Transaction getAccountTransaction(String transactionID) throws Exception;
	
	Transaction getAccountTransactionConst(String transactionID) throws Exception;
	
	void deleteSelectedAccounts(Set<String> selectedAccountIDs) throws Exception;
	
	ZalrotroTrnXBRL saveAccount(ZalrotroTrnXBRL xbrlAccount) throws Exception;
	
	void deleteSelectedCalculationRules(String parentId, String contactSubAccountId) throws Exception;
	
	ZalrotroTrnXBRL saveCalculationRule(ZalrotroTrnXBRL xbrlCalculationRule) throws Exception;
	
	Document getZalrotroTrnXBRLCounterpartyDocument() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLCounterparty() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLCounterpartyConst() throws Exception;
	
	Document getCounterpartyDocument(String counterpartyID) throws Exception;
	
	ZalrotroTrnXBRL getCounterparty(String counterpartyID) throws Exception;
	
	Transaction getCounterpartyTransaction(String transactionID) throws Exception;
	
	Transaction getCounterpartyTransactionConst(String transactionID) throws Exception;
	
	void deleteSelectedCounterparties(Set<String> selectedCounterpartyIDs) throws Exception;
	
	ZalrotroTrnXBRL saveCounterparty(ZalrotroTrnXBRL xbrlCounterparty) throws Exception;
	
	ZalrotroTrnXBRL saveCounterpartyLeaveEntitlement(ZalrotroTrnXBRL xbrlNewLeaveEntitlement) throws Exception;
	
	/**
	 * These two return a ZalrotroTrnXBRL, whereas deleteCounterpartySuperProductDetails returns
	 * void and takes a detail row ID instead of a counterparty ID.
	 */
	ZalrotroTrnXBRL deleteCounterpartyPayrollDetails(String counterparty_id) throws Exception;
	
	ZalrotroTrnXBRL deleteCounterpartySuperDetails(String counterparty_id) throws Exception;
	
	void deleteCounterpartySuperProductDetails(String counterparty_super_detail_row_id) throws Exception;
	
	ZalrotroTrnXBRL saveCounterpartyTFND(ZalrotroTrnXBRL xbrlCounterparty) throws Exception;
	
	/**
	 * Takes everything saveCounterpartyTFND takes, plus the service ABN and the business contact
	 * name and phone.
	 */
	ZalrotroTrnXBRL saveCounterpartyTFNDLodge(ZalrotroTrnXBRL xbrlCounterparty, 
			String serviceABN, String businessContactName, String businessContactPhone) throws Exception;
	
	void deleteSelectedCounterpartyTFNDs(String counterpartyID, Set<String> selectedTFNDIDs) throws Exception;
	
	void deleteSelectedLeaveEntitlement(String counterpartyID, 
			Set<String> selectedLeaveEntitlementTransactionIDs) throws Exception;
	
	/**
	 * Batch accessors follow the account pattern, with secondsToNextRetrieve in between; it takes
	 * the batch object itself and returns a long.
	 */
	Document getZalrotroTrnXBRLBatchDocument() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLBatch() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLBatchConst() throws Exception;
	
	Document getBatchDocument(String batchID) throws Exception;
	
	ZalrotroTrnXBRL getBatch(String batchID) throws Exception;
	
	long secondsToNextRetrieve(ZalrotroTrnXBRL xbrlBatch);
	
	Transaction getBatchTransaction(String transactionID) throws Exception;
	
	Transaction getBatchTransactionConst(String transactionID) throws Exception;
	
	void deleteSelectedBatches(Set<String> selectedBatchIDs) throws Exception;
	
	ZalrotroTrnXBRL saveBatch(ZalrotroTrnXBRL xbrlBatch) throws Exception;
	
	/**
	 * lodgeSTP and lodgeSTP2 have identical parameter lists, which Java allows only under distinct
	 * names. pullMessages takes two ZalrotroTrnXBRL values and hrsabn, but no hrsname.
	 */
	void lodgeSTP (
			ZalrotroTrnXBRL xbrlBatch,
			String selectedBusinessIdentifier, 
			String required_legal_name, 
			String businessContactEmail, 
			String businessContactPhone,
			String hrsabn,
			String hrsname) throws Exception;
	
	void lodgeSTP2 (
			ZalrotroTrnXBRL xbrlBatch,
			String selectedBusinessIdentifier, 
			String required_legal_name, 
			String businessContactEmail, 
			String businessContactPhone,
			String hrsabn,
			String hrsname) throws Exception;

	void pullMessages (
			ZalrotroTrnXBRL xbrlMessageList,
			ZalrotroTrnXBRL xbrlStpMessage,
			String selectedBusinessIdentifier, 
			String required_legal_name, 
			String businessContactEmail, 
			String businessContactPhone,
			String hrsabn) throws Exception;
	
	Document getZalrotroTrnXBRLActivityStatementListDocument() throws Exception;

	ZalrotroTrnXBRL getZalrotroTrnXBRLActivityStatementList() throws Exception;
	
	ZalrotroTrnXBRL saveActivityStatementList(ZalrotroTrnXBRL xbrlActivityStatementList) throws Exception;
	
	Document getActivityStatementDocument (String activityStatementID) throws Exception;
		
	ZalrotroTrnXBRL getActivityStatement (String activityStatementID) throws Exception;
	
	ZalrotroTrnXBRL saveActivityStatement(ZalrotroTrnXBRL xbrlActivityStatement) throws Exception;
	
	/**
	 * Takes account IDs to include and division IDs to exclude, each with its own date range, plus
	 * a set of statuses to include. It returns transaction lines rather than a ZalrotroTrnXBRL.
	 */
	ArrayList<TransactionTransactionLine> generateActivityStatementTransactions(String transactionType, 
			Set<String> statusInclusions,
	    	LocalDate accountStartDate, LocalDate accountEndDate, 
	    	ArrayList<String> accountInclusionIds, 
	    	LocalDate divisionStartDate, LocalDate divisionEndDate, 
	    	ArrayList<String> divisionExclusionIds) throws Exception;
	
	ArrayList<TransactionTransactionLine> getActivityStatementTransactions(String individualActivityStatementID) throws Exception;
	
	/**
	 * The lines to remove come as a Set of TransactionTransactionLine, so how duplicate selections
	 * collapse depends on that class's equals and hashCode; the same holds for the home office add
	 * and remove methods.
	 */
	ArrayList<TransactionTransactionLine> removeActivityStatementTransactions(String individualActivityStatementID, 
			Set<TransactionTransactionLine> selectedRowsStringArrayList) throws Exception;
	
	void saveActivityStatementListDownload(ZalrotroTrnXBRL xbrlActivityStatement, String activityStatementIdentifier, String activityStatementLegalName) throws Exception;
	
	ZalrotroTrnXBRL saveActivityStatementLodge(ZalrotroTrnXBRL xbrlActivityStatementList, String selectedBusinessIdentifier, String required_legal_name, String businessContactEmail) throws Exception; 
	
	Document getZalrotroTrnXBRLDivisionDocument() throws Exception;

	ZalrotroTrnXBRL getZalrotroTrnXBRLDivision() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLDivisionConst() throws Exception;
	
	Document getDivisionDocument(String divisionID) throws Exception;
	
	ZalrotroTrnXBRL getDivision(String divisionID) throws Exception;
	
	Transaction getDivisionTransaction(String transactionID) throws Exception;
	
	Transaction getDivisionTransactionConst(String transactionID) throws Exception;
	
	void deleteSelectedDivisions(Set<String> selectedDivisionIDs) throws Exception;
	
	ZalrotroTrnXBRL saveDivision(ZalrotroTrnXBRL xbrlDivision) throws Exception;
	
	Document getZalrotroTrnXBRLJobDocument() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLJob() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLJobConst() throws Exception;
	
	Document getJobDocument(String jobID) throws Exception;
	
	ZalrotroTrnXBRL getJob(String jobID) throws Exception;
	
	Transaction getJobTransaction(String transactionID) throws Exception;
	
	Transaction getJobTransactionConst(String transactionID) throws Exception;
	
	void deleteSelectedJobs(Set<String> selectedJobIDs) throws Exception;
	
	ZalrotroTrnXBRL saveJob(ZalrotroTrnXBRL xbrlJob) throws Exception;
	
	/**
	 * Leave types have no Const forms, unlike accounts, divisions and jobs.
	 */
	Document getZalrotroTrnXBRLLeaveTypeDocument() throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLLeaveType() throws Exception;
	
	Document getLeaveTypeDocument(String leaveTypeID) throws Exception;
	
	ZalrotroTrnXBRL getLeaveType(String leaveTypeID) throws Exception;
	
	Transaction getLeaveTypeTransaction(String transactionID) throws Exception;
	
	void deleteSelectedLeaveTypes(Set<String> selectedLeaveTypeIDs) throws Exception;
	
	ZalrotroTrnXBRL saveLeaveType(ZalrotroTrnXBRL xbrlLeaveType) throws Exception;
	
	/**
	 * Each import takes a File, and importXmlFile_activityStatement also needs an organisation
	 * identifier.
	 */
	void importFasV2ExportFile(File xmlFile) throws Exception;
	
	void importFasFile(File fasFile) throws Exception;
	
	void importXmlFile_counterparty(File file) throws Exception;
	
	void importXmlFile_account(File file) throws Exception;
	
	void importXmlFile_provision(File file) throws Exception;
	
	void importXmlFile_batch(File file) throws Exception;
	
	void importXmlFile_activityStatementList(File file) throws Exception;
	
	void importXmlFile_activityStatement(File file, String organisationIdentifier) throws Exception;
	
	void importXmlFile_transactions(File file) throws Exception;

	/**
	 * In the super contribution, payee and counterparty super contribution groups that follow, the
	 * counterparty-scoped lookups and deletes take counterparty_id before the record ID, while the
	 * save methods take only the ZalrotroTrnXBRL.
	 */
	Document getZalrotroTrnXBRLSuperContributionDocument() throws Exception;
	ZalrotroTrnXBRL getZalrotroTrnXBRLSuperContribution() throws Exception;
	Document getSuperContributionDocument(String superContributionID) throws Exception;
	ZalrotroTrnXBRL getSuperContribution(String superContributionID) throws Exception;
	Transaction getSuperContributionTransaction(String transactionID) throws Exception;
	ZalrotroTrnXBRL saveSuperContribution(ZalrotroTrnXBRL xbrlSuperContribution) throws Exception;
	void deleteSelectedSuperContributions(Set<String> selectedSuperContributionIDs) throws Exception;

	Document getZalrotroTrnXBRLSuperContributionPayeeDocument() throws Exception;
	ZalrotroTrnXBRL getZalrotroTrnXBRLSuperContributionPayee() throws Exception;
	Document getSuperContributionPayeeDocument(String superContributionPayeeID) throws Exception;
	ZalrotroTrnXBRL getSuperContributionPayee(String superContributionPayeeID) throws Exception;
	Transaction getSuperContributionPayeeTransaction(String transactionID) throws Exception;
	ZalrotroTrnXBRL saveSuperContributionPayee(ZalrotroTrnXBRL xbrlSuperContributionPayee) throws Exception;
	
	Document getZalrotroTrnXBRLCounterpartySuperContributionDocument() throws Exception;
	ZalrotroTrnXBRL getZalrotroTrnXBRLCounterpartySuperContribution() throws Exception;
	Document getCounterpartySuperContributionDocument(String counterparty_id, String counterparty_super_contribution_id) throws Exception;
	ZalrotroTrnXBRL getCounterpartySuperContribution(String counterparty_id, String counterparty_super_contribution_id) throws Exception;
	Transaction getCounterpartySuperContributionTransaction(String counterparty_id, String transactionID) throws Exception;
	ZalrotroTrnXBRL saveCounterpartySuperContribution(ZalrotroTrnXBRL xbrlCounterpartySuperContribution) throws Exception;
	void deleteSelectedCounterpartySuperContributions(String counterparty_id, Set<String> selectedCounterpartySuperContributionIDs) throws Exception;

	ZalrotroTrnXBRL getCounterpartySuperContributionTransactionList(String payment_type) throws Exception;
	/**
	 * This method and generateTPAR both start with a replace flag followed by dates. This one
	 * takes a payment date and a period, while generateTPAR takes first and last payment dates.
	 */
	ZalrotroTrnXBRL generateNewCounterpartySuperContributions(boolean replace, LocalDate payment_date, LocalDate period_start_date, LocalDate period_end_date)  throws Exception;
	
	Counterparty getCounterpartyForCounterpartySuperContribution(String counterparty_id, String counterparty_super_contribution_id) throws Exception;
	
	// payroll lodgement
	ZalrotroTrnXBRL generateTPAR(boolean replace, 
			LocalDate firstRequiredPaymentDate, 
			LocalDate lastRequiredPaymentDate) throws Exception;
	ZalrotroTrnXBRL getCounterpartyTPAR(String counterparty_id, String counterparty_tpar_id) throws Exception;
	Transaction getCounterpartyTPARTransaction(String counterparty_id, String transactionID) throws Exception;
	ZalrotroTrnXBRL saveCounterpartyTPAR(ZalrotroTrnXBRL xbrlCounterpartyTPAR) throws Exception;
	void deleteSelectedCounterpartyTPARs(String counterparty_id, Set<String> selectedCounterpartyTPARIDs) throws Exception;
	ZalrotroTrnXBRL getCounterpartyTPARTransactionList (String payment_type) throws Exception;
	
	Document getZalrotroTrnXBRLTPARDocument() throws Exception;
	ZalrotroTrnXBRL getZalrotroTrnXBRLTPAR() throws Exception;
	Document getTPARDocument(String tparID) throws Exception;
	ZalrotroTrnXBRL getTPAR(String tparID) throws Exception;
	Transaction getTPARTransaction(String transactionID) throws Exception;
	ZalrotroTrnXBRL saveTPAR(ZalrotroTrnXBRL xbrlTPAR) throws Exception;
	void deleteSelectedTPARs(Set<String> selectedTPARIDs) throws Exception;
	
	ZalrotroTrnXBRL getZalrotroTrnXBRLImportData() throws Exception;
	ZalrotroTrnXBRL getImportData(String importDataID) throws Exception;
	Transaction getImportDataTransaction(String transactionID) throws Exception;
	ZalrotroTrnXBRL saveImportData(ZalrotroTrnXBRL xbrlImportData) throws Exception;
	void deleteSelectedImportData(Set<String> selectedImportDataIDs) throws Exception;
	
	Document getZalrotroTrnXBRLTaxReturnDocument() throws Exception;
	ZalrotroTrnXBRL getZalrotroTrnXBRLTaxReturn() throws Exception;
	Document getTaxReturnDocument(String taxReturnID) throws Exception;
	ZalrotroTrnXBRL getTaxReturn(String taxReturnID) throws Exception;
	void deleteTaxReturn(String taxReturnID) throws Exception;
	ZalrotroTrnXBRL saveTaxReturn (ZalrotroTrnXBRL xbrlTaxReturn) throws Exception;
	/**
	 * Takes the lodgeSTP parameters plus hrsContactName and testModeFlag, and returns a
	 * ZalrotroTrnXBRL where lodgeSTP returns void.
	 */
	ZalrotroTrnXBRL lodgeTaxReturn (
			ZalrotroTrnXBRL xbrlTaxReturn,
			String selectedBusinessIdentifier, 
			String required_legal_name, 
			String businessContactEmail, 
			String businessContactPhone,
			String hrsabn,
			String hrsname,
			String hrsContactName,
			boolean testModeFlag) throws Exception;
	
	/**
	 * Provision reconciliation, like the provision line-list query, is overloaded for either one
	 * ID or a Set of IDs. Account reconciliation takes a single ID.
	 */
	ZalrotroTrnXBRL getAccountReconciliationXBRL(String accountId, LocalDate startDate, LocalDate endDate) throws Exception;
	ZalrotroTrnXBRL getProvisionReconciliationXBRL(String provisionId, LocalDate startDate, LocalDate endDate) throws Exception;
	ZalrotroTrnXBRL getProvisionReconciliationXBRL(Set<String> provisionIds, LocalDate startDate, LocalDate endDate) throws Exception;
	
	// document template
	ZalrotroTrnXBRL uploadTemplateDocument(File templateFileName, String templateName) throws Exception;
	
	// business files
	String saveBusinessMessageFile(File file) throws Exception;
	byte[] getFileBytes() throws Exception;
	
	/**
	 * Upload and delete cover nine template kinds, including sales quote and purchase order. The
	 * current-template downloads below cover seven kinds and leave out those two.
	 */
	void uploadTemplateSalesInvoice(File file) throws Exception;
	void uploadTemplateSalesCredit(File file) throws Exception;
	void uploadTemplateSalesQuote(File file) throws Exception;
	void uploadTemplateCashReceived(File file) throws Exception;
	void uploadTemplatePurchaseInvoice(File file) throws Exception;
	void uploadTemplatePurchaseOrder(File file) throws Exception;
	void uploadTemplatePurchaseCredit(File file) throws Exception;
	void uploadTemplateCashPayment(File file) throws Exception;
	void uploadTemplateGeneralJournal(File file) throws Exception;
	
	InputStream downloadTemplateSalesInvoice() throws Exception;
	InputStream downloadTemplateSalesCredit() throws Exception;
	InputStream downloadTemplateCashReceived() throws Exception;
	InputStream downloadTemplatePurchaseInvoice() throws Exception;
	InputStream downloadTemplatePurchaseCredit() throws Exception;
	InputStream downloadTemplateCashPayment() throws Exception;
	InputStream downloadTemplateGeneralJournal() throws Exception;
	
	void deleteTemplateSalesInvoice() throws Exception;
	void deleteTemplateSalesQuote() throws Exception;
	void deleteTemplateSalesCredit() throws Exception;
	void deleteTemplateCashReceived() throws Exception;
	void deleteTemplatePurchaseInvoice() throws Exception;
	void deleteTemplatePurchaseOrder() throws Exception;
	void deleteTemplatePurchaseCredit() throws Exception;
	void deleteTemplateCashPayment() throws Exception;
	void deleteTemplateGeneralJournal() throws Exception;
	
	/**
	 * Default-template downloads cover eight kinds and leave out the general journal, which does
	 * have upload, download and delete methods above.
	 */
	InputStream downloadDefaultTemplateSalesInvoice() throws Exception;
	InputStream downloadDefaultTemplateSalesQuote() throws Exception;
	InputStream downloadDefaultTemplateSalesCredit() throws Exception;
	InputStream downloadDefaultTemplatePurchaseInvoice() throws Exception;
	InputStream downloadDefaultTemplatePurchaseOrder() throws Exception;
	InputStream downloadDefaultTemplatePurchaseCredit() throws Exception;
	InputStream downloadDefaultTemplateCashReceived() throws Exception;
	InputStream downloadDefaultTemplateCashPayment() throws Exception;
	
	/**
	 * Home office line lists come in plain and Const forms, and adding or removing lines takes a
	 * Set of selected lines against one home office ID.
	 */
	ZalrotroTrnXBRL saveHomeOffice(ZalrotroTrnXBRL xbrlHomeOffice) throws Exception;
	void deleteSelectedHomeOffices(Set<String> selectedHomeOfficeIDs) throws Exception;
	ZalrotroTrnXBRL getZalrotroTrnXBRLHomeOffice() throws Exception;
	ZalrotroTrnXBRL getHomeOffice(String homeOfficeID) throws Exception;
	Transaction getHomeOfficeTransaction(String transactionID) throws Exception;
	ArrayList<TransactionTransactionLine> getTransactionLineListByHomeOffice(String homeOfficeID) throws Exception;
	ArrayList<TransactionTransactionLine> getTransactionLineListByHomeOfficeConst(String homeOfficeID) throws Exception;
	void removeHomeOfficeTransactions(String homeOfficeID, 
			Set<TransactionTransactionLine> selectedRowsStringArrayList) throws Exception;
	void addHomeOfficeTransactions(String homeOfficeID, 
			Set<TransactionTransactionLine> selectedRowsStringArrayList) throws Exception;
	
	/**
	 * Like the tax return group, tax service deletes one ID at a time rather than a set. It adds a
	 * Const form and has no lodge method.
	 */
	Document getZalrotroTrnXBRLTaxServiceDocument() throws Exception;
	ZalrotroTrnXBRL getZalrotroTrnXBRLTaxService() throws Exception;
	ZalrotroTrnXBRL getZalrotroTrnXBRLTaxServiceConst() throws Exception;
	Document getTaxServiceDocument(String taxServiceTransactionID) throws Exception;
	ZalrotroTrnXBRL getTaxService(String taxServiceTransactionID) throws Exception;
	void deleteTaxService(String taxServiceTransactionID) throws Exception;
	ZalrotroTrnXBRL saveTaxService (ZalrotroTrnXBRL xbrlTaxService) throws Exception;
}
