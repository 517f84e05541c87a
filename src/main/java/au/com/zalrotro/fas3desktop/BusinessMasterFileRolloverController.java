/*
 * Variant of the master-file page that prepares a new ledger period. On display it moves the
 * loaded ledger dates forward a year. On rollover it saves a new file for the entered dates and,
 * when the API is file based, deletes transactions dated before the new start.
 */
package au.com.zalrotro.fas3desktop;

import java.time.LocalDate;

import javafx.fxml.FXML;

public class BusinessMasterFileRolloverController extends BusinessMasterFileController {

  public BusinessMasterFileRolloverController() throws Exception {
  }

  @Override
  public void displayPageE() throws Exception {
    super.displayPageE();
    // add 1 year to the start, end dates when the start is not after 1st January of this year
    LocalDate start = ledgerStartDate.getLocalDate();
    LocalDate now = LocalDate.now();
    // A start date on or before 1 January of the current year moves forward one year; a later
    // start stays as it is. The end date moves only when the start moves, and a null end stays
    // null.
    LocalDate test = now.withMonth(1).withDayOfMonth(1);
    if (start != null && ! start.isAfter(test)) {
      ledgerStartDate.setLocalDate(start.plusYears(1));
      LocalDate end = ledgerEndDate.getLocalDate();
      if (end != null) {
        ledgerEndDate.setLocalDate(end.plusYears(1));
      }
    }
  }


  @FXML
  protected void rollover() {
    try {
      handleWarning("Saving...");
      // Both dates are required before anything is saved.
      LocalDate startDate = ledgerStartDate.getLocalDate();
      if (startDate == null) {
        throw new Exception("Error, ledger start date is required");
      }
      LocalDate endDate = ledgerEndDate.getLocalDate();
      if (endDate == null) {
        throw new Exception("Error, ledger end date is required");
      }
      // Both branches save with the same dates. Only the first argument differs, and it equals
      // isDownloadedFile.
      if (sceneController.isDownloadedFile()) {
        sceneController.saveAsZalrotroFileAPI(true, startDate, endDate);
      } else {
        sceneController.saveAsZalrotroFileAPI(false, startDate, endDate);
      }
      // remove the transactions prior to the start date; only possible with the file API
      ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
      if (zalrotroAPI instanceof ZalrotroFileAPI) {
        ((ZalrotroFileAPI) zalrotroAPI).deleteTransactionsPriorToDate(startDate);
      }
      handleSuccess("Saved - new file created");
    }
    catch (Exception e) {
      handleError(e);
    }
  }


}
