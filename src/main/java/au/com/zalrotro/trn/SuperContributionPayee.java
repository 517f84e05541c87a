/*
 * Holds a super fund payee as string-keyed child values, plus one nested payment-instruction
 * element, on top of the inherited branch-element methods. The constructors chain from defaults to
 * the six-argument form, which builds the base element and then loads superContributionPayee.fxml
 * when createChildren is true. The payee identifier can be set directly or filled with a random
 * UUID.
 */
package au.com.zalrotro.trn;

import java.util.UUID;

/**
 * A super fund that receives contributions: its identity, electronic service address and how it is
 * paid. Its child elements are declared in superContributionPayee.fxml.
 */
public class SuperContributionPayee extends ZalrotroFXMLBranchElement {
	/**
	 * Defaults are the package namespace, the element name superContributionPayee, and a null SBR
	 * namespace, name and context.
	 */
	public SuperContributionPayee() throws Exception {
		this("http://www.zalrotro.com.au/", "superContributionPayee", null, null, null);
	}
	
	public SuperContributionPayee(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext) throws Exception {
		this(namespace, name, sbrNamespace, sbrName, sbrContext, true);
	}
	
	/**
	 * loadChildren is skipped when createChildren is false, so the layout's children are not
	 * loaded by this constructor.
	 */
	public SuperContributionPayee(String namespace, String name, String sbrNamespace, String sbrName, String sbrContext, boolean createChildren) throws Exception {
		super(namespace, name, sbrNamespace, sbrName, sbrContext);
		if(createChildren)
			loadChildren("superContributionPayee.fxml");
	}
	
	public String getSuperContributionPayeeIdentifier() {
		return getChildValue("superContributionPayeeIdentifier");
	}
	
	public void setSuperContributionPayeeIdentifier(String value) throws Exception {
		setChildValue("superContributionPayeeIdentifier", value);
	}
	
	/**
	 * Gives this element a new random identifier.
	 */
	public void assignUUIDToSuperContributionPayeeIdentifier() throws Exception {
		// Overwrites any identifier already set. UUID.randomUUID().toString() gives 32 hex digits
		// in five hyphenated groups, so the stored value is always 36 characters.
		setChildValue("superContributionPayeeIdentifier", UUID.randomUUID().toString());
	}
	
	public String getSuperContributionPayeeOrganisationName() {
		return getChildValue("superContributionPayeeOrganisationName");
	}
	
	public void setSuperContributionPayeeOrganisationName(String value) throws Exception {
		setChildValue("superContributionPayeeOrganisationName", value);
	}
	
	public String getSuperContributionPayeeABN() {
		return getChildValue("superContributionPayeeABN");
	}
	
	public void setSuperContributionPayeeABN(String value) throws Exception {
		setChildValue("superContributionPayeeABN", value);
	}
	
	public String getSuperContributionPayeeUSI() {
		return getChildValue("superContributionPayeeUSI");
	}
	
	public void setSuperContributionPayeeUSI(String value) throws Exception {
		setChildValue("superContributionPayeeUSI", value);
	}
	
	public String getSuperContributionPayeeESA() {
		return getChildValue("superContributionPayeeESA");
	}
	
	public void setSuperContributionPayeeESA(String value) throws Exception {
		setChildValue("superContributionPayeeESA", value);
	}
	
	public String getSuperContributionPayeeEmployerIdentifier() {
		return getChildValue("superContributionPayeeEmployerIdentifier");
	}
	
	public void setSuperContributionPayeeEmployerIdentifier(String value) throws Exception {
		setChildValue("superContributionPayeeEmployerIdentifier", value);
	}
	
	/**
	 * The payment date is kept on the payee, under a key without the Payee part that the other
	 * keys carry, so the key has to be copied exactly.
	 */
	public String getSuperContributionPaymentDate() {
		return getChildValue("superContributionPaymentDate");
	}
	
	public void setSuperContributionPaymentDate(String value) throws Exception {
		setChildValue("superContributionPaymentDate", value);
	}
	
	/**
	 * getFirst here and getOrAdd below pass the same key, so both see the same payment-instruction
	 * child.
	 */
	public PaymentInstruction getSuperContributionPayeePaymentInstruction() {
		return getFirst("superContributionPayeePaymentInstruction");
	}
	
	public PaymentInstruction getOrAddSuperContributionPayeePaymentInstruction() throws Exception {
		return getOrAdd("superContributionPayeePaymentInstruction");
	}
}
