/*
 * Lays out up to five optional child nodes as a form row that adapts to the content width, scaled
 * by a font size found inside the amount or comment node. Narrow widths show amount and job side
 * by side, middle widths add quantity, and wide widths add time as well; in each arrangement the
 * comment node sits on its own full-width line below the tallest node of the top row. Time and
 * quantity are hidden by clearing both managed and visible when an arrangement omits them. Each
 * setter stores its node and appends it to the children, so nodes must arrive through the setters
 * to be drawn. computePrefHeight estimates the height with its own simpler thresholds and
 * proportions.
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
   * Each section may be null and every branch skips a null node; in the widest arrangement a null
   * node still leaves its computed width empty, because positions there are sums of widths.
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
   * Appending to getChildren() is what puts the node into the scene graph; layout then positions
   * whichever node the field holds.
   */
  public void setAmountSection(final Node value) {
    amountSection = value;
    getChildren().add(amountSection);
  }

  public void setTimeSection(final Node value) {
    timeSection = value;
    getChildren().add(timeSection);
  }

  public void setQuantitySection(final Node value) {
    quantitySection = value;
    getChildren().add(quantitySection);
  }

  public void setJobSection(final Node value) {
    jobSection = value;
    getChildren().add(jobSection);
  }

  public void setCommentSection(final Node value) {
    commentSection = value;
    getChildren().add(commentSection);
  }

  /**
   * Depth-first search for the first Labeled node, returning its font size; only Pane containers
   * are descended into, so a Labeled inside a Group or a Control is not found, and 0 means nothing
   * was found.
   */
  protected double findFontSize(Node n) {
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
    return 0;
  }

  /**
   * Amount is searched before comment; time, quantity and job are never consulted, so the result
   * is 0 unless one of those two contains a Labeled with a positive size.
   */
  protected double findFontSize() {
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
    return 0;
  }

  @Override
  protected void layoutChildren() {

    // A missing font size falls back to 13, the base of the 600 and 900 thresholds, so at 13 the
    // factor fontsize / 13 is exactly 1.
    double fontsize = findFontSize();
    if (fontsize <= 0) {
      fontsize = 13.0d;
    }

    double width = getWidth();
    final Insets ins = getInsets();
    // Every width below is a share of this inset-free width.
    double realwidth = width - ins.getLeft() - ins.getRight();

    // The font-scaled limit grows with larger text, while the fixed 580 and 500 limits only decide
    // when the font is below 13: at fontsize 10 the scaled limit is about 461.5, yet a 550-wide
    // pane with a job section still lands here because 550 < 580.
    if (realwidth < 600.0d * fontsize / 13.0d || (jobSection != null && realwidth < 580.0d)
        || (jobSection == null && realwidth < 500.0d)) {
      // Just amount/jobno
      if (timeSection != null) {
        timeSection.setManaged(false);
        timeSection.setVisible(false);
      }
      if (quantitySection != null) {
        quantitySection.setManaged(false);
        quantitySection.setVisible(false);
      }

      // With a job section amount gets 79%, at least 320 and at most realwidth, and job takes the
      // rest with a floor of 80; realwidth 500 gives 395 and 105. Below 400 the two floors
      // together exceed realwidth, e.g. 350 gives 320 plus 80.
      double curx = 0;
      double cury = 0;
      double amtwidth = realwidth;
      double jobwidth = 0;
      if (jobSection != null) {
        amtwidth = realwidth * 0.79d;
        if (amtwidth < 320) {
          amtwidth = 320;
        }
        if (amtwidth > realwidth) {
          amtwidth = realwidth;
        }
        jobwidth = realwidth - amtwidth;
        if (jobwidth < 80) {
          jobwidth = 80.0d;
        }
      }

      // maxheight tracks the tallest top-row node so the comment line starts below whichever of
      // amount and job is taller.
      double maxheight = 0;
      if (amountSection != null) {
        double height = amountSection.prefHeight(amtwidth);
        layoutInArea(amountSection, curx, cury, amtwidth, height, getBaselineOffset(),
            HPos.LEFT, VPos.TOP);
        if (height > maxheight) {
          maxheight = height;
        }
        curx += amtwidth;
      }
      if (jobSection != null) {
        double height = jobSection.prefHeight(jobwidth);
        layoutInArea(jobSection, curx, cury, jobwidth, height, getBaselineOffset(),
            HPos.LEFT, VPos.TOP);
        if (height > maxheight) {
          maxheight = height;
        }
      }
      cury += maxheight;
      if (commentSection != null) {
        double height = commentSection.prefHeight(realwidth);
        layoutInArea(commentSection, 0, cury, realwidth, height, getBaselineOffset(),
            HPos.LEFT, VPos.TOP);
      }

    } else if (realwidth < 900.0d * fontsize / 13.0d || (jobSection != null && realwidth < 880.0d)
        || (jobSection == null && realwidth < 800.0d)) {
      // Only amount/quantity/jobno
      if (timeSection != null) {
        // Reached from 600 up to 900 scaled by font size, with fixed floors of 880 with a job and
        // 800 without; quantity is shown again while time stays unmanaged so it takes no space.
        timeSection.setManaged(false);
        timeSection.setVisible(false);
      }
      if (quantitySection != null) {
        quantitySection.setManaged(true);
        quantitySection.setVisible(true);
      }

      double curx = 0;
      double cury = 0;
      // Amount takes 65%, or 56% beside a 15% job column of at least 80, never below 320, and
      // quantity gets what remains: realwidth 700 with job gives amount 392, job 105 and quantity
      // 203; without job, amount 455 and quantity 245.
      double amtwidth = realwidth * 0.65d;
      double jobwidth = 0;
      if (jobSection != null) {
        amtwidth = realwidth * 0.56d;
        jobwidth = realwidth * 0.15d;
        if (jobwidth < 80) {
          jobwidth = 80.0d;
        }
      }
      if (amtwidth < 320) {
        amtwidth = 320;
      }

      double maxheight = 0;
      if (amountSection != null) {
        double height = amountSection.prefHeight(amtwidth);
        layoutInArea(amountSection, curx, 0, amtwidth, height, getBaselineOffset(),
            HPos.LEFT, VPos.TOP);
        curx += amtwidth;
        if (height > maxheight) {
          maxheight = height;
        }
      }
      if (quantitySection != null) {
        double height = quantitySection.prefHeight(realwidth - amtwidth - jobwidth);
        layoutInArea(quantitySection, curx, 0, realwidth - amtwidth - jobwidth, height,
            getBaselineOffset(), HPos.LEFT, VPos.TOP);
        // Jumps to realwidth - jobwidth so the job column is right-aligned; if quantity is null
        // the job instead follows the amount directly at x = amtwidth.
        curx = realwidth - jobwidth;
        if (height > maxheight) {
          maxheight = height;
        }
      }
      if (jobSection != null) {
        double height = jobSection.prefHeight(jobwidth);
        layoutInArea(jobSection, curx, 0, jobwidth, height, getBaselineOffset(), HPos.LEFT,
            VPos.TOP);
        if (height > maxheight) {
          maxheight = height;
        }
      }

      cury += maxheight;
      if (commentSection != null) {
        double height = commentSection.prefHeight(realwidth);
        layoutInArea(commentSection, 0, cury, realwidth, height, getBaselineOffset(),
            HPos.LEFT, VPos.TOP);
      }

    } else {
      // Show all field but varying widths
      if (timeSection != null) {
        timeSection.setManaged(true);
        timeSection.setVisible(true);
      }
      if (quantitySection != null) {
        quantitySection.setManaged(true);
        quantitySection.setVisible(true);
      }
      double curx = 0;
      double cury = 0;
      // Without a job, quantity stays 180 up to 920 because amount absorbs all the extra width
      // (900 gives amount 420, time 300); past 920 amount, time and quantity take 38%, 41% and 21%
      // of the excess, so 1020 gives 478, 341 and 201. The 800 floor in the branch conditions
      // keeps realwidth - 800 non-negative.
      double amtwidth = 320;
      double timewidth = 300;
      if (realwidth <= 920) {
        amtwidth += realwidth - 800;
      } else {
        amtwidth += 120 + (realwidth - 920) * 0.38d;
        timewidth += (realwidth - 920) * 0.41d;
      }
      double qtywidth = realwidth - amtwidth - timewidth;

      double jobwidth = 0;
      // With a job all four widths are recomputed: job stays 100 up to 1000 while amount absorbs
      // the excess over 880, and past 1000 amount, time, quantity and job take 35%, 37%, 18% and
      // 10% of the excess, so 1100 gives 475, 337, 178 and 110. The 880 floor keeps realwidth -
      // 880 non-negative.
      if (jobSection != null) {
        amtwidth = 320;
        timewidth = 300;
        qtywidth = 160;
        if (realwidth <= 1000) {
          amtwidth += realwidth - 880;
        } else {
          amtwidth += 120 + (realwidth - 1000) * 0.35d;
          timewidth += (realwidth - 1000) * 0.37d;
          qtywidth += (realwidth - 1000) * 0.18d;
        }
        jobwidth = realwidth - amtwidth - timewidth - qtywidth;
      }

      double maxheight = 0;
      if (amountSection != null) {
        double height = amountSection.prefHeight(amtwidth);
        layoutInArea(amountSection, curx, 0, amtwidth, height, getBaselineOffset(),
            HPos.LEFT, VPos.TOP);
        if (height > maxheight) {
          maxheight = height;
        }
      }
      if (timeSection != null) {
        double height = timeSection.prefHeight(timewidth);
        // x positions are running sums of the preceding widths rather than a moving cursor.
        layoutInArea(timeSection, amtwidth, 0, timewidth, height, getBaselineOffset(),
            HPos.LEFT, VPos.TOP);
        if (height > maxheight) {
          maxheight = height;
        }
      }

      if (quantitySection != null) {
        double height = quantitySection.prefHeight(qtywidth);
        layoutInArea(quantitySection, amtwidth + timewidth, 0, qtywidth, height,
            getBaselineOffset(), HPos.LEFT, VPos.TOP);
        if (height > maxheight) {
          maxheight = height;
        }
      }

      if (jobSection != null) {
        double height = jobSection.prefHeight(jobwidth);
        layoutInArea(jobSection, amtwidth + timewidth + qtywidth, 0, jobwidth, height,
            getBaselineOffset(), HPos.LEFT, VPos.TOP);
        if (height > maxheight) {
          maxheight = height;
        }
      }

      cury += maxheight;
      if (commentSection != null) {
        double height = commentSection.prefHeight(realwidth);
        layoutInArea(commentSection, 0, cury, realwidth, height, getBaselineOffset(),
            HPos.LEFT, VPos.TOP);
      }

    }

  }

  /**
   * Estimates from the pane's current width rather than forWidth, using only the font-scaled
   * thresholds and proportions without the 320 and 80 minimums, so its tier and widths can differ
   * from layoutChildren. The result is the tallest top-row height plus the comment's preferred
   * height at full width, with insets not added.
   */
  @Override
  protected double computePrefHeight(double forWidth) {

    double fontsize = findFontSize();
    if (fontsize <= 0) {
      fontsize = 13.0d;
    }
    double width = getWidth();
    final Insets ins = getInsets();
    double realwidth = width - ins.getLeft() - ins.getRight();

    double maxheight = 0;
    // Visibility is not consulted: each tier measures only the nodes its arrangement would show,
    // so the narrow tier measures amount and job alone.
    if (realwidth < 600.0d * fontsize / 13.0d) {
      double amtwidth = realwidth;
      double jobwidth = 0;
      if (jobSection != null) {
        amtwidth = realwidth * 0.75d;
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

    } else if (realwidth < 900.0d * fontsize / 13.0d) {
      double amtwidth = realwidth * 0.7d;
      double jobwidth = 0;
      if (jobSection != null) {
        amtwidth = realwidth * 0.65d;
        jobwidth = realwidth * 0.15d;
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
      double amtwidth = realwidth * 0.45d;
      double timewidth = realwidth * 0.35d;
      double qtywidth = realwidth - amtwidth - timewidth;
      double jobwidth = 0;
      if (jobSection != null) {
        amtwidth = realwidth * 0.45d;
        timewidth = realwidth * 0.3d;
        qtywidth = realwidth * 0.15d;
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
      double height = commentSection.prefHeight(realwidth);
      return maxheight + height;
    }

    return maxheight;
  }

}
