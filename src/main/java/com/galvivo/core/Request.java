/*
 * Holds what Network.sync sends: address, method, content type, body, headers, timeouts and
 * logging flags. The defaults are POST, form encoding, an empty body and the Configuration
 * timeouts read when the request is built. Callers set fields and add headers through the live
 * header map, and addUrlParam rewrites the address in place. copyMirrorInstance clones everything
 * but the address.
 */
package com.galvivo.core;

import android.net.Uri;
import java.util.HashMap;
import java.util.Map;

/** One HTTP request for Network.sync: address, method, content type, body and headers. */
public class Request {

    public enum MethodType {
        GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE");

        private final String value;
        MethodType(String value) { this.value = value; }
        public String getValue() { return value; }
    }

    public enum ContentType {
        FORM("application/x-www-form-urlencoded"), JSON("application/json");

        private final String value;
        ContentType(String value) { this.value = value; }
        public String getValue() { return value; }
    }

    private String url = "";
    private MethodType method = MethodType.POST;
    private ContentType contentType = ContentType.FORM;
    private byte[] body = new byte[0];
    private Map<String, String> header = new HashMap<>();
    private boolean sendObserver = false;
    private String logBody = null;
    /**
     * Read once per request, so later Configuration changes do not affect a request already built.
     */
    private int readTimeoutSeconds = Configuration.INSTANCE.getReadTimeoutSeconds();
    private int connectTimeoutSeconds = Configuration.INSTANCE.getConnectTimeoutSeconds();
    private boolean printNetworkLog = true;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public MethodType getMethod() { return method; }
    public void setMethod(MethodType method) { this.method = method; }
    public ContentType getContentType() { return contentType; }
    public void setContentType(ContentType contentType) { this.contentType = contentType; }
    public byte[] getBody() { return body; }
    /**
     * A null body becomes empty, so getBody never returns null.
     */
    public void setBody(byte[] body) { this.body = body == null ? new byte[0] : body; }
    /**
     * The live map, not a copy: callers add headers by changing it.
     */
    public Map<String, String> getHeader() { return header; }
    public boolean getSendObserver() { return sendObserver; }
    public void setSendObserver(boolean sendObserver) { this.sendObserver = sendObserver; }
    public String getLogBody() { return logBody; }
    public void setLogBody(String logBody) { this.logBody = logBody; }
    public int getReadTimeoutSeconds() { return readTimeoutSeconds; }
    public void setReadTimeoutSeconds(int seconds) { readTimeoutSeconds = seconds; }
    public int getConnectTimeoutSeconds() { return connectTimeoutSeconds; }
    public void setConnectTimeoutSeconds(int seconds) { connectTimeoutSeconds = seconds; }
    public boolean getPrintNetworkLog() { return printNetworkLog; }
    public void setPrintNetworkLog(boolean printNetworkLog) { this.printNetworkLog = printNetworkLog; }

    /** Adds a query parameter to the address. */
    public void addUrlParam(String name, String value) {
        url = Uri.parse(url).buildUpon().appendQueryParameter(name, value).build().toString();
    }

    /** The same request sent to another address (the mirror). */
    public Request copyMirrorInstance(String url) {
        Request copy = new Request();
        copy.url = url;
        copy.method = method;
        copy.contentType = contentType;
        // The body array is shared, not copied, so changing its bytes changes both requests.
        copy.body = body;
        // Headers go into a new map, so headers added to the mirror stay off the original.
        copy.header = new HashMap<>(header);
        copy.sendObserver = sendObserver;
        copy.logBody = logBody;
        copy.readTimeoutSeconds = readTimeoutSeconds;
        copy.connectTimeoutSeconds = connectTimeoutSeconds;
        copy.printNetworkLog = printNetworkLog;
        return copy;
    }

    @Override
    public String toString() {
        // logBody, not the raw body, is what appears here, and only when it is set.
        return "Request{" + method + " " + url + ", contentType=" + contentType + ", header=" + header
                + (logBody != null ? ", body=" + logBody : "") + "}";
    }
}
