package src;

import java.util.Vector;

/**
 * This class is used to run Spearman Rank Correlation Analysis on two sets
 * of data. The algorithm can be run and results will be computed.
 */

public class SpearmanRank 
{
	/**
	 * setA and setB are ranks paired by index; the formula is exact only for ranks without ties.
	 */
	private Vector<Integer> setA;
	private Vector<Integer> setB;
	private Vector<Integer> diff2=new Vector<Integer>();
	private int N;
	
	public static void main(String[] args) 
	{
		Vector<Integer> a=new Vector<Integer>();
		Vector<Integer> b=new Vector<Integer>();
		//Example inputs for SpearmanRank
		a.add(1); a.add(2);a.add(3);a.add(4);a.add(5);a.add(6);a.add(7);a.add(8);a.add(9);a.add(10);
		b.add(1);b.add(6); b.add(8); b.add(7);b.add(10); b.add(9); b.add(3); b.add(5); b.add(2); b.add(4);
		SpearmanRank sr=new SpearmanRank();
		sr.setSetA(a);
		sr.setSetB(b);
		System.out.println(sr.calculateRankCoef());
	}
	/**
	 * Constructor
	 */
	SpearmanRank()
	{
	}
	
	
	private void calculateN()
	{
		// N comes from setA alone and is reset on each setSetA; setN can override it afterwards.
		N=setA.size();
	}
	
	/**
	 * Function to be called to run the Spearman Rank Correlation Analysis.
	 * Uses the two sets of ranks set beforehand and returns the
	 * computed coefficient.
	 */
	public double calculateRankCoef()
	{
		// For the inputs in main, the squared differences sum to 194, so 1 - 6*194/(10*99) = 1 -
		// 1164/990 = about -0.176.
		double coef=0.0;
		//Calculating 1-6*(Sum[x=0->N-1] d(x)2 )/(N(N2 -1))
		double numeratorMultiplier=6.0;
		long sum=0;
		diff2.clear();
		for(int i=0;i<setA.size();i++)
		{
			// If setB is shorter than setA, get throws; any extra entries in setB are ignored.
			int diff=setA.get(i)-setB.get(i);
			int d2=diff*diff;
			diff2.add(d2);
			sum+=diff*diff;
		}
		double numerator=numeratorMultiplier*sum;
		double doubleN=N;
		double N2=N*N;
		
		// With N of 0 or 1 the sum is 0 and the denominator is 0, so the result is NaN rather than
		// an exception.
		double denominator=doubleN*(N2-1);
		
		coef=1-(numerator/denominator);
		return coef;
	}

	public Vector<Integer> getSetA() {
		return setA;
	}

	public void setSetA(Vector<Integer> setA) {
		this.setA = setA;
		calculateN();
	}

	public Vector<Integer> getSetB() {
		return setB;
	}

	public void setSetB(Vector<Integer> setB) {
		this.setB = setB;
	}

	public Vector<Integer> getDiff2() {
		return diff2;
	}

	public void setDiff2(Vector<Integer> diff2) {
		this.diff2 = diff2;
	}

	public int getN() {
		return N;
	}

	public void setN(int n) {
		N = n;
	}


}
