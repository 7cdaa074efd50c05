/*
 * Parses one JSON content object into package-visible fields that Doc copies. Only documentId is
 * required: getString throws JSONException without it, while missing text fields become empty
 * strings and a missing pageCount becomes 0.
 */
package com.pelnobex.pdf.info.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "content" object of one entry of the service's stream.
 */
public class Content {

	String documentId;
	String title;
	String description;
	String username;
	String docname;
	int pageCount;

	public Content(JSONObject json) throws JSONException {
		documentId = json.getString("documentId");
		title = json.optString("title");
		description = json.optString("description");
		username = json.optString("username");
		docname = json.optString("docname");
		pageCount = json.optInt("pageCount");
	}
}
