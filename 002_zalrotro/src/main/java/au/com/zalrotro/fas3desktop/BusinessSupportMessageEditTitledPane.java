package au.com.zalrotro.fas3desktop;

import javafx.fxml.FXMLLoader;

public class BusinessSupportMessageEditTitledPane extends BusinessMessageEditTitledPane {

	public BusinessSupportMessageEditTitledPane() throws Exception {
		super();
	}

	/**
	 * Loads the support-message layout with this pane as root and the controller from
	 * getZalrotroController.
	 */
	@Override
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(
				getClass().getResource("fxml/BusinessSupportMessageEditTitledPane.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

}
