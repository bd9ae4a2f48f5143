package com.facebook;

/** Stand-in for the Facebook SDK's cancelled-sign-in error (Facebook sign-in is not rebuilt). */
public class FacebookOperationCanceledException extends RuntimeException {
}
