package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClient.LineCredential;
import java.util.ArrayList;

/**
 * Stand-in for the LINE SDK (served by no registry), standing for LINE's sign-in: the login intent
 * asks LINE's sign-in screen for the channel and scopes; its answer comes back as the result
 * intent, with the extras below, which getLoginResultFromIntent reads.
 */
public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_BOT_PROMPT = "bot_prompt";
    public static final String EXTRA_RESPONSE_CODE = "response_code";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_PICTURE_URL = "picture_url";

    /**
     * Unlike the LINE SDK, which points the login intent at its own sign-in activity, this intent
     * names only an action and carries the channel, scope codes and bot prompt as plain string
     * extras.
     */
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.scopes) scopes.add(scope.getCode());
        return new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes)
                .putExtra(EXTRA_BOT_PROMPT, String.valueOf(params.botPrompt));
    }

    /** The sign-in's answer; a result without an answer is a cancel. A success is kept for the API client. */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        // A null intent gives CANCEL here, whereas the LINE SDK gives an internal error result for
        // it.
        String code = intent == null ? null : intent.getStringExtra(EXTRA_RESPONSE_CODE);
        if (code == null) return new LineLoginResult(LineApiResponseCode.CANCEL, null, null);
        LineApiResponseCode responseCode = LineApiResponseCode.valueOf(code);
        if (responseCode != LineApiResponseCode.SUCCESS) return new LineLoginResult(responseCode, null, null);
        String picture = intent.getStringExtra(EXTRA_PICTURE_URL);
        LineCredential credential = new LineCredential(intent.getStringExtra(EXTRA_ACCESS_TOKEN));
        LineProfile profile = new LineProfile(intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_DISPLAY_NAME),
                picture == null ? null : Uri.parse(picture));
        LineApiClient.setSignedIn(credential, profile);
        return new LineLoginResult(responseCode, credential, profile);
    }

    public static class LineLoginResult {
        private final LineApiResponseCode responseCode;
        private final LineCredential lineCredential;
        private final LineProfile lineProfile;

        LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential, LineProfile lineProfile) {
            this.responseCode = responseCode;
            this.lineCredential = lineCredential;
            this.lineProfile = lineProfile;
        }

        public LineApiResponseCode getResponseCode() { return responseCode; }
        public LineCredential getLineCredential() { return lineCredential; }
        public LineProfile getLineProfile() { return lineProfile; }
    }
}
