package au.com.zalrotro.fas3desktop;

/**
 * Label for a PAYG withholding deduction type code (PEE0003 DeductionTypeC). The value is the code;
 * the codes are the ones the pay slip form sets.
 */
public class ZalrotroLabelPAYGWDeductionTypeCodeLabel extends ZalrotroLabelAbstractCodeLabel {

	public ZalrotroLabelPAYGWDeductionTypeCodeLabel() throws Exception {
		super();
		addCodeValue("Workplace Giving", "Workplace Giving");
		addCodeValue("Fees", "Fees");
	}

}
