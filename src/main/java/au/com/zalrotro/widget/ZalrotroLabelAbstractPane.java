package au.com.zalrotro.widget;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;
import javafx.util.Pair;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base of the labelled input panes: a description label, the input control of the subclass and an
 * optional "?" guidance link. The pane is its own controller and writes one leaf element.
 */
public abstract class ZalrotroLabelAbstractPane extends Pane implements ZalrotroPane, ZalrotroController
{
	protected Label zalrotroLabel;
	protected Hyperlink zalrotroGuidance;

	/**
	 * Raw type, so each subclass can keep a listener of its own value type here.
	 */
	protected ChangeListener changeListener = null;

	/**
	 * Share of the width, in percent, given to the input control; outside 0 to 100 the label and
	 * the control share the width equally. At 100 the label is not shown.
	 */
	protected int textWidth = -1;

	/**
	 * True when the label stands above the control instead of beside it.
	 */
	protected boolean verticalLayout = false;

	protected String zalrotroElementName;
	protected String zalrotroElementNamespace;
	protected String zalrotroElementDefaultValue;
	protected String zalrotroElementImmutableValue;
	protected String zalrotroElementDescription;
	protected String zalrotroElementTRLabel;
	protected String zalrotroElementGuidance;

	public ZalrotroLabelAbstractPane()
	{
		zalrotroLabel = new Label();
		zalrotroLabel.getStyleClass().add("zalrotroPaneLabel");
		zalrotroLabel.setWrapText(true);
		getChildren().add(zalrotroLabel);
	}

	public void initialize()
	{
	}

	public abstract Control getControl();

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
	 * Replaces the listener told of changes of the value as text.
	 */
	public void setSingleChangeListener(ChangeListener<String> changeListener)
	{
		this.changeListener = changeListener;
	}

	public int getTextWidth()
	{
		return textWidth;
	}

	public void setTextWidth(int textWidth)
	{
		this.textWidth = textWidth;
		requestLayout();
	}

	public void setErrorDisplay(String status)
	{
		// Any status other than null or "ok" marks an error.
		if (status != null && !status.equals("ok"))
		{
			if (!getControl().getStyleClass().contains("error_background"))
				getControl().getStyleClass().add("error_background");
		}
		else
		{
			getControl().getStyleClass().removeAll("error_background");
		}
	}

	public boolean hasErrorDisplay()
	{
		return getControl().getStyleClass().contains("error_background");
	}

	// ------ Enable / disable ------

	public void setDisableZalrotroXBRL(boolean val)
	{
		if (val)
			disableZalrotroXBRL();
		else
			enableZalrotroXBRL();
	}

	public boolean getDisableZalrotroXBRL()
	{
		return getControl().isDisabled();
	}

	public void disableZalrotroXBRL()
	{
		getControl().setDisable(true);
	}

	public void enableZalrotroXBRL()
	{
		getControl().setDisable(false);
	}

	// ------ Zalrotro XBRL ------

	/**
	 * Writes gx:name holding the value. A pane without a name writes nothing.
	 */
	public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception
	{
		String name = getZalrotroElementName();
		if (name == null)
			return;
		String nsp = ZalrotroController.getNSP(getZalrotroElementNamespace());
		Element element = resultDoc.createElementNS(getZalrotroElementNamespace(), nsp + ":" + name);
		element.setTextContent(getZalrotroElementValue());
		if (resultElement == null)
			resultDoc.appendChild(element);
		else
			resultElement.appendChild(element);
	}

	public void loadZalrotroXBRL(Document loadDoc, Element loadElement) throws Exception
	{
		if (loadElement.getNamespaceURI() != null && loadElement.getNamespaceURI().equals(getZalrotroElementNamespace())
			&& loadElement.getLocalName() != null && loadElement.getLocalName().equals(getZalrotroElementName()))
		{
			setZalrotroElementValue(loadElement.getTextContent());
		}
	}

	public void clearZalrotroXBRL()
	{
		setZalrotroElementValue(null);
	}

	public void validateInput() throws Exception
	{
	}

	// ------ Properties ------

	public abstract String getZalrotroElementValue();

	public abstract void setZalrotroElementValue(String zalrotroElementValue);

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
		this.zalrotroElementImmutableValue = null;
		setZalrotroElementValue(zalrotroElementImmutableValue);
		this.zalrotroElementImmutableValue = zalrotroElementImmutableValue;
	}

	public String getZalrotroElementDescription()
	{
		return zalrotroElementDescription;
	}

	public void setZalrotroElementDescription(String zalrotroElementDescription)
	{
		this.zalrotroElementDescription = zalrotroElementDescription;
		zalrotroLabel.setText(zalrotroElementDescription == null ? null : zalrotroElementDescription.replace("\\n", "\n"));
	}

	public String getZalrotroElementTRLabel()
	{
		return zalrotroElementTRLabel;
	}

	public void setZalrotroElementTRLabel(String zalrotroElementTRLabel)
	{
		this.zalrotroElementTRLabel = zalrotroElementTRLabel;
	}

	public String getZalrotroElementGuidance()
	{
		return zalrotroElementGuidance;
	}

	public void setZalrotroElementGuidance(String zalrotroElementGuidance)
	{
		this.zalrotroElementGuidance = zalrotroElementGuidance;
		if (zalrotroElementGuidance != null && !zalrotroElementGuidance.isEmpty())
		{
			if (zalrotroGuidance == null)
			{
				zalrotroGuidance = new Hyperlink("?");
				zalrotroGuidance.getStyleClass().add("zalrotroPaneGuidance");
				getChildren().add(zalrotroGuidance);
			}
			final Tooltip tt = new Tooltip(zalrotroElementGuidance.replace("\\n", "\n"));
			tt.setMaxWidth(500);
			tt.setWrapText(true);
			zalrotroGuidance.setTooltip(tt);
			zalrotroGuidance.setOnAction(event -> {
				if (tt.isShowing())
				{
					tt.hide();
				}
				else
				{
					Bounds b = zalrotroGuidance.localToScreen(zalrotroGuidance.getBoundsInLocal());
					tt.show(zalrotroGuidance, b.getMaxX(), b.getMaxY() + 10);
				}
			});
		}
		else if (zalrotroGuidance != null)
		{
			getChildren().remove(zalrotroGuidance);
			zalrotroGuidance = null;
		}
	}

	// ------ PDF and search ------

	public Double getFontSize()
	{
		return zalrotroLabel.getFont().getSize();
	}

	public Double getPDFFontSize()
	{
		return getFontSize();
	}

	public boolean hasPDFValue()
	{
		String val = getPDFValue();
		return val != null && !val.isEmpty();
	}

	/**
	 * searchText is expected in lower case. A "label:" prefix instead needs an exact match on the
	 * TR label, as in ZalrotroLabelOnly.
	 */
	public boolean hasSearchText(String searchText)
	{
		String val = getPDFValue();
		if (val != null && val.toLowerCase().contains(searchText))
			return true;
		val = getZalrotroElementDescription();
		if (val != null && val.toLowerCase().contains(searchText))
			return true;
		val = getZalrotroElementName();
		if (val != null && val.toLowerCase().contains(searchText))
			return true;
		if (searchText.toLowerCase().startsWith("label:"))
		{
			val = getZalrotroElementTRLabel();
			if (val != null && val.toLowerCase().equals(searchText.toLowerCase().substring(6).trim()))
				return true;
		}
		return false;
	}

	public boolean doPDFOutput(boolean printblanks)
	{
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
		return getZalrotroElementTRLabel();
	}

	public String getPDFValueAlignment()
	{
		return null;
	}

	/**
	 * What the field shows: a combo of pairs stores the chosen pair's key and shows its text.
	 */
	public String getPDFValue()
	{
		String shown = getControl() instanceof ComboBox ? shownText((ComboBox<?>) getControl()) : null;
		return shown != null ? shown : getZalrotroElementValue();
	}

	/**
	 * The text of the pair chosen in a combo of pairs; null when nothing or no pair is chosen.
	 */
	static String shownText(ComboBox<?> combo)
	{
		Object item = combo.getSelectionModel().getSelectedItem();
		return item instanceof Pair ? String.valueOf(((Pair<?, ?>) item).getValue()) : null;
	}

	public String getPDFLabel()
	{
		return getZalrotroElementDescription();
	}

	public List<Node> getPDFChildNodes()
	{
		return null;
	}

	/**
	 * A text width from 0 to 100 is the value's share of the width; otherwise the value takes the
	 * part of the width that the label leaves.
	 */
	public Double getPDFValueWidthRatio()
	{
		if (textWidth >= 0 && textWidth <= 100)
			return ((double)textWidth) / 100.0;
		if (verticalLayout)
			return 1.0;
		double w = getWidth();
		if (w <= 0)
			return 0.5;
		double result = 1.0 - (zalrotroLabel.getWidth() / w);
		if (result < 0.0)
			return 0.0;
		if (result > 1.0)
			return 1.0;
		return result;
	}

	// ------ Layout ------

	protected double guidanceWidth()
	{
		if (zalrotroGuidance == null)
			return 0;
		int fontsize = getFontSize() == null ? 13 : getFontSize().intValue();
		if (fontsize <= 0)
			fontsize = 13;
		return fontsize * 1.5 + 5;
	}

	protected double controlShare()
	{
		if (textWidth >= 0 && textWidth <= 100)
			return textWidth / 100.0;
		return 0.5;
	}

	@Override
	protected void layoutChildren()
	{
		Insets insets = getInsets();
		double width = getWidth() - insets.getLeft() - insets.getRight() - guidanceWidth();
		if (width < 0)
			width = 0;
		double x = insets.getLeft();
		double y = insets.getTop();
		Control control = getControl();
		if (verticalLayout)
		{
			double lh = zalrotroLabel.prefHeight(width);
			layoutInArea(zalrotroLabel, x, y, width, lh, 0, HPos.LEFT, VPos.TOP);
			double ch = control.prefHeight(width);
			control.setMaxWidth(width);
			layoutInArea(control, x, y + lh, width, ch, 0, HPos.LEFT, VPos.TOP);
			if (zalrotroGuidance != null)
				layoutInArea(zalrotroGuidance, x + width + 5, y + lh, guidanceWidth() - 5, ch, 0, HPos.LEFT, VPos.CENTER);
		}
		else
		{
			double cw = width * controlShare();
			double lw = width - cw;
			double h = Math.max(zalrotroLabel.prefHeight(lw), control.prefHeight(cw));
			layoutInArea(zalrotroLabel, x, y, lw, h, 0, HPos.LEFT, VPos.CENTER);
			control.setMaxWidth(cw);
			layoutInArea(control, x + lw, y, cw, h, 0, HPos.LEFT, VPos.CENTER);
			if (zalrotroGuidance != null)
				layoutInArea(zalrotroGuidance, x + width + 5, y, guidanceWidth() - 5, h, 0, HPos.LEFT, VPos.CENTER);
		}
	}

	@Override
	protected double computePrefHeight(double forWidth)
	{
		Insets insets = getInsets();
		double w = forWidth > 0 ? forWidth : getWidth();
		double width = w > 0 ? w - insets.getLeft() - insets.getRight() - guidanceWidth() : -1;
		Control control = getControl();
		double h;
		if (verticalLayout)
		{
			h = zalrotroLabel.prefHeight(width) + control.prefHeight(width);
		}
		else
		{
			double cw = width > 0 ? width * controlShare() : -1;
			double lw = width > 0 ? width - cw : -1;
			h = Math.max(zalrotroLabel.prefHeight(lw), control.prefHeight(cw));
		}
		return h + insets.getTop() + insets.getBottom();
	}

	@Override
	protected double computePrefWidth(double forHeight)
	{
		Insets insets = getInsets();
		double lw = zalrotroLabel.prefWidth(-1);
		double cw = getControl().prefWidth(-1);
		double w = verticalLayout ? Math.max(lw, cw) : lw + cw;
		return w + guidanceWidth() + insets.getLeft() + insets.getRight();
	}
}
