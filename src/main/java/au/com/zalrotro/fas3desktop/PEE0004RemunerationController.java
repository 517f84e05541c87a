/*
 * Fills a JavaFX form section with one employee's remuneration amounts as two-decimal text. The
 * amounts come either from a map of year-to-date totals (setYTDValues plus the separate keyed
 * setters) or from a PEE0004Remuneration record (setPEE0004Remuneration). Fixed figures go
 * straight into labels injected from FXML. Each optional amount owns a row pane, which is loaded
 * from its own FXML file the first time a non-zero value arrives, appended to one of five VBox
 * containers, and detached again when the value becomes null or zero. Rows that repeat under a
 * free key (other allowances by description, lump sum E by financial year, termination payments by
 * date and code) are cached in paired maps. Cached rows are re-attached rather than reloaded, and
 * getters hand their label text and controllers back to callers.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.PEE0004Allowance;
import au.com.zalrotro.trn.PEE0004EmploymentTerminationPayment;
import au.com.zalrotro.trn.PEE0004LumpSum;
import au.com.zalrotro.trn.PEE0004PaidLeave;
import au.com.zalrotro.trn.PEE0004Remuneration;
import au.com.zalrotro.trn.PEE0004SalarySacrifice;
import au.com.zalrotro.widget.ZalrotroBranchController;
import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class PEE0004RemunerationController extends ZalrotroBranchController
{
    /**
     * Read by getIncomeStreamTypeCode without a null check. No method in this class writes it, so
     * its text comes from the FXML or from code that holds this controller.
     */
    @FXML
    protected ZalrotroLabelLabel IncomeStreamTypeC;

    /**
     * Null-checked in setAddressDetailsCountryC, so a layout without this label just ignores
     * country codes.
     */
    @FXML
    protected ZalrotroLabelLabel AddressDetailsCountryC;

    /**
     * Written without a null check by both setYTDValues and setPEE0004Remuneration, so the
     * section's FXML must inject it or both calls throw a NullPointerException.
     */
    @FXML
    protected ZalrotroLabelLabel IncomeTaxPayAsYouGoWithholdingTaxWithheldA;

    /**
     * Written unconditionally by both fill paths, like the withholding label above, although
     * getGrossA tolerates it being null.
     */
    @FXML
    protected ZalrotroLabelLabel GrossA;

    /**
     * Every write and read of this label is guarded, so FXML variants may leave it out.
     */
    @FXML
    protected ZalrotroLabelLabel IncomeTaxForeignWithholdingA;

    /**
     * Guarded at every use, like the foreign withholding label.
     */
    @FXML
    protected ZalrotroLabelLabel IndividualNonBusinessExemptForeignEmploymentIncomeA;

    /**
     * Holds the six paid-leave rows (U, P, W, A, C, O), in the order they were last attached
     * rather than a fixed order.
     */
    @FXML
    protected VBox paidleave;

    /**
     * Receives both the fixed-code allowance rows and the keyed other-allowance rows, so rows of
     * the two kinds can interleave in attachment order.
     */
    @FXML
    protected VBox allowances;

    /**
     * Optional label, written from the YTD key Overtime or from the remuneration's overtime value,
     * and guarded at every use.
     */
    @FXML
    protected ZalrotroLabelLabel OvertimePaymentA;

    @FXML
    protected ZalrotroLabelLabel GrossBonusesAndCommissionsA;

    @FXML
    protected ZalrotroLabelLabel GrossDirectorsFeesA;

    /**
     * Holds at most two rows, the S and O salary sacrifice panes.
     */
    @FXML
    protected VBox salarysacrifice;

    /**
     * Shared by the fixed AR, AT, B, D and W lump sum rows and the keyed lump sum E rows.
     */
    @FXML
    protected VBox lumpsum;

    /**
     * Holds only the keyed termination-payment rows built by setETPAmounts.
     */
    @FXML
    protected VBox etp;

    /**
     * Keyed by the ETPValues date, an underscore and the code, matching the keys built in
     * setPEE0004Remuneration. Entries are added on first load and kept; a missing amount only
     * detaches the pane from the etp box.
     */
    protected HashMap<String,Pane> etpPanes = new HashMap<String,Pane>();
    /**
     * Parallel to etpPanes under the same keys. setETPAmounts reloads the FXML whenever either map
     * lacks the key, so the two maps must be updated together.
     */
    protected HashMap<String,PEE0004EmploymentTerminationPaymentController> etpControllers = new HashMap<String,PEE0004EmploymentTerminationPaymentController>();

    /**
     * Pattern #0.00 gives at least one integer digit, exactly two decimals and no grouping, with
     * the default locale's decimal symbol. DecimalFormat is not synchronized, and this one
     * instance is shared by every setter.
     */
    protected NumberFormat format2dp = new DecimalFormat("#0.00");

    /**
     * Passes null through so a label can be cleared, and otherwise formats to two decimals. For
     * example, 1234.5 gives "1234.50", 7.0 gives "7.00" and -12.3 gives "-12.30".
     */
    protected String formatTwoDp(Double value)
    {
        if (value == null)
        {
            return null;
        }

        return format2dp.format(value);
    }

    /**
     * Same as formatTwoDp but flips the sign first. For example, 25.0 gives "-25.00" and -4.5
     * gives "4.50"; null still yields null.
     */
    protected String formatTwoDpNegative(Double value)
    {
        if (value == null)
        {
            return null;
        }

        return format2dp.format(-value.doubleValue());
    }

    /**
     * Shows year-to-date totals keyed by fixed names. Any key the map lacks clears its label or
     * detaches its row. Other allowances, lump sum E and termination payments are not touched
     * here; callers fill those through their own public setters.
     */
    public void setYTDValues(Map<String,Double> ytdValues, String countryCode)
    {
        // A null map behaves like an empty one: every row below is detached, optional labels are
        // cleared, and the withholding label still shows "0.00".
        if (ytdValues == null)
        {
            ytdValues = new HashMap<String,Double>();
        }

        Double paygwAmount = ytdValues.get("PAYGW");

        // Only the withholding figure is defaulted. An absent total therefore shows as "0.00"
        // here, but as a blank label or a missing row everywhere else.
        if (paygwAmount == null)
        {
            paygwAmount = 0.00;
        }

        IncomeTaxPayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue(formatTwoDp(paygwAmount));

        // The guarded labels here and below may be absent from the injected layout; the map is
        // still read safely with get.
        if (IncomeTaxForeignWithholdingA != null)
        {
            IncomeTaxForeignWithholdingA.setZalrotroElementValue(formatTwoDp(ytdValues.get("Foreign_Tax_Withheld")));
        }

        if (IndividualNonBusinessExemptForeignEmploymentIncomeA != null)
        {
            IndividualNonBusinessExemptForeignEmploymentIncomeA.setZalrotroElementValue(formatTwoDp(ytdValues.get("Exempt_Foreign_Employment_Income")));
        }

        GrossA.setZalrotroElementValue(formatTwoDp(ytdValues.get("Gross")));

        // Each paid-leave setter attaches or updates its row for a non-zero value and detaches it
        // for null or 0.0.
        setPaidLeaveUAmount(ytdValues.get("Paid_Leave_U"));
        setPaidLeavePAmount(ytdValues.get("Paid_Leave_P"));
        setPaidLeaveWAmount(ytdValues.get("Paid_Leave_W"));
        setPaidLeaveAAmount(ytdValues.get("Paid_Leave_A"));
        setPaidLeaveCAmount(ytdValues.get("Paid_Leave_C"));
        setPaidLeaveOAmount(ytdValues.get("Paid_Leave_O"));

        // The car row combines two totals through addDouble. Car 100.0 with Car_Taxable 50.0 shows
        // "150.00"; 100.0 with no taxable entry shows "100.00"; both absent gives null, which
        // detaches the row.
        setAllowanceCDAmount(addDouble(ytdValues.get("Individual_Non_Business_Employment_Allowances_Car"),ytdValues.get("Individual_Non_Business_Employment_Allowances_Car_Taxable")));
        setAllowanceADAmount(ytdValues.get("Individual_Non_Business_Employment_Allowances_Transport"));
        // Laundry is combined the same way as car, so 20.0 plus 5.0 gives a row showing "25.00".
        setAllowanceLDAmount(addDouble(ytdValues.get("Individual_Non_Business_Employment_Allowances_Laundry"),ytdValues.get("Individual_Non_Business_Employment_Allowances_Laundry_Taxable")));
        setAllowanceMDAmount(ytdValues.get("Individual_Non_Business_Employment_Allowances_Meals"));
        setAllowanceRDAmount(ytdValues.get("Individual_Non_Business_Employment_Allowances_Travel"));
        setAllowanceTDAmount(ytdValues.get("Individual_Non_Business_Employment_Allowances_Tools"));
        setAllowanceKNAmount(ytdValues.get("Individual_Non_Business_Employment_Allowances_Tasks"));
        setAllowanceQNAmount(ytdValues.get("Individual_Non_Business_Employment_Allowances_Qualifications"));
        // G1, V1 and ND rows are filled only on this path. The remuneration path does not match
        // those codes, so there they stay detached after its clearing step.
        setAllowanceG1Amount(ytdValues.get("Individual_Non_Business_Employment_Allowances_Other_Taxable_G1"));
        setAllowanceV1Amount(ytdValues.get("Individual_Non_Business_Employment_Allowances_Other_Taxable_V1"));
        setAllowanceNDAmount(ytdValues.get("Individual_Non_Business_Employment_Allowances_Other_Taxable_ND"));

        if (OvertimePaymentA != null)
        {
            OvertimePaymentA.setZalrotroElementValue(formatTwoDp(ytdValues.get("Overtime")));
        }

        if (GrossBonusesAndCommissionsA != null)
        {
            GrossBonusesAndCommissionsA.setZalrotroElementValue(formatTwoDp(ytdValues.get("Bonuses_and_Commissions")));
        }

        if (GrossDirectorsFeesA != null)
        {
            GrossDirectorsFeesA.setZalrotroElementValue(formatTwoDp(ytdValues.get("Director_Fees")));
        }

        // The map value goes to the setter unchanged, and the setter negates it for display, so
        // 150.0 appears as "-150.00".
        setSalarySacrificeSAmount(ytdValues.get("Salary_Sacrifice_Superannuation"));
        setSalarySacrificeOAmount(ytdValues.get("Salary_Sacrifice_Other"));

        // Lump sums follow the same rule: a null or zero total detaches the row.
        setLumpSumARAmount(ytdValues.get("Lump_Sum_AR"));
        setLumpSumATAmount(ytdValues.get("Lump_Sum_AT"));
        setLumpSumBAmount(ytdValues.get("Lump_Sum_B"));
        setLumpSumDAmount(ytdValues.get("Lump_Sum_D"));
        setLumpSumWAmount(ytdValues.get("Lump_Sum_W"));

        // Set last and unconditionally; a null code clears the country label.
        setAddressDetailsCountryC(countryCode);
    }

    /**
     * Keyed by the other-allowance description string; the entries persist once loaded, as with
     * the ETP maps.
     */
    protected HashMap<String,Pane> otherAllowancePanes = new HashMap<String,Pane>();
    /**
     * Parallel to otherAllowancePanes under the same description keys; both are filled together
     * only when a fresh FXML load succeeds.
     */
    protected HashMap<String,PEE0004AllowanceOtherController> otherAllowanceControllers = new HashMap<String,PEE0004AllowanceOtherController>();

    /**
     * Syncs the keyed other-allowance rows with the given totals. New keys load a row, existing
     * keys update or re-attach theirs, and keys missing from the totals detach theirs.
     */
    public void setOtherAllowanceAmounts(Map<String,Double> otherAllowancesYTDTotals)
    {
        if (otherAllowancesYTDTotals == null)
        {
            otherAllowancesYTDTotals = new HashMap<String,Double>();
        }

        // Cached keys are merged with the new ones so that rows for vanished keys are visited too.
        // With cached {Uniform} and totals {Tools: 20.0}, Uniform is detached and a Tools row is
        // loaded showing "20.00".
        HashSet<String> allKeys = new HashSet<String>();

        if (otherAllowancePanes != null)
        {
            allKeys.addAll(otherAllowancePanes.keySet());
        }

        allKeys.addAll(otherAllowancesYTDTotals.keySet());

        for(String key: allKeys)
        {
            Pane pane = otherAllowancePanes.get(key);
            PEE0004AllowanceOtherController controller = otherAllowanceControllers.get(key);
            Double amount = otherAllowancesYTDTotals.get(key);

            // Only a missing or null amount detaches a row here. Unlike the fixed-code setters, an
            // amount of 0.0 keeps its row and shows "0.00".
            if (amount == null)
            {
                if (pane != null)
                {
                    allowances.getChildren().remove(pane);
                }

                continue;
            }

            try
            {
                // First sight of this key, or an earlier load that never finished, so the FXML is
                // loaded and both maps are filled under the key.
                if (controller == null || pane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceOD.fxml"));
                    pane = fxmlLoader.load();
                    allowances.getChildren().add(pane);
                    controller = fxmlLoader.getController();
                    otherAllowancePanes.put(key,pane);
                    otherAllowanceControllers.put(key,controller);
                }
                else if (!allowances.getChildren().contains(pane))
                {
                    // The row was cached but detached by an earlier call; it is appended at the
                    // end, so it may come back below rows it used to precede.
                    allowances.getChildren().add(pane);
                }

                // The description is rewritten on every call from the key itself, so a row's
                // description always equals its map key.
                controller.setEmploymentAllowancesA(formatTwoDp(amount));
                controller.setOtherAllowanceTypeDe(key);

            }
            catch (Exception e)
            {
                // A failure in loading or in the setters is printed and swallowed, so the
                // remaining keys are still processed.
                e.printStackTrace();

                if (controller != null)
                {
                    // Only reachable when a controller already exists; the marker value replaces
                    // the amount so the failed row can be told apart.
                    controller.setEmploymentAllowancesA("-99999999.00");
                }
            }
        }
    }

    /**
     * Returns the live values view of the map, so later loads show up in it. It also includes
     * controllers whose panes are currently detached, because entries are never removed.
     */
    public Collection<PEE0004AllowanceOtherController> getOtherAllowanceControllers()
    {
        if (otherAllowanceControllers == null)
        {
            return null;
        }

        return otherAllowanceControllers.values();
    }

    /**
     * Null until the first non-zero car amount; kept after detaching so the same pane can be
     * re-attached without another load.
     */
    protected Pane pee0004AllowanceCDPane;
    protected ZalrotroBranchLabelController pee0004AllowanceCDController;

    /**
     * Pattern shared by every single-row setter below. A null or zero amount detaches the cached
     * pane, if there is one. A non-zero amount loads the row's FXML once, attaches the pane if it
     * is not already a child, and writes the two-decimal text. Fed by the summed car totals in
     * setYTDValues and by code CD in setPEE0004Remuneration.
     */
    protected void setAllowanceCDAmount(Double amount)
    {
        // The comparison also catches -0.0, since -0.0 == 0.0 holds for doubles, so a negated zero
        // detaches the row too.
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceCDPane != null)
            {
                // Removing a pane that is not currently a child leaves the list unchanged, so
                // repeated clears are harmless.
                allowances.getChildren().remove(pee0004AllowanceCDPane);
            }
        }
        else
        {
            try
            {
                // Both fields are checked, because a load that throws leaves them unset, and the
                // next non-zero call then retries the load.
                if (pee0004AllowanceCDController == null || pee0004AllowanceCDPane == null)
                {
                    // The path is resolved relative to the FAS3Desktop class's package. If the
                    // resource is missing, the loader has no location and load throws into the
                    // catch below.
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceCD.fxml"));
                    pee0004AllowanceCDPane = fxmlLoader.load();
                    // The pane is attached before the controller is stored; the controller field
                    // is set only if load returned normally.
                    allowances.getChildren().add(pee0004AllowanceCDPane);
                    pee0004AllowanceCDController = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceCDPane))
                {
                    // Re-attaching appends at the end. For example, detach CD while AD is shown,
                    // then set CD again, and CD now sits below AD.
                    allowances.getChildren().add(pee0004AllowanceCDPane);
                }

                // Rewritten on every call, so a changed amount updates the existing row in place.
                pee0004AllowanceCDController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                // Any exception is printed and swallowed, so the remaining setters in a fill
                // sequence still run.
                e.printStackTrace();

                if (pee0004AllowanceCDController != null)
                {
                    // The marker overwrites whatever amount the row showed before the failure.
                    pee0004AllowanceCDController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached transport-allowance row, loaded on the first non-zero AD amount.
     */
    protected Pane pee0004AllowanceADPane;
    protected ZalrotroBranchLabelController pee0004AllowanceADController;

    /**
     * Fed by the Transport total in setYTDValues and by code AD in setPEE0004Remuneration. The
     * loading branch skips attaching when the allowances box was not injected, but still keeps the
     * loaded pane and controller.
     */
    protected void setAllowanceADAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceADPane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceADPane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceADController == null || pee0004AllowanceADPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceAD.fxml"));
                    pee0004AllowanceADPane = fxmlLoader.load();
                    // Without the container the pane stays detached; the else-if below attaches it
                    // on a later call once allowances is set.
                    if (allowances != null)
                    {
                        allowances.getChildren().add(pee0004AllowanceADPane);
                    }
                    pee0004AllowanceADController = fxmlLoader.getController();
                }
                else if (allowances != null && !allowances.getChildren().contains(pee0004AllowanceADPane))
                {
                    allowances.getChildren().add(pee0004AllowanceADPane);
                }

                // Still written even if the pane was never attached, so the controller always
                // holds the latest amount.
                pee0004AllowanceADController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceADController != null)
                {
                    pee0004AllowanceADController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached laundry row for the combined Laundry and Laundry_Taxable total.
     */
    protected Pane pee0004AllowanceLDPane;
    protected ZalrotroBranchLabelController pee0004AllowanceLDController;

    /**
     * Fed by the summed laundry totals in setYTDValues and by code LD in setPEE0004Remuneration.
     * It follows the load-once, detach-on-zero pattern described at setAllowanceCDAmount.
     */
    protected void setAllowanceLDAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceLDPane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceLDPane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceLDController == null || pee0004AllowanceLDPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceLD.fxml"));
                    pee0004AllowanceLDPane = fxmlLoader.load();
                    allowances.getChildren().add(pee0004AllowanceLDPane);
                    pee0004AllowanceLDController = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceLDPane))
                {
                    allowances.getChildren().add(pee0004AllowanceLDPane);
                }

                // For example, a total of 42.0 shows as "42.00".
                pee0004AllowanceLDController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceLDController != null)
                {
                    pee0004AllowanceLDController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached meals row.
     */
    protected Pane pee0004AllowanceMDPane;
    protected ZalrotroBranchLabelController pee0004AllowanceMDController;

    /**
     * Fed by the Meals total in setYTDValues and by code MD in setPEE0004Remuneration. A negative
     * amount such as -3.0 is not treated as zero and shows as "-3.00".
     */
    protected void setAllowanceMDAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceMDPane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceMDPane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceMDController == null || pee0004AllowanceMDPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceMD.fxml"));
                    pee0004AllowanceMDPane = fxmlLoader.load();
                    allowances.getChildren().add(pee0004AllowanceMDPane);
                    pee0004AllowanceMDController = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceMDPane))
                {
                    allowances.getChildren().add(pee0004AllowanceMDPane);
                }

                pee0004AllowanceMDController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceMDController != null)
                {
                    pee0004AllowanceMDController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached travel row.
     */
    protected Pane pee0004AllowanceRDPane;
    protected ZalrotroBranchLabelController pee0004AllowanceRDController;

    /**
     * Fed by the Travel total in setYTDValues and by code RD in setPEE0004Remuneration.
     */
    protected void setAllowanceRDAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceRDPane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceRDPane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceRDController == null || pee0004AllowanceRDPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceRD.fxml"));
                    pee0004AllowanceRDPane = fxmlLoader.load();
                    allowances.getChildren().add(pee0004AllowanceRDPane);
                    pee0004AllowanceRDController = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceRDPane))
                {
                    allowances.getChildren().add(pee0004AllowanceRDPane);
                }

                pee0004AllowanceRDController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceRDController != null)
                {
                    pee0004AllowanceRDController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached tools row.
     */
    protected Pane pee0004AllowanceTDPane;
    protected ZalrotroBranchLabelController pee0004AllowanceTDController;

    /**
     * Fed by the Tools total in setYTDValues and by code TD in setPEE0004Remuneration.
     */
    protected void setAllowanceTDAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceTDPane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceTDPane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceTDController == null || pee0004AllowanceTDPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceTD.fxml"));
                    pee0004AllowanceTDPane = fxmlLoader.load();
                    allowances.getChildren().add(pee0004AllowanceTDPane);
                    pee0004AllowanceTDController = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceTDPane))
                {
                    allowances.getChildren().add(pee0004AllowanceTDPane);
                }

                pee0004AllowanceTDController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceTDController != null)
                {
                    pee0004AllowanceTDController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached tasks row.
     */
    protected Pane pee0004AllowanceKNPane;
    protected ZalrotroBranchLabelController pee0004AllowanceKNController;

    /**
     * Fed by the Tasks total in setYTDValues and by code KN in setPEE0004Remuneration.
     */
    protected void setAllowanceKNAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceKNPane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceKNPane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceKNController == null || pee0004AllowanceKNPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceKN.fxml"));
                    pee0004AllowanceKNPane = fxmlLoader.load();
                    allowances.getChildren().add(pee0004AllowanceKNPane);
                    pee0004AllowanceKNController = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceKNPane))
                {
                    allowances.getChildren().add(pee0004AllowanceKNPane);
                }

                pee0004AllowanceKNController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceKNController != null)
                {
                    pee0004AllowanceKNController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached qualifications row.
     */
    protected Pane pee0004AllowanceQNPane;
    protected ZalrotroBranchLabelController pee0004AllowanceQNController;

    /**
     * Fed by the Qualifications total in setYTDValues and by code QN in setPEE0004Remuneration.
     */
    protected void setAllowanceQNAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceQNPane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceQNPane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceQNController == null || pee0004AllowanceQNPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceQN.fxml"));
                    pee0004AllowanceQNPane = fxmlLoader.load();
                    allowances.getChildren().add(pee0004AllowanceQNPane);
                    pee0004AllowanceQNController = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceQNPane))
                {
                    allowances.getChildren().add(pee0004AllowanceQNPane);
                }

                pee0004AllowanceQNController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceQNController != null)
                {
                    pee0004AllowanceQNController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached G1 row, filled only from the year-to-date path.
     */
    protected Pane pee0004AllowanceG1Pane;
    protected ZalrotroBranchLabelController pee0004AllowanceG1Controller;

    /**
     * Called with a real amount only from setYTDValues; setPEE0004Remuneration calls it only with
     * null, during its clearing step.
     */
    protected void setAllowanceG1Amount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceG1Pane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceG1Pane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceG1Controller == null || pee0004AllowanceG1Pane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceG1.fxml"));
                    pee0004AllowanceG1Pane = fxmlLoader.load();
                    allowances.getChildren().add(pee0004AllowanceG1Pane);
                    pee0004AllowanceG1Controller = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceG1Pane))
                {
                    allowances.getChildren().add(pee0004AllowanceG1Pane);
                }

                pee0004AllowanceG1Controller.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceG1Controller != null)
                {
                    pee0004AllowanceG1Controller.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached V1 row, filled only from the year-to-date path.
     */
    protected Pane pee0004AllowanceV1Pane;
    protected ZalrotroBranchLabelController pee0004AllowanceV1Controller;

    /**
     * Like G1, it gets a value only from setYTDValues and is cleared by setPEE0004Remuneration.
     */
    protected void setAllowanceV1Amount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceV1Pane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceV1Pane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceV1Controller == null || pee0004AllowanceV1Pane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceV1.fxml"));
                    pee0004AllowanceV1Pane = fxmlLoader.load();
                    allowances.getChildren().add(pee0004AllowanceV1Pane);
                    pee0004AllowanceV1Controller = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceV1Pane))
                {
                    allowances.getChildren().add(pee0004AllowanceV1Pane);
                }

                pee0004AllowanceV1Controller.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceV1Controller != null)
                {
                    pee0004AllowanceV1Controller.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached ND row, filled only from the year-to-date path.
     */
    protected Pane pee0004AllowanceNDPane;
    protected ZalrotroBranchLabelController pee0004AllowanceNDController;

    /**
     * Like G1 and V1, it gets a value only from setYTDValues and is cleared by
     * setPEE0004Remuneration.
     */
    protected void setAllowanceNDAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceNDPane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceNDPane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceNDController == null || pee0004AllowanceNDPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceND.fxml"));
                    pee0004AllowanceNDPane = fxmlLoader.load();
                    allowances.getChildren().add(pee0004AllowanceNDPane);
                    pee0004AllowanceNDController = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceNDPane))
                {
                    allowances.getChildren().add(pee0004AllowanceNDPane);
                }

                pee0004AllowanceNDController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceNDController != null)
                {
                    pee0004AllowanceNDController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Single OD row, separate from the keyed rows in otherAllowancePanes even though it loads the
     * same FXML.
     */
    protected Pane pee0004AllowanceODPane;
    protected ZalrotroBranchLabelController pee0004AllowanceODController;

    /**
     * Loads Pee0004AllowanceOD.fxml into its own field, so this row and any keyed other-allowance
     * rows can be shown at once.
     */
    protected void setAllowanceODAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceODPane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceODPane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceODController == null || pee0004AllowanceODPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceOD.fxml"));
                    pee0004AllowanceODPane = fxmlLoader.load();
                    allowances.getChildren().add(pee0004AllowanceODPane);
                    pee0004AllowanceODController = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceODPane))
                {
                    allowances.getChildren().add(pee0004AllowanceODPane);
                }

                pee0004AllowanceODController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceODController != null)
                {
                    pee0004AllowanceODController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * A further single row that loads the OD layout, held apart from both the OD field and the
     * keyed map.
     */
    protected Pane pee0004AllowanceODTPane;
    protected ZalrotroBranchLabelController pee0004AllowanceODTController;

    /**
     * Same steps as setAllowanceODAmount, writing into its own pane and controller. Each of the
     * two methods owns a separate instance of the layout.
     */
    protected void setAllowanceODTAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004AllowanceODTPane != null)
            {
                allowances.getChildren().remove(pee0004AllowanceODTPane);
            }
        }
        else
        {
            try
            {
                if (pee0004AllowanceODTController == null || pee0004AllowanceODTPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004AllowanceOD.fxml"));
                    pee0004AllowanceODTPane = fxmlLoader.load();
                    allowances.getChildren().add(pee0004AllowanceODTPane);
                    pee0004AllowanceODTController = fxmlLoader.getController();
                }
                else if (!allowances.getChildren().contains(pee0004AllowanceODTPane))
                {
                    allowances.getChildren().add(pee0004AllowanceODTPane);
                }

                pee0004AllowanceODTController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004AllowanceODTController != null)
                {
                    pee0004AllowanceODTController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached paid-leave U row, attached to paidleave rather than allowances.
     */
    protected Pane pee0004PaidLeaveUPane;
    protected ZalrotroBranchLabelController pee0004PaidLeaveUController;

    /**
     * Fed by Paid_Leave_U in setYTDValues and by leave code U in setPEE0004Remuneration. As with
     * AD, the loading branch guards against an uninjected paidleave box.
     */
    protected void setPaidLeaveUAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004PaidLeaveUPane != null)
            {
                paidleave.getChildren().remove(pee0004PaidLeaveUPane);
            }
        }
        else
        {
            try
            {
                if (pee0004PaidLeaveUController == null || pee0004PaidLeaveUPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004PaidLeaveU.fxml"));
                    pee0004PaidLeaveUPane = fxmlLoader.load();
                    // When paidleave is missing, the loaded pane is cached but unattached until a
                    // later call finds the container.
                    if (paidleave != null)
                    {
                        paidleave.getChildren().add(pee0004PaidLeaveUPane);
                    }
                    pee0004PaidLeaveUController = fxmlLoader.getController();
                }
                else if (paidleave != null && !paidleave.getChildren().contains(pee0004PaidLeaveUPane))
                {
                    paidleave.getChildren().add(pee0004PaidLeaveUPane);
                }

                pee0004PaidLeaveUController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004PaidLeaveUController != null)
                {
                    pee0004PaidLeaveUController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached paid-leave P row.
     */
    protected Pane pee0004PaidLeavePPane;
    protected ZalrotroBranchLabelController pee0004PaidLeavePController;

    /**
     * Fed by Paid_Leave_P in setYTDValues and by leave code P in setPEE0004Remuneration.
     */
    protected void setPaidLeavePAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004PaidLeavePPane != null)
            {
                paidleave.getChildren().remove(pee0004PaidLeavePPane);
            }
        }
        else
        {
            try
            {
                if (pee0004PaidLeavePController == null || pee0004PaidLeavePPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004PaidLeaveP.fxml"));
                    pee0004PaidLeavePPane = fxmlLoader.load();
                    paidleave.getChildren().add(pee0004PaidLeavePPane);
                    pee0004PaidLeavePController = fxmlLoader.getController();
                }
                else if (!paidleave.getChildren().contains(pee0004PaidLeavePPane))
                {
                    paidleave.getChildren().add(pee0004PaidLeavePPane);
                }

                pee0004PaidLeavePController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004PaidLeavePController != null)
                {
                    pee0004PaidLeavePController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached paid-leave W row.
     */
    protected Pane pee0004PaidLeaveWPane;
    protected ZalrotroBranchLabelController pee0004PaidLeaveWController;

    /**
     * Fed by Paid_Leave_W in setYTDValues and by leave code W in setPEE0004Remuneration.
     */
    protected void setPaidLeaveWAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004PaidLeaveWPane != null)
            {
                paidleave.getChildren().remove(pee0004PaidLeaveWPane);
            }
        }
        else
        {
            try
            {
                if (pee0004PaidLeaveWController == null || pee0004PaidLeaveWPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004PaidLeaveW.fxml"));
                    pee0004PaidLeaveWPane = fxmlLoader.load();
                    paidleave.getChildren().add(pee0004PaidLeaveWPane);
                    pee0004PaidLeaveWController = fxmlLoader.getController();
                }
                else if (!paidleave.getChildren().contains(pee0004PaidLeaveWPane))
                {
                    paidleave.getChildren().add(pee0004PaidLeaveWPane);
                }

                pee0004PaidLeaveWController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004PaidLeaveWController != null)
                {
                    pee0004PaidLeaveWController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached paid-leave A row.
     */
    protected Pane pee0004PaidLeaveAPane;
    protected ZalrotroBranchLabelController pee0004PaidLeaveAController;

    /**
     * Fed by Paid_Leave_A in setYTDValues and by leave code A in setPEE0004Remuneration.
     */
    protected void setPaidLeaveAAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004PaidLeaveAPane != null)
            {
                paidleave.getChildren().remove(pee0004PaidLeaveAPane);
            }
        }
        else
        {
            try
            {
                if (pee0004PaidLeaveAController == null || pee0004PaidLeaveAPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004PaidLeaveA.fxml"));
                    pee0004PaidLeaveAPane = fxmlLoader.load();
                    paidleave.getChildren().add(pee0004PaidLeaveAPane);
                    pee0004PaidLeaveAController = fxmlLoader.getController();
                }
                else if (!paidleave.getChildren().contains(pee0004PaidLeaveAPane))
                {
                    paidleave.getChildren().add(pee0004PaidLeaveAPane);
                }

                pee0004PaidLeaveAController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004PaidLeaveAController != null)
                {
                    pee0004PaidLeaveAController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached paid-leave C row.
     */
    protected Pane pee0004PaidLeaveCPane;
    protected ZalrotroBranchLabelController pee0004PaidLeaveCController;

    /**
     * Fed by Paid_Leave_C in setYTDValues and by leave code C in setPEE0004Remuneration.
     */
    protected void setPaidLeaveCAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004PaidLeaveCPane != null)
            {
                paidleave.getChildren().remove(pee0004PaidLeaveCPane);
            }
        }
        else
        {
            try
            {
                if (pee0004PaidLeaveCController == null || pee0004PaidLeaveCPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004PaidLeaveC.fxml"));
                    pee0004PaidLeaveCPane = fxmlLoader.load();
                    paidleave.getChildren().add(pee0004PaidLeaveCPane);
                    pee0004PaidLeaveCController = fxmlLoader.getController();
                }
                else if (!paidleave.getChildren().contains(pee0004PaidLeaveCPane))
                {
                    paidleave.getChildren().add(pee0004PaidLeaveCPane);
                }

                pee0004PaidLeaveCController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004PaidLeaveCController != null)
                {
                    pee0004PaidLeaveCController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached paid-leave O row.
     */
    protected Pane pee0004PaidLeaveOPane;
    protected ZalrotroBranchLabelController pee0004PaidLeaveOController;

    /**
     * Fed by Paid_Leave_O in setYTDValues and by leave code O in setPEE0004Remuneration.
     */
    protected void setPaidLeaveOAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004PaidLeaveOPane != null)
            {
                paidleave.getChildren().remove(pee0004PaidLeaveOPane);
            }
        }
        else
        {
            try
            {
                if (pee0004PaidLeaveOController == null || pee0004PaidLeaveOPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004PaidLeaveO.fxml"));
                    pee0004PaidLeaveOPane = fxmlLoader.load();
                    paidleave.getChildren().add(pee0004PaidLeaveOPane);
                    pee0004PaidLeaveOController = fxmlLoader.getController();
                }
                else if (!paidleave.getChildren().contains(pee0004PaidLeaveOPane))
                {
                    paidleave.getChildren().add(pee0004PaidLeaveOPane);
                }

                pee0004PaidLeaveOController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004PaidLeaveOController != null)
                {
                    pee0004PaidLeaveOController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Null-tolerant sum in which a missing side counts as absent, not zero. null with 5.0 gives
     * 5.0, 2.5 with 1.5 gives 4.0, and two nulls give null so the caller's row is detached.
     */
    protected Double addDouble(Double d1, Double d2)
    {
        if (d1 == null)
        {
            return d2;
        }

        if (d2 == null)
        {
            return d1;
        }

        return d1 + d2;
    }

    /**
     * Silently does nothing when the country label is not injected; a null value clears it.
     */
    public void setAddressDetailsCountryC(String value)
    {
        if (AddressDetailsCountryC != null)
        {
            AddressDetailsCountryC.setZalrotroElementValue(value);
        }
    }

    /**
     * Shows one remuneration record whose amounts arrive as strings. Top-level figures are written
     * exactly as the record holds them, while list entries are parsed and reformatted. So a gross
     * of "1000" shows as "1000", but a paid-leave payment of "1000" shows as "1000.00". Only the
     * codes matched below produce rows.
     */
    public void setPEE0004Remuneration(PEE0004Remuneration pee0004Remuneration) throws Exception
    {
        // Clear everything first; a null remuneration leaves the form empty
        IncomeTaxPayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue(null);

        if (IncomeTaxForeignWithholdingA != null)
        {
            IncomeTaxForeignWithholdingA.setZalrotroElementValue(null);
        }

        if (IndividualNonBusinessExemptForeignEmploymentIncomeA != null)
        {
            IndividualNonBusinessExemptForeignEmploymentIncomeA.setZalrotroElementValue(null);
        }

        GrossA.setZalrotroElementValue(null);

        setPaidLeaveUAmount(null);
        setPaidLeavePAmount(null);
        setPaidLeaveWAmount(null);
        setPaidLeaveAAmount(null);
        setPaidLeaveCAmount(null);
        setPaidLeaveOAmount(null);

        setAllowanceCDAmount(null);
        setAllowanceADAmount(null);
        setAllowanceLDAmount(null);
        setAllowanceMDAmount(null);
        setAllowanceRDAmount(null);
        setAllowanceTDAmount(null);
        setAllowanceKNAmount(null);
        setAllowanceQNAmount(null);
        setAllowanceG1Amount(null);
        setAllowanceV1Amount(null);
        setAllowanceNDAmount(null);

        // A null map detaches every keyed other-allowance row while keeping it cached in the maps.
        setOtherAllowanceAmounts(null);

        if (OvertimePaymentA != null)
        {
            OvertimePaymentA.setZalrotroElementValue(null);
        }

        if (GrossBonusesAndCommissionsA != null)
        {
            GrossBonusesAndCommissionsA.setZalrotroElementValue(null);
        }

        if (GrossDirectorsFeesA != null)
        {
            GrossDirectorsFeesA.setZalrotroElementValue(null);
        }

        setSalarySacrificeSAmount(null);
        setSalarySacrificeOAmount(null);

        setLumpSumARAmount(null);
        setLumpSumATAmount(null);
        setLumpSumBAmount(null);
        setLumpSumDAmount(null);
        // Detaches every cached lump sum E row.
        setOtherLumpSumEAmounts(null);
        setLumpSumWAmount(null);

        // Detaches every cached termination-payment row.
        setETPAmounts(null);

        setAddressDetailsCountryC(null);

        // Reached only after clearing, so a null record leaves blank labels and no rows.
        if (pee0004Remuneration == null)
        {
            return;
        }

        setAddressDetailsCountryC(pee0004Remuneration.getAddressDetailsCountryCValue());

        // The record's string goes in unparsed, so its exact text is shown.
        IncomeTaxPayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue(pee0004Remuneration.getIncomeTaxPayAsYouGoWithholdingTaxWithheldAValue());

        if (IncomeTaxForeignWithholdingA != null)
        {
            IncomeTaxForeignWithholdingA.setZalrotroElementValue(pee0004Remuneration.getIncomeTaxForeignWithholdingAValue());
        }

        if (IndividualNonBusinessExemptForeignEmploymentIncomeA != null)
        {
            IndividualNonBusinessExemptForeignEmploymentIncomeA.setZalrotroElementValue(pee0004Remuneration.getIndividualNonBusinessExemptForeignEmploymentIncomeAValue());
        }

        GrossA.setZalrotroElementValue(pee0004Remuneration.getGrossAValue());

        // Entries are applied in list order. If two entries share a code, the later one overwrites
        // the row, and codes outside U, P, W, A, C and O are ignored.
        for (int i = 0; i < pee0004Remuneration.getPEE0004PaidLeaveCount(); i++)
        {
            PEE0004PaidLeave l = pee0004Remuneration.getPEE0004PaidLeave(i);
            String typec = l.getTypeCValue();

            // A blank or null code is skipped before the comparisons, so equals is never called on
            // null.
            if (typec == null || typec.isEmpty())
            {
                continue;
            }

            if (typec.equals("U"))
            {
                // An unparsable payment becomes null through parseDouble, which leaves the row
                // detached after clearing.
                setPaidLeaveUAmount(parseDouble(l.getPaymentAValue()));
            }
            else if (typec.equals("P"))
            {
                setPaidLeavePAmount(parseDouble(l.getPaymentAValue()));
            }
            else if (typec.equals("W"))
            {
                setPaidLeaveWAmount(parseDouble(l.getPaymentAValue()));
            }
            else if (typec.equals("A"))
            {
                setPaidLeaveAAmount(parseDouble(l.getPaymentAValue()));
            }
            else if (typec.equals("C"))
            {
                setPaidLeaveCAmount(parseDouble(l.getPaymentAValue()));
            }
            else if (typec.equals("O"))
            {
                setPaidLeaveOAmount(parseDouble(l.getPaymentAValue()));
            }
        }

        // Collects OD entries so the keyed rows are synced once, after the loop, rather than once
        // per entry.
        Map<String,Double> otherAllowancesYTDTotals = new HashMap<String,Double>();

        for (int i = 0; i < pee0004Remuneration.getPEE0004AllowanceCount(); i++)
        {
            PEE0004Allowance a = pee0004Remuneration.getPEE0004Allowance(i);
            String typec = a.getTypeCValue();

            if (typec == null || typec.isEmpty())
            {
                continue;
            }

            // Each matched code replaces its row's value, so for duplicate codes the last entry
            // wins.
            if (typec.equals("CD"))
            {
                setAllowanceCDAmount(parseDouble(a.getEmploymentAllowancesAValue()));
            }
            else if (typec.equals("AD"))
            {
                setAllowanceADAmount(parseDouble(a.getEmploymentAllowancesAValue()));
            }
            else if (typec.equals("LD"))
            {
                setAllowanceLDAmount(parseDouble(a.getEmploymentAllowancesAValue()));
            }
            else if (typec.equals("MD"))
            {
                setAllowanceMDAmount(parseDouble(a.getEmploymentAllowancesAValue()));
            }
            else if (typec.equals("RD"))
            {
                setAllowanceRDAmount(parseDouble(a.getEmploymentAllowancesAValue()));
            }
            else if (typec.equals("TD"))
            {
                setAllowanceTDAmount(parseDouble(a.getEmploymentAllowancesAValue()));
            }
            else if (typec.equals("KN"))
            {
                setAllowanceKNAmount(parseDouble(a.getEmploymentAllowancesAValue()));
            }
            else if (typec.equals("QN"))
            {
                setAllowanceQNAmount(parseDouble(a.getEmploymentAllowancesAValue()));
            }
            else if (typec.equals("OD"))
            {
                // Keyed by the entry's description. A repeated description replaces the earlier
                // amount, and an unparsable amount is stored as null, which
                // setOtherAllowanceAmounts treats like an absent key.
                otherAllowancesYTDTotals.put(a.getOtherAllowanceTypeDeValue(),parseDouble(a.getEmploymentAllowancesAValue()));
            }
            else
            {
                // Any other code, including G1, V1 and ND, is dropped here.
                continue;
            }
        }

        // Always called, even with an empty map, so keyed rows left over from the clearing step
        // stay detached.
        setOtherAllowanceAmounts(otherAllowancesYTDTotals);

        if (OvertimePaymentA != null)
        {
            OvertimePaymentA.setZalrotroElementValue(pee0004Remuneration.getOvertimePaymentAValue());
        }

        if (GrossBonusesAndCommissionsA != null)
        {
            GrossBonusesAndCommissionsA.setZalrotroElementValue(pee0004Remuneration.getGrossBonusesAndCommissionsAValue());
        }

        if (GrossDirectorsFeesA != null)
        {
            GrossDirectorsFeesA.setZalrotroElementValue(pee0004Remuneration.getGrossDirectorsFeesAValue());
        }

        // Payments are negated by parseDoubleNegative and negated again by the setters. A stored
        // "150.00" therefore becomes -150.0 and displays as "150.00".
        for (int i = 0; i < pee0004Remuneration.getPEE0004SalarySacrificeCount(); i++)
        {
            PEE0004SalarySacrifice s = pee0004Remuneration.getPEE0004SalarySacrifice(i);
            String typec = s.getTypeCValue();

            if (typec == null || typec.isEmpty())
            {
                continue;
            }

            if (typec.equals("S"))
            {
                setSalarySacrificeSAmount(parseDoubleNegative(s.getPaymentAValue()));
            }
            else if (typec.equals("O"))
            {
                setSalarySacrificeOAmount(parseDoubleNegative(s.getPaymentAValue()));
            }
            else
            {
                continue;
            }
        }

        // Lump sum E totals keyed by financial year, synced after the loop.
        Map<String,Double> lumpSumEYTDTotals = new HashMap<String,Double>();

        for (int i = 0; i < pee0004Remuneration.getPEE0004LumpSumCount(); i++)
        {
            PEE0004LumpSum l = pee0004Remuneration.getPEE0004LumpSum(i);

            String typec = l.getTypeCValue();

            if (typec == null || typec.isEmpty())
            {
                continue;
            }

            // Code R feeds the AR row and code T feeds the AT row; B, D and W use their own
            // letters.
            if (typec.equals("R"))
            {
                setLumpSumARAmount(parseDouble(l.getPaymentsAValue()));
            }
            else if (typec.equals("T"))
            {
                setLumpSumATAmount(parseDouble(l.getPaymentsAValue()));
            }
            else if (typec.equals("B"))
            {
                setLumpSumBAmount(parseDouble(l.getPaymentsAValue()));
            }
            else if (typec.equals("D"))
            {
                setLumpSumDAmount(parseDouble(l.getPaymentsAValue()));
            }
            else if (typec.equals("W"))
            {
                setLumpSumWAmount(parseDouble(l.getPaymentsAValue()));
            }
            else if (typec.equals("E"))
            {
                // A repeated financial year replaces the earlier amount in the map; an unparsable
                // amount becomes null and its row is not shown.
                lumpSumEYTDTotals.put(l.getFinancialYValue(),parseDouble(l.getPaymentsAValue()));
            }
            else
            {
                continue;
            }
        }

        setOtherLumpSumEAmounts(lumpSumEYTDTotals);

        // Holds one ETPValues per distinct date and code pair, keyed the same way as etpPanes.
        Map<String,PaySlipEditFormController.ETPValues> ETPYTDTotals = new HashMap<String,PaySlipEditFormController.ETPValues>();
        for (int i = 0; i < pee0004Remuneration.getPEE0004EmploymentTerminationPaymentCount(); i++)
        {
            PEE0004EmploymentTerminationPayment etp = pee0004Remuneration.getPEE0004EmploymentTerminationPayment(i);
            // Each entry gets a fresh ETPValues, so the add calls start from an empty object for
            // every payment.
            PaySlipEditFormController.ETPValues vals = new PaySlipEditFormController.ETPValues();
            vals.setCode(etp.getIncomeTaxPayAsYouGoWithholdingTypeCValue());
            vals.setDate(etp.getIncomeDValue());
            vals.addPAYG_ETP(parseDouble(etp.getIncomePayAsYouGoWithholdingAValue()));
            vals.addSuperannuation_Employment_Termination_Tax_Free_Component(parseDouble(etp.getIncomeTaxFreeAValue()));
            vals.addSuperannuation_Employment_Termination_Taxable_Component(parseDouble(etp.getIncomeTaxableAValue()));

            // The key is the date, an underscore and the code. For example, date d1 with code R
            // gives "d1_R", and a later entry with the same pair replaces this one.
            ETPYTDTotals.put(vals.getDate() + "_" + vals.getCode(),vals);
        }

        setETPAmounts(ETPYTDTotals);

    }

    /**
     * Returns null for null, empty or unparsable text, printing the stack trace in the last case.
     * So "12.5" gives 12.5 and "abc" gives null.
     */
    protected Double parseDouble(String val)
    {
        if (val == null || val.isEmpty())
        {
            return null;
        }

        try
        {
            return Double.parseDouble(val);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Like parseDouble, but returns the negated value, so "150.00" gives -150.0 and "-20" gives
     * 20.0; bad input still yields null.
     */
    protected Double parseDoubleNegative(String val)
    {
        if (val == null || val.isEmpty())
        {
            return null;
        }

        try
        {
            Double result = Double.parseDouble(val);

            if (result == null)
            {
                return null;
            }

            return -result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Syncs the termination-payment rows with the given values, using the same key-union pass as
     * setOtherAllowanceAmounts. Each present key gets its code, date and three amounts written;
     * each absent key has its row detached.
     */
    public void setETPAmounts(Map<String,PaySlipEditFormController.ETPValues> ETPYTDTotals)
    {
        if (ETPYTDTotals == null)
        {
            ETPYTDTotals = new HashMap<String,PaySlipEditFormController.ETPValues>();
        }

        // Merging cached and incoming keys lets one loop both create or update rows and detach
        // those that no longer have values.
        Set<String> keys = new HashSet<String>();

        Set<String> panesKeys = etpPanes.keySet();

        if (panesKeys != null)
        {
            keys.addAll(panesKeys);
        }

        Set<String> totalsKeys = ETPYTDTotals.keySet();

        if (totalsKeys != null)
        {
            keys.addAll(totalsKeys);
        }

        for(String key: keys)
        {
            Pane pane = etpPanes.get(key);
            PEE0004EmploymentTerminationPaymentController controller = etpControllers.get(key);
            PaySlipEditFormController.ETPValues vals = ETPYTDTotals.get(key);

            // An absent key detaches its pane, but the pane and controller stay in the maps for
            // reuse.
            if (vals == null)
            {
                if (pane != null)
                {
                    etp.getChildren().remove(pane);
                }

                continue;
            }

            try
            {
                // A key seen for the first time, or one whose earlier load failed, is loaded and
                // stored in both maps.
                if (controller == null || pane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004EmploymentTerminationPayment.fxml"));
                    pane = fxmlLoader.load();
                    etp.getChildren().add(pane);
                    controller = fxmlLoader.getController();
                    etpPanes.put(key,pane);
                    etpControllers.put(key,controller);
                }
                else if (!etp.getChildren().contains(pane))
                {
                    etp.getChildren().add(pane);
                }

                // Code and date are passed through as ETPValues holds them, without any
                // formatting.
                controller.setIncomeTaxPayAsYouGoWithholdingTypeC(vals.getCode());
                controller.setIncomeD(vals.getDate());
                // Each amount is written as null or as two decimals, so a component missing from
                // the values clears its field rather than keeping an older figure.
                Double amt = vals.getSuperannuation_Employment_Termination_Tax_Free_Component();

                if (amt == null)
                {
                    controller.setIncomeTaxFreeA(null);
                }
                else
                {
                    controller.setIncomeTaxFreeA(formatTwoDp(amt));
                }

                // The taxable component follows the same null-or-format rule.
                amt = vals.getSuperannuation_Employment_Termination_Taxable_Component();

                if (amt == null)
                {
                    controller.setIncomeTaxableA(null);
                }
                else
                {
                    controller.setIncomeTaxableA(formatTwoDp(amt));
                }

                // The withholding amount is written last, so an exception in any earlier step
                // leaves it to the catch block.
                amt = vals.getPAYG_ETP();

                if (amt == null)
                {
                    controller.setIncomePayAsYouGoWithholdingA(null);
                    // After clearing the withholding field there is nothing left to write for this
                    // key, so the loop moves on.
                    continue;
                }

                controller.setIncomePayAsYouGoWithholdingA(formatTwoDp(amt));
            }
            catch (Exception e)
            {
                // The marker goes only into the withholding field; the other fields keep whatever
                // was written before the failure.
                e.printStackTrace();

                if (controller != null)
                {
                    controller.setIncomePayAsYouGoWithholdingA("-99999999.00");
                }
            }
        }
    }

    /**
     * Live view of every ETP controller ever loaded, including those whose panes are detached.
     */
    public Collection<PEE0004EmploymentTerminationPaymentController> getEtpControllers()
    {
        if (etpControllers == null)
        {
            return null;
        }

        return etpControllers.values();
    }

    /**
     * Returns the label's current text; throws a NullPointerException if the label was not
     * injected.
     */
    public String getIncomeStreamTypeCode()
    {
        return IncomeStreamTypeC.getZalrotroElementValue();
    }

    /**
     * Returns the text exactly as shown, for example "1234.50" after setYTDValues or the record's
     * raw string after setPEE0004Remuneration.
     */
    public String getGrossA()
    {
        if (GrossA == null)
        {
            return null;
        }

        return GrossA.getZalrotroElementValue();
    }

    /**
     * Returns null either when the label is absent or when it was cleared.
     */
    public String getIncomeTaxForeignWithholdingA()
    {
        if (IncomeTaxForeignWithholdingA == null)
        {
            return null;
        }

        return IncomeTaxForeignWithholdingA.getZalrotroElementValue();
    }

    /**
     * Returns the displayed directors' fees text, or null when the label is absent or cleared.
     */
    public String getGrossDirectorsFeesA()
    {
        if (GrossDirectorsFeesA == null)
        {
            return null;
        }

        return GrossDirectorsFeesA.getZalrotroElementValue();
    }

    /**
     * Returns the displayed exempt foreign income text, or null when the label is absent or
     * cleared.
     */
    public String getIndividualNonBusinessExemptForeignEmploymentIncomeA()
    {
        if (IndividualNonBusinessExemptForeignEmploymentIncomeA == null)
        {
            return null;
        }

        return IndividualNonBusinessExemptForeignEmploymentIncomeA.getZalrotroElementValue();
    }

    /**
     * Cached salary sacrifice S row in the salarysacrifice box.
     */
    protected Pane pee0004SalarySacrificeSPane;
    protected ZalrotroBranchLabelController pee0004SalarySacrificeSController;

    /**
     * Fed by Salary_Sacrifice_Superannuation in setYTDValues and by code S in
     * setPEE0004Remuneration. The value is negated before display.
     */
    protected void setSalarySacrificeSAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004SalarySacrificeSPane != null)
            {
                salarysacrifice.getChildren().remove(pee0004SalarySacrificeSPane);
            }
        }
        else
        {
            try
            {
                if (pee0004SalarySacrificeSController == null || pee0004SalarySacrificeSPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SalarySacrificeS.fxml"));
                    pee0004SalarySacrificeSPane = fxmlLoader.load();
                    salarysacrifice.getChildren().add(pee0004SalarySacrificeSPane);
                    pee0004SalarySacrificeSController = fxmlLoader.getController();
                }
                else if (!salarysacrifice.getChildren().contains(pee0004SalarySacrificeSPane))
                {
                    salarysacrifice.getChildren().add(pee0004SalarySacrificeSPane);
                }

                // The unary minus unboxes a non-null amount, so 80.0 shows "-80.00" and -80.0
                // shows "80.00".
                pee0004SalarySacrificeSController.setZalrotroElementValue(formatTwoDp(-amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004SalarySacrificeSController != null)
                {
                    pee0004SalarySacrificeSController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached salary sacrifice O row.
     */
    protected Pane pee0004SalarySacrificeOPane;
    protected ZalrotroBranchLabelController pee0004SalarySacrificeOController;

    /**
     * Fed by Salary_Sacrifice_Other in setYTDValues and by code O in setPEE0004Remuneration. The
     * loading branch guards against an uninjected salarysacrifice box.
     */
    protected void setSalarySacrificeOAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004SalarySacrificeOPane != null)
            {
                salarysacrifice.getChildren().remove(pee0004SalarySacrificeOPane);
            }
        }
        else
        {
            try
            {
                if (pee0004SalarySacrificeOController == null || pee0004SalarySacrificeOPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004SalarySacrificeO.fxml"));
                    pee0004SalarySacrificeOPane = fxmlLoader.load();
                    if (salarysacrifice != null)
                    {
                        salarysacrifice.getChildren().add(pee0004SalarySacrificeOPane);
                    }
                    pee0004SalarySacrificeOController = fxmlLoader.getController();
                }
                else if (salarysacrifice != null && !salarysacrifice.getChildren().contains(pee0004SalarySacrificeOPane))
                {
                    salarysacrifice.getChildren().add(pee0004SalarySacrificeOPane);
                }

                // As with the S row, the sign is flipped here, so the displayed sign is the
                // opposite of the argument's.
                pee0004SalarySacrificeOController.setZalrotroElementValue(formatTwoDp(-amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004SalarySacrificeOController != null)
                {
                    pee0004SalarySacrificeOController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Lump sum E rows keyed by financial-year text, cached and reused like the other keyed maps.
     */
    protected HashMap<String,Pane> lumpSumEPanes = new HashMap<String,Pane>();
    protected HashMap<String,PEE0004LumpSumEController> lumpSumEControllers = new HashMap<String,PEE0004LumpSumEController>();

    /**
     * Syncs the keyed lump sum E rows with the given totals, one row per financial year, using the
     * same key-union pass as setOtherAllowanceAmounts.
     */
    public void setOtherLumpSumEAmounts(Map<String,Double> lumpSumEYTDTotals)
    {
        if (lumpSumEYTDTotals == null)
        {
            lumpSumEYTDTotals = new HashMap<String,Double>();
        }

        Set<String> keys = new HashSet<String>();

        Set<String> panesKeys = lumpSumEPanes.keySet();

        if (panesKeys != null)
        {
            keys.addAll(panesKeys);
        }

        Set<String> totalsKeys = lumpSumEYTDTotals.keySet();

        if (totalsKeys != null)
        {
            keys.addAll(totalsKeys);
        }

        for(String key: keys)
        {
            Pane pane = lumpSumEPanes.get(key);
            PEE0004LumpSumEController controller = lumpSumEControllers.get(key);
            Double amount = lumpSumEYTDTotals.get(key);

            // Only a null amount detaches a row here, so a zero total keeps its row and shows
            // "0.00".
            if (amount == null)
            {
                if (pane != null)
                {
                    lumpsum.getChildren().remove(pane);
                }

                continue;
            }
            try
            {
                // A first-time or previously failed key loads a new row and records it under the
                // year.
                if (controller == null || pane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004LumpSumE.fxml"));
                    pane = fxmlLoader.load();
                    lumpsum.getChildren().add(pane);
                    controller = fxmlLoader.getController();
                    lumpSumEPanes.put(key,pane);
                    lumpSumEControllers.put(key,controller);
                }
                else if (!lumpsum.getChildren().contains(pane))
                {
                    // A cached but detached row is appended again at the end of the lumpsum box.
                    lumpsum.getChildren().add(pane);
                }

                // The financial year shown is the map key itself, rewritten on each call.
                controller.setPaymentsA(formatTwoDp(amount));
                controller.setFinancialY(key);

            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (controller != null)
                {
                    // On failure, the marker replaces the payment amount of an already loaded row.
                    controller.setPaymentsA("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached lump sum AR row.
     */
    protected Pane pee0004LumpSumARPane;
    protected ZalrotroBranchLabelController pee0004LumpSumARController;

    /**
     * Fed by Lump_Sum_AR in setYTDValues and by lump sum code R in setPEE0004Remuneration.
     */
    protected void setLumpSumARAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004LumpSumARPane != null)
            {
                lumpsum.getChildren().remove(pee0004LumpSumARPane);
            }
        }
        else
        {
            try
            {
                if (pee0004LumpSumARController == null || pee0004LumpSumARPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004LumpSumAR.fxml"));
                    pee0004LumpSumARPane = fxmlLoader.load();
                    lumpsum.getChildren().add(pee0004LumpSumARPane);
                    pee0004LumpSumARController = fxmlLoader.getController();
                }
                else if (!lumpsum.getChildren().contains(pee0004LumpSumARPane))
                {
                    lumpsum.getChildren().add(pee0004LumpSumARPane);
                }

                pee0004LumpSumARController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004LumpSumARController != null)
                {
                    pee0004LumpSumARController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached lump sum AT row.
     */
    protected Pane pee0004LumpSumATPane;
    protected ZalrotroBranchLabelController pee0004LumpSumATController;

    /**
     * Fed by Lump_Sum_AT in setYTDValues and by code T in setPEE0004Remuneration. The loading
     * branch guards against an uninjected lumpsum box.
     */
    protected void setLumpSumATAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004LumpSumATPane != null)
            {
                lumpsum.getChildren().remove(pee0004LumpSumATPane);
            }
        }
        else
        {
            try
            {
                if (pee0004LumpSumATController == null || pee0004LumpSumATPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004LumpSumAT.fxml"));
                    pee0004LumpSumATPane = fxmlLoader.load();
                    if (lumpsum != null)
                    {
                        lumpsum.getChildren().add(pee0004LumpSumATPane);
                    }
                    pee0004LumpSumATController = fxmlLoader.getController();
                }
                else if (lumpsum != null && !lumpsum.getChildren().contains(pee0004LumpSumATPane))
                {
                    lumpsum.getChildren().add(pee0004LumpSumATPane);
                }

                pee0004LumpSumATController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004LumpSumATController != null)
                {
                    pee0004LumpSumATController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached lump sum B row.
     */
    protected Pane pee0004LumpSumBPane;
    protected ZalrotroBranchLabelController pee0004LumpSumBController;

    /**
     * Fed by Lump_Sum_B in setYTDValues and by code B in setPEE0004Remuneration.
     */
    protected void setLumpSumBAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004LumpSumBPane != null)
            {
                lumpsum.getChildren().remove(pee0004LumpSumBPane);
            }
        }
        else
        {
            try
            {
                if (pee0004LumpSumBController == null || pee0004LumpSumBPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004LumpSumB.fxml"));
                    pee0004LumpSumBPane = fxmlLoader.load();
                    lumpsum.getChildren().add(pee0004LumpSumBPane);
                    pee0004LumpSumBController = fxmlLoader.getController();
                }
                else if (!lumpsum.getChildren().contains(pee0004LumpSumBPane))
                {
                    lumpsum.getChildren().add(pee0004LumpSumBPane);
                }

                pee0004LumpSumBController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004LumpSumBController != null)
                {
                    pee0004LumpSumBController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached lump sum D row.
     */
    protected Pane pee0004LumpSumDPane;
    protected ZalrotroBranchLabelController pee0004LumpSumDController;

    /**
     * Fed by Lump_Sum_D in setYTDValues and by code D in setPEE0004Remuneration.
     */
    protected void setLumpSumDAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004LumpSumDPane != null)
            {
                lumpsum.getChildren().remove(pee0004LumpSumDPane);
            }
        }
        else
        {
            try
            {
                if (pee0004LumpSumDController == null || pee0004LumpSumDPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004LumpSumD.fxml"));
                    pee0004LumpSumDPane = fxmlLoader.load();
                    lumpsum.getChildren().add(pee0004LumpSumDPane);
                    pee0004LumpSumDController = fxmlLoader.getController();
                }
                else if (!lumpsum.getChildren().contains(pee0004LumpSumDPane))
                {
                    lumpsum.getChildren().add(pee0004LumpSumDPane);
                }

                pee0004LumpSumDController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004LumpSumDController != null)
                {
                    pee0004LumpSumDController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }

    /**
     * Cached lump sum W row.
     */
    protected Pane pee0004LumpSumWPane;
    protected ZalrotroBranchLabelController pee0004LumpSumWController;

    /**
     * Fed by Lump_Sum_W in setYTDValues and by code W in setPEE0004Remuneration. For example,
     * 300.0 shows "300.00", and a later 0.0 detaches the row.
     */
    protected void setLumpSumWAmount(Double amount)
    {
        if (amount == null || amount.doubleValue() == 0.0)
        {
            if (pee0004LumpSumWPane != null)
            {
                lumpsum.getChildren().remove(pee0004LumpSumWPane);
            }
        }
        else
        {
            try
            {
                if (pee0004LumpSumWController == null || pee0004LumpSumWPane == null)
                {
                    FXMLLoader fxmlLoader = new FXMLLoader(FAS3Desktop.class.getResource("fxml/Pee0004LumpSumW.fxml"));
                    pee0004LumpSumWPane = fxmlLoader.load();
                    lumpsum.getChildren().add(pee0004LumpSumWPane);
                    pee0004LumpSumWController = fxmlLoader.getController();
                }
                else if (!lumpsum.getChildren().contains(pee0004LumpSumWPane))
                {
                    lumpsum.getChildren().add(pee0004LumpSumWPane);
                }

                pee0004LumpSumWController.setZalrotroElementValue(formatTwoDp(amount));
            }
            catch (Exception e)
            {
                e.printStackTrace();

                if (pee0004LumpSumWController != null)
                {
                    pee0004LumpSumWController.setZalrotroElementValue("-99999999.00");
                }
            }
        }
    }
}
