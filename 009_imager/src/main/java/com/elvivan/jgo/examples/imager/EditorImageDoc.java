package com.elvivan.jgo.examples.imager;

import com.elvivan.jgo.JGoDocument;

/**
 * The document that ImageServlet shows. A named document is shared by
 * the servlet context among all sessions; the document also counts the
 * views that have been made on it.
 */
public class EditorImageDoc extends JGoDocument
{
	public String getName() { return myName; }
	public void setName(String name) { myName = name; }

	/**
	 * Answers a new document with this one's name, paper color and
	 * copies of its objects.
	 */
	public EditorImageDoc copyDoc()
	{
		EditorImageDoc doc = new EditorImageDoc();
		doc.copyPropertiesFrom(this);
		doc.setName(getName());
		doc.copyFromCollection(this);
		return doc;
	}

	/**
	 * Counts one more view on this document, answering the new count.
	 */
	public int getNextViewCount()
	{
		return ++myViewCount;
	}

	private String myName = "";
	private int myViewCount = 0;
}
