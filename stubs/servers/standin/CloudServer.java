package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cloud UDP server (udp-server.example:25478) and the smart plugs behind it, a
 * server that commands other machines and devices that can't be had here. Frames are the app's:
 * a 13-byte header (version, size, cmd, csq; ints little-endian) and a payload with the device
 * serial at 70, user at 90, password at 110 and the command at 132. Each plug keeps serial, user,
 * password, relay state, info and up to five 20-byte timing records, and answers from them.
 * It also plays the plug on the LAN during Wi-Fi provisioning: it answers the EsptouchTask
 * stand-in on UDP 50001 with its BSSID, joins the cloud as admin/123456, and answers "CHOMECN" on
 * UDP 50000 with its 11-char serial. Tests start it in-process; by hand:
 * java stubs/servers/standin/CloudServer.java serial:user:password[:on] ... [lan=serial]
 */
public class CloudServer {

	public static class Plug {
		public final String serial;
		public volatile String user, password, info = "1";
		public volatile boolean relay;
		public final List<byte[]> timings = new ArrayList<>();

		Plug(String serial, String user, String password) {
			this.serial = serial;
			this.user = user;
			this.password = password;
		}
	}

	private final Map<String, Plug> plugs = new LinkedHashMap<>();
	private final DatagramSocket cloud, esptouch, probe;
	/** The unprovisioned plug on the LAN, if any. */
	public volatile String lanSerial;

	public CloudServer(int cloudPort) throws IOException {
		cloud = new DatagramSocket(cloudPort);
		esptouch = new DatagramSocket(50001);
		probe = new DatagramSocket(50000);
		serve(cloud, this::cloud);
		serve(esptouch, this::esptouch);
		serve(probe, this::probe);
	}

	public synchronized Plug addPlug(String serial, String user, String password) {
		Plug plug = new Plug(serial, user, password);
		plugs.put(serial, plug);
		return plug;
	}

	public synchronized Plug plug(String serial) {
		return plugs.get(serial);
	}

	private interface Handler {
		void handle(DatagramPacket packet) throws IOException;
	}

	private static void serve(DatagramSocket socket, Handler handler) {
		Thread t = new Thread(() -> {
			byte[] buf = new byte[1500];
			while (!socket.isClosed()) {
				try {
					DatagramPacket packet = new DatagramPacket(buf, buf.length);
					socket.receive(packet);
					handler.handle(packet);
				} catch (IOException | RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	private void esptouch(DatagramPacket packet) throws IOException {
		String serial = lanSerial;
		if (serial == null) {
			return;
		}
		String[] req = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n");
		System.out.println("plug " + serial + " joins Wi-Fi " + req[0]);
		if (plug(serial) == null) {
			addPlug(serial, "admin", "123456");
		}
		byte[] s = serial.getBytes(StandardCharsets.UTF_8);
		byte[] bssid = String.format("18:fe:34:%02x:%02x:%02x", s[s.length - 3], s[s.length - 2], s[s.length - 1])
				.getBytes(StandardCharsets.UTF_8);
		esptouch.send(new DatagramPacket(bssid, bssid.length, packet.getSocketAddress()));
	}

	private void probe(DatagramPacket packet) throws IOException {
		String serial = lanSerial;
		if (serial != null && "CHOMECN".equals(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8))) {
			byte[] id = serial.getBytes(StandardCharsets.UTF_8);
			probe.send(new DatagramPacket(id, id.length, packet.getSocketAddress()));
		}
	}

	private void cloud(DatagramPacket packet) throws IOException {
		byte[] d = packet.getData();
		int size = readInt(d, 1), cmd = readInt(d, 5);
		if (packet.getLength() < 13 + size) {
			return;
		}
		byte[] msg = new byte[size];
		System.arraycopy(d, 13, msg, 0, size);
		SocketAddress to = packet.getSocketAddress();
		if (cmd == 49) {
			// heartbeat: WAN ip as the little-endian integer of its bytes, and port
			byte[] reply = new byte[70];
			System.arraycopy(msg, 0, reply, 0, 20);
			byte[] ip = packet.getAddress().getAddress();
			long ipInt = (ip[0] & 0xFFL) | (ip[1] & 0xFFL) << 8 | (ip[2] & 0xFFL) << 16 | (ip[3] & 0xFFL) << 24;
			put(reply, 20, String.valueOf(ipInt));
			put(reply, 36, String.valueOf(packet.getPort()));
			send(to, 65, reply);
			return;
		}
		Plug plug = plug(text(msg, 70, 20));
		if (plug == null) {
			send(to, 69, reply(msg, 140));
			return;
		}
		int sub = readInt(msg, 132);
		if (cmd == 0x50) {
			send(to, plug.relay ? 72 : 70, reply(msg, 140));
			return;
		}
		if (!plug.user.equals(text(msg, 90, 20)) || !plug.password.equals(text(msg, 110, 20))) {
			send(to, 71, answer(msg, 18, 150));
			return;
		}
		switch (sub) {
			case 0x14: // login (20), device info
				byte[] info = answer(msg, 17, 160);
				put(info, plug.info.length() == 1 ? 153 : 136, plug.info);
				send(to, 71, info);
				break;
			case 0x11:
			case 0x12:
				plug.relay = sub == 0x11;
				send(to, plug.relay ? 72 : 70, reply(msg, 140));
				break;
			case 19: // new user name and password
				plug.user = text(msg, 136, 20);
				plug.password = text(msg, 156, 20);
				byte[] done = answer(msg, 19, 150);
				put(done, 90, plug.user);
				put(done, 110, plug.password);
				send(to, 71, done);
				break;
			case 21: // store the timing records, acknowledged three times
				synchronized (plug.timings) {
					plug.timings.clear();
					for (int i = 0; i < 5 && 137 + 20 * i + 20 <= msg.length && msg[137 + 20 * i] != 0; i++) {
						byte[] record = new byte[20];
						System.arraycopy(msg, 137 + 20 * i, record, 0, 20);
						plug.timings.add(record);
					}
				}
				for (int i = 0; i < 3; i++) {
					send(to, 71, answer(msg, 19, 150));
				}
				break;
			case 22: // list the timing records
				synchronized (plug.timings) {
					byte[] list = answer(msg, 21, 150 + 20 * plug.timings.size());
					for (int i = 0; i < plug.timings.size(); i++) {
						System.arraycopy(plug.timings.get(i), 0, list, 137 + 20 * i, 20);
					}
					send(to, 71, list);
				}
				break;
			default:
				break;
		}
	}

	/** A reply payload with the device serial at 0. */
	private static byte[] reply(byte[] msg, int size) {
		byte[] reply = new byte[size];
		System.arraycopy(msg, 70, reply, 0, 20);
		return reply;
	}

	/** A cmd 71 payload with the sub-command at 132; the info string reaches to 154. */
	private static byte[] answer(byte[] msg, int sub, int size) {
		byte[] reply = reply(msg, size);
		reply[132] = (byte) sub;
		return reply;
	}

	private void send(SocketAddress to, int cmd, byte[] msg) throws IOException {
		byte[] frame = new byte[13 + msg.length];
		frame[0] = 2;
		writeInt(frame, 1, msg.length);
		writeInt(frame, 5, cmd);
		System.arraycopy(msg, 0, frame, 13, msg.length);
		cloud.send(new DatagramPacket(frame, frame.length, to));
	}

	private static int readInt(byte[] b, int at) {
		return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}

	private static void writeInt(byte[] b, int at, int n) {
		for (int i = 0; i < 4; i++) {
			b[at + i] = (byte) (n >> 8 * i);
		}
	}

	private static String text(byte[] b, int at, int len) {
		return new String(b, at, len, StandardCharsets.UTF_8).trim();
	}

	private static void put(byte[] b, int at, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(bytes, 0, b, at, bytes.length);
	}

	public static void main(String[] args) throws IOException {
		CloudServer server = new CloudServer(25478);
		for (String arg : args) {
			if (arg.startsWith("lan=")) {
				server.lanSerial = arg.substring(4);
				continue;
			}
			String[] p = arg.split(":");
			server.addPlug(p[0], p[1], p[2]).relay = p.length > 3 && p[3].equals("on");
		}
		System.out.println("cloud server stand-in on UDP 25478, plugs " + server.plugs.keySet()
				+ (server.lanSerial != null ? ", plug " + server.lanSerial + " waiting on the LAN" : ""));
	}
}
