/*
 * Runs the refactoring programs on pipes kept in the database. Each test starts from five emptied
 * tables, the pipe dup1, one invalid URL row and three static Pipes flags reset by reflection. It
 * then calls a program's main and checks the printed smell lists, the files written or the counts
 * left in the smell tables.
 */
package src;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static src.Jobs.*;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import CalvoVia.Pipes;

/** The refactoring programs that read their pipes from the database. */
public class RefactoringProgramsTest {

	/** A pipe with an unreachable fetch and a source that UrlsFSE10 marks invalid. */
	static final String PIPE = ProgramsTest.DUPLICATES.replace("b.example", "gone.example");

	@BeforeEach
	public void store() throws Exception {
		for (String t : new String[] {"Pipes", "PipeStructure", "UrlsFSE10", "PipePostSmellsOptimized2", "PipePostSmellsDeprecatedModules"})
			sql("DELETE FROM " + t);
		storePipe("dup1", "ann", PIPE);
		// valid 0 marks dup1's second feed as invalid; the Invalid Source counts below rest on
		// this row.
		sql("INSERT INTO UrlsFSE10 (id, url, valid) VALUES (?, ?, 0)", "dup1", "http://gone.example/feed.xml");
		// Pipes keeps the refactoring flag of an earlier run in this JVM
		for (String flag : new String[] {"rnm", "cdp", "rds"}) {
			// getDeclaredField throws if a flag is renamed. null is passed to set because the
			// fields are static.
			Field f = Pipes.class.getDeclaredField(flag);
			f.setAccessible(true);
			f.set(null, false);
		}
	}

	@Test
	public void pipesRemovesTheUnreachableModule() throws Exception {
		String printed = out(() -> Pipes.main(new String[] {"-a", "-a", "-rnm", "dup1"}));
		// Before the refactoring only sw-9 is reported. After -rnm it is gone, leaving the two
		// fetches counted as duplicates and the invalid feed.
		assertTrue(printed.contains("Before:\n1\tUnnecessary Module\n"), printed);
		assertTrue(printed.contains("After:\n2\tDuplicate Modules\n1\tInvalid Source\n"), printed);
		// Both graph files are written to the working directory under the pipe's id.
		assertTrue(!read("dup1_before.dot").equals(read("dup1_after.dot")));
		assertTrue(read("dup1_before.dot").contains("sw-9") && !read("dup1_after.dot").contains("sw-9"));
	}

	@Test
	public void pipesConnectsAsTheAccountSet() throws Exception {
		System.setProperty("pipes.dbuser", "nobody");
		try {
			// With the account set to nobody, the lookup fails and returns false. Once the
			// property is cleared, the same call succeeds, so the account is read at each call.
			assertTrue(!Pipes.getPipeString("dup1"));
		} finally {
			System.clearProperty("pipes.dbuser");
		}
		assertTrue(Pipes.getPipeString("dup1"));
	}

	@Test
	public void pipesRemovesTheDeprecatedSource() throws Exception {
		String printed = out(() -> Pipes.main(new String[] {"-a", "-c", "-rds", "dup1"}));
		// indexOf gives -1 when no After section is printed, and substring(-1) then throws,
		// failing the test.
		String after = printed.substring(printed.indexOf("After:"));
		assertTrue(printed.contains("1\tInvalid Source"), printed);
		assertTrue(!after.contains("Invalid Source"), printed);
	}

	@Test
	public void pipesCollapsesDuplicatePathsAndTheirUnion() throws Exception {
		// Two fetch-and-sort branches with different feeds meet in a union; after -cdp the pipe
		// has no smells left.
		storePipe("cdp1", "ann", pipe("sw-1>sw-2 sw-3>sw-4 sw-2>sw-5 sw-4>sw-5:_OTHER sw-5>_OUTPUT", fetch("sw-1", "http://a.example/"),
				mod("sw-2", "sort", SORT), fetch("sw-3", "http://b.example/"), mod("sw-4", "sort", SORT), mod("sw-5", "union", "{}")));
		String printed = out(() -> Pipes.main(new String[] {"-a", "-a", "-cdp", "cdp1"}));
		assertTrue(printed.contains("Collapsed: cdp1"), printed);
		assertTrue(printed.contains("After:\nNo Smells"), printed);
	}

	@Test
	public void optimizedRefactoringWritesTheNewCounts() throws Exception {
		// a global subpipe, so that its refactoring comes up
		for (int i = 1; i <= 3; i++)
			storePipe("g" + i, "ann", DatabaseJobsTest.sortThenFilter("http://a.example/").replace("sw-", "sw" + i + "-"));
		// Every pipe gets 20 clones, but g1 alone has a row in the optimized table.
		sql("UPDATE Pipes SET clones = ?", 20);
		sql("INSERT INTO PipePostSmellsOptimized2 (id, depMod) VALUES (?, 1)", "g1");
		String printed = out(() -> OptimizedRefactoringWithSmellAnalysis.main(new String[0]));
		assertTrue(printed.contains("Applied: Extract Global Subpipe"), printed);
		assertTrue(printed.contains("Updated g1"), printed);
		// The updated row holds the counts after refactoring, with depMod down to 0.
		assertEquals("0", value("SELECT depMod FROM PipePostSmellsOptimized2 WHERE id = ?", "g1"));
		sql("INSERT INTO PipePostSmellsOptimized2 (id, depMod, discon) VALUES (?, 1, 1)", "dup1");
		out(() -> OptimizedRefactoringWithSmellAnalysis.main(new String[0]));
		// A NULL in any of the three columns makes the sum NULL and value return null, so the
		// expected 0 also needs all three columns set.
		assertEquals("0", value("SELECT discon + depMod + invalidsrc FROM PipePostSmellsOptimized2 WHERE id = ?", "dup1"));
	}

	@Test
	public void optimizedRefactoringKeepsTheLoopThatReplacesADeprecatedModule() throws Exception {
		storePipe("ca1", "ann", pipe("sw-1>sw-2 sw-2>sw-3 sw-3>_OUTPUT", fetch("sw-1", "http://a.example/"), mod("sw-2", "ca", "{}"),
				mod("sw-3", "truncate", "{'count':{'type':'number','value':'5'}}"), fetch("sw-9", "http://c.example/")));
		sql("INSERT INTO PipePostSmellsOptimized2 (id, depMod, discon) VALUES (?, 1, 1)", "ca1");
		out(() -> OptimizedRefactoringWithSmellAnalysis.main(new String[0]));
		assertEquals("0", value("SELECT eliminated FROM PipePostSmellsOptimized2 WHERE id = ?", "ca1"));
		assertEquals("0", value("SELECT discon + depMod FROM PipePostSmellsOptimized2 WHERE id = ?", "ca1"));
	}

	/**
	 * The timeout runs the test in its own thread, so a job that never ends fails the test after
	 * 30 seconds instead of hanging the run.
	 */
	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	public void optimizedRefactoringEndsWhenTheOrderCannotBeMended() throws Exception {
		// the sort has no input, so refactoring 9 can't move the filter above it
		storePipe("ops1", "ann", pipe("sw-2>sw-3 sw-3>_OUTPUT", mod("sw-2", "sort", SORT), mod("sw-3", "filter", FILTER)));
		sql("INSERT INTO PipePostSmellsOptimized2 (id, depMod) VALUES (?, 1)", "ops1");
		String printed = out(() -> OptimizedRefactoringWithSmellAnalysis.main(new String[0]));
		// Both lines must be printed: the refactoring is applied and the row is still updated.
		assertTrue(printed.contains("Applied: Operator Sequence") && printed.contains("Updated ops1"), printed);
	}

	@Test
	public void refactorThenSmellWritesDeprecatedModuleCounts() throws Exception {
		sql("INSERT INTO PipePostSmellsOptimized2 (id, depMod) VALUES (?, 1)", "dup1");
		out(() -> RefactorThenSmellAnalysis.main(new String[0]));
		// dup1's one invalid feed is counted in the deprecated-modules table.
		assertEquals("1", value("SELECT invalidsrc FROM PipePostSmellsDeprecatedModules WHERE id = ?", "dup1"));
	}

	@Test
	public void corpusRunRemovesDeprecatedSources() throws Exception {
		// mkdirs ensures listFiles returns an array, and emptying the folder leaves dup1.txt as
		// the only pipe the corpus run reads.
		new File("corpus").mkdirs();
		for (File f : new File("corpus").listFiles())
			f.delete();
		write("corpus/dup1.txt", PIPE);
		String printed = out(() -> ExperimentalInfrastructure.main(new String[0]));
		assertTrue(printed.contains("Transformed/Total = 1/1"), printed);
		// The deprecated-source removal must show 1 of 1 pipes, and the unreachable removal 0 of
		// 1.
		assertTrue(printed.contains("Remove Deprecated Sources\t1/1 = 100.00%\t1/1 = 1.00"), printed);
		assertTrue(printed.contains("Remove Unreachable\t\t0/1"), printed);
	}
}
