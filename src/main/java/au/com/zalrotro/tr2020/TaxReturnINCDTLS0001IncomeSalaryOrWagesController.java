/*
 * Drives a salary or wages form section that shows one salary-or-wages model and holds two flow
 * panes of repeatable sub-panes. initialize must run first, because it builds the namespace-aware
 * DocumentBuilder that setModel uses. setModel empties both panes, resets their counters, and
 * loads the model's own fields through a new DOM document. It then adds one lump-sum-arrears pane
 * for each LumpSumArrears child element. The add methods cap each pane with a counter that their
 * delete handlers decrement, so the counter and the pane's children must always change together.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.INCDTLS0001SalaryOrWages;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnINCDTLS0001IncomeSalaryOrWagesController extends ZalrotroBranchController
{
   @FXML private Button deleteButton;
   @FXML protected ZalrotroFlowPane lumpSumArrears;
   @FXML protected ZalrotroFlowPane exemptForeignEmployment;
   
   protected ChangeListener<String> changeListener = null;
   protected EventHandler<ActionEvent> deleteListener = null;
   protected NumberFormat format2dp = new DecimalFormat("#0.00");
   protected ErrorDisplay errorDisplay;
   protected INCDTLS0001SalaryOrWages incdtls0001salaryorwages;

   protected DocumentBuilder dBuilder;

   public TaxReturnINCDTLS0001IncomeSalaryOrWagesController(ErrorDisplay errorDisplay)
   {
      this.errorDisplay = errorDisplay;
   }

   @Override
   public void initialize()
   {
      super.initialize();
       
      // If the factory fails, the message is shown and dBuilder stays null, so setModel with a
      // non-null model needs this step to have succeeded.
      try {
          DocumentBuilderFactory dbFactory =   DocumentBuilderFactory.newInstance();
          dbFactory.setNamespaceAware(true);
          dBuilder = dbFactory.newDocumentBuilder();
      } catch (Exception e) {
          errorDisplay.displayError(e.getMessage());
      }
   }

   public void setModel(INCDTLS0001SalaryOrWages incdtls0001salaryorwages) throws Exception
   {
      this.incdtls0001salaryorwages = incdtls0001salaryorwages;

      lumpSumArrears.getChildren().clear();
      exemptForeignEmployment.getChildren().clear();
      
      // The counters are reset because both panes were just emptied; without this, the caps in the
      // add methods would still count panes that no longer exist.
      count_LumpSumArrears = 0;
      count_ExemptForeignEmployment = 0;

      clearZalrotroXBRL();

      if (incdtls0001salaryorwages != null) {
    	  // The model is written into a fresh namespace-aware document, so loadZalrotroXBRL reads it
    	  // from its document element.
    	  Document doc = dBuilder.newDocument();
          incdtls0001salaryorwages.appendToElement(doc);
          if (doc != null) {
              loadZalrotroXBRL(doc, doc.getDocumentElement());
          }
      }

      // Each child element gets its own pane, so a model with three LumpSumArrears children
      // produces three panes, up to the cap of five.
      if (incdtls0001salaryorwages != null) {
          List<ZalrotroElement> ges = incdtls0001salaryorwages.getChildElementSet("LumpSumArrears");
          for (ZalrotroElement ge : ges) {
              TaxReturnINCDTLS0001LumpSumArrearsTitledPane sw = addLumpSumArrears();
              sw.setModel(ge);
          }
      }
      
      expandTitlePanes();
   }

   /**
    * Only the latest listener is kept, and a second call replaces the first.
    */
   public void setSingleChangeListener(ChangeListener<String> changeListener)
   {
      this.changeListener = changeListener;
   }
    /**
     * Each call registers one more handler, so every handler added so far runs on a click;
     * deleteButton must already be injected from FXML.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener)
    {
       deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener);
    }


   /**
    * Null means no value: (null, 2.5) gives 2.5, (1.0, null) gives 1.0, both null give null, and
    * (1.0, 2.5) gives 3.5.
    */
   public Double addDouble(Double d1, Double d2)
   {
      if (d1 == null) {
         return d2;
      } else if (d2 == null) {
         return d1;
      }
      return d1 + d2;
   }
   

   protected int count_LumpSumArrears = 0;

   @FXML protected TaxReturnINCDTLS0001LumpSumArrearsTitledPane addLumpSumArrears() {

	   try {
           // The check runs before adding, so counts 0 to 4 pass; a sixth call with the count at 5
           // throws, and the catch shows the message and returns null.
           if (count_LumpSumArrears > 4) {
               throw new Exception("Error, max 5 lump sum in arrears payments");
           }
		   final TaxReturnINCDTLS0001LumpSumArrearsTitledPane sw =
				   new TaxReturnINCDTLS0001LumpSumArrearsTitledPane(errorDisplay);
           // The new pane's controller is initialized before the pane is returned, so a caller
           // such as setModel can give it a model straight away.
           sw.getZalrotroController().initialize();
           sw.addDeleteListener(new EventHandler<ActionEvent>()
           {
              @Override public void handle(ActionEvent actionEvent)
              {
                   // Removing the pane and decrementing in the same handler keeps the counter
                   // equal to the number of panes, which frees a slot for another add.
                   lumpSumArrears.getChildren().remove(sw);
                   count_LumpSumArrears--;
              }
           });
           lumpSumArrears.getChildren().add(sw);
           count_LumpSumArrears++;
           return sw;
       } catch (Exception e) {
           errorDisplay.displayError(e.getMessage());
           return null;
       }
   }



   protected int count_ExemptForeignEmployment = 0;

   @FXML protected TaxReturnINCDTLS0001ExemptForeignEmploymentTitledPane addExemptForeignEmployment() {

	   try {
           // Only one pane is allowed: a second call finds the count at 1, is refused with the
           // message shown, and returns null.
           if (count_ExemptForeignEmployment > 0) {
               throw new Exception("Error, max 1 foreign employment income payment summary");
           }
		   final TaxReturnINCDTLS0001ExemptForeignEmploymentTitledPane sw =
				   new TaxReturnINCDTLS0001ExemptForeignEmploymentTitledPane(errorDisplay);
           sw.getZalrotroController().initialize();
           sw.addDeleteListener(new EventHandler<ActionEvent>()
           {
              @Override public void handle(ActionEvent actionEvent)
              {
                   exemptForeignEmployment.getChildren().remove(sw);
                   count_ExemptForeignEmployment--;
              }
           });
           exemptForeignEmployment.getChildren().add(sw);
           count_ExemptForeignEmployment++;
           return sw;
       } catch (Exception e) {
           errorDisplay.displayError(e.getMessage());
           return null;
       }
   }


}
