/*
 * Backs a titled pane for editing a business message: text areas, a status combo, password,
 * autosend and autoattach flags, a box of file-section nodes supplied by the caller, and a
 * multi-select list of certificates. Callers push values in through setters and read them back
 * through getters; the save and add-file buttons only run handlers that callers register. Several
 * injected fields may be absent from the layout; for those the setters do nothing and the getters
 * return null. The certificate list is backed by gclObservableList, so the ListView always shows
 * what setCertificateList last put there.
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
  protected ZalrotroLabelCheckbox autoattach;
  @FXML
  private VBox files_section;
  @FXML
  private Button saveButton;
  @FXML
  private Button addFileButton;
  /**
   * Set only by setEmailAddress and returned by getEmail; it is stored even when emailAlertText is
   * absent.
   */
  private String email;

  /**
   * Backing list for certificate_list; each pair holds the certificate and the text its cell
   * shows.
   */
  private ObservableList<Pair<ZalrotroCertificate, String>> gclObservableList = FXCollections.observableArrayList();

  @FXML
  private ListView certificate_list;

  @Override
  public void initialize() {
    super.initialize();

    // Each row shows the pair's String value, while the ZalrotroCertificate travels with the item.
    // The graphic is reset on every update so that a reused cell never keeps earlier content.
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
            } else {
              if (item == null) {
                setText(null);
              } else {
                setText(item.getValue());
              }
            }
          }
        };
        return cell;
      }
    });
    certificate_list.setItems(gclObservableList);
    // MULTIPLE lets getSelectedCertificates return more than one pair.
    certificate_list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

    certificate_list.setItems(gclObservableList);
  }

  /**
   * A null message clears only the message and declaration text; password, status and the other
   * fields keep their values.
   */
  public void setBusinessMessageElement(BusinessMessage businessMessage) {
    if (businessMessage == null) {
      messageText.setZalrotroElementValue(null);
      if (declarationText != null) {
        declarationText.setZalrotroElementValue(null);
      }
    } else {
      messageText.setZalrotroElementValue(businessMessage.getMessageText());
      if (declarationText != null) {
        declarationText.setZalrotroElementValue(businessMessage.getDeclarationText());
      }
    }
  }

  /**
   * Also empties the file sections, but keeps the from name, autosend, autoattach and the
   * certificate list.
   */
  public void clearBusinessMessage() {
    messageText.setZalrotroElementValue(null);
    if (declarationText != null) {
      declarationText.setZalrotroElementValue(null);
    }
    password.setZalrotroElementValue(null);

    if (messageStatus != null) {
      messageStatus.setZalrotroElementValue(null);
    }
    // Only the nodes are removed from the box; any state the caller keeps for them is left to the
    // caller.
    files_section.getChildren().clear();
  }

  /**
   * setOnAction holds one handler per button, so each call replaces the previous listener.
   */
  public void setSaveButtonListener(EventHandler eventHandler) {
    saveButton.setOnAction(eventHandler);
  }

  public void setAddFileButtonListener(EventHandler eventHandler) {
    addFileButton.setOnAction(eventHandler);
  }

  /**
   * Nodes appear in the order added; deleteFileSectionNode removes the matching node and leaves
   * the box unchanged if it is not there.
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

  public String getFromName() {
    return messageFromName.getZalrotroElementValue();
  }

  public String getMessageText() {
    return messageText.getZalrotroElementValue();
  }

  public String getDeclarationText() {
    if (declarationText == null) {
      return null;
    }
    return declarationText.getZalrotroElementValue();
  }

  public String getMessageStatus() {
    if (messageStatus == null) {
      return null;
    }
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
    if (autoattach == null) {
      return null;
    }
    return autoattach.getZalrotroElementValue();
  }

  public void setAutoattachValue(String value) {
    if (autoattach != null) {
      autoattach.setZalrotroElementValue(value);
    }
  }

  /**
   * The old entries are always cleared first; a null or empty list leaves the list empty, with
   * nothing selected and a fixed 30-pixel height.
   */
  public void setCertificateList(List<Pair<ZalrotroCertificate, String>> certList) {
    gclObservableList.removeAll(gclObservableList);
    if (certList == null || certList.size() == 0) {
      certificate_list.setPrefHeight(30D);
      return;
    }

    for (int i = 0; i < certList.size(); i++) {
      Pair<ZalrotroCertificate, String> gc = certList.get(i);
      gclObservableList.add(gc);
    }
    // Every supplied certificate starts out selected until the user deselects it.
    certificate_list.getSelectionModel().selectAll();

    // Size the list from the rendered cell height, with a minimum per row
    Node n = certificate_list.lookup(".list-cell");
    // Before cells are rendered the lookup finds nothing and the 30 default stands; a cell
    // reporting less than 20, such as 0 before layout, is raised to 20. With 3 certificates and
    // 24-pixel cells the height is 3*24*2+2 = 146.
    Double d = 30D;
    if (n instanceof Region) {
      d = ((Region) n).getHeight();
    }
    if (d < 20D) {
      d = 20D;
    }

    certificate_list.setPrefHeight(((certList.size() * d) * 2D) + 2D);
    certificate_list.refresh();
  }

  /**
   * Returns the selection model's own observable list, so it follows later selection changes
   * instead of being a snapshot.
   */
  public List<Pair<ZalrotroCertificate, String>> getSelectedCertificates() {
    return certificate_list.getSelectionModel().getSelectedItems();
  }

  /**
   * The description embeds the address, so it is rewritten on every call.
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
  public String getEmailAlertText() {
    if (emailAlertText == null) {
      return null;
    }
    return emailAlertText.getZalrotroElementValue();
  }
}
