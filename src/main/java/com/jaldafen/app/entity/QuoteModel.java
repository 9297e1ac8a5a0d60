/*
 * Bundles a request's parameters, request number and service code, and serialises itself to a JSON
 * byte array with Gson.
 */
package com.jaldafen.app.entity;

import com.google.gson.Gson;

public class QuoteModel {

	private String[] Params;
	private String RequestNo;
	private String ServiceCode;
	

	
	public QuoteModel(String[] params, String requestNo, String serviceCode) {
		super();
		Params = params;
		RequestNo = requestNo;
		ServiceCode = serviceCode;
	}

	public String[] getParams() {
		return Params;
	}

	public void setParams(String[] params) {
		Params = params;
	}

	public String getRequestNo() {
		return RequestNo;
	}

	public void setRequestNo(String requestNo) {
		RequestNo = requestNo;
	}

	public String getServiceCode() {
		return ServiceCode;
	}

	public void setServiceCode(String serviceCode) {
		ServiceCode = serviceCode;
	}
	
	public byte[] getBodyBytes(){
		// Gson uses the field names Params, RequestNo and ServiceCode as JSON keys, so renaming a
		// field changes the wire format; getBytes uses the platform default charset.
		return new Gson().toJson(this).getBytes();
	}
}
