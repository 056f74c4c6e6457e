package com.obreria.p2p.server.handler;

import java.net.SocketAddress;

/**
 * Handler for a received message: set supplies bytes, length and sender; process acts on them.
 */
public interface IHandler {
    void process() throws InterruptedException;

    void set(byte[] data, int len, SocketAddress src);
}
