/*
 * A VBox-based pane that hands its element properties, value, enabling and input checks to a
 * ZalrotroController, and answers the PDF and search questions of ZalrotroPane by walking its own
 * node tree. Each property setter keeps the value in a field and also passes it to the controller,
 * while each getter reads the controller and uses the field only when no controller is returned.
 * Subclasses load their FXML through loadFxml, giving this box as the root and
 * getZalrotroController() as the controller. The PDF methods look for a value or a font size
 * through nested panes, scroll panes and titled panes.
 */
package au.com.zalrotro.widget;

import java.net.URL;
import java.util.List;

import javafx.fxml.FXMLLoader;

import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

/**
 * VBox whose work is done by a controller: subclasses load their view with getZalrotroController()
 * as its controller. The element properties set on the box are passed on to that controller.
 */
public abstract class ZalrotroAbstractVBox extends VBox implements ZalrotroPane
{
	/**
	 * Stays null until getZalrotroController() is first called or a subclass sets it; from then on
	 * every property call goes through it.
	 */
	protected ZalrotroController controller = null;

	/**
	 * Copies of the last values set on this box, read back only when getZalrotroController()
	 * returns null.
	 */
	private String zalrotroElementName;
	private String zalrotroElementNamespace;
	private String zalrotroElementDescription;
	private String zalrotroElementDefaultValue;
	private String zalrotroElementImmutableValue;
	private String zalrotroElementGuidance;
	private String zalrotroElementTRLabel;

	public ZalrotroAbstractVBox()
	{
	}

	/**
	 * Loads the view at resource into root, with controller as its controller.
	 */
	protected static void loadFxml(URL resource, Object root, Object controller) throws Exception
	{
		FXMLLoader fxmlLoader = new FXMLLoader(resource);
		// The root is set before load so that a view whose top element is fx:root fills this box
		// rather than building a new node.
		fxmlLoader.setRoot(root);
		// The controller must be in place before load, or the FXML's injected fields and handlers
		// have nothing to bind to.
		fxmlLoader.setController(controller);
		fxmlLoader.load();
	}

	public ZalrotroController getZalrotroController()
	{
		// Subclasses without a controller of their own share a branch controller, created on first
		// request as ZalrotroTitledPane does.
		if (controller == null)
			controller = new ZalrotroBranchController();
		return controller;
	}

	public void disableZalrotroXBRL()
	{
		ZalrotroController gc = getZalrotroController();
		if (gc != null)
			gc.disableZalrotroXBRL();
	}

	public void enableZalrotroXBRL()
	{
		ZalrotroController gc = getZalrotroController();
		if (gc != null)
			gc.enableZalrotroXBRL();
	}

	// ------ Properties: the controller's once it exists ------

	public String getZalrotroElementName()
	{
		ZalrotroController gc = getZalrotroController();
		// Here getZalrotroController() creates a controller when there is none, so the field is
		// returned only if a subclass's override returns null.
		return gc != null ? gc.getZalrotroElementName() : zalrotroElementName;
	}

	public void setZalrotroElementName(String zalrotroElementName)
	{
		// The field is written before the controller so that the value survives even when no
		// controller is returned.
		this.zalrotroElementName = zalrotroElementName;
		ZalrotroController gc = getZalrotroController();
		if (gc != null)
			gc.setZalrotroElementName(zalrotroElementName);
	}

	public String getZalrotroElementNamespace()
	{
		ZalrotroController gc = getZalrotroController();
		return gc != null ? gc.getZalrotroElementNamespace() : zalrotroElementNamespace;
	}

	public void setZalrotroElementNamespace(String zalrotroElementNamespace)
	{
		this.zalrotroElementNamespace = zalrotroElementNamespace;
		ZalrotroController gc = getZalrotroController();
		if (gc != null)
			gc.setZalrotroElementNamespace(zalrotroElementNamespace);
	}

	public String getZalrotroElementDescription()
	{
		ZalrotroController gc = getZalrotroController();
		return gc != null ? gc.getZalrotroElementDescription() : zalrotroElementDescription;
	}

	public void setZalrotroElementDescription(String zalrotroElementDescription)
	{
		this.zalrotroElementDescription = zalrotroElementDescription;
		ZalrotroController gc = getZalrotroController();
		if (gc != null)
			gc.setZalrotroElementDescription(zalrotroElementDescription);
	}

	public String getZalrotroElementDefaultValue()
	{
		ZalrotroController gc = getZalrotroController();
		return gc != null ? gc.getZalrotroElementDefaultValue() : zalrotroElementDefaultValue;
	}

	public void setZalrotroElementDefaultValue(String zalrotroElementDefaultValue)
	{
		this.zalrotroElementDefaultValue = zalrotroElementDefaultValue;
		ZalrotroController gc = getZalrotroController();
		if (gc != null)
			gc.setZalrotroElementDefaultValue(zalrotroElementDefaultValue);
	}

	public String getZalrotroElementImmutableValue()
	{
		ZalrotroController gc = getZalrotroController();
		return gc != null ? gc.getZalrotroElementImmutableValue() : zalrotroElementImmutableValue;
	}

	public void setZalrotroElementImmutableValue(String zalrotroElementImmutableValue)
	{
		this.zalrotroElementImmutableValue = zalrotroElementImmutableValue;
		ZalrotroController gc = getZalrotroController();
		if (gc != null)
			gc.setZalrotroElementImmutableValue(zalrotroElementImmutableValue);
	}

	public String getZalrotroElementGuidance()
	{
		ZalrotroController gc = getZalrotroController();
		return gc != null ? gc.getZalrotroElementGuidance() : zalrotroElementGuidance;
	}

	public void setZalrotroElementGuidance(String zalrotroElementGuidance)
	{
		this.zalrotroElementGuidance = zalrotroElementGuidance;
		ZalrotroController gc = getZalrotroController();
		if (gc != null)
			gc.setZalrotroElementGuidance(zalrotroElementGuidance);
	}

	public String getZalrotroElementTRLabel()
	{
		ZalrotroController gc = getZalrotroController();
		return gc != null ? gc.getZalrotroElementTRLabel() : zalrotroElementTRLabel;
	}

	public void setZalrotroElementTRLabel(String zalrotroElementTRLabel)
	{
		this.zalrotroElementTRLabel = zalrotroElementTRLabel;
		ZalrotroController gc = getZalrotroController();
		if (gc != null)
			gc.setZalrotroElementTRLabel(zalrotroElementTRLabel);
	}

	public String getZalrotroElementValue()
	{
		ZalrotroController gc = getZalrotroController();
		// The value has no field of its own, so it reads as null and a set is dropped when no
		// controller is returned.
		return gc != null ? gc.getZalrotroElementValue() : null;
	}

	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		ZalrotroController gc = getZalrotroController();
		if (gc != null)
			gc.setZalrotroElementValue(zalrotroElementValue);
	}

	// ------ PDF and search: a section whose children are printed ------

	protected boolean sectionHasValue(Node node)
	{
		// Hidden nodes count as empty, so a section that is switched off never forces a PDF entry.
		if (node == null || !node.isVisible())
			return false;
		if (node instanceof ZalrotroPane)
			return ((ZalrotroPane)node).hasPDFValue();
		// Scroll and titled panes are unwrapped to their content, so a field inside them is still
		// found.
		if (node instanceof ScrollPane)
			return sectionHasValue(((ScrollPane)node).getContent());
		if (node instanceof TitledPane)
			return sectionHasValue(((TitledPane)node).getContent());
		if (node instanceof Pane)
		{
			for (Node child : ((Pane)node).getChildren())
			{
				if (sectionHasValue(child))
					return true;
			}
		}
		// A node that is none of these, such as a plain label, carries no value.
		return false;
	}

	public boolean hasPDFValue()
	{
		String val = getZalrotroElementValue();
		// Any value that is not null decides on its own: "" gives false and the children are not
		// looked at; only null falls through to the search of the children.
		if (val != null)
			return !val.isEmpty();
		for (Node child : getChildren())
		{
			if (sectionHasValue(child))
				return true;
		}
		return false;
	}

	/**
	 * searchText is expected in lower case.
	 */
	public boolean hasSearchText(String searchText)
	{
		// Both texts are lowered before contains, so a match ignores case only if searchText is
		// already lower case; searchText must not be null, because contains throws on null.
		String val = getZalrotroElementValue();
		if (val != null && val.toLowerCase().contains(searchText))
			return true;
		val = getZalrotroElementDescription();
		if (val != null && val.toLowerCase().contains(searchText))
			return true;
		return false;
	}

	public boolean doPDFOutput(boolean printblanks)
	{
		// With printblanks set, the box is printed even when nothing below it has a value.
		return printblanks || hasPDFValue();
	}

	public String getPDFValueImageRight()
	{
		return null;
	}

	public String getPDFValueImageLeft()
	{
		return null;
	}

	public String getPDFLabelLetter()
	{
		return null;
	}

	public String getPDFValueAlignment()
	{
		return null;
	}

	public String getPDFValue()
	{
		return getZalrotroElementValue();
	}

	public String getPDFLabel()
	{
		return getZalrotroElementDescription();
	}

	public List<Node> getPDFChildNodes()
	{
		return getChildren();
	}

	protected Double getFontSize(Node n)
	{
		// A managed ZalrotroPane's own size comes first; if it gives null, or the pane is
		// unmanaged, a pane falls through to its children.
		if (n.isManaged() && n instanceof ZalrotroPane)
		{
			Double res = ((ZalrotroPane)n).getPDFFontSize();
			if (res != null)
				return res;
		}
		if (n instanceof Pane)
		{
			// Depth first, the first size found wins: in a box holding an HBox with a label at 11
			// and then a label at 14, the result is 11.
			for (Node cn : ((Pane)n).getChildren())
			{
				Double res = getFontSize(cn);
				if (res != null)
					return res;
			}
		}
		else if (n instanceof TitledPane && ((TitledPane)n).getContent() != null)
		{
			return getFontSize(((TitledPane)n).getContent());
		}
		else if (n instanceof Labeled)
		{
			return ((Labeled)n).getFont().getSize();
		}
		return null;
	}

	public Double getPDFFontSize()
	{
		for (Node n : getChildren())
		{
			Double res = getFontSize(n);
			if (res != null)
				return res;
		}
		// Used when no child yields a size, for example an empty box or one that holds only
		// unmanaged panes with no labels.
		return 13.0;
	}

	public Double getPDFValueWidthRatio()
	{
		// A fixed share of the width for the value column; subclasses can override it.
		return 0.25;
	}

	public void validateInput() throws Exception
	{
		ZalrotroController gc = getZalrotroController();
		if (gc != null)
			gc.validateInput();
	}
}
