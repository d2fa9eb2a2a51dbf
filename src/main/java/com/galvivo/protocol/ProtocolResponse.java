package com.galvivo.protocol;

import com.galvivo.core.Response;
import com.galvivo.core.Result;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import org.json.JSONObject;

/**
 * A request's response as its family reads it: the network result, headers, content and the
 * content as text and JSON. Families that decrypt the body set contentString afterwards, so the
 * JSON is parsed from contentString on each read.
 */
public class ProtocolResponse {
    private Result result;
    private final Map<String, String> header;
    private final byte[] content;
    private final int httpStatusCode;
    private String contentString;

    public ProtocolResponse(Response coreResponse) {
        result = coreResponse.getResult();
        header = coreResponse.getHeader();
        content = coreResponse.getContent();
        httpStatusCode = coreResponse.getHttpStatusCode();
        contentString = new String(content, StandardCharsets.UTF_8);
    }

    public Result getResult() { return result; }
    public void setResult(Result result) { this.result = result; }
    public Map<String, String> getHeader() { return header; }
    public byte[] getContent() { return content; }
    public int getHttpStatusCode() { return httpStatusCode; }
    public String getContentString() { return contentString; }
    public void setContentString(String contentString) { this.contentString = contentString; }

    /** The content as JSON; an empty object when it is no JSON object. */
    public JSONObject getContentJSONObject() {
        try {
            return new JSONObject(contentString);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public boolean isSuccess() { return result.isSuccess(); }
}
