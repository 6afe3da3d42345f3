package com.solrarel.clm.clm_android_ninja_base;

/**
 * The collector each environment posts its Hydra batches to.
 */
public enum Env {
    PRODUCTION("https://hydra.example/");

    private final String url;

    Env(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
