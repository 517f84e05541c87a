/*
 * Shows a six-character tax treatment code as the raw code followed by readable text for its
 * positions. setZalrotroElementValue keeps the raw code for getZalrotroElementValue, builds
 * decoded text from six lookup maps and puts it in the displayed text, which getPDFValue also
 * returns. The value only changes while the inherited immutable value is null.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.util.Map;

public class ZalrotroLabelTaxTreatmentLabel extends ZalrotroLabelLabel
{
	/**
	 * One lookup map per code position, in position order, each built once per instance from the
	 * matching list class.
	 */
	private Map<String,String> categories = ZalrotroLabelCategoryOfTaxScale.getDefaultItemsMapSatic();
	private Map<String,String> options = ZalrotroLabelCategoryOfTaxScaleOptions.getDefaultItemsMapSatic();
	private Map<String,String> studycodes = ZalrotroLabelStudyTrainingSupportLoans.getDefaultItemsMapSatic();
	private Map<String,String> surchargecodes = ZalrotroLabelMedicareLevySurcharge.getDefaultItemsMapSatic();
	private Map<String,String> exemptioncodes = ZalrotroLabelMedicareLevyExemption.getDefaultItemsMapSatic();
	private Map<String,String> reductioncodes = ZalrotroLabelMedicareLevyReduction.getDefaultItemsMapSatic();
	
	public ZalrotroLabelTaxTreatmentLabel() throws Exception
	{
		super();
	}
	
	protected String taxTreatmentCode;
	protected String taxTreatmentCodeDisplay;
	
	@Override
	public String getZalrotroElementValue()
	{
		return taxTreatmentCode;
	}
	
	@Override
	public void setZalrotroElementValue(String zalrotroElementValue)
	{
		// A non-null immutable value freezes the label: the method returns before touching the
		// code, the display or the text.
		String im = this.getZalrotroElementImmutableValue();
		
		if (im != null)
		{
			return;
		}
		
		taxTreatmentCode = zalrotroElementValue;
		// The display starts as the raw code, so a null code or one not exactly six characters
		// long is shown unchanged.
		taxTreatmentCodeDisplay = zalrotroElementValue;
		
		// each of the six characters selects an entry from its own list; 'X' means not set
		if (zalrotroElementValue != null)
		if (zalrotroElementValue.length() == 6)
		{
			// The first decoded part follows " - " and every later one ", "; for example XXSXXX
			// becomes XXSXXX - Study and training support loan.
			String prefix = " - ";
			if (zalrotroElementValue.charAt(0) != 'X')
			{
				taxTreatmentCodeDisplay += prefix + categories.get(zalrotroElementValue.substring(0, 1));
				prefix = ", ";
			}
			if (zalrotroElementValue.charAt(1) != 'X')
			{
				taxTreatmentCodeDisplay += prefix + options.get(zalrotroElementValue.substring(1, 2));
				prefix = ", ";
			}
			
			if (zalrotroElementValue.charAt(2) != 'X')
			{
				taxTreatmentCodeDisplay += prefix + studycodes.get(zalrotroElementValue.substring(2, 3));
				prefix = ", ";
			}
			if (zalrotroElementValue.charAt(3) != 'X')
			{
				taxTreatmentCodeDisplay += prefix + surchargecodes.get(zalrotroElementValue.substring(3, 4));
				prefix = ", ";
			}
			if (zalrotroElementValue.charAt(4) != 'X')
			{
				taxTreatmentCodeDisplay += prefix + exemptioncodes.get(zalrotroElementValue.substring(4, 5));
				prefix = ", ";
			}
			if (zalrotroElementValue.charAt(5) != 'X')
			{
				// substring(5) runs to the end, which for a six-character code is just the last
				// character.
				taxTreatmentCodeDisplay += prefix + reductioncodes.get(zalrotroElementValue.substring(5));
				prefix = ", ";
			}
		}
		
		zalrotroText.setText(taxTreatmentCodeDisplay);
	}

	@Override
	public String getPDFValue()
	{
		// The PDF gets the decoded text, while getZalrotroElementValue returns the raw code.
		return taxTreatmentCodeDisplay;
	}
}
