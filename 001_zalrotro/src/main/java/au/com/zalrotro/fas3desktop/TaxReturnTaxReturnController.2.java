package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.CGLS0006;
import au.com.zalrotro.trn.CGNFT0002;
import au.com.zalrotro.trn.CGTS0006;
import au.com.zalrotro.trn.CTR0009;
import au.com.zalrotro.trn.CTR0010;
import au.com.zalrotro.trn.CTR0011;
import au.com.zalrotro.trn.CTR0012;
import au.com.zalrotro.trn.CTR0013;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
import au.com.zalrotro.trn.IITR0005;
import au.com.zalrotro.trn.IITR0006;
import au.com.zalrotro.trn.IITR0007;
import au.com.zalrotro.trn.IITR0008;
import au.com.zalrotro.trn.IITR0009;
import au.com.zalrotro.trn.INCDTLS0001;
import au.com.zalrotro.trn.INCDTLS0002;
import au.com.zalrotro.trn.INCDTLS0003;
import au.com.zalrotro.trn.LS0006;
import au.com.zalrotro.trn.LSSC0002;
import au.com.zalrotro.trn.NRFI0002;
import au.com.zalrotro.trn.PSS0002;
import au.com.zalrotro.trn.PTR0007;
import au.com.zalrotro.trn.PTR0008;
import au.com.zalrotro.trn.PTR0009;
import au.com.zalrotro.trn.PTR0010;
import au.com.zalrotro.trn.RDTIS0003;
import au.com.zalrotro.trn.RDTIS0004;
import au.com.zalrotro.trn.RDTIS0005;
import au.com.zalrotro.trn.RNTLPRPTY0001;
import au.com.zalrotro.trn.RPTTAXPOS0001;
import au.com.zalrotro.trn.RS0002;
import au.com.zalrotro.trn.SMSF0008;
import au.com.zalrotro.trn.SMSF0009;
import au.com.zalrotro.trn.SMSF0010;
import au.com.zalrotro.trn.SMSF0011;
import au.com.zalrotro.trn.TRT0007;
import au.com.zalrotro.trn.TRT0008;
import au.com.zalrotro.trn.TRT0009;
import au.com.zalrotro.trn.TRT0010;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.trn.WRE0003;
import au.com.zalrotro.widget.ErrorDisplay;
import au.com.zalrotro.widget.ZalrotroLabelBlankNoYesCombo;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.layout.FlowPane;
import javafx.util.Pair;

/**
 * Controller for a tax return form. Besides the form handling it inherits from
 * ZalrotroFormController, it keeps a row of navigation entries between the main return and its
 * attached schedules. taxReturnType picks which return and schedule kinds apply, taxReturn holds
 * the data, and scheduleElement is the element currently on screen.
 */
public class TaxReturnTaxReturnController extends ZalrotroFormController implements ErrorDisplay, SearchListener
{
	/**
	 * Lower-case return code such as "ctr0013" or "iitr0009"; some codes carry a year suffix, such
	 * as "ptr0007_2019". setUpLinks matches codes by exact string, so a code outside its lists
	 * yields no main-return entry and no type-specific offers.
	 */
	protected String taxReturnType;
	
	protected TaxReturn taxReturn;
	
	/**
	 * Element currently displayed. setUpLinks compares it by reference, not equals, to decide
	 * which entry becomes a plain label instead of a link.
	 */
	protected ZalrotroElement scheduleElement;

    @FXML
    protected FlowPane linksPlaceholder;
	
	/**
	 * Rebuilds linksPlaceholder from scratch in three parts. First comes one entry for the main
	 * return, then one entry per existing schedule, then an "Add schedule" combo listing kinds
	 * that may still be added. An existing element shows as a Label when it is the one on screen,
	 * and otherwise as a Hyperlink that parks the current schedule and opens that element. Both
	 * taxReturn and taxReturnType must be set, or the row is left empty.
	 */
	protected void setUpLinks()
	{
        // Clearing comes before the early returns. That way a call with no return loaded still
        // removes the previous return's links, and repeated calls never stack duplicates.
        this.linksPlaceholder.getChildren().clear();
        if (this.taxReturn == null)
        {
            return;
        }
        if (this.taxReturnType == null || this.taxReturnType.isEmpty())
        {
            return;
        }
        // Only used to tell apart codes shared by two years (ptr0007, trt0007, smsf0011). A null
        // year is allowed and sends those codes to their default-year branch.
        String yearStr = this.taxReturn.getYear();
        java.util.ArrayList<Pair<String,String>> pairs = new java.util.ArrayList<Pair<String,String>>();
        // This leading entry has an empty key and acts as the combo's prompt; every other key
        // names a schedule kind for displaySchedule. Because this entry is always added, the combo
        // list is never empty.
        pairs.add(new Pair<String,String>("", "Add schedule:"));
		if (this.taxReturnType.equals("ctr0009"))
		{
			CTR0009 ctr = this.taxReturn.getCTR0009();
			// The main return gets a plain label when it is already the displayed element, or when
			// the return holds no such element, since then there is nothing to open.
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Company tax return 2018"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Company tax return 2018");
                // The handler re-reads the getter at click time, so it opens whatever the return
                // holds then, not the instance seen while building. parkSchedule runs first so the
                // displayed schedule is put aside before another replaces it. Any exception from
                // either call goes to handleError instead of propagating out of the handler.
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getCTR0009()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("ctr0010"))
		{
			CTR0010 ctr = this.taxReturn.getCTR0010();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Company tax return 2019"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Company tax return 2019");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getCTR0010()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("ctr0011"))
		{
			CTR0011 ctr = this.taxReturn.getCTR0011();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Company tax return 2020"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Company tax return 2020");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getCTR0011()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("ctr0012"))
		{
			CTR0012 ctr = this.taxReturn.getCTR0012();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Company tax return 2021"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Company tax return 2021");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getCTR0012()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("ctr0013"))
		{
			CTR0013 ctr = this.taxReturn.getCTR0013();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Company tax return 2022"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Company tax return 2022");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getCTR0013()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("iitr0005"))
		{
			IITR0005 ctr = this.taxReturn.getIITR0005();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Individual tax return 2018"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Individual tax return 2018");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getIITR0005()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("iitr0006"))
		{
			IITR0006 ctr = this.taxReturn.getIITR0006();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Individual tax return 2019"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Individual tax return 2019");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getIITR0006()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("iitr0007"))
		{
			IITR0007 ctr = this.taxReturn.getIITR0007();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Individual tax return 2020"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Individual tax return 2020");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getIITR0007()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("iitr0008"))
		{
			IITR0008 ctr = this.taxReturn.getIITR0008();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Individual tax return 2021"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Individual tax return 2021");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getIITR0008()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("iitr0009"))
		{
			IITR0009 ctr = this.taxReturn.getIITR0009();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Individual tax return 2022"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Individual tax return 2022");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getIITR0009()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
			}
        }
		else if (this.taxReturnType.equals("ptr0007_2019") || (this.taxReturnType.equals("ptr0007") && yearStr != null && yearStr.equals("2019")))
		{
			PTR0007 ctr = this.taxReturn.getPTR0007();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Partnership tax return 2019"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Partnership tax return 2019");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getPTR0007()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("ptr0007"))
		{
			PTR0007 ctr = this.taxReturn.getPTR0007();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Partnership tax return 2018"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Partnership tax return 2018");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getPTR0007()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("ptr0008"))
		{
			PTR0008 ctr = this.taxReturn.getPTR0008();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Partnership tax return 2020"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Partnership tax return 2020");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getPTR0008()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("ptr0009"))
		{
			PTR0009 ctr = this.taxReturn.getPTR0009();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Partnership tax return 2021"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Partnership tax return 2021");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getPTR0009()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("ptr0010"))
		{
			PTR0010 ctr = this.taxReturn.getPTR0010();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Partnership tax return 2022"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Partnership tax return 2022");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getPTR0010()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("trt0007_2019") || (this.taxReturnType.equals("trt0007") && yearStr != null && yearStr.equals("2019")))
		{
			TRT0007 ctr = this.taxReturn.getTRT0007();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Trust tax return 2019"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Trust tax return 2019");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getTRT0007()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("trt0007"))
		{
			TRT0007 ctr = this.taxReturn.getTRT0007();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Trust tax return 2018"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Trust tax return 2018");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getTRT0007()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("trt0008"))
		{
			TRT0008 ctr = this.taxReturn.getTRT0008();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Trust tax return 2020"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Trust tax return 2020");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getTRT0008()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("trt0009"))
		{
			TRT0009 ctr = this.taxReturn.getTRT0009();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Trust tax return 2021"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Trust tax return 2021");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getTRT0009()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("trt0010"))
		{
			TRT0010 ctr = this.taxReturn.getTRT0010();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Trust tax return 2022"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Trust tax return 2022");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getTRT0010()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("smsf0008"))
		{
			SMSF0008 ctr = this.taxReturn.getSMSF0008();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Self-managed superannuation fund annual return 2018"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2018");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getSMSF0008()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("smsf0009"))
		{
			SMSF0009 ctr = this.taxReturn.getSMSF0009();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Self-managed superannuation fund annual return 2019"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2019");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getSMSF0009()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("smsf0010"))
		{
			SMSF0010 ctr = this.taxReturn.getSMSF0010();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Self-managed superannuation fund annual return 2020"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2020");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getSMSF0010()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("smsf0011_2022") || (this.taxReturnType.equals("smsf0011") && yearStr != null && yearStr.equals("2022")))
		{
			SMSF0011 ctr = this.taxReturn.getSMSF0011();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Self-managed superannuation fund annual return 2022"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2022");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getSMSF0011()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }
		else if (this.taxReturnType.equals("smsf0011"))
		{
			SMSF0011 ctr = this.taxReturn.getSMSF0011();
			if (ctr == null || ctr == this.scheduleElement)
			{
                this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Self-managed superannuation fund annual return 2021"));
			}
			else
			{
                Hyperlink tmp = new Hyperlink("Self-managed superannuation fund annual return 2021");
                tmp.setOnAction(event -> {
                    try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getSMSF0011()); } catch (Exception e) { this.handleError(e); }});
                this.linksPlaceholder.getChildren().add(tmp);
            }
        }//if
		//INCDTLS0001
		if (taxReturnType.equals("iitr0007"))
		{
			INCDTLS0001 ctr = this.taxReturn.getINCDTLS0001();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Income schedule (2020 and prior)"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Income schedule (2020 and prior)");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getINCDTLS0001()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("incdtls0001", "Income schedule (2020 and prior)"));
			}
        }
		//INCDTLS0002
		if (taxReturnType.equals("iitr0008"))
		{
			INCDTLS0002 ctr = this.taxReturn.getINCDTLS0002();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Income schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Income schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getINCDTLS0002()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("incdtls0002", "Income schedule"));
			}
        }
		//INCDTLS0003
		if (taxReturnType.equals("iitr0009"))
		{
			INCDTLS0003 ctr = this.taxReturn.getINCDTLS0003();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Income schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Income schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getINCDTLS0003()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("incdtls0003", "Income schedule"));
			}
        }
		//DDCTNS0001
		if (taxReturnType.equals("iitr0006") || taxReturnType.equals("iitr0007"))
		{
			DDCTNS0001 ctr = this.taxReturn.getDDCTNS0001();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Deductions schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Deductions schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getDDCTNS0001()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ddctns0001", "Deductions schedule"));
			}
        }//if
		if (taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009"))
		{
			DDCTNS0001 ctr = this.taxReturn.getDDCTNS0001();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Deductions schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Deductions schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getDDCTNS0001()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ddctns0001", "Deductions schedule"));
			}
        }//if
		//RS0002
		for (int ii = 0; ii < this.taxReturn.getRS0002Count(); ++ii)
		{
			RS0002 ctr = this.taxReturn.getRS0002(ii);
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Rental property schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Rental property schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
        }//for
        // The rental offer covers only these codes; iitr0007 to iitr0009 are offered the
        // multi-rental schedule instead. Existing RS0002 entries on those returns are still listed
        // by the loop above.
        if (this.taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006") || this.taxReturnType.equals("trt0007") || this.taxReturnType.equals("trt0007_2019") || this.taxReturnType.equals("trt0008") || this.taxReturnType.equals("trt0009") || this.taxReturnType.equals("trt0010") || this.taxReturnType.equals("ptr0007_2019") || this.taxReturnType.equals("ptr0007") || this.taxReturnType.equals("ptr0008") || this.taxReturnType.equals("ptr0009") || this.taxReturnType.equals("ptr0010"))
        {
            pairs.add(new Pair<String,String>("rs0002", "Rental property schedule"));
        }
        //RNTLPRPTY0001
		if (taxReturnType.equals("iitr0007") || taxReturnType.equals("iitr0008") || taxReturnType.equals("iitr0009"))
		{
			RNTLPRPTY0001 ctr = this.taxReturn.getRNTLPRPTY0001();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Multi-rental property schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Multi-rental property schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE(this.taxReturn.getRNTLPRPTY0001()); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("rntlprpty0001", "Multi-rental property schedule"));
			}
        }//if
		//CGTS0006
        if (this.taxReturnType.equals("iitr0005") || this.taxReturnType.equals("iitr0006") || this.taxReturnType.equals("iitr0007") || this.taxReturnType.equals("iitr0008") || this.taxReturnType.equals("iitr0009") || this.taxReturnType.equals("trt0007") || this.taxReturnType.equals("trt0007_2019") || this.taxReturnType.equals("trt0008") || this.taxReturnType.equals("trt0009") || this.taxReturnType.equals("trt0010") || this.taxReturnType.equals("smsf0008") || this.taxReturnType.equals("smsf0009") || this.taxReturnType.equals("smsf0010") || this.taxReturnType.equals("smsf0011") || this.taxReturnType.equals("smsf0011_2022") || this.taxReturnType.equals("ctr0009") || this.taxReturnType.equals("ctr0010") || this.taxReturnType.equals("ctr0011") || this.taxReturnType.equals("ctr0012") || this.taxReturnType.equals("ctr0013"))
		{
			// Held as ZalrotroElement and cast only inside the handler. A failed cast would
			// therefore surface at click time, as a ClassCastException passed to handleError, not
			// while the row is built.
			ZalrotroElement ctr = this.taxReturn.getCGTS0006();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Capital gains tax schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Capital gains tax schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((CGTS0006)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("cgts0006", "Capital gains tax schedule"));
			}
        }
		//DIDS0002
		for (int ii = 0; ii < this.taxReturn.getDIDS0002Count(); ++ii)
		{
			ZalrotroElement ctr = this.taxReturn.getDIDS0002(ii);
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Dividends and interest deductions schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Dividends and interest deductions schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((DIDS0002)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
        }//for
        if (this.taxReturnType.equals("iitr0005"))
        {
            pairs.add(new Pair<String,String>("dids0002", "Dividends and interest deductions schedule"));
        }
		//NRFI0002
		for (int ii = 0; ii < this.taxReturn.getNRFI0002Count(); ++ii)
		{
			ZalrotroElement ctr = this.taxReturn.getNRFI0002(ii);
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Non-resident foreign income schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Non-resident foreign income schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((NRFI0002)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
        }//for
        if (this.taxReturnType.equals("iitr0005") || this.taxReturnType.equals("iitr0006") || this.taxReturnType.equals("iitr0007") || this.taxReturnType.equals("iitr0008") || this.taxReturnType.equals("iitr0009"))
        {
            pairs.add(new Pair<String,String>("nrfi0002", "Non-resident foreign income schedule"));
        }
        //PSS0002
        if (this.taxReturnType.equals("iitr0005") || this.taxReturnType.equals("iitr0006") || this.taxReturnType.equals("trt0007_2019") || this.taxReturnType.equals("trt0007") || this.taxReturnType.equals("trt0008") || this.taxReturnType.equals("trt0009") || this.taxReturnType.equals("trt0010") || this.taxReturnType.equals("smsf0008") || this.taxReturnType.equals("smsf0009") || this.taxReturnType.equals("smsf0010") || this.taxReturnType.equals("smsf0011") || this.taxReturnType.equals("smsf0011_2022") || this.taxReturnType.equals("ctr0009") || this.taxReturnType.equals("ctr0010") || this.taxReturnType.equals("ctr0011") || this.taxReturnType.equals("ctr0012") || this.taxReturnType.equals("ctr0013") || this.taxReturnType.equals("ptr0007_2019") || this.taxReturnType.equals("ptr0007") || this.taxReturnType.equals("ptr0008") || this.taxReturnType.equals("ptr0009") || this.taxReturnType.equals("ptr0010"))
		{
			ZalrotroElement ctr = this.taxReturn.getPSS0002();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("PAYG payment summary schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("PAYG payment summary schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((PSS0002)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("pss0002", "PAYG payment summary schedule"));
			}
        }
        //WRE0003
		if (taxReturnType.equals("iitr0005") || taxReturnType.equals("iitr0006"))
		{
			ZalrotroElement ctr = this.taxReturn.getWRE0003();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Work related expenses schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Work related expenses schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((WRE0003)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("wre0003", "Work related expenses schedule"));
			}
        }
		//IDS0006
		if (taxReturnType.equals("ptr0007") || taxReturnType.equals("trt0007") || taxReturnType.equals("ctr0009"))
		{
			ZalrotroElement ctr = this.taxReturn.getIDS0006();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("International dealings schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("International dealings schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((IDS0006)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ids0006", "International dealings schedule"));
			}
        }//if
		//IDS0007
		if (taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("ctr0010"))
		{
			ZalrotroElement ctr = this.taxReturn.getIDS0007();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("International dealings schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("International dealings schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((IDS0007)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ids0007", "International dealings schedule"));
			}
        }//if
		//IDS0008
		if (taxReturnType.equals("ptr0008") || taxReturnType.equals("trt0008") || taxReturnType.equals("ctr0011"))
		{
			ZalrotroElement ctr = this.taxReturn.getIDS0008();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("International dealings schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("International dealings schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((IDS0008)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ids0008", "International dealings schedule"));
			}
        }//if
		//IDS0009
		if (taxReturnType.equals("ptr0009") || taxReturnType.equals("trt0009") || taxReturnType.equals("ctr0012"))
		{
			ZalrotroElement ctr = this.taxReturn.getIDS0009();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("International dealings schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("International dealings schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((IDS0009)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ids0009", "International dealings schedule"));
			}
        }//if
		//IDS0010
		if (taxReturnType.equals("ptr0010") || taxReturnType.equals("trt0010") || taxReturnType.equals("ctr0013"))
		{
			ZalrotroElement ctr = this.taxReturn.getIDS0010();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("International dealings schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("International dealings schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((IDS0010)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ids0010", "International dealings schedule"));
			}
        }//if
		//LSSC0002
		if (taxReturnType.equals("ctr0013"))
		{
			ZalrotroElement ctr = this.taxReturn.getLSSC0002();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Loss carry back change in choice schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Loss carry back change in choice schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((LSSC0002)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("lssc0002", "Loss carry back change in choice schedule"));
			}
        }//if
		//CGLS0006
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013"))
		{
			ZalrotroElement ctr = this.taxReturn.getCGLS0006();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Consolidated groups losses schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Consolidated groups losses schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((CGLS0006)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("cgls0006", "Consolidated groups losses schedule"));
			}
        }//if
		//DIS0003
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013"))
		{
			ZalrotroElement ctr = this.taxReturn.getDIS0003();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Dividend and interest schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Dividend and interest schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((DIS0003)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("dis0003", "Dividend and interest schedule"));
			}
        }//if
		//LS0006
		if (taxReturnType.equals("trt0007") || taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0008") || taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010") || taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013"))
		{
			ZalrotroElement ctr = this.taxReturn.getLS0006();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Losses schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Losses schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((LS0006)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("ls0006", "Losses schedule"));
			}
        }//if
		//RDTIS0003
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010"))
		{
			ZalrotroElement ctr = this.taxReturn.getRDTIS0003();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Research and development tax incentive schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((RDTIS0003)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("rdtis0003", "Research and development tax incentive schedule"));
			}
        }//if
		//RDTIS0004
		if (taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012"))
		{
			ZalrotroElement ctr = this.taxReturn.getRDTIS0004();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Research and development tax incentive schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((RDTIS0004)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("rdtis0004", "Research and development tax incentive schedule"));
			}
        }//if
		//RDTIS0005
		if (taxReturnType.equals("ctr0013"))
		{
			ZalrotroElement ctr = this.taxReturn.getRDTIS0005();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Research and development tax incentive schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Research and development tax incentive schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((RDTIS0005)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("rdtis0005", "Research and development tax incentive schedule"));
			}
        }//if
		//CGNFT0002
		if (taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013"))
		{
			ZalrotroElement ctr = this.taxReturn.getCGNFT0002();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Consolidated group notification"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Consolidated group notification");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((CGNFT0002)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("cgnft0002", "Consolidated group notification"));
			}
        }//if
		//IEE0003
		if (taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010") || taxReturnType.equals("ctr0009") || taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ptr0007_2019") || taxReturnType.equals("ptr0007") || taxReturnType.equals("ptr0008"))
		{
            for (int ii = 0; ii < this.taxReturn.getIEE0003Count(); ii++)
            {
                ZalrotroElement ctr = this.taxReturn.getIEE0003(ii);
                if (ctr != null)
                {
                    if (ctr == this.scheduleElement)
                    {
                        this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Interposed entity election or revocation (pre 2021)"));
                    }
                    else
                    {
                        Hyperlink tmp = new Hyperlink("Interposed entity election or revocation (pre 2021)");
                        tmp.setOnAction(event -> {
                            try { this.parkSchedule(); this.displayScheduleE((IEE0003)ctr); } catch (
                                Exception e)
                            {
                                this.handleError(e);
                            }
                        });
                        this.linksPlaceholder.getChildren().add(tmp);
                    }
                }
            }
            pairs.add(new Pair<String,String>("iee0003", "Interposed entity election or revocation (pre 2021)"));
        }
		//IEE0004
		if (taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013") || taxReturnType.equals("ptr0009") || taxReturnType.equals("ptr0010"))
		{
            for (int ii = 0; ii < this.taxReturn.getIEE0004Count(); ++ii)
            {
                ZalrotroElement ctr = this.taxReturn.getIEE0004(ii);
                if (ctr != null)
                {
                    if (ctr == this.scheduleElement)
                    {
                        this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Interposed entity election or revocation"));
                    }
                    else
                    {
                        Hyperlink tmp = new Hyperlink("Interposed entity election or revocation");
                        tmp.setOnAction(event -> {
                            try { this.parkSchedule(); this.displayScheduleE((IEE0004)ctr); } catch (
                                Exception e)
                            {
                                this.handleError(e);
                            }
                        });
                        this.linksPlaceholder.getChildren().add(tmp);
                    }
                }
            }
            pairs.add(new Pair<String,String>("iee0004", "Interposed entity election or revocation"));
        }
        //FTER0002
        if (taxReturnType.equals("trt0007_2019") || taxReturnType.equals("trt0007") || taxReturnType.equals("trt0008") || taxReturnType.equals("smsf0008") || taxReturnType.equals("smsf0009") || taxReturnType.equals("smsf0010"))
		{
		    for (int ii = 0; ii < this.taxReturn.getFTER0002Count(); ++ii)
		    {
                ZalrotroElement ctr = this.taxReturn.getFTER0002(ii);
                if (ctr != null)
                {
                    if (ctr == this.scheduleElement)
                    {
                        this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Family trust election (pre 2021)"));
                    }
                    else
                    {
                        Hyperlink tmp = new Hyperlink("Family trust election (pre 2021)");
                        tmp.setOnAction(event -> {
                            try { this.parkSchedule(); this.displayScheduleE((FTER0002)ctr); } catch (
                                Exception e)
                            {
                                this.handleError(e);
                            }
                        });
                        this.linksPlaceholder.getChildren().add(tmp);
                    }
                }
            }
            pairs.add(new Pair<String,String>("fter0002", "Family trust election (pre 2021)"));
        }
		//FTER0003
		if (taxReturnType.equals("trt0009") || taxReturnType.equals("trt0010") || taxReturnType.equals("smsf0011") || taxReturnType.equals("smsf0011_2022"))
		{
		    for (int ii = 0; ii < this.taxReturn.getFTER0003Count(); ++ii)
		    {
                ZalrotroElement ctr = this.taxReturn.getFTER0003(ii);
                if (ctr != null)
                {
                    if (ctr == this.scheduleElement)
                    {
                        this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Family trust election"));
                    }
                    else
                    {
                        Hyperlink tmp = new Hyperlink("Family trust election");
                        tmp.setOnAction(event -> {
                            try { this.parkSchedule(); this.displayScheduleE((FTER0003)ctr); } catch (
                                Exception e)
                            {
                                this.handleError(e);
                            }
                        });
                        this.linksPlaceholder.getChildren().add(tmp);
                    }
                }
            }
            pairs.add(new Pair<String,String>("fter0003", "Family trust election"));
        }
        //RPTTAXPOS0001
        if (taxReturnType.equals("ctr0010") || taxReturnType.equals("ctr0011") || taxReturnType.equals("ctr0012") || taxReturnType.equals("ctr0013"))
		{
			ZalrotroElement ctr = this.taxReturn.getRPTTAXPOS0001();
			if (ctr != null)
			{
				if (ctr == this.scheduleElement)
			    {
                    this.linksPlaceholder.getChildren().add(new javafx.scene.control.Label("Reportable tax position schedule"));
                }
                else
                {
                    Hyperlink tmp = new Hyperlink("Reportable tax position schedule");
                    tmp.setOnAction(event -> {
                        try { this.parkSchedule(); this.displayScheduleE((RPTTAXPOS0001)ctr); } catch (Exception e) { this.handleError(e); }});
                    this.linksPlaceholder.getChildren().add(tmp);
                }
            }
			else
			{
			    pairs.add(new Pair<String,String>("rpttaxpos0001", "Reportable tax position schedule"));
			}
        }
        // The combo is added last, so it always sits after every link. Its items keep the order in
        // which the blocks above added them.
        ZalrotroLabelBlankNoYesCombo addScheduleButton = new ZalrotroLabelBlankNoYesCombo();
        ObservableList<Pair<String,String>> ol = FXCollections.observableArrayList(pairs);
        addScheduleButton.setItems(ol);
        // Every selection change opens a schedule by key. The prompt entry passes its empty key,
        // and a cleared selection passes null to displaySchedule.
        addScheduleButton.setSingleComboChangeListener(
            (value, oldValue, newValue) -> 
            {
                if (newValue == null)
                {
                    this.displaySchedule(null);
                    return;
                }
                this.displaySchedule(newValue.getKey());
            }
        );
        // Set to the prompt entry's key so the combo starts on the prompt rather than on a
        // schedule kind.
        addScheduleButton.setZalrotroElementValue("");
        // Minimum width equals preferred width so the FlowPane cannot squeeze the combo below 200
        // pixels when the row wraps.
        addScheduleButton.setPrefWidth(200.0);
        addScheduleButton.setMinWidth(200.0);
        addScheduleButton.setTextWidth(100);
        this.linksPlaceholder.getChildren().add(addScheduleButton);
	}
	
}
