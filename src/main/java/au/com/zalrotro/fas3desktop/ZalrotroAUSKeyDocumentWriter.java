/*
 * Runs the given transformer over a DOM document and streams the result as UTF-8 into a piped
 * output stream, which a reader on the connected input stream consumes.
 */
package au.com.zalrotro.fas3desktop;

import java.io.OutputStreamWriter;
import java.io.PipedOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

class ZalrotroAUSKeyDocumentWriter implements Runnable
{
	final Transformer transformer;
	final Document doc;
	final PipedOutputStream docoutpipe;

	ZalrotroAUSKeyDocumentWriter(final ZalrotroAUSKey zalrotroAUSKey, final Transformer transformer, final Document doc, final PipedOutputStream docoutpipe)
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
			docoutpipe.close();
		}
		catch (Exception e)
		{
			// run cannot throw checked exceptions, so failures are only printed and not passed to
			// the caller.
			e.printStackTrace();
		}
	}
}
