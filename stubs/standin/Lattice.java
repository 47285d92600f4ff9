package standin;

/** Part of the stand-in control server: the triple-axis crystal math its device, alignment and scan families share. */
final class Lattice {

	/** E = 2.0721 k^2 (meV, 1/Angstrom). */
	private static final double E_PER_K2 = 2.0721;

	private Lattice() {
	}

	/** Wave number (1/Angstrom) of a neutron of energy e (meV). */
	static double wavenumber(double e) {
		return Math.sqrt(e / E_PER_K2);
	}

	/** Direct lattice vectors a, b, c (Angstrom) of p = a, b, c, alpha, beta, gamma: a along x, b in the xy plane. */
	static double[][] direct(double[] p) {
		double ca = Math.cos(Math.toRadians(p[3])), cb = Math.cos(Math.toRadians(p[4]));
		double cg = Math.cos(Math.toRadians(p[5])), sg = Math.sin(Math.toRadians(p[5]));
		double cy = (ca - cb * cg) / sg;
		return new double[][] {{p[0], 0, 0}, {p[1] * cg, p[1] * sg, 0},
				{p[2] * cb, p[2] * cy, p[2] * Math.sqrt(1 - cb * cb - cy * cy)}};
	}

	/** Reciprocal vectors a*, b*, c* (2 pi / d). */
	static double[][] reciprocal(double[][] d) {
		double vol = dot(d[0], cross(d[1], d[2]));
		double[][] r = new double[3][];
		for (int i = 0; i < 3; i++)
			r[i] = scale(cross(d[(i + 1) % 3], d[(i + 2) % 3]), 2 * Math.PI / vol);
		return r;
	}

	/** Unit vectors u (first orientation vector of o), v (second, made normal to u) and their normal. */
	static double[][] plane(double[][] r, double[] o) {
		double[] u = unit(sum(r, o[0], o[1], o[2])), v = unit(cross(cross(u, sum(r, o[3], o[4], o[5])), u));
		return new double[][] {u, v, cross(u, v)};
	}

	/**
	 * A3 (radians, not reduced) and A4 that put h k l of lattice p in reflection at energies ei and
	 * ef (meV), NaN where not reachable, then |Q| and Q's part normal to the scattering plane of
	 * orientation o. |Q| gives A4; A3 is minus the angle between ki and Q minus Q's angle from u
	 * towards v.
	 */
	static double[] angles(double[] p, double[] o, double ei, double ef, double h, double k, double l) {
		double[][] r = reciprocal(direct(p)), uv = plane(r, o);
		double[] q = sum(r, h, k, l);
		double ki = wavenumber(ei), kf = wavenumber(ef), qm = Math.sqrt(dot(q, q));
		return new double[] {-Math.acos((ki * ki + qm * qm - kf * kf) / (2 * ki * qm)) - Math.atan2(dot(q, uv[1]), dot(q, uv[0])),
				Math.acos((ki * ki + kf * kf - qm * qm) / (2 * ki * kf)), qm, dot(q, uv[2])};
	}

	/** h a* + k b* + l c*. */
	static double[] sum(double[][] r, double h, double k, double l) {
		double[] q = new double[3];
		for (int i = 0; i < 3; i++)
			q[i] = h * r[0][i] + k * r[1][i] + l * r[2][i];
		return q;
	}

	static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	static double[] cross(double[] a, double[] b) {
		return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
	}

	static double[] scale(double[] a, double f) {
		return new double[] {a[0] * f, a[1] * f, a[2] * f};
	}

	static double[] unit(double[] a) {
		return scale(a, 1 / Math.sqrt(dot(a, a)));
	}
}
