package org.ksoap2;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Stand-in for the ksoap2 library, which no registry serves: a SOAP 1.1 envelope with header
 * elements and a body. Only the members that the app calls, written from its callers.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyIn;
	public Object bodyOut;
	public Element[] headerOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** Writes the whole envelope. */
	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("i", XSI);
		xw.setPrefix("d", XSD);
		xw.setPrefix("v", ENV);
		xw.startTag(ENV, "Envelope");
		xw.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element header : headerOut) {
				header.write(xw);
			}
		}
		xw.endTag(ENV, "Header");
		xw.startTag(ENV, "Body");
		writeBody(xw);
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
	}

	/** Reads a reply envelope; the parser must process namespaces. */
	public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
		p.nextTag();
		p.require(XmlPullParser.START_TAG, ENV, "Envelope");
		p.nextTag();
		if ("Header".equals(p.getName()) && ENV.equals(p.getNamespace())) {
			for (int depth = 1; depth > 0;) {
				int event = p.next();
				if (event == XmlPullParser.START_TAG) {
					depth++;
				} else if (event == XmlPullParser.END_TAG) {
					depth--;
				}
			}
			p.nextTag();
		}
		p.require(XmlPullParser.START_TAG, ENV, "Body");
		parseBody(p);
	}

	protected void writeBody(XmlSerializer xw) throws IOException {
		if (bodyOut != null) {
			xw.text(bodyOut.toString());
		}
	}

	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		bodyIn = p.nextText();
	}
}
