/*
 * Loads a vertical list layout from FXML, with itself as root, and hands all value and listener
 * work to an account list controller. getZalrotroController creates the controller on first use.
 * The constructor calls it while loading, so the controller exists before any delegating method
 * casts it.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelAbstractVertical;

import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXMLLoader;

/**
 * Vertical pane loaded from FXML. Its behaviour lives in a ZalrotroLabelAccountListController.
 */
public class ZalrotroLabelAccountListVBox extends ZalrotroLabelAbstractVertical {
    
    public ZalrotroLabelAccountListVBox() throws Exception {

    	setFXMLLoader();
    	
    }

    /**
     * Caches the controller in the inherited field, so FXML loading and later calls share one
     * instance.
     */
    public ZalrotroController getZalrotroController() {
    	
    	if (controller != null) {
    		return controller;
    	}
    	
    	return controller = new ZalrotroLabelAccountListController();
    	
    }

    
    protected void setFXMLLoader() throws Exception {
        
        // The path is resolved relative to this class's package.
        FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/ZalrotroLabelListVertical.fxml"));
        fxmlLoader.setRoot(this);
        fxmlLoader.setController(getZalrotroController());

  		fxmlLoader.load();
  		
    }
    
    public void setSingleChangeListener(
			ChangeListener<Transaction> changeListener) {
    	((ZalrotroLabelAccountListController)controller).setSingleChangeListener(changeListener);
	}
    

    
    public void setItems(ObservableList<Transaction> ol) {
    	((ZalrotroLabelAccountListController) controller).setItems(ol);
    }
    
	public String getZalrotroElementValue() {
		return ((ZalrotroLabelAccountListController) controller).getZalrotroElementValue();
	}

	public void setZalrotroElementValue(String zalrotroElementValue) {
		((ZalrotroLabelAccountListController) controller).setZalrotroElementValue(zalrotroElementValue);
	}
	
	/**
	 * The PDF font size comes from the controller's getFontSize.
	 */
	@Override
	public Double getPDFFontSize() {
		return ((ZalrotroLabelAccountListController) controller).getFontSize();
	}
	
	@Override
	public Double getPDFValueWidthRatio() {
		return ((ZalrotroLabelAccountListController) controller).getPDFValueWidthRatio();
	}
}
