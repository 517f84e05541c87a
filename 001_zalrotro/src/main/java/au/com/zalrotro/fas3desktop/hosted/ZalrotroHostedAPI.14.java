package au.com.zalrotro.fas3desktop.hosted;

import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.Counterparty;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;
import au.com.zalrotro.trn.Transaction;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Hosted variant: each operation is a SOAP request to the service, and counterparty super
 * contribution reads are cached by update identifier and time.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI
{
	/**
	 * Every server call requires this to be set and non-empty.
	 */
	protected String businessIdentifier;
	/**
	 * Cache lifetime in seconds, counted from lastUpdateIdentifierTime. If that time is 10:00:00,
	 * entries can be served until just before 10:01:00.
	 */
	protected int goodForSeconds = 60;
	
	// Update identifier the cached super contribution payees are current for
	protected int superContributionPayeeUpdateIdentifier = -1;

	/**
	 * Both this and its time must be set before any cached counterparty entry is served.
	 */
	protected LastUpdateIdentifier lastUpdateIdentifier = null; 
	protected LocalDateTime lastUpdateIdentifierTime = null; 
	
	/**
	 * Only patched in place by saveSuperContributionPayee, and only while
	 * superContributionPayeeUpdateIdentifier matches the server's previous identifier.
	 */
	protected ZalrotroTrnXBRL zalrotroTrnXBRLSuperCPayee = null;

	// Counterparty super contribution caches, keyed by counterparty super contribution and by super contribution identifier
	protected HashMap<String,CachedData> 	cache_zalrotroTrnXBRLCounterpartySuperC = new HashMap<String,CachedData>();
	protected HashMap<String,CachedData> 	cache_zalrotroTrnXBRLCounterpartySuperCBySuperC = new HashMap<String,CachedData>();

	@Override
	public ZalrotroTrnXBRL saveSuperContributionPayee(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
	{
		if ( zalrotroTrnXBRL == null )
		{
			throw new Exception("Error, nothing to save");
		}
		Document savedoc = zalrotroTrnXBRL.buildDocument();
		ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("superContributionPayee.xml",savedoc);
		
		// A null save result returns at once, leaving the cache and last update identifier
		// untouched.
		if ( result == null )
		{
			return null;
		}
		
		Business b = result.getBusiness();
		if ( b == null )
		{
			throw new Exception("Error, unable to save super contribution payee - business");
		}

		if ( zalrotroTrnXBRLSuperCPayee != null )
		{
			Business cacheB = zalrotroTrnXBRLSuperCPayee.getBusiness();
			if ( cacheB != null )
			{
				// Patch the cache only if it was current for the exact state this save was applied
				// to. For example, a cache at 41 and a save reporting previous 41, new 42 is
				// patched and moves to 42. If the save reports previous 43, the cache stays at 41
				// and no longer matches.
				if ( superContributionPayeeUpdateIdentifier == result.getBusinessMasterFilePreviousUpdateIdentifier() )
				{
					// The cache can be updated
					for ( int i=0; i<b.getTransactionCount(); i++ )
					{
						Transaction saveTransaction = b.getTransaction(i);
						if ( saveTransaction != null )
						{
							String superContributionPayeeIdentifier = saveTransaction.getSuperContributionPayeeIdentifier();
							if ( superContributionPayeeIdentifier != null && !superContributionPayeeIdentifier.isEmpty() )
							{
								// Remove any cached payee with the same identifier first, so
								// adding the saved copy does not leave two entries for one payee.
								Transaction cacheTransaction = cacheB.getSuperContributionPayeeTransaction(superContributionPayeeIdentifier);
								if ( cacheTransaction != null )
								{
									HashSet<String> d = new HashSet<String>();
									d.add(superContributionPayeeIdentifier);
									cacheB.deleteSuperContributionPayeeTransactions(d);
								}

								// Round-trip through a fresh DOM document so the cache gets its
								// own transaction object, built from the saved one, instead of
								// sharing the result's.
								Document doc = docBuilder.newDocument();
								saveTransaction.appendToElement(doc);
								
								Transaction newCacheTransaction = zalrotroTrnXBRLSuperCPayee.addBlankTransaction();
								newCacheTransaction.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
							}
						}
					}
					// Advance only after every saved transaction has been applied, so a partly
					// patched cache never claims the newer identifier.
					superContributionPayeeUpdateIdentifier = result.getBusinessMasterFileUpdateIdentifier();
				}
			}
		}
		
		// Recorded whether or not the cache was patched.
		setLastUpdateIdentifier(result);
		// Whether or not the cache could be updated, we save and return the result
		return result;
	}

	// Not supported for hosted businesses
	@Override
	protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterpartySuperContribution() throws Exception
	{
		throw new Exception("loadZalrotroTrnXBRLCounterpartySuperContribution not implemented for hosted businesses");
	}
	
	@Override
	public ZalrotroTrnXBRL getCounterpartySuperContribution(String superContributionIdentifier, String counterpartySuperContributionIdentifier) throws Exception
	{
		if ( zalrotroFASKey == null )
		{
			throw new Exception("FAS identity not opened cannot get counterparty super contributions");
		}

		if ( businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get counterparty super contributions");
		}

		// Only the counterparty identifier is required; the super contribution identifier is sent
		// as given.
		if ( counterpartySuperContributionIdentifier == null || counterpartySuperContributionIdentifier.isEmpty() )
		{
			throw new Exception("Super contribution identifier not set, cannot get counterparty super contributions");
		}

		// Read cache and maybe reload
		CachedData cachedData = cache_zalrotroTrnXBRLCounterpartySuperC.get(counterpartySuperContributionIdentifier);
		// A cached entry is served only when all of these hold: the entry exists, a last update
		// identifier and its time are set, fewer than goodForSeconds have passed, the entry
		// carries an update identifier, and that identifier is positive and equal to the current
		// one. Any other case falls through to a server fetch.
		if ( cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null )
		{
			LocalDateTime now = LocalDateTime.now();
			if ( now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)) )
			{
				Integer updateId = cachedData.getUpdateIdentifier();
				if ( updateId != null )
				{
					int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
					// A current identifier of zero or below never counts as a match, even if the
					// entry holds the same value.
					if ( lui>0 )
					{
						if ( lui == updateId.intValue() )
						{
							// Still good, do not reload from cloud
							return cachedData.getZalrotroTrnXBRL();
						}
					}
				}
			}
			
			// Remove and force reload
			cache_zalrotroTrnXBRLCounterpartySuperC.remove(counterpartySuperContributionIdentifier);
			// The list cache for the same super contribution is dropped too, so it cannot outlive
			// a stale single entry. superContributionIdentifier is not checked here, so it may be
			// null or empty.
			cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.remove(superContributionIdentifier);
		}

		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.service.example/soap/counterparty_superc");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropSuperContributionIdentifier(superContributionIdentifier);
		md.setPropCounterpartySuperContributionIdentifier(counterpartySuperContributionIdentifier);

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
		response.parseResponse();

		Document resdoc = response.getDocumentByHref("res.xml");
		if ( resdoc == null )
		{
			throw new Exception("Error, unable to read response from server");
		}

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		// Only the exact code "OK" is success; null and empty count as failure. The message
		// prefers code plus description, then code alone, then description alone, then a generic
		// text.
		if ( resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK") )
		{
			if ( resultCode != null && !resultCode.isEmpty() )
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultCode + " - " + resultDescription);
				}
				else
				{
					throw new Exception("Error, get failed with result code: " + resultCode);
				}
			}
			else
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultDescription);
				}
				else
				{
					throw new Exception("Error, get failed with no result code");
				}
			}
		}

		Document datadoc = response.getDocumentByHref("data.xml");
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		// A successful reply with no data document is cached as an empty list, the same as real
		// data.
		if ( datadoc == null )
		{
			// No error and no data document implies no transactions
			gx.initCounterpartySuperContributionList();
		}
		else
		{
			gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
		}

		// Record the response's update identifier before caching, so the new entry matches the
		// current identifier.
		setLastUpdateIdentifier(gx);
		CachedData cd = new CachedData(null,null,gx,null,null,null,null,null,null);
		// The entry is stamped with the identifier the server returned. It stays valid until a
		// later call records a different one or the time window passes.
		cd.setUpdateIdentifier(gx.getBusinessMasterFileUpdateIdentifier());
		cache_zalrotroTrnXBRLCounterpartySuperC.put(counterpartySuperContributionIdentifier,cd);
		return gx;
	}

	@Override
	public ZalrotroTrnXBRL saveCounterpartySuperContribution(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
	{
		if ( zalrotroTrnXBRL == null )
		{
			throw new Exception("Error, nothing to save");
		}
		Document savedoc = zalrotroTrnXBRL.buildDocument();
		ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("counterpartySuperContribution.xml",savedoc);
		
		if ( result == null )
		{
			return null;
		}
		
		Business b = result.getBusiness();
		if ( b == null )
		{
			throw new Exception("Error, unable to save counterparty super contribution - business");
		}
		// Recorded before the cache loop, so entries stamped below carry the same identifier that
		// is now current.
		setLastUpdateIdentifier(result);

		for ( int i=0; i<b.getTransactionCount(); i++ )
		{
			Transaction t = b.getTransaction(i);
			String csci = t.getCounterpartySuperContributionIdentifier();
			if ( csci != null && !csci.isEmpty() )
			{
				// Update cache
				ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
				gx.initCounterpartySuperContributionList();
				Transaction gxT = gx.addBlankTransaction();
				Document doc = docBuilder.newDocument();
				t.appendToElement(doc);

				gxT.loadDocumentElement(doc, doc.getDocumentElement());

				CachedData cd = new CachedData(null,null,gx,null,null,null,null,null,null);
				cd.setUpdateIdentifier(result.getBusinessMasterFileUpdateIdentifier());
				cache_zalrotroTrnXBRLCounterpartySuperC.put(csci,cd);
			}
			// Invalidate the list cache for this super contribution
			String sci = t.getSuperContributionIdentifier();
			if ( sci != null && !sci.isEmpty() )
			{
				cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.remove(sci);
			}
		}
		return result;
	}

	@Override
	public void deleteSelectedCounterpartySuperContributions(String superContributionIdentifier, Set<String> selectedCounterpartySuperContributionIdentitifers) throws Exception
	{
		// A null or empty selection returns before any identity or business checks, and nothing is
		// sent.
		if ( selectedCounterpartySuperContributionIdentitifers == null || selectedCounterpartySuperContributionIdentitifers.size() == 0 )
		{
			return;
		}
		if ( zalrotroFASKey == null )
		{
			throw new Exception("FAS identity not opened cannot delete counterparty super contributions");
		}
		if ( businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot delete counterparty super contributions");
		}
		if ( superContributionIdentifier == null || superContributionIdentifier.isEmpty() ) 
		{
			throw new Exception("Error, no super contribution identifier set");
		}

		// Identifiers are joined with commas in the set's iteration order, for example {"a","b"}
		// gives "a,b".
		StringBuilder csvlist = new StringBuilder();
		String prefix = "";
		HashSet<String> cscs = new HashSet<String>();

		for ( String csci:selectedCounterpartySuperContributionIdentitifers )
		{
			cscs.add(csci);
			csvlist.append(prefix);
			csvlist.append(csci);
			prefix = ",";
		}

		if ( cscs.size() <= 0 )
		{
			throw new Exception("Error, no counterparty super contribution specified to delete");
		}

		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.service.example/soap/counterparty_superc");
		md.setAction("Delete");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropSuperContributionIdentifier(superContributionIdentifier);
		// The comma list travels in the same property a single get uses for one identifier.
		md.setPropCounterpartySuperContributionIdentifier(csvlist.toString());

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
		response.parseResponse();

		Document resdoc = response.getDocumentByHref("res.xml");
		if ( resdoc == null )
		{
			throw new Exception("Error, unable to read response from server");
		}

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if ( resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK") )
		{
			if ( resultCode != null && !resultCode.isEmpty() )
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultCode + " - " + resultDescription);
				}
				else
				{
					throw new Exception("Error, delete failed with result code: " + resultCode);
				}
			}
			else
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultDescription);
				}
				else
				{
					throw new Exception("Error, delete failed with no result code");
				}
			}
		}
		
		// Caches are cleared only after the server reports "OK". A failed delete throws first and
		// leaves them as they were.
		for ( String csci:cscs )
		{
			cache_zalrotroTrnXBRLCounterpartySuperC.remove(csci);
		}

		cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.remove(superContributionIdentifier);
	}
	
	@Override
	public ZalrotroTrnXBRL getCounterpartySuperContributionTransactionList(String superContributionIdentifier) throws Exception
	{
		if ( zalrotroFASKey == null )
		{
			throw new Exception("FAS identity not opened cannot get counterparty super contributions");
		}

		if ( businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot get counterparty super contributions");
		}

		if ( superContributionIdentifier == null || superContributionIdentifier.isEmpty() )
		{
			throw new Exception("Super contribution identifier not set, cannot get counterparty super contributions");
		}

		// Read cache and maybe reload
		CachedData cachedData = cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.get(superContributionIdentifier);
		// Same freshness rule as for single counterparty entries: inside the time window, with a
		// positive update identifier equal to the entry's.
		if ( cachedData != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null )
		{
			LocalDateTime now = LocalDateTime.now();
			if ( now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)) )
			{
				Integer updateId = cachedData.getUpdateIdentifier();
				if ( updateId != null )
				{
					int lui = lastUpdateIdentifier.getBusinessMasterFileUpdateIdentifier();
					if ( lui>0 )
					{
						if ( lui == updateId.intValue() )
						{
							// Still good, do not reload from cloud
							return cachedData.getZalrotroTrnXBRL();
						}
					}
				}
			}
			
			// Remove and force reload
			cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.remove(superContributionIdentifier);
		}

		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.service.example/soap/counterparty_superc");
		md.setAction("Get");
		md.setPropBusinessIdentifier(businessIdentifier);
		// The counterparty identifier is left unset, which is what separates this list request
		// from the single get.
		md.setPropSuperContributionIdentifier(superContributionIdentifier);

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
		response.parseResponse();

		Document resdoc = response.getDocumentByHref("res.xml");
		if ( resdoc == null )
		{
			throw new Exception("Error, unable to read response from server");
		}

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if ( resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK") )
		{
			if ( resultCode != null && !resultCode.isEmpty() )
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultCode + " - " + resultDescription);
				}
				else
				{
					throw new Exception("Error, get failed with result code: " + resultCode);
				}
			}
			else
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultDescription);
				}
				else
				{
					throw new Exception("Error, get failed with no result code");
				}
			}
		}

		Document datadoc = response.getDocumentByHref("data.xml");
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		if ( datadoc == null )
		{
			// No error and no data document implies no transactions
			gx.initCounterpartySuperContributionList();
		}
		else
		{
			gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
		}

		setLastUpdateIdentifier(gx);
		
		CachedData cd = new CachedData(null,null,gx,null,null,null,null,null,null);
		cd.setUpdateIdentifier(gx.getBusinessMasterFileUpdateIdentifier());
		cache_zalrotroTrnXBRLCounterpartySuperCBySuperC.put(superContributionIdentifier,cd);
		return gx;
	}
	
	@Override
	public ZalrotroTrnXBRL generateNewCounterpartySuperContributions(boolean amendall, LocalDate startDate, LocalDate endDate, LocalDate paymentDate) throws Exception
	{
		if ( zalrotroFASKey == null )
		{
			throw new Exception("FAS identity not opened cannot generate super contributions");
		}

		if ( businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot generate super contributions");
		}

		if ( startDate == null )
		{
			throw new Exception("Error, cannot generate super contributions as start date is not set");
		}
		
		if ( endDate == null )
		{
			throw new Exception("Error, cannot generate super contributions as end date is not set");
		}
		
		if ( paymentDate == null )
		{
			throw new Exception("Error, cannot generate super contributions as payment date is not set");
		}
		
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.service.example/soap/superc");
		md.setAction("Generate");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMinTransactionDate(startDate);
		md.setPropMaxTransactionDate(endDate);
		md.setPropTransactionDate(paymentDate);
		// Without amendall no processing option is sent at all.
		if ( amendall )
		{
			md.setPropProcessingOption("amend");
		}

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
		response.parseResponse();

		Document resdoc = response.getDocumentByHref("res.xml");
		if ( resdoc == null )
		{
			throw new Exception("Error, unable to read response from server");
		}

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if ( resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK") )
		{
			if ( resultCode != null && !resultCode.isEmpty() )
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultCode + " - " + resultDescription);
				}
				else
				{
					throw new Exception("Error, generate failed with result code: " + resultCode);
				}
			}
			else
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultDescription);
				}
				else
				{
					throw new Exception("Error, generate failed with no result code");
				}
			}
		}

		Document datadoc = response.getDocumentByHref("data.xml");
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		// Unlike the get methods, generation returns null when there is no data document. The last
		// update identifier is then left unchanged.
		if ( datadoc == null )
		{
			// No error and no data document implies no transactions
			return null;
		}

		
		gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
		// Generated results are not cached, and no counterparty cache entry is removed here. Those
		// entries rely on the update identifier check to expire.
		setLastUpdateIdentifier(gx);
		
		return gx;
	}
	
	// Not supported for hosted businesses
	@Override
	public Counterparty getCounterpartyForCounterpartySuperContribution(String superContributionIdentifier, String csci) throws Exception
	{
		throw new Exception("Error, getCounterpartyForCounterpartySuperContribution not implemented for hosted businesses");
	}
	
	@Override
	public ZalrotroTrnXBRL generateTPAR(boolean amendall, LocalDate startDate, LocalDate endDate) throws Exception
	{
		if ( zalrotroFASKey == null )
		{
			throw new Exception("FAS identity not opened cannot generate TPARs");
		}

		if ( businessIdentifier == null || businessIdentifier.isEmpty() )
		{
			throw new Exception("Business identifier not set, cannot generate TPARs");
		}

		if ( startDate == null )
		{
			throw new Exception("Error, cannot generate TPAR as start date is not set");
		}
		
		if ( endDate == null )
		{
			throw new Exception("Error, cannot generate TPAR as end date is not set");
		}
		
		MessageDetails md = zalrotroFASKey.newMessageDetails();
		md.setService("http://www.service.example/soap/tpar");
		md.setAction("Generate");
		md.setPropBusinessIdentifier(businessIdentifier);
		md.setPropMinTransactionDate(startDate);
		md.setPropMaxTransactionDate(endDate);
		// Without amendall no processing option is sent at all.
		if ( amendall )
		{
			md.setPropProcessingOption("amend");
		}

		ZalrotroSBRResponse response = sendDocumentToURL("https://soap.service.example/soap",md);
		response.parseResponse();

		Document resdoc = response.getDocumentByHref("res.xml");
		if ( resdoc == null )
		{
			throw new Exception("Error, unable to read response from server");
		}

		ZalrotroResult gr = new ZalrotroResult();
		gr.loadDocumentElement(resdoc,resdoc.getDocumentElement());

		String resultCode = gr.getResultCode();
		String resultDescription = gr.getResultDescription();
		if ( resultCode == null || resultCode.isEmpty() || !resultCode.equals("OK") )
		{
			if ( resultCode != null && !resultCode.isEmpty() )
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultCode + " - " + resultDescription);
				}
				else
				{
					throw new Exception("Error, generate failed with result code: " + resultCode);
				}
			}
			else
			{
				if ( resultDescription != null && !resultDescription.isEmpty() )
				{
					throw new Exception(resultDescription);
				}
				else
				{
					throw new Exception("Error, generate failed with no result code");
				}
			}
		}

		Document datadoc = response.getDocumentByHref("data.xml");
		ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
		if ( datadoc == null )
		{
			// No error and no data document implies no transactions
			return null;
		}

		
		gx.loadDocumentElement(datadoc,datadoc.getDocumentElement());
		setLastUpdateIdentifier(gx);
		
		return gx;
	}
}
