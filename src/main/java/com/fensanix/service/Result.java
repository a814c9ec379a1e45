/*
 * Base of every reply class; Gson fills the fields by exact name, and Random carries back the id
 * that AnalyzeRowState sends.
 */
package com.fensanix.service;

import java.io.Serializable;

/** The reply of every service call; ResultCode 0 means done, otherwise Message says why not. */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
	public int ResultCode;
	public String Message;
	public String Random;
}
