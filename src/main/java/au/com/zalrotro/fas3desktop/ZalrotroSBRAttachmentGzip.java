/*
 * Wraps an attachment so getBytes returns the parent's bytes gzip-compressed, computing them once
 * on the first call and returning the same cached array afterwards.
 */
package au.com.zalrotro.fas3desktop;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Document;

/**
 * An attachment whose document is sent gzip-compressed. The digest is of the compressed bytes.
 */
public class ZalrotroSBRAttachmentGzip extends ZalrotroSBRAttachment {
	protected byte[] gzipBytes;

	public ZalrotroSBRAttachmentGzip(Document doc, String contentId) {
		super(doc, contentId, null);
		this.mimeType = "application/gzip";
		this.compressionType = "application/gzip";
	}

	@Override
	public byte[] getBytes() throws Exception {
		if (gzipBytes == null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzos = new GZIPOutputStream(baos);
			gzos.write(super.getBytes());
			// Closing the gzip stream writes its trailer, so it must happen before toByteArray or
			// the data is truncated.
			gzos.close();
			gzipBytes = baos.toByteArray();
		}
		return gzipBytes;
	}
}
