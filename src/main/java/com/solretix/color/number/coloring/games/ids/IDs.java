/*
 * Holds one process-wide set of device and install identifiers behind the singleton instance. init
 * stores the application context, derives deviceInstallId from ANDROID_ID at once, and asks
 * IDsProvider for the GAID, CUID and app install ID. Each result arrives through its own lambda,
 * which sets the done flag, stores the value and drains the matching pending queue. Synchronous
 * getters report NOT_INIT before init and NOT_GOT before the result arrives. Async getters either
 * queue the callback or schedule it on IDsProvider.executor. Every callback runs while holding the
 * instance lock, so a slow callback holds up other IDs calls.
 */
package com.solretix.color.number.coloring.games.ids;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Only the application context is stored here, so this static instance does not hold an activity.
 */
@SuppressLint("StaticFieldLeak")
public final class IDs {

    public static final IDs instance = new IDs();

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private Context context;
    /**
     * setCUID can preset this value before init, but getCUID still reports NOT_GOT until
     * isCuidDone is set.
     */
    private String cuid = "";
    private CUIDType cuidType = CUIDType.NULL;
    private String gaid = "";
    @NonNull
    private String deviceInstallId = "";
    /**
     * Each is set when its own provider result arrives. Until then its getter reports NOT_GOT and
     * its async callbacks wait in the matching pending queue.
     */
    private boolean isGaidDone = false;
    private boolean isCuidDone = false;
    private boolean isAiidDone = false;
    /**
     * Passed to IDsProvider on every updateIds call; it can only be set before init.
     */
    private String upgradeCuid;
    private String appInstallId;

    @NonNull
    private final List<Callback<Pair<Pair<String, CUIDType>, IDsError>>> pendingCuid = new ArrayList<>();

    @NonNull
    private final List<Callback<Pair<String, IDsError>>> pendingGaid = new ArrayList<>();

    @NonNull
    private final List<Callback<Pair<String, IDsError>>> pendingAiid = new ArrayList<>();

    private IDs() {
    }

    private boolean isInit() {
        return context != null;
    }

    /**
     * Called from init, enableGaid and getGAID, and each call starts a new request for all three
     * identifiers. A later result overwrites the stored value. Each queued callback is delivered
     * once, because its queue is cleared right after the loop.
     */
    private void updateIds(@NonNull final Context context) {
        synchronized (this) {
            IDsProvider.updateIds(context, upgradeCuid, gaid -> {
                synchronized (IDs.this) {
                    isGaidDone = true;
                    IDs.this.gaid = gaid;
                    if (!pendingGaid.isEmpty()) {
                        for (Callback<Pair<String, IDsError>> it : pendingGaid)
                            it.onComplete(new Pair<>(IDs.this.gaid, IDsError.NOT_ERR));
                        pendingGaid.clear();
                    }
                }
            }, cuid -> {
                synchronized (IDs.this) {
                    isCuidDone = true;
                    // The pair is split into two fields here, and getCUID later rejects an empty
                    // value or a null type.
                    IDs.this.cuid = cuid.first;
                    IDs.this.cuidType = cuid.second;
                    if (!pendingCuid.isEmpty()) {
                        for (Callback<Pair<Pair<String, CUIDType>, IDsError>> it : pendingCuid)
                            it.onComplete(new Pair<>(cuid, IDsError.NOT_ERR));
                        pendingCuid.clear();
                    }
                }
            }, aiid -> {
                synchronized (IDs.this) {
                    isAiidDone = true;
                    appInstallId = aiid;
                    if (!pendingAiid.isEmpty()) {
                        for (Callback<Pair<String, IDsError>> it : pendingAiid)
                            it.onComplete(new Pair<>(appInstallId, IDsError.NOT_ERR));
                        pendingAiid.clear();
                    }
                }
            });
        }
    }

    /**
     * Has no effect before init. After init it lets IDsProvider use the GAID, then reruns every
     * identifier request so the GAID can be fetched.
     */
    public void enableGaid() {
        if (context != null) {
            synchronized (this) {
                IDsProvider.enableGaid(context);
                updateIds(context);
            }
        }
    }

    @NonNull
    public Pair<String, IDsError> getAppInstallID() {
        synchronized (this) {
            if (!isInit())
                return new Pair<>("", IDsError.NOT_INIT);
            if (!isAiidDone)
                return new Pair<>("", IDsError.NOT_GOT);
            return new Pair<>(appInstallId, IDsError.NOT_ERR);
        }
    }

    /**
     * Once isAiidDone is set, delivery happens on IDsProvider.executor rather than the caller's
     * thread. Until then the callback waits in pendingAiid. The value may still be null.
     */
    public void getAppInstallIDAsync(@NonNull final Callback<Pair<String, IDsError>> callback) {
        synchronized (this) {
            if (isAiidDone) {
                IDsProvider.executor.schedule(() -> {
                    synchronized (IDs.this) {
                        callback.onComplete(new Pair<>(appInstallId, IDsError.NOT_ERR));
                    }
                }, 0, TimeUnit.MILLISECONDS);
            } else {
                pendingAiid.add(callback);
            }
        }
    }

    @NonNull
    public Pair<Pair<String, CUIDType>, IDsError> getCUID() {
        synchronized (this) {
            if (!isInit())
                return new Pair<>(new Pair<>("", CUIDType.NULL), IDsError.NOT_INIT);
            if (!isCuidDone)
                return new Pair<>(new Pair<>("", CUIDType.NULL), IDsError.NOT_GOT);
            // Even after the result arrives, an empty CUID or a null type is reported as INIT_ERR
            // with blank values. getCUIDAsync does not apply this check.
            if (TextUtils.isEmpty(cuid) || cuidType == null)
                return new Pair<>(new Pair<>("", CUIDType.NULL), IDsError.INIT_ERR);
            return new Pair<>(new Pair<>(cuid, cuidType), IDsError.NOT_ERR);
        }
    }

    /**
     * Once the CUID is known, the callback gets the stored pair unchecked with NOT_ERR on the
     * executor; before that it waits in pendingCuid.
     */
    public void getCUIDAsync(@NonNull final Callback<Pair<Pair<String, CUIDType>, IDsError>> callback) {
        synchronized (this) {
            if (isCuidDone) {
                IDsProvider.executor.schedule(() -> {
                    synchronized (IDs.this) {
                        callback.onComplete(new Pair<>(new Pair<>(cuid, cuidType), IDsError.NOT_ERR));
                    }
                }, 0, TimeUnit.MILLISECONDS);
            } else {
                pendingCuid.add(callback);
            }
        }
    }

    /**
     * Empty until init runs, and read without the lock.
     */
    @NonNull
    public String getDeviceInstallId() {
        return deviceInstallId;
    }

    @NonNull
    public Pair<String, IDsError> getGAID() {
        synchronized (this) {
            if (!isInit())
                return new Pair<>("", IDsError.NOT_INIT);
            if (!isGaidDone)
                return new Pair<>("", IDsError.NOT_GOT);
            // An empty GAID after the result arrives starts a fresh request for all identifiers.
            // This call still returns the empty value with NOT_ERR, and a later call may see the
            // new value.
            if (TextUtils.isEmpty(gaid))
                updateIds(context);
            return new Pair<>(gaid, IDsError.NOT_ERR);
        }
    }

    /**
     * Follows the same delivery rules as getAppInstallIDAsync, and the stored GAID may be empty.
     */
    public void getGAIDAsync(@NonNull final Callback<Pair<String, IDsError>> callback) {
        synchronized (this) {
            if (isGaidDone) {
                IDsProvider.executor.schedule(() -> {
                    synchronized (IDs.this) {
                        callback.onComplete(new Pair<>(gaid, IDsError.NOT_ERR));
                    }
                }, 0, TimeUnit.MILLISECONDS);
            } else {
                pendingGaid.add(callback);
            }
        }
    }

    /**
     * Each call recomputes deviceInstallId and restarts all three requests. The stored context is
     * the application context, while IDsProvider receives the context passed in.
     */
    public void init(@NonNull final Context context) {
        this.context = context.getApplicationContext();
        deviceInstallId = Md5Utils.md5FromString(getAndroidId(this.context));
        updateIds(context);
    }

    /**
     * Works only before init and does nothing afterwards. It returns this for chaining, as in
     * IDs.instance.setCUID(oldId).init(ctx).
     */
    @NonNull
    public IDs setCUID(String upgradeCuid) {
        synchronized (this) {
            if (!isInit()) {
                this.upgradeCuid = upgradeCuid;
                cuid = upgradeCuid;
            }
        }
        return this;
    }
}
