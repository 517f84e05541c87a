/*
 * Builds and edits one income statement in a JavaFX form, where each of seven income kinds has its
 * own VBox holding at most one pane. setModel resets every container and guard, serializes the
 * INCDTLS0001Income model into a fresh DOM document for the inherited loadZalrotroXBRL, then calls
 * the matching add method for each non-null sub-model and hands that sub-model to the new pane.
 * The add methods are shared with user actions: addIncome() reads the chosen type from the combo
 * and dispatches by name. Each pane's delete handler undoes its add, removing the pane and freeing
 * that kind for another add. initialize must run before setModel, because it creates the
 * DocumentBuilder.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.INCDTLS0001AnnuitiesAndSuperannuation;
import au.com.zalrotro.trn.INCDTLS0001AttributedPersonalServicesIncome;
import au.com.zalrotro.trn.INCDTLS0001AustralianAnnuities;
import au.com.zalrotro.trn.INCDTLS0001EmploymentTerminationPayment;
import au.com.zalrotro.trn.INCDTLS0001ForeignEmployment;
import au.com.zalrotro.trn.INCDTLS0001Income;
import au.com.zalrotro.trn.INCDTLS0001SalaryOrWages;
import au.com.zalrotro.trn.INCDTLS0001SuperannuationLumpSumPayment;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroPane;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * UI actions do not throw out of this controller: the add methods report failures through
 * errorDisplay and return null instead.
 */
public class TaxReturnINCDTLS0001IncomeController extends ZalrotroBranchController {

    @FXML private Button deleteButton;

    @FXML protected ZalrotroLabelINCDTLS0001IncomeTupleCombo incomeTypeCombo;

    /**
     * One container per income kind; setModel clears all seven, and the add methods put at most
     * one pane into each.
     */
    @FXML protected VBox salaryOrWages, foreignEmployment, employmentTerminationPayment,
            annuitiesAndSuperannuation, australianAnnuities, superannuationLumpSumPayment,
            attributedPersonalServicesIncome;

    protected ChangeListener<String> changeListener = null;
    protected EventHandler<ActionEvent> deleteListener = null;
    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    protected ErrorDisplay errorDisplay;
    protected INCDTLS0001Income incdtls0001income;

    /**
     * Namespace-aware builder made once in initialize and used by setModel for a new empty
     * Document on each call. If initialize failed it stays null, and setModel with a non-null
     * model then throws NullPointerException.
     */
    protected DocumentBuilder dBuilder;

    public TaxReturnINCDTLS0001IncomeController(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    /**
     * Runs the base initialization first, then builds the parser factory. A configuration failure
     * is shown through errorDisplay rather than thrown, which leaves dBuilder null.
     */
    public void initialize() {
        super.initialize();
            try {
                DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                dbFactory.setNamespaceAware(true);
                dBuilder = dbFactory.newDocumentBuilder();
            } catch (Exception e) {
                errorDisplay.displayError(e.getMessage());
            }
    }

    /**
     * Rebuilds the form from the given model, or leaves it empty for null. The guards and the
     * counter must be reset before the add calls below; otherwise a pane from the previous model
     * would make each add method refuse and return null.
     */
    public void setModel(INCDTLS0001Income incdtls0001income) throws Exception {
        this.incdtls0001income = incdtls0001income;
        // Removing the old panes from their containers does not run their delete handlers, so the
        // counter and pane fields are reset by hand next.
        salaryOrWages.getChildren().clear();
        foreignEmployment.getChildren().clear();
        employmentTerminationPayment.getChildren().clear();
        annuitiesAndSuperannuation.getChildren().clear();
        australianAnnuities.getChildren().clear();
        superannuationLumpSumPayment.getChildren().clear();
        attributedPersonalServicesIncome.getChildren().clear();
        count_sorw = 0;
        foreignEmploymentPane = null;
        employmentTerminationPaymentPane = null;
        annuitiesAndSuperannuationPane = null;
        australianAnnuitiesPane = null;
        superannuationLumpSumPaymentPane = null;
        attributedPersonalServicesIncomePane = null;
        // clearZalrotroXBRL runs whether or not a model is given; only a non-null model is then
        // serialized and passed on.
        clearZalrotroXBRL();
        if (incdtls0001income != null) {
            // The model writes itself into the empty document through appendToElement, and that
            // document's root element is the starting point handed to loadZalrotroXBRL.
            Document doc = dBuilder.newDocument();
            incdtls0001income.appendToElement(doc);
            if (doc != null) {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }
        // Each sub-model present gets a new pane from the same add method a user action would
        // call, and that pane is then filled from the sub-model. An absent sub-model leaves its
        // container empty.
        if (incdtls0001income != null) {
            INCDTLS0001SalaryOrWages salaryOrWagesModel = incdtls0001income.getSalaryOrWages();
            if (salaryOrWagesModel != null) {
                TaxReturnINCDTLS0001IncomeSalaryOrWages pane = addSalaryOrWages();
                pane.setModel(salaryOrWagesModel);
            }
            INCDTLS0001ForeignEmployment foreignEmploymentModel = incdtls0001income.getForeignEmployment();
            if (foreignEmploymentModel != null) {
                TaxReturnINCDTLS0001IncomeForeignEmployment pane = addForeignEmployment();
                pane.setModel(foreignEmploymentModel);
            }
            INCDTLS0001EmploymentTerminationPayment employmentTerminationPaymentModel = incdtls0001income.getEmploymentTerminationPayment();
            if (employmentTerminationPaymentModel != null) {
                TaxReturnINCDTLS0001IncomeEmploymentTerminationPayment pane = addEmploymentTerminationPayment();
                pane.setModel(employmentTerminationPaymentModel);
            }
            INCDTLS0001AnnuitiesAndSuperannuation annuitiesAndSuperannuationModel = incdtls0001income.getAnnuitiesAndSuperannuation();
            if (annuitiesAndSuperannuationModel != null) {
                TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuation pane = addAnnuitiesAndSuperannuation();
                pane.setModel(annuitiesAndSuperannuationModel);
            }
            INCDTLS0001AustralianAnnuities australianAnnuitiesModel = incdtls0001income.getAustralianAnnuities();
            if (australianAnnuitiesModel != null) {
                TaxReturnINCDTLS0001IncomeAustralianAnnuities pane = addAustralianAnnuities();
                pane.setModel(australianAnnuitiesModel);
            }
            INCDTLS0001SuperannuationLumpSumPayment superannuationLumpSumPaymentModel = incdtls0001income.getSuperannuationLumpSumPayment();
            if (superannuationLumpSumPaymentModel != null) {
                TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPayment pane = addSuperannuationLumpSumPayment();
                pane.setModel(superannuationLumpSumPaymentModel);
            }
            INCDTLS0001AttributedPersonalServicesIncome attributedPersonalServicesIncomeModel = incdtls0001income.getAttributedPersonalServicesIncome();
            if (attributedPersonalServicesIncomeModel != null) {
                TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncome pane = addAttributedPersonalServicesIncome();
                pane.setModel(attributedPersonalServicesIncomeModel);
            }
        }
        expandTitlePanes();
    }

    /**
     * Only stores the listener, replacing any earlier one.
     */
    public void setSingleChangeListener(ChangeListener<String> changeListener) { this.changeListener = changeListener; }
    /**
     * Registers directly on the delete button, so each call adds another handler and all of them
     * run on one click.
     */
    public void addDeleteListener(EventHandler<ActionEvent> deleteListener) { deleteButton.addEventHandler(ActionEvent.ACTION, deleteListener); }

    /**
     * Null-tolerant sum in which null means absent, not zero. For example addDouble(null, 2.5)
     * gives 2.5, addDouble(1.0, 2.5) gives 3.5, and two nulls give null.
     */
    public Double addDouble(Double d1, Double d2) {
        if (d1 == null) return d2;
        if (d2 == null) return d1;
        return d1 + d2;
    }

    protected int count_sorw = 0; //count_sorw is tracking how many copies of SalaryOrWages statements have been created
    /**
     * Each of these fields holds the pane currently shown for its kind, or null. A non-null value
     * makes the matching add method refuse, and that pane's delete handler sets the field back to
     * null.
     */
    protected TaxReturnINCDTLS0001IncomeForeignEmployment foreignEmploymentPane;
    TaxReturnINCDTLS0001IncomeEmploymentTerminationPayment employmentTerminationPaymentPane;
    protected TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuation annuitiesAndSuperannuationPane;
    protected TaxReturnINCDTLS0001IncomeAustralianAnnuities australianAnnuitiesPane;
    protected TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPayment superannuationLumpSumPaymentPane;
    protected TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncome attributedPersonalServicesIncomePane;

    /**
     * Salary or wages is limited by count_sorw instead of a pane field. Starting at 0, one add
     * makes the count 1 and returns the pane; a second add reports the limit and returns null;
     * deleting the pane brings the count back to 0, so adding works again.
     */
    protected TaxReturnINCDTLS0001IncomeSalaryOrWages addSalaryOrWages() {
        try {
            if (count_sorw > 0) {
                // Thrown only to reach the catch below, which shows the message and returns null.
                throw new Exception("Only 1 salary or wages per income statement allowed. Perhaps add another income statement first.");
            }

            final TaxReturnINCDTLS0001IncomeSalaryOrWages pane = new TaxReturnINCDTLS0001IncomeSalaryOrWages(errorDisplay);
            // The pane's controller is initialized before the delete handler is attached and the
            // pane is shown, so callers such as setModel get back a ready pane.
            pane.getZalrotroController().initialize();
            pane.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    // The handler captures this pane, so it removes exactly that one and frees the
                    // slot for another add.
                    salaryOrWages.getChildren().remove(pane);
                    count_sorw--;
                }
            });
            salaryOrWages.getChildren().add(pane);
            // Counted only after the pane is in its container, so a failure earlier in the try
            // leaves the count unchanged.
            count_sorw++;
            return pane;
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    @FXML
    protected TaxReturnINCDTLS0001IncomeForeignEmployment addForeignEmployment() {
        try {
            if (foreignEmploymentPane != null) {
                errorDisplay.displayError("Only 1 foreign employment allowed per income statement. You may want to add another income statement");
                return null;
            }

            // The field is set before initialize, so if anything later fails the catch below can
            // take the pane out again and a retry still passes the guard.
            foreignEmploymentPane = new TaxReturnINCDTLS0001IncomeForeignEmployment(errorDisplay);
            foreignEmploymentPane.getZalrotroController().initialize();
            foreignEmploymentPane.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    foreignEmployment.getChildren().remove(foreignEmploymentPane);
                    // Clearing the field lets the next addForeignEmployment pass the guard.
                    foreignEmploymentPane = null;
                }
            });

            foreignEmployment.getChildren().add(foreignEmploymentPane);
            return foreignEmploymentPane;
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            e.printStackTrace();
            // Undoes a half-finished add: drops the pane from view and clears the guard, so a pane
            // that never finished setting up does not block this kind.
            if (foreignEmploymentPane != null) {
                foreignEmployment.getChildren().remove(foreignEmploymentPane);
                foreignEmploymentPane = null;
            }
            return null;
        }
    }
    /**
     * Same guard, delete handler and rollback as addForeignEmployment, applied to the employment
     * termination payment container.
     */
    @FXML
    protected TaxReturnINCDTLS0001IncomeEmploymentTerminationPayment addEmploymentTerminationPayment() {
        try {
            if (employmentTerminationPaymentPane != null) {
                errorDisplay.displayError("Only 1 ETP allowed per income statement. You may want to add another income statement");
                return null;
            }

            employmentTerminationPaymentPane = new TaxReturnINCDTLS0001IncomeEmploymentTerminationPayment(errorDisplay);
            employmentTerminationPaymentPane.getZalrotroController().initialize();
            employmentTerminationPaymentPane.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    employmentTerminationPayment.getChildren().remove(employmentTerminationPaymentPane);
                    employmentTerminationPaymentPane = null;
                }
            });

            employmentTerminationPayment.getChildren().add(employmentTerminationPaymentPane);
            return employmentTerminationPaymentPane;
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            if (employmentTerminationPaymentPane != null) {
                employmentTerminationPayment.getChildren().remove(employmentTerminationPaymentPane);
                employmentTerminationPaymentPane = null;
            }
            return null;
        }
    }
    /**
     * Same guard, delete handler and rollback pattern, applied to the annuities and superannuation
     * container.
     */
    @FXML
    protected TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuation addAnnuitiesAndSuperannuation() {
        try {
            if (annuitiesAndSuperannuationPane != null) {
                errorDisplay.displayError("Only 1 Australian superannuation income stream allowed per income statement. You may want to add another income statement");
                return null;
            }

            annuitiesAndSuperannuationPane = new TaxReturnINCDTLS0001IncomeAnnuitiesAndSuperannuation(errorDisplay);
            annuitiesAndSuperannuationPane.getZalrotroController().initialize();
            annuitiesAndSuperannuationPane.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    annuitiesAndSuperannuation.getChildren().remove(annuitiesAndSuperannuationPane);
                    annuitiesAndSuperannuationPane = null;
                }
            });
            annuitiesAndSuperannuation.getChildren().add(annuitiesAndSuperannuationPane);
            return annuitiesAndSuperannuationPane;
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            if (annuitiesAndSuperannuationPane != null) {
                annuitiesAndSuperannuation.getChildren().remove(annuitiesAndSuperannuationPane);
                annuitiesAndSuperannuationPane = null;
            }
            return null;
        }
    }
    /**
     * Same guard, delete handler and rollback pattern, applied to the Australian annuities
     * container.
     */
    @FXML
    protected TaxReturnINCDTLS0001IncomeAustralianAnnuities addAustralianAnnuities() {
        try {
            if (australianAnnuitiesPane != null) {
                errorDisplay.displayError("Only 1 Australian annuities payment summary allowed per income statement. You may want to add another income statement");
                return null;
            }

            australianAnnuitiesPane = new TaxReturnINCDTLS0001IncomeAustralianAnnuities(errorDisplay);

            australianAnnuitiesPane.getZalrotroController().initialize();
            australianAnnuitiesPane.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    australianAnnuities.getChildren().remove(australianAnnuitiesPane);
                    australianAnnuitiesPane = null;
                }
            });

            australianAnnuities.getChildren().add(australianAnnuitiesPane);
            return australianAnnuitiesPane;
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            if (australianAnnuitiesPane != null) {
                australianAnnuities.getChildren().remove(australianAnnuitiesPane);
                australianAnnuitiesPane = null;
            }
            return null;
        }
    }
    /**
     * Same guard, delete handler and rollback pattern, applied to the superannuation lump sum
     * container.
     */
    @FXML
    protected TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPayment addSuperannuationLumpSumPayment() {
        try {
            if (superannuationLumpSumPaymentPane != null) {
                errorDisplay.displayError("Only 1 Australian superannuation lump sum (SLS) payment allowed per income statement. You may want to add another income statement");
                return null;
            }

            superannuationLumpSumPaymentPane = new TaxReturnINCDTLS0001IncomeSuperannuationLumpSumPayment(errorDisplay);
            superannuationLumpSumPaymentPane.getZalrotroController().initialize();

            superannuationLumpSumPaymentPane.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    superannuationLumpSumPayment.getChildren().remove(superannuationLumpSumPaymentPane);
                    superannuationLumpSumPaymentPane = null;
                }
            });

            superannuationLumpSumPayment.getChildren().add(superannuationLumpSumPaymentPane);
            return superannuationLumpSumPaymentPane;
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            if (superannuationLumpSumPaymentPane != null) {
                superannuationLumpSumPayment.getChildren().remove(superannuationLumpSumPaymentPane);
                superannuationLumpSumPaymentPane = null;
            }
            return null;
        }
    }
    /**
     * Same guard, delete handler and rollback pattern, applied to the attributed personal services
     * income container.
     */
    @FXML
    protected TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncome addAttributedPersonalServicesIncome() {
        try {
            if (attributedPersonalServicesIncomePane != null) {
                errorDisplay.displayError("Only 1 attributed personal services payment allowed per income statement. You may want to add another income statement");
                return null;
            }

            attributedPersonalServicesIncomePane = new TaxReturnINCDTLS0001IncomeAttributedPersonalServicesIncome(errorDisplay);
            attributedPersonalServicesIncomePane.getZalrotroController().initialize();

            attributedPersonalServicesIncomePane.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    attributedPersonalServicesIncome.getChildren().remove(attributedPersonalServicesIncomePane);
                    attributedPersonalServicesIncomePane = null;
                }
            });

            attributedPersonalServicesIncome.getChildren().add(attributedPersonalServicesIncomePane);
            return attributedPersonalServicesIncomePane;
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            if (attributedPersonalServicesIncomePane != null) {
                attributedPersonalServicesIncome.getChildren().remove(attributedPersonalServicesIncomePane);
                attributedPersonalServicesIncomePane = null;
            }
            return null;
        }
    }

    /**
     * Maps a type name to its add method by exact, case-sensitive match, for example
     * "ForeignEmployment" goes to addForeignEmployment. A null name throws NullPointerException at
     * the first equals, and the catch reports it.
     */
    protected ZalrotroPane addIncome(String incomeType) {
        try {
            if (incomeType.equals("SalaryOrWages")) {
                return addSalaryOrWages();
            }
            else if (incomeType.equals("ForeignEmployment")) {
                    return addForeignEmployment();
            }
            else if (incomeType.equals("EmploymentTerminationPayment")) {
                return addEmploymentTerminationPayment();
            }
            else if (incomeType.equals("AnnuitiesAndSuperannuation")) {
                return addAnnuitiesAndSuperannuation();
            }
            else if (incomeType.equals("AustralianAnnuities")) {
                return addAustralianAnnuities();
            }
            else if (incomeType.equals("SuperannuationLumpSumPayment")) {
                return addSuperannuationLumpSumPayment();
            }
            else if (incomeType.equals("AttributedPersonalServicesIncome")) {
                return addAttributedPersonalServicesIncome();
            }
            // An unknown name returns null without any message.
            return null;
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Reads the selected type from incomeTypeCombo. A null or empty value becomes an error message
     * and a null result before dispatch, so addIncome(String) never receives null from here.
     */
    @FXML
    protected ZalrotroPane addIncome() {
        try {
            String incomeType = incomeTypeCombo.getZalrotroElementValue();
            if (incomeType == null || incomeType.isEmpty()) {
                throw new Exception("Error, to add income you need to select the type of income first");
            }

            return addIncome(incomeType);
        }
        catch (Exception e) {
            errorDisplay.displayError(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}
