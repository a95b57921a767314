/*
 * Shows a text document's raw bytes read-only in a Swing text area, decoded with a charset the
 * user can change. The constructor takes the starting charset name from the document's Text, and
 * createComponent builds the area and fills it. initControls decodes the bytes again each time
 * setEncoding changes the charset. createComponent must run before setEncoding, because
 * initControls writes into the area it creates.
 */
package de.obvara.viewer.text;

import com.rentatix.document.text.ITextDocument;
import com.rentatix.document.text.Text;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.processor.document.model.IViewer;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.ui.IComponentProvider;

import java.awt.BorderLayout;
import java.awt.Container;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

import javax.swing.JTextArea;

public class TextViewer extends
		CommonDocumentProcessor<IDocument<Text>, Text, IDocument<Text>>
		implements IViewer<IDocument<Text>, Text, IDocument<Text>>,
		IComponentProvider<Container, JTextArea> {

	private String encoding;

	private JTextArea textArea;

	public TextViewer(IFactory<TextViewer> factory,
			IDocument<Text> documentModel) {
		super(factory, documentModel);
		// The model must be an ITextDocument, or this cast throws ClassCastException.
		encoding = ((ITextDocument) documentModel).getText().getEncoding();
	}

	@Override
	public void createComponent(Container parent) {
		textArea = new JTextArea();
		textArea.setEditable(false);
		parent.add(textArea, BorderLayout.CENTER);
		String text = getDocument().getImpl().getValue();
		if (text == null) {
			text = "";
		}
		// The stored string is shown first, and initControls then replaces it with the bytes
		// decoded in the current encoding.
		textArea.setText(text);
		initControls();
	}

	@Override
	public JTextArea getComponent() {
		return textArea;
	}

	public String getEncoding() {
		return encoding;
	}

	private void initControls() {
		JTextArea display = textArea;
		byte[] bytes = getDocument().getImpl().getBytes();
		ByteBuffer in = ByteBuffer.wrap(bytes);
		CharBuffer out = CharBuffer.wrap(new char[bytes.length]);
		CharsetDecoder decoder = Charset.forName(getEncoding()).newDecoder();
		// REPORT makes decode stop at the first bad sequence instead of silently replacing it, so
		// the loop below can handle it.
		decoder.onMalformedInput(CodingErrorAction.REPORT);
		decoder.onUnmappableCharacter(CodingErrorAction.REPORT);
		CoderResult result = decoder.decode(in, out, true);
		// replace each undecodable byte by '?' and continue decoding
		while (true) {
			if (result.isMalformed() || result.isUnmappable()) {
				// Each error skips exactly one input byte and writes one '?', so the bytes 'A',
				// 0xFF, 'B' under US-ASCII give "A?B".
				in.position(in.position() + 1);
				out.append('?');
				result = decoder.decode(in, out, true);
			} else {
				break;
			}
		}
		// Flipping the buffer makes toString return only the decoded characters, not the unused
		// tail of the array.
		out.limit(out.position());
		out.position(0);
		display.setText(out.toString());
		// re-apply the current font
		display.setFont(display.getFont());
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
		initControls();
	}
}
