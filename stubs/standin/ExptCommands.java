package standin;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server family: experiment, environment devices and instrument configuration. Stands in
 * for the server's experiment, device-installation and instrument commands: expt set/Set*, device
 * add env|alias, destroy, setproperty, setlowerlimit/setupperlimit (any case), Instrument
 * SetMonoSpacing/SetAnaSpacing and the getdevicedefaults ask.
 */
class ExptCommands implements CommandHandler {

	/**
	 * Controllers that can be added: class, name, units, low, up, value, then the defaults (XML
	 * element = value; upper-cased they are the keys of the DEVICES line). Temp is the temperature
	 * controller the model starts with.
	 */
	private static final String[][] CATALOGUE = {
			{"temperature", "Temp", "Kelvin", "0", "400", "300.0", "lowerTiltLimit=10.0", "upperTiltLimit=10.0",
					"sampleSensorIndex=0", "controlSensorIndex=1", "numSensors=2"},
			{"temperature", "Lakeshore340", "Kelvin", "0", "800", "300.0", "lowerTiltLimit=10.0",
					"upperTiltLimit=10.0", "sampleSensorIndex=0", "controlSensorIndex=1", "numSensors=4"},
			{"temperature", "Displex", "Kelvin", "4", "350", "300.0", "lowerTiltLimit=5.0", "upperTiltLimit=5.0",
					"sampleSensorIndex=1", "controlSensorIndex=0", "numSensors=2"},
			{"magnet", "Magnet7T", "Tesla", "-7", "7", "0.0", "lowerTiltLimit=3.0", "upperTiltLimit=3.0",
					"persistenceFlag=1"},
			{"magnet", "Magnet11T", "Tesla", "-11", "11", "0.0", "lowerTiltLimit=2.0", "upperTiltLimit=2.0",
					"persistenceFlag=0"},
			{"pressure", "PressureCell", "kbar", "0", "10", "0.0"},
			{"other", "Rotator", "deg", "-180", "180", "0.0"},
			{"other", "Voltmeter", "V", "-10", "10", "0.0"}};

	private final StandInServer server;
	private final Model model;
	/** Experiments left by expt set: id to name, participants, details, comment. */
	private final Map<String, String[]> experiments = new HashMap<String, String[]>();

	ExptCommands(StandInServer server) {
		this.server = server;
		this.model = server.model;
		if (model.path.startsWith("tas.")) {
			// collimators, slits and filter of the Device Details tab
			for (String[] c : new String[][] {{"premonocoll", "MOTOR"}, {"postmonocoll", "VIRTUAL"},
					{"preanacoll", "VIRTUAL"}, {"postanacoll", "VIRTUAL"}})
				add(new Model.Device(c[0], c[1], "min", 0, 0, "Open"));
			add(new Model.Device("filtran", "MOTOR", "", 0, 0, "In"));
			for (String slit : new String[] {"frontslitwidth", "frontslitheight", "backslitwidth", "backslitheight"})
				add(new Model.Device(slit, "MOTOR", "mm", 0, 50, "20.0")).props.put("TOLERANCE", "0.01");
		}
	}

	private Model.Device add(Model.Device d) {
		model.devices.put(d.name, d);
		return d;
	}

	public boolean handle(Session s, String command) {
		List<String> w = StandInServer.words(command);
		if (w.isEmpty())
			return false;
		String verb = w.get(0).toLowerCase();
		String op = w.size() > 1 ? w.get(1).toLowerCase() : "";
		if (verb.equals("getdevicedefaults") && w.size() == 2) {
			server.reply(s, defaults(op));
		} else if (verb.equals("expt") && w.size() == 3) {
			return expt(s, op, w.get(2));
		} else if (verb.equals("device") && op.equals("add") && w.size() == 4 && w.get(2).equalsIgnoreCase("env")) {
			addEnv(s, w.get(3));
		} else if (verb.equals("device") && op.equals("add") && w.size() == 5 && w.get(2).equalsIgnoreCase("alias")) {
			addAlias(s, w.get(3), w.get(4));
		} else if (verb.equals("device") && op.equals("destroy") && w.size() == 3) {
			destroy(s, w.get(2));
		} else if (verb.equals("device") && op.equals("setproperty") && w.size() == 5) {
			setProperty(s, w.get(2), w.get(3), w.get(4));
		} else if (verb.equals("device") && (op.equals("setlowerlimit") || op.equals("setupperlimit")) && w.size() == 4) {
			setLimit(s, w.get(2), op.equals("setlowerlimit"), Double.parseDouble(w.get(3)));
		} else if (verb.equals("instrument") && (op.equals("setmonospacing") || op.equals("setanaspacing"))
				&& w.size() == 3) {
			synchronized (model) {
				model.instr.put(op.equals("setmonospacing") ? "MONOSPACING" : "ANASPACING",
						String.valueOf(Double.parseDouble(w.get(2))));
				server.broadcast("STATUS", model.instr());
			}
		} else {
			return false;
		}
		return true;
	}

	/** The getdevicedefaults answer: the catalogue entries of one class as XML. */
	private static String defaults(String cls) {
		StringBuilder b = new StringBuilder("<devices Class=\"" + cls + "\">");
		for (String[] c : CATALOGUE) {
			if (!c[0].equals(cls))
				continue;
			b.append('<').append(c[1]).append("><units>").append(c[2]).append("</units>");
			for (int i = 6; i < c.length; i++) {
				String[] kv = c[i].split("=");
				b.append('<').append(kv[0]).append('>').append(kv[1]).append("</").append(kv[0]).append('>');
			}
			b.append("</").append(c[1]).append('>');
		}
		return b.append("</devices>").toString();
	}

	private boolean expt(Session s, String op, String value) {
		synchronized (model) {
			if (op.equals("set")) {
				experiments.put(model.exptId, new String[] {model.exptName, model.participants, model.details,
						model.comment});
				String[] e = experiments.get(value);
				if (e == null)
					e = new String[] {"Experiment " + value, s.user, "", ""};
				model.exptId = value;
				model.exptName = e[0];
				model.participants = e[1];
				model.details = e[2];
				model.comment = e[3];
			} else if (op.equals("setname")) {
				model.exptName = value;
			} else if (op.equals("setparticipants")) {
				model.participants = value;
			} else if (op.equals("setdetails")) {
				model.details = value;
			} else if (op.equals("setcomment")) {
				model.comment = value;
			} else {
				return false;
			}
			server.broadcast("STATUS", model.expt());
		}
		return true;
	}

	/** Installs a controller of the catalogue; its DEVICES line carries CLASS and the defaults. */
	void addEnv(Session s, String name) {
		String[] c = null;
		for (String[] e : CATALOGUE)
			if (e[1].equalsIgnoreCase(name))
				c = e;
		synchronized (model) {
			if (c == null || model.device(name) != null)
				throw new IllegalArgumentException(c == null ? "No environment device " + name
						: "Device " + name + " is already installed");
			Model.Device d = new Model.Device(c[1], "ENV", c[2], Double.parseDouble(c[3]), Double.parseDouble(c[4]), c[5]);
			d.props.put("CLASS", c[0].toUpperCase());
			if (c[0].equals("temperature") || c[0].equals("magnet")) {
				d.props.put("TOLERANCE", "0.1");
				d.props.put("TIMEOUT", "600.0");
			}
			for (int i = 6; i < c.length; i++)
				d.props.put(c[i].substring(0, c[i].indexOf('=')).toUpperCase(), c[i].substring(c[i].indexOf('=') + 1));
			add(d);
			server.broadcast("STATUS", model.devices(Collections.singletonList(d)));
		}
		server.reply(s, "Added ENV " + c[1]);
	}

	void addAlias(Session s, String alias, String name) {
		synchronized (model) {
			Model.Device d = model.device(name);
			if (d == null || model.device(alias) != null)
				throw new IllegalArgumentException(d == null ? "No device " + name : "Name " + alias + " is taken");
			model.aliases.put(alias, d.name);
			server.broadcast("STATUS", "DEVICES:\n" + model.aliasLine(alias));
		}
		server.reply(s, "Added ALIAS " + alias);
	}

	/** Removes the device and its aliases. */
	void destroy(Session s, String name) {
		synchronized (model) {
			Model.Device d = model.device(name);
			if (d == null)
				throw new IllegalArgumentException("No device " + name);
			model.devices.remove(d.name);
			for (Iterator<String> i = model.aliases.values().iterator(); i.hasNext();)
				if (i.next().equals(d.name))
					i.remove();
			server.broadcast("STATUS", "DEVICES:\n" + d.name + ":REMOVED");
		}
		server.reply(s, "Called Destroy for device [" + name + "]");
	}

	void setProperty(Session s, String name, String property, String value) {
		synchronized (model) {
			Model.Device d = model.device(name);
			if (d == null)
				throw new IllegalArgumentException("No device " + name);
			d.props.put(property.toUpperCase(), value);
			server.broadcast("STATUS", model.devices(Collections.singletonList(d)));
		}
		server.reply(s, property + " set to " + value);
	}

	void setLimit(Session s, String name, boolean lower, double value) {
		synchronized (model) {
			Model.Device d = model.device(name);
			if (d == null)
				throw new IllegalArgumentException("No device " + name);
			if (lower)
				d.low = value;
			else
				d.up = value;
			server.broadcast("STATUS", model.devices(Collections.singletonList(d)));
		}
		server.reply(s, (lower ? "Lower" : "Upper") + " limit of " + name + " set to [" + value + "]");
	}
}
