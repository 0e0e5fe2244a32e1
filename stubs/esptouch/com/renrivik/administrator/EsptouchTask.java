package com.renrivik.administrator;

import android.content.Context;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Espressif's EspTouch smart-config library, which no registry here serves.
 * It does not encode the credentials into Wi-Fi frame lengths the way the real library does: it
 * sends "ssid\nbssid\npassword\nYES|NO" in one UDP datagram, once a second, to the plug stand-in
 * (system properties esptouch.host, default 127.0.0.1, and esptouch.port, default 50001) and waits
 * up to esptouch.timeout ms (default 60000) for the plug's answer, its BSSID. The answer's source
 * address is the plug's address.
 */
public class EsptouchTask implements IEsptouchTask {

	private final byte[] request;
	private volatile boolean cancelled = false;
	private DatagramSocket socket;

	public EsptouchTask(String apSsid, String apBssid, String apPassword, boolean isSsidHidden, Context context) {
		request = (apSsid + "\n" + apBssid + "\n" + apPassword + "\n" + (isSsidHidden ? "YES" : "NO"))
				.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public IEsptouchResult executeForResult() throws RuntimeException {
		long end = System.currentTimeMillis() + Long.getLong("esptouch.timeout", 60000);
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(1000);
			InetAddress host = InetAddress.getByName(System.getProperty("esptouch.host", "127.0.0.1"));
			int port = Integer.getInteger("esptouch.port", 50001);
			byte[] buf = new byte[64];
			while (!cancelled && System.currentTimeMillis() < end) {
				socket.send(new DatagramPacket(request, request.length, host, port));
				DatagramPacket answer = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(answer);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String bssid = new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8).trim();
				return new Result(true, bssid, answer.getAddress());
			}
		} catch (IOException e) {
			// closed by interrupt(), or no network
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return new Result(false, null, null);
	}

	@Override
	public void interrupt() {
		cancelled = true;
		if (socket != null) {
			socket.close();
		}
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	private class Result implements IEsptouchResult {
		private final boolean suc;
		private final String bssid;
		private final InetAddress address;

		Result(boolean suc, String bssid, InetAddress address) {
			this.suc = suc;
			this.bssid = bssid;
			this.address = address;
		}

		public boolean isSuc() {
			return suc;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public String getBssid() {
			return bssid;
		}

		public InetAddress getInetAddress() {
			return address;
		}
	}
}
