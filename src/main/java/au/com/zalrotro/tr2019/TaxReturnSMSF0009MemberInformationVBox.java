package au.com.zalrotro.tr2019;

import au.com.zalrotro.tr2018.TaxReturnSMSF0008MemberInformationVBox;

import javafx.fxml.FXMLLoader;

/**
 * Member information row of SMSF0009. It keeps the SMSF0008 member controller and loads the 2019
 * member layout.
 */
public class TaxReturnSMSF0009MemberInformationVBox extends TaxReturnSMSF0008MemberInformationVBox
{
	public TaxReturnSMSF0009MemberInformationVBox() throws Exception
	{
		super();
	}

	@Override
	protected void setFXMLLoader() throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnSMSF0009MemberInformation.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}
}
