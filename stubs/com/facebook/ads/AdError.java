/*
 * Stand-in for the Facebook Audience Network SDK, which no registry here serves: an ad service is
 * not rebuilt. This file only lets the app's own code build and run.
 */
package com.facebook.ads;

/**
 * This has no error code or message, unlike the SDK's AdError.
 */
public class AdError {
}
