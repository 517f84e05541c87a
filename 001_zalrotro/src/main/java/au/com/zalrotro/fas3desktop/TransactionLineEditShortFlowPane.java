/*
 * Lays out up to five section nodes: amount, time, quantity and job share a first row, and the
 * comment section spans the full width below that row. layoutChildren picks one of three tiers
 * (narrow, medium, wide) from the inner width, with the tier limits scaled by the font size of the
 * first label found in the amount or comment section. Narrow hides time and quantity, medium hides
 * time, and wide shows all four. computePrefHeight repeats the tier choice to report a height but
 * uses simpler width splits.
 */
package au.com.zalrotro.fas3desktop;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.layout.Pane;

public class TransactionLineEditShortFlowPane extends Pane {

    /**
     * Any section may be null; every layout step checks for null before sizing or placing a
     * section.
     */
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
     * Each setter records the node and also adds it to the children, so layoutChildren can
     * position it.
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

    /**
     * Depth-first search that returns the font size of the first Labeled found. It only descends
     * into Pane children, and returns 0.0 when no label is reached.
     */
    private double findFontSize(Node n) {
        if (n instanceof Labeled) {
            return ((Labeled) n).getFont().getSize();
        }
        if (n instanceof Pane) {
            for (Node c : ((Pane) n).getChildren()) {
                double subres = findFontSize(c);
                if (subres > 0) {
                    return subres;
                }
            }
        }
        return 0.0;
    }

    /**
     * Only the amount section, then the comment section, are searched; the time, quantity and job
     * sections never set the font size.
     */
    private double findFontSize() {
        if (amountSection != null) {
            double subres = findFontSize(amountSection);
            if (subres > 0) {
                return subres;
            }
        }
        if (commentSection != null) {
            double subres = findFontSize(commentSection);
            if (subres > 0) {
                return subres;
            }
        }
        return 0.0;
    }

    @Override
    protected void layoutChildren() {

        double fontsize = findFontSize();
        // With no label found, 13 is used, so the tier limits stay at their base values of 600 and
        // 900.
        if (fontsize <= 0) {
            fontsize = 13.0;
        }

        double width = getWidth();
        Insets ins = getInsets();
        // Widths below are in the space inside the insets, but sections are placed from x = 0.
        double realwidth = width - ins.getLeft() - ins.getRight();

        // Narrow when below 600 scaled by font/13. Example: a 16pt font moves the limit to about
        // 738.5. The fixed limits of 580 (with job) and 500 (without) only decide the tier for
        // fonts below 13, e.g. at 12pt the scaled limit is about 553.8, so with a job section 560
        // is still narrow.
        if (realwidth < 600.0 * fontsize / 13.0 || (jobSection != null && realwidth < 580) || (jobSection == null && realwidth < 500)) {
            // Narrow: only amount and job on the first row, time and quantity hidden
            if (timeSection != null) {
                // Unmanaged and invisible, so the hidden section takes no space and is not
                // positioned in this tier.
                timeSection.setManaged(false);
                timeSection.setVisible(false);
            }
            if (quantitySection != null) {
                quantitySection.setManaged(false);
                quantitySection.setVisible(false);
            }
            double curx = 0.0;
            double cury = 0.0;
            double amtwidth = realwidth;
            double jobwidth = 0.0;
            if (jobSection != null) {
                // Amount gets 79%, clamped to at least 320 and at most the full width, and job
                // gets the rest with a minimum of 80. Example: at 500, amount is 395 and job is
                // 105. At 380, amount is 320 and job becomes 80, so the row totals 400.
                amtwidth = realwidth * 0.79;
                if (amtwidth < 320) {
                    amtwidth = 320;
                }
                if (amtwidth > realwidth) {
                    amtwidth = realwidth;
                }
                jobwidth = realwidth - amtwidth;
                if (jobwidth < 80) {
                    jobwidth = 80;
                }
            }

            double maxheight = 0.0;
            if (amountSection != null) {
                double height = amountSection.prefHeight(amtwidth);
                layoutInArea(amountSection, curx, 0.0, amtwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
                if (height > maxheight) {
                    maxheight = height;
                }
                curx += amtwidth;
            }

            if (jobSection != null) {
                double height = jobSection.prefHeight(jobwidth);
                layoutInArea(jobSection, curx, 0.0, jobwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            // The comment starts below the tallest first-row section.
            cury += maxheight;
            if (commentSection != null) {
                double height = commentSection.prefHeight(realwidth);
                layoutInArea(commentSection, 0.0, cury, realwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
            }
        } else if (realwidth < 900.0 * fontsize / 13.0 || (jobSection != null && realwidth < 880) || (jobSection == null && realwidth < 800)) {
            // Medium: amount, quantity and job on the first row, time hidden
            if (timeSection != null) {
                timeSection.setManaged(false);
                timeSection.setVisible(false);
            }
            if (quantitySection != null) {
                // Quantity is made managed and visible again in case a narrow layout hid it
                // earlier.
                quantitySection.setManaged(true);
                quantitySection.setVisible(true);
            }
            double curx = 0.0;
            double cury = 0.0;
            double amtwidth = realwidth * 0.65;
            double jobwidth = 0.0;
            if (jobSection != null) {
                // With a job section, amount gets 56% and job 15% (at least 80), and quantity
                // takes whatever is left. Example: at 800, amount is 448, job 120 and quantity
                // 232.
                amtwidth = realwidth * 0.56;
                jobwidth = realwidth * 0.15;
                if (jobwidth < 80) {
                    jobwidth = 80;
                }
            }
            // The 320 minimum for amount applies with or without a job section, and it can shrink
            // the quantity width.
            if (amtwidth < 320) {
                amtwidth = 320;
            }

            double maxheight = 0.0;
            if (amountSection != null) {
                double height = amountSection.prefHeight(amtwidth);
                layoutInArea(amountSection, curx, 0.0, amtwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
                curx += amtwidth;
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            if (quantitySection != null) {
                double height = quantitySection.prefHeight(realwidth - amtwidth - jobwidth);
                layoutInArea(quantitySection, curx, 0.0, realwidth - amtwidth - jobwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
                // This puts the job section flush right. Without a quantity section, curx stays at
                // the end of the amount section.
                curx =  realwidth - jobwidth; 
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            if (jobSection != null) {
                double height = jobSection.prefHeight(jobwidth);
                layoutInArea(jobSection, curx, 0.0, jobwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            cury += maxheight;
            if (commentSection != null) {
                double height = commentSection.prefHeight(realwidth);
                layoutInArea(commentSection, 0.0, cury, realwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
            }
        } else {
            // Wide: all sections on the first row
            if (timeSection != null) {
                timeSection.setManaged(true);
                timeSection.setVisible(true);
            }
            if (quantitySection != null) {
                quantitySection.setManaged(true);
                quantitySection.setVisible(true);
            }
            double curx = 0.0;
            double cury = 0.0;
            double amtwidth = 320;
            double timewidth = 300;
            // Without a job section, amount grows one for one up to width 920; past that, the
            // extra is split 38% to amount and 41% to time, with quantity taking the rest.
            // Example: at 920 the widths are 440, 300 and 180; at 1020 they are 478, 341 and 201.
            if (realwidth <= 920) {
                amtwidth += realwidth - 800;
            } else {
                amtwidth += 120 + (realwidth - 920) * 0.38;
                timewidth += (realwidth - 920) * 0.41;
            }
            double qtywidth = realwidth - amtwidth - timewidth;
            double jobwidth = 0.0;
            if (jobSection != null) {
                // With a job section the split is restarted: quantity has a base of 160 and the
                // break point is 1000. Example: at 1000 the widths are 440, 300, 160 and 100 for
                // job; at 1100 they are 475, 337, 178 and 110.
                amtwidth = 320;
                timewidth = 300;
                qtywidth = 160;
                if (realwidth <= 1000) {
                    amtwidth += realwidth - 880;
                } else {
                    amtwidth += 120 + (realwidth - 1000) * 0.35;
                    timewidth += (realwidth - 1000) * 0.37;
                    qtywidth += (realwidth - 1000) * 0.18;
                }
                jobwidth = realwidth - amtwidth - timewidth - qtywidth;
            }
            double maxheight = 0.0;

            if (amountSection != null) {
                double height = amountSection.prefHeight(amtwidth);
                layoutInArea(amountSection, curx, 0.0, amtwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            if (timeSection != null) {
                double height = timeSection.prefHeight(timewidth);
                // X positions are running sums of the computed widths, so a null earlier section
                // still leaves its gap.
                layoutInArea(timeSection, amtwidth, 0.0, timewidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
                if (height > maxheight) {
                    maxheight = height;
                }
            }

            if (quantitySection != null) {
                double height = quantitySection.prefHeight(qtywidth);
                layoutInArea(quantitySection, amtwidth + timewidth, 0.0, qtywidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            if (jobSection != null) {
                double height = jobSection.prefHeight(jobwidth);
                layoutInArea(jobSection, amtwidth + timewidth + qtywidth, 0.0, jobwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            cury += maxheight;
            if (commentSection != null) {
                double height = commentSection.prefHeight(realwidth);
                layoutInArea(commentSection, 0.0, cury, realwidth, height, getBaselineOffset(), HPos.LEFT, VPos.TOP);
            }
        }

    }

    @Override
    protected double computePrefHeight(double forWidth) {

        double fontsize = findFontSize();
        if (fontsize <= 0) {
            fontsize = 13.0;
        }
        // A negative forWidth (no width given) falls back to the current width.
        double width = forWidth >= 0 ? forWidth : getWidth();
        Insets ins = getInsets();
        double realwidth = width - ins.getLeft() - ins.getRight();

        double maxheight = 0.0;
        if (realwidth < 600.0 * fontsize / 13.0) {
            double amtwidth = realwidth;
            double jobwidth = 0.0;
            if (jobSection != null) {
                amtwidth = realwidth * 0.75;
                jobwidth = realwidth - amtwidth;
            }
            if (amountSection != null) {
                double height = amountSection.prefHeight(amtwidth);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            if (jobSection != null) {
                double height = jobSection.prefHeight(jobwidth);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
        } else if (realwidth < 900.0 * fontsize / 13.0) {
            double amtwidth = realwidth * 0.7;
            double jobwidth = 0.0;
            if (jobSection != null) {
                amtwidth = realwidth * 0.65;
                jobwidth = realwidth * 0.15;
            }
            if (amountSection != null) {
                double height = amountSection.prefHeight(amtwidth);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            if (quantitySection != null) {
                double height = quantitySection.prefHeight(realwidth - amtwidth - jobwidth);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            if (jobSection != null) {
                double height = jobSection.prefHeight(jobwidth);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
        } else {
            double amtwidth = realwidth * 0.45;
            double timewidth = realwidth * 0.35;
            double qtywidth = realwidth - amtwidth - timewidth;
            double jobwidth = 0.0;
            if (jobSection != null) {
                amtwidth = realwidth * 0.45;
                timewidth = realwidth * 0.3;
                qtywidth = realwidth * 0.15;
                jobwidth = realwidth - amtwidth - timewidth - qtywidth;
            }
            if (amountSection != null) {
                double height = amountSection.prefHeight(amtwidth);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            if (timeSection != null) {
                double height = timeSection.prefHeight(timewidth);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            if (quantitySection != null) {
                double height = quantitySection.prefHeight(qtywidth);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
            if (jobSection != null) {
                double height = jobSection.prefHeight(jobwidth);
                if (height > maxheight) {
                    maxheight = height;
                }
            }
        }
        if (commentSection != null) {
            return maxheight + commentSection.prefHeight(realwidth);
        } else {
            return maxheight;
        }
    }
}
