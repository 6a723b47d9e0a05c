/*
 * Plain stand-in for the ResourceManager, a server that commands other machines and is not rebuilt:
 * it listens on this machine at the port given on its command line, answers the binder, reporting
 * and scopecontroller ports of RemotePort, and works on the stand-in IS folder (-Dcytato.is.dir).
 * Deploying a service only publishes its running instance in the IS; its reports are final at once.
 */
package org.cytato.vremanagement.resourcemanager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.cytato.common.core.informationsystem.client.AtomicCondition;
import org.cytato.common.core.informationsystem.client.ISClient;
import org.cytato.common.core.informationsystem.client.ISQuery;
import org.cytato.common.core.informationsystem.client.queries.CYTATOServiceQuery;
import org.cytato.common.core.informationsystem.client.queries.GCUBEGHNQuery;
import org.cytato.common.core.resources.CYTATOHostingNode;
import org.cytato.common.core.resources.CYTATOService;
import org.cytato.common.core.resources.service.MainPackage;
import org.cytato.common.core.resources.service.Package;
import org.cytato.common.core.scope.CYTATOScope;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ResourceManagerStandIn {

	public static final String PATH = "/wsrf/services/cytato/vremanagement/resourcemanager/";

	private final Map<String, String> reports = new ConcurrentHashMap<String, String>();
	private final ISClient is = new ISClient();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("ResourceManager stand-in at http://localhost:" + args[0] + PATH + " on the IS "
				+ System.getProperty(ISClient.IS_DIR));
	}

	public static HttpServer start(int port) throws IOException {
		ResourceManagerStandIn manager = new ResourceManagerStandIn();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, manager::handle);
		server.start();
		return server;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String operation = exchange.getRequestURI().getPath().substring(PATH.length());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int code = 200;
		String answer;
		try {
			Properties request = new Properties();
			request.load(new StringReader(body));
			switch (operation) {
			case "binder/addResources":
				answer = report(addResources(request));
				break;
			case "binder/removeResources":
				answer = report(removeResources(request));
				break;
			case "reporting/getReport":
				answer = reports.get(body);
				if (answer == null) {
					code = 404;
					answer = "No report " + body;
				}
				break;
			case "scopecontroller/disposeScope":
				disposeScope(body);
				answer = report("");
				break;
			default:
				code = 404;
				answer = "No operation " + operation;
			}
		} catch (Exception e) {
			code = 500;
			answer = e.toString();
		}
		System.out.println(operation + " (caller scope " + exchange.getRequestHeaders().getFirst("Caller-Scope") + "): " + code + " " + answer);
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Keeps the report, final at once, under a new ID and returns that ID. */
	private String report(String body) {
		String id = UUID.randomUUID().toString();
		reports.put(id, "<ResourceReport>" + body
				+ "<LastReportReceived><Status>CLOSED</Status></LastReportReceived></ResourceReport>");
		return id;
	}

	private String addResources(Properties request) throws Exception {
		String scope = request.getProperty("targetScope");
		StringBuilder report = new StringBuilder();
		StringBuilder unknown = new StringBuilder();
		List<CYTATOService> services = new ArrayList<CYTATOService>();
		List<CYTATOHostingNode> ghns = new ArrayList<CYTATOHostingNode>();
		for (int i = 1; request.getProperty("software." + i + ".class") != null; i++) {
			CYTATOService service = service(request, i, scope);
			CYTATOHostingNode ghn = ghn(request.getProperty("software." + i + ".GHN"), scope);
			if (service == null)
				unknown.append(" service " + request.getProperty("software." + i + ".class") + "/"
						+ request.getProperty("software." + i + ".name") + "/" + request.getProperty("software." + i + ".version"));
			if (ghn == null)
				unknown.append(" GHN " + request.getProperty("software." + i + ".GHN"));
			services.add(service);
			ghns.add(ghn);
		}
		if (unknown.length() > 0)
			report.append("<DeploymentPlanCreation><Status>FAILED</Status>" + element("Message", "Unknown" + unknown)
					+ "</DeploymentPlanCreation>");
		else
			for (int i = 0; i < services.size(); i++) {
				CYTATOService service = services.get(i);
				report.append("<Service>" + element("Class", service.getServiceClass()) + element("Name", service.getServiceName())
						+ "<DependenciesResolutionStatus>SUCCESS</DependenciesResolutionStatus></Service>");
				report.append(packages(service, "ACTIVATED"));
				for (Package pack : service.getPackages())
					if (pack instanceof MainPackage) {
						publish(service, ghns.get(i), scope);
						break;
					}
			}
		Set<String> held = new HashSet<String>();
		for (File file : files("Profiles"))
			held.add(text(ISClient.parse(file), "ID"));
		for (int i = 1; request.getProperty("resource." + i + ".id") != null; i++) {
			String id = request.getProperty("resource." + i + ".id");
			report.append("<Resource>" + element("ID", id) + element("Type", request.getProperty("resource." + i + ".type"))
					+ element("Status", held.contains(id) ? "SUCCESS" : "FAILED") + "</Resource>");
		}
		return report.toString();
	}

	private String removeResources(Properties request) throws Exception {
		String scope = request.getProperty("targetScope");
		StringBuilder report = new StringBuilder();
		for (int i = 1; request.getProperty("software." + i + ".class") != null; i++) {
			CYTATOService service = service(request, i, scope);
			CYTATOHostingNode ghn = ghn(request.getProperty("software." + i + ".GHN"), scope);
			if (service == null || ghn == null)
				continue;
			for (File file : files("Profiles/RunningInstance")) {
				Document profile = ISClient.parse(file);
				if (text(profile, "Profile/ServiceClass").equals(service.getServiceClass())
						&& text(profile, "Profile/ServiceName").equals(service.getServiceName())
						&& text(profile, "Profile/GHN/@UniqueID").equals(ghn.getID()))
					Files.delete(file.toPath());
			}
			report.append(packages(service, "UNDEPLOYED"));
		}
		return report.toString();
	}

	/** Drops the scope from the Scopes of every profile and WS-resource document of the IS. */
	private void disposeScope(String scope) throws Exception {
		for (File file : files("")) {
			Document document = ISClient.parse(file);
			NodeList scopes = ISClient.select(document, "//Scopes/Scope");
			boolean dropped = false;
			for (int i = 0; i < scopes.getLength(); i++)
				if (scopes.item(i).getTextContent().equals(scope)) {
					scopes.item(i).getParentNode().removeChild(scopes.item(i));
					dropped = true;
				}
			if (dropped)
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
		}
	}

	private CYTATOService service(Properties request, int i, String scope) throws Exception {
		CYTATOServiceQuery query = is.getQuery(CYTATOServiceQuery.class);
		query.addAtomicConditions(new AtomicCondition("/Profile/Class", request.getProperty("software." + i + ".class")),
				new AtomicCondition("/Profile/Name", request.getProperty("software." + i + ".name")),
				new AtomicCondition("/Profile/Version", request.getProperty("software." + i + ".version")));
		List<CYTATOService> services = is.execute(query, CYTATOScope.getScope(scope));
		return services.isEmpty() ? null : services.get(0);
	}

	private CYTATOHostingNode ghn(String name, String scope) throws Exception {
		GCUBEGHNQuery query = is.getQuery(GCUBEGHNQuery.class);
		query.addAtomicConditions(new AtomicCondition("/Profile/GHNDescription/Name", String.valueOf(name)));
		List<CYTATOHostingNode> ghns = is.execute(query, CYTATOScope.getScope(scope));
		return ghns.isEmpty() ? null : ghns.get(0);
	}

	private static String packages(CYTATOService service, String status) {
		StringBuilder packages = new StringBuilder();
		for (Package pack : service.getPackages())
			packages.append("<Package>" + element("ServiceClass", service.getServiceClass())
					+ element("ServiceName", service.getServiceName()) + element("PackageName", pack.getName())
					+ element("Status", status) + "</Package>");
		return packages.toString();
	}

	/** Publishes a running instance of the service on the GHN in the scope, with one endpoint. */
	private static void publish(CYTATOService service, CYTATOHostingNode ghn, String scope) throws Exception {
		String id = UUID.randomUUID().toString();
		String entry = service.getServiceClass() + "/" + service.getServiceName();
		File file = new File(ISClient.folder(), "Profiles/RunningInstance/" + id + ".xml");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), "<Document><Data><is:Profile xmlns:is=\"http://cytato-system.org/namespaces/informationsystem/registry\">"
				+ "<Resource>" + element("ID", id) + "<Type>RunningInstance</Type><Scopes>" + element("Scope", scope) + "</Scopes><Profile>"
				+ element("ServiceClass", service.getServiceClass()) + element("ServiceName", service.getServiceName())
				+ "<GHN UniqueID=\"" + escape(ghn.getID()) + "\"/><AccessPoint><RunningInstanceInterfaces><Endpoint EntryName=\"" + escape(entry) + "\">"
				+ escape("http://" + ghn.getNodeDescription().getName() + "/wsrf/services/" + entry)
				+ "</Endpoint></RunningInstanceInterfaces></AccessPoint></Profile></Resource></is:Profile></Data></Document>");
	}

	/** The XML files below that folder of the IS. */
	private static List<File> files(String folder) throws Exception {
		Path root = new File(ISClient.folder(), folder).toPath();
		List<File> files = new ArrayList<File>();
		if (Files.isDirectory(root))
			try (Stream<Path> paths = Files.walk(root)) {
				paths.filter(path -> path.toString().endsWith(".xml")).sorted().forEach(path -> files.add(path.toFile()));
			}
		return files;
	}

	/** The text at that path below the profile's Resource. */
	private static String text(Document profile, String path) throws Exception {
		return ISClient.select(profile, ISQuery.PROFILE_ITEM + "/" + path).item(0).getTextContent();
	}

	private static String element(String name, String text) {
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}

	private static String escape(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
