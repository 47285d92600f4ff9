package standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server family: find-peak runs, their fits and the lattice correction (Peak Scan, Live
 * Data). Stands in for the server's findpeak, AcceptFindPeak, CorrectLattice and getnewlattice
 * Each numeric device holds a Gaussian peak (FWHM {@link #FWHM}) centred
 * {@link #OFFSET} above its start value (a device added later: its value when first scanned); the counts of a point are a background plus the product
 * of the peaks of the devices the run varies. The END line carries the stand-in's own
 * least-squares fit of the points.
 */
class PeakCommands implements CommandHandler {

	/** Where each device's peak lies above its start value, and its full width at half maximum. */
	private static final double OFFSET = 0.2, FWHM = 0.5;
	/** Detector counts per second: background, and peak height. */
	private static final double BACKGROUND = 20, HEIGHT = 1000;
	/** Milliseconds a point spends moving, and counting. */
	private static final int MOVE_MS = 100, COUNT_MS = 100;

	private final StandInServer server;
	private final Model model;
	/** Peak centre of each numeric device; changed only on the queue worker after start. */
	private final Map<String, Double> centres = new HashMap<String, Double>();
	/** The moves that take the devices of the last find-peak run to its fitted centre ("A4 30.3 A3 0.15"). */
	private String fitted;
	/** d-spacing from the last find-peak run over A4, -1 if none. */
	private double dSpacing = -1;
	private int fileNumber;

	PeakCommands(StandInServer server) {
		this.server = server;
		this.model = server.model;
		for (Model.Device d : model.devices.values())
			if (numeric(d))
				centre(d);
	}

	public boolean handle(Session s, String command) {
		List<String> w = StandInServer.words(command);
		String verb = w.isEmpty() ? "" : w.get(0).toLowerCase(Locale.ROOT);
		if (verb.equals("findpeak")) {
			findPeak(s, command.trim(), w);
		} else if (verb.equals("acceptfindpeak")) {
			String move;
			synchronized (model) {
				move = fitted;
			}
			if (move == null)
				server.reply(s, "Error: No find-peak fit to accept");
			else
				server.run(s, "move " + move);
		} else if (verb.equals("getnewlattice")) {
			synchronized (model) {
				server.reply(s, String.valueOf(dSpacing));
			}
		} else if (verb.equals("correctlattice") && w.size() > 1) {
			double factor = Double.parseDouble(w.get(1));
			synchronized (model) {
				if (dSpacing < 0) {
					server.reply(s, "Error: No fit result from an A4 peak scan to correct the lattice with");
					return true;
				}
				double[] lattice = model.lattice.clone();
				for (String flag : w.subList(2, w.size()))
					lattice["-a-b-c".indexOf(flag.toLowerCase(Locale.ROOT)) / 2] = round(dSpacing * factor);
				model.lattice = lattice;
				server.broadcast("STATUS", model.sample());
				server.reply(s, "Lattice set to a=" + lattice[0] + " b=" + lattice[1] + " c=" + lattice[2]);
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * findpeak &lt;dev&gt; &lt;range&gt; &lt;step&gt; Monitor|Time &lt;duration&gt; &lt;counter&gt;
	 * [-bragg &lt;dep&gt;] [-accept [-t &lt;tol&gt;]] -func Gauss|GaussLinear|GaussQuadratic [-hkl h k l]:
	 * range/|step|+1 points centred on the device's value; a Bragg partner moves half as far.
	 */
	private void findPeak(final Session s, String command, List<String> w) {
		if (w.size() < 7) {
			server.reply(s, "Error: Usage: findpeak <device> <range> <step> Monitor|Time <duration> <counter> -func <fit>");
			return;
		}
		final Model.Device dev = model.device(w.get(1));
		final double range = Double.parseDouble(w.get(2)), step = Double.parseDouble(w.get(3));
		final boolean time = w.get(4).equalsIgnoreCase("Time");
		final double duration = Double.parseDouble(w.get(5));
		final String counter = w.get(6);
		String func = "Gauss", hkl = null, bragg = null;
		boolean accept = false;
		for (int i = 7; i < w.size(); i++) {
			String o = w.get(i).toLowerCase(Locale.ROOT);
			if (o.equals("-bragg") && i + 1 < w.size())
				bragg = w.get(++i);
			else if (o.equals("-func") && i + 1 < w.size())
				func = w.get(++i);
			else if (o.equals("-accept"))
				accept = true;
			else if (o.equals("-t"))
				i++;
			else if (o.equals("-hkl") && i + 3 < w.size())
				hkl = "[" + w.get(++i) + "," + w.get(++i) + "," + w.get(++i) + "]";
		}
		final Model.Device dep = bragg == null ? null : model.device(bragg);
		if (!numeric(dev) || (bragg != null && !numeric(dep))) {
			server.reply(s, "Error: Cannot find a peak over " + w.get(1) + (bragg == null ? "" : " and " + bragg));
		} else if (step == 0) {
			server.reply(s, "Error: The step of a find-peak scan cannot be 0");
		} else if (!Arrays.asList("Gauss", "GaussLinear", "GaussQuadratic").contains(func)) {
			server.reply(s, "Error: Unknown fit function " + func);
		} else {
			final String f = func, moveToHkl = hkl;
			final boolean acceptFit = accept;
			server.queue(s, command, new Runnable() {
				public void run() {
					if (moveToHkl != null)
						server.run(s, "move HKL \"" + moveToHkl + "\"");
					findPeak(s, dev, dep, range, step, time ? duration : duration / 1000, counter, f, acceptFit);
				}
			});
		}
	}

	/** A find-peak run on the queue: DATA start, one point per step, the END fit and FINISH. */
	private void findPeak(Session s, Model.Device dev, Model.Device dep, double range, double step, double seconds,
			String counter, String func, boolean accept) {
		int id = model.current.id, n = (int) (Math.abs(range) / Math.abs(step)) + 1;
		String head = model.name + ":", file;
		double x0, d0;
		synchronized (model) {
			x0 = Double.parseDouble(dev.value);
			d0 = dep == null ? 0 : Double.parseDouble(dep.value);
			centre(dev);
			if (dep != null)
				centre(dep);
			for (Model.Device d : dep == null ? Arrays.asList(dev) : Arrays.asList(dev, dep)) {
				double c = d == dev ? x0 : d0, half = Math.abs(step) * (n - 1) / (d == dev ? 2 : 4);
				if (d.fixed || c - half < d.low || c + half > d.up) {
					server.reply(s, "Error: Cannot scan " + d.name + " from " + (c - half) + " to " + (c + half)
							+ (d.fixed ? " because it is fixed" : " because it leaves the device's limits: " + d.low + " " + d.up));
					return;
				}
			}
			file = String.format(Locale.US, "fpk%s%03d.%s", model.exptId, ++fileNumber, model.name.toLowerCase(Locale.ROOT));
			model.scanPoints = n;
			model.scanPoint = 0;
		}
		Map<String, Double> first = channels(model, 0, seconds);
		String shown = counter;
		for (String key : first.keySet())
			if (counter.equalsIgnoreCase(key) || counter.startsWith(key))
				shown = key;
		if (!first.containsKey(shown))
			shown = first.keySet().iterator().next();
		server.setState("SCAN");
		server.broadcast("DATA", head + "START\tTYPE=PEAKSCAN\tFILE=" + file + "\tNPTS=" + n + "\tVARY="
				+ (dep == null ? dev.name + " " + shown : dep.name + " " + dev.name) + "\tCOMMAND=" + id);
		double[] x = new double[n], y = new double[n];
		int done = 0;
		for (int i = 0; i < n; i++) {
			x[i] = round(x0 + step * (i - (n - 1) / 2.0));
			double xd = round(d0 + (x[i] - x0) / 2);
			if (!move(dev, x[i], dep, xd) || !server.step(COUNT_MS))
				break;
			double g = peak(dev, x[i]) * (dep == null ? 1 : peak(dep, xd));
			Map<String, Double> c = channels(model, g, seconds);
			y[i] = c.get(shown);
			StringBuilder point = new StringBuilder(head + "POINT\tPT=" + (i + 1));
			if (dep != null)
				point.append('\t').append(dep.name).append('=').append(xd);
			point.append('\t').append(dev.name).append('=').append(x[i]).append("\tDATA=").append(y[i]);
			for (Map.Entry<String, Double> e : c.entrySet())
				point.append('\t').append(e.getKey()).append('=').append(e.getValue());
			synchronized (model) {
				model.scanPoint = ++done;
			}
			server.sendState();
			server.broadcast("DATA", point.append("\tCOMMAND=").append(id).toString());
		}
		if (done == n) {
			double[] p = fit(x, y, func.equals("Gauss") ? 0 : func.equals("GaussLinear") ? 1 : 2);
			StringBuilder end = new StringBuilder(head + "END\tFUNC=" + func);
			for (int i = 0; i < p.length; i++)
				end.append("\tFIT[").append(i).append("]=").append(p[i]);
			server.broadcast("DATA", end.append("\tCOMMAND=").append(id).toString());
			synchronized (model) {
				fitted = dev.name + " " + round(p[4]) + (dep == null ? "" : " " + dep.name + " " + round(d0 + (p[4] - x0) / 2));
				if (dev.name.equalsIgnoreCase("A4"))
					dSpacing = dSpacing(p[4]);
			}
		}
		server.broadcast("DATA", head + "FINISH\tCOMMAND=" + id);
		synchronized (model) {
			model.scanPoint = -1;
			model.scanPoints = 0;
		}
		if (accept && done == n)
			server.run(s, "move " + fitted);
	}

	/** The peak of a device at x, 1 at its centre. */
	private double peak(Model.Device d, double x) {
		double u = (x - centre(d)) / FWHM;
		return Math.exp(-4 * Math.log(2) * u * u);
	}

	private double centre(Model.Device d) {
		Double c = centres.get(d.name);
		if (c == null)
			centres.put(d.name, c = Double.parseDouble(d.value) + OFFSET);
		return c;
	}

	private static boolean numeric(Model.Device d) {
		return d != null && d.value.matches("-?[0-9.]+(E-?[0-9]+)?");
	}

	/**
	 * The counters of a point whose peak factor is g, counted for the given seconds: Detector,
	 * Monitor, the door detectors TDC00..TDC10 (the middle one sees most) and, in single-detector
	 * mode, the single detectors SDC00..SDC02 on BT7; the diffraction and spectroscopy detectors
	 * DIFF and SPEC, Mon and Time on MACS.
	 */
	static Map<String, Double> channels(Model model, double g, double seconds) {
		Map<String, Double> c = new LinkedHashMap<String, Double>();
		double det = Math.round((BACKGROUND + HEIGHT * g) * seconds), mon = Math.round(1000 * seconds);
		if (model.name.equals("MACS")) {
			c.put("DIFF", det);
			c.put("SPEC", (double) Math.round(det * 0.4));
			c.put("Mon", mon);
			c.put("Time", seconds);
		} else {
			c.put("Detector", det);
			c.put("Monitor", mon);
			for (int i = 0; i <= 10; i++)
				c.put(String.format("TDC%02d", i), (double) Math.round(det * Math.exp(-(i - 5) * (i - 5) / 8.0)));
			for (int i = 0; i < 3 && "SD".equals(model.instr.get("DETMODE")); i++)
				c.put(String.format("SDC%02d", i), (double) Math.round(det * (i + 1) / 6.0));
		}
		return c;
	}

	/** Moves the device (and its Bragg partner) to a point: BUSY, then at the new values; false once stopped. */
	private boolean move(Model.Device dev, double x, Model.Device dep, double xd) {
		List<Model.Device> moving = dep == null ? Arrays.asList(dev) : Arrays.asList(dev, dep);
		synchronized (model) {
			dev.value = dev.hardware = String.valueOf(x);
			if (dep != null)
				dep.value = dep.hardware = String.valueOf(xd);
			for (Model.Device d : moving)
				d.busy = true;
			server.broadcast("STATUS", model.devices(moving));
		}
		boolean go = server.step(MOVE_MS);
		synchronized (model) {
			for (Model.Device d : moving)
				d.busy = false;
			server.broadcast("STATUS", model.devices(moving));
		}
		return go;
	}

	/** d = 2 pi / Q for scattering angle a4 (degrees) at the present Ei and Ef. */
	private double dSpacing(double a4) {
		double ki = Math.sqrt(Double.parseDouble(model.device("Ei").value) / 2.0721);
		double kf = Math.sqrt(Double.parseDouble(model.device("Ef").value) / 2.0721);
		return round(2 * Math.PI / Math.sqrt(ki * ki + kf * kf - 2 * ki * kf * Math.cos(Math.toRadians(a4))));
	}

	/**
	 * Least-squares fit (Levenberg-Marquardt) of y = p0 + p1 x + p2 x^2 + p3 exp(-4 ln2 (x-p4)^2 / p5^2)
	 * with a background polynomial of the given degree (higher terms stay 0); x is taken about its
	 * mean while fitting.
	 */
	static double[] fit(double[] xs, double[] y, int degree) {
		int n = y.length, lo = 0, hi = 0;
		double mean = 0, span;
		for (int i = 0; i < n; i++) {
			mean += xs[i] / n;
			lo = y[i] < y[lo] ? i : lo;
			hi = y[i] > y[hi] ? i : hi;
		}
		double[] x = new double[n];
		double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			x[i] = xs[i] - mean;
			xMin = Math.min(xMin, x[i]);
			xMax = Math.max(xMax, x[i]);
		}
		span = Math.max(xMax - xMin, 1e-6);
		int[] free = degree == 0 ? new int[] {0, 3, 4, 5} : degree == 1 ? new int[] {0, 1, 3, 4, 5} : new int[] {0, 1, 2, 3, 4, 5};
		double[] p = {y[lo], 0, 0, y[hi] - y[lo], x[hi], span / 4};
		double cost = cost(p, x, y), lambda = 1e-3;
		for (int iter = 0; iter < 500 && lambda < 1e12; iter++) {
			int m = free.length;
			double[] r = new double[n];
			double[][] jac = new double[n][m];
			for (int i = 0; i < n; i++) {
				r[i] = y[i] - model(p, x[i]);
				for (int j = 0; j < m; j++) {
					double[] q = p.clone();
					double h = 1e-7 * Math.max(Math.abs(p[free[j]]), span);
					q[free[j]] += h;
					jac[i][j] = (model(q, x[i]) - model(p, x[i])) / h;
				}
			}
			double[][] a = new double[m][m + 1];
			for (int j = 0; j < m; j++)
				for (int i = 0; i < n; i++) {
					a[j][m] += jac[i][j] * r[i];
					for (int k = 0; k < m; k++)
						a[j][k] += jac[i][j] * jac[i][k];
				}
			while (lambda < 1e12) {
				double[][] b = new double[m][];
				for (int j = 0; j < m; j++) {
					b[j] = a[j].clone();
					b[j][j] += lambda * Math.max(a[j][j], 1e-12);
				}
				double[] q = p.clone(), dp = solve(b);
				for (int j = 0; j < m; j++)
					q[free[j]] += dp[j];
				q[5] = Math.abs(q[5]);
				double c = cost(q, x, y);
				if (c < cost) {
					boolean converged = cost - c < 1e-12 * (cost + 1e-30);
					p = q;
					cost = c;
					lambda /= 10;
					if (converged)
						lambda = 1e12;
					break;
				}
				lambda *= 10;
			}
		}
		// back from x - mean to x
		return new double[] {p[0] - p[1] * mean + p[2] * mean * mean, p[1] - 2 * p[2] * mean, p[2], p[3], p[4] + mean, p[5]};
	}

	private static double model(double[] p, double x) {
		double u = (x - p[4]) / p[5];
		return p[0] + p[1] * x + p[2] * x * x + p[3] * Math.exp(-4 * Math.log(2) * u * u);
	}

	private static double cost(double[] p, double[] x, double[] y) {
		double c = 0;
		for (int i = 0; i < x.length; i++)
			c += (y[i] - model(p, x[i])) * (y[i] - model(p, x[i]));
		return Double.isNaN(c) ? Double.MAX_VALUE : c;
	}

	/** Solves the augmented system [A | b] by Gaussian elimination with partial pivoting. */
	private static double[] solve(double[][] a) {
		int m = a.length;
		for (int c = 0; c < m; c++) {
			int best = c;
			for (int r = c + 1; r < m; r++)
				best = Math.abs(a[r][c]) > Math.abs(a[best][c]) ? r : best;
			double[] t = a[c];
			a[c] = a[best];
			a[best] = t;
			for (int r = c + 1; r < m; r++) {
				double f = a[r][c] / a[c][c];
				for (int k = c; k <= m; k++)
					a[r][k] -= f * a[c][k];
			}
		}
		double[] v = new double[m];
		for (int r = m - 1; r >= 0; r--) {
			double sum = a[r][m];
			for (int k = r + 1; k < m; k++)
				sum -= a[r][k] * v[k];
			v[r] = sum / a[r][r];
		}
		return v;
	}

	private static double round(double x) {
		return Math.round(x * 1e4) / 1e4 + 0.0;
	}
}
