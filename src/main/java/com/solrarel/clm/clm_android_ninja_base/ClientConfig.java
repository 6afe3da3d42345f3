/*
 * Holds what Ninja.init needs: the Context for preferences and the matrix manager, the
 * environment, the app version and the country code. All four are final fields, set once by the
 * constructor and only read through getters.
 */
package com.solrarel.clm.clm_android_ninja_base;

import android.content.Context;

public class ClientConfig {

    private final Context context;
    private final Env environment;
    private final String appVersionValue;
    private final String country;

    public ClientConfig(Context context, Env environment, String appVersionValue, String country) {
        this.context = context;
        this.environment = environment;
        this.appVersionValue = appVersionValue;
        this.country = country;
    }

    public Context getContext() {
        return context;
    }

    public Env getEnvironment() {
        return environment;
    }

    public String getAppVersionValue() {
        return appVersionValue;
    }

    public String getCountry() {
        return country;
    }
}
