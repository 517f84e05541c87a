package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.ActivityStatement;
import au.com.zalrotro.trn.Batch;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.PEE0003Payee;
import au.com.zalrotro.trn.Transaction;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI {

	protected final ZalrotroFile zalrotroFile;
	protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;

	@Override
	public ZalrotroTrnXBRL saveActivityStatementLodge(ZalrotroTrnXBRL activityStatementXBRL, String action, String credentialId, String password) throws Exception {
		if (activityStatementXBRL == null) {
			throw new Exception("Activity statement data not set");
		}
		if (zalrotroAUSKeyWrapper == null) {
			throw new Exception("Machine credential not loaded");
		}
        zalrotroAUSKeyWrapper.loadAUSKeyCredential(credentialId);
	    // Unprotect the private key before threading
	    zalrotroAUSKeyWrapper.unprotectAUSKeyCredentialPrivateKey(password);
	    // Prevent the private key from being in cleartext on disk
	    zalrotroAUSKeyWrapper.reprotectAUSKeyCredentialPrivateKey();

		final ActivityStatement activityStatement = activityStatementXBRL.getActivityStatement();
		if (activityStatement == null) {
			throw new Exception("Activity statement data not set");
		}
		// The statement is saved before the thread starts, so the returned result reflects the
		// state before lodging.
		final ZalrotroTrnXBRL result = saveActivityStatement(activityStatementXBRL);
		BusinessMasterFile bmf = getBusinessMasterFile();
		final String businessLicenseIdentifier = bmf.getBusinessInvoiceReference();
		final ZalrotroTrnXBRL activityStatementXBRLFinal = activityStatementXBRL;
		// Lodging runs on a background thread, so the caller gets the result of the first save at
		// once. The thread saves again once lodging ends. If lodging fails, it first replaces the
		// event messages with a single ERROR item and resets the status to prefill_complete.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					saveActivityStatementLodgeInThread(activityStatement, action, businessLicenseIdentifier, credentialId, password);
					try {
						// final save
						saveActivityStatement(activityStatementXBRLFinal);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						// save the error.
						activityStatement.removeEventMessages();
						activityStatement.setSBRDocumentStatus("prefill_complete");
						activityStatement.addASBusinessEventItem("ERROR", "ERROR", e.getMessage(), e.getMessage());
						// final save
						saveActivityStatement(activityStatementXBRLFinal);
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}}).start();
		return result;
	}
	
	@Override
	public List<ZalrotroElement> getAUSKeyCredentialList() throws Exception {
		return zalrotroAUSKeyWrapper.getAUSKeyCredentialList();
	}
	
	/**
	 * Copies the whole stream into an encrypted log file. It does nothing when the file name is
	 * null or empty, or when no output stream is returned. Only the output stream is closed here;
	 * the caller closes the input.
	 */
	public void logInputStream(InputStream inputStream, String logfilename) throws Exception {
		if (logfilename != null && !logfilename.isEmpty()) {
			OutputStream logfileOutputStream = zalrotroFile.getEncryptedOutputStream(logfilename);
			if (logfileOutputStream != null) {
				try {
					int readlen = 0;
					byte readbytes[] = new byte[2000];
					while ((readlen = inputStream.read(readbytes)) > 0) {
						logfileOutputStream.write(readbytes, 0, readlen);
					}
				} finally {
					logfileOutputStream.close();
				}
			}
		}
	}

	/**
	 * Walks Event/EventItems/EventItem/Locations/Location/Location.Instance.Identifier in the
	 * event.02.data namespace. An EventItem goes to every payee whose transaction matches one of
	 * its locations. It goes to the batch only when no location matched. Returns true if any item
	 * reached a payee.
	 */
	private boolean processLocations(Batch batch, ZalrotroTrnXBRL transactions, Document doc) throws Exception {
		boolean payslipshaveerrs = false;
		if (batch == null) {
			throw new Exception("Error, batch is null, cannot save error");
		}
		Business transactionsBusiness = null;
		if (transactions != null) {
			transactionsBusiness = transactions.getBusiness();
		}
		String max = null;
		Element event = doc.getDocumentElement();
			// If the root is not an Event in this namespace, nothing is added and false is
			// returned.
			if (event.getNamespaceURI() != null && event.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && event.getLocalName() != null && event.getLocalName().equals("Event")) {
				NodeList event_childNodeList = event.getChildNodes();
				for (int m = 0; m < event_childNodeList.getLength(); m++) {
					Node event_childNode = (Node) event_childNodeList.item(m);
					if (event_childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element event_childElement = (Element) event_childNode;
						if ("http://sbr.gov.au/comn/event.02.data".equals(event_childElement.getNamespaceURI()) && "MaximumSeverity.Code".equals(event_childElement.getLocalName())) {
							// The maximum severity is read during the same pass as the items. Only
							// EventItems that come after MaximumSeverity.Code in the document get
							// a payee severity set.
							max = event_childElement.getTextContent();
							if (max != null && !max.isEmpty()) {
								batch.setSBRBusinessMaximumSeverityCode(max);
							}
						} else {
							if (event_childElement.getNamespaceURI() != null && event_childElement.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && event_childElement.getLocalName() != null && event_childElement.getLocalName().equals("EventItems")) {
								NodeList eventItems_childNodeList = event_childElement.getChildNodes();
								for (int n = 0; n < eventItems_childNodeList.getLength(); n++) {
									Node eventItems_childNode = (Node) eventItems_childNodeList.item(n);
									if (eventItems_childNode.getNodeType() == Node.ELEMENT_NODE) {
										Element eventItems_childElement = (Element) eventItems_childNode;
										if (eventItems_childElement.getNamespaceURI() != null && eventItems_childElement.getNamespaceURI().equals("http://sbr.gov.au/comn/event.02.data") && eventItems_childElement.getLocalName() != null && eventItems_childElement.getLocalName().equals("EventItem")) {
											boolean notadded = true;
											NodeList eventItem_childNodeList = eventItems_childElement.getChildNodes();
											for (int i = 0; i < eventItem_childNodeList.getLength(); i++) {
												Node eventItem_childNode = (Node) eventItem_childNodeList.item(i);
												if (eventItem_childNode.getNodeType() == Node.ELEMENT_NODE) {
													Element eventItem_childElement = (Element) eventItem_childNode;
													if ("http://sbr.gov.au/comn/event.02.data".equals(eventItem_childElement.getNamespaceURI()) && "Locations".equals(eventItem_childElement.getLocalName())) {
														NodeList locations_childNodeList = eventItem_childElement.getChildNodes();
														for (int j = 0; j < locations_childNodeList.getLength(); j++) {
															Node locations_childNode = (Node) locations_childNodeList.item(j);
															if (locations_childNode.getNodeType() == Node.ELEMENT_NODE) {
																Element locations_childElement = (Element) locations_childNode;
																if ("http://sbr.gov.au/comn/event.02.data".equals(locations_childElement.getNamespaceURI()) && "Location".equals(locations_childElement.getLocalName())) {
																	NodeList location_childNodeList = locations_childElement.getChildNodes();
																	for (int k = 0; k < location_childNodeList.getLength(); k++) {
																		Node location_childNode = (Node) location_childNodeList.item(k);
																		if (location_childNode.getNodeType() == Node.ELEMENT_NODE) {
																			Element location_childElement = (Element) location_childNode;
																			if ("http://sbr.gov.au/comn/event.02.data".equals(location_childElement.getNamespaceURI()) && "Location.Instance.Identifier".equals(location_childElement.getLocalName())) {
																				String location = location_childElement.getTextContent();
																				Transaction t = null;
																				if (transactionsBusiness != null) {
																					t = transactionsBusiness.getTransactionByBatchAndDocumentID(batch.getBatchIdentifier(), location);
																				}
																				PEE0003Payee p = null;
																				if (t != null) {
																					p = t.getTransactionPayEventEmp();
																				}
																				if (p != null) {
																					p.addPEE0003PayeeEventItem(doc, eventItems_childElement);
																					// set the elements severity if batch eventitem shows an error.
																					if (max != null && !max.isEmpty()) {
																						// A payee never gets Partial as its severity;
																						// Partial becomes Error.
																						if (max.equals("Partial")) {
																							// treat partial as error.
																							p.setPEE0003PayeeEventMaximumSeverityCode("Error");
																						} else {
																							p.setPEE0003PayeeEventMaximumSeverityCode(max);
																						}
																					}
																					payslipshaveerrs = true;
																					notadded = false;
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
											if (notadded) {
												batch.addSBRBusinessEventItem(doc, eventItems_childElement);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		// The overall message depends on the batch severity. Partial adds a Warning listing the
		// options, and any other value adds an Error.
		if (payslipshaveerrs) {
			if (max != null && max.equals("Partial")) {
				batch.addSBRBusinessEventItem("Some pay slips have errors, either:\n1) Send an update for the rejected pay slips (preferred),\n2) Amend this lodgement fix the errors and relodge (option 1 is preferred), or\n3) Just correct the error(s) and get it right next time (if same financial year and within 14 days or regular pay cycle, e.g. monthly).", "Warning");
			} else {
				batch.addSBRBusinessEventItem("Some pay slips have errors. Please correct and resubmit.", "Error");
			}
		}
		return payslipshaveerrs;
	}

	@Override
	public void pullMessages(ZalrotroTrnXBRL zalrotroTrnXBRL, ZalrotroTrnXBRL transactions, String credentialId, String password, 
		String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
		// Transactions are saved only when payee events were attached. The batch is saved inside
		// pullMessagesInLodge in every case.
		if (pullMessagesInLodge(zalrotroTrnXBRL, transactions, credentialId, password, stslogFileName, logFileName, unzippedLogFileName)) {
			saveTransaction(transactions);
		}
	}
	
	protected boolean pullMessagesInLodge(ZalrotroTrnXBRL zalrotroTrnXBRL, ZalrotroTrnXBRL transactions, String credentialId, String password, 
		String stslogFileName, String logFileName, String unzippedLogFileName) throws Exception {
		Business business = zalrotroTrnXBRL.getBusiness();
		if (business == null) {
			throw new Exception("Error, cannot load batch, cannot pull messages");
		}
		// Only the first transaction of the business is used to find the batch.
		Transaction transaction = business.getTransaction(0);
		if (transaction == null) {
			throw new Exception("Error, cannot load batch transaction, cannot pull messages");
		}
		Batch batch = transaction.getBatch();
		if (batch == null) {
			throw new Exception("Batch no specified, nothing to pull messages");
		}
		if (batch == null) {
			throw new Exception("Error, batch not set. Must save before message retrieval.");
		}
		String batchIdentifier = batch.getBatchIdentifier();
		if (batchIdentifier == null) {
			throw new Exception("Error, batch identifier not set. Must save before message retrieval.");
		}
		String originalStatus = batch.getBatchStatus();
		// Retrieval requires the batch to have been sent, with or without authorisation.
		if (originalStatus == null || (!originalStatus.equals("sent") && !originalStatus.equals("authorised_sent"))) {
			throw new Exception("Error, batch is not sent. You need to send it to the ATO before retrieving messages.");
		}
		boolean needtosavetransactions = false;
		try {
			// Marks the batch as retrieving. The finally block at the end saves this status if
			// nothing later replaces it.
			if (originalStatus.equals("sent")) {
				batch.setBatchStatus("retrieving");
			} else if (originalStatus.equals("authorised_sent")) {
				batch.setBatchStatus("authorised_retrieving");
			}
			
			// The STS exchange comes first. Its encrypted data node is passed into the pull
			// request.
			Node encryptedDataNode = zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile, stslogFileName, credentialId, password);
			// The pull refers to the lodge message id. A new pull message id and timestamp are
			// stored on the batch before the request is sent.
			String refToMessageId = batch.getBatchMessageIdentifier();
			batch.generateBatchPullMessageIdentifier();
			String messageId = batch.getBatchPullMessageIdentifier();
			batch.setBatchPullMessagesTimestamp();
			String timestamp = batch.getBatchPullMessagesTimestamp();
			ZalrotroSBRResponse zalrotroSBRResponse = zalrotroAUSKeyWrapper.buildAndSendPullDocument(encryptedDataNode, refToMessageId, messageId, timestamp, zalrotroFile, logFileName, credentialId, password);
			if (zalrotroSBRResponse == null) {
				throw new Exception("Error, unable to build and send retrieve messages document");
			}
			try {
				zalrotroSBRResponse.parseResponse();
				boolean gotResult = false;
				zalrotroSBRResponse.resetPartIterator();
				while (zalrotroSBRResponse.hasNextPart()) {
					String href = zalrotroSBRResponse.nextPartHref();
					if (href != null) {
						String documentName = zalrotroSBRResponse.getPartProperty(href, "DocumentName");
						if (documentName != null && documentName.equals("PAYEVNT")) {
							// remove all previous event messages.
							batch.removeAllEventMessages();
							if (unzippedLogFileName != null && !unzippedLogFileName.isEmpty()) {
								ZalrotroSBRResponse.NoCloseInputStream is = zalrotroSBRResponse.getInputStreamByHref(href);
								if (is != null) {
									is.setDoClose(true);
									try {
										logInputStream(is, unzippedLogFileName);
									} finally {
										is.close();
									}
								}
							}
							// The part is requested again for parsing after the logging stream has
							// been closed.
							ZalrotroSBRResponse.NoCloseInputStream ismulti = zalrotroSBRResponse.getInputStreamByHref(href);
							if (ismulti != null) {
								ismulti.setDoClose(true);
								ZalrotroMultiInputStreamEventDelimited gmised = null;
								try {
									gmised = new ZalrotroMultiInputStreamEventDelimited(ismulti, -1, "Anything");
									int count = 0;
									String delimDocumentName = null;
									String delimDocumentId = null;
									String delimDocumentType = null;
									String delimRelatedDocumentId = null;
									// Parts come in a fixed order. Part 1 is the overall event
									// message. Each even part is a delimiter, and its attributes
									// describe the odd part after it. For example, part 2
									// describes part 3, and part 4 describes part 5.
									while ((!gmised.isClosed()) || gmised.available() > 0) {
										count++;
										Document doc = (Document)docBuilder.parse(gmised);
										if (count == 1) {
											batch.loadSBROverallEventMessageDocument(doc, doc.getDocumentElement());
											gotResult = true;
										} else {
											if (count % 2 == 0) {
												// even parts are delimiter parts
												Element el = doc.getDocumentElement();
												if (el != null) {
													delimDocumentName = el.getAttribute("DocumentName");
													// DOM getAttribute returns an empty string, not
													// null, for an absent attribute. A delimiter without
													// DocumentType or DocumentName therefore fails the
													// PARENT/PAYEVNT test below.
													delimDocumentId = el.getAttribute("DocumentID");
													delimDocumentType = el.getAttribute("DocumentType");
													delimRelatedDocumentId = el.getAttribute("RelatedDocumentID");
												} else {
													delimDocumentName = null;
													delimDocumentId = null;
													delimDocumentType = null;
													delimRelatedDocumentId = null;
												}
											} else {
												// odd numbered parts contain stuff we want.
												if (delimDocumentType != null && delimDocumentType.equals("PARENT") && delimDocumentName != null && delimDocumentName.equals("PAYEVNT")) {
													// Each matching PARENT PAYEVNT part replaces this
													// flag, so the last such part decides whether
													// transactions are saved.
													needtosavetransactions = processLocations(batch, transactions, doc);
													gotResult = true;
												}
											}
										}
										// Move to the next part before the loop tests whether the
										// stream is closed or drained.
										gmised.nextBoundary();
									}
								} finally {
									// close the delimited wrapper if still open, then the part stream.
									if (gmised != null && !gmised.isClosed()) {
										gmised.close();
									}
									ismulti.close();
								}
							}
						}
					}
				}
				// Information, Warning and Partial complete the lodgement. Any other code,
				// including Error or none, returns the batch to its editable state. From sent it
				// goes to amended when AmendmentI is "true", otherwise created. From
				// authorised_sent it goes to authorised.
				if (gotResult) {
					String maxCode = batch.getOverallEventItems().getMaximumSeverityCode();
					if (maxCode != null && maxCode.equals("Information")) {
						batch.setBatchStatus("lodge_complete");
					} else if (maxCode != null && maxCode.equals("Warning")) {
						batch.setBatchStatus("lodge_complete");
					} else if (maxCode != null && maxCode.equals("Partial")) {
						batch.setBatchStatus("lodge_complete");
					} else {
						if (originalStatus.equals("sent")) {
							String amended = batch.getAmendmentI();
							if (amended != null && amended.equals("true")) {
								batch.setBatchStatus("amended");
							} else {
								batch.setBatchStatus("created");
							}
						} else if (originalStatus.equals("authorised_sent")) {
							batch.setBatchStatus("authorised");
						}
					}
					String atoMessageIdentifier = zalrotroSBRResponse.getMessageId();
					batch.setBatchATOLodgeMessageIdentifier(atoMessageIdentifier);
					String atoMessageTimestamp = zalrotroSBRResponse.getTimestamp();
					batch.setBatchATOLodgeTimestamp(atoMessageTimestamp);
				} else {
					// No PAYEVNT result was read, so the status returns to what it was before
					// retrieval. Only the first signal error is reported.
					batch.setBatchStatus(originalStatus);
					// remove all previous event messages.
					batch.removeAllEventMessages();
					if (zalrotroSBRResponse.getSignalMessageErrorSize() > 0) {
						String code = zalrotroSBRResponse.getSignalMessageErrorCode(0);
						// A code shorter than 9 characters cannot be split into prefix and number,
						// so it gets the generic message.
						if (code == null || code.length() < 9) {
							batch.addSBRBusinessEventItem("Error, get messages failed. SBR response: " + zalrotroSBRResponse.getSignalMessageDescription(0), "WARNING");
						} else {
							// For example, "EBMS:0006" splits into "EBMS" (characters 0-3) and
							// "0006" (characters 5-8). The separator at index 4 is not checked.
							String ebms = code.substring(0, 4);
							String number = code.substring(5, 9);
							if (ebms.equals("EBMS") && number.equals("0006")) {
								batch.addSBRBusinessEventItem("No messages available. It could mean the ATO has not processed it yet and you could check again later.", "WARNING");
							} else {
								batch.addSBRBusinessEventItem("Error, get messages failed. SBR response: " + zalrotroSBRResponse.getSignalMessageDescription(0), "WARNING");
							}
						}
					}
				}
			} finally {
				zalrotroSBRResponse.close();
			}
		} finally {
			// The batch is always saved, even when an exception escapes. If the failure happens
			// before a final status is set, the saved status stays retrieving or
			// authorised_retrieving.
			saveBatch(zalrotroTrnXBRL);
		}
		return needtosavetransactions;
	}

	@Override
	public void lodgeSTP(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, 
		String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name)
		throws Exception
	{
		lodgeSTPVersion("1", zalrotroTrnXBRL, action, credentialId, password, log_sts_file_name, 
			log_lodge_file_name, unzipped_log_lodge_file_name);
	}
	
	@Override
	public void lodgeSTP2(ZalrotroTrnXBRL zalrotroTrnXBRL, String action, String credentialId, String password, 
		String log_sts_file_name, String log_lodge_file_name, String unzipped_log_lodge_file_name)
		throws Exception
	{
		lodgeSTPVersion("2", zalrotroTrnXBRL, action, credentialId, password, log_sts_file_name, 
			log_lodge_file_name, unzipped_log_lodge_file_name);
	}
	
	private HashMap<String,Long> batchNextRetrieve = new HashMap<String,Long>();
}
