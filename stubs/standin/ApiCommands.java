package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server family: the generic commands of the ClientAPI and the command library. Stands in
 * for the server's device read/getlimits/components/getparent/getproperty asks, the API form of
 * device add, the broken-device manager (probe, broken state, lock id), count, data init/writepoint
 * and scan getrunningscan/getscandata/getvar/setvar.
 */
class ApiCommands implements CommandHandler {

	/** Milliseconds the broken-device manager probes a device marked repaired; counting ms per unit. */
	private static final long PROBE_MS = 3000, COUNT_MS = 100;

	private final StandInServer server;
	private final Model model;
	/** Broken-device manager: upper-case device name to the time its probe ends. */
	private final Map<String, Long> probes = new HashMap<String, Long>();
	/** Scan variables (scan setvar), upper-case name to value. */
	private final Map<String, String> vars = new LinkedHashMap<String, String>();
	/** Command id of the data set opened by data init (0: none) and its points so far. */
	private int dataId, dataPoints;

	ApiCommands(StandInServer server) {
		this.server = server;
		this.model = server.model;
		// the analyzer blades of a triple-axis, and a SANS velocity selector
		for (int i = 1; model.path.startsWith("tas.") && i <= 9; i++)
			add(new Model.Device("AnalyzerThetaMotor0" + i, "MOTOR", "deg", -90, 90, "0.0"));
		if (!model.path.startsWith("tas."))
			add(new Model.Device("SansVelSel", "MOTOR", "rpm", 0, 6000, "0.0"));
	}

	private void add(Model.Device d) {
		d.props.put("TOLERANCE", "0.01");
		model.devices.put(d.name, d);
	}

	public boolean handle(Session s, String command) {
		List<String> w = StandInServer.words(command);
		String verb = w.isEmpty() ? "" : w.get(0).toLowerCase();
		String op = w.size() > 1 ? w.get(1).toLowerCase() : "";
		if (verb.equals("device") && op.equals("add") && w.size() > 3)
			addDevice(s, w);
		else if (verb.equals("device") && w.size() > 2)
			return device(s, op, w.get(2), w);
		else if (verb.equals("scan") && w.size() > 1)
			return scan(s, op, w);
		else if (verb.equals("count") && w.size() == 3)
			count(s, command.trim(), w.get(1), Integer.parseInt(w.get(2)));
		else if (verb.equals("data") && (op.equals("init") || op.equals("writepoint")))
			data(s, command.trim(), op.equals("init"));
		else if (w.size() > 1 && verb.matches("getdeviceprobestate|setdevicebrokenstate|setdevicelockid"
				+ "|setinterfaceresetbrokenstate|updatedevicebrokenstate"))
			manager(s, verb, device(w.get(1)).name, w);
		else
			return false;
		return true;
	}

	private Model.Device device(String name) {
		Model.Device d = model.device(name);
		if (d == null)
			throw new IllegalArgumentException("No device " + name);
		return d;
	}

	/** The asks on one device: read, getlimits, components, getparent, getproperty. */
	private boolean device(Session s, String op, String name, List<String> w) {
		if (op.equals("getparent")) {
			synchronized (model) {
				Model.Device d = model.device(name);
				String parent = d == null ? "Part not found" : d.props.containsKey("PARENT") ? d.props.get("PARENT") : "None";
				for (Map.Entry<String, String> a : model.aliases.entrySet())
					if (a.getKey().equalsIgnoreCase(name))
						parent = a.getValue();
				server.reply(s, parent);
			}
			return true;
		}
		if (!op.matches("read|getlimits|components|getproperty") || op.equals("getproperty") && w.size() != 4)
			return false;
		Model.Device d = device(name);
		synchronized (model) {
			if (op.equals("read"))
				server.reply(s, broken(d) ? "Error: Device " + d.name + " is broken" : d.hardware);
			else if (op.equals("getlimits"))
				server.reply(s, d.name + " " + d.low + " " + d.up);
			else if (op.equals("components"))
				server.reply(s, d.line().substring(d.name.length() + d.type.length() + 2).replace(':', '\n'));
			else
				server.reply(s, w.get(3) + " = " + property(d, w.get(3)));
		}
		return true;
	}

	/** A field of the device's DEVICES line ignoring case (setpoint is SVAL). */
	private static String property(Model.Device d, String name) {
		for (String field : d.line().split(":")) {
			String[] kv = field.split("=", 2);
			if (kv.length == 2 && (kv[0].equalsIgnoreCase(name) || name.equalsIgnoreCase("setpoint") && kv[0].equals("SVAL")))
				return kv[1];
		}
		throw new IllegalArgumentException("Device " + d.name + " has no property " + name);
	}

	private static boolean broken(Model.Device d) {
		return d.props.containsKey("BROKENSTATE") && d.props.get("BROKENSTATE").startsWith("1");
	}

	/**
	 * DEVICE ADD &lt;type&gt; &lt;name&gt; [&lt;handle&gt;] [-d 0|1] [-b 0|1] [-u t] [-s t] [-f] [-a alias]: a
	 * controller of the catalogue (device add env), or with -d 1 a dummy device of any name and type.
	 */
	private void addDevice(Session s, List<String> w) {
		String type = w.get(2).toUpperCase(), name = w.get(3);
		int d = w.indexOf("-d"), a = w.indexOf("-a");
		boolean dummy = d > 0 && d + 1 < w.size() && w.get(d + 1).equals("1");
		if (!dummy && type.equals("ENV") && w.size() > 4) {
			server.run(s, "device add env \"" + name + "\"");
			return;
		} else if (!dummy) {
			throw new IllegalArgumentException("Only a dummy " + w.get(2) + " can be added: " + name);
		}
		Model.Device dev = new Model.Device(name, type.equals("PLACEHOLDER") ? "VIRTUAL" : type, "", -1e6, 1e6, "0.0");
		if (type.equals("ENV"))
			dev.props.put("CLASS", "OTHER");
		synchronized (model) {
			if (model.device(name) != null)
				throw new IllegalArgumentException("Device " + name + " is already installed");
			model.devices.put(name, dev);
			server.broadcast("STATUS", model.devices(Arrays.asList(dev)));
			if (a > 0 && a + 1 < w.size()) {
				model.aliases.put(w.get(a + 1), name);
				server.broadcast("STATUS", "DEVICES:\n" + model.aliasLine(w.get(a + 1)));
			}
		}
		server.reply(s, "Added " + w.get(2) + " " + name);
	}

	/** The broken-device manager: a device marked repaired is probed for PROBE_MS (state 1), then 0. */
	private void manager(Session s, String verb, String name, List<String> w) {
		String key = name.toUpperCase();
		synchronized (model) {
			Long end = probes.get(key);
			if (verb.equals("getdeviceprobestate")) {
				server.reply(s, end != null && end > System.currentTimeMillis() ? "1" : "0");
			} else if (verb.equals("setdevicebrokenstate") && w.size() == 3) {
				Model.Device d = model.device(name);
				String old = d.props.containsKey("BROKENSTATE") ? d.props.get("BROKENSTATE").substring(0, 1) : "0";
				d.props.put("BROKENSTATE", w.get(2) + "," + old);
				if (w.get(2).equals("0") && old.equals("1"))
					probes.put(key, System.currentTimeMillis() + PROBE_MS);
				else
					probes.remove(key);
				server.broadcast("STATUS", model.devices(Arrays.asList(d)));
				server.reply(s, "The broken state of device " + w.get(1) + " has been set");
			} else if (verb.equals("updatedevicebrokenstate")) {
				probes.remove(key);
				server.reply(s, "The broken state of device " + w.get(1) + " is being updated.");
			} else if (verb.equals("setdevicelockid") && w.size() == 3) {
				server.reply(s, "Set lockID of device " + w.get(1) + " to " + w.get(2));
			} else if (verb.equals("setinterfaceresetbrokenstate") && w.size() == 3) {
				server.reply(s, "The interface reset broken state of device " + w.get(1) + " has been set");
			} else {
				throw new IllegalArgumentException("Usage: " + verb + " <device> <value>");
			}
		}
	}

	/** Scan getrunningscan, getscandata (the DATA lines of the last data set), getvar and setvar. */
	private boolean scan(Session s, String op, List<String> w) {
		if (op.equals("getrunningscan")) {
			String name = running();
			server.reply(s, name == null ? "No scan is currently running." : "Current running scan: " + name);
		} else if (op.equals("getscandata")) {
			synchronized (model) {
				StringBuilder b = new StringBuilder();
				for (String line : model.data)
					b.append(b.length() > 0 ? "\n" : "").append(line);
				server.reply(s, b.length() > 0 ? b.toString() : "Error: No scan data");
			}
		} else if (op.equals("getvar") && w.size() > 2) {
			StringBuilder b = new StringBuilder();
			synchronized (vars) {
				for (String v : String.join("", w.subList(2, w.size())).split(","))
					b.append(b.length() > 0 ? "\n" : "").append(v).append('=')
							.append(vars.containsKey(v.toUpperCase()) ? vars.get(v.toUpperCase()) : "empty");
			}
			server.reply(s, b.toString());
		} else if (op.equals("setvar") && w.size() > 2) {
			synchronized (vars) {
				for (String kv : String.join(" ", w.subList(2, w.size())).split(":"))
					if (kv.indexOf('=') > 0)
						vars.put(kv.substring(0, kv.indexOf('=')).trim().toUpperCase(), kv.substring(kv.indexOf('=') + 1));
			}
		} else {
			return false;
		}
		return true;
	}

	/** The name of the scan the current command runs, or null. */
	private String running() {
		Model.Cmd c = model.current;
		List<String> w = c == null ? null : StandInServer.words(c.text);
		return w != null && w.size() > 2 && w.get(0).equalsIgnoreCase("scan") && w.get(1).equalsIgnoreCase("runscan")
				? w.get(2) : null;
	}

	/**
	 * COUNT &lt;counter&gt; &lt;n&gt; on the queue: n units of COUNT_MS at 100 counts each, one DATA point;
	 * a counter broken by the end of the count fails.
	 */
	private void count(final Session s, String command, final String name, final int n) {
		server.queue(s, command, new Runnable() {
			public void run() {
				int id = model.current.id;
				Model.Device d = model.device(name);
				if (d == null || !d.type.equals("COUNTER")) {
					fail("", "Error: " + name + (d == null ? " is not a device" : " is not a counter"));
					return;
				}
				String head = model.name + ":";
				server.broadcast("DATA", head + "START\tTYPE=SCAN\tFILE=" + file(id) + "\tNPTS=1\tVARY=" + d.name
						+ "\tCOMMAND=" + id);
				if (!server.step(n * COUNT_MS))
					return;
				synchronized (model) {
					if (broken(d)) {
						fail(d.name, "Error: " + d.name + " is broken");
						return;
					}
					d.value = d.hardware = String.valueOf(100L * n);
					server.broadcast("STATUS", model.devices(Arrays.asList(d)));
				}
				server.broadcast("DATA", head + "POINT\tPT=1\t" + d.name + "=" + d.value + "\tDATA=" + d.value
						+ "\tCOMMAND=" + id);
				server.broadcast("DATA", head + "FINISH\tCOMMAND=" + id);
				server.reply(s, "Counted " + d.value + " on " + d.name);
			}
		});
	}

	/** DATA INIT opens a data set, DATA WRITEPOINT adds the motor positions and the Detector counts to it. */
	private void data(final Session s, String command, final boolean init) {
		server.queue(s, command, new Runnable() {
			public void run() {
				int id = model.current.id;
				StringBuilder vary = new StringBuilder(), point = new StringBuilder();
				synchronized (model) {
					if (!init && dataId == 0) {
						fail("", "Error: No data file open: use data init");
						return;
					}
					for (Model.Device d : model.devices.values())
						if (d.type.equals("MOTOR") && d.value.matches("-?[0-9.]+")) {
							vary.append(vary.length() > 0 ? " " : "").append(d.name);
							point.append('\t').append(d.name).append('=').append(d.value);
						}
					if (init) {
						dataId = id;
						dataPoints = 0;
					}
				}
				String head = model.name + ":";
				if (init)
					server.broadcast("DATA", head + "START\tTYPE=SCAN\tFILE=" + file(id) + "\tVARY=" + vary
							+ "\tCOMMAND=" + id);
				else
					server.broadcast("DATA", head + "POINT\tPT=" + ++dataPoints + point + "\tDATA="
							+ model.device("Detector").value + "\tCOMMAND=" + dataId);
			}
		});
	}

	private String file(int id) {
		return "fpx" + model.exptId + "_" + id + "." + model.name.toLowerCase();
	}

	/** A failure of a queued count or data command: on ERROR with the command id, and on EXC. */
	private void fail(String device, String text) {
		int id = model.current.id;
		server.broadcast("ERROR", text + " (commandId=" + id + ")");
		server.exception(id, device, text);
	}
}
