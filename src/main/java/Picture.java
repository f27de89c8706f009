import java.awt.Color;
import java.awt.image.MemoryImageSource;

/**
 * ARGB pixel buffer behind a layer of the critic and actor maps, shown through its
 * MemoryImageSource. Drawing replaces pixels, alpha included, so alpha 0 erases; everything is
 * clipped to the picture.
 */
class Picture {
  int width, height;
  int[] pixels;
  MemoryImageSource source;
  int alpha, rgb;

  Picture(int width, int height) {
    this.width=width;
    this.height=height;
    pixels=new int[width*height];
    source=new MemoryImageSource(width,height,pixels,0,width);
  }
  MemoryImageSource getSource() {
    return source;
  }
  void setAlpha(int a) {
    alpha=a;
  }
  void setColor(Color c) {
    // Only the low 24 bits are kept, so the colour's own alpha is dropped and setAlpha alone
    // decides it.
    rgb=c.getRGB()&0xFFFFFF;
  }
  void setPixel(int x, int y) {
    if(x>=0 && x<width && y>=0 && y<height) {
      pixels[y*width+x]=(alpha<<24)|rgb;
    }
  }
  // fills the rectangle
  void drawRect(int x, int y, int w, int h) {
    // Bounds are clamped first, so a huge or negative rectangle only visits visible pixels.
    for(int j=Math.max(y,0);j<Math.min(y+h,height);j++) {
      for(int i=Math.max(x,0);i<Math.min(x+w,width);i++) {
	setPixel(i,j);
      }
    }
  }
  void drawLine(int x1, int y1, int x2, int y2) {
    // Stepping along the longer axis gives one pixel per column or row. Equal ends draw a single
    // pixel, and (1,1)-(-20,1) takes 21 steps.
    int steps=Math.max(Math.abs(x2-x1),Math.abs(y2-y1));
    for(int i=0;i<=steps;i++) {
      double f=(steps==0)?0:(double)i/steps;
      setPixel(x1+(int)Math.round(f*(x2-x1)),y1+(int)Math.round(f*(y2-y1)));
    }
  }
  // outline of the oval in the box from (x, y) to (x+w, y+h)
  void drawOval(int x, int y, int w, int h) {
    // The sample count grows with the box so the outline has no gaps; w=h=4 gives 40 points.
    int steps=4*(w+h)+8;
    for(int i=0;i<steps;i++) {
      double a=2.0*Math.PI*i/steps;
      setPixel((int)Math.round(x+w/2.0*(1+Math.cos(a))),(int)Math.round(y+h/2.0*(1+Math.sin(a))));
    }
  }
}
