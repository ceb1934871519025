package org.jivesoftware.smack.packet;

/**
 * A geoloc IQ (XEP-0080) as read by GeoProvider: the geoloc element's XML text, and its lat and
 * lon when both were present.
 */
public class GeoLocation extends IQ {
	private final String xml;
	private String lat;
	private String lon;

	public GeoLocation(String xml) {
		this.xml = xml;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	@Override
	public String getChildElementXML() {
		return xml;
	}
}
