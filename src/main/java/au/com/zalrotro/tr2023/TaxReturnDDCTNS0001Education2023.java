/*
 * Builds the 2023 education deduction form by loading its FXML layout with this object as the
 * root, wired to a 2023 controller that is created on first request and then cached.
 */
package au.com.zalrotro.tr2023;

import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021Education;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnDDCTNS0001Education2023 extends TaxReturnDDCTNS0001_2021Education
{
	public TaxReturnDDCTNS0001Education2023() throws Exception
	{

	}
	@Override
	public ZalrotroController getZalrotroController()
	{
		if (controller != null) return controller;
		return controller = new TaxReturnDDCTNS0001_2023EducationController();
	}

	protected void setFXMLLoader() throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(TaxReturnDDCTNS0001Education2023.class.getResource("taxReturnDDCTNS0001SelfEducation2023.fxml"));
        fxmlLoader.setRoot(this);
		// Goes through the cached getter, so the loaded layout and later callers share one
		// controller instance.
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
