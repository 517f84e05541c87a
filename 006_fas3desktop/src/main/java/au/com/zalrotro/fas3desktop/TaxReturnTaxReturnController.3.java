package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.CTR0014;
import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.trn.CTR0016;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.IITR0010;
import au.com.zalrotro.trn.IITR0011;
import au.com.zalrotro.trn.IITR0012;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.INCDTLS0004;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.trn.INCDTLS0006;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.PTR0011;
import au.com.zalrotro.trn.PTR0012;
import au.com.zalrotro.trn.PTR0013;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.trn.SMSF0012;
import au.com.zalrotro.trn.SMSF0013;
import au.com.zalrotro.trn.SMSF0014;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TRT0011;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TRT0013;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import java.util.ArrayList;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.layout.FlowPane;
import javafx.util.Pair;

/**
 * Builds the Links tab for a form tied to a TaxReturn. setUpLinks reads taxReturnType, taxReturn
 * and scheduleElement, so all three should be set before it runs. The tab shows the return and
 * each attached schedule as a hyperlink, or as a Label for the one being edited, followed by a
 * combo that offers schedules not yet attached.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {

	// This stuff is to make it easier to set up links between tax return related formControllers.
	protected String taxReturnType;
	/**
	 * When null, setUpLinks clears the tab and returns, leaving neither links nor combo.
	 */
	protected TaxReturn taxReturn; // The main object.

	/**
	 * This is compared by identity against each return and schedule, and the matching one is shown
	 * as a Label instead of a hyperlink.
	 */
	protected ZalrotroElement scheduleElement; // The currently active schedule.

	// Links tab objects.
	@FXML protected FlowPane linksPlaceholder;

	// Sets up the links between the tax return and its associated schedules & continuation sheets.
	protected void setUpLinks() {
		// Can't rebuild the hyperlinks, so clear them out and then rebuild them as needed.
		linksPlaceholder.getChildren().clear();

		// Return if there's no tax return object to work with.
		if(taxReturn == null) return;

		// Return if there is no link class name available.
		if(taxReturnType == null || taxReturnType.isEmpty()) return;

		// Get the year for when necessary.
		String yearStr = taxReturn.getYear();

		// This list holds pairs for a combo box... the left side is the class name, and the right side is the UI label.
		ArrayList<Pair<String,String>> pairs = new ArrayList<Pair<String,String>>();
		// From here on, taxReturn and taxReturnType are both set. The early returns above leave
		// the tab empty, without even the combo. This first pair has an empty class name, so it
		// acts as the "Add schedule:" prompt and is always the combo's first item.
		Pair<String,String> pair = new Pair<String,String>("","Add schedule:");
		pairs.add(pair);

		// - - - - - - - -
		// Add tax returns.
		// - - - - - - - -

		// Add links to associated tax returns, or label if it is the current one.
		if(taxReturnType.equals("ctr0009")) {
			// For a recognised return type, the return's own entry is always the first child,
			// ahead of every schedule.
			CTR0009 ctr = taxReturn.getCTR0009();
			// This is an identity test, not equals, so only the very object being edited shows as
			// a plain Label. A missing return also gets a Label because a hyperlink would have
			// nothing to open. So every recognised return type still shows its own entry, and it
			// comes first.
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2018");
				tmp.setOnAction((event) -> _lambda$setUpLinks$16(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0010")) {
			CTR0010 ctr = taxReturn.getCTR0010();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2019");
				tmp.setOnAction((event) -> _lambda$setUpLinks$17(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0011")) {
			CTR0011 ctr = taxReturn.getCTR0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2020");
				tmp.setOnAction((event) -> _lambda$setUpLinks$18(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0012")) {
			CTR0012 ctr = taxReturn.getCTR0012();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2021");
				tmp.setOnAction((event) -> _lambda$setUpLinks$19(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0013")) {
			CTR0013 ctr = taxReturn.getCTR0013();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2022");
				tmp.setOnAction((event) -> _lambda$setUpLinks$20(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0014")) {
			CTR0014 ctr = taxReturn.getCTR0014();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2023");
				tmp.setOnAction((event) -> _lambda$setUpLinks$21(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0015")) {
			CTR0015 ctr = taxReturn.getCTR0015();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2024");
				tmp.setOnAction((event) -> _lambda$setUpLinks$22(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ctr0016")) {
			CTR0016 ctr = taxReturn.getCTR0016();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2025");
				tmp.setOnAction((event) -> _lambda$setUpLinks$23(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0005")) {
			IITR0005 ctr = taxReturn.getIITR0005();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2018");
				tmp.setOnAction((event) -> _lambda$setUpLinks$24(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0006")) {
			IITR0006 ctr = taxReturn.getIITR0006();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2019");
				tmp.setOnAction((event) -> _lambda$setUpLinks$25(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0007")) {
			IITR0007 ctr = taxReturn.getIITR0007();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2020");
				tmp.setOnAction((event) -> _lambda$setUpLinks$26(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0008")) {
			IITR0008 ctr = taxReturn.getIITR0008();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2021");
				tmp.setOnAction((event) -> _lambda$setUpLinks$27(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0009")) {
			IITR0009 ctr = taxReturn.getIITR0009();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2022");
				tmp.setOnAction((event) -> _lambda$setUpLinks$28(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0010")) {
			IITR0010 ctr = taxReturn.getIITR0010();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2023");
				tmp.setOnAction((event) -> _lambda$setUpLinks$29(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0011")) {
			IITR0011 ctr = taxReturn.getIITR0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2024");
				tmp.setOnAction((event) -> _lambda$setUpLinks$30(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("iitr0012")) {
			IITR0012 ctr = taxReturn.getIITR0012();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2025");
				tmp.setOnAction((event) -> _lambda$setUpLinks$31(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0007_2019") || (taxReturnType.equals("ptr0007") && yearStr != null && yearStr.equals("2019")) ) {
			// This branch must stay ahead of the plain "ptr0007" branch below. "ptr0007" with year
			// "2019" matches here and is labelled 2019. "ptr0007" with a null or other year falls
			// through and is labelled 2018. "ptr0007_2019" matches here whatever the year.
			PTR0007 ctr = taxReturn.getPTR0007();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2019");
				tmp.setOnAction((event) -> _lambda$setUpLinks$32(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0007")) {
			// Reached only for "ptr0007" when the year is null or not "2019". Both partnership
			// branches read the same getPTR0007 object; they differ only in label and handler.
			PTR0007 ctr = taxReturn.getPTR0007();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2018");
				tmp.setOnAction((event) -> _lambda$setUpLinks$33(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0008")) {
			PTR0008 ctr = taxReturn.getPTR0008();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2020");
				tmp.setOnAction((event) -> _lambda$setUpLinks$34(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0009")) {
			PTR0009 ctr = taxReturn.getPTR0009();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2021");
				tmp.setOnAction((event) -> _lambda$setUpLinks$35(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0010")) {
			PTR0010 ctr = taxReturn.getPTR0010();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2022");
				tmp.setOnAction((event) -> _lambda$setUpLinks$36(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0011")) {
			PTR0011 ctr = taxReturn.getPTR0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2023");
				tmp.setOnAction((event) -> _lambda$setUpLinks$37(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0012")) {
			PTR0012 ctr = taxReturn.getPTR0012();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2024");
				tmp.setOnAction((event) -> _lambda$setUpLinks$38(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("ptr0013")) {
			PTR0013 ctr = taxReturn.getPTR0013();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2025");
				tmp.setOnAction((event) -> _lambda$setUpLinks$39(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0007_2019") || (taxReturnType.equals("trt0007") && yearStr != null && yearStr.equals("2019")) ) {
			// Like the partnership pair above, this branch must come before the plain "trt0007"
			// one. "trt0007" with year "2019" is labelled 2019, and "trt0007_2019" always is.
			TRT0007 ctr = taxReturn.getTRT0007();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2019");
				tmp.setOnAction((event) -> _lambda$setUpLinks$40(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0007")) {
			// Reached only for "trt0007" when the year is null or not "2019". It reads the same
			// getTRT0007 object as the 2019 branch but is labelled 2018.
			TRT0007 ctr = taxReturn.getTRT0007();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2018");
				tmp.setOnAction((event) -> _lambda$setUpLinks$41(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0008")) {
			TRT0008 ctr = taxReturn.getTRT0008();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2020");
				tmp.setOnAction((event) -> _lambda$setUpLinks$42(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0009")) {
			TRT0009 ctr = taxReturn.getTRT0009();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2021");
				tmp.setOnAction((event) -> _lambda$setUpLinks$43(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0010")) {
			TRT0010 ctr = taxReturn.getTRT0010();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2022");
				tmp.setOnAction((event) -> _lambda$setUpLinks$44(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0011")) {
			TRT0011 ctr = taxReturn.getTRT0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2023");
				tmp.setOnAction((event) -> _lambda$setUpLinks$45(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0012")) {
			TRT0012 ctr = taxReturn.getTRT0012();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2024");
				tmp.setOnAction((event) -> _lambda$setUpLinks$46(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("trt0013")) {
			TRT0013 ctr = taxReturn.getTRT0013();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2025");
				tmp.setOnAction((event) -> _lambda$setUpLinks$47(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0008")) {
			SMSF0008 ctr = taxReturn.getSMSF0008();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2018");
				tmp.setOnAction((event) -> _lambda$setUpLinks$48(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0009")) {
			SMSF0009 ctr = taxReturn.getSMSF0009();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2019");
				tmp.setOnAction((event) -> _lambda$setUpLinks$49(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0010")) {
			SMSF0010 ctr = taxReturn.getSMSF0010();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2020");
				tmp.setOnAction((event) -> _lambda$setUpLinks$50(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0011_2022") || (taxReturnType.equals("smsf0011") && yearStr != null && yearStr.equals("2022")) ) {
			// Must come before the plain "smsf0011" branch. Example: "smsf0011" with year "2022"
			// is labelled 2022 here, while with year "2021" or null it falls through and is
			// labelled 2021.
			SMSF0011 ctr = taxReturn.getSMSF0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2022");
				tmp.setOnAction((event) -> _lambda$setUpLinks$51(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0011")) {
			// Reached only for "smsf0011" when the year is null or not "2022". The object is the
			// same one from getSMSF0011 as in the 2022 branch.
			SMSF0011 ctr = taxReturn.getSMSF0011();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2021");
				tmp.setOnAction((event) -> _lambda$setUpLinks$52(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0012")) {
			SMSF0012 ctr = taxReturn.getSMSF0012();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2023");
				tmp.setOnAction((event) -> _lambda$setUpLinks$53(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0013")) {
			SMSF0013 ctr = taxReturn.getSMSF0013();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2024");
				tmp.setOnAction((event) -> _lambda$setUpLinks$54(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("smsf0014")) {
			SMSF0014 ctr = taxReturn.getSMSF0014();
			if(ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2025");
				tmp.setOnAction((event) -> _lambda$setUpLinks$55(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if(taxReturnType.equals("cgnft0002")) {
			// Do nothing at this time.
		} else if(taxReturnType.equals("dis0003")) {
			// Do nothing at this time.
		} else if(taxReturnType.equals("iee0003")) {
			// Do nothing at this time.
		} else if(taxReturnType.equals("iee0004")) {
			// Do nothing at this time.
		} else if(taxReturnType.equals("fter0002")) {
			// Do nothing at this time.
		} else if(taxReturnType.equals("fter0003")) {
			// Do nothing at this time.
		}


		// - - - - - - - - - -
		// Add income schedules.
		// - - - - - - - - - -

		if(taxReturnType.equals("iitr0007")) {
			// The income schedule version follows the individual return year. iitr0005 and
			// iitr0006 are offered none.
			INCDTLS0001 ctr = taxReturn.getINCDTLS0001();
			if(ctr != null) {
				// Unlike the return entry, a missing schedule gets no Label; it is offered in the
				// combo instead. A single-instance schedule therefore appears either as a link or
				// label, or as a combo entry, never both. Once added, it leaves the combo on the
				// next rebuild.
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule (2020 and prior)"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule (2020 and prior)");
					tmp.setOnAction((event) -> _lambda$setUpLinks$56(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0001","Income schedule (2020 and prior)");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0008")) {
			INCDTLS0002 ctr = taxReturn.getINCDTLS0002();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$57(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0002","Income schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0009")) {
			INCDTLS0003 ctr = taxReturn.getINCDTLS0003();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$58(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0003","Income schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0010")) {
			INCDTLS0004 ctr = taxReturn.getINCDTLS0004();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$59(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0004","Income schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0011")) {
			INCDTLS0005 ctr = taxReturn.getINCDTLS0005();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$60(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0005","Income schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0012")) {
			INCDTLS0006 ctr = taxReturn.getINCDTLS0006();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$61(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("incdtls0006","Income schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - - -
		// Add deductions schedules.
		// - - - - - - - - - -

		if(taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007")) {
			// iitr0005 is in neither deductions list, so it is never offered ddctns0001.
			DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Deductions schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$62(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ddctns0001","Deductions schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009") || taxReturnType.equals("iitr0010") || taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012")) {
			// This reads the same getDDCTNS0001 as the block above but wires a different handler.
			// The two type lists do not overlap, so at most one of these blocks runs.
			DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Deductions schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$63(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ddctns0001","Deductions schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add rental property schedule.
		// - - - - - - - - -

		for(int ii=0;ii<taxReturn.getRS0002Count();ii++) {
			// This is final so each hyperlink's lambda captures its own RS0002 and hands it to the
			// handler. The loop runs for every return type, so existing rental schedules are
			// listed even for types that are not offered rs0002 below.
			final RS0002 ctr = taxReturn.getRS0002(ii);
			if(ctr != null) {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Rental property schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Rental property schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$64(ctr, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		if(taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") ||
				taxReturnType.equals("trt0008") ||taxReturnType.equals("trt0009") ||taxReturnType.equals("trt0010") ||taxReturnType.equals("trt0011") ||
				taxReturnType.equals("trt0012") ||taxReturnType.equals("trt0013") ||
				taxReturnType.equals("ptr0007_2019") ||taxReturnType.equals("ptr0007") ||taxReturnType.equals("ptr0008") ||taxReturnType.equals("ptr0009") ||
				taxReturnType.equals("ptr0010") ||taxReturnType.equals("ptr0011") ||taxReturnType.equals("ptr0012") ||taxReturnType.equals("ptr0013")) {
			// This is offered whether or not RS0002 entries already exist, so more than one rental
			// schedule can be added. Single-instance schedules, by contrast, drop out of the combo
			// once present.
			pair = new Pair<String,String>("rs0002","Rental property schedule");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add multi-rental property schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("iitr0007") || taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009") || taxReturnType.equals("iitr0010") ||
				taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012")) {
			// Multi-rental is offered to iitr0007 onward. Those types are absent from the rs0002
			// offer list, so they add rental data through this schedule instead.
			RNTLPRPTY0001 ctr = taxReturn.getRNTLPRPTY0001();
			if(ctr != null) {
				if(ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Multi-rental property schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Multi-rental property schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$65(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rntlprpty0001","Multi-rental property schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add capital gains tax schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007") || taxReturnType.equals("iitr0008") ||
				taxReturnType.equals("iitr0009") || taxReturnType.equals("iitr0010") || taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012") ||
				taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") ||taxReturnType.equals("trt0008") || taxReturnType.equals("trt0009") ||taxReturnType.equals("trt0010") ||taxReturnType.equals("trt0011") ||
				taxReturnType.equals("trt0012") ||taxReturnType.equals("trt0013") ||
				taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") ||taxReturnType.equals("smsf0010") ||taxReturnType.equals("smsf0011") ||
				taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") ||taxReturnType.equals("smsf0013") ||taxReturnType.equals("smsf0014") ||
				taxReturnType.equals("ctr0009") ||taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// CGTS0006 is offered to individual, trust, SMSF and company types, but not
			// partnership types.
			ZalrotroElement ge = taxReturn.getCGTS0006();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Capital gains tax schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Capital gains tax schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$66(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("cgts0006","Capital gains tax schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add trust income schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("smsf0013") || taxReturnType.equals("smsf0014") ||
				taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") ||
				taxReturnType.equals("ptr0012") || taxReturnType.equals("ptr0013")) {
			// The trust income schedule is offered only for the last two company, SMSF, trust and
			// partnership types.
			ZalrotroElement ge = taxReturn.getDISTBENTRT0001();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Trust income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Trust income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$67(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("distbentrt0001","Trust income schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add dividends and interest deductions schedule.
		// - - - - - - - - -

		for(int ii=0;ii<taxReturn.getDIDS0002Count();ii++) {
			// As with the rental schedules, every existing DIDS0002 is listed whatever the return
			// type. Each link captures its own element.
			final ZalrotroElement ge = taxReturn.getDIDS0002(ii);
			if(ge != null) {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Dividends and interest deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Dividends and interest deductions schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$68(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		if(taxReturnType.equals("iitr0005")) {
			// Only iitr0005 can add this schedule. Any that already exist are still linked by the
			// loop above for other types.
			pair = new Pair<String,String>("dids0002","Dividends and interest deductions schedule");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add non-resident foreign income schedule.
		// - - - - - - - - -

		for(int ii=0;ii<taxReturn.getNRFI0002Count();ii++) {
			// Every existing NRFI0002 is listed regardless of type, each link carrying its own
			// element.
			final ZalrotroElement ge = taxReturn.getNRFI0002(ii);
			if(ge != null) {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$69(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		if(taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007")
				 || taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009")) {
			// nrfi0002 is offered to iitr0005 through iitr0009. iitr0010 is offered nrfi0002_2023
			// and iitr0011/iitr0012 nrfi0004, so an individual return is offered at most one
			// variant. All three variants share the same label.
			pair = new Pair<String,String>("nrfi0002","Non-resident foreign income schedule");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add non-resident foreign income 2023 schedule.
		// - - - - - - - - -

		for(int ii=0;ii<taxReturn.getNRFI0002_2023Count();ii++) {
			// Existing NRFI0002_2023 elements are listed for any type, just like the NRFI0002
			// loop.
			final ZalrotroElement ge = taxReturn.getNRFI0002_2023(ii);
			if(ge != null) {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$70(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		if(taxReturnType.equals("iitr0010")) {
			pair = new Pair<String,String>("nrfi0002_2023","Non-resident foreign income schedule");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add non-resident foreign income schedule (nrfi0004).
		// - - - - - - - - -

		for(int ii=0;ii<taxReturn.getNRFI0004Count();ii++) {
			// Existing NRFI0004 elements are listed for any type, just like the NRFI0002 loop.
			final ZalrotroElement ge = taxReturn.getNRFI0004(ii);
			if(ge != null) {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$71(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		if(taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012")) {
			pair = new Pair<String,String>("nrfi0004","Non-resident foreign income schedule");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add PAYG payment summary schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") ||
				taxReturnType.equals("trt0008") ||taxReturnType.equals("trt0009") ||taxReturnType.equals("trt0010") ||taxReturnType.equals("trt0011") ||
				taxReturnType.equals("trt0012") ||taxReturnType.equals("trt0013") ||
				taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") ||taxReturnType.equals("smsf0010") ||taxReturnType.equals("smsf0011") ||
				taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") ||taxReturnType.equals("smsf0013") ||taxReturnType.equals("smsf0014") ||
				taxReturnType.equals("ctr0009") ||taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016") ||
				taxReturnType.equals("ptr0007_2019") ||taxReturnType.equals("ptr0007") ||taxReturnType.equals("ptr0008") ||taxReturnType.equals("ptr0009") ||
				taxReturnType.equals("ptr0010") ||taxReturnType.equals("ptr0011") ||taxReturnType.equals("ptr0012") ||taxReturnType.equals("ptr0013") ) {
			// PSS0002 covers every listed type except iitr0007 onward.
			ZalrotroElement ge = taxReturn.getPSS0002();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("PAYG payment summary schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("PAYG payment summary schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$72(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("pss0002","PAYG payment summary schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add work related expenses schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006")) {
			// The work related expenses schedule is offered only to iitr0005 and iitr0006.
			ZalrotroElement ge = taxReturn.getWRE0003();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Work related expenses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Work related expenses schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$73(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("wre0003","Work related expenses schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add international dealings schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("ptr0007") || taxReturnType.equals("trt0007") || taxReturnType.equals("ctr0009")) {
			ZalrotroElement ge = taxReturn.getIDS0006();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$74(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0006","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("ctr0010")) {
			// These ifs are not chained with else, but their type lists do not overlap, so at most
			// one international dealings schedule is handled. The choice goes by type string
			// alone: "ptr0007" takes IDS0006 even when the year is "2019", and only "ptr0007_2019"
			// reaches IDS0007.
			ZalrotroElement ge = taxReturn.getIDS0007();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$75(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0007","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0008") || taxReturnType.equals("trt0008") || taxReturnType.equals("ctr0011")) {
			ZalrotroElement ge = taxReturn.getIDS0008();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$76(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0008","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0009") || taxReturnType.equals("trt0009") || taxReturnType.equals("ctr0012")) {
			ZalrotroElement ge = taxReturn.getIDS0009();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$77(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0009","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0010") || taxReturnType.equals("ptr0011") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")) {
			// IDS0010 spans two types per entity: ptr0010/ptr0011, trt0010/trt0011 and
			// ctr0013/ctr0014.
			ZalrotroElement ge = taxReturn.getIDS0010();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$78(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0010","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0012") || taxReturnType.equals("trt0012") || taxReturnType.equals("ctr0015")) {
			ZalrotroElement ge = taxReturn.getIDS0011();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$79(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0011","International dealings schedule");
				pairs.add(pair);
			}
		} if(taxReturnType.equals("ptr0013") || taxReturnType.equals("trt0013") || taxReturnType.equals("ctr0016")) {
			ZalrotroElement ge = taxReturn.getIDS0012();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$80(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ids0012","International dealings schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add loss carry back change in choice schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0013")) {
			// The loss carry back schedule version follows the company year: ctr0013 uses LSSC0002
			// and ctr0014 uses LSSC0003. No other type is offered one.
			ZalrotroElement ge = taxReturn.getLSSC0002();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$81(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("lssc0002","Loss carry back change in choice schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("ctr0014")) {
			ZalrotroElement ge = taxReturn.getLSSC0003();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$82(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("lssc0003","Loss carry back change in choice schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add consolidated groups losses schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// The consolidated groups losses schedule is offered to every company type and no
			// other.
			ZalrotroElement ge = taxReturn.getCGLS0006();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Consolidated groups losses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Consolidated groups losses schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$83(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("cgls0006","Consolidated groups losses schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add dividend and interest schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// The dividend and interest schedule is offered to every company type and no other.
			ZalrotroElement ge = taxReturn.getDIS0003();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Dividend and interest schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Dividend and interest schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$84(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("dis0003","Dividend and interest schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add losses schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0008") || taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") ||
				taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") ||taxReturnType.equals("smsf0010") || taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") || taxReturnType.equals("smsf0013") || taxReturnType.equals("smsf0014") ||
				taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// The losses schedule covers trust, SMSF and company types, but not partnership or
			// individual types.
			ZalrotroElement ge = taxReturn.getLS0006();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Losses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Losses schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$85(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("ls0006","Losses schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add research and development tax incentive schedules.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0009") ||taxReturnType.equals("ctr0010")) {
			// The R&D schedule version follows the company year: ctr0009–0010 use RDTIS0003,
			// ctr0011–0012 RDTIS0004, ctr0013 RDTIS0005, and ctr0014–0016 RDTIS0006. The lists do
			// not overlap.
			ZalrotroElement ge = taxReturn.getRDTIS0003();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$86(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rdtis0003","Research and development tax incentive schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012")) {
			ZalrotroElement ge = taxReturn.getRDTIS0004();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$87(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rdtis0004","Research and development tax incentive schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("ctr0013") ) {
			ZalrotroElement ge = taxReturn.getRDTIS0005();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$88(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rdtis0005","Research and development tax incentive schedule");
				pairs.add(pair);
			}
		}
		if(taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			ZalrotroElement ge = taxReturn.getRDTIS0006();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$89(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rdtis0006","Research and development tax incentive schedule");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add consolidated group notifications.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// The consolidated group notification is offered to every company type.
			ZalrotroElement ge = taxReturn.getCGNFT0002();
			if(ge != null) {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Consolidated group notification"));
				} else {
					Hyperlink tmp = new Hyperlink("Consolidated group notification");
					tmp.setOnAction((event) -> _lambda$setUpLinks$90(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("cgnft0002","Consolidated group notification");
				pairs.add(pair);
			}
		}

		// - - - - - - - - -
		// Add interposed entity election or revocation.
		// - - - - - - - - -

		if(taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008") ||
				taxReturnType.equals("smsf0009") ||taxReturnType.equals("smsf0010") ||
				taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||
				taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("ptr0007") || taxReturnType.equals("ptr0008") ) {
			// Unlike the rental loop, existing IEE0003 elements are only listed when the type is
			// in this set.
			for(int ii=0;ii<taxReturn.getIEE0003Count();ii++) {
				ZalrotroElement ge = taxReturn.getIEE0003(ii);
				if(ge != null) {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation (pre 2021)"));
					} else {
						Hyperlink tmp = new Hyperlink("Interposed entity election or revocation (pre 2021)");
						tmp.setOnAction((event) -> _lambda$setUpLinks$91(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			// This is added after the loop without checking the count, so a further election can
			// always be added for these types.
			pair = new Pair<String,String>("iee0003","Interposed entity election or revocation (pre 2021)");
			pairs.add(pair);
		}
		// This type set does not overlap the IEE0003 set above, so a return is offered only one of
		// the two election variants.
		if(taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") ||
				taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") ||taxReturnType.equals("smsf0013") ||taxReturnType.equals("smsf0014") ||
				taxReturnType.equals("ctr0012") ||taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016") ||
				taxReturnType.equals("ptr0009") ||taxReturnType.equals("ptr0010") ||taxReturnType.equals("ptr0011") ||taxReturnType.equals("ptr0012") ||taxReturnType.equals("ptr0013") ) {
			// Existing IEE0004 elements are listed only for the types in this set.
			for(int ii=0;ii<taxReturn.getIEE0004Count();ii++) {
				ZalrotroElement ge = taxReturn.getIEE0004(ii);
				if(ge != null) {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation"));
					} else {
						Hyperlink tmp = new Hyperlink("Interposed entity election or revocation");
						tmp.setOnAction((event) -> _lambda$setUpLinks$92(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pair = new Pair<String,String>("iee0004","Interposed entity election or revocation");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add family trust election.
		// - - - - - - - - -

		if(taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008") ||
				taxReturnType.equals("smsf0009") ||taxReturnType.equals("smsf0010") ) {
			// Existing FTER0002 elements are listed only for these earlier trust and SMSF types.
			for(int ii=0;ii<taxReturn.getFTER0002Count();ii++) {
				ZalrotroElement ge = taxReturn.getFTER0002(ii);
				if(ge != null) {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Family trust election (pre 2021)"));
					} else {
						Hyperlink tmp = new Hyperlink("Family trust election (pre 2021)");
						tmp.setOnAction((event) -> _lambda$setUpLinks$93(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			// This is offered regardless of how many FTER0002 already exist.
			pair = new Pair<String,String>("fter0002","Family trust election (pre 2021)");
			pairs.add(pair);
		}
		// This set does not overlap the FTER0002 set above, so at most one family trust election
		// variant is offered.
		if(taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") ||
				taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") ||taxReturnType.equals("smsf0013") ||taxReturnType.equals("smsf0014") ) {
			for(int ii=0;ii<taxReturn.getFTER0003Count();ii++) {
				ZalrotroElement ge = taxReturn.getFTER0003(ii);
				if(ge != null) {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Family trust election"));
					} else {
						Hyperlink tmp = new Hyperlink("Family trust election");
						tmp.setOnAction((event) -> _lambda$setUpLinks$94(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			// This is offered regardless of how many FTER0003 already exist.
			pair = new Pair<String,String>("fter0003","Family trust election");
			pairs.add(pair);
		}

		// - - - - - - - - -
		// Add reportable tax position schedule.
		// - - - - - - - - -

		if(taxReturnType.equals("ctr0010") ||taxReturnType.equals("ctr0011") ||taxReturnType.equals("ctr0012") ||
				taxReturnType.equals("ctr0013") ||taxReturnType.equals("ctr0014") ||taxReturnType.equals("ctr0015") ||taxReturnType.equals("ctr0016")) {
			// The reportable tax position schedule starts at ctr0010, so ctr0009 is never offered
			// it.
			ZalrotroElement ge = taxReturn.getRPTTAXPOS0001();
			if(ge != null) {
				if(ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Reportable tax position schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Reportable tax position schedule");
					tmp.setOnAction((event) -> _lambda$setUpLinks$95(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			} else {
				pair = new Pair<String,String>("rpttaxpos0001","Reportable tax position schedule");
				pairs.add(pair);
			}
		}

		// Now it's time to turn the pairs (link classes and labels) into a combo box.
		ZalrotroLabelBlankNoYesCombo cb = new ZalrotroLabelBlankNoYesCombo();
		// FXCollections copies the pairs into a new observable list. The combo's item order is the
		// order the pairs were added above, with the prompt first.
		ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(pairs);
		cb.setItems(ol);
		// Selecting an entry adds the chosen schedule.
		cb.setSingleComboChangeListener((observable, oldValue, newValue) -> _lambda$setUpLinks$96(observable, (Pair) oldValue, (Pair) newValue));
		// Sets the combo to "", the same class name the "Add schedule:" prompt pair carries,
		// rather than to any schedule key.
		cb.setZalrotroElementValue("");
		// Preferred and minimum width are both 200, so the FlowPane cannot squeeze the combo
		// narrower when links fill the row.
		cb.setPrefWidth(200);
		cb.setMinWidth(200);
		cb.setTextWidth(100);
		// The combo is added last, so it always follows every link and label.
		linksPlaceholder.getChildren().add(cb);
	}


}
