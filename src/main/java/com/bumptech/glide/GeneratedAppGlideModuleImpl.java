/*
 * Hands each of Glide's setup calls to one GlideAPPModule made with this object: options go to the
 * builder, components to the registry, and the manifest-parsing answer comes from the same module.
 * No manifest module is excluded, and the factory makes every request manager an
 * AppRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.syneno.glide.AppRequestManager;
import com.syneno.glide.GlideAPPModule;

import java.util.Collections;
import java.util.Set;

/**
 * Glide looks this class up by name; it applies GlideAPPModule and makes Glide.with() hand out
 * AppRequestManager instances.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideAPPModule appGlideModule = new GlideAPPModule();

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // AppRequestManager needs a constructor whose parameters match the factory's build method,
        // which this reference stands for.
        return AppRequestManager::new;
    }
}
