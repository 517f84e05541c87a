/*
 * Shows an ETP type code as its descriptive text in a label while keeping the bare code as the
 * element value. The constructor fills a fixed code table. setZalrotroElementValue looks the code
 * up and writes the description into the inherited zalrotroText and the code into codeValue.
 * getZalrotroElementValue then returns codeValue.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.widget.ZalrotroLabelLabel;

import java.util.HashMap;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;

public class ZalrotroLabelETPTypeCodeLabel extends ZalrotroLabelLabel {

    /**
     * Holds the last accepted code; listeners added by addTextChangeListener observe this value,
     * not the displayed text.
     */
    private SimpleStringProperty codeValue = new SimpleStringProperty();
    /**
     * Code-to-description table, filled once in the constructor.
     */
    private HashMap<String, String> codes = new HashMap();

    public ZalrotroLabelETPTypeCodeLabel() throws Exception {
        super();
        codes.put("B", "B - Split ETP type N");
        codes.put("D", "D - Dependant");
        codes.put("N", "N - Non-dependant");
        codes.put("O", "O - Other reason");
        codes.put("P", "P - Split ETP type O");
        codes.put("R", "R - Redundancy");
        codes.put("S", "S - Split ETP type R");
        codes.put("T", "T - Trustee of deceased estate");
    }

    @Override
    public String getZalrotroElementValue() {
        return codeValue.get();
    }

    @Override
    public void setZalrotroElementValue(String zalrotroElementValue) {
        String im = getZalrotroElementImmutableValue();
        if (im != null) {
            return;
        }
        // An unknown or null code clears both the text and the value. getZalrotroElementValue
        // therefore only returns codes from this table.
        String codeName = codes.get(zalrotroElementValue);
        // Lookup is case-sensitive: "R" shows "R - Redundancy", while "r" clears both the text and
        // the value.
        if (codeName != null && !codeName.isEmpty()) {
            zalrotroText.setText(codeName);
            codeValue.set(zalrotroElementValue);
        } else {
            codeValue.set(null);
            zalrotroText.setText(null);
        }
    }

    public void addTextChangeListener(ChangeListener changeListener) {
        codeValue.addListener(changeListener);
    }

    @Override
    public void setSingleChangeListener(ChangeListener<String> changeListener) {
        // Stores the listener in the inherited changeListener field, replacing any earlier one.
        this.changeListener = changeListener;
    }
}
