/*
 * Computes the Pearson correlation coefficient of two integer series. setX and setY each store a
 * series in a static field and cache its mean, and calculateCoef then sums the products of
 * deviations from those means, so both setters must run first.
 */
package src;

import java.util.Vector;

public class PearsonCorrelation {
	private static Vector<Integer> X;
	private static Vector<Integer> Y;
	private static double Xbar;
	private static double Ybar;
	
	public static void main(String[] args) {
		Vector<Integer> first = new Vector<Integer>();
		Vector<Integer> second = new Vector<Integer>();
		first.add(1);
		first.add(2);
		first.add(3);
		first.add(4);
		first.add(5);
		first.add(6);
		first.add(7);
		first.add(8);
		first.add(9);
		first.add(10);
		
		second.add(1);
		second.add(6);
		second.add(8);
		second.add(7);
		second.add(10);
		second.add(9);
		second.add(3);
		second.add(5);
		second.add(2);
		second.add(4);
		
		PearsonCorrelation pc = new PearsonCorrelation();
		pc.setX(first);
		pc.setY(second);
		System.out.println(pc.calculateCoef());
	}
	
	PearsonCorrelation(){}
	
	/**
	 * Divides the sum of deviation products by the square root of the product of the two
	 * squared-deviation sums; the series must have equal length. If either series is constant,
	 * both the numerator and the denominator are zero and the result is NaN.
	 */
	public double calculateCoef() {
		double a2sum = 0.0;
		double b2sum = 0.0;
		double numSum = 0.0;
		for(int i = 0; i < X.size(); i++) {
			double a = X.get(i) - Xbar;
			double b = Y.get(i) - Ybar;
			double ab = a * b;
			numSum += ab;

			double a2 = a * a;
			double b2 = b * b;
			a2sum += a2;
			b2sum += b2;
		}
		double denom = Math.sqrt(a2sum*b2sum);
		return numSum / denom;
	}
	
	/**
	 * For the values 1 to 10 the sum is 55 and the mean is 5.5.
	 */
	private void calculateXbar() {
		long sum = 0;
		for(int i = 0; i < X.size(); i++)
			sum += X.get(i);
		Xbar = ((double) sum) / X.size();
	}
	
	private void calculateYbar() {
		long sum = 0;
		for(int i = 0; i < Y.size(); i++)
			sum += Y.get(i);
		Ybar = ((double) sum) / Y.size();
	}
	
	public Vector<Integer> getX() {
		return X;
	}
	public void setX(Vector<Integer> x) {
		X = x;
		calculateXbar();
	}
	public Vector<Integer> getY() {
		return Y;
	}
	public void setY(Vector<Integer> y) {
		Y = y;
		calculateYbar();
	}
}
