/*
 * Renders a one-page chart of all 256 character codes of a font to check how it encodes them.
 * basicRun first builds the PDF font from the job arguments "fontname", "encoding" and "symbol",
 * then writes the chart onto page 0 of the document, then reports success. createTable writes a
 * header with the font name and encoding name, then calls writeCharacterString once per code 0 to
 * 255. The rows are laid out in three columns.
 */
package com.rentatix.pdf.processor.fonttable;

import de.obvara.cwt.font.FontQuery;
import de.obvara.cwt.font.FontTools;
import de.obvara.cwt.font.IFont;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.content.common.CSCreator;
import de.obvara.pdf.encoding.WinAnsiEncoding;
import de.obvara.pdf.font.PDFont;
import de.obvara.pdf.font.outlet.FontFactoryException;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.platform.cwt.font.FontConverterCwt2Pdf;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;

public class FontTable extends CommonDocumentProcessor {

  public FontTable(IFactory factory, IDocument document) {
    super(factory, document);
  }

  @Override
  protected void basicRun() throws FontFactoryException {
    createTable(createFont());
    ok();
  }

  /**
   * Create the font represented by the font name and encoding given as properties of the job arguments.
   */
  protected PDFont createFont() throws FontFactoryException {
    // The "fontname" argument is the query; the found font is converted into a PDF font object
    // that the rest of this class draws with.
    IFont font = FontTools.lookupFont(new FontQuery(getFontName(getArgs())));
    PDFont resFont = new FontConverterCwt2Pdf(font).getPdFont();
    String encoding = getEncoding(getArgs());
    // A missing "encoding" argument clears the encoding, "WinAnsiEncoding" selects that encoding,
    // and any other value keeps the encoding the converter produced.
    if (encoding == null) {
      resFont.setEncoding(null);
    } else if (encoding.equals("WinAnsiEncoding")) {
      resFont.setEncoding(WinAnsiEncoding.UNIQUE);
    }
    // Marking the font symbolic also clears the nonsymbolic flag, so the descriptor never claims
    // both.
    if (isSymbol(getArgs())) {
      resFont.getFontDescriptor().getFlags().setSymbolic(true);
      resFont.getFontDescriptor().getFlags().setNonsymbolic(false);
    }
    return resFont;
  }

  /**
   * Fill the first page with the content
   */
  protected void createTable(PDFont font) {
    CSCreator creator = CSCreator.createNew(getPDDoc().getPageTree().getPageAt(0));
    int xint = 50;
    int yint = 820;
    creator.textSetFont(null, font, 8);
    creator.textMoveTo(xint, yint);
    creator.textShow(font.getFontName());
    creator.textShow(font.getEncoding().getName());

    // Rows start at y 800 and drop 9 units each. Integer division gives breaks after codes 85 and
    // 170, so the columns sit at x 50, 230 and 410 and hold 86, 85 and 85 rows. The lowest row,
    // code 85, lands at y 800 - 85*9 = 35.
    int y = 800;
    for (int i = 0; i < 256; i++) {
      writeCharacterString(creator, font, i, xint, y);
      y -= 9;
      if (i == 256 / 3 || i == 2 * 256 / 3) {
        xint += 180;
        y = 800;
      }
    }
    creator.flush();
  }

  public String getEncoding(IArgs args) {
    return ArgTools.getString(args, "encoding", null);
  }

  public String getFontName(IArgs args) {
    return ArgTools.getString(args, "fontname", null);
  }

  protected PDDocument getPDDoc() {
    return (PDDocument) getDocument().getImpl();
  }

  public boolean isSymbol(IArgs args) {
    return ArgTools.getBool(args, "symbol", false);
  }

  /**
   * One row holds five cells, each 20 units right of the last: decimal code, octal code, the code
   * as a char, the hex of the encoding's decoded value, and the glyph name. For 65 the first three
   * cells are "65", "101" and "A".
   */
  protected void writeCharacterString(CSCreator creator, PDFont font, int index, int x, int y) {
    creator.textSetFont(null, font, 8);
    creator.textMoveTo(x, y);
    creator.textMoveTo(x, y);
    creator.textShow(String.valueOf(index));
    creator.textMove(20, 0);
    creator.textShow(Integer.toOctalString(index));
    creator.textMove(20, 0);
    creator.textShow("" + (char) index);
    creator.textMove(20, 0);
    creator.textShow(Integer.toHexString(font.getEncoding().getDecoded(index)));
    creator.textMove(20, 0);
    String name = font.getEncoding().getGlyphName(index);
    // Codes that have no glyph name in the encoding get a placeholder, so every row still has five
    // cells.
    if (name == null) {
      name = "<undefined>";
    }
    creator.textShow(name);
  }
}
