package au.com.zalrotro.widget;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Controller side of a form element: it writes its value into a gx XML document, reads it back,
 * and carries the element's name, namespace and display texts.
 */
public interface ZalrotroController
{
	/**
	 * Prefix used for an element of the given namespace: "gx" for the Zalrotro namespace, "ns"
	 * for any other.
	 */
	static String getNSP(String namespace)
	{
		if (namespace == null || namespace.equals("http://www.zalrotro.com.au/"))
			return "gx";
		return "ns";
	}

	void initialize();

	void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception;

	void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception;

	void clearZalrotroXBRL();

	void disableZalrotroXBRL();

	void enableZalrotroXBRL();

	void setDisableZalrotroXBRL(boolean val);

	boolean getDisableZalrotroXBRL();

	String getZalrotroElementName();

	void setZalrotroElementName(String zalrotroElementName);

	String getZalrotroElementNamespace();

	void setZalrotroElementNamespace(String zalrotroElementNamespace);

	String getZalrotroElementValue();

	void setZalrotroElementValue(String zalrotroElementValue);

	String getZalrotroElementDefaultValue();

	void setZalrotroElementDefaultValue(String zalrotroElementDefaultValue);

	String getZalrotroElementImmutableValue();

	void setZalrotroElementImmutableValue(String zalrotroElementImmutableValue);

	String getZalrotroElementDescription();

	void setZalrotroElementDescription(String zalrotroElementDescription);

	String getZalrotroElementGuidance();

	void setZalrotroElementGuidance(String zalrotroElementGuidance);

	String getZalrotroElementTRLabel();

	void setZalrotroElementTRLabel(String zalrotroElementTRLabel);

	void validateInput() throws Exception;
}
