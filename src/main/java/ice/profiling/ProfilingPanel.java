/*
 * Swing window that, while it is being constructed, parses a legacy profile from a fixed path,
 * prints per-command time statistics and installs a panel that draws the events as a category
 * timeline. Parsing finishes before the frame is shown, so paint sees the parsed list.
 */
package ice.profiling;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProfilingPanel  extends JFrame implements ActionListener	{
	private static final long serialVersionUID = 1L;
	
	JPanel panel;
	private EventList evl = null;
/**
 * Create a new window for the profiling data
 */
	public ProfilingPanel()	{
		super();
		
		// Parse the input file
		ProfileParser parser = new ProfileParser("i:/Profiling/Kims_Test_Machine_Profile_1-26-2009/profileA3_Back");
		evl = parser.parseLegacy();
		
		JLabel title = new JLabel("Profiling window");
		add(title, BorderLayout.NORTH);
		
		this.panel = new plotPanel();
		panel.setLayout(new BorderLayout(1, 1));
		panel.setMinimumSize(new Dimension(1000, 1000));
		this.setMinimumSize(new Dimension(1000,1000));
		
		add(panel);
		
		System.out.println(evl.generateTimeStat());
	}
	
	private class plotPanel extends JPanel	{
		
		public void paint(Graphics g)	{
			super.paint(g);
			
			if(evl != null)	{
				// Plots the whole recorded span, offsets 0 to tMax − t0, across 1000 px to match
				// the frame's minimum width.
				evl.plotByCategory(g, 0.0, evl.getTmax() - evl.getT0(), 1000);
			}
		}
	}

	public void actionPerformed(ActionEvent e)	{
			
	}
	
	public static void main(String[] args)	{
		ProfilingPanel profFrame = new ProfilingPanel();
		profFrame.setTitle("Profiling");
		WindowListener l = new WindowAdapter()	{
			// Closing the window ends the whole process.
			public void windowClosing(WindowEvent e)	{
				System.exit(0);
			}
		};
		profFrame.addWindowListener(l);
		profFrame.pack();
		profFrame.setVisible(true);
	}
}
