/*
 * Holds a Qiniu ResponseInfo, a key and a JSON body in Serializable form. org.json's JSONObject is
 * not Serializable, so the body is transient and the custom writeObject and readObject hooks carry
 * it as JSON text.
 */
package com.bravero.ymctoc.utility.modal;

import com.qiniu.android.http.ResponseInfo;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class QiNiuResponse implements Serializable {
	private static final long serialVersionUID = 3400490242664252389L;
	private ResponseInfo info;
	private String key;
	private transient JSONObject res;
	public ResponseInfo getInfo() {
		return info;
	}
	public String getKey() {
		return key;
	}
	public JSONObject getRes() {
		return res;
	}
	public void setInfo(ResponseInfo info) {
		this.info = info;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public void setRes(JSONObject res) {
		this.res = res;
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// The JSON text is written after the default fields, and readObject must read the values
		// back in this same order; a null body is stored as null.
		out.writeObject(res == null ? null : res.toString());
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String json = (String) in.readObject();
		try {
			res = json == null ? null : new JSONObject(json);
		} catch (JSONException e) {
			// Malformed JSON becomes an InvalidObjectException, so deserialization fails as an
			// IOException.
			throw new InvalidObjectException(e.getMessage());
		}
	}
}
