package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope): writes a SoapObject as the body
 * and reads the reply body back into SoapObjects. With dotNet the parameters are written in the
 * method's namespace and without type attributes, as .NET services expect.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	@Override
	protected void writeBody(XmlSerializer xw) throws IOException {
		SoapObject call = (SoapObject) bodyOut;
		if (call == null) {
			return;
		}
		if (dotNet) {
			xw.setPrefix("", call.namespace);
		}
		xw.startTag(call.namespace, call.name);
		String ns = dotNet ? call.namespace : "";
		for (int i = 0; i < call.names.size(); i++) {
			Object value = call.values.get(i);
			xw.startTag(ns, call.names.get(i));
			if (value == null) {
				xw.attribute(XSI, "nil", "true");
			} else {
				if (!dotNet) {
					xw.attribute(XSI, "type", "d:string");
				}
				xw.text(value.toString());
			}
			xw.endTag(ns, call.names.get(i));
		}
		xw.endTag(call.namespace, call.name);
	}

	@Override
	protected void parseBody(XmlPullParser p) throws IOException, XmlPullParserException {
		if (p.nextTag() == XmlPullParser.END_TAG) {
			bodyIn = null;
			return;
		}
		if (ENV.equals(p.getNamespace()) && "Fault".equals(p.getName())) {
			Object fault = read(p, true);
			Object text = ((SoapObject) fault).getProperty("faultstring");
			throw new IOException("SOAP fault: " + text);
		}
		bodyIn = read(p, true);
	}

	/** Reads the element at the parser's start tag: a SoapObject when it has children, else its text. */
	private Object read(XmlPullParser p, boolean asObject) throws IOException, XmlPullParserException {
		SoapObject obj = asObject ? new SoapObject(p.getNamespace(), p.getName()) : null;
		boolean nil = "true".equals(p.getAttributeValue(XSI, "nil"));
		String ns = p.getNamespace();
		String name = p.getName();
		StringBuilder text = new StringBuilder();
		while (true) {
			int event = p.next();
			if (event == XmlPullParser.START_TAG) {
				if (obj == null) {
					obj = new SoapObject(ns, name);
				}
				String child = p.getName();
				obj.addProperty(child, read(p, false));
			} else if (event == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if (event == XmlPullParser.END_TAG) {
				break;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		if (obj != null) {
			return obj;
		}
		return nil ? null : text.toString();
	}
}
