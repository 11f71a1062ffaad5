// Stand-in for ksoap2 (not served by any registry): a small SOAP 1.1 client. This is the base of
// the envelope that HttpTransportSE posts and whose reply it hands back for parsing.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

    /** SOAP 1.1, the only version this stand-in speaks. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The request document, posted by HttpTransportSE. */
    public abstract String createRequest();

    /** Reads the reply document posted back by the server. */
    public abstract void parseResponse(InputStream in) throws IOException;
}
