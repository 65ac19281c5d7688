/*
 * Checks AllFlatAttributes end to end: the test serves an in-memory MongoDB on localhost:27017,
 * runs the import over the sample folder, then reads cmpedb.fullData through a client on the same
 * port. It asserts the document count, that no PM5 document exists, and the fields and time-value
 * pairs of single attribute documents.
 */
package valmetor;

import static org.junit.Assert.assertEquals;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Arrays;

import org.junit.Test;

public class AllFlatAttributesTest {

	@Test
	public void importsOneDocumentPerAttributeFromTheSampleFolder() throws Exception {
		// A fresh memory backend starts empty, so the counts below see only this run's import.
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("localhost", 27017);
		MongoClient client = new MongoClient("localhost", 27017);
		try {
			AllFlatAttributes.main(new String[] { "sample" });
			DBCollection fullData = client.getDB("cmpedb").getCollection("fullData");

			// two attributes from PM1, one from PM2, none from the PM5 folder
			// nor from PM2's log without a HistoricalData table, and the import goes on past it
			assertEquals(3, fullData.count());
			// A filtered count, so a stray PM5 document fails here even if the total stayed three.
			assertEquals(0, fullData.count(new BasicDBObject("PM", "PM5")));

			DBObject power = fullData.findOne(new BasicDBObject("Attribute", "RFPower"));
			assertEquals("2015-08-14", power.get("Date"));
			assertEquals("PM1", power.get("PM"));
			assertEquals("DataLog", power.get("logType"));
			assertEquals("run1.txt", power.get("fileName"));
			assertEquals("Etch_A", power.get("Recipe"));
			assertEquals("No", power.get("Process_interrupted"));
			assertEquals("08/14/2015 10:00:00", power.get("Start_time"));
			assertEquals("08/14/2015 10:00:01", power.get("End_time"));
			assertEquals("W", power.get("Unit"));
			// times in seconds, and no entry for the "---" cell
			assertEquals(Arrays.asList(
					new BasicDBObject("Time", "0.0").append("Value", "100"),
					new BasicDBObject("Time", "0.1").append("Value", "150")), power.get("Values"));

			DBObject pressure = fullData.findOne(new BasicDBObject("Attribute", "Pressure"));
			assertEquals("mTorr", pressure.get("Unit"));
			assertEquals(3, ((java.util.List<?>) pressure.get("Values")).size());
		} finally {
			// Runs even when an assertion fails, so the client and server are shut down and the
			// port is released for the next run.
			client.close();
			server.shutdownNow();
		}
	}
}
