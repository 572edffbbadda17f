package tests;

import java.util.Vector;

public class TestResponseParser {

	/**
	 * Prints the counts on one line, separated by tabs; the caller ends the line.
	 */
	public static void printVector(Vector<Integer> v) {
		for(int i = 0; i < v.size(); i++)
			System.out.print(v.get(i) + "\t");
	}
}
