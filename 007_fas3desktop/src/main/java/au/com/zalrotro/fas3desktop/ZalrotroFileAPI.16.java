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

public class ZalrotroFileAPI extends ZalrotroAbstractAPI {
    /**
     * Base type for message handlers. processMessage and addBusinessEventItem throw unless a
     * subclass overrides them, and getEventItems returns null by default.
     */
    protected class MessageProcessor {
        ZalrotroElement zalrotroElement;

        public MessageProcessor(ZalrotroElement zalrotroElement) {
            this.zalrotroElement = zalrotroElement;
        }

        public void processMessage(Document doc, Element root) throws Exception {
            throw new Exception("Process message override this method");
        }

        public void addBusinessEventItem(String severityCode, String errorCode, String shortDescription, String detailedDescription) throws Exception {
            throw new Exception("Add business event item override this method");
        }

        public EventItems getEventItems() throws Exception {
            return null;
        }
    }

    private ReadWriteLock taxReturnLock = new ReentrantReadWriteLock();

    @Override
    public Document getTaxReturnDocument(String taxReturnNumber) throws Exception {
        // A null or empty number returns null, as do a missing store, a missing business or an
        // unknown number, so callers cannot tell these cases apart.
        if ((taxReturnNumber!=null) && (!taxReturnNumber.isEmpty())) {
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
            if (gx==null) return null;
            au.com.zalrotro.trn.Business b = gx.getBusiness();
            if (b==null) return null;
            TaxReturn t = b.getTaxReturnByNumber(taxReturnNumber);
            if (t==null) return null;
            // Wraps the single return in the same gx:zalrotro > gx:business envelope that
            // saveTaxReturn builds, so ZalrotroTrnXBRL can load either one.
            Document document = docBuilder.newDocument();
            org.w3c.dom.Element xbrlEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            // Declaring xmlns:gx in the xmlns namespace makes the gx prefix appear in the
            // serialized XML.
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            document.appendChild(xbrlEl);
            org.w3c.dom.Element businessEl = document.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            t.appendToElement(document,businessEl);
            return document;
        }
        return null;
    }

    @Override
    public ZalrotroTrnXBRL getTaxReturn(String taxReturnNumber) throws Exception {
        if ((taxReturnNumber!=null) && (!taxReturnNumber.isEmpty())) {
            Document d = getTaxReturnDocument(taxReturnNumber);
            if (d==null) return null;
            ZalrotroTrnXBRL gx = new ZalrotroTrnXBRL();
            // Loading from a fresh document gives the caller its own object, separate from the
            // stored list.
            gx.loadDocumentElement(d,d.getDocumentElement());
            return gx;
        }
        return null;
    }

    @Override
    public ZalrotroTrnXBRL saveTaxReturn(ZalrotroTrnXBRL zalrotroTrnXBRL) throws Exception {
        try {
            // The write lock covers the whole load, merge and save, so concurrent saves or deletes
            // cannot overwrite each other's changes to taxReturn.xml.
            taxReturnLock.writeLock().lock();
            if (zalrotroTrnXBRL == null) throw new Exception("Error, nothing to save");
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
            if (gx==null) throw new Exception("Error, cannot load tax return list, cannot save");
            // We have a Zalrotro xml with a tax return xml element. Load a Zalrotro Business with tax return elements.

            au.com.zalrotro.trn.Business gxb = gx.getBusiness();
            if (gxb==null) throw new Exception("Error, cannot load tax return list, cannot save");

            // Get the list of tax returns to update
            au.com.zalrotro.trn.Business b = zalrotroTrnXBRL.getBusiness();
            if (b==null) throw new Exception("Error, cannot save tax return no tax return found");
            ArrayList<TaxReturn> acts = b.getTaxReturnArrayList();
            // Make sure each of them has a number
            for(TaxReturn t: acts) {
                String ai = t.getTaxReturnNumber();
                if (ai==null || ai.isEmpty()) {
                    // New numbers come from the stored list's highest number. For example, a
                    // stored maximum of 7 gives "8".
                    int max = gxb.getMaxTaxReturnNumber();
                    t.setTaxReturnNumber(""+(max+1));
                }
            }

            // All of the tax returns in our message should be in our list, and if any are not,
            // then we need to add them to the list.

            ArrayList<TaxReturn> resulttrns = new ArrayList<TaxReturn>();

            for(TaxReturn t: acts) {
                String ai = t.getTaxReturnNumber();
                TaxReturn gxt = gxb.getTaxReturnByNumber(ai);
                if (gxt==null) {
                    // A number that is not in the stored list adds a blank entry, which the
                    // incoming return then fills.
                    gxt=gxb.addBlankTaxReturn();
                }
                String trNumber = gxt.getTaxReturnNumber();
                if (trNumber==null || trNumber.isEmpty()) {
                    int max = gxb.getMaxTaxReturnNumber();
                    max = max+1;
                    gxt.setTaxReturnNumber(""+max);
                }
                // Overwrite the stored tax return with the incoming one
                Document acdoc = docBuilder.newDocument();
                t.appendToElement(acdoc);
                // The incoming return is serialized into its own document, then replaces the
                // stored entry's content in full.
                gxt.loadDocumentElementOverwriteFull(acdoc,acdoc.getDocumentElement());
                // The stored entries are kept, so the result shows the state after the merge.
                resulttrns.add(gxt);
            }

            // Rebuild the xml doc
            Document savedoc = gx.buildDocument();
            // Save it out.
            saveAndEncryptDoc("taxReturn.xml",savedoc);

            // Build the result.
            Document resultdocument = docBuilder.newDocument();
            Element xbrlEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:zalrotro");
            xbrlEl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:gx", "http://www.zalrotro.com.au/");
            resultdocument.appendChild(xbrlEl);
            Element businessEl = resultdocument.createElementNS("http://www.zalrotro.com.au/", "gx:business");
            xbrlEl.appendChild(businessEl);
            for(TaxReturn t: resulttrns) {
                t.appendToElement(resultdocument,businessEl);
            }
            ZalrotroTrnXBRL result = new ZalrotroTrnXBRL();
            // The result is reloaded from a new document, so it holds no references to the stored
            // list.
            result.loadDocumentElement(resultdocument,resultdocument.getDocumentElement());
            return result;
        } finally {
            taxReturnLock.writeLock().unlock();
        }
    }

    @Override
    public void deleteTaxReturn(String taxReturnNumber) throws Exception {
        try {
            taxReturnLock.writeLock().lock();
            // Returns before loading anything. The finally block still releases the lock.
            if ((taxReturnNumber == null) || (taxReturnNumber.isEmpty())) return;
            ArrayList<String> item = new ArrayList<String>();
            ZalrotroTrnXBRL gx = loadZalrotroTrnXBRLTaxReturn();
            if (gx==null) throw new Exception("Error, cannot delete tax return, unable to load the tax return list");
            au.com.zalrotro.trn.Business gxb = gx.getBusiness();
            if (gxb==null) throw new Exception("Error, cannot load tax return list, cannot delete");
            gxb.deleteTaxReturn(taxReturnNumber);
            Document cdoc = gx.buildDocument();

            saveAndEncryptDoc("taxReturn.xml", cdoc);
        } finally {
            taxReturnLock.writeLock().unlock();
        }
    }
}
