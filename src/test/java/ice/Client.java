package ice;

import ice.gui.core.IceWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import standin.StandInServer;

/**
 * Starts the client as a user does: {@link IceGuiManager#main} in a fresh config folder, the
 * instrument picked in the selection window and OK pressed; returns once a window is shown. The
 * server list points at the stand-in's address (setting {@code standin.host}).
 * Each test class runs in its own JVM (surefire forks one per class).
 */
public final class Client {

	private static File home;

	private Client() {
	}

	public static void start(String instrument) throws Exception {
		launch(instrument);
		waitFor(new Callable<Window>() {
			public Window call() {
				for (Window w : Window.getWindows()) {
					if (w instanceof IceWindow && w.isShowing()) {
						return w;
					}
				}
				return null;
			}
		});
	}

	/** Starts the program and presses OK in the selection window, which it returns. */
	public static Window launch(final String instrument) throws Exception {
		Files.write(new File(freshConfig(), "servers.txt").toPath(), ("\"" + instrument + "\", "
				+ StandInServer.HOST + ", 5553\n").getBytes("UTF-8"));
		new Thread(new Runnable() {
			public void run() {
				IceGuiManager.main(new String[0]);
			}
		}).start();
		final Window selector = waitFor(new Callable<Window>() {
			public Window call() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && find(w, JComboBox.class, null) != null) {
						return w;
					}
				}
				return null;
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				find(selector, JComboBox.class, null).setSelectedItem(instrument);
				find(selector, AbstractButton.class, "OK").doClick();
			}
		});
		return selector;
	}

	/** The script API connected by itself (no GUI) to the stand-in as user "tester", in a fresh config folder. */
	public static ClientAPI api() throws Exception {
		freshConfig();
		ClientAPI api = ClientAPI.getInstance("tester", StandInServer.HOST);
		api.waitForConnection();
		return api;
	}

	/** Makes user.home a new folder with an empty config folder .JICE, which it returns. */
	private static File freshConfig() throws IOException {
		home = Files.createTempDirectory("jice").toFile();
		System.setProperty("user.home", home.getPath());
		File cfg = config();
		cfg.mkdirs();
		return cfg;
	}

	/** The config folder of the running client. */
	public static File config() {
		return new File(home, ".JICE");
	}

	/** Polls until the callable gives a non-null value (30 s at most). */
	public static <T> T waitFor(Callable<T> c) throws Exception {
		RuntimeException seen = null;
		for (int i = 0; i < 300; i++) {
			try {
				T t = c.call();
				if (t != null && !Boolean.FALSE.equals(t)) {
					return t;
				}
			} catch (RuntimeException e) { // the GUI changed under a check made off its thread: ask again
				seen = e;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out", seen);
	}

	/** The first component of the given type (and button text or name, if given) under the container. */
	@SuppressWarnings("unchecked")
	public static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (text == null || text.equals(c.getName())
					|| (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))) {
				return (T) c;
			}
			if (c instanceof Container) {
				T t = find((Container) c, type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
