/*
 * Reads the publishing channel id once from the app's manifest meta-data and caches it in a
 * singleton that is created on first use.
 */
package com.pelnotia.gamebox.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelnotia.gamebox.base.AppContext;

/**
 * The channel (promote id) this build was published through: the manifest's meta-data "PROMOTE_ID", 0 when absent.
 */
public class ChannelManager {
    private static ChannelManager instance;
    private String promoteId;

    public static synchronized ChannelManager getInstance() {
        if (instance == null) instance = new ChannelManager();
        return instance;
    }

    /**
     * Synchronized so that first callers on different threads read the manifest only once.
     */
    public synchronized String getPromoteId() {
        if (promoteId == null) {
            // Set before the lookup so that an absent package or key leaves "0" and the lookup is
            // not repeated.
            promoteId = "0";
            Context context = AppContext.getContext();
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // String.valueOf keeps numeric meta-data working, since a value that looks like a
                // number comes back as an Integer rather than a String.
                if (info.metaData != null && info.metaData.get("PROMOTE_ID") != null)
                    promoteId = String.valueOf(info.metaData.get("PROMOTE_ID"));
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return promoteId;
    }
}
