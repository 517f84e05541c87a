package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

/**
 * Its controller extends the short form controller, but this class extends TransactionEditFormVBox
 * directly.
 */
public class TransactionEditShortFuelTaxCreditVBox extends TransactionEditFormVBox
{
	/**
	 * Default constructor used to create a fuel tax credit edit form VBox
	 * with its default controller
	 * @throws Exception propagated from called constructor if fails to load the supporting FXML definition
	 */
	public TransactionEditShortFuelTaxCreditVBox() throws Exception
	{
		this(new TransactionEditShortFuelTaxCreditController());
	}
	
	/**
	 * Constructor used to create a fuel tax credit edit form VBox
	 * @param controller specify the controller that is to be used with this VBox.
	 * @throws Exception if fails to load the supporting FXML definition
	 */
	public TransactionEditShortFuelTaxCreditVBox(ZalrotroController controller) throws Exception
	{
		this.controller = controller;
		// Uses the shared transaction edit FXML. The fuel tax credit controller hides the type
		// dropdown and adds fuel tax credit rows.
		loadFxml(FAS3Desktop.class.getResource("fxml/TransactionEditForm.fxml"), this, controller);
	}
}
