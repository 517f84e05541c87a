/*
 * Holds one tax return as a tree element: header values are child values read and written through
 * getChildValue and setChildValue, and each form sits in a child list named by its lower-case key.
 * Two static tables drive the year logic: TAX_RETURN_TYPES maps a return type to its main form
 * list and income year, and FORM_YEARS gives each form list the first year it serves.
 * getDefaultYear, validateForLodge and copyForwardTaxReturn look the type up in those tables,
 * while the per-form accessors resolve a form by its list key and pass the return's start and end
 * dates into that form's document builder.
 */
package au.com.zalrotro.trn;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import javafx.beans.DefaultProperty;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A tax return of the business: its header (number, type, status, credential alias, date-time,
 * income year and period, lodgement message identifiers) and the forms it holds, one child list
 * per form model (the return's main form and its schedules). Its child elements are declared in
 * taxReturn.fxml; it is written as gx:taxReturn in the business's taxReturn.xml.
 */
@DefaultProperty(value="children")
public class TaxReturn extends ZalrotroFXMLBranchElement {
	/**
	 * Used both as the default element namespace and as the namespace of each renamed form root in
	 * copyForwardTaxReturn, so copied forms carry the same namespace as the return built by the
	 * default constructor.
	 */
	private static final String GX_NAMESPACE = "http://www.zalrotro.com.au/";
	
	/**
	 * Each form's list name and the first income year it serves.
	 */
	private static final String[][] FORM_YEARS = {
		{"cgls0006", "2018"},
		{"cgnft0002", "2018"},
		{"cgts0006", "2018"},
		{"ctr0009", "2018"},
		{"ctr0010", "2019"},
		{"ctr0011", "2020"},
		{"ctr0012", "2021"},
		{"ctr0013", "2022"},
		{"ctr0014", "2023"},
		{"ctr0015", "2024"},
		{"ctr0016", "2025"},
		{"ctr0017", "2026"},
		{"ddctns0001", "2019"},
		{"ddctns0002", "2026"},
		{"dids0002", "2018"},
		{"dis0003", "2018"},
		{"distbentrt0001", "2024"},
		{"fter0002", "2018"},
		{"fter0003", "2021"},
		{"ids0006", "2018"},
		{"ids0007", "2019"},
		{"ids0008", "2020"},
		{"ids0009", "2021"},
		{"ids0010", "2022"},
		{"ids0011", "2024"},
		{"ids0012", "2025"},
		{"iee0003", "2018"},
		{"iee0004", "2021"},
		{"iitr0005", "2018"},
		{"iitr0006", "2019"},
		{"iitr0007", "2020"},
		{"iitr0008", "2021"},
		{"iitr0009", "2022"},
		{"iitr0010", "2023"},
		{"iitr0011", "2024"},
		{"iitr0012", "2025"},
		{"iitr0013", "2026"},
		{"incdtls0001", "2020"},
		{"incdtls0002", "2021"},
		{"incdtls0003", "2022"},
		{"incdtls0004", "2023"},
		{"incdtls0005", "2024"},
		{"incdtls0006", "2025"},
		{"incdtls0007", "2026"},
		{"ls0006", "2018"},
		{"lssc0002", "2022"},
		{"lssc0003", "2023"},
		{"nrfi0002", "2018"},
		{"nrfi0002_2023", "2023"},
		{"nrfi0004", "2024"},
		{"pss0002", "2018"},
		{"ptr0007", "2018"},
		{"ptr0008", "2020"},
		{"ptr0009", "2021"},
		{"ptr0010", "2022"},
		{"ptr0011", "2023"},
		{"ptr0012", "2024"},
		{"ptr0013", "2025"},
		{"rdtis0003", "2018"},
		{"rdtis0004", "2020"},
		{"rdtis0005", "2022"},
		{"rdtis0006", "2023"},
		{"rntlprpty0001", "2020"},
		{"rpttaxpos0001", "2019"},
		{"rs0002", "2018"},
		{"smsf0008", "2018"},
		{"smsf0009", "2019"},
		{"smsf0010", "2020"},
		{"smsf0011", "2021"},
		{"smsf0012", "2023"},
		{"smsf0013", "2024"},
		{"smsf0014", "2025"},
		{"smsf0015", "2026"},
		{"trt0007", "2018"},
		{"trt0008", "2020"},
		{"trt0009", "2021"},
		{"trt0010", "2022"},
		{"trt0011", "2023"},
		{"trt0012", "2024"},
		{"trt0013", "2025"},
		{"trt0014", "2026"},
		{"wre0003", "2018"}
	};
	
	/**
	 * Each return type: its key, the list name of its main form and its income year.
	 */
	private static final String[][] TAX_RETURN_TYPES = {
		{"iitr0005", "iitr0005", "2018"},
		{"iitr0006", "iitr0006", "2019"},
		{"iitr0007", "iitr0007", "2020"},
		{"iitr0008", "iitr0008", "2021"},
		{"iitr0009", "iitr0009", "2022"},
		{"iitr0010", "iitr0010", "2023"},
		{"iitr0011", "iitr0011", "2024"},
		{"iitr0012", "iitr0012", "2025"},
		{"iitr0013", "iitr0013", "2026"},
		{"ctr0009", "ctr0009", "2018"},
		{"ctr0010", "ctr0010", "2019"},
		{"ctr0011", "ctr0011", "2020"},
		{"ctr0012", "ctr0012", "2021"},
		{"ctr0013", "ctr0013", "2022"},
		{"ctr0014", "ctr0014", "2023"},
		{"ctr0015", "ctr0015", "2024"},
		{"ctr0016", "ctr0016", "2025"},
		{"ctr0017", "ctr0017", "2026"},
		{"ptr0007", "ptr0007", "2018"},
		{"ptr0007_2019", "ptr0007", "2019"},
		{"ptr0008", "ptr0008", "2020"},
		{"ptr0009", "ptr0009", "2021"},
		{"ptr0010", "ptr0010", "2022"},
		{"ptr0011", "ptr0011", "2023"},
		{"ptr0012", "ptr0012", "2024"},
		{"ptr0013", "ptr0013", "2025"},
		{"ptr0013_2026", "ptr0013", "2026"},
		{"trt0007", "trt0007", "2018"},
		{"trt0007_2019", "trt0007", "2019"},
		{"trt0008", "trt0008", "2020"},
		{"trt0009", "trt0009", "2021"},
		{"trt0010", "trt0010", "2022"},
		{"trt0011", "trt0011", "2023"},
		{"trt0012", "trt0012", "2024"},
		{"trt0013", "trt0013", "2025"},
		{"trt0014", "trt0014", "2026"},
		{"smsf0008", "smsf0008", "2018"},
		{"smsf0009", "smsf0009", "2019"},
		{"smsf0010", "smsf0010", "2020"},
		{"smsf0011", "smsf0011", "2021"},
		{"smsf0011_2022", "smsf0011", "2022"},
		{"smsf0012", "smsf0012", "2023"},
		{"smsf0013", "smsf0013", "2024"},
		{"smsf0014", "smsf0014", "2025"},
		{"smsf0015", "smsf0015", "2026"}
	};
	
	/**
	 * Builds the header element named taxReturn with null SBR namespace, name and context; the
	 * forms placed under it carry their own SBR names, such as tns:RP in TRT0012RP.
	 */
	public TaxReturn() throws Exception {
		this(GX_NAMESPACE, "taxReturn", null, null, null);
	}
	
	/**
	 * Delegates with createChildren true, so taxReturn.fxml is loaded before any header or form
	 * accessor runs.
	 */
	public TaxReturn(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	public TaxReturn(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// Skipping loadChildren leaves none of the declared header or form lists, so every
		// accessor below then depends on whatever layout a subclass loads itself.
		if(createChildren)
			loadChildren("taxReturn.fxml");
	}
	
	/**
	 * Stamps the return with the present time (UTC, ISO offset date-time to the second).
	 */
	public void setTaxReturnDateTime() throws Exception {
		// truncatedTo(SECONDS) drops the fraction of a second, and because the offset is UTC,
		// ISO_OFFSET_DATE_TIME writes it as Z. This is the only writer of taxReturnDateTime in
		// this class; there is no setter taking a value.
		setChildValue("taxReturnDateTime", ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
	}
	
	/**
	 * Gives the return a new message identifier for its next lodgement.
	 */
	public void generateTaxReturnMessageIdentifier() throws Exception {
		// A random UUID string of 36 characters with hyphens; each call replaces the previous
		// value, and no other method here writes taxReturnMessageIdentifier.
		setChildValue("taxReturnMessageIdentifier", UUID.randomUUID().toString());
	}
	
	/**
	 * The income year of the return type; for the stand-alone forms (elections, notifications),
	 * which serve any year, the present income year (ending on 30 June).
	 */
	public String getDefaultYear() {
		// A known type wins: trt0007_2019, for example, gives 2019 from the third column even
		// though its main form list is trt0007.
		String[] type = findType(getTaxReturnType());
		if(type != null)
			return type[2];
		
		// Unknown or null types fall through to the clock, read in the system default zone: months
		// 7 to 12 belong to the income year ending the next June, so month 8 of 2024 gives 2025
		// and month 3 of 2025 also gives 2025.
		LocalDate today = LocalDate.now();
		return "" + (today.getMonthValue() >= 7 ? today.getYear() + 1 : today.getYear());
	}
	
	/**
	 * 1 July of the year before the default year.
	 */
	public String getDefaultStartDate() {
		String year = getDefaultYear();
		// The year is digits in both branches of getDefaultYear, so parseInt succeeds; 2025 gives
		// 2024-07-01.
		return year == null ? null : (Integer.parseInt(year) - 1) + "-07-01";
	}
	
	/**
	 * 30 June of the default year.
	 */
	public String getDefaultEndDate() {
		String year = getDefaultYear();
		// Same year with -06-30 appended, so start and end span twelve months: 2025 gives
		// 2024-07-01 to 2025-06-30.
		return year == null ? null : year + "-06-30";
	}
	
	/**
	 * Removes the form schedule from the return.
	 */
	public void deleteSchedule(ZalrotroElement schedule) {
		// Searches the child lists in order and stops at the first one whose removeChild reports a
		// removal; an element held in no list leaves the return unchanged and raises nothing.
		// Nothing checks the element's kind, so a main form can be passed as well.
		for(ZalrotroElementChildList gecl : getChildren()) {
			if(gecl.removeChild(schedule))
				return;
		}
	}
	
	/**
	 * Drops the event items of every form of the return.
	 */
	@Override
	public void removeEventMessages() {
		// Does not call the inherited version; it reaches the forms through getChildren, and list
		// elements of any other kind than ZalrotroFXMLBranchElement are skipped.
		for(ZalrotroElementChildList gecl : getChildren()) {
			for(ZalrotroElement child : gecl.getChildren()) {
				if(child instanceof ZalrotroFXMLBranchElement)
					((ZalrotroFXMLBranchElement)child).removeEventMessages();
			}
		}
	}
	
	/**
	 * The ABN of the reporting party in the first form of the return that holds one.
	 */
	public String getAnyIdentifiersAustralianBusinessNumberIdentifier() {
		// getForms lists forms by child list and then by position, so the first form in the
		// earliest list with an ABN decides. Only null and empty are skipped here, so a value of
		// blanks counts as present, unlike the trimmed test in isEmpty.
		for(ZalrotroTaxForm form : getForms()) {
			String abn = form.getIdentifiersAustralianBusinessNumberIdentifier();
			if(abn != null && !abn.isEmpty())
				return abn;
		}
		// Null when the return holds no form or no form with an ABN.
		return null;
	}
	
	/**
	 * The agent's ABN in the first form of the return that holds one.
	 */
	public String getAnyAgentIdentifiersAustralianBusinessNumberIdentifier() {
		// Same search on the agent's ABN, so the reporting party's ABN and the agent's may come
		// from different forms of the one return.
		for(ZalrotroTaxForm form : getForms()) {
			String abn = form.getAgentIdentifiersAustralianBusinessNumberIdentifier();
			if(abn != null && !abn.isEmpty())
				return abn;
		}
		return null;
	}
	
	/**
	 * Checks the return before a prelodge or lodge: it must hold the main form of its type, with
	 * a tax file number, and a start and end date. Each fault becomes an error event item of the
	 * main form and sets the status back to "created"; true when there is none.
	 */
	public boolean validateForLodge(String action) throws Exception {
		// The return type picks the main form: a known type uses its second column, so
		// ptr0007_2019 looks in the ptr0007 list, while an unknown non-null type is tried directly
		// as a list name.
		String[] type = findType(getTaxReturnType());
		ZalrotroTaxForm main = null;
		if(type != null)
			main = getFirst(type[1]);
		else if(getTaxReturnType() != null)
			main = getFirst(getTaxReturnType());
		// With no main form there is nowhere to attach error items, so this case throws instead of
		// returning false, and the status is left as it was.
		if(main == null)
			throw new Exception("Error, the tax return holds no form of its type " + getTaxReturnType());
		
		boolean valid = true;
		// Both checks run even if the first fails, so the main form can gain two error items in
		// one call; blank dates count as missing through isEmpty.
		if(isEmpty(getStartDate()) || isEmpty(getEndDate())) {
			// The action text is spliced into the advice, so passing lodge gives a message ending
			// "before you lodge."
			main.addBusinessEventItem("Error", "PERIOD", "The start and end date of the tax return are required", "Enter the start and end date of the tax return before you " + action + ".");
			valid = false;
		}
		// The tax file number check applies only to types found in TAX_RETURN_TYPES; a type used
		// directly as a list name is checked for its period alone.
		if(type != null && isEmpty(main.getIdentifiersTaxFileNumberIdentifier())) {
			main.addBusinessEventItem("Error", "TFN", "The tax file number is required", "Enter the tax file number before you " + action + ".");
			valid = false;
		}
		
		// Status returns to created only on failure; a passing return keeps whatever status it
		// had, so the caller sets the next one.
		if(!valid)
			setTaxReturnStatus("created");
		return valid;
	}
	
	/**
	 * A new return of the next income year, in a new file: the return type of the next year in
	 * the same family, its default period, and a copy of each form of this return in the version
	 * that serves the next year (a form whose fields changed keeps only the fields of the same
	 * name). Event items, number and lodgement details are not copied.
	 */
	public ZalrotroTrnXBRL copyForwardTaxReturn() throws Exception {
		String[] type = findType(getTaxReturnType());
		// The next year comes from the type's table year, or for an unknown type from
		// getDefaultYear, which is then the present income year; trt0012 (2024) targets 2025.
		int nextYear = Integer.parseInt(type != null ? type[2] : getDefaultYear()) + 1;
		// An unknown type is carried over unchanged, while a known one is replaced below by a
		// table entry of the same family.
		String nextType = getTaxReturnType();
		if(type != null) {
			nextType = null;
			for(String[] t : TAX_RETURN_TYPES) {
				// Matches on family and year rather than taking the next row of the table, so
				// ptr0013 (2025) moves to ptr0013_2026 and smsf0011 (2021) to smsf0011_2022; the
				// first match in table order wins.
				if(family(t[0]).equals(family(type[0])) && Integer.parseInt(t[2]) == nextYear) {
					nextType = t[0];
					break;
				}
			}
			// The newest types have no successor: trt0014 (2026) asks for trt in 2027, finds none,
			// and throws before anything is created.
			if(nextType == null)
				throw new Exception("Error, there is no tax return of type " + family(type[0]) + " for " + nextYear);
		}
		
		// The new return is added to a fresh ZalrotroTrnXBRL rather than to this return's own
		// container, which is why the result is that container.
		ZalrotroTrnXBRL xbrl = new ZalrotroTrnXBRL();
		xbrl.initBusiness();
		TaxReturn next = xbrl.getBusiness().addBlankTaxReturn();
		// The header is filled in before any form is copied; status created is the same value
		// validateForLodge restores on failure.
		next.setTaxReturnType(nextType);
		next.setYear("" + nextYear);
		// The period is rebuilt from nextYear rather than shifted from this return's dates, so the
		// copy always gets the July to June year: nextYear 2025 gives 2024-07-01 to 2025-06-30.
		next.setStartDate((nextYear - 1) + "-07-01");
		next.setEndDate(nextYear + "-06-30");
		next.setTaxReturnStatus("created");
		
		for(ZalrotroElementChildList gecl : getChildren()) {
			// Each child list name is mapped to the version that serves nextYear; a list not named
			// in FORM_YEARS gives null and is skipped, which keeps lists that are not forms out of
			// the copy.
			String formName = nextFormName(gecl.getName(), nextYear);
			if(formName == null)
				continue;
			// Every element of a list is copied, so a repeatable schedule with several entries,
			// such as fter0002, comes across whole.
			for(ZalrotroElement form : gecl.getChildren()) {
				// The source form is serialised and re-read rather than copied field by field,
				// which is how a newer version ends up holding only the fields whose names it
				// shares with the old one.
				Document d = form.buildDocument();
				// renameNode may return a different node from the one passed in, so the returned
				// root is the one loaded; renaming it to gx plus the new list name lets trt0012
				// content, for example, be read as gx:trt0013.
				Element root = (Element)d.renameNode(d.getDocumentElement(), GX_NAMESPACE, "gx:" + formName);
				// add creates the new-version form inside the new return before the load; when two
				// source lists map to one name, as nrfi0002 and nrfi0002_2023 both becoming
				// nrfi0004 for 2025, their forms land in one list.
				ZalrotroFXMLBranchElement copy = next.add(formName);
				copy.loadDocumentElement(d, root);
				// Cleared after loadDocumentElement, not before, so event items that the loaded
				// document may hold do not survive in the new form.
				copy.removeEventMessages();
			}
		}
		
		// The caller receives the whole container, not the new TaxReturn, which is reached through
		// its business.
		return xbrl;
	}
	
	/**
	 * The list name of the form that serves year in the family of the form listName: the latest
	 * version whose first year is not after it. Null when listName is no form.
	 */
	private static String nextFormName(String listName, int year) {
		String result = null;
		// resultYear starts at 0 so the first matching version always beats it.
		int resultYear = 0;
		boolean isForm = false;
		// The first pass only tests membership, so a list that is not a form, or a null name,
		// returns null before family is ever called on it.
		for(String[] f : FORM_YEARS) {
			if(f[0].equals(listName))
				isForm = true;
		}
		if(!isForm)
			return null;
		
		for(String[] f : FORM_YEARS) {
			int first = Integer.parseInt(f[1]);
			// Keeps the latest first year not after year, and with >= a later table row wins a
			// tie. Tracing nrfi0002 for 2025: nrfi0002 (2018), nrfi0002_2023 (2023) and nrfi0004
			// (2024) each replace the result in turn, giving nrfi0004; a family with one version,
			// such as cgls0006, maps to itself every year.
			if(family(f[0]).equals(family(listName)) && first <= year && first >= resultYear) {
				result = f[0];
				resultYear = first;
			}
		}
		// Null also when no version of the family starts on or before year, as for distbentrt0001
		// asked for 2023.
		return result;
	}
	
	/**
	 * The letters a form or type key starts with ("iitr" of "iitr0012", "nrfi" of "nrfi0002_2023").
	 */
	private static String family(String key) {
		// Cuts from the first digit or underscore to the end, so keys compare by letter prefix:
		// ptr0007_2019 and ptr0013 share ptr, while ls0006 and lssc0002 stay apart as ls and lssc.
		// A key with no digit or underscore comes back whole.
		return key.replaceAll("[0-9_].*$", "");
	}
	
	private static String[] findType(String taxReturnType) {
		// A null type returns before the loop, so callers may pass getTaxReturnType() without
		// checking it.
		if(taxReturnType == null)
			return null;
		for(String[] t : TAX_RETURN_TYPES) {
			// Exact, case-sensitive match on the first column; PTR0007 in capitals is not found
			// and goes down the unknown-type paths.
			if(t[0].equals(taxReturnType))
				return t;
		}
		return null;
	}
	
	private java.util.List<ZalrotroTaxForm> getForms() {
		// A new list on each call, so callers may change it freely; it holds only ZalrotroTaxForm
		// instances, ordered by list and then by position.
		java.util.List<ZalrotroTaxForm> forms = new java.util.ArrayList<ZalrotroTaxForm>();
		for(ZalrotroElementChildList gecl : getChildren()) {
			for(ZalrotroElement child : gecl.getChildren()) {
				if(child instanceof ZalrotroTaxForm)
					forms.add((ZalrotroTaxForm)child);
			}
		}
		return forms;
	}
	
	private static boolean isEmpty(String s) {
		// Trims before testing, so whitespace-only dates or tax file numbers count as missing in
		// validateForLodge.
		return s == null || s.trim().isEmpty();
	}
	
	/**
	 * copyForwardTaxReturn never calls the setter below, so a copied return does not take this
	 * return's number.
	 */
	public String getTaxReturnNumber() {
		return getChildValue("taxReturnNumber");
	}
	
	public void setTaxReturnNumber(String value) throws Exception {
		setChildValue("taxReturnNumber", value);
	}
	
	/**
	 * Read by getDefaultYear, validateForLodge, copyForwardTaxReturn and every TRT build method;
	 * it is a key of TAX_RETURN_TYPES or, when not in that table, tried as a form list name.
	 */
	public String getTaxReturnType() {
		return getChildValue("taxReturnType");
	}
	
	/**
	 * Changing the type changes getDefaultYear and the main form validateForLodge looks for, but
	 * adds or removes no form.
	 */
	public void setTaxReturnType(String value) throws Exception {
		setChildValue("taxReturnType", value);
	}
	
	/**
	 * Plain text; validateForLodge writes created on failure and copyForwardTaxReturn starts each
	 * copy at created.
	 */
	public String getTaxReturnStatus() {
		return getChildValue("taxReturnStatus");
	}
	
	public void setTaxReturnStatus(String value) throws Exception {
		setChildValue("taxReturnStatus", value);
	}
	
	/**
	 * The credential alias is stored as text; no method in this class reads it.
	 */
	public String getTaxReturnCertAlias() {
		return getChildValue("taxReturnCertAlias");
	}
	
	public void setTaxReturnCertAlias(String value) throws Exception {
		setChildValue("taxReturnCertAlias", value);
	}
	
	/**
	 * Only setTaxReturnDateTime writes this value, so it is UTC text with whole seconds.
	 */
	public String getTaxReturnDateTime() {
		return getChildValue("taxReturnDateTime");
	}
	
	/**
	 * Stored apart from the dates; copyForwardTaxReturn sets both, but getDefaultYear reads the
	 * type table or the clock, never this value.
	 */
	public String getYear() {
		return getChildValue("year");
	}
	
	public void setYear(String value) throws Exception {
		setChildValue("year", value);
	}
	
	/**
	 * The start and end dates are passed as text into every form build method below, so they set
	 * the period of each form instance the return produces.
	 */
	public String getStartDate() {
		return getChildValue("startDate");
	}
	
	public void setStartDate(String value) throws Exception {
		setChildValue("startDate", value);
	}
	
	/**
	 * Checked for blanks in validateForLodge together with the start date.
	 */
	public String getEndDate() {
		return getChildValue("endDate");
	}
	
	public void setEndDate(String value) throws Exception {
		setChildValue("endDate", value);
	}
	
	/**
	 * Written only through generateTaxReturnMessageIdentifier.
	 */
	public String getTaxReturnMessageIdentifier() {
		return getChildValue("taxReturnMessageIdentifier");
	}
	
	/**
	 * Kept as the text given; nothing in this class parses it.
	 */
	public String getLodgmentReceiptDatetime() {
		return getChildValue("lodgmentReceiptDatetime");
	}
	
	public void setLodgmentReceiptDatetime(String value) throws Exception {
		setChildValue("lodgmentReceiptDatetime", value);
	}
	
	/**
	 * Stored under the key atoMessageIdentifier, in lower case unlike the method name.
	 */
	public String getATOMessageIdentifier() {
		return getChildValue("atoMessageIdentifier");
	}
	
	public void setATOMessageIdentifier(String value) throws Exception {
		setChildValue("atoMessageIdentifier", value);
	}
	
	/**
	 * Key cgls0006 matches its FORM_YEARS row, the only cgls row, so a copy forward keeps this
	 * schedule as cgls0006 for every year.
	 */
	public CGLS0006 getCGLS0006() {
		return getFirst("cgls0006");
	}
	
	/**
	 * This schedule has add but no getOrAdd, so a caller that wants at most one checks the getter
	 * above first.
	 */
	public CGLS0006 addCGLS0006() throws Exception {
		return add("cgls0006");
	}
	
	/**
	 * Unlike the other schedules listed with only get and add, CGNFT0002 has getOrAdd, add and its
	 * own document builder and identifier accessors.
	 */
	public CGNFT0002 getCGNFT0002() {
		return getFirst("cgnft0002");
	}
	
	public CGNFT0002 getOrAddCGNFT0002() throws Exception {
		return getOrAdd("cgnft0002");
	}
	
	public CGNFT0002 addCGNFT0002() throws Exception {
		return add("cgnft0002");
	}
	
	/**
	 * The SBR instance of the CGNFT0002 form; null when the return holds none.
	 */
	public Document buildCGNFT0002Document() {
		CGNFT0002 f = getCGNFT0002();
		// Passes the return's header period rather than any date inside the form, so changing the
		// header dates changes the instance built here.
		return f == null ? null : f.buildCGNFT0002Document(getStartDate(), getEndDate());
	}
	
	public String getCGNFT0002IdentifiersTaxFileNumberIdentifier() {
		CGNFT0002 f = getCGNFT0002();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	/**
	 * Each identifier getter answers null for an absent form as well as for an empty field, so
	 * null here does not tell the two apart.
	 */
	public String getCGNFT0002IdentifiersAustralianBusinessNumberIdentifier() {
		CGNFT0002 f = getCGNFT0002();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getCGNFT0002AgentIdentifiersTaxAgentNumberIdentifier() {
		CGNFT0002 f = getCGNFT0002();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getCGNFT0002AgentIdentifiersAustralianBusinessNumberIdentifier() {
		CGNFT0002 f = getCGNFT0002();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	/**
	 * Null when the form is absent; otherwise whatever event items the form holds, which
	 * removeEventMessages and copyForwardTaxReturn clear.
	 */
	public EventItems getCGNFT0002BusinessEventItems() {
		CGNFT0002 f = getCGNFT0002();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRCGNFT0002BusinessEventItemsDocument(Document d, Element e) throws Exception {
		CGNFT0002 f = getCGNFT0002();
		// The loaders throw where the getters return null, so a response aimed at a form the
		// return does not hold is reported instead of dropped.
		if(f == null)
			throw new Exception("Error, the tax return holds no CGNFT0002");
		// d and e are passed through unchanged; the form decides how the response element is read.
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getCGNFT0002OverallEventItems() {
		CGNFT0002 f = getCGNFT0002();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRCGNFT0002OverallEventItemsDocument(Document d, Element e) throws Exception {
		CGNFT0002 f = getCGNFT0002();
		if(f == null)
			throw new Exception("Error, the tax return holds no CGNFT0002");
		// Overall event items go to a separate loader from business event items, though both look
		// up the form the same way.
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * cgts0006 has a single FORM_YEARS row from 2018, so like cgls0006 it maps to itself in every
	 * copy forward.
	 */
	public CGTS0006 getCGTS0006() {
		return getFirst("cgts0006");
	}
	
	public CGTS0006 addCGTS0006() throws Exception {
		return add("cgts0006");
	}
	
	/**
	 * Key ctr0009 matches TAX_RETURN_TYPES, so validateForLodge reads this same form as the main
	 * form of a ctr0009 return.
	 */
	public CTR0009 getCTR0009() {
		return getFirst("ctr0009");
	}
	
	/**
	 * getOrAdd fits a main form, of which validateForLodge reads only the first in its list.
	 */
	public CTR0009 getOrAddCTR0009() throws Exception {
		return getOrAdd("ctr0009");
	}
	
	/**
	 * The SBR instance of the CTR0009 form; null when the return holds none.
	 */
	public Document buildCTR0009Document() {
		CTR0009 f = getCTR0009();
		// The CTR builders take only the period; the TRT builders further down also take the
		// return type.
		return f == null ? null : f.buildCTR0009Document(getStartDate(), getEndDate());
	}
	
	public String getCTR0009IdentifiersTaxFileNumberIdentifier() {
		CTR0009 f = getCTR0009();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	/**
	 * The reporting party's ABN for this form alone;
	 * getAnyIdentifiersAustralianBusinessNumberIdentifier searches all forms instead.
	 */
	public String getCTR0009IdentifiersAustralianBusinessNumberIdentifier() {
		CTR0009 f = getCTR0009();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getCTR0009AgentIdentifiersTaxAgentNumberIdentifier() {
		CTR0009 f = getCTR0009();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getCTR0009AgentIdentifiersAustralianBusinessNumberIdentifier() {
		CTR0009 f = getCTR0009();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getCTR0009BusinessEventItems() {
		CTR0009 f = getCTR0009();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRCTR0009BusinessEventItemsDocument(Document d, Element e) throws Exception {
		CTR0009 f = getCTR0009();
		// Throws with the form's code in the message, so a failed load names the form that was
		// missing.
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0009");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getCTR0009OverallEventItems() {
		CTR0009 f = getCTR0009();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRCTR0009OverallEventItemsDocument(Document d, Element e) throws Exception {
		CTR0009 f = getCTR0009();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0009");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ctr0010 is the ctr row for 2019, so copying a ctr0009 return forward moves its CTR0009
	 * content into this list.
	 */
	public CTR0010 getCTR0010() {
		return getFirst("ctr0010");
	}
	
	public CTR0010 getOrAddCTR0010() throws Exception {
		return getOrAdd("ctr0010");
	}
	
	/**
	 * The SBR instance of the CTR0010 form; null when the return holds none.
	 */
	public Document buildCTR0010Document() {
		CTR0010 f = getCTR0010();
		// Same period hand-off as CTR0009; the builder itself differs per version.
		return f == null ? null : f.buildCTR0010Document(getStartDate(), getEndDate());
	}
	
	public String getCTR0010IdentifiersTaxFileNumberIdentifier() {
		CTR0010 f = getCTR0010();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getCTR0010IdentifiersAustralianBusinessNumberIdentifier() {
		CTR0010 f = getCTR0010();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getCTR0010AgentIdentifiersTaxAgentNumberIdentifier() {
		CTR0010 f = getCTR0010();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getCTR0010AgentIdentifiersAustralianBusinessNumberIdentifier() {
		CTR0010 f = getCTR0010();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getCTR0010BusinessEventItems() {
		CTR0010 f = getCTR0010();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRCTR0010BusinessEventItemsDocument(Document d, Element e) throws Exception {
		CTR0010 f = getCTR0010();
		// A return of type ctr0010 holding its form under another list reaches this throw.
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0010");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getCTR0010OverallEventItems() {
		CTR0010 f = getCTR0010();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRCTR0010OverallEventItemsDocument(Document d, Element e) throws Exception {
		CTR0010 f = getCTR0010();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0010");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * First year 2020 in FORM_YEARS; the type table gives ctr0011 the same year.
	 */
	public CTR0011 getCTR0011() {
		return getFirst("ctr0011");
	}
	
	public CTR0011 getOrAddCTR0011() throws Exception {
		return getOrAdd("ctr0011");
	}
	
	/**
	 * The SBR instance of the CTR0011 form; null when the return holds none.
	 */
	public Document buildCTR0011Document() {
		CTR0011 f = getCTR0011();
		// Null when the return holds no ctr0011, even if it holds another CTR version.
		return f == null ? null : f.buildCTR0011Document(getStartDate(), getEndDate());
	}
	
	public String getCTR0011IdentifiersTaxFileNumberIdentifier() {
		CTR0011 f = getCTR0011();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getCTR0011IdentifiersAustralianBusinessNumberIdentifier() {
		CTR0011 f = getCTR0011();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getCTR0011AgentIdentifiersTaxAgentNumberIdentifier() {
		CTR0011 f = getCTR0011();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getCTR0011AgentIdentifiersAustralianBusinessNumberIdentifier() {
		CTR0011 f = getCTR0011();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getCTR0011BusinessEventItems() {
		CTR0011 f = getCTR0011();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRCTR0011BusinessEventItemsDocument(Document d, Element e) throws Exception {
		CTR0011 f = getCTR0011();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0011");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getCTR0011OverallEventItems() {
		CTR0011 f = getCTR0011();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRCTR0011OverallEventItemsDocument(Document d, Element e) throws Exception {
		CTR0011 f = getCTR0011();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0011");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ctr0012 serves 2021; getDefaultYear of a ctr0012 return gives 2021 and its default period
	 * 2020-07-01 to 2021-06-30.
	 */
	public CTR0012 getCTR0012() {
		return getFirst("ctr0012");
	}
	
	public CTR0012 getOrAddCTR0012() throws Exception {
		return getOrAdd("ctr0012");
	}
	
	/**
	 * The SBR instance of the CTR0012 form; null when the return holds none.
	 */
	public Document buildCTR0012Document() {
		CTR0012 f = getCTR0012();
		// Start and end text come straight from the header; blank values reach the builder
		// unchanged, since only validateForLodge tests them.
		return f == null ? null : f.buildCTR0012Document(getStartDate(), getEndDate());
	}
	
	public String getCTR0012IdentifiersTaxFileNumberIdentifier() {
		CTR0012 f = getCTR0012();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getCTR0012IdentifiersAustralianBusinessNumberIdentifier() {
		CTR0012 f = getCTR0012();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getCTR0012AgentIdentifiersTaxAgentNumberIdentifier() {
		CTR0012 f = getCTR0012();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getCTR0012AgentIdentifiersAustralianBusinessNumberIdentifier() {
		CTR0012 f = getCTR0012();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getCTR0012BusinessEventItems() {
		CTR0012 f = getCTR0012();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRCTR0012BusinessEventItemsDocument(Document d, Element e) throws Exception {
		CTR0012 f = getCTR0012();
		// Event loaders for each CTR version look up only their own list, so a response must be
		// routed by the form code.
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0012");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getCTR0012OverallEventItems() {
		CTR0012 f = getCTR0012();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRCTR0012OverallEventItemsDocument(Document d, Element e) throws Exception {
		CTR0012 f = getCTR0012();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0012");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ctr0013 serves 2022 and is the target when a ctr0012 return is copied forward.
	 */
	public CTR0013 getCTR0013() {
		return getFirst("ctr0013");
	}
	
	public CTR0013 getOrAddCTR0013() throws Exception {
		return getOrAdd("ctr0013");
	}
	
	/**
	 * The SBR instance of the CTR0013 form; null when the return holds none.
	 */
	public Document buildCTR0013Document() {
		CTR0013 f = getCTR0013();
		// getStartDate and getEndDate are read afresh on each call, so later header edits are
		// reflected.
		return f == null ? null : f.buildCTR0013Document(getStartDate(), getEndDate());
	}
	
	public String getCTR0013IdentifiersTaxFileNumberIdentifier() {
		CTR0013 f = getCTR0013();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getCTR0013IdentifiersAustralianBusinessNumberIdentifier() {
		CTR0013 f = getCTR0013();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getCTR0013AgentIdentifiersTaxAgentNumberIdentifier() {
		CTR0013 f = getCTR0013();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getCTR0013AgentIdentifiersAustralianBusinessNumberIdentifier() {
		CTR0013 f = getCTR0013();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getCTR0013BusinessEventItems() {
		CTR0013 f = getCTR0013();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRCTR0013BusinessEventItemsDocument(Document d, Element e) throws Exception {
		CTR0013 f = getCTR0013();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0013");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getCTR0013OverallEventItems() {
		CTR0013 f = getCTR0013();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRCTR0013OverallEventItemsDocument(Document d, Element e) throws Exception {
		CTR0013 f = getCTR0013();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0013");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ctr0014 serves 2023.
	 */
	public CTR0014 getCTR0014() {
		return getFirst("ctr0014");
	}
	
	public CTR0014 getOrAddCTR0014() throws Exception {
		return getOrAdd("ctr0014");
	}
	
	/**
	 * The SBR instance of the CTR0014 form; null when the return holds none.
	 */
	public Document buildCTR0014Document() {
		CTR0014 f = getCTR0014();
		// Builds from the first ctr0014 only; any further element in the list is not included.
		return f == null ? null : f.buildCTR0014Document(getStartDate(), getEndDate());
	}
	
	public String getCTR0014IdentifiersTaxFileNumberIdentifier() {
		CTR0014 f = getCTR0014();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getCTR0014IdentifiersAustralianBusinessNumberIdentifier() {
		CTR0014 f = getCTR0014();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getCTR0014AgentIdentifiersTaxAgentNumberIdentifier() {
		CTR0014 f = getCTR0014();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getCTR0014AgentIdentifiersAustralianBusinessNumberIdentifier() {
		CTR0014 f = getCTR0014();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getCTR0014BusinessEventItems() {
		CTR0014 f = getCTR0014();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRCTR0014BusinessEventItemsDocument(Document d, Element e) throws Exception {
		CTR0014 f = getCTR0014();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0014");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getCTR0014OverallEventItems() {
		CTR0014 f = getCTR0014();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRCTR0014OverallEventItemsDocument(Document d, Element e) throws Exception {
		CTR0014 f = getCTR0014();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0014");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ctr0015 serves 2024.
	 */
	public CTR0015 getCTR0015() {
		return getFirst("ctr0015");
	}
	
	public CTR0015 getOrAddCTR0015() throws Exception {
		return getOrAdd("ctr0015");
	}
	
	/**
	 * The SBR instance of the CTR0015 form; null when the return holds none.
	 */
	public Document buildCTR0015Document() {
		CTR0015 f = getCTR0015();
		// As for the other CTR versions, no return type is passed here.
		return f == null ? null : f.buildCTR0015Document(getStartDate(), getEndDate());
	}
	
	public String getCTR0015IdentifiersTaxFileNumberIdentifier() {
		CTR0015 f = getCTR0015();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getCTR0015IdentifiersAustralianBusinessNumberIdentifier() {
		CTR0015 f = getCTR0015();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getCTR0015AgentIdentifiersTaxAgentNumberIdentifier() {
		CTR0015 f = getCTR0015();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getCTR0015AgentIdentifiersAustralianBusinessNumberIdentifier() {
		CTR0015 f = getCTR0015();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getCTR0015BusinessEventItems() {
		CTR0015 f = getCTR0015();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRCTR0015BusinessEventItemsDocument(Document d, Element e) throws Exception {
		CTR0015 f = getCTR0015();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0015");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getCTR0015OverallEventItems() {
		CTR0015 f = getCTR0015();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRCTR0015OverallEventItemsDocument(Document d, Element e) throws Exception {
		CTR0015 f = getCTR0015();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0015");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ctr0016 serves 2025; copying a ctr0015 return forward lands its form here.
	 */
	public CTR0016 getCTR0016() {
		return getFirst("ctr0016");
	}
	
	public CTR0016 getOrAddCTR0016() throws Exception {
		return getOrAdd("ctr0016");
	}
	
	/**
	 * The SBR instance of the CTR0016 form; null when the return holds none.
	 */
	public Document buildCTR0016Document() {
		CTR0016 f = getCTR0016();
		// Null-safe like the rest: an absent form gives a null document, not an exception.
		return f == null ? null : f.buildCTR0016Document(getStartDate(), getEndDate());
	}
	
	public String getCTR0016IdentifiersTaxFileNumberIdentifier() {
		CTR0016 f = getCTR0016();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getCTR0016IdentifiersAustralianBusinessNumberIdentifier() {
		CTR0016 f = getCTR0016();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getCTR0016AgentIdentifiersTaxAgentNumberIdentifier() {
		CTR0016 f = getCTR0016();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getCTR0016AgentIdentifiersAustralianBusinessNumberIdentifier() {
		CTR0016 f = getCTR0016();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getCTR0016BusinessEventItems() {
		CTR0016 f = getCTR0016();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRCTR0016BusinessEventItemsDocument(Document d, Element e) throws Exception {
		CTR0016 f = getCTR0016();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0016");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getCTR0016OverallEventItems() {
		CTR0016 f = getCTR0016();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRCTR0016OverallEventItemsDocument(Document d, Element e) throws Exception {
		CTR0016 f = getCTR0016();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0016");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ctr0017 is the last ctr row, serving 2026, so copying a ctr0017 return forward throws for
	 * lack of a 2027 ctr type.
	 */
	public CTR0017 getCTR0017() {
		return getFirst("ctr0017");
	}
	
	public CTR0017 getOrAddCTR0017() throws Exception {
		return getOrAdd("ctr0017");
	}
	
	/**
	 * The SBR instance of the CTR0017 form; null when the return holds none.
	 */
	public Document buildCTR0017Document() {
		CTR0017 f = getCTR0017();
		// Period taken from this return's header, which copyForwardTaxReturn rebuilds for each new
		// year.
		return f == null ? null : f.buildCTR0017Document(getStartDate(), getEndDate());
	}
	
	public String getCTR0017IdentifiersTaxFileNumberIdentifier() {
		CTR0017 f = getCTR0017();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getCTR0017IdentifiersAustralianBusinessNumberIdentifier() {
		CTR0017 f = getCTR0017();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getCTR0017AgentIdentifiersTaxAgentNumberIdentifier() {
		CTR0017 f = getCTR0017();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getCTR0017AgentIdentifiersAustralianBusinessNumberIdentifier() {
		CTR0017 f = getCTR0017();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getCTR0017BusinessEventItems() {
		CTR0017 f = getCTR0017();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRCTR0017BusinessEventItemsDocument(Document d, Element e) throws Exception {
		CTR0017 f = getCTR0017();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0017");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getCTR0017OverallEventItems() {
		CTR0017 f = getCTR0017();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRCTR0017OverallEventItemsDocument(Document d, Element e) throws Exception {
		CTR0017 f = getCTR0017();
		if(f == null)
			throw new Exception("Error, the tax return holds no CTR0017");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ddctns0001 serves 2019 to 2025 in nextFormName, and from 2026 its forms are copied into
	 * ddctns0002.
	 */
	public DDCTNS0001 getDDCTNS0001() {
		return getFirst("ddctns0001");
	}
	
	public DDCTNS0001 addDDCTNS0001() throws Exception {
		return add("ddctns0001");
	}
	
	/**
	 * ddctns0002 starts in 2026, the latest ddctns row.
	 */
	public DDCTNS0002 getDDCTNS0002() {
		return getFirst("ddctns0002");
	}
	
	public DDCTNS0002 addDDCTNS0002() throws Exception {
		return add("ddctns0002");
	}
	
	/**
	 * dids0002 has a getter by index and a count, so several DIDS0002 forms may sit in one return;
	 * this getter gives the first.
	 */
	public DIDS0002 getDIDS0002() {
		return getFirst("dids0002");
	}
	
	public DIDS0002 addDIDS0002() throws Exception {
		return add("dids0002");
	}
	
	/**
	 * i indexes the dids0002 list, starting from the first element this class's getFirst reaches.
	 */
	public DIDS0002 getDIDS0002(int i) {
		return get("dids0002", i);
	}
	
	/**
	 * Size of the dids0002 list, for looping with the getter by index.
	 */
	public int getDIDS0002Count() {
		return count("dids0002");
	}
	
	/**
	 * DIS0003 has getOrAdd, add and a builder of its own, unlike most schedules here.
	 */
	public DIS0003 getDIS0003() {
		return getFirst("dis0003");
	}
	
	public DIS0003 getOrAddDIS0003() throws Exception {
		return getOrAdd("dis0003");
	}
	
	public DIS0003 addDIS0003() throws Exception {
		return add("dis0003");
	}
	
	/**
	 * The SBR instance of the DIS0003 form; null when the return holds none. hasBase tells whether
	 * a base return goes with it.
	 */
	public Document buildDIS0003Document(boolean hasBase) {
		DIS0003 f = getDIS0003();
		// hasBase is passed through unchanged with the period; this is the only builder here
		// taking a flag.
		return f == null ? null : f.buildDIS0003Document(getStartDate(), getEndDate(), hasBase);
	}
	
	public String getDIS0003IdentifiersTaxFileNumberIdentifier() {
		DIS0003 f = getDIS0003();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getDIS0003IdentifiersAustralianBusinessNumberIdentifier() {
		DIS0003 f = getDIS0003();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getDIS0003AgentIdentifiersTaxAgentNumberIdentifier() {
		DIS0003 f = getDIS0003();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getDIS0003AgentIdentifiersAustralianBusinessNumberIdentifier() {
		DIS0003 f = getDIS0003();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getDIS0003BusinessEventItems() {
		DIS0003 f = getDIS0003();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRDIS0003BusinessEventItemsDocument(Document d, Element e) throws Exception {
		DIS0003 f = getDIS0003();
		// Throws with DIS0003 in the message when the list is empty.
		if(f == null)
			throw new Exception("Error, the tax return holds no DIS0003");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getDIS0003OverallEventItems() {
		DIS0003 f = getDIS0003();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRDIS0003OverallEventItemsDocument(Document d, Element e) throws Exception {
		DIS0003 f = getDIS0003();
		if(f == null)
			throw new Exception("Error, the tax return holds no DIS0003");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * distbentrt0001 first serves 2024, so nextFormName gives null for it in any earlier year.
	 */
	public DISTBENTRT0001 getDISTBENTRT0001() {
		return getFirst("distbentrt0001");
	}
	
	public DISTBENTRT0001 addDISTBENTRT0001() throws Exception {
		return add("distbentrt0001");
	}
	
	/**
	 * fter0002 serves 2018 to 2020 and is repeatable, with a getter by index and a count.
	 */
	public FTER0002 getFTER0002() {
		return getFirst("fter0002");
	}
	
	/**
	 * getOrAdd gives back an existing fter0002 when there is one, while add below is the way to a
	 * further entry.
	 */
	public FTER0002 getOrAddFTER0002() throws Exception {
		return getOrAdd("fter0002");
	}
	
	public FTER0002 addFTER0002() throws Exception {
		return add("fter0002");
	}
	
	public FTER0002 getFTER0002(int i) {
		return get("fter0002", i);
	}
	
	public int getFTER0002Count() {
		return count("fter0002");
	}
	
	/**
	 * fter0003 starts in 2021, so a copy forward into 2021 or later moves fter0002 content here.
	 */
	public FTER0003 getFTER0003() {
		return getFirst("fter0003");
	}
	
	public FTER0003 getOrAddFTER0003() throws Exception {
		return getOrAdd("fter0003");
	}
	
	public FTER0003 addFTER0003() throws Exception {
		return add("fter0003");
	}
	
	/**
	 * Index into the fter0003 list; pair it with getFTER0003Count for the bound.
	 */
	public FTER0003 getFTER0003(int i) {
		return get("fter0003", i);
	}
	
	public int getFTER0003Count() {
		return count("fter0003");
	}
	
	/**
	 * ids0006 serves 2018 only; ids0007 takes over from 2019.
	 */
	public IDS0006 getIDS0006() {
		return getFirst("ids0006");
	}
	
	public IDS0006 addIDS0006() throws Exception {
		return add("ids0006");
	}
	
	/**
	 * ids0007 serves 2019.
	 */
	public IDS0007 getIDS0007() {
		return getFirst("ids0007");
	}
	
	public IDS0007 addIDS0007() throws Exception {
		return add("ids0007");
	}
	
	/**
	 * ids0008 serves 2020.
	 */
	public IDS0008 getIDS0008() {
		return getFirst("ids0008");
	}
	
	public IDS0008 addIDS0008() throws Exception {
		return add("ids0008");
	}
	
	/**
	 * ids0009 serves 2021.
	 */
	public IDS0009 getIDS0009() {
		return getFirst("ids0009");
	}
	
	public IDS0009 addIDS0009() throws Exception {
		return add("ids0009");
	}
	
	/**
	 * ids0010 serves 2022 and also 2023, since no ids row starts in 2023; nextFormName picks
	 * ids0010 for both years.
	 */
	public IDS0010 getIDS0010() {
		return getFirst("ids0010");
	}
	
	public IDS0010 addIDS0010() throws Exception {
		return add("ids0010");
	}
	
	/**
	 * ids0011 starts in 2024.
	 */
	public IDS0011 getIDS0011() {
		return getFirst("ids0011");
	}
	
	public IDS0011 addIDS0011() throws Exception {
		return add("ids0011");
	}
	
	/**
	 * ids0012 starts in 2025 and is the latest ids row.
	 */
	public IDS0012 getIDS0012() {
		return getFirst("ids0012");
	}
	
	public IDS0012 addIDS0012() throws Exception {
		return add("ids0012");
	}
	
	/**
	 * iee0003 serves 2018 to 2020 and is repeatable.
	 */
	public IEE0003 getIEE0003() {
		return getFirst("iee0003");
	}
	
	public IEE0003 getOrAddIEE0003() throws Exception {
		return getOrAdd("iee0003");
	}
	
	public IEE0003 addIEE0003() throws Exception {
		return add("iee0003");
	}
	
	/**
	 * Index into the iee0003 list.
	 */
	public IEE0003 getIEE0003(int i) {
		return get("iee0003", i);
	}
	
	public int getIEE0003Count() {
		return count("iee0003");
	}
	
	/**
	 * iee0004 starts in 2021; iee0003 forms copied into 2021 or later land here.
	 */
	public IEE0004 getIEE0004() {
		return getFirst("iee0004");
	}
	
	public IEE0004 getOrAddIEE0004() throws Exception {
		return getOrAdd("iee0004");
	}
	
	public IEE0004 addIEE0004() throws Exception {
		return add("iee0004");
	}
	
	/**
	 * Index into the iee0004 list, bounded by getIEE0004Count.
	 */
	public IEE0004 getIEE0004(int i) {
		return get("iee0004", i);
	}
	
	public int getIEE0004Count() {
		return count("iee0004");
	}
	
	/**
	 * iitr0005 is both a FORM_YEARS row and a type for 2018, so validateForLodge reads this form
	 * for an iitr0005 return.
	 */
	public IITR0005 getIITR0005() {
		return getFirst("iitr0005");
	}
	
	public IITR0005 getOrAddIITR0005() throws Exception {
		return getOrAdd("iitr0005");
	}
	
	/**
	 * The SBR instance of the IITR0005 form; null when the return holds none.
	 */
	public Document buildIITR0005Document() {
		IITR0005 f = getIITR0005();
		// The IITR builders take the period only.
		return f == null ? null : f.buildIITR0005Document(getStartDate(), getEndDate());
	}
	
	public String getIITR0005IdentifiersTaxFileNumberIdentifier() {
		IITR0005 f = getIITR0005();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	/**
	 * Agent's number for this form; the agent's ABN getter follows.
	 */
	public String getIITR0005AgentIdentifiersTaxAgentNumberIdentifier() {
		IITR0005 f = getIITR0005();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getIITR0005AgentIdentifiersAustralianBusinessNumberIdentifier() {
		IITR0005 f = getIITR0005();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getIITR0005BusinessEventItems() {
		IITR0005 f = getIITR0005();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRIITR0005BusinessEventItemsDocument(Document d, Element e) throws Exception {
		IITR0005 f = getIITR0005();
		// Throws naming IITR0005 when the return holds none.
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0005");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getIITR0005OverallEventItems() {
		IITR0005 f = getIITR0005();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRIITR0005OverallEventItemsDocument(Document d, Element e) throws Exception {
		IITR0005 f = getIITR0005();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0005");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * iitr0006 serves 2019; an iitr0005 return copied forward becomes iitr0006.
	 */
	public IITR0006 getIITR0006() {
		return getFirst("iitr0006");
	}
	
	public IITR0006 getOrAddIITR0006() throws Exception {
		return getOrAdd("iitr0006");
	}
	
	/**
	 * The SBR instance of the IITR0006 form; null when the return holds none.
	 */
	public Document buildIITR0006Document() {
		IITR0006 f = getIITR0006();
		// Reads the header dates at call time.
		return f == null ? null : f.buildIITR0006Document(getStartDate(), getEndDate());
	}
	
	public String getIITR0006IdentifiersTaxFileNumberIdentifier() {
		IITR0006 f = getIITR0006();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getIITR0006AgentIdentifiersTaxAgentNumberIdentifier() {
		IITR0006 f = getIITR0006();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getIITR0006AgentIdentifiersAustralianBusinessNumberIdentifier() {
		IITR0006 f = getIITR0006();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getIITR0006BusinessEventItems() {
		IITR0006 f = getIITR0006();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRIITR0006BusinessEventItemsDocument(Document d, Element e) throws Exception {
		IITR0006 f = getIITR0006();
		// Each IITR version has its own loaders, so a response must reach the loader of the
		// version the return holds.
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0006");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getIITR0006OverallEventItems() {
		IITR0006 f = getIITR0006();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRIITR0006OverallEventItemsDocument(Document d, Element e) throws Exception {
		IITR0006 f = getIITR0006();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0006");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * iitr0007 serves 2020.
	 */
	public IITR0007 getIITR0007() {
		return getFirst("iitr0007");
	}
	
	public IITR0007 getOrAddIITR0007() throws Exception {
		return getOrAdd("iitr0007");
	}
	
	/**
	 * The SBR instance of the IITR0007 form; null when the return holds none.
	 */
	public Document buildIITR0007Document() {
		IITR0007 f = getIITR0007();
		// Null document when the return holds no iitr0007.
		return f == null ? null : f.buildIITR0007Document(getStartDate(), getEndDate());
	}
	
	public String getIITR0007IdentifiersTaxFileNumberIdentifier() {
		IITR0007 f = getIITR0007();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getIITR0007AgentIdentifiersTaxAgentNumberIdentifier() {
		IITR0007 f = getIITR0007();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getIITR0007AgentIdentifiersAustralianBusinessNumberIdentifier() {
		IITR0007 f = getIITR0007();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getIITR0007BusinessEventItems() {
		IITR0007 f = getIITR0007();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRIITR0007BusinessEventItemsDocument(Document d, Element e) throws Exception {
		IITR0007 f = getIITR0007();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0007");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getIITR0007OverallEventItems() {
		IITR0007 f = getIITR0007();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRIITR0007OverallEventItemsDocument(Document d, Element e) throws Exception {
		IITR0007 f = getIITR0007();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0007");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * iitr0008 serves 2021.
	 */
	public IITR0008 getIITR0008() {
		return getFirst("iitr0008");
	}
	
	public IITR0008 getOrAddIITR0008() throws Exception {
		return getOrAdd("iitr0008");
	}
	
	/**
	 * The SBR instance of the IITR0008 form; null when the return holds none.
	 */
	public Document buildIITR0008Document() {
		IITR0008 f = getIITR0008();
		// Same period hand-off as the other IITR versions.
		return f == null ? null : f.buildIITR0008Document(getStartDate(), getEndDate());
	}
	
	public String getIITR0008IdentifiersTaxFileNumberIdentifier() {
		IITR0008 f = getIITR0008();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getIITR0008AgentIdentifiersTaxAgentNumberIdentifier() {
		IITR0008 f = getIITR0008();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getIITR0008AgentIdentifiersAustralianBusinessNumberIdentifier() {
		IITR0008 f = getIITR0008();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getIITR0008BusinessEventItems() {
		IITR0008 f = getIITR0008();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRIITR0008BusinessEventItemsDocument(Document d, Element e) throws Exception {
		IITR0008 f = getIITR0008();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0008");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getIITR0008OverallEventItems() {
		IITR0008 f = getIITR0008();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRIITR0008OverallEventItemsDocument(Document d, Element e) throws Exception {
		IITR0008 f = getIITR0008();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0008");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * iitr0009 serves 2022.
	 */
	public IITR0009 getIITR0009() {
		return getFirst("iitr0009");
	}
	
	public IITR0009 getOrAddIITR0009() throws Exception {
		return getOrAdd("iitr0009");
	}
	
	/**
	 * The SBR instance of the IITR0009 form; null when the return holds none.
	 */
	public Document buildIITR0009Document() {
		IITR0009 f = getIITR0009();
		// Period from the header, checked for blanks only in validateForLodge.
		return f == null ? null : f.buildIITR0009Document(getStartDate(), getEndDate());
	}
	
	public String getIITR0009IdentifiersTaxFileNumberIdentifier() {
		IITR0009 f = getIITR0009();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getIITR0009AgentIdentifiersTaxAgentNumberIdentifier() {
		IITR0009 f = getIITR0009();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getIITR0009AgentIdentifiersAustralianBusinessNumberIdentifier() {
		IITR0009 f = getIITR0009();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getIITR0009BusinessEventItems() {
		IITR0009 f = getIITR0009();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRIITR0009BusinessEventItemsDocument(Document d, Element e) throws Exception {
		IITR0009 f = getIITR0009();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0009");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getIITR0009OverallEventItems() {
		IITR0009 f = getIITR0009();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRIITR0009OverallEventItemsDocument(Document d, Element e) throws Exception {
		IITR0009 f = getIITR0009();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0009");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * iitr0010 serves 2023.
	 */
	public IITR0010 getIITR0010() {
		return getFirst("iitr0010");
	}
	
	public IITR0010 getOrAddIITR0010() throws Exception {
		return getOrAdd("iitr0010");
	}
	
	/**
	 * The SBR instance of the IITR0010 form; null when the return holds none.
	 */
	public Document buildIITR0010Document() {
		IITR0010 f = getIITR0010();
		// Null when the list is empty.
		return f == null ? null : f.buildIITR0010Document(getStartDate(), getEndDate());
	}
	
	public String getIITR0010IdentifiersTaxFileNumberIdentifier() {
		IITR0010 f = getIITR0010();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getIITR0010AgentIdentifiersTaxAgentNumberIdentifier() {
		IITR0010 f = getIITR0010();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getIITR0010AgentIdentifiersAustralianBusinessNumberIdentifier() {
		IITR0010 f = getIITR0010();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getIITR0010BusinessEventItems() {
		IITR0010 f = getIITR0010();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRIITR0010BusinessEventItemsDocument(Document d, Element e) throws Exception {
		IITR0010 f = getIITR0010();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0010");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getIITR0010OverallEventItems() {
		IITR0010 f = getIITR0010();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRIITR0010OverallEventItemsDocument(Document d, Element e) throws Exception {
		IITR0010 f = getIITR0010();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0010");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * iitr0011 serves 2024.
	 */
	public IITR0011 getIITR0011() {
		return getFirst("iitr0011");
	}
	
	public IITR0011 getOrAddIITR0011() throws Exception {
		return getOrAdd("iitr0011");
	}
	
	/**
	 * The SBR instance of the IITR0011 form; null when the return holds none.
	 */
	public Document buildIITR0011Document() {
		IITR0011 f = getIITR0011();
		// The builder of this version receives the return's dates as text.
		return f == null ? null : f.buildIITR0011Document(getStartDate(), getEndDate());
	}
	
	public String getIITR0011IdentifiersTaxFileNumberIdentifier() {
		IITR0011 f = getIITR0011();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getIITR0011AgentIdentifiersTaxAgentNumberIdentifier() {
		IITR0011 f = getIITR0011();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getIITR0011AgentIdentifiersAustralianBusinessNumberIdentifier() {
		IITR0011 f = getIITR0011();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getIITR0011BusinessEventItems() {
		IITR0011 f = getIITR0011();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRIITR0011BusinessEventItemsDocument(Document d, Element e) throws Exception {
		IITR0011 f = getIITR0011();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0011");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getIITR0011OverallEventItems() {
		IITR0011 f = getIITR0011();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRIITR0011OverallEventItemsDocument(Document d, Element e) throws Exception {
		IITR0011 f = getIITR0011();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0011");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * iitr0012 serves 2025.
	 */
	public IITR0012 getIITR0012() {
		return getFirst("iitr0012");
	}
	
	public IITR0012 getOrAddIITR0012() throws Exception {
		return getOrAdd("iitr0012");
	}
	
	/**
	 * The SBR instance of the IITR0012 form; null when the return holds none.
	 */
	public Document buildIITR0012Document() {
		IITR0012 f = getIITR0012();
		// Same hand-off; no return type is passed for IITR.
		return f == null ? null : f.buildIITR0012Document(getStartDate(), getEndDate());
	}
	
	public String getIITR0012IdentifiersTaxFileNumberIdentifier() {
		IITR0012 f = getIITR0012();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getIITR0012AgentIdentifiersTaxAgentNumberIdentifier() {
		IITR0012 f = getIITR0012();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getIITR0012AgentIdentifiersAustralianBusinessNumberIdentifier() {
		IITR0012 f = getIITR0012();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getIITR0012BusinessEventItems() {
		IITR0012 f = getIITR0012();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRIITR0012BusinessEventItemsDocument(Document d, Element e) throws Exception {
		IITR0012 f = getIITR0012();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0012");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getIITR0012OverallEventItems() {
		IITR0012 f = getIITR0012();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRIITR0012OverallEventItemsDocument(Document d, Element e) throws Exception {
		IITR0012 f = getIITR0012();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0012");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * iitr0013 is the last iitr row, serving 2026, so copying it forward throws for lack of a 2027
	 * type.
	 */
	public IITR0013 getIITR0013() {
		return getFirst("iitr0013");
	}
	
	public IITR0013 getOrAddIITR0013() throws Exception {
		return getOrAdd("iitr0013");
	}
	
	/**
	 * The SBR instance of the IITR0013 form; null when the return holds none.
	 */
	public Document buildIITR0013Document() {
		IITR0013 f = getIITR0013();
		// Builds from the first iitr0013 only.
		return f == null ? null : f.buildIITR0013Document(getStartDate(), getEndDate());
	}
	
	public String getIITR0013IdentifiersTaxFileNumberIdentifier() {
		IITR0013 f = getIITR0013();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getIITR0013AgentIdentifiersTaxAgentNumberIdentifier() {
		IITR0013 f = getIITR0013();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getIITR0013AgentIdentifiersAustralianBusinessNumberIdentifier() {
		IITR0013 f = getIITR0013();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getIITR0013BusinessEventItems() {
		IITR0013 f = getIITR0013();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRIITR0013BusinessEventItemsDocument(Document d, Element e) throws Exception {
		IITR0013 f = getIITR0013();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0013");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getIITR0013OverallEventItems() {
		IITR0013 f = getIITR0013();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRIITR0013OverallEventItemsDocument(Document d, Element e) throws Exception {
		IITR0013 f = getIITR0013();
		if(f == null)
			throw new Exception("Error, the tax return holds no IITR0013");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * incdtls0001 serves 2020; each later year has its own incdtls row up to incdtls0007 in 2026.
	 */
	public INCDTLS0001 getINCDTLS0001() {
		return getFirst("incdtls0001");
	}
	
	public INCDTLS0001 addINCDTLS0001() throws Exception {
		return add("incdtls0001");
	}
	
	/**
	 * incdtls0002 serves 2021.
	 */
	public INCDTLS0002 getINCDTLS0002() {
		return getFirst("incdtls0002");
	}
	
	public INCDTLS0002 addINCDTLS0002() throws Exception {
		return add("incdtls0002");
	}
	
	/**
	 * incdtls0003 serves 2022.
	 */
	public INCDTLS0003 getINCDTLS0003() {
		return getFirst("incdtls0003");
	}
	
	public INCDTLS0003 addINCDTLS0003() throws Exception {
		return add("incdtls0003");
	}
	
	/**
	 * incdtls0004 serves 2023.
	 */
	public INCDTLS0004 getINCDTLS0004() {
		return getFirst("incdtls0004");
	}
	
	public INCDTLS0004 addINCDTLS0004() throws Exception {
		return add("incdtls0004");
	}
	
	/**
	 * incdtls0005 serves 2024.
	 */
	public INCDTLS0005 getINCDTLS0005() {
		return getFirst("incdtls0005");
	}
	
	public INCDTLS0005 addINCDTLS0005() throws Exception {
		return add("incdtls0005");
	}
	
	/**
	 * incdtls0006 serves 2025.
	 */
	public INCDTLS0006 getINCDTLS0006() {
		return getFirst("incdtls0006");
	}
	
	public INCDTLS0006 addINCDTLS0006() throws Exception {
		return add("incdtls0006");
	}
	
	/**
	 * incdtls0007 serves 2026, the latest incdtls row.
	 */
	public INCDTLS0007 getINCDTLS0007() {
		return getFirst("incdtls0007");
	}
	
	public INCDTLS0007 addINCDTLS0007() throws Exception {
		return add("incdtls0007");
	}
	
	/**
	 * ls0006 has family ls, distinct from lssc, so the two never replace each other in a copy
	 * forward.
	 */
	public LS0006 getLS0006() {
		return getFirst("ls0006");
	}
	
	public LS0006 addLS0006() throws Exception {
		return add("ls0006");
	}
	
	/**
	 * lssc0002 serves 2022; lssc0003 takes over from 2023.
	 */
	public LSSC0002 getLSSC0002() {
		return getFirst("lssc0002");
	}
	
	public LSSC0002 addLSSC0002() throws Exception {
		return add("lssc0002");
	}
	
	/**
	 * lssc0003 starts in 2023.
	 */
	public LSSC0003 getLSSC0003() {
		return getFirst("lssc0003");
	}
	
	public LSSC0003 addLSSC0003() throws Exception {
		return add("lssc0003");
	}
	
	/**
	 * nrfi0002 is repeatable, with a getter by index and a count, and serves 2018 to 2022.
	 */
	public NRFI0002 getNRFI0002() {
		return getFirst("nrfi0002");
	}
	
	public NRFI0002 addNRFI0002() throws Exception {
		return add("nrfi0002");
	}
	
	public NRFI0002 getNRFI0002(int i) {
		return get("nrfi0002", i);
	}
	
	public int getNRFI0002Count() {
		return count("nrfi0002");
	}
	
	/**
	 * nrfi0002_2023 has family nrfi because family cuts at the first digit; it serves 2023 only,
	 * before nrfi0004.
	 */
	public NRFI0002_2023 getNRFI0002_2023() {
		return getFirst("nrfi0002_2023");
	}
	
	public NRFI0002_2023 addNRFI0002_2023() throws Exception {
		return add("nrfi0002_2023");
	}
	
	/**
	 * Index into the nrfi0002_2023 list, which is separate from the nrfi0002 list despite the
	 * shared prefix.
	 */
	public NRFI0002_2023 getNRFI0002_2023(int i) {
		return get("nrfi0002_2023", i);
	}
	
	public int getNRFI0002_2023Count() {
		return count("nrfi0002_2023");
	}
	
	/**
	 * nrfi0004 starts in 2024, so copies of both older nrfi lists end up here for 2024 and later.
	 */
	public NRFI0004 getNRFI0004() {
		return getFirst("nrfi0004");
	}
	
	public NRFI0004 addNRFI0004() throws Exception {
		return add("nrfi0004");
	}
	
	public NRFI0004 getNRFI0004(int i) {
		return get("nrfi0004", i);
	}
	
	public int getNRFI0004Count() {
		return count("nrfi0004");
	}
	
	/**
	 * pss0002 has a single row from 2018 and maps to itself in every copy.
	 */
	public PSS0002 getPSS0002() {
		return getFirst("pss0002");
	}
	
	public PSS0002 addPSS0002() throws Exception {
		return add("pss0002");
	}
	
	/**
	 * ptr0007 is the main list for both ptr0007 (2018) and ptr0007_2019, so one form list serves
	 * two return types.
	 */
	public PTR0007 getPTR0007() {
		return getFirst("ptr0007");
	}
	
	public PTR0007 getOrAddPTR0007() throws Exception {
		return getOrAdd("ptr0007");
	}
	
	/**
	 * The SBR instance of the PTR0007 form; null when the return holds none.
	 */
	public Document buildPTR0007Document() {
		PTR0007 f = getPTR0007();
		// The PTR builders take the period only, unlike TRT, so a ptr0007_2019 return is told its
		// year through the dates alone.
		return f == null ? null : f.buildPTR0007Document(getStartDate(), getEndDate());
	}
	
	public String getPTR0007IdentifiersTaxFileNumberIdentifier() {
		PTR0007 f = getPTR0007();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getPTR0007IdentifiersAustralianBusinessNumberIdentifier() {
		PTR0007 f = getPTR0007();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getPTR0007AgentIdentifiersTaxAgentNumberIdentifier() {
		PTR0007 f = getPTR0007();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getPTR0007AgentIdentifiersAustralianBusinessNumberIdentifier() {
		PTR0007 f = getPTR0007();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getPTR0007BusinessEventItems() {
		PTR0007 f = getPTR0007();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRPTR0007BusinessEventItemsDocument(Document d, Element e) throws Exception {
		PTR0007 f = getPTR0007();
		// Throws naming PTR0007 for either of its two return types.
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0007");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getPTR0007OverallEventItems() {
		PTR0007 f = getPTR0007();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRPTR0007OverallEventItemsDocument(Document d, Element e) throws Exception {
		PTR0007 f = getPTR0007();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0007");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ptr0008 serves 2020 and is the target of a ptr0007_2019 return copied forward.
	 */
	public PTR0008 getPTR0008() {
		return getFirst("ptr0008");
	}
	
	public PTR0008 getOrAddPTR0008() throws Exception {
		return getOrAdd("ptr0008");
	}
	
	/**
	 * The SBR instance of the PTR0008 form; null when the return holds none.
	 */
	public Document buildPTR0008Document() {
		PTR0008 f = getPTR0008();
		// Null when the return holds no ptr0008.
		return f == null ? null : f.buildPTR0008Document(getStartDate(), getEndDate());
	}
	
	public String getPTR0008IdentifiersTaxFileNumberIdentifier() {
		PTR0008 f = getPTR0008();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getPTR0008IdentifiersAustralianBusinessNumberIdentifier() {
		PTR0008 f = getPTR0008();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getPTR0008AgentIdentifiersTaxAgentNumberIdentifier() {
		PTR0008 f = getPTR0008();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getPTR0008AgentIdentifiersAustralianBusinessNumberIdentifier() {
		PTR0008 f = getPTR0008();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getPTR0008BusinessEventItems() {
		PTR0008 f = getPTR0008();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRPTR0008BusinessEventItemsDocument(Document d, Element e) throws Exception {
		PTR0008 f = getPTR0008();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0008");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getPTR0008OverallEventItems() {
		PTR0008 f = getPTR0008();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRPTR0008OverallEventItemsDocument(Document d, Element e) throws Exception {
		PTR0008 f = getPTR0008();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0008");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ptr0009 serves 2021.
	 */
	public PTR0009 getPTR0009() {
		return getFirst("ptr0009");
	}
	
	public PTR0009 getOrAddPTR0009() throws Exception {
		return getOrAdd("ptr0009");
	}
	
	/**
	 * The SBR instance of the PTR0009 form; null when the return holds none.
	 */
	public Document buildPTR0009Document() {
		PTR0009 f = getPTR0009();
		// Period text from the header at call time.
		return f == null ? null : f.buildPTR0009Document(getStartDate(), getEndDate());
	}
	
	public String getPTR0009IdentifiersTaxFileNumberIdentifier() {
		PTR0009 f = getPTR0009();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getPTR0009IdentifiersAustralianBusinessNumberIdentifier() {
		PTR0009 f = getPTR0009();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getPTR0009AgentIdentifiersTaxAgentNumberIdentifier() {
		PTR0009 f = getPTR0009();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getPTR0009AgentIdentifiersAustralianBusinessNumberIdentifier() {
		PTR0009 f = getPTR0009();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getPTR0009BusinessEventItems() {
		PTR0009 f = getPTR0009();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRPTR0009BusinessEventItemsDocument(Document d, Element e) throws Exception {
		PTR0009 f = getPTR0009();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0009");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getPTR0009OverallEventItems() {
		PTR0009 f = getPTR0009();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRPTR0009OverallEventItemsDocument(Document d, Element e) throws Exception {
		PTR0009 f = getPTR0009();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0009");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ptr0010 serves 2022.
	 */
	public PTR0010 getPTR0010() {
		return getFirst("ptr0010");
	}
	
	public PTR0010 getOrAddPTR0010() throws Exception {
		return getOrAdd("ptr0010");
	}
	
	/**
	 * The SBR instance of the PTR0010 form; null when the return holds none.
	 */
	public Document buildPTR0010Document() {
		PTR0010 f = getPTR0010();
		// Same hand-off as the other PTR versions.
		return f == null ? null : f.buildPTR0010Document(getStartDate(), getEndDate());
	}
	
	public String getPTR0010IdentifiersTaxFileNumberIdentifier() {
		PTR0010 f = getPTR0010();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getPTR0010IdentifiersAustralianBusinessNumberIdentifier() {
		PTR0010 f = getPTR0010();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getPTR0010AgentIdentifiersTaxAgentNumberIdentifier() {
		PTR0010 f = getPTR0010();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getPTR0010AgentIdentifiersAustralianBusinessNumberIdentifier() {
		PTR0010 f = getPTR0010();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getPTR0010BusinessEventItems() {
		PTR0010 f = getPTR0010();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRPTR0010BusinessEventItemsDocument(Document d, Element e) throws Exception {
		PTR0010 f = getPTR0010();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0010");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getPTR0010OverallEventItems() {
		PTR0010 f = getPTR0010();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRPTR0010OverallEventItemsDocument(Document d, Element e) throws Exception {
		PTR0010 f = getPTR0010();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0010");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ptr0011 serves 2023.
	 */
	public PTR0011 getPTR0011() {
		return getFirst("ptr0011");
	}
	
	public PTR0011 getOrAddPTR0011() throws Exception {
		return getOrAdd("ptr0011");
	}
	
	/**
	 * The SBR instance of the PTR0011 form; null when the return holds none.
	 */
	public Document buildPTR0011Document() {
		PTR0011 f = getPTR0011();
		// Null document for an absent form.
		return f == null ? null : f.buildPTR0011Document(getStartDate(), getEndDate());
	}
	
	public String getPTR0011IdentifiersTaxFileNumberIdentifier() {
		PTR0011 f = getPTR0011();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getPTR0011IdentifiersAustralianBusinessNumberIdentifier() {
		PTR0011 f = getPTR0011();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getPTR0011AgentIdentifiersTaxAgentNumberIdentifier() {
		PTR0011 f = getPTR0011();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getPTR0011AgentIdentifiersAustralianBusinessNumberIdentifier() {
		PTR0011 f = getPTR0011();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getPTR0011BusinessEventItems() {
		PTR0011 f = getPTR0011();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRPTR0011BusinessEventItemsDocument(Document d, Element e) throws Exception {
		PTR0011 f = getPTR0011();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0011");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getPTR0011OverallEventItems() {
		PTR0011 f = getPTR0011();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRPTR0011OverallEventItemsDocument(Document d, Element e) throws Exception {
		PTR0011 f = getPTR0011();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0011");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ptr0012 serves 2024.
	 */
	public PTR0012 getPTR0012() {
		return getFirst("ptr0012");
	}
	
	public PTR0012 getOrAddPTR0012() throws Exception {
		return getOrAdd("ptr0012");
	}
	
	/**
	 * The SBR instance of the PTR0012 form; null when the return holds none.
	 */
	public Document buildPTR0012Document() {
		PTR0012 f = getPTR0012();
		// The dates reach the builder untrimmed, as stored.
		return f == null ? null : f.buildPTR0012Document(getStartDate(), getEndDate());
	}
	
	public String getPTR0012IdentifiersTaxFileNumberIdentifier() {
		PTR0012 f = getPTR0012();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getPTR0012IdentifiersAustralianBusinessNumberIdentifier() {
		PTR0012 f = getPTR0012();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getPTR0012AgentIdentifiersTaxAgentNumberIdentifier() {
		PTR0012 f = getPTR0012();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getPTR0012AgentIdentifiersAustralianBusinessNumberIdentifier() {
		PTR0012 f = getPTR0012();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getPTR0012BusinessEventItems() {
		PTR0012 f = getPTR0012();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRPTR0012BusinessEventItemsDocument(Document d, Element e) throws Exception {
		PTR0012 f = getPTR0012();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0012");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getPTR0012OverallEventItems() {
		PTR0012 f = getPTR0012();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRPTR0012OverallEventItemsDocument(Document d, Element e) throws Exception {
		PTR0012 f = getPTR0012();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0012");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * ptr0013 is the main list of ptr0013 (2025) and ptr0013_2026, and copying a ptr0013 return
	 * forward keeps it in this list with type ptr0013_2026.
	 */
	public PTR0013 getPTR0013() {
		return getFirst("ptr0013");
	}
	
	public PTR0013 getOrAddPTR0013() throws Exception {
		return getOrAdd("ptr0013");
	}
	
	/**
	 * The SBR instance of the PTR0013 form; null when the return holds none.
	 */
	public Document buildPTR0013Document() {
		PTR0013 f = getPTR0013();
		// A ptr0013_2026 return builds through this same method, with only its dates differing.
		return f == null ? null : f.buildPTR0013Document(getStartDate(), getEndDate());
	}
	
	public String getPTR0013IdentifiersTaxFileNumberIdentifier() {
		PTR0013 f = getPTR0013();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getPTR0013IdentifiersAustralianBusinessNumberIdentifier() {
		PTR0013 f = getPTR0013();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getPTR0013AgentIdentifiersTaxAgentNumberIdentifier() {
		PTR0013 f = getPTR0013();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getPTR0013AgentIdentifiersAustralianBusinessNumberIdentifier() {
		PTR0013 f = getPTR0013();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getPTR0013BusinessEventItems() {
		PTR0013 f = getPTR0013();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRPTR0013BusinessEventItemsDocument(Document d, Element e) throws Exception {
		PTR0013 f = getPTR0013();
		// Throws naming PTR0013 whichever of its two types the return has.
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0013");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getPTR0013OverallEventItems() {
		PTR0013 f = getPTR0013();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRPTR0013OverallEventItemsDocument(Document d, Element e) throws Exception {
		PTR0013 f = getPTR0013();
		if(f == null)
			throw new Exception("Error, the tax return holds no PTR0013");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * rdtis0003 serves 2018 and 2019; rdtis0004 starts in 2020.
	 */
	public RDTIS0003 getRDTIS0003() {
		return getFirst("rdtis0003");
	}
	
	public RDTIS0003 addRDTIS0003() throws Exception {
		return add("rdtis0003");
	}
	
	/**
	 * rdtis0004 serves 2020 and 2021.
	 */
	public RDTIS0004 getRDTIS0004() {
		return getFirst("rdtis0004");
	}
	
	public RDTIS0004 addRDTIS0004() throws Exception {
		return add("rdtis0004");
	}
	
	/**
	 * rdtis0005 serves 2022 only.
	 */
	public RDTIS0005 getRDTIS0005() {
		return getFirst("rdtis0005");
	}
	
	public RDTIS0005 addRDTIS0005() throws Exception {
		return add("rdtis0005");
	}
	
	/**
	 * rdtis0006 starts in 2023, the latest rdtis row.
	 */
	public RDTIS0006 getRDTIS0006() {
		return getFirst("rdtis0006");
	}
	
	public RDTIS0006 addRDTIS0006() throws Exception {
		return add("rdtis0006");
	}
	
	/**
	 * rntlprpty0001 starts in 2020 and has no later version.
	 */
	public RNTLPRPTY0001 getRNTLPRPTY0001() {
		return getFirst("rntlprpty0001");
	}
	
	public RNTLPRPTY0001 addRNTLPRPTY0001() throws Exception {
		return add("rntlprpty0001");
	}
	
	/**
	 * rpttaxpos0001 starts in 2019 and has no later version.
	 */
	public RPTTAXPOS0001 getRPTTAXPOS0001() {
		return getFirst("rpttaxpos0001");
	}
	
	public RPTTAXPOS0001 addRPTTAXPOS0001() throws Exception {
		return add("rpttaxpos0001");
	}
	
	/**
	 * rs0002 is repeatable, with a getter by index and a count.
	 */
	public RS0002 getRS0002() {
		return getFirst("rs0002");
	}
	
	public RS0002 addRS0002() throws Exception {
		return add("rs0002");
	}
	
	/**
	 * Index into the rs0002 list, bounded by getRS0002Count.
	 */
	public RS0002 getRS0002(int i) {
		return get("rs0002", i);
	}
	
	public int getRS0002Count() {
		return count("rs0002");
	}
	
	/**
	 * smsf0008 is the main form of the 2018 smsf type.
	 */
	public SMSF0008 getSMSF0008() {
		return getFirst("smsf0008");
	}
	
	public SMSF0008 getOrAddSMSF0008() throws Exception {
		return getOrAdd("smsf0008");
	}
	
	/**
	 * The SBR instance of the SMSF0008 form; null when the return holds none.
	 */
	public Document buildSMSF0008Document() {
		SMSF0008 f = getSMSF0008();
		// The SMSF builders take the period only.
		return f == null ? null : f.buildSMSF0008Document(getStartDate(), getEndDate());
	}
	
	public String getSMSF0008IdentifiersTaxFileNumberIdentifier() {
		SMSF0008 f = getSMSF0008();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getSMSF0008IdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0008 f = getSMSF0008();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getSMSF0008AgentIdentifiersTaxAgentNumberIdentifier() {
		SMSF0008 f = getSMSF0008();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getSMSF0008AgentIdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0008 f = getSMSF0008();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getSMSF0008BusinessEventItems() {
		SMSF0008 f = getSMSF0008();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRSMSF0008BusinessEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0008 f = getSMSF0008();
		// Throws naming SMSF0008 when the return holds none.
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0008");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getSMSF0008OverallEventItems() {
		SMSF0008 f = getSMSF0008();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRSMSF0008OverallEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0008 f = getSMSF0008();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0008");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * smsf0009 serves 2019.
	 */
	public SMSF0009 getSMSF0009() {
		return getFirst("smsf0009");
	}
	
	public SMSF0009 getOrAddSMSF0009() throws Exception {
		return getOrAdd("smsf0009");
	}
	
	/**
	 * The SBR instance of the SMSF0009 form; null when the return holds none.
	 */
	public Document buildSMSF0009Document() {
		SMSF0009 f = getSMSF0009();
		// Null when the return holds no smsf0009.
		return f == null ? null : f.buildSMSF0009Document(getStartDate(), getEndDate());
	}
	
	public String getSMSF0009IdentifiersTaxFileNumberIdentifier() {
		SMSF0009 f = getSMSF0009();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getSMSF0009IdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0009 f = getSMSF0009();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getSMSF0009AgentIdentifiersTaxAgentNumberIdentifier() {
		SMSF0009 f = getSMSF0009();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getSMSF0009AgentIdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0009 f = getSMSF0009();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getSMSF0009BusinessEventItems() {
		SMSF0009 f = getSMSF0009();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRSMSF0009BusinessEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0009 f = getSMSF0009();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0009");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getSMSF0009OverallEventItems() {
		SMSF0009 f = getSMSF0009();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRSMSF0009OverallEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0009 f = getSMSF0009();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0009");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * smsf0010 serves 2020.
	 */
	public SMSF0010 getSMSF0010() {
		return getFirst("smsf0010");
	}
	
	public SMSF0010 getOrAddSMSF0010() throws Exception {
		return getOrAdd("smsf0010");
	}
	
	/**
	 * The SBR instance of the SMSF0010 form; null when the return holds none.
	 */
	public Document buildSMSF0010Document() {
		SMSF0010 f = getSMSF0010();
		// Same hand-off as the other SMSF versions.
		return f == null ? null : f.buildSMSF0010Document(getStartDate(), getEndDate());
	}
	
	public String getSMSF0010IdentifiersTaxFileNumberIdentifier() {
		SMSF0010 f = getSMSF0010();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getSMSF0010IdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0010 f = getSMSF0010();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getSMSF0010AgentIdentifiersTaxAgentNumberIdentifier() {
		SMSF0010 f = getSMSF0010();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getSMSF0010AgentIdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0010 f = getSMSF0010();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getSMSF0010BusinessEventItems() {
		SMSF0010 f = getSMSF0010();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRSMSF0010BusinessEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0010 f = getSMSF0010();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0010");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getSMSF0010OverallEventItems() {
		SMSF0010 f = getSMSF0010();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRSMSF0010OverallEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0010 f = getSMSF0010();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0010");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * smsf0011 is the main list for smsf0011 (2021) and smsf0011_2022, so copying a 2021 return
	 * forward keeps this list.
	 */
	public SMSF0011 getSMSF0011() {
		return getFirst("smsf0011");
	}
	
	public SMSF0011 getOrAddSMSF0011() throws Exception {
		return getOrAdd("smsf0011");
	}
	
	/**
	 * The SBR instance of the SMSF0011 form; null when the return holds none.
	 */
	public Document buildSMSF0011Document() {
		SMSF0011 f = getSMSF0011();
		// A smsf0011_2022 return builds through this method, with its 2022 dates.
		return f == null ? null : f.buildSMSF0011Document(getStartDate(), getEndDate());
	}
	
	public String getSMSF0011IdentifiersTaxFileNumberIdentifier() {
		SMSF0011 f = getSMSF0011();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getSMSF0011IdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0011 f = getSMSF0011();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getSMSF0011AgentIdentifiersTaxAgentNumberIdentifier() {
		SMSF0011 f = getSMSF0011();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getSMSF0011AgentIdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0011 f = getSMSF0011();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getSMSF0011BusinessEventItems() {
		SMSF0011 f = getSMSF0011();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRSMSF0011BusinessEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0011 f = getSMSF0011();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0011");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getSMSF0011OverallEventItems() {
		SMSF0011 f = getSMSF0011();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRSMSF0011OverallEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0011 f = getSMSF0011();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0011");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * smsf0012 serves 2023; smsf0011_2022 returns copied forward land here.
	 */
	public SMSF0012 getSMSF0012() {
		return getFirst("smsf0012");
	}
	
	public SMSF0012 getOrAddSMSF0012() throws Exception {
		return getOrAdd("smsf0012");
	}
	
	/**
	 * The SBR instance of the SMSF0012 form; null when the return holds none.
	 */
	public Document buildSMSF0012Document() {
		SMSF0012 f = getSMSF0012();
		// Period read from the header on each call.
		return f == null ? null : f.buildSMSF0012Document(getStartDate(), getEndDate());
	}
	
	public String getSMSF0012IdentifiersTaxFileNumberIdentifier() {
		SMSF0012 f = getSMSF0012();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getSMSF0012IdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0012 f = getSMSF0012();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getSMSF0012AgentIdentifiersTaxAgentNumberIdentifier() {
		SMSF0012 f = getSMSF0012();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getSMSF0012AgentIdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0012 f = getSMSF0012();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getSMSF0012BusinessEventItems() {
		SMSF0012 f = getSMSF0012();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRSMSF0012BusinessEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0012 f = getSMSF0012();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0012");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getSMSF0012OverallEventItems() {
		SMSF0012 f = getSMSF0012();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRSMSF0012OverallEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0012 f = getSMSF0012();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0012");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * smsf0013 serves 2024.
	 */
	public SMSF0013 getSMSF0013() {
		return getFirst("smsf0013");
	}
	
	public SMSF0013 getOrAddSMSF0013() throws Exception {
		return getOrAdd("smsf0013");
	}
	
	/**
	 * The SBR instance of the SMSF0013 form; null when the return holds none.
	 */
	public Document buildSMSF0013Document() {
		SMSF0013 f = getSMSF0013();
		// Null document for an absent form.
		return f == null ? null : f.buildSMSF0013Document(getStartDate(), getEndDate());
	}
	
	public String getSMSF0013IdentifiersTaxFileNumberIdentifier() {
		SMSF0013 f = getSMSF0013();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getSMSF0013IdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0013 f = getSMSF0013();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getSMSF0013AgentIdentifiersTaxAgentNumberIdentifier() {
		SMSF0013 f = getSMSF0013();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getSMSF0013AgentIdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0013 f = getSMSF0013();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getSMSF0013BusinessEventItems() {
		SMSF0013 f = getSMSF0013();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRSMSF0013BusinessEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0013 f = getSMSF0013();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0013");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getSMSF0013OverallEventItems() {
		SMSF0013 f = getSMSF0013();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRSMSF0013OverallEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0013 f = getSMSF0013();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0013");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * smsf0014 serves 2025.
	 */
	public SMSF0014 getSMSF0014() {
		return getFirst("smsf0014");
	}
	
	public SMSF0014 getOrAddSMSF0014() throws Exception {
		return getOrAdd("smsf0014");
	}
	
	/**
	 * The SBR instance of the SMSF0014 form; null when the return holds none.
	 */
	public Document buildSMSF0014Document() {
		SMSF0014 f = getSMSF0014();
		// Dates reach the builder as stored.
		return f == null ? null : f.buildSMSF0014Document(getStartDate(), getEndDate());
	}
	
	public String getSMSF0014IdentifiersTaxFileNumberIdentifier() {
		SMSF0014 f = getSMSF0014();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getSMSF0014IdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0014 f = getSMSF0014();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getSMSF0014AgentIdentifiersTaxAgentNumberIdentifier() {
		SMSF0014 f = getSMSF0014();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getSMSF0014AgentIdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0014 f = getSMSF0014();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getSMSF0014BusinessEventItems() {
		SMSF0014 f = getSMSF0014();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRSMSF0014BusinessEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0014 f = getSMSF0014();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0014");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getSMSF0014OverallEventItems() {
		SMSF0014 f = getSMSF0014();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRSMSF0014OverallEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0014 f = getSMSF0014();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0014");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * smsf0015 serves 2026, the last smsf row, so copying it forward throws for lack of a 2027
	 * type.
	 */
	public SMSF0015 getSMSF0015() {
		return getFirst("smsf0015");
	}
	
	public SMSF0015 getOrAddSMSF0015() throws Exception {
		return getOrAdd("smsf0015");
	}
	
	/**
	 * The SBR instance of the SMSF0015 form; null when the return holds none.
	 */
	public Document buildSMSF0015Document() {
		SMSF0015 f = getSMSF0015();
		// Builds from the first smsf0015 only.
		return f == null ? null : f.buildSMSF0015Document(getStartDate(), getEndDate());
	}
	
	public String getSMSF0015IdentifiersTaxFileNumberIdentifier() {
		SMSF0015 f = getSMSF0015();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getSMSF0015IdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0015 f = getSMSF0015();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getSMSF0015AgentIdentifiersTaxAgentNumberIdentifier() {
		SMSF0015 f = getSMSF0015();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getSMSF0015AgentIdentifiersAustralianBusinessNumberIdentifier() {
		SMSF0015 f = getSMSF0015();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getSMSF0015BusinessEventItems() {
		SMSF0015 f = getSMSF0015();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRSMSF0015BusinessEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0015 f = getSMSF0015();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0015");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getSMSF0015OverallEventItems() {
		SMSF0015 f = getSMSF0015();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRSMSF0015OverallEventItemsDocument(Document d, Element e) throws Exception {
		SMSF0015 f = getSMSF0015();
		if(f == null)
			throw new Exception("Error, the tax return holds no SMSF0015");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * trt0007 is the main list of both trt0007 (2018) and trt0007_2019.
	 */
	public TRT0007 getTRT0007() {
		return getFirst("trt0007");
	}
	
	public TRT0007 getOrAddTRT0007() throws Exception {
		return getOrAdd("trt0007");
	}
	
	/**
	 * The SBR instance of the TRT0007 form; null when the return holds none.
	 */
	public Document buildTRT0007Document() {
		TRT0007 f = getTRT0007();
		// Unlike the other builders, TRT also passes the return type, which for this list is
		// trt0007 or trt0007_2019, the only two keys whose main list is trt0007.
		return f == null ? null : f.buildTRT0007Document(getStartDate(), getEndDate(), getTaxReturnType());
	}
	
	public String getTRT0007IdentifiersTaxFileNumberIdentifier() {
		TRT0007 f = getTRT0007();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getTRT0007IdentifiersAustralianBusinessNumberIdentifier() {
		TRT0007 f = getTRT0007();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getTRT0007AgentIdentifiersTaxAgentNumberIdentifier() {
		TRT0007 f = getTRT0007();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getTRT0007AgentIdentifiersAustralianBusinessNumberIdentifier() {
		TRT0007 f = getTRT0007();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getTRT0007BusinessEventItems() {
		TRT0007 f = getTRT0007();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRTRT0007BusinessEventItemsDocument(Document d, Element e) throws Exception {
		TRT0007 f = getTRT0007();
		// Throws naming TRT0007 for either of its two types.
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0007");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getTRT0007OverallEventItems() {
		TRT0007 f = getTRT0007();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRTRT0007OverallEventItemsDocument(Document d, Element e) throws Exception {
		TRT0007 f = getTRT0007();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0007");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * trt0008 serves 2020 and is the target when a trt0007_2019 return is copied forward.
	 */
	public TRT0008 getTRT0008() {
		return getFirst("trt0008");
	}
	
	public TRT0008 getOrAddTRT0008() throws Exception {
		return getOrAdd("trt0008");
	}
	
	/**
	 * The SBR instance of the TRT0008 form; null when the return holds none.
	 */
	public Document buildTRT0008Document() {
		TRT0008 f = getTRT0008();
		// TRT0008's builder passes the same three values down to buildTRT0007Document.
		return f == null ? null : f.buildTRT0008Document(getStartDate(), getEndDate(), getTaxReturnType());
	}
	
	public String getTRT0008IdentifiersTaxFileNumberIdentifier() {
		TRT0008 f = getTRT0008();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getTRT0008IdentifiersAustralianBusinessNumberIdentifier() {
		TRT0008 f = getTRT0008();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getTRT0008AgentIdentifiersTaxAgentNumberIdentifier() {
		TRT0008 f = getTRT0008();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getTRT0008AgentIdentifiersAustralianBusinessNumberIdentifier() {
		TRT0008 f = getTRT0008();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getTRT0008BusinessEventItems() {
		TRT0008 f = getTRT0008();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRTRT0008BusinessEventItemsDocument(Document d, Element e) throws Exception {
		TRT0008 f = getTRT0008();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0008");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getTRT0008OverallEventItems() {
		TRT0008 f = getTRT0008();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRTRT0008OverallEventItemsDocument(Document d, Element e) throws Exception {
		TRT0008 f = getTRT0008();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0008");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * trt0009 serves 2021.
	 */
	public TRT0009 getTRT0009() {
		return getFirst("trt0009");
	}
	
	public TRT0009 getOrAddTRT0009() throws Exception {
		return getOrAdd("trt0009");
	}
	
	/**
	 * The SBR instance of the TRT0009 form; null when the return holds none.
	 */
	public Document buildTRT0009Document() {
		TRT0009 f = getTRT0009();
		// TRT0009's builder hands off to TRT0008's, which hands off to TRT0007's.
		return f == null ? null : f.buildTRT0009Document(getStartDate(), getEndDate(), getTaxReturnType());
	}
	
	public String getTRT0009IdentifiersTaxFileNumberIdentifier() {
		TRT0009 f = getTRT0009();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getTRT0009IdentifiersAustralianBusinessNumberIdentifier() {
		TRT0009 f = getTRT0009();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getTRT0009AgentIdentifiersTaxAgentNumberIdentifier() {
		TRT0009 f = getTRT0009();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getTRT0009AgentIdentifiersAustralianBusinessNumberIdentifier() {
		TRT0009 f = getTRT0009();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getTRT0009BusinessEventItems() {
		TRT0009 f = getTRT0009();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRTRT0009BusinessEventItemsDocument(Document d, Element e) throws Exception {
		TRT0009 f = getTRT0009();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0009");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getTRT0009OverallEventItems() {
		TRT0009 f = getTRT0009();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRTRT0009OverallEventItemsDocument(Document d, Element e) throws Exception {
		TRT0009 f = getTRT0009();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0009");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * trt0010 serves 2022.
	 */
	public TRT0010 getTRT0010() {
		return getFirst("trt0010");
	}
	
	public TRT0010 getOrAddTRT0010() throws Exception {
		return getOrAdd("trt0010");
	}
	
	/**
	 * The SBR instance of the TRT0010 form; null when the return holds none.
	 */
	public Document buildTRT0010Document() {
		TRT0010 f = getTRT0010();
		// The return type goes with the period, as for every TRT version.
		return f == null ? null : f.buildTRT0010Document(getStartDate(), getEndDate(), getTaxReturnType());
	}
	
	public String getTRT0010IdentifiersTaxFileNumberIdentifier() {
		TRT0010 f = getTRT0010();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getTRT0010IdentifiersAustralianBusinessNumberIdentifier() {
		TRT0010 f = getTRT0010();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getTRT0010AgentIdentifiersTaxAgentNumberIdentifier() {
		TRT0010 f = getTRT0010();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getTRT0010AgentIdentifiersAustralianBusinessNumberIdentifier() {
		TRT0010 f = getTRT0010();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getTRT0010BusinessEventItems() {
		TRT0010 f = getTRT0010();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRTRT0010BusinessEventItemsDocument(Document d, Element e) throws Exception {
		TRT0010 f = getTRT0010();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0010");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getTRT0010OverallEventItems() {
		TRT0010 f = getTRT0010();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRTRT0010OverallEventItemsDocument(Document d, Element e) throws Exception {
		TRT0010 f = getTRT0010();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0010");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * trt0011 serves 2023.
	 */
	public TRT0011 getTRT0011() {
		return getFirst("trt0011");
	}
	
	public TRT0011 getOrAddTRT0011() throws Exception {
		return getOrAdd("trt0011");
	}
	
	/**
	 * The SBR instance of the TRT0011 form; null when the return holds none.
	 */
	public Document buildTRT0011Document() {
		TRT0011 f = getTRT0011();
		// TRT0011's builder hands off to buildTRT0010Document with the same values.
		return f == null ? null : f.buildTRT0011Document(getStartDate(), getEndDate(), getTaxReturnType());
	}
	
	public String getTRT0011IdentifiersTaxFileNumberIdentifier() {
		TRT0011 f = getTRT0011();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getTRT0011IdentifiersAustralianBusinessNumberIdentifier() {
		TRT0011 f = getTRT0011();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getTRT0011AgentIdentifiersTaxAgentNumberIdentifier() {
		TRT0011 f = getTRT0011();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getTRT0011AgentIdentifiersAustralianBusinessNumberIdentifier() {
		TRT0011 f = getTRT0011();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getTRT0011BusinessEventItems() {
		TRT0011 f = getTRT0011();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRTRT0011BusinessEventItemsDocument(Document d, Element e) throws Exception {
		TRT0011 f = getTRT0011();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0011");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getTRT0011OverallEventItems() {
		TRT0011 f = getTRT0011();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRTRT0011OverallEventItemsDocument(Document d, Element e) throws Exception {
		TRT0011 f = getTRT0011();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0011");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * trt0012 serves 2024; this form also exposes the RP section through getTRT0012RP.
	 */
	public TRT0012 getTRT0012() {
		return getFirst("trt0012");
	}
	
	public TRT0012 getOrAddTRT0012() throws Exception {
		return getOrAdd("trt0012");
	}
	
	/**
	 * The SBR instance of the TRT0012 form; null when the return holds none.
	 */
	public Document buildTRT0012Document() {
		TRT0012 f = getTRT0012();
		// TRT0012's builder passes through to TRT0011's.
		return f == null ? null : f.buildTRT0012Document(getStartDate(), getEndDate(), getTaxReturnType());
	}
	
	public String getTRT0012IdentifiersTaxFileNumberIdentifier() {
		TRT0012 f = getTRT0012();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getTRT0012IdentifiersAustralianBusinessNumberIdentifier() {
		TRT0012 f = getTRT0012();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getTRT0012AgentIdentifiersTaxAgentNumberIdentifier() {
		TRT0012 f = getTRT0012();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getTRT0012AgentIdentifiersAustralianBusinessNumberIdentifier() {
		TRT0012 f = getTRT0012();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getTRT0012BusinessEventItems() {
		TRT0012 f = getTRT0012();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRTRT0012BusinessEventItemsDocument(Document d, Element e) throws Exception {
		TRT0012 f = getTRT0012();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0012");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getTRT0012OverallEventItems() {
		TRT0012 f = getTRT0012();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRTRT0012OverallEventItemsDocument(Document d, Element e) throws Exception {
		TRT0012 f = getTRT0012();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0012");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * trt0013 serves 2025 and is where a trt0012 return's form lands when copied forward.
	 */
	public TRT0013 getTRT0013() {
		return getFirst("trt0013");
	}
	
	public TRT0013 getOrAddTRT0013() throws Exception {
		return getOrAdd("trt0013");
	}
	
	/**
	 * The SBR instance of the TRT0013 form; null when the return holds none.
	 */
	public Document buildTRT0013Document() {
		TRT0013 f = getTRT0013();
		// TRT0013's builder passes through to TRT0012's, so the period and type reach the older
		// routine unchanged.
		return f == null ? null : f.buildTRT0013Document(getStartDate(), getEndDate(), getTaxReturnType());
	}
	
	public String getTRT0013IdentifiersTaxFileNumberIdentifier() {
		TRT0013 f = getTRT0013();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getTRT0013IdentifiersAustralianBusinessNumberIdentifier() {
		TRT0013 f = getTRT0013();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getTRT0013AgentIdentifiersTaxAgentNumberIdentifier() {
		TRT0013 f = getTRT0013();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getTRT0013AgentIdentifiersAustralianBusinessNumberIdentifier() {
		TRT0013 f = getTRT0013();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getTRT0013BusinessEventItems() {
		TRT0013 f = getTRT0013();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRTRT0013BusinessEventItemsDocument(Document d, Element e) throws Exception {
		TRT0013 f = getTRT0013();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0013");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getTRT0013OverallEventItems() {
		TRT0013 f = getTRT0013();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRTRT0013OverallEventItemsDocument(Document d, Element e) throws Exception {
		TRT0013 f = getTRT0013();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0013");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * trt0014 is the last trt row, serving 2026; copying a trt0014 return forward throws.
	 */
	public TRT0014 getTRT0014() {
		return getFirst("trt0014");
	}
	
	public TRT0014 getOrAddTRT0014() throws Exception {
		return getOrAdd("trt0014");
	}
	
	/**
	 * The SBR instance of the TRT0014 form; null when the return holds none.
	 */
	public Document buildTRT0014Document() {
		TRT0014 f = getTRT0014();
		// TRT0014's builder starts the hand-off chain through TRT0013 and onward, while each class
		// overrides getSchemaRefHref with its own schema.
		return f == null ? null : f.buildTRT0014Document(getStartDate(), getEndDate(), getTaxReturnType());
	}
	
	public String getTRT0014IdentifiersTaxFileNumberIdentifier() {
		TRT0014 f = getTRT0014();
		return f == null ? null : f.getIdentifiersTaxFileNumberIdentifier();
	}
	
	public String getTRT0014IdentifiersAustralianBusinessNumberIdentifier() {
		TRT0014 f = getTRT0014();
		return f == null ? null : f.getIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public String getTRT0014AgentIdentifiersTaxAgentNumberIdentifier() {
		TRT0014 f = getTRT0014();
		return f == null ? null : f.getAgentIdentifiersTaxAgentNumberIdentifier();
	}
	
	public String getTRT0014AgentIdentifiersAustralianBusinessNumberIdentifier() {
		TRT0014 f = getTRT0014();
		return f == null ? null : f.getAgentIdentifiersAustralianBusinessNumberIdentifier();
	}
	
	public EventItems getTRT0014BusinessEventItems() {
		TRT0014 f = getTRT0014();
		return f == null ? null : f.getBusinessEventItems();
	}
	
	public void loadSBRTRT0014BusinessEventItemsDocument(Document d, Element e) throws Exception {
		TRT0014 f = getTRT0014();
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0014");
		f.loadSBRBusinessEventItemsDocument(d, e);
	}
	
	public EventItems getTRT0014OverallEventItems() {
		TRT0014 f = getTRT0014();
		return f == null ? null : f.getOverallEventItems();
	}
	
	public void loadSBRTRT0014OverallEventItemsDocument(Document d, Element e) throws Exception {
		TRT0014 f = getTRT0014();
		// Throws naming TRT0014 when the return holds none.
		if(f == null)
			throw new Exception("Error, the tax return holds no TRT0014");
		f.loadSBROverallEventItemsDocument(d, e);
	}
	
	/**
	 * wre0003 has a single row from 2018 and maps to itself in every copy forward.
	 */
	public WRE0003 getWRE0003() {
		return getFirst("wre0003");
	}
	
	/**
	 * Like the other schedules without getOrAdd, a caller wanting one form checks getWRE0003
	 * first.
	 */
	public WRE0003 addWRE0003() throws Exception {
		return add("wre0003");
	}
}
