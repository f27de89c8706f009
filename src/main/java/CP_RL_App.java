/*
 * Applet that shows a new CP_RL_Main panel in its content pane.
 */
import javax.swing.JApplet;

public class CP_RL_App extends JApplet
{
	CP_RL_Main panel;
	
	public void init()
	{
		panel = new CP_RL_Main();
		getContentPane().add(panel);
	}
}
