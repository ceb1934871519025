/*
 * Plain data holder: a url string with two int fields, start and end.
 */
package com.bellavia.util;

class LinkSpec {
	String url;
	int start;
	int end;
}
