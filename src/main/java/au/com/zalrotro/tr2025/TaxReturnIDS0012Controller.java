/*
 * Drives the IDS0012 form by extending the IDS0011 controller with six repeatable sections, each a
 * VBox of row nodes paired with a counter that caps it at three rows. It also swaps in IDS0012 row
 * types for the foreign and specified country groups. setModel lets the parent load the model,
 * then empties every section, zeroes its counter and rebuilds rows from the model's child element
 * sets through the same add methods. Each add method builds a row, initialises its controller,
 * appends it, raises the counter and registers a delete listener that undoes both steps.
 */
package au.com.zalrotro.tr2025;

import au.com.zalrotro.tr2022.TaxReturnIDS0010ForeignCountry;
import au.com.zalrotro.tr2022.TaxReturnIDS0010SpecifiedCountry;
import au.com.zalrotro.tr2024.TaxReturnIDS0011Controller;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0012;
import au.com.zalrotro.widget.ErrorDisplay;

import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

public class TaxReturnIDS0012Controller extends TaxReturnIDS0011Controller {
  public TaxReturnIDS0012Controller(ErrorDisplay errorDisplay) {
    super(errorDisplay);
  }

  /**
   * Rebuilding has to start from empty sections, because each add method refuses a fourth row:
   * leftover rows or counts would make a reloaded model lose entries. Clearing the children does
   * not fire the rows' delete listeners, so the counters are reset by hand below.
   */
  public void setModel(IDS0012 model) throws Exception {
    super.setModel(model);
    this.debtrestructuringeventvbox.getChildren().clear();
    this.materialarrangementvbox.getChildren().clear();
    this.materialarrangementdebtdeductionvbox.getChildren().clear();
    this.arrangementdisallowedvbox.getChildren().clear();
    this.currentyeararrangementvbox.getChildren().clear();
    this.associatepairvbox.getChildren().clear();
    this.debtrestructuringeventcount = 0;
    this.materialarrangementcount = 0;
    this.materialarrangementdebtdeductioncount = 0;
    this.arrangementdisallowedcount = 0;
    this.currentyeararrangementcount = 0;
    this.associatepaircount = 0;

    // A null model leaves all six sections empty with their counters at zero.
    if (model != null) {
      // Each element becomes one row. It is written into a fresh document from dBuilder, and that
      // document's root element is handed to the row's controller to fill its fields. Arrangements
      // elements go to the disallowed-arrangement section, and
      // PriorIncomeYearTopPaymentsorDistributionstoAssociatedPairArrangement elements go to the
      // material arrangement debt deduction section.
      List<ZalrotroElement> ges = model.getChildElementSet("RestructuringEventCurrentOrPriorIncomeYear");
      for (ZalrotroElement ge : ges) {
        TaxReturnIDS0012RestructuringEventCurrentOrPriorIncomeYear vbox = addDebtDeductionRestructuringEvent();
        org.w3c.dom.Document doc = dBuilder.newDocument();
        ge.appendToElement(doc);
        vbox.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
      }

      ges = model.getChildElementSet("PriorIncomeYearTopMaterialArrangements");
      for (ZalrotroElement ge : ges) {
        TaxReturnIDS0012MaterialArrangement vbox = addMaterialArrangement();
        org.w3c.dom.Document doc = dBuilder.newDocument();
        ge.appendToElement(doc);
        vbox.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
      }

      ges = model.getChildElementSet("PriorIncomeYearTopPaymentsorDistributionstoAssociatedPairArrangement");
      for (ZalrotroElement ge : ges) {
        TaxReturnIDS0012MaterialArrangementDebtDeduction vbox = addMaterialArrangementDebtDeduction();
        org.w3c.dom.Document doc = dBuilder.newDocument();
        ge.appendToElement(doc);
        vbox.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
      }

      ges = model.getChildElementSet("Arrangements");
      for (ZalrotroElement ge : ges) {
        TaxReturnIDS0012Arrangements vbox = addArrangementDebtDisallowed();
        org.w3c.dom.Document doc = dBuilder.newDocument();
        ge.appendToElement(doc);
        vbox.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
      }

      ges = model.getChildElementSet("AssociatePairs");
      for (ZalrotroElement ge : ges) {
        TaxReturnIDS0012AssociatePairs vbox = addAssociatePairs();
        org.w3c.dom.Document doc = dBuilder.newDocument();
        ge.appendToElement(doc);
        vbox.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
      }

      // Current-year rows sit one level deeper. Every selection element is searched for its own
      // arrangement children, and all of them feed the single currentyeararrangementvbox, so the
      // cap of three applies to their total. For example, two selections holding two arrangements
      // each give four candidates: the first three become rows and the fourth is skipped.
      List<ZalrotroElement> podlist = model.getChildElementSet("CurrentIncomeYearPaymentsorDistributionsSelection");
      if (podlist != null) {
        for (ZalrotroElement pod : podlist) {
          ges = pod.getChildElementSet("CurrentIncomeYearTopPaymentsorDistributionstoAssociatedPairArrangement");
          for (ZalrotroElement ge : ges) {
            TaxReturnIDS0012CurrentYearPaymentstoAssociatedPair vbox = addCurrentYearArrangement();
            // Null means the section already holds three rows or the row could not be built, in
            // which case its error has already been shown. The element is dropped and loading
            // carries on.
            if (vbox == null) {
              continue;
            }
            org.w3c.dom.Document doc = dBuilder.newDocument();
            ge.appendToElement(doc);
            vbox.getZalrotroController().loadZalrotroXBRL(doc, doc.getDocumentElement());
          }
        }
      }

    }
  }

  /**
   * Overrides the parent's handler so new foreign country rows are the IDS0012 variant, still
   * capped at three. The row goes after foreigncountriestp and after any country rows already
   * following it. For children [foreigncountriestp, row1, row2, other], the scan moves index from
   * 0 to 2 and the new row is inserted at position 3, before other. The scan needs some node after
   * the last row; otherwise get throws, and the catch reports the error and returns null.
   */
  @FXML
  protected TaxReturnIDS0010ForeignCountry addForeignCountry() {
    if (foreigncountriescount >= 3) {
      return null;
    }
    try {
      TaxReturnIDS0010ForeignCountry sw = new TaxReturnIDS0012ForeignCountry();
      sw.getZalrotroController().initialize();
      ObservableList<Node> children = sectionafp.getChildren();
      int index = children.indexOf(foreigncountriestp);
      while (sectionafp.getChildren().get(index + 1) instanceof TaxReturnIDS0010ForeignCountry) {
        index++;
      }
      sectionafp.getChildren().add(index + 1, sw);
      foreigncountriescount++;
      // Deleting the row frees a slot under the cap by lowering the same counter that adding it
      // raised.
      sw.addDeleteListener(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent actionEvent) {
          sectionafp.getChildren().remove(sw);
          foreigncountriescount--;
        }
      });
      return sw;
    } catch (Exception e) {
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
      return null;
    }

  }

  /**
   * Works like addForeignCountry for the specified country group: the same cap of three, the same
   * placement after specifiedcountriestp and its existing rows, and the IDS0012 specified country
   * row type.
   */
  @FXML
  protected TaxReturnIDS0010SpecifiedCountry addSpecifiedCountry() {
    if (specifiedcountriescount >= 3) {
      return null;
    }
    try {
      TaxReturnIDS0010SpecifiedCountry sw = new TaxReturnIDS0012SpecifiedCountry();
      sw.getZalrotroController().initialize();
      ObservableList<Node> children = sectionafp.getChildren();
      int index = children.indexOf(specifiedcountriestp);
      while (sectionafp.getChildren().get(index + 1) instanceof TaxReturnIDS0010SpecifiedCountry) {
        index++;
      }
      sectionafp.getChildren().add(index + 1, sw);
      specifiedcountriescount++;
      sw.addDeleteListener(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent actionEvent) {
          sectionafp.getChildren().remove(sw);
          specifiedcountriescount--;
        }
      });
      return sw;
    } catch (Exception e) {
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
      return null;
    }

  }

  /**
   * Number of rows currently in debtrestructuringeventvbox. addDebtDeductionRestructuringEvent
   * raises it, each row's delete listener lowers it and setModel zeroes it. Each section below
   * pairs its counter, VBox and add method the same way.
   */
  protected int debtrestructuringeventcount = 0;
  @FXML
  protected VBox debtrestructuringeventvbox;
  /**
   * Appends a restructuring event row to the end of its VBox and returns it. Returns null when
   * three rows already exist or building the row fails.
   */
  @FXML
  protected TaxReturnIDS0012RestructuringEventCurrentOrPriorIncomeYear addDebtDeductionRestructuringEvent() {
    if (debtrestructuringeventcount >= 3) {
      return null;
    }
    try {
      TaxReturnIDS0012RestructuringEventCurrentOrPriorIncomeYear sw = new TaxReturnIDS0012RestructuringEventCurrentOrPriorIncomeYear();
      sw.getZalrotroController().initialize();
      debtrestructuringeventvbox.getChildren().add(sw);
      debtrestructuringeventcount++;
      sw.addDeleteListener(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent actionEvent) {
          debtrestructuringeventvbox.getChildren().remove(sw);
          debtrestructuringeventcount--;
        }
      });
      return sw;
    } catch (Exception e) {
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
      return null;
    }
  }

  protected int materialarrangementcount = 0;
  @FXML
  protected VBox materialarrangementvbox;
  /**
   * Same steps as addDebtDeductionRestructuringEvent, for material arrangement rows with their own
   * counter.
   */
  @FXML
  protected TaxReturnIDS0012MaterialArrangement addMaterialArrangement() {
    if (materialarrangementcount >= 3) {
      return null;
    }
    try {
      TaxReturnIDS0012MaterialArrangement sw = new TaxReturnIDS0012MaterialArrangement();
      sw.getZalrotroController().initialize();
      materialarrangementvbox.getChildren().add(sw);
      materialarrangementcount++;
      sw.addDeleteListener(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent actionEvent) {
          materialarrangementvbox.getChildren().remove(sw);
          materialarrangementcount--;
        }
      });
      return sw;
    } catch (Exception e) {
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
      return null;
    }
  }

  protected int materialarrangementdebtdeductioncount = 0;
  @FXML
  protected VBox materialarrangementdebtdeductionvbox;
  /**
   * Same steps for material arrangement debt deduction rows, which setModel fills from prior-year
   * associated-pair payment elements.
   */
  @FXML
  protected TaxReturnIDS0012MaterialArrangementDebtDeduction addMaterialArrangementDebtDeduction() {
    if (materialarrangementdebtdeductioncount >= 3) {
      return null;
    }
    try {
      TaxReturnIDS0012MaterialArrangementDebtDeduction sw = new TaxReturnIDS0012MaterialArrangementDebtDeduction();
      sw.getZalrotroController().initialize();
      materialarrangementdebtdeductionvbox.getChildren().add(sw);
      materialarrangementdebtdeductioncount++;
      sw.addDeleteListener(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent actionEvent) {
          materialarrangementdebtdeductionvbox.getChildren().remove(sw);
          materialarrangementdebtdeductioncount--;
        }
      });
      return sw;
    } catch (Exception e) {
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
      return null;
    }
  }

  protected int arrangementdisallowedcount = 0;
  @FXML
  protected VBox arrangementdisallowedvbox;
  /**
   * Adds an Arrangements row to arrangementdisallowedvbox under its own cap of three.
   */
  @FXML
  protected TaxReturnIDS0012Arrangements addArrangementDebtDisallowed() {
    if (arrangementdisallowedcount >= 3) {
      return null;
    }
    try {
      TaxReturnIDS0012Arrangements sw = new TaxReturnIDS0012Arrangements();
      sw.getZalrotroController().initialize();
      arrangementdisallowedvbox.getChildren().add(sw);
      arrangementdisallowedcount++;
      sw.addDeleteListener(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent actionEvent) {
          arrangementdisallowedvbox.getChildren().remove(sw);
          arrangementdisallowedcount--;
        }
      });
      return sw;
    } catch (Exception e) {
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
      return null;
    }
  }

  protected int currentyeararrangementcount = 0;
  @FXML
  protected VBox currentyeararrangementvbox;
  /**
   * setModel calls this once for every nested arrangement across all selections.
   */
  @FXML
  protected TaxReturnIDS0012CurrentYearPaymentstoAssociatedPair addCurrentYearArrangement() {
    if (currentyeararrangementcount >= 3) {
      return null;
    }
    try {
      TaxReturnIDS0012CurrentYearPaymentstoAssociatedPair sw = new TaxReturnIDS0012CurrentYearPaymentstoAssociatedPair();
      sw.getZalrotroController().initialize();
      currentyeararrangementvbox.getChildren().add(sw);
      currentyeararrangementcount++;
      sw.addDeleteListener(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent actionEvent) {
          currentyeararrangementvbox.getChildren().remove(sw);
          currentyeararrangementcount--;
        }
      });
      return sw;
    } catch (Exception e) {
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
      return null;
    }
  }

  protected int associatepaircount = 0;
  @FXML
  protected VBox associatepairvbox;
  /**
   * Same steps for associate pair rows, which setModel fills from AssociatePairs elements.
   */
  @FXML
  protected TaxReturnIDS0012AssociatePairs addAssociatePairs() {
    if (associatepaircount >= 3) {
      return null;
    }
    try {
      TaxReturnIDS0012AssociatePairs sw = new TaxReturnIDS0012AssociatePairs();
      sw.getZalrotroController().initialize();
      associatepairvbox.getChildren().add(sw);
      associatepaircount++;
      sw.addDeleteListener(new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent actionEvent) {
          associatepairvbox.getChildren().remove(sw);
          associatepaircount--;
        }
      });
      return sw;
    } catch (Exception e) {
      e.printStackTrace();
      errorDisplay.displayError(e.getMessage());
      return null;
    }
  }

}
