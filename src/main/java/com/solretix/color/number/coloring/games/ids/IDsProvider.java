/*
 * Produces an install ID, an advertising ID and a CUID, and hands each to its own callback, in
 * that order, from one background task. The install ID is a random UUID, made once and kept. The
 * advertising ID is read only after enableGaid has stored its flag; it is "" otherwise, and also
 * on any failure. The CUID comes from the upgrade value, the kept CUID, the advertising ID or a
 * new UUID, and is stored together with its type.
 */
package com.solretix.color.number.coloring.games.ids;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Works out the three IDs on its one thread and keeps them in the app's SharedPreferences.
 */
final class IDsProvider {

    /**
     * There is one thread, so overlapping updateIds calls run one after another and never touch
     * the prefs at the same time.
     */
    static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    private static final String PREFS = "ids_prefs";
    private static final String KEY_AIID = "app_install_id";
    private static final String KEY_CUID = "cuid";
    private static final String KEY_CUID_TYPE = "cuid_type";
    private static final String KEY_GAID_ENABLED = "gaid_enabled";

    private IDsProvider() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void enableGaid(@NonNull Context context) {
        // Only sets the flag; no advertising ID is read until the next updateIds.
        prefs(context).edit().putBoolean(KEY_GAID_ENABLED, true).apply();
    }

    static void updateIds(@NonNull Context context, String upgradeCuid,
                          @NonNull Callback<String> gaidCallback,
                          @NonNull Callback<Pair<String, CUIDType>> cuidCallback,
                          @NonNull Callback<String> aiidCallback) {
        executor.execute(() -> {
            SharedPreferences prefs = prefs(context);
            String aiid = prefs.getString(KEY_AIID, null);
            if (aiid == null) {
                aiid = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_AIID, aiid).apply();
            }
            aiidCallback.onComplete(aiid);

            String gaid = "";
            if (prefs.getBoolean(KEY_GAID_ENABLED, false)) {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    gaid = id == null ? "" : id;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            gaidCallback.onComplete(gaid);

            Pair<String, CUIDType> cuid;
            String keptCuid = prefs.getString(KEY_CUID, null);
            // Order matters here. An upgrade CUID wins even over a kept one and is stored below,
            // so it replaces the kept one for good. Example: a first run with the flag set and
            // GAID "abc" keeps ("abc", GAID), and later runs return that pair even if the GAID
            // changes.
            if (!TextUtils.isEmpty(upgradeCuid)) {
                cuid = new Pair<>(upgradeCuid, CUIDType.UUID);
            } else if (!TextUtils.isEmpty(keptCuid)) {
                cuid = new Pair<>(keptCuid, CUIDType.valueOf(prefs.getString(KEY_CUID_TYPE, CUIDType.UUID.name())));
            } else if (!TextUtils.isEmpty(gaid)) {
                cuid = new Pair<>(gaid, CUIDType.GAID);
            } else {
                cuid = new Pair<>(UUID.randomUUID().toString(), CUIDType.UUID);
            }
            prefs.edit().putString(KEY_CUID, cuid.first).putString(KEY_CUID_TYPE, cuid.second.name()).apply();
            cuidCallback.onComplete(cuid);
        });
    }
}
