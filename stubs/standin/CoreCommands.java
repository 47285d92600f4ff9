package standin;

import java.util.List;

/**
 * Part of the stand-in control server (stands in for the instrument-control server). The core
 * commands: status, ask, pause, stopall, kill and the server-queue (stack) basics.
 */
public class CoreCommands implements CommandHandler {

	private final StandInServer server;
	private final Model model;

	public CoreCommands(StandInServer server) {
		this.server = server;
		this.model = server.model;
	}

	public boolean handle(Session s, String command) {
		String[] w = command.trim().split("\\s+", 3);
		String verb = w[0].toLowerCase();
		if (verb.equals("status")) {
			synchronized (model) {
				s.send("STATUS", model.state());
				if (w.length > 1 && w[1].equalsIgnoreCase("-all")) {
					s.send("STATUS", model.instr());
					s.send("STATUS", model.expt());
					s.send("STATUS", model.sample());
					s.send("STATUS", model.queue());
					s.send("STATUS", model.scans());
					s.send("STATUS", model.devices());
					s.send("STATUS", model.ubMatrix());
					s.send("STATUS", model.files("EXPT", ""));
				}
			}
		} else if (verb.equals("ask") && w.length > 1) {
			String answer = w.length > 2 ? server.answer(s, w[2]) : "Error: No command to ask";
			server.reply(s, "RESPONSE:" + w[1] + ":" + answer);
		} else if (verb.equals("pause")) {
			server.pause();
		} else if (verb.equals("stopall")) {
			server.stopAll();
		} else if (verb.equals("kill")) {
			server.kill(s);
		} else if (verb.equals("flushstack")) {
			synchronized (model) {
				model.queued.clear();
				server.sendQueue();
			}
		} else if (verb.equals("liststack")) {
			synchronized (model) {
				s.send("STATUS", model.queue());
			}
		} else if (!verb.equals("stack") || w.length < 3 || !stack(s, w[1].toLowerCase(), w[2])) {
			return false;
		}
		return true;
	}

	private boolean stack(Session s, String op, String rest) {
		if (op.equals("add")) {
			List<String> words = StandInServer.words(rest);
			StringBuilder b = new StringBuilder();
			for (String word : words)
				b.append(b.length() > 0 ? " " : "").append(word);
			final Session owner = s;
			final String text = b.toString();
			int id = server.queue(s, text, new Runnable() {
				public void run() {
					server.run(owner, text);
				}
			});
			server.reply(s, "Queued (commandID=" + id + ")");
			return true;
		}
		if (!op.equals("containsid") && !op.equals("deleteid"))
			return false;
		int id = Integer.parseInt(rest.trim());
		synchronized (model) {
			boolean held = model.current != null && model.current.id == id;
			for (int i = model.queued.size() - 1; i >= 0; i--)
				if (model.queued.get(i).id == id) {
					held = true;
					if (op.equals("deleteid"))
						model.queued.remove(i);
				}
			if (op.equals("containsid"))
				server.reply(s, "Stack ContainsID " + (held ? "True: " : "False: ") + id);
			else
				server.sendQueue();
		}
		return true;
	}
}
