/*
 * Holds one account: its fields are child values read and written by name, and its calculation
 * rules are items of the "calculationRule" child list. The rule methods all work on that one list:
 * lookup by identifier scans it in order, index access and count read it directly, add appends to
 * it, and delete first runs the identifier lookup, then removes the rule found. The nested
 * AccountCalculationRule adds a reader for the rule's name.
 */
package au.com.zalrotro.trn;

import java.util.UUID;

public class Account extends ZalrotroFXMLBranchElement {

	public Account() throws Exception {
		// The default element is "account" in the zalrotro namespace with no SBR naming; it chains
		// through the five-argument constructor, which always passes true, so the children are
		// loaded.
		this("http://www.zalrotro.com.au/", "account", null, null, null);
	}

	public Account(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}

	public Account(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		// loadChildren reads account.fxml only when createChildren is true; with false the account
		// is built without that call.
		if(createChildren)
			loadChildren("account.fxml");
	}

	/**
	 * The calculation rule with the identifier, null when the account has none.
	 */
	public CalculationRule getCalculationRule(String calculationRuleIdentifier) {
		// A null identifier returns at once; because equals is called on the argument, a rule
		// whose own identifier is null never matches.
		if(calculationRuleIdentifier == null)
			return null;
		// The first match wins: with rules "A", "B", "B", looking up "B" returns the second rule,
		// never the third.
		for(CalculationRule cr : this.<CalculationRule>getArrayList("calculationRule")) {
			if(calculationRuleIdentifier.equals(cr.getCalculationRuleIdentifier()))
				return cr;
		}
		return null;
	}

	public CalculationRule getCalculationRule(int i) {
		return get("calculationRule", i);
	}

	/**
	 * This reads the same "calculationRule" list as getCalculationRule(int), and the item at index
	 * i is returned typed as AccountCalculationRule.
	 */
	public AccountCalculationRule getAccountCalculationRule(int i) {
		return get("calculationRule", i);
	}

	public int getCalculationRuleCount() {
		return count("calculationRule");
	}

	public CalculationRule addCalculationRule() throws Exception {
		return add("calculationRule");
	}

	/**
	 * Removes the calculation rule with the identifier; throws when the account has none.
	 */
	public void deleteCalculationRule(String calculationRuleIdentifier) throws Exception {
		// The lookup returns the first match, so when identifiers repeat only that first rule is
		// removed.
		CalculationRule cr = getCalculationRule(calculationRuleIdentifier);
		if(cr == null)
			throw new Exception("Error, calculation rule " + calculationRuleIdentifier + " not found");
		remove("calculationRule", cr);
	}

	public void assignUUIDToAccountIdentifier() throws Exception {
		// Any earlier identifier is overwritten, and each call stores a different random UUID.
		setChildValue("accountIdentifier", UUID.randomUUID().toString());
	}

	public String getAccountClassificationReference() {
		return getChildValue("accountClassificationReference");
	}

	public String getAccountIdentifier() {
		return getChildValue("accountIdentifier");
	}

	public String getAccountName() {
		return getChildValue("accountName");
	}

	public String getDefaultProvisionIdentifier() {
		return getChildValue("defaultProvisionIdentifier");
	}

	public String getPaymentDeductionType() {
		return getChildValue("paymentDeductionType");
	}

	public void setAccountActive(String value) throws Exception {
		// Flags and the multiplier are stored as text as given; nothing here parses or checks
		// them.
		setChildValue("accountActive", value);
	}

	public void setAccountClassificationReference(String value) throws Exception {
		setChildValue("accountClassificationReference", value);
	}

	public void setAccountIdentifier(String value) throws Exception {
		setChildValue("accountIdentifier", value);
	}

	public void setAccountName(String value) throws Exception {
		setChildValue("accountName", value);
	}

	public void setApplyLeave(String value) throws Exception {
		setChildValue("applyLeave", value);
	}

	public void setApplySuper(String value) throws Exception {
		setChildValue("applySuper", value);
	}

	public void setDefaultProvisionIdentifier(String value) throws Exception {
		setChildValue("defaultProvisionIdentifier", value);
	}

	public void setNormalRateMultiplier(String value) throws Exception {
		setChildValue("normalRateMultiplier", value);
	}

	public void setPaymentDeductionType(String value) throws Exception {
		setChildValue("paymentDeductionType", value);
	}

	/**
	 * A calculation rule as the account holds it.
	 */
	public static class AccountCalculationRule extends CalculationRule {

		public AccountCalculationRule() throws Exception {
			super();
		}

		public String getCalculationRuleName() {
			return getChildValue("calculationRuleName");
		}
	}
}
