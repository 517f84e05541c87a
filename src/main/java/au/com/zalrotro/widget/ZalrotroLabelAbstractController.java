/*
 * Holds the element's name, namespace and display texts for a view-backed control, and leaves the
 * value itself to the subclass through the abstract getter and setter. buildZalrotroXBRL and
 * loadZalrotroXBRL read and write that value as one element whose prefix comes from getNSP. The
 * view has to be loaded first so that the label is injected, and the description setter and
 * getFontSize check for that.
 */
package au.com.zalrotro.widget;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the controllers that a vertical label control loads its view into. The view injects
 * the description label; the subclass holds the input control and the value.
 */
public abstract class ZalrotroLabelAbstractController implements ZalrotroController
{
	/**
	 * Stays null until the view loader injects it, so getFontSize and
	 * setZalrotroElementDescription test it before use.
	 */
	@FXML protected Label zalrotroLabel;

	/**
	 * The combo controller overrides the enable methods to act on its combo, and then this flag is
	 * not consulted.
	 */
	protected boolean isDisabled = false;

	protected String zalrotroElementName;
	protected String zalrotroElementNamespace;
	protected String zalrotroElementDefaultValue;
	protected String zalrotroElementImmutableValue;
	protected String zalrotroElementDescription;
	protected String zalrotroElementGuidance;
	protected String zalrotroElementTRLabel;

	public void initialize()
	{
	}

	public abstract String getZalrotroElementValue();

	public abstract void setZalrotroElementValue(String zalrotroElementValue);

	/**
	 * Writes gx:name holding the value. A controller without a name writes nothing.
	 */
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception
	{
		String name = getZalrotroElementName();
		if (name == null)
			return;
		// The namespace getter never returns null, so the prefix is "gx" unless another namespace
		// was set. Example: name "Amount" with no namespace gives gx:Amount in the Zalrotro
		// namespace.
		String nsp = ZalrotroController.getNSP(getZalrotroElementNamespace());
		Element element = resultDoc.createElementNS(getZalrotroElementNamespace(), nsp + ":" + name);
		// Under the DOM, a null value leaves the element with no text child.
		element.setTextContent(getZalrotroElementValue());
		// A null parent makes this element the document root, which only works while the document
		// has no root yet.
		if (resultElement == null)
			resultDoc.appendChild(element);
		else
			resultElement.appendChild(element);
	}

	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
	{
		// Elements built without namespace awareness have a null URI and local name, so they never
		// match here. Any non-matching element leaves the value unchanged.
		if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals(getZalrotroElementNamespace())
			&& loadElement.getLocalName() != null && loadElement.getLocalName().equals(getZalrotroElementName()))
		{
			// getTextContent joins the text of all descendants, not just the direct text node.
			setZalrotroElementValue(loadElement.getTextContent());
		}
	}

	public void clearZalrotroXBRL()
	{
		// What null means is up to the subclass setter.
		setZalrotroElementValue(null);
	}

	public void setDisableZalrotroXBRL(boolean val)
	{
		if (val)
			disableZalrotroXBRL();
		else
			enableZalrotroXBRL();
	}

	public boolean getDisableZalrotroXBRL()
	{
		return isDisabled;
	}

	public void disableZalrotroXBRL()
	{
		isDisabled = true;
	}

	public void enableZalrotroXBRL()
	{
		isDisabled = false;
	}

	public void validateInput() throws Exception
	{
	}

	public Double getFontSize()
	{
		// Null before injection; the vertical pane then falls back to its own font size.
		if (zalrotroLabel == null)
			return null;
		return zalrotroLabel.getFont().getSize();
	}

	/**
	 * The label stands above the value, so the value has the full width.
	 */
	public Double getPDFValueWidthRatio()
	{
		return 1.0;
	}

	public String getZalrotroElementName()
	{
		return zalrotroElementName;
	}

	public void setZalrotroElementName(String zalrotroElementName)
	{
		this.zalrotroElementName = zalrotroElementName;
	}

	/**
	 * An unset namespace is the gx namespace, the one whose prefix getNSP gives it.
	 */
	public String getZalrotroElementNamespace()
	{
		return zalrotroElementNamespace == null ? "http://www.zalrotro.com.au/" : zalrotroElementNamespace;
	}

	public void setZalrotroElementNamespace(String zalrotroElementNamespace)
	{
		this.zalrotroElementNamespace = zalrotroElementNamespace;
	}

	public String getZalrotroElementDefaultValue()
	{
		return zalrotroElementDefaultValue;
	}

	public void setZalrotroElementDefaultValue(String zalrotroElementDefaultValue)
	{
		this.zalrotroElementDefaultValue = zalrotroElementDefaultValue;
	}

	public String getZalrotroElementImmutableValue()
	{
		return zalrotroElementImmutableValue;
	}

	/**
	 * The value is shown first and then locked; null unlocks it.
	 */
	public void setZalrotroElementImmutableValue(String zalrotroElementImmutableValue)
	{
		// Clearing the field first stops a setter that refuses changes while an immutable value is
		// held from blocking this write.
		this.zalrotroElementImmutableValue = null;
		setZalrotroElementValue(zalrotroElementImmutableValue);
		// The value is locked only after the write, so later sets through the guarded setter are
		// ignored.
		this.zalrotroElementImmutableValue = zalrotroElementImmutableValue;
	}

	public String getZalrotroElementDescription()
	{
		return zalrotroElementDescription;
	}

	public void setZalrotroElementDescription(String zalrotroElementDescription)
	{
		this.zalrotroElementDescription = zalrotroElementDescription;
		if (zalrotroLabel != null)
			zalrotroLabel.setText(zalrotroElementDescription == null ? null : zalrotroElementDescription.replace("\\n", "\n"));
	}

	public String getZalrotroElementGuidance()
	{
		return zalrotroElementGuidance;
	}

	public void setZalrotroElementGuidance(String zalrotroElementGuidance)
	{
		this.zalrotroElementGuidance = zalrotroElementGuidance;
	}

	public String getZalrotroElementTRLabel()
	{
		return zalrotroElementTRLabel;
	}

	public void setZalrotroElementTRLabel(String zalrotroElementTRLabel)
	{
		this.zalrotroElementTRLabel = zalrotroElementTRLabel;
	}
}
