// Stand-in for ksoap2 (not served by any registry): writes a SOAP 1.1 envelope around the request's
// SoapObject and reads the reply's Body: getResponse() gives the text of the single result value
// (a list of texts if there are several), or throws the reply's SOAP Fault.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** true: property elements are in the operation's namespace; false: unqualified, with xsi:type. */
    public boolean dotNet;

    private SoapObject bodyOut;
    private Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        // Only SOAP 1.1 is accepted here; ksoap2 also builds envelopes for SOAP 1.0 and 1.2
        // (VER10, VER12).
        if (version != VER11) {
            throw new IllegalArgumentException("only SOAP 1.1 is supported");
        }
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    @Override
    public String createRequest() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD).append("\"><v:Header/><v:Body>");
        sb.append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (int i = 0; i < bodyOut.propertyNames.size(); i++) {
            String name = bodyOut.propertyNames.get(i);
            Object value = bodyOut.propertyValues.get(i);
            String tag = dotNet ? "n0:" + name : name;
            sb.append('<').append(tag);
            if (value == null) {
                sb.append(" i:nil=\"true\"/>");
                continue;
            }
            if (!dotNet) {
                sb.append(" i:type=\"d:").append(xsdType(value)).append('"');
            }
            sb.append('>').append(escape(value.toString())).append("</").append(tag).append('>');
        }
        sb.append("</n0:").append(bodyOut.name).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    @Override
    public void parseResponse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            NodeList bodies = factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body");
            body = bodies.getLength() == 0 ? null : (Element) bodies.item(0);
        } catch (Exception e) {
            throw new IOException("reply is not XML: " + e.getMessage(), e);
        }
        if (body == null) {
            throw new IOException("reply has no SOAP Body");
        }
        List<Element> content = children(body);
        if (content.isEmpty()) {
            throw new IOException("reply Body is empty");
        }
        Element response = content.get(0);
        if (ENV.equals(response.getNamespaceURI()) && "Fault".equals(response.getLocalName())) {
            bodyIn = new SoapFault(childText(response, "faultcode"), childText(response, "faultstring"));
            return;
        }
        List<Element> results = children(response);
        if (results.isEmpty()) {
            bodyIn = null;
        } else if (results.size() == 1) {
            // A single result comes back as a plain text String here, where ksoap2 gives a
            // SoapPrimitive, or a SoapObject for a structured result.
            bodyIn = results.get(0).getTextContent();
        } else {
            List<String> texts = new ArrayList<String>();
            for (Element result : results) {
                texts.add(result.getTextContent());
            }
            // Several results give a List of their texts here; ksoap2 gives a Vector of parsed
            // values, not Strings.
            bodyIn = texts;
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static String childText(Element parent, String localName) {
        for (Element e : children(parent)) {
            if (localName.equals(e.getLocalName())) {
                return e.getTextContent();
            }
        }
        return null;
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer) return "int";
        if (value instanceof Long) return "long";
        if (value instanceof Boolean) return "boolean";
        return "string";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
