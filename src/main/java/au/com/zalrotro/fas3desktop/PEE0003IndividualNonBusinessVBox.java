/*
 * Wraps the individual non-business layout from Pee0003IndividualNonBusiness.fxml in a VBox and
 * forwards its four setters and getGrossA to its controller. That controller is a
 * PEE0003IndividualNonBusinessController unless one is supplied. The box keeps no amounts of its
 * own, so getGrossA reads back what setGrossA last wrote into the controller's label.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

public class PEE0003IndividualNonBusinessVBox extends ZalrotroNCVBox {

	public PEE0003IndividualNonBusinessVBox() throws Exception {
		this(new PEE0003IndividualNonBusinessController());
	}
	
	/**
	 * A supplied controller must be a PEE0003IndividualNonBusinessController, since every method
	 * casts to that type.
	 */
	public PEE0003IndividualNonBusinessVBox(ZalrotroController controller) throws Exception {
		super();
		this.controller = controller;
		loadFxml(FAS3Desktop.class.getResource("fxml/Pee0003IndividualNonBusiness.fxml"), this, controller);
	}

	public void setGrossA(String value) {
		((PEE0003IndividualNonBusinessController)controller).setGrossA(value);
	}
	
	public String getGrossA() {
		return ((PEE0003IndividualNonBusinessController)controller).getGrossA();
	}
	
	public void setCommunityDevelopmentEmploymentProjectA(String value) {
		((PEE0003IndividualNonBusinessController)controller).setCommunityDevelopmentEmploymentProjectA(value);
	}

	public void setTaxWithheldA(String value) {
		((PEE0003IndividualNonBusinessController)controller).setTaxWithheldA(value);
	}
	
	public void setExemptForeignEmploymentIncomeA(String value) {
		((PEE0003IndividualNonBusinessController)controller).setExemptForeignEmploymentIncomeA(value);
	}
	
}
