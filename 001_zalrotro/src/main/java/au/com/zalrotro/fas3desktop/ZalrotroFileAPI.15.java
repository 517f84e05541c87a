package au.com.zalrotro.fas3desktop;
import au.com.zalrotro.trn.Business;
import au.com.zalrotro.trn.EventItems;
import au.com.zalrotro.trn.ZalrotroElement;
import au.com.zalrotro.trn.ZalrotroTrnXBRL;
import au.com.zalrotro.trn.TaxReturn;
import java.util.ArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tax returns live in one encrypted "taxReturn.xml"; save and delete reload the whole list, change
 * it and write all of it back.
 */
public class ZalrotroFileAPI extends ZalrotroAbstractAPI {
  /**
   * The write lock serializes the load, modify and write cycle in save and delete, so two
   * concurrent writers cannot overwrite each other's changes.
   */
  private ReadWriteLock taxReturnLock = new ReentrantReadWriteLock();

  @Override
  public Document getTaxReturnDocument(String taxReturnNumber) throws Exception {
    // Each missing piece yields null, not an exception.
    if (taxReturnNumber == null || taxReturnNumber.isEmpty())
      return null;

    ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
    if (gx == null)
      return null;

    Business b = gx.getBusiness();
    if (b == null)
      return null;
    TaxReturn t = b.getTaxReturnByNumber(taxReturnNumber);
    if (t == null)
      return null;

    Document document = this.docBuilder.newDocument();

    Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
    // declare the namespace prefix on the root element
    xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx",
        "http://www.zalrotro.com.au/");
    // attach root element to document.
    document.appendChild(xbrlEl);

    Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
    xbrlEl.appendChild(businessEl);
    t.appendToElement(document, businessEl);

    return document;

  }

  @Override
  public ZalrotroTrnXBRL getTaxReturn(String taxReturnNumber) throws Exception {

    if (taxReturnNumber == null || taxReturnNumber.isEmpty())
      return null;

    // The caller gets a new object built from the XML, not the stored instance.
    Document doc = this.getTaxReturnDocument(taxReturnNumber);
    if (doc == null)
      return null;

    ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
    gx.loadDocumentElement(doc, doc.getDocumentElement());

    return gx;

  }

  @Override
  public ZalrotroTrnXBRL saveTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {

    try {
      taxReturnLock.writeLock().lock();
      if (zalrotroTrnXBRL == null)
        throw new Exception("Error, nothing to save");

      ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
      if (gx == null)
        throw new Exception("Error, cannot load tax return list, cannot save");
      Business gxb = gx.getBusiness();
      if (gxb == null)
        throw new Exception("Error, cannot load tax return list, cannot save");

      Business b = zalrotroTrnXBRL.getBusiness();
      if (b == null)
        throw new Exception("Error, cannot save tax return no tax return found");

      ArrayList<TaxReturn> acts = b.getTaxReturnArrayList();
      for (TaxReturn t : acts) {
        // Returns that already have a number keep it.
        String ai = t.getTaxReturnNumber();
        if (ai != null && !ai.isEmpty())
          continue;
        int max = gxb.getMaxTaxReturnNumber();
        t.setTaxReturnNumber("" + (max + 1));
      }

      ArrayList<TaxReturn> resulttrns = new ArrayList<>();

      for (TaxReturn t : acts) {
        String ai = t.getTaxReturnNumber();

        // A number not found in the stored list gets a blank entry appended; if it has no number
        // it takes one above the current maximum, e.g. max 7 gives "8".
        TaxReturn gxt = gxb.getTaxReturnByNumber(ai);
        if (gxt == null)
          gxt = gxb.addBlankTaxReturn();

        String trNumber = gxt.getTaxReturnNumber();
        if (trNumber == null || trNumber.isEmpty()) {
          int max = gxb.getMaxTaxReturnNumber();
          max++;
          gxt.setTaxReturnNumber("" + max);

        }

        // The incoming return goes through a fresh document so the stored entry is fully
        // overwritten with its contents.
        Document acdoc = docBuilder.newDocument();
        t.appendToElement(acdoc);

        gxt.loadDocumentElementOverwriteFull(acdoc, acdoc.getDocumentElement());

        resulttrns.add(gxt);
      }

      // The file is written only after every incoming return has merged, so an exception earlier
      // leaves it unchanged.
      Document savedoc = gx.buildDocument();
      saveAndEncryptDoc("taxReturn.xml", savedoc);

      // The result holds only the returns just saved, in the same gx:zalrotro/gx:business shape, so
      // callers see their stored numbers.
      Document resultdocument = docBuilder.newDocument();

      Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");


      // declare the namespace prefix on the root element
      xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx",
          "http://www.zalrotro.com.au/");
      // attach root element to document.
      resultdocument.appendChild(xbrlEl);

      Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/",
          "gx:business");
      xbrlEl.appendChild(businessEl);

      for (TaxReturn t : resulttrns) {
        t.appendToElement(resultdocument, businessEl);
      }

      ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
      result.loadDocumentElement(resultdocument, resultdocument.getDocumentElement());
      return result;

    } finally {
      taxReturnLock.writeLock().unlock();
    }

  }

  @Override
  public void deleteTaxReturn(String taxReturnNumber) throws Exception {

    try {
      taxReturnLock.writeLock().lock();

      // A null or empty number does nothing; the finally block still releases the lock.
      if (taxReturnNumber == null || taxReturnNumber.isEmpty())
        return;


      ArrayList<TaxReturn> acts = new ArrayList<TaxReturn>();

      ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
      if (gx == null)
        throw new Exception("Error, cannot delete tax return, unable to load the tax return list");

      Business gxb = gx.getBusiness();
      if (gxb == null)
        throw new Exception("Error, cannot load tax return list, cannot delete");

      gxb.deleteTaxReturn(taxReturnNumber);

      Document cdoc = gx.buildDocument();
      saveAndEncryptDoc("taxReturn.xml", cdoc);

    } finally {
      taxReturnLock.writeLock().unlock();

    }
  }

  /**
   * Subclasses must override processMessage and addBusinessEventItem, which throw by default;
   * getEventItems returns null.
   */
  protected class MessageProcessor {
    ZalrotroElement zalrotroElement;

    public MessageProcessor(ZalrotroElement zalrotroElement) {
      this.zalrotroElement = zalrotroElement;
    }

    public void processMessage(Document doc, Element root) throws Exception {
      throw new Exception("Process message override this method");
    }

    public void addBusinessEventItem(String severityCode, String errorCode,
        String shortDescription, String detailedDescription) throws Exception {
      throw new Exception("Add business event item override this method");
    }

    public EventItems getEventItems() throws Exception {
      return null;
    }
  }

}
