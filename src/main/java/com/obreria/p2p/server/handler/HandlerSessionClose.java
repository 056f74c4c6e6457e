/*
 * Handles a session-close message by marking the shared server object as not registered, after
 * reading and discarding the eight bytes that follow the first byte.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.server.Server;
import com.obreria.p2p.util.LogCat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 会话关闭
 *
 **/

class HandlerSessionClose extends BaseHandler {

    @Override
    public void process() {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data, 1, length - 1);
            DataInputStream dis = new DataInputStream(bais);
            dis.read(new byte[4]);
            // If fewer than four bytes remain here, readInt throws EOFException, which is only
            // printed, and the registered flag stays as it was.
            dis.readInt();

            Server server = com.obreria.p2p.Module.instance().server();
            server.markRegistered(false);
            LogCat.d("[session close]");
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
