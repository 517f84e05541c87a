/*
 * A repeatable group-member panel that loads its own FXML with a
 * TaxReturnIDS0011GRGroupMembersController. It lets the enclosing form register a change listener
 * and a delete handler on that controller.
 */
package au.com.zalrotro.tr2024;

import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroNCVBox;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;

public class TaxReturnIDS0011GRGroupMembersVBox extends ZalrotroNCVBox {
	
	public TaxReturnIDS0011GRGroupMembersVBox() throws Exception
	{
		// The controller is created here while loading, before any forwarding call.
		setFXMLLoader();
	}

	public ZalrotroController getZalrotroController()
	{
		if (controller != null)
			return controller;

		return controller = new TaxReturnIDS0011GRGroupMembersController();
	}

	protected void setFXMLLoader() throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("taxReturnIDS0011GRGroupMembers.fxml"));
		fxmlLoader.setRoot(this);
		fxmlLoader.setController(getZalrotroController());
		fxmlLoader.load();
	}

	/**
	 * The cast holds because getZalrotroController creates only
	 * TaxReturnIDS0011GRGroupMembersController and the constructor has already called it.
	 */
	public void setSingleChangeListener(ChangeListener<String>changeListener)
	{
		((TaxReturnIDS0011GRGroupMembersController)controller).setSingleChangeListener(changeListener);
	}
	
	/**
	 * This is the hook a parent uses to take the panel off its list.
	 */
	public void addDeleteListener(EventHandler<ActionEvent>deleteListener)
	{
		((TaxReturnIDS0011GRGroupMembersController)controller).addDeleteListener(deleteListener);
	}

}
