/*
 * Contract for the player UI that App and the binder stub drive. App.setRunLevel maps levels 3, 2,
 * 1 and 0 to play, blank, init and close, and transaction 7 of PlayAidlStub calls showFaceFrame.
 */
package com.obreria.h5player;

import android.graphics.Bitmap;

import java.util.List;

public interface PlayerControl {
    void init();

    void play();

    void pause();

    void stop();

    void blank();

    void close();

    void updateView();

    void contentChanged();

    Bitmap screenshot();

    void playAd(String ad);

    void showExpired(Boolean visibility);

    void showFaceFrame(List<String> droplets);

    void execute(String script, String text);
}
