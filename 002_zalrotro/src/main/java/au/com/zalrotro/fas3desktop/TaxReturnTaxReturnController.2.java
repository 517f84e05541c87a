package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.CTR0014;
import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.DISTBENTRT0001;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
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
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.LSSC0003;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.NRFI0002_2023;
import au.com.zalrotro.trn.NRFI0004;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.PTR0011;
import au.com.zalrotro.trn.PTR0012;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.RDTIS0006;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.trn.SMSF0012;
import au.com.zalrotro.trn.SMSF0013;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TRT0011;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import java.util.ArrayList;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.util.Pair;

/**
 * Form controller that fills linksPlaceholder with one entry per schedule of the open return, plus
 * a combo of schedules that the return type allows but the return does not yet hold.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

  // -------------------------------------------------------------------------
  // Composite elements
  // -------------------------------------------------------------------------

  protected String taxReturnType;
  /**
   * The open return. setUpLinks reads every schedule from it and adds nothing while it is null.
   */
  protected TaxReturn taxReturn;
  /**
   * The schedule now on screen. It is compared by reference, not equals, so only that exact
   * instance is shown as a plain label instead of a link.
   */
  protected ZalrotroElement scheduleElement;

  // -------------------------------------------------------------------------
  // GUI elements
  // -------------------------------------------------------------------------

  @FXML protected FlowPane linksPlaceholder;

  // -------------------------------------------------------------------------
  // Set up links
  // -------------------------------------------------------------------------

  // Builds the links to the schedules of the open tax return and the
  // "add schedule" combo for the schedules that can still be added.
  protected void setUpLinks() {

    // Cleared before the null checks so that a call with no return or no type leaves the pane
    // empty rather than showing the previous return's links. In that case even the add-schedule
    // combo is left out.
    linksPlaceholder.getChildren().clear();

    if (taxReturn == null) {
      return;
    }

    // An empty type is treated like a missing one. An unrecognised non-empty type goes on: no
    // entry for the return itself is added, but the unconditional schedule loops below still list
    // existing instances and the combo is still built.
    if (taxReturnType == null || taxReturnType.isEmpty()) {
      return;
    }

    // Used only to tell apart the 2019 titles of ptr0007 and trt0007 and the 2022 title of
    // smsf0011. It may be null, so every comparison checks for null first.
    String yearStr = taxReturn.getYear();

    ArrayList<Pair<String, String>> pairs = new ArrayList<>();
    // First combo entry, acting as its prompt; its key matches no schedule key. Every key added
    // later is a lower-case schedule code, and the combo lists entries in the order they are added
    // below.
    pairs.add(new Pair("", "Add schedule:"));

    // Exactly one branch of this chain adds the entry for the return itself. When the return
    // element is absent or is the one on screen, a label with the same title is added, so the
    // title appears either way.
    if (taxReturnType.equals("ctr0009")) {
      CTR0009 ctr = taxReturn.getCTR0009();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2018");
        // The handler calls the getter again at click time instead of using ctr, so it opens
        // whatever element taxReturn holds then. It parks the current schedule before showing the
        // chosen one. Any exception from either step goes to handleError and does not leave the
        // event handler.
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0009());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2018"));
      }
    } else if (taxReturnType.equals("ctr0010")) {
      CTR0010 ctr = taxReturn.getCTR0010();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2019");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0010());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2019"));
      }
    } else if (taxReturnType.equals("ctr0011")) {
      CTR0011 ctr = taxReturn.getCTR0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2020");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2020"));
      }
    } else if (taxReturnType.equals("ctr0012")) {
      CTR0012 ctr = taxReturn.getCTR0012();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2021");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0012());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2021"));
      }
    } else if (taxReturnType.equals("ctr0013")) {
      CTR0013 ctr = taxReturn.getCTR0013();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2022");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0013());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2022"));
      }
    } else if (taxReturnType.equals("ctr0014")) {
      CTR0014 ctr = taxReturn.getCTR0014();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2023");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0014());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2023"));
      }
    } else if (taxReturnType.equals("ctr0015")) {
      CTR0015 ctr = taxReturn.getCTR0015();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Company tax return 2024");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getCTR0015());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Company tax return 2024"));
      }
    } else if (taxReturnType.equals("iitr0005")) {
      IITR0005 ctr = taxReturn.getIITR0005();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2018");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0005());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2018"));
      }
    } else if (taxReturnType.equals("iitr0006")) {
      IITR0006 ctr = taxReturn.getIITR0006();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2019");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0006());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2019"));
      }
    } else if (taxReturnType.equals("iitr0007")) {
      IITR0007 ctr = taxReturn.getIITR0007();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2020");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0007());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2020"));
      }
    } else if (taxReturnType.equals("iitr0008")) {
      IITR0008 ctr = taxReturn.getIITR0008();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2021");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0008());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2021"));
      }
    } else if (taxReturnType.equals("iitr0009")) {
      IITR0009 ctr = taxReturn.getIITR0009();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2022");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0009());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2022"));
      }
    } else if (taxReturnType.equals("iitr0010")) {
      IITR0010 ctr = taxReturn.getIITR0010();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2023");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0010());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2023"));
      }
    } else if (taxReturnType.equals("iitr0011")) {
      IITR0011 ctr = taxReturn.getIITR0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Individual tax return 2024");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getIITR0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Individual tax return 2024"));
      }
    } else if (taxReturnType.equals("ptr0007_2019") ||
               (taxReturnType.equals("ptr0007") &&
                yearStr != null && yearStr.equals("2019"))) {
      // Reached for "ptr0007_2019", or for plain "ptr0007" with yearStr "2019". This branch must
      // stay ahead of the plain "ptr0007" branch. Both read getPTR0007, so reversing the order
      // would title a 2019 return as 2018.
      PTR0007 ctr = taxReturn.getPTR0007();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2019");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0007());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2019"));
      }
    } else if (taxReturnType.equals("ptr0007")) {
      // Plain "ptr0007" with any other year, or with a null year.
      PTR0007 ctr = taxReturn.getPTR0007();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2018");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0007());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2018"));
      }
    } else if (taxReturnType.equals("ptr0008")) {
      PTR0008 ctr = taxReturn.getPTR0008();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2020");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0008());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2020"));
      }
    } else if (taxReturnType.equals("ptr0009")) {
      PTR0009 ctr = taxReturn.getPTR0009();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2021");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0009());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2021"));
      }
    } else if (taxReturnType.equals("ptr0010")) {
      PTR0010 ctr = taxReturn.getPTR0010();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2022");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0010());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2022"));
      }
    } else if (taxReturnType.equals("ptr0011")) {
      PTR0011 ctr = taxReturn.getPTR0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2023");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2023"));
      }
    } else if (taxReturnType.equals("ptr0012")) {
      PTR0012 ctr = taxReturn.getPTR0012();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Partnership tax return 2024");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getPTR0012());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Partnership tax return 2024"));
      }
    } else if (taxReturnType.equals("trt0007_2019") ||
               (taxReturnType.equals("trt0007") &&
                yearStr != null && yearStr.equals("2019"))) {
      // Same rule as the ptr0007 pair: this branch must come before plain "trt0007", or a 2019
      // trust return is titled 2018.
      TRT0007 ctr = taxReturn.getTRT0007();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2019");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0007());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2019"));
      }
    } else if (taxReturnType.equals("trt0007")) {
      TRT0007 ctr = taxReturn.getTRT0007();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2018");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0007());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2018"));
      }
    } else if (taxReturnType.equals("trt0008")) {
      TRT0008 ctr = taxReturn.getTRT0008();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2020");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0008());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2020"));
      }
    } else if (taxReturnType.equals("trt0009")) {
      TRT0009 ctr = taxReturn.getTRT0009();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2021");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0009());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2021"));
      }
    } else if (taxReturnType.equals("trt0010")) {
      TRT0010 ctr = taxReturn.getTRT0010();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2022");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0010());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2022"));
      }
    } else if (taxReturnType.equals("trt0011")) {
      TRT0011 ctr = taxReturn.getTRT0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2023");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2023"));
      }
    } else if (taxReturnType.equals("trt0012")) {
      TRT0012 ctr = taxReturn.getTRT0012();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Trust tax return 2024");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getTRT0012());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Trust tax return 2024"));
      }
    } else if (taxReturnType.equals("smsf0008")) {
      SMSF0008 ctr = taxReturn.getSMSF0008();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2018");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0008());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2018"));
      }
    } else if (taxReturnType.equals("smsf0009")) {
      SMSF0009 ctr = taxReturn.getSMSF0009();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2019");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0009());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2019"));
      }
    } else if (taxReturnType.equals("smsf0010")) {
      SMSF0010 ctr = taxReturn.getSMSF0010();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2020");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0010());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2020"));
      }
    } else if (taxReturnType.equals("smsf0011_2022") ||
               (taxReturnType.equals("smsf0011") &&
                yearStr != null && yearStr.equals("2022"))) {
      // Must come before plain "smsf0011". Both read getSMSF0011, and only the type suffix or
      // yearStr "2022" picks the 2022 title over 2021.
      SMSF0011 ctr = taxReturn.getSMSF0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2022");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2022"));
      }
    } else if (taxReturnType.equals("smsf0011")) {
      // An smsf0011 return with any year other than "2022", including null, is titled 2021.
      SMSF0011 ctr = taxReturn.getSMSF0011();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2021");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0011());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2021"));
      }
    } else if (taxReturnType.equals("smsf0012")) {
      SMSF0012 ctr = taxReturn.getSMSF0012();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2023");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0012());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2023"));
      }
    } else if (taxReturnType.equals("smsf0013")) {
      SMSF0013 ctr = taxReturn.getSMSF0013();
      if (ctr != null && ctr != scheduleElement) {
        Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2024");
        tmp.setOnAction(event -> {
          try {
            parkSchedule();
            displayScheduleE(taxReturn.getSMSF0013());
          } catch (Exception e) {
            handleError(e);
          }
        });
        linksPlaceholder.getChildren().add(tmp);
      } else {
        linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2024"));
      }
    }
    else if (taxReturnType.equals("cgnft0002") ||
             taxReturnType.equals("dis0003") ||
             taxReturnType.equals("iee0003") ||
             taxReturnType.equals("iee0004") ||
             taxReturnType.equals("fter0002") ||
             taxReturnType.equals("fter0003")) {
    }

    // -------------------------------------------------------------------------
    // Individual income schedule
    // -------------------------------------------------------------------------

    if (taxReturnType.equals("iitr0007")) {
      // Every schedule section from here follows one rule. A schedule held by the return becomes a
      // link, or a label when it is the one on screen. A schedule the return lacks becomes an add
      // option in pairs. A single-instance schedule therefore never appears both as an entry and
      // as an option.
      INCDTLS0001 ctr = taxReturn.getINCDTLS0001();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Income schedule (2020 and prior)");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getINCDTLS0001());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Income schedule (2020 and prior)"));
        }
      } else {
        // The key is what displaySchedule receives when this option is chosen. Each iitr type from
        // iitr0007 to iitr0011 has its own income schedule block, so at most one of these blocks
        // runs.
        pairs.add(new Pair<String,String>("incdtls0001", "Income schedule (2020 and prior)"));
      }
    }

    if (taxReturnType.equals("iitr0008")) {
      INCDTLS0002 ctr = taxReturn.getINCDTLS0002();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getINCDTLS0002());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Income schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("incdtls0002", "Income schedule"));
      }
    }

    if (taxReturnType.equals("iitr0009")) {
      INCDTLS0003 ctr = taxReturn.getINCDTLS0003();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getINCDTLS0003());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Income schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("incdtls0003", "Income schedule"));
      }
    }

    if (taxReturnType.equals("iitr0010")) {
      INCDTLS0004 ctr = taxReturn.getINCDTLS0004();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getINCDTLS0004());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Income schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("incdtls0004", "Income schedule"));
      }
    }

    if (taxReturnType.equals("iitr0011")) {
      INCDTLS0005 ctr = taxReturn.getINCDTLS0005();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getINCDTLS0005());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Income schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("incdtls0005", "Income schedule"));
      }
    }

    // Together with the next block this covers iitr0006 to iitr0011. The two type lists do not
    // overlap, so at most one deductions entry or option is added.
    if (taxReturnType.equals("iitr0006") ||
        taxReturnType.equals("iitr0007")) {
      DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Deductions schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getDDCTNS0001());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ddctns0001", "Deductions schedule"));
      }
    }

    if (taxReturnType.equals("iitr0008") ||
        taxReturnType.equals("iitr0009") ||
        taxReturnType.equals("iitr0010") ||
        taxReturnType.equals("iitr0011")) {
      DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Deductions schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getDDCTNS0001());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ddctns0001", "Deductions schedule"));
      }
    }

    // Runs for every return type, so rental schedules already in the return are always listed.
    // Null slots are skipped. The handler captures this iteration's ctr, so each link opens its
    // own instance.
    for (int ii = 0; ii < taxReturn.getRS0002Count(); ii++) {
      RS0002 ctr = taxReturn.getRS0002(ii);
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Rental property schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(ctr);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Rental property schedule"));
        }
      }
    }

    if (taxReturnType.equals("iitr0005") ||
        taxReturnType.equals("iitr0006") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("ptr0007_2019") ||
        taxReturnType.equals("ptr0007") ||
        taxReturnType.equals("ptr0008") ||
        taxReturnType.equals("ptr0009") ||
        taxReturnType.equals("ptr0010") ||
        taxReturnType.equals("ptr0011")) {
      // Rental schedules can repeat, so this option is offered whenever the type is listed,
      // whether or not instances exist. iitr0007 to iitr0011 are not listed here; they get the
      // multi-rental schedule below.
      pairs.add(new Pair<String,String>("rs0002", "Rental property schedule"));
    }

    if (taxReturnType.equals("iitr0007") ||
        taxReturnType.equals("iitr0008") ||
        taxReturnType.equals("iitr0009") ||
        taxReturnType.equals("iitr0010") ||
        taxReturnType.equals("iitr0011")) {
      RNTLPRPTY0001 ctr = taxReturn.getRNTLPRPTY0001();
      if (ctr != null) {
        if (ctr != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Multi-rental property schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE(taxReturn.getRNTLPRPTY0001());
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Multi-rental property schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rntlprpty0001", "Multi-rental property schedule"));
      }
    }

    if (taxReturnType.equals("iitr0005") ||
        taxReturnType.equals("iitr0006") ||
        taxReturnType.equals("iitr0007") ||
        taxReturnType.equals("iitr0008") ||
        taxReturnType.equals("iitr0009") ||
        taxReturnType.equals("iitr0010") ||
        taxReturnType.equals("iitr0011") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("smsf0008") ||
        taxReturnType.equals("smsf0009") ||
        taxReturnType.equals("smsf0010") ||
        taxReturnType.equals("smsf0011") ||
        taxReturnType.equals("smsf0011_2022") ||
        taxReturnType.equals("smsf0012") ||
        taxReturnType.equals("smsf0013") ||
        taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      // Held as ZalrotroElement and cast only inside the handler. If the element is not that class,
      // the cast fails at click time and the ClassCastException reaches handleError like any other
      // error.
      ZalrotroElement ge = taxReturn.getCGTS0006();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Capital gains tax schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((CGTS0006)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Capital gains tax schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("cgts0006", "Capital gains tax schedule"));
      }
    }

    if (taxReturnType.equals("ctr0015") ||
        taxReturnType.equals("smsf0013") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("ptr0012")) {
      // Offered only for the newest year of each of the company, SMSF, trust and partnership
      // types.
      ZalrotroElement ge = taxReturn.getDISTBENTRT0001();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Trust income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((DISTBENTRT0001)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Trust income schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("distbentrt0001", "Trust income schedule"));
      }
    }

    // Like the rental loop, this loop and the three non-resident foreign income loops below list
    // existing instances for any return type. Only their add options depend on the type.
    for (int ii = 0; ii < taxReturn.getDIDS0002Count(); ii++) {
      ZalrotroElement ge = taxReturn.getDIDS0002(ii);
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Dividends and interest deductions schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((DIDS0002)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Dividends and interest deductions schedule"));
        }
      }
    }

    if (taxReturnType.equals("iitr0005")) {
      // Only iitr0005 can add this schedule, though existing instances are listed for every type.
      pairs.add(new Pair<String,String>("dids0002", "Dividends and interest deductions schedule"));
    }

    for (int ii = 0; ii < taxReturn.getNRFI0002Count(); ii++) {
      ZalrotroElement ge = taxReturn.getNRFI0002(ii);
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((NRFI0002)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
        }
      }
    }

    if (taxReturnType.equals("iitr0005") ||
        taxReturnType.equals("iitr0006") ||
        taxReturnType.equals("iitr0007") ||
        taxReturnType.equals("iitr0008") ||
        taxReturnType.equals("iitr0009")) {
      // The three non-resident foreign income variants share one title, but their add conditions
      // do not overlap: nrfi0002 for iitr0005 to iitr0009, nrfi0002_2023 for iitr0010, nrfi0004
      // for iitr0011. Only the key tells the options apart.
      pairs.add(new Pair<String,String>("nrfi0002", "Non-resident foreign income schedule"));
    }

    for (int ii = 0; ii < taxReturn.getNRFI0002_2023Count(); ii++) {
      ZalrotroElement ge = taxReturn.getNRFI0002_2023(ii);
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((NRFI0002_2023)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
        }
      }
    }

    if (taxReturnType.equals("iitr0010")) {
      pairs.add(new Pair<String,String>("nrfi0002_2023", "Non-resident foreign income schedule"));
    }

    for (int ii = 0; ii < taxReturn.getNRFI0004Count(); ii++) {
      ZalrotroElement ge = taxReturn.getNRFI0004(ii);
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((NRFI0004)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
        }
      }
    }

    if (taxReturnType.equals("iitr0011")) {
      pairs.add(new Pair<String,String>("nrfi0004", "Non-resident foreign income schedule"));
    }

    if (taxReturnType.equals("iitr0005") ||
        taxReturnType.equals("iitr0006") ||
        taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("smsf0008") ||
        taxReturnType.equals("smsf0009") ||
        taxReturnType.equals("smsf0010") ||
        taxReturnType.equals("smsf0011") ||
        taxReturnType.equals("smsf0011_2022") ||
        taxReturnType.equals("smsf0012") ||
        taxReturnType.equals("smsf0013") ||
        taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015") ||
        taxReturnType.equals("ptr0007_2019") ||
        taxReturnType.equals("ptr0007") ||
        taxReturnType.equals("ptr0008") ||
        taxReturnType.equals("ptr0009") ||
        taxReturnType.equals("ptr0010") ||
        taxReturnType.equals("ptr0011") ||
        taxReturnType.equals("ptr0012")) {
      // This covers every type in the first chain except iitr0007 to iitr0011.
      ZalrotroElement ge = taxReturn.getPSS0002();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("PAYG payment summary schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((PSS0002)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("PAYG payment summary schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("pss0002", "PAYG payment summary schedule"));
      }
    }

    if (taxReturnType.equals("iitr0005") ||
        taxReturnType.equals("iitr0006")) {
      ZalrotroElement ge = taxReturn.getWRE0003();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Work related expenses schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((WRE0003)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Work related expenses schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("wre0003", "Work related expenses schedule"));
      }
    }

    // The international dealings blocks have type lists that do not overlap, so at most one of
    // them adds an entry or option. Matching uses the type string alone, not yearStr. A plain
    // "ptr0007" or "trt0007" return lands here even when yearStr is "2019", and IDS0007 needs the
    // "_2019" type strings.
    if (taxReturnType.equals("ptr0007") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("ctr0009")) {
      ZalrotroElement ge = taxReturn.getIDS0006();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0006)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0006", "International dealings schedule"));
      }
    }

    if (taxReturnType.equals("ptr0007_2019") ||
        taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("ctr0010")) {
      ZalrotroElement ge = taxReturn.getIDS0007();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0007)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0007", "International dealings schedule"));
      }
    }

    if (taxReturnType.equals("ptr0008") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("ctr0011")) {
      ZalrotroElement ge = taxReturn.getIDS0008();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0008)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0008", "International dealings schedule"));
      }
    }

    if (taxReturnType.equals("ptr0009") ||
        taxReturnType.equals("trt0009") ||
        taxReturnType.equals("ctr0012")) {
      ZalrotroElement ge = taxReturn.getIDS0009();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0009)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0009", "International dealings schedule"));
      }
    }

    // One version covers two years for each of partnership, trust and company.
    if (taxReturnType.equals("ptr0010") ||
        taxReturnType.equals("ptr0011") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014")) {
      ZalrotroElement ge = taxReturn.getIDS0010();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0010)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0010", "International dealings schedule"));
      }
    }

    if (taxReturnType.equals("ptr0012") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getIDS0011();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("International dealings schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((IDS0011)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ids0011", "International dealings schedule"));
      }
    }

    // Each of the two loss carry back blocks serves one company year, ctr0013 here and ctr0014
    // next.
    if (taxReturnType.equals("ctr0013")) {
      ZalrotroElement ge = taxReturn.getLSSC0002();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((LSSC0002)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("lssc0002", "Loss carry back change in choice schedule"));
      }
    }

    if (taxReturnType.equals("ctr0014")) {
      ZalrotroElement ge = taxReturn.getLSSC0003();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((LSSC0003)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("lssc0003", "Loss carry back change in choice schedule"));
      }
    }

    if (taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getCGLS0006();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Consolidated groups losses schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((CGLS0006)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Consolidated groups losses schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("cgls0006", "Consolidated groups losses schedule"));
      }
    }

    if (taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getDIS0003();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Dividend and interest schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              // DIS0003, CGNFT0002 and the election schedules below use the two-argument
              // displayScheduleE with false. The other schedules use the one-argument form, so
              // changing the element type here also means changing the call.
              displayScheduleE((DIS0003)ge, false);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Dividend and interest schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("dis0003", "Dividend and interest schedule"));
      }
    }

    if (taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("smsf0008") ||
        taxReturnType.equals("smsf0009") ||
        taxReturnType.equals("smsf0010") ||
        taxReturnType.equals("smsf0011") ||
        taxReturnType.equals("smsf0011_2022") ||
        taxReturnType.equals("smsf0012") ||
        taxReturnType.equals("smsf0013") ||
        taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getLS0006();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Losses schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((LS0006)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Losses schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("ls0006", "Losses schedule"));
      }
    }

    // The four research and development blocks split the company years without overlap: 0003 for
    // ctr0009 and ctr0010, 0004 for ctr0011 and ctr0012, 0005 for ctr0013, 0006 for ctr0014 and
    // ctr0015.
    if (taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010")) {
      ZalrotroElement ge = taxReturn.getRDTIS0003();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((RDTIS0003)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rdtis0003", "Research and development tax incentive schedule"));
      }
    }

    if (taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012")) {
      ZalrotroElement ge = taxReturn.getRDTIS0004();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((RDTIS0004)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rdtis0004", "Research and development tax incentive schedule"));
      }
    }

    if (taxReturnType.equals("ctr0013")) {
      ZalrotroElement ge = taxReturn.getRDTIS0005();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((RDTIS0005)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rdtis0005", "Research and development tax incentive schedule"));
      }
    }

    if (taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getRDTIS0006();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((RDTIS0006)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rdtis0006", "Research and development tax incentive schedule"));
      }
    }

    if (taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      ZalrotroElement ge = taxReturn.getCGNFT0002();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Consolidated group notification");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((CGNFT0002)ge, false);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Consolidated group notification"));
        }
      } else {
        pairs.add(new Pair<String,String>("cgnft0002", "Consolidated group notification"));
      }
    }

    if (taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("smsf0008") ||
        taxReturnType.equals("smsf0009") ||
        taxReturnType.equals("smsf0010") ||
        taxReturnType.equals("ctr0009") ||
        taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ptr0007_2019") ||
        taxReturnType.equals("ptr0007") ||
        taxReturnType.equals("ptr0008")) {
      // Unlike the rental and foreign income loops, this loop sits inside the type check.
      // Elections held by a return of another type are not listed at all.
      for (int ii = 0; ii < taxReturn.getIEE0003Count(); ii++) {
        ZalrotroElement ge = taxReturn.getIEE0003(ii);
        if (ge != null) {
          if (ge != scheduleElement) {
            Hyperlink tmp = new Hyperlink("Interposed entity election or revocation (pre 2021)");
            tmp.setOnAction(event -> {
              try {
                parkSchedule();
                displayScheduleE((IEE0003)ge, false);
              } catch (Exception e) {
                handleError(e);
              }
            });
            linksPlaceholder.getChildren().add(tmp);
          } else {
            linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation (pre 2021)"));
          }
        }
      }

      // Added after the loop whatever the number of existing elections, because a return can hold
      // several.
      pairs.add(new Pair<String,String>("iee0003", "Interposed entity election or revocation (pre 2021)"));
    }

    if (taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("smsf0011") ||
        taxReturnType.equals("smsf0011_2022") ||
        taxReturnType.equals("smsf0012") ||
        taxReturnType.equals("smsf0013") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015") ||
        taxReturnType.equals("ptr0009") ||
        taxReturnType.equals("ptr0010") ||
        taxReturnType.equals("ptr0011") ||
        taxReturnType.equals("ptr0012")) {
      // The type list here and the one for IEE0003 do not overlap, so a return offers only one of
      // the two election versions.
      for (int ii = 0; ii < taxReturn.getIEE0004Count(); ii++) {
        ZalrotroElement ge = taxReturn.getIEE0004(ii);
        if (ge != null) {
          if (ge != scheduleElement) {
            Hyperlink tmp = new Hyperlink("Interposed entity election or revocation");
            tmp.setOnAction(event -> {
              try {
                parkSchedule();
                displayScheduleE((IEE0004)ge, false);
              } catch (Exception e) {
                handleError(e);
              }
            });
            linksPlaceholder.getChildren().add(tmp);
          } else {
            linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation"));
          }
        }
      }

      pairs.add(new Pair<String,String>("iee0004", "Interposed entity election or revocation"));
    }

    if (taxReturnType.equals("trt0007_2019") ||
        taxReturnType.equals("trt0007") ||
        taxReturnType.equals("trt0008") ||
        taxReturnType.equals("smsf0008") ||
        taxReturnType.equals("smsf0009") ||
        taxReturnType.equals("smsf0010")) {
      // FTER0002 covers the older trust and SMSF years and FTER0003 the later ones; the lists do
      // not overlap. As with the interposed entity elections, the add option is offered even when
      // instances exist.
      for (int ii = 0; ii < taxReturn.getFTER0002Count(); ii++) {
        ZalrotroElement ge = taxReturn.getFTER0002(ii);
        if (ge != null) {
          if (ge != scheduleElement) {
            Hyperlink tmp = new Hyperlink("Family trust election (pre 2021)");
            tmp.setOnAction(event -> {
              try {
                parkSchedule();
                displayScheduleE((FTER0002)ge, false);
              } catch (Exception e) {
                handleError(e);
              }
            });
            linksPlaceholder.getChildren().add(tmp);
          } else {
            linksPlaceholder.getChildren().add(new Label("Family trust election (pre 2021)"));
          }
        }
      }

      pairs.add(new Pair<String,String>("fter0002", "Family trust election (pre 2021)"));
    }

    if (taxReturnType.equals("trt0009") ||
        taxReturnType.equals("trt0010") ||
        taxReturnType.equals("trt0011") ||
        taxReturnType.equals("trt0012") ||
        taxReturnType.equals("smsf0011") ||
        taxReturnType.equals("smsf0011_2022") ||
        taxReturnType.equals("smsf0012") ||
        taxReturnType.equals("smsf0013")) {
      for (int ii = 0; ii < taxReturn.getFTER0003Count(); ii++) {
        ZalrotroElement ge = taxReturn.getFTER0003(ii);
        if (ge != null) {
          if (ge != scheduleElement) {
            Hyperlink tmp = new Hyperlink("Family trust election");
            tmp.setOnAction(event -> {
              try {
                parkSchedule();
                displayScheduleE((FTER0003)ge, false);
              } catch (Exception e) {
                handleError(e);
              }
            });
            linksPlaceholder.getChildren().add(tmp);
          } else {
            linksPlaceholder.getChildren().add(new Label("Family trust election"));
          }
        }
      }

      pairs.add(new Pair<String,String>("fter0003", "Family trust election"));
    }

    if (taxReturnType.equals("ctr0010") ||
        taxReturnType.equals("ctr0011") ||
        taxReturnType.equals("ctr0012") ||
        taxReturnType.equals("ctr0013") ||
        taxReturnType.equals("ctr0014") ||
        taxReturnType.equals("ctr0015")) {
      // ctr0009 is not in this list, so a ctr0009 return never shows or offers this schedule.
      ZalrotroElement ge = taxReturn.getRPTTAXPOS0001();
      if (ge != null) {
        if (ge != scheduleElement) {
          Hyperlink tmp = new Hyperlink("Reportable tax position schedule");
          tmp.setOnAction(event -> {
            try {
              parkSchedule();
              displayScheduleE((RPTTAXPOS0001)ge);
            } catch (Exception e) {
              handleError(e);
            }
          });
          linksPlaceholder.getChildren().add(tmp);
        } else {
          linksPlaceholder.getChildren().add(new Label("Reportable tax position schedule"));
        }
      } else {
        pairs.add(new Pair<String,String>("rpttaxpos0001", "Reportable tax position schedule"));
      }
    }

    // Built last so it follows every link and label in the flow pane and its list holds every
    // option collected above.
    ZalrotroLabelBlankNoYesCombo addScheduleButton = new ZalrotroLabelBlankNoYesCombo();
    // The combo gets its own observable list built from pairs, so later changes to pairs do not
    // reach it.
    ObservableList<Pair<String,String>> ol =
            FXCollections.observableArrayList(pairs);
    addScheduleButton.setItems(ol);
    // A cleared selection passes null to displaySchedule. Any other selection passes the pair's
    // key, so choosing the prompt entry passes the prompt's own key.
    addScheduleButton.setSingleComboChangeListener((ov, t, t1) -> {
              if (t1 == null) {
                displaySchedule(null);
              } else {
                displaySchedule(t1.getKey());
              }
            });
    // The listener is attached before this initial value is set, so any change event the setter
    // raises already reaches displaySchedule.
    addScheduleButton.setZalrotroElementValue("");
    addScheduleButton.setPrefWidth(200.0);
    // Setting the minimum width equal to the preferred width keeps the flow pane from shrinking
    // the combo below 200.
    addScheduleButton.setMinWidth(200.0);
    addScheduleButton.setTextWidth(100);
    linksPlaceholder.getChildren().add(addScheduleButton);
  }

}
