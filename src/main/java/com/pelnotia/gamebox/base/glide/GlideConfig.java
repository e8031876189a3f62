/*
 * Registers the app's Glide module; with manifest parsing off, Glide reads no modules declared in
 * the manifest.
 */
package com.pelnotia.gamebox.base.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's annotation processor write the app's API here as GlideHelper / GlideRequest.
 */
@GlideModule(glideName = "GlideHelper")
public final class GlideConfig extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
