package au.com.zalrotro.fas3desktop;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream of XML documents written one after another (an event message, then delimiter
 * and content documents in turn) as one document at a time. read() ends (-1) where the current
 * document's root element closes; close() ends the current document only; nextBoundary() moves
 * to the next document, and isClosed() stays true once no document is left.
 */
public class ZalrotroMultiInputStreamEventDelimited extends InputStream {
	protected final byte[] data;
	protected final String name;
	protected int pos;
	protected int docEnd;
	protected boolean closed;

	/**
	 * @param in the stream of documents, read to its end (or to limit bytes when limit &gt; 0).
	 * @param limit the most bytes read, -1 for no limit.
	 * @param name a name for this stream.
	 */
	public ZalrotroMultiInputStreamEventDelimited(InputStream in, int limit, String name) throws IOException {
		this.data = limit > 0 ? in.readNBytes(limit) : in.readAllBytes();
		this.name = name;
		this.pos = 0;
		startDocument();
	}

	protected void startDocument() {
		while (pos < data.length && Character.isWhitespace(data[pos])) {
			pos++;
		}
		if (pos >= data.length) {
			closed = true;
			docEnd = pos;
			return;
		}
		closed = false;
		docEnd = findDocumentEnd(pos);
	}

	/**
	 * The offset just past the root element's end tag of the document starting at from.
	 */
	protected int findDocumentEnd(int from) {
		int depth = 0;
		int i = from;
		while (i < data.length) {
			if (data[i] != '<') {
				i++;
				continue;
			}
			if (startsWith(i, "<?")) {
				i = skipTo(i, "?>");
			} else if (startsWith(i, "<!--")) {
				i = skipTo(i, "-->");
			} else if (startsWith(i, "<![CDATA[")) {
				i = skipTo(i, "]]>");
			} else if (startsWith(i, "<!")) {
				i = skipTo(i, ">");
			} else if (startsWith(i, "</")) {
				i = skipTo(i, ">");
				depth--;
				if (depth <= 0) {
					return i;
				}
			} else {
				// start tag: find its end outside quoted attribute values
				int j = i + 1;
				byte quote = 0;
				while (j < data.length) {
					byte b = data[j];
					if (quote != 0) {
						if (b == quote) {
							quote = 0;
						}
					} else if (b == '"' || b == '\'') {
						quote = b;
					} else if (b == '>') {
						break;
					}
					j++;
				}
				boolean empty = j > 0 && data[j - 1] == '/';
				i = Math.min(j + 1, data.length);
				if (!empty) {
					depth++;
				} else if (depth == 0) {
					return i;
				}
			}
		}
		return data.length;
	}

	protected boolean startsWith(int i, String s) {
		if (i + s.length() > data.length) {
			return false;
		}
		for (int k = 0; k < s.length(); k++) {
			if (data[i + k] != s.charAt(k)) {
				return false;
			}
		}
		return true;
	}

	protected int skipTo(int i, String end) {
		for (int j = i; j <= data.length - end.length(); j++) {
			if (startsWith(j, end)) {
				return j + end.length();
			}
		}
		return data.length;
	}

	@Override
	public int read() throws IOException {
		if (closed || pos >= docEnd) {
			return -1;
		}
		return data[pos++] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (closed || pos >= docEnd) {
			return -1;
		}
		int n = Math.min(len, docEnd - pos);
		System.arraycopy(data, pos, b, off, n);
		pos += n;
		return n;
	}

	/**
	 * The bytes not yet read, up to the end of the last document.
	 */
	@Override
	public int available() {
		return data.length - pos;
	}

	/**
	 * Moves past the current document to the start of the next one.
	 */
	public void nextBoundary() {
		pos = docEnd;
		startDocument();
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public void close() {
		closed = true;
	}

	public String getName() {
		return name;
	}
}
