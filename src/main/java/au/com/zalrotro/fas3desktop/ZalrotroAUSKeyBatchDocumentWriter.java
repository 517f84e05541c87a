/*
 * Writes a DOM document as UTF-8 XML through the given transformer into a piped output stream,
 * whose connected reader can consume the bytes while run is still producing them.
 */
package au.com.zalrotro.fas3desktop;

import java.io.OutputStreamWriter;
import java.io.PipedOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

class ZalrotroAUSKeyBatchDocumentWriter implements Runnable
{
	final Transformer transformer;
	final Document doc;
	final PipedOutputStream docoutpipe;

	ZalrotroAUSKeyBatchDocumentWriter(final ZalrotroAUSKey zalrotroAUSKey, final Transformer transformer, final Document doc, final PipedOutputStream docoutpipe)
	{
		this.transformer = transformer;
		this.doc = doc;
		this.docoutpipe = docoutpipe;
	}

	public void run()
	{
		try
		{
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(docoutpipe, "UTF-8")));
			docoutpipe.flush();
			// Closing lets the reader of the connected pipe see end of stream.
			docoutpipe.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
