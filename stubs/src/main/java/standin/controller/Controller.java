/*
 * Stand-in for the robot controller and the gripper on its tool (see README); neither is rebuilt.
 * On loopback, like the controller: the dashboard server (29999) answers one line to each request
 * line, and the controller (30002) takes whole URScript programs, shows them and keeps the tool
 * voltage they set. It plays the gripper where a program needs it: a program that opens a socket
 * to the plug-in's status port (55321) gets the gripper's start-up report, one to the update port
 * (55322) the update's progress, and a gripper command keeps the gripper busy (tool digital in 9
 * low) while it moves, until it is done or stopped (tool digital out 8).
 */
package standin.controller;

import com.ur.urcap.api.domain.io.DigitalIO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.pendant.ToolIOs;

public class Controller {

	public static final int DASHBOARD_PORT = 29999;
	public static final int CONTROLLER_PORT = 30002;
	public static final int STATUS_PORT = 55321;
	public static final int UPDATE_PORT = 55322;
	/**
	 * The firmware a finished update leaves on the gripper: the lowest the plug-in accepts.
	 */
	public static final String UPDATED_FIRMWARE = "1.5.0";
	/**
	 * How long a gripper movement takes unless it is stopped.
	 */
	static final long MOVE_MILLIS = 1500;

	private static final Pattern TOOL_VOLTAGE = Pattern.compile("set_tool_voltage\\((\\d+)\\)");
	private static final String LOOPBACK = "127.0.0.1";

	private final ToolIOs io;
	private final PrintStream out;
	private final List<String> shown = new ArrayList<String>();
	private String lastProgram = "";
	private final Object gripper = new Object();

	public volatile String robotMode = "RUNNING";
	public volatile boolean programRunning = false;
	public volatile int toolVoltage = 0;
	/**
	 * The gripper: its firmware version (major.minor.revision) and model (RG2 or RG6).
	 */
	public volatile String firmware = UPDATED_FIRMWARE;
	public volatile String model;

	public Controller(ToolIOs io, String model, PrintStream out) {
		this.io = io;
		this.model = model;
		this.out = out;
	}

	public void start() throws IOException {
		serve(DASHBOARD_PORT, this::dashboardSession);
		serve(CONTROLLER_PORT, this::controllerSession);
	}

	private interface Session {
		void run(Socket socket) throws IOException;
	}

	private void serve(int port, Session session) throws IOException {
		final ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(LOOPBACK), port));
		daemon(() -> {
			while (true) {
				try {
					final Socket socket = server.accept();
					daemon(() -> {
						try (Socket s = socket) {
							session.run(s);
						} catch (IOException e) {
							// the client went away
						}
					});
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private synchronized void show(String line) {
		out.println(line);
		shown.add(line);
		if (shown.size() > 10000) {
			shown.remove(0);
		}
	}

	/**
	 * What the stand-in has shown, oldest first: the programs, the dashboard requests other than
	 * the status queries, and what the gripper did.
	 */
	public synchronized List<String> shown() {
		return new ArrayList<String>(shown);
	}

	private void dashboardSession(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		OutputStream reply = socket.getOutputStream();
		reply.write("Connected: dashboard server stand-in\n".getBytes(StandardCharsets.UTF_8));
		String request;
		while ((request = in.readLine()) != null) {
			String answer;
			if (request.equals("robotmode")) {
				answer = "Robotmode: " + robotMode;
			} else if (request.equals("running")) {
				answer = "Program running: " + programRunning;
			} else if (request.equals("stop")) {
				programRunning = false;
				answer = "Stopped";
			} else if (request.startsWith("popup ")) {
				answer = "showing popup";
			} else if (request.equals("close popup")) {
				answer = "closing popup";
			} else {
				answer = "could not understand: '" + request + "'";
			}
			if (!request.equals("robotmode") && !request.equals("running")) {
				show("dashboard: " + request);
			}
			reply.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
			reply.flush();
		}
	}

	/**
	 * Programs arrive one after the other: from a "def" or "sec" line to the "end" that closes it.
	 */
	private void controllerSession(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		StringBuilder program = null;
		String line;
		while ((line = in.readLine()) != null) {
			if (program == null) {
				if (line.startsWith("def ") || line.startsWith("sec ")) {
					program = new StringBuilder();
				} else {
					continue;
				}
			}
			program.append(line).append('\n');
			if (line.equals("end")) {
				run(program.toString());
				program = null;
			}
		}
	}

	private void run(String program) {
		// The plug-in repeats some programs every few milliseconds; each is shown once.
		synchronized (this) {
			if (!program.equals(lastProgram)) {
				lastProgram = program;
				show("controller: program\n" + program);
			}
		}
		Matcher voltage = TOOL_VOLTAGE.matcher(program);
		while (voltage.find()) {
			toolVoltage = Integer.parseInt(voltage.group(1));
		}
		if (program.contains("socket_open(\"" + LOOPBACK + "\", " + STATUS_PORT)) {
			daemon(this::reportStartUp);
		} else if (program.contains("socket_open(\"" + LOOPBACK + "\", " + UPDATE_PORT)) {
			daemon(this::updateFirmware);
		} else if (program.contains("bit(")) {
			daemon(this::move);
		}
	}

	/**
	 * The gripper's information record: hardware and firmware version, firmware date, model id,
	 * running number and production date, the numbers above 255 as two bytes.
	 */
	public String record() {
		String[] version = firmware.split("\\.");
		int firmwareDate = date(2018, 6, 14);
		int runningNumber = 1234;
		int productionDate = date(2019, 2, 20);
		int[] record = {128 + Integer.parseInt(version[0]), Integer.parseInt(version[1]), Integer.parseInt(version[2]),
			firmwareDate >> 8, firmwareDate & 0xFF, "RG6".equals(model) ? 1 : 0,
			runningNumber >> 8, runningNumber & 0xFF, productionDate >> 8, productionDate & 0xFF};
		StringBuilder s = new StringBuilder("[");
		for (int i = 0; i < record.length; i++) {
			s.append(i == 0 ? "" : ",").append(record[i]);
		}
		return s.append(']').toString();
	}

	/**
	 * Days since 2000, every month counted as 31 days and every year as 372.
	 */
	static int date(int year, int month, int day) {
		return (year - 2000) * 372 + (month - 1) * 31 + day - 1;
	}

	/**
	 * Connects to one of the plug-in's ports and sends each message on its own.
	 */
	private void report(int port, List<String> messages, boolean holdOpen) {
		for (int attempt = 0; attempt < 20; attempt++) {
			try (Socket socket = new Socket(LOOPBACK, port)) {
				OutputStream o = socket.getOutputStream();
				for (String message : messages) {
					o.write(message.getBytes(StandardCharsets.UTF_8));
					o.flush();
					show("gripper: " + message);
					Thread.sleep(300);
				}
				if (holdOpen) {
					awaitClose(socket);
				}
				return;
			} catch (IOException e) {
				pause(100);
			} catch (InterruptedException e) {
				return;
			}
		}
		show("gripper: nobody listens on " + port);
	}

	/**
	 * Stays silent until the plug-in closes the socket.
	 */
	private static void awaitClose(Socket socket) {
		try {
			while (socket.getInputStream().read() >= 0) {
				// nothing comes from the plug-in
			}
		} catch (IOException e) {
			// closed
		}
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Like the start-up program: a powered gripper that is ready (tool digital in 9) reports READY
	 * and its record; one that shows on the tool inputs but is not ready reports OFF, and where
	 * nothing shows the report is NO_CONNECTION. After those two the socket stays open and silent.
	 */
	private void reportStartUp() {
		List<String> messages = new ArrayList<String>();
		messages.add("POWER_UP");
		boolean powered = toolVoltage > 0;
		boolean ready = powered && io.digital("digital_in_9").getValue();
		if (ready) {
			messages.add("READY");
			messages.add(record());
		} else if (powered && (io.analog("analog_in_2") >= 0.07 || io.digital("digital_in_8").getValue())) {
			messages.add("OFF");
		} else {
			messages.add("NO_CONNECTION");
		}
		report(STATUS_PORT, messages, !ready);
	}

	private void updateFirmware() {
		List<String> messages = new ArrayList<String>();
		for (int progress = 10; progress <= 100; progress += 10) {
			messages.add(Integer.toString(progress));
		}
		messages.add("DONE");
		report(UPDATE_PORT, messages, false);
		firmware = UPDATED_FIRMWARE;
	}

	/**
	 * The gripper takes the command (its clock output is left low) and is busy until it has moved
	 * or is stopped.
	 */
	private void move() {
		synchronized (gripper) {
			DigitalIO stop = io.digital("digital_out_8");
			DigitalIO ready = io.digital("digital_in_9");
			stop.setValue(false);
			ready.setValue(false);
			show("gripper: moving");
			long end = System.currentTimeMillis() + MOVE_MILLIS;
			while (System.currentTimeMillis() < end) {
				if (stop.getValue()) {
					stop.setValue(false);
					show("gripper: stopped");
					break;
				}
				pause(10);
			}
			ready.setValue(true);
		}
	}
}
