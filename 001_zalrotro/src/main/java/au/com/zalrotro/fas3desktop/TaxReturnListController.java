/*
 * Shows a business's tax returns in a JavaFX table and lets the user open, clone, copy forward,
 * delete or print them. loadPage takes the business and the tax-return XBRL holder from the scene
 * controller's API, and displayPageE rebuilds the table from that holder's saved returns followed
 * by a fixed set of blank template rows. A double-click opens the chosen row on the tax return
 * page. Clone, copy-forward and delete each save or delete through the API, fetch the holder again
 * and call displayPageE, so the table always shows what the API now holds. The PDF export draws
 * the rows last placed in the table and uses the new-page callback to repeat the column headings
 * on each added page.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.TaxReturn;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Implementing the new-page callback lets the PDF wrapper call back into this controller so that
 * column headings are redrawn at the top of each page it adds.
 */
public class TaxReturnListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback 
{
	@FXML
	private Hyperlink usersName;
	@FXML
	private Hyperlink businessName;	
	/**
	 * Created once in initialize; cloneTaxReturn uses it only to make an empty DOM document that
	 * carries a return's element tree from one object to another.
	 */
	private DocumentBuilder dBuilder;
	
	/**
	 * Set in loadPage; gives the preferred name for the header link and the legal name for the PDF
	 * heading and file name.
	 */
	protected Business business;
	/**
	 * Null means nothing is loaded, and displayPageE then empties the table; it is fetched again
	 * from the API after every save or delete.
	 */
	private ZalrotroTrnXBRL zalrotroTrnXBRL = null;
	@FXML
	private TableView<ScheduleItem> taxReturnTable;	
	@FXML
	private TableColumn yearColumn;	
	@FXML
	private TableColumn taxReturnNumberColumn;
	@FXML
	private TableColumn taxReturnTypeColumn;
	@FXML
	private TableColumn descriptionColumn;	
	@FXML
	private TableColumn taxReturnStatusColumn;	
	/**
	 * Holds the rows of the last full build in displayPageE; the PDF export loops over this list,
	 * not over the table.
	 */
	private ObservableList<ScheduleItem> taxReturnObservableList = null;	
	
	@Override
    public void initialize() 
	{		
		// The base setup runs before the document builder and the row factory are set up.
		super.initialize();
		
		// Construct the document builder.
		try
		{			
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();			
		}
		catch (Exception e)
		{					
			// A failure is only reported; initialize still goes on to install the row factory.
			handleError(e);
		}
		
		// Double click to open tax return.
		taxReturnTable.setRowFactory( tv -> {
		    TableRow<ScheduleItem> row = new TableRow<>();
		    row.setOnMouseClicked(event -> {
		        // isEmpty skips the filler rows TableView draws below the data; the null check on
		        // getItem is a second guard.
		        if (event.getClickCount() == 2 && (! row.isEmpty()) )
		        {		        	
		        	ScheduleItem scheduleItem = row.getItem();
		        	if (scheduleItem != null)
		        		gotoScheduleItem(scheduleItem);
		        	else
		        		handleError("Error, could not get tax return.");
		        }
		    });
		    return row ;
		});
	}
	
	@FXML 
	public void gotoBusinessMenu()
	{		
		try
		{
			sceneController.displayPage("BusinessMenu.fxml", null);
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}	
	
	/**
	 * Builds the parameters for the tax return page: taxReturnType always, and taxReturnNumber
	 * only for a saved return with a non-empty number. A blank "ctr0013" row sends just
	 * {taxReturnType=ctr0013}.
	 */
	protected void gotoScheduleItem(ScheduleItem scheduleItem)
	{		
		try
		{			
			String scheduleType = scheduleItem.getScheduleType();
			// A missing schedule type is thrown as an exception, so handleError shows it and the
			// page is not changed.
			if (scheduleType == null || scheduleType.isEmpty())
				throw new Exception("Error, schedule type not set");
			Map<String, String> params = new HashMap<String, String>();
			params.put("taxReturnType", scheduleType);
			TaxReturn taxReturn = scheduleItem.getTaxReturn();
			String taxReturnNumber = (taxReturn == null) ? null : taxReturn.getTaxReturnNumber();
			if (taxReturnNumber != null && (! taxReturnNumber.isEmpty()) )
				params.put("taxReturnNumber", taxReturnNumber);
			sceneController.displayPage("TaxReturnTaxReturn.fxml", params);
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}
	
	@Override
	public void displayPageE() throws Exception 
	{			
		// The base class does its own display work before the labels and table are filled.
		super.displayPageE();
		
		// Set the users name and business name.
		usersName.setText(sceneController.getFASIdentityFullName());
		// When no business is loaded, a placeholder message appears in place of the name.
		if (business == null)
			businessName.setText("Business master file info is missing");
		else
			businessName.setText(business.getBusinessPreferredName());			
		
		// With no holder, clearing and refreshing makes sure no rows from an earlier display
		// remain.
		if (zalrotroTrnXBRL == null)
		{
			taxReturnTable.getItems().clear();
			taxReturnTable.refresh();
		}
		else
		{
			// Get the tax return list.
			zalrotroTrnXBRL.buildDocument();
			Business trbusiness = zalrotroTrnXBRL.getBusiness();
			// If the business or its return list is null, neither branch touches the table, so it
			// keeps the items it last held.
			if (trbusiness != null)
			{
				ArrayList<TaxReturn> taxReturnList = trbusiness.getTaxReturnArrayList();
				if (taxReturnList != null)
				{
					// Row order is the saved returns first, in the order the list gives them, then
					// the blank templates; a saved return with a null type is left out.
					ArrayList<ScheduleItem> schedules = new ArrayList<ScheduleItem>();
					for (int i=0; i<taxReturnList.size(); i++)
					{
						TaxReturn tr = taxReturnList.get(i);
						String type = tr.getTaxReturnType();
						if (type != null)
						{
							// A saved row's schedule type is copied from the return's own type, so
							// navigation sends that return's type with its number.
							ScheduleItem si = new ScheduleItem(tr, type);					
							// The year set here is read only by the description methods for the
							// "ptr0007" and "trt0007" codes; the Year column takes the return's
							// own year.
							si.setYear(tr.getYear());												
							schedules.add(si);
						}
					}
					
					// Add blank tax returns.
					ScheduleItem si2022 = new ScheduleItem(null, "iitr0009");
					si2022.setYear("2022");
					schedules.add(si2022);
					
					si2022 = new ScheduleItem(null, "ctr0013");
					si2022.setYear("2022");
					schedules.add(si2022);
					
					si2022 = new ScheduleItem(null, "ptr0010");
					si2022.setYear("2022");
					schedules.add(si2022);
					
					si2022 = new ScheduleItem(null, "trt0010");
					si2022.setYear("2022");
					schedules.add(si2022);
					
					si2022 = new ScheduleItem(null, "smsf0011_2022");
					si2022.setYear("2022");
					schedules.add(si2022);
										
					// Templates for 2021; the year passed to setYear only decides the label of the
					// "ptr0007" and "trt0007" rows below.
					ScheduleItem si = new ScheduleItem(null, "iitr0008");
					si.setYear("2021");
					schedules.add(si);	
					
					si = new ScheduleItem(null, "ptr0009");
					si.setYear("2021");
					schedules.add(si);
					
					si = new ScheduleItem(null, "ctr0012");
					si.setYear("2021");
					schedules.add(si);
					
					si = new ScheduleItem(null, "trt0009");
					si.setYear("2021");
					schedules.add(si);
					
					si = new ScheduleItem(null, "smsf0011");
					si.setYear("2021");
					schedules.add(si);
					
					si = new ScheduleItem(null, "iitr0007");
					si.setYear("2020");
					schedules.add(si);	
					
					si = new ScheduleItem(null, "ptr0008");
					si.setYear("2020");
					schedules.add(si);
					
					si = new ScheduleItem(null, "ctr0011");
					si.setYear("2020");
					schedules.add(si);
					
					si = new ScheduleItem(null, "trt0008");
					si.setYear("2020");
					schedules.add(si);
					
					si = new ScheduleItem(null, "smsf0010");
					si.setYear("2020");
					schedules.add(si);
					
					si = new ScheduleItem(null, "iitr0006");
					si.setYear("2019");
					schedules.add(si);	
					
					// Distinct codes for 2019: "ptr0007_2019" maps straight to the 2019 label,
					// while the "ptr0007" row below with year "2018" maps to the 2018 label.
					si = new ScheduleItem(null, "ptr0007_2019");
					si.setYear("2019");
					schedules.add(si);
					
					si = new ScheduleItem(null, "ctr0010");
					si.setYear("2019");
					schedules.add(si);
					
					si = new ScheduleItem(null, "trt0007_2019");
					si.setYear("2019");
					schedules.add(si);
					
					si = new ScheduleItem(null, "smsf0009");
					si.setYear("2019");
					schedules.add(si);
					
					si = new ScheduleItem(null, "iitr0005");
					si.setYear("2018");
					schedules.add(si);	
					
					si = new ScheduleItem(null, "ptr0007");
					si.setYear("2018");
					schedules.add(si);
					
					si = new ScheduleItem(null, "ctr0009");
					si.setYear("2018");
					schedules.add(si);
					
					si = new ScheduleItem(null, "trt0007");
					si.setYear("2018");
					schedules.add(si);
					
					si = new ScheduleItem(null, "smsf0008");
					si.setYear("2018");
					schedules.add(si);
										
					// These four templates get descriptions without a year, so the year set here
					// is not shown anywhere.
					si = new ScheduleItem(null, "dis0003");
					si.setYear("2020");
					schedules.add(si);	
																									
					si = new ScheduleItem(null, "cgnft0002");
					si.setYear("2020");
					schedules.add(si);
										
					si = new ScheduleItem(null, "iee0004");
					si.setYear("2021");
					schedules.add(si);
										
					si = new ScheduleItem(null, "fter0003");
					si.setYear("2021");
					schedules.add(si);
					
					// The observable list is kept in the field so the PDF export can walk the same
					// rows that the table shows.
					taxReturnObservableList = FXCollections.observableList(schedules);					
					taxReturnTable.setItems(taxReturnObservableList);
					taxReturnTable.refresh();
				}
			}
		}
	}	
	
	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception 
	{
		// The null check tests the field rather than the parameter, so it checks what the base
		// call left there.
		super.loadPage(sceneController, params);		
		if (this.sceneController == null) throw new Exception("Scene controller is required");
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		// The business is read only here, while the holder is fetched again after each save or
		// delete.
		this.business = zalrotroAPI.getBusiness();
		zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxReturn();
	}

	@FXML
	private void cloneTaxReturn()
	{
		// Get the selected tax return.
		ScheduleItem si = (ScheduleItem) taxReturnTable.getSelectionModel().getSelectedItem();
		// Each failure branch puts the message in the page's error label and also calls
		// handleError before returning.
		if (si == null)
		{
			error_message.setText("Error, no tax return is selected");
			handleError("Error, no tax return is selected");
			return;
		}
		// Blank template rows have no TaxReturn, so they cannot be cloned.
		TaxReturn origTR = si.getTaxReturn();
		if (origTR == null)
		{
			error_message.setText("Error, could not find selected tax return");
			handleError("Error, could not find selected tax return");
			return;
		}		
		
		try 	
		{
			// A fresh holder gets a new business with one blank return, which becomes the target
			// of the copy.
			ZalrotroTrnXBRL newTrXBRL = new ZalrotroTrnXBRL();
			newTrXBRL.initBusiness();
			Business b = newTrXBRL.getBusiness();
			if (b == null)
				throw new Exception("Error, unable to create new tax return");
			TaxReturn newTR = b.addBlankTaxReturn();
			// The copy goes through the DOM: the original writes its element tree into the empty
			// document, and the new return loads from its root, so every field the two methods
			// handle is carried over.
			Document doc = dBuilder.newDocument();
			origTR.appendToElement(doc);
			newTR.loadDocumentElement(doc, doc.getDocumentElement());	
			// After the copy, the status is reset to "created" and the number is cleared, so the
			// clone does not keep the original's number or status.
			newTR.setTaxReturnStatus("created");
			newTR.setTaxReturnNumber(null);
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			// Saving, then fetching the API's holder again, is what makes the new return appear
			// when displayPageE rebuilds the table.
			zalrotroAPI.saveTaxReturn(newTrXBRL);
			zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxReturn();
			displayPageE();
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}
	
	@FXML
	private void copyForwardTaxReturn()
	{
		// Get the selected tax return.
		ScheduleItem si = (ScheduleItem) taxReturnTable.getSelectionModel().getSelectedItem();
		if (si == null)
		{
			error_message.setText("Error, no tax return is selected");
			handleError("Error, no tax return is selected");
			return;
		}
		TaxReturn origTR = si.getTaxReturn();
		if (origTR == null)
		{
			error_message.setText("Error, could not find selected tax return");
			handleError("Error, could not find selected tax return");
			return;
		}		
		
		// Copy the tax return forward into a new ZalrotroTrnXBRL instance,
		// then save it.
		try 	
		{			
			// The return builds a whole new holder for the following year; it is saved, the holder
			// is fetched again and the table redrawn before the success message.
			ZalrotroTrnXBRL newTrXBRL = origTR.copyForwardTaxReturn();
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			zalrotroAPI.saveTaxReturn(newTrXBRL);
			zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxReturn();
			displayPageE();
			handleSuccess("Tax return copied forward by 1 year. Not all schedules can always be copied and not all fields are consistent from year to year so check everything");			
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}	
	
	/**
	 * Schedule item represents an item in the tax return table.
	 *
	 */
	public class ScheduleItem
	{
		TaxReturn taxReturn;
		String type;
		String year;
		
		public ScheduleItem(TaxReturn taxReturn, String type)
		{
			this.taxReturn = taxReturn;
			this.type = type;
		}		
		
		public void setYear(String year)
		{
			this.year = year;
		}
		
		public TaxReturn getTaxReturn()
		{
			return taxReturn;
		}
		
		/**
		 * Uses the saved return's own type when there is one, otherwise the row's code. It maps
		 * main returns and a few forms to labels, returns "null" for a null type, and returns
		 * other codes unchanged: "rs0002" stays "rs0002" here but becomes "Rental property
		 * schedule" in getDescription.
		 */
		public String getTaxReturnType()
		{
			String trtype = this.type;
			if (this.taxReturn != null)
				trtype = this.taxReturn.getTaxReturnType();
			if (trtype == null)
				return "null";
			else if (trtype.equals("ctr0009"))
				return "Company tax return 2018";
			else if (trtype.equals("ctr0010"))
				return "Company tax return 2019";
			else if (trtype.equals("ctr0011"))
				return "Company tax return 2020";
			else if (trtype.equals("ctr0012"))
				return "Company tax return 2021";
			else if (trtype.equals("ctr0013"))
				return "Company tax return 2022";
			else if (trtype.equals("iitr0005"))
				return "Individual tax return 2018";
			else if (trtype.equals("iitr0006"))
				return "Individual tax return 2019";
			else if (trtype.equals("iitr0007"))
				return "Individual tax return 2020";
			else if (trtype.equals("iitr0008"))
				return "Individual tax return 2021";
			else if (trtype.equals("iitr0009"))
				return "Individual tax return 2022";
			else if (trtype.equals("ptr0007_2019"))
				return "Partnership tax return 2019";
			else if (trtype.equals("ptr0007") && this.year != null && this.year.equals("2019"))
				return "Partnership tax return 2019";
			else if (trtype.equals("ptr0007"))
				return "Partnership tax return 2018";
			else if (trtype.equals("ptr0008"))
				return "Partnership tax return 2020";
			else if (trtype.equals("ptr0009"))
				return "Partnership tax return 2021";
			else if (trtype.equals("ptr0010"))
				return "Partnership tax return 2022";
			else if (trtype.equals("trt0007_2019"))
				return "Trust tax return 2019";
			else if (trtype.equals("trt0007") && this.year != null && this.year.equals("2019"))
				return "Trust tax return 2019";
			else if (trtype.equals("trt0007"))
				return "Trust tax return 2018";
			else if (trtype.equals("trt0008")) 
				return "Trust tax return 2020";
			else if (trtype.equals("trt0009"))
				return "Trust tax return 2021";
			else if (trtype.equals("trt0010"))
				return "Trust tax return 2022";
			else if (trtype.equals("smsf0008"))
				return "Self-managed superannuation fund annual return 2018";
			else if (trtype.equals("smsf0009"))
				return "Self-managed superannuation fund annual return 2019";
			else if (trtype.equals("smsf0010"))
				return "Self-managed superannuation fund annual return 2020";
			else if (trtype.equals("smsf0011"))
				return "Self-managed superannuation fund annual return 2021";
			else if (trtype.equals("smsf0011_2022"))
				return "Self-managed superannuation fund annual return 2022";
			else if (trtype.equals("dis0003"))
				return "Dividend and interest schedule";
			else if (trtype.equals("cgnft0002"))
				return "Consolidated group notification";
			else if (trtype.equals("iee0003"))
				return "Interposed entity election or revocation (pre 2021)";
			else if (trtype.equals("iee0004"))
				return "Interposed entity election or revocation";
			else if (trtype.equals("fter0002"))
				return "Family trust election (pre 2021)";
			else if (trtype.equals("fter0003"))
				return "Family trust election";
			else
				return trtype;
		}
		
		/**
		 * The raw code, not a label; gotoScheduleItem sends it as the taxReturnType parameter.
		 */
		public String getScheduleType()
		{
			return this.type;
		}
		
		/**
		 * Reads only this.type and never the return's type, and its table also covers the schedule
		 * codes, so it can label rows that getTaxReturnType leaves as raw codes.
		 */
		public String getDescription()
		{
			if (this.type == null)
				return "null";
			else if (this.type.equals("ctr0009"))
				return "Company tax return 2018";
			else if (this.type.equals("ctr0010"))
				return "Company tax return 2019";
			else if (this.type.equals("ctr0011"))
				return "Company tax return 2020";
			else if (this.type.equals("ctr0012"))
				return "Company tax return 2021";
			else if (this.type.equals("ctr0013"))
				return "Company tax return 2022";
			else if (this.type.equals("iitr0005"))
				return "Individual tax return 2018";
			else if (this.type.equals("iitr0006"))
				return "Individual tax return 2019";
			else if (this.type.equals("iitr0007"))	
				return "Individual tax return 2020";
			else if (this.type.equals("iitr0008"))	
				return "Individual tax return 2021";
			else if (this.type.equals("iitr0009"))
				return "Individual tax return 2022";
			else if (this.type.equals("ptr0007_2019"))
				return "Partnership tax return 2019";
			else if (this.type.equals("ptr0007") && this.year != null && this.year.equals("2019"))
				return "Partnership tax return 2019";
			else if (this.type.equals("ptr0007"))
				return "Partnership tax return 2018";
			else if (this.type.equals("ptr0008"))
				return "Partnership tax return 2020";
			else if (this.type.equals("ptr0009"))
				return "Partnership tax return 2021";
			else if (this.type.equals("ptr0010"))
				return "Partnership tax return 2022";
			else if (this.type.equals("trt0007_2019"))
				return "Trust tax return 2019";
			else if (this.type.equals("trt0007") && this.year != null && this.year.equals("2019"))
				return "Trust tax return 2019";
			else if (this.type.equals("trt0007"))
				return "Trust tax return 2018";
			else if (this.type.equals("trt0008"))
				return "Trust tax return 2020";
			else if (this.type.equals("trt0009"))
				return "Trust tax return 2021";
			else if (this.type.equals("trt0010"))
				return "Trust tax return 2022";
			else if (this.type.equals("smsf0008"))
				return "Self-managed superannuation fund annual return 2018";
			else if (this.type.equals("smsf0009"))
				return "Self-managed superannuation fund annual return 2019";
			else if (this.type.equals("smsf0010"))
				return "Self-managed superannuation fund annual return 2020";
			else if (this.type.equals("smsf0011"))
				return "Self-managed superannuation fund annual return 2021";
			else if (this.type.equals("smsf0011_2022"))
				return "Self-managed superannuation fund annual return 2022";
			else if (this.type.equals("rs0002"))
				return "Rental property schedule";
			else if (this.type.equals("rntlprpty0001"))
				return "Multi-rental property schedule";
			else if (this.type.equals("cgts0006"))
				return "Capital gains tax schedule";
			else if (this.type.equals("dids0002"))
				return "Dividends and interest deductions schedule";
			else if (this.type.equals("nrfi0002"))
				return "Non-resident foreign income schedule";
			else if (this.type.equals("pss0002"))
				return "PAYG payment summary schedule";
			else if (this.type.equals("wre0003"))
				return "Work related expenses schedule";
			else if (this.type.equals("ids0006"))
				return "International dealings schedule";
			else if (this.type.equals("ids0007"))
				return "International dealings schedule";
			else if (this.type.equals("ids0008"))
				return "International dealings schedule";
			else if (this.type.equals("ids0009"))
				return "International dealings schedule";
			else if (this.type.equals("ids0010"))
				return "International dealings schedule";
			else if (this.type.equals("cgls0006"))
				return "Consolidated groups losses schedule";
			else if (this.type.equals("dis0003"))
				return "Dividend and interest schedule";			
			else if (this.type.equals("ls0006"))
				return "Losses schedule";
			else if (this.type.equals("rdtis0003"))
				return "Research and development tax incentive schedule";
			else if (this.type.equals("rdtis0004"))
				return "Research and development tax incentive schedule";
			else if (this.type.equals("cgnft0002"))
				return "Consolidated group notification";
			else if (this.type.equals("iee0003"))
				return "Interposed entity election or revocation (pre 2021)";
			else if (this.type.equals("iee0004"))
				return "Interposed entity election or revocation";
			else if (this.type.equals("fter0002"))
				return "Family trust election (pre 2021)";
			else if (this.type.equals("fter0003"))
				return "Family trust election";
			else if (this.type.equals("ddctns0001"))
				return "Deductions schedule";
			else if (this.type.equals("ddctns0001_2021"))
				return "Deductions schedule";
			else if (this.type.equals("incdtls0001"))
				return "Income schedule (2020 and prior)";
			else if (this.type.equals("incdtls0002"))
				return "Income schedule";
			else if (this.type.equals("rpttaxpos0001"))
				return "Reportable tax position schedule";
			else
				return this.type;
		}
		
		/**
		 * This getter and the three after it show "New" for template rows and pass through the
		 * return's value otherwise.
		 */
		public String getYear()
		{
			if (this.taxReturn == null)
				return "New";
			return this.taxReturn.getYear();
		}
		
		public String getStartDate()
		{
			if (this.taxReturn == null)
				return "New";
			return this.taxReturn.getStartDate();
		}
				
		public String getEndDate()
		{
			if (this.taxReturn == null)
				return "New";
			return this.taxReturn.getEndDate();
		}
		
		public String getTaxReturnNumber()
		{
			if (this.taxReturn == null)
				return "New";
			return this.taxReturn.getTaxReturnNumber();
		}
				
		/**
		 * Maps the stored status codes to display words; template rows and null statuses show
		 * "null", and unknown codes are shown as they are.
		 */
		public String getTaxReturnStatus()
		{
			String status = null;
			if (this.taxReturn != null)
				status = this.taxReturn.getTaxReturnStatus();
			if (status == null)
				return "null";
			else if (status.equals("lodge_complete"))
				return "Lodged";
			else if (status.equals("prelodge_complete"))
				return "Validated";
			else if (status.equals("created"))
				return "Created";
			else
				return status;
		}
	}
	
	@FXML
	private void deleteSelectedTaxReturn()
	{
		if (zalrotroTrnXBRL == null) 
			handleError("Error, need to load file before deleting tax return.");		
		
		try
		{			
			// With no selection, or with a template row selected, nothing is deleted and no
			// message is shown.
			ScheduleItem si = (ScheduleItem) taxReturnTable.getSelectionModel().getSelectedItem();
			if (si != null)
			{
				TaxReturn tr = si.getTaxReturn();
				if (tr != null)
				{
					// Can't delete lodged tax returns.
					String status = tr.getTaxReturnStatus();
					// A lodged return is refused by throwing, which the catch below passes to
					// handleError.
					if (status != null && status.equals("lodge_complete"))
						throw new Exception("Error, cannot delete lodged tax return");
						
					String taxReturnNumber = tr.getTaxReturnNumber();
					ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
					// The delete goes by tax return number; fetching the holder again and
					// redisplaying removes the row from the table.
					zalrotroAPI.deleteTaxReturn(taxReturnNumber);		
					zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxReturn();
					displayPageE();				
					handleSuccess("Deleted");
				}
			}			
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}	

	protected String getPdfHeading() 
	{
		// Uses the legal name, while the page header shows the preferred name.
		return "Tax return list " + business.getBusinessLegalName();
	}

	protected String getPdfFileName() 
	{
		// The legal name is passed through fileSafeString before it becomes part of the file name.
		return "Tax_return_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
	}	
	
	/**
	 * Lays out one page: column 0 holds the heading across 20–200 mm, and columns 2–6 are table
	 * cells starting at 20, 40, 60, 110 and 180 mm, ending at 36, 56, 110, 180 and 200 mm.
	 */
	public void pdfCurrentPage(boolean includeBlanks) throws Exception
	{		
		ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
		gpw.addPDPage();

		gpw.setColumns(7);
		gpw.setColumnLeftPosAndWidthMM(0, 20.0, 180.0);
		gpw.setColumnLeftPosAndWidthMM(1, 20.0, 180.0);
		gpw.setColumnLeftPosAndWidthMM(2, 20.0, 16.0);
		gpw.setColumnLeftPosAndWidthMM(3, 40.0, 16.0);
		gpw.setColumnLeftPosAndWidthMM(4, 60.0, 50.0);
		gpw.setColumnLeftPosAndWidthMM(5, 110.0, 70.0);
		gpw.setColumnLeftPosAndWidthMM(6, 180.0, 20.0);

		// Column 0 is bold for the heading; the cell columns start light and change only while
		// headings are drawn.
		gpw.setColumnFont(0, gpw.muliBoldFont);
		gpw.setColumnFont(1, gpw.muliLightFont);
		gpw.setColumnFont(2, gpw.muliLightFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		gpw.setColumnFont(4, gpw.muliLightFont);
		gpw.setColumnFont(5, gpw.muliLightFont);
		gpw.setColumnFont(6, gpw.muliLightFont);

		gpw.prepareString(0, getPdfHeading(), true);
		gpw.drawStrings(10.0);

		// The first page's headings are drawn directly; the callback is registered afterwards and
		// draws them on each later page the wrapper adds.
		drawPDFColumnHeadings(gpw);		
		
		gpw.setAddPageCallback(this);		
		
		// Each schedule row becomes one line of five cells, using the same getters as the table,
		// so a template row prints "New" and "null".
		for (ScheduleItem s : this.taxReturnObservableList)
		{			
			gpw.prepareString(2, s.getYear(), true);
			gpw.prepareString(3, s.getTaxReturnNumber(), true);
			gpw.prepareString(4, s.getTaxReturnType(), true);
			gpw.prepareString(5, s.getDescription(), true);
			gpw.prepareString(6, s.getTaxReturnStatus(), true);
			gpw.drawStrings(5.0);
		}		

		// Save. Add footer.
		gpw.addFooter();
		File outputfile = sceneController.writeOpenPdfFile(this.getPdfFileName());
		if (outputfile == null)
			throw new Exception("Error, no output file selected");
		gpw.savePdfReport(outputfile);
		sceneController.desktopOpen(outputfile);		
	}	
	
	private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception
	{			
		// Switches the cell columns to bold for the heading line and back to light afterwards, so
		// the rows that follow print light.
		gpw.setColumnFont(2, gpw.muliBoldFont);
		gpw.setColumnFont(3, gpw.muliBoldFont);
		gpw.setColumnFont(4, gpw.muliBoldFont);
		gpw.setColumnFont(5, gpw.muliBoldFont);
		gpw.setColumnFont(6, gpw.muliBoldFont);
		
		// Heading text comes from the table's column headers, so the PDF uses the same labels as
		// the screen.
		gpw.prepareString(2, yearColumn.getText(), true);				
		gpw.prepareString(3, taxReturnNumberColumn.getText(), true);	
		gpw.prepareString(4, taxReturnTypeColumn.getText(), true);
		gpw.prepareString(5, descriptionColumn.getText(), true);
		gpw.prepareString(6, taxReturnStatusColumn.getText(), true);				
		gpw.drawStrings(5.0);
		
		gpw.setColumnFont(2, gpw.muliLightFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		gpw.setColumnFont(4, gpw.muliLightFont);
		gpw.setColumnFont(5, gpw.muliLightFont);
		gpw.setColumnFont(6, gpw.muliLightFont);
	}	
	
	@Override
	public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception 
	{
		// Runs each time the wrapper adds a page after registration, repeating the headings before
		// further rows.
		drawPDFColumnHeadings(gpw);
	}

	@Override
	public void pdfCurrentPage() 
	{
		try
		{
			// Both PDF entry points call the same method with a different flag, and any exception
			// goes to handleError.
			this.pdfCurrentPage(false);
		}
		catch (Exception e)
		{
			handleError(e);
		}
		
	}

	@Override
	public void pdfCurrentPageWithBlanks() 
	{
		try
		{
			this.pdfCurrentPage(true);
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}

	@Override
	public void csvCurrentPage() 
	{		
		try
		{
			// The exception is thrown and caught at once, so the only effect is that handleError
			// shows the message.
			throw new Exception("CSV export not implemented for this page");
		}
		catch (Exception e)
		{
			handleError(e);
		}
	}
}
