/*
 * Wraps a URL string and checks it. Message resource ids are collected and thrown together in a
 * ListWrapper when a check fails.
 */
package app.smsauth;

import org.veldevia.webapp.mobile.R;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public final class ServerUrl {
	public static final Pattern URL_PATTERN = Pattern.compile("http[s]?://([^/:]*)(:\\d*)?(.*)");

	public final String url;

	public ServerUrl(String url) {
		Arguments.check(url);
		this.url = url;
	}

	public void validate() throws ListWrapper {
		List<IntHolder> errorIds = new LinkedList<>();

		// The empty and malformed cases exclude each other, so at most one id is collected.
		if(url == null || url.length() <= 0) {
			errorIds.add(new IntHolder(R.string.errUrlMustBeSpecified));
		} else if(!URL_PATTERN.matcher(url).matches()) {
			errorIds.add(new IntHolder(R.string.errInvalidUrl));
		}

		if(!errorIds.isEmpty())
			throw new ListWrapper(errorIds);
	}
}
