package com.linecorp.linesdk;

/** Stand-in for the LINE SDK (served by no registry): the outcome of a LINE call. */
public enum LineApiResponseCode {
    SUCCESS, CANCEL, NETWORK_ERROR, SERVER_ERROR, AUTHENTICATION_AGENT_ERROR, INTERNAL_ERROR
}
