/*
 * Lists the business's stored data source files in a sortable, filterable, multi-select table, and
 * lets the user open, delete or import them, list them as a PDF or CSV, and produce a full ledger
 * PDF or a transactions CSV. loadPage fetches the business and the raw path list from the scene
 * controller's API, and displayPageE then wraps each path in a FileWrapper and puts it into
 * pathObservableList. The table shows that source through a FilteredList, driven by searchForText
 * and updateFilter, and a SortedList bound to the table's column sorting. Each file action logs a
 * business event or reports errors through handleError, and the open, delete and import actions
 * finish by restarting the lock timeout.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

//------------------------------------------------------------------------------
public class ExportDataListController extends ZalrotroAbstractController
	implements ZalrotroPDFWrapperNewPageCallback

{

	/**
	 * Both header links are filled in by displayPageE: this one with the identity's full name, the
	 * next with the business's preferred name or a missing-details notice.
	 */
	@FXML protected Hyperlink usersName;

	@FXML protected Hyperlink businessName;


	/**
	 * Shows sortedItems, so what it displays is pathObservableList after the search filter and the
	 * header sort are applied.
	 */
	@FXML
	protected TableView<FileWrapper> fileTable;
	/**
	 * Source list holding every data source name; additions and removals go here and flow through
	 * the filtered and sorted views.
	 */
	protected ObservableList<FileWrapper> pathObservableList;

	/**
	 * filteredItems narrows the source by the search predicate, and sortedItems orders the
	 * filtered rows with the table's comparator.
	 */
	protected FilteredList<FileWrapper> filteredItems;
	protected SortedList<FileWrapper> sortedItems;

	@FXML protected TableColumn fileNameColumn;


	protected ZalrotroFile zalrotroFile = null;

	/**
	 * Raw names from the data source list, set in loadPage and turned into rows in displayPageE;
	 * an empty list if fetching them failed.
	 */
	protected List<String> paths = null;


	// create a DateTimeFormatter
	protected String pattern = "dd MMM yyyy";
	/**
	 * Rebuilt from pattern in initialize, so a day, short month and four-digit year layout is in
	 * effect after initialisation.
	 */
	protected DateTimeFormatter displayDateFormatter= DateTimeFormatter.ofPattern(pattern);

	/**
	 * Formats money with a dollar sign, grouping and two decimals, rounding half up; for example
	 * 1234.5 gives "$1,234.50".
	 */
	protected DecimalFormat amountFormat;
	/**
	 * Shows up to six decimals and drops trailing zeros, so 2.5 gives "2.5" and 3 gives "3".
	 */
	protected DecimalFormat quantityFormat;


	/**
	 * Fetched in loadPage; the PDF heading and file name read its legal name and need it to be
	 * non-null.
	 */
	protected Business business;



	/**
	 * Builds the formatters, the row factory and the source, filter and sort chain. It must run
	 * before loadPage, because loadPage only fetches paths once pathObservableList exists.
	 */
	@Override
	public void initialize()
	{
		super.initialize();

		amountFormat = new DecimalFormat("$#,##0.00");
		amountFormat.setRoundingMode(RoundingMode.HALF_UP);

		quantityFormat = new DecimalFormat("#,##0.######");
		quantityFormat.setRoundingMode(RoundingMode.HALF_UP);

		displayDateFormatter = DateTimeFormatter.ofPattern(pattern);


		// double clicking a row opens the file
		fileTable.setRowFactory( tv -> {
			TableRow<FileWrapper> row = new TableRow<>();

			row.setOnMouseClicked( event -> {
				// Only a double click on a row that holds an item opens it; clicks on blank filler
				// rows are ignored.
				if (event.getClickCount() == 2 && (! row.isEmpty()) ) {
					FileWrapper fw = row.getItem();
					if (fw != null) {
						try {
							// Passes the stored name as it is; openFile takes care of a leading
							// slash and a ".pgp" suffix.
							openFile(fw.getName());
						} catch (Exception e) {
							handleError(e);
						} // catch
					} // if
				} // if
			});// lambda

			return row ;
		});// cf lambda

		// The filter starts out accepting everything, so all names show until a search sets a
		// predicate.
		pathObservableList = FXCollections.observableArrayList();
		filteredItems = new FilteredList<>(pathObservableList, p -> true);
		sortedItems = new SortedList<>(filteredItems);
		// Binding the comparator lets a header click re-sort the view without reordering the
		// source list.
		sortedItems.comparatorProperty().bind(fileTable.comparatorProperty());
		fileTable.setItems(sortedItems);

		// Makes the file name column the initial sort key, so rows first appear in name order.
		fileTable.getSortOrder().setAll(fileNameColumn);

        // the table will support selecting many rows by dragging the mouse
        fileTable.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

	} // initialize


	//--------------------------------------------------------------------
	//--
	//--------------------------------------------------------------------
	@FXML
	public void gotoBusinessMenu()
	{
		// Returns to the business menu page and passes it no parameters.
		try {
			sceneController.displayPage("BusinessMenu.fxml",null);

		} catch (Exception e) {
			handleError(e);
		} // catch
	} // gotoBusinessMenu


	//------------------------------------------------------------------------------
	public class FileWrapper
	{

		String name = null;

		/**
		 * Row model for the table, holding one data source name. It does not override equals, so
		 * removing rows from the source matches them by object identity.
		 */
		FileWrapper(String name)
		{
			this.name = name;
		} // FileWrapper

		public String getName() { return name; }

	} // class


	//----------------------------------------------------------------------------------
	//----------------------------------------------------------------------------------
	public void openFile(String filename)
	{
		// Downloads one data source to a local file the user chooses and opens it with the
		// desktop. The outcome is logged as EXPORTDATA whether it succeeds or fails, with the
		// message built on whichever path ran.
		boolean success = false;
		String message = null;

		try
		{
			if (filename == null || filename.isEmpty())
			{
				throw new Exception("Error, cannot open null file.");
			} // if

			// strip off starting slash if present
			int index = 0;
			// A name of "/" followed by more text starts its substring at 1, so the leading slash
			// is not passed to the API.
			if (filename.charAt(0) == '/')
			{
				index ++;
			} // if

			// For example "/exports/data.csv.pgp" becomes "exports/data.csv": index 1 skips the
			// slash, and cutting four characters removes ".pgp".
			if (filename.endsWith(".pgp"))
			{
				filename = filename.substring(index, filename.length()-4);
			}
			else
			{
				filename = filename.substring(index, filename.length());
			} // if

			String saveFileName = filename;

			// strip off path from save file name
			index = filename.lastIndexOf('/');

			if (++index < 0) { index = 0; } // if

			// lastIndexOf gives 7 for "exports/data.csv", plus one is 8, so the save name is
			// "data.csv"; with no slash, -1 becomes 0 and the whole name is kept.
			saveFileName = filename.substring(index, filename.length());

			// GET ZALROTRO API

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

			// Fetched with the stripped name, so the API sees no leading slash and no ".pgp"
			// suffix.
			InputStream is = zalrotroAPI.getDataSourceInputStream(filename);

			if (is == null)
			{
				throw new Exception("Error, cannot get " + filename);
			} // if

			try
			{
				// The dialog is offered only the bare file name; a null result means no file was
				// chosen, and the stream is still closed by the finally below.
				File file = sceneController.writeOpenOtherFile(saveFileName);
				if (file == null)
				{
					throw new Exception("Error, file not opened");
				}
				// else need to write the file locally and open it

				FileOutputStream out = new FileOutputStream(file);
				if (out != null)
				{
					try
					{
						// Copies in 8 KB chunks until read returns -1; the inner finally flushes
						// and closes the output even if a write fails.
						byte[] buffer = new byte[8192];
						int bytesRead;
						while ((bytesRead = is.read(buffer)) != -1)
						{
							out.write(buffer, 0, bytesRead);
						} // while

					}
					finally
					{
						out.flush();
						out.close();
					} // try finlly

				} // inner if

				// The file is opened only after the output stream is closed, so the whole content
				// is on disk.
				sceneController.desktopOpen(file);

				message = "Export: " + filename + " to: " + file.getAbsolutePath();
				success = true;

			} // try

			finally
			{
				// Closes the API stream on both success and failure once it has been obtained.
				is.close();
			} // finally

		}
		catch (Exception e)
		{
			handleError(e);

			// filename here holds whatever the method had stripped so far, so the logged name can
			// differ from the table entry.
			message = "Export: " + filename + ", Error: " + e.getMessage();
		}
		finally
		{
			try
			{
				// A logging failure is only printed, so it cannot hide the result of the export.
				sceneController.logBusinessEvent("EXPORTDATA", message, success);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// prevent time out here
		if (sceneController != null)
		{
			// Each user action restarts the lock timeout, and a failure to do so is ignored.
			try
			{
				sceneController.restartLockTimeout();
			} catch (Exception e) {}

		} // if

	} // openFile



	//-------------------------------------------------------------------------------
    // loadPage even if already loaded
    //-------------------------------------------------------------------------------
	@Override
    public void displayPageE() throws Exception
    {
        // The parent's displayPageE runs first, and then the header links and the table rows are
        // refreshed on each display.
        super.displayPageE();

	    usersName.setText(sceneController.getFASIdentityFullName());

	    if (business == null)
	    {
		    businessName.setText("Business master file info is missing");
	    } else
	    {
		    businessName.setText(business.getBusinessPreferredName());
	    } // if

		if (pathObservableList != null)
		{
			pathObservableList.removeAll(new FileWrapper[0]);

			ArrayList<FileWrapper> fwa = new ArrayList<>();

			// paths is null until loadPage has run, and in that case the table is set to an empty
			// list.
			if (paths != null && fileTable != null )
			{
				for (String p : paths)
				{
					fwa.add(new FileWrapper(p));
				} // for
			} // if

			try
			{
				// setAll replaces the whole content, so displaying the page again does not
				// duplicate rows.
				pathObservableList.setAll(fwa);
			} catch (Exception e) { handleError(e); }

		} // if
    } // displayPage


	/**
	 * Always returns null, and that null is the directory passed to getDataSourceList and
	 * importDataSource.
	 */
	protected String getCurrentDirectory()
	{
		return null;

	} // getCurrentDirectory


	//-------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------
	@Override
	public void loadPage( FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception
	{
        super.loadPage(sceneController, params);

        // Checks the field the parent's loadPage set, not the parameter, so the parent must store
        // it.
        if (this.sceneController == null)
        {
            // throw error
            throw new Exception("Scene controller is required");
        } // if


	    ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

	    business = zalrotroAPI.getBusiness();


	    // pathObservableList exists only after initialize, so paths stay null if this runs before
	    // it.
	    if (pathObservableList != null)
		{
			try
			{
				paths = zalrotroAPI.getDataSourceList(getCurrentDirectory());

			} catch (Exception e)
			{
				// A failed listing yields an empty table instead of stopping the page load.
				paths = new ArrayList<>();

			} // catch
		} // if


	} // loadPage


	//-------------------------------------------------------------------------------
	// delete the files the user has selected
	//-------------------------------------------------------------------------------
	@FXML private void deleteSelectedFiles()
	{
		// Deletes all selected data sources in one API call, then takes their rows out of the
		// source list.
		try
		{
			// do the actual delete here

			handleWarning("Deleting...");

			ObservableList<FileWrapper> selectedFiles = fileTable.getSelectionModel().getSelectedItems();

			if (selectedFiles != null && selectedFiles.size() > 0)
			{
				// Names are copied out first, so the API gets plain strings instead of the live
				// selection view.
				ArrayList<String> ps = new ArrayList<>();
				for (FileWrapper fw : selectedFiles)
				{
					ps.add(fw.getName());
				} // for

				// GET ZALROTRO API
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

				zalrotroAPI.deleteDataSources(ps);

				// Runs only after deleteDataSources returns without throwing, so a failed delete
				// leaves the table unchanged.
				pathObservableList.removeAll(selectedFiles);

				handleSuccess("Deleted");
			}
			else
			{
				// show error of there are no files selected
				handleError("Error, there are no selected files to delete.");
			} // if


		} catch (Exception e)
		{
			handleError(e);

		} // catch

		// prevent time out here
		if (sceneController != null)
		{
			try
			{
				sceneController.restartLockTimeout();
			} catch (Exception e) {}

		} // if

	} // deleteSelectedFiles


	//----------------------------------------------------------------------------------
	//--
	//----------------------------------------------------------------------------------
	@FXML private void importFile()
	{
		// Lets the user pick a local file, stores it through the API and adds its bare name to the
		// table without reloading the list. The outcome is logged as IMPORTDATA.
		boolean success = false;
		String message = null;
		String filename = null;

		try
		{
			handleWarning("Saving...");

			// A null result means the user picked no file; that case shows an error and logs a
			// message without importing.
			File f = sceneController.readOpenOtherFile(null);

			if (f != null)
			{
				filename = f.getAbsolutePath();

				// we imported the file into a storage area,
				// and now can save the file to db
				FileInputStream fis = new FileInputStream(f);

				// get glenxiapi from scene controller
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

				String path = getCurrentDirectory();

				zalrotroAPI.importDataSource(f, getCurrentDirectory());

				// Only the file's name is added, not its full path, so the new row matches how the
				// table lists names.
				pathObservableList.add(new FileWrapper(f.getName()));

				handleSuccess("Saved " + f.getName());

				message = "Import data: " + filename;
				success = true;
			} // if
			else
			{
				handleError("No file selected");

				message = "Import data: no file selected";
				success = true;

			} // inner if

		} catch (Exception e)
		{
			handleError(e);

			message = "Import data: " + filename + ", Error: " + e.getMessage();
		}
		finally
		{
			try
			{
				// Runs after both success and failure; the message is built on whichever branch
				// ran.
				sceneController.logBusinessEvent("IMPORTDATA", message, success);

			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// prevent time out here
		if (sceneController != null)
		{
			try
			{
				sceneController.restartLockTimeout();
			} catch (Exception e) {}

		} // if

	} // importFile


	/**
	 * Mentions the filter only when it hides rows: with 3 of 10 names matching "abc", the heading
	 * ends ", filter: abc (displaying 3 of 10)".
	 */
	protected String getPdfHeading()
	{
		int filteredsize, allsize;

		filteredsize = filteredItems.size();
		allsize = pathObservableList.size();
		if (filteredsize < allsize)
		{
			return "Data source list " + business.getBusinessLegalName()
				+ ", filter: " + lastSearchTextStr
					+ " (displaying " + filteredsize + " of " + allsize + ")";
		}
		else
		{
			return "Data source list " + business.getBusinessLegalName();
		} // if

	} // getPdfHeading


	/**
	 * Also used as the CSV save name; fileSafeString turns the legal name into text that can go in
	 * a file name.
	 */
	protected String getPdfFileName()
	{
		return "Data_source_list_" + sceneController.fileSafeString(business.getBusinessLegalName());
	} // getPdfFileName

	//----------------------------------------------------------------------------------
	//--
	//----------------------------------------------------------------------------------
	public void pdfCurrentPage(boolean includeBlanks) throws Exception
	{
		// Draws the heading, the column heading and one line per visible name, then asks for an
		// output file, saves and opens it. Iterating sortedItems makes the PDF follow the current
		// filter and sort order.
		ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();
		gpw.addPDPage();
		gpw.setColumns(3);

		// All three columns share a left edge of 20 mm and a width of 180 mm, so each line prints
		// in the same place whichever column holds it.
		gpw.setColumnLeftPosAndWidthMM(0,20,180);
		gpw.setColumnLeftPosAndWidthMM(1,20,180);
		gpw.setColumnLeftPosAndWidthMM(2,20,180);

		gpw.setColumnFont(0,gpw.muliBoldFont);
		gpw.setColumnFont(1,gpw.muliLightFont);
		gpw.setColumnFont(2,gpw.muliLightFont);

		gpw.prepareString(0,getPdfHeading(),true);
		gpw.drawStrings(10.0);

		drawPDFColumnHeadings(gpw);

		// Set after the first heading is drawn, so each later page gets the column heading through
		// newPDFPageAdded.
		gpw.setAddPageCallback(this);

		for (FileWrapper fw : sortedItems)
		{
			gpw.prepareString(2, fw.getName(),true);
			gpw.drawStrings(5.0);

		} // for

		gpw.addFooter();

		// The file is chosen after the document is built, and a cancelled choice raises an error
		// instead of saving.
		File outputfile = sceneController.writeOpenPdfFile(getPdfFileName());
		if (outputfile == null)
		{
			throw new Exception("Error, no output file selected");
		}

		// write the Pdf
		gpw.savePdfReport(outputfile);

		sceneController.desktopOpen(outputfile);

	} // pdfCurrentPage

	//------------------------------------------------------------------------------
	//-------
	//------------------------------------------------------------------------------
	private void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw) throws Exception
	{
		// Column 2 switches to bold just for the heading and back to light afterwards, so the file
		// name rows that follow print in the light font.
		gpw.setColumnFont(2,gpw.muliBoldFont);
		gpw.prepareString(2, fileNameColumn.getText(), true);

		gpw.drawStrings(5.0);

		gpw.setColumnFont(2,gpw.muliLightFont);


	} // drawPDFColumnHeadings


	//------------------------------------------------------------------------------
	//-------
	//------------------------------------------------------------------------------
	@Override
	public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception
	{
		// Called by the PDF wrapper whenever it adds a page, so each page repeats the column
		// heading.
		drawPDFColumnHeadings(gpw);

	} // newPDFPageAdded


	@Override
	public void pdfCurrentPage()
	{

		try
		{
			// Both menu entries go through the same method, and errors are shown instead of being
			// thrown.
			pdfCurrentPage(false);

		} catch (Exception e)
		{
			handleError(e);

		}

	} // pdfCurrentPage


	@Override
	public void pdfCurrentPageWithBlanks()
	{

		try
		{
			pdfCurrentPage(true);

		} catch (Exception e)
		{
			handleError(e);

		}

	} // pdfCurrentPageWithBlanks


	//----------------------------------------------------------------------------------
	// creates a csv export of the data source file list, which can be opened in MS
	// Excel or OpenOffice etc.
	//----------------------------------------------------------------------------------
	@Override
	public void csvCurrentPage()

	{
		// Writes a CSV with a heading row and then one name per row, saved under the PDF file
		// name, and opens it.
		try
		{
			String saveFileName = getPdfFileName();

			// write the CSV File

			File file = sceneController.writeOpenCsvFile(saveFileName);

			FileWriter fileWriter = new FileWriter(file);

			CSVWriter w = new CSVWriter(fileWriter);

			try
			{
				// this only writes the file name, the csv utility makes
				// sure that any commas in the string are escaped properly
				String[] nextLine = new String[1];

				// The heading cell takes its text from the table column, so it matches what is
				// shown on screen.
				nextLine[0] = fileNameColumn.getText();
				w.writeNext(nextLine);

				// Reads the source list, so the CSV holds every name in source order, ignoring the
				// search filter and the column sort.
				for (FileWrapper fw : pathObservableList)
				{
					nextLine[0] = fw.getName();
					w.writeNext(nextLine);
				} // for

			} finally
			{
				w.flush();
				w.close();

			} // try finally

			sceneController.desktopOpen(file);

		} catch (Exception e)
		{
			handleError(e);

		} // catch

	} // csvCurrentPage


	//------------------------------------------------------------------------------
	//-- implemenation for the trigger search callback
	//------------------------------------------------------------------------------
	protected String lastSearchTextStr;

	@Override
	public boolean searchForText(String searchTextStr)
	{
		// The filter is rebuilt only when the text differs from lastSearchTextStr, including a
		// change to or from null; the result is true when any row is left visible.
		if ((searchTextStr == null && lastSearchTextStr != null)
			|| (searchTextStr != null && lastSearchTextStr == null)
			|| (lastSearchTextStr != null && searchTextStr != null
				&& ! lastSearchTextStr.equals(searchTextStr)))
		{
			lastSearchTextStr = searchTextStr;

			updateFilter(searchTextStr);
		} // if

		// no mo filtered items means there are no results
		//
		return ! filteredItems.isEmpty();

	} // searchForText


	@Override
	public boolean searchForTextBack(String searchTextStr)
	{
		// Behaves the same as searchForText; a backward search does not change the filtering.
		if ((searchTextStr == null && lastSearchTextStr != null)
			|| (searchTextStr != null && lastSearchTextStr == null)
			|| (lastSearchTextStr != null && searchTextStr != null
				&& ! lastSearchTextStr.equals(searchTextStr)))
		{
			lastSearchTextStr = searchTextStr;

			updateFilter(searchTextStr);
		} // if


		// no mo filtered items means there are no results
		//
		return ! filteredItems.isEmpty();

	} // searchForTextBack


	/**
	 * Sets a case-insensitive substring predicate on the file names. For example "Report" becomes
	 * "report", which matches "Q1_Report.csv"; a null value becomes "" and matches every non-null
	 * name.
	 */
	public void updateFilter(String newValue)
	{
		//----------------------------
		// update the filter here
		//----------------------------

		// a cleared search matches every named file
		String filterText = (newValue == null) ? "" : newValue.toLowerCase();

		// 2. Set the filter Predicate whenever the filter changes.
		filteredItems.setPredicate(fw -> {
			// Compare the file name with the filter text.
			String name = fw.getName();

			// Names that are null never match, not even an empty filter text.
			if (name != null && name.toLowerCase().contains(filterText))
			{
				return true; // Filter matches file name.
			}

			return false;
		});

		int filteredsize, allsize;

		filteredsize = filteredItems.size();
		allsize = pathObservableList.size();

		// A warning is shown only when the filter hides rows; matching every row shows nothing.
		if (filteredsize < allsize)
		{
			handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
		} // if

	} // updateFilter


	//----------------------------------------------------------------------------------
	//--
	//----------------------------------------------------------------------------------
	@FXML protected void fullLedgerReport()
	{
		// Checks that the business, its master file and both ledger dates are present, then asks
		// the API to render the ledger for that range into a new PDF wrapper, and saves and opens
		// it.
		try
		{
			if (business == null)
			{
				throw new Exception("Error, business not set");
			} // if

			BusinessMasterFile bmf = business.getBusinessMasterFile();
			if (bmf == null)
			{
				throw new Exception("Error, business master file not set");
			} // if


			LocalDate from = bmf.getLedgerStartDateAsDate();
			LocalDate to = bmf.getLedgerEndDateAsDate();

			if (from == null || to == null)
			{
				throw new Exception("Financial year start and end must be set on the My Business Details page");
			} // if

			// The output file is chosen before the report is built, so cancelling skips the
			// report.
			File outputfile = sceneController.writeOpenPdfFile("Transaction_list_" + sceneController.fileSafeString(business.getBusinessLegalName()));
			if (outputfile == null)
			{
				throw new Exception("Error, no output file selected");
			}

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

			ZalrotroPDFWrapper gpw = sceneController.createZalrotroPDFWrapper();

			zalrotroAPI.fullLedgerReport(gpw,from,to);

			// write the Pdf
			gpw.savePdfReport(outputfile);

			sceneController.desktopOpen(outputfile);

		} catch (Exception e)
		{
			handleError(e);
		} // try
	} // fullLedgerReport


	//----------------------------------------------------------------------------------
	//-- export the transactions from the ledger as csv
	//----------------------------------------------------------------------------------
	@FXML public void exportTransactionsCsv()
	{
		// Needs the same business, master file and ledger dates as the ledger report; the API
		// writes the transactions for that range straight into the chosen file.
		try
		{
			if (business == null)
			{
				throw new Exception("Error, business not set");
			} // if

			BusinessMasterFile bmf = business.getBusinessMasterFile();
			if (bmf == null)
			{
				throw new Exception("Error, business master file not set");
			} // if


			LocalDate from = bmf.getLedgerStartDateAsDate();
			LocalDate to = bmf.getLedgerEndDateAsDate();

			if (from == null || to == null)
			{
				throw new Exception("Financial year start and end must be set on the My Business Details page");
			} // if

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

			// Both dates are written in ISO yyyy-MM-dd form, and the legal name comes from the
			// master file rather than from business.
			String saveFileName = "Transactions_list_from_" + from.format(DateTimeFormatter.ISO_DATE)
				+ "_to_" + to.format(DateTimeFormatter.ISO_DATE)
				+ "_" + sceneController.fileSafeString(bmf.getBusinessLegalName());

			File file = sceneController.writeOpenCsvFile(saveFileName);

			zalrotroAPI.exportTransactionsCsv(file, from, to);

			sceneController.desktopOpen(file);

			handleSuccess("Saved");

		} catch (Exception e)
		{
			handleError(e);
		} // try

	} // exportTransactionsCSV


} // ExportDataListController
