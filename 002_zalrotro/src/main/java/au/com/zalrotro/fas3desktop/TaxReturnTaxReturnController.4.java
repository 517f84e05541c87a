package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.ZalrotroSchedule;
import au.com.zalrotro.tr2018.TaxReturnPTR0007VBox;
import au.com.zalrotro.tr2020.TaxReturnIITR0007VBox;
import au.com.zalrotro.tr2020.TaxReturnPTR0008VBox;
import au.com.zalrotro.tr2021.TaxReturnIITR0008VBox;
import au.com.zalrotro.tr2021.TaxReturnPTR0009VBox;
import au.com.zalrotro.tr2022.TaxReturnIITR0009VBox;
import au.com.zalrotro.tr2022.TaxReturnPTR0010VBox;
import au.com.zalrotro.tr2023.TaxReturnIITR0010VBox;
import au.com.zalrotro.tr2023.TaxReturnPTR0011VBox;
import au.com.zalrotro.tr2024.TaxReturnIITR0011VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.IITR0010;
import au.com.zalrotro.trn.IITR0011;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.INCDTLS0004;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.PTR0011;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Shows one tax return schedule at a time in schedulePlaceholder. Each displayScheduleE overload
 * builds the box for its own form type, so the overload is picked by the static type of the
 * argument at the call site.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

    /**
     * Dereferenced without a null check in every displayScheduleE overload.
     */
    protected Business business;
    protected Profile profileXBRL;
    /**
     * May be null. The display methods then skip the DDCTNS0001, INCDTLS and RNTLPRPTY0001 models.
     */
    protected TaxReturn taxReturn;

    /**
     * The box currently in schedulePlaceholder. It is replaced by each displayScheduleE call
     * before updateSchedule() runs.
     */
    protected ZalrotroSchedule zalrotroSchedule;
    /**
     * The schedule currently displayed. It is null if a display call was given null.
     */
    protected ZalrotroElement scheduleElement;

    @FXML
    protected ZalrotroVBox schedulePlaceholder;

    @FXML
    protected EventItemsVBox overalleventitemsvbox;

    @FXML
    protected EventItemsVBox businesseventitemsvbox;

    @FXML
    protected VBox mainformsavevbox;

    @FXML
    protected VBox schedulesavevbox;
   
    /**
     * Replaces the shown schedule with an IITR0007 box. The IITR overloads also attach DDCTNS0001,
     * a year-specific INCDTLS model and RNTLPRPTY0001 from taxReturn; the PTR overloads do not.
     */
    protected void displayScheduleE(IITR0007 schedule) throws Exception {

        // Set before setUpLinks() so that call already sees the new schedule.
        scheduleElement = schedule;
        setUpLinks();

        // Removes the previous schedule's box, so the placeholder never holds two.
        schedulePlaceholder.getChildren().clear();
         TaxReturnIITR0007VBox taxReturnIITR0007VBox = new TaxReturnIITR0007VBox(this);
        // initialize() runs before any model is set on the box.
        taxReturnIITR0007VBox.initialize();
        taxReturnIITR0007VBox.setModel(schedule);
        // Throws NullPointerException if business has not been set. profileXBRL is passed on even
        // when null.
        taxReturnIITR0007VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0007VBox.setProfileDetails(profileXBRL);
        
          // Supplementary models are attached only while the return exists and its status is
          // something other than "lodge_complete". A null return or a null status also skips them.
          // The null check must stay ahead of equals(), or a missing status would throw.
          if ( taxReturn != null  && ( taxReturn.getTaxReturnStatus() != null && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") )  )  {
         
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0007VBox.setModelDDCTNS0001(ddctns0001);
                 
            INCDTLS0001 incdtlss0001 = taxReturn.getINCDTLS0001();
            taxReturnIITR0007VBox.setModelINCDTLS0001(incdtlss0001);
            
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0007VBox.setModelRNTLPRPTY0001(rntlprptys0001);
            
        }
        // Added only after the conditional models, so the box is placed once it is fully
        // configured.
        schedulePlaceholder.getChildren().add(taxReturnIITR0007VBox);
   
        // Assigned before updateSchedule() so that call sees the box just built rather than the
        // previous one.
        zalrotroSchedule = taxReturnIITR0007VBox;
        updateSchedule();

        // Both event lists are cleared first. Otherwise a schedule without business or overall
        // event items would keep showing the previous schedule's items.
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        // A null schedule still reaches the box through setModel(). Only the event lists are
        // guarded, and in that case they stay empty.
        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        // Only the main form save area is shown while a schedule is open. setManaged(false) takes
        // the hidden box out of layout so it leaves no gap; setVisible(false) alone would still
        // reserve its space.
        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        // The schedule save area is hidden and unmanaged, so it takes no layout space.
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    
    
    /**
     * Same steps as the IITR0007 overload, with INCDTLS0002 as the INCDTLS model.
     */
    protected void displayScheduleE(IITR0008 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0008VBox taxReturnIITR0008VBox = new TaxReturnIITR0008VBox(this);
        taxReturnIITR0008VBox.initialize();
        taxReturnIITR0008VBox.setModel(schedule);
        taxReturnIITR0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0008VBox.setProfileDetails(profileXBRL);
        
        // Same lodge_complete rule as the IITR0007 overload; null return or status skips these
        // models.
        if ( taxReturn != null  && ( taxReturn.getTaxReturnStatus() != null && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") )  )  {
            
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0008VBox.setModelDDCTNS0001(ddctns0001);
                 
            INCDTLS0002 incdtls0002 = taxReturn.getINCDTLS0002();
            taxReturnIITR0008VBox.setModelINCDTLS0001(incdtls0002);
            
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0008VBox.setModelRNTLPRPTY0001(rntlprptys0001);
            
        }
        
        schedulePlaceholder.getChildren().add(taxReturnIITR0008VBox);
     
        zalrotroSchedule = taxReturnIITR0008VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

    /**
     * Same steps as the IITR0007 overload, with INCDTLS0003 as the INCDTLS model.
     */
    protected void displayScheduleE(IITR0009 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0009VBox taxReturnIITR0009VBox = new TaxReturnIITR0009VBox(this);
        taxReturnIITR0009VBox.initialize();
        taxReturnIITR0009VBox.setModel(schedule);
        taxReturnIITR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0009VBox.setProfileDetails(profileXBRL);
        
         // Same lodge_complete rule as the IITR0007 overload.
         if ( taxReturn != null  && ( taxReturn.getTaxReturnStatus() != null && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") )  )  {
          
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0009VBox.setModelDDCTNS0001(ddctns0001);
                 
            INCDTLS0003 incdtls0003 = taxReturn.getINCDTLS0003();
            taxReturnIITR0009VBox.setModelINCDTLS0001(incdtls0003);
            
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0009VBox.setModelRNTLPRPTY0001(rntlprptys0001);
            
        }
        
        schedulePlaceholder.getChildren().add(taxReturnIITR0009VBox);
        
       
        zalrotroSchedule = taxReturnIITR0009VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }

      /**
       * Same steps as the IITR0007 overload, with INCDTLS0004 as the INCDTLS model.
       */
      protected void displayScheduleE(IITR0010 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0010VBox taxReturnIITR0010VBox = new TaxReturnIITR0010VBox(this);
        taxReturnIITR0010VBox.initialize();
        taxReturnIITR0010VBox.setModel(schedule);
        taxReturnIITR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0010VBox.setProfileDetails(profileXBRL);
        
        // Same lodge_complete rule as the IITR0007 overload.
        if ( taxReturn != null  && ( taxReturn.getTaxReturnStatus() != null && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") )  )  {
      
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0010VBox.setModelDDCTNS0001(ddctns0001);
                 
            INCDTLS0004 incdtls0004 = taxReturn.getINCDTLS0004();
            taxReturnIITR0010VBox.setModelINCDTLS0001(incdtls0004);
            
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0010VBox.setModelRNTLPRPTY0001(rntlprptys0001);
            
        }
        
        schedulePlaceholder.getChildren().add(taxReturnIITR0010VBox);

        zalrotroSchedule = taxReturnIITR0010VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }
      
       /**
        * Same steps as the IITR0007 overload, with INCDTLS0005 passed through setModelINCDTLS0005.
        */
       protected void displayScheduleE(IITR0011 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
        TaxReturnIITR0011VBox taxReturnIITR0011VBox = new TaxReturnIITR0011VBox(this);
        taxReturnIITR0011VBox.initialize();
        taxReturnIITR0011VBox.setModel(schedule);
        taxReturnIITR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnIITR0011VBox.setProfileDetails(profileXBRL);
        
        // Same lodge_complete rule as the IITR0007 overload.
        if ( taxReturn != null  && ( taxReturn.getTaxReturnStatus() != null && ! taxReturn.getTaxReturnStatus().equals("lodge_complete") )  )  {
      
            DDCTNS0001 ddctns0001 = taxReturn.getDDCTNS0001();
            taxReturnIITR0011VBox.setModelDDCTNS0001(ddctns0001);
                 
            INCDTLS0005 incdtls0005 = taxReturn.getINCDTLS0005();
            taxReturnIITR0011VBox.setModelINCDTLS0005(incdtls0005);
            
            RNTLPRPTY0001 rntlprptys0001 = taxReturn.getRNTLPRPTY0001();
            taxReturnIITR0011VBox.setModelRNTLPRPTY0001(rntlprptys0001);

        }
        
        schedulePlaceholder.getChildren().add(taxReturnIITR0011VBox);

        zalrotroSchedule = taxReturnIITR0011VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }
       
          /**
           * Same steps as the IITR0007 overload, but no taxReturn models are attached. The box
           * goes into the placeholder right after its profile details are set.
           */
          protected void displayScheduleE(PTR0007 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
  
          TaxReturnPTR0007VBox taxReturnPTR0007VBox = new TaxReturnPTR0007VBox(this);
        taxReturnPTR0007VBox.initialize();
        taxReturnPTR0007VBox.setModel(schedule);
        taxReturnPTR0007VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0007VBox.setProfileDetails(profileXBRL);
        // No conditional models follow for PTR, so the box is complete at this point.
        schedulePlaceholder.getChildren().add(taxReturnPTR0007VBox);
         
        zalrotroSchedule = taxReturnPTR0007VBox;
        updateSchedule();

        // Cleared before the new schedule's items are set, as in the IITR overloads.
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }
          
          /**
           * Same steps as the PTR0007 overload for a PTR0008 schedule.
           */
          protected void displayScheduleE(PTR0008 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

         TaxReturnPTR0008VBox taxReturnPTR0008VBox = new TaxReturnPTR0008VBox(this);
        taxReturnPTR0008VBox.initialize();
        taxReturnPTR0008VBox.setModel(schedule);
        taxReturnPTR0008VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0008VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnPTR0008VBox);
      
        zalrotroSchedule = taxReturnPTR0008VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }
           /**
            * Same steps as the PTR0007 overload for a PTR0009 schedule.
            */
           protected void displayScheduleE(PTR0009 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
         TaxReturnPTR0009VBox taxReturnPTR0009VBox = new TaxReturnPTR0009VBox(this);
        taxReturnPTR0009VBox.initialize();
        taxReturnPTR0009VBox.setModel(schedule);
        taxReturnPTR0009VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0009VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnPTR0009VBox);
      
        zalrotroSchedule = taxReturnPTR0009VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }
           
             /**
              * Same steps as the PTR0007 overload for a PTR0010 schedule.
              */
             protected void displayScheduleE(PTR0010 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();

        TaxReturnPTR0010VBox taxReturnPTR0010VBox = new TaxReturnPTR0010VBox(this);
        taxReturnPTR0010VBox.initialize();
        taxReturnPTR0010VBox.setModel(schedule);
        taxReturnPTR0010VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0010VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnPTR0010VBox);

        zalrotroSchedule = taxReturnPTR0010VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }
             
               /**
                * Same steps as the PTR0007 overload for a PTR0011 schedule.
                */
               protected void displayScheduleE(PTR0011 schedule) throws Exception {

        scheduleElement = schedule;
        setUpLinks();

        schedulePlaceholder.getChildren().clear();
  
         TaxReturnPTR0011VBox taxReturnPTR0011VBox = new TaxReturnPTR0011VBox(this);
        taxReturnPTR0011VBox.initialize();
        taxReturnPTR0011VBox.setModel(schedule);
        taxReturnPTR0011VBox.setBusinessDetails(business.getBusinessMasterFile());
        taxReturnPTR0011VBox.setProfileDetails(profileXBRL);
        schedulePlaceholder.getChildren().add(taxReturnPTR0011VBox);
       
        zalrotroSchedule = taxReturnPTR0011VBox;
        updateSchedule();

        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);

        if (schedule != null) {
            EventItems eventItems = schedule.getBusinessEventItems();
            if (eventItems != null) {
                businesseventitemsvbox.setEventItemsModel(eventItems);
            }
            eventItems = schedule.getOverallEventItems();
            if (eventItems != null) {
                overalleventitemsvbox.setEventItemsModel(eventItems);
            }
        }

        mainformsavevbox.setManaged(true);
        mainformsavevbox.setVisible(true);
        schedulesavevbox.setManaged(false);
        schedulesavevbox.setVisible(false);

    }
               
}
