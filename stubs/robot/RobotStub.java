// Stand-in for the classroom robot: a UDP peer on 127.0.0.1 that answers the app's "_robot_check" probe and records every command it gets.
package robot;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RobotStub {
    /** The probe's answer: RobotUtil counts a reply of at least 13 bytes as the robot reachable. */
    static final byte[] REPLY = "robot_check_ok".getBytes(StandardCharsets.UTF_8);

    /** Every datagram received, oldest first, as text. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public final int port;
    private final DatagramSocket socket;

    private RobotStub(int port) throws Exception {
        socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        this.port = socket.getLocalPort();
        Thread t = new Thread(this::serve, "robot-stub");
        t.setDaemon(true);
        t.start();
    }

    /** Starts a robot on the port (0 picks a free one). */
    public static RobotStub start(int port) {
        try {
            return new RobotStub(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[1024];
        while (!socket.isClosed()) {
            DatagramPacket p = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(p);
                String cmd = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
                received.add(cmd);
                if (cmd.equals("_robot_check")) socket.send(new DatagramPacket(REPLY, REPLY.length, p.getSocketAddress()));
            } catch (Exception e) {
                return;
            }
        }
    }
}
