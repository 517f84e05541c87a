/*
 * Backs a titled-pane editor for one business message. The FXML-injected widgets hold message and
 * declaration text, sender name, status, password, autosend and autoattach flags, and email alert
 * text, and a host controller reads and writes them through small getters and setters. The host
 * also supplies the save and add-file handlers and adds or removes file-section nodes. A
 * multi-select list shows certificate and label pairs, all selected after setCertificateList.
 * declarationText, messageStatus, autoattach and emailAlertText are null-checked, so for layouts
 * without them the getters return null and writes are skipped.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelTextAreaVertical;
import au.com.zalrotro.widget.ZalrotroTitledPaneController;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.util.Callback;
import javafx.util.Pair;

public class BusinessMessageEditController extends ZalrotroTitledPaneController {
    @FXML private ZalrotroLabelTextAreaVertical messageText;
    @FXML private ZalrotroLabelTextAreaVertical declarationText;
    @FXML private ZalrotroLabelTextAreaVertical emailAlertText;
    @FXML private ZalrotroLabelLabel messageFromName;
    @FXML private ZalrotroLabelMessageStatusCombo messageStatus;
    @FXML private ZalrotroLabelPassword password;
    @FXML private ZalrotroLabelCheckbox autosend;
    @FXML protected ZalrotroLabelCheckbox autoattach;
    @FXML private VBox files_section;
    @FXML private Button saveButton;
    @FXML private Button addFileButton;

    private String email;

    /**
     * A raw ListView holding Pair entries of a certificate and its display text, backed by
     * gclObservableList.
     */
    @FXML private ListView certificate_list;

    private ObservableList<Pair<ZalrotroCertificate, String>> gclObservableList =
            FXCollections.<Pair<ZalrotroCertificate, String>>observableArrayList();

    @Override
    public void initialize() {
        super.initialize();

        // Each cell shows only the pair's String. Text and graphic are cleared for empty or null
        // items so a reused cell does not keep an older entry's text.
        certificate_list.setCellFactory(new Callback<ListView<Pair<ZalrotroCertificate, String>>, ListCell<Pair<ZalrotroCertificate, String>>>() {
            @Override
            public ListCell call(final ListView<Pair<ZalrotroCertificate, String>> listView) {
                ListCell<Pair<ZalrotroCertificate, String>> cell = new ListCell<Pair<ZalrotroCertificate, String>>() {
                    @Override
                    public void updateItem(Pair<ZalrotroCertificate, String> item, boolean empty) {
                        super.updateItem(item, empty);

                        setGraphic(null);
                        if (empty) {
                            setText(null);
                        } else if (item == null) {
                            setText(null);
                        } else {
                            setText(item.getValue());
                        }
                    }
                };
                return cell;
            }
        });
        certificate_list.setItems(gclObservableList);


        // Multiple selection lets several certificates be chosen together; getSelectedCertificates
        // returns them.
        certificate_list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        certificate_list.setItems(gclObservableList);
    }

    /**
     * A null message clears only the message and declaration text; other fields keep their values.
     */
    public void setBusinessMessageElement(BusinessMessage businessMessage) {
        if (businessMessage == null) {
            messageText.setZalrotroElementValue(null);
            if(declarationText != null)
                declarationText.setZalrotroElementValue(null);
        } else {
            messageText.setZalrotroElementValue(businessMessage.getMessageText());
            if(declarationText != null)
                declarationText.setZalrotroElementValue(businessMessage.getDeclarationText());
        }
    }

    /**
     * Also removes every file-section node. Sender name, autosend, autoattach and email alert text
     * are left as they are.
     */
    public void clearBusinessMessage() {
        messageText.setZalrotroElementValue(null);
        if(declarationText != null)
            declarationText.setZalrotroElementValue(null);
        password.setZalrotroElementValue(null);
        if(messageStatus != null)
            messageStatus.setZalrotroElementValue(null);
        files_section.getChildren().clear();
    }


    /**
     * Replaces any earlier action handler on the button rather than adding another.
     */
    public void setSaveButtonListener(EventHandler eventHandler) {
        saveButton.setOnAction(eventHandler);
    }

    public void setAddFileButtonListener(EventHandler eventHandler) {
        addFileButton.setOnAction(eventHandler);
    }

    public void addFileSectionNode(Node fileSectionNode) {
        files_section.getChildren().add(fileSectionNode);
    }

    public void deleteFileSectionNode(Node fileSectionNode) {
        files_section.getChildren().remove(fileSectionNode);
    }

    public void setFromName(String fromName) {
        messageFromName.setZalrotroElementValue(fromName);
    }

    public String getFromName() {
        return messageFromName.getZalrotroElementValue();
    }

    public String getMessageText() {
        return messageText.getZalrotroElementValue();
    }

    public String getDeclarationText() {
        if(declarationText == null)
            return null;

        return declarationText.getZalrotroElementValue();
    }

    public String getMessageStatus() {
        if(messageStatus == null)
            return null;

        return messageStatus.getZalrotroElementValue();
    }

    public String getPassword() {
        return password.getZalrotroElementValue();
    }

    public void clearPassword() {
        password.setZalrotroElementValue(null);
    }

    public String getAutosendValue() {
        return autosend.getZalrotroElementValue();
    }

    public void setAutosendValue(String value) {
        autosend.setZalrotroElementValue(value);
    }

    public String getAutoattachValue() {
        if(autoattach == null)
            return null;

        return autoattach.getZalrotroElementValue();
    }

    public void setAutoattachValue(String value) {
        if(autoattach != null)
            autoattach.setZalrotroElementValue(value);
    }


    /**
     * Refills the list and sizes it to its contents. An empty or null input leaves the list empty
     * at 30 px. Otherwise every entry is added and selected, and the height is entries × cell
     * height × 2 + 2. The cell height comes from the first looked-up list cell, defaults to 30 and
     * is raised to at least 20. Example: three entries with 24 px cells give 146. An unmeasured
     * cell of height 0 counts as 20, giving 122.
     */
    public void setCertificateList(List<Pair<ZalrotroCertificate, String>> certList) {
        // removeAll of the list's own contents empties it.
        gclObservableList.removeAll(gclObservableList);

        if(certList == null || certList.size() == 0) {
            certificate_list.setPrefHeight(30);
            return;
        }

        for (int i = 0; i < certList.size(); i++) {
            Pair<ZalrotroCertificate, String> gc = certList.get(i);
            gclObservableList.add(gc);
        }
        certificate_list.getSelectionModel().selectAll();

        Node n = certificate_list.lookup(".list-cell");
        Double d = 30.0;
        if (n instanceof Region)
            d = ((Region) n).getHeight();
        if (d < 20)
            d = 20.0;
        certificate_list.setPrefHeight((double) certList.size() * d * 2.0 + 2);
        certificate_list.refresh();
    }

    public List<Pair<ZalrotroCertificate, String>> getSelectedCertificates() {
        // Returns the selection model's live selected-items list, which keeps changing as the user
        // selects; copy it if a fixed snapshot is needed.
        return certificate_list.getSelectionModel().getSelectedItems();
    }

    /**
     * The address is kept for getEmail and also written into the email alert field's description,
     * when that field exists.
     */
    public void setEmailAddress(String email) {
        this.email = email;
        if(emailAlertText != null)
            emailAlertText.setZalrotroElementDescription( "Email alert text. If entered an email alert will be sent to: " + email);
    }

    public String getEmail() {
        return email;
    }

    public String getEmailAlertText() {
        if(emailAlertText == null)
            return null;
        return emailAlertText.getZalrotroElementValue();
    }


}
