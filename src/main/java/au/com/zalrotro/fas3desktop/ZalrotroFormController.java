/*
 * Base controller for a JavaFX form pane that can export the pane to PDF and search its text.
 * pdfCurrentPage sets up a twelve-column page on a wrapper from sceneController, draws the heading
 * and hands the node tree to buildPDF. buildPDF recurses by node type and uses
 * buildPDFSectionHasValue to skip containers that would print nothing unless blanks are wanted.
 * For search, searchForTextNode gathers matches into searchResultNodes and tags them with style
 * classes, searchForTextCount steps a wrapping index through them, and scrollToNode expands
 * collapsed titled panes and scrolls to the match. The search fields are shared across calls until
 * resetSearch clears them.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelSignatoryIdentifier;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPane;
import au.com.zalrotro.widget.ZalrotroScrollPane;

import java.io.File;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.Pane;

public abstract class ZalrotroFormController extends ZalrotroAbstractController
{
	/**
	 * Root of both the PDF walk and the text search; pdfCurrentPage returns without output when it
	 * is null.
	 */
	@FXML protected Pane pane;
	@FXML protected ZalrotroScrollPane sp; // may be null, then the nearest enclosing ScrollPane is used
	protected String pattern = "dd MMM yyyy";
	/**
	 * Built once in the constructor from pattern (day, short month name, four-digit year), so a
	 * later change to pattern does not reach it.
	 */
	protected DateTimeFormatter displayDateFormatter;
	public ZalrotroFormController() {
		displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
	}
	public Pane getPane()
	{
		return pane;
	}
	/**
	 * Gives null when the pane is a plain Pane rather than a ZalrotroPane.
	 */
	public ZalrotroPane getZalrotroPane() {
		if (pane instanceof ZalrotroPane) {
			return (ZalrotroPane)pane;
		}
		return null;
	}
	/**
	 * The ZalrotroPane check comes before the container checks, so a ZalrotroPane answers from its
	 * own hasPDFValue and its children are not searched here. Labels never count as a value, so a
	 * section holding only labels is reported empty. Hidden nodes give false, and containers
	 * return true at the first child that has a value.
	 */
	protected boolean buildPDFSectionHasValue (Node node)
	{
		if (!node.isVisible()) {
			return false;
		}
		else if (node instanceof ZalrotroPane) {
			ZalrotroPane gp = (ZalrotroPane)node;
			return gp.hasPDFValue();
		}
		else if (node instanceof Label) {
			return false;
		}
		else if (node instanceof FlowPane) {
			FlowPane fp = (FlowPane)node;
			for (Node childNode : fp.getChildren()) {
				if (buildPDFSectionHasValue(childNode) == true) {
					return true;
				}
			}
		}
		else if (node instanceof TitledPane) {
			Node childNode = ((TitledPane)node).getContent();
			if (buildPDFSectionHasValue(childNode) == true) {
				return true;
			}
		}
		else if (node instanceof ScrollPane) {
			Node childNode = ((ScrollPane)node).getContent();
			if (buildPDFSectionHasValue(childNode) == true) {
				return true;
			}
		}
		else if (node instanceof Pane) {
			Pane p = (Pane)node;
			for (Node childNode : p.getChildren()) {
				if (buildPDFSectionHasValue(childNode) == true) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Truncates before mapping, so 12.7 becomes 12 and then 8.0.
	 */
	protected Double convertFontSize (Double screenFontSize)
	{
		return convertFontSize(screenFontSize.intValue());
	}
	/**
	 * Maps a screen size to a smaller PDF size by subtracting a step that grows with the size.
	 * Null or sizes of 4 and below give 4.0. For example, 12 falls under 14 and gives 8.0, 16
	 * falls under 17 and gives 11.0, and 30 reaches the last branch and gives 23.0.
	 */
	protected Double convertFontSize (Integer screenFontSize)
	{
		if ((screenFontSize == null) || (screenFontSize < 4.5)) {
			return 4.0;
		}
		else if (screenFontSize < 5) {
			return screenFontSize - 1.5;
		}
		else if (screenFontSize < 6) {
			return screenFontSize - 2.0;
		}
		else if (screenFontSize < 7) {
			return screenFontSize - 2.5;
		}
		else if (screenFontSize < 8) {
			return screenFontSize - 3.0;
		}
		else if (screenFontSize < 11) {
			return screenFontSize - 3.5;
		}
		else if (screenFontSize < 14) {
			return screenFontSize - 4.0;
		}
		else if (screenFontSize < 16) {
			return screenFontSize - 4.5;
		}
		else if (screenFontSize < 17) {
			return screenFontSize - 5.0;
		}
		else if (screenFontSize < 18) {
			return screenFontSize - 5.5;
		}
		else if (screenFontSize < 23) {
			return screenFontSize - 6.0;
		}
		else if (screenFontSize < 30) {
			return screenFontSize - 6.5;
		}
		else {
			return screenFontSize - 7.0;
		}
	}
	protected void setPDFColumnWidths (ZalrotroPDFWrapper gpw, Double valueWidthRatio) throws Exception
	{
		// A null or narrow value ratio keeps the label, letter and value widths of 48, 10 and 30
		// mm, which match columns 4 to 6 set up in pdfCurrentPage; otherwise the label gets 25 mm and
		// the value 53 mm.
		if ((valueWidthRatio == null) || (valueWidthRatio < 0.55)) {
			gpw.setTPColumnLeftPosAndWidthMM(20.0, 48.0, 68.0, 10.0, 78.0, 30.0);
		} else {
			gpw.setTPColumnLeftPosAndWidthMM(20.0, 25.0, 45.0, 10.0, 55.0, 53.0);
		}
		
	}
	/**
	 * Returns whether this node or any descendant wrote something, and parents use that to decide
	 * on rules and spacing. inTP chooses the table-style TP calls over plain strings in column 1.
	 * Order matters: specific types such as ZalrotroPane are tested before the generic FlowPane,
	 * TitledPane and Pane branches.
	 */
	protected boolean buildPDF (ZalrotroPDFWrapper gpw, boolean inTP,
		Node node, boolean includeBlanks) throws Exception
	{
		if (!node.isVisible()) {
			return false;
		}
		boolean result = false;
		
		if (node instanceof Label) {
			Double fontSize = convertFontSize(((Label)node).getFont().getSize());
			String lval = ((Label)node).getText();
			// With includeBlanks, a label with null or empty text still produces a line.
			if ((includeBlanks == true) || ((lval != null) && (!lval.isEmpty()))) {
				if (inTP == true) {
					gpw.prepareTPStringFullWidthText(lval, true, fontSize);
					gpw.ruleOffTP();
				}
				else {
					// Outside a TP, the label is drawn at once in column 1, which pdfCurrentPage
					// sets to the light font.
					gpw.prepareString(1, lval, true, fontSize);
					gpw.drawStrings();
				}
				result = true;
			}
		}
		else if (node instanceof ZalrotroLabelSignatoryIdentifier) {
			// The signature line is fixed text and counts as output whether or not blanks are
			// included.
			if (inTP == true) {
				gpw.ruleOffTP(10.0);
				gpw.prepareTPStringFullWidthText("Signed: _______________________", true);
			}
			else {
				gpw.ruleOff(10.0);
				gpw.prepareString(1, "Signed: _______________________", true);
			}
			result = true;
		}
		else if (node instanceof ZalrotroLabelPassword) {
			// Password labels are never printed.
			result = false;
		}
		else if (node instanceof ZalrotroPane) {
			ZalrotroPane gp = (ZalrotroPane)node;
			// When doPDFOutput is false, the pane and all its PDF child nodes are skipped.
			if (gp.doPDFOutput(includeBlanks) == true) {
				Double fontSize = convertFontSize(gp.getPDFFontSize());
				String label = gp.getPDFLabel();
				String value = gp.getPDFValue();
				// A ZalrotroPane that is also a TitledPane uses its title as the label instead of
				// getPDFLabel.
				if (node instanceof TitledPane) {
					label = ((TitledPane)node).getText();
				}
				// Three cases follow: value only, label only, or both. If both are null, nothing
				// is written for the pane itself, but its children are still visited.
				if ((label == null) && (value != null)) {
					String align = gp.getPDFValueAlignment();
					if (align == null) {
						gpw.prepareTPStringFullWidthText(value, true, fontSize);
					} else {
						gpw.prepareTPStringFullWidthText(value, true, fontSize, align);
					}
					result = true;
				}
				else if (((value == null)) && (label != null)) {
					gpw.prepareTPStringFullWidthText(label, true, fontSize);
					result = true;
				}
				else if ((label != null) && (value != null)) {
					Double ratio = gp.getPDFValueWidthRatio();
					// A ratio of 1.0 puts the label and the value on successive full-width lines.
					// Any other ratio uses label, letter and value columns; for example, 0.6 gives
					// a 25 mm label and a 53 mm value.
					if (ratio == 1.0) {
						gpw.prepareTPStringFullWidthText(label, true, fontSize);
						String align = gp.getPDFValueAlignment();
						if (align == null) {
							gpw.prepareTPStringFullWidthText(value, true, fontSize);
						}
						else {
							gpw.prepareTPStringFullWidthText(value, true, fontSize, align);
						}
					} else {
						setPDFColumnWidths(gpw, ratio);
						gpw.prepareTPStringLabel(label, true, fontSize);
						String letter = gp.getPDFLabelLetter();
						if (letter != null) {
							gpw.prepareTPStringLetter(letter, true, fontSize, "centre");
						}
						
						String align = gp.getPDFValueAlignment();
						if (align == null) {
							gpw.prepareTPStringValue(value, true, fontSize);
						}
						else {
							gpw.prepareTPStringValue(value, true, fontSize, align);
						}
					}
					result = true;
				}
				// Each ZalrotroPane is ruled off after its own line, and again below if it or any of
				// its children wrote something.
				if (result == true) {
					gpw.ruleOffTP();
				}
				// Now check if any child nodes of the ZalrotroPane
				List<Node> childNodes = gp.getPDFChildNodes();
				if ((childNodes != null) && (childNodes.size() > 0)) {
					for (Node childNode : childNodes) {
						if (buildPDF(gpw, inTP, childNode, includeBlanks) == true) {
							result = true;
						}
					}
				}
			} // end doPDFOutput check
			if (result == true) {
				gpw.ruleOffTP();
			}
		}
		else if (node instanceof FlowPane) {
			// Children render in TP mode, and nextTP(true, 10.0) advances after each child that
			// wrote something. didDraw keeps only the value from the last such child, so the
			// closing drawStrings and rule run when that last nextTP returned false.
			if ((includeBlanks == true) || (buildPDFSectionHasValue(node) == true)) {
				FlowPane fp = (FlowPane)node;
				boolean didDraw = false;
				for (Node childNode : fp.getChildren()) {
					if (buildPDF(gpw, true, childNode, includeBlanks) == true) { // 'true' as we are in a flow pane
						result = true;
						didDraw = gpw.nextTP(true, 10.0);
					}
				}
				if ((result == true) && (didDraw == false)) {
					gpw.drawStrings(10.0);
					gpw.drawHorizontalRule(0);
				}
			}
		}
		else if (node instanceof ZalrotroFlowPane) {
			// Same handling as the FlowPane branch above.
			if ((includeBlanks == true) || (buildPDFSectionHasValue(node) == true)) {
				ZalrotroFlowPane fp = (ZalrotroFlowPane)node;
				boolean didDraw = false;
				for (Node childNode : fp.getChildren()) {
					if (buildPDF(gpw, true, childNode, includeBlanks) == true) { // 'true' as we are in a flow pane
						result = true;
						didDraw = gpw.nextTP(true, 10.0);
					}
				}
				if ((result == true) && (didDraw == false)) {
					gpw.drawStrings(10.0);
					gpw.drawHorizontalRule(0);
				}
			}
		}
		else if (node instanceof ScrollPane) {
			// A ScrollPane adds nothing of its own and just passes its content through with the
			// same flags.
			if ((buildPDF(gpw, inTP, ((ScrollPane)node).getContent(), includeBlanks)) == true) {
				result = true;
			}
		}
		else if (node instanceof TitledPane) {
			// The check is on the content, not the TitledPane itself. The heading is written only
			// for a non-empty title, and the content is still rendered when the title is empty.
			if ((includeBlanks == true) || (buildPDFSectionHasValue(((TitledPane)node).getContent()) == true)) {
				Double fontSize = convertFontSize(((TitledPane)node).getFont().getSize());
				String lval = ((TitledPane)node).getText();
				if ((lval != null) && (!lval.isEmpty())) {
					gpw.prepareTPStringHeading(lval, true, fontSize);
					gpw.ruleOffTP();
					result = true;
				}
				if ((buildPDF(gpw, inTP, ((TitledPane)node).getContent(), includeBlanks)) == true) {
					result = true;
				}
			}
		}
		else if (node instanceof Pane) {
			// Plain Pane comes last so the more specific pane types above take precedence.
			if ((includeBlanks == true) || (buildPDFSectionHasValue(node) == true)) {
				Pane p = (Pane)node;
				for (Node childNode : p.getChildren()) {
					if (buildPDF(gpw, inTP, childNode, includeBlanks) == true) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	/**
	 * Default heading and file name; subclasses can override these.
	 */
	protected String getPdfHeading()
	{
		return "A form";
	}
	protected String getPdfFileName()
	{
		return "A file";
	}
	public void pdfCurrentPage (boolean includeBlanks) throws Exception
	{
		Node node = getPane();
		if (node == null) {
			return;
		}
		
		// first we set up a zalrotro pdf report
		ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
		gpw.addPDPage();
		// Columns 0 and 1 span the full width from 20 mm. Columns 2 to 6 and 7 to 11 are left and
		// right halves, the right half shifted 92 mm. Columns 4, 5 and 6 match the label, letter
		// and value widths used by setPDFColumnWidths.
		gpw.setColumns(12);
		gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180.0);
		gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180.0);
		gpw.setColumnLeftPosAndWidthMM(2, 20.0, 88.0);
		gpw.setColumnLeftPosAndWidthMM(3, 20.0, 88.0);
		gpw.setColumnLeftPosAndWidthMM(4, 20.0, 48.0);
		gpw.setColumnLeftPosAndWidthMM(5, 68.0, 10.0);
		gpw.setColumnLeftPosAndWidthMM(6, 78.0, 30.0);
		gpw.setColumnLeftPosAndWidthMM(7, 112.0, 88.0);
		gpw.setColumnLeftPosAndWidthMM(8, 112.0, 88.0);
		gpw.setColumnLeftPosAndWidthMM(9, 112.0, 48.0);
		gpw.setColumnLeftPosAndWidthMM(10, 160.0, 10.0);
		gpw.setColumnLeftPosAndWidthMM(11, 170.0, 30.0);
		gpw.setColumnType(5, "TRLABEL");
		gpw.setColumnType(10, "TRLABEL");
		gpw.setTPHeadingColumns(new int[] {2,7});
		// Columns 0, 2 and 7, the heading columns, are bold and all others are light.
		gpw.setColumnFont(0, gpw.muliBoldFont);
		gpw.setColumnFont(1, gpw.muliLightFont);
		gpw.setColumnFont(2, gpw.muliBoldFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		gpw.setColumnFont(4, gpw.muliLightFont);
		gpw.setColumnFont(5, gpw.muliLightFont);
		gpw.setColumnFont(6, gpw.muliLightFont);
		gpw.setColumnFont(7, gpw.muliBoldFont);
		gpw.setColumnFont(8, gpw.muliLightFont);
		gpw.setColumnFont(9, gpw.muliLightFont);
		gpw.setColumnFont(10, gpw.muliLightFont);
		gpw.setColumnFont(11, gpw.muliLightFont);
		
		String heading = getPdfHeading();
		// The heading is drawn in column 0 before the form content, with 10.0 passed to
		// drawStrings.
		if ((heading != null) && (heading.isEmpty() == false)) {
			gpw.prepareString(0, heading, true);
			gpw.drawStrings(10.0);
		}
		
		// The return value is not needed here; the drawStrings that follows flushes anything still
		// pending.
		this.buildPDF(gpw, false, node, includeBlanks);
		gpw.drawStrings();
	    // If no output file is chosen, the method throws; the no-argument wrappers below pass the
	    // exception to handleError.
	    File outputfile = sceneController.writeOpenPdfFile(sceneController.fileSafeString(getPdfFileName()));
	    if (outputfile == null) {
	    	throw new Exception("Error, no output file selected");
	    }
		gpw.savePdfReport(outputfile);
		sceneController.desktopOpen(outputfile);
	}
	@Override
	public void pdfCurrentPage()
	{
		try {
			pdfCurrentPage(false);
		} catch (Exception e) {
			handleError(e);
		}
	}
	@Override
	public void pdfCurrentPageWithBlanks()
	{
		try {
			pdfCurrentPage(true);
		} catch (Exception e) {
			handleError(e);
		}
	}
	@Override
	public void csvCurrentPage()
	{
		handleError("Saving csv file not supported on this page");
	}
	/**
	 * Matches in tree order, the position of the current one, and the node currently styled as
	 * active.
	 */
	private ArrayList<Node> searchResultNodes = new ArrayList<Node>();
	private int searchResultCurrentIndex = 0;
	Node searchResultActiveNode;
	/**
	 * searchText must already be lowercase, because only the node text is lowercased before the
	 * substring test. checkvisible is false only for a TitledPane's own content node, so that node
	 * is searched even when hidden, while its children are still checked.
	 */
	private void searchForTextNode(Node node, String searchText, boolean checkvisible)
		throws Exception
	{
		if (checkvisible == true) {
			if (!node.isVisible()) {
				return;
			}
		}
		
		if (node instanceof Label) {
			String text = ((Label)node).getText();
			if ((text != null) && (!text.isEmpty()) && (text.toLowerCase().contains(searchText))) {
				node.getStyleClass().add("searchresult");
				searchResultNodes.add(node);
			}
			
		} 
		else
		{
			// This test is outside the else chain below, so a ZalrotroPane that is also a Pane has
			// its children searched and is then checked itself by hasSearchText.
			if (node instanceof Pane) {
				Pane p = (Pane)node;
				ObservableList<Node> children = p.getChildren();
				if (children.size() > 0) {
					for (Node childNode : children) {
						searchForTextNode(childNode, searchText, true);
					}
				}
			} 
			if (node instanceof ScrollPane) {
				Node contentNode = ((ScrollPane)node).getContent();
				if (contentNode != null) {
					searchForTextNode(contentNode, searchText, true);
				}
			}
			else if (node instanceof TitledPane) {
				String text = ((TitledPane)node).getText();
				if ((text != null) && (!text.isEmpty()) && (text.toLowerCase().contains(searchText))) {
					node.getStyleClass().add("searchresulttitle");
					searchResultNodes.add(node);
				}
				Node contentNode = ((TitledPane)node).getContent();
				if (contentNode != null) {
					searchForTextNode(contentNode, searchText, false);
				}
			}
			else {
				if (node instanceof ZalrotroPane) {
					ZalrotroPane gp = (ZalrotroPane)node;
					if (gp.hasSearchText(searchText)) {
						node.getStyleClass().add("searchresult");
						searchResultNodes.add(node);
					}
				}
			}
		}
	}
	/**
	 * Adds each node's minY within its parent up to the ancestor; a node at 30 inside a box at 200
	 * in the pane gives 230. With a null ancestor, only the node's own offset is returned.
	 */
	private Double getNodeTop(Node node, Node ancestorNode) {
		// returns offset from the top of the node(pane) we are looking at
		if ((node == null) || (node == ancestorNode)) {
			return 0.0;
		} else {
			Node parentNode = node.getParent();
			Double result = node.getBoundsInParent().getMinY();
			if ((parentNode != ancestorNode) && (ancestorNode != null)){
						return (result + getNodeTop(parentNode, ancestorNode));
			} else {
				return result;
			}
		}
	}
	/**
	 * Clears all four highlight classes and the list, and collapses the titled pane opened by the
	 * last scroll. The index and the active node are left as they are.
	 */
	@Override
	public void resetSearch()
	{
		for (Node n : searchResultNodes) {
			n.getStyleClass().removeAll("searchresult");
			n.getStyleClass().removeAll("searchresultactive");
			n.getStyleClass().removeAll("searchresulttitle");
			n.getStyleClass().removeAll("searchresulttitleactive");
		}
		searchResultNodes.clear();
		if (searchTitledPane != null) {
			searchTitledPane.expandedProperty().setValue(false);
			searchTitledPane = null;
		}
	}
	@Override
	public boolean searchForText(String searchTextStr)
	{
		return searchForTextCount(1, searchTextStr);
	}
	@Override
	public boolean searchForTextBack(String searchTextStr)
	{
		return searchForTextCount(-1, searchTextStr);
	}
	protected String lastSearchTextStr = null;
	/**
	 * count is +1 or -1 and wraps around; with 3 results, going forward from index 2 gives 0, and
	 * going back from 0 gives 2. New text resets the search and runs a fresh one, while the same
	 * text only steps through the existing results.
	 */
	private boolean searchForTextCount (int count, String searchTextStr){
		if (searchTextStr == null || searchTextStr.isEmpty()) {
			resetSearch();
			lastSearchTextStr = null;
			return true;
		} else {
			
			if (lastSearchTextStr != null && !lastSearchTextStr.equals(searchTextStr)) {
				resetSearch();
			}
			lastSearchTextStr = searchTextStr;
			
			// Move in the required direction or if there's not already a search running, create one
			if (searchResultNodes != null && searchResultNodes.size() > 0) {
				// Going forward or backward?
				searchResultCurrentIndex = searchResultCurrentIndex + count;
				// Looping around?
				if (searchResultCurrentIndex < 0) {
					searchResultCurrentIndex = searchResultNodes.size() - 1;
				} else if (searchResultCurrentIndex >= searchResultNodes.size()) {
					searchResultCurrentIndex = 0;
				}
				scrollToNode(searchResultNodes.get(searchResultCurrentIndex));
				return true;
			}
			
			try {
				// Lowercases the query to match searchForTextNode's comparison, and starts from
				// the pane with the visibility check on.
				searchForTextNode(pane, searchTextStr.toLowerCase(), true);
				// Now see if there's any
				if (searchResultNodes.isEmpty()) {
					return false;
				} else {
					searchResultCurrentIndex = 0; // Start at top of search
					scrollToNode(searchResultNodes.get(searchResultCurrentIndex));
					return true;
				}
			}
			catch(Exception e){
				// Any failure while searching is printed and reported as no match.
				e.printStackTrace();
				return false;
			}
		}
	}
	/**
	 * Collapsed ancestors are expanded on every scroll, but this keeps only the outermost one, so
	 * only that pane is collapsed again by the next scroll or by resetSearch.
	 */
	private TitledPane searchTitledPane = null;
	private void scrollToNode(Node node) {
		if (node != null) {
			if (searchTitledPane != null) {
				searchTitledPane.expandedProperty().setValue(false);
				searchTitledPane = null;
			}
			// Need to open up the titledpanes if any
			Node parentNode = node;
			while ((parentNode = parentNode.getParent()) != null) {
				if ((parentNode instanceof TitledPane) && (((TitledPane)parentNode).isExpanded() == false)) {
					((TitledPane)parentNode).expandedProperty().setValue(true);
					searchTitledPane = (TitledPane)parentNode;
				}
			}
			
			// Now make the node visible
			if (searchResultActiveNode != null) {
				if (searchResultActiveNode instanceof TitledPane) {
					searchResultActiveNode.getStyleClass().removeAll("searchresulttitleactive");
				} else {
					searchResultActiveNode.getStyleClass().removeAll("searchresultactive");
				}
			}
			if (node instanceof TitledPane) {
				node.getStyleClass().add("searchresulttitleactive");
			} else {
				node.getStyleClass().add("searchresultactive");
			}
			searchResultActiveNode = node;
			// top is relative to pane and becomes a scroll fraction; for example, 500 within a
			// content height of 2000 gives a Vvalue of 0.25.
			Double top = getNodeTop(node, pane); // returns offset from the top of our pane
			
			if (sp != null) {
				Double totalHeight = sp.getContent().getBoundsInLocal().getHeight();
				sp.setVvalue(top/totalHeight);
			} else {
				// Scroll the nearest enclosing ScrollPane instead
				Node ancestor = node;
				// Stops at the nearest ScrollPane ancestor; if there is none, no scrolling
				// happens.
				while ((ancestor = ancestor.getParent()) != null) {
					if (ancestor instanceof ScrollPane) {
						break;
					}
				}
				if ((ancestor != null) && (ancestor instanceof ScrollPane)) {
					ScrollPane ancestorScrollPane = (ScrollPane)ancestor;
					Double totalHeight = ancestorScrollPane.getContent().getBoundsInLocal().getHeight();
					ancestorScrollPane.setVvalue(top/totalHeight);
				}
			}
		}
	}

	
}
