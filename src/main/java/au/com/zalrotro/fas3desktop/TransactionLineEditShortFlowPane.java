/*
 * A pane that places up to five optional section nodes (amount, time, quantity, job and comment)
 * in one row with the comment below it. layoutChildren picks one of three width bands, narrow,
 * medium or wide. Narrow hides time and quantity, medium hides only time, and wide shows all of
 * them. The band limits scale with the first font size found in the amount or comment section,
 * with fixed minimums. computePrefHeight uses the same font-scaled bands with its own fixed
 * fractions to report the tallest row height plus the comment height.
 */
package au.com.zalrotro.fas3desktop;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.layout.Pane;

public class TransactionLineEditShortFlowPane extends Pane {
	protected Node amountSection;
	protected Node timeSection;
	protected Node quantitySection;
	protected Node jobSection;
	protected Node commentSection;
	
	public Node getAmountSection() {
		return amountSection;
	}
	public Node getTimeSection() {
		return timeSection;
	}
	public Node getQuantitySection() {
		return quantitySection;
	}
	public Node getJobSection() {
		return jobSection;
	}
	public Node getCommentSection() {
		return commentSection;
	}
	/**
	 * Each setter appends its node to the children; a node set earlier for the same section is not
	 * removed.
	 */
	public void setAmountSection(Node value) {
		amountSection = value;
		getChildren().add(amountSection);
	}
	public void setTimeSection(Node value) {
		timeSection = value;
		getChildren().add(timeSection);
	}
	public void setQuantitySection(Node value) {
		quantitySection = value;
		getChildren().add(quantitySection);
	}
	public void setJobSection(Node value) {
		jobSection = value;
		getChildren().add(jobSection);
	}
	public void setCommentSection(Node value) {
		commentSection = value;
		getChildren().add(commentSection);
	}
	// first labeled font size found in the node tree, 0 if none
	protected double findFontSize(Node n) {
		if(n instanceof Labeled) {
			return ((Labeled)n).getFont().getSize();
		} else
		if(n instanceof Pane) {
			// Depth-first search that descends only into Pane containers, so labels inside other
			// parent types are not found.
			for(Node c : ((Pane)n).getChildren()) {
				double subres = findFontSize(c);
				if(subres>0.0) {
					return subres;
				}
			}
		}
		return 0.0;
	}
	/**
	 * Only the amount and comment sections are searched, in that order; the time, quantity and job
	 * sections never set the font size.
	 */
	protected double findFontSize() {
		if(amountSection!=null) {
			double subres = findFontSize(amountSection);
			if(subres>0.0) {
				return subres;
			}
		}
		if(commentSection!=null) {
			double subres = findFontSize(commentSection);
			if(subres>0.0) {
				return subres;
			}
		}
		return 0.0;
	}
	protected void layoutChildren() {
		// With no label found, the base of 13 leaves the band limits at 600 and 900. With font
		// 15.6 the narrow limit becomes 600 × 15.6 / 13 = 720.
		double fontsize = findFontSize();
		if(fontsize<=0.0) {
			fontsize = 13.0;
		}
		
		// whole pane
		double width = getWidth();
		Insets ins = getInsets();
		double realwidth = width - ins.getLeft() - ins.getRight();
		
		// The narrow limit is the largest of the font-scaled 600 and the fixed 580 with a job
		// section or 500 without one. Example: font 13, job present, width 590 is not narrow.
		if(realwidth < ((600.0*fontsize)/13.0) || (jobSection!=null&&realwidth < 580) || (jobSection==null&&realwidth < 500)) { // narrow: time and quantity hidden
			if(timeSection != null) {
				// Marking the node unmanaged as well as invisible keeps it out of the parent's own
				// layout and size calculations.
				timeSection.setManaged(false);
				timeSection.setVisible(false);
			}
			if(quantitySection != null) {
				quantitySection.setManaged(false);
				quantitySection.setVisible(false);
			}
			double curx = 0.0;
			double cury = 0.0;
			
			double amtwidth = realwidth;
			double jobwidth = 0.0;
			if(jobSection!=null) {
				// Amount takes 79% with a floor of 320, and job takes the rest with a floor of 80.
				// Width 500 gives 395 and 105. Width 350 gives 320 and 80, which together exceed
				// the 350 available.
				amtwidth = realwidth*0.79;
				if(amtwidth<320.0) {
					amtwidth = 320.0;
				}
				if(amtwidth>realwidth) {
					amtwidth = realwidth;
				}
				jobwidth = realwidth-amtwidth;
				if(jobwidth<80.0) {
					jobwidth = 80.0;
				}
			}
			double maxheight = 0.0;
			if(amountSection!= null) {
				double height = amountSection.prefHeight(amtwidth);
				layoutInArea(amountSection, curx, cury, amtwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
				curx += amtwidth;
				if(height>maxheight) {
					maxheight = height;
				}
			}
			if(jobSection!= null) {
				double height = jobSection.prefHeight(jobwidth);
				layoutInArea(jobSection, curx, cury, jobwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
				if(height>maxheight) {
					maxheight = height;
				}
			}
			// The comment row starts below the tallest section of the first row.
			cury += maxheight;
			// comment goes on its own row below
			if(commentSection!= null) {
				double height = commentSection.prefHeight(realwidth);
				layoutInArea(commentSection, 0.0, cury, realwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
			}
		} else
		if(realwidth < ((900.0*fontsize)/13.0) || (jobSection!=null&&realwidth < 880) || (jobSection==null&&realwidth < 800)) { // medium: time hidden
			if(timeSection != null) {
				timeSection.setManaged(false);
				timeSection.setVisible(false);
			}
			if(quantitySection != null) {
				// Quantity is shown again here because an earlier narrow layout may have hidden
				// it.
				quantitySection.setManaged(true);
				quantitySection.setVisible(true);
			}
			double curx = 0.0;
			double cury = 0.0;
			
			// Example at width 700: with a job section amount gets 392, job 105 and quantity the
			// remaining 203. Without a job section amount gets 455 and quantity 245. The 320 floor
			// on amount is applied after either split.
			double amtwidth = realwidth*0.65;
			double jobwidth = 0.0;
			if(jobSection!=null) {
				amtwidth = realwidth*0.56;
				jobwidth = realwidth*0.15;
				if(jobwidth<80.0) {
					jobwidth = 80.0;
				}
			}
			if(amtwidth<320.0) {
				amtwidth = 320.0;
			}
			double maxheight = 0.0;
			if(amountSection!= null) {
				double height = amountSection.prefHeight(amtwidth);
				layoutInArea(amountSection, curx, cury, amtwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
				curx += amtwidth;
				if(height>maxheight) {
					maxheight = height;
				}
			}
			if(quantitySection!= null) {
				// quantity takes the space left between amount and job
				double height = quantitySection.prefHeight(realwidth-amtwidth-jobwidth);
				layoutInArea(quantitySection, curx, cury, realwidth-amtwidth-jobwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
				// Job starts where the leftover quantity span ends, at realwidth minus jobwidth.
				curx = realwidth-jobwidth;
				if(height>maxheight) {
					maxheight = height;
				}
			}
			if(jobSection!= null) {
				double height = jobSection.prefHeight(jobwidth);
				layoutInArea(jobSection, curx, cury, jobwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
				if(height>maxheight) {
					maxheight = height;
				}
			}
			cury += maxheight;
			// comment goes on its own row below
			if(commentSection!= null) {
				double height = commentSection.prefHeight(realwidth);
				layoutInArea(commentSection, 0.0, cury, realwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
			}
		} else { // wide: all sections on one row
			if(timeSection != null) {
				timeSection.setManaged(true);
				timeSection.setVisible(true);
			}
			if(quantitySection != null) {
				quantitySection.setManaged(true);
				quantitySection.setVisible(true);
			}
			double curx = 0.0;
			double cury = 0.0;
			
			// Reaching this band means realwidth is at least 800, or 880 with a job section, so
			// the subtractions below are not negative. Without a job section, width 850 gives
			// amount 370, time 300 and quantity 180. Width 1020 gives amount 478, time 341 and
			// quantity 201.
			double amtwidth = 320.0;
			double timewidth = 300.0;
			if(realwidth<=920) {
				amtwidth += realwidth-800;
			} else {
				amtwidth += 120+(realwidth-920)*0.38;
				timewidth += (realwidth-920)*0.41;
			}
			double qtywidth = realwidth-amtwidth-timewidth;
			double jobwidth = 0.0;
			if(jobSection!=null) {
				// The widths are recomputed from scratch when there is a job section. Width 900
				// gives amount 340, time 300, quantity 160 and job 100. Width 1100 gives amount
				// 475, time 337, quantity 178 and job 110.
				amtwidth = 320.0;
				timewidth = 300.0;
				qtywidth = 160.0;
				if(realwidth<=1000) {
					amtwidth += realwidth-880;
				} else {
					amtwidth += 120+(realwidth-1000)*0.35;
					timewidth += (realwidth-1000)*0.37;
					qtywidth += (realwidth-1000)*0.18;
				}
				// job gets whatever width remains
				jobwidth = realwidth-amtwidth-timewidth-qtywidth;
			}
			
			double maxheight = 0.0;
			if(amountSection!= null) {
				double height = amountSection.prefHeight(amtwidth);
				layoutInArea(amountSection, curx, cury, amtwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
				if(height>maxheight) {
					maxheight = height;
				}
				curx += amtwidth;
			}
			if(timeSection!= null) {
				double height = timeSection.prefHeight(timewidth);
				// In this band the x positions are sums of the section widths, so each section
				// starts where the one before it would end even if that one is null.
				layoutInArea(timeSection, amtwidth , cury, timewidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
				if(height>maxheight) {
					maxheight = height;
				}
			}
			if(quantitySection!= null) {
				double height = quantitySection.prefHeight(qtywidth);
				layoutInArea(quantitySection, amtwidth+timewidth, cury, qtywidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
				if(height>maxheight) {
					maxheight = height;
				}
			}
			if(jobSection!= null) {
				double height = jobSection.prefHeight(jobwidth);
				layoutInArea(jobSection, amtwidth+timewidth+qtywidth, cury, jobwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
				if(height>maxheight) {
					maxheight = height;
				}
			}
			cury += maxheight;
			// comment goes on its own row below
			if(commentSection!= null) {
				double height = commentSection.prefHeight(realwidth);
				layoutInArea(commentSection, 0.0, cury, realwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
			}
		}
	}
	/**
	 * Uses the pane's current getWidth rather than the width argument, and only the font-scaled
	 * band limits without the fixed 500/580/800/880 minimums. The result is the tallest first-row
	 * section plus the comment's preferred height at full width.
	 */
	protected double computePrefHeight(double width) {
		double fontsize = findFontSize();
		if(fontsize<=0.0) {
			fontsize = 13.0;
		}
		// whole pane
		double width_ = getWidth();
		Insets ins = getInsets();
		double realwidth = width_ - ins.getLeft() - ins.getRight();
		
		double maxheight = 0.0;
		if(realwidth < ((600.0*fontsize)/13.0)) { // narrow
			double amtwidth = realwidth;
			double jobwidth = 0.0;
			if(jobSection!=null) {
				// Narrow estimate: amount 75% and job 25% with no floors. Time and quantity are
				// not counted, matching the narrow layout that hides them.
				amtwidth = realwidth*0.75;
				jobwidth = realwidth-amtwidth;
			}
			if(amountSection!= null) {
				double height = amountSection.prefHeight(amtwidth);
				if(height>maxheight) {
					maxheight = height;
				}
			}
			if(jobSection!= null) {
				double height = jobSection.prefHeight(jobwidth);
				if(height>maxheight) {
					maxheight = height;
				}
			}
		} else
		if(realwidth < ((900.0*fontsize)/13.0)) { // medium
			// Medium estimate: amount 70%, or 65% with job at 15%, and quantity gets the
			// remainder.
			double amtwidth = realwidth*0.7;
			double jobwidth = 0.0;
			if(jobSection!=null) {
				amtwidth = realwidth*0.65;
				jobwidth = realwidth*0.15;
			}
			if(amountSection!= null) {
				double height = amountSection.prefHeight(amtwidth);
				if(height>maxheight) {
					maxheight = height;
				}
			}
			if(quantitySection!= null) {
				double height = quantitySection.prefHeight(realwidth-amtwidth-jobwidth);
				if(height>maxheight) {
					maxheight = height;
				}
			}
			if(jobSection!= null) {
				double height = jobSection.prefHeight(jobwidth);
				if(height>maxheight) {
					maxheight = height;
				}
			}
		} else
		{ // wide
			// Wide estimate: 45/35/20 for amount, time and quantity, or 45/30/15 with job taking
			// the last 10%.
			double amtwidth = realwidth*0.45;
			double timewidth = realwidth*0.35;
			double qtywidth = realwidth-amtwidth-timewidth;
			double jobwidth = 0.0;
			if(jobSection!=null) {
				amtwidth = realwidth*0.45;
				timewidth = realwidth*0.3;
				qtywidth = realwidth*0.15;
				jobwidth = realwidth-amtwidth-timewidth-qtywidth;
			}
			if(amountSection!= null) {
				double height = amountSection.prefHeight(amtwidth);
				if(height>maxheight) {
					maxheight = height;
				}
			}
			if(timeSection!= null) {
				double height = timeSection.prefHeight(timewidth);
				if(height>maxheight) {
					maxheight = height;
				}
			}
			if(quantitySection!= null) {
				double height = quantitySection.prefHeight(qtywidth);
				if(height>maxheight) {
					maxheight = height;
				}
			}
			if(jobSection!= null) {
				double height = jobSection.prefHeight(jobwidth);
				if(height>maxheight) {
					maxheight = height;
				}
			}
		}
		if(commentSection!= null) {
			return maxheight+commentSection.prefHeight(realwidth);
		}
		return maxheight;
	}
}
