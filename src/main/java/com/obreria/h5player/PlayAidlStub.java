/*
 * Hand-written Binder stub for the "com.obreria.h5player.IPlayAidl" interface that decodes
 * incoming transactions by code. Codes 1, 4, 5 and 6 read their arguments and do nothing else.
 * Code 2 logs the first path, code 3 hands file paths and a byte buffer to sendInBackground, and
 * code 7 shows a face frame on the current player. Each numbered code checks the interface token
 * first and writes a no-exception reply, and unknown codes go to Binder.onTransact.
 */
package com.obreria.h5player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.obreria.h5player.external.RemoteService;

import java.util.ArrayList;
import java.util.List;

public abstract class PlayAidlStub extends Binder implements IInterface {

    public PlayAidlStub() {
        // Registers this object as the local implementation, so a caller in the same process gets
        // it from queryLocalInterface without parceling.
        attachInterface(this, "com.obreria.h5player.IPlayAidl");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                // Answers the interface query with the descriptor so callers can check which
                // interface they reached.
                reply.writeString("com.obreria.h5player.IPlayAidl");
                return true;
            }

            case 1: {
                // enforceInterface throws SecurityException when the caller wrote a different
                // descriptor.
                data.enforceInterface("com.obreria.h5player.IPlayAidl");
                // Arguments are read in the order the client wrote them: int, long, int, float,
                // double, then String.
                data.readInt();
                data.readLong();
                data.readInt();
                data.readFloat();
                data.readDouble();
                data.readString();
                reply.writeNoException();
                return true;
            }

            case 2: {
                data.enforceInterface("com.obreria.h5player.IPlayAidl");
                List<String> filePaths = data.createStringArrayList();

                Integer count = null;
                // A null list leaves count null, and an empty list gives 0, so in both cases
                // nothing is logged.
                if (filePaths != null) {
                    count = filePaths.size();
                }
                if (count != null && count > 0)
                    Log.i("RemoteService", filePaths.get(0));
                reply.writeNoException();
                return true;
            }

            case 3: {
                data.enforceInterface("com.obreria.h5player.IPlayAidl");
                ArrayList<String> filePaths = data.createStringArrayList();
                // Paths are read before the buffer to match the client's write order. The cast
                // below requires the concrete stub to be a RemoteService.RemoteBinder.
                byte[] buffer = data.createByteArray();
                ((RemoteService.RemoteBinder) this).sendInBackground(filePaths, buffer);
                reply.writeNoException();
                return true;
            }

            case 4: {
                data.enforceInterface("com.obreria.h5player.IPlayAidl");
                // Codes 4, 5 and 6 each read a String, a byte array and a string list in that
                // order, then reply without acting.
                data.readString();
                data.createByteArray();
                data.createStringArrayList();
                reply.writeNoException();
                return true;
            }

            case 5: {
                data.enforceInterface("com.obreria.h5player.IPlayAidl");
                data.readString();
                data.createByteArray();
                data.createStringArrayList();
                reply.writeNoException();
                return true;
            }

            case 6: {
                data.enforceInterface("com.obreria.h5player.IPlayAidl");
                data.readString();
                data.createByteArray();
                data.createStringArrayList();
                reply.writeNoException();
                return true;
            }

            case 7: {
                data.enforceInterface("com.obreria.h5player.IPlayAidl");
                List<String> droplets = data.createStringArrayList();
                // With no registered player the droplets are dropped and the call still succeeds.
                PlayerControl player = App.getInstance().getPlayer();
                if (player != null) {
                    player.showFaceFrame(droplets);
                }
                reply.writeNoException();
                return true;
            }
        }

        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Supplied by subclasses; transaction 3 calls it on the binder thread with the received paths
     * and buffer.
     */
    public abstract void sendInBackground(ArrayList<String> file, byte[] buffer);
}
