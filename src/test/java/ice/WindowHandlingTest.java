/*
 * Drives one running client through its window menu, a real mouse drag and the session file, and
 * each test builds on the state the one before left. NAME_ASCENDING makes the t1, t2 and t3
 * prefixes the run order. t1 opens two Device Status panels in the first window. t2 drags one of
 * them out, so two windows hold one panel each. t3 saves and reads back those two windows. The
 * rule and startClient set the client up once, and all three tests and openView share the static
 * window and manager.
 */
package ice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ice.data.IcePanelInfo;
import ice.data.IceWindowInfo;
import ice.gui.core.GenericIcePanel;
import ice.gui.core.IceWindow;
import ice.gui.core.TearTabbedPane;
import ice.util.IcePanelXMLPropertyParser;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Open views, tear-off tabs and the session, against one client. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WindowHandlingTest {

	/**
	 * As a class rule it wraps the whole class, so it is in place before startClient runs and
	 * stays until the last test ends.
	 */
	@ClassRule
	public static StandIn standIn = new StandIn("BT7");

	/**
	 * The first window of the client and the panel manager, read once in startClient and used by
	 * every test and by openView.
	 */
	static IceWindow window;
	static IcePanelManager manager;

	@BeforeClass
	public static void startClient() throws Exception {
		Client.start("BT7");
		manager = IcePanelManager.getReference();
		window = manager.getFirstIceWindow();
	}

	@Test
	public void t1OpenViewOpensAPanelOnceAndListsItUnderTheWindow() throws Exception {
		// openView waits on the event thread for each click, so the panel count below is read only
		// after both clicks were handled.
		openView("Device Status");
		openView("Device Status");
		assertEquals(2, manager.getPanelList(window).size());
		// Menu index 2 is the one openView also searches for Open View.
		JMenu windowMenu = window.getJMenuBar().getMenu(2);
		JMenu listed = null;
		// The last item whose text contains ICE Window is kept; if none matches, listed stays null
		// and the getPopupMenu call below throws a NullPointerException.
		for (int i = 0; i < windowMenu.getItemCount(); i++)
			if (windowMenu.getItem(i).getText().contains("ICE Window"))
				listed = (JMenu) windowMenu.getItem(i);
		assertTrue(Client.find(listed.getPopupMenu(), JMenuItem.class, "Device Status") != null);
	}

	@Test
	public void t2DraggingATabOutOpensANewWindow() throws Exception {
		TearTabbedPane tabs = Client.find(window, TearTabbedPane.class, null);
		// getBoundsAt is relative to the pane, so the pane's screen location is added below to get
		// the screen point Robot needs.
		Rectangle tab = tabs.getBoundsAt(tabs.indexOfTab("Device Status"));
		Point at = tabs.getLocationOnScreen();
		Robot robot = new Robot();
		// Each robot event is followed by a 20 ms pause, so the 20 moves of the drag take about
		// 0.4 s.
		robot.setAutoDelay(20);
		// The press is at the centre of the tab; the loop then moves in 20 steps of 30 pixels,
		// ending 600 pixels right of and below the tab's top-left corner, well outside the tab
		// strip.
		robot.mouseMove(at.x + tab.x + tab.width / 2, at.y + tab.y + tab.height / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++)
			robot.mouseMove(at.x + tab.x + i * 30, at.y + tab.y + i * 30);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		// The condition holds only with exactly two windows, each listing exactly one panel, which
		// is the state t3 expects.
		Client.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (IceWindow w : manager.getWindowSet())
					if (manager.getPanelList(w).size() != 1)
						return false;
				return manager.getWindowSet().size() == 2;
			}
		});
	}

	@Test
	public void t3TheSavedSessionReadsBackIntoTheSameWindowsAndPanels() throws Exception {
		// Saving runs on the event thread and is waited for, so the session file is written before
		// it is read back below.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				manager.saveApplicationSettings();
			}
		});
		// Each entry joins a window's position and a panel name, such as "100,50:Device Status",
		// so the comparison checks that panels sit in the right windows, not just that they exist.
		List<String> open = new ArrayList<String>();
		for (IceWindow w : manager.getWindowSet())
			for (GenericIcePanel p : manager.getPanelList(w))
				open.add(w.getX() + "," + w.getY() + ":" + p.getName());
		List<String> read = new ArrayList<String>();
		for (IceWindowInfo w : IcePanelXMLPropertyParser.readXMLSessionFile())
			for (IcePanelInfo p : w.getIcePanelInfoList())
				read.add(w.getPosition().x + "," + w.getPosition().y + ":" + p.getPanelName());
		assertEquals(2, read.size());
		// containsAll both ways compares the lists as sets, ignoring duplicates, which is why the
		// size of read is checked on its own above; on failure both lists are shown.
		assertTrue(read + " vs " + open, read.containsAll(open) && open.containsAll(read));
	}

	/**
	 * The submenu and item are looked up off the event thread, then only the click runs on it;
	 * invokeAndWait makes openView return after the click was handled.
	 */
	static void openView(String name) throws Exception {
		JMenu openView = Client.find(window.getJMenuBar().getMenu(2).getPopupMenu(), JMenu.class, "Open View");
		final JMenuItem item = Client.find(openView.getPopupMenu(), JMenuItem.class, name);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
	}
}
