/*
 * Backs the business message edit pane. It binds the message, declaration and e-mail alert text,
 * the sender name, status, password and autosend flag, a box of attached-file nodes, and a
 * multi-select certificate list. Callers fill the controls through the setters, attach their own
 * handlers to the save and add-file buttons, and read the entered values back through the getters.
 * setCertificateList replaces the certificate rows, preselects them all and sizes the list to fit.
 * The code treats emailAlertText as optional, so its accessors check it for null.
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

  // GUI Elements
  // ------------
  @FXML
  private ZalrotroLabelTextAreaVertical messageText;
  @FXML
  private ZalrotroLabelTextAreaVertical declarationText;
  @FXML
  private ZalrotroLabelTextAreaVertical emailAlertText;
  @FXML
  private ZalrotroLabelLabel messageFromName;
  @FXML
  private ZalrotroLabelMessageStatusCombo messageStatus;
  @FXML
  private ZalrotroLabelPassword password;
  @FXML
  private ZalrotroLabelCheckbox autosend;
  @FXML
  private VBox files_section;
  @FXML
  private Button saveButton;
  @FXML
  private Button addFileButton;
  /**
   * Stored for getEmail; the address also appears in the alert field's description.
   */
  private String email;


  @FXML
  private ListView certificate_list;

  /**
   * Backing list for certificate_list. Each pair holds a certificate and the label text its cell
   * shows.
   */
  private ObservableList<Pair<ZalrotroCertificate,String>> gclObservableList =
      FXCollections.observableArrayList();

  /**
   * Installs a cell factory that shows only the pair's string, allows multiple selection, and
   * binds the list to the backing collection.
   */
  @Override
  public void initialize() {
    super.initialize();

    certificate_list.setCellFactory(new Callback<ListView<Pair<ZalrotroCertificate, String>>, ListCell<Pair<ZalrotroCertificate, String>>>() {
      @Override
      public ListCell call(final ListView<Pair<ZalrotroCertificate, String>> listView) {

        ListCell<Pair<ZalrotroCertificate, String>> cell = new ListCell<Pair<ZalrotroCertificate, String>>() {
          @Override
          public void updateItem(Pair<ZalrotroCertificate, String> item, boolean empty) {
            super.updateItem(item, empty);
            // Cells are reused across rows, so the graphic and text are reset on every update,
            // including empty rows. Without this, stale labels from earlier rows would remain.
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
    certificate_list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    certificate_list.setItems(gclObservableList);
  }

  /**
   * A null message clears both text areas instead of failing.
   */
  public void setBusinessMessageElement(BusinessMessage businessMessage) {
    if (businessMessage == null) {
      messageText.setZalrotroElementValue(null);
      declarationText.setZalrotroElementValue(null);
    } else {
      messageText.setZalrotroElementValue(businessMessage.getMessageText());
      declarationText.setZalrotroElementValue(businessMessage.getDeclarationText());
    }
  }


  /**
   * Leaves the autosend checkbox, the sender name, the e-mail alert text and the certificate list
   * as they are.
   */
  public void clearBusinessMessage() {
    messageText.setZalrotroElementValue(null);
    declarationText.setZalrotroElementValue(null);
    password.setZalrotroElementValue(null);
    messageStatus.setZalrotroElementValue(null);
    files_section.getChildren().clear();
  }

  /**
   * The caller supplies all save behaviour. Each call replaces any handler set earlier.
   */
  public void setSaveButtonListener(EventHandler eventHandler) {
    saveButton.setOnAction(eventHandler);
  }

  public void setAddFileButtonListener(EventHandler eventHandler) {
    addFileButton.setOnAction(eventHandler);
  }

  /**
   * The caller builds the file rows. The same Node instance must be passed to
   * deleteFileSectionNode to remove a row.
   */
  public void addFileSectionNode(Node fileSectionNode) {
    files_section.getChildren().add(fileSectionNode);
  }

  public void deleteFileSectionNode(Node fileSectionNode) {
    files_section.getChildren().remove(fileSectionNode);
  }

  public void setFromName(String fromName) {
    messageFromName.setZalrotroElementValue(fromName);
  }

  public String getFromName() { return messageFromName.getZalrotroElementValue(); }

  public String getMessageText() {
    return messageText.getZalrotroElementValue();
  }

  public String getDeclarationText() {
    return declarationText.getZalrotroElementValue();
  }

  public String getMessageStatus() {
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

  public void setCertificateList(List<Pair<ZalrotroCertificate, String>> certList) {
    gclObservableList.removeAll( gclObservableList);
    // A null or empty list shrinks the control to a height of 30.
    if (certList == null || certList.size() == 0) {
      certificate_list.setPrefHeight(30);
      return;
    }
    for (int i = 0; i < certList.size(); i++) {
      Pair<ZalrotroCertificate, String> gc = certList.get(i);
      gclObservableList.add(gc);
    }

    // Every certificate starts out selected, so unless the user deselects some,
    // getSelectedCertificates returns them all.
    certificate_list.getSelectionModel().selectAll();

    // Row height comes from a rendered cell if one exists, otherwise 30, with a floor of 20. The
    // preferred height is the row count times twice that height, plus 2; for example, 3 rows of 24
    // give 3*24*2+2 = 146.
    Node n = certificate_list.lookup(".list-cell");
    Double d = new Double(30);

    if (n instanceof Region) {
      d = ((Region) n).getHeight();
    }
    if (d < 20) {
      d = new Double(20);
    }
    certificate_list.setPrefHeight((certList.size() * d * 2) + 2);
    certificate_list.refresh();
  }

  /**
   * Returns the selection model's own observable list, which keeps tracking later selection
   * changes.
   */
  public List<Pair<ZalrotroCertificate,String>> getSelectedCertificates() {
    return certificate_list.getSelectionModel().getSelectedItems();
  }

  /**
   * The description is updated only when the alert field exists.
   */
  public void setEmailAddress(String email) {
    this.email = email;
    if (emailAlertText != null) {
      emailAlertText.setZalrotroElementDescription("Email alert text. If entered an email alert will be sent to: " + email);
    }
  }

  public String getEmail() {
    return email;
  }

  public String getEmailAlertText(){
    if(emailAlertText == null){
      return null;
    }else{
      return emailAlertText.getZalrotroElementValue();
    }
  }
}
