package com.linecorp.linesdk;

/** Stand-in for the LINE SDK (served by no registry): a permission the sign-in asks for. */
public class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) { this.code = code; }

    public String getCode() { return code; }
}
