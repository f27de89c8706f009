/*
 * Turns a scrollbar move into a parameter value; for bar 0 it sets the pole mass and scales the
 * drawn bob size.
 */
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

class CP_RL_ParameterBarListener implements AdjustmentListener{
  CP_RL_Main app;
  int BarID;
  public CP_RL_ParameterBarListener(CP_RL_Main app,int i){
    this.app=app;
    BarID=i;
  }
  
  public void adjustmentValueChanged(AdjustmentEvent e){
    // Inverse of the panel's mapping: position 667 gives 0.15*(-0.667)+0.2 = 0.09995.
    app.x[BarID]=(app.barvalmax[BarID]-app.barvalmin[BarID])*
      (-app.bar[BarID].getValue()+app.barmin[BarID])/
      (app.barmax[BarID]-app.barmin[BarID])+
      app.barvalmax[BarID];
    if(BarID==0){
      app.canv.rl.cp.m=app.x[BarID];
      int ps=(int)((app.psmax-app.psmin)*
		   (app.x[BarID]-app.barvalmin[0])/
		   (app.barvalmax[0]-app.barvalmin[0]))+app.psmin;
      app.canv.pointsize=ps;
    }
  }
}
