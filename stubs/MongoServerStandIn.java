// Stand-in for the MongoDB server that AllFlatAttributes writes to: no registry here serves one,
// so this hands on to mongo-java-server's in-memory backend on localhost:27017 until stopped (Ctrl-C).
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoServerStandIn {

	public static void main(String[] args) throws InterruptedException {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("localhost", 27017);
		System.out.println("MongoDB stand-in listening on localhost:27017");
		Thread.currentThread().join();
	}
}
