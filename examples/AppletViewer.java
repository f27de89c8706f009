import javax.swing.JFrame;

/**
 * Stand-in for an applet viewer, which is not served here: it only does the host's part for
 * CP_RL_App. Run after building: java -cp target/classes examples/AppletViewer.java
 */
public class AppletViewer {
  public static void main(String[] argv) {
    CP_RL_App app=new CP_RL_App();
    // init runs before the panel is added and start only after the frame is visible, as an applet
    // host would.
    app.init();
    JFrame frm=new JFrame("CP_RL_App");
    frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frm.getContentPane().add(app);
    frm.setSize(650,250);
    frm.setVisible(true);
    app.start();
  }
}
