package org.cytato.deploytest.client;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.cytato.common.core.resources.CYTATOService;
import org.cytato.common.core.resources.service.Software;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QueryDeploymentInformation {

	Document dom;

	/**
	 * @param xmlFile The file containing the deploy report
	 */
	public void parseXmlFile(String xmlFile){
		//get the factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dom = null;

		try {
			//do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// setFeature throws ParserConfigurationException if the parser does not support one of
			// these features; the catch below then leaves dom null, so the getters throw
			// NullPointerException.
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			//Using factory get an instance of document builder
				DocumentBuilder db = dbf.newDocumentBuilder();
			//parse using builder to get DOM representation of the XML file
			dom = db.parse(xmlFile);

		}catch(ParserConfigurationException pce) {
			// Parse failures are only printed and leave dom null, so an earlier report is never
			// judged in place of this one.
			pce.printStackTrace();
		}catch(SAXException se) {
			se.printStackTrace();
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	/**
	 * @param xml The XML content of the deploy report
	 */
	public void parseXml(String xml){
		//get the factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dom = null;

		try {
			//do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			//Using factory get an instance of document builder
				DocumentBuilder db = dbf.newDocumentBuilder();
			//parse using builder to get DOM representation of the XML file
			dom = db.parse(new InputSource(new StringReader(xml)));

		}catch(ParserConfigurationException pce) {
			pce.printStackTrace();
		}catch(SAXException se) {
			se.printStackTrace();
		}catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * @return String content of the element DependenciesResolutionStatus, null if none defined
	 */
	public String getDependenciesResolutionStatus(){
		//get the root elememt
		Element docEle = dom.getDocumentElement();

		//get a nodelist of elements
		NodeList nl = docEle.getElementsByTagName("DependenciesResolutionStatus");
		String textVal = null;
		if(nl != null && nl.getLength() > 0) {
			for(int i = 0 ; i < nl.getLength();i++) {
				Element el = (Element)nl.item(i);

				// If several DependenciesResolutionStatus elements exist, the last one wins. An
				// empty element has no first child, so this line throws NullPointerException.
				textVal = el.getFirstChild().getNodeValue();
			}
			return textVal;
		}
		return textVal;
	}
	
	/**
	 * Checks the Status of every LastReportReceived element, ending the test if one is FAILED
	 * @return false if no LastReportReceived is defined or a status is OPEN, true otherwise
	 */
	public boolean getDeploymentActivityStatus(){
		//get the root elememt
		Element docEle = dom.getDocumentElement();

		//get a nodelist of elements
		NodeList nl = docEle.getElementsByTagName("LastReportReceived");
		// getElementsByTagName matches at any depth below the root, so nested LastReportReceived
		// elements are checked too.
		if(nl != null && nl.getLength() > 0) {
			for(int i = 0 ; i < nl.getLength();i++) {
				Node statuses = nl.item(i);
				NodeList children = statuses.getChildNodes();
				String status = null;
				for (int k=0; k<children.getLength(); k++){
										
					if (children.item(k) instanceof Element){
						if (((Element)children.item(k)).getTagName().equals("Status")) {
							status = ((Element)children.item(k)).getTextContent();
							Deploy.logInfo("The Deployment status is: " + status);
							if (status.equals("FAILED")){
								Deploy.logInfo("\nThe undeploment has failed\n"); 
								// The status file is written before exiting, because nothing after
								// System.exit runs.
								writeFile("FAILED\n");
								System.exit(1);							
							} else
								if (status.equals("OPEN"))
								return false;
						}
					}
				
				}
			}
			// Reached only when no Status was OPEN. Any status other than FAILED or OPEN counts as
			// finished.
			return true;
		}
		return false;
	}

	/**
	 * @return NodeList containing all the xml tags "Service"
	 */
	private NodeList getServices(){
		//get the root elememt
		Element docEle = dom.getDocumentElement();

		//get a nodelist of elements
		NodeList nl = docEle.getElementsByTagName("Service");
		
		
		return nl;
	}

	/**
	 * @return NodeList containing all the xml tags "Resource"
	 */
	private NodeList getResources(){
		//get the root elememt
		Element docEle = dom.getDocumentElement();

		//get a nodelist of elements
		NodeList nl = docEle.getElementsByTagName("Resource");
		return nl;
	}

	/**
	 * @return NodeList containing all the xml tags "Package"
	 */
	private NodeList getPackagesDeployed(){
		//get the root elememt
		Element docEle = dom.getDocumentElement();

		//get a nodelist of elements
		NodeList nl = docEle.getElementsByTagName("Package");
		return nl;
	}

	/**
	 * @return true if the DeploymentPlanCreation is succesful, false otherwise
	 */
	private boolean getDeploymentPlanCreation(){
		//get the root elememt
		Element docEle = dom.getDocumentElement();

		//get the children (Status, Message) of the DeploymentPlanCreation element
		NodeList plans = docEle.getElementsByTagName("DeploymentPlanCreation");
		NodeList nl = plans.getLength() > 0 ? plans.item(0).getChildNodes() : plans;
		// Empty defaults keep the FAILED comparison below from throwing when no Status is read.
		String status = "";
		String message = "";
		if(nl != null && nl.getLength () > 0) {
			for(int i = 0 ; i < nl.getLength();i++) {
				
				if (nl.item(i) instanceof Element){
					if (((Element) nl.item(i)).getTagName ().equals ("Status"))
						status = ((Element) nl.item(i)).getTextContent ();
					if (((Element) nl.item(i)).getTagName ().equals ("Message"))
						message = ((Element) nl.item(i)).getTextContent ();
				}
			}
		}
		if (status.equals ("FAILED")) {
			Deploy.logError ("The following error has been encountered: " + message);
			return false;
		}
		// Any status text other than exactly FAILED, including none, counts as a successful plan.
		return true;
	}
	
	
	/**
	 * @param service The resource to look for the PackageName tag
	 * @param packageName The name to identify the package
	 * @return The package having  PackageName as defined in packageName
	 */
	public org.cytato.common.core.resources.service.Package getPackage(CYTATOService service, String packageName){
		
		Iterator it = service.getPackages().iterator();
		while (it.hasNext()){
			org.cytato.common.core.resources.service.Package pack = (org.cytato.common.core.resources.service.Package) it.next();
			// The first package whose name matches is returned. Null means no package has that
			// name.
			if (pack.getName().equals(packageName))
				return pack;
		}
		return null;
	}

	/**
	 * @param pack The package to find the files into it
	 * @return A list of files defined by a package
	 */
	public ArrayList<String> getFileList(org.cytato.common.core.resources.service.Package pack){
		ArrayList<String> files = new ArrayList<String>();
		// The for loop is the body of this if, so packages that are not Software give an empty
		// list.
		if (pack instanceof Software)
		for (String file : ((Software) pack).getFiles()){
			// Only the part after the last slash is kept, for example "lib/foo.jar" becomes
			// "foo.jar". Names without a slash are kept whole.
			int index = file.lastIndexOf("/");
			if (index!=-1)
				file = file.substring(index+1);
			files.add(file);
		}
		
		return files;
	}
	
	/**
	 * @return NodeList containing all the XML tags "Status"
	 */
	private NodeList getLastReportReceived(){
		//get the root elememt
		Element docEle = dom.getDocumentElement();

		//get a nodelist of elements
		NodeList nl = docEle.getElementsByTagName("Status");

		
		
		return nl;
	}


	/**
	 * @param status The message to put into the file
	 */
	public void writeFile(String status){
		BufferedWriter out;
		try {
			// The path is relative to the working directory, and any existing file is overwritten.
			// Write errors are ignored.
			out = new BufferedWriter(new FileWriter("deployment_status"));
		
			out.write(status);
		
			out.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * @param status The message to put into the vre_status file
	 */
	public void writeVREFile(String status){
		BufferedWriter out;
		try {
			out = new BufferedWriter(new FileWriter("vre_status"));
			out.write(status);
			out.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * @param resources The resources found in the deploy report
	 * @return false if any resource has status FAILED
	 */
	private boolean parseResources(NodeList resources){
		
		boolean finalStatus = true;
		
		// Every resource is logged even after a failure, so the log shows every FAILED one.
		for (int i=0; i<resources.getLength(); i++){
			Node resource = resources.item(i);
			if (resource!=null){			
				NodeList children = resource.getChildNodes();
				String ID = null;
				String Type = null;
				String status = null;
				for (int k=0; k<children.getLength(); k++){
										
					if (children.item(k) instanceof Element){

						if (((Element)children.item(k)).getTagName().equals("ID"))
							ID = ((Element)children.item(k)).getTextContent();
						else
							if (((Element)children.item(k)).getTagName().equals("Type"))
								Type = ((Element)children.item(k)).getTextContent();
							else
								if (((Element)children.item(k)).getTagName().equals("Status"))
									status = ((Element)children.item(k)).getTextContent();
													
					}
				}
				Deploy.logInfo("Resource with ID " + ID+ "");
				Deploy.logInfo("with Type " + Type+ "");
				Deploy.logInfo("has been processed with status " + status+ "");		
				
				// A resource without a Status child leaves status null, and this throws
				// NullPointerException.
				if (status.equals("FAILED"))
					finalStatus=false;
			}
		}

		return finalStatus;
	}
	
	/**
	 * @param services The services found in the deploy report
	 * @return false if the dependencies of any service failed to be resolved
	 */
	private boolean parseDependenciesResolutionStatus(NodeList services){
		
		boolean finalStatus = true;
		
		for (int i=0; i<services.getLength(); i++){
			Node service = services.item(i);
			if (service!=null){			
				NodeList children = service.getChildNodes();
				String clazz = null;
				String name = null;
				String status = null;
				String errorDesc = null;
				for (int k=0; k<children.getLength(); k++){
										
					if (children.item(k) instanceof Element){

						if (((Element)children.item(k)).getTagName().equals("Class"))
							clazz = ((Element)children.item(k)).getTextContent();
						else
							if (((Element)children.item(k)).getTagName().equals("Name"))
								name = ((Element)children.item(k)).getTextContent();
							else
								if (((Element)children.item(k)).getTagName().equals("DependenciesResolutionStatus"))
									status = ((Element)children.item(k)).getTextContent();
							 	else 
							 		if (((Element)children.item(k)).getTagName().equals("ErrorDescription"))
							 			errorDesc = ((Element)children.item(k)).getTextContent();			
					}
				}
				Deploy.logInfo("Dependency Resolution for Service "+clazz+"/"+name);
				Deploy.logInfo("has been processed with status "+status);		
				
				// As with resources, a Service without a DependenciesResolutionStatus child throws
				// NullPointerException here.
				if (status.equals("FAILED")) {
					Deploy.logInfo("The following error has been encountered: "+errorDesc);
					finalStatus=false;
				}
			}	
		}

		return finalStatus;
	}

	/**
	 * Ends the test if any package does not have an expected status
	 * @param packages The packages found in the deploy report
	 * @param isDeployment true to check a deployment, false to check an undeployment
	 */
	private void checkPackagesDeployment(NodeList packages, boolean isDeployment){
		
		for (int i=0; i<packages.getLength(); i++){
			Node pack = packages.item(i);
			if (pack!=null){			
				NodeList children = pack.getChildNodes();
				String serviceName = null;
				String serviceClass = null;
				String status = null;
				String packageName = null;
				CYTATOService service = null;
				for (int k=0; k<children.getLength(); k++){
										
					if (children.item(k) instanceof Element){

						if (((Element)children.item(k)).getTagName().equals("ServiceClass"))
							serviceClass = ((Element)children.item(k)).getTextContent();
						else
							if (((Element)children.item(k)).getTagName().equals("ServiceName"))
								serviceName = ((Element)children.item(k)).getTextContent();	
							else
								if (((Element)children.item(k)).getTagName().equals("PackageName"))
									packageName = ((Element)children.item(k)).getTextContent();
								else
									if (((Element)children.item(k)).getTagName().equals("Status"))
										status = ((Element)children.item(k)).getTextContent();
					}
				}			
				// The process ends at the first package with an unexpected status. Later packages
				// are neither checked nor logged.
				if (isDeployment){
						// For a deployment, REGISTERED, ACTIVATED, NOTVERIFIED and RUNNING are
						// accepted.
						if (!status.equals("REGISTERED") && !status.equals("ACTIVATED") && !status.equals("NOTVERIFIED") && !status.equals("RUNNING")){
							writeFile("FAILED\n");
							Deploy.logError("\nFAILED - The Software package ("+serviceClass+"/"+serviceName+"/"+packageName+") has not been corretly deployed and activated (status is:\""+status+"\"\n");
							System.exit(1);
						}
					}
				else
					if (!status.equals("UNDEPLOYED") && !status.equals("NOTVERIFIED")  && !status.equals("NOTUNDEPLOYABLE")){
						writeFile("FAILED\n");
						Deploy.logError("\nFAILED - The  package ("+serviceClass+"/"+serviceName+"/"+packageName+") has not been undeployed \n");
						System.exit(1);
					}			
			}	
		}
	}
	
	/**
	 * @return True if all the expected packages of the Resources are deployed
	 * @throws Exception  If the IS is unreachable or if there are problems on the communication
	 */
	public boolean checkDeploymentInfo(QueryInformationSystem isClient) throws Exception {
		
		//get the root resources
		NodeList nl = this.getResources();
		if (nl==null){
			Deploy.logInfo("\nThe deploment is still ongoing\n");
			return false;
		}
		else{ 
			// The checks run in this order: resources, plan creation, service dependencies,
			// activity status, and then packages. Each failure writes FAILED and exits with code
			// 1. Each "ongoing" case returns false without exiting.
			if (!parseResources(nl)) {
				Deploy.logInfo("\nThe deploment has failed\n");
				writeFile("FAILED\n");
				System.exit(1);
			}
		}
		
		if(!this.getDeploymentPlanCreation()) {
			Deploy.logInfo("\nThe deploment has failed\n");
			writeFile("FAILED\n");
			System.exit(1);			
		}
				
		//get the services
		NodeList ns = this.getServices();
		if (ns==null){
			Deploy.logInfo("\nThe deploment is still ongoing\n");
			return false;
		}
		else {
			if (!parseDependenciesResolutionStatus(ns)){
				Deploy.logInfo("\nThe deploment has failed beacuse one/more dependency failed to be resolved\n");
				writeFile("FAILED\n");
				System.exit(1);				
			}
			//get the status of the deployment activity
			
			if (getDeploymentActivityStatus()) {
				//check if the deployment is complete for each package
				checkPackagesDeployment(this.getPackagesDeployed(),true);			
			}
			else {
				Deploy.logInfo("\nThe deploment is still ongoing\n");
				return false;
			}
		}
		Deploy.logInfo("\nSUCCESS - All packages correctly deployed or activated\n");
		return true;
	}

	/**
	 * 
	 * @return True if all the expected packages of the Resources are undeployed
	 */
	public boolean checkUnDeploymentInfo(QueryInformationSystem isClient) {
		//get the root resources
		NodeList nl = this.getResources();
		
		if (nl==null){
			Deploy.logInfo("\nThe undeploment is still ongoing\n");
			return false;
		}
		else {
			// Unlike deployment, undeployment does not check plan creation or dependency
			// resolution.
			if (!parseResources(nl)) {
				Deploy.logInfo("\nThe undeploment has failed\n"); 
				writeFile("FAILED\n");
				System.exit(1);						
			}
		}
		//get the services
		NodeList ns = this.getServices();
		if (ns==null){
			Deploy.logInfo("\nThe undeploment is still ongoing\n");
			return false;
		}
		else {
			
			//get the status of the deployment activity
			if (getDeploymentActivityStatus()){
							//check if the deployment is complete for each package
				checkPackagesDeployment(this.getPackagesDeployed(),false);
			}
			else {	Deploy.logInfo("\nThe deploment is still ongoing\n");
					return false;
			}
		}
		// On success, undeployment writes SUCCESS and ends the process with code 0. The return
		// below is never reached.
		this.writeFile("SUCCESS\n");
		Deploy.logInfo("\nSUCCESS - All packages correctly undeployed\n");
		System.exit(0);	
		return true;
	}
	
	// This code expects that all software files are in the $GLOBUS_LOCATION/lib directory
	/**
	 * Checks that for every file inside "files" are both installed in the deploy location
	 * @param files the list of file to be checked
	 * @return true if all files have been found
	 */
	public boolean checkSoftwareDeployment(ArrayList<String> files){
		
		//look for the runtime resources
		boolean isSoftPresent = true;
		// A null list counts as success. An empty list also returns true, with nothing logged.
		if (files==null) {
			Deploy.logInfo("No deployment files to check");
			return true;
		}
			
			for (String file: files){
				// If GLOBUS_LOCATION is unset, getenv returns null and the path begins with
				// "null/lib/".
				File f = new File(System.getenv("GLOBUS_LOCATION")+"/lib/"+file);
				// The loop does not stop at a missing file, so every missing file is logged before
				// returning false.
				if (!f.exists()) {
					Deploy.logError(file+" IS MISSING!!");
					isSoftPresent = false;
				}
				else
				Deploy.logInfo(file + " file has been correctly deployed");
			}
		
		return isSoftPresent;
	}
}
