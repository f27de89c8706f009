import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CP_RL_AC_Canvas_MouseListener extends MouseAdapter{
  CP_RL_AC_Canvas canv;
  /**
   * The constructor only stores the canvas, so adding this listener to it is left to the caller.
   */
  public CP_RL_AC_Canvas_MouseListener(CP_RL_AC_Canvas canv){
    this.canv=canv;
  }

  public void mousePressed(MouseEvent e){
    // A press on the map picks the next trial's start state from the pointer position.
    canv.mouseDown(e.getX(),e.getY());
  }
}
