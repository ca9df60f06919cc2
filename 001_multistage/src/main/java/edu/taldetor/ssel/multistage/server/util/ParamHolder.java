package edu.taldetor.ssel.multistage.server.util;

import java.io.Serializable;

/**
 * A parameter as read from a parameter file: its full key (e.g. "match.0.maxRounds"), its value,
 * the error found in it (null if none) and the display style ("normal", "important",
 * "gameSpecific").
 */
public class ParamHolder implements Serializable {

	private String paramString;
	private String paramValue;
	private Param param;
	/**
	 * null means no error was found.
	 */
	private String errorString;
	private String style = "normal";

	public ParamHolder(String paramString) {
		this.paramString = paramString;
	}

	public String getParamString() { return paramString; }

	public String getParamValue() { return paramValue; }
	public void setParamValue(String paramValue) { this.paramValue = paramValue; }

	public Param getParam() { return param; }
	public void setParam(Param param) { this.param = param; }

	public String getErrorString() { return errorString; }
	public void setErrorString(String errorString) { this.errorString = errorString; }

	public String getStyle() { return style; }
	public void setStyle(String style) { this.style = style; }
}
