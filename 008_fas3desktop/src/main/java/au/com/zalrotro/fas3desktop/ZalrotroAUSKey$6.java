package au.com.zalrotro.fas3desktop;

import java.io.OutputStreamWriter;
import java.io.PipedOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Serialises the document as UTF-8 XML into a pipe. Run it on a thread other than the reader's,
 * since pipe writes block until read.
 */
class ZalrotroAUSKey$6 implements Runnable
{
	final Transformer transformer;
	final Document doc;
	final PipedOutputStream docoutpipe;

	ZalrotroAUSKey$6(final ZalrotroAUSKey paramZalrotroAUSKey, final Transformer paramTransformer, final Document paramDoc, final PipedOutputStream paramPipedOutputStream)
	{
		transformer = paramTransformer;
		doc = paramDoc;
		docoutpipe = paramPipedOutputStream;
	}

	public void run()
	{
		try
		{
			transformer.transform(new DOMSource(doc), new StreamResult(new OutputStreamWriter(docoutpipe, "UTF-8")));
			docoutpipe.flush();
			// Closing signals end of stream to the reading side.
			docoutpipe.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
