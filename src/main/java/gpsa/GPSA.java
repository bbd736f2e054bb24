package gpsa;

/**
 * <b>G</b>eneralized <b>P</b>rocrustes <b>S</b>urface <b>A</b>lignment
 * 
 * @see GPSA_MainFrame
 */
public class GPSA {
    /**
     * Entry point; command-line arguments are ignored and the main frame is shown.
     */
    public static void main(String args[]) {
        GPSA_MainFrame mainframe = new GPSA_MainFrame();
        mainframe.setVisible(true);
    }

}
