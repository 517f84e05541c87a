/*
 * Wraps BusinessMessageEditController in a titled pane built from an FXML layout, so other code
 * can treat the form as a single widget. The constructor loads the layout with this pane as root
 * and the controller from getZalrotroController as the FXML controller, which injects that
 * controller's @FXML fields. Every other public method casts the inherited controller field to
 * BusinessMessageEditController and forwards the call unchanged, so the setters and getters here
 * behave exactly as the controller's do, including returning null for fields the layout omits.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.BusinessMessage;
import au.com.zalrotro.trn.ZalrotroCertificate;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroTitledPane;

import java.util.List;

import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.util.Pair;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BusinessMessageEditTitledPane extends ZalrotroTitledPane {
  /**
   * Loading happens in the constructor, so a missing resource or a layout error surfaces as an
   * exception from new.
   */
  public BusinessMessageEditTitledPane() throws Exception {
    setFXMLLoader();
  }

  /**
   * Creates the controller once and returns that same instance afterwards; setFXMLLoader relies on
   * this so the loaded layout and every later delegation share one controller.
   */
  @Override
  public ZalrotroController getZalrotroController() {
    if (controller != null) {
      return controller;
    }
    controller = new BusinessMessageEditController();
    return controller;
  }

  protected void setFXMLLoader() throws Exception {
    // getResource resolves this path relative to the package of this class.
    FXMLLoader fxmlLoader = new FXMLLoader(getClass().getResource("fxml/BusinessMessageEditTitledPane.fxml"));
    fxmlLoader.setRoot(this);
    fxmlLoader.setController(getZalrotroController());

    // load builds the child nodes under this pane and fills the controller's @FXML fields; the
    // delegating methods only work after it has returned.
    fxmlLoader.load();
  }

  /**
   * These casts rely on controller having been created by getZalrotroController during construction.
   */
  public void setBusinessMessageElement(BusinessMessage businessMessage) {
    ((BusinessMessageEditController) controller).setBusinessMessageElement(businessMessage);
  }

  public void clearBusinessMessage() {
    ((BusinessMessageEditController) controller).clearBusinessMessage();
  }

  /**
   * Forwards building the form's XBRL into resultElement of resultDoc; any exception passes
   * straight to the caller.
   */
  public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception {
    ((BusinessMessageEditController) controller).buildZalrotroXBRL(resultDoc, resultElement);
  }

  public void setSaveButtonListener(EventHandler eventHandler) {
    ((BusinessMessageEditController) controller).setSaveButtonListener(eventHandler);
  }

  public void setAddFileButtonListener(EventHandler eventHandler) {
    ((BusinessMessageEditController) controller).setAddFileButtonListener(eventHandler);
  }

  public void addFileSectionNode(Node fileSectionNode) {
    ((BusinessMessageEditController) controller).addFileSectionNode(fileSectionNode);
  }

  public void deleteFileSectionNode(Node fileSectionNode) {
    ((BusinessMessageEditController) controller).deleteFileSectionNode(fileSectionNode);
  }

  public void setFromName(String fromName) {
    ((BusinessMessageEditController) controller).setFromName(fromName);
  }

  public String getPassword() {
    return ((BusinessMessageEditController) controller).getPassword();
  }

  public void clearPassword() {
    ((BusinessMessageEditController) controller).clearPassword();
  }

  public String getAutosendValue() {
    return ((BusinessMessageEditController) controller).getAutosendValue();
  }

  public void setAutosendValue(String value) {
    ((BusinessMessageEditController) controller).setAutosendValue(value);
  }

  public String getAutoattachValue() {
    return ((BusinessMessageEditController) controller).getAutoattachValue();
  }

  public void setAutoattachValue(String value) {
    ((BusinessMessageEditController) controller).setAutoattachValue(value);
  }

  public void setEmailAddress(String email) {
    ((BusinessMessageEditController) controller).setEmailAddress(email);
  }

  /**
   * Returns the address last passed to setEmailAddress, not anything read from the form.
   */
  public String getEmail() {
    return ((BusinessMessageEditController) controller).getEmail();
  }

  public String getEmailAlertText() {
    return ((BusinessMessageEditController) controller).getEmailAlertText();
  }

  public String getFromName() {
    return ((BusinessMessageEditController) controller).getFromName();
  }

  public String getMessageText() {
    return ((BusinessMessageEditController) controller).getMessageText();
  }

  public String getDeclarationText() {
    return ((BusinessMessageEditController) controller).getDeclarationText();
  }

  public String getMessageStatus() {
    return ((BusinessMessageEditController) controller).getMessageStatus();
  }

  /**
   * Replaces the whole certificate list and selects every entry; the controller sizes the list
   * height from its row count.
   */
  public void setCertificateList(List<Pair<ZalrotroCertificate, String>> certList) {
    ((BusinessMessageEditController) controller).setCertificateList(certList);
  }

  /**
   * The returned list tracks later selection changes rather than being a copy.
   */
  public List<Pair<ZalrotroCertificate, String>>getSelectedCertificates() {
    return ((BusinessMessageEditController) controller).getSelectedCertificates();
  }
}
