package com.facebook;

/** Stand-in for the Facebook SDK's failed-sign-in error (Facebook sign-in is not rebuilt). */
public class FacebookAuthorizationException extends RuntimeException {
}
