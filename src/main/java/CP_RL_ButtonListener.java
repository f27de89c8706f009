/*
 * Runs one of three actions on the shared CP_RL_Main, picked by ID: 0 flags a reset and reapplies
 * app.m, 1 toggles trajectory drawing, 2 sets AfterLearning.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CP_RL_ButtonListener implements ActionListener
{
	CP_RL_Main app;
	int ID;
	
	public CP_RL_ButtonListener(CP_RL_Main a, int i)
	{
		app = a;
		ID = i;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if(ID == 0)
		{
			app.canv.shouldReset = true; // shouldReset means now being reseting!!!
			// Inverted linear map: app.m equal to barvalmin gives barmax, and app.m equal to
			// barvalmax gives barmin.
			int scrollvalue = (int)((app.barmax[0] - app.barmin[0]) * (-app.m + app.barvalmin[0]) / (app.barvalmax[0] - app.barvalmin[0])) + app.barmax[0];
			app.bar[0].setValue(scrollvalue);
			app.canv.rl.cp.m = app.m;
			app.x[0] = app.m;
			// Point size grows linearly from psmin to psmax over the same value range.
			int ps = (int)((app.psmax - app.psmin) * (app.x[0] - app.barvalmin[0]) / (app.barvalmax[0] - app.barvalmin[0])) + app.psmin;
			app.canv.pointsize = ps;
		} else 
			if(ID == 1)
		{
			app.canv.crit_canv.switchTrajectDrawing();
			app.canv.act_canv.switchTrajectDrawing();
		} else 
			if(ID == 2)
		{
			app.canv.AfterLearning = true;
		}
	}
}
