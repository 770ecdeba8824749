/*
 * Runs on every request made through the Retrofit setup it is attached to and reads the user
 * captured at construction. For a user with a FacebookId, it sets Authorization to the current
 * Facebook session's token; other users' requests pass through unchanged.
 */
package com.lannonia.streetview.login;

import com.facebook.Session;
import com.lannonia.streetview.retrofit.dto.VWUser;

import retrofit.RequestInterceptor;
import retrofit.RequestInterceptor.RequestFacade;

/**
 * Adds the Facebook access token as the Authorization header. Users without a FacebookId are sent
 * without it.
 */
class FacebookTokenInterceptor implements RequestInterceptor {
    final UserRegistrar registrar;
    final VWUser user;
    
    FacebookTokenInterceptor(final UserRegistrar registrar, final VWUser user) {
        super();
        this.registrar = registrar;
        this.user = user;
    }
    
    /**
     * The header value is the raw access token, with no scheme prefix in front of it.
     */
    @Override
    public void intercept(final RequestInterceptor.RequestFacade facade) {
        // Facebook users authenticate with their Facebook access token.
        if (this.user.FacebookId != null) {
            // Requires an active Facebook session whenever FacebookId is set.
            facade.addHeader("Authorization", Session.getActiveSession().getAccessToken());
        }
    }
}
