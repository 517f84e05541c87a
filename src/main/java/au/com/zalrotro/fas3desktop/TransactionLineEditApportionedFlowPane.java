/*
 * Lays out one apportioned transaction line as a top row, left to right full amount, amount, time,
 * quantity and job sections, with the comment section on a second row spanning the full width.
 * layoutChildren picks how many optional sections fit by comparing the inner width with required
 * widths scaled by font size over 13, hiding the rest, and sizes each shown section in proportion
 * to its default width while the amount section takes the remainder. computePrefHeight repeats the
 * same width tests and arithmetic so the reported height matches the layout: tallest top-row
 * section plus the comment height.
 */
package au.com.zalrotro.fas3desktop;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;

/**
 * Extends the short line pane with a full amount section; the inherited amount, quantity, time,
 * job and comment sections may be null and are skipped when null.
 */
public class TransactionLineEditApportionedFlowPane extends TransactionLineEditShortFlowPane
{
	/**
	 * Null until setFullAmountSection runs; while null both layout methods skip placing it but
	 * still reserve its width, so the amount section still starts at fullamtwidth.
	 */
	protected Node fullAmountSection;
	
	public Node getFullAmountSection()
	{
		return fullAmountSection;
	}

	public void setFullAmountSection(Node value)
	{
		fullAmountSection = value;
		// Adding the node to the children lets JavaFX manage and render it; the field is what the
		// layout code positions.
		getChildren().add(fullAmountSection);
	}
	
	/*
	 * Overriding superclass layoutChildren to consider fullAmount 
	 */
    @Override
    protected void layoutChildren()
    {
    	// A non-positive font size falls back to 13, which makes every fontsize / 13.0 scale
    	// factor exactly 1.
    	double fontsize = findFontSize();
    	if (fontsize <= 0.0)
    		fontsize = 13.0;
    	double width = getWidth();
    	Insets ins = getInsets();
    	double realwidth = width - ins.getLeft() - ins.getRight();
    	// Default widths are proportions, not fixed sizes: each shown section gets default times
    	// realwidth divided by the branch's required width, so they grow and shrink together.
    	double defaultfullamtwidth = 160.0;
    	double defaultqtywidth = 160.0;
    	double defaulttimewidth = 300.0;
    	double defaultjobwidth = 80;
    	// The 480 base covers the always-present full amount (160) and amount sections;
    	// requiredwidthamt stays 480 while the other totals grow below.
    	double requiredwidth = 480;
    	double requiredwidthamt = 480;
    	double requiredwidthtime = requiredwidth;
    	double requiredwidthqty = requiredwidth;
    	double requiredwidthjob = requiredwidth;
    	// Each total adds only sections that exist. With all present at font 13: quantity 640,
    	// time 940, job 1020; with quantitySection null, requiredwidthqty stays 480, so the
    	// quantity branch is taken from 480 and lays out like the amount-only branch.
    	if (quantitySection != null)
    	{
    		requiredwidth += defaultqtywidth;
    		requiredwidthqty += defaultqtywidth;
    		requiredwidthtime += defaultqtywidth;
    		requiredwidthjob += defaultqtywidth;
    	}
    	if (timeSection != null)
    	{
    		requiredwidth += defaulttimewidth;
    		requiredwidthtime += defaulttimewidth;
    		requiredwidthjob += defaulttimewidth;
    	}
    	if (jobSection != null)
    	{
    		requiredwidth += defaultjobwidth;
    		requiredwidthjob += defaultjobwidth;
    	}
    	// Thresholds scale with font: at font 26 with all sections present, the full layout needs
    	// 2040 inner pixels instead of 1020.
    	if (realwidth >= requiredwidthjob * fontsize / 13.0) // time, quantity and job visible
    	{
    		double curx = 0;
    		double cury = 0;
    		// Example at font 13, all present, realwidth 1020: full amount 160, quantity 160, time
    		// 300, job 80, leaving 320 for amount; at 2040 each doubles. Math.floor keeps widths
    		// whole.
    		double fullamtwidth = Math.floor(defaultfullamtwidth * realwidth / requiredwidthjob);
        	double qtywidth = 0;
        	double timewidth = 0;
        	double jobwidth = 0;
        	if (quantitySection != null)
        	{
            	// Sections are re-shown here because a narrower earlier pass may have unmanaged
            	// and hidden them.
            	quantitySection.setManaged(true);
            	quantitySection.setVisible(true);
        		qtywidth = Math.floor(defaultqtywidth * realwidth / requiredwidthjob);
        	}
        	if (timeSection != null)
        	{
            	timeSection.setManaged(true);
            	timeSection.setVisible(true);
        		timewidth = Math.floor(defaulttimewidth * realwidth / requiredwidthjob);
        	}
        	if (jobSection != null)
        	{
            	jobSection.setManaged(true);
            	jobSection.setVisible(true);
        		jobwidth = Math.floor(defaultjobwidth * realwidth / requiredwidthjob);
        	}
    		// Amount takes what the others leave, so it absorbs the fractions dropped by
    		// Math.floor and is the only width not set as a fixed proportion.
    		double amtwidth = realwidth - fullamtwidth - qtywidth - timewidth - jobwidth; // what is left for the amount field
    		// maxheight collects the tallest top-row section so the comment row starts just below
    		// it.
    		double maxheight = 0.0;
    		if (fullAmountSection != null)
    		{
    			double height = fullAmountSection.prefHeight(fullamtwidth);
    			// Every top-row section is laid at y 0 with its preferred height for its assigned
    			// width, aligned top-left.
    			layoutInArea(fullAmountSection,curx,0,fullamtwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
    		}
        	if (amountSection != null)
        	{
	   			double height = amountSection.prefHeight(amtwidth);
    			layoutInArea(amountSection,fullamtwidth,0,amtwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
        	}
        	if (timeSection != null)
        	{
   				double height = timeSection.prefHeight(timewidth);
   				// Each x is the sum of widths to its left, giving the left-to-right order full
   				// amount, amount, time, quantity, job.
   				layoutInArea(timeSection,fullamtwidth + amtwidth,0,timewidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
        	}
        	if (quantitySection != null)
        	{
        		double height = quantitySection.prefHeight(qtywidth);
				layoutInArea(quantitySection,fullamtwidth + amtwidth + timewidth,0,qtywidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
        	}
        	if (jobSection != null)
        	{
        		double height = jobSection.prefHeight(jobwidth);
				layoutInArea(jobSection,fullamtwidth + amtwidth + timewidth + qtywidth,0,jobwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
        	}
        	// cury moves down by the row's height; with every top-row section null it stays 0 and
        	// the comment starts at the top.
        	cury += maxheight;
    		if (commentSection != null)
    		{
        		double height = commentSection.prefHeight(realwidth);
        		// The comment gets the whole inner width and its preferred height at that width.
        		layoutInArea(commentSection,0,cury,realwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    		}
    	}
    	else if (realwidth >= requiredwidthtime * fontsize / 13.0) // time and quantity visible
    	{
    		// Example at font 13, all present, realwidth 960 (below 1020, at least 940): full
    		// amount and quantity floor(160×960/940)=163, time floor(300×960/940)=306, amount
    		// 960−632=328.
    		double curx = 0;
    		double cury = 0;
    		double fullamtwidth = Math.floor(defaultfullamtwidth * realwidth / requiredwidthtime);
    		double qtywidth = 0;
    		double timewidth = 0;
    		if (quantitySection != null)
    		{
    			quantitySection.setManaged(true);
    			quantitySection.setVisible(true);
    			qtywidth = Math.floor(defaultqtywidth * realwidth / requiredwidthtime);
    		}
    		if (timeSection != null)
    		{
    			timeSection.setManaged(true);
    			timeSection.setVisible(true);
    			timewidth = Math.floor(defaulttimewidth * realwidth / requiredwidthtime);
    		}
    		if (jobSection != null)
    		{
    			// Unmanaged and invisible, the job section takes no space and is not drawn; it
    			// gets no width in this branch.
    			jobSection.setManaged(false);
    			jobSection.setVisible(false);
    		}
    		double amtwidth = realwidth - fullamtwidth - qtywidth - timewidth;
    		double maxheight = 0.0;
    		if (fullAmountSection != null)
    		{
    			double height = fullAmountSection.prefHeight(fullamtwidth);
    			layoutInArea(fullAmountSection,curx,0,fullamtwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		if (amountSection != null)
    		{
    			double height = amountSection.prefHeight(amtwidth);
    			layoutInArea(amountSection,fullamtwidth,0,amtwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		if (timeSection != null)
    		{
    			double height = timeSection.prefHeight(timewidth);
    			layoutInArea(timeSection,fullamtwidth + amtwidth,0,timewidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		if (quantitySection != null)
    		{
    			double height = quantitySection.prefHeight(qtywidth);
    			layoutInArea(quantitySection,fullamtwidth + amtwidth + timewidth,0,qtywidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		cury += maxheight;
    		if (commentSection != null)
    		{
    			double height = commentSection.prefHeight(realwidth);
    			layoutInArea(commentSection,0,cury,realwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    		}
    	}
    	else if (realwidth >= requiredwidthqty * fontsize / 13.0) // quantity visible
    	{
    		// Reached when only quantity fits; the time and job sections are hidden so nothing
    		// left over from a wider pass stays on screen.
    		double curx = 0;
    		double cury = 0;
    		double fullamtwidth = Math.floor(defaultfullamtwidth * realwidth / requiredwidthqty);
    		double qtywidth = 0;
    		if (quantitySection != null)
    		{
    			quantitySection.setManaged(true);
    			quantitySection.setVisible(true);
    			qtywidth = Math.floor(defaultqtywidth * realwidth / requiredwidthqty);
    		}
    		if (timeSection != null)
    		{
    			timeSection.setManaged(false);
    			timeSection.setVisible(false);
    		}
    		if (jobSection != null)
    		{
    			jobSection.setManaged(false);
    			jobSection.setVisible(false);
    		}
    		// With quantitySection null, qtywidth stays 0 and amount gets realwidth minus full
    		// amount.
    		double amtwidth = realwidth - fullamtwidth - qtywidth;
    		double maxheight = 0.0;
    		if (fullAmountSection != null)
    		{
    			double height = fullAmountSection.prefHeight(fullamtwidth);
    			layoutInArea(fullAmountSection,curx,0,fullamtwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		if (amountSection != null)
    		{
    			double height = amountSection.prefHeight(amtwidth);
    			layoutInArea(amountSection,fullamtwidth,0,amtwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		if (quantitySection != null)
    		{
    			double height = quantitySection.prefHeight(qtywidth);
    			layoutInArea(quantitySection,fullamtwidth + amtwidth,0,qtywidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		cury += maxheight;
    		if (commentSection != null)
    		{
    			double height = commentSection.prefHeight(realwidth);
    			layoutInArea(commentSection,0,cury,realwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    		}
    	}
    	else // only amount fields visible
    	{	
    		double curx = 0;
    		double cury = 0;
    		// Example realwidth 400: full amount floor(160×400/480)=133, amount 267. This branch
    		// is also taken for any width below the quantity threshold, however narrow.
    		double fullamtwidth = Math.floor(defaultfullamtwidth * realwidth / requiredwidthamt);
    		// All three optional sections are hidden, so only full amount, amount and comment
    		// remain.
    		if (quantitySection != null)
    		{
    			quantitySection.setManaged(false);
    			quantitySection.setVisible(false);
    		}
    		if (timeSection != null)
    		{
    			timeSection.setManaged(false);
    			timeSection.setVisible(false);
    		}
    		if (jobSection != null)
    		{
    			jobSection.setManaged(false);
    			jobSection.setVisible(false);
    		}
    		double amtwidth = realwidth - fullamtwidth;
    		double maxheight = 0.0;
    		if (fullAmountSection != null)
    		{
    			double height = fullAmountSection.prefHeight(fullamtwidth);
    			layoutInArea(fullAmountSection,curx,0,fullamtwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		if (amountSection != null)
    		{
    			double height = amountSection.prefHeight(amtwidth);
    			layoutInArea(amountSection,fullamtwidth,0,amtwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		cury += maxheight;
    		if (commentSection != null)
    		{
    			double height = commentSection.prefHeight(realwidth);
    			layoutInArea(commentSection,0,cury,realwidth,height,getBaselineOffset(),HPos.LEFT,VPos.TOP);
    		}
    	}
    }
    
    /*
     * Overriding superclass computePrefHeight to consider commentSection and fullAmount
     */
    @Override
    protected double computePrefHeight(double forWidth)
    {
    	// Must mirror layoutChildren's constants, thresholds and width formulas; changing one
    	// without the other makes the reported height differ from what is laid out.
    	double fontsize = findFontSize();
    	if (fontsize <= 0.0)
    		fontsize = 13.0;
    	// As in layoutChildren, widths come from the pane's current width minus insets.
    	double width = getWidth();
    	Insets ins = getInsets();
    	double realwidth = width - ins.getLeft() - ins.getRight();
    	double defaultfullamtwidth = 160.0;
    	double defaultqtywidth = 160.0;
    	double defaulttimewidth = 300.0;
    	double defaultjobwidth = 80;
    	double requiredwidth = 480;
    	double requiredwidthamt = 480;
    	double requiredwidthtime = requiredwidth;
    	double requiredwidthqty = requiredwidth;
    	double requiredwidthjob = requiredwidth;
    	if (quantitySection != null)
    	{
    		requiredwidth += defaultqtywidth;
    		requiredwidthqty += defaultqtywidth;
    		requiredwidthtime += defaultqtywidth;
    		requiredwidthjob += defaultqtywidth;
    	}
    	if (timeSection != null)
    	{
    		requiredwidth += defaulttimewidth;
    		requiredwidthtime += defaulttimewidth;
    		requiredwidthjob += defaulttimewidth;
    	}
    	if (jobSection != null)
    	{
    		requiredwidth += defaultjobwidth;
    		requiredwidthjob += defaultjobwidth;
    	}
		// Only the tallest top-row preferred height is kept per branch; section heights are not
		// summed.
		double maxheight = 0.0;
    	if (realwidth >= requiredwidthjob * fontsize / 13.0) // time, quantity and job visible
    	{
    		double fullamtwidth = Math.floor(defaultfullamtwidth * realwidth / requiredwidthjob);
    		double qtywidth = 0;
    		double timewidth = 0;
    		double jobwidth = 0;
    		if (quantitySection != null)
        		qtywidth = Math.floor(defaultqtywidth * realwidth / requiredwidthjob);
    		if (timeSection != null)
        		timewidth = Math.floor(defaulttimewidth * realwidth / requiredwidthjob);
    		if (jobSection != null)
        		jobwidth = Math.floor(defaultjobwidth * realwidth / requiredwidthjob);
    		// Same remainder as in layout, so the amount section is measured at the width it will
    		// get.
    		double amtwidth = realwidth - fullamtwidth - qtywidth - timewidth - jobwidth; // what is left for the amount field
    		if (fullAmountSection != null)
    		{
   				double height = fullAmountSection.prefHeight(fullamtwidth);
   				if (height > maxheight)
   					maxheight = height;
    		}
    		if (amountSection != null)
    		{
   				double height = amountSection.prefHeight(amtwidth);
   				if (height > maxheight)
   					maxheight = height;
    		}
    		if (timeSection != null)
    		{
   				double height = timeSection.prefHeight(timewidth);
   				if (height > maxheight)
   					maxheight = height;
    		}
    		if (quantitySection != null)
    		{
   				double height = quantitySection.prefHeight(qtywidth);
   				if (height > maxheight)
   					maxheight = height;
    		}
    		if (jobSection != null)
    		{
   				double height = jobSection.prefHeight(jobwidth);
   				if (height > maxheight)
   					maxheight = height;
    		}
    	}
    	else if (realwidth >= requiredwidthtime * fontsize / 13.0) // time visible , job not visible and quantity visible
    	{
    		// Job is left out of this branch because layout hides it at this width.
    		double fullamtwidth = Math.floor(defaultfullamtwidth * realwidth / requiredwidthtime);
    		double qtywidth = 0;
    		double timewidth = 0;
    		if (quantitySection != null)
        		qtywidth = Math.floor(defaultqtywidth * realwidth / requiredwidthtime);
    		if (timeSection != null)
        		timewidth = Math.floor(defaulttimewidth * realwidth / requiredwidthtime);
    		double amtwidth = realwidth - fullamtwidth - qtywidth - timewidth;
    		if (fullAmountSection != null)
    		{
   				double height = fullAmountSection.prefHeight(fullamtwidth);
   				if (height > maxheight)
   					maxheight = height;
    		}
    		if (amountSection != null)
    		{
    			double height = amountSection.prefHeight(amtwidth);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		if (timeSection != null)
    		{
    			double height = timeSection.prefHeight(timewidth);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		if (quantitySection != null)
    		{
    			double height = quantitySection.prefHeight(qtywidth);
    			if (height > maxheight)
    				maxheight = height;
    		}
    	}
    	else if (realwidth >= requiredwidthqty * fontsize / 13.0) // time not visible and quantity visible
    	{
    		double fullamtwidth = Math.floor(defaultfullamtwidth * realwidth / requiredwidthqty);
    		double qtywidth = 0;
    		if (quantitySection != null)
        		qtywidth = Math.floor(defaultqtywidth * realwidth / requiredwidthqty);
    		double amtwidth = realwidth - fullamtwidth - qtywidth;
    		if (fullAmountSection != null)
    		{
   				double height = fullAmountSection.prefHeight(fullamtwidth);
   				if (height > maxheight)
   					maxheight = height;
    		}
    		if (amountSection != null)
    		{
    			double height = amountSection.prefHeight(amtwidth);
    			if (height > maxheight)
    				maxheight = height;
    		}
    		if (quantitySection != null)
    		{
    			double height = quantitySection.prefHeight(qtywidth);
    			if (height > maxheight)
    				maxheight = height;
    		}
    	}
    	else // only amount fields visible
    	{	
    		double fullamtwidth = Math.floor(defaultfullamtwidth * realwidth / requiredwidthamt);
    		double amtwidth = realwidth - fullamtwidth;
    		if (fullAmountSection != null)
    		{
   				double height = fullAmountSection.prefHeight(fullamtwidth);
   				if (height > maxheight)
   					maxheight = height;
    		}
    		if (amountSection != null)
    		{
    			double height = amountSection.prefHeight(amtwidth);
    			if (height > maxheight)
    				maxheight = height;
    		}
    	}
    	// The comment row adds its height on top of the tallest row, e.g. a 25-pixel top row and a
    	// 40-pixel comment give 65.
    	if (commentSection != null)
    	{
   			maxheight+= commentSection.prefHeight(realwidth);
    	}
    	// With no sections set at all, the result is 0.
    	return maxheight;
    }
}
