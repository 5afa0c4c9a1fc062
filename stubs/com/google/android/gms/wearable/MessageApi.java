package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Google Play services' MessageApi (Play services and the watch are not to be had here):
 * sendMessage hands the path and bytes to the paired watch of that id; a message from a watch reaches
 * every listener added with addListener.
 */
public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public interface SendMessageResult {
    }

    private final Map<MessageListener, GoogleApiClient> mListeners = new ConcurrentHashMap<>();

    public void addListener(GoogleApiClient client, MessageListener listener) {
        mListeners.put(listener, client);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        mListeners.remove(listener);
    }

    public void removeListeners(GoogleApiClient client) {
        mListeners.values().removeAll(Collections.singleton(client));
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        for (PairedWatch watch : Wearable.NodeApi.mWatches) {
            if (watch.getId().equals(nodeId)) {
                watch.receive(path, data);
            }
        }
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
        });
    }

    void deliver(MessageEvent messageEvent) {
        for (MessageListener listener : mListeners.keySet()) {
            listener.onMessageReceived(messageEvent);
        }
    }
}
