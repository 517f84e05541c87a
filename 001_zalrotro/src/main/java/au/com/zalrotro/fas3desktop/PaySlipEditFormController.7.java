package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.TransactionLine;
import java.util.HashMap;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Pay slip form that keeps at most one withholding line per kind. Each line is a VBox built on its
 * first add and shown in paygwlinevboxes. The field keeps the object after removal, so a later add
 * reuses it rather than building another.
 */
public class PaySlipEditFormController extends TransactionEditFormController {

    /**
     * Each field is null until its first add and is never cleared by the remove methods.
     */
    protected PaySlipPAYGWithholdingLineVBox whmPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox vaPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox jpdafPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox frPAYGWithholdingLine;
    protected PaySlipPAYGWithholdingLineVBox ftPAYGWithholdingLine;

    /**
     * ETP lines, one field per letter, with the same lifecycle as the lines above.
     */
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineB;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineD;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineN;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineO;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineP;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineR;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineS;
    protected PaySlipPAYGWithholdingLineVBox etpPAYGWithholdingLineT;

    // Container for all the PAYG WH lines
    @FXML protected VBox paygwlinevboxes;

    // Other YTD values for the Employee for the financial year the pay slip is for
    protected HashMap<String, Double> ytdTotals = null;

    /**
     * Every calculate method checks this after adding its line. Setting it false stops amounts
     * from being overwritten but still adds and removes lines.
     */
    protected boolean dotaxcalc = true; // Used to disable tax calculations

    /**
     * Add an ETP PAYGW line for "B"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineB(TransactionLine tl, String provisionIdentifier) throws Exception {
        // The first call builds the line, either from the PAYG_ETP_B classification or directly
        // from the given provision identifier. Later calls reuse the same object.
        if (etpPAYGWithholdingLineB == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineB = this.preparePAYGWithholdingLine("PAYG_ETP_B", null, null);
            } else {
                etpPAYGWithholdingLineB = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            // A null tl leaves any transaction line already linked in place.
            if (tl != null) {
                etpPAYGWithholdingLineB.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineB);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineB.setTransactionLine(tl);
            }
            // JavaFX rejects a node added twice to one children list, so the reused line is added
            // back only when a remove took it off.
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineB)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineB);
            }
            if (provisionIdentifier == null) {
                // A null identifier on a reused line is derived again from the classification. Any
                // identifier set by an earlier caller is therefore replaced either way.
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_B", null, null);
            }
            etpPAYGWithholdingLineB.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line B
     */
    public void removeETPPAYGWithholdingLineB() {
        // Nothing to do when the line was never created.
        if (etpPAYGWithholdingLineB == null) {
            return;
        }
        // The transaction line is unlinked before the VBox leaves the form. The object itself
        // stays in the field for a later add.
        etpPAYGWithholdingLineB.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineB)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineB);
        }
    }

    /**
     * Add an ETP PAYGW line for "D"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineD(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same create-or-reuse rules as the B line, using the PAYG_ETP_D classification.
        if (etpPAYGWithholdingLineD == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineD = this.preparePAYGWithholdingLine("PAYG_ETP_D", null, null);
            } else {
                etpPAYGWithholdingLineD = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineD.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineD);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineD.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineD)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineD);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_D", null, null);
            }
            etpPAYGWithholdingLineD.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line D
     */
    public void removeETPPAYGWithholdingLineD() {
        // Same as removing the B line.
        if (etpPAYGWithholdingLineD == null) {
            return;
        }
        etpPAYGWithholdingLineD.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineD)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineD);
        }
    }

    /**
     * Add an ETP PAYGW line for "N"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineN(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same create-or-reuse rules as the B line, using the PAYG_ETP_N classification.
        if (etpPAYGWithholdingLineN == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineN = this.preparePAYGWithholdingLine("PAYG_ETP_N", null, null);
            } else {
                etpPAYGWithholdingLineN = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineN.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineN);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineN.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineN)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineN);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_N", null, null);
            }
            etpPAYGWithholdingLineN.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line N
     */
    public void removeETPPAYGWithholdingLineN() {
        // Same as removing the B line.
        if (etpPAYGWithholdingLineN == null) {
            return;
        }
        etpPAYGWithholdingLineN.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineN)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineN);
        }
    }

    /**
     * Add an ETP PAYGW line for "O"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineO(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same create-or-reuse rules as the B line, using the PAYG_ETP_O classification.
        if (etpPAYGWithholdingLineO == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineO = this.preparePAYGWithholdingLine("PAYG_ETP_O", null, null);
            } else {
                etpPAYGWithholdingLineO = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineO.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineO);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineO.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineO)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineO);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_O", null, null);
            }
            etpPAYGWithholdingLineO.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line O
     */
    public void removeETPPAYGWithholdingLineO() {
        // Same as removing the B line.
        if (etpPAYGWithholdingLineO == null) {
            return;
        }
        etpPAYGWithholdingLineO.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineO)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineO);
        }
    }

    /**
     * Add an ETP PAYGW line for "P"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineP(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same create-or-reuse rules as the B line, using the PAYG_ETP_P classification.
        if (etpPAYGWithholdingLineP == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineP = this.preparePAYGWithholdingLine("PAYG_ETP_P", null, null);
            } else {
                etpPAYGWithholdingLineP = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineP.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineP);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineP.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineP)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineP);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_P", null, null);
            }
            etpPAYGWithholdingLineP.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line P
     */
    public void removeETPPAYGWithholdingLineP() {
        // Same as removing the B line.
        if (etpPAYGWithholdingLineP == null) {
            return;
        }
        etpPAYGWithholdingLineP.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineP)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineP);
        }
    }

    /**
     * Add an ETP PAYGW line for "R"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineR(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same create-or-reuse rules as the B line, using the PAYG_ETP_R classification.
        if (etpPAYGWithholdingLineR == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineR = this.preparePAYGWithholdingLine("PAYG_ETP_R", null, null);
            } else {
                etpPAYGWithholdingLineR = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineR.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineR);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineR.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineR)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineR);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_R", null, null);
            }
            etpPAYGWithholdingLineR.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line R
     */
    public void removeETPPAYGWithholdingLineR() {
        // Same as removing the B line.
        if (etpPAYGWithholdingLineR == null) {
            return;
        }
        etpPAYGWithholdingLineR.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineR)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineR);
        }
    }

    /**
     * Add an ETP PAYGW line for "S"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineS(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same create-or-reuse rules as the B line, using the PAYG_ETP_S classification.
        if (etpPAYGWithholdingLineS == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineS = this.preparePAYGWithholdingLine("PAYG_ETP_S", null, null);
            } else {
                etpPAYGWithholdingLineS = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineS.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineS);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineS.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineS)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineS);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_S", null, null);
            }
            etpPAYGWithholdingLineS.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line S
     */
    public void removeETPPAYGWithholdingLineS() {
        // Same as removing the B line.
        if (etpPAYGWithholdingLineS == null) {
            return;
        }
        etpPAYGWithholdingLineS.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineS)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineS);
        }
    }

    /**
     * Add an ETP PAYGW line for "T"
     * @param tl Optional transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addETPPAYGWithholdingLineT(TransactionLine tl, String provisionIdentifier) throws Exception {
        // Same create-or-reuse rules as the B line, using the PAYG_ETP_T classification.
        if (etpPAYGWithholdingLineT == null) {
            if (provisionIdentifier == null) {
                etpPAYGWithholdingLineT = this.preparePAYGWithholdingLine("PAYG_ETP_T", null, null);
            } else {
                etpPAYGWithholdingLineT = this.preparePAYGWithholdingLine(provisionIdentifier);
            }
            if (tl != null) {
                etpPAYGWithholdingLineT.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineT);
        } else {
            if (tl != null) {
                etpPAYGWithholdingLineT.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineT)) {
                paygwlinevboxes.getChildren().add(etpPAYGWithholdingLineT);
            }
            if (provisionIdentifier == null) {
                provisionIdentifier = this.getProvisionIdentifierByPSClassification("PAYG_ETP_T", null, null);
            }
            etpPAYGWithholdingLineT.setProvisionIdentifier(provisionIdentifier);
        }
    }

    /**
     * Remove ETP PAYGW line T
     */
    public void removeETPPAYGWithholdingLineT() {
        // Same as removing the B line.
        if (etpPAYGWithholdingLineT == null) {
            return;
        }
        etpPAYGWithholdingLineT.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(etpPAYGWithholdingLineT)) {
            paygwlinevboxes.getChildren().remove(etpPAYGWithholdingLineT);
        }
    }

    /**
     * Add an JPDAF PAYGW line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addJPDAFPAYGWithholdingLine() throws Exception {
        // Adds or reuses the line without touching any transaction line already linked.
        this.addJPDAFPAYGWithholdingLine(null);
    }

    /**
     * Add an JPDAF PAYGW line
     * @param tl Optional transaction line to link
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addJPDAFPAYGWithholdingLine(TransactionLine tl) throws Exception {
        // Unlike the ETP lines, this method takes no caller-supplied identifier. A reused line
        // always has its identifier derived again from the classification.
        if (jpdafPAYGWithholdingLine == null) {
            jpdafPAYGWithholdingLine = this.preparePAYGWithholdingLine("PAYG_JPDA_Foreign_Withholding", null, null);
            if (tl != null) {
                jpdafPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(jpdafPAYGWithholdingLine);
        } else {
            if (tl != null) {
                jpdafPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(jpdafPAYGWithholdingLine)) {
                paygwlinevboxes.getChildren().add(jpdafPAYGWithholdingLine);
            }
            // The identifier is refreshed on every call, even when nothing else about the line
            // changes.
            String pi = this.getProvisionIdentifierByPSClassification("PAYG_JPDA_Foreign_Withholding", null, null);
            jpdafPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }

    /**
     * Remove JPDAF PAYGW line
     */
    public void removeJPDAFPAYGWithholdingLine() {
        // Same unlink-then-detach order as the ETP lines.
        if (jpdafPAYGWithholdingLine == null) {
            return;
        }
        jpdafPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(jpdafPAYGWithholdingLine)) {
            paygwlinevboxes.getChildren().remove(jpdafPAYGWithholdingLine);
        }
    }

    /**
     * Add an FT PAYGW line
     * @param incomeType Income type
     * @param countryCode Country code
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addFTPAYGWithholdingLine(String incomeType, String countryCode) throws Exception {
        // Adds or reuses the line without touching any transaction line already linked.
        this.addFTPAYGWithholdingLine(null, incomeType, countryCode);
    }

    /**
     * Add an FT PAYGW line
     * @param tl Optional transaction line to link
     * @param incomeType Income type
     * @param countryCode Country code
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void addFTPAYGWithholdingLine(TransactionLine tl, String incomeType, String countryCode) throws Exception {
        // incomeType and countryCode feed the identifier both when the line is built and when it
        // is reused. Calling again with another country changes the existing line instead of
        // adding a second one.
        if (ftPAYGWithholdingLine == null) {
            ftPAYGWithholdingLine = this.preparePAYGWithholdingLine("Foreign_Tax_Withheld", incomeType, countryCode);
            if (tl != null) {
                ftPAYGWithholdingLine.setTransactionLine(tl);
            }
            paygwlinevboxes.getChildren().add(ftPAYGWithholdingLine);
        } else {
            if (tl != null) {
                ftPAYGWithholdingLine.setTransactionLine(tl);
            }
            if (!paygwlinevboxes.getChildren().contains(ftPAYGWithholdingLine)) {
                paygwlinevboxes.getChildren().add(ftPAYGWithholdingLine);
            }
            String pi = this.getProvisionIdentifierByPSClassification("Foreign_Tax_Withheld", incomeType, countryCode);
            ftPAYGWithholdingLine.setProvisionIdentifier(pi);
        }
    }

    /**
     * Remove foreign tax withheld PAYGW line
     */
    public void removeFTPAYGWithholdingLine() {
        // Same unlink-then-detach order as the other lines.
        if (ftPAYGWithholdingLine == null) {
            return;
        }
        ftPAYGWithholdingLine.unlinkTransactionLine();
        if (paygwlinevboxes.getChildren().contains(ftPAYGWithholdingLine)) {
            paygwlinevboxes.getChildren().remove(ftPAYGWithholdingLine);
        }
    }

    /**
     * Calculate and apply PAYG for working holiday
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @param incomeType Income type
     * @param countryCode Country code
     * @param paygwCalc Pre-determined PAYG, or null to have it calculated automatically based on paygwTaxableAmount
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculatePAYG_Working_Holiday(Double paygwTaxableAmount, String incomeType, String countryCode, Double paygwCalc) throws Exception {

        // A null taxable amount means no withholding of this kind, so the line is taken off the
        // form. Every calculate method below follows this rule before doing anything else.
        if (paygwTaxableAmount == null) {
            this.removeWHMPAYGWithholdingLine();
            return;
        }

        // This must run before the dotaxcalc check so that a non-null amount always shows its
        // line.
        this.addWHMPAYGWithholdingLine(incomeType, countryCode); // We need to ensure it exists

        // With tax calculation off, the line is still made to exist and shown, but its amount is
        // left unchanged. This holds even when paygwCalc was passed in.
        if (!dotaxcalc) {
            return;
        }

        // Calculate tax owing
        if ((paygwCalc == null) && (paygwTaxableAmount != null)) {
            // A missing combined gross counts as zero, so with no earlier pay the whole amount
            // falls in the flat 15% bracket.
            Double ytdGross = this.getCombinedPaySlipAndOtherTotal(ytdTotals, "WHM,Gross");
            if (ytdGross == null) {
                ytdGross = 0d;
            }
            Double ytdTaxExPaySlip = null;
            // ytdTotals may still be null. Then nothing counts as already withheld, and the whole
            // year-to-date tax lands on this slip.
            if (ytdTotals != null) {
                ytdTaxExPaySlip = ytdTotals.get("WHM,PAYGW"); // Withholding already recorded outside this pay slip
            }
            if (ytdTaxExPaySlip == null) {
                ytdTaxExPaySlip = 0d;
            }
            // Tax is worked out on the year-to-date gross, not on this slip alone. The brackets
            // are 15% up to 37000, 32.5% from there to 87000, 37% to 180000 and 45% above. 5550 is
            // the first bracket in full (37000 × 0.15). For a ytdGross of 50000 the tax is 5550 +
            // 13000 × 0.325 = 9775.
            Double ytdTax = ytdGross * 0.15; // Start with the tax inc the first bracket
            if (ytdGross >= 180001) {
                ytdTax = 5550d + (87000d - 37000d) * 0.325 + (180000d - 87000d) * 0.37 + (ytdGross - 180000d) * 0.45;
            } else if (ytdGross >= 87001) {
                ytdTax = 5550d + (87000d - 37000d) * 0.325 + (ytdGross - 87000d) * 0.37;
            } else if (ytdGross >= 37001) {
                ytdTax = 5550d + (ytdGross - 37000d) * 0.325;
            } // Default is just 15% flat
            // Subtracting withholding recorded outside this pay slip leaves what this slip must
            // withhold. For example, 9775 − 9000 gives 775. Math.floor rounds toward negative
            // infinity, so when more was already withheld than is owed, the refund rounds away
            // from zero: −10.40 becomes −11.
            paygwCalc = Math.floor(ytdTax - ytdTaxExPaySlip); // Round down to dollar always
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding or tax refund, so it is negative relative to the taxable amount
            // After the sign flip, the 775 example is stored as −775 and the −11 refund as 11.
            whmPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            whmPAYGWithholdingLine.setAmount("0.00");
        }
    }

    /**
     * Calculate and apply PAYG for Voluntary Agreement
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculatePAYG_Voluntary_Agreement(Double paygwTaxableAmount) throws Exception {

        // Null removes the voluntary agreement line, as in the other calculate methods.
        if (paygwTaxableAmount == null) {
            this.removeVAPAYGWithholdingLine();
            return;
        }

        // Runs before the dotaxcalc check so the line shows even when amounts are not calculated.
        this.addVAPAYGWithholdingLine(); // We need to ensure it exists

        if (!dotaxcalc) {
            return;
        }

        Double paygwCalc = null;

        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999d;
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding, so it is negative relative to the taxable amount
            vaPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            vaPAYGWithholdingLine.setAmount("0.00");
        }
    }

    /**
     * Calculate and apply PAYG for Foreign Residents
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @param incomeType Income type
     * @param countryCode Country code
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculatePAYG_Foreign_Resident(Double paygwTaxableAmount, String incomeType, String countryCode) throws Exception {

        // Null removes the foreign resident line, as in the other calculate methods.
        if (paygwTaxableAmount == null) {
            this.removeFRPAYGWithholdingLine();
            return;
        }

        // incomeType and countryCode are passed through to the add method that builds or reuses
        // the line.
        this.addFRPAYGWithholdingLine(incomeType, countryCode); // We need to ensure it exists

        if (!dotaxcalc) {
            return;
        }

        Double paygwCalc = null;

        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999d;
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding, so it is negative relative to the taxable amount
            frPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            frPAYGWithholdingLine.setAmount("0.00");
        }
    }

    /**
     * Calculate and apply PAYG for foreign tax withheld
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @param incomeType Income type
     * @param countryCode Country code
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculateForeign_Tax_Withheld(Double paygwTaxableAmount, String incomeType, String countryCode) throws Exception {

        // Null removes the foreign tax withheld line, as in the other calculate methods.
        if (paygwTaxableAmount == null) {
            this.removeFTPAYGWithholdingLine();
            return;
        }

        // A second call with another country changes the existing line's identifier; it does not
        // add a second line.
        this.addFTPAYGWithholdingLine(incomeType, countryCode); // We need to ensure it exists

        if (!dotaxcalc) {
            return;
        }

        Double paygwCalc = null;

        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999d;
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding, so it is negative relative to the taxable amount
            ftPAYGWithholdingLine.setAmount(formatTwoDp(paygwCalc));
        } else {
            ftPAYGWithholdingLine.setAmount("0.00");
        }
    }

    /**
     * Calculate and apply PAYG for ETP B
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @param provisionIdentifier The provision identifier to use
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculatePAYG_ETP_B(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {

        // Null removes the B line. Its object stays in the field for reuse.
        if (paygwTaxableAmount == null) {
            this.removeETPPAYGWithholdingLineB();
            return;
        }

        // A null provisionIdentifier lets the add method derive one from PAYG_ETP_B. A non-null
        // one replaces the identifier on a reused line.
        this.addETPPAYGWithholdingLineB(null, provisionIdentifier); // We need to ensure it exists

        if (!dotaxcalc) {
            return;
        }

        Double paygwCalc = null;

        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999d;
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding, so it is negative relative to the taxable amount
            etpPAYGWithholdingLineB.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineB.setAmount("0.00");
        }
    }

    /**
     * Calculate and apply PAYG for ETP D
     * @param paygwTaxableAmount Taxable amount to be subject to PAYG tax
     * @param provisionIdentifier The provision identifier to use for the transaction line
     * @throws java.lang.Exception Various reasons including nulls
     */
    public void calculatePAYG_ETP_D(Double paygwTaxableAmount, String provisionIdentifier) throws Exception {

        // Null removes the D line. Its object stays in the field for reuse.
        if (paygwTaxableAmount == null) {
            this.removeETPPAYGWithholdingLineD();
            return;
        }

        // A null provisionIdentifier lets the add method derive one from PAYG_ETP_D. A non-null
        // one replaces the identifier on a reused line.
        this.addETPPAYGWithholdingLineD(null, provisionIdentifier); // We need to ensure it exists

        if (!dotaxcalc) {
            return;
        }

        Double paygwCalc = null;

        if (paygwTaxableAmount != null) {
            paygwCalc = 999999999d;
        }

        // Save it
        if (paygwCalc != null) {
            paygwCalc = -paygwCalc; // It is a withholding, so it is negative relative to the taxable amount
            etpPAYGWithholdingLineD.setAmount(formatTwoDp(paygwCalc));
        } else {
            etpPAYGWithholdingLineD.setAmount("0.00");
        }
    }

}
