/*
 * Keeps, per group and unit ID pair, the assets a fullscreen video screen needs when it opens: the
 * parsed VAST ad, the cached video URI, targeting, advertising info, the chosen media file, PKV
 * and a skippable flag. A producer stores them with put, and the consumer reads them back with
 * getAndDelete, which also removes the entry, so each stored set is handed out once. Both methods
 * build the same key from the two IDs. The map lives in one lazily created shared instance with no
 * locking, matching the main-thread annotation on the class.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import jp.lorlevik.fluctsdk.LorlevikAdRequestTargeting;
import jp.lorlevik.fluctsdk.shared.AdvertisingInfo;
import jp.lorlevik.fluctsdk.shared.PKV;
import jp.lorlevik.fluctsdk.shared.vast.VastAd;
import jp.lorlevik.fluctsdk.shared.vast.models.VastMediaFile;

/**
 * LorlevikFullscreenVideoFragmentSupportやFluctFullscreenVideoFragmentPlatformが
 * 実起動時に必要とするアセットを保持する
 */
@MainThread
public class FullscreenVideoAssetHolder {
    private static FullscreenVideoAssetHolder instance;

    /**
     * Creates the shared instance on first call without any lock, so concurrent first calls from
     * two threads could each build their own; the class is annotated for main-thread use.
     */
    public static FullscreenVideoAssetHolder getInstance() {
        if (instance == null) {
            instance = new FullscreenVideoAssetHolder();
        }
        return instance;
    }

    FullscreenVideoAssetHolder() {
    }

    public void put(
            @NonNull String groupId,
            @NonNull String unitId,
            @NonNull VastAd vastAd,
            @NonNull String cachedVideoUri,
            @Nullable LorlevikAdRequestTargeting targeting,
            @NonNull AdvertisingInfo adInfo,
            @NonNull VastMediaFile vastMediaFile,
            @NonNull PKV pkv,
            boolean isSkippable
    ) {
        // A second put for the same IDs replaces the earlier container, so only the latest assets
        // are kept for that pair.
        map.put(
                generateKey(groupId, unitId),
                new Container(
                        vastAd,
                        cachedVideoUri,
                        targeting,
                        adInfo,
                        vastMediaFile,
                        pkv,
                        isSkippable
                )
        );
    }

    @NonNull
    private String generateKey(@NonNull String groupId, @NonNull String unitId) {
        // Joins the IDs with an underscore, e.g. "g1" and "u2" give "g1_u2"; pairs whose IDs
        // contain underscores can meet, as "a_b" with "c" and "a" with "b_c" both give "a_b_c".
        return groupId + "_" + unitId;
    }

    private final Map<String, FullscreenVideoAssetHolder.Container> map = new HashMap<>();

    /**
     * Returns null when nothing is stored for the pair, including on a second call after the entry
     * was already taken.
     */
    public Container getAndDelete(@NonNull String groupId, @NonNull String unitId) {
        final String key = generateKey(groupId, unitId);
        final Container container = map.get(key);
        map.remove(key);

        return container;
    }

    /**
     * Immutable bundle of one ad's assets: every field is final and set only by the constructor,
     * and the getters just return them.
     */
    static class Container {
        public VastAd getVastAd() {
            return vastAd;
        }

        public String getCachedVideoUri() {
            return cachedVideoUri;
        }

        public LorlevikAdRequestTargeting getTargeting() {
            return targeting;
        }

        public AdvertisingInfo getAdInfo() {
            return adInfo;
        }

        @NonNull
        public VastMediaFile getVastMediaFile() {
            return vastMediaFile;
        }

        public boolean isSkippable() {
            return isSkippable;
        }

        public Container(
                VastAd vastAd,
                String cachedVideoUri,
                LorlevikAdRequestTargeting targeting,
                AdvertisingInfo adInfo,
                VastMediaFile vastMediaFile,
                PKV pkv,
                boolean isSkippable
        ) {
            this.vastAd = vastAd;
            this.cachedVideoUri = cachedVideoUri;
            this.targeting = targeting;
            this.adInfo = adInfo;
            this.vastMediaFile = vastMediaFile;
            this.pkv = pkv;
            this.isSkippable = isSkippable;
        }

        @NonNull
        public PKV getPkv() {
            return pkv;
        }

        @NonNull
        private final VastAd vastAd;
        @NonNull
        private final String cachedVideoUri;
        @Nullable
        private final LorlevikAdRequestTargeting targeting;
        @NonNull
        private final AdvertisingInfo adInfo;
        @NonNull
        private final VastMediaFile vastMediaFile;
        @NonNull
        private final PKV pkv;
        private final boolean isSkippable;
    }
}
