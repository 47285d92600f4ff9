package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in control server (stands in for the instrument-control server). The
 * instrument held in memory and its STATUS messages, rendered from the fields.
 * Change and render it while holding its lock.
 */
public class Model {

	/** One installed device, a line of the DEVICES message. */
	public static class Device {
		public String name, type, unit, value, hardware;
		public double low, up;
		public boolean busy, fixed;
		/** Further KEY=VALUE fields of the line (TOLERANCE, CLASS, PARENT, ...), in order. */
		public final Map<String, String> props = new LinkedHashMap<String, String>();

		public Device(String name, String type, String unit, double low, double up, String value) {
			this.name = name;
			this.type = type;
			this.unit = unit;
			this.low = low;
			this.up = up;
			this.value = value;
			this.hardware = value;
		}

		public String line() {
			StringBuilder b = new StringBuilder(name + ":" + type + ":UNIT=" + unit + ":LOW=" + low
					+ ":UP=" + up + ":BUSY=" + (busy ? 1 : 0) + ":FIX=" + (fixed ? 1 : 0) + ":SVAL="
					+ value + ":HVAL=" + hardware);
			for (Map.Entry<String, String> p : props.entrySet())
				b.append(':').append(p.getKey()).append('=').append(p.getValue());
			return b.toString();
		}
	}

	/** A command of the server queue. */
	public static class Cmd {
		public final int id;
		public final String owner, text;
		public double estimate;
		final Session session;
		final Runnable work;

		Cmd(int id, Session session, String text, Runnable work) {
			this.id = id;
			this.session = session;
			this.owner = session.id;
			this.text = text;
			this.work = work;
		}
	}

	/** A UB-matrix peak set. */
	public static class PeakSet {
		public int id;
		public boolean included = true;
		public double h, k, l, a3, a4, lTilt, uTilt;
	}

	public final String name, path;
	/** IDLE, BUSY, PAUSE or SCAN. */
	public String state = "IDLE";
	public int scanPoint = -1, scanPoints;
	public final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	/** Aliases: alias name to the name of its device. */
	public final Map<String, String> aliases = new LinkedHashMap<String, String>();
	public final Map<String, String> instr = new LinkedHashMap<String, String>();
	public String exptId, exptName, participants, details, comment;
	public double[] lattice = {4.0, 4.0, 6.5, 90.0, 90.0, 120.0}, orient = {1, 0, 0, 0, 1, 0};
	public double apert = 10.0, thk = 0.5, trans = 0.9;
	public String descr = "test crystal";
	public volatile Cmd current;
	public final List<Cmd> queued = new ArrayList<Cmd>();
	/** Scan descriptions by title, each the fields after Order= (e.g. "Title=a:JType=ANGLE:..."). */
	public final Map<String, String> scans = new LinkedHashMap<String, String>();
	/** Top folders EXPT, USER, COMM; a folder maps names to file text (String) or sub-folders (Map). */
	public final Map<String, Map<String, Object>> files = new LinkedHashMap<String, Map<String, Object>>();
	public final List<PeakSet> peakSets = new ArrayList<PeakSet>();
	/** The DATA lines sent since the last START (scan getscandata). */
	public final List<String> data = new ArrayList<String>();
	public String refPlane = "a";
	public boolean inputChanged;
	/** Id of the primary peak set, 0 if none. */
	public int primary;

	/** Builds the instrument: BT7 and MACS are triple-axis (tas.*), any other name is a SANS. */
	public Model(String instrument) {
		name = instrument.toUpperCase();
		boolean tas = name.equals("BT7") || name.equals("MACS");
		path = (tas ? "tas." : "sans.") + name.toLowerCase();
		if (tas) {
			motor("A1", -90, 90, "20.59");
			motor("A2", -180, 180, "41.18");
			motor("A3", -180, 180, "0.0");
			motor("A4", -150, 150, "30.0");
			motor("A5", -90, 90, "20.59");
			if (name.equals("BT7"))
				motor("A6", -180, 180, "41.18");
			add(new Device("Ei", "VIRTUAL", "meV", 2, 100, "14.7"));
			add(new Device("Ef", "VIRTUAL", "meV", 2, 100, "14.7"));
			motor("SmplLTilt", -10, 10, "0.0");
			motor("SmplUTilt", -10, 10, "0.0");
			add(new Device("Temp", "ENV", "K", 0, 400, "300.0"), "CLASS=TEMPERATURE", "TOLERANCE=0.1",
					"NUMSENSORS=2", "SAMPLESENSORINDEX=0", "CONTROLSENSORINDEX=1", "UPPERTILTLIMIT=10.0",
					"LOWERTILTLIMIT=10.0", "TIMEOUT=600.0");
		} else {
			add(new Device("Wavelength", "VIRTUAL", "A", 4, 20, "6.0"));
			add(new Device("BeamCenterX", "VIRTUAL", "pixel", 0, 128, "64.0"));
			add(new Device("BeamCenterY", "VIRTUAL", "pixel", 0, 128, "64.0"));
			motor("SamplePosition", 1, 10, "1");
			add(new Device("Monitor", "COUNTER", "counts", 0, 1e9, "0"));
			// the devices of the SANS manual-operation pages: name, unit, low, up, value
			String[] sans = {"SampleTranslation", "cm", "0", "25", "0.0", "SampleRotation", "deg", "-180", "180",
					"0.0", "HuberTranslation", "cm", "-10", "10", "0.0", "HuberRotation", "deg", "-180", "180", "0.0",
					"BeamStopX", "cm", "-5", "5", "0.0", "BeamStopY", "cm", "-5", "5", "0.0", "BeamStop", "in", "1",
					"4", "2.0", "DetectorPos", "cm", "100", "1530", "400.0", "DetectorOffset", "cm", "0", "25", "0.0",
					"WavelengthSpread", "%", "8", "14", "11", "VSTilt", "deg", "-3", "3", "0.0", "Attenuator", "",
					"0", "10", "0.0", "AttenuatorTranslation", "cm", "0", "50", "0.0", "GuideTable", "", "0", "8",
					"0", "Guide01", "mm", "0", "50", "12.7", "Guide10", "", "0", "1", "0", "RheoPulses", "", "0",
					"1000", "0", "FlipperBit", "", "0", "1", "0", "FlipperHorizCurrent", "A", "0", "10", "0.0",
					"FlipperHorizVoltage", "V", "0", "5", "0.0", "FlipperVertCurrent", "A", "0", "10", "0.0",
					"FlipperVertVoltage", "V", "0", "5", "0.0"};
			for (int i = 0; i < sans.length; i += 5)
				add(new Device(sans[i], "MOTOR", sans[i + 1], Double.parseDouble(sans[i + 2]),
						Double.parseDouble(sans[i + 3]), sans[i + 4]), "TOLERANCE=0.01");
			devices.get("GuideTable").props.put("APERT", "50.0");
			// temperature and magnet controllers, known to the SANS pages by their aliases Temp and MagField
			add(new Device("Lakeshore340", "ENV", "K", 0, 800, "300.0"), "CLASS=TEMPERATURE", "TOLERANCE=0.1",
					"NUMSENSORS=4", "SAMPLESENSORINDEX=0", "CONTROLSENSORINDEX=1", "UPPERTILTLIMIT=10.0",
					"LOWERTILTLIMIT=10.0", "TIMEOUT=600.0");
			add(new Device("Magnet7T", "ENV", "T", -7, 7, "0.0"), "CLASS=MAGNET", "TOLERANCE=0.01",
					"UPPERTILTLIMIT=3.0", "LOWERTILTLIMIT=3.0", "PERSISTENCEFLAG=1", "TIMEOUT=600.0",
					"magnetPSFlag=true", "POSSOFTLIMIT=7.0", "NEGSOFTLIMIT=-7.0");
			aliases.put("Temp", "Lakeshore340");
			aliases.put("MagField", "Magnet7T");
		}
		add(new Device("Detector", "COUNTER", "counts", 0, 1e9, "0"));
		String[] config = {"VERTIFOCUS", "FLAT", "HORIZFOCUS", "FLAT", "PHI", "0.0", "ANASPACING", "3.354",
				"MONOSPACING", "3.354", "DETMODE", tas ? "SD" : "PSD", "ANALYZERFOCUSMODE", "FLAT",
				"UBMATRIXMODE", "DISABLED", "DEFAULTSAMPLECHANGER", "N/A", "SAMPLECHANGER", "A,B,C"};
		for (int i = 0; i < config.length; i += 2)
			instr.put(config[i], config[i + 1]);
		exptId = "12345";
		exptName = "Stand-in experiment";
		participants = "A. User";
		details = "Simulated " + name;
		comment = "none";
		String data = "fpx12345." + name.toLowerCase();
		folder("EXPT", "scan1.scan.txt", "Title=scan1:JType=ANGLE:Npts=11", "notes.txt", "first notes",
				"run.py", "print 'hello'", "night.seq.txt", "scan runscan scan1", data, "# data");
		files.get("EXPT").put("sub", map("old." + name.toLowerCase(), "# old data"));
		folder("USER", "hello.py", "print 'hello'");
		files.get("USER").put("lib", map("util.py", "# utilities"));
		folder("COMM", "align.seq.txt", "scan runscan scan1", "readme.txt", "common files");
	}

	private void motor(String name, double low, double up, String value) {
		add(new Device(name, "MOTOR", "deg", low, up, value), "TOLERANCE=0.01");
	}

	private void add(Device d, String... props) {
		for (String p : props)
			d.props.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
		devices.put(d.name, d);
	}

	private void folder(String alias, String... namesAndTexts) {
		files.put(alias, map(namesAndTexts));
	}

	private static Map<String, Object> map(String... namesAndTexts) {
		Map<String, Object> m = new TreeMap<String, Object>();
		for (int i = 0; i < namesAndTexts.length; i += 2)
			m.put(namesAndTexts[i], namesAndTexts[i + 1]);
		return m;
	}

	/** The device of that name or alias ignoring case, or null. */
	public Device device(String name) {
		for (Device d : devices.values())
			if (d.name.equalsIgnoreCase(name))
				return d;
		for (Map.Entry<String, String> a : aliases.entrySet())
			if (a.getKey().equalsIgnoreCase(name))
				return devices.get(a.getValue());
		return null;
	}

	/** The folder at alias and a path of \ or / separated names (may be empty), or null. */
	@SuppressWarnings("unchecked")
	public Map<String, Object> folder(String alias, String path) {
		Map<String, Object> f = files.get(alias);
		for (String part : path.split("[\\\\/]")) {
			if (f == null || part.isEmpty())
				continue;
			Object o = f.get(part);
			f = o instanceof Map ? (Map<String, Object>) o : null;
		}
		return f;
	}

	public String state() {
		String prog = "1.0";
		if (scanPoint > 0 && scanPoints > 0)
			prog = String.format(Locale.US, "%.6f", Math.floor(1e6 * scanPoint / scanPoints) / 1e6);
		return "STATE=" + state + ":INSTRUMENTNAME=" + name + ":INSTRUMENTPATH=" + path + ":SERVERTIME="
				+ String.format(Locale.US, "%.3f", System.currentTimeMillis() / 1000.0) + ":SCANPOINT="
				+ scanPoint + ":SCANPROG=" + prog;
	}

	public String instr() {
		StringBuilder b = new StringBuilder("INSTR:");
		for (Map.Entry<String, String> e : instr.entrySet())
			b.append('\n').append(e.getKey()).append('=').append(e.getValue());
		return b.toString();
	}

	public String expt() {
		return "EXPT:" + exptId + "\nNAME=" + exptName + "\nPARTICIPANTS=" + participants + "\nDETAILS="
				+ details + "\nCOMMENT=" + comment;
	}

	public String sample() {
		return "SAMPLE:\nAPERT=" + apert + "\nTHK=" + thk + "\nTRANS=" + trans + "\nLATTICE=" + join(lattice)
				+ "\nORIENT=" + join(orient) + "\nDESCR=" + descr;
	}

	private static String join(double[] v) {
		StringBuilder b = new StringBuilder();
		for (double d : v)
			b.append(b.length() > 0 ? " " : "").append(d);
		return b.toString();
	}

	public String queue() {
		StringBuilder b = new StringBuilder("<QUEUE>");
		if (current != null)
			cmd(b, current, "current");
		for (Cmd c : queued)
			cmd(b, c, "queued");
		return b.append("</QUEUE>").toString();
	}

	private static void cmd(StringBuilder b, Cmd c, String status) {
		b.append("<CMD id=\"").append(c.id).append("\"><STATUS>").append(status).append("</STATUS><OWNER>")
				.append(xml(c.owner)).append("</OWNER><ESTIMATEDTIME>").append(c.estimate)
				.append("</ESTIMATEDTIME><VALUE>").append(xml(c.text)).append("</VALUE></CMD>");
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public String scans() {
		return scans("SCANS:", scans.keySet());
	}

	/** The message of that tag (SCANS:, SCANSCHANGED:) with the named scans, each with its place in the list. */
	public String scans(String tag, Collection<String> names) {
		StringBuilder b = new StringBuilder(tag);
		List<String> titles = new ArrayList<String>(scans.keySet());
		for (String name : names)
			b.append("\nOrder=").append(titles.indexOf(name) + 1).append(':').append(scans.get(name));
		return b.toString();
	}

	/** DEVICES message of all devices. */
	public String devices() {
		StringBuilder b = new StringBuilder(devices(devices.values()));
		for (String a : aliases.keySet())
			b.append('\n').append(aliasLine(a));
		return b.toString();
	}

	/** DEVICES line of an alias; repeats the limits, which the client takes from every line. */
	public String aliasLine(String alias) {
		Device d = devices.get(aliases.get(alias));
		return alias + ":ALIAS:PARENT=" + d.name + ":UNIT=" + d.unit + ":LOW=" + d.low + ":UP=" + d.up;
	}

	/** DEVICES message of the given devices, each followed by its aliases (as one message, a new device comes with them). */
	public String devices(Collection<Device> list) {
		StringBuilder b = new StringBuilder("DEVICES:");
		for (Device d : list) {
			b.append('\n').append(d.line());
			for (Map.Entry<String, String> a : aliases.entrySet())
				if (a.getValue().equals(d.name))
					b.append('\n').append(aliasLine(a.getKey()));
		}
		return b.toString();
	}

	public String ubMatrix() {
		StringBuilder b = new StringBuilder("<ub-matrix type=\"list\" referencePlane=\"" + refPlane
				+ "\" inputChanged=\"" + (inputChanged ? "True" : "False") + "\"><peak-list primary=\""
				+ (primary > 0 ? String.valueOf(primary) : "") + "\">");
		for (PeakSet p : peakSets)
			b.append("<peak-set id=\"").append(p.id).append("\" included=\"").append(p.included ? "True" : "False")
					.append("\"><H>").append(p.h).append("</H><K>").append(p.k).append("</K><L>").append(p.l)
					.append("</L><A3>").append(p.a3).append("</A3><A4>").append(p.a4).append("</A4><LTilt>")
					.append(p.lTilt).append("</LTilt><UTilt>").append(p.uTilt).append("</UTilt></peak-set>");
		return b.append("</peak-list></ub-matrix>").toString();
	}

	/** FILE message listing the folder at alias and a \ separated path. */
	public String files(String alias, String path) {
		StringBuilder b = new StringBuilder("FILE:" + alias + (path.isEmpty() ? "" : ":" + path));
		Map<String, Object> f = folder(alias, path);
		if (f != null)
			for (String n : f.keySet())
				b.append('\n').append(n);
		return b.toString();
	}
}
