/*
 * Keeps one remote endpoint's connection state, traffic statistics and advertised files, and ranks
 * endpoints for weighted random choice. sort scores a list and stores the sum in a static total,
 * which select then uses to pick one peer in proportion to its score, so sort must run on the same
 * list first. hole, lan and enquireFile each send datagrams through the module's server, throttled
 * to one try per 30 seconds. The packet* methods feed the counters and average that sort reads.
 */
package com.obreria.p2p.peer;

import com.obreria.p2p.constant.MessageType;
import com.obreria.p2p.Module;
import com.obreria.p2p.core.network.AddressUtil;
import com.obreria.p2p.server.Server;
import com.obreria.p2p.speed.FrequencyObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public final class Peer {

	private static Random random = new Random();

	private static int totalScore = 0;

	/**
	 * Roulette selection: with scores 60, 30 and 10 (total 100), a draw of 75 passes running sums
	 * 60 and 90, so the second peer is chosen.
	 */
	public static Peer select(List<Peer> list) {
		if (list == null || list.size() == 0) {
			return null;
		}

		// The draw runs from 1 to the total that the last sort computed, which is shared by every
		// list.
		int score = random.nextInt(Peer.totalScore) + 1;
		Peer peer = list.get(0);
		int tempScore = 0;
		for (int i = 0; i < list.size(); i++) {
			Peer tempPeer = list.get(i);
			tempScore += tempPeer.score;
			if (tempScore >= score) {
				peer = tempPeer;
				break;
			}
		}
		return peer;
	}

	/**
	 * Gives each peer a score of 1 plus a response part (0 to 100) plus a delivery part (0 to
	 * 100), stores the sum in totalScore, and orders the list from the highest score down.
	 */
	public static void sort(List<Peer> list) {
		Peer.totalScore = 0;
		if (list == null || list.size() == 0) {
			return;
		}

		double minResponse = Double.MAX_VALUE;
		double maxResponse = 0;
		for (Peer peer : list) {
			double response = peer.averageResponseTime;
			// A zero average means no packet has been received yet, so that peer does not widen
			// the min/max range.
			if (response == 0) {
				continue;
			}
			if (response < minResponse) {
				minResponse = response;
			}
			if (response > maxResponse) {
				maxResponse = response;
			}
		}

		// If every peer has a zero average, min falls back to 0 and all peers get the middle
		// response score below.
		if (minResponse == Double.MAX_VALUE) {
			minResponse = 0;
		}

		for (Peer peer : list) {
			peer.score = 1;
			double response = peer.averageResponseTime;
			int responseScore = 0;

			// Untimed peers and lists whose timed peers share one average get 50, which also
			// avoids dividing by zero.
			if (response == 0 || (minResponse == maxResponse)) {
				responseScore = 50;
			} else {
				// faster response gives a higher score, 0~100
				responseScore = (int) (((maxResponse - response) / (maxResponse - minResponse)) * 100);
			}
			// Example: with min 100 and max 300, an average of 150 gives (300 - 150) / 200 * 100 =
			// 75.
			peer.score += responseScore;

			peer.score += (int) (peer.getPacketRatio() * 100);

			Peer.totalScore += peer.score;
		}

		Collections.sort(list, new Comparator<Peer>() {

			public int compare(Peer object1, Peer object2) {
				// Scores stay within 1 to 201, so subtraction cannot overflow; a higher score
				// sorts first.
				return object2.score - object1.score;
			}

		});
	}

	private SocketAddress address;

	private SocketAddress lanAddress;

	private long holeTime = 0;

	private boolean holed = false;

	private long holedTime = 0;

	private long lanTime = 0;

	private boolean local = false;

	private boolean lan = false;

	private List<PeerFile> fileList = new LinkedList<PeerFile>();

	private FrequencyObject frequency = new FrequencyObject();

	// 接收包个数
	private long receivePacket = 0;

	// 包问题
	private long problemPacket = 0;

	// 包丢失
	private long timeoutPacket = 0;

	// 接收字节数
	private long rx = 0;

	// 平均响应时间
	private double averageResponseTime = 0;

	// 最后活动时间
	private double activeTime = 0;

	private int score = 0;

	public Peer(SocketAddress address, boolean local) {
		this.address = address;
		this.local = local;
	}

	/**
	 * Re-asks only for files whose availability is still unsettled, at most once per 30 seconds
	 * each, and only while the hole is open.
	 */
	public void enquireFile() throws InterruptedException {
		if (!holed()) {
			return;
		}

		for (PeerFile file : fileList) {
			if (file.isSure()) {
				continue;
			}

			if (System.currentTimeMillis() - file.getEnquireTime() < 30 * 1000) {
				continue;
			}

			try {
				Server server = Module.instance().server();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream bdos = new DataOutputStream(bytes);
				// Query layout: the enquire type byte, the raw hash bytes, then the length as an
				// 8-byte big-endian long.
				bdos.writeByte(MessageType.P2P_ENQUIRE_REQUEST);
				bdos.write(file.getHash());
				bdos.writeLong(file.getLength());
				byte[] data = bytes.toByteArray();
				DatagramPacket packet = new DatagramPacket(data, data.length, address);
				server.send(packet);
				// Set only after a successful send, so a failed send is retried on the next call.
				file.setEnquireTime();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Two peers are equal when their remote addresses are equal; the other fields are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof Peer)) {
			return false;
		}

		Peer peer = (Peer) obj;
		return address.equals(peer.address);
	}

	@Override
	public int hashCode() {
		return address.hashCode();
	}

	public PeerFile findFile(byte[] hash, long length) {
		for (PeerFile file : fileList) {
			if (file.getLength() == length && Arrays.equals(hash, file.getHash())) {
				return file;
			}
		}
		return null;
	}

	public SocketAddress getAddress() {
		return address;
	}

	public double getAverageResponse() {
		return averageResponseTime;
	}

	List<PeerFile> getFileList() {
		return fileList;
	}

	public SocketAddress getLanAddress() {
		return lanAddress;
	}

	/**
	 * Example: 8 received, 1 timed out and 1 faulty gives 0.8. With no packets it returns 1.0, so
	 * new peers get the full delivery score in sort.
	 */
	public double getPacketRatio() {
		long sum = receivePacket + timeoutPacket + problemPacket;

		if (0 == sum) {
			return 1.0f;
		}

		return (double) receivePacket / sum;
	}

	public long getRx() {
		return rx;
	}

	public FrequencyObject getSendFrequencyObject() {
		return frequency;
	}

	/**
	 * Sends a one-byte packet straight to the peer and asks the server to have the peer send
	 * toward us, repeating at most every 30 seconds until markHoled makes holed() true.
	 */
	public void hole() throws InterruptedException {
		if (holed()) {
			return;
		}

		try {
			// 是否需要打洞
			if (System.currentTimeMillis() - holeTime > 30 * 1000) {
				Module module = Module.instance();
				Server server = module.server();
				// 打洞
				byte[] holeData = new byte[] { 13 };
				DatagramPacket packet = new DatagramPacket(holeData, 1, address);
				server.send(packet);
				// 告诉服务器 peer 需要跟我们打洞
				{
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					DataOutputStream bdos = new DataOutputStream(bytes);
					// Layout: the hole-punching type byte, raw IP bytes (4 for IPv4, 16 for IPv6), then the port
					// as a 4-byte int. The address must be an InetSocketAddress or the cast
					// throws.
					bdos.writeByte(MessageType.P2P_HOLEPUNCHING_REQUEST);
					InetSocketAddress inetAddress = (InetSocketAddress) address;
					bdos.write(inetAddress.getAddress().getAddress());
					bdos.writeInt(inetAddress.getPort());
					byte[] data = bytes.toByteArray();
					packet = new DatagramPacket(data, data.length, server.getAddress());
					server.send(packet);
				}

				// An IOException from either send skips this update, so the next call tries again
				// right away.
				holeTime = System.currentTimeMillis();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A hole counts as open for 20 minutes after markHoled; after that, hole() will start punching
	 * again.
	 */
	public boolean holed() {
		if (!holed) {
			return false;
		}

		if (System.currentTimeMillis() - holedTime < 20 * 60 * 1000) {
			return true;
		}
		return false;
	}

	/**
	 * Only received or faulty packets refresh activity; timeouts do not.
	 */
	public boolean isActive() {
		return System.currentTimeMillis() - activeTime < 60 * 1000;
	}

	public boolean isLan() {
		return lan;
	}

	public boolean isLocal() {
		return local;
	}

	/**
	 * Runs only for a holed, local peer that has no LAN address yet, and at most once per 30
	 * seconds.
	 */
	public void lan() throws InterruptedException {
		if (!holed()) {
			return;
		}

		if (!isLocal()) {
			return;
		}

		if (isLan()) {
			return;
		}

		long time = System.currentTimeMillis();
		if (time - lanTime < 30 * 1000) {
			return;
		}

		try {
			Module module = Module.instance();
			Server server = module.server();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream bdos = new DataOutputStream(bytes);
			// Layout: the LAN request type byte, the LAN port as an int, then the raw bytes of every host
			// address back to back, with no count.
			bdos.writeByte(MessageType.P2P_LAN_REQUEST);
			bdos.writeInt(server.getLanPort());
			for (InetAddress inetAddress : AddressUtil.getAllHostAddress()) {
				bdos.write(inetAddress.getAddress());
			}
			byte[] data = bytes.toByteArray();
			DatagramPacket packet = new DatagramPacket(data, data.length, address);
			server.send(packet);
			lanTime = time;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void markHoled() {
		holed = true;
		holedTime = System.currentTimeMillis();
	}

	public void packetProblem() {
		activeTime = System.currentTimeMillis();
		++problemPacket;
	}

	public void packetReceive(long rx, long time) {
		activeTime = System.currentTimeMillis();
		this.rx += rx;
		// Running mean that uses the old count before incrementing it: an average of 100 over 3
		// packets plus a new time of 200 gives (300 + 200) / 4 = 125.
		averageResponseTime = (averageResponseTime * receivePacket + time) / (++receivePacket);
	}

	public void packetTimeout() {
		++timeoutPacket;
	}

	/**
	 * Once a LAN address is set, lan() stops sending requests.
	 */
	public void setLanAddress(SocketAddress address) {
		lanAddress = address;
		lan = true;
	}

}
