package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnCGNFT0002VBox;
import au.com.zalrotro.tr2018.TaxReturnCGTS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnDIDS0002VBox;
import au.com.zalrotro.tr2018.TaxReturnDIS0003VBox;
import au.com.zalrotro.tr2018.TaxReturnFTER0002VBox;
import au.com.zalrotro.tr2018.TaxReturnIEE0003VBox;
import au.com.zalrotro.tr2018.TaxReturnNRFI0002VBox;
import au.com.zalrotro.tr2018.TaxReturnRS0002VBox;
import au.com.zalrotro.tr2020.TaxReturnRNTLPRPTY0001VBox;
import au.com.zalrotro.tr2021.TaxReturnFTER0003VBox;
import au.com.zalrotro.tr2021.TaxReturnIEE0004VBox;
import au.com.zalrotro.tr2024.TaxReturnDISTBENTRT0001VBox;
import au.com.zalrotro.tr2024.TaxReturnSMSF0013VBox;
import au.com.zalrotro.tr2025.TaxReturnSMSF0014VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.DISTBENTRT0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SMSF0013;
import au.com.zalrotro.trn.SMSF0014;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Controller for the tax return form that shows one schedule editor at a time in
 * schedulePlaceholder, with one displayScheduleE overload per schedule type. The overload is
 * picked by the argument's static type, so a null model has to be passed as a typed reference; a
 * bare null literal would be ambiguous and not compile.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

  protected Business business;

  protected Profile profileXBRL;

  /**
   * Only the SMSF, DIS, CGNFT, IEE and FTER overloads assign this. The other overloads leave it as
   * it was.
   */
  protected ZalrotroSchedule zalrotroSchedule;

  /**
   * Every displayScheduleE overload sets this to the model it was given, which may be null.
   */
  protected ZalrotroElement scheduleElement;

  /**
   * Each displayScheduleE call clears this before adding its editor.
   */
  @FXML

  protected ZalrotroVBox schedulePlaceholder;

  @FXML

  protected EventItemsVBox overalleventitemsvbox;

  @FXML

  protected EventItemsVBox businesseventitemsvbox;

  /**
   * Every displayScheduleE call leaves exactly one of this box and schedulesavevbox managed and
   * visible.
   */
  @FXML

  protected VBox mainformsavevbox;

  @FXML

  protected VBox schedulesavevbox;

  /**
   * Shows an SMSF0013 editor, loads both business and overall event items, and always shows the
   * main-form save box. A null model still builds the editor, and both event panels end up empty.
   */
  protected void displayScheduleE(final SMSF0013 smsf0013) throws Exception {

    // This is assigned before any step that can throw. If a later step fails, scheduleElement
    // already names the new schedule while the placeholder may still show the old editor.
    scheduleElement = smsf0013;

    setUpLinks();

    // The old editor is cleared before the new one is added, so the placeholder holds a single
    // child afterwards. Without this, schedules would stack up.
    schedulePlaceholder.getChildren().clear();

    TaxReturnSMSF0013VBox taxReturnSMSF0013VBox = new TaxReturnSMSF0013VBox(this);

    taxReturnSMSF0013VBox.initialize();

    taxReturnSMSF0013VBox.setModel(smsf0013);

    // business must be non-null here because it is dereferenced without a check, even when the
    // schedule model itself is null.
    taxReturnSMSF0013VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnSMSF0013VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnSMSF0013VBox);

    // zalrotroSchedule is assigned before updateSchedule runs, so that call sees this editor.
    zalrotroSchedule = taxReturnSMSF0013VBox;

    // This runs only after the new editor is attached to the placeholder.
    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    // Both event panels were cleared just above, so a null model or a missing list leaves the
    // panel empty rather than still showing the previous schedule's items.
    if (smsf0013 != null) {

      EventItems eventItems = smsf0013.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = smsf0013.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    // Managed and visible are switched together so the hidden box also gives up its layout space.
    // Setting visible alone would leave a blank gap.
    mainformsavevbox.setManaged(true);

    mainformsavevbox.setVisible(true);

    schedulesavevbox.setManaged(false);

    schedulesavevbox.setVisible(false);

  }  

  /**
   * Same steps as the SMSF0013 overload, but for SMSF0014. It always shows the main-form save box.
   */
  protected void displayScheduleE(final SMSF0014 smsf0014) throws Exception {

    scheduleElement = smsf0014;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnSMSF0014VBox taxReturnSMSF0014VBox = new TaxReturnSMSF0014VBox(this);

    taxReturnSMSF0014VBox.initialize();

    taxReturnSMSF0014VBox.setModel(smsf0014);

    taxReturnSMSF0014VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnSMSF0014VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnSMSF0014VBox);

    zalrotroSchedule = taxReturnSMSF0014VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (smsf0014 != null) {

      EventItems eventItems = smsf0014.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = smsf0014.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(true);

    mainformsavevbox.setVisible(true);

    schedulesavevbox.setManaged(false);

    schedulesavevbox.setVisible(false);

  }  

  /**
   * Shows a DIS0003 editor and loads both event item lists. mainform selects which save box
   * appears.
   */
  protected void displayScheduleE(final DIS0003 dis0003, boolean mainform) throws Exception {

    scheduleElement = dis0003;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnDIS0003VBox taxReturnDIS0003VBox = new TaxReturnDIS0003VBox(this);

    taxReturnDIS0003VBox.initialize();

    taxReturnDIS0003VBox.setModel(dis0003);

    taxReturnDIS0003VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnDIS0003VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnDIS0003VBox);

    zalrotroSchedule = taxReturnDIS0003VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (dis0003 != null) {

      EventItems eventItems = dis0003.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = dis0003.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    // mainform picks the save controls: true shows the main-form save box and false the schedule
    // save box. After the call exactly one of the two is shown.
    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  }

  /**
   * Shows a CGNFT0002 editor and loads both event item lists. mainform selects which save box
   * appears.
   */
  protected void displayScheduleE(final CGNFT0002 cgnft0002, boolean mainform) throws Exception {

    scheduleElement = cgnft0002;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnCGNFT0002VBox taxReturnCGNFT0002VBox = new TaxReturnCGNFT0002VBox(this);

    taxReturnCGNFT0002VBox.initialize();

    taxReturnCGNFT0002VBox.setModel(cgnft0002);

    taxReturnCGNFT0002VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnCGNFT0002VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnCGNFT0002VBox);

    zalrotroSchedule = taxReturnCGNFT0002VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (cgnft0002 != null) {

      EventItems eventItems = cgnft0002.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = cgnft0002.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  } 

  /**
   * Shows an IEE0003 editor and loads both event item lists. mainform selects which save box
   * appears.
   */
  protected void displayScheduleE(final IEE0003 iee0003, boolean mainform) throws Exception {

    scheduleElement = iee0003;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnIEE0003VBox taxReturnIEE0003VBox = new TaxReturnIEE0003VBox(this);

    taxReturnIEE0003VBox.initialize();

    taxReturnIEE0003VBox.setModel(iee0003);

    taxReturnIEE0003VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnIEE0003VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnIEE0003VBox);

    zalrotroSchedule = taxReturnIEE0003VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (iee0003 != null) {

      EventItems eventItems = iee0003.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = iee0003.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  }

  /**
   * Shows an IEE0004 editor and loads both event item lists. mainform selects which save box
   * appears.
   */
  protected void displayScheduleE(final IEE0004 iee0004, boolean mainform) throws Exception {

    scheduleElement = iee0004;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnIEE0004VBox taxReturnIEE0004VBox = new TaxReturnIEE0004VBox(this);

    taxReturnIEE0004VBox.initialize();

    taxReturnIEE0004VBox.setModel(iee0004);

    taxReturnIEE0004VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnIEE0004VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnIEE0004VBox);

    zalrotroSchedule = taxReturnIEE0004VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (iee0004 != null) {

      EventItems eventItems = iee0004.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = iee0004.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  }

  /**
   * Shows an FTER0002 editor and loads both event item lists. mainform selects which save box
   * appears.
   */
  protected void displayScheduleE(final FTER0002 fter0002, boolean mainform) throws Exception {

    scheduleElement = fter0002;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnFTER0002VBox taxReturnFTER0002VBox = new TaxReturnFTER0002VBox(this);

    taxReturnFTER0002VBox.initialize();

    taxReturnFTER0002VBox.setModel(fter0002);

    taxReturnFTER0002VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnFTER0002VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnFTER0002VBox);

    zalrotroSchedule = taxReturnFTER0002VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (fter0002 != null) {

      EventItems eventItems = fter0002.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = fter0002.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  } 

  /**
   * Shows an FTER0003 editor and loads both event item lists. mainform selects which save box
   * appears.
   */
  protected void displayScheduleE(final FTER0003 fter0003, boolean mainform) throws Exception {

    scheduleElement = fter0003;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnFTER0003VBox taxReturnFTER0003VBox = new TaxReturnFTER0003VBox(this);

    taxReturnFTER0003VBox.initialize();

    taxReturnFTER0003VBox.setModel(fter0003);

    taxReturnFTER0003VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnFTER0003VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnFTER0003VBox);

    zalrotroSchedule = taxReturnFTER0003VBox;

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (fter0003 != null) {

      EventItems eventItems = fter0003.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

      eventItems = fter0003.getOverallEventItems();

      if (eventItems != null)

        overalleventitemsvbox.setEventItemsModel(eventItems);

    }

    if (mainform) {

       mainformsavevbox.setManaged(true);

       mainformsavevbox.setVisible(true);

       schedulesavevbox.setManaged(false);

       schedulesavevbox.setVisible(false);

    } else {

      mainformsavevbox.setManaged(false);

      mainformsavevbox.setVisible(false);

      schedulesavevbox.setManaged(true);

      schedulesavevbox.setVisible(true);

    }

  } 


  /**
   * Shows a CGTS0006 editor with business event items only and always shows the schedule save box.
   */
  protected void displayScheduleE(final CGTS0006 cgts0006) throws Exception {

    scheduleElement = cgts0006;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnCGTS0006VBox taxReturnCGTS0006VBox = new TaxReturnCGTS0006VBox(this);

    taxReturnCGTS0006VBox.initialize();

    taxReturnCGTS0006VBox.setModel(cgts0006);

    taxReturnCGTS0006VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnCGTS0006VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnCGTS0006VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    // Only business event items are loaded for this schedule type. The overall panel always stays
    // empty from the reset above, whatever the model holds.
    if (cgts0006 != null) {

      EventItems eventItems = cgts0006.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    // This schedule type has no mainform flag, so the schedule save box is always the one shown.
    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

  /**
   * Shows a DISTBENTRT0001 editor with business event items only. The overall panel stays empty,
   * and the schedule save box is always shown.
   */
  protected void displayScheduleE(final DISTBENTRT0001 distbentrt0001) throws Exception {

    scheduleElement = distbentrt0001;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnDISTBENTRT0001VBox taxReturnDISTBENTRT0001VBox = new TaxReturnDISTBENTRT0001VBox(this);

    taxReturnDISTBENTRT0001VBox.initialize();

    taxReturnDISTBENTRT0001VBox.setModel(distbentrt0001);

    taxReturnDISTBENTRT0001VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnDISTBENTRT0001VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnDISTBENTRT0001VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    // Only business event items are loaded here. The overall panel keeps the null set above.
    if (distbentrt0001 != null) {

      EventItems eventItems = distbentrt0001.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

  /**
   * Shows an RNTLPRPTY0001 editor with business event items only. The overall panel stays empty,
   * and the schedule save box is always shown.
   */
  protected void displayScheduleE(final RNTLPRPTY0001 rntlprpty0001) throws Exception {

    scheduleElement = rntlprpty0001;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnRNTLPRPTY0001VBox taxReturnRNTLPRPTY0001VBox = new TaxReturnRNTLPRPTY0001VBox(this);

    taxReturnRNTLPRPTY0001VBox.initialize();

    taxReturnRNTLPRPTY0001VBox.setModel(rntlprpty0001);

    taxReturnRNTLPRPTY0001VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnRNTLPRPTY0001VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnRNTLPRPTY0001VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (rntlprpty0001 != null) {

      EventItems eventItems = rntlprpty0001.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

  /**
   * Shows an RS0002 editor with business event items only. The overall panel stays empty, and the
   * schedule save box is always shown.
   */
  protected void displayScheduleE(final RS0002 rs0002) throws Exception {

    scheduleElement = rs0002;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnRS0002VBox taxReturnRS0002VBox = new TaxReturnRS0002VBox(this);

    taxReturnRS0002VBox.initialize();

    taxReturnRS0002VBox.setModel(rs0002);

    taxReturnRS0002VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnRS0002VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnRS0002VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (rs0002 != null) {

      EventItems eventItems = rs0002.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

  /**
   * Shows a DIDS0002 editor with business event items only. The overall panel stays empty, and the
   * schedule save box is always shown.
   */
  protected void displayScheduleE(final DIDS0002 dids0002) throws Exception {

    scheduleElement = dids0002;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnDIDS0002VBox taxReturnDIDS0002VBox = new TaxReturnDIDS0002VBox(this);

    taxReturnDIDS0002VBox.initialize();

    taxReturnDIDS0002VBox.setModel(dids0002);

    taxReturnDIDS0002VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnDIDS0002VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnDIDS0002VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (dids0002 != null) {

      EventItems eventItems = dids0002.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

  /**
   * Shows an NRFI0002 editor with business event items only. The overall panel stays empty, and
   * the schedule save box is always shown.
   */
  protected void displayScheduleE(final NRFI0002 nrfi0002) throws Exception {

    scheduleElement = nrfi0002;

    setUpLinks();

    schedulePlaceholder.getChildren().clear();

    TaxReturnNRFI0002VBox taxReturnNRFI0002VBox = new TaxReturnNRFI0002VBox(this);

    taxReturnNRFI0002VBox.initialize();

    taxReturnNRFI0002VBox.setModel(nrfi0002);

    taxReturnNRFI0002VBox.setBusinessDetails(business.getBusinessMasterFile());

    taxReturnNRFI0002VBox.setProfileDetails(profileXBRL);

    schedulePlaceholder.getChildren().add(taxReturnNRFI0002VBox);

    updateSchedule();

    // Set the business event items

    businesseventitemsvbox.setEventItemsModel(null);

    // Set the overall event items

    overalleventitemsvbox.setEventItemsModel(null);

    if (nrfi0002 != null) {

      EventItems eventItems = nrfi0002.getBusinessEventItems();

      if (eventItems != null)

        businesseventitemsvbox.setEventItemsModel(eventItems);

    }

    mainformsavevbox.setManaged(false);

    mainformsavevbox.setVisible(false);

    schedulesavevbox.setManaged(true);

    schedulesavevbox.setVisible(true);

  }

}
