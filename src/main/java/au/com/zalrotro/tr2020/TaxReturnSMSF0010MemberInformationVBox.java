package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2019.TaxReturnSMSF0009MemberInformationVBox;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnSMSF0010MemberInformationVBox extends TaxReturnSMSF0009MemberInformationVBox
{
	public TaxReturnSMSF0010MemberInformationVBox() throws Exception
	{
		super();
	}
	
	@Override
	public ZalrotroController getZalrotroController()
	{
		// The controller is created lazily and cached, so the loader and later calls share one
		// instance.
		if (controller != null)
			return controller;
		return controller = new TaxReturnSMSF0010MemberInformationController();
	}

	@Override
	protected void setFXMLLoader() throws Exception
	{
		// The layout is resolved relative to this class's package.
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0010MemberInformation.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
