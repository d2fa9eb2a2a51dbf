/*
 * Unlike the LINE SDK's params, these keep only scopes and bot prompt.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;
import java.util.List;

/** Stand-in for the LINE SDK (served by no registry): what the sign-in asks for. */
public class LineAuthenticationParams {
    public enum BotPrompt { normal, aggressive }

    final List<Scope> scopes;
    final BotPrompt botPrompt;

    private LineAuthenticationParams(Builder builder) {
        scopes = builder.scopes;
        botPrompt = builder.botPrompt;
    }

    public static class Builder {
        private List<Scope> scopes;
        private BotPrompt botPrompt;

        public Builder scopes(List<Scope> scopes) { this.scopes = scopes; return this; }
        public Builder botPrompt(BotPrompt botPrompt) { this.botPrompt = botPrompt; return this; }
        public LineAuthenticationParams build() { return new LineAuthenticationParams(this); }
    }
}
