package com.bellavia.uc.extension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Files attached to a chat message: <x xmlns='uc.bellavia-net.com/message#files'> with one
 * <file/> per file, its fields as attributes.
 */
public class FileExtension implements PacketExtension {
	public static final String ELEMENT = "x";
	public static final String NAMESPACE = "uc.bellavia-net.com/message#files";

	private static final String[] ATTRIBUTES = { "mode", "name", "type", "size", "length", "md5",
			"lqres", "url", "urlexpire", "thumb" };

	private final List<XFile> files = new ArrayList<XFile>();

	public void addFile(XFile file) {
		files.add(file);
	}

	public Iterator<XFile> getFiles() {
		return files.iterator();
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(ELEMENT).append(" xmlns='").append(NAMESPACE).append("'>");
		for (XFile file : files) {
			sb.append("<file");
			String[] values = file.values();
			for (int i = 0; i < ATTRIBUTES.length; i++) {
				if (values[i] != null) {
					sb.append(" ").append(ATTRIBUTES[i]).append("='")
							.append(StringUtils.escapeForXML(values[i])).append("'");
				}
			}
			sb.append("/>");
		}
		sb.append("</").append(ELEMENT).append(">");
		return sb.toString();
	}

	public static class XFile {
		private final String mode;
		private final String name;
		private final String type;
		private final String size;
		private final String length;
		private final String md5;
		private final String lqRes;
		private final String url;
		private final String urlExpire;
		private final String urlThumb;

		/** lqRes is the file service's file id, url its download url. */
		public XFile(String mode, String name, String type, String size, String length, String md5,
				String lqRes, String url, String urlExpire, String urlThumb) {
			this.mode = mode;
			this.name = name;
			this.type = type;
			this.size = size;
			this.length = length;
			this.md5 = md5;
			this.lqRes = lqRes;
			this.url = url;
			this.urlExpire = urlExpire;
			this.urlThumb = urlThumb;
		}

		String[] values() {
			return new String[] { mode, name, type, size, length, md5, lqRes, url, urlExpire, urlThumb };
		}

		public String getMode() {
			return mode;
		}

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public String getUrl_thumb() {
			return urlThumb;
		}
	}

	/** Reads the <x> element back, one XFile per <file>. */
	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			FileExtension extension = new FileExtension();
			int depth = parser.getDepth();
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG && "file".equals(parser.getName())) {
					String[] v = new String[ATTRIBUTES.length];
					for (int i = 0; i < ATTRIBUTES.length; i++) {
						v[i] = parser.getAttributeValue(null, ATTRIBUTES[i]);
					}
					extension.addFile(new XFile(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]));
				} else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
					return extension;
				} else if (event == XmlPullParser.END_DOCUMENT) {
					return extension;
				}
			}
		}
	}
}
