package org.jivesoftware.smackx.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Xml;

import java.io.StringReader;

import org.jivesoftware.smack.packet.GeoLocation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class GeoProviderTest {

	/** X1: the geoloc element becomes a GeoLocation with its XML text, lat and lon; without both coordinates neither is set. */
	@Test
	public void parsesGeolocTextAndCoordinates() throws Exception {
		GeoLocation geo = parse("<geoloc xmlns='http://jabber.org/protocol/geoloc'><accuracy>20</accuracy>"
				+ "<lat>-36.1333</lat><locality>A &amp; B</locality><lon>144.75</lon></geoloc>");
		assertEquals("-36.1333", geo.getLat());
		assertEquals("144.75", geo.getLon());
		assertEquals("<geoloc xmlns='http://jabber.org/protocol/geoloc'><accuracy>20</accuracy><lat>-36.1333</lat>"
				+ "<locality>A &amp; B</locality><lon>144.75</lon></geoloc>", geo.getChildElementXML());

		GeoLocation latOnly = parse("<geoloc xmlns='http://jabber.org/protocol/geoloc'><lat>1.5</lat></geoloc>");
		assertNull(latOnly.getLat());
		assertNull(latOnly.getLon());
	}

	/** Parses as the connection's reader does: positioned on the geoloc start tag, namespaces on. */
	private static GeoLocation parse(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader(xml));
		parser.next();
		return (GeoLocation) new GeoProvider().parseIQ(parser);
	}
}
