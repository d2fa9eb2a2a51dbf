package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;

/**
 * Stand-in for the LINE SDK (served by no registry), standing for LINE's service: it answers from
 * the token and profile that the last sign-in gave back (LineLoginApi.getLoginResultFromIntent),
 * and fails as an unauthenticated client when there is none.
 */
public class LineApiClient {
    private static LineCredential credential;
    private static LineProfile profile;

    /** Kept by the sign-in's result; null clears it. */
    public static synchronized void setSignedIn(LineCredential signedInCredential, LineProfile signedInProfile) {
        credential = signedInCredential;
        profile = signedInProfile;
    }

    LineApiClient() {}

    public synchronized LineApiResponse<LineCredential> verifyToken() {
        return credential == null ? LineApiResponse.error() : new LineApiResponse<>(LineApiResponseCode.SUCCESS, credential);
    }

    public synchronized LineApiResponse<LineProfile> getProfile() {
        return credential == null ? LineApiResponse.error() : new LineApiResponse<>(LineApiResponseCode.SUCCESS, profile);
    }

    public LineApiResponse<?> logout() {
        setSignedIn(null, null);
        return new LineApiResponse<>(LineApiResponseCode.SUCCESS, null);
    }

    /** A call's outcome and its data. */
    public static class LineApiResponse<R> {
        private final LineApiResponseCode responseCode;
        private final R responseData;

        public LineApiResponse(LineApiResponseCode responseCode, R responseData) {
            this.responseCode = responseCode;
            this.responseData = responseData;
        }

        static <R> LineApiResponse<R> error() {
            return new LineApiResponse<>(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null);
        }

        public LineApiResponseCode getResponseCode() { return responseCode; }
        public R getResponseData() { return responseData; }
    }

    /** The signed-in user's access token. */
    public static class LineCredential {
        private final LineAccessToken accessToken;

        public LineCredential(String tokenString) { accessToken = new LineAccessToken(tokenString); }

        public LineAccessToken getAccessToken() { return accessToken; }
    }

    public static class LineAccessToken {
        private final String tokenString;

        LineAccessToken(String tokenString) { this.tokenString = tokenString; }

        public String getTokenString() { return tokenString; }
    }
}
