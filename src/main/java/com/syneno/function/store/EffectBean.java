/*
 * Immutable font entry. getDownloadUrl joins the stored relative url to the store address, which
 * it reads from StoreManager on every call, so an address changed in prefs applies at once.
 */
package com.syneno.function.store;

/**
 * One font of the list: a typeface the system has (built in, its package name is the family name)
 * or a font of the store.
 */
public class EffectBean {
    private final String name;
    private final String pkgName;
    private final String url;
    private final boolean builtIn;

    public EffectBean(String name, String pkgName, String url, boolean builtIn) {
        this.name = name;
        this.pkgName = pkgName;
        this.url = url;
        this.builtIn = builtIn;
    }

    public String getName() {
        return name;
    }

    public String getPkgName() {
        return pkgName;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    /**
     * The store's address followed by the URL relative to it.
     */
    public String getDownloadUrl() {
        // E.g. store address "s/" and url "f.zip" give "s/f.zip".
        return StoreManager.getInstance().getStoreUrl() + url;
    }
}
