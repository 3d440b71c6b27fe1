/*
 * Holds one subscriber per group and unit ID pair so the fragment delegate can send one-way
 * playback events to the ad's handlers. Handlers register with subscribe, and the delegate looks
 * them up with getSubscriber using the same underscore-joined key. The single instance is created
 * under a lock, while the map itself is a plain HashMap for main-thread use.
 */
package jp.lorlevik.fluctsdk.fullscreenads.internal;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link FullscreenVideoFragmentDelegate}が
 * RewardedVideoのイベントハンドラに一方通行のメッセージを投げるためのクラス.
 */
@MainThread
public class LorlevikRewardedVideoLorlevikEventBus {
    private static final Object LOCK = new Object();
    /**
     * ある瞬間に動作しているFullscreenVideoは1つなので、別のIDのFullscreenVideoActivityがヒットすることはない想定
     */
    private static LorlevikRewardedVideoLorlevikEventBus instance;

    public static LorlevikRewardedVideoLorlevikEventBus getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new LorlevikRewardedVideoLorlevikEventBus();
            }
            return instance;
        }
    }

    LorlevikRewardedVideoLorlevikEventBus() {
    }

    private final Map<String, Subscriber> subscribers = new HashMap<>();

    /**
     * Registering again for the same pair replaces the previous subscriber; nothing in this class
     * removes entries.
     */
    public void subscribe(
            @NonNull String groupId,
            @NonNull String unitId,
            @NonNull Subscriber subscriber
    ) {
        subscribers.put(generateKey(groupId, unitId), subscriber);
    }

    @Nullable
    Subscriber getSubscriber(
            @NonNull String groupId,
            @NonNull String unitId
    ) {
        // Returns null when nothing was subscribed for the pair, which makes the delegate skip
        // launching the video activity.
        return subscribers.get(generateKey(groupId, unitId));
    }

    @NonNull
    private String generateKey(@NonNull String groupId, @NonNull String unitId) {
        return groupId + "_" + unitId;
    }

    /**
     * {@link FullscreenVideoFragmentDelegate}からの広告視聴状況・成否を表すイベントを橋渡す。
     */
    public interface Subscriber {

        /**
         * 広告プレイヤーの表示が始まったタイミング.
         */
        void onOpened();

        /**
         * VAST再生に成功し、カウント終了時に呼ばれる。
         */
        void onShouldReward();

        /**
         * 広告プレイヤーのActivityがRESULT_OKで終了した時に呼ばれる。
         */
        void onClosed(@NonNull Activity fullscreenVideoActivity);

        void onFailedToPlay(String reason);

        void onClicked();

        void onStarted();
    }
}
