/*
 * Part of the server stand-in (not the real service): the warranty e-card, kept by IMEI (getCard,
 * saveCard), and the SOAP 1.1 warranty service (UploadWarranty), which records the first upload of
 * an IMEI and answers F with the original date for a later one.
 */
package com.ralsadex.stub.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class EcardEndpoints {
	private static final Map<StubServer, EcardEndpoints> STORES = new WeakHashMap<StubServer, EcardEndpoints>();
	private static final String NS = "http://tempuri.org/";

	/**
	 * IMEI -> {uid, model, time} of a saved card.
	 */
	public final Map<String, String[]> cards = new ConcurrentHashMap<String, String[]>();
	/**
	 * IMEI -> {user, effect time, model} of the first warranty upload.
	 */
	public final Map<String, String[]> warranties = new ConcurrentHashMap<String, String[]>();

	public static synchronized EcardEndpoints of(StubServer server) {
		return STORES.get(server);
	}

	static void register(final StubServer server) {
		final EcardEndpoints store = new EcardEndpoints();
		synchronized (EcardEndpoints.class) {
			STORES.put(server, store);
		}

		// 1 with the card's model and time, 21 when the IMEI has no card.
		server.route("/getCard", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String[] card = store.cards.get(call.get("IMEI"));
				JsonObject reply = new JsonObject();
				reply.addProperty("status", card == null ? 21 : 1);
				if (card != null) {
					JsonObject data = new JsonObject();
					data.addProperty("model", card[1]);
					data.addProperty("time", card[2]);
					reply.add("data", data);
				}
				call.json(reply);
			}
		});

		// 1 saved, -1 already saved, 0 missing fields.
		server.route("/saveCard", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				String imei = call.get("IMEI");
				int status;
				if (imei.isEmpty() || call.get("id").isEmpty() || call.get("model").isEmpty()) {
					status = 0;
				} else if (store.cards.putIfAbsent(imei, new String[] {call.get("id"), call.get("model"),
						new SimpleDateFormat("yyyy-MM-dd").format(new Date())}) != null) {
					status = -1;
				} else {
					status = 1;
				}
				JsonObject reply = new JsonObject();
				reply.addProperty("status", status);
				call.json(reply);
			}
		});

		server.route("/Service/Customer/ImeiList.asmx", new StubServer.Endpoint() {
			@Override
			public void handle(StubServer.Call call) throws IOException {
				Document doc;
				try {
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setNamespaceAware(true);
					doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(call.body));
				} catch (Exception e) {
					fault(call, "Bad envelope");
					return;
				}
				String action = call.exchange.getRequestHeaders().getFirst("SOAPAction");
				if (!("\"" + NS + "UploadWarranty\"").equals(action) || doc.getElementsByTagNameNS(NS, "UploadWarranty").getLength() != 1) {
					fault(call, "Unknown action");
					return;
				}
				if (text(doc, "UserName").isEmpty() || text(doc, "UserPassword").isEmpty()) {
					fault(call, "No credentials");
					return;
				}
				String imei = text(doc, "strIMEI");
				String[] upload = {text(doc, "strUser"), text(doc, "datEffecttime"), text(doc, "strModel")};
				String result;
				String original = null;
				if (imei.isEmpty() || upload[1].isEmpty()) {
					result = "E";
				} else {
					String[] first = store.warranties.putIfAbsent(imei, upload);
					result = first == null ? "T" : "F";
					original = first == null ? null : first[1];
				}
				StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
						+ "<UploadWarrantyResponse xmlns=\"" + NS + "\"><UploadWarrantyResult>" + result + "</UploadWarrantyResult>");
				if (original != null) {
					xml.append("<OriginalDate>").append(escape(original)).append("</OriginalDate>");
				}
				xml.append("</UploadWarrantyResponse></soap:Body></soap:Envelope>");
				call.send(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
	}

	private static String text(Document doc, String name) {
		NodeList nodes = doc.getElementsByTagNameNS(NS, name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}

	private static void fault(StubServer.Call call, String why) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + why
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		call.send(500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}
}
