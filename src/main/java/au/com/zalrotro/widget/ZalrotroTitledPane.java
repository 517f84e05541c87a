/*
 * An abstract base for collapsible titled sections that join the form's XBRL and PDF handling by
 * delegating to a ZalrotroTitledPaneController created on first use. Description, name, namespace
 * and default value live in the pane's own fields and are passed to the controller only once it
 * exists. The immutable value is stored only in the controller. The PDF check walks TitledPane and
 * ScrollPane content and Pane children, and lets nested Zalrotro panes decide for themselves
 * whether they hold a value.
 */
package au.com.zalrotro.widget;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;

public abstract class ZalrotroTitledPane extends TitledPane implements ZalrotroPane
{

	/**
	 * Root and controller are set before load, so an FXML file using fx:root builds its nodes into
	 * the given root and injects fields into the given controller; any load failure propagates to
	 * the caller.
	 */
	protected static void loadFxml(URL resource, Object root, Object controller) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(resource);
        fxmlLoader.setRoot(root);
        fxmlLoader.setController(controller);
		fxmlLoader.load();
	}

	/**
	 * Stays null until getZalrotroController first runs; until then the setters below only update
	 * the pane's own fields.
	 */
	protected ZalrotroController controller = null;

  private String zalrotroElementDescription;
	private String zalrotroElementName;
	private String zalrotroElementNamespace;
  private String zalrotroElementDefaultValue;


  @Override
  public ZalrotroController getZalrotroController()
  {
    // A controller created here does not receive a description, name, namespace or default value
    // already stored on the pane; only later setter calls reach it.
    if(controller != null)
      return controller;
    controller = new ZalrotroTitledPaneController();
    return controller;
  }

  @Override
  public String getZalrotroElementDescription()
  {
    return zalrotroElementDescription;
  }

  @Override
  public void setZalrotroElementDescription(String zalrotroElementDescription)
  {
    if(controller != null)
      controller.setZalrotroElementDescription(zalrotroElementDescription);
    this.zalrotroElementDescription = zalrotroElementDescription;
  }

  @Override
  public String getZalrotroElementName()
  {
    return zalrotroElementName;
  }

  @Override
  public void setZalrotroElementName(String zalrotroElementName)
  {
    if(controller != null)
      controller.setZalrotroElementName(zalrotroElementName);
    this.zalrotroElementName = zalrotroElementName;
  }

  @Override
  public String getZalrotroElementNamespace()
  {
    return zalrotroElementNamespace;
  }

  @Override
  public void setZalrotroElementNamespace(String zalrotroElementNamespace)
  {
    if(controller != null)
      controller.setZalrotroElementNamespace(zalrotroElementNamespace);
    this.zalrotroElementNamespace = zalrotroElementNamespace;
  }

  @Override
  public String getZalrotroElementDefaultValue()
  {
    return zalrotroElementDefaultValue;
  }

  @Override
  public void setZalrotroElementDefaultValue(String zalrotroElementDefaultValue)
  {
    if(controller != null)
      controller.setZalrotroElementDefaultValue(zalrotroElementDefaultValue);
    this.zalrotroElementDefaultValue = zalrotroElementDefaultValue;
  }

  @Override
  public String getZalrotroElementImmutableValue()
  {
		// Reading this value creates the controller if none exists yet.
		return getZalrotroController().getZalrotroElementImmutableValue();
  }

  @Override
  public void setZalrotroElementImmutableValue(String zalrotroElementImmutableValue)
  {
    // The controller is created here if needed, so the value is always stored.
    if(getZalrotroController() != null)
      controller.setZalrotroElementImmutableValue(zalrotroElementImmutableValue);
  }

  @Override
  public String getZalrotroElementValue()
  {
    // Null in this class, so hasSearchText and getPDFValue only see a value when a subclass
    // overrides this.
    return null;
  }

  @Override
  public void setZalrotroElementValue(String unused)
  {
  }

	/**
	 * Labels are tested before Zalrotro panes, so a node that is both counts as having no value;
	 * nodes of any other unlisted type, such as a plain control, also give false.
	 */
	private boolean buildPDFSectionHasValue(Node node)
	{
		if(!node.isVisible())			// skip not-visible
			return false;

		if(node instanceof Label)  // skip text elements
			return false;

		// A Zalrotro pane decides for itself and is not descended into here.
		if(node instanceof ZalrotroPane)
		{
			ZalrotroPane gp = (ZalrotroPane)node;
			return gp.hasPDFValue();
		}

		if(node instanceof TitledPane)
		{
			Node childNode = ((TitledPane)node).getContent();
			if (buildPDFSectionHasValue(childNode))
				return true;
		}
		else if(node instanceof ScrollPane)
		{
			Node childNode = ((ScrollPane)node).getContent();
			if (buildPDFSectionHasValue(childNode))
				return true;
		}
		else if(node instanceof FlowPane)
		{
			FlowPane fp = (FlowPane)node;
			for (Node childNode : fp.getChildren())
			{
				if (buildPDFSectionHasValue(childNode))
					return true;
			}
		}
		else if(node instanceof Pane)
		{
			Pane p = (Pane)node;
			for (Node childNode : p.getChildren())
			{
				if (buildPDFSectionHasValue(childNode))
					return true;
			}
		}

		return false;
	}

	@Override
	public boolean hasPDFValue()
	{
    // Gives true as soon as any visible descendant reports a value, e.g. content holding a Label
    // and a Zalrotro pane whose hasPDFValue is true yields true through the pane.
    Node childNode = getContent();

		if (buildPDFSectionHasValue(childNode))
			return true;

		return false;
	}

	@Override
	public boolean hasSearchText(String searchText)
	{
		// Only the field values are lowercased, so the match ignores case only when searchText is
		// already lower case; null or empty fields are skipped.
		String val = getText();
		if(val != null && !val.isEmpty())
		{
			if (val.toLowerCase().contains(searchText))
				return true;
		}
		val = getZalrotroElementValue();
		if(val != null && !val.isEmpty())
		{
			if (val.toLowerCase().contains(searchText))
				return true;
		}
		val = getZalrotroElementDescription();
		if(val != null && !val.isEmpty())
		{
			if (val.toLowerCase().contains(searchText))
				return true;
		}
		return false;
	}

	@Override
	public boolean doPDFOutput(boolean printblanks)
	{
		// With printblanks set the section is always printed; otherwise only when hasPDFValue
		// finds content.
		if(printblanks)
			return true;
		return hasPDFValue();
	}

	@Override
	public String getPDFValueImageRight()
	{
		return null;
	}

	@Override
	public String getPDFValueImageLeft()
	{
		return null;
	}

	@Override
	public String getPDFLabelLetter()
	{
		return null;
	}

	@Override
	public String getPDFValueAlignment()
	{
		return null;
	}

	@Override
	public String getPDFValue()
	{
		return getZalrotroElementValue();
	}

	@Override
	public String getPDFLabel()
	{
		return getZalrotroElementDescription();
	}

	@Override
	public List<Node> getPDFChildNodes()
	{
		// Returns a one-element list holding the content node, or null when the pane has no
		// content.
		Node content = getContent();
		if(content == null)
			return null;
		ArrayList<Node> result = new ArrayList<Node>();
		result.add(content);
		return result;
	}

	@Override
	public Double getPDFFontSize()
	{
		return getFont().getSize();
	}

  @Override
	public Double getPDFValueWidthRatio()
	{
		return 0.25;
	}

  @Override
  public void validateInput() throws Exception
  {
    // Validation is handed to the controller, creating it if needed; any exception it throws
    // reaches the caller.
    ZalrotroController gc = getZalrotroController();
    if (gc != null)
    {
      gc.validateInput();
    }
  }
}
