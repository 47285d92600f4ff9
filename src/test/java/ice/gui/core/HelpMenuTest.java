package ice.gui.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ice.Client;
import ice.StandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.help.JHelpContentViewer;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;

import standin.StandInServer;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** Help ▸ Help Contents and Help ▸ Report a Bug, the bug mailed to a local SMTP server. */
public class HelpMenuTest {

	@ClassRule
	public static StandIn standIn = new StandIn("BT7");

	@Rule
	public GreenMailRule mail = new GreenMailRule(new ServerSetup(0, StandInServer.HOST, "smtp").dynamicPort());

	private static IceWindow window;

	@BeforeClass
	public static void startClient() throws Exception {
		Client.start("BT7");
		window = (IceWindow) showing(IceWindow.class, null);
	}

	/** SimpleMailer's SMTP settings point at the local server. */
	@Before
	public void pointMailerAtServer() {
		System.setProperty("mail.smtp.host", StandInServer.HOST);
		System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));
	}

	@Test
	public void helpContentsShowsTheManual() throws Exception {
		clickHelp("Help Contents");
		final JHelpContentViewer viewer = Client.waitFor(new Callable<JHelpContentViewer>() {
			public JHelpContentViewer call() {
				for (Window w : Window.getWindows()) {
					JHelpContentViewer v = w.isShowing() ? Client.find(w, JHelpContentViewer.class, null) : null;
					if (v != null && v.getCurrentURL() != null) {
						return v;
					}
				}
				return null;
			}
		});
		assertTrue(viewer.getCurrentURL().toString().endsWith("UserManual/intro.html"));
	}

	@Test
	public void bugReportArrivesWithTheTypedFields() throws Exception {
		final JDialog dialog = openBugReport();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field(dialog, "Headline:").setText("Scan hangs");
				field(dialog, "Your e-mail:").setText("jane.doe@nist.gov");
				find(dialog, JComboBox.class, "Priority:").setSelectedItem("High");
				find(dialog, JTextArea.class, "Description:").setText("Stops at point 3.");
				Client.find(dialog, AbstractButton.class, "Submit").doClick();
			}
		});
		assertTrue(mail.waitForIncomingEmail(10000, 1));
		assertEquals("Headline: Scan hangs\nSubmitter: jane.doe@nist.gov\nPriority: High\n"
				+ "Instrument: BT7\n\nStops at point 3.",
				GreenMailUtil.getBody(mail.getReceivedMessages()[0]).replace("\r\n", "\n").trim());
		assertEquals("Client bug report", mail.getReceivedMessages()[0].getSubject());
	}

	/** An empty headline is refused on Submit; an address that does not parse, when focus leaves its field. */
	@Test
	public void invalidAddressOrEmptyHeadlineIsRefused() throws Exception {
		final JDialog dialog = openBugReport();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field(dialog, "Headline:").setText("");
				field(dialog, "Your e-mail:").setText("jane.doe@nist.gov");
			}
		});
		// Submit and the field's check show a modal error, so they run outside the wait.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Client.find(dialog, AbstractButton.class, "Submit").doClick();
			}
		});
		pressOk(showing(JDialog.class, "Submission Error"));
		final JTextField email = field(dialog, "Your e-mail:");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				field(dialog, "Headline:").setText("Scan hangs");
			}
		});
		// a busy machine may drop a focus request, or the dialog's own focus, while the window comes back
		// from the error, so both are asked for again
		Client.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				askFocus(dialog, email);
				return email.isFocusOwner();
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				email.setText("jane.doe@nist");
			}
		});
		Window invalid = Client.waitFor(new Callable<Window>() {
			public Window call() {
				Window shown = shown(JDialog.class, "Invalid E-mail");
				if (shown == null && (email.isFocusOwner() || !dialog.isFocused()))
					askFocus(dialog, Client.find(dialog, AbstractButton.class, "Submit"));
				return shown;
			}
		});
		assertEquals("Not a valid e-mail address.", Client.find(invalid, JOptionPane.class, null).getMessage());
		pressOk(invalid);
		assertTrue(dialog.isShowing());
		assertEquals(0, mail.getReceivedMessages().length);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Client.find(dialog, AbstractButton.class, "Cancel").doClick();
			}
		});
	}

	/** Asks, later on the event thread, for the window to come to the front if it lost the focus, and for the component's focus. */
	private static void askFocus(final Window w, final Component c) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (!w.isFocused()) {
					w.toFront();
				}
				c.requestFocus();
			}
		});
	}

	private static void pressOk(final Window w) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Client.find(w, AbstractButton.class, "OK").doClick();
			}
		});
	}

	private static void clickHelp(final String item) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JMenu help = window.getJMenuBar().getMenu(window.getJMenuBar().getMenuCount() - 1);
				for (int i = 0; i < help.getItemCount(); i++) {
					if (item.equals(help.getItem(i).getText())) {
						help.getItem(i).doClick();
					}
				}
			}
		});
	}

	private static JDialog openBugReport() throws Exception {
		clickHelp("Report a Bug");
		return (JDialog) showing(JDialog.class, "Report a Bug");
	}

	/** The showing window of the type (and title, if given), waited for. */
	private static Window showing(final Class<? extends Window> type, final String title) throws Exception {
		return Client.waitFor(new Callable<Window>() {
			public Window call() {
				return shown(type, title);
			}
		});
	}

	/** The showing window of the type (and title, if given), or null. */
	private static Window shown(Class<? extends Window> type, String title) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()
					&& (title == null || title.equals(((java.awt.Dialog) w).getTitle()))) {
				return w;
			}
		}
		return null;
	}

	private static JTextField field(Container root, String name) {
		return find(root, JTextField.class, name);
	}

	/** The component of the type named as its label (the dialog names each field so). */
	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(Container root, Class<T> type, String name) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && name.equals(c.getName())) {
				return (T) c;
			}
			if (c instanceof Container) {
				T t = find((Container) c, type, name);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
