/*
 * Splits the raw answer at semicolons and keeps the braced values of resultStatus and result; memo
 * and unknown parts are ignored, and both fields stay empty when absent.
 */
package org.selrivo.zhifubao;

/** Reads the answer of PayTask.pay: "resultStatus={..};memo={..};result={..}". */
public class PayResult {

	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus="))
				resultStatus = getValue(part, "resultStatus");
			else if (part.startsWith("result="))
				result = getValue(part, "result");
		}
	}

	private String getValue(String part, String key) {
		String prefix = key + "={";
		// For "resultStatus={9000}" the prefix is 14 chars long and the last } is at index 18, so
		// the result is "9000"; a part with no } makes substring throw.
		return part.substring(prefix.length(), part.lastIndexOf("}"));
	}

	/** "9000" paid, "8000" being confirmed, anything else failed. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
