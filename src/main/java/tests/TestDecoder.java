/*
 * Console driver that reads numbered saved pipe files through PipesIO, decodes each into a
 * PipesConfiguration and prints its basic settings, wires and modules; main does this for one
 * file, while the two loops walk files 001 to 167.
 */
package tests;

import src.PipesConfiguration;
import src.PipesIO;

public class TestDecoder {
	
	public static void main(String[] args)
	{
		String testFile = "096";

		
		// Only Error is caught, so an unchecked exception from runOne still ends the program with
		// its trace.
		try {
			
			runOne(testFile);

		} catch (Error e) {
			e.printStackTrace();
		}
	}
	public static void runAll()
	{
		for (int i = 1; i <= 167; i++)
		{
			String num = "";
			// Pads to three digits to match the file numbering: 7 becomes "007", 42 becomes "042",
			// 100 stays "100".
			if (i < 10)
			{
				num = "00";
			}
			else if (i < 100)
			{
				num = "0";				
			}
			num += Integer.toString(i);
			String post = PipesIO.readFileFromNumber(num);
			System.out.print("\nNUM: " + num + " -- ");
			PipesConfiguration pc = PipesIO.decodePrettyPOST(post);
			
			System.out.println("Basic Config");
			pc.printBasic();
			
			System.out.println("\nWires");
			pc.printWires();
			
			System.out.println("\n\nModules");
			pc.printModules();
		}
	}
	public static void runOne(String num)
	{
		String post = PipesIO.readFileFromNumber(num);
		System.out.print("\nNUM: " + num + " -- ");
		PipesConfiguration pc = PipesIO.decodePrettyPOST(post);
		
		System.out.println("Basic Config");
		pc.printBasic();
		
		System.out.println("\nWires");
		pc.printWires();
		
		System.out.println("\n\nModules");
		pc.printModules();
		
	}
	public static void getSummaries()
	{
		for (int i = 1; i <= 167; i++)
		{
			String num = "";
			if (i < 10)
			{
				num = "00";
			}
			else if (i < 100)
			{
				num = "0";				
			}
			num += Integer.toString(i);
			String post = PipesIO.readFileFromNumber(num);
			System.out.print("\nNUM: " + num + " -- ");
			// Only checks for errors; nothing is decoded or printed here beyond the number.
			PipesIO.checkForErrors(post);
		}
	}

}
