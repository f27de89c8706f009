import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class PictureTest {
  @Test public void drawingReplacesPixelsWithinThePicture() {
    Picture p=new Picture(10,8);
    assertEquals(0,p.pixels[0]);
    p.setAlpha(255);
    p.setColor(Color.red);
    p.drawRect(-5,-5,100,100); // clipped fill of everything
    for(int px: p.pixels) {
      // Alpha 255 over red packs to 0xFFFF0000.
      assertEquals(0xFFFF0000,px);
    }
    p.setAlpha(0);
    p.setColor(Color.black);
    p.drawRect(2,3,4,2); // erases columns 2..5 of rows 3..4
    assertEquals(0,p.pixels[3*10+2]);
    assertEquals(0,p.pixels[4*10+5]);
    assertEquals(0xFFFF0000,p.pixels[4*10+6]);
    assertEquals(0xFFFF0000,p.pixels[5*10+2]);
    p.setAlpha(255);
    p.setColor(Color.blue);
    p.drawLine(1,1,-20,1); // both ends, the far one clipped
    // Row 1 holds pixels 10..19. The line runs left from x=1, stops at x=0 and leaves x=2
    // untouched.
    assertEquals(0xFF0000FF,p.pixels[10+1]);
    assertEquals(0xFF0000FF,p.pixels[10]);
    assertEquals(0xFFFF0000,p.pixels[10+2]);
    p.drawOval(4,0,4,4); // outline through the box's edge midpoints, centre untouched
    // The box from (4,0) to (8,4) has its centre at (6,2), and the outline hits (4,2), (8,2) and
    // (6,0).
    assertEquals(0xFF0000FF,p.pixels[2*10+4]);
    assertEquals(0xFF0000FF,p.pixels[2*10+8]);
    assertEquals(0xFF0000FF,p.pixels[6]);
    assertEquals(0xFFFF0000,p.pixels[2*10+6]);
  }
}
