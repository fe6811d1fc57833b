/*
 * Holds the result of an ID card recognition call, with one string per recognised item plus a
 * result code and a log ID, mapped to JSON keys through Gson annotations. isSuccess reads the
 * result code to decide success. errorDesc turns a failure code into a Chinese message for
 * display. All other members only get or set a single field.
 */
package minofen.com.idbankcard.idcard.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VerifyResult implements Serializable{

	@Expose
	@SerializedName("resultCode")
	private String resultCode = "";//结果响应码	0，成功；其它，失败
	@Expose
	@SerializedName("address")
	private String address = "";//地址
	@Expose
	@SerializedName("birthday")
	private String birthday = "";//生日
	@Expose
	@SerializedName("gender")
	private String gender = "";//性别
	@Expose
	@SerializedName("certiNo")
	private String certiNo = "";//身份证号
	@Expose
	@SerializedName("certiName")
	private String certiName = "";//姓名
	@Expose
	@SerializedName("nation")
	private String nation = "";//民族
	@Expose
	@SerializedName("side")
	private String side = "";//正反面
	@Expose
	@SerializedName("issuedBy")
	private String issuedBy = "";//签发机关
	@Expose
	@SerializedName("validPeriodBegin")
	private String validPeriodBegin = "";//有效期限开始日期	格式为 YYYYMMDD
	@Expose
	@SerializedName("validPeriodEnd")
	private String validPeriodEnd = "";//有效期限结束日期	格式为 YYYYMMDD
	/**
	 * Coordinates are stored as raw strings; nothing in this class parses them.
	 */
	@Expose
	@SerializedName("headRect")
	private String headRect = "";//头像坐标
	@Expose
	@SerializedName("cardRect")
	private String cardRect = "";//身份证坐标
	@Expose
	@SerializedName("legality")
	private String legality = "";//虚假身份证、翻拍等检测结果
	@Expose
	@SerializedName("logId")
	private String logId = "";//该次调用的log序列号

	public VerifyResult() {
	}

	/**
	 * Maps the four known failure codes to their messages, for example "-42" to the "image could
	 * not be parsed" text. Any other value, including "0" and the initial "", gets the
	 * unknown-error text, so the result means something only after isSuccess returned false. A
	 * null resultCode makes the string switch throw NullPointerException.
	 */
	public String errorDesc(){
		String s = "";
		switch (resultCode) {
		case "-400":
			s = "请求参数不合法";
			break;
		case "-42":
			s = "图片未能被解析";
			break;
		case "-22":
			s = "图片大小不符合要求";
			break;
		case "-500":
			s = "服务器内部错误";
			break;
		default:
			s = "未知错误";
			break;
		}
		return s;
	}
	
	public String getAddress() {
		return this.address;
	}

	public String getBirthday() {
		return this.birthday;
	}

	public String getCardRect() {
		return this.cardRect;
	}

	public String getCertiName() {
		return this.certiName;
	}

	public String getCertiNo() {
		return this.certiNo;
	}

	public String getGender() {
		return this.gender;
	}

	public String getHeadRect() {
		return this.headRect;
	}

	public String getIssuedBy() {
		return this.issuedBy;
	}

	public String getLegality() {
		return this.legality;
	}

	public String getLogId() {
		return this.logId;
	}

	public String getNation() {
		return this.nation;
	}

	public String getResultCode() {
		return this.resultCode;
	}

	public String getSide() {
		return this.side;
	}

	public String getValidPeriodBegin() {
		return this.validPeriodBegin;
	}

	public String getValidPeriodEnd() {
		return this.validPeriodEnd;
	}

	/**
	 * Success means resultCode is exactly "0". Calling equals on the constant means a null code
	 * reports failure instead of throwing, as do "" and every other code.
	 */
	public boolean isSuccess() {
		boolean success = false;
		String result = getResultCode();

		if ("0".equals(result)) {
			success = true;
		}

		return success;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setCardRect(String cardRect) {
		this.cardRect = cardRect;
	}

	public void setCertiName(String certiName) {
		this.certiName = certiName;
	}

	public void setCertiNo(String certiNo) {
		this.certiNo = certiNo;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setHeadRect(String headRect) {
		this.headRect = headRect;
	}

	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	public void setLegality(String legality) {
		this.legality = legality;
	}

	public void setLogId(String logId) {
		this.logId = logId;
	}

	public void setNation(String nation) {
		this.nation = nation;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setSide(String side) {
		this.side = side;
	}

	public void setValidPeriodBegin(String validPeriodBegin) {
		this.validPeriodBegin = validPeriodBegin;
	}

	public void setValidPeriodEnd(String validPeriodEnd) {
		this.validPeriodEnd = validPeriodEnd;
	}
}
