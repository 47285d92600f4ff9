package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server family (stands in for the server's SANS run commands): the run list of Automatic
 * Data Collection, the single run and their configuration files. The runs are the SANSAUTO scans
 * of {@link Model#scans}, titled 1..n, each a list of fields such as Counts=60, Angle=DetectorPos=400
 * (a device position), Sample=Thk=0.1, sansstop=1 (a stop) and Status=Empty|Queued|Current. Each
 * change is sent as SCANS (the client adds and removes rows by title) and SCANSCHANGED (it
 * refreshes every row). A run moves the devices it names, then counts Counts x Prefac seconds,
 * here 100 times faster. The variables of Scan SetVar are kept by {@link ApiCommands}.
 */
class SansRunCommands implements CommandHandler {

	/** Real milliseconds per counted second, and per move of a run's devices. */
	private static final int MS_PER_SECOND = 10, MOVE_MS = 150;
	/** The devices a configuration records (the Angle fields of a SANS scan). */
	private static final String[] CONFIG = ("Wavelength WavelengthSpread BeamStop BeamStopX BeamStopY DetectorPos "
			+ "DetectorOffset HuberRotation HuberTranslation SampleRotation SamplePosition GuideTable Guide01 Guide10 "
			+ "Attenuator Temp MagField BeamCenterX BeamCenterY").split(" ");

	private final StandInServer server;
	private final Model model;
	/** The runs last cut, inserted by Scan PasteRange (a fresh run of the current configuration when empty). */
	private final List<List<String>> clipboard = new ArrayList<List<String>>();
	/** The single run (Scan Set), or null. */
	private volatile List<String> single;

	SansRunCommands(StandInServer server) {
		this.server = server;
		this.model = server.model;
	}

	public boolean handle(final Session s, String command) {
		List<String> w = StandInServer.words(command);
		String op = w.size() > 1 ? w.get(1).toLowerCase(Locale.ROOT) : "";
		if (w.size() > 1 && w.get(0).equalsIgnoreCase("print") && op.equals("date")) {
			server.reply(s, new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US).format(new Date()));
			return true;
		}
		if (w.size() < 2 || !w.get(0).equalsIgnoreCase("scan"))
			return false;
		if (op.equals("set")) {
			single = fields(StandInServer.rest(command, 2), ':');
			server.reply(s, "Single run set");
		} else if (op.equals("run") && w.size() == 2) {
			server.queue(s, command.trim(), new Runnable() {
				public void run() {
					List<String> run = single != null ? single : config(s);
					if (count(s, run))
						server.reply(s, "Run complete");
				}
			});
		} else if (op.equals("run") && w.size() > 3) {
			final int a = num(w.get(2)), b = num(w.get(3));
			server.queue(s, command.trim(), new Runnable() {
				public void run() {
					runList(s, a, b);
				}
			});
		} else if (op.equals("howlong") && w.size() > 3) {
			synchronized (model) {
				server.reply(s, String.valueOf(seconds(runs(), num(w.get(2)), num(w.get(3)))));
			}
		} else if (op.matches("saveconfig|saveconfigid|loadconfig") && w.size() > 2) {
			config(s, op, w);
		} else {
			synchronized (model) {
				return edit(s, op, w, command);
			}
		}
		return true;
	}

	/** The commands that change the run list; false if the command is none of them. */
	private boolean edit(Session s, String op, List<String> w, String command) {
		if (!op.matches("initlist|thinload|cutrange|copyrange|pasterange|patchrange|descrtolist|operation"))
			return false;
		List<List<String>> runs = runs();
		int a = w.size() > 2 ? Math.max(1, num(w.get(2).split(",")[0])) : 1;
		int b = w.size() > 3 && w.get(3).matches("\\d+") ? Math.min(num(w.get(3)), runs.size()) : a;
		if (op.equals("initlist")) {
			runs.clear();
			clipboard.clear();
		} else if (op.equals("thinload") && w.size() > 3) {
			for (int n = a; n <= b; n++)
				status(runs.get(n - 1), "Queued");
		} else if (op.equals("cutrange") && w.size() > 3) {
			clipboard.clear();
			for (int n = a; n <= b; n++)
				clipboard.add(runs.remove(a - 1));
		} else if (op.equals("copyrange") && w.size() > 4) {
			runs.addAll(Math.min(num(w.get(4)) - 1, runs.size()), copy(runs.subList(a - 1, b)));
		} else if (op.equals("pasterange") && w.size() > 2) {
			List<List<String>> paste = clipboard.isEmpty() ? copy(Collections.singletonList(config(s))) : copy(clipboard);
			runs.addAll(Math.min(a - 1, runs.size()), paste);
		} else if (op.equals("patchrange") && w.size() > 4) {
			for (int n = a; n <= b; n++)
				for (String f : fields(StandInServer.rest(command, 4), ','))
					set(runs.get(n - 1), f);
		} else if ((op.equals("descrtolist") || op.equals("operation")) && w.size() > 3 && a <= runs.size()) {
			boolean descr = op.equals("descrtolist");
			for (String n : w.get(2).split(","))
				for (String f : fields(descr ? StandInServer.rest(command, 3) : StandInServer.rest(command, 3).replace(' ', ','), descr ? ':' : ','))
					if (!f.equalsIgnoreCase("Scan") && !key(f).equals("JTYPE"))
						set(runs.get(num(n) - 1), f);
		} else {
			return false;
		}
		publish(runs);
		return true;
	}

	/** Scan SaveConfig &lt;M:file&gt; (the current configuration), SaveConfigID &lt;M:file&gt; &lt;run&gt;, LoadConfig &lt;M:file&gt; a b. */
	private void config(Session s, String op, List<String> w) {
		List<String> conf = op.equals("saveconfig") ? config(s) : null;
		synchronized (model) {
			List<List<String>> runs = runs();
			String[] p = place(w.get(2));
			Map<String, Object> dir = model.folder(p[0], p[1]);
			if (dir == null)
				throw new IllegalArgumentException("No such folder: " + w.get(2));
			if (op.equals("loadconfig")) {
				Object text = dir.get(p[2]);
				if (!(text instanceof String))
					throw new IllegalArgumentException("No such file: " + w.get(2));
				List<List<String>> lines = new ArrayList<List<String>>();
				for (String line : ((String) text).split("\n"))
					if (!line.trim().isEmpty())
						lines.add(fields(line, ':'));
				int a = num(w.get(3)), b = w.size() > 4 ? num(w.get(4)) : a;
				for (int n = a; n <= b && !lines.isEmpty(); n++) {
					List<String> run = copy(lines).get((n - a) % lines.size());
					if (n <= runs.size())
						runs.set(n - 1, run);
					else
						runs.add(run);
				}
				publish(runs);
				server.reply(s, "Configuration " + w.get(2) + " loaded");
				return;
			}
			if (conf == null) {
				conf = new ArrayList<String>();
				for (String f : runs.get(num(w.get(3)) - 1))
					if (!key(f).equals("STATUS"))
						conf.add(f);
			}
			dir.put(p[2], join(conf, ':'));
			server.broadcast("STATUS", model.files(p[0], p[1]));
			server.reply(s, "Configuration saved to " + w.get(2));
		}
	}

	/** Runs a..b from the queue, up to the first stop; each is Queued, then Current while it runs. */
	private void runList(Session s, int a, int b) {
		List<List<String>> runs;
		synchronized (model) {
			runs = runs();
			b = Math.min(b, runs.size());
			for (int n = a; n <= b; n++)
				status(runs.get(n - 1), "Queued");
			publish(runs);
		}
		for (int n = a; n <= b; n++) {
			List<String> run;
			synchronized (model) {
				runs = runs();
				run = runs.get(n - 1);
				if ("1".equals(value(run, "SANSSTOP"))) {
					server.reply(s, "Stop at run " + n);
					break;
				}
				status(run, "Current");
				publish(runs);
				model.current.estimate = seconds(runs, n, b);
				server.sendQueue();
			}
			if (!count(s, run))
				break;
			synchronized (model) {
				runs = runs();
				status(runs.get(n - 1), "Empty");
				publish(runs);
			}
		}
		synchronized (model) {
			runs = runs();
			for (List<String> run : runs)
				status(run, "Empty");
			publish(runs);
		}
	}

	/** Moves the devices a run names (Angle=&lt;device&gt;=v, fixed ones stay), then counts; false on an error or a stop. */
	private boolean count(Session s, List<String> run) {
		List<Model.Device> moved = new ArrayList<Model.Device>();
		synchronized (model) {
			for (String f : run) {
				Model.Device d = key(f).startsWith("ANGLE=") ? model.device(key(f).substring(6)) : null;
				if (d == null || d.fixed)
					continue;
				String v = unquote(f.substring(key(f).length() + 1));
				Double x = v.matches("-?[0-9.]+(E-?[0-9]+)?") ? Double.valueOf(v) : null;
				if (x != null && (x < d.low || x > d.up)) {
					server.reply(s, "Error: Cannot move device " + d.name + " to " + v
							+ " because it is outside of the device's limits: " + d.low + " " + d.up);
					return false;
				}
				d.busy = true;
				d.value = d.hardware = v;
				moved.add(d);
			}
			server.broadcast("STATUS", model.devices(moved));
		}
		boolean go = server.step(MOVE_MS);
		synchronized (model) {
			for (Model.Device d : moved)
				d.busy = false;
			server.broadcast("STATUS", model.devices(moved));
		}
		for (long t = Math.round(seconds(run) * MS_PER_SECOND); go && t > 0; t -= 100)
			go = server.step(Math.min(t, 100));
		return go;
	}

	/** The current configuration: the scan variables, the sample and the positions of the SANS devices. */
	private List<String> config(Session s) {
		List<String> c = fields("Comment=:Filename=" + model.name.toLowerCase(Locale.ROOT) + ":Counts=60:Prefac=1", ':');
		for (String line : server.answer(s, "scan getvar comment,filename,filenumber,counts,prefac").split("\n")) {
			int eq = line.indexOf('=');
			String v = eq < 0 ? "empty" : line.substring(eq + 1);
			if (!v.equalsIgnoreCase("empty"))
				set(c, line.substring(0, 1).toUpperCase(Locale.ROOT) + line.substring(1, eq) + "="
						+ (v.matches(".*[\\s:].*") ? "\"" + v.replace("\"", "\\\"") + "\"" : v));
		}
		synchronized (model) {
			c.add("Sample=Thk=" + model.thk);
			c.add("Sample=Trans=" + model.trans);
			for (String name : CONFIG)
				if (model.device(name) != null)
					c.add("Angle=" + name + "=" + model.device(name).value);
			Model.Device guides = model.device("GuideTable");
			if (guides != null && guides.props.containsKey("APERT"))
				c.add("PresetDevicesProperties=GuideTable apert " + guides.props.get("APERT"));
		}
		c.add("sansstop=0");
		return c;
	}

	/** The runs of the model, each its fields after Title. */
	private List<List<String>> runs() {
		List<List<String>> runs = new ArrayList<List<String>>();
		for (String d : model.scans.values()) {
			List<String> run = fields(d, ':');
			run.remove(0);
			runs.add(run);
		}
		return runs;
	}

	/** Stores the runs as scans titled 1..n and sends them. */
	private void publish(List<List<String>> runs) {
		model.scans.clear();
		for (List<String> run : runs)
			model.scans.put("" + (model.scans.size() + 1), "Title=" + (model.scans.size() + 1) + ":" + join(run, ':'));
		server.broadcast("STATUS", model.scans());
		server.broadcast("STATUS", model.scans("SCANSCHANGED:", model.scans.keySet()));
	}

	/** Copies of runs, each as a SANSAUTO run with status Empty. */
	private static List<List<String>> copy(List<List<String>> runs) {
		List<List<String>> copies = new ArrayList<List<String>>();
		for (List<String> run : runs) {
			List<String> c = new ArrayList<String>();
			c.add("JType=SANSAUTO");
			for (String f : run)
				if (!key(f).matches("TITLE|JTYPE|STATUS"))
					c.add(f);
			c.add("Status=Empty");
			copies.add(c);
		}
		return copies;
	}

	private static void status(List<String> run, String status) {
		set(run, "Status=" + status);
	}

	/** Counting seconds of runs a..b, up to the first stop. */
	private static double seconds(List<List<String>> runs, int a, int b) {
		double t = 0;
		for (int n = Math.max(a, 1); n <= Math.min(b, runs.size()) && !"1".equals(value(runs.get(n - 1), "SANSSTOP")); n++)
			t += seconds(runs.get(n - 1));
		return t;
	}

	private static double seconds(List<String> run) {
		try {
			return Double.parseDouble(value(run, "COUNTS")) * Double.parseDouble(value(run, "PREFAC"));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * The key of a field, upper case: the text before its value, e.g. ANGLE=DETECTORPOS for
	 * Angle=DetectorPos=400 and PRESETDEVICESPROPERTIES=TEMP TOLERANCE for "...=Temp tolerance 0.1".
	 */
	private static String key(String field) {
		String f = field.toUpperCase(Locale.ROOT);
		int eq = f.indexOf('=');
		if (f.startsWith("ANGLE=") || f.startsWith("SAMPLE="))
			eq = f.indexOf('=', eq + 1);
		else if (f.startsWith("PRESETDEVICESPROPERTIES="))
			eq = f.lastIndexOf(' ');
		return eq < 0 ? f : f.substring(0, eq);
	}

	private static String value(List<String> run, String key) {
		for (String f : run)
			if (key(f).equals(key))
				return unquote(f.substring(key.length() + 1));
		return null;
	}

	/** Sets the field of the run with the same key, or adds it. */
	private static void set(List<String> run, String field) {
		for (int i = 0; i < run.size(); i++)
			if (key(run.get(i)).equals(key(field))) {
				run.set(i, field);
				return;
			}
		run.add(field);
	}

	/** Splits at sep outside double quotes (\" escaped); empty parts are left out. */
	private static List<String> fields(String text, char sep) {
		List<String> fields = new ArrayList<String>();
		boolean quoted = false;
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			char ch = i < text.length() ? text.charAt(i) : sep;
			if (ch == '"' && (i == 0 || text.charAt(i - 1) != '\\'))
				quoted = !quoted;
			else if (ch == sep && (!quoted || i == text.length())) {
				if (!text.substring(start, i).trim().isEmpty())
					fields.add(text.substring(start, i).trim());
				start = i + 1;
			}
		}
		return fields;
	}

	private static String join(List<String> fields, char sep) {
		StringBuilder b = new StringBuilder();
		for (String f : fields)
			b.append(b.length() > 0 ? String.valueOf(sep) : "").append(f);
		return b.toString();
	}

	private static String unquote(String v) {
		return v.length() > 1 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
	}

	private static int num(String s) {
		return Integer.parseInt(s.trim());
	}

	/** {alias, folder path, name} of "&lt;M&gt;:&lt;path&gt;" (USER when M is left out). */
	private static String[] place(String spec) {
		int colon = spec.indexOf(':');
		String p = spec.substring(colon + 1).replace('/', '\\');
		int slash = p.lastIndexOf('\\');
		return new String[] {colon < 0 ? "USER" : spec.substring(0, colon), slash < 0 ? "" : p.substring(0, slash),
				p.substring(slash + 1)};
	}
}
