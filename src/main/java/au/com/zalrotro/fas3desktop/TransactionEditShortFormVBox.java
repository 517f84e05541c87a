package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroController;

/**
 * Transaction edit form VBox using the short form controller
 */
public final class TransactionEditShortFormVBox extends TransactionEditFormVBox
{
	/**
	 * Default constructor used to create a short transaction edit form VBox
	 * with its default controller
	 * @throws Exception propagated from called constructor if fails to load the supporting FXML definition
	 */
	public TransactionEditShortFormVBox() throws Exception
	{
		// The default controller creates short-style rows when lines are added.
		this(new TransactionEditShortFormController());
	}
	
	/**
	 * Constructor used to create a short transaction edit form VBox
	 * @param controller specify the controller that is to be used with this VBox.
	 * @throws Exception if fails to load the supporting FXML definition
	 */
	public TransactionEditShortFormVBox(ZalrotroController controller) throws Exception
	{
		this.controller = controller;
		// Loads the same FXML as the other transaction edit forms. Only the controller passed in
		// makes this the short form.
		loadFxml(FAS3Desktop.class.getResource("fxml/TransactionEditForm.fxml"), this, controller);
	}
}
