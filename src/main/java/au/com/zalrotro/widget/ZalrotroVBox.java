/*
 * A vertical box that acts as both its own controller and its own pane, grouping nested widgets
 * under a single XBRL element. Build, clear, disable, enable and validate each walk the node tree
 * the same way. Nested controllers and Zalrotro panes handle their own subtree, while ScrollPane
 * and TitledPane content and plain Pane children are descended into. Loading matches child XML
 * elements to controllers through a lookup map keyed by name and namespace. The map is built on
 * first lookup and reset by invalidateComponentsCache. The PDF helpers report whether any visible
 * descendant holds a value, and find a font size depth-first.
 */
package au.com.zalrotro.widget;

import java.util.HashMap;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ZalrotroVBox extends VBox implements ZalrotroController, ZalrotroPane
{
  private String zalrotroElementDescription;
  private String zalrotroElementGuidance;
  private String zalrotroElementTRLabel;
  private String zalrotroElementName;
  private String zalrotroElementNamespace;
  private String zalrotroElementDefaultValue;
  private String zalrotroElementImmutableValue;

	public ZalrotroVBox() throws Exception
	{
	}

	@Override
	public void initialize() {}
	
	@Override
  public ZalrotroController getZalrotroController()
  {
    return this;
  }

  public ZalrotroPane getZalrotroPane()
  {
    return this;
  }

	public Pane getPane()
	{
		return this;
	}

  /**
   * Gives 4 whatever the stage width is.
   */
  public int getMaxColumns(Number newStageWidth)
  {
    return 4;
  }

  /**
   * The ZalrotroController test must come before the Pane test: a nested ZalrotroVBox is also a Pane
   * and must build its own element rather than be walked as a plain container.
   */
  private void buildZalrotroXBRLSubComponent(Node component, Document resultDoc, Element resultElement) throws Exception
  {
    // Nodes matching none of these types, such as labels and plain controls, add nothing to the
    // document.
    if(component instanceof ZalrotroController)
    {
      ((ZalrotroController)component).buildZalrotroXBRL(resultDoc, resultElement);
    }
    else if(component instanceof ZalrotroPane)
    {
      ZalrotroController gc = ((ZalrotroPane)component).getZalrotroController();
      if (gc != null)
      {
        gc.buildZalrotroXBRL(resultDoc, resultElement);
      }
    }
    else if(component instanceof ScrollPane)
    {
      buildZalrotroXBRLSubScrollPane((ScrollPane)component, resultDoc, resultElement);
    }
    else if(component instanceof TitledPane)
    {
      buildZalrotroXBRLSubTitledPane((TitledPane)component, resultDoc, resultElement);
    }
    else if(component instanceof Pane)
    {
			buildZalrotroXBRLSub((Pane)component, resultDoc, resultElement);
    }
  }

	/**
	 * The content node goes through the same type dispatch as a pane child, so a ScrollPane
	 * wrapping a controller still reaches it.
	 */
	private void buildZalrotroXBRLSubScrollPane(ScrollPane scrollPane, Document resultDoc, Element resultElement) throws Exception
	{
    Node component = scrollPane.getContent();
		buildZalrotroXBRLSubComponent(component, resultDoc, resultElement);
	}

	protected void buildZalrotroXBRLSubTitledPane(TitledPane titledPane, Document resultDoc, Element resultElement) throws Exception
	{
    Node component = titledPane.getContent();
		buildZalrotroXBRLSubComponent(component, resultDoc, resultElement);
	}

	private void buildZalrotroXBRLSub(Pane pane, Document resultDoc, Element resultElement) throws Exception
	{
		for (Node component : pane.getChildren())
		{
			buildZalrotroXBRLSubComponent(component, resultDoc, resultElement);
		}
	}

  @Override
  public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception
  {
    // When both name and namespace are set, the box writes its own element, and its children go
    // inside that element. If getNSP returns p for the namespace and the name is Group, the
    // qualified name is p:Group. If either is missing, the box adds no element and its children
    // are written straight into resultElement.
    String namespace = getZalrotroElementNamespace();
    String name = getZalrotroElementName();
    if (name != null && namespace != null)
		{
      String nsp = ZalrotroController.getNSP(namespace);
      Element el =
        resultDoc.createElementNS(namespace, nsp+":"+name);

			// A null resultElement makes the new element the document's root, which only works
			// while the document has no root element yet.
			if (resultElement == null)
			{
				resultDoc.appendChild(el);
			}
			else
			{
				resultElement.appendChild(el);
			}

      buildZalrotroXBRLSub(getPane(), resultDoc, el);

		}
		else
		{
      buildZalrotroXBRLSub(getPane(), resultDoc, resultElement);
		}
  }

  @Override
  public String getZalrotroElementDescription()
  {
    return zalrotroElementDescription;
  }

  @Override
  public void setZalrotroElementDescription(String zalrotroElementDescription)
  {
    this.zalrotroElementDescription = zalrotroElementDescription;
  }

  @Override
  public String getZalrotroElementGuidance()
  {
    return zalrotroElementGuidance;
  }

  @Override
  public void setZalrotroElementGuidance(String zalrotroElementGuidance)
  {
    this.zalrotroElementGuidance = zalrotroElementGuidance;
  }

  @Override
  public String getZalrotroElementTRLabel()
  {
    return zalrotroElementTRLabel;
  }

  @Override
  public void setZalrotroElementTRLabel(String zalrotroElementTRLabel)
  {
    this.zalrotroElementTRLabel = zalrotroElementTRLabel;
  }

  @Override
  public String getZalrotroElementValue()
  {
    return null;
  }

  @Override
  public void setZalrotroElementValue(String unused)
  {
  }

  @Override
  public String getZalrotroElementName()
  {
    return zalrotroElementName;
  }

  @Override
  public void setZalrotroElementName(String zalrotroElementName)
  {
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
    this.zalrotroElementDefaultValue = zalrotroElementDefaultValue;
	}

	@Override
	public String getZalrotroElementImmutableValue()
	{
    return zalrotroElementImmutableValue;
	}

  @Override
  public void setZalrotroElementImmutableValue(String zalrotroElementImmutableValue)
  {
    this.zalrotroElementImmutableValue = zalrotroElementImmutableValue;
  }

	/**
	 * Maps the key name + "-" + namespace to a controller; null means not built yet. A later entry
	 * with the same key replaces an earlier one.
	 */
	HashMap gcs = null;

	/**
	 * Call after child widgets are added, removed or renamed, so the next lookup rebuilds the map
	 * from the current tree.
	 */
	protected void invalidateComponentsCache()
	{
		gcs = null;
	}

	private void buildGCHashComponent(Node component)
	{
    if (component instanceof ZalrotroController)
    {
			// A nested controller, such as another ZalrotroVBox, is indexed as a whole and not
			// descended into; it resolves its own children when it loads. A name Amount and
			// namespace urn:a give the key Amount-urn:a. A null name or namespace still makes a
			// key, through string concatenation.
			gcs.put(
					((ZalrotroController)component).getZalrotroElementName() + "-" +
						((ZalrotroController)component).getZalrotroElementNamespace(),
					component);
    }
    else if(component instanceof ZalrotroPane)
    {
      ZalrotroController gc = ((ZalrotroPane)component).getZalrotroController();
			// A branch without name or namespace wrote its children into this box's element, so
			// they are indexed here.
			if (gc instanceof ZalrotroBranchController && (gc.getZalrotroElementName() == null || gc.getZalrotroElementNamespace() == null))
			{
				if (((ZalrotroBranchController)gc).getPane() != null)
					buildGCHash(((ZalrotroBranchController)gc).getPane());
			}
			else if (gc != null)
			{
				gcs.put(
						gc.getZalrotroElementName() + "-" +
							gc.getZalrotroElementNamespace(),
						gc);
			}
    }
		else if(component instanceof ScrollPane)
		{
			buildGCHashScrollPane((ScrollPane)component);
		}
		else if(component instanceof TitledPane)
		{
			buildGCHashTitledPane((TitledPane)component);
		}
		else if(component instanceof Pane)
		{
			buildGCHash((Pane)component);
		}
	}

	private void buildGCHashScrollPane(ScrollPane scrollPane)
	{
		Node child = scrollPane.getContent();
		if(child != null)
			buildGCHashComponent(child);
	}

	private void buildGCHashTitledPane(TitledPane titledPane)
	{
		Node child = titledPane.getContent();
		if(child != null)
			buildGCHashComponent(child);
	}

	private void buildGCHash(Pane pane)
	{
		for (Node component : pane.getChildren())
		{
			buildGCHashComponent(component);
		}
	}

  /**
   * The parameter order is namespace then name, but the key is built name first, matching
   * buildGCHashComponent.
   */
  public ZalrotroController getZalrotroControllerByNameNS(String namespace, String name)
  {
    if(gcs == null)
    {
			gcs = new HashMap();
			buildGCHash(getPane());
    }
		return (ZalrotroController)gcs.get(name + "-" + namespace);
  }

	@Override
  public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
  {
		// Loading only happens when the element's namespace URI and local name equal this box's. A
		// box with no name or namespace therefore loads nothing, and a DOM built without namespace
		// awareness gives null for both and is skipped. Each child element is handed to the
		// controller with the same name and namespace. Child elements with no match are ignored.
		if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals(getZalrotroElementNamespace())
			&& loadElement.getLocalName() != null && loadElement.getLocalName().equals(getZalrotroElementName()))
    {
      NodeList nodeList = loadElement.getChildNodes();
      for (int i = 0; i < nodeList.getLength(); i++)
      {
        org.w3c.dom.Node node = nodeList.item(i);
        // Text, comment and whitespace nodes between elements are skipped.
        if (node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
        {
          Element el = (Element)node;
					ZalrotroController gc = getZalrotroControllerByNameNS(el.getNamespaceURI(), el.getLocalName());
					if(gc != null)
					{
						gc.loadZalrotroXBRL(loadDoc, el);
					}
        }
      }
    }
  }

	private void clearZalrotroXBRLSubComponent(Node component)
	{
    if(component instanceof ZalrotroController)
    {
      ((ZalrotroController)component).clearZalrotroXBRL();
    }
    else if(component instanceof ZalrotroPane)
    {
      ZalrotroController gc = ((ZalrotroPane)component).getZalrotroController();
      if (gc != null)
      {
        gc.clearZalrotroXBRL();
      }
    }
    else if(component instanceof ScrollPane)
    {
			clearZalrotroXBRLSubScrollPane((ScrollPane) component);
    }
    else if (component instanceof TitledPane)
    {
      clearZalrotroXBRLSubTitledPane((TitledPane) component);
    }
    else if (component instanceof Pane)
    {
			clearZalrotroXBRLSub((Pane) component);
    }
	}

	private void clearZalrotroXBRLSubScrollPane(ScrollPane scrollPane)
	{
    Node component = scrollPane.getContent();
		clearZalrotroXBRLSubComponent(component);
	}

	private void clearZalrotroXBRLSubTitledPane(TitledPane titledPane)
	{
    Node component = titledPane.getContent();
		clearZalrotroXBRLSubComponent(component);
	}

	private void clearZalrotroXBRLSub(Pane pane)
	{
		for (Node component : pane.getChildren())
		{
			clearZalrotroXBRLSubComponent(component);
		}
	}

  @Override
  public void clearZalrotroXBRL()
  {
		// Only the box's direct children are walked; a nested controller clears its own subtree.
		for (Node component : getChildren())
    {
			clearZalrotroXBRLSubComponent(component);
    }
  }

  private void disableZalrotroXBRLSubComponent(Node component)
  {
    if(component instanceof ZalrotroController)
    {
      ((ZalrotroController)component).disableZalrotroXBRL();
    }
    else if(component instanceof ZalrotroPane)
    {
      ZalrotroController gc = ((ZalrotroPane)component).getZalrotroController();
      if (gc != null)
      {
        gc.disableZalrotroXBRL();
      }
    }
    else if(component instanceof ScrollPane)
    {
      disableZalrotroXBRLSubScrollPane((ScrollPane) component);
    }
    else if (component instanceof TitledPane)
    {
      disableZalrotroXBRLSubTitledPane((TitledPane) component);
    }
    else if (component instanceof Pane)
    {
      disableZalrotroXBRLSub((Pane) component);
    }
  }

  private void disableZalrotroXBRLSubScrollPane(ScrollPane scrollPane)
  {
    Node component = scrollPane.getContent();
    disableZalrotroXBRLSubComponent(component);
  }

  private void disableZalrotroXBRLSubTitledPane(TitledPane titledPane)
  {
    Node component = titledPane.getContent();
    disableZalrotroXBRLSubComponent(component);
  }

  private void disableZalrotroXBRLSub(Pane pane)
  {
    for (Node component : pane.getChildren())
    {
      disableZalrotroXBRLSubComponent(component);
    }
  }

	/**
	 * Records only the last enable or disable call on this box; each child keeps its own state,
	 * which is pushed to it by those calls.
	 */
	protected boolean isDisabled = false;

	@Override
	public boolean getDisableZalrotroXBRL()
	{
		return isDisabled;
	}

	@Override
	public void setDisableZalrotroXBRL(boolean val)
	{
		// true routes to disableZalrotroXBRL and false to enableZalrotroXBRL, so the flag and
		// every reachable child change together.
		if(val)
			disableZalrotroXBRL();
		else
			enableZalrotroXBRL();
	}

  @Override
  public void disableZalrotroXBRL()
  {
		// The flag is set before the children are visited.
		isDisabled = true;
    for (Node component : getChildren())
    {
      disableZalrotroXBRLSubComponent(component);
    }
  }

  private void enableZalrotroXBRLSubComponent(Node component)
  {
    if(component instanceof ZalrotroController)
    {
      ((ZalrotroController)component).enableZalrotroXBRL();
    }
    else if(component instanceof ZalrotroPane)
    {
      ZalrotroController gc = ((ZalrotroPane)component).getZalrotroController();
      if (gc != null)
      {
        gc.enableZalrotroXBRL();
      }
    }
    else if(component instanceof ScrollPane)
    {
			enableZalrotroXBRLSubScrollPane((ScrollPane) component);
    }
    else if (component instanceof TitledPane)
    {
      enableZalrotroXBRLSubTitledPane((TitledPane) component);
    }
    else if (component instanceof Pane)
    {
			enableZalrotroXBRLSub((Pane) component);
    }
  }

	private void enableZalrotroXBRLSubScrollPane(ScrollPane scrollPane)
	{
    Node component = scrollPane.getContent();
		enableZalrotroXBRLSubComponent(component);
	}

	private void enableZalrotroXBRLSubTitledPane(TitledPane titledPane)
	{
    Node component = titledPane.getContent();
		enableZalrotroXBRLSubComponent(component);
	}

	private void enableZalrotroXBRLSub(Pane pane)
	{
		for (Node component : pane.getChildren())
		{
			enableZalrotroXBRLSubComponent(component);
		}
	}

  @Override
  public void enableZalrotroXBRL()
  {
		isDisabled = false;
		for (Node component : getChildren())
    {
			enableZalrotroXBRLSubComponent(component);
    }
  }

	/**
	 * Unlike FlowPane and Pane, ScrollPane and TitledPane return their content's answer directly.
	 * FlowPane and other Pane types both stop at the first child that has a value. Unlisted node
	 * types, such as plain controls, give false.
	 */
	private boolean buildPDFSectionHasValue(Node node)
	{
		if(!node.isVisible())			// skip not-visible
			return false;

		// Zalrotro panes are asked first and not descended into. Labels inside them never reach the
		// Label test below.
		if(node instanceof ZalrotroPane)
		{
			ZalrotroPane gp = (ZalrotroPane)node;
			return gp.hasPDFValue();
		}

		if(node instanceof Label)  // skip text elements
			return false;

		if(node instanceof ScrollPane)
		{
			ScrollPane gp = (ScrollPane)node;
			final Node contentNode = gp.getContent();
			return buildPDFSectionHasValue(contentNode);
		}

		if(node instanceof TitledPane)
		{
			TitledPane gp = (TitledPane)node;
			final Node contentNode = gp.getContent();
			return buildPDFSectionHasValue(contentNode);
		}

		if(node instanceof FlowPane)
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
    // A null value makes the children decide. A non-empty value gives true, and an empty string
    // gives false without any scan. Because getZalrotroElementValue is null in this class, the
    // scan decides unless a subclass overrides it. For example, children that are a Label and a
    // Zalrotro pane reporting true give true.
    final String val = getZalrotroElementValue();
    if(val == null)
    {
      for (Node childNode : getChildren())
      {
        if (buildPDFSectionHasValue(childNode))
          return true;
      }
    }
    else if(val!= null && !val.isEmpty())
    {
      return true;
    }
		return false;
	}

	@Override
	public boolean hasSearchText(String searchText)
	{
		// Only value and description are searched, and only they are lowercased, so searchText
		// must already be lower case for a case-insensitive match.
		String val = getZalrotroElementValue();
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
		// With printblanks set the box is always printed; otherwise only when hasPDFValue is true.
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
		return null;
	}

	@Override
	public String getPDFLabel()
	{
		return null;
	}

	@Override
	public List<Node> getPDFChildNodes()
	{
		// Returns the box's own child list, not a copy.
		return getChildren();
	}

	/**
	 * Depth-first; the first size found wins. A ZalrotroPane is only asked while it is managed. A
	 * null from it, or an unmanaged pane, falls through to the container and label checks below.
	 */
	protected Double getFontSize(Node n)
	{
    if(n.isManaged() && n instanceof ZalrotroPane)
    {
      Double subres = ((ZalrotroPane) n).getPDFFontSize();
      if (subres != null)
        return subres;
    }

    // A ScrollPane is neither Pane, TitledPane nor Labeled, so its content is not searched here.
    if (n instanceof Pane)
		{
			for (Node cn : ((Pane)n).getChildren())
			{
				Double subres = getFontSize(cn);
				if(subres != null)
					return subres;
			}
		}
		else if(n instanceof TitledPane)
		{
			Double subres =getFontSize(((TitledPane)n).getContent());
			if(subres != null)
				return subres;
		}
		else if(n instanceof Labeled)
		{
			// getSize returns a primitive double that is boxed here, so this value is never null
			// and the first Labeled reached always decides.
			Double subres = ((Labeled)n).getFont().getSize();
			if(subres != null)
				return subres;
		}
		return null;
	}

	@Override
	public Double getPDFFontSize()
	{
		for (Node n : getChildren())
		{
			Double res = getFontSize(n);
			if(res != null)
				return res;
		}
		// Used only when no child yields a size, for example when the box has no children.
		return 13.0;
	}

  @Override
  public Double getPDFValueWidthRatio()
  {
    return 0.25;
  }

  /**
   * The ZalrotroController test comes first, so a nested ZalrotroVBox validates its whole subtree
   * itself. The first exception stops the walk and reaches the caller.
   */
  protected void validateSubComponent(Node component) throws Exception
  {
    if(component instanceof ZalrotroController)
    {
      ((ZalrotroController)component).validateInput();
    }
    else if(component instanceof ZalrotroPane)
    {
      ZalrotroPane gp = (ZalrotroPane)component;
      gp.validateInput();
    }
    else if(component instanceof ScrollPane)
    {
      validateSubScrollPane((ScrollPane) component);
    }
    else if (component instanceof TitledPane)
    {
      validateSubTitledPane((TitledPane) component);
    }
    else if (component instanceof Pane)
    {
      validateSub((Pane) component);
    }
  }

  protected void validateSubScrollPane(ScrollPane scrollPane) throws Exception
  {
    Node component = scrollPane.getContent();
    validateSubComponent(component);
  }

  protected void validateSubTitledPane(TitledPane titledPane) throws Exception
  {
    Node component = titledPane.getContent();
    validateSubComponent(component);
  }

  protected void validateSub(Pane pane) throws Exception
  {
    // A null pane is ignored and counts as valid.
    if(pane != null)
    {
      for (Node component : pane.getChildren())
      {
        validateSubComponent(component);
      }
    }
  }
  @Override
  public void validateInput() throws Exception
  {
    // getPane returns this box, so validation starts from its own children.
    final Pane thispane = getPane();
    if(thispane != null)
      validateSub(thispane);
  }
}
