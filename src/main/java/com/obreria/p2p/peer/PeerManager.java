/*
 * Holds the known peers and their advertised files behind a single monitor, with at most one peer
 * per address. Network events, such as file announcements, hole confirmations, availability
 * replies and LAN addresses, are applied by address. Events for unknown addresses are ignored,
 * except add, which creates the peer.
 */
package com.obreria.p2p.peer;

import java.net.SocketAddress;
import java.util.LinkedList;
import java.util.List;

public final class PeerManager {

	private List<Peer> peers = new LinkedList<Peer>();

	private Peer search(SocketAddress address) {
		for (Peer peer : peers) {
			if (peer.getAddress().equals(address)) {
				return peer;
			}
		}
		return null;
	}

	/**
	 * Creates the peer and the file entry only when missing; the local flag matters only when the
	 * peer is first created.
	 */
	public synchronized void add(boolean local, SocketAddress address, byte[] hash, long length) {
		Peer peer = search(address);
		if (peer == null) {
			peer = new Peer(address, local);
			peers.add(peer);
		}
		PeerFile file = peer.findFile(hash, length);
		if (file == null) {
			file = new PeerFile(hash, length);
			peer.getFileList().add(file);
		}
	}

	/**
	 * Lists holed peers whose entry for this file has been confirmed available, in insertion
	 * order.
	 */
	public synchronized List<Peer> findAvailablePeerList(byte[] hash, long length) {
		List<Peer> rst = new LinkedList<Peer>();
		for (Peer peer : peers) {
			if (!peer.holed()) {
				continue;
			}
			PeerFile file = peer.findFile(hash, length);
			if (file != null && file.isAvailable()) {
				rst.add(peer);
			}
		}
		return rst;
	}

	public synchronized void markHoled(SocketAddress address) {
		Peer peer = search(address);
		if (peer != null) {
			peer.markHoled();
		}
	}

	/**
	 * Returns a new array, so callers can iterate without the lock, but the Peer objects are
	 * shared.
	 */
	public synchronized Peer[] peerArray() {
		Peer[] array = new Peer[peers.size()];
		return peers.toArray(array);
	}

	/**
	 * Drops this file from every peer and removes any peer left with no files, including peers
	 * that had none.
	 */
	public synchronized void remove(byte[] hash, long length) {
		List<Peer> tempPeers = new LinkedList<Peer>();
		for (Peer peer : peers) {
			PeerFile file = peer.findFile(hash, length);
			if (file != null) {
				peer.getFileList().remove(file);
			}
			if (peer.getFileList().size() == 0) {
				tempPeers.add(peer);
			}
		}
		// Peers are collected first and removed afterwards, so the list is not changed while it is
		// being iterated.
		peers.removeAll(tempPeers);
	}

	public synchronized void remove(Peer peer) {
		peers.remove(peer);
	}

	public synchronized void reset() {
		peers.clear();
	}

	public synchronized void setFileAvailable(SocketAddress address, byte[] hash, long length, boolean available) {
		Peer peer = search(address);
		if (peer != null) {
			PeerFile file = peer.findFile(hash, length);
			if (file != null) {
				file.setAvailable(available);
			}
		}
	}

	public synchronized void setLan(SocketAddress address, SocketAddress lanAddress) {
		Peer peer = search(address);
		if (peer != null) {
			peer.setLanAddress(lanAddress);
		}
	}
}
