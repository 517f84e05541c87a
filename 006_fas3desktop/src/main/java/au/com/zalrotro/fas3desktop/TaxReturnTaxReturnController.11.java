package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DISTBENTRT0001;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.NRFI0002_2023;
import au.com.zalrotro.trn.NRFI0004;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import javafx.event.ActionEvent;

/**
 * Controller class for the Javafx Form "TaxReturn TaxReturn"
 * 
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

	/**
	 * The return whose schedules these handlers open through its getters. If it is null, every
	 * getter-based handler fails inside its try block, and the error goes to handleError instead
	 * of escaping the event.
	 */
	protected TaxReturn taxReturn;

	/**
	 * Open the NRFI0004 schedule.
	 * If there are unparked edits they are parked prior to opening the schedule.
	 * @param ge the NRFI0004 to be opened
	 * @param event the ActionEvent
	 */
	private void openNRFI0004(ZalrotroElement ge, ActionEvent event) {
		try {
			// Parking comes before display so the edits on the schedule now showing are held
			// before another one is opened. If parking throws, the new schedule is never
			// displayed.
			parkSchedule();
			// The cast throws a ClassCastException when ge is a different element type. The catch
			// below passes that to handleError, so a mismatched element is never opened.
			displayScheduleE((NRFI0004)ge);
		}
		catch (Exception e) {
			// Every exception, from parking, the cast or the display, is reported through
			// handleError rather than rethrown. The handler therefore always returns normally.
			handleError(e);
		}
	}

	/**
	 * Open the NRFI0002_2023 schedule.
	 * If there are unparked edits they are parked prior to opening the schedule.
	 * @param ge the NRFI0002_2023 to be opened
	 * @param event the ActionEvent
	 */
	private void openNRFI0002_2023(ZalrotroElement ge, ActionEvent event) {
		try {
			parkSchedule();
			// ge must be an NRFI0002_2023 here. An NRFI0002 element belongs to openNRFI0002, and
			// passing it here ends in handleError.
			displayScheduleE((NRFI0002_2023)ge);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Open the NRFI0002 schedule.
	 * If there are unparked edits they are parked prior to opening the schedule.
	 * @param ge the NRFI0002 to be opened
	 * @param event the ActionEvent
	 */
	private void openNRFI0002(ZalrotroElement ge, ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE((NRFI0002)ge);
		}
		catch (Exception e) {
			handleError(e);
		}
	}


	/**
	 * Open the DIDS0002 schedule.
	 * If there are unparked edits they are parked prior to opening the schedule.
	 * @param ge the DIDS0002 Element
	 * @param event the ActionEvent
	 */
	private void openDIDS0002(ZalrotroElement ge, ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE((DIDS0002) ge);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Opens the DISTBENTRT0001 schedule given as ge, parking unparked edits first. It uses the
	 * same order and error handling as the other open methods.
	 */
	private void openDISTBENTRT0001(ZalrotroElement ge, ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE((DISTBENTRT0001)ge);
		}
		catch (Exception e) {
			handleError(e);
		}
	}
    
    /**
     * Opens the CGTS0006 instance. If there are unparked edits they are parked when the schedule is opened.
     * @param ge the CGTS0006 element to be opened
     * @param event the ActionEvent
     */
    private void openCGTS0006(ZalrotroElement ge, ActionEvent event) {
        try {
			parkSchedule();
			// A ge of any type other than CGTS0006 fails on this cast and is reported through
			// handleError.
			displayScheduleE((CGTS0006) ge);
		} catch (Exception e) {
			handleError(e);
		}
    }
    
	/**
	 * Open the RNTLPRPTY0001 schedule. If there are unsaved edits they
	 * are parked prior to opening the next schedule.
	 *
	 * @param event the ActionEvent
	 */
	private void openRNTLPRPTY0001(ActionEvent event) {
		try {
			// This handler takes no element. It always opens the schedule returned by the return's
			// getter at the moment of the call.
			parkSchedule();
			displayScheduleE(taxReturn.getRNTLPRPTY0001());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Open the RS0002 schedule. If there are unsaved edits they
	 * are parked prior to opening the next schedule.
	 *
	 * @param ctr the RS0002 schedule to be opened
	 * @param event the ActionEvent
	 */
	private void openRS0002(RS0002 ctr, ActionEvent event) {
		try {
			parkSchedule();
			// The caller passes ctr already typed as RS0002, so no cast is needed and the caller
			// decides which instance opens.
			displayScheduleE(ctr);
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the DDCTNS0001 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openDDCTNS0001(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getDDCTNS0001());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the DDCTNS0001 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openDDCTNS0001Alt(ActionEvent event) {
		// Same steps as openDDCTNS0001, opening the same schedule. A change to one must be made to
		// the other for both to behave alike.
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getDDCTNS0001());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the openINCDTLS0006 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0006(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getINCDTLS0006());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the openINCDTLS0005 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0005(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getINCDTLS0005());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the openINCDTLS0004 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0004(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getINCDTLS0004());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the openINCDTLS0003 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0003(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getINCDTLS0003());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the openINCDTLS0002 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0002(ActionEvent event) {
		try {
			parkSchedule();
			// The cast makes the call take the INCDTLS0002 type. A getter result of another type
			// throws a ClassCastException, which the catch below reports.
			displayScheduleE((INCDTLS0002) taxReturn.getINCDTLS0002());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the openINCDTLS0001 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openINCDTLS0001(ActionEvent event) {
		try {
			parkSchedule();
			// As with INCDTLS0002, a getter result that is not an INCDTLS0001 fails on the cast
			// and goes to handleError.
			displayScheduleE((INCDTLS0001) taxReturn.getINCDTLS0001());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
  
	/**
	 * Handles the SMSF0014 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0014(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0014());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0013 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0013(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0013());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0012 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0012(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0012());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0011(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0011Alt(ActionEvent event) {
		// Same steps as openSMSF0011, opening the same schedule. Keep the two in step.
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	/**
	 * Handles the SMSF0010 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0010(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0010());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0009 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0009(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getSMSF0009());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the SMSF0008 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openSMSF0008(ActionEvent event) {
		try {
			parkSchedule();
			// The cast fixes the type passed to displayScheduleE. A mismatched getter result ends
			// in handleError rather than opening.
			displayScheduleE((SMSF0008)taxReturn.getSMSF0008());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0013 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0013(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0013());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0012 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0012(ActionEvent event) {
		try {
			parkSchedule();
			// Cast as in openTRT0009. A getter result that is not a TRT0012 is reported through
			// handleError.
			displayScheduleE((TRT0012) taxReturn.getTRT0012());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0011(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0010 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0010(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0010());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0009 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0009(ActionEvent event) {
		try {
			parkSchedule();
			// The cast fixes the type passed to displayScheduleE. A mismatch throws before display
			// and is caught below.
			displayScheduleE((TRT0009) taxReturn.getTRT0009());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
    
	/**
	 * Handles the TRT0008 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0008(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0008());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0007 part buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0007(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0007());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the TRT0007 part buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openTRT0007Alt(ActionEvent event) {
		// Same steps as openTRT0007, opening the same schedule. A change to one applies to both if
		// they are to stay alike.
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getTRT0007());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0013 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0013(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0013());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0012 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0012(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0012());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0011(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0010 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0010(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0010());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0009 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0009(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0009());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the PTR0008 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0008(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getPTR0008());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the PTR0007 buttonAction method.
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0007(ActionEvent event) {
		try {
			parkSchedule();
			// The cast fixes the type passed to displayScheduleE. A getter result that is not a
			// PTR0007 fails here and goes to handleError.
			displayScheduleE((PTR0007)taxReturn.getPTR0007());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the PTR0007 buttonAction method.
	 *
	 * @param event the ActionEvent
	 */
	private void openPTR0007Alt(ActionEvent event) {
		// Same steps and cast as openPTR0007, opening the same schedule. Keep the two in step.
		try {
			parkSchedule();
			displayScheduleE((PTR0007)taxReturn.getPTR0007());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	
	/**
	 * Handles the IITR0012 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0012(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0012());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0011(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0010 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0010(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0010());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0009 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0009(ActionEvent event) {
		try {
			parkSchedule();
			// The cast fixes the type passed to displayScheduleE. A mismatch is caught and
			// reported instead of opening the schedule.
			displayScheduleE((IITR0009)taxReturn.getIITR0009());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0008 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0008(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0008());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0007 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0007(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0007());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0006 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0006(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0006());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the IITR0005 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openIITR0005(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getIITR0005());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
		/**
	 * Handles the CTR0016 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0016(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0016());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the CTR0015 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0015(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0015());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the CTR0014 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0014(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0014());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Handles the CTR0013 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0013(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0013());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the CTR0012 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0012(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0012());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the CTR0011 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0011(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0011());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the CTR0010 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0010(ActionEvent event) {
		try {
			parkSchedule();
			displayScheduleE(taxReturn.getCTR0010());
		}
		catch (Exception e) {
			handleError(e);
		}
	}

	/**
	 * Handles the CTR0009 buttonAction method. 
	 *
	 * @param event the ActionEvent
	 */
	private void openCTR0009(ActionEvent event) {
		try {
			parkSchedule();
			// The cast fixes the type passed to displayScheduleE. A getter result of another type
			// throws here, after parking has already run, and is reported through handleError.
			displayScheduleE((CTR0009)taxReturn.getCTR0009());
		}
		catch (Exception e) {
			handleError(e);
		}
	}
	
}
