// Part of the stub server (see StubServer): a call's refusal, answered as a Result with a non-zero
// ResultCode and a message.
package com.fensanix.stub;

import com.fensanix.service.Result;

public class Refused extends RuntimeException {
	private final int code;

	public Refused(int code, String message) {
		super(message);
		this.code = code;
	}

	public Result result() {
		Result result = new Result();
		result.ResultCode = code;
		result.Message = getMessage();
		return result;
	}
}
