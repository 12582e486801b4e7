/*
 * Talks to the robot controller over two localhost TCP links: a plain socket whose output stream
 * takes raw script text, and a dashboard channel used for request and reply exchanges that end in
 * a newline. All connection state is held in static fields, so every instance shares one
 * controller link and one dashboard link, and the connect methods must run before any write or
 * query does anything. A dashboard query writes the command, then polls the non-blocking channel
 * until a chunk ends in a newline or 500 ms pass without data, and callers match the exact reply
 * text. I/O failures are printed and come back as null replies or false results rather than
 * thrown.
 */
package ixvaTec;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;

/**
 * gets and writes from control and dash ports.
 *
 */

public final class OnRobotSocket {
    /**
     * When true, both connection checks report connected, so the connect loops return at once
     * without opening anything and the send paths run against whatever streams and channel are
     * present.
     */
    public static boolean testingSuppressWrites = false;

    public static boolean terminate = false;
    /**
     * Starts true and changes only when writeAndRead sees a dashboard reply with 't' or 'f' at
     * index 17.
     */
    private static boolean busy = true;
    private static boolean neverConnected = true;
    private static boolean neverConnectedDash = true;
    private static String hostName = "127.0.0.1";
    /**
     * Shared by both connect methods; each call overwrites it, and it is read only inside their
     * retry loops.
     */
    private static int portNo = 30001;
    private static Socket control;
    private static DataOutputStream dataOutputStream;
    private static DataInputStream dataInputStream;
    private static SocketChannel dashChannel;

    /**
     * connects to the controller on localhost at the given port
     */
    public void connectController(int port) throws
            InterruptedException {
        portNo = port;
        System.out.println("Connecting to controller ...");

        // Retries with no limit until a socket connects; a failed attempt leaves an unconnected
        // Socket in control, so the check keeps returning false.
        while (!isControlConnected()) {
		System.err.println("trying to connect..");
            try {
                // Each attempt waits 1.5 s first, so even a server that is already listening costs
                // at least 1500 ms.
                Thread.sleep(1500);
                control = new Socket();
                InetSocketAddress isa = new InetSocketAddress(hostName, portNo);
                control.connect(isa);
                control.setTcpNoDelay(true);
                control.setKeepAlive(true);
                dataOutputStream = new DataOutputStream(control.getOutputStream());
                dataInputStream = new DataInputStream(control.getInputStream());
                System.out.println("Connected to socket...");

            } catch (ConnectException ce) {
                System.out.println("controller didn't connect"
                        + ce.getMessage());
            } catch (IOException e) {
                System.out.println("controller didn't connect");
            }
        }
    }

    /**
     * connects to the dashboard server on localhost at the given port
     */
    public void connectDash(int port) throws InterruptedException {
        portNo = port;
        System.out.println("Connecting to dashboard ...");
        // For the first 35 seconds after this call, the per-attempt message and ConnectException
        // stack traces are not printed; other IOExceptions are printed at any time.
        SilentRetryWindow silentRetryWindow = new SilentRetryWindow(35);

        while (!isDashConnected()) {

            if (!silentRetryWindow.isSilent()) {
                System.out.println("trying to connect..");
            }

            try {
                Thread.sleep(500);
                InetSocketAddress isa = new InetSocketAddress(hostName, portNo);
                dashChannel = SocketChannel.open();
                // A timeout of 0 means no limit, so one attempt can block until the server accepts
                // or refuses.
                int connectTimeout = 0;
                dashChannel.socket().connect(isa, connectTimeout);
                // Switched to non-blocking only after connecting, because
                // readDataStreamNonBlocking relies on read returning 0 when no data is waiting
                // instead of blocking.
                dashChannel.configureBlocking(false);
                dashChannel.socket().setKeepAlive(true);
                dashChannel.socket().setTcpNoDelay(true);

                // An empty command writes no bytes, so this only reads the first line the server
                // sends after connecting, waiting up to 500 ms of silence.
                String messageString = writeReadDashString("");
                System.out.println("MESSAGE: " + messageString);

            } catch (ConnectException ce) {
                if (!silentRetryWindow.isSilent()) {
                    System.out.println("ConnectException ");
                    ce.printStackTrace();
                }
            } catch (IOException e) {
                System.out.println("dashboard didn't connect");
            }
        }
        System.out.println("Connected to dash server");
    }


    /**
     * is controller and dash connection active
     */
    public boolean isConnected() {
        return isControlConnected() && isDashConnected();
    }

    private static boolean isControlConnected() {
        // Under testingSuppressWrites the link counts as up even when control is null.
        if (testingSuppressWrites) {
            return true;
        }
        if (control == null) {
            return false;
        }
        // Socket.isConnected reports whether the socket was ever connected, so it stays true after
        // the link drops until disconnectControl nulls the field.
        return control.isConnected();
    }

    private static boolean isDashConnected() {
        if (testingSuppressWrites) {
            return true;
        }
        if (dashChannel == null) {
            return false;
        } else {
            return dashChannel.isConnected();
        }
    }


    /**
     * cleanly disconnect from controller
     */
    public void disconnectControl() {
        try {
            if (control != null) {
                // The streams are closed before the socket they wrap; an IOException from any
                // close skips the null assignment and leaves control set.
                dataInputStream.close();
                dataOutputStream.close();
                control.close();
                control = null;
            }
        } catch (IOException e) {
        }
    }

    /**
     * cleanly disconnect from dashboard
     */
    public void disconnectDash() {
        try {
            if (dashChannel != null) {
                dashChannel.close();
                dashChannel = null;
            }
        } catch (IOException e) {
        }
    }

    /**
     * sends string to control port
     */
    public static synchronized void writeBytes(String s) {
        // Does nothing when not connected. A failed write is printed, not reported to the caller.
        if (isControlConnected() == false) {
            return;
        }

        try {
            dataOutputStream.writeBytes(s);
            dataOutputStream.flush();
        } catch (Exception e) {
            // Only the logged copy is cut to 60 characters.
            if (s.length() > 60) {
                s = s.substring(0, 60);
            }
            System.out.println("Could not send string to controller. Max. 60 characters: \"" + s + "\"" + e);
        }
    }

    public static synchronized void writeDash(String s) {
        // The reply is still read, for up to 500 ms of silence, and then dropped.
        writeReadDash(s);
    }

    /**
     * Index 17 is the first letter after "Program running: ". A 't' sets busy, an 'f' clears it,
     * and any other character, or a reply too short to have one, leaves it unchanged.
     */
    public static synchronized void writeAndRead(String s) {
        String messageString = writeReadDashString(s);
        if (messageString == null || messageString.length() < 18) {
            return;
        }
        System.out.println("MESSAGE: " + messageString.charAt(17));
        if (messageString.charAt(17) == 't') {
            System.out.println("true");
            setDashBusy(true);

        }

        if (messageString.charAt(17) == 'f') {
            System.out.println("fale");
            setDashBusy(false);
        }
    }

    public static synchronized boolean controllerReady() throws Exception {
        boolean returnValue = false;
        // Only BACKDRIVE and RUNNING count as ready; every other listed mode, a null reply and an
        // unmatched reply give false, and unmatched text is printed.
        String messageString = writeReadDashString("robotmode\n");
        if (messageString == null) {
            return false;
        }
        // Matching is exact including the trailing newline, so a reply cut short by the read
        // timeout falls into the unmatched branch.
        if (messageString.equals("Robotmode: NO_CONTROLLER\n")) {
            returnValue = false;
        } else if (messageString.equals("Robotmode: DISCONNECTED\n")) {
            returnValue = false;
        } else if (messageString.equals("Robotmode: CONFIRM_SAFETY\n")) {
            returnValue = false;
        } else if (messageString.equals("Robotmode: BOOTING\n")) {
            returnValue = false;
        } else if (messageString.equals("Robotmode: POWER_OFF\n")) {
            returnValue = false;
        } else if (messageString.equals("Robotmode: POWER_ON\n")) {
            returnValue = false;
        } else if (messageString.equals("Robotmode: IDLE\n")) {
            returnValue = false;
        } else if (messageString.equals("Robotmode: BACKDRIVE\n")) {
            returnValue = true;
        } else if (messageString.equals("Robotmode: RUNNING\n")) {
            returnValue = true;
        } else {
            System.out.println("controllerReady No match was found!!          " +
                    "    the string was:");
            System.out.println(messageString);
        }
        return returnValue;
    }

    public static synchronized boolean controllerNotRunning() {
        // Returns true only for the exact reply that no program is running; null, the 'true' reply
        // or any other text gives false, so false means running or unknown.
        String messageString = writeReadDashString("running\n");
        if (messageString == null) {
            return false;
        }
        if (messageString.equals("Program running: false\n")) {
            return true;
        } else if (messageString.equals("Program running: true\n")) {
            return false;
        } else {
            System.out.println("controllerNotRunning No match was found!!    " +
                    "          the string was:");
            System.out.println(messageString);
            return false;
        }
    }

    private static void setDashBusy(boolean value)
    {
        busy = value;
    }

    /**
     * Reads the last value stored by writeAndRead, which is true before any reply has been parsed.
     */
    public static boolean isDashBusy()
    {
        return busy;
    }

    /**
     * reads until a newline arrives or no data came within readTimeoutMS
     */
    private static ByteArrayOutputStream readDataStreamNonBlocking(
            SocketChannel in, long readTimeoutMS, long sleepMS) {
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        // The 100-byte buffer is cleared and reused on each pass; a longer reply arrives over
        // several reads and is joined in boas.
        ByteBuffer bytes = ByteBuffer.allocate(100);
        try {
            long lastRead = System.currentTimeMillis();
            while (true) {
                bytes.clear();
                int read = in.read(bytes);
                // A negative count means the peer closed the stream; IllegalStateException is not
                // an IOException, so it escapes the catch below and writeReadDash turns it into a
                // null reply.
                if (read < 0) {
                    throw new IllegalStateException("read<0");
                }
                if (read > 0) {
                    boas.write(bytes.array(), 0, bytes.position());
                    // Only the last byte of each chunk is tested, so the loop ends when a read
                    // finishes on a newline, not when a newline appears inside a chunk.
                    int endChar = bytes.get(bytes.position() - 1);
                    if (endChar == '\n') {
                        break;
                    } else {
                        // Each chunk without a final newline restarts the silence timer, so the
                        // timeout counts from the latest data, not from the start.
                        lastRead = System.currentTimeMillis();
                    }
                } else {
                    long now = System.currentTimeMillis();
                    // With the 500 and 1 passed by writeReadDash, a server that never answers is
                    // polled about every millisecond and the read gives up after just over 500 ms
                    // with an empty stream.
                    if (now - lastRead > readTimeoutMS) {
                        System.out.println("Timeout encountered");
                        break;
                    } else {
                        try {
                            Thread.sleep(sleepMS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("Exception: " + e.getMessage());
        }
        return boas;
    }

    private static byte[] writeReadDash(String cmd) {
        // Returns null without sending when the dashboard link is down; callers treat null as no
        // reply.
        if (isDashConnected() == false) {
            System.out.println(
                    "Not connected to controller while trying to send string: \n" + cmd);
            return null;
        }
        try
        {
            ByteBuffer b = ByteBuffer.wrap(cmd.getBytes(Charset.forName("UTF-8")));
            // A non-blocking write may send only part of the buffer, so it repeats until every
            // byte is out.
            while (b.remaining() > 0) {
                dashChannel.write(b);
            }
            ByteArrayOutputStream baos = readDataStreamNonBlocking(dashChannel, 500, 1);
            return baos.toByteArray();
        } catch (Exception e) {
            System.out.println(
                    "Could not send string to controller. Max. 60 characters:" +
                            " \"" + cmd + "\"" + e);
            return null;
        }
    }

    private static String writeReadDashString(String cmd) {
        byte[] messageByte = writeReadDash(cmd);
        if (messageByte == null) {
            return null;
        }
        // A timed-out read with no bytes decodes to an empty string, not null, so only a down link
        // or a send failure yields null.
        String value = "";
        try {
            value = new String(messageByte, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        return value;
    }
}
