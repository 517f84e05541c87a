package au.com.zalrotro.tr2020;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import java.time.LocalDate;

import javafx.fxml.FXMLLoader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Schedule box for rental property. Every ZalrotroSchedule call is handed to the
 * TaxReturnRNTLPRPTY0001Controller built by getZalrotroController.
 */
public class TaxReturnRNTLPRPTY0001VBox extends ZalrotroNCVBox implements ZalrotroSchedule
{
	public TaxReturnRNTLPRPTY0001VBox(ErrorDisplay errorDisplay) throws Exception
	{
		setFXMLLoader(errorDisplay);
	}

	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay)
	{
		if (controller != null)
			return controller;
		return controller = new TaxReturnRNTLPRPTY0001Controller(errorDisplay);
	}
	
	/**
	 * This method loads the FXML layout with this node as root and the controller attached
	 */
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnRNTLPRPTY0001.fxml"));
		fxmlLoader.setRoot(this);
		// The controller must be set before load() so that fx:id fields and handlers in the layout
		// bind to it. setRoot requires the layout to use fx:root.
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	/**
	 * These casts assume the controller field was filled by getZalrotroController in this class, as
	 * the constructor's load does.
	 */
	public void loadZalrotroXBRL(Document zalrotroDoc, Element zalrotroElement) throws Exception
	{
		((TaxReturnRNTLPRPTY0001Controller) controller).loadZalrotroXBRL(zalrotroDoc, zalrotroElement);
	}

	public void setModel(RNTLPRPTY0001 taxReturnRNTLPRPTY0001) throws Exception
	{
		((TaxReturnRNTLPRPTY0001Controller) controller).setModel(taxReturnRNTLPRPTY0001);
	}

	@Override
	public void setBusinessDetails(BusinessMasterFile businessMF)
	{
		((TaxReturnRNTLPRPTY0001Controller) controller).setBusinessDetails(businessMF);
	}

	@Override
	public void setProfileDetails(Profile profileXBRL)
	{
		((TaxReturnRNTLPRPTY0001Controller) controller).setProfileDetails(profileXBRL);
	}

	@Override
	public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate) {
	}

	@Override
	public void initialize() {
		((TaxReturnRNTLPRPTY0001Controller) controller).initialize();
		
	}
}
