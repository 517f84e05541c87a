package au.com.zalrotro.fas3desktop;

/**
 * Label for a PAYG withholding allowance type code (PEE0003 AllowanceTypeC). The value is the code;
 * the codes are the ones the pay slip form sets.
 */
public class ZalrotroLabelPAYGWAllowanceTypeCodeLabel extends ZalrotroLabelAbstractCodeLabel {

	public ZalrotroLabelPAYGWAllowanceTypeCodeLabel() throws Exception {
		super();
		addCodeValue("Car", "Car");
		addCodeValue("Transport", "Transport");
		addCodeValue("Laundry", "Laundry");
		addCodeValue("Meals", "Meals");
		addCodeValue("Travel", "Travel");
		addCodeValue("Other", "Other");
	}

}
