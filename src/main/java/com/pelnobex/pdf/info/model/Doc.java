/*
 * Value object for one publication, built from a Content or from JSON and written back by toJSON
 * with the same keys, so new Doc(doc.toJSON()) rebuilds every field. It is Serializable so it can
 * travel as an intent extra, as ImagesListActivity reads it. Equality and hashing use documentId
 * alone, so lists and sets treat two docs with the same id as one even when other fields differ.
 */
package com.pelnobex.pdf.info.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One publication. Two docs are equal when they have the same document id.
 */
public class Doc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String documentId;
	private String title;
	private String description;
	private String username;
	private String docname;
	private int pagecount;

	/**
	 * Private, so callers go through BUILD or the JSONObject constructor, and both paths copy
	 * fields from a parsed Content.
	 */
	private Doc(Content c) {
		documentId = c.documentId;
		title = c.title;
		description = c.description;
		username = c.username;
		docname = c.docname;
		pagecount = c.pageCount;
	}

	/**
	 * Reads what toJSON wrote, under the same names as the service's content.
	 */
	public Doc(JSONObject json) throws JSONException {
		this(new Content(json));
	}

	public static Doc BUILD(Content content) {
		return new Doc(content);
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("documentId", documentId);
		json.put("title", title);
		json.put("description", description);
		json.put("username", username);
		json.put("docname", docname);
		// The key is pageCount, not the field name pagecount, because Content reads it under that
		// name.
		json.put("pageCount", pagecount);
		return json;
	}

	public String getDocumentId() {
		return documentId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getUsername() {
		return username;
	}

	public String getDocname() {
		return docname;
	}

	public int getPagecount() {
		return pagecount;
	}

	@Override
	public boolean equals(Object o) {
		// A null or non-Doc argument gives false because instanceof fails; other fields never
		// affect the result.
		return o instanceof Doc && documentId.equals(((Doc) o).documentId);
	}

	@Override
	public int hashCode() {
		return documentId.hashCode();
	}
}
