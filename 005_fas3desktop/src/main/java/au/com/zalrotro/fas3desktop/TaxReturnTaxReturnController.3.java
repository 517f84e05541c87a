package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.CTR0014;
import au.com.zalrotro.trn.CTR0015;
import au.com.zalrotro.trn.CTR0016;
import au.com.zalrotro.trn.CTR0017;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.DDCTNS0002;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.IITR0010;
import au.com.zalrotro.trn.IITR0011;
import au.com.zalrotro.trn.IITR0012;
import au.com.zalrotro.trn.IITR0013;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.INCDTLS0004;
import au.com.zalrotro.trn.INCDTLS0005;
import au.com.zalrotro.trn.INCDTLS0006;
import au.com.zalrotro.trn.INCDTLS0007;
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
import au.com.zalrotro.trn.SMSF0015;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TRT0011;
import au.com.zalrotro.trn.TRT0012;
import au.com.zalrotro.trn.TRT0013;
import au.com.zalrotro.trn.TRT0014;
import au.com.zalrotro.trn.TaxReturn;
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
 * Form controller for a tax return that builds a navigation bar: one entry for the main return,
 * one for each attached schedule, and a combo box for adding schedules not yet present.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener {
	/**
	 * Lower-case return code such as "ctr0009" or "iitr0013", matched case-sensitively with
	 * equals. Some codes carry a year suffix such as "ptr0007_2019" to pick a variant that shares
	 * its data element with another year.
	 */
	protected String taxReturnType;
	protected TaxReturn taxReturn;
	/**
	 * The element currently open in this form. It is compared by reference, so only the exact
	 * instance held by taxReturn renders as plain text; an equal copy would still render as a
	 * link.
	 */
	protected ZalrotroElement scheduleElement;
	
	/**
	 * Injected by FXML loading, so it is null until the view is loaded; setUpLinks dereferences it
	 * before any other check and must not run earlier.
	 */
	@FXML
	protected FlowPane linksPlaceholder;

	/**
	 * Rebuilds the bar from scratch. The order of nodes is the order of the blocks below: the main
	 * return first, then each schedule in code order, with the add-schedule combo always last.
	 * Moving a block moves its entry on screen. Each single-instance schedule lands in exactly one
	 * place: a link or label when it is present, or an entry in the combo when it is absent.
	 */
	protected void setUpLinks() {
		// Clearing first makes repeated calls idempotent; without it every refresh would append a
		// second copy of the bar. It also runs before the guards, so a null return or missing type
		// leaves the bar empty.
		linksPlaceholder.getChildren().clear();

		// With no return loaded, nothing is shown, not even the add-schedule combo.
		if (taxReturn == null) {
			return;
		}

		// A null or empty type likewise yields an empty bar. Every comparison below calls
		// taxReturnType.equals, so this guard is also what keeps them from throwing.
		if (taxReturnType == null || taxReturnType.isEmpty()) {
			return;
		}
		
		// Used only to tell the 2019 variants of ptr0007, trt0007 and smsf0011 from their other
		// year. It may be null, and each use checks for that before comparing.
		String yearStr = taxReturn.getYear();

		// Collects the key and display text for each schedule that can still be added. The key is
		// the lower-case schedule code; the text is what the combo shows.
		ArrayList<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
		// Heading entry, always first, so the combo has a non-schedule item to rest on. Its key is
		// the same value passed to setZalrotroElementValue at the end.
		pairs.add(new Pair("", "Add schedule:"));

		// Main-return entry: exactly one branch matches a known code, and a code that matches none
		// adds no main entry. The label text carries the income year implied by the code.
		if (taxReturnType.equals("ctr0009")) {
			CTR0009 ctr = taxReturn.getCTR0009();
			// The entry is plain text, not a link, when the element is missing (there is nothing
			// to open) or when it is already the element on screen (there is nowhere to go). The
			// same two-way test repeats in every branch below.
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2018");
				tmp.setOnAction(event -> _lambda$setUpLinks$16(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0010")) {
			CTR0010 ctr = taxReturn.getCTR0010();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2019");
				tmp.setOnAction(event -> _lambda$setUpLinks$17(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0011")) {
			CTR0011 ctr = taxReturn.getCTR0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2020");
				tmp.setOnAction(event -> _lambda$setUpLinks$18(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0012")) {
			CTR0012 ctr = taxReturn.getCTR0012();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2021");
				tmp.setOnAction(event -> _lambda$setUpLinks$19(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0013")) {
			CTR0013 ctr = taxReturn.getCTR0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2022");
				tmp.setOnAction(event -> _lambda$setUpLinks$20(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0014")) {
			CTR0014 ctr = taxReturn.getCTR0014();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2023");
				tmp.setOnAction(event -> _lambda$setUpLinks$21(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0015")) {
			CTR0015 ctr = taxReturn.getCTR0015();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2024");
				tmp.setOnAction(event -> _lambda$setUpLinks$22(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0016")) {
			CTR0016 ctr = taxReturn.getCTR0016();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2025");
				tmp.setOnAction(event -> _lambda$setUpLinks$23(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ctr0017")) {
			CTR0017 ctr = taxReturn.getCTR0017();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Company tax return 2026"));
			} else {
				Hyperlink tmp = new Hyperlink("Company tax return 2026");
				tmp.setOnAction(event -> _lambda$setUpLinks$24(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0005")) {
			IITR0005 ctr = taxReturn.getIITR0005();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2018");
				tmp.setOnAction(event -> _lambda$setUpLinks$25(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0006")) {
			IITR0006 ctr = taxReturn.getIITR0006();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2019");
				tmp.setOnAction(event -> _lambda$setUpLinks$26(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0007")) {
			IITR0007 ctr = taxReturn.getIITR0007();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2020");
				tmp.setOnAction(event -> _lambda$setUpLinks$27(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0008")) {
			IITR0008 ctr = taxReturn.getIITR0008();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2021");
				tmp.setOnAction(event -> _lambda$setUpLinks$28(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0009")) {
			IITR0009 ctr = taxReturn.getIITR0009();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2022");
				tmp.setOnAction(event -> _lambda$setUpLinks$29(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0010")) {
			IITR0010 ctr = taxReturn.getIITR0010();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2023");
				tmp.setOnAction(event -> _lambda$setUpLinks$30(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0011")) {
			IITR0011 ctr = taxReturn.getIITR0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2024");
				tmp.setOnAction(event -> _lambda$setUpLinks$31(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0012")) {
			IITR0012 ctr = taxReturn.getIITR0012();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2025");
				tmp.setOnAction(event -> _lambda$setUpLinks$32(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("iitr0013")) {
			IITR0013 ctr = taxReturn.getIITR0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Individual tax return 2026"));
			} else {
				Hyperlink tmp = new Hyperlink("Individual tax return 2026");
				tmp.setOnAction(event -> _lambda$setUpLinks$33(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0007_2019") || (taxReturnType.equals("ptr0007")&&yearStr!=null&&yearStr.equals("2019"))) {
			PTR0007 ctr = taxReturn.getPTR0007();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2019");
				tmp.setOnAction(event -> _lambda$setUpLinks$34(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0007")) {
			PTR0007 ctr = taxReturn.getPTR0007();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2018");
				tmp.setOnAction(event -> _lambda$setUpLinks$35(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0008")) {
			PTR0008 ctr = taxReturn.getPTR0008();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2020");
				tmp.setOnAction(event -> _lambda$setUpLinks$36(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0009")) {
			PTR0009 ctr = taxReturn.getPTR0009();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2021");
				tmp.setOnAction(event -> _lambda$setUpLinks$37(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0010")) {
			PTR0010 ctr = taxReturn.getPTR0010();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2022");
				tmp.setOnAction(event -> _lambda$setUpLinks$38(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0011")) {
			PTR0011 ctr = taxReturn.getPTR0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2023");
				tmp.setOnAction(event -> _lambda$setUpLinks$39(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0012")) {
			PTR0012 ctr = taxReturn.getPTR0012();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2024");
				tmp.setOnAction(event -> _lambda$setUpLinks$40(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0013")) {
			PTR0013 ctr = taxReturn.getPTR0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2025");
				tmp.setOnAction(event -> _lambda$setUpLinks$41(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("ptr0013_2026")) {
			PTR0013 ctr = taxReturn.getPTR0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Partnership tax return 2026"));
			} else {
				Hyperlink tmp = new Hyperlink("Partnership tax return 2026");
				tmp.setOnAction(event -> _lambda$setUpLinks$42(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		
		} else if (taxReturnType.equals("trt0007_2019") || (taxReturnType.equals("trt0007")&&yearStr!=null&&yearStr.equals("2019"))) {
			TRT0007 ctr = taxReturn.getTRT0007();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2019");
				tmp.setOnAction(event -> _lambda$setUpLinks$43(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0007")) {
			TRT0007 ctr = taxReturn.getTRT0007();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2018");
				tmp.setOnAction(event -> _lambda$setUpLinks$44(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0008")) {
			TRT0008 ctr = taxReturn.getTRT0008();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2020");
				tmp.setOnAction(event -> _lambda$setUpLinks$45(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0009")) {
			TRT0009 ctr = taxReturn.getTRT0009();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2021");
				tmp.setOnAction(event -> _lambda$setUpLinks$46(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0010")) {
			TRT0010 ctr = taxReturn.getTRT0010();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2022");
				tmp.setOnAction(event -> _lambda$setUpLinks$47(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0011")) {
			TRT0011 ctr = taxReturn.getTRT0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2023");
				tmp.setOnAction(event -> _lambda$setUpLinks$48(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0012")) {
			TRT0012 ctr = taxReturn.getTRT0012();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2024");
				tmp.setOnAction(event -> _lambda$setUpLinks$49(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0013")) {
			TRT0013 ctr = taxReturn.getTRT0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2025");
				tmp.setOnAction(event -> _lambda$setUpLinks$50(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("trt0014")) {
			TRT0014 ctr = taxReturn.getTRT0014();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Trust tax return 2026"));
			} else {
				Hyperlink tmp = new Hyperlink("Trust tax return 2026");
				tmp.setOnAction(event -> _lambda$setUpLinks$51(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0008")) {
			SMSF0008 ctr = taxReturn.getSMSF0008();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2018"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2018");
				tmp.setOnAction(event -> _lambda$setUpLinks$52(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0009")) {
			SMSF0009 ctr = taxReturn.getSMSF0009();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2019"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2019");
				tmp.setOnAction(event -> _lambda$setUpLinks$53(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0010")) {
			SMSF0010 ctr = taxReturn.getSMSF0010();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2020"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2020");
				tmp.setOnAction(event -> _lambda$setUpLinks$54(event));
				linksPlaceholder.getChildren().add(tmp);
			}
			
		} else if (taxReturnType.equals("smsf0011_2022") || (taxReturnType.equals("smsf0011")&&yearStr!=null&&yearStr.equals("2022"))) {
			SMSF0011 ctr = taxReturn.getSMSF0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2022"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2022");
				tmp.setOnAction(event -> _lambda$setUpLinks$55(event));
				linksPlaceholder.getChildren().add(tmp);
			}
			
		} else if (taxReturnType.equals("smsf0011")) {
			SMSF0011 ctr = taxReturn.getSMSF0011();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2021"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2021");
				tmp.setOnAction(event -> _lambda$setUpLinks$56(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0012")) {
			SMSF0012 ctr = taxReturn.getSMSF0012();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2023"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2023");
				tmp.setOnAction(event -> _lambda$setUpLinks$57(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0013")) {
			SMSF0013 ctr = taxReturn.getSMSF0013();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2024"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2024");
				tmp.setOnAction(event -> _lambda$setUpLinks$58(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0014")) {
			SMSF0014 ctr = taxReturn.getSMSF0014();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2025"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2025");
				tmp.setOnAction(event -> _lambda$setUpLinks$59(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("smsf0015")) {
			SMSF0015 ctr = taxReturn.getSMSF0015();
			if (ctr == null || ctr == scheduleElement) {
				linksPlaceholder.getChildren().add(new Label("Self-managed superannuation fund annual return 2026"));
			} else {
				Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2026");
				tmp.setOnAction(event -> _lambda$setUpLinks$60(event));
				linksPlaceholder.getChildren().add(tmp);
			}
		} else if (taxReturnType.equals("cgnft0002")) {
			
		} else if (taxReturnType.equals("dis0003")) {
			
		} else if (taxReturnType.equals("iee0003")) {
		
		} else if (taxReturnType.equals("iee0004")) {
		
		} else if (taxReturnType.equals("fter0002")) {
		
		} else if (taxReturnType.equals("fter0003")) {
		
		}

		// Each individual return from iitr0007 on has its own income-schedule version, checked one
		// code per block. iitr0005 and iitr0006 get no income schedule entry. A present schedule
		// never enters the combo, so it cannot be added twice.
		if (taxReturnType.equals("iitr0007")) {
			INCDTLS0001 ctr = taxReturn.getINCDTLS0001();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0001", "Income schedule (2020 and prior)"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule (2020 and prior)"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule (2020 and prior)");
					tmp.setOnAction(event -> _lambda$setUpLinks$61(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0008")) {
			INCDTLS0002 ctr = taxReturn.getINCDTLS0002();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0002", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$62(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0009")) {
			INCDTLS0003 ctr = taxReturn.getINCDTLS0003();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0003", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$63(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0010")) {
			INCDTLS0004 ctr = taxReturn.getINCDTLS0004();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0004", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$64(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0011")) {
			INCDTLS0005 ctr = taxReturn.getINCDTLS0005();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0005", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$65(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0012")) {
			INCDTLS0006 ctr = taxReturn.getINCDTLS0006();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0006", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$66(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0013")) {
			INCDTLS0007 ctr = taxReturn.getINCDTLS0007();
			if (ctr == null) {
				pairs.add(new Pair("incdtls0007", "Income schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Income schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$67(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}
		

		// The next two blocks both use DDCTNS0001 but match disjoint sets of codes, so at most one
		// of them runs for a given return. iitr0013 uses DDCTNS0002 instead.
		if (taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007")) {
			DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
			if (ctr == null) {
				pairs.add(new Pair("ddctns0001", "Deductions schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Deductions schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$68(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009") || taxReturnType.equals("iitr0010")
				|| taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012")) {
			DDCTNS0001 ctr = taxReturn.getDDCTNS0001();
			if (ctr == null) {
				pairs.add(new Pair("ddctns0001", "Deductions schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Deductions schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$69(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0013")) {
			DDCTNS0002 ctr = taxReturn.getDDCTNS0002();
			if (ctr == null) {
				pairs.add(new Pair("ddctns0002", "Deductions schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Deductions schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$70(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Runs for every return type, not just those allowed to add rental schedules, so any
		// RS0002 instances already present are always listed. Null slots are skipped rather than
		// rendered.
		for (int ii = 0; ii < taxReturn.getRS0002Count(); ++ii) {
			RS0002 ctr = taxReturn.getRS0002(ii);
			if (ctr == null) {
				continue;
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Rental property schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Rental property schedule");
					// ctr is declared inside the loop body, so each link captures its own instance
					// rather than the last one seen by the loop.
					tmp.setOnAction(event -> _lambda$setUpLinks$71(ctr, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Rental property schedules can repeat, so the add entry is offered whatever the current
		// count. For iitr0007 and later, this list does not apply; the multi-rental schedule below
		// is offered instead.
		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("trt0007")
				|| taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0008") || taxReturnType.equals("trt0009")
				|| taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012")
				|| taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014") || taxReturnType.equals("ptr0007_2019")|| taxReturnType.equals("ptr0007")
				|| taxReturnType.equals("ptr0008") || taxReturnType.equals("ptr0009") || taxReturnType.equals("ptr0010")
				|| taxReturnType.equals("ptr0011") || taxReturnType.equals("ptr0012") || taxReturnType.equals("ptr0013")
				|| taxReturnType.equals("ptr0013_2026")) {
			pairs.add(new Pair("rs0002", "Rental property schedule"));
		}

		

		// Single-instance schedule for iitr0007 through iitr0013. It is offered only while absent,
		// and when present it shows as a link or label.
		if (taxReturnType.equals("iitr0007") || taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009")
				|| taxReturnType.equals("iitr0010") || taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012")
				|| taxReturnType.equals("iitr0013")) {
			RNTLPRPTY0001 ctr = taxReturn.getRNTLPRPTY0001();
			if (ctr == null) {
				pairs.add(new Pair("rntlprpty0001", "Multi-rental property schedule"));
			} else {
				if (ctr == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Multi-rental property schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Multi-rental property schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$72(event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		

		// The capital gains schedule applies to every main return type handled above except
		// partnerships. The suffixed codes are listed explicitly because a return of type
		// "trt0007_2019" does not equal "trt0007".
		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007")
				|| taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009") || taxReturnType.equals("iitr0010")
				|| taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012") || taxReturnType.equals("iitr0013")
				|| taxReturnType.equals("trt0007")  || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0008")
				|| taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011")
				|| taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014")
				|| taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010")
				|| taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") || taxReturnType.equals("smsf0013")
				|| taxReturnType.equals("smsf0014") || taxReturnType.equals("smsf0015") || taxReturnType.equals("ctr0009")
				|| taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012")
				|| taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014") || taxReturnType.equals("ctr0015")
				|| taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			// Typed as the common base element, so the same label-or-link handling works without a
			// specific class. The handler receives the element itself.
			ZalrotroElement ge = taxReturn.getCGTS0006();
			if (ge == null) {
				pairs.add(new Pair("cgts0006", "Capital gains tax schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Capital gains tax schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Capital gains tax schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$73(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The trust income schedule applies only from ctr0015, smsf0013, trt0012 and ptr0012
		// onward, and includes the 2026 partnership variant.
		if (taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")
				|| taxReturnType.equals("smsf0013") || taxReturnType.equals("smsf0014") || taxReturnType.equals("smsf0015")
				|| taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014")
				|| taxReturnType.equals("ptr0012") || taxReturnType.equals("ptr0013") || taxReturnType.equals("ptr0013_2026")) {
			ZalrotroElement ge = taxReturn.getDISTBENTRT0001();
			if (ge == null) {
				pairs.add(new Pair("distbentrt0001", "Trust income schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Trust income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Trust income schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$74(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Listed for any return type, as with RS0002. The add entry that follows, however, is
		// offered only for iitr0005.
		for (int ii = 0; ii < taxReturn.getDIDS0002Count(); ++ii) {
			ZalrotroElement ge = taxReturn.getDIDS0002(ii);
			if (ge == null) {
				continue;
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Dividends and interest deductions schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Dividends and interest deductions schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$75(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0005")) {
			pairs.add(new Pair("dids0002", "Dividends and interest deductions schedule"));
		}

		// Three non-resident foreign income versions each keep their own collection and add-entry
		// rule: nrfi0002 for iitr0005 to iitr0009, nrfi0002_2023 for iitr0010, and nrfi0004 for
		// iitr0011 to iitr0013. All three collections are walked for every return, so instances of
		// an older version still appear.
		for (int ii = 0; ii < taxReturn.getNRFI0002Count(); ++ii) {
			ZalrotroElement ge = taxReturn.getNRFI0002(ii);
			if (ge == null) {
				continue;
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$76(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Added even when instances already exist, because the schedule can repeat.
		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007")
				|| taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009")) {
			pairs.add(new Pair("nrfi0002", "Non-resident foreign income schedule"));
		}

		for (int ii = 0; ii < taxReturn.getNRFI0002_2023Count(); ++ii) {
			ZalrotroElement ge = taxReturn.getNRFI0002_2023(ii);
			if (ge == null) {
				continue;
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$77(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0010")) {
			pairs.add(new Pair("nrfi0002_2023", "Non-resident foreign income schedule"));
		}

		for (int ii = 0; ii < taxReturn.getNRFI0004Count(); ++ii) {
			ZalrotroElement ge = taxReturn.getNRFI0004(ii);
			if (ge == null) {
				continue;
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Non-resident foreign income schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$78(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("iitr0011") || taxReturnType.equals("iitr0012") || taxReturnType.equals("iitr0013")) {
			pairs.add(new Pair("nrfi0004", "Non-resident foreign income schedule"));
		}

		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || taxReturnType.equals("trt0007_2019")|| taxReturnType.equals("trt0007")
				|| taxReturnType.equals("trt0008") || taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010")
				|| taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013")
				|| taxReturnType.equals("trt0014") || taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009")
				|| taxReturnType.equals("smsf0010") || taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012")
				|| taxReturnType.equals("smsf0013") || taxReturnType.equals("smsf0014") || taxReturnType.equals("smsf0015")
				|| taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011")
				|| taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")
				|| taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")
				|| taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("ptr0007") || taxReturnType.equals("ptr0008")
				|| taxReturnType.equals("ptr0009") || taxReturnType.equals("ptr0010") || taxReturnType.equals("ptr0011")
				|| taxReturnType.equals("ptr0012") || taxReturnType.equals("ptr0013") || taxReturnType.equals("ptr0013_2026")) {
			// PAYG payment summary schedule: offered for every main return type except iitr0007
			// through iitr0013.
			ZalrotroElement ge = taxReturn.getPSS0002();
			if (ge == null) {
				pairs.add(new Pair("pss0002", "PAYG payment summary schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("PAYG payment summary schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("PAYG payment summary schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$79(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Work related expenses schedule: only for iitr0005 and iitr0006.
		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006")) {
			ZalrotroElement ge = taxReturn.getWRE0003();
			if (ge == null) {
				pairs.add(new Pair("wre0003", "Work related expenses schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Work related expenses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Work related expenses schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$80(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// International dealings schedule versions follow the income year across partnership,
		// trust and company returns. These blocks test the type string alone. The year check made
		// in the heading chain is not repeated here, so a "ptr0007" or "trt0007" return gets
		// IDS0006 whatever its year.
		if (taxReturnType.equals("ptr0007") || taxReturnType.equals("trt0007") || taxReturnType.equals("ctr0009")) {
			ZalrotroElement ge = taxReturn.getIDS0006();
			if (ge == null) {
				pairs.add(new Pair("ids0006", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$81(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The suffixed 2019 codes map to IDS0007, alongside ctr0010.
		if (taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("ctr0010")) {
			ZalrotroElement ge = taxReturn.getIDS0007();
			if (ge == null) {
				pairs.add(new Pair("ids0007", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$82(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ptr0008") || taxReturnType.equals("trt0008") || taxReturnType.equals("ctr0011")) {
			ZalrotroElement ge = taxReturn.getIDS0008();
			if (ge == null) {
				pairs.add(new Pair("ids0008", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$83(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ptr0009") || taxReturnType.equals("trt0009") || taxReturnType.equals("ctr0012")) {
			ZalrotroElement ge = taxReturn.getIDS0009();
			if (ge == null) {
				pairs.add(new Pair("ids0009", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$84(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// A single version serves two consecutive years here, for each of partnership, trust and
		// company returns.
		if (taxReturnType.equals("ptr0010") || taxReturnType.equals("ptr0011") || taxReturnType.equals("trt0010")
				|| taxReturnType.equals("trt0011") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")) {
			ZalrotroElement ge = taxReturn.getIDS0010();
			if (ge == null) {
				pairs.add(new Pair("ids0010", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$85(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ptr0012") || taxReturnType.equals("trt0012") || taxReturnType.equals("ctr0015")) {
			ZalrotroElement ge = taxReturn.getIDS0011();
			if (ge == null) {
				pairs.add(new Pair("ids0011", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$86(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The 2026 partnership code shares IDS0012 with ptr0013, matching how it shares the
		// PTR0013 element.
		if (taxReturnType.equals("ptr0013") || taxReturnType.equals("ptr0013_2026") || taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014")
				|| taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getIDS0012();
			if (ge == null) {
				pairs.add(new Pair("ids0012", "International dealings schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("International dealings schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("International dealings schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$87(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		

		// The loss carry back change in choice schedule exists only for ctr0013 and ctr0014, with
		// one version each.
		if (taxReturnType.equals("ctr0013")) {
			ZalrotroElement ge = taxReturn.getLSSC0002();
			if (ge == null) {
				pairs.add(new Pair("lssc0002", "Loss carry back change in choice schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$88(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ctr0014")) {
			ZalrotroElement ge = taxReturn.getLSSC0003();
			if (ge == null) {
				pairs.add(new Pair("lssc0003", "Loss carry back change in choice schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Loss carry back change in choice schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$89(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The consolidated groups losses, dividend and interest, and consolidated group
		// notification schedules are offered for every company return code.
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011")
				|| taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")
				|| taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getCGLS0006();
			if (ge == null) {
				pairs.add(new Pair("cgls0006", "Consolidated groups losses schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Consolidated groups losses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Consolidated groups losses schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$90(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011")
				|| taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")
				|| taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getDIS0003();
			if (ge == null) {
				pairs.add(new Pair("dis0003", "Dividend and interest schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Dividend and interest schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Dividend and interest schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$91(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The losses schedule applies to trust, superannuation fund and company returns, but not
		// to individual or partnership returns.
		if (taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0008")|| taxReturnType.equals("trt0009")
				|| taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011") || taxReturnType.equals("trt0012")
				|| taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014") || taxReturnType.equals("smsf0008")
				|| taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010") || taxReturnType.equals("smsf0011")|| taxReturnType.equals("smsf0011_2022")
				|| taxReturnType.equals("smsf0012") || taxReturnType.equals("smsf0013") || taxReturnType.equals("smsf0014")
				|| taxReturnType.equals("smsf0015") || taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010")
				|| taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013")
				|| taxReturnType.equals("ctr0014") || taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016")
				|| taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getLS0006();
			if (ge == null) {
				pairs.add(new Pair("ls0006", "Losses schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Losses schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Losses schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$92(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The research and development schedule version is chosen by company return year. Each
		// company code matches exactly one of these four blocks.
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010")) {
			ZalrotroElement ge = taxReturn.getRDTIS0003();
			if (ge == null) {
				pairs.add(new Pair("rdtis0003", "Research and development tax incentive schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$93(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012")) {
			ZalrotroElement ge = taxReturn.getRDTIS0004();
			if (ge == null) {
				pairs.add(new Pair("rdtis0004", "Research and development tax incentive schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$94(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ctr0013")) {
			ZalrotroElement ge = taxReturn.getRDTIS0005();
			if (ge == null) {
				pairs.add(new Pair("rdtis0005", "Research and development tax incentive schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$95(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ctr0014") || taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016")
				|| taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getRDTIS0006();
			if (ge == null) {
				pairs.add(new Pair("rdtis0006", "Research and development tax incentive schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Research and development tax incentive schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$96(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011")
				|| taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014")
				|| taxReturnType.equals("ctr0015") || taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getCGNFT0002();
			if (ge == null) {
				pairs.add(new Pair("cgnft0002", "Consolidated group notification"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Consolidated group notification"));
				} else {
					Hyperlink tmp = new Hyperlink("Consolidated group notification");
					tmp.setOnAction(event -> _lambda$setUpLinks$97(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// Interposed entity elections can repeat. Existing instances are linked only when the
		// return type falls in this pre-2021 set, and the add entry is then always offered.
		// Instances under any other return type are not shown.
		if (taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008")
				|| taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010")|| taxReturnType.equals("ctr0009")
				|| taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ptr0007_2019")
				|| taxReturnType.equals("ptr0007") || taxReturnType.equals("ptr0008")) {
			for (int ii = 0; ii < taxReturn.getIEE0003Count(); ++ii) {
				ZalrotroElement ge = taxReturn.getIEE0003(ii);
				if (ge == null) {
					continue;
				} else {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation (pre 2021)"));
					} else {
						Hyperlink tmp = new Hyperlink("Interposed entity election or revocation (pre 2021)");
						tmp.setOnAction(event -> _lambda$setUpLinks$98(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			// Added after the loop, so the offer stands no matter how many elections already
			// exist.
			pairs.add(new Pair("iee0003", "Interposed entity election or revocation (pre 2021)"));
		}

		// The later interposed entity version covers the 2021 and later codes, including
		// smsf0011_2022 and ptr0013_2026.
		if (taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011")
				|| taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014")
				|| taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") || taxReturnType.equals("smsf0013")
				|| taxReturnType.equals("smsf0014") || taxReturnType.equals("smsf0015") || taxReturnType.equals("ctr0012")
				|| taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014") || taxReturnType.equals("ctr0015")
				|| taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017") || taxReturnType.equals("ptr0009")
				|| taxReturnType.equals("ptr0010") || taxReturnType.equals("ptr0011") || taxReturnType.equals("ptr0012")
				|| taxReturnType.equals("ptr0013") || taxReturnType.equals("ptr0013_2026")) {
			for (int ii = 0; ii < taxReturn.getIEE0004Count(); ++ii) {
				ZalrotroElement ge = taxReturn.getIEE0004(ii);
				if (ge == null) {
					continue;
				} else {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Interposed entity election or revocation"));
					} else {
						Hyperlink tmp = new Hyperlink("Interposed entity election or revocation");
						tmp.setOnAction(event -> _lambda$setUpLinks$99(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pairs.add(new Pair("iee0004", "Interposed entity election or revocation"));
		}

		// Family trust elections follow the same split as interposed entity elections, but only
		// for trust and superannuation fund returns.
		if (taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008")
				|| taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010")) {
			for (int ii = 0; ii < taxReturn.getFTER0002Count(); ++ii) {
				ZalrotroElement ge = taxReturn.getFTER0002(ii);
				if (ge == null) {
					continue;
				} else {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Family trust election (pre 2021)"));
					} else {
						Hyperlink tmp = new Hyperlink("Family trust election (pre 2021)");
						tmp.setOnAction(event -> _lambda$setUpLinks$100(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pairs.add(new Pair("fter0002", "Family trust election (pre 2021)"));
		}

		if (taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("trt0011")
				|| taxReturnType.equals("trt0012") || taxReturnType.equals("trt0013") || taxReturnType.equals("trt0014")
				|| taxReturnType.equals("smsf0011")|| taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("smsf0012") || taxReturnType.equals("smsf0013")
				|| taxReturnType.equals("smsf0014") || taxReturnType.equals("smsf0015")) {
			for (int ii = 0; ii < taxReturn.getFTER0003Count(); ++ii) {
				ZalrotroElement ge = taxReturn.getFTER0003(ii);
				if (ge == null) {
					continue;
				} else {
					if (ge == scheduleElement) {
						linksPlaceholder.getChildren().add(new Label("Family trust election"));
					} else {
						Hyperlink tmp = new Hyperlink("Family trust election");
						tmp.setOnAction(event -> _lambda$setUpLinks$101(ge, event));
						linksPlaceholder.getChildren().add(tmp);
					}
				}
			}
			pairs.add(new Pair("fter0003", "Family trust election"));
		}

		

		// The reportable tax position schedule applies to company returns from ctr0010 onward, and
		// not to ctr0009.
		if (taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012")
				|| taxReturnType.equals("ctr0013") || taxReturnType.equals("ctr0014") || taxReturnType.equals("ctr0015")
				|| taxReturnType.equals("ctr0016") || taxReturnType.equals("ctr0017")) {
			ZalrotroElement ge = taxReturn.getRPTTAXPOS0001();
			if (ge == null) {
				pairs.add(new Pair("rpttaxpos0001", "Reportable tax position schedule"));
			} else {
				if (ge == scheduleElement) {
					linksPlaceholder.getChildren().add(new Label("Reportable tax position schedule"));
				} else {
					Hyperlink tmp = new Hyperlink("Reportable tax position schedule");
					tmp.setOnAction(event -> _lambda$setUpLinks$102(ge, event));
					linksPlaceholder.getChildren().add(tmp);
				}
			}
		}

		// The combo is created fresh on each call, because clearing the bar discarded the previous
		// one along with its listener.
		ZalrotroLabelBlankNoYesCombo addScheduleButton = new ZalrotroLabelBlankNoYesCombo();
		// Wraps the collected pairs in the order they were added, so the heading entry stays first
		// and the schedules follow block order.
		ObservableList<Pair<String, String>> ol = FXCollections.observableArrayList(pairs);
		addScheduleButton.setItems(ol);
		// The listener receives the raw old and new values, which are cast to Pair here. Every
		// item in the list is a Pair, so the casts hold for any selection made from it.
		addScheduleButton.setSingleComboChangeListener((source, oldValue, newValue) -> _lambda$setUpLinks$103(source,
				(Pair) oldValue, (Pair) newValue));
		// Starts the combo on the heading entry, whose key is this same value, so no schedule
		// appears selected until the user picks one.
		addScheduleButton.setZalrotroElementValue("");
		// Preferred and minimum width are both 200 so the combo cannot be squeezed narrower when
		// the flow pane wraps.
		addScheduleButton.setPrefWidth(200);
		addScheduleButton.setMinWidth(200);
		addScheduleButton.setTextWidth(100);
		linksPlaceholder.getChildren().add(addScheduleButton);
	}
}
