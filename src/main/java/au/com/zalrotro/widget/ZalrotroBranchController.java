/*
 * Implements a form node that holds no value of its own and spreads each operation across the
 * JavaFX nodes under its injected pane: writing XBRL into a DOM, reading it back, clearing,
 * disabling or enabling, validating, and expanding titled panes. Each operation is a small set of
 * mutually recursive methods. They unwrap ScrollPane and TitledPane content, walk Pane children,
 * and stop at the first ZalrotroController or ZalrotroPane on each path, handing the call to that
 * controller. Loading relies on a name-and-namespace map of descendant controllers, built on first
 * lookup and kept until invalidateComponentsCache clears it. Writing nests a new element only when
 * this controller has both a name and a namespace.
 */
package au.com.zalrotro.widget;

import java.util.HashMap;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Controller for a branch node in the form: it has no value of its own, and each operation walks
 * the JavaFX nodes under its pane and hands off to the Zalrotro controllers it finds there.
 */
public class ZalrotroBranchController implements ZalrotroController
{
	/**
	 * Injected by the FXML loader, and every walk starts from its children. Clearing, validating
	 * and XBRL writing tolerate a null pane. Disable, enable, expandTitlePanes and the lookup map
	 * read its children directly, so they need it set.
	 */
	@FXML protected Pane pane;
	
	public ZalrotroBranchController() {}

	/**
	 * Nothing to prepare here: the pane arrives by injection and the lookup map is built lazily.
	 */
	@Override
	public void initialize()
	{
	}

	public Pane getPane()
	{
		return pane;
	}
	
	/**
	 * Branches are tested in order, so a node that is a ZalrotroController is always handled as one,
	 * even if it is also a pane. Nodes of any other type, and null content, are skipped.
	 */
	protected void buildZalrotroXBRLSubComponent( Node component, Document resultDoc, Element resultElement ) throws Exception
	{
		if( component instanceof ZalrotroController )
			((ZalrotroController)component).buildZalrotroXBRL( resultDoc, resultElement );
		else if( component instanceof ZalrotroPane )
		{
			// A pane whose controller is null contributes nothing, and its children are not walked
			// either.
			ZalrotroController gc = ((ZalrotroPane)component).getZalrotroController();
			if( gc != null )
				gc.buildZalrotroXBRL( resultDoc, resultElement );
		}
		else if( component instanceof ScrollPane ) ///TODO: Tabs, Custom Components?
		{
			// ScrollPane and TitledPane are Controls, not Panes, so their single content node has
			// to be unwrapped in its own branch; the final Pane branch would never see them.
			buildZalrotroXBRLSubScrollPane( (ScrollPane)component, resultDoc, resultElement );
		}
		else if( component instanceof TitledPane )
		{
			buildZalrotroXBRLSubTitledPane( (TitledPane)component, resultDoc, resultElement );
		}
		else if( component instanceof Pane )
			buildZalrotroXBRLSub( (Pane)component, resultDoc, resultElement );
	}

	protected void buildZalrotroXBRLSubScrollPane( ScrollPane scrollPane, Document resultDoc, Element resultElement ) throws Exception
	{
		Node component = scrollPane.getContent();
		buildZalrotroXBRLSubComponent( component, resultDoc, resultElement );
	}

	protected void buildZalrotroXBRLSubTitledPane( TitledPane titledPane, Document resultDoc, Element resultElement ) throws Exception
	{
		Node component = titledPane.getContent();
		buildZalrotroXBRLSubComponent( component, resultDoc, resultElement );
	}

	protected void buildZalrotroXBRLSub( Pane pane, Document resultDoc, Element resultElement ) throws Exception
	{
		if( pane != null )
		{
			for( Node component : pane.getChildren() )
			{
				buildZalrotroXBRLSubComponent( component, resultDoc, resultElement );
			}
		}
	}

	@Override
	public void buildZalrotroXBRL( Document resultDoc, Element resultElement ) throws Exception
	{
		String namespace = getZalrotroElementNamespace();
		String name = getZalrotroElementName();
		// With both name and namespace set, this branch wraps its descendants in its own element.
		// With either one missing it is transparent, and its descendants are written straight into
		// resultElement.
		if( name != null && namespace != null )
		{
			// The qualified name is prefix:name, using the prefix getNSP returns for the
			// namespace; for example, name A with prefix p gives "p:A".
			String nsp = ZalrotroController.getNSP(namespace);
			Element el = resultDoc.createElementNS( namespace, nsp + ":" + name );

			// A null parent appends the new element to the document itself, as its root.
			if( resultElement == null )
				resultDoc.appendChild( el );
			else
				resultElement.appendChild( el );

			Pane thispane = getPane();
			// When the pane carries the same name and namespace, its children are walked directly
			// under el. Passing the pane to buildZalrotroXBRLSubComponent would instead hand it to
			// the pane's controller, which would start its own element for the same name.
			if( thispane instanceof ZalrotroPane )
			{
				String paneName = ((ZalrotroPane)thispane).getZalrotroElementName();
				String paneNamespace = ((ZalrotroPane)thispane).getZalrotroElementNamespace();
				if( paneName != null && paneName.equals( name ) && paneNamespace != null && paneNamespace.equals( namespace ) )
				{
					buildZalrotroXBRLSub( thispane, resultDoc, el );
				}
				else
				{
					// A pane with a different or missing name is passed on as one child component,
					// so whatever controller it resolves to writes beneath el.
					buildZalrotroXBRLSubComponent( thispane, resultDoc, el );
				}
			}
			else
				buildZalrotroXBRLSub( thispane, resultDoc, el );
		}
		else
			buildZalrotroXBRLSub( getPane(), resultDoc, resultElement );
	}

	private String zalrotroElementDescription;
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
	private String zalrotroElementGuidance;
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
	private String zalrotroElementTRLabel;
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
	/**
	 * Always null, and the paired setter discards its argument.
	 */
	@Override
	public String getZalrotroElementValue()
	{
		return null;
	}
	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
	}
	private String zalrotroElementName;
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
	private String zalrotroElementNamespace;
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
	private String zalrotroElementDefaultValue;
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
	private String zalrotroElementImmutableValue;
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
	 * Lookup cache from "name-namespace" to controller, null until the first lookup. It is not
	 * refreshed when nodes are added or removed, so invalidateComponentsCache must be called after
	 * the tree changes.
	 */
	HashMap gcs = null;
	protected void invalidateComponentsCache()
	{
		gcs = null;
	}

	protected void buildGCHashComponent( Node component )
	{
		if( component instanceof ZalrotroController )
		{
			// For a controller node the node itself is stored; for a ZalrotroPane its controller is
			// stored, unless it is a branch without name or namespace, whose children are indexed
			// here instead. If two controllers share a key, the one visited later in child order
			// replaces the earlier one.
			gcs.put( ((ZalrotroController)component).getZalrotroElementName() + "-" + ((ZalrotroController)component).getZalrotroElementNamespace(), component );
		}
		else if( component instanceof ZalrotroPane )
		{
			ZalrotroController gc = ((ZalrotroPane)component).getZalrotroController();
			// A branch lacking a name or namespace writes no element of its own, so its
			// descendants are indexed in this map as if they were direct children. A load of this
			// element can then find them.
			if( gc instanceof ZalrotroBranchController && ( gc.getZalrotroElementName() == null || gc.getZalrotroElementNamespace() == null ) )
			{
				if( ((ZalrotroBranchController)gc).getPane() != null )
					buildGCHash( ((ZalrotroBranchController)gc).getPane() );
			}
			else if( gc != null )
				gcs.put( gc.getZalrotroElementName() + "-" + gc.getZalrotroElementNamespace(), gc );
		}
		else if( component instanceof ScrollPane )
		{
			buildGCHashScrollPane( (ScrollPane)component );
		}
		else if( component instanceof TitledPane )
		{
			buildGCHashTitledPane( (TitledPane)component );
		}
		else if( component instanceof Pane )
		{
			buildGCHash( (Pane)component );
		}
	}
	protected void buildGCHashScrollPane( ScrollPane scrollPane )
	{
		Node child = scrollPane.getContent();
		if( child != null )
		{
			buildGCHashComponent( child );
		}
	}
	protected void buildGCHashTitledPane( TitledPane titledPane )
	{
		Node child = titledPane.getContent();
		if( child != null )
		{
			buildGCHashComponent( child );
		}
	}
	protected void buildGCHash( Pane pane )
	{
		for( Node component : pane.getChildren() )
		{
			buildGCHashComponent( component );
		}
	}

	/**
	 * The parameter order is namespace, then name, while the key puts the name first. A null part
	 * becomes the text "null" on both the stored side and the looked-up side, so the same null
	 * pair still matches. Example: name A with namespace N looks up "A-N".
	 */
	public ZalrotroController getZalrotroControllerByNameNS( String namespace, String name )
	{
		if( gcs == null )
		{
			gcs = new HashMap();
			buildGCHash( getPane() );
		}
		return (ZalrotroController)gcs.get( name + "-" + namespace );
	}

	@Override
	public void loadZalrotroXBRL( Document loadDoc, Element loadElement ) throws Exception
	{
		// Acts only when the element's namespace URI and local name equal this controller's. An
		// unnamed branch never matches, so it loads nothing, as does any mismatch.
		if( loadDoc != null && loadElement != null && loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals( getZalrotroElementNamespace() ) && loadElement.getLocalName() != null && loadElement.getLocalName().equals( getZalrotroElementName() ) )
		{
			NodeList nodeList = loadElement.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++)
			{
				org.w3c.dom.Node node = nodeList.item(i);

				// Text, comment and other non-element children are skipped, and element children
				// with no matching descendant controller are ignored.
				if( node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE )
				{
					Element el = (Element)node;
					// The first call builds the lookup map, so the map reflects the tree as it
					// stood at that moment.
					ZalrotroController gc = getZalrotroControllerByNameNS( el.getNamespaceURI(), el.getLocalName() );
					if( gc != null )
						gc.loadZalrotroXBRL( loadDoc, el );
				}
			}
		}
	}

	/**
	 * Same dispatch order as the XBRL walk; the call stops at the first controller on each path
	 * and does not walk further below it.
	 */
	protected void clearZalrotroXBRLSubComponent( Node component )
	{
		if( component instanceof ZalrotroController )
			((ZalrotroController)component).clearZalrotroXBRL();
		else if( component instanceof ZalrotroPane )
		{
			ZalrotroController gc = ((ZalrotroPane)component).getZalrotroController();
			if( gc != null )
				gc.clearZalrotroXBRL();
		}
		else if( component instanceof ScrollPane )
		{
			clearZalrotroXBRLSubScrollPane( (ScrollPane)component );
		}
		else if( component instanceof TitledPane )
		{
			clearZalrotroXBRLSubTitledPane( (TitledPane)component );
		}
		else if( component instanceof Pane )
			clearZalrotroXBRLSub( (Pane)component );
	}

	private void clearZalrotroXBRLSubScrollPane( ScrollPane scrollPane )
	{
		Node component = scrollPane.getContent();
		clearZalrotroXBRLSubComponent( component );
	}

	private void clearZalrotroXBRLSubTitledPane( TitledPane titledPane )
	{
		Node component = titledPane.getContent();
		clearZalrotroXBRLSubComponent( component );
	}

	private void clearZalrotroXBRLSub( Pane pane )
	{
		for( Node component : pane.getChildren() )
		{
			clearZalrotroXBRLSubComponent( component );
		}
	}
	@Override
	public void clearZalrotroXBRL()
	{
		Pane apane = getPane();
		if( apane != null )
			for( Node component : apane.getChildren() )
			{
				clearZalrotroXBRLSubComponent( component );
			}
	}

	protected void disableZalrotroXBRLSubComponent( Node component )
	{
		if( component instanceof ZalrotroController )
			((ZalrotroController)component).disableZalrotroXBRL();
		else if( component instanceof ZalrotroPane )
		{
			ZalrotroController gc = ((ZalrotroPane)component).getZalrotroController();
			if( gc != null )
				gc.disableZalrotroXBRL();
		}
		else if( component instanceof ScrollPane )
		{
			disableZalrotroXBRLSubScrollPane( (ScrollPane)component );
		}
		else if( component instanceof TitledPane )
		{
			disableZalrotroXBRLSubTitledPane( (TitledPane)component );
		}
		else if( component instanceof Pane )
			disableZalrotroXBRLSub( (Pane)component );
	}

	private void disableZalrotroXBRLSubScrollPane( ScrollPane scrollPane )
	{
		Node component = scrollPane.getContent();
		disableZalrotroXBRLSubComponent( component );
	}

	private void disableZalrotroXBRLSubTitledPane( TitledPane titledPane )
	{
		Node component = titledPane.getContent();
		disableZalrotroXBRLSubComponent( component );
	}

	private void disableZalrotroXBRLSub( Pane pane )
	{
		for( Node component : pane.getChildren() )
		{
			disableZalrotroXBRLSubComponent( component );
		}
	}

	/**
	 * Reported by getDisableZalrotroXBRL and set before the children are walked; none of the walks
	 * read it.
	 */
	protected boolean isDisabled = false;

	@Override
	public boolean getDisableZalrotroXBRL()
	{
		return isDisabled;
	}
	@Override
	public void setDisableZalrotroXBRL( boolean val )
	{
		if( val )
			disableZalrotroXBRL();
		else
			enableZalrotroXBRL();
	}
	@Override
	public void disableZalrotroXBRL()
	{
		isDisabled = true;
		Pane apane = getPane();
		for( Node component : apane.getChildren() )
		{
			disableZalrotroXBRLSubComponent( component );
		}
	}

	protected void enableZalrotroXBRLSubComponent( Node component )
	{
		if( component instanceof ZalrotroController )
			((ZalrotroController)component).enableZalrotroXBRL();
		else if( component instanceof ZalrotroPane )
		{
			ZalrotroController gc = ((ZalrotroPane)component).getZalrotroController();
			if( gc != null )
				gc.enableZalrotroXBRL();
		}
		else if( component instanceof ScrollPane )
		{
			enableZalrotroXBRLSubScrollPane( (ScrollPane)component );
		}
		else if( component instanceof TitledPane )
		{
			enableZalrotroXBRLSubTitledPane( (TitledPane)component );
		}
		else if( component instanceof Pane )
			enableZalrotroXBRLSub( (Pane)component );
	}

	private void enableZalrotroXBRLSubScrollPane( ScrollPane scrollPane )
	{
		Node component = scrollPane.getContent();
		enableZalrotroXBRLSubComponent( component );
	}

	private void enableZalrotroXBRLSubTitledPane( TitledPane titledPane )
	{
		Node component = titledPane.getContent();
		enableZalrotroXBRLSubComponent( component );
	}

	private void enableZalrotroXBRLSub( Pane pane )
	{
		for( Node component : pane.getChildren() )
		{
			enableZalrotroXBRLSubComponent( component );
		}
	}
	@Override
	public void enableZalrotroXBRL()
	{
		isDisabled = false;
		Pane apane = getPane();
		for( Node component : apane.getChildren() )
		{
			enableZalrotroXBRLSubComponent( component );
		}
	}

	/**
	 * Returns true as soon as any descendant ZalrotroPane reports a PDF value. Labels, null and
	 * other node types count as empty.
	 */
	private boolean sectionHasValue( Node node )
	{
		if( node instanceof Label )
			return false; ///TODO: Does this depend on the internal structure
		else if( node instanceof ZalrotroPane )
		{
			ZalrotroPane gp = (ZalrotroPane)node;
			return gp.hasPDFValue();
		}
		else if( node instanceof FlowPane )
		{
			FlowPane fp = (FlowPane)node;
			for( Node childNode : fp.getChildren() )
			{
				if( sectionHasValue( childNode ) )
					return true;
			}
		}
		else if( node instanceof TitledPane )
		{
			Node childNode = ((TitledPane)node).getContent();
			if( sectionHasValue( childNode ) )
				return true;
		}
		else if( node instanceof ScrollPane )
		{
			Node childNode = ((ScrollPane)node).getContent();
			if( sectionHasValue( childNode ) )
				return true;
		}
		else if( node instanceof Pane )
		{
			Pane p = (Pane)node;
			for( Node childNode : p.getChildren() )
			{
				if( sectionHasValue( childNode ) )
					return true;
			}
		}
		return false;
	}

	protected void expandTitlePanesSubComponent( Node component )
	{
		if( component instanceof ScrollPane )
		{
			expandTitlePanesSubScrollPane( (ScrollPane)component );
		}
		else if( component instanceof TitledPane )
		{
			expandTitlePanesSubTitledPane( (TitledPane)component );
		}
		else if( component instanceof Pane )
			expandTitlePanesSub( (Pane)component );
	}

	private void expandTitlePanesSubScrollPane( ScrollPane scrollPane )
	{
		Node component = scrollPane.getContent();
		expandTitlePanesSubComponent( component );
	}

	private void expandTitlePanesSubTitledPane( TitledPane titledPane )
	{
		Node component = titledPane.getContent();
		// Only expands. A titled pane whose content has no value keeps its current state, and
		// nested titled panes are still visited after this one.
		if( sectionHasValue( component ) )
			titledPane.setExpanded( true );
		expandTitlePanesSubComponent( component );
	}

	private void expandTitlePanesSub( Pane pane )
	{
		for( Node component : pane.getChildren() )
		{
			expandTitlePanesSubComponent( component );
		}
	}
	/**
	 * No controller is called here; only ScrollPane content, TitledPane content and Pane children
	 * are followed.
	 */
	public void expandTitlePanes()
	{
		Pane apane = getPane();
		for( Node component : apane.getChildren() )
		{
			expandTitlePanesSubComponent( component );
		}
	}

	/**
	 * The first exception thrown by any component propagates out, so siblings after it are not
	 * validated. A ZalrotroPane is asked to validate itself rather than through its controller.
	 */
	protected void validateSubComponent( Node component ) throws Exception
	{
		if( component instanceof ZalrotroController )
			((ZalrotroController)component).validateInput();
		else if( component instanceof ZalrotroPane )
		{
			((ZalrotroPane)component).validateInput();
		}
		else if( component instanceof ScrollPane )
		{
			validateSubScrollPane( (ScrollPane)component );
		}
		else if( component instanceof TitledPane )
		{
			validateSubTitledPane( (TitledPane)component );
		}
		else if( component instanceof Pane )
			validateSub( (Pane)component );
	}
	protected void validateSubScrollPane( ScrollPane scrollPane ) throws Exception
	{
		Node component = scrollPane.getContent();
		validateSubComponent( component );
	}
	protected void validateSubTitledPane( TitledPane titledPane ) throws Exception
	{
		Node component = titledPane.getContent();
		validateSubComponent( component );
	}
	protected void validateSub( Pane pane ) throws Exception
	{		
		if( pane != null )
		{
			for( Node component : pane.getChildren() )
			{
				validateSubComponent( component );
			}
		}
	}
	@Override
	public void validateInput() throws Exception
	{
		Pane thispane = getPane();
		if( thispane != null )
			validateSub( thispane );
	}
}
