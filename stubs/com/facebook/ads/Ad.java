package com.facebook.ads;

/** Stand-in for the Facebook Audience Network SDK, which the registry does not serve: an ad. */
public interface Ad {
}
