package au.com.zalrotro.fas3desktop.hosted;
import au.com.zalrotro.fas3desktop.ZalrotroAbstractAPI;
import au.com.zalrotro.fas3desktop.ZalrotroSBRResponse;
import au.com.zalrotro.fas3desktop.MessageDetails;
import au.com.zalrotro.trn.Account;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.CalculationRule;
import au.com.zalrotro.trn.ZalrotroResult;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.LastUpdateIdentifier;
import au.com.zalrotro.trn.Transaction;
import java.time.LocalDateTime;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Client for the hosted accounting service. It keeps local copies of the account and counterparty
 * lists and patches them after each save or delete, but only while they are still in step with the
 * server's update identifiers.
 */
public class ZalrotroHostedAPI extends ZalrotroAbstractAPI
{
  protected String businessIdentifier;
  protected int goodForSeconds = 60;
  /**
   * Stays -1 until a list is loaded. It moves forward only when the cached list has been patched
   * to match the server, so it records the version that zalrotroTrnXBRLAccountCloud reflects.
   */
  protected int accountUpdateIdentifier = -1;
  protected int counterpartyUpdateIdentifier = -1;
  protected LastUpdateIdentifier lastUpdateIdentifier = null;
  protected LocalDateTime lastUpdateIdentifierTime = null;
  protected ZalrotroTrnXBRL zalrotroTrnXBRLAccountCloud = null;
  protected ZalrotroTrnXBRL zalrotroTrnXBRLCounterpartyCloud = null;

  @Override
  protected ZalrotroTrnXBRL loadZalrotroTrnXBRLAccount() throws Exception
  {
    // Both the opened identity and a non-empty business identifier are needed before any request
    // is built.
    if (zalrotroFASKey == null) throw new Exception("FAS identity not opened cannot get accounts");
    if (businessIdentifier == null || businessIdentifier.isEmpty())
      throw new Exception("Business identifier not set, cannot get accounts");

    // check if already downloaded
    if (zalrotroTrnXBRLAccountCloud != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
    {
      LocalDateTime now = LocalDateTime.now();
      // The cached list is reused only within goodForSeconds of lastUpdateIdentifierTime. For
      // example, a time of 10:00:00 with 60 seconds allows reuse until just before 10:01:00. After
      // that the list is always downloaded again.
      if ( now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)) )
      {
        int lastAccountUpdateIdentifier = lastUpdateIdentifier.getAccountUpdateIdentifier();
        // The identifier must be positive and must equal the one the cache was built at. Because
        // accountUpdateIdentifier starts at -1, the first call can never hit the cache.
        if (lastAccountUpdateIdentifier > 0 && lastAccountUpdateIdentifier == accountUpdateIdentifier)
          return zalrotroTrnXBRLAccountCloud;
      }
    }

    MessageDetails md = zalrotroFASKey.newMessageDetails();
    md.setService("http://www.freeaccountingsoftware.com.au/soap/account");
    md.setAction("Get");
    md.setPropBusinessIdentifier(businessIdentifier);

    ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-accounts.example/soap",md);
    if (response == null) throw new Exception("Error, unable to get account list, request failed");

    response.parseResponse();

    Document resdoc = response.getDocumentByHref("res.xml");
    if (resdoc == null)
      throw new Exception("Error, unable to read response from server");

    ZalrotroResult gr = new ZalrotroResult();
    gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
    String resultCode = gr.getResultCode();
    String resultDescription = gr.getResultDescription();
    // Only the exact code "OK" counts as success. Any other code or description is thrown as an
    // exception.
    if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK"))
    {
      // result
      Document datadoc = response.getDocumentByHref("data.xml");
      if (datadoc == null)
        throw new Exception("Error, unable to get account list, cannot read response from server");

      // accounts
      zalrotroTrnXBRLAccountCloud = new ZalrotroTrnXBRL();
      zalrotroTrnXBRLAccountCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());
      // Records the identifiers from the new download before the cache's own account identifier is
      // stored, so the next load can compare the two.
      setLastUpdateIdentifier(zalrotroTrnXBRLAccountCloud);
      accountUpdateIdentifier = zalrotroTrnXBRLAccountCloud.getAccountUpdateIdentifier();

      return zalrotroTrnXBRLAccountCloud;
    }
    else if (resultCode != null && !resultCode.isEmpty())
    {
      if (resultDescription != null && !resultDescription.isEmpty())
        throw new Exception(resultCode+" - "+resultDescription);
      else
        throw new Exception("Error, save failed with result code: "+resultCode);
    }
    else if (resultDescription != null && !resultDescription.isEmpty())
      throw new Exception(resultDescription);
    else
      throw new Exception("Error, save failed with no result code");
  }

  @Override
  public ZalrotroTrnXBRL saveAccount(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
  {
    if (zalrotroTrnXBRL == null)
      throw new Exception("Error, nothing to save");

    Document savedoc = zalrotroTrnXBRL.buildDocument();
    ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("account.xml", savedoc);
    // A null result returns at once and leaves the cache and identifiers unchanged.
    if (result == null) return null;

    // update the cached account list
    Business b = result.getBusiness();
    // The save has already gone to the server at this point. This exception skips both the cache
    // patch and the identifier update.
    if (b == null)
      throw new Exception("Error, unable to save account - business");

    // The cache is patched only when the server's previous identifier equals the cache's
    // identifier, meaning no other change landed in between. Otherwise the cache and
    // accountUpdateIdentifier are left as they are, so the identifier check on the next load fails
    // and the list is fetched again.
    if (zalrotroTrnXBRLAccountCloud != null && accountUpdateIdentifier == result.getAccountPreviousUpdateIdentifier())
    {
      // the cache is only updated when it matches the previous update identifier
      for (int i=0; i < b.getTransactionCount(); i++)
      {
        Transaction saveTransaction = b.getTransaction(i);
        if (saveTransaction != null)
        {
          Account saveAccount = saveTransaction.getAccount();
          if (saveAccount != null)
          {
            String accountIdentifier = saveAccount.getAccountIdentifier();
            // Transactions without an account identifier cannot be matched in the cache, so they
            // are skipped.
            if (accountIdentifier != null && !accountIdentifier.isEmpty())
            {
              Transaction cacheTransaction = zalrotroTrnXBRLAccountCloud.getAccountTransaction(accountIdentifier);
              boolean loaded = false;
              if (cacheTransaction != null)
              {
                Account cacheAccount = cacheTransaction.getAccount();
                if (cacheAccount != null)
                {
                  // The saved account is written into a fresh DOM document and read back into the
                  // cached account, so the cache gets its own copy of the saved data.
                  Document doc = docBuilder.newDocument();
                  saveAccount.appendToElement(doc);
                  cacheAccount.loadDocumentElement(doc, doc.getDocumentElement());
                  loaded = true;
                }
              }
              // Runs when the account is not cached or its transaction has no account. In that
              // case the whole saved transaction is added as a new cache entry.
              if (!loaded)
              {
                // not cached yet: add as a new transaction
                cacheTransaction = zalrotroTrnXBRLAccountCloud.addBlankTransaction();
                Document doc = docBuilder.newDocument();
                saveTransaction.appendToElement(doc);
                cacheTransaction.loadDocumentElement(doc, doc.getDocumentElement());
              }
            }
          }
        }
      }
      // This runs only after every saved transaction has been applied. If it ran earlier, the
      // cache would claim a version it does not yet hold.
      accountUpdateIdentifier = result.getAccountUpdateIdentifier(); // move ahead with the update identifier
    }

    // Called whether or not the cache was patched, so the last known identifiers always follow the
    // latest server response.
    setLastUpdateIdentifier(result);

    return result;
  }

  @Override
  public void deleteSelectedAccounts(Set<String> selectedAccountIdentifiers) throws Exception
  {
    // An empty or null selection returns before the credential checks, so no request is sent.
    if (selectedAccountIdentifiers == null || selectedAccountIdentifiers.size() == 0) return;

    if (zalrotroFASKey == null) throw new Exception("FAS identity not opened cannot delete accounts");
    if (businessIdentifier == null || businessIdentifier.isEmpty())
      throw new Exception("Business identifier not set, cannot delete accounts");

    // identifiers as csv
    StringBuilder csvlist = new StringBuilder();
    // The prefix is empty only for the first item, so the set {"A1","B2"} becomes "A1,B2" with no
    // leading or trailing comma.
    String prefix = "";
    for (String pi : selectedAccountIdentifiers)
    {
      csvlist.append(prefix);
      csvlist.append(pi);
      prefix = ",";
    }

    MessageDetails md = zalrotroFASKey.newMessageDetails();
    md.setService("http://www.freeaccountingsoftware.com.au/soap/account");
    md.setAction("Delete");
    md.setPropBusinessIdentifier(businessIdentifier);
    md.setPropAccountIdentifier(csvlist.toString());

    ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-accounts.example/soap",md);
    if (response == null) throw new Exception("Error, unable to get account list, request failed");

    response.parseResponse();

    Document resdoc = response.getDocumentByHref("res.xml");
    if (resdoc == null)
      throw new Exception("Error, unable to read response from server");

    ZalrotroResult gr = new ZalrotroResult();
    gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
    String resultCode = gr.getResultCode();
    String resultDescription = gr.getResultDescription();
    if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK"))
    {
      // result
      Document datadoc = response.getDocumentByHref("data.xml");
      if (datadoc == null)
        throw new Exception("Error, cannot read response from server");

      ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
      result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
      // Deletes from the cache only when no other change came between. The server has already
      // deleted the accounts, so failing this check only leaves the cache stale.
      if (zalrotroTrnXBRLAccountCloud != null && accountUpdateIdentifier == result.getAccountPreviousUpdateIdentifier())
      {
        for (String pi : selectedAccountIdentifiers)
          zalrotroTrnXBRLAccountCloud.deleteAccount(pi);
        accountUpdateIdentifier = result.getAccountUpdateIdentifier(); // move ahead with the update identifier
      }
      // Runs even when the cache was not patched. The last known identifiers then differ from
      // accountUpdateIdentifier.
      setLastUpdateIdentifier(result);
    }
    else if (resultCode != null && !resultCode.isEmpty())
    {
      if (resultDescription != null && !resultDescription.isEmpty())
        throw new Exception(resultCode+" - "+resultDescription);
      else
        throw new Exception("Error, save failed with result code: "+resultCode);
    }
    else if (resultDescription != null && !resultDescription.isEmpty())
      throw new Exception(resultDescription);
    else
      throw new Exception("Error, save failed with no result code");
  }

  @Override
  public ZalrotroTrnXBRL saveCalculationRule(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
  {
    if (zalrotroTrnXBRL == null)
      throw new Exception("Error, nothing to save");

    Document savedoc = zalrotroTrnXBRL.buildDocument();
    ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("account.xml", savedoc);
    if (result == null) return null;

    // update the cached account list
    Business b = result.getBusiness();
    if (b == null)
      throw new Exception("Error, unable to save account - business");

    if (zalrotroTrnXBRLAccountCloud != null && accountUpdateIdentifier == result.getAccountPreviousUpdateIdentifier())
    {
      // the cache is only updated when it matches the previous update identifier
      for (int i=0; i < b.getTransactionCount(); i++)
      {
        Transaction saveTransaction = b.getTransaction(i);
        if (saveTransaction != null)
        {
          Account saveAccount = saveTransaction.getAccount();
          if (saveAccount != null)
          {
            String accountIdentifier = saveAccount.getAccountIdentifier();
            if (accountIdentifier != null && !accountIdentifier.isEmpty())
            {
              Transaction cacheTransaction = zalrotroTrnXBRLAccountCloud.getAccountTransaction(accountIdentifier);
              // Accounts that are not cached are skipped here; unlike saveAccount, nothing is
              // added. The identifier still moves ahead below.
              if (cacheTransaction != null)
              {
                Account cacheAccount = cacheTransaction.getAccount();
                if (cacheAccount != null)
                {
                  // replace the saved rules in the cached account
                  for (int j=0; j < saveAccount.getCalculationRuleCount(); j++)
                  {
                    CalculationRule saveCalculationRule = saveAccount.getCalculationRule(j);
                    String calculationRuleIdentifier = saveCalculationRule.getCalculationRuleIdentifier();
                    // Rules without an identifier cannot be matched in the cache, so they are
                    // skipped.
                    if (calculationRuleIdentifier != null && !calculationRuleIdentifier.isEmpty())
                    {
                      // An existing rule with the same identifier is deleted and a new one is
                      // added from the saved data. The rule is replaced whole, not merged.
                      CalculationRule cacheCalculationRule = cacheAccount.getCalculationRule(calculationRuleIdentifier);
                      if (cacheCalculationRule != null)
                        cacheAccount.deleteCalculationRule(calculationRuleIdentifier);
                      CalculationRule newCacheRule = cacheAccount.addCalculationRule();
                      Document doc = docBuilder.newDocument();
                      saveCalculationRule.appendToElement(doc);
                      newCacheRule.loadDocumentElementOverwrite(doc, doc.getDocumentElement());
                    }
                  }
                }
              }
            }
          }
        }
      }
      accountUpdateIdentifier = result.getAccountUpdateIdentifier(); // move ahead with the update identifier
    }

    setLastUpdateIdentifier(result);

    return result;
  }

  @Override
  public void deleteSelectedCalculationRules(String accountIdentifier, String selectedCalculationRuleIdentifierCsv) throws Exception
  {
    if (zalrotroFASKey == null) throw new Exception("FAS identity not opened cannot delete calculation rules");
    if (businessIdentifier == null || businessIdentifier.isEmpty())
      throw new Exception("Business identifier not set, cannot delete calculation rules");
    // Every input is checked before any request is sent.
    if (accountIdentifier == null || accountIdentifier.isEmpty())
      throw new Exception("Account identifier not set, cannot delete calculation rules");
    if (selectedCalculationRuleIdentifierCsv == null || selectedCalculationRuleIdentifierCsv.isEmpty())
      throw new Exception("Calculation rule identifiers not set, cannot delete calculation rules");

    MessageDetails md = zalrotroFASKey.newMessageDetails();
    md.setService("http://www.freeaccountingsoftware.com.au/soap/calculation_rule");
    md.setAction("Delete");
    md.setPropBusinessIdentifier(businessIdentifier);
    md.setPropAccountIdentifier(accountIdentifier);
    md.setPropCalculationRuleIdentifier(selectedCalculationRuleIdentifierCsv);

    ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-accounts.example/soap",md);
    if (response == null) throw new Exception("Error, unable to get account list, request failed");

    response.parseResponse();

    Document resdoc = response.getDocumentByHref("res.xml");
    if (resdoc == null)
      throw new Exception("Error, unable to read response from server");

    ZalrotroResult gr = new ZalrotroResult();
    gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
    String resultCode = gr.getResultCode();
    String resultDescription = gr.getResultDescription();
    if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK"))
    {
      // result
      Document datadoc = response.getDocumentByHref("data.xml");
      if (datadoc == null)
        throw new Exception("Error, cannot read response from server");

      ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
      result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
      if (zalrotroTrnXBRLAccountCloud != null && accountUpdateIdentifier == result.getAccountPreviousUpdateIdentifier())
      {
        // The cached identifier moves ahead only if the account is found in the cache. Otherwise
        // the cache is treated as behind and is reloaded later.
        Transaction t = zalrotroTrnXBRLAccountCloud.getAccountTransaction(accountIdentifier);
        if (t != null)
        {
          Account a = t.getAccount();
          if (a != null)
          {
            // Splits on a bare comma, the same separator the CSV is sent with, for example "R1,R2"
            // gives R1 and R2. Identifiers that contain a comma would split wrongly.
            String cris[] = selectedCalculationRuleIdentifierCsv.split(",");
            for (String cri : cris)
              a.deleteCalculationRule(cri);
            accountUpdateIdentifier = result.getAccountUpdateIdentifier();
          }
        }
      }
      // Runs even when the cache was left stale, so the identifier mismatch can be detected later.
      setLastUpdateIdentifier(result);
    }
    else if (resultCode != null && !resultCode.isEmpty())
    {
      if (resultDescription != null && !resultDescription.isEmpty())
        throw new Exception(resultCode+" - "+resultDescription);
      else
        throw new Exception("Error, save failed with result code: "+resultCode);
    }
    else if (resultDescription != null && !resultDescription.isEmpty())
      throw new Exception(resultDescription);
    else
      throw new Exception("Error, save failed with no result code");
  }

  @Override
  protected ZalrotroTrnXBRL loadZalrotroTrnXBRLCounterparty() throws Exception
  {
    if (zalrotroFASKey == null) throw new Exception("FAS identity not opened cannot get counterparties");
    if (businessIdentifier == null || businessIdentifier.isEmpty())
      throw new Exception("Business identifier not set, cannot get counterparties");

    // check if already downloaded
    if (zalrotroTrnXBRLCounterpartyCloud != null && lastUpdateIdentifier != null && lastUpdateIdentifierTime != null)
    {
      LocalDateTime now = LocalDateTime.now();
      if ( now.isBefore(lastUpdateIdentifierTime.plusSeconds(goodForSeconds)) )
      {
        int lastCounterpartyUpdateIdentifier = lastUpdateIdentifier.getCounterpartyUpdateIdentifier();
        // Same rule as for accounts: the cache is reused only within the time window and only
        // while the last known counterparty identifier is positive and equal to
        // counterpartyUpdateIdentifier.
        if (lastCounterpartyUpdateIdentifier > 0 && lastCounterpartyUpdateIdentifier == counterpartyUpdateIdentifier)
          return zalrotroTrnXBRLCounterpartyCloud;
      }
    }

    MessageDetails md = zalrotroFASKey.newMessageDetails();
    md.setService("http://www.freeaccountingsoftware.com.au/soap/counterparty");
    md.setAction("Get");
    md.setPropBusinessIdentifier(businessIdentifier);

    ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-accounts.example/soap",md);
    if (response == null) throw new Exception("Error, unable to get counterparty list, request failed");

    response.parseResponse();

    Document resdoc = response.getDocumentByHref("res.xml");
    if (resdoc == null)
      throw new Exception("Error, unable to read response from server");

    ZalrotroResult gr = new ZalrotroResult();
    gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
    String resultCode = gr.getResultCode();
    String resultDescription = gr.getResultDescription();
    if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK"))
    {
      // result
      Document datadoc = response.getDocumentByHref("data.xml");

      // counterparties
      zalrotroTrnXBRLCounterpartyCloud = new ZalrotroTrnXBRL();
      // Unlike the account list, a missing data document here is not an error. It gives an empty
      // counterparty list.
      if (datadoc == null) // no data: start with an empty counterparty list
        zalrotroTrnXBRLCounterpartyCloud.initCounterpartyList();
      else
        zalrotroTrnXBRLCounterpartyCloud.loadDocumentElement(datadoc, datadoc.getDocumentElement());
      setLastUpdateIdentifier(zalrotroTrnXBRLCounterpartyCloud);
      counterpartyUpdateIdentifier = zalrotroTrnXBRLCounterpartyCloud.getCounterpartyUpdateIdentifier();

      return zalrotroTrnXBRLCounterpartyCloud;
    }
    else if (resultCode != null && !resultCode.isEmpty())
    {
      if (resultDescription != null && !resultDescription.isEmpty())
        throw new Exception(resultCode+" - "+resultDescription);
      else
        throw new Exception("Error, save failed with result code: "+resultCode);
    }
    else if (resultDescription != null && !resultDescription.isEmpty())
      throw new Exception(resultDescription);
    else
      throw new Exception("Error, save failed with no result code");
  }

  @Override
  public ZalrotroTrnXBRL saveCounterparty(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception
  {
    if (zalrotroTrnXBRL == null)
      throw new Exception("Error, nothing to save");

    Document savedoc = zalrotroTrnXBRL.buildDocument();
    ZalrotroTrnXBRL result = saveFileEncryptGetXBRL("counterparty.xml", savedoc);
    if (result == null) return null;

    // update the cached counterparty list
    Business b = result.getBusiness();
    if (b == null)
      throw new Exception("Error, unable to save counterparty - business");

    // Saved counterparties are applied to the cache only when it was built at the server's
    // previous identifier. Otherwise the cache and its identifier are left for a later reload.
    if (zalrotroTrnXBRLCounterpartyCloud != null  && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier())
    {
      // the cache is only updated when it matches the previous update identifier
      for (int i=0; i < b.getTransactionCount(); i++)
      {
        Transaction saveTransaction = b.getTransaction(i);
        if (saveTransaction != null)
        {
          String counterpartyIdentifier = saveTransaction.getCounterpartyIdentifier();
          // Transactions without a counterparty identifier are skipped because they cannot be
          // matched in the cache.
          if (counterpartyIdentifier != null && !counterpartyIdentifier.isEmpty())
          {
            // The document is built once, before the lookup, so the same serialised transaction
            // fills either the existing cache entry or a new one.
            Document doc = docBuilder.newDocument();
            saveTransaction.appendToElement(doc);

            Transaction cacheTransaction = zalrotroTrnXBRLCounterpartyCloud.getCounterpartyTransaction(counterpartyIdentifier);
            if (cacheTransaction != null)
            {
              // just overwrite
              cacheTransaction.loadDocumentElement(doc, doc.getDocumentElement());
            }
            else
            {
              Transaction newCacheTransaction = zalrotroTrnXBRLCounterpartyCloud.addBlankTransaction();
              newCacheTransaction.loadDocumentElement(doc, doc.getDocumentElement());
            }

          }
        }
      }
      counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier(); // move ahead with the update identifier
    }

    setLastUpdateIdentifier(result);

    return result;
  }

  @Override
  public void deleteSelectedCounterparties(Set<String> selectedCounterpartyIdentifiers) throws Exception
  {
    // An empty or null selection returns early, before any credential check or request.
    if (selectedCounterpartyIdentifiers == null || selectedCounterpartyIdentifiers.isEmpty()) return;

    if (zalrotroFASKey == null) throw new Exception("FAS identity not opened cannot delete counterparties");
    if (businessIdentifier == null || businessIdentifier.isEmpty())
      throw new Exception("Business identifier not set, cannot delete counterparties");

    // identifiers as csv
    StringBuilder csvlist = new StringBuilder();
    String prefix = "";
    for (String pi : selectedCounterpartyIdentifiers)
    {
      csvlist.append(prefix);
      csvlist.append(pi);
      prefix = ",";
    }

    MessageDetails md = zalrotroFASKey.newMessageDetails();
    md.setService("http://www.freeaccountingsoftware.com.au/soap/counterparty");
    md.setAction("Delete");
    md.setPropBusinessIdentifier(businessIdentifier);
    md.setPropCounterpartyIdentifier(csvlist.toString());

    ZalrotroSBRResponse response = sendDocumentToURL("https://soap.hosted-accounts.example/soap",md);
    if (response == null) throw new Exception("Error, unable to get counterparty list, request failed");

    response.parseResponse();

    Document resdoc = response.getDocumentByHref("res.xml");
    if (resdoc == null)
      throw new Exception("Error, unable to read response from server");

    ZalrotroResult gr = new ZalrotroResult();
    gr.loadDocumentElement(resdoc, resdoc.getDocumentElement());
    String resultCode = gr.getResultCode();
    String resultDescription = gr.getResultDescription();
    if (resultCode != null && !resultCode.isEmpty() && resultCode.equals("OK"))
    {
      // result
      Document datadoc = response.getDocumentByHref("data.xml");
      if (datadoc == null)
        throw new Exception("Error, cannot read response from server");

      ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
      result.loadDocumentElement(datadoc, datadoc.getDocumentElement());
      // Same rule as for account deletes: the cache drops the entries only when it was built at
      // the server's previous counterparty identifier.
      if (zalrotroTrnXBRLCounterpartyCloud != null && counterpartyUpdateIdentifier == result.getCounterpartyPreviousUpdateIdentifier())
      {
        for (String pi : selectedCounterpartyIdentifiers)
          zalrotroTrnXBRLCounterpartyCloud.deleteCounterparty(pi);
        counterpartyUpdateIdentifier = result.getCounterpartyUpdateIdentifier(); // move ahead with the update identifier
      }
      setLastUpdateIdentifier(result);
    }
    else if (resultCode != null && !resultCode.isEmpty())
    {
      if (resultDescription != null && !resultDescription.isEmpty())
        throw new Exception(resultCode+" - "+resultDescription);
      else
        throw new Exception("Error, save failed with result code: "+resultCode);
    }
    else if (resultDescription != null && !resultDescription.isEmpty())
      throw new Exception(resultDescription);
    else
      throw new Exception("Error, save failed with no result code");
  }

}
