/*
 * Lets JavaFX form screens export their node tree to a PDF through a ZalrotroPDFWrapper, and
 * search that tree for text with highlighting and scrolling. pdfCurrentPage sets up the page,
 * twelve table columns, fonts and a heading, then hands the root pane to buildPDF. buildPDF walks
 * the tree recursively. It uses buildPDFSectionHasValue to skip sections with nothing to print
 * unless blanks are wanted, and convertFontSize to shrink screen font sizes. For search,
 * searchForTextCount either fills searchResultNodes through searchForTextNode or steps through the
 * results already found. scrollToNode expands collapsed TitledPane parents, moves the active
 * highlight and sets the scroll position; resetSearch undoes the styles and the expansion.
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

/**
 * Subclasses inject the pane (and optionally sp) through FXML and may override getPdfHeading and
 * getPdfFileName; the PDF and search features below all start from pane.
 */
public abstract class ZalrotroFormController extends ZalrotroAbstractController {

    @FXML
    protected Pane pane;         // an object, normally a Vbox, to be searched or saved as pdf
    
    @FXML
    protected ZalrotroScrollPane sp;      // An optional scrollPane, which is at the Java root level
    
    /**
     * Read only by the constructor, so changing pattern later does not change
     * displayDateFormatter: two-digit day, short month text, four-digit year.
     */
    protected String pattern = "dd MMM yyyy";
    protected DateTimeFormatter displayDateFormatter;

    public ZalrotroFormController() {
        displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
    }

    public Pane getPane() {
        return pane;
    }
    
    /**
     * Returns null when pane is not a ZalrotroPane, so callers must check before use.
     */
    public ZalrotroPane getZalrotroPane() {
        if (pane instanceof ZalrotroPane) {
            return (ZalrotroPane)pane;
        }
        return null;
    }

    
    /**
     * Returns true at the first visible descendant that reports a value, so the walk stops early.
     * Labels never count, which means a section holding only labels is treated as empty. Invisible
     * nodes hide their whole subtree. The ZalrotroPane test comes before the container tests, so a
     * ZalrotroPane answers through hasPDFValue even if it is also a container.
     */
    protected boolean buildPDFSectionHasValue(Node node) {
        // Called at the start of a Section (i.e. a FlowPane) for a performance hit
        if (node.isVisible() == false) {
            return false;
        }
        // A ZalrotroPane answers for itself; its children are not walked here.
        if (node instanceof ZalrotroPane) {
            ZalrotroPane gp = (ZalrotroPane)node;
            return gp.hasPDFValue();
        }
        if (node instanceof Label) {
            // Do nothing - The label will be processed separately
            return false;
        }
        // Any child with a value makes the whole FlowPane count as having a value.
        if (node instanceof FlowPane) {
            FlowPane fp = (FlowPane)node;
            for(Node childNode : fp.getChildren()) {
                if (buildPDFSectionHasValue(childNode)) {
                    return true;
                }
            }
            return false;
        }
        if (node instanceof TitledPane) {
            Node childNode = ((TitledPane) node).getContent();
            if (buildPDFSectionHasValue(childNode)) {
                return true;
            }
            return false;
        }
        if (node instanceof ScrollPane) {
            Node childNode = ((ScrollPane) node).getContent();
            if (buildPDFSectionHasValue(childNode)) {
                return true;
            }
            return false;
        }
        
        // Any other Pane has its children walked the same way; node types not matched by any
        // branch report no value.
        if (node instanceof Pane) {
            Pane p = (Pane)node;
            for(Node childNode : p.getChildren()) {
                if (buildPDFSectionHasValue(childNode)) {
                    return true;
                }
            }
        }
        return false;
    }    

    
    /**
     * Truncates before mapping: 13.7 becomes 13, which falls in the below-14 band and gives 9.0.
     */
    protected Double convertFontSize(Double screenFontSize) {
        return convertFontSize(screenFontSize.intValue());
    }

    /**
     * Each band subtracts a larger amount as sizes grow. Null or 4 and below gives 4.0, 8 gives
     * 4.5, 12 gives 8.0, 16 gives 11.0, 17 gives 11.5, 22 gives 16.0, and 30 or more subtracts 7,
     * so 40 gives 33.0.
     */
    protected Double convertFontSize(Integer screenFontSize) {
        if (screenFontSize == null || screenFontSize < 4.5) {
            return 4.0;
        } else if (screenFontSize < 5) {
            return screenFontSize - 1.5;
        } else if (screenFontSize < 6) {
            return screenFontSize - 2.0;
        } else if (screenFontSize < 7) {
            return screenFontSize - 2.5;
        } else if (screenFontSize < 8) {
            return screenFontSize - 3.0;
        } else if (screenFontSize < 11) {
            return screenFontSize - 3.5;
        } else if (screenFontSize < 14) {
            return screenFontSize - 4.0;
        } else if (screenFontSize < 16) {
            return screenFontSize - 4.5;
        } else if (screenFontSize < 17) {
            return screenFontSize - 5.0;
        } else if (screenFontSize < 18) {
            return screenFontSize - 5.5;
        } else if (screenFontSize < 23) {
            return screenFontSize - 6.0;
        } else if (screenFontSize < 30) {
            return screenFontSize - 6.5;
        }
        return screenFontSize - 7.0;
    }

    /**
     * The first set repeats the quarter-width label, letter and value columns 4 to 6 from
     * pdfCurrentPage: the label is 48mm and the value 30mm. The second narrows the label to 25mm
     * and widens the value to 53mm. Both end at 108mm (78+30 and 55+53), so the right half of the
     * page is unaffected.
     */
    protected void setPDFColumnWidths(ZalrotroPDFWrapper gpw, Double valueWidthRatio) throws Exception {
        if (valueWidthRatio == null || valueWidthRatio < 0.55) { // assume 0.5
            gpw.setTPColumnLeftPosAndWidthMM(20, 48, 68, 10, 78, 30);
        } else {
            gpw.setTPColumnLeftPosAndWidthMM(20, 25, 45, 10, 55, 53);
        }
    }

    
    /**
     * Returns whether this node or any descendant put anything into gpw; callers use that to
     * decide on rule-offs and on advancing with nextTP. Branch order matters: the specific widget
     * and container types are tested before the general Pane case, so each node is rendered by the
     * first branch it matches.
     */
    protected boolean buildPDF(ZalrotroPDFWrapper gpw, boolean inTP, Node node, boolean includeBlanks) throws Exception {
        // inTP is set while drawing fields from glenixpane - don't cancel TP in labels
        if (node.isVisible() == false) {
            return false;
        }
                
        Double fontSize;
        String lval;
        boolean result = false;

        // Blank label text is skipped unless includeBlanks is set. Inside a FlowPane section the
        // text is queued full width and the row is ruled off; otherwise it goes to column 1 and is
        // drawn at once.
        if (node instanceof Label) {
            fontSize = convertFontSize(((Label) node).getFont().getSize());
            lval = ((Label) node).getText();
            if (includeBlanks || (lval != null && !lval.isEmpty())) {
                if (inTP) {
                    gpw.prepareTPStringFullWidthText(lval, true, fontSize);
                    gpw.ruleOffTP();
                } else {
                    gpw.prepareString(1, lval, true, fontSize);
                    gpw.drawStrings();
                }
                result = true;
            }
        } else if (node instanceof ZalrotroLabelSignatoryIdentifier) {
            if (inTP) {
                gpw.ruleOffTP(10.0);
                gpw.prepareTPStringFullWidthText("Signed: _______________________", true);
            } else {
                gpw.ruleOff(10.0);
                gpw.prepareString(1, "Signed: _______________________", true);
            }
            result = true;
        } else if (node instanceof ZalrotroLabelPassword) {
            // Do nothing - Passwords are never printed
            result = false;
        } else if (node instanceof ZalrotroPane) {

            ZalrotroPane gp = (ZalrotroPane) node;
            // doPDFOutput decides, using includeBlanks, whether the pane prints at all; when it
            // says no, neither the pane's own row nor its PDF child nodes are rendered.
            if (gp.doPDFOutput(includeBlanks)) {

                fontSize = convertFontSize(gp.getPDFFontSize());

                String label = gp.getPDFLabel();
                String value = gp.getPDFValue();

                // For a TitledPane its title text replaces the PDF label.
                if (node instanceof TitledPane) {
                    label = ((TitledPane) node).getText();
                }
                
                // Three cases emit a row: value only (with optional alignment), label only, or
                // both. When both are null nothing is emitted for the pane itself, but its child
                // nodes are still processed.
                if (label == null && value != null) {
                    String align = gp.getPDFValueAlignment();
                    
                    if (align == null) {
                        gpw.prepareTPStringFullWidthText(value, true, fontSize);
                    } else {
                        gpw.prepareTPStringFullWidthText(value, true, fontSize, align);
                    }
                    result = true;
                } else if (value == null && label != null) {
                    gpw.prepareTPStringFullWidthText(label, true, fontSize);
                    result = true;
                } else if (label != null && value != null) {
                    Double ratio = gp.getPDFValueWidthRatio();                    
                    // A ratio of exactly 1.0 stacks the label above the value, both full width.
                    // Any other ratio puts them side by side using setPDFColumnWidths, with an
                    // optional letter centred in the column between them.
                    if (ratio == 1.0) {
                        gpw.prepareTPStringFullWidthText(label, true, fontSize);
                        String align = gp.getPDFValueAlignment();
                        if (align == null) {
                            gpw.prepareTPStringFullWidthText(value, true, fontSize);
                        } else {
                            gpw.prepareTPStringFullWidthText(value, true, fontSize, align);
                        }
                    } else {
                        setPDFColumnWidths(gpw, gp.getPDFValueWidthRatio());
                        gpw.prepareTPStringLabel(label, true, fontSize);
                        // Check for a letter in a circle next to the label
                        String letter = gp.getPDFLabelLetter();
                        if (letter != null) {
                            gpw.prepareTPStringLetter(letter, true, fontSize, "centre");
                        }
                        String align = gp.getPDFValueAlignment();
                        if (align == null) {
                            gpw.prepareTPStringValue(value, true, fontSize);
                        } else {
                            gpw.prepareTPStringValue(value, true, fontSize, align);
                        }
                    }
                    result = true;
                }

                // The pane's own row is ruled off before its children, so the children start on a
                // fresh row.
                if (result) {
                    gpw.ruleOffTP();
                }

                // Process nodes
                List<Node> childNodes = gp.getPDFChildNodes();
                if (childNodes != null && childNodes.size() > 0) {
                    for (Node childNode : childNodes) {
                        if (buildPDF(gpw, inTP, childNode, includeBlanks)) {
                            result = true;
                        }
                    }
                }
            }
            // Runs whenever the pane or any of its PDF children produced output, closing the
            // pane's block.
            if (result) {
                gpw.ruleOffTP();
            }
        } else if (node instanceof FlowPane) {
            // A FlowPane section is skipped entirely when it has no value and blanks are not
            // wanted. Its children are rendered with inTP true. After each child that produced
            // output, nextTP(true, 10.0) advances, and only its latest return is kept. If that
            // last call did not draw, the queued strings are drawn and a horizontal rule is added.
            // For example, if children one and three emit and nextTP returns true then false, the
            // final flush runs.
            if (includeBlanks || buildPDFSectionHasValue(node)) {
                FlowPane fp = (FlowPane) node;
                boolean didDraw = false;
                for (Node childNode : fp.getChildren()) {
                    if (buildPDF(gpw, true, childNode, includeBlanks)) {
                        result = true;
                        didDraw = gpw.nextTP(true, 10.0);
                    }
                }
                if (result && !didDraw) {
                    gpw.drawStrings(10.0);
                    gpw.drawHorizontalRule(0);
                }
            }
        } else if (node instanceof ZalrotroFlowPane) {
            if (includeBlanks || buildPDFSectionHasValue(node)) {
                ZalrotroFlowPane fp = (ZalrotroFlowPane) node;
                boolean didDraw = false;
                for (Node childNode : fp.getChildren()) {
                    if (buildPDF(gpw, true, childNode, includeBlanks)) {
                        result = true;
                        didDraw = gpw.nextTP(true, 10.0);
                    }
                }
                if (result && !didDraw) {
                    gpw.drawStrings(10.0);
                    gpw.drawHorizontalRule(0);
                }
            }
        } else if (node instanceof ScrollPane) {
            // A ScrollPane is transparent: no section test, and its content is rendered with the
            // same inTP.
            if (buildPDF(gpw, inTP, ((ScrollPane) node).getContent(), includeBlanks)) {
                result = true;
            }
        } else if (node instanceof TitledPane) {
            // The title is printed as a heading only when it is non-empty and the content has a
            // value (or blanks are wanted); the content is then rendered below it.
            if (includeBlanks || buildPDFSectionHasValue(((TitledPane) node).getContent())) {
                fontSize = convertFontSize(((TitledPane) node).getFont().getSize());

                lval = ((TitledPane) node).getText();
                if (lval != null && !lval.isEmpty()) {
                    gpw.prepareTPStringHeading(lval, true, fontSize);
                    gpw.ruleOffTP();
                    result = true;
                }
                
                if (buildPDF(gpw, inTP, ((TitledPane) node).getContent(), includeBlanks)) {
                    result = true;
                }
            }
        } else if (node instanceof Pane) {
            // A plain Pane adds no rule-offs of its own; it only forwards to its children.
            if (includeBlanks || buildPDFSectionHasValue(node)) {
                Pane p = (Pane) node;              
                for (Node childNode : p.getChildren()) {
                    if (buildPDF(gpw, inTP, childNode, includeBlanks)) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Defaults that subclasses override; an empty or null heading suppresses the heading line.
     */
    protected String getPdfHeading() {
        return "A form";
    }

    /**
     * Passed through fileSafeString before it is offered as the output file name.
     */
    protected String getPdfFileName() {
        return "A file";
    }

    /**
     * Does nothing when no pane is set. Otherwise the whole document is laid out in memory before
     * an output file is requested. If no file is chosen, an exception is thrown after the layout
     * work, and nothing is saved or opened.
     */
    public void pdfCurrentPage(boolean includeBlanks) throws Exception {

        Node node = getPane();

        if (node == null) {
            return;
        }

        // Use the gpw for all our printing
        ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

        // Make sure that one page is available before anything else is done
        gpw.addPDPage();

        // Set the table columns used for printing
        gpw.setColumns(12);

        gpw.setColumnLeftPosAndWidthMM(0, 20, 180);    // Full width label

        gpw.setColumnLeftPosAndWidthMM(1, 20, 180);    // Full width value

        gpw.setColumnLeftPosAndWidthMM(2, 20, 88);    // Half width label
        gpw.setColumnLeftPosAndWidthMM(3, 20, 88);    // Half width value

        gpw.setColumnLeftPosAndWidthMM(4, 20, 48);    // Quarter width label
        gpw.setColumnLeftPosAndWidthMM(5, 68, 10);    // Letter column
        gpw.setColumnLeftPosAndWidthMM(6, 78, 30);    // Quarter width value

        gpw.setColumnLeftPosAndWidthMM(7, 112, 88);    // Half width label
        gpw.setColumnLeftPosAndWidthMM(8, 112, 88);    // Half width value

        gpw.setColumnLeftPosAndWidthMM(9, 112, 48);    // Quarter width label
        gpw.setColumnLeftPosAndWidthMM(10, 160, 10);   // Letter column
        gpw.setColumnLeftPosAndWidthMM(11, 170, 30);    // Quarter width value

        // Only the two letter columns, 5 and 10, get this type.
        gpw.setColumnType(5, "TRLABEL");
        gpw.setColumnType(10, "TRLABEL");

        // Headings go to the half-width label columns 2 and 7, the left and right halves of the
        // page.
        gpw.setTPHeadingColumns(new int[]{2, 7});

        // Set the column fonts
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
        if (heading != null && !heading.isEmpty()) {
            gpw.prepareString(0, heading, true);
            // The heading is drawn immediately, with 10.0 spacing, so it precedes all form
            // content.
            gpw.drawStrings(10.0);
        }

        // The root starts outside any FlowPane section (inTP false); FlowPane branches switch it
        // on for their children.
        buildPDF(gpw, false, node, includeBlanks);

        // Draw what is in the buffer - always do this at the end
        gpw.drawStrings();

        // The file is chosen only after the content has been built, and it is opened with the
        // desktop handler once saved.
        File outputfile = sceneController.writeOpenPdfFile(sceneController.fileSafeString(getPdfFileName()));
        if (outputfile == null) {
            throw new Exception("Error, no output file selected");
        }

        gpw.savePdfReport(outputfile);

        sceneController.desktopOpen(outputfile);
    }

    /**
     * Both entry points turn any exception into a handleError call; this one omits fields without
     * values.
     */
    @Override
    public void pdfCurrentPage() {
        try {
            pdfCurrentPage(false);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    public void pdfCurrentPageWithBlanks() {
        try {
            pdfCurrentPage(true);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Form pages have no CSV export, so the request is reported as an error.
     */
    @Override
    public void csvCurrentPage() {
        handleError("Saving csv file not supported on this page");
    }
    
    /**
     * Search state shared between searchForTextCount, scrollToNode and resetSearch: the matches in
     * tree order, the position within them, and the node that currently has the active style.
     */
    private ArrayList<Node> searchResultNodes = new ArrayList<Node>();
    private int searchResultCurrentIndex = 0;
    Node searchResultActiveNode;
            
    /**
     * searchText must already be lower case, because only the node text is lowercased before
     * contains is called. Matches get a style class and are appended in depth-first order. A
     * Pane's children are searched before the node's other tests run, so a ZalrotroPane that is
     * also a Pane appears after its matching descendants. The content of a TitledPane is searched
     * even when it is not visible, while its own descendants are still checked for visibility.
     */
    private void searchForTextNode(Node node, String searchText, boolean checkvisible) throws Exception {
        if (checkvisible && (node.isVisible() == false)) {
            return;
        }
        if (node instanceof Label) {
            String text = ((Label)node).getText();
            if (text != null && !text.isEmpty() && text.toLowerCase().contains(searchText)) {
                node.getStyleClass().add("searchresult");
                searchResultNodes.add(node);
            }
        } else  {
            if (node instanceof Pane) {
                Pane fp = (Pane)node;
                ObservableList<Node> oln = fp.getChildren();
                if (oln.size() > 0) {
                    for(Node childNode : oln) {
                        searchForTextNode(childNode, searchText, true);
                    }
                }
            }
            if (node instanceof ScrollPane) {
                Node contentNode = ((ScrollPane)node).getContent();
                if (contentNode != null) {
                    searchForTextNode(contentNode, searchText, true);
                }
            } else if (node instanceof TitledPane) {
                String text = ((TitledPane)node).getText();
                if (text != null && !text.isEmpty() && text.toLowerCase().contains(searchText)) {
                    node.getStyleClass().add("searchresulttitle");
                    searchResultNodes.add(node);
                }
                Node contentNode = ((TitledPane)node).getContent();
                if (contentNode != null) {
                    searchForTextNode(contentNode, searchText, false);
                }
            } else if ((node instanceof ZalrotroPane) && ((ZalrotroPane)node).hasSearchText(searchText)) {
                node.getStyleClass().add("searchresult");
                searchResultNodes.add(node);
            }
        } 
    }
    
    /**
     * Adds each node's minY within its parent while walking up the chain until ancestorNode is
     * reached. For example, a node at 30 inside a box at 200 directly under the pane gives 230.
     * With a null ancestor, only the node's own offset is returned.
     */
    private Double getNodeTop(Node node, Node ancestorNode) {
        // Get the top relative to the ancestor node
        if (node == ancestorNode) {
            return 0.0;
        }
        Node parentNode = node.getParent();
        Double result = node.getBoundsInParent().getMinY();
        if ((parentNode == ancestorNode) || (ancestorNode == null)) {
            return result;
        } 
        return result + getNodeTop(parentNode, ancestorNode);
    }
    
    /**
     * Removes all four highlight classes from every match, empties the list, and collapses the
     * TitledPane that search last expanded.
     */
    @Override
    public void resetSearch() {
        for(Node n : searchResultNodes) {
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
    public boolean searchForText(String searchTextStr) {
        return searchForTextCount(1, searchTextStr);
    }
    
    @Override
    public boolean searchForTextBack(String searchTextStr) {
        return searchForTextCount(-1, searchTextStr);
    }
    
    protected String lastSearchTextStr = null;
    
    /**
     * Empty text clears everything and returns true. New text resets the old results, so the list
     * is rebuilt below. Repeating the same text with results present steps through them and wraps
     * around: with 3 results, going forward from index 2 gives 0, and going back from 0 gives 2. A
     * fresh search always starts at the first match, whatever the direction. It returns false when
     * nothing matches or the walk throws.
     */
    private boolean searchForTextCount(int count, String searchTextStr) {
        if (searchTextStr == null || searchTextStr.isEmpty()) {
            resetSearch();
            lastSearchTextStr = null;
            return true;
        }
        if (lastSearchTextStr != null && !lastSearchTextStr.equals(searchTextStr)) {
            resetSearch();
        }
        lastSearchTextStr = searchTextStr;
        if (searchResultNodes != null && searchResultNodes.size() > 0) {
            searchResultCurrentIndex += count;
            if (searchResultCurrentIndex < 0) {
                searchResultCurrentIndex = searchResultNodes.size() - 1;
            } else if (searchResultCurrentIndex >= searchResultNodes.size()) {
                searchResultCurrentIndex = 0;
            }
            scrollToNode(searchResultNodes.get(searchResultCurrentIndex));
            return true;
        } 
        try {
            searchForTextNode(pane, searchTextStr.toLowerCase(), true);
            if (searchResultNodes.isEmpty()) {
                return false;
            }
            searchResultCurrentIndex = 0;
            scrollToNode(searchResultNodes.get(searchResultCurrentIndex));
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Only the last collapsed TitledPane ancestor expanded in scrollToNode's upward walk is kept,
     * which is the outermost one, and only that one is collapsed again later.
     */
    private TitledPane searchTitledPane = null;
    
    /**
     * Steps in order: collapse the pane expanded for the previous match, expand collapsed
     * ancestors of this node, move the active style class (the title variant for TitledPane), then
     * scroll.
     */
    private void scrollToNode(Node node) {
        if (node == null) {
            return;
        }
        // Collapse the previously opened parent, then open any collapsed parents
        if (searchTitledPane != null) {
            searchTitledPane.expandedProperty().setValue(false);
            searchTitledPane = null;
        }
        Node parentNode = node; 
        while ((parentNode = parentNode.getParent()) != null) {
            if ((parentNode instanceof TitledPane) && (((TitledPane)parentNode).isExpanded() == false)) {
                ((TitledPane)parentNode).expandedProperty().setValue(true);
                searchTitledPane = (TitledPane)parentNode;
            }
        }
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
        
        // Measured from pane, which is used for both the sp case and the nearest-ScrollPane case.
        Double top = getNodeTop(node, pane);
        
        // The offset becomes a fraction of the content height: a top of 300 with content 1200 high
        // sets the scroll value to 0.25.
        if (sp != null) {
            Double totalHeight = sp.getContent().getBoundsInLocal().getHeight();
            sp.setVvalue(top / totalHeight);
        } else {
            // Without sp, the nearest ScrollPane ancestor of the match is scrolled by the same
            // ratio; if there is none, no scrolling happens.
            Node anode = node;
            // Look for a scrollpane
            while(((anode = anode.getParent()) != null) && (anode instanceof ScrollPane == false)) {}
            if (anode != null && anode instanceof ScrollPane) {
                ScrollPane anodesp = (ScrollPane)anode;
                Double totalHeight = anodesp.getContent().getBoundsInLocal().getHeight();
                anodesp.setVvalue(top / totalHeight);
            }
        }
    }
}
