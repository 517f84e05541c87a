package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.BusinessMasterFile;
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
import au.com.zalrotro.trn.CTR0016;
import au.com.zalrotro.trn.CTR0017;
import au.com.zalrotro.trn.DDCTNS0001;
import au.com.zalrotro.trn.DDCTNS0002;
import au.com.zalrotro.trn.DIDS0002;
import au.com.zalrotro.trn.DIS0003;
import au.com.zalrotro.trn.DISTBENTRT0001;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.FTER0002;
import au.com.zalrotro.trn.FTER0003;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.IDS0006;
import au.com.zalrotro.trn.IDS0007;
import au.com.zalrotro.trn.IDS0008;
import au.com.zalrotro.trn.IDS0009;
import au.com.zalrotro.trn.IDS0010;
import au.com.zalrotro.trn.IDS0011;
import au.com.zalrotro.trn.IDS0012;
import au.com.zalrotro.trn.IEE0003;
import au.com.zalrotro.trn.IEE0004;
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
import au.com.zalrotro.trn.PTR0013;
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
import au.com.zalrotro.trn.WRE0003;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ZalrotroFileAPI extends ZalrotroAbstractAPI
{
	/**
	 * The file passed to the signed request and the lodge request.
	 */
	protected final ZalrotroFile zalrotroFile;
	
	/**
	 * This wrapper tests the password, sends the signed and lodge requests, and renews the machine
	 * credential.
	 */
	protected FAS3Desktop.ZalrotroAUSKeyWrapper zalrotroAUSKeyWrapper;
	
	/**
	 * This class routes one part of the response to the element that owns it. Each attachment gets
	 * an anonymous subclass bound to its element.
	 */
	protected class MessageProcessor
	{
		ZalrotroElement zalrotroElement;
		
		public MessageProcessor(ZalrotroElement zalrotroElement)
		{
			this.zalrotroElement=zalrotroElement;
		}
		
		/**
		 * Subclasses must override this method, because calling the base version throws.
		 */
		public void processMessage(Document doc,Element root) throws Exception
		{
			throw new Exception("Process message override this method");
		}
		
		/**
		 * The base version throws, so processors without an override cannot record event items.
		 */
		public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
		{
			throw new Exception("Add business event item override this method");
		}
		
		/**
		 * A null result means there are no event items, and the success check treats that as not
		 * ok.
		 */
		public EventItems getEventItems() throws Exception
		{
			return null;
		}
	}
	
	@Override
	public ZalrotroTrnXBRL lodgeTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRLParam,String action,String credentialIdentifier,String credentialPassword,String agentLicenseIdentifier,String log_sts_file_name,String log_lodge_file_name,String unzipped_log_lodge_file_name,boolean testonly) throws Exception
	{
		// An empty or missing password is rejected before anything is saved or sent.
		if(credentialPassword==null || credentialPassword.isEmpty())
			throw new Exception("Please enter your Machine credential password.");
		
		// The password is tested on the caller's thread, so a bad password is thrown to the caller
		// instead of being recorded on the return.
		zalrotroAUSKeyWrapper.testPassword(credentialPassword.toCharArray());
		
		// The return is saved first. All later steps, including the background thread, work on the
		// saved copy.
		final ZalrotroTrnXBRL zalrotroTrnXBRL=saveTaxReturn(zalrotroTrnXBRLParam);

		Business business=zalrotroTrnXBRL.getBusiness();
		
		if(business==null)
			throw new Exception("Error, cannot load tax return, cannot lodge");

		// Only the first tax return of the business is lodged.
		final TaxReturn taxReturn=business.getTaxReturn(0);
		
		if(taxReturn==null)
			throw new Exception("Tax return not specified, nothing to lodge");
		
		final String taxReturnNumber=taxReturn.getTaxReturnNumber();
		// The number is also used below to build the log file names.
		if(taxReturnNumber==null)
			throw new Exception("No tax return number, cannot lodge");

		// The lodgment runs on a new thread, and this method returns without waiting for it.
		// Failures inside the thread never reach the caller as exceptions. They are recorded as
		// event items, the status is set to "created", and the return is saved to the file.
		new Thread(()->
		{
			
			// This is declared outside the try so that the catch can still attach an error to it.
			MessageProcessor overallMessageProcessor=null;
			
			try
			{
				String service=null;
				String actioncode=null;
				
				String tan=null;
				String agentABN=null;
				String abn=null;
				String tfn=null;
				
				// This stays "default" when no base form is attached, and no processor is ever
				// stored under that key. Response parts without a matching PartID are then
				// dropped.
				String defaultPartID="default";
				
				HashMap<String,MessageProcessor> messageProcessors=new HashMap<String,MessageProcessor>();
				
				// This is never reassigned, so every attachment is gzipped.
				boolean zipattachments=true;
				
				// This gives sequential attachment names in build order. For example, one base and
				// two schedules give Attachment1, Attachment2 and Attachment3.
				int count=0;
				
				// Once any base form has been attached, every later form is sent as a SCHEDULE.
				// The fixed order of the blocks below therefore decides which form is the base.
				boolean hasBase=false;
				
				ArrayList<ZalrotroSBRAttachment> gattl=new ArrayList<ZalrotroSBRAttachment>();
				
				Document attachdoc=null;
				
				// Each build below returns null when its form does not apply, and that block is
				// then skipped. When more than one base build returns a document, later blocks
				// overwrite service, action code, identifiers, overall processor and
				// defaultPartID, so the last one wins.
				attachdoc=taxReturn.buildIITR0005Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0005");
					gatt.setFilename("iitr0005");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2018";
					actioncode="Validate.005.00";
					// Only an action of exactly "lodge" selects Submit. Null or any other value
					// selects Validate.
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.005.00";
					// The IITR blocks leave abn unset, so it stays null unless a later block sets
					// it.
					tfn=taxReturn.getIITR0005IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0005AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0005AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					// The overall processor receives the summary part of the response and is the
					// target for usage check warnings and errors.
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0005OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0005 iitr0005=((TaxReturn)this.zalrotroElement).getIITR0005();
							if(iitr0005==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0005.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0005OverallEventItems();
						}
					};
					
					// The part processor receives the response part whose PartID matches this key.
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0005BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0005 iitr0005=((TaxReturn)this.zalrotroElement).getIITR0005();
							if(iitr0005==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0005.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0005BusinessEventItems();
						}
					};
					// This key must match the PartID set on the attachment above, or the response
					// part will not find this processor.
					messageProcessors.put("iitr0005",mp);
					
					defaultPartID="iitr0005";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildIITR0006Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0006");
					gatt.setFilename("iitr0006");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2019";
					actioncode="Validate.006.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.006.00";
					tfn=taxReturn.getIITR0006IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0006AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0006AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0006OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0006 iitr0006=((TaxReturn)this.zalrotroElement).getIITR0006();
							if(iitr0006==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0006.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0006OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0006BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0006 iitr0006=((TaxReturn)this.zalrotroElement).getIITR0006();
							if(iitr0006==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0006.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0006BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0006",mp);
					
					defaultPartID="iitr0006";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0007Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0007");
					gatt.setFilename("iitr0007");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2020";
					actioncode="Validate.007.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.007.00";
					tfn=taxReturn.getIITR0007IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0007AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0007AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0007OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0007 iitr0007=((TaxReturn)this.zalrotroElement).getIITR0007();
							if(iitr0007==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0007OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0007BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0007 iitr0007=((TaxReturn)this.zalrotroElement).getIITR0007();
							if(iitr0007==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0007BusinessEventItems();
						}
					};

					messageProcessors.put("iitr0007",mp);
					
					defaultPartID="iitr0007";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0008Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0008");
					gatt.setFilename("iitr0008");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2021";
					actioncode="Validate.008.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.008.00";
					tfn=taxReturn.getIITR0008IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0008AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0008AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0008OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0008 iitr0008=((TaxReturn)this.zalrotroElement).getIITR0008();
							if(iitr0008==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0008OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0008BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0008 iitr0008=((TaxReturn)this.zalrotroElement).getIITR0008();
							if(iitr0008==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0008BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0008",mp);
					
					defaultPartID="iitr0008";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0009Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0009");
					gatt.setFilename("iitr0009");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2022";
					actioncode="Validate.009.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.009.00";
					tfn=taxReturn.getIITR0009IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0009AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0009AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0009OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0009 iitr0009=((TaxReturn)this.zalrotroElement).getIITR0009();
							if(iitr0009==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0009OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0009BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0009 iitr0009=((TaxReturn)this.zalrotroElement).getIITR0009();
							if(iitr0009==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0009BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0009",mp);
					
					defaultPartID="iitr0009";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0010Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0010");
					gatt.setFilename("iitr0010");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2023";
					actioncode="Validate.010.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.010.00";
					tfn=taxReturn.getIITR0010IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0010AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0010AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0010OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0010 iitr0010=((TaxReturn)this.zalrotroElement).getIITR0010();
							if(iitr0010==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0010OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0010BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0010 iitr0010=((TaxReturn)this.zalrotroElement).getIITR0010();
							if(iitr0010==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0010BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0010",mp);
					
					defaultPartID="iitr0010";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0011Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0011");
					gatt.setFilename("iitr0011");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2024";
					actioncode="Validate.011.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.011.00";
					tfn=taxReturn.getIITR0011IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0011AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0011AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0011OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0011 iitr0011=((TaxReturn)this.zalrotroElement).getIITR0011();
							if(iitr0011==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0011OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0011BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0011 iitr0011=((TaxReturn)this.zalrotroElement).getIITR0011();
							if(iitr0011==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0011BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0011",mp);
					
					defaultPartID="iitr0011";
					hasBase=true;
				}

				attachdoc=taxReturn.buildIITR0012Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0012");
					gatt.setFilename("iitr0012");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2025";
					actioncode="Validate.012.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.012.00";
					tfn=taxReturn.getIITR0012IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0012AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0012AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0012OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0012 iitr0012=((TaxReturn)this.zalrotroElement).getIITR0012();
							if(iitr0012==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0012OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0012BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0012 iitr0012=((TaxReturn)this.zalrotroElement).getIITR0012();
							if(iitr0012==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0012BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0012",mp);
					
					defaultPartID="iitr0012";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildIITR0013Document();
				
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("IITR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("iitr0013");
					gatt.setFilename("iitr0013");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/iitr/2026";
					actioncode="Validate.013.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.013.00";
					tfn=taxReturn.getIITR0013IdentifiersTaxFileNumberIdentifier();
					tan=taxReturn.getIITR0013AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getIITR0013AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0013OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IITR0013 iitr0013=((TaxReturn)this.zalrotroElement).getIITR0013();
							if(iitr0013==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0013OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRIITR0013BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							IITR0013 iitr0013=((TaxReturn)this.zalrotroElement).getIITR0013();
							if(iitr0013==null)
								throw new Exception("Error, unable to add event item");
							
							iitr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getIITR0013BusinessEventItems();
						}
					};
					messageProcessors.put("iitr0013",mp);
					
					defaultPartID="iitr0013";
					hasBase=true;
				}
				
				// The CTR blocks follow the IITR pattern and also set abn.
				attachdoc=taxReturn.buildCTR0009Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0009");
					gatt.setFilename("ctr0009");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2018";
					actioncode="Validate.009.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.009.00";

					tfn=taxReturn.getCTR0009IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0009IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0009AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0009AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0009OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0009 ctr0009=((TaxReturn)this.zalrotroElement).getCTR0009();
							if(ctr0009==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0009OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0009BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0009 ctr0009=((TaxReturn)this.zalrotroElement).getCTR0009();
							if(ctr0009==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}

						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0009BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0009",mp);
					
					defaultPartID="ctr0009";
					hasBase=true;
				}

				attachdoc=taxReturn.buildCTR0010Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0010");
					gatt.setFilename("ctr0010");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2019";
					actioncode="Validate.010.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.010.00";

					tfn=taxReturn.getCTR0010IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0010IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0010AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0010AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0010OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0010 ctr0010=((TaxReturn)this.zalrotroElement).getCTR0010();
							if(ctr0010==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0010OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0010BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0010 ctr0010=((TaxReturn)this.zalrotroElement).getCTR0010();
							if(ctr0010==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0010BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0010",mp);
					
					defaultPartID="ctr0010";
					hasBase=true;
				}

				attachdoc=taxReturn.buildCTR0011Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0011");
					gatt.setFilename("ctr0011");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2020";
					actioncode="Validate.011.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.011.00";

					tfn=taxReturn.getCTR0011IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0011IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0011AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0011AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0011OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0011 ctr0011=((TaxReturn)this.zalrotroElement).getCTR0011();
							if(ctr0011==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0011OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0011BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0011 ctr0011=((TaxReturn)this.zalrotroElement).getCTR0011();
							if(ctr0011==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0011BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0011",mp);
					
					defaultPartID="ctr0011";
					hasBase=true;
				}

				attachdoc=taxReturn.buildCTR0012Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0012");
					gatt.setFilename("ctr0012");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2021";
					actioncode="Validate.012.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.012.00";

					tfn=taxReturn.getCTR0012IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0012IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0012AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0012AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0012OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0012 ctr0012=((TaxReturn)this.zalrotroElement).getCTR0012();
							if(ctr0012==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0012OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0012BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0012 ctr0012=((TaxReturn)this.zalrotroElement).getCTR0012();
							if(ctr0012==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0012BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0012",mp);
					
					defaultPartID="ctr0012";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCTR0013Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0013");
					gatt.setFilename("ctr0013");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2022";
					actioncode="Validate.013.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.013.00";

					tfn=taxReturn.getCTR0013IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0013IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0013AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0013AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0013OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0013 ctr0013=((TaxReturn)this.zalrotroElement).getCTR0013();
							if(ctr0013==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0013OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0013BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0013 ctr0013=((TaxReturn)this.zalrotroElement).getCTR0013();
							if(ctr0013==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0013BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0013",mp);
					
					defaultPartID="ctr0013";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCTR0014Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0014");
					gatt.setFilename("ctr0014");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2023";
					actioncode="Validate.014.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.014.00";

					tfn=taxReturn.getCTR0014IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0014IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0014AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0014AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0014OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0014 ctr0014=((TaxReturn)this.zalrotroElement).getCTR0014();
							if(ctr0014==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0014OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0014BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							
							CTR0014 ctr0014=((TaxReturn)this.zalrotroElement).getCTR0014();
							if(ctr0014==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0014BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0014",mp);
					
					defaultPartID="ctr0014";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCTR0015Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0015");
					gatt.setFilename("ctr0015");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2024";
					actioncode="Validate.015.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.015.00";

					tfn=taxReturn.getCTR0015IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0015IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0015AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0015AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0015OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0015 ctr0015=((TaxReturn)this.zalrotroElement).getCTR0015();
							if(ctr0015==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0015.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0015OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0015BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							CTR0015 ctr0015=((TaxReturn)this.zalrotroElement).getCTR0015();
							if(ctr0015==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0015.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0015BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0015",mp);
					
					defaultPartID="ctr0015";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCTR0016Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0016");
					gatt.setFilename("ctr0016");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2025";
					actioncode="Validate.016.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.016.00";

					tfn=taxReturn.getCTR0016IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0016IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0016AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0016AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0016OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0016 ctr0016=((TaxReturn)this.zalrotroElement).getCTR0016();
							if(ctr0016==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0016.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0016OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0016BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							CTR0016 ctr0016=((TaxReturn)this.zalrotroElement).getCTR0016();
							if(ctr0016==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0016.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0016BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0016",mp);
					
					defaultPartID="ctr0016";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCTR0017Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("CTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ctr0017");
					gatt.setFilename("ctr0017");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ctr/2026";
					actioncode="Validate.017.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.017.00";

					tfn=taxReturn.getCTR0017IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getCTR0017IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getCTR0017AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getCTR0017AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0017OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CTR0017 ctr0017=((TaxReturn)this.zalrotroElement).getCTR0017();
							if(ctr0017==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0017.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0017OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCTR0017BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							CTR0017 ctr0017=((TaxReturn)this.zalrotroElement).getCTR0017();
							if(ctr0017==null)
								throw new Exception("Error, unable to add event item");
							
							ctr0017.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCTR0017BusinessEventItems();
						}
					};
					messageProcessors.put("ctr0017",mp);
					
					defaultPartID="ctr0017";
					hasBase=true;
				}
				
				// The PTR blocks follow the same pattern and set abn.
				attachdoc=taxReturn.buildPTR0007Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0007");
					gatt.setFilename("ptr0007");
					
					gattl.add(gatt);
					// The year must not be null here, because a null would throw and be caught
					// below, leaving the return at "created". Year "2019" selects the 2019
					// service, and any other year selects 2018.
					String year=taxReturn.getYear();
					if(year.equals("2019"))
						service="http://sbr.gov.au/ato/ptr/2019";
					else
						service="http://sbr.gov.au/ato/ptr/2018";
					actioncode="Validate.007.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.007.00";

					tfn=taxReturn.getPTR0007IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0007IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0007AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0007AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0007OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0007 ptr0007=((TaxReturn)this.zalrotroElement).getPTR0007();
							if(ptr0007==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0007OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0007BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0007 ptr0007=((TaxReturn)this.zalrotroElement).getPTR0007();
							if(ptr0007==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0007BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0007",mp);
					
					defaultPartID="ptr0007";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0008Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0008");
					gatt.setFilename("ptr0008");
					
					gattl.add(gatt);
					String year=taxReturn.getYear();
					service="http://sbr.gov.au/ato/ptr/2020";
						
					actioncode="Validate.008.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.008.00";

					tfn=taxReturn.getPTR0008IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0008IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0008AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0008AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0008OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0008 ptr0008=((TaxReturn)this.zalrotroElement).getPTR0008();
							if(ptr0008==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0008OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0008BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0008 ptr0008=((TaxReturn)this.zalrotroElement).getPTR0008();
							if(ptr0008==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0008BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0008",mp);
					
					defaultPartID="ptr0008";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0009Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0009");
					gatt.setFilename("ptr0009");
					
					gattl.add(gatt);
					String year=taxReturn.getYear();
					service="http://sbr.gov.au/ato/ptr/2021";
						
					actioncode="Validate.009.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.009.00";

					tfn=taxReturn.getPTR0009IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0009IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0009AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0009AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0009OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0009 ptr0009=((TaxReturn)this.zalrotroElement).getPTR0009();
							if(ptr0009==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0009OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0009BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0009 ptr0009=((TaxReturn)this.zalrotroElement).getPTR0009();
							if(ptr0009==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0009BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0009",mp);
					
					defaultPartID="ptr0009";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0010Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0010");
					gatt.setFilename("ptr0010");
					
					gattl.add(gatt);
					String year=taxReturn.getYear();
					service="http://sbr.gov.au/ato/ptr/2022";
						
					actioncode="Validate.010.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.010.00";

					tfn=taxReturn.getPTR0010IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0010IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0010AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0010AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0010OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0010 ptr0010=((TaxReturn)this.zalrotroElement).getPTR0010();
							if(ptr0010==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0010OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0010BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0010 ptr0010=((TaxReturn)this.zalrotroElement).getPTR0010();
							if(ptr0010==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0010BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0010",mp);
					
					defaultPartID="ptr0010";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0011Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0011");
					gatt.setFilename("ptr0011");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ptr/2023";
						
					actioncode="Validate.011.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.011.00";

					tfn=taxReturn.getPTR0011IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0011IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0011AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0011AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0011OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0011 ptr0011=((TaxReturn)this.zalrotroElement).getPTR0011();
							if(ptr0011==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0011OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0011BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0011 ptr0011=((TaxReturn)this.zalrotroElement).getPTR0011();
							if(ptr0011==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0011BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0011",mp);
					
					defaultPartID="ptr0011";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0012Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0012");
					gatt.setFilename("ptr0012");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/ptr/2024";
						
					actioncode="Validate.012.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.012.00";

					tfn=taxReturn.getPTR0012IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0012IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0012AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0012AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0012OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0012 ptr0012=((TaxReturn)this.zalrotroElement).getPTR0012();
							if(ptr0012==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0012OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0012BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0012 ptr0012=((TaxReturn)this.zalrotroElement).getPTR0012();
							if(ptr0012==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0012BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0012",mp);
					
					defaultPartID="ptr0012";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildPTR0013Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("PTR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("ptr0013");
					gatt.setFilename("ptr0013");
					
					gattl.add(gatt);
					// Only the type "ptr0013_2026" selects the 2026 service. A null or any other
					// type selects 2025.
					String type=taxReturn.getTaxReturnType();
					if(type!=null && type.equals("ptr0013_2026"))
						service="http://sbr.gov.au/ato/ptr/2026";
					else
						service="http://sbr.gov.au/ato/ptr/2025";
						
					actioncode="Validate.013.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.013.00";

					tfn=taxReturn.getPTR0013IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getPTR0013IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getPTR0013AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getPTR0013AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0013OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							PTR0013 ptr0013=((TaxReturn)this.zalrotroElement).getPTR0013();
							if(ptr0013==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0013OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRPTR0013BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							PTR0013 ptr0013=((TaxReturn)this.zalrotroElement).getPTR0013();
							if(ptr0013==null)
								throw new Exception("Error, unable to add event item");
							
							ptr0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getPTR0013BusinessEventItems();
						}
					};
					messageProcessors.put("ptr0013",mp);
					
					defaultPartID="ptr0013";
					hasBase=true;
				}
				
				// The TRT blocks follow the PTR pattern.
				attachdoc=taxReturn.buildTRT0007Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0007");
					gatt.setFilename("trt0007");
					
					gattl.add(gatt);
					// The year must not be null here. Year "2019" selects the 2019 service, and
					// any other year selects 2018.
					String year=taxReturn.getYear();
					if(year.equals("2019"))
						service="http://sbr.gov.au/ato/trt/2019";
					else
						service="http://sbr.gov.au/ato/trt/2018";
					actioncode="Validate.007.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.007.00";

					tfn=taxReturn.getTRT0007IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0007IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0007AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0007AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0007OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0007 trt0007=((TaxReturn)this.zalrotroElement).getTRT0007();
							if(trt0007==null)
								throw new Exception("Error, unable to add event item");
							
							trt0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0007OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0007BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0007 trt0007=((TaxReturn)this.zalrotroElement).getTRT0007();
							if(trt0007==null)
								throw new Exception("Error, unable to add event item");
							
							trt0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0007BusinessEventItems();
						}
					};
					messageProcessors.put("trt0007",mp);
					
					defaultPartID="trt0007";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0008Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0008");
					gatt.setFilename("trt0008");
					
					gattl.add(gatt);
					String year=taxReturn.getYear();
					service="http://sbr.gov.au/ato/trt/2020";
						
					actioncode="Validate.008.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.008.00";

					tfn=taxReturn.getTRT0008IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0008IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0008AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0008AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0008OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0008 trt0008=((TaxReturn)this.zalrotroElement).getTRT0008();
							if(trt0008==null)
								throw new Exception("Error, unable to add event item");
							
							trt0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0008OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0008BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0008 trt0008=((TaxReturn)this.zalrotroElement).getTRT0008();
							if(trt0008==null)
								throw new Exception("Error, unable to add event item");
							
							trt0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0008BusinessEventItems();
						}
					};
					messageProcessors.put("trt0008",mp);
					
					defaultPartID="trt0008";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0009Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0009");
					gatt.setFilename("trt0009");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/trt/2021";
						
					actioncode="Validate.009.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.009.00";

					tfn=taxReturn.getTRT0009IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0009IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0009AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0009AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0009OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0009 trt0009=((TaxReturn)this.zalrotroElement).getTRT0009();
							if(trt0009==null)
								throw new Exception("Error, unable to add event item");
							
							trt0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0009OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0009BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0009 trt0009=((TaxReturn)this.zalrotroElement).getTRT0009();
							if(trt0009==null)
								throw new Exception("Error, unable to add event item");
							
							trt0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0009BusinessEventItems();
						}
					};
					messageProcessors.put("trt0009",mp);
					
					defaultPartID="trt0009";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0010Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0010");
					gatt.setFilename("trt0010");
					
					gattl.add(gatt);
					String year=taxReturn.getYear();
					service="http://sbr.gov.au/ato/trt/2022";
						
					actioncode="Validate.010.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.010.00";

					tfn=taxReturn.getTRT0010IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0010IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0010AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0010AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0010OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0010 trt0010=((TaxReturn)this.zalrotroElement).getTRT0010();
							if(trt0010==null)
								throw new Exception("Error, unable to add event item");
							
							trt0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0010OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0010BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0010 trt0010=((TaxReturn)this.zalrotroElement).getTRT0010();
							if(trt0010==null)
								throw new Exception("Error, unable to add event item");
							
							trt0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0010BusinessEventItems();
						}
					};
					messageProcessors.put("trt0010",mp);
					
					defaultPartID="trt0010";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0011Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0011");
					gatt.setFilename("trt0011");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/trt/2023";
						
					actioncode="Validate.011.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.011.00";

					tfn=taxReturn.getTRT0011IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0011IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0011AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0011AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0011OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0011 trt0011=((TaxReturn)this.zalrotroElement).getTRT0011();
							if(trt0011==null)
								throw new Exception("Error, unable to add event item");
							
							trt0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0011OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0011BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0011 trt0011=((TaxReturn)this.zalrotroElement).getTRT0011();
							if(trt0011==null)
								throw new Exception("Error, unable to add event item");
							
							trt0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0011BusinessEventItems();
						}
					};
					messageProcessors.put("trt0011",mp);
					
					defaultPartID="trt0011";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0012Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0012");
					gatt.setFilename("trt0012");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/trt/2024";
						
					actioncode="Validate.012.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.012.00";

					tfn=taxReturn.getTRT0012IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0012IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0012AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0012AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0012OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0012 trt0012=((TaxReturn)this.zalrotroElement).getTRT0012();
							if(trt0012==null)
								throw new Exception("Error, unable to add event item");
							
							trt0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0012OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0012BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0012 trt0012=((TaxReturn)this.zalrotroElement).getTRT0012();
							if(trt0012==null)
								throw new Exception("Error, unable to add event item");
							
							trt0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0012BusinessEventItems();
						}
					};
					messageProcessors.put("trt0012",mp);
					
					defaultPartID="trt0012";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0013Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0013");
					gatt.setFilename("trt0013");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/trt/2025";
					actioncode="Validate.013.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.013.00";

					tfn=taxReturn.getTRT0013IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0013IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0013AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0013AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0013OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0013 trt0013=((TaxReturn)this.zalrotroElement).getTRT0013();
							if(trt0013==null)
								throw new Exception("Error, unable to add event item");
							
							trt0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0013OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0013BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0013 trt0013=((TaxReturn)this.zalrotroElement).getTRT0013();
							if(trt0013==null)
								throw new Exception("Error, unable to add event item");
							
							trt0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0013BusinessEventItems();
						}
					};
					messageProcessors.put("trt0013",mp);
					
					defaultPartID="trt0013";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildTRT0014Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("TRT");
					gatt.setDocumentType("BASE");
					gatt.setPartID("trt0014");
					gatt.setFilename("trt0014");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/trt/2026";
						
					actioncode="Validate.014.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.014.00";

					tfn=taxReturn.getTRT0014IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getTRT0014IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getTRT0014AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getTRT0014AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0014OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							TRT0014 trt0014=((TaxReturn)this.zalrotroElement).getTRT0014();
							if(trt0014==null)
								throw new Exception("Error, unable to add event item");
							
							trt0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0014OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRTRT0014BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							TRT0014 trt0014=((TaxReturn)this.zalrotroElement).getTRT0014();
							if(trt0014==null)
								throw new Exception("Error, unable to add event item");
							
							trt0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getTRT0014BusinessEventItems();
						}
					};
					messageProcessors.put("trt0014",mp);
					
					defaultPartID="trt0014";
					hasBase=true;
				}
				
				// The SMSF blocks follow the same pattern, with document name "SMSFAR".
				attachdoc=taxReturn.buildSMSF0008Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0008");
					gatt.setFilename("smsf0008");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2018";
						
					actioncode="Validate.008.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.008.00";

					tfn=taxReturn.getSMSF0008IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0008IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0008AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0008AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0008OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0008 smsf0008=((TaxReturn)this.zalrotroElement).getSMSF0008();
							if(smsf0008==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0008OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0008BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0008 smsf0008=((TaxReturn)this.zalrotroElement).getSMSF0008();
							if(smsf0008==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0008.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0008BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0008",mp);
					
					defaultPartID="smsf0008";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0009Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0009");
					gatt.setFilename("smsf0009");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2019";
						
					actioncode="Validate.009.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.009.00";

					tfn=taxReturn.getSMSF0009IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0009IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0009AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0009AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0009OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0009 smsf0009=((TaxReturn)this.zalrotroElement).getSMSF0009();
							if(smsf0009==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0009OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0009BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0009 smsf0009=((TaxReturn)this.zalrotroElement).getSMSF0009();
							if(smsf0009==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0009.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0009BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0009",mp);
					
					defaultPartID="smsf0009";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0010Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0010");
					gatt.setFilename("smsf0010");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2020";
						
					actioncode="Validate.010.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.010.00";

					tfn=taxReturn.getSMSF0010IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0010IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0010AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0010AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0010OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0010 smsf0010=((TaxReturn)this.zalrotroElement).getSMSF0010();
							if(smsf0010==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0010OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0010BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0010 smsf0010=((TaxReturn)this.zalrotroElement).getSMSF0010();
							if(smsf0010==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0010.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0010BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0010",mp);
					
					defaultPartID="smsf0010";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0011Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0011");
					gatt.setFilename("smsf0011");
					
					gattl.add(gatt);
					// The year must not be null here. Year "2021" selects the 2021 service, and
					// any other year selects 2022.
					String year=taxReturn.getYear();
					if(year.equals("2021"))
						service="http://sbr.gov.au/ato/smsfar/2021";
					else
						service="http://sbr.gov.au/ato/smsfar/2022";				
					actioncode="Validate.011.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.011.00";

					tfn=taxReturn.getSMSF0011IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0011IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0011AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0011AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0011OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0011 smsf0011=((TaxReturn)this.zalrotroElement).getSMSF0011();
							if(smsf0011==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0011OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0011BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0011 smsf0011=((TaxReturn)this.zalrotroElement).getSMSF0011();
							if(smsf0011==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0011.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0011BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0011",mp);
					
					defaultPartID="smsf0011";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0012Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0012");
					gatt.setFilename("smsf0012");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2023";
						
					actioncode="Validate.012.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.012.00";

					tfn=taxReturn.getSMSF0012IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0012IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0012AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0012AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0012OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0012 smsf0012=((TaxReturn)this.zalrotroElement).getSMSF0012();
							if(smsf0012==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0012OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0012BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0012 smsf0012=((TaxReturn)this.zalrotroElement).getSMSF0012();
							if(smsf0012==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0012.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0012BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0012",mp);
					
					defaultPartID="smsf0012";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0013Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0013");
					gatt.setFilename("smsf0013");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2024";
						
					actioncode="Validate.013.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.013.00";

					tfn=taxReturn.getSMSF0013IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0013IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0013AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0013AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0013OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0013 smsf0013=((TaxReturn)this.zalrotroElement).getSMSF0013();
							if(smsf0013==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0013OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0013BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0013 smsf0013=((TaxReturn)this.zalrotroElement).getSMSF0013();
							if(smsf0013==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0013.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0013BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0013",mp);
					
					defaultPartID="smsf0013";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0014Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0014");
					gatt.setFilename("smsf0014");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2025";
						
					actioncode="Validate.014.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.014.00";

					tfn=taxReturn.getSMSF0014IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0014IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0014AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0014AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0014OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0014 smsf0014=((TaxReturn)this.zalrotroElement).getSMSF0014();
							if(smsf0014==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0014OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0014BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0014 smsf0014=((TaxReturn)this.zalrotroElement).getSMSF0014();
							if(smsf0014==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0014.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0014BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0014",mp);
					
					defaultPartID="smsf0014";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildSMSF0015Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					gatt.setDocumentName("SMSFAR");
					gatt.setDocumentType("BASE");
					gatt.setPartID("smsf0015");
					gatt.setFilename("smsf0015");
					
					gattl.add(gatt);
					service="http://sbr.gov.au/ato/smsfar/2026";
						
					actioncode="Validate.015.00";
					if(action!=null && action.equals("lodge"))
						actioncode="Submit.015.00";

					tfn=taxReturn.getSMSF0015IdentifiersTaxFileNumberIdentifier();
					abn=taxReturn.getSMSF0015IdentifiersAustralianBusinessNumberIdentifier();
					tan=taxReturn.getSMSF0015AgentIdentifiersTaxAgentNumberIdentifier();
					agentABN=taxReturn.getSMSF0015AgentIdentifiersAustralianBusinessNumberIdentifier();
					
					overallMessageProcessor=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0015OverallEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							SMSF0015 smsf0015=((TaxReturn)this.zalrotroElement).getSMSF0015();
							if(smsf0015==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0015.addBusinessEventItem(severity_code,error_code,short_description,detailed_description); 
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0015OverallEventItems();
						}
					};
					
					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRSMSF0015BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{							
							SMSF0015 smsf0015=((TaxReturn)this.zalrotroElement).getSMSF0015();
							if(smsf0015==null)
								throw new Exception("Error, unable to add event item");
							
							smsf0015.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getSMSF0015BusinessEventItems();
						}
					};
					messageProcessors.put("smsf0015",mp);
					
					defaultPartID="smsf0015";
					hasBase=true;
				}
				
				attachdoc=taxReturn.buildCGNFT0002Document();
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("CGNFT");
					// CGNFT0002 is a schedule when a base already exists. Otherwise it becomes the
					// base, and it accepts only the "lodge" action.
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/cgnft/2018";
						actioncode="Validate.002.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.002.00";
						else
						{
							// The error is attached directly to CGNFT0002 because no overall
							// processor exists yet on this path. The throw below then reaches the
							// outer catch, which sets the status to "created" and saves.
							CGNFT0002 cgnft0002=taxReturn.getCGNFT0002();
							if(cgnft0002!=null)
							{
								cgnft0002.addBusinessEventItem("ERROR","ERROR","Error, CGNFT schedule does no support validate. Lodge only.","Error, CGNFT schedule does no support validate. Lodge only.");
							}
							throw new Exception("Error, CGNFT schedule does no support validate. Lodge only.");
						}
						tfn=taxReturn.getCGNFT0002IdentifiersTaxFileNumberIdentifier();
						abn=taxReturn.getCGNFT0002IdentifiersAustralianBusinessNumberIdentifier();
						tan=taxReturn.getCGNFT0002AgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=taxReturn.getCGNFT0002AgentIdentifiersAustralianBusinessNumberIdentifier();

						overallMessageProcessor=new MessageProcessor(taxReturn)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((TaxReturn)this.zalrotroElement).loadSBRCGNFT0002OverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								CGNFT0002 cgnft0002=((TaxReturn)this.zalrotroElement).getCGNFT0002();
								if(cgnft0002==null)
									throw new Exception("Error, unable to add event item");
								
								cgnft0002.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((TaxReturn)this.zalrotroElement).getCGNFT0002OverallEventItems();
							}
						};
						
						defaultPartID="cgnft0002";
					}

					gatt.setPartID("cgnft0002");
					gatt.setFilename("cgnft0002");
					
					gattl.add(gatt);

					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRCGNFT0002BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CGNFT0002 cgnft0002=((TaxReturn)this.zalrotroElement).getCGNFT0002();
							if(cgnft0002==null)
								throw new Exception("Error, unable to add event item");
							
							cgnft0002.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getCGNFT0002BusinessEventItems();
						}
					};
					messageProcessors.put("cgnft0002",mp);

					// From here on, every later form is a schedule, whether CGNFT0002 was sent as
					// base or schedule.
					hasBase=true;
				}
								
				// The builder is told whether a base already exists, so it can shape the document
				// as a base or as a schedule.
				attachdoc=taxReturn.buildDIS0003Document(hasBase);
				if(attachdoc!=null)
				{
					count++;
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(attachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(attachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("DIS");
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/dis/2018";
						actioncode="Validate.003.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.003.00";
						tfn=taxReturn.getDIS0003IdentifiersTaxFileNumberIdentifier();
						abn=taxReturn.getDIS0003IdentifiersAustralianBusinessNumberIdentifier();
						tan=taxReturn.getDIS0003AgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=taxReturn.getDIS0003AgentIdentifiersAustralianBusinessNumberIdentifier();

						overallMessageProcessor=new MessageProcessor(taxReturn)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((TaxReturn)this.zalrotroElement).loadSBRDIS0003OverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								DIS0003 dis0003=((TaxReturn)this.zalrotroElement).getDIS0003();
								if(dis0003==null)
									throw new Exception("Error, unable to add event item");
								
								dis0003.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((TaxReturn)this.zalrotroElement).getDIS0003OverallEventItems();
							}
						};
						
						defaultPartID="dis0003";
					}

					gatt.setPartID("dis0003");
					gatt.setFilename("dis0003");
					
					gattl.add(gatt); 

					MessageProcessor mp=new MessageProcessor(taxReturn)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((TaxReturn)this.zalrotroElement).loadSBRDIS0003BusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							DIS0003 dis0003=((TaxReturn)this.zalrotroElement).getDIS0003();
							if(dis0003==null)
								throw new Exception("Error, unable to add event item");
							
							dis0003.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((TaxReturn)this.zalrotroElement).getDIS0003BusinessEventItems();
						}
					};
					messageProcessors.put("dis0003",mp);
					
					hasBase=true;
				}
				
				// Each IEE0003 entry gets its own attachment and processor, keyed with its index,
				// for example "iee0003_0" and "iee0003_1". Only the first entry can become the
				// base, and only when nothing before it did.
				for(int i=0;i<taxReturn.getIEE0003Count();i++)
				{
					count++;
					
					IEE0003 iee0003a=taxReturn.getIEE0003(i);
					Document ieeattachdoc=iee0003a.buildIEE0003Document(taxReturn.getStartDate(),taxReturn.getEndDate(),hasBase);
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(ieeattachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(ieeattachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("IEE");
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/iee/2018";
						actioncode="Validate.003.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.003.00";
						tfn=iee0003a.getIdentifiersTaxFileNumberIdentifier();
						abn=iee0003a.getIdentifiersAustralianBusinessNumberIdentifier();
						tan=iee0003a.getAgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=iee0003a.getAgentIdentifiersAustralianBusinessNumberIdentifier();

						// This overall processor is bound to this one IEE0003 entry, not to the
						// tax return.
						overallMessageProcessor=new MessageProcessor(iee0003a)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((IEE0003)this.zalrotroElement).loadSBROverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								IEE0003 iee0003a=(IEE0003)this.zalrotroElement;
								if(iee0003a==null)
									throw new Exception("Error, unable to add event item");
								
								iee0003a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((IEE0003)this.zalrotroElement).getOverallEventItems();
							}
						};
						
						defaultPartID="iee0003_"+i;
					}
					
					gatt.setPartID("iee0003_"+i);
					gatt.setFilename("iee0003_"+i);
					
					gattl.add(gatt); 
					
					MessageProcessor mp=new MessageProcessor(iee0003a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IEE0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IEE0003 iee0003a=(IEE0003)this.zalrotroElement;
							if(iee0003a==null)
								throw new Exception("Error, unable to add event item");
							
							iee0003a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((IEE0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("iee0003_"+i,mp);
					
					hasBase=true;
				}
				
				// This follows the same rules as the IEE0003 loop. Keys look like "iee0004_0", and
				// only the first entry can become the base.
				for(int i=0;i<taxReturn.getIEE0004Count();i++)
				{
					count++;
					IEE0004 iee0004a=taxReturn.getIEE0004(i);
					Document ieeattachdoc=iee0004a.buildIEE0004Document(taxReturn.getStartDate(),taxReturn.getEndDate(),hasBase);
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(ieeattachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(ieeattachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("IEE");
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/iee/2021";
						actioncode="Validate.004.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.004.00";
						tfn=iee0004a.getIdentifiersTaxFileNumberIdentifier();
						abn=iee0004a.getIdentifiersAustralianBusinessNumberIdentifier();
						tan=iee0004a.getAgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=iee0004a.getAgentIdentifiersAustralianBusinessNumberIdentifier();

						overallMessageProcessor=new MessageProcessor(iee0004a)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((IEE0004)this.zalrotroElement).loadSBROverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								IEE0004 iee0004a=(IEE0004)this.zalrotroElement;
								if(iee0004a==null)
									throw new Exception("Error, unable to add event item");
								
								iee0004a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((IEE0004)this.zalrotroElement).getOverallEventItems();
							}
						};
						
						defaultPartID="iee0004_"+i;
					}
					
					gatt.setPartID("iee0004_"+i);
					gatt.setFilename("iee0004_"+i);
					
					gattl.add(gatt); 
					
					MessageProcessor mp=new MessageProcessor(iee0004a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IEE0004)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							IEE0004 iee0004a=(IEE0004)this.zalrotroElement;
							if(iee0004a==null)
								throw new Exception("Error, unable to add event item");
							
							iee0004a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((IEE0004)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("iee0004_"+i,mp);
					
					hasBase=true;
				}

				// This follows the same rules as the IEE loops, with keys such as "fter0002_0".
				for(int i=0;i<taxReturn.getFTER0002Count();i++)
				{
					count++;
					
					FTER0002 fter0002a=taxReturn.getFTER0002(i);
					Document fterattachdoc=fter0002a.buildFTER0002Document(taxReturn.getStartDate(),taxReturn.getEndDate(),hasBase);
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(fterattachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(fterattachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("FTER");
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/fter/2018";
						actioncode="Validate.002.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.002.00";
						tfn=fter0002a.getIdentifiersTaxFileNumberIdentifier();
						abn=fter0002a.getIdentifiersAustralianBusinessNumberIdentifier();
						tan=fter0002a.getAgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=fter0002a.getAgentIdentifiersAustralianBusinessNumberIdentifier();

						overallMessageProcessor=new MessageProcessor(fter0002a)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((FTER0002)this.zalrotroElement).loadSBROverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								FTER0002 fter0002a=(FTER0002)this.zalrotroElement;
								if(fter0002a==null)
									throw new Exception("Error, unable to add event item");
								
								fter0002a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((FTER0002)this.zalrotroElement).getOverallEventItems();
							}
						};
						
						defaultPartID="fter0002_"+i;
					}

					gatt.setPartID("fter0002_"+i);
					gatt.setFilename("fter0002_"+i);
					
					gattl.add(gatt); 
					
					MessageProcessor mp=new MessageProcessor(fter0002a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((FTER0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							FTER0002 fter0002a=(FTER0002)this.zalrotroElement;
							if(fter0002a==null)
								throw new Exception("Error, unable to add event item");
							
							fter0002a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((FTER0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("fter0002_"+i,mp);
					
					hasBase=true;
				}
				
				// This follows the same rules as the IEE loops, with keys such as "fter0003_0".
				for(int i=0;i<taxReturn.getFTER0003Count();i++)
				{
					count++;
					
					FTER0003 fter0003a=taxReturn.getFTER0003(i);
					Document fterattachdoc=fter0003a.buildFTER0003Document(taxReturn.getStartDate(),taxReturn.getEndDate(),hasBase);
					
					ZalrotroSBRAttachment gatt=null;
					if(zipattachments)
						gatt=new ZalrotroSBRAttachmentGzip(fterattachdoc,"Attachment"+count);
					else
						gatt=new ZalrotroSBRAttachment(fterattachdoc,"Attachment"+count,null);
					
					gatt.setDocumentName("FTER");
					if(hasBase)
						gatt.setDocumentType("SCHEDULE");
					else
					{
						gatt.setDocumentType("BASE");
						service="http://sbr.gov.au/ato/fter/2021";
						actioncode="Validate.003.00";
						if(action!=null && action.equals("lodge"))
							actioncode="Submit.003.00";
						tfn=fter0003a.getIdentifiersTaxFileNumberIdentifier();
						abn=fter0003a.getIdentifiersAustralianBusinessNumberIdentifier();
						tan=fter0003a.getAgentIdentifiersTaxAgentNumberIdentifier();
						agentABN=fter0003a.getAgentIdentifiersAustralianBusinessNumberIdentifier();

						overallMessageProcessor=new MessageProcessor(fter0003a)
						{
							public void processMessage(Document doc,Element root) throws Exception
							{
								((FTER0003)this.zalrotroElement).loadSBROverallEventItemsDocument(doc,root);
							}
							
							public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
							{
								FTER0003 fter0003a=(FTER0003)this.zalrotroElement;
								if(fter0003a==null)
									throw new Exception("Error, unable to add event item");
								
								fter0003a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
							}
							
							public EventItems getEventItems()
							{
								return ((FTER0003)this.zalrotroElement).getOverallEventItems();
							}
						};
						
						defaultPartID="fter0003_"+i;
					}

					gatt.setPartID("fter0003_"+i);
					gatt.setFilename("fter0003_"+i);
					
					gattl.add(gatt); 
					
					MessageProcessor mp=new MessageProcessor(fter0003a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((FTER0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							FTER0003 fter0003a=(FTER0003)this.zalrotroElement;
							if(fter0003a==null)
								throw new Exception("Error, unable to add event item");
							
							fter0003a.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((FTER0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("fter0003_"+i,mp);
					
					hasBase=true;
				}
				
				// RS0002 entries are always schedules and never set service, action code or
				// identifiers. Keys carry the index, for example "rs0002_0".
				for(int i=0;i<taxReturn.getRS0002Count();i++)
				{
					count++;
					RS0002 rs0002=taxReturn.getRS0002(i);
					Document rsattachdoc=rs0002.buildRS0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rsgatt=null;
					if(zipattachments)
						rsgatt=new ZalrotroSBRAttachmentGzip(rsattachdoc,"Attachment"+count);
					else
						rsgatt=new ZalrotroSBRAttachment(rsattachdoc,"Attachment"+count,null);
					
					rsgatt.setDocumentName("RS");
					rsgatt.setDocumentType("SCHEDULE");

					rsgatt.setPartID("rs0002_"+i);
					rsgatt.setFilename("rs0002_"+i);
					
					gattl.add(rsgatt); 
					
					MessageProcessor mp=new MessageProcessor(rs0002)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RS0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							RS0002 rs0002=(RS0002)this.zalrotroElement;
							if(rs0002==null)
								throw new Exception("Error, unable to add event item");
							
							rs0002.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((RS0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rs0002_"+i,mp);
				}									

				// The forms from here on are always schedules. They add attachments and part
				// processors but never change service, action code or identifiers.
				DDCTNS0001 ddctns0001=taxReturn.getDDCTNS0001();
				if(ddctns0001!=null)
				{
					count++;
					Document ddctnsattachdoc=ddctns0001.buildDDCTNS0001Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment ddctnsgatt=null;
					if(zipattachments)
						ddctnsgatt=new ZalrotroSBRAttachmentGzip(ddctnsattachdoc,"Attachment"+count);
					else
						ddctnsgatt=new ZalrotroSBRAttachment(ddctnsattachdoc,"Attachment"+count,null);
					ddctnsgatt.setDocumentName("DDCTNS");
					ddctnsgatt.setDocumentType("SCHEDULE");
					
					ddctnsgatt.setPartID("ddctns0001");
					ddctnsgatt.setFilename("ddctns0001");
					
					gattl.add(ddctnsgatt);
					
					MessageProcessor mp=new MessageProcessor(ddctns0001)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((DDCTNS0001)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							DDCTNS0001 ddctns0001=(DDCTNS0001)this.zalrotroElement;
							if(ddctns0001==null)
								throw new Exception("Error, unable to add event item");
							
							ddctns0001.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((DDCTNS0001)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ddctns0001",mp);
				}

				DDCTNS0002 ddctns0002=taxReturn.getDDCTNS0002();
				if(ddctns0002!=null)
				{
					count++;
					Document ddctnsattachdoc=ddctns0002.buildDDCTNS0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment ddctnsgatt=null;
					if(zipattachments)
						ddctnsgatt=new ZalrotroSBRAttachmentGzip(ddctnsattachdoc,"Attachment"+count);
					else
						ddctnsgatt=new ZalrotroSBRAttachment(ddctnsattachdoc,"Attachment"+count,null);
					ddctnsgatt.setDocumentName("DDCTNS");
					ddctnsgatt.setDocumentType("SCHEDULE");
					
					ddctnsgatt.setPartID("ddctns0002");
					ddctnsgatt.setFilename("ddctns0002");
					
					gattl.add(ddctnsgatt);
					
					MessageProcessor mp=new MessageProcessor(ddctns0002)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((DDCTNS0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							DDCTNS0002 ddctns0002=(DDCTNS0002)this.zalrotroElement;
							if(ddctns0002==null)
								throw new Exception("Error, unable to add event item");
							
							ddctns0002.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((DDCTNS0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ddctns0002",mp);
				}				
				
				INCDTLS0001 incdtls0001=taxReturn.getINCDTLS0001();
				if(incdtls0001!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0001.buildINCDTLS0001Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0001");
					incdtlsgatt.setFilename("incdtls0001");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0001)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0001)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0001 incdtls0001=(INCDTLS0001)this.zalrotroElement;
							if(incdtls0001==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0001.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0001)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0001",mp);
				}	

				INCDTLS0002 incdtls0002=taxReturn.getINCDTLS0002();
				if(incdtls0002!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0002.buildINCDTLS0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0002");
					incdtlsgatt.setFilename("incdtls0002");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0002)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0002 incdtls0002=(INCDTLS0002)this.zalrotroElement;
							if(incdtls0002==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0002.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0002",mp);
				}	

				INCDTLS0003 incdtls0003=taxReturn.getINCDTLS0003();
				if(incdtls0003!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0003.buildINCDTLS0003Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0003");
					incdtlsgatt.setFilename("incdtls0003");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0003)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0003 incdtls0003=(INCDTLS0003)this.zalrotroElement;
							if(incdtls0003==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0003.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0003",mp);
				}	

				INCDTLS0004 incdtls0004=taxReturn.getINCDTLS0004();
				if(incdtls0004!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0004.buildINCDTLS0004Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0004");
					incdtlsgatt.setFilename("incdtls0004");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0004)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0004)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0004 incdtls0004=(INCDTLS0004)this.zalrotroElement;
							if(incdtls0004==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0004.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0004)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0004",mp);
				}	

				INCDTLS0005 incdtls0005=taxReturn.getINCDTLS0005();
				if(incdtls0005!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0005.buildINCDTLS0005Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0005");
					incdtlsgatt.setFilename("incdtls0005");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0005)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0005)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0005 incdtls0005=(INCDTLS0005)this.zalrotroElement;
							if(incdtls0005==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0005.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0005)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0005",mp);
				}	

				INCDTLS0006 incdtls0006=taxReturn.getINCDTLS0006();
				if(incdtls0006!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0006.buildINCDTLS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0006");
					incdtlsgatt.setFilename("incdtls0006");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0006 incdtls0006=(INCDTLS0006)this.zalrotroElement;
							if(incdtls0006==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0006.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0006",mp);
				}	

				INCDTLS0007 incdtls0007=taxReturn.getINCDTLS0007();
				if(incdtls0007!=null)
				{
					count++;
					Document incdtlsattachdoc=incdtls0007.buildINCDTLS0007Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment incdtlsgatt=null;
					if(zipattachments)
						incdtlsgatt=new ZalrotroSBRAttachmentGzip(incdtlsattachdoc,"Attachment"+count);
					else
						incdtlsgatt=new ZalrotroSBRAttachment(incdtlsattachdoc,"Attachment"+count,null);
					incdtlsgatt.setDocumentName("INCDTLS");
					incdtlsgatt.setDocumentType("SCHEDULE");
					
					incdtlsgatt.setPartID("incdtls0007");
					incdtlsgatt.setFilename("incdtls0007");
					
					gattl.add(incdtlsgatt);
					
					MessageProcessor mp=new MessageProcessor(incdtls0007)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((INCDTLS0007)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							INCDTLS0007 incdtls0007=(INCDTLS0007)this.zalrotroElement;
							if(incdtls0007==null)
								throw new Exception("Error, unable to add event item");
							
							incdtls0007.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((INCDTLS0007)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("incdtls0007",mp);
				}	

				RNTLPRPTY0001 rntlprpty0001=taxReturn.getRNTLPRPTY0001();
				if(rntlprpty0001!=null)
				{
					count++;
					Document rntlattachdoc=rntlprpty0001.buildRNTLPRPTY0001Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment rntlprtptygatt=null;
					if(zipattachments)
						rntlprtptygatt=new ZalrotroSBRAttachmentGzip(rntlattachdoc,"Attachment"+count);
					else
						rntlprtptygatt=new ZalrotroSBRAttachment(rntlattachdoc,"Attachment"+count,null);
					rntlprtptygatt.setDocumentName("RNTLPRPTY");
					rntlprtptygatt.setDocumentType("SCHEDULE");
					
					rntlprtptygatt.setPartID("rntlprpty0001");
					rntlprtptygatt.setFilename("rntlprpty0001");
					
					gattl.add(rntlprtptygatt);

					MessageProcessor mp=new MessageProcessor(rntlprpty0001)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RNTLPRPTY0001)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							RNTLPRPTY0001 rntlprpty0001=(RNTLPRPTY0001)this.zalrotroElement;
							if(rntlprpty0001==null)
								throw new Exception("Error, unable to add event item");
							
							rntlprpty0001.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((RNTLPRPTY0001)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rntlprpty0001",mp);
				}	

				CGTS0006 cgts0006=taxReturn.getCGTS0006();
				if(cgts0006!=null)
				{
					count++;
					Document cgtsattachdoc=cgts0006.buildCGTS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					
					ZalrotroSBRAttachment cgtsgatt=null;
					if(zipattachments)
						cgtsgatt=new ZalrotroSBRAttachmentGzip(cgtsattachdoc,"Attachment"+count);
					else
						cgtsgatt=new ZalrotroSBRAttachment(cgtsattachdoc,"Attachment"+count,null);
					cgtsgatt.setDocumentName("CGTS");
					cgtsgatt.setDocumentType("SCHEDULE");
					
					cgtsgatt.setPartID("cgts0006");
					cgtsgatt.setFilename("cgts0006");
					
					gattl.add(cgtsgatt);

					MessageProcessor mp=new MessageProcessor(cgts0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((CGTS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							CGTS0006 cgts0006=(CGTS0006)this.zalrotroElement;
							if(cgts0006==null)
								throw new Exception("Error, unable to add event item");
							
							cgts0006.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((CGTS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("cgts0006",mp);
				}	

				DISTBENTRT0001 distbentrt0001=taxReturn.getDISTBENTRT0001();
				if(distbentrt0001!=null)
				{
					count++;
					Document distbentrtattachdoc=distbentrt0001.buildDISTBENTRT0001Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment distbentrtgatt=null;
					if(zipattachments)
						distbentrtgatt=new ZalrotroSBRAttachmentGzip(distbentrtattachdoc,"Attachment"+count);
					else
						distbentrtgatt=new ZalrotroSBRAttachment(distbentrtattachdoc,"Attachment"+count,null);
					distbentrtgatt.setDocumentName("DISTBENTRT");
					distbentrtgatt.setDocumentType("SCHEDULE");
					
					distbentrtgatt.setPartID("distbentrt0001");
					distbentrtgatt.setFilename("distbentrt0001");
					
					gattl.add(distbentrtgatt);
					
					MessageProcessor mp=new MessageProcessor(distbentrt0001)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((DISTBENTRT0001)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public void addBusinessEventItem(String severity_code,String error_code,String short_description,String detailed_description) throws Exception
						{
							DISTBENTRT0001 distbentrt0001=(DISTBENTRT0001)this.zalrotroElement;
							if(distbentrt0001==null)
								throw new Exception("Error, unable to add event item");
							
							distbentrt0001.addBusinessEventItem(severity_code,error_code,short_description,detailed_description);
						}
						
						public EventItems getEventItems()
						{
							return ((DISTBENTRT0001)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("distbentrt0001",mp);
				}
				
				PSS0002 pss0002=taxReturn.getPSS0002();
				if(pss0002!=null)
				{
					count++;
					Document pssattachdoc=pss0002.buildPSS0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment pssgatt=null;
					if(zipattachments)
						pssgatt=new ZalrotroSBRAttachmentGzip(pssattachdoc,"Attachment"+count);
					else
						pssgatt=new ZalrotroSBRAttachment(pssattachdoc,"Attachment"+count,null);
					pssgatt.setDocumentName("PSS");
					pssgatt.setDocumentType("SCHEDULE");
					
					pssgatt.setPartID("pss0002");
					pssgatt.setFilename("pss0002");
					
					gattl.add(pssgatt);
					
					// This processor has no addBusinessEventItem override, so calling that method
					// on it throws. The response loop only calls processMessage on part
					// processors. The same holds for the processors after this one.
					MessageProcessor mp=new MessageProcessor(pss0002)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((PSS0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((PSS0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("pss0002",mp);
				}
				
				for(int i=0;i<taxReturn.getDIDS0002Count();i++)
				{
					count++;
					
					DIDS0002 dids0002a=taxReturn.getDIDS0002(i);
					Document didsattachdoc=dids0002a.buildDIDS0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment didsgatt=null;
					if(zipattachments)
						didsgatt=new ZalrotroSBRAttachmentGzip(didsattachdoc,"Attachment"+count);
					else
						didsgatt=new ZalrotroSBRAttachment(didsattachdoc,"Attachment"+count,null);
					didsgatt.setDocumentName("DIDS");
					didsgatt.setDocumentType("SCHEDULE");
					
					didsgatt.setPartID("dids0002");
					didsgatt.setFilename("dids0002");
					
					gattl.add(didsgatt);
					
					MessageProcessor mp=new MessageProcessor(dids0002a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((DIDS0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((DIDS0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("dids0002",mp);
				}				
				
				WRE0003 wre0003=taxReturn.getWRE0003();
				if(wre0003!=null)
				{
					count++;
					Document wreattachdoc=wre0003.buildWRE0003Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment wregatt=null;
					if(zipattachments)
						wregatt=new ZalrotroSBRAttachmentGzip(wreattachdoc,"Attachment"+count);
					else
						wregatt=new ZalrotroSBRAttachment(wreattachdoc,"Attachment"+count,null);
					wregatt.setDocumentName("WRE");
					wregatt.setDocumentType("SCHEDULE");
					
					wregatt.setPartID("wre0003");
					wregatt.setFilename("wre0003");
					
					gattl.add(wregatt);
					
					MessageProcessor mp=new MessageProcessor(wre0003)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((WRE0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((WRE0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("wre0003",mp);
				}
				
				for(int i=0;i<taxReturn.getNRFI0002Count();i++)
				{
					count++;
					
					NRFI0002 nrfi0002a=taxReturn.getNRFI0002(i);
					Document nrfiattachdoc=nrfi0002a.buildNRFI0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment nrfigatt=null;
					if(zipattachments)
						nrfigatt=new ZalrotroSBRAttachmentGzip(nrfiattachdoc,"Attachment"+count);
					else
						nrfigatt=new ZalrotroSBRAttachment(nrfiattachdoc,"Attachment"+count,null);
					nrfigatt.setDocumentName("NRFI");
					nrfigatt.setDocumentType("SCHEDULE");
					
					nrfigatt.setPartID("nrfi0002_"+i);
					nrfigatt.setFilename("nrfi0002_"+i);
					
					gattl.add(nrfigatt);
					
					MessageProcessor mp=new MessageProcessor(nrfi0002a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((NRFI0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((NRFI0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("nrfi0002_"+i,mp);
				}	
				
				for(int i=0;i<taxReturn.getNRFI0002_2023Count();i++)
				{
					count++;
					
					NRFI0002_2023 nrfi0002_2023a=taxReturn.getNRFI0002_2023(i);
					Document nrfiattachdoc=nrfi0002_2023a.buildNRFI0002Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment nrfigatt=null;
					if(zipattachments)
						nrfigatt=new ZalrotroSBRAttachmentGzip(nrfiattachdoc,"Attachment"+count);
					else
						nrfigatt=new ZalrotroSBRAttachment(nrfiattachdoc,"Attachment"+count,null);
					nrfigatt.setDocumentName("NRFI");
					nrfigatt.setDocumentType("SCHEDULE");
					
					nrfigatt.setPartID("nrfi0002_2023_"+i);
					nrfigatt.setFilename("nrfi0002_2023_"+i);
					
					gattl.add(nrfigatt);
					
					MessageProcessor mp=new MessageProcessor(nrfi0002_2023a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((NRFI0002_2023)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((NRFI0002_2023)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("nrfi0002_2023_"+i,mp);
				}
				
				for(int i=0;i<taxReturn.getNRFI0004Count();i++)
				{
					count++;
					
					NRFI0004 nrfi0004a=taxReturn.getNRFI0004(i);
					Document nrfiattachdoc=nrfi0004a.buildNRFI0004Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment nrfigatt=null;
					if(zipattachments)
						nrfigatt=new ZalrotroSBRAttachmentGzip(nrfiattachdoc,"Attachment"+count);
					else
						nrfigatt=new ZalrotroSBRAttachment(nrfiattachdoc,"Attachment"+count,null);
					nrfigatt.setDocumentName("NRFI");
					nrfigatt.setDocumentType("SCHEDULE");
					
					nrfigatt.setPartID("nrfi0004_"+i);
					nrfigatt.setFilename("nrfi0004_"+i);
					
					gattl.add(nrfigatt);
					
					MessageProcessor mp=new MessageProcessor(nrfi0004a)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((NRFI0004)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((NRFI0004)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("nrfi0004_"+i,mp);
				}	

				CGLS0006 cgls0006=taxReturn.getCGLS0006();
				if(cgls0006!=null)
				{
					count++;
					Document cglsattachdoc=cgls0006.buildCGLS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment cglsgatt=null;
					if(zipattachments)
						cglsgatt=new ZalrotroSBRAttachmentGzip(cglsattachdoc,"Attachment"+count);
					else
						cglsgatt=new ZalrotroSBRAttachment(cglsattachdoc,"Attachment"+count,null);
					cglsgatt.setDocumentName("CGLS");
					cglsgatt.setDocumentType("SCHEDULE");
					
					cglsgatt.setPartID("cgls0006");
					cglsgatt.setFilename("cgls0006");
					
					gattl.add(cglsgatt);
					
					MessageProcessor mp=new MessageProcessor(cgls0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((CGLS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((CGLS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("cgls0006",mp);
				}
				
				LS0006 ls0006=taxReturn.getLS0006();
				if(ls0006!=null)
				{
					count++;
					Document lsattachdoc=ls0006.buildLS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment lsgatt=null;
					if(zipattachments)
						lsgatt=new ZalrotroSBRAttachmentGzip(lsattachdoc,"Attachment"+count);
					else
						lsgatt=new ZalrotroSBRAttachment(lsattachdoc,"Attachment"+count,null);
					lsgatt.setDocumentName("LS");
					lsgatt.setDocumentType("SCHEDULE");
					
					lsgatt.setPartID("ls0006");
					lsgatt.setFilename("ls0006");
					
					gattl.add(lsgatt);
					
					MessageProcessor mp=new MessageProcessor(ls0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((LS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((LS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ls0006",mp);
				}
				
				RDTIS0003 rdtis0003=taxReturn.getRDTIS0003();
				if(rdtis0003!=null)
				{
					count++;
					Document rdtisattachdoc=rdtis0003.buildRDTIS0003Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rdtisgatt=null;
					if(zipattachments)
						rdtisgatt=new ZalrotroSBRAttachmentGzip(rdtisattachdoc,"Attachment"+count);
					else
						rdtisgatt=new ZalrotroSBRAttachment(rdtisattachdoc,"Attachment"+count,null);
					rdtisgatt.setDocumentName("RDTIS");
					rdtisgatt.setDocumentType("SCHEDULE");
					
					rdtisgatt.setPartID("rdtis0003");
					rdtisgatt.setFilename("rdtis0003");
					
					gattl.add(rdtisgatt);
					
					MessageProcessor mp=new MessageProcessor(rdtis0003)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RDTIS0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((RDTIS0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rdtis0003",mp);
				}
				
				RDTIS0004 rdtis0004=taxReturn.getRDTIS0004();
				if(rdtis0004!=null)
				{
					count++;
					Document rdtisattachdoc=rdtis0004.buildRDTIS0004Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rdtisgatt=null;
					if(zipattachments)
						rdtisgatt=new ZalrotroSBRAttachmentGzip(rdtisattachdoc,"Attachment"+count);
					else
						rdtisgatt=new ZalrotroSBRAttachment(rdtisattachdoc,"Attachment"+count,null);
					rdtisgatt.setDocumentName("RDTIS");
					rdtisgatt.setDocumentType("SCHEDULE");
					
					rdtisgatt.setPartID("rdtis0004");
					rdtisgatt.setFilename("rdtis0004");
					
					gattl.add(rdtisgatt);
					
					MessageProcessor mp=new MessageProcessor(rdtis0004)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RDTIS0004)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((RDTIS0004)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rdtis0004",mp);
				}

				RDTIS0005 rdtis0005=taxReturn.getRDTIS0005();
				if(rdtis0005!=null)
				{
					count++;
					Document rdtisattachdoc=rdtis0005.buildRDTIS0005Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rdtisgatt=null;
					if(zipattachments)
						rdtisgatt=new ZalrotroSBRAttachmentGzip(rdtisattachdoc,"Attachment"+count);
					else
						rdtisgatt=new ZalrotroSBRAttachment(rdtisattachdoc,"Attachment"+count,null);
					rdtisgatt.setDocumentName("RDTIS");
					rdtisgatt.setDocumentType("SCHEDULE");
					
					rdtisgatt.setPartID("rdtis0005");
					rdtisgatt.setFilename("rdtis0005");
					
					gattl.add(rdtisgatt);
					
					MessageProcessor mp=new MessageProcessor(rdtis0005)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RDTIS0005)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((RDTIS0005)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rdtis0005",mp);
				}

				RDTIS0006 rdtis0006=taxReturn.getRDTIS0006();
				if(rdtis0006!=null)
				{
					count++;
					Document rdtisattachdoc=rdtis0006.buildRDTIS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rdtisgatt=null;
					if(zipattachments)
						rdtisgatt=new ZalrotroSBRAttachmentGzip(rdtisattachdoc,"Attachment"+count);
					else
						rdtisgatt=new ZalrotroSBRAttachment(rdtisattachdoc,"Attachment"+count,null);
					rdtisgatt.setDocumentName("RDTIS");
					rdtisgatt.setDocumentType("SCHEDULE");
					
					rdtisgatt.setPartID("rdtis0006");
					rdtisgatt.setFilename("rdtis0006");
					
					gattl.add(rdtisgatt);
					
					MessageProcessor mp=new MessageProcessor(rdtis0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RDTIS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((RDTIS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rdtis0006",mp);
				}
				
				IDS0006 ids0006=taxReturn.getIDS0006();
				if(ids0006!=null)
				{
					count++;
					Document idsattachdoc=ids0006.buildIDS0006Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0006");
					idsgatt.setFilename("ids0006");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0006)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0006)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0006)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0006",mp);
				}
				
				IDS0007 ids0007=taxReturn.getIDS0007();
				if(ids0007!=null)
				{
					count++;
					Document idsattachdoc=ids0007.buildIDS0007Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0007");
					idsgatt.setFilename("ids0007");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0007)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0007)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0007)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0007",mp);
				}
				
				IDS0008 ids0008=taxReturn.getIDS0008();
				if(ids0008!=null)
				{
					count++;
					Document idsattachdoc=ids0008.buildIDS0008Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0008");
					idsgatt.setFilename("ids0008");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0008)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0008)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0008)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0008",mp);
				}
				
				IDS0009 ids0009=taxReturn.getIDS0009();
				if(ids0009!=null)
				{
					count++;
					Document idsattachdoc=ids0009.buildIDS0009Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0009");
					idsgatt.setFilename("ids0009");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0009)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0009)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0009)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0009",mp);
				}
				
				IDS0010 ids0010=taxReturn.getIDS0010();
				if(ids0010!=null)
				{
					count++;
					// The tfn used here is whichever one the last base block set. For that reason
					// the IDS0010, IDS0011, IDS0012, LSSC0002 and LSSC0003 blocks must stay after
					// all base blocks.
					Document idsattachdoc=ids0010.buildIDS0010Document(tfn);
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0010");
					idsgatt.setFilename("ids0010");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0010)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0010)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0010)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0010",mp);
				}
				
				IDS0011 ids0011=taxReturn.getIDS0011();
				if(ids0011!=null)
				{
					count++;
					Document idsattachdoc=ids0011.buildIDS0011Document(tfn);
					
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0011");
					idsgatt.setFilename("ids0011");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0011)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0011)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0011)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0011",mp);
				}
				
				IDS0012 ids0012=taxReturn.getIDS0012();
				if(ids0012!=null)
				{
					count++;
					Document idsattachdoc=ids0012.buildIDS0012Document(tfn);
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("IDS");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("ids0012");
					idsgatt.setFilename("ids0012");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(ids0012)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((IDS0012)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((IDS0012)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("ids0012",mp);
				}
				
				RPTTAXPOS0001 rpttaxpos0001=taxReturn.getRPTTAXPOS0001();
				if(rpttaxpos0001!=null)
				{
					count++;
					Document rpttaxposattachdoc=rpttaxpos0001.buildRPTTAXPOS0001Document(taxReturn.getStartDate(),taxReturn.getEndDate());
					ZalrotroSBRAttachment rpttaxposgatt=null;
					if(zipattachments)
						rpttaxposgatt=new ZalrotroSBRAttachmentGzip(rpttaxposattachdoc,"Attachment"+count);
					else
						rpttaxposgatt=new ZalrotroSBRAttachment(rpttaxposattachdoc,"Attachment"+count,null);
					rpttaxposgatt.setDocumentName("RPTTAXPOS");
					rpttaxposgatt.setDocumentType("SCHEDULE");
					
					rpttaxposgatt.setPartID("rpttaxpos0001");
					rpttaxposgatt.setFilename("rpttaxpos0001");
					
					gattl.add(rpttaxposgatt);
					
					MessageProcessor mp=new MessageProcessor(rpttaxpos0001)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((RPTTAXPOS0001)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((RPTTAXPOS0001)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("rpttaxpos0001",mp);
				}				
				LSSC0002 lssc0002=taxReturn.getLSSC0002();
				if(lssc0002!=null)
				{
					count++;
					Document idsattachdoc=lssc0002.buildLSSC0002Document(tfn);
					
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					// Both LSSC forms use the document name "LSSCRRYBCK", not a name derived from
					// their own class name.
					idsgatt.setDocumentName("LSSCRRYBCK");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("lssc0002");
					idsgatt.setFilename("lssc0002");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(lssc0002)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((LSSC0002)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((LSSC0002)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("lssc0002",mp);
				}
				LSSC0003 lssc0003=taxReturn.getLSSC0003();
				if(lssc0003!=null)
				{
					count++;
					Document idsattachdoc=lssc0003.buildLSSC0003Document(tfn);
					
					ZalrotroSBRAttachment idsgatt=null;
					if(zipattachments)
						idsgatt=new ZalrotroSBRAttachmentGzip(idsattachdoc,"Attachment"+count);
					else
						idsgatt=new ZalrotroSBRAttachment(idsattachdoc,"Attachment"+count,null);
					idsgatt.setDocumentName("LSSCRRYBCK");
					idsgatt.setDocumentType("SCHEDULE");
					
					idsgatt.setPartID("lssc0003");
					idsgatt.setFilename("lssc0003");
					
					gattl.add(idsgatt);
					
					MessageProcessor mp=new MessageProcessor(lssc0003)
					{
						public void processMessage(Document doc,Element root) throws Exception
						{
							((LSSC0003)this.zalrotroElement).loadSBRBusinessEventItemsDocument(doc,root);
						}
						
						public EventItems getEventItems()
						{
							return ((LSSC0003)this.zalrotroElement).getBusinessEventItems();
						}
					};
					messageProcessors.put("lssc0003",mp);
				}
				// Test mode prints every attachment and then throws. The outer catch records "Just
				// a test, no lodge" as an error, sets the status to "created" and saves, so
				// nothing is sent.
				if(testonly)
				{
					for(ZalrotroSBRAttachment gatt : gattl)
					{
						Document doc=gatt.getAttachedDocument();
						System.out.println("Test document "+gatt.getFilename());
						printDocument(doc,System.out);
					}
					throw new Exception("Just a test, no lodge");
				}
				
				// The timestamp and message identifier are fixed before the usage check. The same
				// message identifier goes to both the check and the lodge request.
				taxReturn.setTaxReturnDateTime();
				String timestamp=taxReturn.getTaxReturnDateTime();
				taxReturn.generateTaxReturnMessageIdentifier();
				String messageid=taxReturn.getTaxReturnMessageIdentifier();
				
				String businessIdentifier=null;
				String bmsid=null;
				// Without a business master file, the business identifier and management system id
				// are both passed as null.
				BusinessMasterFile bmf=getBusinessMasterFile();
				if(bmf!=null)
				{
					businessIdentifier=bmf.getBusinessIdentifier();
					bmsid=bmf.getSoftwareInformationBusinessManagementSystemId();
				}
				ZalrotroResult zalrotroResult=doUsageCheck(tan,agentABN,abn,null,service,actioncode,0,agentLicenseIdentifier,null,businessIdentifier,bmsid,messageid);
				String resultcode=null;
				if(zalrotroResult!=null)
					resultcode=zalrotroResult.getResultCode();
				String year=taxReturn.getYear();
				LocalDate now=LocalDate.now();
				// Without a usage check result, lodging goes on only with an agent number and not for 2026 returns before the start of the financial year
				if(resultcode==null && (tan==null || tan.isEmpty() || (year!=null && year.equals("2026") && now.isBefore(ZalrotroAPI.zalrotro_SOFY))))
					throw new Exception("Error, unable to check version or license information, cannot lodge");
				// Any code other than "OK" is handled here. The three warning codes add an
				// "Information" item and lodging continues. "ERRORLICENSE", "ERRORVERSION",
				// "ERROR" and any unknown code reset the return to "created", save it and throw.
				if(resultcode!=null && !resultcode.equals("OK"))
				{
					if(resultcode.equals("WARNVERSION"))
					{
						if(overallMessageProcessor!=null)
						{
							String error="Warning: There is a new version available please go to www.software-downloads.example to download the latest version.";
							overallMessageProcessor.addBusinessEventItem("Information","Information",error,error);
						}
					}
					else if(resultcode.equals("WARNLICENSE"))
					{
						if(overallMessageProcessor!=null)
						{
							String error="Warning: "+zalrotroResult.getResultDescription();
							overallMessageProcessor.addBusinessEventItem("Information","Information",error,error);
						}
					}						
					else if(resultcode.equals("WARNING"))
					{
						if(overallMessageProcessor!=null)
						{
							String error="Warning: "+zalrotroResult.getResultDescription();
							overallMessageProcessor.addBusinessEventItem("Information","Information",error,error);
						}
					}
					else if(resultcode.equals("ERRORLICENSE"))
					{
						if(overallMessageProcessor!=null)
						{
							taxReturn.setTaxReturnStatus("created");
							
							String error="License error, "+zalrotroResult.getResultDescription();
							overallMessageProcessor.addBusinessEventItem("ERROR","ERROR",error,error);

							saveTaxReturn(zalrotroTrnXBRL);

							// This throw is caught by the outer catch, which records the message
							// on the overall processor again and saves again.
							throw new Exception(error);
						}
					}
					else if(resultcode.equals("ERRORVERSION"))
					{
						if(overallMessageProcessor!=null)
						{
							taxReturn.setTaxReturnStatus("created");

							String error="Error, the version of the software you are using is out of date. You need to upgrade first please go to www.software-downloads.example to download the latest version.";
							overallMessageProcessor.addBusinessEventItem("ERROR","ERROR",error,error);
							
							saveTaxReturn(zalrotroTrnXBRL);

							throw new Exception(error);
						}
					}
					else if(resultcode.equals("ERROR"))
					{
						if(overallMessageProcessor!=null)
						{
							taxReturn.setTaxReturnStatus("created");

							String error=zalrotroResult.getResultDescription();
							overallMessageProcessor.addBusinessEventItem("ERROR","ERROR",error,error);
							
							saveTaxReturn(zalrotroTrnXBRL);

							throw new Exception(error);
						}
					}
					else
					{
						if(overallMessageProcessor!=null)
						{
							taxReturn.setTaxReturnStatus("created");

							String error=zalrotroResult.getResultDescription();
							overallMessageProcessor.addBusinessEventItem("ERROR","ERROR",error,error);
							
							saveTaxReturn(zalrotroTrnXBRL);
							
							throw new Exception(error);
						}
					}
				}

				String identifier=taxReturn.getTaxReturnNumber();
				
				// The log name is built from the tax return number. For example, number "123"
				// gives "TaxReturn_123_sts.log".
				String stslogfilename="TaxReturn_"+identifier+"_sts.log";
				
				// The signed request must succeed before lodging, because its returned node is
				// passed into the lodge request. A null result stops the lodgment here.
				Node encrypteddatanode=zalrotroAUSKeyWrapper.buildAndSendSTSDocument(zalrotroFile,stslogfilename,credentialIdentifier,credentialPassword);
				
				if(encrypteddatanode==null)
					throw new Exception("Error, unable to do signed request is your Machine credential valid?");
				
				// Any action other than exactly "lodge" writes to the "_prelodge" log.
				String logfilename="TaxReturn_"+identifier+"_prelodge.log";
				if(action!=null && action.equals("lodge"))
					logfilename="TaxReturn_"+identifier+"_lodge.log";
				
				ZalrotroSBRResponse zalrotroSBRResponse=zalrotroAUSKeyWrapper.buildAndSendLodgeDocument(encrypteddatanode,tan,agentABN,abn,null,tfn,service,actioncode,messageid,timestamp,gattl,zalrotroFile,logfilename,credentialIdentifier,credentialPassword);
				
				if(zalrotroSBRResponse==null)
					throw new Exception("Error, unable to lodge tax return");
				// The response is closed even when parsing or event loading throws.
				try
				{
					zalrotroSBRResponse.parseResponse();

					zalrotroSBRResponse.resetPartIterator();
					while(zalrotroSBRResponse.hasNextPart())
					{
						String href=zalrotroSBRResponse.nextPartHref();
						if(href!=null)
						{
							String filename=zalrotroSBRResponse.getPartProperty(href,"filename");
							
							String partID=zalrotroSBRResponse.getPartProperty(href,"PartID");
							
							// The summary part is matched either by its href or by the
							// "OverallEventMessage" filename. Both go to the overall processor,
							// which is null when no base form set one.
							if(href.equals("cid:AttachmentEventSummaryBlock") || (filename!=null && filename.equals("OverallEventMessage")))
							{
								if(overallMessageProcessor!=null)
								{
									Document doc=zalrotroSBRResponse.getDocumentByHref(href);
									
									overallMessageProcessor.processMessage(doc,doc.getDocumentElement());
								}
							}
							else
							{
								// A part with no PartID is routed to the base form's processor. An
								// unknown PartID also falls back to it. If neither lookup finds a
								// processor, the part is skipped.
								if(partID==null || partID.isEmpty())
									partID=defaultPartID; 
								MessageProcessor mp=messageProcessors.get(partID);
								
								if(mp==null)
									mp=messageProcessors.get(defaultPartID);

								if(mp!=null)
								{
									Document doc=zalrotroSBRResponse.getDocumentByHref(href);
									
									mp.processMessage(doc,doc.getDocumentElement());
								}
							}
						}
					}

					// Only a maximum severity of "Information" or "Warning" counts as success. A
					// missing overall processor, missing event items, a null severity or any other
					// severity leaves the return at "created".
					boolean ok=false;
					if(overallMessageProcessor!=null)
					{
						EventItems ei=overallMessageProcessor.getEventItems();
						if(ei!=null)
						{
							String max_error=ei.getMaximumSeverityCode();
							if(max_error!=null && (max_error.equals("Information") || max_error.equals("Warning")))
								ok=true; 
						}
					}
					// The receipt time and message identifier are stored whether or not the
					// outcome was ok.
					String ts=zalrotroSBRResponse.getTimestamp();
					taxReturn.setLodgmentReceiptDatetime(ts);
					String atoMI=zalrotroSBRResponse.getMessageId();
					taxReturn.setATOMessageIdentifier(atoMI);						

					if(ok)
					{
						if(action!=null && action.equals("lodge"))
							taxReturn.setTaxReturnStatus("lodge_complete");
						else
							taxReturn.setTaxReturnStatus("prelodge_complete");
					}
					else
						taxReturn.setTaxReturnStatus("created");

					saveTaxReturn(zalrotroTrnXBRL);
				}
				finally
				{
					zalrotroSBRResponse.close();					
				}
				// Renewal runs only after a lodgment that did not throw. A renewal failure is
				// printed and does not change the status.
				try
				{
					zalrotroAUSKeyWrapper.renewMachineCredential(credentialIdentifier,credentialPassword);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					//Don't report just a renew failure
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				try
				{
					// The overall processor is null when the failure happens before any base form
					// is attached. The message is then not recorded as an event item.
					if(overallMessageProcessor!=null)
					{
						overallMessageProcessor.addBusinessEventItem("ERROR","ERROR",ex.getMessage(),ex.getMessage());
					}
					
					taxReturn.setTaxReturnStatus("created");
					
					saveTaxReturn(zalrotroTrnXBRL);
				}
				catch(Exception ey)
				{
					ey.printStackTrace();					
				}
			}
		}).start();
		

		// This result is built straight after the thread starts, so it does not wait for the
		// lodgment outcome. It shows the tax return as it stands at this moment, not the final
		// status.
		Document resultdocument=docBuilder.newDocument();

		// The xmlns attribute is set explicitly so that the "gx" prefix is declared when the
		// document is serialized.
		Element xbrlEl=(Element)resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:zalrotro");
		xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/","xmlns:gx","http://www.zalrotro.com.au/");

		resultdocument.appendChild(xbrlEl);

		Element businessEl=(Element)resultdocument.createElementNS("http://www.zalrotro.com.au/","gx:business");
		xbrlEl.appendChild(businessEl);

		Business b=zalrotroTrnXBRL.getBusiness();
		if(b!=null)
		{
			// Every tax return of the business is included here, although only the first one is
			// lodged.
			for(int i=0;i<b.getTaxReturnCount();i++)
			{
				TaxReturn t=b.getTaxReturn(i);
				t.appendToElement(resultdocument,businessEl);
			}
		}
		// The caller receives a new object loaded from the built document, not the instance that
		// the background thread keeps updating.
		ZalrotroTrnXBRL result=new ZalrotroTrnXBRL();
		result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());

		return result;
	}
}
