/*
 * Declares what each form element pane offers: its controller, six string properties (name,
 * namespace, description, default, immutable and current value) with getters and setters, a
 * search-text query, input validation and the getters the PDF output reads. The PDF font size and
 * width ratio are boxed Doubles, so either one can be null.
 */
package au.com.zalrotro.widget;

import java.util.List;

import javafx.scene.Node;

/**
 * Screen side of a form element: a node that hands out its controller and describes itself for
 * the PDF output and the search.
 */
public interface ZalrotroPane
{
	ZalrotroController getZalrotroController();

	String getZalrotroElementName();

	void setZalrotroElementName(String zalrotroElementName);

	String getZalrotroElementNamespace();

	void setZalrotroElementNamespace(String zalrotroElementNamespace);

	String getZalrotroElementDescription();

	void setZalrotroElementDescription(String zalrotroElementDescription);

	String getZalrotroElementDefaultValue();

	void setZalrotroElementDefaultValue(String zalrotroElementDefaultValue);

	String getZalrotroElementImmutableValue();

	void setZalrotroElementImmutableValue(String zalrotroElementImmutableValue);

	String getZalrotroElementValue();

	void setZalrotroElementValue(String zalrotroElementValue);

	boolean hasPDFValue();

	boolean hasSearchText(String searchText);

	boolean doPDFOutput(boolean printblanks);

	String getPDFValueImageRight();

	String getPDFValueImageLeft();

	String getPDFLabelLetter();

	String getPDFValueAlignment();

	String getPDFValue();

	String getPDFLabel();

	List<Node> getPDFChildNodes();

	Double getPDFFontSize();

	Double getPDFValueWidthRatio();

	/**
	 * The checked Exception in the signature means every caller must catch or rethrow whatever an
	 * implementation raises for bad input.
	 */
	void validateInput() throws Exception;
}
