/*
 * A Serializable bean with one field that Gson maps to the JSON key "image"; the field starts
 * empty rather than null, and only setImage changes it.
 */
package minofen.com.idbankcard.idcard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Parameters of an ID-card recognition request: the card picture as Base64 JPEG text.
 */
public class VerifyParams implements Serializable {

	@Expose
	@SerializedName("image")
	private String image = "";//证件图片 Base64

	public VerifyParams() {
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
