/*
 * Holds one request's log record: caller address, URL, client type, posted text, reply text and a
 * time string, plus start and end times and two text buffers. The record fields go through plain
 * getters and setters. The buffers let the text written and the text shown differ: appendAll feeds
 * both, while appendWrite and appendShow feed only one.
 */
package app.servlet;

import java.io.Serializable;
import java.util.Date;

public class IpLog implements Serializable {
	private int id;
	private String ip;
	private String requestUrl;
	private String clientType;
	private String postParam;
	private String returnMessage;
	/**
	 * Kept as text, so whatever string the caller formats is stored as given.
	 */
	private String dateTime;
	
	public Date StartTime;
	public Date EndTime;
	
	/**
	 * Each buffer starts with room for 1024 characters and grows on its own when more is appended.
	 */
	public StringBuffer LogToWrite=new StringBuffer(1024*1);
	public StringBuffer LogToShow=new StringBuffer(1024*1);
	/**
	 * Appends the same text to both buffers, so the two stay in step for shared parts.
	 */
	public void appendAll(String str){
		this.LogToWrite.append(str);
		this.LogToShow.append(str);
	}
	public void appendWrite(String str){
		this.LogToWrite.append(str);
	}
	public void appendShow(String str){
		this.LogToShow.append(str);
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getPostParam() {
		return postParam;
	}

	public void setPostParam(String postParam) {
		this.postParam = postParam;
	}

	public String getReturnMessage() {
		return returnMessage;
	}

	public void setReturnMessage(String returnMessage) {
		this.returnMessage = returnMessage;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

}
