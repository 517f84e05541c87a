/*
 * Shows an element's value as read-only label text, with an optional "?" link whose tooltip holds
 * guidance, and exposes that value to the form's XBRL, PDF and search code. The value lives only
 * in the label's text, so getters, export, search and the XBRL build all read it from there, and
 * an immutable value blocks later setters. layoutChildren places the text on the left and the link
 * in a narrow column on its right. computePrefHeight reserves the same column, so the height of
 * wrapped text matches the layout. Enable and disable do nothing here, and the pane always reports
 * itself disabled.
 */
package au.com.zalrotro.widget;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ZalrotroLabelOnly extends Pane implements ZalrotroPane, ZalrotroController {
	
	protected Label zalrotroText;
	protected Hyperlink zalrotroGuidance;

    protected ChangeListener<String> changeListener = null;

    protected ZalrotroController controller = null;
	protected String zalrotroElementName;
	protected String zalrotroElementNamespace;
	protected String zalrotroElementDefaultValue;
	protected String zalrotroElementImmutableValue;
	protected String zalrotroElementDescription;
	protected String zalrotroElementTRLabel;
	protected String zalrotroElementGuidance;
    
    /**
     * The label is the pane's first child and is also what getControl returns here, so layout,
     * error styling and font size all work on it.
     */
    public ZalrotroLabelOnly() {
		zalrotroText = new ZalrotroLabelNoTruncate();
		zalrotroText.getStyleClass().add("zalrotroPaneText");
		getChildren().add(zalrotroText);
	}

    public void initialize() {
    }
    
    // ------ Overrides for some access methods ------
	public Control getControl() {
		return zalrotroText;
	}
	
	public ZalrotroController getZalrotroController() {
		return (ZalrotroController) this;
	}

    public void setSingleChangeListener(ChangeListener<String> changeListener) {
    	this.changeListener = changeListener;
    }
    
	// ------ Binding Methods - Getters And Setters ------
	public String getZalrotroElementValue() {
		return zalrotroText.getText();
	}

	/**
	 * A backslash followed by n in the value becomes a real line break, so such a value shows on
	 * two lines; null empties the label.
	 */
	public void setZalrotroElementValue(String zalrotroElementValue) {
		String immutable = getZalrotroElementImmutableValue();
		if (immutable!=null) {
			return;
		}
    	if (zalrotroElementValue == null) {
    		zalrotroText.setText(null);
    	} else {
    		zalrotroText.setText(zalrotroElementValue.replace("\\n", "\n"));
    	}		
	}
	
	public void setDisableZalrotroXBRL(boolean val) {
		if (val) {
			disableZalrotroXBRL();
		} else {
			enableZalrotroXBRL();
		}
	}
	
	/**
	 * Always true, and the enable and disable methods below change nothing, so this label always
	 * reports itself disabled.
	 */
	public boolean getDisableZalrotroXBRL() {
		return true;
	}
	
	public void disableZalrotroXBRL() {
	}
	
	public void enableZalrotroXBRL() {
	}

    // ------ Common access methods ------
    public void addTextChangeListener(ChangeListener<String> changeListener) {
    	zalrotroText.textProperty().addListener(changeListener);
    }
	
	public boolean zalrotroTextIsFocused() {
		return zalrotroText.isFocused();
	}

	/**
	 * Any status other than null or "ok" adds the error class. Repeated calls may add it more than
	 * once, but removeAll strips every copy.
	 */
	public void setErrorDisplay(String status) {
		if (status != null && !status.equals("ok")) {
    		getControl().getStyleClass().add("error_background");
    	} else {
    		getControl().getStyleClass().removeAll("error_background");
    	}
	}

	// ------ PDF export Related Methods ------
    public Double getPDFFontSize() {
    	return getFontSize();
    }
	public boolean hasPDFValue() {
		String val = getZalrotroElementValue();
		if (val == null || val.isEmpty()) {
			return false;
		}
		return true;
	}
    /**
     * Value, description and name are lowercased but searchText is not, so only lowercase search
     * text can match them. Text starting "label:" also matches when the rest, trimmed and
     * lowercased, equals the whole TR label ignoring case, so "label: Total" matches a label
     * "TOTAL".
     */
    public boolean hasSearchText(String searchText) {
		String val = getZalrotroElementValue();
		if (val != null && !val.isEmpty()) {
			if (val.toLowerCase().contains(searchText)) {
				return true;
			}
		}
		val = getZalrotroElementDescription();
		if (val != null && !val.isEmpty()) {
			if (val.toLowerCase().contains(searchText)) {
				return true;
			}
		}
		val = getZalrotroElementName();
		if (val != null && !val.isEmpty()) {
			if (val.toLowerCase().contains(searchText)) {
				return true;
			}
		}
		if (searchText.toLowerCase().startsWith("label:")) {
			val = getZalrotroElementTRLabel();
			if (val != null && !val.isEmpty()) {
				String actualSearchText = searchText.toLowerCase().substring(6).trim();
				if (val.toLowerCase().equals(actualSearchText)) {
					return true;
				}
			}
		}
    	return false;
    }
	/**
	 * Output happens when blanks are wanted or when the label has non-empty text.
	 */
	public boolean doPDFOutput(boolean printblanks) {
		if (printblanks || hasPDFValue()) {
			return true;
		}
		return false;
	}
	public String getPDFValueImageRight() {
		return null;
	}
	public String getPDFValueImageLeft() {
		return null;
	}
    public String getPDFLabelLetter() {
    	return null;
    }
    public String getPDFValueAlignment() {
    	return null;
    }
    public Double getPDFValueWidthRatio() {
    	return 0.0;
    }
	public String getPDFValue() {
		return getZalrotroElementValue();
	}

    public String getPDFLabel() {
    	return getZalrotroElementDescription();
    }
    public List<Node> getPDFChildNodes() {
    	return null;
    }

	public Pane getPane() {
		return this;
	}

	public ZalrotroPane getZalrotroPane() {
		return this;
	}

    public int getMaxColumns(Number newStageWidth) {
		return 2;
	}


// ---------------------------------------
	//       Zalrotro XBRL
	// ---------------------------------------

	public String getZalrotroElementName() {
		return this.zalrotroElementName;
	}
	public void setZalrotroElementName(String zalrotroElementName) {
		this.zalrotroElementName = zalrotroElementName;
	}
	// An unset namespace is the gx namespace, the one whose prefix getNSP gives it.
	public String getZalrotroElementNamespace() {
		return this.zalrotroElementNamespace == null ? "http://www.zalrotro.com.au/" : this.zalrotroElementNamespace;
	}
	public void setZalrotroElementNamespace(String zalrotroElementNamespace) {
		this.zalrotroElementNamespace = zalrotroElementNamespace;
	}
	public String getZalrotroElementDefaultValue() {
		return this.zalrotroElementDefaultValue;
	}
	public void setZalrotroElementDefaultValue(String zalrotroElementDefaultValue) {
		this.zalrotroElementDefaultValue = zalrotroElementDefaultValue;
	}
	public String getZalrotroElementImmutableValue() {
		return this.zalrotroElementImmutableValue;
	}
	/**
	 * The value is set before the field, so a first call passes the immutable guard. On later
	 * calls that setter is blocked, yet the direct setText below still shows the new value.
	 * Passing null unlocks the element and empties the text.
	 */
	public void setZalrotroElementImmutableValue(String zalrotroElementImmutableValue) {
		setZalrotroElementValue(zalrotroElementImmutableValue);
		this.zalrotroElementImmutableValue = zalrotroElementImmutableValue;
    	if (zalrotroElementImmutableValue == null) {
    		zalrotroText.setText(null);
    	} else {
    		zalrotroText.setText(zalrotroElementImmutableValue.replace("\\n", "\n"));
    	}		
	}
	/**
	 * Writes one element named by the element name, in its namespace with the prefix from getNSP,
	 * holding the label text; with no name nothing is written.
	 */
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception {
    	String name = getZalrotroElementName();
    	if (name == null) {
    		return;
    	}
    	String nsp = ZalrotroController.getNSP(getZalrotroElementNamespace());
	    Element element = resultDoc.createElementNS(getZalrotroElementNamespace(), nsp + ":"+ name);
	    element.setTextContent(getZalrotroElementValue());
	    resultElement.appendChild(element);
	}
	/**
	 * Takes the text only when the element's namespace and local name both match this element's,
	 * and the value setter still ignores it if an immutable value is set.
	 */
	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception {
    	if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals(getZalrotroElementNamespace())
    	&&  loadElement.getLocalName() != null && loadElement.getLocalName().equals(getZalrotroElementName())) {
    		setZalrotroElementValue(loadElement.getTextContent());
    	}
	}
	
	public void clearZalrotroXBRL() {
		setZalrotroElementValue(null);
	}

	public String getZalrotroElementDescription() {
		return this.zalrotroElementDescription;
	}
	public void setZalrotroElementDescription(String zalrotroElementDescription) {
		this.zalrotroElementDescription = zalrotroElementDescription;
	}
	public String getZalrotroElementTRLabel() {
		return this.zalrotroElementTRLabel;
	}
	public void setZalrotroElementTRLabel(String zalrotroElementTRLabel) {
		this.zalrotroElementTRLabel = zalrotroElementTRLabel;
	}
	
	

	/**
	 * Null only if the label is missing, which the constructor prevents.
	 */
	public Double getFontSize() {
		if (zalrotroText == null) {
			return null;
		}
		return  zalrotroText.getFont().getSize();
	}

	/**
	 * Parses the label text; empty, null or non-numeric text gives null rather than an exception.
	 */
	public Double getDouble() {
    	try {
	    	String str = getZalrotroElementValue();
	    	if (str == null || str.isEmpty()) {
	    		return null;
	    	}
			return Double.parseDouble(str);
    	} catch (NumberFormatException nfe) {
    		return null;
    	}
	}

	public String getZalrotroElementGuidance() {
		return this.zalrotroElementGuidance;
	}

    protected boolean guidanceInited=false;
    protected boolean guidanceClicked=false;

	/**
	 * Non-empty guidance creates the "?" link once, reuses it on later calls and rebuilds its
	 * tooltip each time. Null or empty guidance drops the link reference, so layout and preferred
	 * height stop reserving its column.
	 */
	public void setZalrotroElementGuidance(String zalrotroElementGuidance) {
		this.zalrotroElementGuidance = zalrotroElementGuidance;
		if (zalrotroElementGuidance != null && !zalrotroElementGuidance.isEmpty()) {
			if (zalrotroGuidance == null) {
				zalrotroGuidance = new Hyperlink();
				zalrotroGuidance.setText("?");
	    		zalrotroGuidance.getStyleClass().add("zalrotroPaneGuidance");
				getChildren().add(zalrotroGuidance);
				
			}
			initializeZalrotroElementGuidance();
		} else {
			zalrotroGuidance = null;
		}
	}

    /**
     * Requires zalrotroGuidance to exist. The setter creates it before calling this.
     */
    public void initializeZalrotroElementGuidance() {
        guidanceInited=true;
        if (zalrotroElementGuidance == null) {
            zalrotroGuidance.setTooltip(null);
        } else {
            final Tooltip tt = new Tooltip();
            tt.setText(zalrotroElementGuidance.replace("\\n", "\n"));
            tt.setAutoHide(false);
            tt.setMaxWidth(500);
            tt.setMaxHeight(1000);
            tt.wrapTextProperty().set(true);
            zalrotroGuidance.setTooltip(tt); 
            // A click pins the tooltip at the link's bottom-right corner, 10 pixels lower.
            // guidanceClicked records that the current showing came from a click, so the next
            // click hides it. A click while the tooltip is showing for another reason re-shows it
            // pinned.
            zalrotroGuidance.setOnAction(event -> {
				Tooltip att = zalrotroGuidance.getTooltip();
				if (att != null) {
					if (att.isShowing()) {
						if (guidanceClicked) {
							att.hide();
							guidanceClicked = false;
						} else {
				            Bounds boundsInScreen = zalrotroGuidance.localToScreen(zalrotroGuidance.getBoundsInLocal());
							att.show(zalrotroGuidance, boundsInScreen.getMaxX(), boundsInScreen.getMaxY()+10);
				            guidanceClicked = true;
						}
					} else {
			            Bounds boundsInScreen = zalrotroGuidance.localToScreen(zalrotroGuidance.getBoundsInLocal());
						att.show(zalrotroGuidance, boundsInScreen.getMaxX(), boundsInScreen.getMaxY()+10);
			            guidanceClicked = true;
					}
				}
			});
        }
    }
    double lastwidth = -1;
    
    // Actual layout of the FormPanes internals within the Pane
    @Override protected void layoutChildren() {
    	
    	double width = getWidth();

        Insets insets = getInsets();
    	double realwidth = width - insets.getLeft() - insets.getRight();

		// Font sizes of 0 or less count as 13 and 1 to 3 count as 4, which keeps the guidance
		// column at least 6 pixels wide.
		int fontsize = (int) zalrotroText.getFont().getSize();
		if (fontsize <= 0) {
			fontsize = 13;
		} else if (fontsize < 4) {
			fontsize = 4;
		}
    	int hgap=0;
    	
    	// The guidance column is 1.5 times the font size plus a 5 pixel gap: font 13 gives 19 plus
    	// 5, so a 300 pixel inner width leaves 276 for the text.
    	int guidewidth = 0;
		if (zalrotroGuidance != null) {
			guidewidth = (int) ((fontsize*1.5));
			hgap = 5;
		}
    	
    	double textwidth=realwidth-guidewidth-hgap;
    	
    	double maxh = zalrotroText.prefHeight(textwidth);
    	
    	// getControl can be overridden, so the height is the larger of the label's and the
    	// control's. The control is pinned to the text width so it wraps there rather than at its
    	// own preferred width.
    	Control control = getControl();
    	double tmph = control.prefHeight(textwidth);
    	if (tmph > maxh) {
    		maxh = tmph;
    	}
    	control.setPrefWidth(textwidth);
    	control.setMinWidth(textwidth);
    	control.setMaxWidth(textwidth);
    	layoutInArea(control,
    				0,
    				0,
    				textwidth,
    				maxh,
    				getBaselineOffset(),HPos.LEFT,VPos.CENTER);

    	if (zalrotroGuidance != null) {
			layoutInArea(zalrotroGuidance,
					textwidth+hgap,
					0,
					guidewidth,
					maxh,
					getBaselineOffset(),HPos.LEFT,VPos.CENTER);
    	}
		// A width change schedules one more layout pass after this one, so the parent can ask
		// again for the height wrapped text needs at the new width; the passes stop once the width
		// repeats.
		if (width != lastwidth) {
    		Platform.runLater(() -> {
    			requestLayout();
    		});
		}
    	lastwidth = width;
	}

    /**
     * A width of 0 or less, such as the -1 JavaFX passes when unconstrained, falls back to the
     * current width; if that is unknown too, the label's height is asked for with -1. The same
     * guidance column and gap as in layoutChildren are subtracted, so the height fits the width
     * the text is laid out at.
     */
    @Override protected double computePrefHeight(double forWidth) {
    	
    	double usewidth = forWidth;
    	if (usewidth <= 0) {
    		usewidth = getWidth();
    	}
    	if (usewidth <= 0) {
    		usewidth = -1;
    	}
    	
        Insets insets = getInsets();
		
		int fontsize = (int) zalrotroText.getFont().getSize();
		if (fontsize <= 0) {
			fontsize = 13;
		} else if (fontsize < 4) {
			fontsize = 4;
		}
    	int guidewidth = 0;
		if (zalrotroGuidance != null) {
			guidewidth = (int) ((fontsize*1.5));
			guidewidth = guidewidth+5;
		}
    	
    	double realwidth = -1;
    	if (usewidth > 0) {
    		realwidth = usewidth - insets.getLeft() - insets.getRight() - guidewidth;
    	}
		return zalrotroText.prefHeight(realwidth);
    }


	@Override
	public void validateInput() throws Exception {
	}

}
