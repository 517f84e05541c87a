package au.com.zalrotro.tr2018;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXMLLoader;

/**
 * Group member pane of the research and development tax incentive schedule. A later year swaps in
 * its own layout and controller by overriding getZalrotroController and setFXMLLoader.
 */
public class TaxReturnRDTIS0003GM extends ZalrotroNCVBox
{
	public TaxReturnRDTIS0003GM() throws Exception
	{
		super();
		setFXMLLoader();
	}

	@Override
	public ZalrotroController getZalrotroController()
	{
		if (controller != null)
			return controller;
		return controller = new TaxReturnRDTIS0003GMController();
	}

	protected void setFXMLLoader() throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnRDTIS0003GM.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	public void setSingleChangeListener(ChangeListener<String> changeListener)
	{
		((TaxReturnRDTIS0003GMController) controller).setSingleChangeListener(changeListener);
	}

	public Double getTurnover()
	{
		return ((TaxReturnRDTIS0003GMController) controller).getTurnover();
	}
}
