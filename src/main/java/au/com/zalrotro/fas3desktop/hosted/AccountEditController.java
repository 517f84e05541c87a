/*
 * Extends the account editor with a calculation provision identifier combo and a button that opens
 * the calculation rules list for the current account.
 */
package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.widget.ZalrotroLabelComboAutocomplete;

import java.util.HashMap;
import java.util.Map;

import javafx.fxml.FXML;

public class AccountEditController extends au.com.zalrotro.fas3desktop.AccountEditController {
    public AccountEditController() throws Exception {
    }

    @FXML
    protected ZalrotroLabelComboAutocomplete calculationProvisionIdentifier;

    @FXML
    public void gotoCalculationRulesList() {
        try {
            Map<String, String> params = new HashMap<>();
            // The rules list is keyed by account identifier, so an unsaved account, meaning null
            // or without an identifier, gets a message instead of navigation.
            if (account == null) {
                throw new Exception("Error, account not set. Save the account first");
            }
            String accountIdentifier = account.getAccountIdentifier();
            if (accountIdentifier == null || accountIdentifier.isEmpty()) {
                throw new Exception("Error, account id not set. Save the account first");
            }
            params.put("accountIdentifier", accountIdentifier);
            sceneController.displayPage("CalculationRuleList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @Override
    protected void setProvisionIdentifierItems() {
        // Both combos are given the same provisionIdValues list, so they always offer identical
        // choices.
        defaultProvisionIdentifier.setItems(provisionIdValues);
        calculationProvisionIdentifier.setItems(provisionIdValues);
    }
}
