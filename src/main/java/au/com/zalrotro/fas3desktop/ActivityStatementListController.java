/*
 * Drives the activity statement list page: it fills read-only request fields from the loaded
 * business and the signed-in identity's profile, loads the stored statement list on a background
 * thread and shows it in a sortable, text-filtered table. It expects loadPage to run before
 * displayPage, because loadPage sets business, profileXBRL and message, which displayPageE reads.
 * A download request is built from the displayed fields and saved with status list_in_progress;
 * while a loaded list carries that status, updateReport schedules itself again every 10 seconds. A
 * lodged statement can be revised into a new prefilled statement, and the rows can be exported to
 * PDF or CSV.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.ASLStatement;
import au.com.zalrotro.trn.AUSKeyCredential;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.ActivityStatementList;
import au.com.zalrotro.trn.ActivityStatementListIntermediary;
import au.com.zalrotro.trn.ActivityStatementListResponse;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.widget.ZalrotroFlowPane;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroPDFWrapper;
import au.com.zalrotro.widget.ZalrotroPDFWrapperNewPageCallback;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.util.Callback;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ActivityStatementListController extends ZalrotroAbstractController implements ZalrotroPDFWrapperNewPageCallback {
	
	@FXML
	protected Hyperlink usersName;
	@FXML
	protected Hyperlink businessName;
	/**
	 * Loaded from the API in loadPage; displayPageE reads its ABN, branch, TFN and ledger dates,
	 * and the PDF heading and file name use its legal name.
	 */
	protected Business business;
	/**
	 * Identity profile captured in loadPage; only getBroadcastMessage reads it, while displayPageE
	 * fetches the profile again from the scene controller.
	 */
	protected Profile profileXBRL;
	/**
	 * Credentials offered in the combo; stays null when the scene controller throws, and a null
	 * list also skips the expiry check in displayPageE.
	 */
	protected List<ZalrotroElement> ausKeyCredentialList;
	
	@FXML
	protected Hyperlink asTransactionsLink;
	@FXML
	protected Label asTransactionsArrow;

	protected DocumentBuilder dBuilder;
	
	/**
	 * Last list loaded by updateReport, assigned on the FX thread; reviseSelectedActivityStatement
	 * reads its response to find earlier revisions and to copy the ABN, TFN, branch and dates.
	 */
	protected ActivityStatementList activityStatementList = null;
	@FXML
	protected ZalrotroLabelLabel activityStatementListABN;
	@FXML
	protected ZalrotroLabelLabel OrganisationDetails_OrganisationBranch_Code;
	@FXML
	protected ZalrotroLabelLabel activityStatementListTFN;
	@FXML
	protected ZalrotroLabelDateLabel startDate;
	@FXML
	protected ZalrotroLabelDateLabel endDate;
	@FXML
	protected ZalrotroLabelLabel Report_Statement_SearchCriteriaGroupStatus_Code;
	@FXML
	protected ZalrotroLabelLabel Identifiers_TaxAgentNumber_Identifier;
	@FXML
	protected ZalrotroLabelLabel activityStatementListIntermediaryABN;
	@FXML
	protected ZalrotroLabelDateLabel Report_Submission_Date;
	
	@FXML
	protected Hyperlink show_detail;
	@FXML
	protected Hyperlink hide_detail;
	@FXML
	protected ZalrotroFlowPane fp1;
	
	@FXML
	protected ZalrotroLabelAUSKeyCombo ausKeyCombo;
	@FXML
	protected ZalrotroLabelPassword password;
	
	@FXML
	protected TableView aslStatementTable;
	@FXML
	protected TableColumn startDateAsDateColumn;
	@FXML
	protected TableColumn endDateAsDateColumn;
	@FXML
	protected TableColumn Lodgment_Due_Date_As_Date;
	@FXML
	protected TableColumn Report_Name_Text;
	@FXML
	protected TableColumn BusinessDocument_GovernmentGeneratedIdentifier_Text;
	@FXML
	protected TableColumn Report_Statement_Revision_Indicator;
	@FXML
	protected TableColumn Report_ProcessStatus_Code;
	
	@FXML
	protected EventItemsVBox overalleventitemsvbox;
	@FXML
	protected EventItemsVBox businesseventitemsvbox;
	
	/**
	 * DateTimeFormatter pattern used for table cells and PDF rows: two-digit day, short month
	 * name, four-digit year.
	 */
	protected String pattern = "dd MMM yyyy";
	protected DateTimeFormatter displayDateFormatter;
	/**
	 * Source list for the table; rows pass through filteredItems (search predicate) and then
	 * sortedList (bound to the table's comparator) before display, so contents are replaced here
	 * rather than on the table.
	 */
	protected ObservableList<ASLStatement> aslStatementObservableList  = null;
	protected FilteredList<ASLStatement> filteredItems;
	protected SortedList<ASLStatement> sortedList;
	
	@FXML
	protected Button downloadAndPrefillButton;
	@FXML
	protected Button reviseSelectedActivityStatementButton;
	
	/**
	 * Broadcast text fetched in loadPage; when non-empty, displayPageE shows it instead of the
	 * credential expiry warning.
	 */
	protected String message;
	

	public ActivityStatementListController() {
		super();
	}
	
	@Override
	public void initialize() {
		super.initialize();

		// A namespace-aware builder; a failure is reported through handleError and initialization
		// continues, leaving dBuilder null.
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			dbFactory.setNamespaceAware(true);
			dBuilder = dbFactory.newDocumentBuilder();
		}catch(Exception e) {
			handleError(e);
		}
		
		displayDateFormatter = DateTimeFormatter.ofPattern(pattern);
		// Each row opens the statement's transactions page on a double-click, while single clicks
		// only select. Empty rows, missing items and statements without a number report an error
		// instead of navigating.
		aslStatementTable.setRowFactory( tv -> {
		    TableRow<ASLStatement> row = new TableRow<>();
		    row.setOnMouseClicked(event -> {
		        if (event.getClickCount() == 2) {
		        	if(row.isEmpty() == false) {
		        		ASLStatement aslStatement = row.getItem();
		        		if(aslStatement != null) {
							String asNumber = aslStatement.getActivityStatementNumber();
							if(asNumber != null) {
								try {
				    	    		gotoActivityStatementTransactions(asNumber);
								} catch (Exception e) {
									handleError(e);
								}
							}else {
								handleError("Error, could not get activity statement identifier.");
							}
		        		}else {
							handleError("Error, could not get activity statement.");
		        		}
		        	}else {
		        		handleError("Error, no selected activity statement.");
		        	}
		        }
		    });
		    return row ;
		});
		
		
		// All three date columns use the same cell logic: empty cells and null dates show no text,
		// and other dates are formatted with displayDateFormatter.
		startDateAsDateColumn.setCellFactory(new Callback<TableColumn<ASLStatement, LocalDate>, TableCell<ASLStatement, LocalDate>>() {
		    @Override 
		    public TableCell call(final TableColumn<ASLStatement, LocalDate> param) {
		        final TableCell<ASLStatement, LocalDate> cell = new TableCell<ASLStatement, LocalDate>() {
		            @Override 
		            public void updateItem(LocalDate item, boolean empty) {
		                super.updateItem(item, empty);
		                // Clears any graphic left on a reused cell; together with setText(null),
		                // this stops a recycled cell from showing a previous row's content.
		                setGraphic(null);

		                if (empty) {
		                    setText(null);
		                }else {
		                	if(item == null) {
			                    setText(null);
		                	}else {
		                		setText(displayDateFormatter.format(item));
		                	}
		                }
		            }
		        };
		        return cell;
		    }
		});
		endDateAsDateColumn.setCellFactory(new Callback<TableColumn<ASLStatement, LocalDate>, TableCell<ASLStatement, LocalDate>>() {
		    @Override 
		    public TableCell call(final TableColumn<ASLStatement, LocalDate> param) {
		        final TableCell<ASLStatement, LocalDate> cell = new TableCell<ASLStatement, LocalDate>() {
		            @Override 
		            public void updateItem(LocalDate item, boolean empty) {
		                super.updateItem(item, empty);
		                setGraphic(null);

		                if (empty) {
		                    setText(null);
		                }else {
		                	if(item == null) {
			                    setText(null);
		                	}else {
		                		setText(displayDateFormatter.format(item));
		                	}
		                }
		            }
		        };
		        return cell;
		    }
		});
		Lodgment_Due_Date_As_Date.setCellFactory(new Callback<TableColumn<ASLStatement, LocalDate>, TableCell<ASLStatement, LocalDate>>() {
		    @Override 
		    public TableCell call(final TableColumn<ASLStatement, LocalDate> param) {
		        final TableCell<ASLStatement, LocalDate> cell = new TableCell<ASLStatement, LocalDate>() {
		            @Override 
		            public void updateItem(LocalDate item, boolean empty) {
		                super.updateItem(item, empty);
		                setGraphic(null);

		                if (empty) {
		                    setText(null);
		                }else {
		                	if(item == null) {
			                    setText(null);
		                	}else {
		                		setText(displayDateFormatter.format(item));
		                	}
		                }
		            }
		        };
		        return cell;
		    }
		});
		
		aslStatementObservableList  = FXCollections.observableArrayList();
	    // The predicate starts as accept-all; updateFilter replaces it when the search text
	    // changes.
	    filteredItems = new FilteredList<>(aslStatementObservableList, p -> true);
	    sortedList = new SortedList<>(filteredItems);
	    // Binding the sorted view to the table comparator lets header clicks reorder rows without
	    // touching the source list.
	    sortedList.comparatorProperty().bind(aslStatementTable.comparatorProperty());
	    
	    aslStatementTable.setItems(sortedList);
	    
	    // Default order is end date newest first, and statements with the same end date are then
	    // ordered by lodgment due date, newest first.
	    Lodgment_Due_Date_As_Date.setSortType(TableColumn.SortType.DESCENDING);
	    endDateAsDateColumn.setSortType(TableColumn.SortType.DESCENDING);
	    aslStatementTable.getSortOrder().setAll(endDateAsDateColumn, Lodgment_Due_Date_As_Date);
	}

	@FXML
	public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml", null);
		}catch(Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Passes the statement number to the transactions page; a null or empty number leaves the map
	 * without the key instead of adding an empty value.
	 */
	protected void gotoActivityStatementTransactions(String activityStatementNumber) {
		try {
			HashMap<String,String> params = new HashMap<String,String>();
			
			if(activityStatementNumber != null && activityStatementNumber.isEmpty() == false) {
				params.put("ActivityStatementNumber", activityStatementNumber);
			}

			sceneController.displayPage("TransactionsLineTableActivityStatement.fxml", params);
			
		}catch(Exception e) {
			handleError(e);
		}
	}
	
	@FXML
	protected void gotoActivityStatementTransactions() {
		try {
			if(params == null) {
				throw new Exception("Error, cannot go to activity statement transactions because activity statement number is not set");
			}
			String asn = params.get("ActivityStatementNumber");
			if(asn == null || asn.isEmpty()) {
				throw new Exception("Error, cannot go to activity statement transactions because activity statement number is not set");
			}
			gotoActivityStatementTransactions(asn);
		}catch(Exception e) {
			handleError(e);
		}
	}
	
	
	/**
	 * Resets message, then asks the API for a broadcast only when the profile has agent details.
	 * The tax agent number and agent ABN come from the profile, while the business ABN and WPN
	 * stay null when the business or its master file is missing. The service namespace and action
	 * code are fixed for this page.
	 */
	protected void getBroadcastMessage() throws Exception {

		message = null;

		if(profileXBRL != null) {
			AgentDetails agentDetails = profileXBRL.getAgentDetails();
			String agentABN = null;
			if(agentDetails != null) {
				agentABN = agentDetails.getAgentABN();
			
				String tan = agentDetails.getAgentNumber();
				String abn = null;
				String wpn = null;
				if(business != null) {
					abn = business.getBusinessABN();
					BusinessMasterFile bmf = business.getBusinessMasterFile();
					if(bmf != null) {
						wpn = bmf.getBusinessWPN();
					}
				}
				String service = "http://sbr.gov.au/ato/as/2009";
				String actionCode = "Get.001.00";
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				if(zalrotroAPI != null) {
					message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
				}
			}
		}
	}
	

	@Override
	public void displayPageE() throws Exception {
		super.displayPageE();
		
		if(sceneController == null) {
			throw new Exception("Scene controller is required");
		}

		usersName.setText(sceneController.getFASIdentityFullName());
		
		if(business == null) {
			businessName.setText("Business master file info is missing");
		}else {
			businessName.setText(business.getBusinessPreferredName());
		}
		
		String asn = null;
		if(params != null) {
			asn = params.get("ActivityStatementNumber");
		}
		// Setting managed to false as well as hiding removes the link and arrow from layout, so
		// they leave no empty space.
		if(asn == null || asn.isEmpty()) {
			asTransactionsLink.setVisible(false);
			asTransactionsLink.setManaged(false);
			asTransactionsArrow.setVisible(false);
			asTransactionsArrow.setManaged(false);
		}else {
			asTransactionsLink.setVisible(true);
			asTransactionsLink.setManaged(true);
			asTransactionsArrow.setVisible(true);
			asTransactionsArrow.setManaged(true);
		}
		
		
		String abn = business.getBusinessABN();
		activityStatementListABN.setZalrotroElementValue(abn);
		OrganisationDetails_OrganisationBranch_Code.setZalrotroElementValue(business.getBusinessABNBranch());
		// The TFN is shown only when the business has no ABN; with an ABN the TFN field is
		// cleared.
		if(abn == null || abn.isEmpty()) {
			activityStatementListTFN.setZalrotroElementValue(business.getBusinessTFN());
		}else {
			activityStatementListTFN.setZalrotroElementValue(null);
		}
		startDate.setLocalDate(business.getLedgerStartDateAsDate());
		endDate.setLocalDate(business.getLedgerEndDateAsDate());
		Report_Statement_SearchCriteriaGroupStatus_Code.setZalrotroElementValue("All");
		
		String agentABN = null;
		Profile profile = sceneController.getFASIdentityProfile();
		if(profile != null) {
			agentABN = profile.getAgentABN();
		}
		
		// Agent number, agent ABN and today's submission date are filled only when the signed-in
		// profile has an agent ABN; otherwise all three are cleared, so
		// activityStatementListDownloadAndPrefill adds no intermediary.
		if(agentABN != null) {
			Identifiers_TaxAgentNumber_Identifier.setZalrotroElementValue(profile.getAgentNumber());
			activityStatementListIntermediaryABN.setZalrotroElementValue(profile.getAgentABN());
			Report_Submission_Date.setLocalDate(LocalDate.now());
		}else {
			Identifiers_TaxAgentNumber_Identifier.setZalrotroElementValue(null);
			activityStatementListIntermediaryABN.setZalrotroElementValue(null);
			Report_Submission_Date.setLocalDate(null);
		}
		
		if(ausKeyCombo != null) {
			// Without a machine credential store the list still shows; only the download needs one.
			ausKeyCredentialList = null;
			try {
				ausKeyCredentialList = sceneController.getAUSKeyCredentialList();
			} catch(Exception e) {
				e.printStackTrace();
			}
			// A null credential list sets the combo's items to null rather than an empty list.
			ausKeyCombo.setItems(ausKeyCredentialList == null ? null : FXCollections.observableArrayList(ausKeyCredentialList));
		}
		
		hide_detail();
		
		// At most one warning is shown, and a broadcast message takes precedence. Otherwise it
		// warns when any credential's not-after date lies strictly between today and 14 months
		// ahead. Example: a credential expiring in 10 months passes both tests; one that expired
		// last month fails isBefore; one expiring in 20 months fails the first test.
		if(message != null && message.isEmpty() == false) {
			handleWarning(message);
		}else if(ausKeyCredentialList != null) {
			LocalDate today = LocalDate.now();
			for(ZalrotroElement ge : ausKeyCredentialList) {
				if(ge instanceof AUSKeyCredential) {
					LocalDate nadate = ((AUSKeyCredential)ge).getNotAfterAsDate();
					if(nadate != null) {
						if(today.plusMonths(14).isAfter(nadate)) {
							if(today.isBefore(nadate)) {
								handleWarning("One or more machine credentials expire within 14 months and can be renewed on the page F -> Set up electronic lodgements");
								// Stops after the first match so several expiring credentials
								// still give a single warning.
								break;
							}
						}
					}
				}
			}
		}
		
		// On each display, business events start expanded and overall events collapsed.
		businesseventitemsvbox.show_detail();
		overalleventitemsvbox.hide_detail();
	}
	
	@Override
	public void displayPage() {
		try {
			// updateReport runs only if displayPageE succeeds; an exception there skips the list
			// load.
			displayPageE();
			updateReport();
		}catch(Exception e) {
			handleError(e);
		}
	}
	
	/**
	 * Incremented by each updateReport run; a scheduled refresh compares the value it captured
	 * with this one to tell whether a newer load has started.
	 */
	protected int updateCount = 0;
	
	/**
	 * Clears any shown error, then fetches on a new thread so the FX thread is not blocked; all
	 * table, field and message updates are posted with Platform.runLater.
	 */
	protected void updateReport() {
		
		handleError((String)null);
		
		new Thread(()-> {
			try {
				updateCount ++;
				
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				ZalrotroTrnXBRL zalrotroTrnXBRL = zalrotroAPI.getZalrotroTrnXBRLActivityStatementList();
				ActivityStatementList activityStatementList = null;
				if(zalrotroTrnXBRL != null) {
					activityStatementList = zalrotroTrnXBRL.getActivityStatementList();
				}
				ArrayList<ASLStatement> aslStatementArrayList = null;
				if(activityStatementList != null) {
					ActivityStatementListResponse activityStatementListResponse = activityStatementList.getActivityStatementListResponse();
					if(activityStatementListResponse != null) {
						aslStatementArrayList  = activityStatementListResponse.getASLStatementList();
					}
				}
				
				// Effectively final copies, because the lambda cannot capture variables that were
				// reassigned above.
				ArrayList<ASLStatement> faslStatementArrayList = aslStatementArrayList;
				
				ActivityStatementList finalActivityStatementList = activityStatementList;
				Platform.runLater(()->{
					try {
						this.activityStatementList = finalActivityStatementList;
						// A null list (nothing stored, or no response yet) empties the table
						// instead of keeping the previous rows.
						if(faslStatementArrayList == null) {
							aslStatementObservableList.clear();
						}else {
							aslStatementObservableList.setAll(faslStatementArrayList);
						}
						
						if(finalActivityStatementList != null) {
							overalleventitemsvbox.setEventItemsModel(finalActivityStatementList.getOverallEventItems());
							businesseventitemsvbox.setEventItemsModel(finalActivityStatementList.getBusinessEventItems());
							
							businesseventitemsvbox.show_detail_no_focus();
							
							if(ausKeyCombo != null) {
								// Selects the credential recorded on the stored list; a null alias
								// keeps the current choice.
								String alias = finalActivityStatementList.getCertAlias();
								if(alias != null) {
									ausKeyCombo.setZalrotroElementValue(alias);
								}
							}
						}
						
						
						// The in-progress warning is shown again on every load that still carries
						// this status.
						String status1 = finalActivityStatementList != null ? finalActivityStatementList.getSBRDocumentStatus() : null;
						if(status1!= null && status1.equals("list_in_progress")) {
							handleWarning("Download is in progress this page will refresh in 10 seconds");
						}
					}catch(Exception e1) {
						handleError(e1);
					}
				});
				
				// Polling loop. Example: run 3 sees list_in_progress and captures 3; if another
				// updateReport raises the count to 4 within the 10 seconds, run 3's timer does
				// nothing and run 4 decides whether to poll again. Otherwise run 3 schedules a
				// fresh updateReport, and this repeats until the status changes.
				if(activityStatementList != null) {
					String status = activityStatementList.getSBRDocumentStatus();
					if(status != null && status.equals("list_in_progress")) {
						final int threadUpdateCount = updateCount;
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(10 * 1000);
									
									// Refresh only if no newer update has started meanwhile
									if(updateCount == threadUpdateCount) {
										Platform.runLater(new Runnable() {
											@Override
											public void run() {
												updateReport();
											}
										});
									}
								}catch(Exception e) {
									handleError(e);
								}
							}
						}).start();
					}
				}
			}catch(Exception e) {
				// Failures on the worker thread are passed back to the FX thread for display.
				Platform.runLater(()->{
					handleError(e);
				});
			}
		}).start();
	}


	@Override
	public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
		super.loadPage(sceneController, params);
		
		if(this.sceneController == null) {
			throw new Exception("Scene controller is required");
		}

		ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
		
		// The business and profile are captured here for displayPageE and getBroadcastMessage.
		business = zalrotroAPI.getBusiness();
		profileXBRL = this.sceneController.getFASIdentityProfile();
		
		// A broadcast failure is only printed, so the page still loads with message left null.
		try {
			getBroadcastMessage();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the entered password; a null or empty value throws a user-facing message, which the
	 * caller shows via handleError.
	 */
	protected String getVerifiedPassword() throws Exception {
		String passwordStr = password.getZalrotroElementValue();
		if(passwordStr == null || passwordStr.isEmpty()) {
			throw new Exception("Error, you must enter your Machine credential password");
		}else {
			return passwordStr;
		}
	}
	
	@FXML
	protected void activityStatementListDownloadAndPrefill() {
		
		try {
			handleUpdate("Beginning download and prefill...");
			
			// Disabled while the request runs; the finally block re-enables it after both success
			// and failure.
			downloadAndPrefillButton.disableProperty().set(true);
			
			String passwordStr = getVerifiedPassword();
			// Cleared right after reading, before any step that can fail, so the password does not
			// stay in the field.
			password.setText(null);
			
			String credentialId = null;
			if(ausKeyCombo != null) {
				credentialId = ausKeyCombo.getZalrotroElementValue();
			}
			
			// A new container with a fresh business and list, filled only from the values
			// displayed on this page, not from the stored list.
			ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
			zalrotroTrnXBRL.initBusiness();
			
			Business b = zalrotroTrnXBRL.getBusiness();
			
			
			b.initActivityStatementList();

			ActivityStatementList asl = b.getActivityStatementList();
			String abn = activityStatementListABN.getZalrotroElementValue();
			asl.setActivityStatementListABN(abn);
			asl.setOrganisationDetails_OrganisationBranch_Code(OrganisationDetails_OrganisationBranch_Code.getZalrotroElementValue());
			String tfn = activityStatementListTFN.getZalrotroElementValue();
			asl.setActivityStatementListTFN(tfn);
			asl.setStartDate(startDate.getZalrotroElementValue());
			asl.setEndDate(endDate.getZalrotroElementValue());
			
			// The intermediary element is created only when at least one of agent ABN, agent
			// number or submission date is non-empty; getOrAdd returns the same element for later
			// fields, so all three share one intermediary.
			String intABN = activityStatementListIntermediaryABN.getZalrotroElementValue();
			if(intABN != null && intABN.isEmpty() == false) {
				ActivityStatementListIntermediary activityStatementListIntermediary = asl.getOrAddActivityStatementListIntermediary();
				activityStatementListIntermediary.setActivityStatementListIntermediaryABN(intABN);
			}
			String intTAN = Identifiers_TaxAgentNumber_Identifier.getZalrotroElementValue();
			if(intTAN != null && intTAN.isEmpty() == false) {
				ActivityStatementListIntermediary activityStatementListIntermediary = asl.getOrAddActivityStatementListIntermediary();
				activityStatementListIntermediary.setIdentifiers_TaxAgentNumber_Identifier(intTAN);
			}
			String subdate = Report_Submission_Date.getZalrotroElementValue();
			if(subdate != null && subdate.isEmpty() == false) {
				ActivityStatementListIntermediary activityStatementListIntermediary = asl.getOrAddActivityStatementListIntermediary();
				activityStatementListIntermediary.setReport_Submission_Date(subdate);
			}
			
			// Marked in progress before saving; when the reloaded list shows this status,
			// updateReport below warns and starts the 10-second refresh loop.
			asl.setSBRDocumentStatus("list_in_progress");

			ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();
			zalrotroAPI.saveActivityStatementListDownload(zalrotroTrnXBRL, credentialId, passwordStr);
			
			updateReport();
		}catch(Exception e) {
			// Only the exception message is shown, without a stack trace.
			handleError(e.getMessage());
		}finally {
			downloadAndPrefillButton.disableProperty().set(false);
		}
	}
	
	@FXML
	public void show_detail() {
		// Visibility and managed flags change together so hidden items take no layout space;
		// hide_detail is the exact inverse, and displayPageE calls it so each display starts
		// collapsed.
		fp1.setVisible(true);
		show_detail.setVisible(false);
		hide_detail.setVisible(true);

		fp1.setManaged(true);
		show_detail.setManaged(false);
		hide_detail.setManaged(true);
	}
	
	@FXML
	public void hide_detail() {
		fp1.setVisible(false);
		show_detail.setVisible(true);
		hide_detail.setVisible(false);

		fp1.setManaged(false);
		show_detail.setManaged(true);
		hide_detail.setManaged(false);
		
	}

	@FXML
	protected void reviseSelectedActivityStatement() {
		ASLStatement aslStatement = (ASLStatement) aslStatementTable.getSelectionModel().getSelectedItem();
		
		if(aslStatement == null) {
			handleError("No activity statement selected. Select an Activity Statement to revise.");
			return;
		}
		
		try {
			String asNumber = aslStatement.getActivityStatementNumber();
			
			if(activityStatementList == null) {
				throw new Exception("No activity statements are listed yet.");
			}
			ActivityStatementListResponse activityStatementListResponse = activityStatementList.getActivityStatementListResponse();
			if(activityStatementListResponse == null) {
				throw new Exception("No activity statements are listed yet.");
			}

			// A non-null result means a listed statement already records this number as its
			// original, so a second revision is refused.
			ASLStatement prevRevisedAS = activityStatementListResponse.getASLRByOriginalASNumber(asNumber);
			if(prevRevisedAS != null) {
				throw new Exception("Error, this Activity Statement has already been revised."); 
			}
			
			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			
			ZalrotroTrnXBRL asXBRL = zalrotroAPI.getActivityStatement(asNumber);
			if(asXBRL == null) {
				throw new Exception("Error, you cannot revise this activity statement as you have not lodged it yet.");
			}
			ActivityStatement as = asXBRL.getActivityStatement();
			if(as == null) {
				throw new Exception("Error, you cannot revise this activity statement as you have not lodged it yet.");
			}
			String status = as.getSBRDocumentStatus();
			if(status == null || status.equals("lodge_complete") == false) {
				throw new Exception("Error, you cannot revise this activity statement as you have not lodged it yet.");
			}
			
			// Returns the revision's list entry; its number becomes the number of the statement
			// built below.
			ASLStatement revisedASLStatement = activityStatementListResponse.reviseASLStatementByAsNumber(asNumber);
			
			String revisedASNumber =  revisedASLStatement.getActivityStatementNumber();
			
			// The lodged statement is serialized to a DOM document and loaded into a new
			// container, and the edits below are made on that container's statement rather than on
			// asXBRL.
			ZalrotroTrnXBRL buildASLStatementAndAS = new ZalrotroTrnXBRL();
			Document doc = asXBRL.buildDocument();
			buildASLStatementAndAS.loadDocumentElement(doc, doc.getDocumentElement());
			ActivityStatement revisedAS = buildASLStatementAndAS.getActivityStatement();
			if(revisedAS == null) {
				throw new Exception("Error, an error has occured in revising the activity statement");
			}
			// The revised statement is linked to the original number, reset to prefill_complete,
			// stripped of event messages and flagged as a revision.
			revisedAS.setActivityStatementNumber(revisedASNumber);
			revisedAS.setOriginalActivityStatementNumber(asNumber);
			revisedAS.setSBRDocumentStatus("prefill_complete");
			revisedAS.removeEventMessages();
			revisedAS.setReportStatementRevisionIndicator("true");
			
			// The revised list entry is rebuilt as a business document and loaded into the same
			// container's business, so one container carries both the statement and its list
			// entry; header fields are then copied from the current response.
			doc = revisedASLStatement.buildDocumentBusiness();
			
			Business b = buildASLStatementAndAS.getBusiness();
			b.loadDocumentElement(doc, doc.getDocumentElement());
			
			ActivityStatementList asl = b.getActivityStatementList();
			ActivityStatementListResponse aslr = asl.getActivityStatementListResponse();
			aslr.setActivityStatementListABN(activityStatementListResponse.getActivityStatementListABN());
			aslr.setActivityStatementListTFN(activityStatementListResponse.getActivityStatementListTFN());
			aslr.setOrganisationDetails_OrganisationBranch_Code(activityStatementListResponse.getOrganisationDetails_OrganisationBranch_Code());
			aslr.setStartDate(activityStatementListResponse.getStartDate());
			aslr.setEndDate(activityStatementListResponse.getEndDate());
			
			// Clears the inherited error label before the background save starts.
			error_message.setText(null);
			
			// Saves the statement first and then the list, off the FX thread; success reloads the
			// table via updateReport and failure shows the message, both on the FX thread.
			new Thread(()->{
				try {
					zalrotroAPI.saveActivityStatement(buildASLStatementAndAS);
					zalrotroAPI.saveActivityStatementList(buildASLStatementAndAS);
					Platform.runLater(()->{
						try {
							updateReport();
						}catch(Exception ee) {
							handleError(ee);
						}
					});
				}catch(Exception e) {
					Platform.runLater(()->{
						handleError(e.getMessage());
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			handleError(e.getMessage());
		}
		
	}
	
	/*
	 * PDF and CSV
	 */
	
	protected String getPdfHeading() {
		// The heading mentions the filter only when it hides rows. Example: 12 statements loaded
		// and 3 matching give "..., filter: <text> (displaying 3 of 12)".
		int filteredsize = filteredItems.size();
		int allsize = aslStatementObservableList.size();
		
		if(filteredsize < allsize) {
			return "Activity statement list " + business.getBusinessLegalName() + ", filter: " + lastSearchTextStr + " (displaying " + filteredsize + " of " + allsize + ")";
		}else {
			return "Activity statement list " + business.getBusinessLegalName();
		}
	}
	
	protected String getPdfFileName() {
		// The file name is the fixed prefix followed by the scene controller's file-safe form of
		// the legal name.
		return "Activity_statement_list" + sceneController.fileSafeString(business.getBusinessLegalName());
	}
	
	public void pdfCurrentPage(boolean includeBlanks) throws Exception {
		ZalrotroPDFWrapper  gpw = this.sceneController.createZalrotroPDFWrapper();
		gpw.addPDPage();
		
		
		// Columns 0 and 1 span the full width from 20 mm (width 180, ending at 200 mm) for the
		// heading; columns 2 to 8 tile that width: 20+24=44, 44+24=68, 68+48=116, 116+24=140,
		// 140+16=156, 156+20=176, 176+24=200.
		gpw.setColumns(9);
		gpw.setColumnLeftPosAndWidthMM(0, 20, 180);
		gpw.setColumnLeftPosAndWidthMM(1, 20, 180);
		gpw.setColumnLeftPosAndWidthMM(2, 20, 24);
		gpw.setColumnLeftPosAndWidthMM(3, 44, 24);
		gpw.setColumnLeftPosAndWidthMM(4, 68, 48);
		gpw.setColumnLeftPosAndWidthMM(5, 116, 24);
		gpw.setColumnLeftPosAndWidthMM(6, 140, 16);
		gpw.setColumnLeftPosAndWidthMM(7, 156, 20);
		gpw.setColumnLeftPosAndWidthMM(8, 176, 24);
		
		// Column 0 is bold for the heading and all others light; drawPDFColumnHeadings makes
		// columns 2 to 8 bold only for the heading row.
		gpw.setColumnFont(0, gpw.muliBoldFont);
		gpw.setColumnFont(1, gpw.muliLightFont);
		
		gpw.setColumnFont(2, gpw.muliLightFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		
		gpw.setColumnFont(4, gpw.muliLightFont);
		gpw.setColumnFont(5, gpw.muliLightFont);
		gpw.setColumnFont(6, gpw.muliLightFont);
		gpw.setColumnFont(7, gpw.muliLightFont);
		gpw.setColumnFont(8, gpw.muliLightFont);
		// The heading row is drawn with 10.0 and each table row below with 5.0.
		gpw.prepareString(0, getPdfHeading(), true);
		
		gpw.drawStrings(10.0);
		
		drawPDFColumnHeadings(gpw);
		
		// Registered after the first page's headings are drawn, so each page the wrapper adds
		// afterwards gets headings through newPDFPageAdded.
		gpw.setAddPageCallback(this);
		
		// Rows come from filteredItems, so the PDF holds only matching statements, in source list
		// order rather than the table's sort order.
		for(ASLStatement s: filteredItems) {
			// Null dates print as empty strings; other dates use the same format as the table.
			gpw.prepareString(2, s.getStartDateAsDate() == null ? "" : displayDateFormatter.format(s.getStartDateAsDate()), true);
			gpw.prepareString(3, s.getEndDateAsDate() == null ? "" : displayDateFormatter.format(s.getEndDateAsDate()), true);
			gpw.prepareString(4, s.getReport_Name_Text(), true);
			gpw.prepareString(5, s.getBusinessDocument_GovernmentGeneratedIdentifier_Text(), true);
			gpw.prepareString(6, s.getReport_Statement_Revision_Indicator(), true);
			gpw.prepareString(7, s.getReport_ProcessStatus_Code(), true);
			gpw.prepareString(8, s.getLodgment_Due_Date_As_Date() == null ? "" : displayDateFormatter.format(s.getLodgment_Due_Date_As_Date()), true);
			
	        gpw.drawStrings(5.0);
		}
		
        
		gpw.addFooter();
		
		// The scene controller picks the output file; null means none was selected, so nothing is
		// saved and an error is raised.
		File outputfile = this.sceneController.writeOpenPdfFile(getPdfFileName());
		if(outputfile == null) {
			throw new Exception("Error, no output file selected");
		}
		
		gpw.savePdfReport(outputfile);

		this.sceneController.desktopOpen(outputfile);
	}
	
	/**
	 * Switches columns 2 to 8 to bold, draws one heading row from the table column titles, then
	 * restores the light font so body rows drawn afterwards are not bold.
	 */
	protected void drawPDFColumnHeadings(ZalrotroPDFWrapper gpw)  throws Exception {
		gpw.setColumnFont(2, gpw.muliBoldFont);
		gpw.setColumnFont(3, gpw.muliBoldFont);
		gpw.setColumnFont(4, gpw.muliBoldFont);
		gpw.setColumnFont(5, gpw.muliBoldFont);
		gpw.setColumnFont(6, gpw.muliBoldFont);
		gpw.setColumnFont(7, gpw.muliBoldFont);
		gpw.setColumnFont(8, gpw.muliBoldFont);
		
		gpw.prepareString(2, startDateAsDateColumn.getText(), true);
		gpw.prepareString(3, endDateAsDateColumn.getText(), true);
		gpw.prepareString(4, Report_Name_Text.getText(), true);
		gpw.prepareString(5, BusinessDocument_GovernmentGeneratedIdentifier_Text.getText(), true);
		gpw.prepareString(6, Report_Statement_Revision_Indicator.getText(), true);
		gpw.prepareString(7, Report_ProcessStatus_Code.getText(), true);
		gpw.prepareString(8, Lodgment_Due_Date_As_Date.getText(), true);
		
        gpw.drawStrings(5.0);
		
		gpw.setColumnFont(2, gpw.muliLightFont);
		gpw.setColumnFont(3, gpw.muliLightFont);
		gpw.setColumnFont(4, gpw.muliLightFont);
		gpw.setColumnFont(5, gpw.muliLightFont);
		gpw.setColumnFont(6, gpw.muliLightFont);
		gpw.setColumnFont(7, gpw.muliLightFont);
		gpw.setColumnFont(8, gpw.muliLightFont);
		
	}

	@Override
	public void newPDFPageAdded(ZalrotroPDFWrapper gpw) throws Exception {
		drawPDFColumnHeadings(gpw);
	}

	@Override
	public void pdfCurrentPage() {
		// Both PDF entry points report errors through handleError instead of throwing.
		try {
			pdfCurrentPage(false);
		}catch(Exception e) {
			handleError(e);
		}
	}

	@Override
	public void pdfCurrentPageWithBlanks() {
		try {
			pdfCurrentPage(true);
		}catch(Exception e) {
			handleError(e);
		}
	}

	@Override
	public void csvCurrentPage() {
    	try {
	    	// The CSV file takes the same base name as the PDF.
	    	String saveFileName = getPdfFileName();
	    	
			File file = sceneController.writeOpenCsvFile(saveFileName);

			ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
			zalrotroAPI.getZalrotroTrnXBRLProvision();

			FileWriter fileWriter = new FileWriter(file);
			CSVWriter w = new CSVWriter(fileWriter);
		   
			try {
				// One seven-slot array is reused: first the header row from column titles, then
				// each statement, and every row is written before the array is overwritten.
				String[] nextLine = new String[7];

				nextLine[0] = startDateAsDateColumn.getText();
				nextLine[1] = endDateAsDateColumn.getText();
				nextLine[2] = Report_Name_Text.getText();
				nextLine[3] = BusinessDocument_GovernmentGeneratedIdentifier_Text.getText();
				nextLine[4] = Report_Statement_Revision_Indicator.getText();
				nextLine[5] = Report_ProcessStatus_Code.getText();
				nextLine[6] = Lodgment_Due_Date_As_Date.getText();
		
				w.writeNext(nextLine);
	
				// Unlike the PDF, the CSV lists every loaded statement regardless of the filter,
				// in source order, with dates as the statements' raw strings rather than
				// formatted.
				for(ASLStatement s: aslStatementObservableList) {

					nextLine[0] = s.getStartDate();
					nextLine[1] = s.getEndDate();
					nextLine[2] = s.getReport_Name_Text();
					nextLine[3] = s.getBusinessDocument_GovernmentGeneratedIdentifier_Text();
					nextLine[4] = s.getReport_Statement_Revision_Indicator();
					nextLine[5] = s.getReport_ProcessStatus_Code();
					nextLine[6] = s.getLodgment_Due_Date();
		   
					w.writeNext(nextLine);
				}
			}finally {
	    	   	// Flush and close run in finally so the file is closed even if a write throws;
	    	   	// desktopOpen is reached only after a successful write.
	    	   	w.flush();
	    	   	w.close();
			}
			
			sceneController.desktopOpen(file);
    		
    	}catch(Exception e) {
    		handleError(e);
    	}
	}

	/*
	 * Filter the listed statements by search text
	 */
	
	protected String lastSearchTextStr;
	/**
	 * Rebuilds the filter only when the text changed (null versus non-null, or different strings),
	 * so repeating the same search keeps the current predicate; returns whether any statement is
	 * still shown. searchForTextBack behaves identically.
	 */
	@Override
	public boolean searchForText(String searchTextStr) {
		if((searchTextStr == null && lastSearchTextStr != null) || (searchTextStr != null && lastSearchTextStr == null) || (lastSearchTextStr != null && searchTextStr != null && lastSearchTextStr.equals(searchTextStr) == false)) {
			lastSearchTextStr = searchTextStr;
			updateFilter(searchTextStr);
		}
		
		return !filteredItems.isEmpty();
	}
	
	@Override 
	public boolean searchForTextBack(String searchTextStr) {
		
		if((searchTextStr == null && lastSearchTextStr != null) || (searchTextStr != null && lastSearchTextStr == null) || (lastSearchTextStr != null && searchTextStr != null && lastSearchTextStr.equals(searchTextStr) == false)) {
			lastSearchTextStr = searchTextStr;
			updateFilter(searchTextStr);
		}
		return !filteredItems.isEmpty();
	}
	
	public void updateFilter(String newValue) {
        // Case-insensitive substring match against report name, document identifier and raw
        // end-date string; a statement is shown when any of them contains the text. Example: "qu"
        // matches a name containing "QU" or "Qu".
        filteredItems.setPredicate(aslStatement -> {
            // Null rows are never shown.
            if (aslStatement == null) {
                return false;
            }
            // Empty filter text shows every statement.
            if (newValue == null || newValue.isEmpty()) {
                return true;
            }

            // Match on report name.
            String name = aslStatement.getReport_Name_Text();
            if (name != null) {
            	String lowerCase = newValue.toLowerCase();
            	name = name.toLowerCase();
            	
            	if (name.contains(lowerCase)) {
                    return true; 
            	}
            }
            
            // Match on document identifier.
            String number = aslStatement.getBusinessDocument_GovernmentGeneratedIdentifier_Text();
            if (number != null) {
            	String lowerCase = newValue.toLowerCase();
            	number = number.toLowerCase();
            	
            	if (number.contains(lowerCase)) {
                    return true; 
            	}
            }
            // Match on end date.
            String endDate = aslStatement.getEndDate();
            if (endDate != null) {
            	String lowerCase = newValue.toLowerCase();
            	endDate = endDate.toLowerCase();
            	
            	if (endDate.contains(lowerCase)) {
                    return true; 
            	}
            }

            return false;
        });
        
		// Warns only when the filter hides rows, e.g. "Results are filtered, 3 results displayed
		// of 12"; an empty filter shows all rows and gives no message.
		int filteredsize = filteredItems.size();
		int allsize = aslStatementObservableList.size();
		
		if(filteredsize < allsize) {
			handleWarning("Results are filtered, " + filteredsize + " results displayed of " + allsize);
		}
	}
	
}
