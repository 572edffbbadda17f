package src;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static src.Jobs.*;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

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
		sql("INSERT INTO UrlsFSE10 (id, url, valid) VALUES (?, ?, 0)", "dup1", "http://gone.example/feed.xml");
	}

	@Test
	public void pipesRemovesTheUnreachableModule() throws Exception {
		String printed = out(() -> Pipes.main(new String[] {"-a", "-a", "-rnm", "dup1"}));
		assertTrue(printed.contains("Before:\n1\tUnnecessary Module\n"), printed);
		assertTrue(printed.contains("After:\n2\tDuplicate Modules\n1\tInvalid Source\n"), printed);
		assertTrue(!read("dup1_before.dot").equals(read("dup1_after.dot")));
		assertTrue(read("dup1_before.dot").contains("sw-9") && !read("dup1_after.dot").contains("sw-9"));
	}

	@Test
	public void pipesRemovesTheDeprecatedSource() throws Exception {
		String printed = out(() -> Pipes.main(new String[] {"-a", "-c", "-rds", "dup1"}));
		String after = printed.substring(printed.indexOf("After:"));
		assertTrue(printed.contains("1\tInvalid Source"), printed);
		assertTrue(!after.contains("Invalid Source"), printed);
	}

	@Test
	public void optimizedRefactoringWritesTheNewCounts() throws Exception {
		// a global subpipe, so that its refactoring comes up
		for (int i = 1; i <= 3; i++)
			storePipe("g" + i, "ann", DatabaseJobsTest.sortThenFilter("http://a.example/").replace("sw-", "sw" + i + "-"));
		sql("UPDATE Pipes SET clones = ?", 20);
		sql("INSERT INTO PipePostSmellsOptimized2 (id, depMod) VALUES (?, 1)", "g1");
		String printed = out(() -> OptimizedRefactoringWithSmellAnalysis.main(new String[0]));
		assertTrue(printed.contains("Applied: Extract Global Subpipe"), printed);
		assertTrue(printed.contains("Updated g1"), printed);
		assertEquals("0", value("SELECT depMod FROM PipePostSmellsOptimized2 WHERE id = ?", "g1"));
		sql("INSERT INTO PipePostSmellsOptimized2 (id, depMod, discon) VALUES (?, 1, 1)", "dup1");
		out(() -> OptimizedRefactoringWithSmellAnalysis.main(new String[0]));
		assertEquals("0", value("SELECT discon + depMod + invalidsrc FROM PipePostSmellsOptimized2 WHERE id = ?", "dup1"));
	}

	@Test
	public void refactorThenSmellWritesDeprecatedModuleCounts() throws Exception {
		sql("INSERT INTO PipePostSmellsOptimized2 (id, depMod) VALUES (?, 1)", "dup1");
		out(() -> RefactorThenSmellAnalysis.main(new String[0]));
		assertEquals("1", value("SELECT invalidsrc FROM PipePostSmellsDeprecatedModules WHERE id = ?", "dup1"));
	}

	@Test
	public void corpusRunRemovesDeprecatedSources() throws Exception {
		new File("corpus").mkdirs();
		for (File f : new File("corpus").listFiles())
			f.delete();
		write("corpus/dup1.txt", PIPE);
		String printed = out(() -> ExperimentalInfrastructure.main(new String[0]));
		assertTrue(printed.contains("Transformed/Total = 1/1"), printed);
		assertTrue(printed.contains("Remove Deprecated Sources\t1/1 = 100.00%\t1/1 = 1.00"), printed);
		assertTrue(printed.contains("Remove Unreachable\t\t0/1"), printed);
	}
}
