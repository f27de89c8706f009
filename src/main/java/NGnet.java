// Network of normalized Gaussian basis functions on a regular grid
class NGnet {
  /**
   * d input dimensions, each with n[i] evenly spaced Gaussian centres from xmin to xmax; the
   * output is a weighted sum over all nall grid combinations.
   */
  int d;
  double xmin[], xmax[];
  double dx[],xc[][],x[],teacher;
  double numerator[][],denominator[],base[][];
  int bindx[];
  double w[];
  int n[],nall;
  boolean initDone[],allDone;
  double eta;
  NGnet(int dspace){
    d=dspace;
    xmin=new double[d];
    xmax=new double[d];
    dx=new double[d];
    xc=new double[d][];
    n=new int[d];
    bindx=new int[d];
    x=new double[d];
    initDone=new boolean[d];
    for(int i=0;i<d;i++){
      initDone[i]=false;
    }
    numerator=new double[d][];
    denominator=new double[d];
    base=new double[d][];
    eta=0.1;
  }
  // initialization
  void setParam(int dimension, double min, double max, int basis) {
    // Must be called once per dimension; the weights are allocated and randomised only when the
    // last missing dimension is set, and a later call reallocates them.
    xmin[dimension]=min;
    xmax[dimension]=max;
    n[dimension]=basis;
    if(n[dimension]<2){
      System.err.println("n should be larger than 2");
      System.exit(1);
    }
    // Example: min -1, max 1 and 5 bases give dx 0.5 and centres -1, -0.5, 0, 0.5, 1.
    dx[dimension]=(xmax[dimension]-xmin[dimension])/(n[dimension]-1);
    xc[dimension]=new double[n[dimension]];
    for(int i=0;i<n[dimension];i++){
      xc[dimension][i]=xmin[dimension]+i*dx[dimension];
    }
    numerator[dimension]=new double[n[dimension]];
    base[dimension]=new double[n[dimension]];
    initDone[dimension]=true;
    allDone=initDone[0];
    for(int i=0;i<d;i++){
      allDone=allDone&initDone[i];
    }
    if(allDone) {
      nall=1;
      for(int i=0;i<d;i++) {
	nall*=n[i];
      }
      w=new double[nall];
      initw();
    }
  }
  
  void setTeacher(double teach) {
    teacher=teach;
  }

  // I/O   general
  double getw(int k) {
    return w[k];
  }
  void setw(int k, double wval) {
    w[k]=wval;
  }
  void initw() {
    for(int i=0;i<100;i++){ // draws and discards 100 random values
      w[0]=Math.random();
    }
    for(int i=0;i<nall;i++){
      w[i]=Math.random();
    }
  }
  void initw(double min, double max) {
    for(int i=0;i<nall;i++) {
      w[i]=(max-min)*Math.random()+min;
    }
  }
  
  // arguments
  void setX(int dimension, double xval){
    // Call for every dimension before getVal; base arrays start as zeros, so a dimension never set
    // makes every product 0.
    x[dimension]=xval;
    denominator[dimension]=0;
    for(int i=0;i<n[dimension];i++){
      // Each Gaussian has standard deviation dx/2; dividing by the sum below makes one dimension's
      // activations add up to 1.
      numerator[dimension][i]=Math.exp(-0.5*(x[dimension]-xc[dimension][i])*(x[dimension]-xc[dimension][i])/(dx[dimension]*dx[dimension]/4.0));
      denominator[dimension]+=numerator[dimension][i];
    }
    for(int i=0;i<n[dimension];i++){
      base[dimension][i]=numerator[dimension][i]/denominator[dimension];
    }
  }
  double getBaseVal(int baseNumber){ // Bf_{baseNumber} val
    // One grid basis value is the product of its per-dimension activations from the last setX
    // calls.
    for(int i=0;i<d;i++){
      bindx[i]=getBindx(i,baseNumber);
    }
    double x=1;
    for(int i=0;i<d;i++) {
      x*=base[i][bindx[i]];
    }
    return x;
  }
  double getVal() {
    double res=0.0;
    for(int i=0;i<nall;i++){
      res+=w[i]*getBaseVal(i);
    }
    return res;
  }
  /**
   * Decodes a flat index into a per-dimension index, with the last dimension as the most
   * significant digit; e.g. n={10,3}, index 17 gives 7 for dimension 0 and 1 for dimension 1.
   */
  int getBindx(int i, int baseNum) {
    int n2=nall;
    int rest=baseNum;
    int res=0;
    for(int j=d-1;j>=i;j--) {
      n2=n2/n[j];
      res=rest/n2;
      rest=rest%n2;
    }
    return res;
  }
  void updatew() {
    // The output is computed once before any weight changes, so every weight moves by eta times
    // the same error times its own basis value.
    double res=getVal();
    for(int i=0;i<nall;i++){
      w[i]+=eta*(teacher-res)*getBaseVal(i);
    }
  }
  void error_check() { // initialdone check
    if(!allDone) {
      System.err.println("initializing has not been done");
      System.exit(1);
    }
  }
  void error_check(int dimension) { // dimension check
    error_check();
    if(dimension>=d||dimension<0){
      System.err.println("dim should be a positive number smaller than"+d);
      System.exit(1);
    }
  }
  void error_check(int dimension, int basei) { //baseindex check
    error_check(dimension);
    if(basei>=n[dimension]||basei<0){
      System.err.println("base should be a positive number smaller than "+n[dimension]);
      System.exit(1);
    }
  }
}
