/*
 * Checks each lookup of QueryInformationSystem against the sample IS, read in place rather than
 * copied, so these tests must leave it as it is. The sample holds profiles outside the scope, such
 * as ghn-node2, which scoped lookups drop but the generic XQuery still returns. The last test also
 * writes files under GLOBUS_LOCATION/lib to check software deployment.
 */
package org.cytato.deploytest.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cytato.common.core.informationsystem.client.ISClient;
import org.cytato.common.core.informationsystem.client.XMLResult;
import org.cytato.common.core.resources.CYTATOHostingNode;
import org.cytato.common.core.resources.CYTATOService;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The lookups of QueryInformationSystem on the sample IS in stubs/sample-is, in scope /cytato/devsec.
 */
public class QueryInformationSystemTest {

	/**
	 * DeployTest and CheckReport reuse these two constants, so they must match entries in the
	 * sample IS.
	 */
	static final String SCOPE = "/cytato/devsec";
	static final String NODE1 = "node1.cytato.example:8080";

	/**
	 * This is built once in sampleIS and shared by every test.
	 */
	static QueryInformationSystem is;

	@BeforeClass
	public static void sampleIS() throws Exception {
		// The path is relative, so the tests must run from the project root.
		System.setProperty(ISClient.IS_DIR, "stubs/sample-is");
		new Deploy(SCOPE, 1000);
		is = new QueryInformationSystem(SCOPE);
	}

	@Test
	public void serviceProfiles() throws Exception {
		CYTATOService service = is.getServiceProfile(new ServiceInfo("Samples", "HelloService"));
		assertEquals("HelloService", service.getServiceName());
		assertEquals("1.0.0", service.getVersion());
		// An unknown service gives null rather than an exception.
		assertNull(is.getServiceProfile(new ServiceInfo("Samples", "NoSuchService")));
		assertEquals(2, is.getAllServiceProfile().size());
	}

	@Test
	public void ghns() throws Exception {
		// getGHNName maps an ID to a node name, and getGHNId maps a name back to an ID. A name
		// with no profile gives null.
		assertEquals(NODE1, is.getGHNName("ghn-node1"));
		assertEquals("ghn-node1", is.getGHNId(NODE1));
		assertNull(is.getGHNId("unknown.cytato.example:8080"));
		assertEquals(1, is.getGHNWithName(NODE1).size());
	}

	@Test
	public void profileOutsideTheScopeIsNotReturned() throws Exception {
		// ghn-node2 has a profile (genericQuery returns it), but it lies outside SCOPE, so only
		// ghn-node1 comes back here.
		List<CYTATOHostingNode> ghns = is.getAllGHNs();
		assertEquals(1, ghns.size());
		assertEquals("ghn-node1", ghns.get(0).getID());
		assertTrue(is.getGHNWithName("node2.cytato.example:8080").isEmpty());
	}

	@Test
	public void runningInstances() throws Exception {
		assertEquals("http://node1.cytato.example:8080/wsrf/services/cytato/vremanagement/ResourceManager",
				is.getEndpoint("ResourceManager", "VREManagement", "ghn-node1").getAddress().toString());
		// ghn-node2 has no ResourceManager endpoint in scope, so the lookup gives null.
		assertNull(is.getEndpoint("ResourceManager", "VREManagement", "ghn-node2"));
		assertEquals("ri-vremanager", is.getRunningInstanceID("VREManager", "VREManagement", "ghn-node1"));
		// With no GHN given, the ResourceManager endpoint is the same address as the one found on
		// ghn-node1.
		assertEquals("http://node1.cytato.example:8080/wsrf/services/cytato/vremanagement/ResourceManager",
				is.getResourceManagerEndpoint().getAddress().toString());
	}

	@Test
	public void collections() throws Exception {
		assertEquals("col-1", is.getColProfile("col-1").getID());
		// col-2 is not returned in this scope. DeployTest relies on this to make a resource fail.
		assertNull(is.getColProfile("col-2"));
		assertEquals("mcol-1", is.getMColProfile("mcol-1").getID());
		assertEquals(List.of("mcol-1"), is.getMetadataCollectionIds());
	}

	@Test
	public void genericResources() throws Exception {
		assertEquals("gr-settings", is.getGenericResourceBySecondaryType("DeployTest"));
		// A missing generic resource gives "" rather than null.
		assertEquals("", is.getGenericResourceByName("NoSuchResource"));
	}

	@Test
	public void wsResourceEpr() throws Exception {
		assertEquals("http://node1.cytato.example:8080/wsrf/services/cytato/index/IndexLookup",
				is.getWSResourceEpr("Index", "IndexLookup", "index-1").getAddress().toString());
		assertNull(is.getWSResourceEpr("Index", "IndexLookup", "index-2"));
	}

	@Test
	public void genericQuery() throws Exception {
		// The XQuery applies no scope filter, so both GHNs appear. "order by" fixes their order,
		// and the list's toString joins each result's XML.
		List<XMLResult> results = is.performGenericQuery(
				"for $r in collection('/db/Profiles/GHN')//Resource order by $r/ID return <GHN>{$r/ID/string()}</GHN>");
		assertEquals("[<GHN>ghn-node1</GHN>, <GHN>ghn-node2</GHN>]", results.toString());
	}

	@Test
	public void softwareFilesOfAPackage() throws Exception {
		QueryDeploymentInformation info = new QueryDeploymentInformation();
		CYTATOService service = is.getServiceProfile(new ServiceInfo("Samples", "HelloService"));
		// File names come in the order the package profile lists them. A package without files
		// gives an empty list.
		ArrayList<String> files = info.getFileList(info.getPackage(service, "HelloService-stubs"));
		assertEquals(List.of("org.cytato.samples.hello.stubs.jar", "hello-config.xml"), files);
		assertTrue(info.getFileList(info.getPackage(service, "HelloService-service")).isEmpty());

		// If GLOBUS_LOCATION is unset, getenv gives null and the folder becomes "lib" relative to
		// the working folder.
		File lib = new File(System.getenv("GLOBUS_LOCATION"), "lib");
		lib.mkdirs();
		// Deleting first keeps the result independent of earlier runs. The check is false with
		// only the jar present and true once both listed files exist, so every listed file must be
		// in lib.
		new File(lib, "hello-config.xml").delete();
		new File(lib, "org.cytato.samples.hello.stubs.jar").createNewFile();
		assertFalse(info.checkSoftwareDeployment(files));
		new File(lib, "hello-config.xml").createNewFile();
		assertTrue(info.checkSoftwareDeployment(files));
	}
}
