/*
 * Models a counterparty. Scalar details are read by child name, while address, payroll, super and
 * name details are single nested elements, and payment instructions, leave entitlements and TFN
 * declarations are repeated lists. Convenience getters either delegate to the first nested details
 * element, returning null when it is missing, or combine several values into one display string.
 * Leave entitlements and TFN declarations are found by identifier with a linear scan that returns
 * the first match, and removals go through the inherited remove by list name.
 */
package au.com.zalrotro.trn;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class Counterparty extends ZalrotroFXMLBranchElement {

	public Counterparty() throws Exception {
		this("http://www.zalrotro.com.au/", "counterparty", null, null, null);
	}

	public Counterparty(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public Counterparty(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("counterparty.fxml");
	}

	/**
	 * The legal name, else the trading name, else the individual name; null when all are blank.
	 */
	public String getAnyCounterpartyName() {
		// Empty and null are treated alike at each step. For example, an empty legal name and the
		// trading name X Trading give X Trading. The individual name is tried last and is itself
		// null when there is no TFN declaration.
		String n = getCounterpartyLegalName();
		if(n == null || n.isEmpty())
			n = getCounterpartyTradingName();
		if(n == null || n.isEmpty())
			n = getCounterpartyIndividualName();
		if(n == null || n.isEmpty())
			return null;
		return n;
	}

	/**
	 * Given and family name from the latest TFN declaration, null without one.
	 */
	public String getCounterpartyIndividualName() {
		// Only the most recently added declaration is consulted; earlier ones are ignored even
		// when the latest has no names.
		SBRDocumentTFND0004 tfnd = getLatestSBRDocumentTFND0004();
		if(tfnd == null)
			return null;
		String n = ZalrotroTrnXBRL.join(" ", tfnd.getGivenNameT(), tfnd.getFamilyNameT());
		// An empty joined name becomes null, so the fallback chain in getAnyCounterpartyName ends
		// at null rather than an empty string.
		return n.isEmpty() ? null : n;
	}

	/**
	 * Reads the same child list as getCounterpartyPersonNameDetailsCurrent.
	 */
	public PEE0003PersonNameDetailsCurrent getPersonNameDetailsCurrent() {
		return getFirst("counterpartyPersonNameDetailsCurrent");
	}

	public String getFullAddressOneLine() {
		Address a = getCounterpartyAddress();
		// Without an address the result is an empty string, not null, unlike most getters here.
		if(a == null)
			return "";
		// Locality, state and postcode are first joined with spaces into one part, which then sits
		// between the address lines and the country in the comma-joined result.
		return ZalrotroTrnXBRL.join(", ", a.getAddressLine1(), a.getAddressLine2(),
				ZalrotroTrnXBRL.join(" ", a.getAddressLocality(), a.getAddressState(), a.getAddressPostcode()),
				a.getAddressCountry());
	}

	/**
	 * Each payment instruction on one line: BSB, account number and name, or BPay biller code
	 * and reference.
	 */
	public String getCounterpartyFullPaymentInstructions() {
		StringBuilder sb = new StringBuilder();
		for(CounterpartyPaymentInstruction pi : getCounterpartyPaymentInstructionList()) {
			// Bank and BPay fields are joined into one line for every instruction, whichever kind
			// it is.
			String line = ZalrotroTrnXBRL.join(" ", pi.getCounterpartyBSBNumber(), pi.getCounterpartyBankAccountNumber(), pi.getCounterpartyBankAccountName(),
					pi.getCounterpartyBPayBillerCode(), pi.getCounterpartyBPayCustomerReferenceNumber());
			// An instruction whose joined line is empty adds nothing, not even a blank line.
			if(line.isEmpty())
				continue;
			// The separator goes before every line but the first, so the result has no leading or
			// trailing newline and is empty when no line was produced.
			if(sb.length() > 0)
				sb.append("\n");
			sb.append(line);
		}
		return sb.toString();
	}

	public ArrayList<CounterpartyPaymentInstruction> getCounterpartyPaymentInstructionList() {
		return getArrayList("counterpartyPaymentInstruction");
	}

	public String getCounterpartyMemberNumber() {
		// This and the other super and payroll getters below return null when the counterparty has
		// no such details element; otherwise they read its first one.
		CounterpartySuperDetails sd = getCounterpartySuperDetails();
		return sd == null ? null : sd.getCounterpartyMemberNumber();
	}

	public String getSuperProductCounterparty() {
		CounterpartySuperDetails sd = getCounterpartySuperDetails();
		return sd == null ? null : sd.getSuperProductCounterparty();
	}

	public String getCounterpartyStartDate() {
		CounterpartyPayrollDetails pd = getCounterpartyPayrollDetails();
		return pd == null ? null : pd.getCounterpartyStartDate();
	}

	public String getCounterpartyEndDate() {
		CounterpartyPayrollDetails pd = getCounterpartyPayrollDetails();
		return pd == null ? null : pd.getCounterpartyEndDate();
	}

	public String getCounterpartyFirstFullRosterStartDate() {
		CounterpartyPayrollDetails pd = getCounterpartyPayrollDetails();
		return pd == null ? null : pd.getCounterpartyFirstFullRosterStartDate();
	}

	public String getCounterpartyDaysInRoster() {
		CounterpartyPayrollDetails pd = getCounterpartyPayrollDetails();
		return pd == null ? null : pd.getCounterpartyDaysInRoster();
	}

	public String getCounterpartyAgreement() {
		CounterpartyPayrollDetails pd = getCounterpartyPayrollDetails();
		return pd == null ? null : pd.getCounterpartyAgreement();
	}

	public String getCounterpartyJobTitle() {
		CounterpartyPayrollDetails pd = getCounterpartyPayrollDetails();
		return pd == null ? null : pd.getCounterpartyJobTitle();
	}

	public String getCounterpartyAnnualSalary() {
		CounterpartyPayrollDetails pd = getCounterpartyPayrollDetails();
		return pd == null ? null : pd.getCounterpartyAnnualSalary();
	}

	public String getCounterpartyNormalRate() {
		CounterpartyPayrollDetails pd = getCounterpartyPayrollDetails();
		return pd == null ? null : pd.getCounterpartyNormalRate();
	}

	/**
	 * These delete methods remove every element in the named list, leaving the counterparty
	 * without that kind of details.
	 */
	public void deletePayrollDetails() {
		clearList("counterpartyPayrollDetails");
	}

	public void deleteSuperDetails() {
		clearList("counterpartySuperDetails");
	}

	public void deleteSuperProductDetails() {
		clearList("superProductDetails");
	}

	private void clearList(String list) {
		// A copy of the set is iterated, so remove can change the underlying collection without
		// disturbing the loop.
		for(ZalrotroElement e : new ArrayList<ZalrotroElement>(getChildElementSet(list)))
			remove(list, e);
	}

	public LeaveEntitlement getLeaveEntitlement(String leaveIdentifier) {
		// A null identifier never matches. With duplicate identifiers, the earliest entitlement in
		// list order is returned.
		if(leaveIdentifier == null)
			return null;
		for(LeaveEntitlement le : getLeaveEntitlementList()) {
			if(leaveIdentifier.equals(le.getLeaveIdentifier()))
				return le;
		}
		return null;
	}

	public ArrayList<LeaveEntitlement> getLeaveEntitlementList() {
		return getArrayList("leaveEntitlement");
	}

	/**
	 * A new leave entitlement for the leave type identifier.
	 */
	public LeaveEntitlement addLeaveEntitlement(String leaveIdentifier) throws Exception {
		// No check is made for an entitlement that already has this identifier; if one exists,
		// getLeaveEntitlement keeps returning the earlier one.
		LeaveEntitlement le = add("leaveEntitlement");
		le.setLeaveIdentifier(leaveIdentifier);
		return le;
	}

	/**
	 * Removes the leave entitlements with the identifiers; throws when one is not found (the
	 * ones before it stay removed).
	 */
	public void deleteLeaveEntitlements(Set<String> leaveIdentifiers) throws Exception {
		for(String li : leaveIdentifiers) {
			// Because each lookup returns the first match, an identifier shared by two
			// entitlements removes only one of them per call.
			LeaveEntitlement le = getLeaveEntitlement(li);
			if(le == null)
				throw new Exception("Error, leave entitlement " + li + " not found");
			remove("leaveEntitlement", le);
		}
	}

	/**
	 * Removes the leave entitlements with the identifiers, skipping those not found.
	 */
	public void deleteLeaveEntitlementsNoEx(Set<String> leaveIdentifiers) {
		// Unknown or null identifiers are simply passed over.
		for(String li : leaveIdentifiers) {
			LeaveEntitlement le = getLeaveEntitlement(li);
			if(le != null)
				remove("leaveEntitlement", le);
		}
	}

	public SBRDocumentTFND0004 getSBRDocumentTFND0004(String tfnd0004Identifier) {
		if(tfnd0004Identifier == null)
			return null;
		for(SBRDocumentTFND0004 tfnd : getSBRDocumentTFND0004List()) {
			if(tfnd0004Identifier.equals(tfnd.getTFND0004Identifier()))
				return tfnd;
		}
		return null;
	}

	public ArrayList<SBRDocumentTFND0004> getSBRDocumentTFND0004List() {
		return getArrayList("sBRDocumentTFND0004");
	}

	/**
	 * The TFN declaration added last, null when there is none.
	 */
	public SBRDocumentTFND0004 getLatestSBRDocumentTFND0004() {
		int n = count("sBRDocumentTFND0004");
		if(n == 0)
			return null;
		// The last index is the latest; for example, with three declarations index 2 is returned.
		return get("sBRDocumentTFND0004", n - 1);
	}

	public SBRDocumentTFND0004 addNewSBRDocumentTFND0004() throws Exception {
		return add("sBRDocumentTFND0004");
	}

	public void deleteSBRDocumentTFND0004(Set<String> tfnd0004Identifiers) {
		// Identifiers that match no declaration are skipped silently, as in
		// deleteLeaveEntitlementsNoEx.
		for(String id : tfnd0004Identifiers) {
			SBRDocumentTFND0004 tfnd = getSBRDocumentTFND0004(id);
			if(tfnd != null)
				remove("sBRDocumentTFND0004", tfnd);
		}
	}

	public void assignUUIDToCounterpartyIdentifier() throws Exception {
		// Any existing identifier is overwritten with a fresh random UUID string.
		setChildValue("counterpartyIdentifier", UUID.randomUUID().toString());
	}

	public String getCounterpartyABN() {
		return getChildValue("counterpartyABN");
	}

	public Address getCounterpartyAddress() {
		return getFirst("counterpartyAddress");
	}

	public String getCounterpartyCessationTypeCode() {
		return getChildValue("counterpartyCessationTypeCode");
	}

	public String getCounterpartyContactName() {
		return getChildValue("counterpartyContactName");
	}

	public String getCounterpartyCountryDefault() {
		return getChildValue("counterpartyCountryDefault");
	}

	public String getCounterpartyCountryOverride() {
		return getChildValue("counterpartyCountryOverride");
	}

	public String getCounterpartyDescription() {
		return getChildValue("counterpartyDescription");
	}

	public String getCounterpartyEmailAddress() {
		return getChildValue("counterpartyEmailAddress");
	}

	public String getCounterpartyExternalIdentifier() {
		return getChildValue("counterpartyExternalIdentifier");
	}

	public String getCounterpartyIdentifier() {
		return getChildValue("counterpartyIdentifier");
	}

	public String getCounterpartyIncomeTypeDefault() {
		return getChildValue("counterpartyIncomeTypeDefault");
	}

	public String getCounterpartyIncomeTypeOverride() {
		return getChildValue("counterpartyIncomeTypeOverride");
	}

	public String getCounterpartyLegalName() {
		return getChildValue("counterpartyLegalName");
	}

	public String getCounterpartyMobile() {
		return getChildValue("counterpartyMobile");
	}

	public String getCounterpartyPaymentReference() {
		return getChildValue("counterpartyPaymentReference");
	}

	public CounterpartyPayrollDetails getCounterpartyPayrollDetails() {
		return getFirst("counterpartyPayrollDetails");
	}

	public PEE0003PersonNameDetailsCurrent getCounterpartyPersonNameDetailsCurrent() {
		return getFirst("counterpartyPersonNameDetailsCurrent");
	}

	public CounterpartySuperDetails getCounterpartySuperDetails() {
		return getFirst("counterpartySuperDetails");
	}

	public String getCounterpartyTelephone() {
		return getChildValue("counterpartyTelephone");
	}

	public String getCounterpartyTradingName() {
		return getChildValue("counterpartyTradingName");
	}

	public SuperProductDetails getSuperProductDetails() {
		return getFirst("superProductDetails");
	}

	public void setCounterpartyIdentifier(String value) throws Exception {
		setChildValue("counterpartyIdentifier", value);
	}

	public void setCounterpartyLegalName(String value) throws Exception {
		setChildValue("counterpartyLegalName", value);
	}
}
