/*
 * gatherLinks runs the e-mail pattern before the web pattern, keeps each match that does not
 * overlap an earlier one, and sorts the result by start. addLinks turns that list into URLSpans on
 * the TextView, and backLinks returns only the URLs.
 */
package com.bellavia.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds web addresses and e-mail addresses in chat text. Unlike android.text.util.Linkify the
 * patterns are ASCII only, so Chinese text around a link does not become part of it.
 * mask uses Linkify's bits: WEB_URLS and EMAIL_ADDRESSES.
 */
public class LinkifyUtil {

	private static final Pattern WEB_URL = Pattern.compile(
			"((https?|rtsp)://)?([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,}(:\\d{1,5})?"
					+ "(/[a-zA-Z0-9\\-._~:/?#@!$&'()*+,;=%]*)?");

	private static final Pattern EMAIL_ADDRESS = Pattern.compile(
			"[a-zA-Z0-9._%+\\-]+@([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,}");

	/** Turns the links in the view's text into clickable spans; false when there is none. */
	public static boolean addLinks(TextView text, int mask) {
		List<LinkSpec> links = gatherLinks(text.getText().toString(), mask);
		if (links.isEmpty()) {
			return false;
		}
		// SpannableString.valueOf keeps the spans already on the text when it is Spannable.
		Spannable s = SpannableString.valueOf(text.getText());
		for (LinkSpec link : links) {
			s.setSpan(new URLSpan(link.url), link.start, link.end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.setText(s);
		// Without LinkMovementMethod the spans would show, but taps would not open them.
		text.setMovementMethod(LinkMovementMethod.getInstance());
		return true;
	}

	/** The links of the text as full URIs ("http://...", "mailto:..."), in text order. */
	public static List<String> backLinks(String text, int mask) {
		List<String> urls = new ArrayList<String>();
		for (LinkSpec link : gatherLinks(text, mask)) {
			urls.add(link.url);
		}
		return urls;
	}

	private static List<LinkSpec> gatherLinks(String text, int mask) {
		List<LinkSpec> links = new ArrayList<LinkSpec>();
		if ((mask & Linkify.EMAIL_ADDRESSES) != 0) {
			Matcher m = EMAIL_ADDRESS.matcher(text);
			while (m.find()) {
				addLink(links, "mailto:" + m.group(), m.start(), m.end());
			}
		}
		if ((mask & Linkify.WEB_URLS) != 0) {
			Matcher m = WEB_URL.matcher(text);
			while (m.find()) {
				String url = m.group();
				String lower = url.toLowerCase();
				if (!lower.startsWith("http://") && !lower.startsWith("https://")
						&& !lower.startsWith("rtsp://")) {
					url = "http://" + url;
				}
				addLink(links, url, m.start(), m.end());
			}
		}
		// Text order.
		Collections.sort(links, new Comparator<LinkSpec>() {
			public int compare(LinkSpec a, LinkSpec b) {
				// Starts are string indexes, so the difference can't overflow.
				return a.start - b.start;
			}
		});
		return links;
	}

	// Adds the link unless it overlaps one found before (an e-mail's domain is not a web link).
	private static void addLink(List<LinkSpec> links, String url, int start, int end) {
		for (LinkSpec l : links) {
			// Ranges are half-open, so two links that only touch, one's end equal to the other's
			// start, are both kept.
			if (start < l.end && end > l.start) {
				return;
			}
		}
		LinkSpec spec = new LinkSpec();
		spec.url = url;
		spec.start = start;
		spec.end = end;
		links.add(spec);
	}
}
