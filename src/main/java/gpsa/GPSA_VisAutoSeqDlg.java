package gpsa;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * <p>
 * This class represents the dialog for customizing the seequence of .ply file
 * loading from a particular directory. The user can customize the intitial
 * setup (Begin, End, Steps) for .ply directory loading.
 */
public class GPSA_VisAutoSeqDlg extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * flag signaling that OK button has been pressed
	 */
	public boolean isOK = false;

	/**
	 * CanceLl button
	 */
	private JButton jButton_Cancel = null;
	/**
	 * OK button
	 */
	private JButton jButton_OK = null;

	/**
	 * Begin label
	 */
	private JLabel jLabel_Begin = null;
	/**
	 * Begin JFormattedTextField
	 */
	private JFormattedTextField VAS_Begin_jFormattedTextField = new JFormattedTextField();
	/**
	 * Initial Begin value
	 */
	private double beginVal = 0.0;

	/**
	 * End label
	 */
	private JLabel jLabel_End = null;
	/**
	 * End JFormattedTextField
	 */
	private JFormattedTextField VAS_End_jFormattedTextField = new JFormattedTextField();
	/**
	 * Initial End value
	 */
	private double endVal = 0.0;

	/**
	 * Steps label
	 */
	private JLabel jLabel_Steps = null;
	/**
	 * Steps spinner
	 */
	private JSpinner VAS_Steps_jSpinner = null;
	/**
	 * Initial Steps value
	 */
	int stepVal = 1;

	/**
	 * Main panel in dialog
	 */
	private JPanel jContentPane = null;

	/**
	 * Builds a modal dialog showing the given values. initSteps must lie in 1..999, because the
	 * spinner model rejects a start value outside its bounds with IllegalArgumentException.
	 */
	public GPSA_VisAutoSeqDlg(JFrame parent, double initBegin, double initEnd, int initSteps) {
		// Modal: setVisible(true) blocks the caller until OK or Cancel hides the dialog, after
		// which isOK and the getters can be read.
		super(parent, true);
		beginVal = initBegin;
		endVal = initEnd;
		stepVal = initSteps;

		// Runs after the fields are assigned because initialize copies them into the widgets.
		initialize();
	}

	/**
	 * This method initializes jButton_Cancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_Cancel() {
		if (jButton_Cancel == null) {
			jButton_Cancel = new JButton();
			jButton_Cancel.setText("Cancel");
			jButton_Cancel.setMnemonic('C');
			jButton_Cancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Hides without setting isOK, so the caller sees a cancel. The dialog is
					// hidden, not disposed, so the getters still work.
					setVisible(false);
				}
			});
		}
		return jButton_Cancel;
	}

	/**
	 * This method initializes jButton_OK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_OK() {
		if (jButton_OK == null) {
			jButton_OK = new JButton();
			jButton_OK.setText("OK");
			jButton_OK.setMnemonic('O');
			jButton_OK.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Set before hiding so the flag is in place when the blocked setVisible(true)
					// returns to the caller.
					isOK = true;
					setVisible(false);
				}
			});
		}
		return jButton_OK;
	}

	/**
	 * This method initializes the Steps spinner
	 * 
	 * @return javax.swing.JSpinner
	 */
	private JSpinner getVAS_Steps_jSpinner() {
		// Created with a default model; initialize replaces it with the bounded Steps model.
		if (VAS_Steps_jSpinner == null) {
			VAS_Steps_jSpinner = new JSpinner();
		}
		return VAS_Steps_jSpinner;
	}

	/**
	 * This method initializes jContentPane_Main
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane_Main() {
		if (jContentPane == null) {

			// Grid: rows 0 to 2 hold a right-aligned label in column 0 and its editor in column 1;
			// row 3 holds Cancel and OK side by side.
			GridBagConstraints gbcBeginLabel = new GridBagConstraints();
			gbcBeginLabel.fill = GridBagConstraints.HORIZONTAL;
			gbcBeginLabel.weightx = 1.0;
			gbcBeginLabel.gridx = 0;
			gbcBeginLabel.gridy = 0;

			GridBagConstraints gbcBeginJFormattedTextField = new GridBagConstraints();
			gbcBeginJFormattedTextField.fill = GridBagConstraints.HORIZONTAL;
			gbcBeginJFormattedTextField.weightx = 1.0;
			gbcBeginJFormattedTextField.gridx = 1;
			gbcBeginJFormattedTextField.gridy = 0;

			GridBagConstraints gbcEndLabel = new GridBagConstraints();
			gbcEndLabel.fill = GridBagConstraints.HORIZONTAL;
			gbcEndLabel.weightx = 1.0;
			gbcEndLabel.gridx = 0;
			gbcEndLabel.gridy = 1;

			GridBagConstraints gbcEndJFormattedTextField = new GridBagConstraints();
			gbcEndJFormattedTextField.fill = GridBagConstraints.HORIZONTAL;
			gbcEndJFormattedTextField.weightx = 1.0;
			gbcEndJFormattedTextField.gridx = 1;
			gbcEndJFormattedTextField.gridy = 1;

			GridBagConstraints gbcStepsLabel = new GridBagConstraints();
			gbcStepsLabel.fill = GridBagConstraints.HORIZONTAL;
			gbcStepsLabel.weightx = 1.0;
			gbcStepsLabel.gridx = 0;
			gbcStepsLabel.gridy = 2;

			GridBagConstraints gbcStepsSpinner = new GridBagConstraints();
			gbcStepsSpinner.fill = GridBagConstraints.HORIZONTAL;
			gbcStepsSpinner.weightx = 1.0;
			gbcStepsSpinner.gridx = 1;
			gbcStepsSpinner.gridy = 2;

			GridBagConstraints gbcCancelButton = new GridBagConstraints();
			gbcCancelButton.fill = GridBagConstraints.HORIZONTAL;
			gbcCancelButton.weightx = 1.0;
			gbcCancelButton.gridx = 0;
			gbcCancelButton.gridy = 3;
			gbcCancelButton.gridwidth = 1;

			GridBagConstraints gbcOKButton = new GridBagConstraints();
			gbcOKButton.fill = GridBagConstraints.HORIZONTAL;
			gbcOKButton.weightx = 1.0;
			gbcOKButton.gridx = 1;
			gbcOKButton.gridy = 3;
			gbcOKButton.gridwidth = 1;

			jLabel_Begin = new JLabel();
			jLabel_Begin.setText("Begin: ");
			jLabel_Begin.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);

			jLabel_End = new JLabel();
			jLabel_End.setText("End: ");
			jLabel_End.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);

			jLabel_Steps = new JLabel();
			jLabel_Steps.setText("Steps: ");
			jLabel_Steps.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);

			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			jContentPane.add(jLabel_Begin, gbcBeginLabel);
			jContentPane.add(VAS_Begin_jFormattedTextField, gbcBeginJFormattedTextField);
			jContentPane.add(jLabel_End, gbcEndLabel);
			jContentPane.add(VAS_End_jFormattedTextField, gbcEndJFormattedTextField);
			jContentPane.add(jLabel_Steps, gbcStepsLabel);
			jContentPane.add(getVAS_Steps_jSpinner(), gbcStepsSpinner);
			jContentPane.add(getJButton_Cancel(), gbcCancelButton);
			jContentPane.add(getJButton_OK(), gbcOKButton);
		}
		return jContentPane;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setSize(300, 200);
		this.setModal(true);
		this.setResizable(false);
		this.setTitle("VisAutoSeq");
		// Must come before the value setup below, because the spinner field stays null until the
		// content pane is built.
		this.setContentPane(getJContentPane_Main());
		// Giving a Double value makes the field format and edit its content as a number.
		VAS_Begin_jFormattedTextField.setValue(beginVal);
		VAS_End_jFormattedTextField.setValue(endVal);
		VAS_Steps_jSpinner.setModel(new SpinnerNumberModel(stepVal, 1, 999, 1));
		VAS_Steps_jSpinner.setValue(stepVal);
	}

	/**
	 * 
	 * @return current value for the Begin
	 */
	double getBegin() throws ParseException {
		// Parses the displayed text rather than the committed value, so uncommitted edits are
		// included. The field's own formatter reads it, so locale grouping and decimal commas
		// are understood; text it cannot read throws ParseException.
		return ((Number) VAS_Begin_jFormattedTextField.getFormatter().stringToValue(
				VAS_Begin_jFormattedTextField.getText())).doubleValue();
	}

	/**
	 * 
	 * @return current value for the End
	 */
	double getEnd() throws ParseException {
		return ((Number) VAS_End_jFormattedTextField.getFormatter().stringToValue(
				VAS_End_jFormattedTextField.getText())).doubleValue();
	}

	/**
	 * 
	 * @return current countr of Steps
	 */
	int getSteps() {
		// The model was built from int arguments, so its values are Integer and the cast holds.
		return (Integer) VAS_Steps_jSpinner.getValue();
	}
}
