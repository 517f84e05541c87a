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
 * Controller for the tax return form. The click handlers below open each
 * schedule and return linked from the form; each handler first parks the
 * current schedule before displaying the target.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

   /**
    * The return whose schedules these handlers open. Each handler reads it when clicked rather
    * than when wired, so it opens whatever the return holds at that moment.
    */
   protected TaxReturn taxReturn;


    /**
     * Handlers that take a ZalrotroElement open the schedule that element is. Handlers that take
     * only the event fetch their target from taxReturn.
     */
    private void openNrfi0004Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            // Parking runs before the cast and display. If parkSchedule throws, nothing after it
            // runs and the failure goes straight to handleError.
            parkSchedule();
            // The cast is checked at run time. If the clicked element is not an NRFI0004, the
            // ClassCastException goes to the catch below, so no schedule opens and the current one
            // stays parked.
            displayScheduleE((NRFI0004) ge);
        } catch (Exception ex) {
            // Catching Exception covers both checked and runtime failures, including a failed
            // cast, so none escapes the event handler. Errors are not caught.
            handleError(ex);
        }
    }
    

    private void openNrfi00022023Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((NRFI0002_2023) ge);
        } catch (Exception ex) {
            handleError(ex);
        }
    }


    private void openNrfi0002Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((NRFI0002) ge);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openDids0002Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((DIDS0002) ge);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    
    private void openDistbentrt0001Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((DISTBENTRT0001)ge);
        } catch (Exception ex) {
            handleError(ex);
        }
    }
    private void openCgts0006Schedule(ZalrotroElement ge, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((CGTS0006)ge);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openRntlprpty0001Schedule( ActionEvent e) {
        try {
            parkSchedule();
            // taxReturn is read at click time. If it is null, this getter call throws
            // NullPointerException, which handleError receives after the current schedule has
            // already been parked.
            displayScheduleE(taxReturn.getRNTLPRPTY0001());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    /**
     * The schedule arrives already typed, so unlike the element-based handlers there is no cast
     * that can fail. A null ctr is passed to displayScheduleE as is.
     */
    private void openRs0002Schedule( RS0002 ctr, ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(ctr);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openDdctns0002Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getDDCTNS0002());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openDdctns0001Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getDDCTNS0001());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openDdctns0001ScheduleAlt( ActionEvent e) {
        try {
            parkSchedule();
            // Same target as openDdctns0001Schedule, so a change to how that schedule opens has to
            // be made in both.
            displayScheduleE(taxReturn.getDDCTNS0001());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIncdtls0007Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIncdtls0006Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0006());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIncdtls0005Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0005());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIncdtls0004Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0004());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIncdtls0003Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getINCDTLS0003());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIncdtls0002Schedule( ActionEvent e) {
        try {
            parkSchedule();
            // The getter's result is cast before the call, so a stored object of another type
            // fails here and goes to handleError. A null result passes the cast unchanged and
            // reaches displayScheduleE as null.
            displayScheduleE((INCDTLS0002)taxReturn.getINCDTLS0002());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIncdtls0001Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((INCDTLS0001)taxReturn.getINCDTLS0001());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openSmsf0015Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0015());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openSmsf0014Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0014());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openSmsf0013Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0013());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openSmsf0012Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0012());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openSmsf0011Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openSmsf0011ScheduleAlt( ActionEvent e) {
        try {
            parkSchedule();
            // Same target as openSmsf0011Schedule, so a change to how that schedule opens has to
            // be made in both.
            displayScheduleE(taxReturn.getSMSF0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openSmsf0010Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0010());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openSmsf0009Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0009());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openSmsf0008Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((SMSF0008)taxReturn.getSMSF0008());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openTrt0014Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0014());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openTrt0013Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0013());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openTrt0012Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((TRT0012)taxReturn.getTRT0012());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openTrt0011Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openTrt0010Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0010());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openTrt0009Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((TRT0009)taxReturn.getTRT0009());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openTrt0008Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0008());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openTrt0007Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openTrt0007ScheduleAlt( ActionEvent e) {
        try {
            parkSchedule();
            // Same target as openTrt0007Schedule, so a change to how that schedule opens has to be
            // made in both.
            displayScheduleE(taxReturn.getTRT0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openPtr0013Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0013());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openPtr0013ScheduleAlt( ActionEvent e) {
        try {
            parkSchedule();
            // Same target as openPtr0013Schedule, so a change to how that schedule opens has to be
            // made in both.
            displayScheduleE(taxReturn.getPTR0013());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openPtr0012Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0012());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openPtr0011Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openPtr0010Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0010());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openPtr0009Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0009());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openPtr0008Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0008());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openPtr0007Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((PTR0007)taxReturn.getPTR0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openPtr0007ScheduleAlt( ActionEvent e) {
        try {
            parkSchedule();
            // Same target and cast as openPtr0007Schedule, so a change to how that schedule opens
            // has to be made in both.
            displayScheduleE((PTR0007)taxReturn.getPTR0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIitr0013Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0013());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIitr0012Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0012());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIitr0011Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIitr0010Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0010());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIitr0009Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE((IITR0009)taxReturn.getIITR0009());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIitr0008Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0008());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIitr0007Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0007());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIitr0006Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0006());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openIitr0005Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0005());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openCtr0017( ActionEvent e) {
        try {
            parkSchedule();
            // Unlike the schedule handlers, this passes the whole return rather than one of its
            // schedules. A null taxReturn therefore does not fail here and reaches displayCTR0017
            // as null.
            displayCTR0017(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openCtr0016( ActionEvent e) {
        try {
            parkSchedule();
            displayCTR0016(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openCtr0015( ActionEvent e) {
        try {
            parkSchedule();
            displayCTR0015(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openCtr0014( ActionEvent e) {
        try {
            parkSchedule();
            displayCTR0014(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openCtr0013( ActionEvent e) {
        try {
            parkSchedule();
            displayCTR0013(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openCtr0012( ActionEvent e) {
        try {
            parkSchedule();
            displayCTR0012(taxReturn);
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openCtr0011Schedule( ActionEvent e) {
        try {
            parkSchedule();
            // No cast here: the getter's declared type goes to displayScheduleE directly, so a
            // wrongly typed stored object cannot fail in this handler.
            displayScheduleE(taxReturn.getCTR0011());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openCtr0010Schedule( ActionEvent e) {
        try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0010());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

    private void openCtr0009Schedule( ActionEvent e) {
        try {
            parkSchedule();
            // As with the other cast getters, a stored object that is not a CTR0009 fails here,
            // after parking, and is reported through handleError.
            displayScheduleE((CTR0009)taxReturn.getCTR0009());
        } catch (Exception ex) {
            handleError(ex);
        }
    }

}
