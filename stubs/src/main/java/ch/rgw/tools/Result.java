/* Stand-in for the host's result of an operation. */
package ch.rgw.tools;

import org.slf4j.LoggerFactory;

public class Result<T> {
	public enum SEVERITY {
		OK, WARNING, ERROR
	}
	
	private final SEVERITY severity;
	private final int code;
	private final String text;
	
	public Result(SEVERITY severity, int code, String text, T object, boolean log){
		this.severity = severity;
		this.code = code;
		this.text = text;
		if (log) {
			LoggerFactory.getLogger(Result.class).info(severity + " " + code + ": " + text + " " + object);
		}
	}
	
	public boolean isOk(){
		return severity == SEVERITY.OK;
	}
	
	public SEVERITY getSeverity(){
		return severity;
	}
	
	public int getCode(){
		return code;
	}
	
	public String getText(){
		return text;
	}
}
