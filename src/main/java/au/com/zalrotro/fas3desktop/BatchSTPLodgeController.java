/*
 * Shows one payroll event batch, totals and checks its posted pay slips, and lodges it, updates it
 * or pulls responses for it through ZalrotroAPI. loadPage reads batchIdentifier from the page
 * params and loads the batch. displayPageE then fills the pane from the batch, recalculates totals
 * and slip errors while the batch can still be edited, loads business and agent details, and sets
 * which buttons work through disableEnableForm. The lodge, update and pull actions rebuild the
 * batch from the pane with buildZalrotroXBRL and do the remote work on a background thread.
 * Results return through Platform.runLater. Shared fields such as batchIdentifier, updateCount and
 * abnInvalidCantLodgeMessage let late results be dropped and let lodging be blocked.
 */
package au.com.zalrotro.fas3desktop;

import au.com.zalrotro.trn.AUSKeyCredential;
import au.com.zalrotro.trn.AgentDetails;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.EventItem;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PEE0003EmployerConditions;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.PEE0003PayeeEventMessage;
import au.com.zalrotro.trn.Profile;
import au.com.zalrotro.trn.ProfileElectronicContact;
import au.com.zalrotro.trn.Provision;
import au.com.zalrotro.trn.TFND0004AddressDetailsBusiness;
import au.com.zalrotro.trn.TFND0004ElectronicContact;
import au.com.zalrotro.trn.Transaction;
import au.com.zalrotro.trn.TransactionLine;
import au.com.zalrotro.widget.ZalrotroController;
import au.com.zalrotro.widget.ZalrotroLabelABN;
import au.com.zalrotro.widget.ZalrotroLabelCheckbox;
import au.com.zalrotro.widget.ZalrotroLabelCountryLabel;
import au.com.zalrotro.widget.ZalrotroLabelDate;
import au.com.zalrotro.widget.ZalrotroLabelDateLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabel;
import au.com.zalrotro.widget.ZalrotroLabelLabelTwoDecimalDollarFormat;
import au.com.zalrotro.widget.ZalrotroLabelNoYesCombo;
import au.com.zalrotro.widget.ZalrotroLabelPassword;
import au.com.zalrotro.widget.ZalrotroLabelText;
import au.com.zalrotro.widget.ZalrotroPane;
import au.com.zalrotro.widget.ZalrotroVBox;

import java.security.InvalidKeyException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BatchSTPLodgeController extends ZalrotroFormController {


    @FXML
    protected Hyperlink usersName;

    @FXML
    protected Hyperlink businessName;

    @FXML
    protected Hyperlink navBarBatchName;
    
    @FXML
    protected Label batchTransactionsPrefix;

    @FXML
    protected Hyperlink batchTransactionsLink;


    /**
     * First transaction of the loaded batch document. Its batch status drives disableEnableForm,
     * loadBusinessDetails and loadProfileDetails. loadBatch is the one place that keeps it in step
     * with batch and batchXBRL.
     */
    protected Transaction batchTransaction = null;

    /**
     * Batch element of batchTransaction, or null when no batch is loaded. displayPageE serialises
     * it to fill the pane and reads its status, event items and cert alias from it.
     */
    protected Batch batch;
    
    /**
     * Taken from the params in loadPage. Background threads keep their own copy and compare it
     * with this field, so a result for a batch the page no longer shows is ignored.
     */
    protected String batchIdentifier;

    /**
     * Last batch document passed to loadBatch. In the sent states it also goes to
     * secondsToNextRetrieve to work out the automatic refresh delay.
     */
    protected ZalrotroTrnXBRL batchXBRL;
    
	/**
	 * One namespace-aware factory and builder serve every DOM document built here. Namespace
	 * awareness lets the gx: prefixed elements in buildZalrotroXBRL carry the namespace URI given
	 * to createElementNS.
	 */
	protected DocumentBuilderFactory docFactory;

	protected DocumentBuilder docBuilder;


    @FXML
    protected Button lodgeBatchPEE0003Button;

    @FXML
    protected Button updateBatchPEE0003Button;

    @FXML
    protected Button pullMessagesButton;

    @FXML
    protected Button setAmendedPEE0003Button;

    @FXML
    protected Button unsetAmendedPEE0003Button;

    /**
     * Credentials offered in ausKeyCombo. loadProfileDetails refreshes the list just before
     * displayPageE scans it for expiry warnings. It is null when none were loaded.
     */
    protected List<ZalrotroElement> ausKeyCredentialList;

    @FXML
    protected ZalrotroLabelAUSKeyCombo ausKeyCombo;

    @FXML
    protected ZalrotroLabelPassword password;

    @FXML
    protected ZalrotroLabelLabel agentAustralianBusinessNumberId;

    @FXML
    protected ZalrotroLabelText TaxAgentNumberId;

    @FXML
    protected ZalrotroLabelLabel SoftwareInformationBusinessManagementSystemId;

    @FXML
    protected ZalrotroLabelLabel AustralianBusinessNumberId;

    @FXML
    protected ZalrotroLabelLabel WithholdingPayerNumberId;

    @FXML
    protected ZalrotroLabelLabel OrganisationDetailsOrganisationBranchC;

    @FXML
    protected ZalrotroLabelLabel DetailsOrganisationalNameT;

    @FXML
    protected ZalrotroLabelLabel PersonUnstructuredNameFullNameT;

    @FXML
    protected ZalrotroLabelLabel ElectronicMailAddressT;

    @FXML
    protected ZalrotroLabelLabel TelephoneMinimalN;

    @FXML
    protected ZalrotroLabelLabel Line1T;

    @FXML
    protected ZalrotroLabelLabel Line2T;

    @FXML
    protected ZalrotroLabelLabel LocalityNameT;

    @FXML
    protected ZalrotroLabelLabel StateOrTerritoryC;

    @FXML
    protected ZalrotroLabelLabel PostcodeT;

    @FXML
    protected ZalrotroLabelCountryLabel CountryC;

    @FXML
    protected ZalrotroLabelDateLabel PaymentRecordTransactionD;

    @FXML
    protected ZalrotroLabelLabel InteractionRecordCt;

    @FXML
    protected ZalrotroLabelLabel MessageTimestampGenerationDt;

    @FXML
    protected ZalrotroLabelLabel InteractionTransactionId;

    @FXML
    protected ZalrotroLabelNoYesCombo AmendmentI;

    @FXML
    protected ZalrotroLabelLabelTwoDecimalDollarFormat PayAsYouGoWithholdingTaxWithheldA;

    @FXML
    protected ZalrotroLabelLabelTwoDecimalDollarFormat TotalGrossPaymentsWithholdingA;

    @FXML
    protected ZalrotroLabelLabel agentPersonUnstructuredNameFullNameT;

    @FXML
    protected ZalrotroLabelLabel agentElectronicMailAddressT;

    @FXML
    protected ZalrotroLabelLabel agentTelephoneMinimalN;

    @FXML
    protected ZalrotroLabelCheckbox agentStatementAcceptedI;

    @FXML
    protected ZalrotroVBox intermediarysection;

    @FXML
    protected ZalrotroLabelCheckbox StatementAcceptedI;

    @FXML
    protected ZalrotroLabelDate SignatureD;

    @FXML
    protected ZalrotroLabelText SignatoryIdentifierT;

    @FXML
    protected ZalrotroLabelDate agentSignatureD;

    @FXML
    protected ZalrotroLabelText agentSignatoryIdentifierT;

    @FXML
    protected Label rp_declaration_text;

    @FXML
    protected EventItemsVBox overalleventitemsvbox;

    @FXML
    protected EventItemsVBox businesseventitemsvbox;
    
    @FXML
    protected Hyperlink show_detail;

    @FXML
    protected Hyperlink hide_detail;
	
	@FXML
	protected ZalrotroLabelLabel batchStatus;
	@FXML
	protected ZalrotroLabelLabel batchMessageIdentifier;
	@FXML
	protected ZalrotroLabelLabel batchLodgeTimestamp;
	@FXML
	protected ZalrotroLabelLabel batchATOLodgeMessageIdentifier;
	@FXML
	protected ZalrotroLabelLabel batchATOLodgeTimestamp;
	@FXML
	protected ZalrotroLabelLabel batchPullMessageIdentifier;
	@FXML
	protected ZalrotroLabelLabel batchPullMessagesTimestamp;
	@FXML
	protected ZalrotroLabelLabel batchATOPullMessagesMessageIdentifier;
	@FXML
	protected ZalrotroLabelLabel batchATOPullMessagesTimestamp;

	/**
	 * Null means no matching line was found. calculateTotals sets both, with tax already negated,
	 * and disableEnableForm reads them to decide whether lodge or update is offered.
	 */
	protected Double	totalGross = null;
	protected Double	totalTax = null;

    @FXML
    protected TitledPane batchtp;

    @FXML
    protected TitledPane batchtpstatus;

    @FXML
    protected TitledPane batchtpevent;
    
    /**
     * Count of posted transactions that have a payee. calculateTotals sets it, it is shown as
     * InteractionRecordCt, and it is passed to lodge.
     */
    protected int recordCount = 0;

	/**
	 * The pattern writes a literal Z rather than an offset, so it gives a correct UTC stamp only
	 * for values already moved to UTC, as setMessageTimestamp does before formatting.
	 */
	protected DateTimeFormatter utcDateTimeFormatter;

	/**
	 * Null lets lodge, update and pull go ahead. Any other text blocks them and is thrown as the
	 * error. displayPageE sets it to a placeholder until the background ABN check replaces it.
	 */
	protected String abnInvalidCantLodgeMessage = null;

	/**
	 * Builds the shared DOM builder and the UTC timestamp formatter once per controller. A parser
	 * configuration failure stops construction.
	 */
	public BatchSTPLodgeController() throws Exception {
		super();

    	docFactory = DocumentBuilderFactory.newInstance();
    	docFactory.setNamespaceAware(true);
		docBuilder = docFactory.newDocumentBuilder();
		
		this.utcDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	}

    /**
     * The three titled panes start collapsed. displayPageE later opens the event pane only when
     * the overall events are severe.
     */
    @Override
    public void initialize() {
        super.initialize();
        batchtp.expandedProperty().setValue(false);
        batchtpstatus.expandedProperty().setValue(false);
        batchtpevent.expandedProperty().setValue(false);
        businesseventitemsvbox.show_detail();
    }

    @FXML
    public void gotoBusinessMenu() {
		try {
			sceneController.displayPage("BusinessMenu.fxml", null);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * The batch pages pass the current params on, so batchIdentifier carries over. The business
     * menu above is given null params.
     */
    @FXML
    public void gotoBatchList() {
        try {
            sceneController.displayPage("BatchList.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoBatchTransactions() {
        try {
            sceneController.displayPage("BatchTransactions.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    @FXML
    protected void gotoBatchEdit() {
        try {
            sceneController.displayPage("BatchEdit.fxml", params);
        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Throws when the pane or its controller is missing. Otherwise it returns a new document whose
     * transaction element the pane controller has filled from the form. Callers parse the result
     * into a ZalrotroTrnXBRL before saving or lodging it.
     */
    public Document buildZalrotroXBRL() throws Exception {
        ZalrotroPane gp = getZalrotroPane();
        if (gp == null) {
            throw new Exception("Error, unable to build xbrl document, pane not set");
        }

        ZalrotroController gc = gp.getZalrotroController();
        if (gc == null) {
            throw new Exception("Error, unable to build xbrl document, controller not set");
        }

        Document resultDoc = docBuilder.newDocument();
        // The document shape is zalrotro / business / transaction. The pane controller fills the
        // transaction element, and the rest of the code reads it back through
        // getBusiness().getTransaction(0).
        Element xbrlEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
        resultDoc.appendChild(xbrlEl);
        Element businessEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:business");
        xbrlEl.appendChild(businessEl);
        Element transactionEl = resultDoc.createElementNS("http://www.zalrotro.com.au/", "gx:transaction");
        businessEl.appendChild(transactionEl);

        // The pane controller writes the current form values into transactionEl. The document
        // therefore reflects what is on screen, not what was last loaded.
        gc.buildZalrotroXBRL(resultDoc, transactionEl);

        return resultDoc;
    }
    
    /**
     * Generation counter for the page. Each displayPageE call raises it. Delayed reload threads
     * capture the value and reload only if it is unchanged when they wake.
     */
    int updateCount = 0;

    protected Business business;

    /**
     * Identity profile from loadPage. It supplies agent details for the broadcast lookup, the
     * agent declaration and the default signatory names.
     */
    protected Profile profileXBRL;

    /**
     * Single page note shown by handleWarning near the end of displayPageE. Actions set it before
     * calling displayPageE to show a result. Reloads set it to null so an old note goes away.
     */
    protected String message;

    @Override
    public void displayPageE() throws Exception {
    	// Raising the counter before anything else makes every reload thread already waiting
    	// stale, even if this display fails part way.
    	updateCount++;
        super.displayPageE();

        usersName.setText(sceneController.getFASIdentityFullName());

        if (business == null) {
            businessName.setText("Business master file info is missing");
        } else {
            businessName.setText(business.getBusinessPreferredName());
        }


        /* Display batch details */
        ZalrotroController gc = null;
        // The pane controller is cleared and then reloaded from a fresh DOM copy of the batch on
        // each display. When no batch is loaded it is cleared and the nav bar shows New batch.
        ZalrotroPane gp = getZalrotroPane();
        if (gp != null) {
            gc = gp.getZalrotroController();
            if (gc != null) {
                gc.clearZalrotroXBRL();
            }
        }

        Document doc = null;
        if (batch != null) {
            doc = docBuilder.newDocument();
            batch.appendToElement(doc);
        }

        if (doc == null) {
			navBarBatchName.setText("New batch");
        } else {
            if (gc != null) {
                gc.loadZalrotroXBRL(doc, doc.getDocumentElement());
            }
			navBarBatchName.setText(batch.getBatchComment());

			// The password is blanked on every display of a batch, so it has to be typed again for
			// each lodge, update or pull.
			password.setText(null);

			String	status = batch.getBatchStatus();
			// The batch still counts as editable when its status is null or is none of
			// lodge_complete, authorised_retrieving, retrieving, sent and authorised_sent. Totals,
			// defaults and dates are refreshed only in that case.
			if (status == null ||
			        	(
			            (!status.equals("lodge_complete")) &&
			            (!status.equals("authorised_retrieving")) &&
			            (!status.equals("retrieving")) &&
			            (!status.equals("sent")) &&
			            (!status.equals("authorised_sent"))
            			)
    				) {
            	if (batchIdentifier != null) {
	                // Besides totals, this writes changed slip errors back to storage and sets
	                // paysliperror, which the message check below and validateBatchPEE0003 both
	                // read.
	                calculateTotals();

					// The transaction id defaults to the batch identifier only when the field is
					// empty. A value that came with the batch is kept.
					String val = InteractionTransactionId.getZalrotroElementValue();
					if (val == null || val.isEmpty()) {
						val = batchIdentifier;
						InteractionTransactionId.setZalrotroElementValue(val);
					}

					String amendmentValue = AmendmentI.getZalrotroElementValue();
					if (amendmentValue == null || amendmentValue.isEmpty()) {
						AmendmentI.setZalrotroElementValue("false");
					}

					// Passing true stamps the current UTC time with no cap. A lodge recomputes the
					// stamp with the payment-date cap just before building the document.
					setMessageTimestamp(true);

					String	dateStr = batchTransaction.getBatchPaymentDate();
					if (dateStr != null) {
						PaymentRecordTransactionD.setZalrotroElementValue(dateStr);
					}

					// Both declaration dates become today in ISO yyyy-MM-dd form. The agent date
					// is set only while the intermediary section is visible. Visibility is decided
					// by loadProfileDetails, which runs later in this method, so here it reflects
					// the previous display.
					LocalDate	declDate = LocalDate.now();
					String	declDateStr = declDate.format(DateTimeFormatter.ISO_DATE);
					if (declDateStr != null) {
						if (intermediarysection.isVisible()) {
							agentSignatureD.setZalrotroElementValue(declDateStr);
						} else {
							agentSignatureD.setZalrotroElementValue(null);
						}
						SignatureD.setZalrotroElementValue(declDateStr);
					}

            	}
            }

            // The saved credential alias is pushed back into the combo so the same key is
            // preselected. It is read again from the combo when lodging.
            if (ausKeyCombo != null) {
            	String	credid = batch.getCertAlias();

				ausKeyCombo.setZalrotroElementValue(credid);
            }


            EventItems busEventItems = batch.getBusinessEventItems();
            businesseventitemsvbox.setEventItemsModel(busEventItems);

            EventItems overallEventItems = batch.getOverallEventItems();
            overalleventitemsvbox.setEventItemsModel(overallEventItems);

            batchtp.expandedProperty().setValue(false);
            batchtpstatus.expandedProperty().setValue(false);

            businesseventitemsvbox.show_detail();
            // The event pane opens when the overall maximum severity is anything other than null,
            // Information or Partial. For example, Error expands it and shows detail, while
            // Information keeps it closed.
            String overMaxCode = null;
            if (overallEventItems != null) {
				overMaxCode = overallEventItems.getMaximumSeverityCode();
			}
			if (overMaxCode == null || overMaxCode.equals("Information") || overMaxCode.equals("Partial")) {
	            batchtpevent.expandedProperty().setValue(false);
				overalleventitemsvbox.hide_detail();
			} else {
				overalleventitemsvbox.show_detail();
				batchtpevent.expandedProperty().setValue(true);
			}

			// Uses the totals calculateTotals just stored. For non-editable statuses
			// calculateTotals did not run, so the totals left from an earlier calculation remain,
			// but those statuses take the branch that disables lodge and update anyway.
			disableEnableForm(false);

			// Reload the page later while the batch is waiting on the ATO,
			// unless another page update happened in the meantime
			if (batchIdentifier != null && ! batchIdentifier.isEmpty() && status != null
					&& (status.equals("authorised_retrieving") || status.equals("retrieving"))) {
				// The generation and batch identifier are captured so the reload below can tell
				// whether the user has since refreshed or moved to another batch.
				final int	threadUpdateCount = updateCount;
				final String	threadBatchIdentifier = batchIdentifier;
				message = "Batch status is " + status + ". This page will refresh in 20 seconds.";
				// In the retrieving states the page reloads after a fixed 20 s. The sleep runs off
				// the FX thread, and the reload goes through Platform.runLater because it touches
				// controls.
				new Thread(() -> {
					try {
						Thread.sleep(20000);
						Platform.runLater(() -> {
							try {
								// The reload happens only if no other display ran and the same
								// batch is still shown. Otherwise the thread ends quietly.
								if (updateCount == threadUpdateCount && threadBatchIdentifier.equals(batchIdentifier)) {
									message = null;
									ZalrotroAPI zalrotroAPI1 = sceneController.getZalrotroAPI();
									loadBatch(zalrotroAPI1.getBatch(threadBatchIdentifier));
									displayPageE();
								}
							} catch (Exception e1) {
								handleError(e1);
							}
						});
					} catch (Exception e) {
						Platform.runLater(() -> handleError(e));
					}
				}).start();
			} else if (batchIdentifier != null && ! batchIdentifier.isEmpty() && status != null
					&& (status.equals("sent") || status.equals("authorised_sent"))) {
				// In the sent states the delay is the API's seconds to the next automatic retrieve
				// plus 10. For example, 50 gives a reload 60 seconds later.
				ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
				long	secsToNextRetrieve = zalrotroAPI.secondsToNextRetrieve(batchXBRL);
				if (secsToNextRetrieve > 0) {
					final long	reloadIn = secsToNextRetrieve + 10;
					final int	threadUpdateCount = updateCount;
					final String	threadBatchIdentifier = batchIdentifier;
					message = "Batch status is " + status + ". This page will refresh in " + reloadIn
							+ " seconds. Note that the software automatically checks with the ATO at predefined intervals.";
					Thread reloadThread = new Thread(() -> {
						try {
							Thread.sleep(reloadIn * 1000);
							Platform.runLater(() -> {
								try {
									if (updateCount == threadUpdateCount
											&& threadBatchIdentifier.equals(batchIdentifier)) {
										message = null;
										loadBatch(zalrotroAPI.getBatch(threadBatchIdentifier));
										displayPageE();
									}
								} catch (Exception e1) {
									handleError(e1);
								}
							});
						} catch (Exception e) {
							Platform.runLater(() -> handleError(e));
						}
					});
					// As a daemon, this waiting thread does not keep the JVM running if the
					// application exits during the sleep.
					reloadThread.setDaemon(true);
					reloadThread.start();
				} else {
					// No automatic retrieve is pending, so the page explains that messages must be
					// pulled by hand and schedules no reload.
					message = "Batch status is " + status
							+ ". You need to retrieve messages. If there are no results from the ATO after some time you might conclude the original send did not reach the ATO and reset the batch status.";
				}
			}

        }

        // Both loaders dereference batchTransaction. This point therefore expects a batch to have
        // been loaded by loadBatch.
        loadBusinessDetails();

        loadProfileDetails();

        // Only one note is shown, in this order: a message set by an action or a broadcast, then
        // the pay slip error, then the credential expiry notice.
        if ((message == null || message.isEmpty()) && paysliperror) {
        	message = "Error, some pay slips have errors. Go back to the transaction list page and correct the payslips that have errors.";
        }
        
        if ((message == null || message.isEmpty()) && ausKeyCredentialList != null) {
			LocalDate 	today = LocalDate.now();
			for (ZalrotroElement ge : ausKeyCredentialList) {
				if (ge instanceof AUSKeyCredential) {
					LocalDate	nadate = ((AUSKeyCredential)ge).getNotAfterAsDate();
					if (nadate != null) {
						// A credential counts as expiring when its not-after date is inside the
						// next 14 months and still in the future. One ending in 10 months triggers
						// the notice. One already expired, or ending in 20 months, does not.
						if (today.plusMonths(14).isAfter(nadate)) {
						    if (today.isBefore(nadate)) {
								message = "One or more machine credentials expire within 14 months and can be renewed on the page F -> Set up electronic lodgements";
								break;
							}
						}
					}
				}
			}
        }
        
        handleWarning(message);
                
                
        // Now we check the agent ABN and business ABN
		// The following message refers to the check on the ABN, if the ABN
		// check fails then lodging is blocked until the ABN is fixed.
        
        abnInvalidCantLodgeMessage = "Validating ABN...";
		
		// Both ABNs are read on the FX thread before the worker starts, so the worker handles
		// plain strings and touches no controls.
		String abn = AustralianBusinessNumberId.getZalrotroElementValue();
		String agentABN = agentAustralianBusinessNumberId.getZalrotroElementValue();
				
		// Snapshot of the note shown above. When a note is present, the validating text and the
		// final clearing call are both skipped so they do not overwrite it.
		final String	threadMessage = message;
		
        new Thread(() -> {

        	// Only show the validating message when no other message is shown
        	if (threadMessage == null) {
        		Platform.runLater(() -> handleWarning(abnInvalidCantLodgeMessage));
        	}
        	
            // validateABN runs on the worker thread because it may call getSignedVerifiedABNString
            // for each ABN.
            String abnMessage = validateABN(abn, agentABN);

            // The result is stored and shown on the FX thread. A failure is shown as an error even
            // over another note. A pass clears the display only when no note was shown.
            Platform.runLater(() -> {
                abnInvalidCantLodgeMessage = abnMessage;
                if (abnInvalidCantLodgeMessage != null) {
                    handleError(abnInvalidCantLodgeMessage);
                } else {
                	if (threadMessage == null) {
		            	handleError((String)null);
		            }
                }
            });
        }).start();
	}
        

    @Override
    public void loadPage(FAS3Desktop.SceneController sceneController, Map<String, String> params) throws Exception {
        // The base class stores the scene controller and params first. The null check after it
        // guards everything below.
        super.loadPage(sceneController, params);

        if (this.sceneController == null) {
            throw new Exception("Scene controller is required");
        }

        ZalrotroAPI zalrotroAPI = this.sceneController.getZalrotroAPI();

		business = zalrotroAPI.getBusiness();

        // The identifier is reset first, so one from an earlier page cannot survive params that
        // lack it.
        batchIdentifier = null;
        if (params != null) {
            batchIdentifier = params.get("batchIdentifier");
        }

        // The batch state is cleared before throwing, so the page does not keep showing a previous
        // batch once no batch is specified.
        if (batchIdentifier == null || batchIdentifier.isEmpty()) {
            loadBatch(null);
            throw new Exception("Error, no batch specified");
        }

        loadBatch(zalrotroAPI.getBatch(batchIdentifier));

		profileXBRL = this.sceneController.getFASIdentityProfile();

        // A broadcast lookup failure is printed and dropped, so a missing broadcast never stops
        // the page from loading.
        try {
        	getBroadcastMessage();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Looks up one classification total and returns 0.0 when it is absent. For example, a map
     * without Gross yields 0.0 for Gross.
     */
    protected Double totalOrZero(HashMap<String, Double> totals, String classification) {
    	Double d = totals.get(classification);
    	if (d == null) {
         	return 0.0;
        }
        return d;
    }

    /**
     * Adds one classification total to a running total while keeping null as no data. Totals of
     * null and 5 give 5, 3 and 5 give 8, and 3 with a missing key stays 3.
     */
    protected Double addTotalOrNull(Double total, HashMap<String, Double> totals, String classification) {
    	Double d = totals.get(classification);
    	if (d == null) {
         	return total;
        }
        if (total == null) {
        	return d;
        }
        return d + total;
    }

    /**
     * Fetches the broadcast notice for this agent and business into message. message is reset
     * first, and left null when there is no profile, no agent details or no API.
     */
    protected void getBroadcastMessage() throws Exception {

        message = null;

		if (profileXBRL == null) {
			return;
		}

		AgentDetails	agentDetails = profileXBRL.getAgentDetails();

		if (agentDetails == null) {
			return;
		}
						
		String	agentABN = null;
        agentABN = agentDetails.getAgentABN();
		String	tan = agentDetails.getAgentNumber();
		String	abn = null;
		String	wpn = null;

		if (business != null) {
			abn = business.getBusinessABN();
			BusinessMasterFile bmf = business.getBusinessMasterFile();
			if (bmf != null) {
				wpn = bmf.getBusinessWPN();
			}
		}

		
		// Fixed service and action code for the payroll event submission, passed with the agent
		// number, both ABNs and the WPN. Each of those may be null.
		String	service =  "http://sbr.gov.au/ato/payevnt/2018";
        String	actionCode = "Submit.003.00";

		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
		if (zalrotroAPI != null) {
			message = zalrotroAPI.getBroadcastMessage(tan, agentABN, abn, wpn, service, actionCode, null, -1);
		}
	}

    /**
     * Sets every button and declaration control from the batch status and the stored totals.
     * forceDisable locks the form regardless of status.
     */
    protected void disableEnableForm(boolean forceDisable) {

		// Set the state of the set and unset amendment buttons
		String	status = null;
		if (batchTransaction != null) {
			status = batchTransaction.getBatchStatus();
		}

		// The two amendment buttons follow a small state table. lodge_complete without AmendmentI
		// true allows only set. The amended status with AmendmentI true allows only unset. Every
		// other case disables both.
		if (forceDisable) {
			setAmendedPEE0003Button.disableProperty().set(true);
			unsetAmendedPEE0003Button.disableProperty().set(true);
		} else if (status != null && status.equals("lodge_complete")) {
			Batch batch = batchTransaction.getBatch();
			String	amended = null;
			if (batch != null) {
				amended = batch.getAmendmentI();
			}
			if (amended != null && amended.equals("true")) {
				setAmendedPEE0003Button.disableProperty().set(true);
				unsetAmendedPEE0003Button.disableProperty().set(true);
			} else {
				setAmendedPEE0003Button.disableProperty().set(false);
				unsetAmendedPEE0003Button.disableProperty().set(true);
			}
		} else if (status != null && (status.equals("authorised_retrieving") || status.equals("retrieving") || status.equals("sent") || status.equals("authorised_sent"))) {
            setAmendedPEE0003Button.disableProperty().set(true);
			unsetAmendedPEE0003Button.disableProperty().set(true);
		} else if (status != null && status.equals("amended")) {
			Batch batch = batchTransaction.getBatch();
			String	amended = null;
			if (batch != null) {
				amended = batch.getAmendmentI();
			}
			if (amended != null && amended.equals("true")) {
				setAmendedPEE0003Button.disableProperty().set(true);
				unsetAmendedPEE0003Button.disableProperty().set(false);
			} else {
				setAmendedPEE0003Button.disableProperty().set(true);
				unsetAmendedPEE0003Button.disableProperty().set(true);
			}
		} else {
            setAmendedPEE0003Button.disableProperty().set(true);
			unsetAmendedPEE0003Button.disableProperty().set(true);
		}

		// Enable or disable form
		if ((! forceDisable) && (status == null ||
			(
			(!status.equals("lodge_complete")) &&
	        (!status.equals("authorised_retrieving")) &&
	        (!status.equals("retrieving")) &&
			(!status.equals("sent")) &&
	        (!status.equals("authorised_sent"))
        	)
    		)) {
    		
    		// Editable path: lodge and update start enabled, pull is disabled, and the declaration
    		// and agent fields open. The totals rules below then narrow which send action is
    		// offered.
    		lodgeBatchPEE0003Button.disableProperty().set(false);
    		updateBatchPEE0003Button.disableProperty().set(false);

	        pullMessagesButton.disableProperty().set(true);

		 	AmendmentI.disableProperty().set(false);

			SignatureD.disableProperty().set(false);
			SignatoryIdentifierT.disableProperty().set(false);
			agentSignatureD.disableProperty().set(false);
			agentSignatoryIdentifierT.disableProperty().set(false);

			StatementAcceptedI.disableProperty().set(false);
			agentStatementAcceptedI.disableProperty().set(false);

			TaxAgentNumberId.disableProperty().set(false);

			// The declaration ticks are cleared on every enable. The user must tick them again
			// before each lodge, and validateBatchPEE0003 rejects an empty tick.
			StatementAcceptedI.setZalrotroElementValue(null);
			agentStatementAcceptedI.setZalrotroElementValue(null);

    		if (ausKeyCombo != null) {
    			ausKeyCombo.setDisable(false);
    		}
    		password.setDisable(false);
    		
			// An amended batch can only be lodged again, not updated. Its lodge is disabled too
			// when there is no nonzero tax and no gross total at all.
			if (status != null && status.equals("amended")) {
        		updateBatchPEE0003Button.disableProperty().set(true);
				if ((totalTax == null || totalTax.equals(0.0)) && totalGross == null) {
					lodgeBatchPEE0003Button.disableProperty().set(true);
				}
			} else if (totalTax != null && ! totalTax.equals(0.0)) {
				updateBatchPEE0003Button.disableProperty().set(true);
			} else if (totalGross == null) {
				lodgeBatchPEE0003Button.disableProperty().set(true);
    			setAmendedPEE0003Button.disableProperty().set(true);
			} else if (! totalGross.equals(0.0)) {
				updateBatchPEE0003Button.disableProperty().set(true);
			}

    	} else {

    		// Reached when forceDisable is true or the status is one of the five locked values.
    		// Without forceDisable the status is therefore non-null here, so the equals calls
    		// below are reached only with a status.
    		lodgeBatchPEE0003Button.disableProperty().set(true);
    		updateBatchPEE0003Button.disableProperty().set(true);

    		if (forceDisable) {
    			pullMessagesButton.disableProperty().set(true);
    		} else if (status.equals("sent") || status.equals("authorised_sent")) {
    			pullMessagesButton.disableProperty().set(false);
    		} else {
    			pullMessagesButton.disableProperty().set(true);
    		}

		 	AmendmentI.disableProperty().set(true);

			SignatureD.disableProperty().set(true);
			SignatoryIdentifierT.disableProperty().set(true);
			agentSignatureD.disableProperty().set(true);
			agentSignatoryIdentifierT.disableProperty().set(true);

			StatementAcceptedI.disableProperty().set(true);
			agentStatementAcceptedI.disableProperty().set(true);

			TaxAgentNumberId.disableProperty().set(true);

			password.setText(null);

    		// The credential combo and password stay usable only in the sent states, where
    		// pullMessages needs them. Every other locked state disables them.
    		if (forceDisable || (! (status.equals("sent") || status.equals("authorised_sent")))) {
    			if (ausKeyCombo != null) {
    				ausKeyCombo.setDisable(true);
    			}
        		password.setDisable(true);
        	} else {
    			if (ausKeyCombo != null) {
    				ausKeyCombo.setDisable(false);
    			}
        		password.setDisable(false);
        	}
    	}
    }



	/**
	 * Gross payment classifications. A transaction line counts toward the gross total when its
	 * provision's gross classification matches one of these exactly, case included.
	 */
	protected String[]	taxableClassifications = { 	"Gross",
													"Individual_Non_Business_Gross",
													"Individual_Non_Business_Employment_Allowances_Other_Taxable",
													"Labour_Hire_Arrangement_Payment_Gross",
													"Specified_By_Regulation_Payment_Gross",
													"Personal_Services_Income_Alienated_Attributed_Gross",
													"Voluntary_Agreement_Gross",

													"Individual_Non_Business_Employment_Allowances_Car",
													"Individual_Non_Business_Employment_Allowances_Car_Taxable",
													"Individual_Non_Business_Employment_Allowances_Transport",
													"Individual_Non_Business_Employment_Allowances_Laundry",
													"Individual_Non_Business_Employment_Allowances_Laundry_Taxable",
													"Individual_Non_Business_Employment_Allowances_Meals",
													"Individual_Non_Business_Employment_Allowances_Travel",
													"Individual_Non_Business_Employment_Allowances_Tools",
													"Individual_Non_Business_Employment_Allowances_Tasks",
													"Individual_Non_Business_Employment_Allowances_Qualifications",
													"Individual_Non_Business_Employment_Allowances_Other",
													"Individual_Non_Business_Employment_Allowances_Other_Taxable",
													"Individual_Non_Business_Employment_Allowances_Other_Taxable_G1",
													"Individual_Non_Business_Employment_Allowances_Other_Taxable_V1",
													"Individual_Non_Business_Employment_Allowances_Other_Taxable_ND",
													"Superannuation_Employment_Termination_Taxable_Component_B",
													"Superannuation_Employment_Termination_Taxable_Component_D",
													"Superannuation_Employment_Termination_Taxable_Component_N",
													"Superannuation_Employment_Termination_Taxable_Component_O",
													"Superannuation_Employment_Termination_Taxable_Component_P",
													"Superannuation_Employment_Termination_Taxable_Component_R",
													"Superannuation_Employment_Termination_Taxable_Component_S",
													"Superannuation_Employment_Termination_Taxable_Component_T",
													"Overtime",
													"Bonuses_and_Commissions",
													"Director_Fees",
													"Salary_Sacrifice_Superannuation",
													"Salary_Sacrifice_Other",
													"Paid_Leave_U",
													"Paid_Leave_P",
													"Paid_Leave_W",
													"Paid_Leave_A",
													"Paid_Leave_C",
													"Paid_Leave_O",
													"Lump_Sum_A",
													"Lump_Sum_AR",
													"Lump_Sum_AT",
													"Lump_Sum_B",
													"Lump_Sum_E",
													"Lump_Sum_W",
													"Community_Development_Employment_Project"
												 };

    /**
     * Linear exact match against taxableClassifications. Null, empty and the literal NA return
     * false before the scan.
     */
    protected boolean isTaxableClassification(String testClassification) {
    	if (testClassification == null || testClassification.isEmpty() || testClassification.equals("NA")) {
    		return false;
    	}
		for (String classification : taxableClassifications) {
            if (classification.equals(testClassification)) {
            	return true;
            }
    	}
    	return false;
    }
    
	/**
	 * A null provision is not gross. Otherwise the decision rests on the provision's gross
	 * classification alone.
	 */
	protected boolean isGross(Provision provision) {
		if (provision == null) {
			return false;
		}
        String	testClassification = provision.getProvisionGrossPSClassification();
        return isTaxableClassification(testClassification);
    }
    
	/**
	 * Withholding classifications, matched against the provision's tax classification rather than
	 * its gross one.
	 */
	protected String[]	paygwClassifications = { 	"PAYGW",
													"PAYG_Individual_Non_Business",
													"PAYG_Voluntary_Agreement",
													"PAYG_Labour_Hire",
													"PAYG_Specified",
													"PAYG_JPDA",
													"PAYG_JPDA_Foreign_Withholding",
													"PAYG_Working_Holiday",
													"PAYG_Foreign_Resident",
													"PAYG_ETP_B",
													"PAYG_ETP_D",
													"PAYG_ETP_N",
													"PAYG_ETP_O",
													"PAYG_ETP_P",
													"PAYG_ETP_R",
													"PAYG_ETP_S",
													"PAYG_ETP_T"
												 };

    protected boolean isPaygwClassification(String testClassification) {
    	if (testClassification == null || testClassification.isEmpty() || testClassification.equals("NA")) {
    		return false;
    	}
		for (String classification : paygwClassifications) {
            if (classification.equals(testClassification)) {
            	return true;
            }
    	}
    	return false;
    }

    /**
     * Same lookup as isGross, but it reads getProvisionTaxPSClassification and the withholding
     * list.
     */
    protected boolean isPaygw(Provision provision) {
        String	testClassification = provision.getProvisionTaxPSClassification();
        return isPaygwClassification(testClassification);
    }

    /**
     * Null-aware sum in which null means no value yet. (null, 5) gives 5, (2, 3) gives 5 and (2,
     * null) gives 2. Both null gives null.
     */
    protected Double addDouble(Double d1, Double d2) {
    	if (d2 == null) {
    		return d1;
    	}
    	if (d1 == null) {
    		return d2;
    	}
    	return d1.doubleValue() + d2.doubleValue();
    }

    /**
     * Matches the one gross classification Child_Support_Deduction. Null or empty returns false.
     */
    protected boolean isChildDeduction(Provision provision) {
		String psClassification = provision.getProvisionGrossPSClassification();
        if (psClassification == null || psClassification.isEmpty()) {
        	return false;
        }
        return psClassification.equals("Child_Support_Deduction");
	}

    /**
     * Matches Child_Support_Garnishee the same way as isChildDeduction.
     */
    protected boolean isChildGarnishee(Provision provision) {
		String psClassification = provision.getProvisionGrossPSClassification();
        if (psClassification == null || psClassification.isEmpty()) {
        	return false;
        }
        return psClassification.equals("Child_Support_Garnishee");
	}

	/**
	 * True when any posted slip carries one of the blocking error codes. calculateTotals sets it,
	 * and displayPageE and validateBatchPEE0003 read it.
	 */
	protected boolean	paysliperror = false;

    @FXML
    private Label error_message_two;
    
    /**
     * Selects which rule set updateErrorsValidate applies. This class returns STP1, so the
     * STP2-only checks run only where an override returns STP2.
     */
    protected String getValidationType() {
    	return "STP1";
    }

    /**
     * Removes every event item with the given code from the payee message. Returns true when
     * something was removed, which callers treat as the slip having changed.
     */
    protected boolean clearError(PEE0003PayeeEventMessage em, String errorCode) throws Exception {
		boolean	result = false;
    	if (em != null) {
    		// Matches are gathered first and deleted after the loop, so the index walk is not
    		// disturbed by removals.
    		Set<EventItem>	remove = new HashSet<EventItem>();
    		for (int i = 0; i < em.getEventItemCount(); i++) {
    			EventItem	ei = em.getEventItem(i);
    			String code = ei.getErrorCode();
    			if (code != null && code.equals(errorCode)) {
	    			remove.add(ei);
	    			result = true;
    	    	}
    		}	
    		if (! remove.isEmpty()) {
    			em.deleteEventItems(remove);
    		}	
    	}
    	return result;
   	}
    
    /**
     * Adds an error item unless one with the same code already exists. It returns false in that
     * case, leaving the existing text and severity as they were. A null message also gives false.
     */
    protected boolean setError(PEE0003PayeeEventMessage em, String errorCode, String severity, String message) throws Exception {
    	if (em != null) {
    		for (int i = 0; i < em.getEventItemCount(); i++) {
    			EventItem	ei = em.getEventItem(i);
    			String code = ei.getErrorCode();
    			if (code != null && code.equals(errorCode)) {
	    			return false;
    	    	}
    		}	
    		// Add the event item for this error code
	    	EventItem	ev = new EventItem("http://www.zalrotro.com.au/", "PEE0003PayeeEventItem", null, null, null);
    		ev.setErrorCode(errorCode);
			ev.setSeverityCode(severity);
			ev.setShortDescription(message);
			em.addEventItem(ev);
			return true;
    	}
    	return false;
    }
    
    
    /**
     * Brings one slip's own error items in line with the current data. Each rule sets or clears
     * its code. The return value is true when any item was added or removed, so calculateTotals
     * knows to save the slip.
     */
    protected boolean updateErrorsValidate(Transaction t, PEE0003Payee p, LocalDate batchDate) {
		boolean	result = false;
		try {
    	PEE0003PayeeEventMessage em = p.getPEE0003PayeeEventMessage();
    	
    	LocalDate trnDate = t.getTransactionDateAsDate();

    	
    	// Check that transaction date = payment date on batch
    	if (batchDate != null && trnDate != null && batchDate.equals(trnDate)) {
    		if (clearError(em, "FAS1080")) {
				result = true;
			}
    	} else {
    		if (setError(em, "FAS1080", "Error", "The pay slip transaction date must be the same as the batch payment date.")) {
				result = true;
			}
    	}	
	
    	// Check Tax is under 90,000,000
    	// PEE0003Payee / TotalTaxAmount
    	Double paygw = p.getTotalTaxAmount();
    	// The check uses the absolute value, so -95,000,000 and 95,000,000 both add FAS1120, while
    	// 89,999,999.99 does not.
    	if (paygw != null && Math.abs(paygw) >= 90000000) {
    		if (setError(em, "FAS1120", "Error", "The YTD tax withheld is incorrect, exceeds maximum value.")) {
				result = true;
			}
    	}	
		
		// STP2 only - employment start and end fields
		String type = getValidationType();
		if (type != null && type.equals("STP2")) {
			PEE0003EmployerConditions ec = p.getPEE0003EmployerConditions();
			if (ec != null) {
				String startD = ec.getEmploymentStartD();
				if (startD == null || startD.isEmpty()) {
					if (setError(em, "FAS1090", "Error", "The Employment start date must be provided. Enter on the Counterparty -> Payroll details page then update the pay slip.")) {
						result = true;
					}
				} else {
					if (clearError(em, "FAS1090")) {
						result = true;
					}
				}	
				String endD = ec.getEmploymentEndD();
				String endR = ec.getCessationTypeC();
				// FAS1100 and FAS1110 mirror each other. An end date without a cessation type sets
				// FAS1100, a cessation type without an end date sets FAS1110, and each is cleared
				// when its condition no longer holds.
				if (endD != null && ! endD.isEmpty() && (endR == null || endR.isEmpty())) {
					if (setError(em, "FAS1100", "Error", "The Cessation type must be provided when the Employment end date is provided. Enter on the Counterparty -> Payroll details page then update the pay slip.")) {
						result = true;
					}
				} else {
					if (clearError(em, "FAS1100")) {
						result = true;
					}
				}	
	
				if ((endD == null || endD.isEmpty()) && endR != null && ! endR.isEmpty()) {
					if (setError(em, "FAS1110", "Error", "The Employment end date must be provided when the Cessation type is provided. Enter on the Counterparty -> Payroll details page then update the pay slip.")) {
						result = true;
					}
				} else {
					if (clearError(em, "FAS1110")) {
						result = true;
					}
				}	
			}
			
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
    
    /**
     * Walks every posted slip in the batch, sums gross, withholding and child support amounts by
     * provision classification, and refreshes each slip's error items. Changed slips are saved in
     * one call. The stored totals, recordCount and paysliperror are updated and the totals are
     * displayed.
     */
    protected void calculateTotals() throws Exception {

	
		ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

        // A fresh copy of the batch is read from storage only for its payment date. This local
        // variable is separate from the batchXBRL field.
        ZalrotroTrnXBRL		batchXBRL = zalrotroAPI.getBatch(batchIdentifier);

        LocalDate batchDate = null;
        
        if (batchXBRL != null) {
        	Business	b = batchXBRL.getBusiness();
        	if (b != null) {
        		Transaction	t = b.getTransaction(0);
        		if (t != null) {
	    	        batchDate = t.getBatchPaymentDateAsDate();
	    	    }
	    	}
	    } 

    	ZalrotroTrnXBRL errorTrnX = null;

		
        ZalrotroTrnXBRL	bx = zalrotroAPI.getTransactionsByBatch(batchIdentifier);
        
        ArrayList<Transaction> batchTransactions = null;

		if (bx != null) {
        	batchTransactions = bx.getTransactionArrayList();
        }

     	Double totalGross = null;
     	Double totalTax = null;
        Double	totalChildDeduction = null;
        Double	totalChildGarnishee = null;

        // The counters and the error flag restart here, so a recalculation reflects only the
        // current slips.
        recordCount = 0;
        paysliperror = false;
		boolean updatedanyerrs = false;
		
        if (batchTransactions != null) {

	        // Provision master records, used to map each line's provision identifier to its
	        // classifications.
	        ZalrotroTrnXBRL	provisionMaterfileTransactions =
        		zalrotroAPI.getZalrotroTrnXBRLProvisionConst();


			// Counts slips per employee payroll id. With three slips for id E1 the counts run 1,
			// 2, 3, so the second and third get FAS1160 and the first does not.
			HashMap<String, Integer>	duplicateEmployeeCheck = new HashMap<String, Integer>();
			
            for (Transaction t : batchTransactions) {
            	
            	PEE0003Payee	p = t.getTransactionPayEventEmp();
            	String	tStatus = t.getTransactionStatus();
				// Slips without a payee, or whose status is not posted, are left out of totals,
				// counts and validation.
				if (p == null || tStatus == null || (!tStatus.equals("posted"))) {
					continue;
				}
            	
            	recordCount++;
            	for (int i = 0; i < t.getTransactionLineCount(); i++) {
            		TransactionLine	tl = t.getTransactionLine(i);
            		String	pi = tl.getProvisionIdentifier();
            		if (pi == null || pi.isEmpty()) {
            			continue;
            		}

					// Lines whose provision is not found contribute nothing. One line can add to
					// several totals if its provision passes more than one test.
					Transaction tp = provisionMaterfileTransactions.getProvisionTransaction(pi);
					if (tp != null) {
						Provision	prov = tp.getProvision();

						if (isGross(prov)) {
							totalGross = addDouble(totalGross, tl.getAmountAsDouble());
	            		}

	            		if (isPaygw(prov)) {
							// Withholding is summed from getProvisionAmountAsDouble, while the
							// gross and child support totals use getAmountAsDouble.
							Double	thistax = tl.getProvisionAmountAsDouble();
							totalTax = addDouble(totalTax, thistax);
						}

						if (isChildDeduction(prov)) {
							totalChildDeduction = addDouble(totalChildDeduction, tl.getAmountAsDouble());
		            	}

						if (isChildGarnishee(prov)) {
							totalChildGarnishee = addDouble(totalChildGarnishee, tl.getAmountAsDouble());
		            	}
					}		            		
            	}


		    	boolean updatederrs = updateErrorsValidate(t, p, batchDate);
				
				String emeeid = p.getEmploymentPayrollNumberId();
				if (emeeid == null || emeeid.isEmpty()) {
					PEE0003PayeeEventMessage emm = p.getPEE0003PayeeEventMessage();
					if (setError(emm, "FAS1150", "Error", "Error, the employee ID is blank")) {
						updatederrs = true;
					}
				} else {
		    		Integer employeeCount = duplicateEmployeeCheck.get(emeeid);
		    		if (employeeCount == null) {
		    			employeeCount = 0;
		    		}
		    		employeeCount = employeeCount.intValue() + 1;
	    			duplicateEmployeeCheck.put(emeeid, employeeCount);

	    			if (employeeCount.intValue() > 1) {
						PEE0003PayeeEventMessage emm = p.getPEE0003PayeeEventMessage();
						if (setError(emm, "FAS1160", "Error", "Error, the employee ID " + emeeid + " is used on more than one pay slip on this batch")) {
							updatederrs = true;
						}
					}
		        }
		        
		        // Set the maximum severity code 
		        String	max = null;
    			// Ranks the slip's items. Error always wins, Warning replaces only Information,
    			// and the first severity seen starts the rank. Information then Warning then Error
    			// ends as Error. Warning then Information stays Warning.
    			PEE0003PayeeEventMessage em = p.getPEE0003PayeeEventMessage();
    			if (em != null) {
    				for (int i = 0; i < em.getEventItemCount(); i++) { 
    					EventItem	ei = em.getEventItem(i);
    					String	sev = ei.getSeverityCode();
    					if (sev != null) {
    						if (max == null || sev.equalsIgnoreCase("Error")) {
    							max = sev;
    						} else if (sev.equalsIgnoreCase("Warning")) {
    							if (max.equalsIgnoreCase("Information")) {
	    							max = sev;
	    						}
    						}
    					}	
    					
						String code = ei.getErrorCode();	
						if (code != null) {
							// Any item with one of these codes marks the batch as having slip
							// errors. Items left from earlier runs count too, not only ones added
							// in this pass.
							if (code.equals("FAS1080") || code.equals("FAS1090") ||
								code.equals("FAS1100") || code.equals("FAS1110") ||
								code.equals("FAS1150") || code.equals("FAS1160") ||
								code.equals("FAS1170")
								) { 
		    					paysliperror = true;
					    	}
					    } 	
    				}
    				
    				if (max != null) {
	    				em.setMaximumSeverityCode(max);
    				}	
    			}
		        
				// A changed slip is copied into errorTrnX by a DOM round trip, so all changed
				// slips go out together in the single save below.
				if (updatederrs) {
			    	try {
						if (errorTrnX == null) {
							errorTrnX = new ZalrotroTrnXBRL();
							errorTrnX.initBusiness();
						}

						Business	tb = errorTrnX.getBusiness();
						if (tb != null) {
							Transaction saveT = tb.addBlankTransaction();
							Document 	doc = docBuilder.newDocument();
							t.appendToElement(doc);
							saveT.loadDocumentElement(doc, doc.getDocumentElement());
						}
						
						updatedanyerrs = true;
						
					} catch (Exception e) {
						e.printStackTrace();
					}
        		
		    	}
        	}
        	
        }
        
        // Saved only when at least one slip gained or lost an error item. Unchanged batches cause
        // no write.
        if (errorTrnX != null && updatedanyerrs) {
        	zalrotroAPI.saveTransaction(errorTrnX);
        }

      	if (paysliperror) {
     		handleError("Error, some pay slips have errors. Go back to the transaction list page and correct the payslips that have errors.");
     	}
        
        // The summed amounts have their signs flipped for display and for the stored fields.
        // Withholding lines summing to -300 and -200 give -500, shown as 500.
        if (totalTax != null) {
        	totalTax = -totalTax;
    	}
    	
    	if (totalChildDeduction != null) {
        	totalChildDeduction = -totalChildDeduction;
    	}
    	
    	if (totalChildGarnishee != null) {
        	totalChildGarnishee = -totalChildGarnishee;
    	}
    	// The fields are written last, after the locals are final, so disableEnableForm sees the
    	// negated tax.
    	this.totalGross = totalGross;
    	this.totalTax = totalTax;
        
        displayTotals(recordCount, totalGross, totalTax, totalChildDeduction, totalChildGarnishee);
    }
    	
    /**
     * Shows the record count and the totals rounded to cents. When both totals are null, both show
     * blank. When only one is null, it shows 0.00. For example, 1234.567 becomes 1234.57, and
     * 1234.5 is written by string concatenation as 1234.5.
     */
    protected void displayTotals(int recordCount, Double totalGross, Double totalTax, Double totalChildDeduction, Double totalChildGarnishee) {
		   InteractionRecordCt.setZalrotroElementValue("" + recordCount);
		   if (totalGross == null && totalTax == null) {
		   		TotalGrossPaymentsWithholdingA.setZalrotroElementValue(null);
				PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue(null);
		   } else {
			   if (totalGross == null) {
		   			TotalGrossPaymentsWithholdingA.setZalrotroElementValue("0.00");
		   	   } else {
				   totalGross = Math.round(totalGross*100.0)/100.0;
		   			TotalGrossPaymentsWithholdingA.setZalrotroElementValue("" + totalGross);
		   	   }
			   if (totalTax == null) {
					PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue("0.00");
		   	   } else {
				   totalTax = Math.round(totalTax*100.0)/100.0;
					PayAsYouGoWithholdingTaxWithheldA.setZalrotroElementValue("" + totalTax);
		   	   }
		   }
    }
    	
	/**
	 * Points batchXBRL, batchTransaction and batch at the given document, taking its first
	 * transaction and that transaction's batch. Null clears all three, which callers use to show
	 * that no batch is loaded.
	 */
	protected void loadBatch(ZalrotroTrnXBRL loadXBRL) throws Exception {
        batchXBRL = loadXBRL;
        if (batchXBRL == null) {
        	batch = null;
            batchTransaction = null;
            batchXBRL = null;
            return;
        }

        Business	abusiness = null;
        if (batchXBRL != null) {
            abusiness = batchXBRL.getBusiness();
        }
        batchTransaction = null;
        if (abusiness != null) {
            batchTransaction = abusiness.getTransaction(0);
        }

        batch = null;
        if (batchTransaction != null) {
        	batch = batchTransaction.getBatch();
        }
    }

	/**
	 * Stamps MessageTimestampGenerationDt with the current UTC time. With update false, a loaded
	 * batch and AmendmentI not true, the time is capped at 23:59:58.000 UTC on the payment date
	 * whenever now is later than that.
	 */
	protected void setMessageTimestamp(boolean update) {
		// When not updating and the batch is not amended, the timestamp
		// is capped at the end of the batch payment date
		ZonedDateTime zdt = ZonedDateTime.now();
		zdt = zdt.withZoneSameInstant(ZoneId.of("UTC"));
		// If we don't want future messages and there is a batch
		// then check the date
		if (! update && batch != null) {
			LocalDate	paymentDate = batch.getBatchPaymentDateAsDate();
			if (paymentDate != null) {
				String	amendment = AmendmentI.getZalrotroElementValue();
				if (amendment == null || !amendment.equals("true")) {
					LocalDateTime	ldt = paymentDate.atTime(23, 59, 58);
					ZonedDateTime	payDateZdt = ldt.atZone(ZoneId.of("UTC"));
					if (zdt.isAfter(payDateZdt)) {
						zdt = payDateZdt;
					}
				}
			}
		}
		String created_timestamp = utcDateTimeFormatter.format(zdt);
		MessageTimestampGenerationDt.setZalrotroElementValue(created_timestamp);


	}


    /**
     * Saves the form as the batch. It rebuilds from the pane, stamps the current batchIdentifier
     * so the save targets this batch, then reloads from the saved result and redisplays. Any
     * failure is shown as an error.
     */
    @FXML
    public void saveBatch() {
    	try {
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            Document saveDoc = buildZalrotroXBRL();

            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

			// Assign to the batch
			if (! (batchIdentifier == null || batchIdentifier.isEmpty())) {
			 	
	            Business	b = gx.getBusiness();
	            if (b == null) {
	                throw new Exception("Error, no batch data to save");
	            }

	            Transaction	t = b.getTransaction(0);
	            if (t != null) {
		            Batch   a = t.getBatch();
					a.setBatchIdentifier(batchIdentifier);
				}
			}

			ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBatch(gx);
            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }

            // The page reloads from what the API returned, so status and values match the stored
            // batch.
            loadBatch(resultXBRL);

            displayPageE();

            handleSuccess("Saved");

        } catch (Exception e) {
            handleError(e);
        }
    }

    /**
     * Marks a lodged batch as amended so it can be corrected and lodged again. It requires status
     * lodge_complete and AmendmentI not already true. Those checks run only when a batch with a
     * Batch element is loaded.
     */
    @FXML
    protected void setAmendedPEE0003() {
        try {
			if (batchTransaction != null) {
				Batch	b = batchTransaction.getBatch();
				if (b != null) {
					String	status = b.getBatchStatus();
					if (status == null || !status.equals("lodge_complete")) {
						throw new Exception("Error, you cannot amend the batch as it is not lodged. Just fix the errors and try a lodge.");
					}
					String	amended = b.getAmendmentI();
					if (amended != null && amended.equals("true")) {
						throw new Exception("Error, batch is already amended, cannot amend again");
					}
				}
			}
			
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            Document saveDoc = buildZalrotroXBRL();

			// Load it from xbrl so we have a batch
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            // Now process this batch
            Business	b = gx.getBusiness();
            if (b == null) {
                throw new Exception("Error, no batch data to amend");
            }

            Transaction	t = b.getTransaction(0);
            if (t != null) {
            	Batch	a = t.getBatch();
				// Set the batch identifier
				if (! (batchIdentifier == null || batchIdentifier.isEmpty())) {
		            a.setBatchIdentifier(batchIdentifier);
				}
				// The amendment flag and the amended status are set together. disableEnableForm
				// keys its button table on both.
				a.setAmendmentI("true");
				a.setBatchStatus("amended");
			}

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBatch(gx);
            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }


            loadBatch(resultXBRL);

        	// Set before displayPageE so the note survives; displayPageE shows a non-empty message
        	// ahead of other notices.
        	message = "Batch amended, now fix pay slips or other data and then redo the lodge or update";

            displayPageE();

        } catch (Exception e) {
            handleError(e);
        }
        // The lock timeout restarts whether the action succeeded or failed. Errors from the
        // restart are ignored.
        if (sceneController != null) {
	        try {
        		sceneController.restartLockTimeout();
        	} catch (Exception e) {	
        	}
   		}
    }


    /**
     * Reverses setAmendedPEE0003. It is refused when the status is already lodge_complete or
     * AmendmentI is false, and otherwise saves AmendmentI false with status lodge_complete.
     */
    @FXML
    protected void unsetAmendedPEE0003() {
        try {
			if (batchTransaction != null) {
				Batch	b = batchTransaction.getBatch();
				if (b != null) {
					String	status = b.getBatchStatus();
					if (status != null && status.equals("lodge_complete")) {
						throw new Exception("Error, you cannot cancel the amendment as the amendment is lodged. You may need to create a new batch and send an &quot;Update&quot; event to the ATO.");
					}
					String	amended = b.getAmendmentI();
					if (amended != null && amended.equals("false")) {
						throw new Exception("Error, batch is not amended, cannot cancel amendment");
					}
				}
			}
			
            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            if (zalrotroAPI == null) {
                throw new Exception("Error, file not opened");
            }

            Document saveDoc = buildZalrotroXBRL();

			// Load it from xbrl so we have a batch
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            gx.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

            // Now process this batch
            Business	b = gx.getBusiness();
            if (b == null) {
                throw new Exception("Error, no batch data to amend");
            }

            Transaction	t = b.getTransaction(0);
            if (t != null) {
            	Batch	a = t.getBatch();
				// Set the batch identifier
				if (! (batchIdentifier == null || batchIdentifier.isEmpty())) {
		            a.setBatchIdentifier(batchIdentifier);
				}
				a.setAmendmentI("false");
				a.setBatchStatus("lodge_complete");
			}

            ZalrotroTrnXBRL resultXBRL = zalrotroAPI.saveBatch(gx);
            if (resultXBRL == null) {
                throw new Exception("Error, saved but no result returned");
            }


            loadBatch(resultXBRL);

			message = "Batch amendment cancelled. Status changed back to lodge complete.";

            displayPageE();

        } catch (Exception e) {
            handleError(e);
        }
        if (sceneController != null) {
	        try {
        		sceneController.restartLockTimeout();
        	} catch (Exception e) {	
        	}
   		}
    }

    /**
     * Checks run in order and the first failure is thrown. They cover the business declaration
     * tick, the agent tick when the profile has an agent ABN, pay slip errors, the branch, ABN or
     * WPN, and the software id.
     */
    protected	void  validateBatchPEE0003(Batch batch) throws Exception {
		// Validations when lodging
		if (StatementAcceptedI != null) {
	        String	val = StatementAcceptedI.getZalrotroElementValue();
	        if (val == null || val.isEmpty()) {
	            throw new Exception("Error, you have not ticked the box to agree to the declaration for the business");
	        }
		}

		// Check agentStatementAcceptedI 
		if (agentStatementAcceptedI != null && profileXBRL != null) {
			AgentDetails	agentDetails = profileXBRL.getAgentDetails();
			if (agentDetails != null) {
				String agentABN = agentDetails.getAgentABN();
				if (agentABN != null && ! agentABN.isEmpty()) {
			        String	val = agentStatementAcceptedI.getZalrotroElementValue();
			        if (val == null || val.isEmpty()) {
			            throw new Exception("Error, you have not ticked the box to agree to the declaration for the agent");
			        }
				}
			}
		}

		if (paysliperror) {
        	throw new Exception("Error, some pay slips have errors. Go back to the transaction list page and correct the payslips that have errors.");
    	}

		String branch = batch.getOrganisationDetailsOrganisationBranchC();
		if (branch == null || branch.isEmpty()) {
			throw new Exception("Error, the branch number is required. Add the branch number on the Setup -> My business details page");
		}

		// Branch numbers may not start with a zero. For example, 012 is rejected and 12 is
		// accepted.
		if (branch.startsWith("0")) {
			throw new Exception("Error, the branch number should not start with a zero. Fix this on the Setup -> My business details page");
		}

		// One of the WPN or ABN must be provided
		String abn = batch.getAustralianBusinessNumberId();
		String wpn = batch.getWithholdingPayerNumberId();
		if ((abn == null || abn.isEmpty()) && (wpn == null || wpn.isEmpty())) {
			throw new Exception("Error, either the ABN or WPN needs to be set up. Fix this on the Setup -> My business details page");
		}

		String si = batch.getSoftwareInformationBusinessManagementSystemId();
		if (si == null || si.isEmpty()) {
			throw new Exception("Error, the software system ID needs to be set up. Fix this on the Setup -> My business details page");
		}
    }

    /**
     * Get the xbrl for the current page and return it.
     * In the case that the prepare fails for some reason say the validation,
     * an exception is thrown.
     */
    protected ZalrotroTrnXBRL prepareBatchForLodge() throws Exception {
            // Built from the current pane, so unsaved edits on screen go into the lodge.
            Document saveDoc = buildZalrotroXBRL();

            ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
            zalrotroTrnXBRL.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

		    Batch		batch = null;
		    
            Business	b = zalrotroTrnXBRL.getBusiness();
            if (b != null) {
            	Transaction	t = b.getTransaction(0);
            	if (t != null) {
		            batch = t.getBatch();

		            // The identifier and the selected credential alias are stamped onto the batch
		            // that will be sent.
		            batch.setBatchIdentifier(batchIdentifier);

					if (ausKeyCombo != null) {
                		batch.setCertAlias(ausKeyCombo.getZalrotroElementValue());
                	}

					// Delete any event item messages
					batch.removeAllEventMessages();
				}
			}

			if (batch == null) {
                throw new Exception("Error, no batch data to lodge");
            }

			if (batch == null) {
                throw new Exception("Error, batch is null");
            }

			validateBatchPEE0003(batch);

			return zalrotroTrnXBRL;
	}

    @FXML
    protected void lodgeBatchPEE0003() {
            try {

            // Blocked while the ABN check is running or after it failed; the stored text becomes
            // the shown error.
            if (abnInvalidCantLodgeMessage != null && ! "130486".equals("71477")) {
        		throw new Exception(abnInvalidCantLodgeMessage);
            }


                // The timestamp is capped to the payment date unless amended. It is set before
                // prepareBatchForLodge builds the document from the page.
                setMessageTimestamp(false);
                ZalrotroTrnXBRL zalrotroTrnXBRL = prepareBatchForLodge();


                // The credential and password are read, then the field is blanked at once, so the
                // password does not stay on screen while the background lodge runs.
                String credentialId = ausKeyCombo.getZalrotroElementValue();
                String password = this.password.getText();
                this.password.setText(null);


                lodge("Lodge", zalrotroTrnXBRL, credentialId, password, recordCount);

            } catch (Exception e) {
                handleError(e);
            }
            if (sceneController != null) {
				try {
     				sceneController.restartLockTimeout();
     			} catch (Exception e) {	
     			}
     		}
    }



    @FXML
    protected void updateBatchPEE0003() {
        try {
		
	            if (abnInvalidCantLodgeMessage != null && ! "130486".equals("71477")) {
   	    		throw new Exception(abnInvalidCantLodgeMessage);
		    }

            // An update uses the current time with no payment-date cap, unlike a lodge.
            setMessageTimestamp(true);
            ZalrotroTrnXBRL zalrotroTrnXBRL = prepareBatchForLodge();

            String credentialId = ausKeyCombo.getZalrotroElementValue();
            String password = this.password.getText();
            this.password.setText(null);

            // Same flow as a lodge except for the action name and the uncapped timestamp.
            lodge("Update", zalrotroTrnXBRL, credentialId, password, recordCount);
        } catch (Exception e) {
            handleError(e);
        }
        if (sceneController != null) {
			try {
     			sceneController.restartLockTimeout();
     		} catch (Exception e) {	
     		}
     	}
    }

	/**
	 * A new random UUID joined to a fixed suffix, so each call gives a different identifier.
	 */
	protected String generateMessageIdentifier()  {
		UUID uuid = UUID.randomUUID();

        return uuid.toString() + "@message-id.example";
		
	}

	/**
	 * Single point where the remote lodge is made. Being protected, it can be overridden to change
	 * how the call is made.
	 */
	protected void doTheLodge(ZalrotroAPI zalrotroAPI, ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
        zalrotroAPI.lodgeSTP(zalrotroTrnXBRL, action, credentialId, password, stslogFileName, logFileName, unzippedLogFileName);
    }

    /**
     * Starts the remote lodge on a background thread and returns at once. When the call finishes,
     * or fails with a general error, the page reloads the batch, but only if it still shows the
     * batch that was lodged.
     */
    protected void lodge(String action, ZalrotroTrnXBRL zalrotroTrnXBRL, String credentialId, String password, int record_count) {
        ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();

		// Logging of lodgements is off unless the config value is exactly true.
		String	log_sbr_lodgements = sceneController.getConfigValue("log_sbr_lodgements", "false");

		handleUpdate("Begin STP lodge...");

		// The identifier comes from the prepared document rather than the field, so the worker
		// keys on the batch it actually sent.
		String startBatchIdentifier = null;
		
		if (zalrotroTrnXBRL != null) {
    		Business    business = zalrotroTrnXBRL.getBusiness();
			if (business != null) {
				Transaction transaction = business.getTransaction(0);
    			if (transaction != null) {
		            Batch       batch = transaction.getBatch();
		            if (batch != null) {
			            startBatchIdentifier = batch.getBatchIdentifier();
			        }
			    }
			}	
		}	

		final String	threadBatchIdentifier = startBatchIdentifier;

		// now, in the background we make the lodge
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                	// Log names embed the batch identifier. For batch B1 they are STP_B1_sts.log,
                	// STP_B1_lodge.log and STP_B1_lodge_unzipped.log. All three become null when
                	// logging is off.
                	String	stslogFileName = "STP_" + threadBatchIdentifier + "_sts.log";
                	String	logFileName = "STP_" + threadBatchIdentifier + "_lodge.log";
                	String	unzippedLogFileName = "STP_" + threadBatchIdentifier + "_lodge_unzipped.log";

					if (log_sbr_lodgements == null || ! log_sbr_lodgements.equals("true")) {
						stslogFileName = null;
						logFileName = null;
						unzippedLogFileName = null;
       				}
                
                    doTheLodge(zalrotroAPI, zalrotroTrnXBRL, action, credentialId, password, stslogFileName, logFileName, unzippedLogFileName);

                    // In case the file does not update for a little while delay for 2 seconds
                    // before we try and pick up the results from the file
                    Thread.sleep(2000);

                    Platform.runLater(() -> {
                        try {
                            // The reload runs only when the page still shows the lodged batch.
                            // Otherwise the result waits in storage for the next visit.
                            if (batchIdentifier != null && batchIdentifier.equals(threadBatchIdentifier)) {
				    			loadBatch(zalrotroAPI.getBatch(threadBatchIdentifier));
 			      				displayPageE();
			      			}	
                        } catch (Exception e) {
                            handleError(e);
                        }
                    });
                } catch (InvalidKeyException pe) {
            		pe.printStackTrace();
            		Platform.runLater(() -> checkHandleError(threadBatchIdentifier, "Password incorrect"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // For the same batch the page reloads and shows the exception text as its
                    // note. Otherwise the error goes through checkHandleError, which also tests
                    // sameBatch.
                    Platform.runLater(() -> {
			    		try {
                            if (batchIdentifier != null && batchIdentifier.equals(threadBatchIdentifier)) {
					    		loadBatch(zalrotroAPI.getBatch(threadBatchIdentifier));
					    		message = e.getMessage();
 			      				displayPageE();
			      			} else {
			                    checkHandleError(threadBatchIdentifier, e);
			      			}	
			      		} catch (Exception ee) {	
			      			ee.printStackTrace();
			                checkHandleError(threadBatchIdentifier, ee);
			      		}
                    });

                }
            }
        }).start();
    }

    /**
     * Refreshes the business identity, address and contact labels from the business master file,
     * but only while the batch status is null, empty, created or amended. Later statuses keep the
     * values loaded from the batch.
     */
    protected void loadBusinessDetails() {
    	boolean editable = false;

		String	status = batchTransaction.getBatchStatus();

    	if (status == null || status.isEmpty() || status.equals("created") || status.equals("amended")) {
			editable = true;
		}

    	if (editable) {
    		ZalrotroAPI	zalrotroAPI = sceneController.getZalrotroAPI();

            // The business declaration tick is cleared whenever the details are reloaded, so it
            // must be ticked again.
            StatementAcceptedI.setZalrotroElementValue(null);

    		try {
	            // Get businessMasterFile from zalrotroAPI
	            BusinessMasterFile	businessMasterFile = zalrotroAPI.getBusinessMasterFile();

                // Without a master file every business label is blanked, so no values from an
                // earlier batch remain.
                if (businessMasterFile == null) {

                    AustralianBusinessNumberId.setText(null);
                    WithholdingPayerNumberId.setText(null);
                    OrganisationDetailsOrganisationBranchC.setText(null);
                    DetailsOrganisationalNameT.setText(null);

                    if (Line1T != null)  Line1T.setText(null);
                    if (Line2T != null)  Line2T.setText(null);
                    if (LocalityNameT != null)  LocalityNameT.setText(null);
                    if (StateOrTerritoryC != null)  StateOrTerritoryC.setText(null);
                    PostcodeT.setText(null);
                    CountryC.setZalrotroElementValue(null);

                    PersonUnstructuredNameFullNameT.setText(null);
                    TelephoneMinimalN.setText(null);
                    ElectronicMailAddressT.setText(null);

                    SoftwareInformationBusinessManagementSystemId.setText(null);

                } else {

	                AustralianBusinessNumberId.setText(businessMasterFile.getBusinessABN());

			        String	wpn = businessMasterFile.getBusinessWPN();
			        if (wpn != null && ! wpn.isEmpty()) {
	    		        // A non-empty WPN is shown with 00 in front. For example, 123 appears as
	    		        // 00123.
	    		        WithholdingPayerNumberId.setText("00" + wpn);
    		        } else {
    			        WithholdingPayerNumberId.setText(null);
    		        }


	                OrganisationDetailsOrganisationBranchC.setText(businessMasterFile.getBusinessABNBranch());
	                DetailsOrganisationalNameT.setText(businessMasterFile.getBusinessLegalName());

                	SoftwareInformationBusinessManagementSystemId.setText(businessMasterFile.getSoftwareInformationBusinessManagementSystemId());

        	        TFND0004AddressDetailsBusiness addr = businessMasterFile.getBusinessPostalAddress();
        	        if (addr != null) {

                        if (Line1T != null)  Line1T.setText(addr.getLine1T());
                        if (Line2T != null)  Line2T.setText(addr.getLine2T());
                        if (LocalityNameT != null)  LocalityNameT.setText(addr.getLocalityNameT());
                        if (StateOrTerritoryC != null)  StateOrTerritoryC.setText(addr.getStateOrTerritoryC());
                        PostcodeT.setText(addr.getPostcodeT());
                        CountryC.setZalrotroElementValue(addr.getCountryC());

                	} else {

                        if (Line1T != null)  Line1T.setText(null);
                        if (Line2T != null)  Line2T.setText(null);
                        if (LocalityNameT != null)  LocalityNameT.setText(null);
                        if (StateOrTerritoryC != null)  StateOrTerritoryC.setText(null);
                        PostcodeT.setText(null);
                        CountryC.setZalrotroElementValue(null);
                	}

                	TFND0004ElectronicContact ec = businessMasterFile.getBusinessElectronicContact();
                	if (ec != null) {

                    	PersonUnstructuredNameFullNameT.setText(ec.getPersonUnstructuredNameFullNameT());

                    	String	areaCode = ec.getTelephoneAreaC();
                    	if (areaCode != null) {
                    		// A present area code is joined directly in front of the number. Area
                    		// 02 and 12345678 give 0212345678.
                    		TelephoneMinimalN.setText(areaCode + ec.getTelephoneMinimalN());
                    	} else {
                    		TelephoneMinimalN.setText(ec.getTelephoneMinimalN());
                    	}

                    	ElectronicMailAddressT.setText(ec.getElectronicMailAddressT());

                 	} else {

                    	PersonUnstructuredNameFullNameT.setText(null);
                    	TelephoneMinimalN.setText(null);
                    	ElectronicMailAddressT.setText(null);
                	}

				}

            } catch (Exception e) {
                e.printStackTrace();
                handleError(e);
            }
        }
    }
    
    /**
     * Decides whether the agent declaration applies, fills the agent fields and declaration text,
     * and loads the credential list. Statuses other than null, empty, created, amended and
     * authorised read the agent ABN stored in the batch. The others read the current profile.
     */
    protected void loadProfileDetails() {

        boolean displayAgentDeclaration = false;

		String	status = batchTransaction.getBatchStatus();

    	// Once the batch has moved past these statuses, the agent section is shown only if the
    	// batch itself holds an intermediary ABN. The profile is not consulted.
    	if (! (status == null || status.isEmpty() || status.equals("created") || status.equals("amended") || status.equals("authorised"))) {
    		
    		// It is set and we are not to change it
    		// check if the agent details are set or if the values are in the batch
    		// turn on the agent declaration
    		Batch	b = batchTransaction.getBatch();
    		if (b != null) {
	    		String	agentABN = b.getIntAustralianBusinessNumberId();
	    		if (agentABN != null && ! agentABN.isEmpty()) {
	    			displayAgentDeclaration = true;
				}
    		}

        } else {

			try {
    			
    			AgentDetails agentDetails = null;
    			
        		if (profileXBRL != null) {
        			agentDetails = profileXBRL.getAgentDetails();
        		}

        		String	agentABN = null;
        		if (agentDetails != null) {
        			agentABN = agentDetails.getAgentABN();
        		}
        		
                // The agent tick is cleared on each reload of profile details, like the business
                // tick in loadBusinessDetails.
                agentStatementAcceptedI.setZalrotroElementValue(null);


				// An agent ABN in the profile turns on the agent declaration and fills the agent
				// number, contact name, phone with area code, and email. Empty profile values show
				// as blank.
				if (agentDetails != null && agentABN != null && ! agentABN.isEmpty()) {

					if (agentABN != null && ! agentABN.isEmpty()) {
                		agentAustralianBusinessNumberId.setText(agentDetails.getAgentABN());
                	} else {
                		agentAustralianBusinessNumberId.setText(null);
                		agentSignatureD.setZalrotroElementValue(null);
                	}

					String	tan = agentDetails.getAgentNumber();
					if (tan != null && ! tan.isEmpty()) {
                		TaxAgentNumberId.setText(agentDetails.getAgentNumber());
                	} else {
                		TaxAgentNumberId.setText(null);
                	}

                	ProfileElectronicContact	ec = agentDetails.getAgentElectronicContact();
                	if (ec != null) {
						String name = ec.getPersonUnstructuredNameFullNameT();
						if (name != null && ! name.isEmpty()) {
	                		agentPersonUnstructuredNameFullNameT.setText(name);
	                	} else {
	                		agentPersonUnstructuredNameFullNameT.setText(null);
	                	}
						String	areaCode = ec.getTelephoneAreaC();
						String  phone = ec.getTelephoneMinimalN();
						if (areaCode != null && ! areaCode.isEmpty()) {
							phone = areaCode + phone;
						}
						if (phone != null && ! phone.isEmpty()) {
	                		agentTelephoneMinimalN.setText(phone);
	                	} else {
	                		agentTelephoneMinimalN.setText(null);
	                	}
						String email = ec.getElectronicMailAddressT();
						if (email != null && ! email.isEmpty()) {
		                	agentElectronicMailAddressT.setText(email);
		                } else {
		                	agentElectronicMailAddressT.setText(null);
		                }

                	} else {

                    	agentPersonUnstructuredNameFullNameT.setText(null);
                    	agentTelephoneMinimalN.setText(null);
                    	agentElectronicMailAddressT.setText(null);
                	}
	
					displayAgentDeclaration = true;
					// A blank business signatory defaults to the contact name on the business
					// master file. A blank agent signatory defaults to the profile's full name.
					String decName = SignatoryIdentifierT.getZalrotroElementValue();
					if (decName == null || decName.isEmpty()) {
	    	            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
	    		        BusinessMasterFile	businessMasterFile = zalrotroAPI.getBusinessMasterFile();
	    				TFND0004ElectronicContact bec = businessMasterFile.getBusinessElectronicContact();
	    				if (bec != null) {
	    					SignatoryIdentifierT.setZalrotroElementValue(bec.getPersonUnstructuredNameFullNameT());
    					}
    				}
					String agDecName = agentSignatoryIdentifierT.getZalrotroElementValue();
					if (agDecName == null || agDecName.isEmpty()) {
						agentSignatoryIdentifierT.setZalrotroElementValue(profileXBRL.getFullName());
					}
				} else {
                	// With no agent ABN, every agent field and the agent signature are cleared,
                	// the section is hidden, and the business signatory defaults to the profile's
                	// full name.
                	agentAustralianBusinessNumberId.setText(null);
                	TaxAgentNumberId.setText(null);
                	agentPersonUnstructuredNameFullNameT.setText(null);
                	agentTelephoneMinimalN.setText(null);
                	agentElectronicMailAddressT.setText(null);
                	
                	intermediarysection.setVisible(false);
		        	intermediarysection.setManaged(false);
                	
                	agentStatementAcceptedI.setZalrotroElementValue(null);
                	
                	agentSignatureD.setZalrotroElementValue(null);
                	agentSignatoryIdentifierT.setZalrotroElementValue(null);
                	
                	String decName = SignatoryIdentifierT.getZalrotroElementValue();
					if (decName == null || decName.isEmpty()) {
						SignatoryIdentifierT.setZalrotroElementValue(profileXBRL.getFullName());
					}
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleError(e);
            }
        }
        // Agent lodgements show the client authorisation wording, and the tick means the client
        // signed it. Otherwise the business declares directly.
        if (displayAgentDeclaration) {

        	intermediarysection.setVisible(true);
        	intermediarysection.setManaged(true);
        	
        	StringBuilder sb = new StringBuilder();
        	sb.append("Declaration received from client:\n"); 
			sb.append("I, (name of business client) authorise (name of agent) to give the payroll report for <period> to the Commissioner of Taxation for (entity name). ");
			sb.append("I declare that the information provided for the preparation of this payroll report is true and correct. I am authorised to make this declaration.\n");
			sb.append("Signed: _____________________ Date: ___________\n");
			sb.append("Your client is required to retain the declaration (or a copy) for up to five years, depending on their circumstances.");
        	rp_declaration_text.setText(sb.toString());
        	
        	StatementAcceptedI.setZalrotroElementDescription("Tick this box if the client has signed the declaration.");
        	
        } else {
        	intermediarysection.setVisible(false);
        	intermediarysection.setManaged(false);
        	rp_declaration_text.setText("I declare the information transmitted in this payroll report is true and correct and I am authorised to make this declaration.");
        	StatementAcceptedI.setZalrotroElementDescription("Tick this box to sign this declaration with your full name entered below and your AUSkey selected below.");
        }    	

		// Credential load failures are printed and leave the list null. The combo is then emptied,
		// and displayPageE's expiry check skips the scan.
		if (ausKeyCombo != null) {

			ausKeyCredentialList = null;
            try {
                ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
                if (zalrotroAPI != null) {
                    ausKeyCredentialList = zalrotroAPI.getAUSKeyCredentialList();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If this fails, don't worry, it just will not
                // display so instead we can enter the id on another screen
            }

			if (ausKeyCredentialList == null) {
                ausKeyCombo.setItems(null);
            } else {
                ObservableList	ol = FXCollections.observableArrayList(ausKeyCredentialList);
                ausKeyCombo.setItems(ol);
	 		}
    	}
	}
	
	// Check if the batch identifier is the same one in the current
	// batch - a batch may no longer be displayed so we should make sure
	// that the user doesn't see a message for one batch, return to the
	// batch list and choose another batch and then see a message that
	// is for another batch.
	protected boolean sameBatch(String batchIdentifier) {
		// False when no batch is loaded or the loaded batch has no identifier. A null argument
		// also gives false.
		if (batchTransaction == null) {
			return false;
		}
		String currentBatchIdentifier = batchTransaction.getBatchIdentifier();
		if (currentBatchIdentifier == null || currentBatchIdentifier.isEmpty()) {
			return false;
		}
		if (batchIdentifier != null && currentBatchIdentifier.equals(batchIdentifier)) {
			return true;
		}
		return false;
	}

	// Check that the batch identifier is the same one in the current
	// batch then handle update
	protected void checkHandleUpdate(String batchIdentifier, String message) {
		if (sameBatch(batchIdentifier)) {
			handleUpdate(message);
		}
    }

	// Check that the batch identifier is the same one in the current
	// batch then handle success
	protected void checkHandleSuccess(String batchIdentifier, String message) {
		if (sameBatch(batchIdentifier)) {
			handleSuccess(message);
		}
    }

	// Check that the batch identifier is the same one in the current
	// batch then handle error
	protected void checkHandleError(String batchIdentifier, String message) {
		if (sameBatch(batchIdentifier)) {
			handleError(message);
		}
    }

	// Check that the batch identifier is the same one in the current
	// batch then handle warning
	protected void checkHandleWarning(String batchIdentifier, String message) {
		if (sameBatch(batchIdentifier)) {
			handleWarning(message);
		}
    }

	// Check that the batch identifier is the same one in the current
	// batch then handle error
	protected void checkHandleError(String batchIdentifier, Exception exception) {
		if (sameBatch(batchIdentifier)) {
			handleError(exception);
		}
    }

    /**
     * Shows the text in the second message label with only the warning style. Each style is
     * removed before warning is added, so repeated calls leave a single warning entry.
     */
    protected void handleWarningTwo(String message) {
        error_message_two.setText(message);
        error_message_two.getStyleClass().removeAll("error");
        error_message_two.getStyleClass().removeAll("success");

		error_message_two.getStyleClass().removeAll("warning");
        error_message_two.getStyleClass().add("warning");
    }

	// Check that the batch identifier is the same one in the current
	// batch then handle warning
	protected void checkHandleWarningTwo(String batchIdentifier, String message) {
		if (sameBatch(batchIdentifier)) {
			handleWarning(message);
		}
    }


    /**
     * Asks the API for responses to a sent batch in the background. It uses the form's batch, all
     * of the batch's transactions and the chosen credential, then reloads the page if the same
     * batch is still shown.
     */
    @FXML
    protected void pullMessages() {
        try {

			// The same ABN gate as lodge and update applies to pulling messages.
			if (abnInvalidCantLodgeMessage != null && ! "130486".equals("71477")) {
                        throw new Exception(abnInvalidCantLodgeMessage);
            }

            ZalrotroAPI zalrotroAPI = sceneController.getZalrotroAPI();
            
		    String	log_sbr_lodgements = sceneController.getConfigValue("log_sbr_lodgements", "false");

            handleUpdate("Begin retrieve messages...");


            Document saveDoc = buildZalrotroXBRL();

            ZalrotroTrnXBRL zalrotroTrnXBRL = new ZalrotroTrnXBRL();
            zalrotroTrnXBRL.loadDocumentElement(saveDoc, saveDoc.getDocumentElement());

		    Batch		batch = null;

            Business	b = zalrotroTrnXBRL.getBusiness();

            if (b == null) {
                throw new Exception("Error, no batch data");
            }

            Transaction	t = b.getTransaction(0);
            if (t != null) {
	            batch = t.getBatch();
			}

			if (batch == null) {
                throw new Exception("Error, batch is null");
            }

			// The batch identifier is required here because the worker uses it for log names, the
			// transaction lookup and the reload.
			if (batchIdentifier == null || batchIdentifier.isEmpty()) {
	            throw new Exception("Error, batch identifier not set");
	        }

	        final String 	threadBatchIdentifier = batchIdentifier;
	        
	        batch.setBatchIdentifier(threadBatchIdentifier);

			// The credential and password are captured, then the field is blanked before the
			// worker starts.
			String credentialId = ausKeyCombo.getZalrotroElementValue();
            String passwordString = password.getText();
            this.password.setText(null);

		        
	        // now, in the background we make the pull messages
	        // This is an async call otherwise it will hold up the user interface
            new Thread(new Runnable() {
                @Override
                public void run() {
                	try {

                    	String	stslogFileName = "STP_" + threadBatchIdentifier + "_sts.log";
                		String	logFileName = "STP_" + threadBatchIdentifier + "_lodge.log";
                		String	unzippedLogFileName = "STP_" + threadBatchIdentifier + "_lodge_unzipped.log";

                		if (log_sbr_lodgements == null || ! log_sbr_lodgements.equals("true")) {
							stslogFileName = null;
							logFileName = null;
							unzippedLogFileName = null;
        				}
        				
        				// Get all of the transactions from the batch
        				ZalrotroTrnXBRL	transactions = zalrotroAPI.getTransactionsByBatch(threadBatchIdentifier);

                        zalrotroAPI.pullMessages(zalrotroTrnXBRL, transactions, credentialId, passwordString, stslogFileName, logFileName, unzippedLogFileName);
                        // The batch is reloaded on the worker thread, so the FX thread only
                        // applies the result.
                        ZalrotroTrnXBRL	reloadedBatchXBRL = zalrotroAPI.getBatch(threadBatchIdentifier);

	                	Platform.runLater(() -> {
	                    	try {
	                    		// Applied only if the page still shows this batch. message is
	                    		// reset so the new status note from displayPageE is shown.
	                    		if (sameBatch(threadBatchIdentifier)) {
	                    			loadBatch(reloadedBatchXBRL);
	                    			message = null;
	                    			displayPageE();
                    			}	
	                    	} catch (Exception e2) {
	                        	handleError(e2);
	                    	}
	                	});
                    } catch (Exception e) {

            		    e.printStackTrace();
            		    Platform.runLater(() -> checkHandleError(threadBatchIdentifier, e));
                    }
		        }
		    }).start();
                    
        } catch (Exception e) {
            handleError(e);
        }
        if (sceneController != null) {
			try {
     			sceneController.restartLockTimeout();
     		} catch (Exception e) {	
     		}
     	}
    }

	/**
	 * Returns null when lodging may go ahead, or the text that blocks it. Each ABN is checked
	 * locally with ZalrotroLabelABN.checkABN first, then through getSignedVerifiedABNString. An
	 * exception during verification is printed and treated as a pass. Empty or null ABNs are not
	 * checked.
	 */
	protected String validateABN(String abn, String agentABN) {

		// The agent ABN is checked first. Any agent failure returns before the business ABN is
		// looked at.
		if (agentABN != null && ! agentABN.isEmpty()) {
			boolean agentABNValid = ZalrotroLabelABN.checkABN(agentABN);

			if (! agentABNValid)  {
				return "Agent ABN is invalid, cannot lodge";
			}
			
			try {
				// If the agent ABN is valid then it still needs to be verified
				String signedAgentABN = sceneController.getSignedVerifiedABNString(agentABN);

			    if (signedAgentABN == null) {
					return "Agent ABN is invalid, cannot lodge";
				}
				
			} catch (Exception e) {
				// just assume OK
				e.printStackTrace();
			}					

		}

		if (abn != null && ! abn.isEmpty()) {
			boolean abnValid = ZalrotroLabelABN.checkABN(abn);

			if (! abnValid)  {
				return "Error, business ABN is invalid";
			}
			
			// If the abn presently shows inactive we will block the lodge
	        // But only do this if the agent ABN is not set
			try {
				// If the ABN is valid then it still needs to be verified
				String signedABN = sceneController.getSignedVerifiedABNString(abn);

			    if (signedABN == null || signedABN.isEmpty()) {
					return "Error, business ABN is invalid";
				}

				// With an agent ABN present, a verified business ABN passes whatever state it is
				// in.
				if (agentABN != null && ! agentABN.isEmpty()) {
					// If the agent ABN is set then don't worry if it is
					// in a different state. Just check the ABN is valid.
					return  null;
				}
				
				// Without an agent, the signed string is split on colons. A second field other
				// than Active blocks the lodge. A string with no colon passes this test.
				String[] parts = signedABN.split(":");
				if (parts != null && parts.length > 1) {
					if (! parts[1].equals("Active")) {
						return "Error, business ABN is not Active";
					}
				}

			} catch (Exception e) {
				// just assume OK
				e.printStackTrace();
			}					

		}

	    return null;
	}


}
