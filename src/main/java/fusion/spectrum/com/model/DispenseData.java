/*
 * Gathers the data for one dispense in public, mutable fields: product, shade, can, base,
 * formulation, sixteen-slot arrays giving each colourant's code, quantity, cylinder, colour and
 * dispense amounts, prices, and customer details.
 */
package fusion.spectrum.com.model;

public class DispenseData {
	public String Product = "";
	public String SubProduct = "";
	
	public String ShadeCode = "";
	public String ShadeName = "";
	/**
	 * The shade colour values start at -1, not 0, so an unset colour differs from black (0, 0, 0).
	 */
	public int ShadeColourRed = -1;
	public int ShadeColourGreen = -1;
	public int ShadeColourBlue = -1;
	
	public int ShadeID = 0;
	public int CustomShadeID=0;
	
	public int CanSizeID=0;
	public int CanUnitID=0;
	public int CanSize=0;
	
	public int BaseID=0;
	public String BaseName = "";
	public String BaseCode = "";
	public int PriceProductID = 0;
	
	public int CanNumber = 0;
	public String Formulation = "";
	public int ColourantCount=0;
	public String[] ColourantCode = new String[16];
	public double[] ColourantQty = new double[16];
	
	public int[] ColourantCylinderID = new int[16];
	public int[] ColourantID = new int[16];
	public int[] ColourantColourRed=new int[16];
	public int[] ColourantColourGreen=new int[16];
	public int[] ColourantColourBlue = new int[16];
	public boolean[] DummyCylinder = new boolean[16];
	/**
	 * Unlike the other per-slot arrays, CurrentLevel is not allocated here and stays null until
	 * some code assigns it.
	 */
	public double[] CurrentLevel;
	
	public double TotalBaseprice=0;
	public double TotalColorantPrice = 0;	
	public double[] TotalToDispense = new double[16];
	public  double[] QtyDispensed = new double[16];
	public  double[] QtyToDispense = new double[16];
	
	public int HistoryID = 0;	
	public String CustomerName="";
	public String CustomerPhone="";
	public String Remarks="";	
	public String ShadeEdit ="";
	public boolean RepeatedDispense = false;
	
}
