/*
 * Process-wide singleton around the application Context that turns resource names into ids with
 * getIdentifier.
 */
package com.ixvirex.sdk.feedback.resource;

import android.content.Context;

/**
 * Finds the feedback SDK's resources by name in the app's package, so the SDK works whatever
 * ids the app's build gave them.
 */
public class ResourceLookup {
    private static ResourceLookup instance;
    private Context context;

    private ResourceLookup(Context context) {
        // Keeps the application Context, so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized ResourceLookup getInstance(Context context) {
        // The first caller's context creates the instance; context arguments in later calls are
        // ignored.
        if (instance == null) {
            instance = new ResourceLookup(context);
        }
        return instance;
    }

    public int getId(String name) {
        // getIdentifier returns 0 when no resource has that name and type.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public CharSequence getString(String name) {
        // A missing name gives id 0, and getText then throws Resources.NotFoundException.
        return context.getResources().getText(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }
}
