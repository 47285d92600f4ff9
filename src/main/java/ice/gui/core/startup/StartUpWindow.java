/*
 * Shows a single splash window with the logo and a status line while the client starts up. It
 * listens for startup events: message events replace the status text, and kill events dispose the
 * window. One instance is created lazily through getInstance and shared, and updateNotification
 * checks that shared instance's visibility.
 */
package ice.gui.core.startup;

import ice.IconManager;
import ice.event.StartUpEvent;
import ice.event.StartUpListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class StartUpWindow extends JWindow implements StartUpListener
{

	private static final String TITLE_KEY = "Starting ICE Client...";
	private static final long serialVersionUID = 1L;
	private JLabel notifications;
   private static StartUpWindow instance;
   
   private StartUpWindow() throws HeadlessException
   {
      super();
      this.init();
   }
   private void init()
   {
      this.getContentPane().setLayout(new BorderLayout());
      this.notifications = new JLabel();
      notifications.setOpaque(true);
      notifications.setBackground(Color.white);
      notifications.setText("Initializing Components...");
      ImageIcon logoIcon = IconManager.getIcon( "ice.logo");
      ImagePanel imagePanel = new ImagePanel(logoIcon);

      this.add(imagePanel, BorderLayout.CENTER);
      this.add(notifications, BorderLayout.SOUTH);
      // Packing sizes the window to the logo panel plus the label, and setLocationTopMiddle later
      // reads that size.
      this.pack();
      setAlwaysOnTop(true);
      setLocation(0,0);
   }
    public static StartUpWindow getInstance()
    {
        if(instance == null)
        {
           instance = new StartUpWindow();
        }
        return instance;
    }
   /**
    * Every message goes to standard output, but the label changes only while the window is
    * visible.
    */
   public void updateNotification(String message)
   {
      System.out.println(message);
      if(instance.isVisible())
      {
      notifications.setText(message);
      Rectangle bounds = notifications.getBounds();
      // Repaints the label synchronously instead of queueing a repaint, so the new text appears
      // even while the calling thread keeps working.
      notifications.paintImmediately(0,0,bounds.width,bounds.height);
      }
   }
  /**
   * Runs the task at once when already on the event dispatch thread; otherwise it queues the task
   * there and returns without waiting.
   */
  void run(Runnable r)
   {
    if (SwingUtilities.isEventDispatchThread())
       r.run();
    else
       try
       {
        SwingUtilities.invokeLater(r);
       } catch (Exception e)
       {
        e.printStackTrace();
       }
   }
   public void setLocationTopMiddle()
   {
      if(instance!=null)
      {
         GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        
         int width = this.getSize().width;
         Rectangle bounds = ge.getMaximumWindowBounds();  
        // Centres horizontally within the usable screen area. For example, bounds 1920 wide and a
        // window 400 wide give x = 960 - 200 = 760.
        setLocation(bounds.width/2-width/2, 0);
      }
   }
public void actionPerformed(StartUpEvent sup) {
	   StartUpEvent.MessageType type = sup.getType();
	   String message = sup.getMessage();
	   switch(type)
	   {
	   case KILL:
		   killThisWindow();
		   break;
	   case MESSAGE:
		   updateNotification(message);
		   break;
	   // Any other event type is ignored.
	   default:
		   
	   }
}
private void killThisWindow()
{
   System.out.println("Close start up window");
      this.dispose();
}
}
