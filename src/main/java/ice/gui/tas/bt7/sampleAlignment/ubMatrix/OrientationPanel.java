/*
 * Builds a titled panel holding a localized description label above an orientation control, both
 * in a single GridBagLayout column. The constructor calls init, so a subclass that overrides init
 * replaces all of the content.
 */
package ice.gui.tas.bt7.sampleAlignment.ubMatrix;

import ice.gui.tas.sampleAlignment.orientationControl.OrientationControl;
import ice.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class OrientationPanel extends JPanel {

   protected static final String TITLE_KEY = "sampleAlignment.orientationPanel.title";

   public OrientationPanel() {
      super();
      
      init();
   }

   protected void init() {

      String title = null;
      String tempString = null;
      GridBagConstraints gridBagConstraints = null;
      GridBagLayout gridBagLayout = null;
      Insets fullRowInsets = null;
      JLabel sampleParamDescLabel = null;
      OrientationControl orientationControl = null;
      
      gridBagLayout = new GridBagLayout();
      setLayout(gridBagLayout);
      
      
      // Setup the border
      title = I18N.getString(TITLE_KEY);

      // The border title is read from the resource bundle under TITLE_KEY.
      this.setBorder(new TitledBorder(title));

      gridBagConstraints = new GridBagConstraints();
      fullRowInsets = new Insets(5, 5, 5, 5);
      
      // These first settings are partly overwritten before anything is added; only the anchor and
      // weighty survive unchanged to both components.
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints.insets = fullRowInsets;
      gridBagConstraints.weightx = 0;
      gridBagConstraints.weighty = 0;
      tempString = I18N.getString("tas.core.sampleParamDescription.label");
      
      
      sampleParamDescLabel = new JLabel();
      sampleParamDescLabel.setText(tempString);

      // The label fills its cell both ways and takes horizontal weight 1, so it widens with the
      // panel; weighty stays 0, so it does not grow vertically.
      gridBagConstraints.fill = GridBagConstraints.BOTH;
      gridBagConstraints.weightx = 1;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 0;
      add(sampleParamDescLabel, gridBagConstraints);
      
      orientationControl = new OrientationControl();
      
      // The same constraints object is reused, so fill, grid position and insets are reset here,
      // while weightx of 1 carries over and lets the control stretch horizontally; zero side
      // insets let it reach the panel edges.
      gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.insets = new Insets(5, 0, 5, 0);
      add(orientationControl, gridBagConstraints);
      
   }

}
