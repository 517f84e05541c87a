/*
 * Titled pane that loads fxml/BusinessMessageEditTitledPane.fxml into itself, with a
 * BusinessMessageEditController as the FXML controller, and exposes that controller's operations
 * as its own methods. The constructor calls setFXMLLoader, which gets the controller through
 * getZalrotroController. That method creates the controller on first use and returns the same
 * instance afterwards. So the object that receives the injected @FXML fields is the same one every
 * forwarding method later casts to BusinessMessageEditController and calls, passing arguments and
 * results straight through.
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
   * The layout loads during construction, so the pane's methods work as soon as it exists. A
   * missing or invalid FXML resource makes construction throw.
   */
  public BusinessMessageEditTitledPane() throws Exception {
    super();
    setFXMLLoader();
  }

  /**
   * Creating the controller lazily gives the FXML loader and all the forwarders one shared
   * instance.
   */
  @Override
  public ZalrotroController getZalrotroController() {
    if (controller != null) {
      return controller;
    }
    return controller = new BusinessMessageEditController();
  }

  protected void setFXMLLoader() throws Exception{
    FXMLLoader fxmlLoader =
        new FXMLLoader(getClass().getResource("fxml/BusinessMessageEditTitledPane.fxml"));
    // setRoot makes the loader fill this pane itself instead of building a separate root node.
    fxmlLoader.setRoot(this);
    // The controller must be set before load, so that its @FXML fields are injected and its
    // initialize method runs against this layout.
    fxmlLoader.setController(getZalrotroController());
    fxmlLoader.load();
  }

  // Methods for getting/setting the bound model
  // -------------------------------------------
  public void setBusinessMessageElement(BusinessMessage businessMessage) {
    ((BusinessMessageEditController)controller).setBusinessMessageElement(businessMessage);
  }

  public void clearBusinessMessage() {
    ((BusinessMessageEditController)controller).clearBusinessMessage();
  }




  // Build an XBRL model object for this business message
  // ----------------------------------------------------
  public void buildZalrotroXBRL(Document resultDoc, Element resultElement) throws Exception {
    ((BusinessMessageEditController)controller).buildZalrotroXBRL(resultDoc, resultElement);
  }

  /**
   * The handler is attached to the controller's save button. The pane adds no behaviour of its
   * own.
   */
  public void setSaveButtonListener(EventHandler eventHandler) {
    ((BusinessMessageEditController)controller).setSaveButtonListener(eventHandler);
  }

  public void setAddFileButtonListener(EventHandler eventHandler) {
    ((BusinessMessageEditController)controller).setAddFileButtonListener(eventHandler);
  }

  public void addFileSectionNode(Node fileSectionNode) {
    ((BusinessMessageEditController)controller).addFileSectionNode(fileSectionNode);
  }

  public void deleteFileSectionNode(Node fileSectionNode){
    ((BusinessMessageEditController)controller).deleteFileSectionNode(fileSectionNode);
  }

  public void setFromName(String fromName){
    ((BusinessMessageEditController)controller).setFromName(fromName);
  }

  /**
   * Values are read live from the controls; the pane caches nothing.
   */
  public String getPassword(){
    return ((BusinessMessageEditController)controller).getPassword();
  }

  public void clearPassword(){
    ((BusinessMessageEditController)controller).clearPassword();
  }

  public String getAutosendValue(){
    return ((BusinessMessageEditController)controller).getAutosendValue();
  }

  public void setAutosendValue(String value){
    ((BusinessMessageEditController)controller).setAutosendValue(value);
  }

  public void setEmailAddress(String email) {
    ((BusinessMessageEditController)controller).setEmailAddress(email);
  }

  public String getEmail() {
    return ((BusinessMessageEditController)controller).getEmail();
  }

  public String getEmailAlertText(){
    return ((BusinessMessageEditController)controller).getEmailAlertText();
  }

  public String getFromName(){
    return ((BusinessMessageEditController)controller).getFromName();
  }

  public String getMessageText() {
    return ((BusinessMessageEditController)controller).getMessageText();
  }

  public String getDeclarationText() {
    return ((BusinessMessageEditController)controller).getDeclarationText();
  }

  public String getMessageStatus() {
    return ((BusinessMessageEditController)controller).getMessageStatus();
  }

  public void setCertificateList(List<Pair<ZalrotroCertificate,String>> certList) {
    ((BusinessMessageEditController)controller).setCertificateList(certList);
  }

  /**
   * Returns the controller's live selection list, not a snapshot.
   */
  public List<Pair<ZalrotroCertificate,String>> getSelectedCertificates() {
    return ((BusinessMessageEditController)controller).getSelectedCertificates();
  }

}
