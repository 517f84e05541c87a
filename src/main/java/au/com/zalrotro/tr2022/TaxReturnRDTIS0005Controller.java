/*
 * Drives a form of R&D tax incentive figures and keeps several derived amount fields in step with
 * the amounts they are computed from. initialize builds an XML DocumentBuilder and attaches change
 * listeners to the input fields. Each listener reruns one calculation that adds or subtracts field
 * values, clamps the result at zero and writes it as a whole number into a total field. setModel
 * clears the form, loads the model's XBRL document, then rebuilds one group-member row per model
 * group member, each loaded from its own small document built with that DocumentBuilder, so
 * initialize must run before setModel. Group-member rows also feed the aggregated turnover total.
 */
package au.com.zalrotro.tr2022;

import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroLabelZeroDecimalPositiveAmountTR;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.VBox;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class TaxReturnRDTIS0005Controller extends ZalrotroBranchController
{
    /**
     * Created in initialize and reused by setModel to build one fresh document per group member;
     * it stays null if creation failed.
     */
    protected DocumentBuilder dBuilder;
    protected RDTIS0005 rdtis0005;
    protected NumberFormat format2dp = new DecimalFormat("#0.00");
    @FXML protected ZalrotroVBox rdtis0005VBox;

    @FXML protected VBox gmvbox;
    /**
     * Count of group-member rows added through addGM: raised there, lowered by each row's delete
     * button and reset to zero in setModel when the rows are cleared.
     */
    protected int gmcount = 0;

    @FXML protected ZalrotroLabelLabel TaxFileNumberId;

    @FXML protected ZalrotroLabelDate PeriodStartD;
    @FXML protected ZalrotroLabelDate PeriodEndD;

    protected ErrorDisplay errorDisplay;

    /**
     * Entity turnover, additional entities turnover and exclusion are inputs; TurnoverTotalA below
     * them is written by calculateAggregatedTurnover.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxConcessionResearchAndDevelopmentTaxOffsetEntityTurnoverA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxConcessionResearchAndDevelopmentTaxOffsetAdditionalEntitiesTurnoverA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxConcessionResearchAndDevelopmentTaxOffsetTurnoverExclusionA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR TaxConcessionResearchAndDevelopmentTaxOffsetTurnoverTotalA;

    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentContractedExpenditureResearchServiceProviderA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentContractedExpenditureNonResearchServiceProviderA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR RemunerationWagesAndSalariesSalaryA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentOtherExpenditureRegisteredResearchAgencyA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentFeedstockA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentAssociatesExpenditureA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentDeclineInValuePlantAndDepreciatingAssetsA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentBalancingLossesA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentCooperativeResearchCentreContributionsA;
    /**
     * Computed by calculateExpenditureAUS from the nine fields above it.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentAllocatedTotalA_AUS;

    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentContractedExpenditureResearchServiceProviderA_FOR;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentContractedExpenditureNonResearchServiceProviderA_FOR;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR RemunerationWagesAndSalariesSalaryA_FOR;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentOtherExpenditureRegisteredResearchAgencyA_FOR;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentFeedstockA_FOR;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentAssociatesExpenditureA_FOR;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentDeclineInValuePlantAndDepreciatingAssetsA_FOR;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentBalancingLossesA_FOR;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentCooperativeResearchCentreContributionsA_FOR;
    /**
     * Computed by calculateExpenditureFOR from the nine _FOR fields above it.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentAllocatedTotalA_FOR;

    /**
     * Overall total, computed by calculateExpenditureTotal from the _AUS and _FOR totals.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentAllocatedTotalA;

    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentAssociatesCarriedForwardA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentAssociatesUnpaidA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentAssociatesClaimedA;
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentAssociatesNotClaimedA;

    /**
     * Computed by calculateAssociatedFwd from the four associates fields above it.
     */
    @FXML protected ZalrotroLabelZeroDecimalPositiveAmountTR ExpenseResearchAndDevelopmentAssociatesCarriedForwardA_Total;


    /**
     * Keeps the display that reports any exception caught in initialize and addGM.
     */
    public TaxReturnRDTIS0005Controller(ErrorDisplay errorDisplay)
    {
        this.errorDisplay = errorDisplay;
    }

    @Override
    public void initialize()
    {
        // The parent initialisation runs first, before any listener is attached here.
        super.initialize();

        try
        {
            // Namespace awareness is turned on for the factory whose builder produces the
            // group-member documents.
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setNamespaceAware(true);
            dBuilder = dbFactory.newDocumentBuilder();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }

        // The Init methods only attach listeners and compute nothing, so a total is written only
        // once one of its inputs changes.
        calculateAssociatedFwdInit();
        calculateExpenditureTotalInit();
        calculateExpenditureAUSInit();
        calculateExpenditureFORInit();
        calculateAggregatedTurnoverInit();
    }

    public void setModel(RDTIS0005 rdtis0005) throws Exception
    {
        // A null model still clears the loaded values and removes every group-member row, leaving
        // an empty form.
        this.rdtis0005 = rdtis0005;

        // Old values are cleared first, so fields absent from the new document do not keep the
        // previous model's values.
        clearZalrotroXBRL();
        if (rdtis0005 != null)
        {
            Document doc = rdtis0005.buildDocument();
            if (doc != null)
            {
                loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
        }

        // The counter and the row container are reset together before rows are rebuilt, so
        // repeated calls do not stack rows.
        gmcount = 0;
        gmvbox.getChildren().clear();
        if (rdtis0005 != null)
        {
            for (int i=0;i<rdtis0005.getGroupMemberCount();i++)
            {
                ZalrotroElement ge = rdtis0005.getGroupMember(i);
                if (ge != null)
                {
                    // addGM adds the row with its delete button and wires the turnover
                    // recalculation for it.
                    TaxReturnRDTIS0005GroupMember sw = addGM();
                    // Each member is copied into a fresh document from dBuilder, and the row's
                    // controller loads from that document's root element, so it sees only that
                    // member.
                    Document doc = dBuilder.newDocument();
                    ge.appendToElement(doc);
                    sw.getZalrotroController().loadZalrotroXBRL(doc,doc.getDocumentElement());
                }
            }
        }
    }

    /**
     * Treats an empty field as zero, unlike the addDouble and subtractDouble overloads, which keep
     * null so an all-empty total can be told apart from a zero total.
     */
    protected Double getDouble(ZalrotroLabelText glt)
    {
        Double result = glt.getDouble();
        if (result == null)
        {
            return 0D;
        }
        return result;
    }

    /**
     * Null-keeping sum: an empty field leaves the running total unchanged, and a null running
     * total is replaced by the field's value, so the result is null only when both are empty. For
     * example, null then 5 gives 5, and a further empty field keeps 5.
     */
    protected Double addDouble(Double d, ZalrotroLabelText glt)
    {
        Double result = glt.getDouble();
        if (result == null)
        {
            return d;
        }
        if (d==null)
        {
            return result;
        }
        return d + result;
    }

    /**
     * Same null rules as addDouble, except that a null running total with a value present gives
     * its negation, e.g. null minus 40 gives -40.
     */
    protected Double subtractDouble(Double d, ZalrotroLabelText glt)
    {
        Double result = glt.getDouble();
        if (result == null)
        {
            return d;
        }
        if (d==null)
        {
            return -result;
        }
        return d - result;
    }

    /**
     * Overload for a value already read as a Double, with the same null rules as the field
     * version.
     */
    protected Double addDouble(Double d, Double dd)
    {
        if (dd == null)
        {
            return d;
        }
        if (d == null)
        {
            return dd;
        }
        return d + dd;
    }

    @FXML
    protected TaxReturnRDTIS0005GroupMember addGM()
    {
        try
        {
            TaxReturnRDTIS0005GroupMember sw = new TaxReturnRDTIS0005GroupMember();
            sw.getZalrotroController().initialize();

            gmvbox.getChildren().add(sw);

            Button b = new Button();
            b.setText("Delete group member");
            gmvbox.getChildren().add(b);

            gmcount++;

            // The handler captures this row and button, removes just that pair and recomputes
            // turnover, so the removed member's gross no longer counts.
            b.addEventHandler(ActionEvent.ACTION, new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent actionEvent) {
                    gmvbox.getChildren().remove(sw);
                    gmvbox.getChildren().remove(b);
                    gmcount--;
                    calculateAggregatedTurnover();
                }
            });
            // Any change inside the row reruns the turnover total, which reads the row's gross.
            sw.setSingleChangeListener(new ChangeListener<String>() {
                @Override
                public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue)
                {
                    calculateAggregatedTurnover();
                }
            });
            return sw;
        } catch (Exception e) {
            e.printStackTrace();
            errorDisplay.displayError(e.getMessage());
        }
        return null;
    }

    /**
     * Listeners go on the three turnover inputs here; group-member rows get theirs in addGM.
     */
    public void calculateAggregatedTurnoverInit()
    {
        // aggregated turnover for R&D tax offset

        TaxConcessionResearchAndDevelopmentTaxOffsetEntityTurnoverA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateAggregatedTurnover()
        );

        TaxConcessionResearchAndDevelopmentTaxOffsetAdditionalEntitiesTurnoverA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateAggregatedTurnover()
        );

        TaxConcessionResearchAndDevelopmentTaxOffsetTurnoverExclusionA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateAggregatedTurnover()
        );
    }

    /**
     * Worked example: entity turnover 500, one member gross 200, additional entities 100 and
     * exclusion 900 give 500+200+100-900 = -100, which is clamped to 0 and written as 0. If every
     * input and every member gross is empty, the total stays null and the field is cleared
     * instead.
     */
    protected void calculateAggregatedTurnover()
    {
        Double total = null;

        total = addDouble(total,TaxConcessionResearchAndDevelopmentTaxOffsetEntityTurnoverA);
        // gmvbox also holds the delete buttons, so only group-member nodes are added, in display
        // order.
        for(Node n:gmvbox.getChildren())
        {
            if (n instanceof TaxReturnRDTIS0005GroupMember)
            {
                total = addDouble(total,((TaxReturnRDTIS0005GroupMember)n).getGross());
            }
        }
        total = addDouble(total,TaxConcessionResearchAndDevelopmentTaxOffsetAdditionalEntitiesTurnoverA);
        // The exclusion is subtracted last; with only an exclusion of 50 entered, subtractDouble
        // turns null into -50, which the clamp below raises to 0.
        total = subtractDouble(total,TaxConcessionResearchAndDevelopmentTaxOffsetTurnoverExclusionA);

        // Null means no input had a value, which clears the field instead of showing zero.
        if (total == null)
        {
            TaxConcessionResearchAndDevelopmentTaxOffsetTurnoverTotalA.setZalrotroElementValue(null);
        }
        else
        {
            if (total < 0D)
            {
                total = 0D;
            }
            // longValue truncates toward zero, so 1000.9 becomes "1000".
            TaxConcessionResearchAndDevelopmentTaxOffsetTurnoverTotalA.setZalrotroElementValue(""+total.longValue());
        }
    }

    /*
    Overall: total R&D expenditure divided between expenses in Australia, ExpenseResearchAndDevelopmentAllocatedTotalA_AUS,
    and exepnses for arrangemnts with a foreign entity, ExpenseResearchAndDevelopmentAllocatedTotalA_FOR.
     */

    public void calculateExpenditureAUSInit()
    {
        ExpenseResearchAndDevelopmentContractedExpenditureResearchServiceProviderA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureAUS()
        );

        ExpenseResearchAndDevelopmentContractedExpenditureNonResearchServiceProviderA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureAUS()
        );

        RemunerationWagesAndSalariesSalaryA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureAUS()
        );

        ExpenseResearchAndDevelopmentOtherExpenditureRegisteredResearchAgencyA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureAUS()
        );

        ExpenseResearchAndDevelopmentFeedstockA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureAUS()
        );

        ExpenseResearchAndDevelopmentAssociatesExpenditureA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureAUS()
        );

        ExpenseResearchAndDevelopmentDeclineInValuePlantAndDepreciatingAssetsA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureAUS()
        );

        ExpenseResearchAndDevelopmentBalancingLossesA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureAUS()
        );

        ExpenseResearchAndDevelopmentCooperativeResearchCentreContributionsA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureAUS()
        );

    }

    /**
     * Sums the nine Australian expenditure fields, skipping blank ones rather than counting them
     * as zero; 1000 and 250.6 with the rest empty give 1250.6, written as 1250.
     */
    protected void calculateExpenditureAUS()
    {
        Double total = null;
        total = addDouble(total,ExpenseResearchAndDevelopmentContractedExpenditureResearchServiceProviderA);
        total = addDouble(total,ExpenseResearchAndDevelopmentContractedExpenditureNonResearchServiceProviderA);
        total = addDouble(total,RemunerationWagesAndSalariesSalaryA);
        total = addDouble(total,ExpenseResearchAndDevelopmentOtherExpenditureRegisteredResearchAgencyA);
        total = addDouble(total,ExpenseResearchAndDevelopmentFeedstockA);
        total = addDouble(total,ExpenseResearchAndDevelopmentAssociatesExpenditureA);
        total = addDouble(total,ExpenseResearchAndDevelopmentDeclineInValuePlantAndDepreciatingAssetsA);
        total = addDouble(total,ExpenseResearchAndDevelopmentBalancingLossesA);
        total = addDouble(total,ExpenseResearchAndDevelopmentCooperativeResearchCentreContributionsA);

        if (total == null)
        {
            ExpenseResearchAndDevelopmentAllocatedTotalA_AUS.setZalrotroElementValue(null);
        }
        else
        {
            if (total < 0D)
            {
                total = 0D;
            }
            // intValue drops any fraction, so the written total is always a whole number.
            ExpenseResearchAndDevelopmentAllocatedTotalA_AUS.setZalrotroElementValue(""+total.intValue());
        }
    }

    /**
     * Mirror of calculateExpenditureAUSInit for the nine _FOR fields.
     */
    public void calculateExpenditureFORInit()
    {
        ExpenseResearchAndDevelopmentContractedExpenditureResearchServiceProviderA_FOR.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureFOR()
        );

        ExpenseResearchAndDevelopmentContractedExpenditureNonResearchServiceProviderA_FOR.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureFOR()
        );

        RemunerationWagesAndSalariesSalaryA_FOR.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureFOR()
        );

        ExpenseResearchAndDevelopmentOtherExpenditureRegisteredResearchAgencyA_FOR.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureFOR()
        );

        ExpenseResearchAndDevelopmentFeedstockA_FOR.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureFOR()
        );

        ExpenseResearchAndDevelopmentAssociatesExpenditureA_FOR.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureFOR()
        );

        ExpenseResearchAndDevelopmentDeclineInValuePlantAndDepreciatingAssetsA_FOR.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureFOR()
        );

        ExpenseResearchAndDevelopmentBalancingLossesA_FOR.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureFOR()
        );

        ExpenseResearchAndDevelopmentCooperativeResearchCentreContributionsA_FOR.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureFOR()
        );

    }

    /**
     * Same sum, clamp and null handling as calculateExpenditureAUS, over the _FOR fields; e.g. 300
     * and 45.5 with the rest empty give 345.5, written as 345.
     */
    protected void calculateExpenditureFOR()
    {
        Double total = null;
        total = addDouble(total,ExpenseResearchAndDevelopmentContractedExpenditureResearchServiceProviderA_FOR);
        total = addDouble(total,ExpenseResearchAndDevelopmentContractedExpenditureNonResearchServiceProviderA_FOR);
        total = addDouble(total,RemunerationWagesAndSalariesSalaryA_FOR);
        total = addDouble(total,ExpenseResearchAndDevelopmentOtherExpenditureRegisteredResearchAgencyA_FOR);
        total = addDouble(total,ExpenseResearchAndDevelopmentFeedstockA_FOR);
        total = addDouble(total,ExpenseResearchAndDevelopmentAssociatesExpenditureA_FOR);
        total = addDouble(total,ExpenseResearchAndDevelopmentDeclineInValuePlantAndDepreciatingAssetsA_FOR);
        total = addDouble(total,ExpenseResearchAndDevelopmentBalancingLossesA_FOR);
        total = addDouble(total,ExpenseResearchAndDevelopmentCooperativeResearchCentreContributionsA_FOR);

        if (total == null)
        {
            ExpenseResearchAndDevelopmentAllocatedTotalA_FOR.setZalrotroElementValue(null);
        }
        else
        {
            if (total < 0D)
            {
                total = 0D;
            }
            ExpenseResearchAndDevelopmentAllocatedTotalA_FOR.setZalrotroElementValue(""+total.intValue());
        }
    }

    /**
     * Listens to the two computed subtotals rather than to inputs, so the overall total depends on
     * calculateExpenditureAUS and calculateExpenditureFOR writing those fields.
     */
    public void calculateExpenditureTotalInit()
    {
        ExpenseResearchAndDevelopmentAllocatedTotalA_AUS.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureTotal()
        );

        ExpenseResearchAndDevelopmentAllocatedTotalA_FOR.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateExpenditureTotal()
        );
    }

    /**
     * Adds the AUS and FOR subtotals; e.g. 1250 and 345 give 1595, and if both are empty the
     * overall total is cleared.
     */
    private void calculateExpenditureTotal()
    {
        Double total = null;
        total = addDouble(total,ExpenseResearchAndDevelopmentAllocatedTotalA_AUS);
        total = addDouble(total,ExpenseResearchAndDevelopmentAllocatedTotalA_FOR);
        if (total == null)
        {
            ExpenseResearchAndDevelopmentAllocatedTotalA.setZalrotroElementValue(null);
        }
        else
        {
            if (total < 0D)
            {
                total = 0D;
            }
            ExpenseResearchAndDevelopmentAllocatedTotalA.setZalrotroElementValue(""+total.intValue());
        }
    }

    /**
     * Any of the four associates fields changing reruns the carried-forward total.
     */
    public void calculateAssociatedFwdInit()
    {
        ExpenseResearchAndDevelopmentAssociatesCarriedForwardA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateAssociatedFwd()
        );

        ExpenseResearchAndDevelopmentAssociatesUnpaidA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateAssociatedFwd()
        );

        ExpenseResearchAndDevelopmentAssociatesClaimedA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateAssociatedFwd()
        );

        ExpenseResearchAndDevelopmentAssociatesNotClaimedA.setSingleChangeListener(
                (observable,oldValue,newValue)->calculateAssociatedFwd()
        );

    }

    /**
     * Carried forward plus unpaid, minus claimed and not claimed, clamped at zero: 100 + 50 - 120
     * - 10 = 20, while 100 - 150 gives -50 and is written as 0.
     */
    protected void calculateAssociatedFwd()
    {
        Double total = null;
        total = addDouble(total,ExpenseResearchAndDevelopmentAssociatesCarriedForwardA);
        total = addDouble(total,ExpenseResearchAndDevelopmentAssociatesUnpaidA);
        total = subtractDouble(total,ExpenseResearchAndDevelopmentAssociatesClaimedA);
        total = subtractDouble(total,ExpenseResearchAndDevelopmentAssociatesNotClaimedA);

        if (total == null)
        {
            ExpenseResearchAndDevelopmentAssociatesCarriedForwardA_Total.setZalrotroElementValue(null);
        }
        else
        {
            if (total < 0D)
            {
                total = 0D;
            }
            ExpenseResearchAndDevelopmentAssociatesCarriedForwardA_Total.setZalrotroElementValue(""+total.intValue());
        }
    }
    /**
     * Only the business TFN is copied; a null master file leaves the TFN field as it was.
     */
    public void setBusinessDetails(BusinessMasterFile businessMasterFile)
    {
        if (businessMasterFile != null)
        {
            TaxFileNumberId.setZalrotroElementValue( businessMasterFile.getBusinessTFN() );
        }
    }

    public void setProfileDetails(Profile profileXBRL)
    {

    }

    /**
     * Only the two period dates are copied into the form here.
     */
    public void setTaxReturnDetails(String type, String status, String year, LocalDate startDate, LocalDate endDate)
    {
        PeriodStartD.setLocalDate(startDate);
        PeriodEndD.setLocalDate(endDate);
    }
}
