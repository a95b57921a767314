/*
 * Shows a PDF document's descriptive metadata in a form and writes part of it back.
 * basicCreateComponent builds eight labelled fields inside a nested grid panel and fills them from
 * the document returned by getPDDoc. pageCommit later copies title, author, subject and keywords
 * back to that document. The fields are assigned only while the component is built, so
 * basicCreateComponent must run before pageCommit.
 */
package com.rentatix.document.pdf.properties.awt;

import de.obvara.app.properties.awt.CommonPropertiesPageAWT;
import de.obvara.document.model.IDocument;
import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.tools.message.IMessageBundle;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class PDDocumentDescriptionPropertiesPage extends
		CommonPropertiesPageAWT<IDocument> {
	static final private IMessageBundle Msg = PACKAGE.Messages;

	private JTextField authorText;

	private JTextField creationText;

	private JTextField creatorText;

	private JTextArea keywordsText;

	private JTextField modificationText;

	private JTextField producerText;

	private JTextField subjectText;

	private JTextField titleText;

	public PDDocumentDescriptionPropertiesPage() {
	}

	@Override
	protected Component basicCreateComponent() {
		JPanel panel;
		JPanel scrollPanel;

		panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		scrollPanel = new JPanel();
		scrollPanel.setLayout(new GridBagLayout());
		//
		GridBagConstraints scrollPanelConstraints = new GridBagConstraints();
		scrollPanelConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		scrollPanelConstraints.weightx = 1.0;
		scrollPanelConstraints.weighty = 1.0;
		scrollPanelConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		scrollPanelConstraints.insets.bottom = 5;
		scrollPanelConstraints.insets.top = 5;
		scrollPanelConstraints.insets.left = 5;
		scrollPanelConstraints.insets.right = 5;
		panel.add(scrollPanel, scrollPanelConstraints);
		//
		titleText = new JTextField();
		titleText.setSize(100, 20);
		// Every field follows the same rule: it is editable unless the page is read-only, so a
		// read-only page shows values without allowing changes.
		titleText.setEditable(!isReadOnly());
		addLabelAndComponent(
				Msg.getString("PDDocumentDescriptionPropertiesPage.LabelTitle"), //$NON-NLS-1$
				titleText, scrollPanel);
		//
		authorText = new JTextField();
		authorText.setSize(100, 20);
		authorText.setEditable(!isReadOnly());
		addLabelAndComponent(
				Msg
						.getString("PDDocumentDescriptionPropertiesPage.LabelAuthor"), //$NON-NLS-1$
				authorText, scrollPanel);
		//
		subjectText = new JTextField();
		subjectText.setSize(100, 20);
		subjectText.setEditable(!isReadOnly());
		addLabelAndComponent(
				Msg
						.getString("PDDocumentDescriptionPropertiesPage.LabelSubject"), //$NON-NLS-1$
				subjectText, scrollPanel);
		//
		keywordsText = new JTextArea();
		// Keywords get a wrapping three-row area with an etched border instead of a single-line
		// field.
		keywordsText.setRows(3);
		keywordsText.setSize(100, 60);
		keywordsText.setWrapStyleWord(true);
		keywordsText.setBorder(BorderFactory.createEtchedBorder());
		keywordsText.setLineWrap(true);
		keywordsText.setEditable(!isReadOnly());
		addLabelAndComponent(
				Msg
						.getString("PDDocumentDescriptionPropertiesPage.LabelKeywords"), //$NON-NLS-1$
				keywordsText, scrollPanel);
		//
		creationText = new JTextField();
		creationText.setSize(100, 20);
		// The creation, modification, creator and producer fields are editable like the others,
		// but pageCommit never writes them back, so edits to them are dropped.
		creationText.setEditable(!isReadOnly());
		addLabelAndComponent(
				Msg
						.getString("PDDocumentDescriptionPropertiesPage.LabelCreated"), //$NON-NLS-1$
				creationText, scrollPanel);
		//
		modificationText = new JTextField();
		modificationText.setSize(100, 20);
		modificationText.setEditable(!isReadOnly());
		addLabelAndComponent(
				Msg
						.getString("PDDocumentDescriptionPropertiesPage.LabelModified"), //$NON-NLS-1$
				modificationText, scrollPanel);
		//
		creatorText = new JTextField();
		creatorText.setSize(100, 20);
		creatorText.setEditable(!isReadOnly());
		addLabelAndComponent(
				Msg
						.getString("PDDocumentDescriptionPropertiesPage.LabelCreator"), //$NON-NLS-1$
				creatorText, scrollPanel);
		//
		producerText = new JTextField();
		producerText.setSize(100, 20);
		producerText.setEditable(!isReadOnly());
		addLabelAndComponent(
				Msg
						.getString("PDDocumentDescriptionPropertiesPage.LabelProducer"), //$NON-NLS-1$
				producerText, scrollPanel);
		//
		try {
			// Null metadata values become empty strings so each field shows blank text. A
			// RuntimeException anywhere in this block is swallowed: fields set before it keep
			// their values, the rest stay empty, and the panel is still returned.
			String title = getPDDoc().getTitle();
			if (title == null) {
				title = ""; //$NON-NLS-1$
			}
			titleText.setText(title);
			//
			String author = getPDDoc().getAuthor();
			if (author == null) {
				author = ""; //$NON-NLS-1$
			}
			authorText.setText(author);
			//
			String subject = getPDDoc().getSubject();
			if (subject == null) {
				subject = ""; //$NON-NLS-1$
			}
			subjectText.setText(subject);
			//
			String keywords = getPDDoc().getKeywords();
			if (keywords == null) {
				keywords = ""; //$NON-NLS-1$
			}
			keywordsText.setText(keywords);
			//
			creationText.setText(CDSDate.format(getPDDoc()
					.getCreationDate()));
			// The modification date, like the creation date above, is formatted by CDSDate.format
			// rather than passed through the null-to-empty check used for the text entries.
			modificationText
					.setText(CDSDate.format(getPDDoc().getModDate()));
			//
			String creator = getPDDoc().getCreator();
			if (creator == null) {
				creator = ""; //$NON-NLS-1$
			}
			creatorText.setText(creator);
			//
			String producer = getPDDoc().getProducer();
			if (producer == null) {
				producer = ""; //$NON-NLS-1$
			}
			producerText.setText(producer);
		} catch (RuntimeException e) {
			// ignore
		}
		return panel;
	}

	/**
	 * Casts the document's implementation object to PDDocument, so a document whose implementation
	 * is another type raises ClassCastException here. Both building and committing call this
	 * repeatedly.
	 */
	protected PDDocument getPDDoc() {
		return (PDDocument)getObject().getImpl();
	}

	@Override
	protected boolean pageCommit() {
		// Writes the four editable text values back as typed, so a blank field is stored as an
		// empty string, not null. The base class's commit result becomes this page's result.
		getPDDoc().setTitle(titleText.getText());
		getPDDoc().setAuthor(authorText.getText());
		getPDDoc().setSubject(subjectText.getText());
		getPDDoc().setKeywords(keywordsText.getText());
		//
		return super.pageCommit();
	}

}
