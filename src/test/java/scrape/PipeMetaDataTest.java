/*
 * Checks that a clone of a pipe's scraped metadata reports the same collection date, compared by
 * value through Date.equals.
 */
package scrape;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** The copy of a pipe's scraped metadata. */
public class PipeMetaDataTest {

	@Test
	public void aCloneKeepsTheCollectionDate() {
		PipeMetaData meta = new PipeMetaData("p1");
		meta.setDateCollected(new Date(1000));
		PipeMetaData copy = meta.clone();
		assertEquals(new Date(1000), copy.getDateCollected());
	}
}
