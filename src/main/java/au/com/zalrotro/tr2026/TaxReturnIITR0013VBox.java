/*
 * Reuses the IITR0012 pane but swaps in the IITR0013 FXML layout and controller by overriding the
 * two factory steps. It also adds setters that hand the INCDTLS0007 and DDCTNS0002 models to that
 * controller. The constructor does nothing beyond passing errorDisplay to the parent.
 */
package au.com.zalrotro.tr2026;

import au.com.zalrotro.tr2025.TaxReturnIITR0012VBox;
import au.com.zalrotro.trn.DDCTNS0002;
import au.com.zalrotro.trn.INCDTLS0007;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroController;

import javafx.fxml.FXMLLoader;

public class TaxReturnIITR0013VBox extends TaxReturnIITR0012VBox {


	public TaxReturnIITR0013VBox(ErrorDisplay errorDisplay) throws Exception {
		super(errorDisplay);
	}

	@Override
	public ZalrotroController getZalrotroController(ErrorDisplay errorDisplay) {
		// Creating a TaxReturnIITR0013Controller here is what makes the casts in both model
		// setters valid. Any exception those setters raise in the controller passes unchanged to
		// the caller.
		if(controller==null){
	     	controller = new  TaxReturnIITR0013Controller(errorDisplay);
		}
		else{
			return controller;
		}
		return controller;
	}
	@Override
	protected void setFXMLLoader(ErrorDisplay errorDisplay) throws Exception {
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIITR0013.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController(errorDisplay));
		fxmlLoader.load();
	}

	public void setModelINCDTLS0007(INCDTLS0007 incDtls0007) throws Exception {
		((TaxReturnIITR0013Controller) controller).setModelINCDTLS0007(incDtls0007);
	}
	public void setModelDDCTNS0002(DDCTNS0002 personalDeductionModelDDCTNS0002) throws Exception {
		((TaxReturnIITR0013Controller) controller).setModelDDCTNS0002(personalDeductionModelDDCTNS0002);
	}
}
