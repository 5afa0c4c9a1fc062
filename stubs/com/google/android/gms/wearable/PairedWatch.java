package com.google.android.gms.wearable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for a smartwatch paired through Google Play services (no watch can be had here):
 * a Node that getConnectedNodes lists while it is paired. It keeps each message the phone sends it,
 * as "path data", and what it sends reaches the phone's message listeners.
 */
public class PairedWatch implements Node {

    private final String mId;
    private final List<String> mReceived = new CopyOnWriteArrayList<>();

    public PairedWatch(String id) {
        mId = id;
    }

    @Override
    public String getId() {
        return mId;
    }

    public void pair() {
        Wearable.NodeApi.mWatches.add(this);
    }

    public void unpair() {
        Wearable.NodeApi.mWatches.remove(this);
    }

    public List<String> getReceived() {
        return mReceived;
    }

    void receive(String path, byte[] data) {
        mReceived.add(path + " " + new String(data));
    }

    public MessageEvent message(final String path, final String text) {
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return text.getBytes();
            }
        };
    }

    public void sendToPhone(String path, String text) {
        Wearable.MessageApi.deliver(message(path, text));
    }
}
