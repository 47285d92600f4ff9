package standin;

import static standin.Lattice.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in server family: device moves, fix/free, set, focus and HKL asks (Device Move, Device
 * Status). Stands in for the server's move, device fix|free|set, action horizfocus|vertifocus and
 * ub calcdestination commands. A fixed device is held in scans and moves on a direct move. A
 * triple-axis model gets the virtual device HKL, whose value follows A3, A4, Ei and Ef through the
 * sample's lattice and orientation.
 */
class DeviceCommands implements CommandHandler {

	/** Pause between the DEVICES updates of a move (ms), and their number. */
	private static final int STEP = 150, STEPS = 5;

	private final StandInServer server;
	private final Model model;
	private final Model.Device hkl;

	DeviceCommands(StandInServer server) {
		this.server = server;
		this.model = server.model;
		hkl = model.device("A3") == null ? null : new Model.Device("HKL", "VIRTUAL", "rlu", -100, 100, "");
		if (hkl != null) {
			hkl.value = hkl.hardware = hkl();
			model.devices.put(hkl.name, hkl);
		}
	}

	public boolean handle(Session s, String command) {
		List<String> w = StandInServer.words(command);
		String verb = w.isEmpty() ? "" : w.get(0).toLowerCase();
		String op = w.size() > 1 ? w.get(1).toLowerCase() : "";
		if (verb.equals("move")) {
			return move(s, command.trim(), w);
		} else if (verb.equals("device") && (op.equals("fix") || op.equals("free")) && w.size() == 3) {
			synchronized (model) {
				Model.Device d = device(w.get(2));
				d.fixed = op.equals("fix");
				server.broadcast("STATUS", model.devices(Arrays.asList(d)));
			}
		} else if (verb.equals("device") && op.equals("set") && w.size() == 4) {
			synchronized (model) {
				Model.Device d = device(w.get(2));
				d.value = d.hardware = w.get(3);
				server.broadcast("STATUS", model.devices(Arrays.asList(d)));
			}
		} else if (verb.equals("action") && (op.equals("horizfocus") || op.equals("vertifocus")) && w.size() == 3) {
			synchronized (model) {
				model.instr.put(op.toUpperCase(), w.get(2).toUpperCase());
				server.broadcast("STATUS", model.instr());
			}
		} else if (verb.equals("ub") && op.equals("calcdestination") && w.size() == 5) {
			double[] q = {Double.parseDouble(w.get(2)), Double.parseDouble(w.get(3)), Double.parseDouble(w.get(4))};
			double[] a;
			synchronized (model) {
				a = angles(q);
			}
			server.reply(s, "[" + q[0] + "," + q[1] + "," + q[2] + "],A3=" + a[0] + ",A4=" + a[1]
					+ ",LowerTilt=0.0,UpperTilt=0.0");
		} else {
			return false;
		}
		return true;
	}

	private Model.Device device(String name) {
		Model.Device d = model.device(name);
		if (d == null)
			throw new IllegalArgumentException("Device " + name + " not found");
		return d;
	}

	/**
	 * move [-presetdevicesproperties "&lt;dev&gt; &lt;key&gt; &lt;v&gt;, ..."] &lt;dev&gt; &lt;value&gt; ...
	 * [-relative]; goes on the queue. HKL "[h,k,l]" moves A3, A4 and the tilts.
	 */
	private boolean move(final Session s, String command, List<String> w) {
		boolean relative = false;
		String preset = null;
		final List<String> args = new ArrayList<String>();
		for (int i = 1; i < w.size(); i++) {
			String a = w.get(i);
			if (a.equalsIgnoreCase("-relative"))
				relative = true;
			else if (a.toLowerCase().startsWith("-presetdevicesproperties"))
				preset = a.length() > 24 ? a.substring(24) : i + 1 < w.size() ? w.get(++i) : "";
			else if (args.size() % 2 == 1 && (w.size() - i) % 2 == 0 && takesWords(args.get(args.size() - 1))) {
				// a device that takes words (collimation "1 inch") takes the rest of the line where it
				// does not pair up
				args.add(String.join(" ", w.subList(i, w.size())));
				break;
			} else
				args.add(a);
		}
		if (args.isEmpty() || args.size() % 2 != 0) {
			server.reply(s, "Error: Usage: move <device> <value> [<device> <value> ...] [-relative]");
			return true;
		}
		final boolean rel = relative;
		final String props = preset;
		server.queue(s, command, new Runnable() {
			public void run() {
				runMove(s, args, rel, props);
			}
		});
		return true;
	}

	private void runMove(Session s, List<String> args, boolean relative, String preset) {
		List<Model.Device> moving = new ArrayList<Model.Device>(), numeric = new ArrayList<Model.Device>();
		List<Double> from = new ArrayList<Double>(), to = new ArrayList<Double>();
		synchronized (model) {
			if (preset != null)
				preset(preset);
			List<String> pairs = new ArrayList<String>();
			for (int i = 0; i < args.size(); i += 2) {
				if (hkl != null && args.get(i).equalsIgnoreCase("HKL")) {
					String[] v = args.get(i + 1).replaceAll("[\\[\\]\\s]", "").split(",");
					double[] a = angles(new double[] {Double.parseDouble(v[0]), Double.parseDouble(v[1]),
							Double.parseDouble(v[2])});
					pairs.addAll(Arrays.asList("A3", "" + a[0], "A4", "" + a[1], "SmplLTilt", "0.0", "SmplUTilt", "0.0"));
				} else {
					pairs.addAll(args.subList(i, i + 2));
				}
			}
			boolean angles = false;
			for (int i = 0; i < pairs.size(); i += 2) {
				Model.Device d = device(pairs.get(i));
				String v = pairs.get(i + 1);
				Double now = number(d.value), target = number(v);
				if (relative && target != null && now != null)
					target += now;
				server.reply(s, "Moving " + d.name + " " + (target == null || now == null ? v : target));
				if (target == null || now == null) {
					d.value = d.hardware = v;
				} else {
					String pos = d.props.get("POSSOFTLIMIT"), neg = d.props.get("NEGSOFTLIMIT");
					if (pos != null && target > Double.parseDouble(pos) || neg != null && target < Double.parseDouble(neg)) {
						s.send("ERROR", "DaliError: set point outside software limits (commandId=" + model.current.id + ")");
						return;
					}
					if (target < d.low || target > d.up) {
						server.reply(s, "Error: Cannot move device " + d.name + " to " + target
								+ " because it is outside of the device's limits: " + d.low + " " + d.up);
						return;
					}
					numeric.add(d);
					from.add(now);
					to.add(target);
				}
				moving.add(d);
				angles |= Arrays.asList("A3", "A4", "Ei", "Ef").contains(d.name);
			}
			if (angles && hkl != null)
				moving.add(hkl);
			for (Model.Device d : moving)
				d.busy = true;
			server.broadcast("STATUS", model.devices(moving));
		}
		int n = 1;
		for (; n <= STEPS && server.step(STEP); n++) {
			synchronized (model) {
				for (int i = 0; i < numeric.size(); i++) {
					double x = from.get(i) + (to.get(i) - from.get(i)) * n / STEPS;
					numeric.get(i).value = numeric.get(i).hardware = "" + Math.round(x * 1e6) / 1e6;
				}
				server.broadcast("STATUS", model.devices(moving));
			}
		}
		synchronized (model) {
			for (Model.Device d : moving)
				d.busy = false;
			if (moving.contains(hkl))
				hkl.value = hkl.hardware = hkl();
			server.broadcast("STATUS", model.devices(moving));
		}
		if (n > STEPS)
			server.reply(s, "Move complete");
	}

	/** "&lt;dev&gt; tolerance 0.1, toleranceDT 300.0, timeout 1800.0": the keys become the device's properties. */
	private void preset(String preset) {
		String[] parts = preset.trim().split("\\s*,\\s*");
		String[] first = parts[0].split("\\s+", 2);
		Model.Device d = device(first[0]);
		parts[0] = first.length > 1 ? first[1] : "";
		for (String p : parts) {
			String[] kv = p.trim().split("\\s+");
			if (kv.length == 2)
				d.props.put(kv[0].toUpperCase(), kv[1]);
		}
	}

	/** Whether the device's value is a word rather than a number. */
	private boolean takesWords(String device) {
		synchronized (model) {
			Model.Device d = model.device(device);
			return d != null && d != hkl && number(d.value) == null;
		}
	}

	private static Double number(String s) {
		try {
			return Double.valueOf(s);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private double value(String device) {
		return Double.parseDouble(device(device).value);
	}

	/**
	 * A3 and A4 (degrees) that put [h,k,l] in reflection with the present Ei and Ef: |Q| gives A4,
	 * A3 turns Q's direction in the scattering plane (from u towards v) to the angle between Q and
	 * ki. The tilts stay 0, so Q must lie in the plane.
	 */
	private double[] angles(double[] hklv) {
		double[] a = Lattice.angles(model.lattice, model.orient, value("Ei"), value("Ef"), hklv[0], hklv[1], hklv[2]);
		double qm = a[2], ki = wavenumber(value("Ei")), kf = wavenumber(value("Ef"));
		if (Math.abs(a[3]) > 1e-6 * qm)
			throw new IllegalArgumentException("[" + hklv[0] + "," + hklv[1] + "," + hklv[2]
					+ "] is not in the scattering plane");
		double c4 = (ki * ki + kf * kf - qm * qm) / (2 * ki * kf);
		if (qm == 0 || Math.abs(c4) > 1)
			throw new IllegalArgumentException("Cannot reach Q=" + round(qm) + " with Ei=" + value("Ei")
					+ " and Ef=" + value("Ef"));
		double a3 = Math.toDegrees(a[0]);
		a3 -= 360 * Math.floor((a3 + 180) / 360);
		return new double[] {round(a3), round(Math.toDegrees(a[1]))};
	}

	/** The HKL device's value from A3, A4, Ei and Ef (the inverse of {@link #angles}). */
	private String hkl() {
		double[][] d = direct(model.lattice), p = plane(reciprocal(d), model.orient);
		double ki = wavenumber(value("Ei")), kf = wavenumber(value("Ef"));
		double qm = Math.sqrt(Math.max(0, ki * ki + kf * kf - 2 * ki * kf * Math.cos(Math.toRadians(value("A4")))));
		double alpha = qm < 1e-9 ? 0 : Math.acos(Math.max(-1, Math.min(1, (ki * ki + qm * qm - kf * kf) / (2 * ki * qm))));
		double psi = -alpha - Math.toRadians(value("A3"));
		double[] q = new double[3];
		for (int i = 0; i < 3; i++)
			q[i] = qm * (Math.cos(psi) * p[0][i] + Math.sin(psi) * p[1][i]);
		return "[" + round(dot(d[0], q) / (2 * Math.PI)) + "," + round(dot(d[1], q) / (2 * Math.PI)) + ","
				+ round(dot(d[2], q) / (2 * Math.PI)) + "]";
	}

	private static double round(double x) {
		return Math.round(x * 1e4) / 1e4 + 0.0;
	}
}
