package au.com.zalrotro.widget;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * Writes report and form PDFs with PDFBox, in rows of columns.
 *
 * Plain rows: set the columns (setColumns, setColumnLeftPosAndWidthMM, setColumnFont), put a text
 * into each column with prepareString, then drawStrings writes the row and moves below it. A row
 * that does not fit on the page goes onto a new page of the same orientation, after the new-page
 * callback has had its turn (for column headings).
 *
 * Two-part ("TP") rows, used by form PDFs: the page is split into a left and a right half, whose
 * columns start at the TP heading columns (setTPHeadingColumns): heading column h, full-width
 * column h+1, then label h+2, letter h+3 and value h+4. The prepareTP... methods add lines to the
 * current half, ruleOffTP ends a line with a rule under it, and nextTP moves to the other half;
 * once both halves are filled (or on drawStrings) they are written side by side.
 */
public class ZalrotroPDFWrapper
{
	protected static final float MM = 72f / 25.4f;
	protected static final float TOP_MARGIN = 15 * MM;
	protected static final float BOTTOM_MARGIN = 15 * MM;
	protected static final float DEFAULT_FONT_SIZE = 10f;

	public PDFont muliLightFont;
	public PDFont muliRegularFont;
	public PDFont muliBoldFont;

	protected PDDocument document;
	protected PDPage currentPage = null;
	protected PDPageContentStream contentStream = null;
	protected boolean landscape = false;
	protected float yPos;

	protected int columns = 0;
	protected float[] columnLeft = new float[0];
	protected float[] columnWidth = new float[0];
	protected PDFont[] columnFont = new PDFont[0];
	protected String[] columnType = new String[0];

	protected PreparedString[] prepared = new PreparedString[0];

	protected int[] tpHeadingColumns = null;
	protected int tpSide = 0;
	protected List<List<TPLine>> tpLines = new ArrayList<List<TPLine>>();

	protected ZalrotroPDFWrapperNewPageCallback addPageCallback = null;

	/**
	 * One text waiting to be written into a column.
	 */
	protected static class PreparedString
	{
		String text;
		boolean wrap;
		float fontSize;
		String align;
		PDFont font;
		String type;
	}

	/**
	 * One line of a half of a two-part row: texts by column, and what follows the line.
	 */
	protected static class TPLine
	{
		PreparedString[] cells;
		boolean rule = false;
		float gapAfter = 0;

		TPLine(int columns)
		{
			cells = new PreparedString[columns];
		}

		boolean isEmpty()
		{
			for (PreparedString ps : cells)
			{
				if (ps != null)
					return false;
			}
			return true;
		}
	}

	public ZalrotroPDFWrapper(InputStream lightFont, InputStream regularFont, InputStream boldFont) throws Exception
	{
		if (lightFont == null || regularFont == null || boldFont == null)
			throw new Exception("Error, a PDF font was not found");
		document = new PDDocument();
		muliLightFont = PDType0Font.load(document, lightFont);
		muliRegularFont = PDType0Font.load(document, regularFont);
		muliBoldFont = PDType0Font.load(document, boldFont);
		tpLines.add(new ArrayList<TPLine>());
		tpLines.add(new ArrayList<TPLine>());
	}

	public PDDocument getDocument()
	{
		return document;
	}

	public void setAddPageCallback(ZalrotroPDFWrapperNewPageCallback callback)
	{
		this.addPageCallback = callback;
	}

	// ------ Pages ------

	public void addPDPage() throws Exception
	{
		landscape = false;
		newPage(new PDRectangle(PDRectangle.A4.getWidth(), PDRectangle.A4.getHeight()));
	}

	public void addPDPageLandscape() throws Exception
	{
		landscape = true;
		newPage(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));
	}

	protected void newPage(PDRectangle size) throws Exception
	{
		if (contentStream != null)
			contentStream.close();
		currentPage = new PDPage(size);
		document.addPage(currentPage);
		contentStream = new PDPageContentStream(document, currentPage);
		yPos = size.getHeight() - TOP_MARGIN;
	}

	/**
	 * Starts a new page like the current one because the current one is full, then lets the
	 * callback write its headings.
	 */
	protected void overflowPage() throws Exception
	{
		if (landscape)
			addPDPageLandscape();
		else
			addPDPage();
		if (addPageCallback != null)
			addPageCallback.newPDFPageAdded(this);
	}

	protected void ensurePage() throws Exception
	{
		if (currentPage == null)
			addPDPage();
	}

	/**
	 * Writes "Page n of m" at the foot of every page.
	 */
	public void addFooter() throws Exception
	{
		if (contentStream != null)
		{
			contentStream.close();
			contentStream = null;
		}
		int count = document.getNumberOfPages();
		float size = 8f;
		for (int i = 0; i < count; i++)
		{
			PDPage page = document.getPage(i);
			String text = "Page " + (i + 1) + " of " + count;
			float width = textWidth(muliLightFont, text, size);
			float pageWidth = page.getMediaBox().getWidth();
			try (PDPageContentStream cs = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true))
			{
				cs.beginText();
				cs.setFont(muliLightFont, size);
				cs.newLineAtOffset((pageWidth - width) / 2, 8 * MM);
				cs.showText(text);
				cs.endText();
			}
		}
		if (currentPage != null)
			contentStream = new PDPageContentStream(document, currentPage, PDPageContentStream.AppendMode.APPEND, true, true);
	}

	/**
	 * Draws the image (PNG, JPEG, GIF or BMP bytes) beneath the text of every page made so far, at
	 * a document layout location such as "all_top_right" (vertical part top, mid or bottom, then
	 * horizontal part left, centre or right), scaled to fit 50 by 25 mm inside a 10 mm edge. An
	 * unknown location draws nothing.
	 */
	public void drawImageOnEveryPage(byte[] image, String location) throws Exception
	{
		String[] parts = location == null ? new String[0] : location.split("_");
		if (parts.length != 3 || !parts[0].equals("all"))
			return;
		PDImageXObject xobject = PDImageXObject.createFromByteArray(document, image, location);
		float scale = Math.min(50 * MM / xobject.getWidth(), 25 * MM / xobject.getHeight());
		float width = xobject.getWidth() * scale, height = xobject.getHeight() * scale;
		for (PDPage page : document.getPages())
		{
			PDRectangle box = page.getMediaBox();
			float x = parts[2].equals("left") ? 10 * MM : parts[2].equals("right") ? box.getWidth() - 10 * MM - width : (box.getWidth() - width) / 2;
			float y = parts[1].equals("bottom") ? 10 * MM : parts[1].equals("top") ? box.getHeight() - 10 * MM - height : (box.getHeight() - height) / 2;
			try (PDPageContentStream cs = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.PREPEND, true, true))
			{
				cs.drawImage(xobject, x, y, width, height);
			}
		}
	}

	/**
	 * Writes out what is still prepared, saves the document to file and closes it.
	 */
	public void savePdfReport(File file) throws Exception
	{
		try
		{
			ensurePage();
			drawStrings(0.0);
			if (contentStream != null)
			{
				contentStream.close();
				contentStream = null;
			}
			document.save(file);
		}
		finally
		{
			document.close();
		}
	}

	// ------ Columns ------

	public void setColumns(int count)
	{
		columns = count;
		columnLeft = new float[count];
		columnWidth = new float[count];
		columnFont = new PDFont[count];
		columnType = new String[count];
		prepared = new PreparedString[count];
		for (int i = 0; i < count; i++)
			columnFont[i] = muliLightFont;
	}

	public void setColumnLeftPosAndWidthMM(int column, double leftMM, double widthMM)
	{
		columnLeft[column] = (float)(leftMM * MM);
		columnWidth[column] = (float)(widthMM * MM);
	}

	public void setColumnFont(int column, PDFont font)
	{
		columnFont[column] = font;
	}

	/**
	 * "TRLABEL" draws the column's text in a circle (the letter of a tax return label).
	 */
	public void setColumnType(int column, String type)
	{
		columnType[column] = type;
	}

	public void setTPHeadingColumns(int[] headingColumns)
	{
		tpHeadingColumns = headingColumns;
	}

	/**
	 * Sets the label, letter and value columns of the left half; those of the right half keep the
	 * same widths and move by the distance between the two heading columns.
	 */
	public void setTPColumnLeftPosAndWidthMM(double labelLeft, double labelWidth, double letterLeft, double letterWidth, double valueLeft, double valueWidth)
	{
		int[] hc = getTPHeadingColumns();
		double offsetMM = 0;
		for (int side = 0; side < hc.length; side++)
		{
			if (side > 0)
				offsetMM = (columnLeft[hc[side]] - columnLeft[hc[0]]) / MM;
			setColumnLeftPosAndWidthMM(hc[side] + 2, labelLeft + offsetMM, labelWidth);
			setColumnLeftPosAndWidthMM(hc[side] + 3, letterLeft + offsetMM, letterWidth);
			setColumnLeftPosAndWidthMM(hc[side] + 4, valueLeft + offsetMM, valueWidth);
		}
	}

	protected int[] getTPHeadingColumns()
	{
		if (tpHeadingColumns == null)
			return new int[] {0};
		return tpHeadingColumns;
	}

	// ------ Plain rows ------

	protected PreparedString makePrepared(int column, String text, boolean wrap, Double fontSize, String align)
	{
		PreparedString ps = new PreparedString();
		ps.text = text == null ? "" : text;
		ps.wrap = wrap;
		ps.fontSize = fontSize == null ? DEFAULT_FONT_SIZE : fontSize.floatValue();
		ps.align = align;
		ps.font = columnFont[column] == null ? muliLightFont : columnFont[column];
		ps.type = columnType[column];
		return ps;
	}

	public void prepareString(int column, String text, boolean wrap)
	{
		prepared[column] = makePrepared(column, text, wrap, null, null);
	}

	public void prepareString(int column, String text, boolean wrap, Double fontSize)
	{
		prepared[column] = makePrepared(column, text, wrap, fontSize, null);
	}

	public void prepareString(int column, String text, boolean wrap, String align)
	{
		prepared[column] = makePrepared(column, text, wrap, null, align);
	}

	public void drawStrings() throws Exception
	{
		drawStrings(2.0);
	}

	/**
	 * Writes any pending two-part rows, then the prepared row, and leaves gap points below it.
	 */
	public void drawStrings(Double gap) throws Exception
	{
		ensurePage();
		flushTP(false);
		PreparedString[] row = prepared;
		prepared = new PreparedString[columns];
		boolean any = false;
		for (PreparedString ps : row)
		{
			if (ps != null)
				any = true;
		}
		if (any)
		{
			drawRow(row);
		}
		yPos -= gap == null ? 0f : gap.floatValue();
	}

	/**
	 * Writes whatever is prepared and leaves gap points of space.
	 */
	public void ruleOff(Double gap) throws Exception
	{
		drawStrings(gap);
	}

	/**
	 * A rule across the width of the column at the current height.
	 */
	public void drawHorizontalRule(int column) throws Exception
	{
		ensurePage();
		drawRule(columnLeft[column], columnWidth[column]);
		yPos -= 2f;
	}

	protected void drawRule(float left, float width) throws Exception
	{
		contentStream.setLineWidth(0.3f);
		contentStream.moveTo(left, yPos);
		contentStream.lineTo(left + width, yPos);
		contentStream.stroke();
	}

	protected float rowHeight(PreparedString[] row) throws Exception
	{
		float height = 0;
		for (int c = 0; c < row.length; c++)
		{
			PreparedString ps = row[c];
			if (ps == null)
				continue;
			List<String> lines = splitLines(ps, columnWidth[c]);
			height = Math.max(height, lines.size() * ps.fontSize * 1.25f);
		}
		return height;
	}

	/**
	 * Writes one row below yPos, on a new page when it does not fit on this one.
	 */
	protected void drawRow(PreparedString[] row) throws Exception
	{
		float height = rowHeight(row);
		if (yPos - height < BOTTOM_MARGIN && yPos < currentPage.getMediaBox().getHeight() - TOP_MARGIN)
		{
			overflowPage();
		}
		for (int c = 0; c < row.length; c++)
		{
			PreparedString ps = row[c];
			if (ps != null)
				drawCell(ps, columnLeft[c], columnWidth[c], yPos);
		}
		yPos -= height;
	}

	protected void drawCell(PreparedString ps, float left, float width, float top) throws Exception
	{
		List<String> lines = splitLines(ps, width);
		float leading = ps.fontSize * 1.25f;
		float y = top - ps.fontSize;
		for (String line : lines)
		{
			float w = textWidth(ps.font, line, ps.fontSize);
			float x = left;
			if ("right".equalsIgnoreCase(ps.align))
				x = left + width - w;
			else if ("centre".equalsIgnoreCase(ps.align) || "center".equalsIgnoreCase(ps.align))
				x = left + (width - w) / 2;
			if (!line.isEmpty())
			{
				contentStream.beginText();
				contentStream.setFont(ps.font, ps.fontSize);
				contentStream.newLineAtOffset(x, y);
				contentStream.showText(line);
				contentStream.endText();
			}
			if ("TRLABEL".equals(ps.type) && !line.isEmpty())
				drawCircle(x + w / 2, y + ps.fontSize * 0.35f, Math.max(w, ps.fontSize) * 0.75f);
			y -= leading;
		}
	}

	protected void drawCircle(float cx, float cy, float r) throws Exception
	{
		float k = 0.5523f * r;
		contentStream.setLineWidth(0.5f);
		contentStream.moveTo(cx + r, cy);
		contentStream.curveTo(cx + r, cy + k, cx + k, cy + r, cx, cy + r);
		contentStream.curveTo(cx - k, cy + r, cx - r, cy + k, cx - r, cy);
		contentStream.curveTo(cx - r, cy - k, cx - k, cy - r, cx, cy - r);
		contentStream.curveTo(cx + k, cy - r, cx + r, cy - k, cx + r, cy);
		contentStream.stroke();
	}

	// ------ Text measuring ------

	protected static float textWidth(PDFont font, String text, float size) throws Exception
	{
		return font.getStringWidth(text) / 1000f * size;
	}

	/**
	 * Drops what the font cannot show: control characters become spaces, other missing glyphs
	 * become "?".
	 */
	protected static String clean(PDFont font, String text)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); )
		{
			int cp = text.codePointAt(i);
			i += Character.charCount(cp);
			String ch = new String(Character.toChars(cp));
			if (Character.isISOControl(cp))
			{
				sb.append(' ');
				continue;
			}
			try
			{
				font.encode(ch);
				sb.append(ch);
			}
			catch (Exception e)
			{
				sb.append('?');
			}
		}
		return sb.toString();
	}

	/**
	 * The lines of the text in a column: one per line of the text, and when wrap is set, broken
	 * between words (or inside a word longer than the column) to fit the width.
	 */
	protected List<String> splitLines(PreparedString ps, float width) throws Exception
	{
		List<String> result = new ArrayList<String>();
		for (String para : ps.text.replace("\r", "").split("\n", -1))
		{
			String text = clean(ps.font, para);
			if (!ps.wrap || width <= 0 || textWidth(ps.font, text, ps.fontSize) <= width)
			{
				result.add(text);
				continue;
			}
			StringBuilder line = new StringBuilder();
			for (String word : text.split(" "))
			{
				String candidate = line.length() == 0 ? word : line + " " + word;
				if (textWidth(ps.font, candidate, ps.fontSize) <= width)
				{
					line.setLength(0);
					line.append(candidate);
					continue;
				}
				if (line.length() > 0)
				{
					result.add(line.toString());
					line.setLength(0);
				}
				// a word wider than the column is broken where it reaches the edge
				while (textWidth(ps.font, word, ps.fontSize) > width && word.length() > 1)
				{
					int n = word.length() - 1;
					while (n > 1 && textWidth(ps.font, word.substring(0, n), ps.fontSize) > width)
						n--;
					result.add(word.substring(0, n));
					word = word.substring(n);
				}
				line.append(word);
			}
			result.add(line.toString());
		}
		return result;
	}

	// ------ Two-part rows ------

	protected List<TPLine> currentTPLines()
	{
		return tpLines.get(tpSide);
	}

	protected TPLine currentTPLine()
	{
		List<TPLine> lines = currentTPLines();
		if (lines.isEmpty() || lines.get(lines.size() - 1).rule || lines.get(lines.size() - 1).gapAfter > 0)
			lines.add(new TPLine(columns));
		return lines.get(lines.size() - 1);
	}

	protected int tpColumn(int offset)
	{
		int[] hc = getTPHeadingColumns();
		return hc[Math.min(tpSide, hc.length - 1)] + offset;
	}

	/**
	 * Puts a text into a line of its own in the current half.
	 */
	protected void prepareTPOwnLine(int offset, String text, boolean wrap, Double fontSize, String align)
	{
		TPLine line = currentTPLine();
		if (!line.isEmpty())
		{
			line = new TPLine(columns);
			currentTPLines().add(line);
		}
		int column = tpColumn(offset);
		line.cells[column] = makePrepared(column, text, wrap, fontSize, align);
	}

	protected void prepareTPCell(int offset, String text, boolean wrap, Double fontSize, String align)
	{
		int column = tpColumn(offset);
		currentTPLine().cells[column] = makePrepared(column, text, wrap, fontSize, align);
	}

	public void prepareTPStringHeading(String text, boolean wrap, Double fontSize)
	{
		prepareTPOwnLine(0, text, wrap, fontSize, null);
	}

	public void prepareTPStringFullWidthText(String text, boolean wrap)
	{
		prepareTPOwnLine(1, text, wrap, null, null);
	}

	public void prepareTPStringFullWidthText(String text, boolean wrap, Double fontSize)
	{
		prepareTPOwnLine(1, text, wrap, fontSize, null);
	}

	public void prepareTPStringFullWidthText(String text, boolean wrap, Double fontSize, String align)
	{
		prepareTPOwnLine(1, text, wrap, fontSize, align);
	}

	public void prepareTPStringLabel(String text, boolean wrap, Double fontSize)
	{
		prepareTPCell(2, text, wrap, fontSize, null);
	}

	public void prepareTPStringLetter(String text, boolean wrap, Double fontSize, String align)
	{
		prepareTPCell(3, text, wrap, fontSize, align);
	}

	public void prepareTPStringValue(String text, boolean wrap, Double fontSize)
	{
		prepareTPCell(4, text, wrap, fontSize, null);
	}

	public void prepareTPStringValue(String text, boolean wrap, Double fontSize, String align)
	{
		prepareTPCell(4, text, wrap, fontSize, align);
	}

	/**
	 * Ends the current line of the half with a rule under it.
	 */
	public void ruleOffTP()
	{
		List<TPLine> lines = currentTPLines();
		if (!lines.isEmpty())
			lines.get(lines.size() - 1).rule = true;
	}

	/**
	 * Ends the current line of the half with a rule under it and gap points of space.
	 */
	public void ruleOffTP(Double gap)
	{
		TPLine line = currentTPLine();
		line.rule = true;
		line.gapAfter += gap == null ? 0f : gap.floatValue();
	}

	/**
	 * Moves on to the next half. Returns true when that wrote the filled halves out (with a rule
	 * under them when rule is set, and gap points of space), false when it only moved to the right
	 * half.
	 */
	public boolean nextTP(boolean rule, Double gap) throws Exception
	{
		if (tpSide + 1 < getTPHeadingColumns().length)
		{
			tpSide++;
			return false;
		}
		ensurePage();
		boolean drew = flushTP(rule);
		yPos -= gap == null ? 0f : gap.floatValue();
		return drew;
	}

	/**
	 * Writes the lines of the halves side by side, line by line, and starts again at the left.
	 */
	protected boolean flushTP(boolean rule) throws Exception
	{
		List<TPLine> left = tpLines.get(0);
		List<TPLine> right = tpLines.get(1);
		tpSide = 0;
		if (left.isEmpty() && right.isEmpty())
			return false;
		List<TPLine> leftCopy = new ArrayList<TPLine>(left);
		List<TPLine> rightCopy = new ArrayList<TPLine>(right);
		left.clear();
		right.clear();
		int[] hc = getTPHeadingColumns();
		int n = Math.max(leftCopy.size(), rightCopy.size());
		for (int i = 0; i < n; i++)
		{
			TPLine l = i < leftCopy.size() ? leftCopy.get(i) : null;
			TPLine r = i < rightCopy.size() ? rightCopy.get(i) : null;
			PreparedString[] row = new PreparedString[columns];
			for (TPLine line : new TPLine[] {l, r})
			{
				if (line == null)
					continue;
				for (int c = 0; c < columns; c++)
				{
					if (line.cells[c] != null)
						row[c] = line.cells[c];
				}
			}
			drawRow(row);
			yPos -= 1f;
			for (int side = 0; side < 2; side++)
			{
				TPLine line = side == 0 ? l : r;
				if (line != null && line.rule && side < hc.length)
				{
					int h = hc[side];
					drawRule(columnLeft[h], columnWidth[h]);
				}
			}
			float gap = Math.max(l == null ? 0 : l.gapAfter, r == null ? 0 : r.gapAfter);
			yPos -= 2f + gap;
		}
		if (rule)
		{
			drawRule(columnLeft[hc[0]], columnLeft[hc[hc.length - 1]] + columnWidth[hc[hc.length - 1]] - columnLeft[hc[0]]);
			yPos -= 2f;
		}
		return true;
	}
}
