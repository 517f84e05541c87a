/*
 * Shows a business's tax returns in a JavaFX table, alongside fixed template rows for starting a
 * new return of each supported type and year. loadPage takes the business and the tax return file
 * holder from the API, and displayPageE rebuilds the table rows from them. Double-clicking a row
 * opens it on the return page. Clone, copy-forward and delete act on the selected real return,
 * save through the API, fetch the holder again and redisplay. PDF export walks the current row
 * list, and the wrapper calls back on each new page so the column headings repeat.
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
 * Implements the PDF wrapper's new-page callback so that the export can redraw column headings on
 * every page after the first.
 */
public class TaxReturnListController extends ZalrotroAbstractController
	implements ZalrotroPDFWrapperNewPageCallback
{
	@FXML private Hyperlink usersName;
	@FXML private Hyperlink businessName;
	/**
	 * Built once in initialize and used only by cloneTaxReturn to make a scratch DOM document. If
	 * building it fails, the error is reported and the field stays null, so a later clone fails
	 * inside its own try block and is reported there.
	 */
	private DocumentBuilder dBuilder;
	/**
	 * Set from the API in loadPage. It may be null, and displayPageE then shows placeholder text
	 * instead of a name.
	 */
	protected Business business;
	/**
	 * Holds the loaded tax return file, and null means nothing is loaded. It is fetched from the
	 * API again after every save or delete, so the table shows the stored state rather than a
	 * stale copy.
	 */
	private ZalrotroTrnXBRL zalrotroTrnXBRL = null;
	
	@FXML private TableView<ScheduleItem> taxReturnTable;
	@FXML private TableColumn yearColumn;
	@FXML private TableColumn taxReturnNumberColumn;
	@FXML private TableColumn taxReturnTypeColumn;
	@FXML private TableColumn descriptionColumn;
	@FXML private TableColumn taxReturnStatusColumn;
	
	/**
	 * Replaced on each full displayPageE run, and the PDF export iterates whatever list was shown
	 * last.
	 */
	private ObservableList<ScheduleItem> taxReturnObservableList = null;

	@Override
	public void initialize()
	{
		// Runs the base setup first; the document builder and the row factory come after it.
		super.initialize();
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// The returns are XBRL, whose elements carry namespaces, so the builder is made
			// namespace-aware.
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		}
		catch(Exception e)
		{
			handleError(e);
		}
		// Every row the table creates gets its own click handler. The isEmpty check stops the
		// filler rows below the data from reacting to double-clicks.
		taxReturnTable.setRowFactory( tv -> {
			TableRow<ScheduleItem> row = new TableRow<>();
			row.setOnMouseClicked(event -> {
				if(event.getClickCount() == 2 && (!row.isEmpty()))
				{
					ScheduleItem scheduleItem = row.getItem();
					// A non-empty row should always have an item, so a null here is reported as an
					// error rather than ignored.
					if(scheduleItem != null)
					{
						gotoScheduleItem(scheduleItem);
					}
					else
					{
						handleError("Error, could not get tax return.");
					}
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
		catch(Exception e)
		{
			handleError(e);
		}
	}
	
	/**
	 * Opens the return page for one row. A missing schedule type throws, and the catch below
	 * reports it, so nothing is displayed.
	 */
	protected void gotoScheduleItem(ScheduleItem scheduleItem)
	{
		try
		{
			String scheduleType = scheduleItem.getScheduleType();
			if( scheduleType == null || scheduleType.isEmpty())
			{
				throw new Exception("Error, schedule type not set");
			}
			Map<String,String> params = new HashMap<String,String>();
			params.put("taxReturnType", scheduleType);
			// Template rows have no return, so no number is passed and the page opens an empty
			// return of the given type.
			TaxReturn taxReturn = scheduleItem.getTaxReturn();
			// Null-safe for template rows, which carry no TaxReturn.
			String taxReturnNumber = (taxReturn == null) ? null : taxReturn.getTaxReturnNumber();
			if( taxReturnNumber != null && ! taxReturnNumber.isEmpty())
			{
				params.put("taxReturnNumber", taxReturnNumber);
			}
			// The target page receives the type always and the number only for a saved return.
			sceneController.displayPage("TaxReturnTaxReturn.fxml",params);
		}
		catch(Exception e)
		{
			handleError(e);
		}
	}
	
	/**
	 * Rebuilds the row list on every call: saved returns first, in the file's order, then 39
	 * template rows (five types for each year from 2024 back to 2018, plus four single schedules).
	 * For example, a file holding two typed returns gives 41 rows.
	 */
	@Override
	public void displayPageE() throws Exception
	{	
		super.displayPageE();
		usersName.setText(sceneController.getFASIdentityFullName());
		// The header shows the preferred name; the PDF heading uses the legal name instead.
		if(business==null)
		{
			businessName.setText("Business master file info is missing");
		}
		else
		{
			businessName.setText(business.getBusinessPreferredName());
		}
		
		// With no file loaded, the table is cleared and the method stops, so not even the template
		// rows are shown.
		if(zalrotroTrnXBRL == null)
		{
			taxReturnTable.getItems().clear();
			taxReturnTable.refresh();
			return;
		}
		
		zalrotroTrnXBRL.buildDocument();
		
		Business trbusiness = zalrotroTrnXBRL.getBusiness();
		
		
		// This early return and the one below leave the table showing whatever it held before,
		// because neither clears the items.
		if(trbusiness==null)
		{
			return;
		}
		ArrayList<TaxReturn> taxReturnList = trbusiness.getTaxReturnArrayList();
		if(taxReturnList==null)
		{
			return;
		}
		ArrayList<ScheduleItem> schedules = new ArrayList<ScheduleItem>();
		for(int i=0; i<taxReturnList.size(); i++)
		{
			TaxReturn tr = taxReturnList.get(i);
			String type = tr.getTaxReturnType();
			// Returns without a type get no row, so they cannot be opened, cloned or deleted from
			// this page.
			if(type != null)
			{
				ScheduleItem si = new ScheduleItem(tr,type);
				// ScheduleItem.getYear reads the return itself. The year field matters only to the
				// labels, where it separates the 2019 and 2018 uses of ptr0007 and trt0007.
				si.setYear(tr.getYear());
				schedules.add(si);
			}		
		}
		
		// Template rows have a null return and a type code. Their getYear always reports "New", so
		// the year set here feeds only the type and description labels.
		ScheduleItem si2024 = new ScheduleItem(null,"iitr0011");
		si2024.setYear("2024");
		schedules.add(si2024);
		si2024 = new ScheduleItem(null,"ctr0015");
		si2024.setYear("2024");
		schedules.add(si2024);
		si2024 = new ScheduleItem(null,"ptr0012");
		si2024.setYear("2024");
		schedules.add(si2024);
		si2024 = new ScheduleItem(null,"trt0012");
		si2024.setYear("2024");
		schedules.add(si2024);
		si2024 = new ScheduleItem(null,"smsf0013");
		si2024.setYear("2024");
		schedules.add(si2024);
		
		
		
		ScheduleItem si2023 = new ScheduleItem(null,"iitr0010");
		si2023.setYear("2023");
		schedules.add(si2023);
		si2023 = new ScheduleItem(null,"ctr0014");
		si2023.setYear("2023");
		schedules.add(si2023);
		si2023 = new ScheduleItem(null,"ptr0011");
		si2023.setYear("2023");
		schedules.add(si2023);
		si2023 = new ScheduleItem(null,"trt0011");
		si2023.setYear("2023");
		schedules.add(si2023);
		si2023 = new ScheduleItem(null,"smsf0012");
		si2023.setYear("2023");
		schedules.add(si2023);

		ScheduleItem si2022 = new ScheduleItem(null,"iitr0009");
		si2022.setYear("2022");
		schedules.add(si2022);
		si2022 = new ScheduleItem(null,"ctr0013");
		si2022.setYear("2022");
		schedules.add(si2022);
		si2022 = new ScheduleItem(null,"ptr0010");
		si2022.setYear("2022");
		schedules.add(si2022);
		si2022 = new ScheduleItem(null,"trt0010");
		si2022.setYear("2022");
		schedules.add(si2022);
		// The suffixed code keeps the 2022 template apart from the 2021 smsf0011 row; both label
		// methods map it to the 2022 text.
		si2022 = new ScheduleItem(null,"smsf0011_2022");
		si2022.setYear("2022");
		schedules.add(si2022);
		
		
		ScheduleItem si = new ScheduleItem(null,"iitr0008");
		si.setYear("2021");
		schedules.add(si);
		si = new ScheduleItem(null,"ptr0009");
		si.setYear("2021");
		schedules.add(si);
		si = new ScheduleItem(null,"ctr0012");
		si.setYear("2021");
		schedules.add(si);
		si = new ScheduleItem(null,"trt0009");
		si.setYear("2021");
		schedules.add(si);
		si = new ScheduleItem(null,"smsf0011");
		si.setYear("2021");
		schedules.add(si);
		
		si = new ScheduleItem(null,"iitr0007");
		si.setYear("2020");
		schedules.add(si);
		si = new ScheduleItem(null,"ptr0008");
		si.setYear("2020");
		schedules.add(si);
		si = new ScheduleItem(null,"ctr0011");
		si.setYear("2020");
		schedules.add(si);
		si = new ScheduleItem(null,"trt0008");
		si.setYear("2020");
		schedules.add(si);
		si = new ScheduleItem(null,"smsf0010");
		si.setYear("2020");
		schedules.add(si);

		si = new ScheduleItem(null,"iitr0006");
		si.setYear("2019");
		schedules.add(si);
		// 2018 and 2019 share the ptr0007 base code. The suffixed form is labelled 2019, and the
		// plain form below is labelled 2018 unless the year is "2019"; trt0007 works the same way.
		si = new ScheduleItem(null,"ptr0007_2019");
		si.setYear("2019");
		schedules.add(si);
		si = new ScheduleItem(null,"ctr0010");
		si.setYear("2019");
		schedules.add(si);
		si = new ScheduleItem(null,"trt0007_2019");
		si.setYear("2019");
		schedules.add(si);
		si = new ScheduleItem(null,"smsf0009");
		si.setYear("2019");
		schedules.add(si);
		
		si = new ScheduleItem(null,"iitr0005");
		si.setYear("2018");
		schedules.add(si);
		si = new ScheduleItem(null,"ptr0007");
		si.setYear("2018");
		schedules.add(si);
		si = new ScheduleItem(null,"ctr0009");
		si.setYear("2018");
		schedules.add(si);
		si = new ScheduleItem(null,"trt0007");
		si.setYear("2018");
		schedules.add(si);
		si = new ScheduleItem(null,"smsf0008");
		si.setYear("2018");
		schedules.add(si);
		
		// These four rows are single schedules, each fixed to one year, rather than one per year.
		si = new ScheduleItem(null,"dis0003");
		si.setYear("2020");
		schedules.add(si);
		
		si = new ScheduleItem(null,"cgnft0002");
		si.setYear("2020");
		schedules.add(si);
		
		si = new ScheduleItem(null,"iee0004");
		si.setYear("2021");
		schedules.add(si);
		
		si = new ScheduleItem(null,"fter0003");
		si.setYear("2021");
		schedules.add(si);
		
		// Wraps the new ArrayList and swaps it into the table, which drops the previous rows.
		taxReturnObservableList = FXCollections.observableList(schedules);
		taxReturnTable.setItems(taxReturnObservableList);
		taxReturnTable.refresh();
		
	}

	
	/**
	 * The base call must run first because it sets sceneController; this method then checks it
	 * before using it. displayPageE relies on the two fields filled in here.
	 */
	@Override
	public void loadPage( FAS3Desktop.SceneController sceneController, Map<String,String> params) throws Exception
	{	super.loadPage(sceneController,params);
		if(this.sceneController == null)
		{
			throw new Exception("Scene controller is required");
		}
		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		business = zalrotroAPI.getBusiness();
		zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxReturn();
	}
	
	/**
	 * Only a saved return can be cloned, and template rows are rejected with an error. The copy
	 * goes into a fresh file holder with its own business and a blank return, and is then saved as
	 * a separate return.
	 */
	@FXML
	private void cloneTaxReturn()
	{
		ScheduleItem si = taxReturnTable.getSelectionModel().getSelectedItem();
		if(si==null)
		{
			// Both shows the message in the page's error label and passes it to the shared
			// handler.
			error_message.setText("Error, no tax return is selected");
			handleError("Error, no tax return is selected");
			return;
		}
		TaxReturn origTR = si.getTaxReturn();
		if(origTR==null)
		{
			error_message.setText("Error, could not find selected tax return");
			handleError("Error, could not find selected tax return");
			return;
		}
		try
		{
			ZalrotroTrnXBRL newTrXBRL = new ZalrotroTrnXBRL();
			newTrXBRL.initBusiness();
			
			Business b = newTrXBRL.getBusiness();
			if(b==null)
			{
				throw new Exception("Error, unable to create new tax return");
			}
			TaxReturn newTR = b.addBlankTaxReturn();
			
			// Copies the content by writing the original into a scratch DOM and reading it back
			// into the blank return. The write must come first, or there is no document element to
			// load from.
			Document doc = dBuilder.newDocument();
			origTR.appendToElement(doc);
			newTR.loadDocumentElement(doc, doc.getDocumentElement());
			// The copy starts as a new, unlodged return whatever the original's status was.
			// Clearing the number keeps it from carrying the original's number into the save.
			newTR.setTaxReturnStatus("created");
			newTR.setTaxReturnNumber(null);
			

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			zalrotroAPI.saveTaxReturn(newTrXBRL);
			
			// Fetches the holder from the API again so the new return appears in the rebuilt list.
			zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxReturn();
			displayPageE();
		}
		catch(Exception e)
		{
			handleError(e);
		}
	}

	
	/**
	 * The same selection checks as in cloning apply. The new year's file holder comes from the
	 * return's own copyForwardTaxReturn; it is then saved, fetched back and shown before the
	 * warning message.
	 */
	@FXML
	private void copyForwardTaxReturn()
	{
		ScheduleItem si = taxReturnTable.getSelectionModel().getSelectedItem();
		if(si==null)
		{
			error_message.setText("Error, no tax return is selected");
			handleError("Error, no tax return is selected");
			return;
		}
		TaxReturn origTR = si.getTaxReturn();
		if(origTR==null)
		{
			error_message.setText("Error, could not find selected tax return");
			handleError("Error, could not find selected tax return");
			return;
		}
		try
		{
			ZalrotroTrnXBRL newTrXBRL = origTR.copyForwardTaxReturn();

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			zalrotroAPI.saveTaxReturn(newTrXBRL);
			
			zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxReturn();
			displayPageE();
			handleSuccess("Tax return copied forward by 1 year. Not all schedules can always be copied and not all fields are consistent from year to year so check everything");
		}
		catch(Exception e)
		{
			handleError(e);
		}
	}

	
	/**
	 * One table row: either a saved return, or a template with a null return and only a type code.
	 * Its getters supply the table columns and the PDF row cells.
	 */
	public class ScheduleItem
	{
		TaxReturn taxReturn;
		/**
		 * The type code given at construction. For saved rows it is the return's type as it was
		 * when the list was built.
		 */
		String type;
		/**
		 * Used only to pick between the 2018 and 2019 labels for ptr0007 and trt0007.
		 */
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
		 * Prefers the return's current type over the stored code and maps known return codes to
		 * readable labels. An unknown code is returned unchanged, and a missing one as the text
		 * "null". The order of checks matters: for example, ptr0007 with year "2019" gives
		 * "Partnership tax return 2019", while with year "2018" or null it falls through to the
		 * 2018 label.
		 */
		public String getTaxReturnType()
		{
			String trtype = type;
			if(taxReturn != null)
			{
				trtype = taxReturn.getTaxReturnType();
			}
			if(trtype==null)
			{
				return "null";
			}

			if(trtype.equals("ctr0009"))
			{
				return "Company tax return 2018";
			}
			if(trtype.equals("ctr0010"))
			{
				return "Company tax return 2019";
			}
			if(trtype.equals("ctr0011"))
			{
				return "Company tax return 2020";
			}
			if(trtype.equals("ctr0012"))
			{
				return "Company tax return 2021";
			}
			if(trtype.equals("ctr0013"))
			{
				return "Company tax return 2022";
			}
			if(trtype.equals("ctr0014"))
			{
				return "Company tax return 2023";
			}
			if(trtype.equals("ctr0015"))
			{
				return "Company tax return 2024";
			}


			if(trtype.equals("iitr0005"))
			{
				return "Individual tax return 2018";
			}
			if(trtype.equals("iitr0006"))
			{
				return "Individual tax return 2019";
			}
			if(trtype.equals("iitr0007"))
			{
				return "Individual tax return 2020";
			}
			if(trtype.equals("iitr0008"))
			{
				return "Individual tax return 2021";
			}
			if(trtype.equals("iitr0009"))
			{
				return "Individual tax return 2022";
			}
			if(trtype.equals("iitr0010"))
			{
				return "Individual tax return 2023";
			}
			if(trtype.equals("iitr0011"))
			{
				return "Individual tax return 2024";
			}


			if(trtype.equals("ptr0007_2019"))
			{
				return "Partnership tax return 2019";
			}
			if(trtype.equals("ptr0007")&&year!=null&&year.equals("2019"))
			{
				return "Partnership tax return 2019";
			}
			if(trtype.equals("ptr0007"))
			{
				return "Partnership tax return 2018";
			}
			if(trtype.equals("ptr0008"))
			{
				return "Partnership tax return 2020";
			}
			if(trtype.equals("ptr0009"))
			{
				return "Partnership tax return 2021";
			}
			if(trtype.equals("ptr0010"))
			{
				return "Partnership tax return 2022";
			}

			if(trtype.equals("ptr0011"))
			{
				return "Partnership tax return 2023";
			}

			if(trtype.equals("ptr0012"))
			{
				return "Partnership tax return 2024";
			}
	

			if(trtype.equals("trt0007_2019"))
			{
				return "Trust tax return 2019";
			}
			if(trtype.equals("trt0007")&&year!=null&&year.equals("2019"))
			{
				return "Trust tax return 2019";
			}
			if(trtype.equals("trt0007"))
			{
				return "Trust tax return 2018";
			}
			if(trtype.equals("trt0008"))
			{
				return "Trust tax return 2020";
			}
			if(trtype.equals("trt0009"))
			{
				return "Trust tax return 2021";
			}
			if(trtype.equals("trt0010"))
			{
				return "Trust tax return 2022";
			}
			if(trtype.equals("trt0011"))
			{
				return "Trust tax return 2023";
			}
			if(trtype.equals("trt0012"))
			{
				return "Trust tax return 2024";
			}
			
			
			if(trtype.equals("smsf0008"))
			{
				return "Self-managed superannuation fund annual return 2018";
			}
			if(trtype.equals("smsf0009"))
			{
				return "Self-managed superannuation fund annual return 2019";
			}
			if(trtype.equals("smsf0010"))
			{
				return "Self-managed superannuation fund annual return 2020";
			}
			if(trtype.equals("smsf0011"))
			{
				return "Self-managed superannuation fund annual return 2021";
			}
			if(trtype.equals("smsf0011_2022"))
			{
				return "Self-managed superannuation fund annual return 2022";
			}
			if(trtype.equals("smsf0012"))
			{
				return "Self-managed superannuation fund annual return 2023";
			}
			if(trtype.equals("smsf0013"))
			{
				return "Self-managed superannuation fund annual return 2024";
			}
			
			
			if(trtype.equals("dis0003"))
			{
				return "Dividend and interest schedule";
			}
			if(trtype.equals("cgnft0002"))
			{
				return "Consolidated group notification";
			}

			
			// No template row uses iee0003 or fter0002, so these labels appear only for saved
			// returns of those types.
			if(trtype.equals("iee0003"))
			{
				return "Interposed entity election or revocation (pre 2021)";
			}
			
			if(trtype.equals("iee0004"))
			{
				return "Interposed entity election or revocation";
			}
			
			
			if(trtype.equals("fter0002"))
			{
				return "Family trust election (pre 2021)";
			}
			
			if(trtype.equals("fter0003"))
			{
				return "Family trust election";
			}
			

			return trtype;
		}
		
		public String getScheduleType()
		{
			return type;
		}

		
		/**
		 * Reads only the stored code, never the return's current type. It knows more codes than
		 * getTaxReturnType, so a schedule such as rs0002 keeps its raw code in the type column but
		 * gets a label here. Several codes share one label, for example ids0006 through ids0010.
		 */
		public String getDescription()
		{
			if(type==null)
			{
				return "null";
			}

			if(type.equals("ctr0009"))
			{
				return "Company tax return 2018";
			}
			if(type.equals("ctr0010"))
			{
				return "Company tax return 2019";
			}
			if(type.equals("ctr0011"))
			{
				return "Company tax return 2020";
			}
			if(type.equals("ctr0012"))
			{
				return "Company tax return 2021";
			}
			if(type.equals("ctr0013"))
			{
				return "Company tax return 2022";
			}
			if(type.equals("ctr0014"))
			{
				return "Company tax return 2023";
			}

			if(type.equals("ctr0015"))
			{
				return "Company tax return 2024";
			}

			
			if(type.equals("iitr0005"))
			{
				return "Individual tax return 2018";
			}
			if(type.equals("iitr0006"))
			{
				return "Individual tax return 2019";
			}
			if(type.equals("iitr0007"))
			{
				return "Individual tax return 2020";
			}
			if(type.equals("iitr0008"))
			{
				return "Individual tax return 2021";
			}
			if(type.equals("iitr0009"))
			{
				return "Individual tax return 2022";
			}
			if(type.equals("iitr0010"))
			{
				return "Individual tax return 2023";
			}
			if(type.equals("iitr0011"))
			{
				return "Individual tax return 2024";
			}


			if(type.equals("ptr0007_2019"))
			{
				return "Partnership tax return 2019";
			}
			if(type.equals("ptr0007")&&year!=null&&year.equals("2019"))
			{
				return "Partnership tax return 2019";
			}
			if(type.equals("ptr0007"))
			{
				return "Partnership tax return 2018";
			}
			if(type.equals("ptr0008"))
			{
				return "Partnership tax return 2020";
			}
			if(type.equals("ptr0009"))
			{
				return "Partnership tax return 2021";
			}
			if(type.equals("ptr0010"))
			{
				return "Partnership tax return 2022";
			}
			if(type.equals("ptr0011"))
			{
				return "Partnership tax return 2023";
			}
			if(type.equals("ptr0012"))
			{
				return "Partnership tax return 2024";
			}
	

			if(type.equals("trt0007_2019"))
			{
				return "Trust tax return 2019";
			}
			if(type.equals("trt0007")&&year!=null&&year.equals("2019"))
			{
				return "Trust tax return 2019";
			}
			if(type.equals("trt0007"))
			{
				return "Trust tax return 2018";
			}
			if(type.equals("trt0008"))
			{
				return "Trust tax return 2020";
			}
			if(type.equals("trt0009"))
			{
				return "Trust tax return 2021";
			}
			if(type.equals("trt0010"))
			{
				return "Trust tax return 2022";
			}
			if(type.equals("trt0011"))
			{
				return "Trust tax return 2023";
			}
			if(type.equals("trt0012"))
			{
				return "Trust tax return 2024";
			}
			
			
			if(type.equals("smsf0008"))
			{
				return "Self-managed superannuation fund annual return 2018";
			}
			if(type.equals("smsf0009"))
			{
				return "Self-managed superannuation fund annual return 2019";
			}
			if(type.equals("smsf0010"))
			{
				return "Self-managed superannuation fund annual return 2020";
			}
			if(type.equals("smsf0011"))
			{
				return "Self-managed superannuation fund annual return 2021";
			}
			if(type.equals("smsf0011_2022"))
			{
				return "Self-managed superannuation fund annual return 2022";
			}
			if(type.equals("smsf0012"))
			{
				return "Self-managed superannuation fund annual return 2023";
			}
			if(type.equals("smsf0013"))
			{
				return "Self-managed superannuation fund annual return 2024";
			}
			
			
			

			if(type.equals("rs0002"))
			{
				return "Rental property schedule";
			}
			
			if(type.equals("rntlprpty0001"))
			{
				return "Multi-rental property schedule";
			}
			

			if(type.equals("cgts0006"))
			{
				return "Capital gains tax schedule";
			}
			
			
			if(type.equals("dids0002"))
			{
				return "Dividends and interest deductions schedule";
			}
			
			if(type.equals("nrfi0002"))
			{
				return "Non-resident foreign income schedule";
			}

			if(type.equals("nrfi0002_2023"))
			{
				return "Non-resident foreign income schedule";
			}


			if(type.equals("pss0002"))
			{
				return "PAYG payment summary schedule";
			}
			if(type.equals("wre0003"))
			{
				return "Work related expenses schedule";
			}

			if(type.equals("ids0006"))
			{
				return "International dealings schedule";
			}

			if(type.equals("ids0007"))
			{
				return "International dealings schedule";
			}

			if(type.equals("ids0008"))
			{
				return "International dealings schedule";
			}

			if(type.equals("ids0009"))
			{
				return "International dealings schedule";
			}

			if(type.equals("ids0010"))
			{
				return "International dealings schedule";
			}

			if(type.equals("cgls0006"))
			{
				return "Consolidated groups losses schedule";
			}
			
			
			if(type.equals("dis0003"))
			{
				return "Dividend and interest schedule";
			}
			
			if(type.equals("ls0006"))
			{
				return "Losses schedule";
			}

			if(type.equals("rdtis0003"))
			{
				return "Research and development tax incentive schedule";
			}

			if(type.equals("rdtis0004"))
			{
				return "Research and development tax incentive schedule";
			}

			if(type.equals("rdtis0005"))
			{
				return "Research and development tax incentive schedule";
			}

			if(type.equals("rdtis0006"))
			{
				return "Research and development tax incentive schedule";
			}

			
			if(type.equals("cgnft0002"))
			{
				return "Consolidated group notification";
			}

			
			if(type.equals("iee0003"))
			{
				return "Interposed entity election or revocation (pre 2021)";
			}
			
			if(type.equals("iee0004"))
			{
				return "Interposed entity election or revocation";
			}
			
			if(type.equals("fter0002"))
			{
				return "Family trust election (pre 2021)";
			}
			
			if(type.equals("fter0003"))
			{
				return "Family trust election";
			}

			if(type.equals("ddctns0001"))
			{
				return "Deductions schedule";
			}

			if(type.equals("ddctns0001_2021"))
			{
				return "Deductions schedule";
			}

			if(type.equals("incdtls0001"))
			{
				return "Income schedule (2020 and prior)";
			}

			if(type.equals("incdtls0002"))
			{
				return "Income schedule";
			}

			if(type.equals("incdtls0003"))
			{
				return "Income schedule";
			}

			if(type.equals("incdtls0004"))
			{
				return "Income schedule";
			}


			if(type.equals("rpttaxpos0001"))
			{
				return "Reportable tax position schedule";
			}
			
			
			return type;
		}
		
		/**
		 * Templates report "New" here regardless of the year field set in displayPageE.
		 */
		public String getYear()
		{
			if(taxReturn == null)
			{
				return "New";
			}
			return taxReturn.getYear();
		}
		
		public String getStartDate()
		{
			if(taxReturn == null)
			{
				return "New";
			}
			return taxReturn.getStartDate();
		}
		
		public String getEndDate()
		{
			if(taxReturn == null)
			{
				return "New";
			}
			return taxReturn.getEndDate();
		}

		public String getTaxReturnNumber()
		{
			if(taxReturn == null)
			{
				return "New";
			}
			return taxReturn.getTaxReturnNumber();
		}
		
		/**
		 * Maps stored status codes to display words. For example, "prelodge_complete" becomes
		 * "Validated". Template rows have no return and show "null", and unknown codes are shown
		 * as stored.
		 */
		public String getTaxReturnStatus()
		{
			String status = null;
			if(taxReturn != null)
			{
				status = taxReturn.getTaxReturnStatus();
			}

			if(status==null)
			{
				return "null";
			}
			if(status.equals("lodge_complete"))
			{
				return "Lodged";
			}
			if(status.equals("prelodge_complete"))
			{
				return "Validated";
			}
			
			if(status.equals("created"))
			{
				return "Created";
			}
			
			return status;
		}
	}
	

	
	
	@FXML
	private void deleteSelectedTaxReturn()
	{
		if(zalrotroTrnXBRL == null)
		{
			 handleError("Error, need to load file before deleting tax return.");
		}
		try
		{	
			// Having no selection, or selecting a template row, does nothing and shows no message.
			ScheduleItem si = taxReturnTable.getSelectionModel().getSelectedItem();
			if(si!=null)
			{
				TaxReturn tr = si.getTaxReturn();
				if(tr!=null)
				{
					String status = tr.getTaxReturnStatus();
					// Lodged returns are refused; the throw lands in the catch below and is
					// reported there.
					if(status!=null && status.equals("lodge_complete"))
					{
						throw new Exception("Error, cannot delete lodged tax return");
					}
					String taxReturnNumber = tr.getTaxReturnNumber();
					
					ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
					zalrotroAPI.deleteTaxReturn(taxReturnNumber);
					
					// Fetches the holder again so the deleted return drops out of the rebuilt
					// list.
					zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLTaxReturn();
					
					displayPageE();
					handleSuccess("Deleted");
				}
			}
		}	
		catch(Exception e)
		{
			handleError(e);
		}
	}

	
	protected String getPdfHeading()
	{
		return "Tax return list " + business.getBusinessLegalName();
	}
	
	protected String getPdfFileName()
	{
		return "Tax_return_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
	}

	
	/**
	 * Builds a seven-column report. Columns 0 and 1 span the page width for the heading, and
	 * columns 2 to 6 hold the table cells. The heading advances 10, and each row and the heading
	 * line advance 5. Then it adds the footer, asks for an output file, saves and opens it.
	 */
	public void pdfCurrentPage(boolean includeBlanks) throws Exception
	{	ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
	
		gpw.addPDPage();
		
		gpw.setColumns(7);
		// Positions and widths are in millimetres from the left. The data columns run year 20–36,
		// number 40–56, type 60–110, description 110–180 and status 180–200.
		gpw.setColumnLeftPosAndWidthMM(0, 20, 180);
		gpw.setColumnLeftPosAndWidthMM(1, 20, 180);
		
		gpw.setColumnLeftPosAndWidthMM(2, 20, 16); //year
		gpw.setColumnLeftPosAndWidthMM(3, 40, 16); // tr number
		gpw.setColumnLeftPosAndWidthMM(4, 60, 50); // schedule type
		gpw.setColumnLeftPosAndWidthMM(5, 110, 70); // schedule description
		gpw.setColumnLeftPosAndWidthMM(6, 180, 20); // status

		gpw.setColumnFont(0, gpw.muliBoldFont);
		gpw.setColumnFont(1, gpw.muliLightFont);
		gpw.setColumnFont(2, gpw.muliLightFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		gpw.setColumnFont(4, gpw.muliLightFont);
		gpw.setColumnFont(5, gpw.muliLightFont);
		gpw.setColumnFont(6, gpw.muliLightFont);

		gpw.prepareString(0, getPdfHeading(), true);
		
		gpw.drawStrings(10.0);
		
		drawPDFColumnHeadings(gpw);
	
		// Registered only after the first page already has its headings. From here on, each page
		// the wrapper adds calls newPDFPageAdded to repeat them.
		gpw.setAddPageCallback(this);
		
	
		for(ScheduleItem s : taxReturnObservableList)
		{
			gpw.prepareString(2, s.getYear(), true);
			gpw.prepareString(3, s.getTaxReturnNumber(), true);
			gpw.prepareString(4, s.getTaxReturnType(), true);
			gpw.prepareString(5, s.getDescription(), true);
			gpw.prepareString(6, s.getTaxReturnStatus(), true);
		
			gpw.drawStrings(5.0);
		}
		
		gpw.addFooter();
	
		File outputfile = sceneController.writeOpenPdfFile( getPdfFileName() );
		// With no file chosen, the method stops before saving, and the caller's catch reports it.
		if(outputfile==null)
		{
			throw new Exception("Error, no output file selected");
		
		}
		gpw.savePdfReport(outputfile);

		sceneController.desktopOpen(outputfile);
	}

	/**
	 * Uses the on-screen column titles so the PDF headings match the table. The fonts go back to
	 * light afterwards; without that step, every following data row would print bold.
	 */
	private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception
	{
		gpw.setColumnFont(2, gpw.muliBoldFont);
		gpw.setColumnFont(3, gpw.muliBoldFont);
		gpw.setColumnFont(4, gpw.muliBoldFont);
		gpw.setColumnFont(5, gpw.muliBoldFont);
		gpw.setColumnFont(6, gpw.muliBoldFont);
	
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
		drawPDFColumnHeadings(gpw);

	}

	/**
	 * Wraps the exporter for the menu action with blanks off and reports any failure. The sibling
	 * method below passes true.
	 */
	@Override
	public void pdfCurrentPage()
	{
		try
		{
			pdfCurrentPage(false);
		}
		catch(Exception e)
		{
			handleError(e);
		}
	
	}

	@Override
	public void pdfCurrentPageWithBlanks()
	{
		try
		{
			pdfCurrentPage(true);
		}
		catch(Exception e)
		{
			handleError(e);
		}

	}

	@Override
	public void csvCurrentPage()
	{
		try
		{
			throw new Exception("CSV export not implemented for this page");
		}
		catch(Exception e)
		{
			handleError(e);
		}
	}


}
