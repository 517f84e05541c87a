/*
 * Support-message edit pane that keeps the parent's behaviour and only loads the support FXML
 * layout, with this pane as root and the parent's controller.
 */
package au.com.zalrotro.fas3desktop;

import javafx.fxml.FXMLLoader;

public class BusinessSupportMessageEditTitledPane extends BusinessMessageEditTitledPane {

	public BusinessSupportMessageEditTitledPane() throws Exception {
	}

	@Override
	protected void setFXMLLoader() throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/BusinessSupportMessageEditTitledPane.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();

	}

}
