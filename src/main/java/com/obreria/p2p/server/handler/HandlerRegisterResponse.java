/*
 * Handles a register reply: reads a big-endian int id, stores it on the shared server object and
 * marks this client as registered. A read failure is only printed and leaves the server state
 * unchanged.
 */
package com.obreria.p2p.server.handler;

import com.obreria.p2p.server.Server;
import com.obreria.p2p.util.LogCat;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 注册请求后的响应
 *
 **/

class HandlerRegisterResponse extends BaseHandler {

    @Override
    public void process() {
        try {
            // Byte 0 of data is skipped, so the id is read from bytes 1 to 4.
            ByteArrayInputStream bais = new ByteArrayInputStream(data, 1, length - 1);
            DataInputStream dis = new DataInputStream(bais);
            /**id是当前客户端在服务端的注册id*/
            int id = dis.readInt();

            Server server = com.obreria.p2p.Module.instance().server();
            server.setId(id);
            /**标注当前客户端已注册*/
            server.markRegistered(true);
            LogCat.d("[register response]", " id=", id);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
