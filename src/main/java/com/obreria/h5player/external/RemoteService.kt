/*
 * Bound service whose binder passes each non-null byte buffer, with its file list, to a
 * FaceImageSaver on a new thread.
 */
package com.obreria.h5player.external

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.obreria.h5player.FaceImageSaver
import com.obreria.h5player.PlayAidlStub

public class RemoteService : Service() {

    override fun onBind(intent: Intent): IBinder {
        return RemoteBinder(baseContext)
    }

    inner class RemoteBinder(context: Context) : PlayAidlStub() {
        override fun sendInBackground(file: ArrayList<String>?, buffer: ByteArray?) {
            // A null buffer starts nothing; a null file list is passed on unchanged.
            buffer?.let {
                val thread = Thread(FaceImageSaver(file, this@RemoteService, it, 1))
                thread.start()
            }
        }

    }

}
