/*
 * Builds and refreshes the JavaFX form for the income-details schedule of a tax return. setModel
 * empties every section container and resets the per-section counters. It then reloads bound
 * values from the model's XML document through the inherited clearZalrotroXBRL and
 * loadZalrotroXBRL, and walks each child element set of the model, creating one sub-pane per
 * element through the matching add method. Each capped add method checks its counter field, wires
 * a delete listener that removes the pane and gives back the slot, and reports failures through
 * the shared ErrorDisplay instead of throwing. The Double helpers combine optional numeric field
 * values, treating an empty field as absent rather than zero.
 */
package au.com.zalrotro.tr2020;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0001Income;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnINCDTLS0001Controller extends ZalrotroBranchController {
    /**
     * Namespace-aware XML parser created in initialize; it stays null if creation fails, because
     * the exception there is only reported.
     */
    protected DocumentBuilder dBuilder;
    protected INCDTLS0001 incdtls0001;
    /**
     * Pattern #0.00 keeps at least one integer digit and exactly two decimals, so 5 formats as
     * 5.00 and 0.5 as 0.50.
     */
    protected NumberFormat format2dp = new DecimalFormat("#0.00");
    /**
     * Shared sink for user-visible error messages; the same instance is handed to every sub-pane
     * the add methods create.
     */
    protected ErrorDisplay errorDisplay;

    /**
     * The display is stored here, before initialize runs, so that a parser-creation failure in
     * initialize can be reported through it.
     */
    public TaxReturnINCDTLS0001Controller(ErrorDisplay errorDisplay) {
        this.errorDisplay = errorDisplay;
    }

    @Override
    public void initialize() {
        // Parent set-up runs first, then the parser is built.
        super.initialize();

        try {
            DocumentBuilderFactory dbFactory =  DocumentBuilderFactory.newInstance();
            // Namespace awareness makes the parser resolve element prefixes to namespace URIs,
            // which XBRL instance documents depend on.
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        } catch(Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
    }

    public void setModel(INCDTLS0001 incdtls0001)  throws Exception {
        this.incdtls0001 = incdtls0001;

        // Every section container is emptied first so that panes from a previous model do not stay
        // on screen; fp1 is not touched here.
        income.getChildren().clear();
        governmentBenefit.getChildren().clear();
        interest.getChildren().clear();
        dividends.getChildren().clear();
        managedFunds.getChildren().clear();
        foreignIncome.getChildren().clear();
        partnerships.getChildren().clear();
        trustIncome.getChildren().clear();
        other.getChildren().clear();

        // Counters are reset together with the cleared containers; otherwise the caps in the add
        // methods would still count panes that are no longer shown.
        count_governmentBenefit = 0;
        count_EmployeeShareScheme = 0;
        count_Interest = 0;
        count_Dividends = 0;
        count_ManagedFunds = 0;
        count_ForeignIncome = 0;
        count_ForeignEntities = 0;
        count_ForeignPensionsOrAnnuities = 0;
        count_IncomeOther = 0;
        count_EarlyStageOffsets = 0;

        count_Partnerships = 0;
        count_TrustIncome = 0;
        count_BusinessIncomePaymentSummaries = 0;
        // Bound values are cleared even when the new model is null, so passing null leaves a blank
        // form.
        clearZalrotroXBRL();
        if (incdtls0001 != null) {
            // The model is turned into a DOM document and its root element drives
            // loadZalrotroXBRL; a null document skips loading but the panes below are still built.
            Document doc = incdtls0001.buildDocument();
            if (doc != null) {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }

        if (incdtls0001 != null) {
            // Income elements are split by content: one carrying a government benefit goes to the
            // capped governmentBenefit section, any other goes to the uncapped income section.
            List<ZalrotroElement> ges = incdtls0001.getChildElementSet("Income");
            for(ZalrotroElement ge : ges) {
                INCDTLS0001Income income = (INCDTLS0001Income)ge;
                ZalrotroElement ge2 = income.getGovernmentBenefit();
                if (ge2!=null) {
                    TaxReturnINCDTLS0001IncomeGovernmentBenefit gb = addGovernmentBenefit();
                    // gb is null once 30 benefit panes exist; that element is then skipped after
                    // the error message has been shown.
                    if (gb != null) {
                        gb.setModel(income);
                    }
                }
                else {
                    TaxReturnINCDTLS0001Income ic = addIncome();
                    ic.setModel(income);
                }
            }

            // Remaining element sets are loaded one section at a time, and within a set panes are
            // added in list order, so the on-screen order follows the model.
            ges = incdtls0001.getChildElementSet("Interest");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001InterestVBox sw = this.addInterest();
                // addInterest returns null once 20 interest panes exist, and this check skips the
                // surplus element.
                if (sw != null) {
                    sw.setModel(ge);
                }
            }

            ges = incdtls0001.getChildElementSet("Dividends");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001DividendsVBox sw = this.addDividends();
                sw.setModel(ge);
            }

            ges = incdtls0001.getChildElementSet("ManagedFunds");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001ManagedFundsVBox sw = this.addManagedFunds();
                sw.setModel(ge);
            }

            // Employee share schemes, foreign entities, foreign pensions, other foreign income,
            // other income, early-stage offsets and business payment summaries all land in the
            // shared other flow pane, so they appear there in the order of these loops.
            ges = incdtls0001.getChildElementSet("EmployeeShareScheme");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001EmployeeShareSchemeTitledPane sw = this.addEmployeeShareScheme();
                sw.setModel(ge);
            }

            ges = incdtls0001.getChildElementSet("ForeignIncome");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001ForeignIncomeVBox sw = this.addForeignIncome();
                sw.setModel(ge);
            }

            ges = incdtls0001.getChildElementSet("ForeignEntities");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001ForeignEntitiesTitledPane sw = this.addForeignEntities();
                sw.setModel(ge);
            }

            ges = incdtls0001.getChildElementSet("ForeignPensionsOrAnnuities");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesTitledPane sw = this.addForeignPensionsOrAnnuities();
                sw.setModel(ge);
            }

            ges = incdtls0001.getChildElementSet("OtherForeignIncome");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001OtherForeignIncomeTitledPane sw = this.addOtherForeignIncome();
                sw.setModel(ge);
            }

            ges = incdtls0001.getChildElementSet("IncomeOther");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001IncomeOtherTitledPane sw = this.addIncomeOther();
                sw.setModel(ge);
            }

            ges = incdtls0001.getChildElementSet("EarlyStageOffsets");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001EarlyStageOffsetsTitledPane sw = this.addEarlyStageOffsets();
                sw.setModel(ge);
            }

            ges = incdtls0001.getChildElementSet("Partnerships");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001PartnershipsVBox sw = this.addPartnerships();
                sw.setModel(ge);
            }

            ges = incdtls0001.getChildElementSet("TrustIncome");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001TrustIncomeVBox sw = this.addTrustIncome();
                sw.setModel(ge);
            }

            ges = incdtls0001.getChildElementSet("BusinessIncomePaymentSummaries");
            for (ZalrotroElement ge : ges) {
                TaxReturnINCDTLS0001BusinessIncomePaymentSummariesTitledPane sw = this.addBusinessIncomePaymentSummaries();
                sw.setModel(ge);
            }
        }
        // Called last so that every pane created above already exists when it runs; it is reached
        // for a null model too.
        expandTitlePanes();
    }

    public void setProfileDetails(Profile profileXBRL) {
    }

    /**
     * Copies the business TFN into the identifier label; a null master file leaves whatever the
     * label already shows.
     */
    public void setBusinessDetails(BusinessMasterFile businessMasterFile) {
        if (businessMasterFile!=null) {
            Identifiers_TaxFileNumber_Identifier.setZalrotroElementValue(businessMasterFile.getBusinessTFN());
        }
    }

    /**
     * Containers are injected by FXMLLoader by matching field names to fx:id values; each VBox
     * holds the panes of one section.
     */
    @FXML
    protected ZalrotroFlowPane fp1;
    @FXML
    protected VBox income;
    @FXML
    protected VBox governmentBenefit;
    @FXML
    protected VBox interest;
    @FXML
    protected VBox dividends;
    @FXML
    protected VBox managedFunds;
    @FXML
    protected VBox foreignIncome;
    /**
     * Flow pane shared by several small sections; each add method that targets it also removes
     * from it on delete.
     */
    @FXML
    protected ZalrotroFlowPane other;
    @FXML
    protected VBox partnerships;
    @FXML
    protected VBox trustIncome;

    /**
     * Field name must match the fx:id in the FXML for injection to fill it.
     */
    @FXML
    protected ZalrotroLabelLabel Identifiers_TaxFileNumber_Identifier;

    /**
     * An empty field, reported as null by getDouble, reads as 0.0; any other value is returned
     * unchanged.
     */
    protected Double getDouble(ZalrotroLabelText glt) {
        Double result = glt.getDouble();
        if (result == null) {
            return 0.0;
        }

        return result;
    }

    /**
     * Null means absent, not zero: an empty field returns d as is, even null, and a null d returns
     * the field value. Example: d=null with field 5.0 gives 5.0; d=3.0 with an empty field gives
     * 3.0; d=3.0 with 5.0 gives 8.0; both absent gives null.
     */
    protected Double addDouble(Double d, ZalrotroLabelText glt) {
        Double result = glt.getDouble();

        if (result == null) {
            return d;
        }
        if (d==null) {
            return result;
        }
        return d + result;
    }
    /**
     * Same null rules as addDouble, except that a null d acts like subtracting from zero: d=null
     * with field 4.0 gives -4.0, d=10.0 with 4.0 gives 6.0, and an empty field returns d
     * unchanged.
     */
    protected Double subtractDouble(Double d, ZalrotroLabelText glt) {
        Double result = glt.getDouble();

        if (result == null) {
            return d;
        }
        if (d==null) {
            return -result;
        }
        return d - result;
    }
    /**
     * Value form of addDouble: null plus null stays null, so a caller can tell no entry from a
     * zero total; 2.0 plus null gives 2.0.
     */
    protected Double addDouble(Double d, Double dd) {
        if (dd == null) {
            return d;
        }
        if (d==null) {
            return dd;
        }
        return d + dd;
    }

    @FXML
    protected TaxReturnINCDTLS0001Income addIncome() {
        try {
            TaxReturnINCDTLS0001Income sw = new TaxReturnINCDTLS0001Income(errorDisplay);
            sw.getZalrotroController().initialize();
            // The listener captures this exact pane, so deleting it removes only that entry from
            // the income box.
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    income.getChildren().remove(sw);
                }
            });

            income.getChildren().add(sw);

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tracks how many panes are in the governmentBenefit box; the add method and the delete
     * listener keep it in step.
     */
    protected int count_governmentBenefit = 0;
    @FXML
    protected TaxReturnINCDTLS0001IncomeGovernmentBenefit addGovernmentBenefit() {
        try {
            // The check runs before creation: counts 0 to 29 pass, so the 30th pane is allowed and
            // the 31st raises the error. That error is caught below and turned into a message plus
            // a null return.
            if (count_governmentBenefit > 29) {
                throw new Exception("Error, max 30 Australian government benefit payment summaries");
            }
            TaxReturnINCDTLS0001IncomeGovernmentBenefit sw = new TaxReturnINCDTLS0001IncomeGovernmentBenefit(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    governmentBenefit.getChildren().remove(sw);
                    // The decrement frees a slot, so another benefit can be added after one is
                    // deleted.
                    count_governmentBenefit--;
                }
            });

            governmentBenefit.getChildren().add(sw);
            // Incremented only after the pane is in the box, so a failure during construction or
            // initialisation leaves the count unchanged.
            count_governmentBenefit++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_EmployeeShareScheme = 0;
    @FXML
    protected TaxReturnINCDTLS0001EmployeeShareSchemeTitledPane addEmployeeShareScheme() {
        try {
            // Counts 0 to 49 pass this check, so up to 50 share-scheme panes can be added.
            if (count_EmployeeShareScheme > 49) {
                throw new Exception("Error, max 30 employee share schemes");
            }
            TaxReturnINCDTLS0001EmployeeShareSchemeTitledPane sw = new TaxReturnINCDTLS0001EmployeeShareSchemeTitledPane(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    // Share-scheme panes live in the shared other flow pane rather than in a box
                    // of their own.
                    other.getChildren().remove(sw);
                    count_EmployeeShareScheme--;
                }
            });

            other.getChildren().add(sw);
            count_EmployeeShareScheme++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_Interest = 0;
    @FXML
    protected TaxReturnINCDTLS0001InterestVBox addInterest() {
        try {
            // Limit of 20: the 21st call finds the count at 20 and fails.
            if (count_Interest > 19) {
                throw new Exception("Error, max 20 interest incomes");
            }
            TaxReturnINCDTLS0001InterestVBox sw = new TaxReturnINCDTLS0001InterestVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    interest.getChildren().remove(sw);
                    count_Interest--;
                }
            });

            interest.getChildren().add(sw);
            count_Interest++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_Dividends = 0;
    @FXML
    protected TaxReturnINCDTLS0001DividendsVBox addDividends() {
        try {
            // Limit of 50: the 51st call finds the count at 50 and fails.
            if (count_Dividends > 49) {
                throw new Exception("Error, max 50 dividends");
            }
            TaxReturnINCDTLS0001DividendsVBox sw = new TaxReturnINCDTLS0001DividendsVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    dividends.getChildren().remove(sw);
                    count_Dividends--;
                }
            });

            dividends.getChildren().add(sw);
            count_Dividends++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_ManagedFunds = 0;
    @FXML
    protected TaxReturnINCDTLS0001ManagedFundsVBox addManagedFunds() {
        try {
            // Limit of 30 managed-fund panes; the 31st call fails.
            if (count_ManagedFunds > 29) {
                throw new Exception("Error, max 30 managed fund distributions");
            }
            TaxReturnINCDTLS0001ManagedFundsVBox sw = new TaxReturnINCDTLS0001ManagedFundsVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    managedFunds.getChildren().remove(sw);
                    count_ManagedFunds--;
                }
            });

            managedFunds.getChildren().add(sw);
            count_ManagedFunds++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_ForeignIncome = 0;
    @FXML
    protected TaxReturnINCDTLS0001ForeignIncomeVBox addForeignIncome() {
        try {
            // Limit of 10 foreign-income panes; the 11th call fails.
            if (count_ForeignIncome > 9) {
                throw new Exception("Error, max 10 foreign employment income non-payment summary");
            }
            TaxReturnINCDTLS0001ForeignIncomeVBox sw = new TaxReturnINCDTLS0001ForeignIncomeVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    foreignIncome.getChildren().remove(sw);
                    count_ForeignIncome--;
                }
            });

            foreignIncome.getChildren().add(sw);
            count_ForeignIncome++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_ForeignEntities = 0;
    @FXML
    protected TaxReturnINCDTLS0001ForeignEntitiesTitledPane addForeignEntities() {
        try {
            // A threshold of 0 makes this section single-use: a second pane is refused until the
            // first is deleted and the count drops back to 0.
            if (count_ForeignEntities > 0) {
                throw new Exception("Error, max 1 foreign entities");
            }
            TaxReturnINCDTLS0001ForeignEntitiesTitledPane sw = new TaxReturnINCDTLS0001ForeignEntitiesTitledPane(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    other.getChildren().remove(sw);
                    count_ForeignEntities--;
                }
            });

            other.getChildren().add(sw);
            count_ForeignEntities++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_ForeignPensionsOrAnnuities = 0;
    @FXML
    protected TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesTitledPane addForeignPensionsOrAnnuities() {
        try {
            // Limit of 10 pension or annuity panes; the 11th call fails.
            if (count_ForeignPensionsOrAnnuities > 9) {
                throw new Exception("Error, max 10 foreign pensions or annuities");
            }
            TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesTitledPane sw = new TaxReturnINCDTLS0001ForeignPensionsOrAnnuitiesTitledPane(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    other.getChildren().remove(sw);
                    count_ForeignPensionsOrAnnuities--;
                }
            });

            other.getChildren().add(sw);
            count_ForeignPensionsOrAnnuities++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_OtherForeignIncome = 0;
    @FXML
    protected TaxReturnINCDTLS0001OtherForeignIncomeTitledPane addOtherForeignIncome() {
        try {
            if (count_OtherForeignIncome > 9) {
                throw new Exception("Error, max 10 other foreign income");
            }
            // The pane goes into the shared other flow pane, and its controller is initialised
            // before insertion so the pane is ready when it appears.
            TaxReturnINCDTLS0001OtherForeignIncomeTitledPane sw = new TaxReturnINCDTLS0001OtherForeignIncomeTitledPane(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    other.getChildren().remove(sw);
                }
            });

            other.getChildren().add(sw);

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_IncomeOther = 0;
    @FXML
    protected TaxReturnINCDTLS0001IncomeOtherTitledPane addIncomeOther() {
        try {
            // Limit of 45 other-income panes; the 46th call fails.
            if (count_IncomeOther > 44) {
                throw new Exception("Error, max 45 other income");
            }
            TaxReturnINCDTLS0001IncomeOtherTitledPane sw = new TaxReturnINCDTLS0001IncomeOtherTitledPane(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    other.getChildren().remove(sw);
                    count_IncomeOther--;
                }
            });

            other.getChildren().add(sw);
            count_IncomeOther++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_EarlyStageOffsets = 0;
    @FXML
    protected TaxReturnINCDTLS0001EarlyStageOffsetsTitledPane addEarlyStageOffsets() {
        try {
            // Single-use section: once one offsets pane exists, further calls fail until it is
            // deleted.
            if (count_EarlyStageOffsets > 0) {
                throw new Exception("Error, max 1 early stage offsets (non-managed fund)");
            }
            TaxReturnINCDTLS0001EarlyStageOffsetsTitledPane sw = new TaxReturnINCDTLS0001EarlyStageOffsetsTitledPane(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    other.getChildren().remove(sw);
                    count_EarlyStageOffsets--;
                }
            });

            other.getChildren().add(sw);
            count_EarlyStageOffsets++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_Partnerships = 0;
    @FXML
    protected TaxReturnINCDTLS0001PartnershipsVBox addPartnerships() {
        try {
            // Limit of 10 partnership panes; the 11th call fails.
            if (count_Partnerships > 9) {
                throw new Exception("Error, max 10 partnerships");
            }
            TaxReturnINCDTLS0001PartnershipsVBox sw = new TaxReturnINCDTLS0001PartnershipsVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    partnerships.getChildren().remove(sw);
                    count_Partnerships--;
                }
            });

            partnerships.getChildren().add(sw);
            count_Partnerships++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_TrustIncome = 0;
    @FXML
    protected TaxReturnINCDTLS0001TrustIncomeVBox addTrustIncome() {
        try {
            // Single-use section: at most one trust-income pane at a time.
            if (count_TrustIncome > 0) {
                throw new Exception("Error, max 1 trust income");
            }
            TaxReturnINCDTLS0001TrustIncomeVBox sw = new TaxReturnINCDTLS0001TrustIncomeVBox(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    trustIncome.getChildren().remove(sw);
                    count_TrustIncome--;
                }
            });

            trustIncome.getChildren().add(sw);
            count_TrustIncome++;

            return sw;
        } catch(Exception e) {
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }

    protected int count_BusinessIncomePaymentSummaries = 0;
    @FXML
    protected TaxReturnINCDTLS0001BusinessIncomePaymentSummariesTitledPane addBusinessIncomePaymentSummaries() {
        try {
            // Limit of 30 business payment-summary panes, counted separately from the other
            // sections that share the other flow pane.
            if (count_BusinessIncomePaymentSummaries > 29) {
                throw new Exception("Error, max 30 business income statements and payment summaries");
            }
            TaxReturnINCDTLS0001BusinessIncomePaymentSummariesTitledPane sw = new TaxReturnINCDTLS0001BusinessIncomePaymentSummariesTitledPane(errorDisplay);
            sw.getZalrotroController().initialize();
            sw.addDeleteListener(new EventHandler<ActionEvent>() {
                public void handle(ActionEvent actionEvent) {
                    other.getChildren().remove(sw);
                    count_BusinessIncomePaymentSummaries--;
                }
            });

            other.getChildren().add(sw);
            count_BusinessIncomePaymentSummaries++;

            return sw;
        } catch(Exception e) {
            // As in the other capped add methods, failure shows the message and returns null
            // without printing a stack trace, unlike addIncome.
            errorDisplay.displayError(e.getMessage());
            return null;
        }
    }
}
