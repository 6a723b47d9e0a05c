package org.cytato.deploytest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.cytato.common.core.informationsystem.client.ISClient;
import org.cytato.vremanagement.resourcemanager.ResourceManagerStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpServer;

/**
 * The deployment test against the ResourceManager stand-in on loopback and a copy of the sample IS.
 * Whatever ends the process (System.exit) runs in a child JVM, in a folder of its own.
 */
public class DeployTest {

	static final String SCOPE = QueryInformationSystemTest.SCOPE;
	static final String NODE1 = QueryInformationSystemTest.NODE1;

	/**
	 * This is not registered as a JUnit rule, so start and stop create and delete it by hand, and
	 * each test gets its own copy of the IS.
	 */
	final TemporaryFolder folder = new TemporaryFolder();
	File is;
	/**
	 * The port is kept as text because Deploy's calls and the child's command line both take it as
	 * a string.
	 */
	String port;
	HttpServer resourceManager;
	Deploy deploy;

	@Before
	public void start() throws Exception {
		folder.create();
		is = folder.newFolder("is");
		// Files.walk lists the root first and each folder before its entries, so every folder is
		// created before files are copied into it. The root itself is skipped because "is" already
		// exists.
		Path sample = Path.of("stubs/sample-is");
		try (Stream<Path> paths = Files.walk(sample)) {
			for (Path path : (Iterable<Path>) paths::iterator)
				if (!path.equals(sample))
					Files.copy(path, is.toPath().resolve(sample.relativize(path)));
		}
		// This is set before the Deploy is built, so lookups in this JVM read the copy. Child JVMs
		// get the same folder through -D in run.
		System.setProperty(ISClient.IS_DIR, is.getPath());
		try (ServerSocket socket = new ServerSocket(0)) {
			port = String.valueOf(socket.getLocalPort());
		}
		resourceManager = ResourceManagerStandIn.start(Integer.parseInt(port));
		deploy = new Deploy(SCOPE, 60000);
	}

	@After
	public void stop() {
		resourceManager.stop(0);
		folder.delete();
	}

	/** Runs a class's main in a child JVM in the temporary folder; returns its exit status. */
	int run(String main, String... args) throws Exception {
		// The child uses this JVM's java binary and class path, so test classes and stubs resolve
		// the same way. Arguments follow the main class name.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
				"-D" + ISClient.IS_DIR + "=" + is.getAbsolutePath(), "-cp", System.getProperty("java.class.path"), main));
		command.addAll(List.of(args));
		// The working folder puts relative output such as deployment_status in the temporary root.
		// waitFor blocks until the child exits and returns its status.
		return new ProcessBuilder(command).directory(folder.getRoot()).inheritIO().start().waitFor();
	}

	String status() throws Exception {
		return Files.readString(new File(folder.getRoot(), "deployment_status").toPath());
	}

	/** Exit status of CheckReport on the report of that request ID. */
	int check(String kind, String id) throws Exception {
		// newFile gives a fresh name on each call, so two checks in one test do not overwrite each
		// other's report.
		File report = folder.newFile();
		Files.writeString(report.toPath(), deploy.getDeploymentReport("localhost", port, SCOPE, id));
		return run(CheckReport.class.getName(), kind, report.getAbsolutePath());
	}

	@Test
	public void deploysAndUndeploysAServiceWithAMainPackage() throws Exception {
		assertEquals(0, run(Deploy.class.getName(), SCOPE, "DT_Samples_HelloService", "ghn-node1", "localhost", port, "120"));
		assertEquals("SUCCESS\n", status());
		assertEquals(4, new File(is, "Profiles/RunningInstance").list().length);
	}

	@Test
	public void serviceTheISDoesNotHoldFails() throws Exception {
		assertEquals(1, run(Deploy.class.getName(), SCOPE, "DT_Samples_NoSuchService", "ghn-node1", "localhost", port, "120"));
		assertEquals("FAILED\n", status());
	}

	@Test
	public void failedPlanFailsTheDeployment() throws Exception {
		// The GHN named here is one the sample IS has no ID for. Exit status 1, not CheckReport's
		// 2, means the check ended the process itself rather than returning false.
		String id = deploy.deployServices("localhost", port,
				Deploy.prepareDeploymentServiceTemplate("HelloService", "Samples", "unknown.cytato.example:8080", "1.0.0"));
		assertEquals(1, check("deploy", id));
		assertEquals("FAILED\n", status());
	}

	@Test
	public void failedResourceFailsTheDeployment() throws Exception {
		// A raw request for two Collection resources. col-2 is not found in this scope (see
		// QueryInformationSystemTest.collections).
		String id = deploy.deployServices("localhost", port, "numOfServicesToAdd=0\nnumOfResourcesToAdd=2\ncallerScope=" + SCOPE
				+ "\ntargetScope=" + SCOPE + "\nresource.1.id=col-1\nresource.1.type=Collection\nresource.2.id=col-2\nresource.2.type=Collection\n");
		assertEquals(1, check("deploy", id));
		assertEquals("FAILED\n", status());
	}

	@Test
	public void openReportIsNotDoneYet() throws Exception {
		QueryDeploymentInformation info = new QueryDeploymentInformation();
		// An OPEN report makes the check return false without ending the process, so it can run in
		// this JVM.
		info.parseXml("<ResourceReport><Service><Class>Samples</Class><Name>HelloService</Name><DependenciesResolutionStatus>SUCCESS"
				+ "</DependenciesResolutionStatus></Service><LastReportReceived><Status>OPEN</Status></LastReportReceived></ResourceReport>");
		assertFalse(info.checkDeploymentInfo(null));
	}

	@Test
	public void undeploymentReportAcceptsOnlyUndeployedPackages() throws Exception {
		String deployed = deploy.deployServices("localhost", port,
				Deploy.prepareDeploymentServiceTemplate("HelloLibrary", "Samples", NODE1, "1.2.0"));
		// A deployment request checked as an undeployment fails. The second run then overwrites
		// deployment_status with SUCCESS.
		assertEquals(1, check("undeploy", deployed));
		assertEquals("FAILED\n", status());
		String undeployed = deploy.undeployLibraries("localhost", port,
				Deploy.prepareUnDeploymentServiceTemplate("HelloLibrary", "Samples", "1.2.0", NODE1));
		assertEquals(0, check("undeploy", undeployed));
		assertEquals("SUCCESS\n", status());
	}

	@Test
	public void removeVREDropsTheScope() throws Exception {
		// After the scope is removed, lookups that filter by scope find nothing.
		// getGenericResourceByName signals "none" with an empty string.
		assertTrue(deploy.removeVRE("localhost", port, SCOPE) != null);
		QueryInformationSystem query = new QueryInformationSystem(SCOPE);
		assertTrue(query.getAllServiceProfile().isEmpty());
		assertTrue(query.getAllGHNs().isEmpty());
		assertEquals("", query.getGenericResourceByName("DeployTestSettings"));
	}
}
