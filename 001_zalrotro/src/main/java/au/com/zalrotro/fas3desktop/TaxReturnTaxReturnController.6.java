package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.tr2018.TaxReturnCGLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnIDS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnLS0006VBox;
import au.com.zalrotro.tr2018.TaxReturnRDTIS0003VBox;
import au.com.zalrotro.tr2018.TaxReturnWRE0003VBox;
import au.com.zalrotro.tr2019.TaxReturnDDCTNS0001VBox;
import au.com.zalrotro.tr2019.TaxReturnIDS0007VBox;
import au.com.zalrotro.tr2019.TaxReturnRPTTAXPOS0001VBox;
import au.com.zalrotro.tr2020.TaxReturnIDS0008VBox;
import au.com.zalrotro.tr2020.TaxReturnINCDTLS0001VBox;
import au.com.zalrotro.tr2020.TaxReturnRDTIS0004VBox;
import au.com.zalrotro.tr2021.TaxReturnDDCTNS0001_2021VBox;
import au.com.zalrotro.tr2021.TaxReturnIDS0009VBox;
import au.com.zalrotro.tr2021.TaxReturnINCDTLS0002VBox;
import au.com.zalrotro.tr2022.TaxReturnIDS0010VBox;
import au.com.zalrotro.tr2022.TaxReturnINCDTLS0003VBox;
import au.com.zalrotro.tr2022.TaxReturnLSSC0002VBox;
import au.com.zalrotro.tr2022.TaxReturnRDTIS0005VBox;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroVBox;
import javafx.fxml.FXML;
import javafx.scene.layout.VBox;

/**
 * Shows one tax return schedule at a time in schedulePlaceholder. Every displayScheduleE overload
 * follows the same order: record the schedule, set up links, replace the view, give it the model,
 * business details and profile details, refresh, reload event items, then swap the save boxes. The
 * overload is picked by the argument's compile-time type, so a caller holding only a ZalrotroElement
 * must cast to the concrete schedule class first.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay,SearchListener  {

    protected Business business;
    protected Profile profileXBRL;
    /**
     * Read here only by the DDCTNS0001 overload, which accepts "iitr0006" to "iitr0009" and throws
     * for null or any other value.
     */
    protected String taxReturnType;

    /**
     * The schedule most recently passed to a displayScheduleE overload, set even when that
     * schedule is null.
     */
    protected ZalrotroElement scheduleElement;
    @FXML
    protected ZalrotroVBox schedulePlaceholder;
    @FXML
    protected EventItemsVBox overalleventitemsvbox;
    @FXML
    protected EventItemsVBox businesseventitemsvbox;
    
    /**
     * Save box for the main form; every overload hides it and shows schedulesavevbox instead.
     */
    @FXML
    protected VBox mainformsavevbox;
    @FXML
    protected VBox schedulesavevbox;
    
    
    /**
     * Shows a WRE0003 schedule. A null schedule is still passed to the view; only the event item
     * lookup is skipped. business must be set, or getBusinessMasterFile() fails with a
     * NullPointerException before the view is added.
     */
    protected void displayScheduleE(WRE0003 schedule) throws Exception {
        // Assigned before setUpLinks() so that call, and everything after it in this method, sees
        // the schedule being opened rather than the one shown before.
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        // Clearing first keeps the placeholder at a single child; without it each call would stack
        // another schedule view under the last one.
        TaxReturnWRE0003VBox vbox = new TaxReturnWRE0003VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        // Model, business details and profile details go in only after initialize() has run; keep
        // that order when adding a view for a new schedule type.
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        // Runs only after the new view has been added to the placeholder; moving it above the add
        // would run it while the placeholder is still empty.
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        // Both areas were just reset so items from the previously shown schedule don't carry over.
        // The overall area stays empty, and the business area is refilled only when both the
        // schedule and its event items are non-null.
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        // Managed is turned off as well as visibility so the hidden main-form save box also gives
        // up its layout space. The schedule save box takes its place, and no method here switches
        // them back.
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
        
    }

    /**
     * Shows an IDS0006 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(IDS0006 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0006VBox vbox = new TaxReturnIDS0006VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an IDS0007 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(IDS0007 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0007VBox vbox = new TaxReturnIDS0007VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an IDS0008 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(IDS0008 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0008VBox vbox = new TaxReturnIDS0008VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an IDS0009 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(IDS0009 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0009VBox vbox = new TaxReturnIDS0009VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an IDS0010 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(IDS0010 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnIDS0010VBox vbox = new TaxReturnIDS0010VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an LSSC0002 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(LSSC0002 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnLSSC0002VBox vbox = new TaxReturnLSSC0002VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows a CGLS0006 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(CGLS0006 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnCGLS0006VBox vbox = new TaxReturnCGLS0006VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an LS0006 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(LS0006 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnLS0006VBox vbox = new TaxReturnLS0006VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an RDTIS0003 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(RDTIS0003 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0003VBox vbox = new TaxReturnRDTIS0003VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an RDTIS0004 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(RDTIS0004 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0004VBox vbox = new TaxReturnRDTIS0004VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an RDTIS0005 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(RDTIS0005 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnRDTIS0005VBox vbox = new TaxReturnRDTIS0005VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Unlike the other overloads, the view class here depends on taxReturnType, so that field must
     * be set before this is called or nothing is displayed.
     */
    protected void displayScheduleE(DDCTNS0001 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();

        // There are 2 different schedule views for deductions, chosen by the tax return type
        TaxReturnDDCTNS0001VBox vbox = null;
        // The match is exact and case-sensitive. A null type or any value other than these four
        // codes ends in the exception below, so a new return type has to be added to one of these
        // branches before its deductions schedule can be shown.
        if (taxReturnType!=null && (taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009"))) {
            // The 2021 view is a subtype of TaxReturnDDCTNS0001VBox, which is why both branches
            // can share this one variable and the rest of the method.
            vbox = new TaxReturnDDCTNS0001_2021VBox(this);
        } else if (taxReturnType!=null && (taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007"))) {
            vbox = new TaxReturnDDCTNS0001VBox(this);
        } else {
        	// On this throw the placeholder has already been emptied and scheduleElement already
        	// holds the deductions schedule, while the event item areas and both save boxes keep
        	// whatever state they had before the call.
        	throw new Exception("Unknown tax return type cannot add deductions schedule");
        }
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an INCDTLS0001 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(INCDTLS0001 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0001VBox vbox = new TaxReturnINCDTLS0001VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an INCDTLS0002 schedule with the same steps and null handling as the WRE0003 overload.
     */
    protected void displayScheduleE(INCDTLS0002 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0002VBox vbox = new TaxReturnINCDTLS0002VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an INCDTLS0003 schedule using TaxReturnINCDTLS0003VBox.
     */
    protected void displayScheduleE(INCDTLS0003 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnINCDTLS0003VBox vbox = new TaxReturnINCDTLS0003VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
            	businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }

        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

    /**
     * Shows an RPTTAXPOS0001 schedule with the same steps and null handling as the WRE0003
     * overload.
     */
    protected void displayScheduleE(RPTTAXPOS0001 schedule) throws Exception {
        scheduleElement = schedule;
        setUpLinks();
    	// Remove any existing schedule and display
    	schedulePlaceholder.getChildren().clear();
        TaxReturnRPTTAXPOS0001VBox vbox = new TaxReturnRPTTAXPOS0001VBox(this);
        // Initialize allows the new schedule to perform tasks after everything has been instantiated
    	vbox.initialize();
        vbox.setModel(schedule);
        vbox.setBusinessDetails(business.getBusinessMasterFile());
        vbox.setProfileDetails(profileXBRL);
        
        // Add the schedule to the placeholder
        schedulePlaceholder.getChildren().add(vbox);
        
        updateSchedule();

        // Also find out if this event had any eventItems, if it did then let the business event items area know
        businesseventitemsvbox.setEventItemsModel(null);
        overalleventitemsvbox.setEventItemsModel(null);
        if (schedule!=null) {
        	EventItems eventItems = schedule.getBusinessEventItems();
        	if (eventItems!=null) {
        		businesseventitemsvbox.setEventItemsModel(eventItems);
        	}
        }
        
        mainformsavevbox.setManaged(false);
        mainformsavevbox.setVisible(false);
        schedulesavevbox.setManaged(true);
        schedulesavevbox.setVisible(true);
    }

}
