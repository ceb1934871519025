/*
 * Rebuilds the XML text of a geoloc element from pull-parser events, starting at the current event
 * and stopping at the closing geoloc tag, while capturing the text of lat and lon. The rebuilt
 * string goes into a GeoLocation, and the coordinates are set on it only when both were found.
 * Parser and I/O errors are printed and whatever text was rebuilt up to that point is still used.
 */
package org.jivesoftware.smackx.provider;

import java.io.IOException;

import org.jivesoftware.smack.packet.GeoLocation;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*
<geoloc xmlns='http://jabber.org/protocol/geoloc'>
  <accuracy>20</accuracy>
  <lat>-36.1333</lat>
  <locality>Hutt Street</locality>
  <lon>144.75</lon>
  ...
  <timestamp>2006-06-22T20:43:06.51Z</timestamp>
 </geoloc>
 */
public class GeoProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		String xmlText="";
		StringBuilder sb = new StringBuilder();
		String lat=null;
		String lon=null;
		try {
			int eventType=parser.getEventType();
			do{
				switch (eventType) {
				case XmlPullParser.START_TAG:
					sb.append('<').append(parser.getName());
					for(int i = 0;i < parser.getAttributeCount();i++){
						// Attribute values are escaped so the rebuilt text stays well-formed.
						sb.append(" ").append(parser.getAttributeName(i)).append("='").
						append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append("'");
					}              
					if(parser.getName().equals("geoloc")){
						// The namespace is written back for geoloc only.
						sb.append(" xmlns='").append(parser.getNamespace()).append("'");
					}
					sb.append('>');
					if(parser.getName().equals("lat")){
						// nextText consumes the text and the end tag, so the closing tag is
						// appended by hand; the END_TAG case never sees it.
						lat=parser.nextText();
						sb.append(StringUtils.escapeForXML(lat)).append("</lat>");
					}else if(parser.getName().equals("lon")){
						lon=parser.nextText();
						sb.append(StringUtils.escapeForXML(lon)).append("</lon>");
					}
					break;
				case XmlPullParser.END_TAG:
					sb.append("</").append(parser.getName()).append('>');
					break;				
				case XmlPullParser.TEXT:
					sb.append(StringUtils.escapeForXML(parser.getText()));
					break;
				}
				// Checked after the switch so the closing geoloc tag is already appended before
				// the loop ends.
				if (eventType == XmlPullParser.END_TAG && "geoloc".equals(parser.getName())) {
					break;
				}
				eventType = parser.next();
			}while(true);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		xmlText = sb.toString();
		GeoLocation geo=new GeoLocation(xmlText);
		// If only one coordinate was present, neither is set.
		if(lat!=null && lon!=null){
			geo.setLat(lat);
			geo.setLon(lon);
		}
		return geo;
	}
	
}
