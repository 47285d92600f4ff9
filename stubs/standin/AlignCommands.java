package standin;

import static standin.Lattice.*;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in server family: sample lattice, orientation, UB mode and the UB matrix (Sample
 * Alignment). Stands in for the server's sample setlattice|setorient, enableubmode|disableubmode
 * and ub add|modify|delete|include|exclude peakset, setprimary, setrefplane, calculate and print
 * A new peak set takes the motors' present A3, A4 and tilts. UB
 * calculate turns the primary and one more included peak set into the sample's orientation
 * vectors, with A3 read as the device family reads it.
 */
class AlignCommands implements CommandHandler {

	private final StandInServer server;
	private final Model model;
	/** The CalculationIncludedPeakSets element of the last calculation (ub print). */
	private String calculated = "<CalculationIncludedPeakSets primary=\"\"></CalculationIncludedPeakSets>";

	AlignCommands(StandInServer server) {
		this.server = server;
		this.model = server.model;
	}

	public boolean handle(Session s, String command) {
		List<String> w = StandInServer.words(command);
		String verb = w.isEmpty() ? "" : w.get(0).toLowerCase(Locale.ROOT);
		String op = w.size() > 1 ? w.get(1).toLowerCase(Locale.ROOT) : "";
		if (verb.equals("enableubmode") || verb.equals("disableubmode")) {
			synchronized (model) {
				model.instr.put("UBMATRIXMODE", verb.startsWith("en") ? "ENABLED" : "DISABLED");
				server.broadcast("STATUS", model.instr());
			}
		} else if (verb.equals("sample") && op.equals("setlattice")) {
			synchronized (model) {
				String[] keys = {"-a", "-b", "-c", "-alpha", "-beta", "-gamma"};
				double[] lattice = model.lattice.clone();
				for (int i = 2; i + 1 < w.size(); i += 2)
					lattice[index(keys, w.get(i))] = Double.parseDouble(w.get(i + 1));
				model.lattice = lattice;
				server.broadcast("STATUS", model.sample());
			}
		} else if (verb.equals("sample") && op.equals("setorient") && w.size() == 8) {
			double[] o = new double[6];
			for (int i = 0; i < 6; i++)
				o[i] = Double.parseDouble(w.get(i + 2));
			synchronized (model) {
				model.orient = o;
				server.broadcast("STATUS", model.sample());
			}
		} else if (verb.equals("ub")) {
			return ub(s, op, w);
		} else {
			return false;
		}
		return true;
	}

	private static int index(String[] keys, String key) {
		for (int i = 0; i < keys.length; i++)
			if (keys[i].equalsIgnoreCase(key))
				return i;
		throw new IllegalArgumentException("Unknown option " + key);
	}

	private boolean ub(Session s, String op, List<String> w) {
		synchronized (model) {
			if (op.equals("addpeakset")) {
				Model.PeakSet p = new Model.PeakSet();
				for (Model.PeakSet q : model.peakSets)
					p.id = Math.max(p.id, q.id);
				p.id++;
				p.included = false;
				p.a3 = value("A3");
				p.a4 = value("A4");
				p.lTilt = value("SmplLTilt");
				p.uTilt = value("SmplUTilt");
				set(p, w, 2);
				model.peakSets.add(p);
				modify(peakSet(p, "add", true));
				server.reply(s, "Added peak set " + p.id);
			} else if (op.equals("setrefplane") && w.size() == 3 && w.get(2).matches("[ab]")) {
				model.refPlane = w.get(2);
				modify("");
			} else if (op.equals("calculate")) {
				server.reply(s, calculate());
			} else if (op.equals("print")) {
				server.reply(s, "<ub-matrix type=\"list\" referencePlane=\"" + model.refPlane + "\" inputChanged=\""
						+ (model.inputChanged ? "True" : "False") + "\">" + calculated + "</ub-matrix>");
			} else if (op.matches("modifypeakset|deletepeakset|includepeakset|excludepeakset|setprimary") && w.size() > 2) {
				Model.PeakSet p = find(w.get(2));
				if (p == null) {
					server.reply(s, "No peak set with ID " + w.get(2));
				} else if (op.equals("setprimary") && !p.included) {
					server.reply(s, "Cannot make peak set " + p.id + " primary because it is not included");
				} else {
					server.reply(s, change(op, p, w));
				}
			} else {
				return false;
			}
		}
		return true;
	}

	/** Applies a modify, delete, include, exclude or setprimary to p, broadcasts it and returns the reply. */
	private String change(String op, Model.PeakSet p, List<String> w) {
		if (op.equals("setprimary")) {
			model.primary = p.id;
			modify("");
			return "Peak set " + p.id + " is primary";
		}
		if (op.equals("deletepeakset")) {
			model.peakSets.remove(p);
			if (model.primary == p.id)
				model.primary = 0;
			modify("<peak-set id=\"" + p.id + "\" type=\"remove\"></peak-set>");
			return "Deleted peak set " + p.id;
		}
		if (op.equals("modifypeakset"))
			set(p, w, 3);
		else
			p.included = op.equals("includepeakset");
		if (!p.included && model.primary == p.id)
			model.primary = 0;
		modify(peakSet(p, null, op.equals("modifypeakset")));
		return "Peak set " + p.id + (op.equals("modifypeakset") ? " modified" : p.included ? " included" : " excluded");
	}

	private Model.PeakSet find(String id) {
		for (Model.PeakSet p : model.peakSets)
			if (String.valueOf(p.id).equals(id))
				return p;
		return null;
	}

	/** Takes the options -h -k -l -a3 -a4 -ltilt -utilt given from word number from on. */
	private static void set(Model.PeakSet p, List<String> w, int from) {
		String[] keys = {"-h", "-k", "-l", "-a3", "-a4", "-ltilt", "-utilt"};
		for (int i = from; i + 1 < w.size(); i += 2) {
			double v = Double.parseDouble(w.get(i + 1));
			switch (index(keys, w.get(i))) {
				case 0: p.h = v; break;
				case 1: p.k = v; break;
				case 2: p.l = v; break;
				case 3: p.a3 = v; break;
				case 4: p.a4 = v; break;
				case 5: p.lTilt = v; break;
				default: p.uTilt = v;
			}
		}
	}

	/** Broadcasts a UB modify message with the peak-list holding the given peak-set elements; the inputs changed. */
	private void modify(String peakSets) {
		model.inputChanged = true;
		server.broadcast("STATUS", "<ub-matrix type=\"modify\" referencePlane=\"" + model.refPlane
				+ "\" inputChanged=\"True\"><peak-list primary=\"" + (model.primary > 0 ? model.primary : "")
				+ "\">" + peakSets + "</peak-list></ub-matrix>");
	}

	private static String peakSet(Model.PeakSet p, String type, boolean values) {
		StringBuilder b = new StringBuilder("<peak-set id=\"" + p.id + "\"" + (type == null ? "" : " type=\"" + type + "\"")
				+ " included=\"" + (p.included ? "True" : "False") + "\">");
		if (values)
			b.append("<H>").append(p.h).append("</H><K>").append(p.k).append("</K><L>").append(p.l).append("</L><A3>")
					.append(p.a3).append("</A3><A4>").append(p.a4).append("</A4><LTilt>").append(p.lTilt)
					.append("</LTilt><UTilt>").append(p.uTilt).append("</UTilt>");
		return b.append("</peak-set>").toString();
	}

	private double value(String device) {
		return Double.parseDouble(model.device(device).value);
	}

	/**
	 * The orientation from the primary peak set and the first other included one not parallel to
	 * it: their Q span the scattering plane, and the primary's A3 (with A4, Ei, Ef) fixes where
	 * the first orientation vector u lies in it. Sets ORIENT to u and v (normal to u, towards the
	 * second peak set as measured), in reciprocal lattice units scaled to a largest component of 1.
	 */
	private String calculate() {
		Model.PeakSet p1 = find(String.valueOf(model.primary)), p2 = null;
		if (p1 == null)
			return "Cannot calculate the UB matrix without a primary peak set";
		double[][] d = direct(model.lattice), r = reciprocal(d);
		double[] q1 = sum(r, p1.h, p1.k, p1.l), n = null;
		for (Model.PeakSet p : model.peakSets) {
			n = cross(q1, sum(r, p.h, p.k, p.l));
			if (p.included && p != p1 && dot(n, n) > 1e-12 * dot(q1, q1) * dot(q1, q1)) {
				p2 = p;
				break;
			}
		}
		if (p2 == null)
			return "Cannot calculate the UB matrix without a second included peak set not parallel to the primary";
		double psi1 = psi(p1), turn = Math.IEEEremainder(psi(p2) - psi1, 2 * Math.PI);
		n = unit(turn < 0 ? scale(n, -1) : n);
		double[] e = unit(q1), f = cross(n, e);
		double[] u = new double[3];
		for (int i = 0; i < 3; i++)
			u[i] = Math.cos(psi1) * e[i] - Math.sin(psi1) * f[i];
		double[] v = cross(n, u), o = new double[6];
		for (int i = 0; i < 3; i++) {
			o[i] = dot(d[i], u);
			o[i + 3] = dot(d[i], v);
		}
		model.orient = o;
		for (int i = 0; i < 6; i += 3) {
			double m = Math.max(Math.abs(o[i]), Math.max(Math.abs(o[i + 1]), Math.abs(o[i + 2])));
			for (int j = i; j < i + 3; j++)
				o[j] = Math.round(o[j] / m * 1e8) / 1e8 + 0.0;
		}
		model.inputChanged = false;
		calculated = "<CalculationIncludedPeakSets primary=\"" + p1.id + "\">" + peakSet(p1, null, true)
				+ peakSet(p2, null, true) + "</CalculationIncludedPeakSets>";
		server.broadcast("STATUS", model.sample());
		server.broadcast("STATUS", "<ub-matrix type=\"modify\" referencePlane=\"" + model.refPlane
				+ "\" inputChanged=\"False\"><peak-list primary=\"" + p1.id + "\"></peak-list>" + calculated
				+ "</ub-matrix>");
		return "UB matrix calculated from peak sets " + p1.id + " and " + p2.id;
	}

	/** Angle (radians) of a peak set's Q from u towards v: -A3 minus the angle between ki and Q. */
	private double psi(Model.PeakSet p) {
		double ki = wavenumber(value("Ei")), kf = wavenumber(value("Ef"));
		double q = Math.sqrt(ki * ki + kf * kf - 2 * ki * kf * Math.cos(Math.toRadians(p.a4)));
		return -Math.acos((ki * ki + q * q - kf * kf) / (2 * ki * q)) - Math.toRadians(p.a3);
	}
}
