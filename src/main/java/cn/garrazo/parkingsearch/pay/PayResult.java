/*
 * Splits the payment result string into its resultStatus and result values. Other keys are
 * skipped, and empty input leaves both null.
 */
package cn.garrazo.parkingsearch.pay;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回的结果文本：resultStatus={…};result={…};memo={…}
 */
public class PayResult {

	/**
	 * Each item is key={value}. The lazy value ends at the first } followed by ;key={ or by the
	 * end of input, so "result={a}b};memo={}" yields a}b.
	 */
	private static final Pattern ITEM = Pattern.compile("(\\w+)=\\{(.*?)\\}(?=;\\w+=\\{|$)", Pattern.DOTALL);

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		Matcher m = ITEM.matcher(rawResult.trim());
		while (m.find()) {
			if ("resultStatus".equals(m.group(1))) {
				resultStatus = m.group(2);
			} else if ("result".equals(m.group(1))) {
				result = m.group(2);
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
