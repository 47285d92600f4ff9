package standin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in server family (stands in for the server's commands behind the SANS manual operations):
 * named device positions, component values, the sample-in-chamber flag, controllers added under an
 * alias, the default sample changer and the sample's aperture, thickness and transmission.
 */
class SansCommands implements CommandHandler {

	private final StandInServer server;
	private final Model model;
	/** Named positions of the devices that have them (DEVICE POSITIONS), by lower-case name. */
	private final Map<String, String> positions = new LinkedHashMap<String, String>();
	/**
	 * DEVICE COMPONENTS: a device, a component and the linear rule component = f * device + o. A
	 * component asked for by its own value gives the device's value back (when f is not 0).
	 */
	private static final Object[][] PAIRS = {{"SamplePosition", "SampleTranslation", 2.5, -2.5},
			{"Wavelength", "WavelengthSpread", 0.0, 11.0}, {"VSTilt", "WavelengthSpread", 1.0, 11.0},
			{"VSTilt", "Wavelength", 0.5, 6.0}, {"FlipperHorizCurrent", "FlipperHorizVoltage", 0.5, 0.0},
			{"FlipperVertCurrent", "FlipperVertVoltage", 0.5, 0.0}};

	SansCommands(StandInServer server) {
		this.server = server;
		this.model = server.model;
		positions.put("beamstop", "1.0,2.0,3.0,4.0");
		positions.put("attenuator", "0.0,1.0,2.0,3.0,4.0,5.0,6.0,7.0,8.0,9.0,10.0");
		positions.put("guidetable", "0,1,2,3,4,5,6,7,8");
		positions.put("guide01 apert", "12.7,22.0,38.0,50.0");
		positions.put("guide10", "0,1");
		positions.put("vstilt", "-3.0,0.0,3.0");
	}

	public boolean handle(Session s, String command) {
		List<String> w = StandInServer.words(command);
		return !w.isEmpty() && manual(s, w);
	}

	/** The manual-operation commands; false if the command is none of them. */
	private boolean manual(Session s, List<String> w) {
		String verb = w.get(0).toLowerCase(Locale.ROOT) + " " + (w.size() > 1 ? w.get(1).toLowerCase(Locale.ROOT) : "");
		if (verb.equals("device positions") && w.size() > 2) {
			String key = (w.get(2) + (w.size() > 3 ? " " + w.get(3) : "")).toLowerCase(Locale.ROOT);
			String p = positions.get(key);
			server.reply(s, p == null ? "Error: device " + w.get(2) + " has no positions" : "[" + p + "]");
		} else if (verb.equals("device components") && w.size() > 3 && components(w.get(2), 0) != null) {
			server.reply(s, components(w.get(2), Double.parseDouble(w.get(3))));
		} else if (verb.equals("device getproperty") && w.size() == 4 && w.get(3).equalsIgnoreCase("inchamber")) {
			synchronized (model) {
				server.reply(s, "inchamber = " + ("0".equals(model.device(w.get(2)).props.get("INCHAMBER")) ? "False" : "True"));
			}
		} else if (verb.equals("device add") && w.size() > 5 && w.contains("-a") && !w.contains("-d")) {
			// a controller (or a placeholder) installed under an alias, such as the SANS Temp and
			// MagField; the alias goes first, so that the device's DEVICES message carries it
			String name = w.get(3), alias = w.get(w.indexOf("-a") + 1);
			synchronized (model) {
				model.aliases.put(alias, name);
				server.run(s, w.get(2).equalsIgnoreCase("env") ? "device add env \"" + name + "\""
						: "DEVICE ADD " + w.get(2) + " " + name + " -d 1");
				if (model.devices.containsKey(name))
					server.reply(s, "Added ALIAS " + alias);
				else
					model.aliases.remove(alias);
			}
		} else if (verb.matches("instrument (get|set)param") && w.size() > 2
				&& w.get(2).equalsIgnoreCase("defaultSampleChanger")) {
			synchronized (model) {
				if (w.size() > 3)
					model.instr.put("DEFAULTSAMPLECHANGER", w.get(3));
				server.reply(s, "defaultSampleChanger=" + model.instr.get("DEFAULTSAMPLECHANGER"));
				if (w.size() > 3)
					server.broadcast("STATUS", model.instr());
			}
		} else if (verb.matches("sample set(apert|thk|trans)") && w.size() > 2) {
			double v = Double.parseDouble(w.get(2));
			synchronized (model) {
				if (verb.endsWith("apert"))
					model.apert = v;
				else if (verb.endsWith("thk"))
					model.thk = v;
				else
					model.trans = v;
				server.broadcast("STATUS", model.sample());
			}
		} else {
			return false;
		}
		return true;
	}

	/** "dev=v" and a "name=value" line for each component of the device, or null if it has none. */
	private static String components(String name, double v) {
		StringBuilder b = new StringBuilder();
		for (Object[] p : PAIRS) {
			double f = (Double) p[2], o = (Double) p[3];
			if (name.equalsIgnoreCase((String) p[0]))
				b.append('\n').append(p[1]).append('=').append(f * v + o);
			else if (name.equalsIgnoreCase((String) p[1]) && f != 0)
				b.append('\n').append(p[0]).append('=').append((v - o) / f);
		}
		return b.length() == 0 ? null : name + "=" + v + b;
	}
}
