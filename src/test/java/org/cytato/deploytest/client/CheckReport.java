package org.cytato.deploytest.client;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Checks one report in a JVM of its own, since a failed or finished check ends the process.
 * Arguments: deploy or undeploy, and the report's file. Exit status 2: the check returned false.
 */
public class CheckReport {

	public static void main(String[] args) throws Exception {
		new Deploy(QueryInformationSystemTest.SCOPE, 1000);
		QueryDeploymentInformation info = new QueryDeploymentInformation();
		info.parseXml(Files.readString(Path.of(args[1])));
		boolean done = args[0].equals("deploy") ? info.checkDeploymentInfo(null) : info.checkUnDeploymentInfo(null);
		System.exit(done ? 0 : 2);
	}
}
