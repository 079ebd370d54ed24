package com.cyvirix.errors;

/**
 * Exception for filter processing errors, carrying an error code.
 */
public class FilterException extends Exception {
	private int code;
	private String message;
	
	public FilterException() {
	}

	public void setCode(int code)
	{
		this.code = code;
	}
	
	public void setMessage(String message)
	{
		this.message = message;
	}
	
	/**
	 * Returns only what setMessage stored, so an exception thrown without it has a null message.
	 */
	@Override
	public String getMessage() 
	{
		return message;
	}
}
