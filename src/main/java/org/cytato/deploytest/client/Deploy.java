/*
 * Runs a deployment test from the command line. It looks up a service profile and host name
 * through an information-system client, asks a remote resource manager to deploy that service onto
 * the host, and polls the manager's reporting endpoint until the deployment is confirmed. It then
 * undeploys the service and polls again. Requests are built as properties-format text by the
 * template helpers and parsed back by the methods that send them. The constructor sets the shared
 * static state (SCOPE, log, isClient, deployInfo), so an instance must be built before anything
 * else runs. Each failure path seen here writes "FAILED\n" through deployInfo and exits with
 * status 1.
 */
package org.cytato.deploytest.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.common.core.contexts.CYTATORemotePortTypeContext;
import org.cytato.common.core.faults.CYTATOFault;
import org.cytato.common.core.resources.CYTATOService;
import org.cytato.common.core.resources.service.MainPackage;
import org.cytato.common.core.scope.CYTATOScope;
import org.cytato.common.core.security.CYTATOSecurityManager;
import org.cytato.common.core.security.CYTATOSecurityManagerImpl;
import org.cytato.common.core.utils.logging.CYTATOClientLog;
import org.cytato.common.core.utils.logging.CYTATOLog;
import org.cytato.vremanagement.resourcemanager.stubs.binder.AddResourcesParameters;
import org.cytato.vremanagement.resourcemanager.stubs.binder.PackageItem;
import org.cytato.vremanagement.resourcemanager.stubs.binder.RemoveResourcesParameters;
import org.cytato.vremanagement.resourcemanager.stubs.binder.ResourceBinderPortType;
import org.cytato.vremanagement.resourcemanager.stubs.binder.ResourceItem;
import org.cytato.vremanagement.resourcemanager.stubs.binder.ResourceList;
import org.cytato.vremanagement.resourcemanager.stubs.binder.SoftwareList;
import org.cytato.vremanagement.resourcemanager.stubs.binder.service.ResourceBinderServiceAddressingLocator;
import org.cytato.vremanagement.resourcemanager.stubs.reporting.ReportingPortType;
import org.cytato.vremanagement.resourcemanager.stubs.reporting.service.ReportingServiceAddressingLocator;
import org.cytato.vremanagement.resourcemanager.stubs.scontroller.ScopeControllerPortType;
import org.cytato.vremanagement.resourcemanager.stubs.scontroller.service.ScopeControllerServiceAddressingLocator;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Covers the deprecated StringBufferInputStream used to read templates and the deprecated Integer
 * constructors used below.
 */
@SuppressWarnings("deprecation")
public class Deploy {
	
	/**
	 * Static, so every construction loads into this same object before it is handed to
	 * CYTATOClientLog; deployServices and the undeploy methods declare a local with the same name
	 * that shadows it.
	 */
	protected static Properties resources = new Properties();

	
	/**
	 * Written by the constructor and shared by all instances. The templates read it,
	 * undeployServices and removeVRE use it as the proxy scope, and deploy and undeploy use it for
	 * reports; while it is null the templates contain the text "null".
	 */
	public static String SCOPE=null;
	/**
	 * Assigned only at the end of the constructor, so the log helpers and every method that logs
	 * throw NullPointerException if no Deploy has been built yet.
	 */
	public static CYTATOLog log;
	/**
	 * Milliseconds. Each polling loop is bounded by this separately, so a full
	 * deploy-then-undeploy run can wait several times this long.
	 */
	private long deploymentWaitingTime = 900000; //default waiting time is 15 min
		
	/**
	 * Static and replaced by every construction; stays null when building it throws, and later
	 * calls on it then fail inside the callers' catch blocks.
	 */
	private static QueryInformationSystem isClient =null;
	/**
	 * Parses report XML, checks whether a deployment or undeployment has resolved, and writes the
	 * result file.
	 */
	private static QueryDeploymentInformation deployInfo =null;
		
	
	/**
	 * The overloaded constructor runs on a second, discarded instance. Because the fields it sets
	 * are static, this instance shares them, but it keeps the default 900000 ms waiting time.
	 */
	public Deploy(String scope){
		new Deploy(scope,this.deploymentWaitingTime);
	}
	
	public Deploy(String scope, long deploymentWaitingTime){
		// If loading throws IOException, the remaining assignments in this block are skipped,
		// leaving SCOPE, the waiting time and both clients as they were.
		try (InputStream properties = Deploy.class.getResourceAsStream("/DeployLogger.properties")) {
			resources.load(properties);
			SCOPE=scope;
			this.deploymentWaitingTime=deploymentWaitingTime;
			isClient = null;
			// Nested so that a failure to build the information-system client still lets
			// deployInfo be created for writing the result file.
			try{
			 isClient = new QueryInformationSystem(); 
			}catch(Exception e){
				e.printStackTrace();
			}
			deployInfo = new QueryDeploymentInformation();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Placed after the try block so a logger exists even when loading the properties failed.
		log = new CYTATOClientLog(Deploy.class,new Properties[]{resources});
	}
	
	public static void logInfo(String logString){
		log.info(logString);
	}
	
	public static void logDebug(String logString){
		log.debug(logString);
	}
	
	public static void logError(String logString){
		log.error(logString);
	}
	
	public static void logError(String logString, Exception e){
		log.error(logString,e);
	}
	
	// From the deployment test String to the name of the service of type ServiceInfo
		public static ServiceInfo getServiceNameAndClass (String testName){
			// Takes the text between the first and last underscore as the first argument and the
			// text after the last underscore as the second; "a_b_c" gives "b" and "c". A name with
			// one underscore, such as "a_b", makes substring(2,1) throw
			// StringIndexOutOfBoundsException.
			return new ServiceInfo(testName.substring(testName.indexOf("_")+1,testName.lastIndexOf("_")),testName.substring(testName.lastIndexOf("_")+1)); 
		}
		
		/**
		 * Builds the properties text that deployServices parses. It requests one service and no
		 * resources, with both scopes set to the current SCOPE.
		 */
		public static String prepareDeploymentServiceTemplate(String serviceName, String serviceClass, String ghnName, String version){
			
			  return "numOfServicesToAdd=1\n" +
	 			"numOfResourcesToAdd=0\n" +
	 			"targetScope=" + SCOPE + "\n" +
	 			"callerScope=" + SCOPE + "\n" +
				// serviceName
				"service.1.name=" + serviceName + "\n" +
				// serviceClass
				"service.1.class=" + serviceClass + "\n" +
				// serviceVersion
				"service.1.version=" + version + "\n" +
				// TargetGHNName
				"service.1.GHN=" + ghnName +"\n";
		}
		
		/**
		 * Note the parameter order (version before ghnName), which differs from the deployment
		 * template; the counts use the ...ToRemove keys read by the undeploy methods.
		 */
		public static String prepareUnDeploymentServiceTemplate(String serviceName, String serviceClass, String version, String ghnName){
			
			  return "numOfServicesToRemove=1\n" +
	 			"numOfResourcesToRemove=0\n" +
	 			"targetScope=" + SCOPE + "\n" +
	 			"callerScope=" + SCOPE + "\n" +
				// serviceName
				"service.1.name=" + serviceName + "\n" +
				// serviceClass
				"service.1.class=" + serviceClass + "\n" +
				// serviceVersion
				"service.1.version=" + version +"\n" +
				// TargetGHNName
				"service.1.GHN=" + ghnName +"\n";
		}
	
		
		/**
		 * True as soon as any package is a MainPackage; a service with no packages yields false.
		 */
		public boolean isWSRFService(CYTATOService service){
			boolean isWSRF = false;
			for(org.cytato.common.core.resources.service.Package pack : service.getPackages()){
				if(pack instanceof MainPackage){
					isWSRF=true;
					break;
				}
			}
			
			return isWSRF;
			
		}
		
		/**
		 * Fetches the report for an ID from the resource manager's reporting service and logs a
		 * pretty-printed copy, but returns the raw text.
		 */
		public String getDeploymentReport(String vreGhnName, String vreGhnPort, String scope, String deploymentId){
			String vreGhnAddress="http://"+vreGhnName+":"+vreGhnPort+
			"/"+"wsrf/services/cytato/vremanagement/resourcemanager/reporting";

			EndpointReferenceType endpoint =  new EndpointReferenceType();
			String report=null;
			try{
				endpoint.setAddress(new Address(vreGhnAddress));
			
				// Anonymous manager whose isSecurityEnabled returns false, so the proxy is built
				// with security reported as off.
				CYTATOSecurityManager managerSec = new CYTATOSecurityManagerImpl() {
					@Override
					public boolean isSecurityEnabled() {
						return false;
					}
				};
				ReportingPortType pt = CYTATORemotePortTypeContext.getProxy(
						new ReportingServiceAddressingLocator()
						.getReportingPortTypePort(endpoint), 
						CYTATOScope.getScope(scope), 
						managerSec);
			
				
				
				// This raw string is the return value; everything after it only feeds the log.
				report= pt.getReport(deploymentId);
				
				  log.info("REPORT");
				  log.debug("************");
				  DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				  // Turns off external general and parameter entities so the parser does not load
				  // entities referenced from the report.
				  factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				  factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				  DocumentBuilder builder = factory.newDocumentBuilder();
				  Document doc = builder.parse(new InputSource(new StringReader(report)));	  
				  TransformerFactory ft = TransformerFactory.newInstance();
				  Transformer transformer = ft.newTransformer();
				  transformer.setOutputProperty("indent", "yes");
				  // Requests four-space indentation for the logged copy only.
				  transformer.setParameter("indent-number", new Integer(4));
				  
				  StreamResult result = new StreamResult(new StringWriter());
				  // Write the DOM document to a string
				 
				  transformer.transform(new DOMSource(doc), result); 
				  
				  log.info(result.getWriter().toString());
				  log.debug("************");
			}catch (Exception e) {
				// Every failure is printed and swallowed. The result is null if getReport failed,
				// or the raw text if only the pretty-printing failed.
				e.printStackTrace();
			}
			return report;
			
		}
		
		/**
		 * Parses the template, builds an add request, and sends it until the manager returns a
		 * deployment ID or the waiting time runs out; returns null on any setup failure.
		 */
		public  String deployServices(String vreGhnName, String vreGhnPort, String serviceTemplate) throws CYTATOFault, RemoteException 
		{
			 
			  Properties resources = new Properties();
				EndpointReferenceType endpoint =  new EndpointReferenceType();
				String deploymentId=null;
				// Loading resources
				try {
					// StringBufferInputStream reads only the low eight bits of each char, so
					// template values outside Latin-1 come through altered.
					resources.load(new java.io.StringBufferInputStream(serviceTemplate));
				} catch (IOException e1) {
					e1.printStackTrace();
					// Ends the whole JVM instead of returning to the caller.
					Runtime.getRuntime().exit(1);
				}
				ResourceBinderPortType pt = null;
				AddResourcesParameters add = new AddResourcesParameters();
			
				
				try {
					
				endpoint.setAddress(new Address("http://" + vreGhnName + ":" + vreGhnPort +
				"/wsrf/services/cytato/vremanagement/resourcemanager/binder"));  
			
				CYTATOSecurityManager managerSec = new CYTATOSecurityManagerImpl() {
					@Override
					public boolean isSecurityEnabled() {
						return false;
					}
				};
				// The proxy scope comes from the template's callerScope key, which the templates
				// fill with SCOPE.
				pt = CYTATORemotePortTypeContext.getProxy(
						new ResourceBinderServiceAddressingLocator()
						.getResourceBinderPortTypePort(endpoint), 
						CYTATOScope.getScope(resources.getProperty("callerScope")),240000, 
						managerSec); 
									
				// The count decides the array size; keys are 1-based and slots 0-based, so count 1
				// reads service.1.* into slot 0. A missing count throws NumberFormatException,
				// which is caught below and returns null.
				PackageItem[] packagelist = new PackageItem[new Integer(resources.getProperty("numOfServicesToAdd")).intValue()];
				for (int i=1;i<packagelist.length+1;i++){
					packagelist[i-1] = new PackageItem();
					packagelist[i-1].setServiceClass(resources.getProperty("service."+i+".class"));
					packagelist[i-1].setServiceName(resources.getProperty("service."+i+".name"));
					packagelist[i-1].setServiceVersion(resources.getProperty("service."+i+".version"));
					// GHN is optional; without it no target host is set on the item.
					if (resources.getProperty("service."+i+".GHN")!=null){
						packagelist[i-1].setTargetGHNName(resources.getProperty("service."+i+".GHN"));
					}
				}
				SoftwareList l = new SoftwareList();
				l.setSoftware(packagelist);
				add.setSoftware(l);
				
				// The deployment template sets this to 0, giving an empty but non-null resource
				// list on the request.
				ResourceItem[] resourcelist = new ResourceItem[new Integer(resources.getProperty("numOfResourcesToAdd")).intValue()];
				for (int i=1;i<resourcelist.length+1;i++){
					resourcelist[i-1] = new ResourceItem();
					resourcelist[i-1].setID(resources.getProperty("resource."+i+".id"));	
					resourcelist[i-1].setType(resources.getProperty("resource."+i+".type"));
				}
				ResourceList r = new ResourceList();
				r.setResource(resourcelist);
				add.setResources(r);
				
				add.setTargetScope(resources.getProperty("targetScope"));     
				 
				}catch(Exception e){ 
					e.printStackTrace();
					log.error(e);
					// Setup failures return null, the same value the caller treats as the manager
					// being unreachable.
					return null;
				}
				
				
				// retry once a minute until an ID is returned or the waiting time expires
				long time = System.currentTimeMillis(); 
				do{  
					try {   
						// A thrown call is only logged, and the loop tries again. With the default
						// 900000 ms and instant calls, attempts run at 0, 60, ... 840 s, fifteen
						// in all.
						deploymentId=pt.addResources(add);
					} catch (Exception e) {
						e.printStackTrace();
						log.error(e);
					}
					if(deploymentId==null) try {
						// Skipped once an ID arrives, so a success returns without waiting.
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					} while((deploymentId==null) && ((System.currentTimeMillis()-time)<deploymentWaitingTime));
				
				// Only logs; deploymentId is still returned and is normally null here.
				if ((System.currentTimeMillis() - time) > deploymentWaitingTime){
					log.error("Failed to contact the ResourceManager");
				}
				
				return deploymentId;
		}
		
		
		/**
		 * Same flow as undeployServices, except that the proxy scope is taken from the template's
		 * callerScope and the setup error message differs.
		 */
		public String undeployLibraries(String vreGhnName, String vreGhnPort, String serviceTemplate) throws CYTATOFault, RemoteException 
		{
			 
			
			  Properties resources = new Properties();
				EndpointReferenceType endpoint =  new EndpointReferenceType();
				String undeploymentId = null;
				// Loading resources
				try {
					resources.load(new java.io.StringBufferInputStream(serviceTemplate));
				} catch (IOException e1) {
					e1.printStackTrace();
					Runtime.getRuntime().exit(1);
				}
				ResourceBinderPortType pt = null;
				RemoveResourcesParameters remove = new RemoveResourcesParameters();
				try {
					
				endpoint.setAddress(new Address("http://" + vreGhnName + ":" + vreGhnPort +
						"/wsrf/services/cytato/vremanagement/resourcemanager/binder"));	
			
				CYTATOSecurityManager managerSec = new CYTATOSecurityManagerImpl() {
					@Override
					public boolean isSecurityEnabled() {
						return false;
					}
				};
				pt = CYTATORemotePortTypeContext.getProxy(
						new ResourceBinderServiceAddressingLocator()
						.getResourceBinderPortTypePort(endpoint), 
						CYTATOScope.getScope(resources.getProperty("callerScope")), 240000,
						managerSec); 

				// Only the software list is filled in; no resource list is set on the remove
				// request.
				PackageItem[] servicelist = new PackageItem[new Integer(resources.getProperty("numOfServicesToRemove")).intValue()];
				for (int i=1;i<servicelist.length+1;i++){
					servicelist[i-1] = new PackageItem();
					servicelist[i-1].setServiceClass(resources.getProperty("service."+i+".class"));
					servicelist[i-1].setServiceName(resources.getProperty("service."+i+".name"));
					servicelist[i-1].setServiceVersion(resources.getProperty("service."+i+".version"));
					if (resources.getProperty("service."+i+".GHN")!=null){
						servicelist[i-1].setTargetGHNName(resources.getProperty("service."+i+".GHN"));
					}
				}
				SoftwareList l = new SoftwareList();
				l.setSoftware(servicelist);
				remove.setSoftware(l);
				
				remove.setTargetScope(resources.getProperty("targetScope"));
				}catch(Exception e){
					e.printStackTrace();
					log.error("Error creating RemoveLibrary request", e);
					return null; 
				}
				
				// Same one-minute retry as in deployServices, bounded by deploymentWaitingTime.
				long time = System.currentTimeMillis(); 
				do{  
					try {
						undeploymentId=pt.removeResources(remove);
					} catch (Exception e) {
						e.printStackTrace();
						log.error(e);
					}
					if(undeploymentId==null) try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					} while((undeploymentId==null) &&((System.currentTimeMillis()-time)<deploymentWaitingTime));
				
				if ((System.currentTimeMillis() - time) > deploymentWaitingTime){
					log.error("Failed to contact the ResourceManager");
				}
				
				return undeploymentId;
		}
		
		/**
		 * Asks the scope controller to dispose of the given scope. The proxy itself is scoped to
		 * SCOPE, and the same one-minute retry is used until an ID comes back.
		 */
		public String removeVRE(String vreGhnName, String vreGhnPort, String scope) throws CYTATOFault, RemoteException 
		{
				EndpointReferenceType endpoint =  new EndpointReferenceType();
				String undeploymentId = null;
			
				ScopeControllerPortType pt = null;
				RemoveResourcesParameters remove = new RemoveResourcesParameters();
				try {
					
				endpoint.setAddress(new Address("http://" + vreGhnName + ":" + vreGhnPort +
						"/wsrf/services/cytato/vremanagement/resourcemanager/scopecontroller"));	
			
				CYTATOSecurityManager managerSec = new CYTATOSecurityManagerImpl() {
					@Override
					public boolean isSecurityEnabled() {
						return false;
					}
				};
				pt = CYTATORemotePortTypeContext.getProxy(
						new ScopeControllerServiceAddressingLocator()
						.getScopeControllerPortTypePort(endpoint), 
						CYTATOScope.getScope(SCOPE), 240000,
						managerSec); 

			
				}catch(Exception e){
					e.printStackTrace();
					log.error("ERROR creating  ResourceManager request for undeployment", e);
					return null; 
				}
				
				long time = System.currentTimeMillis(); 
				do{  
					try {
						undeploymentId=pt.disposeScope(scope);
					} catch (Exception e) {
						e.printStackTrace();
						log.error(e);
					}
					if(undeploymentId==null) try {
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					} while(((undeploymentId==null) &&((System.currentTimeMillis()-time)<deploymentWaitingTime)));
				
				if ((System.currentTimeMillis() - time) > deploymentWaitingTime){
					log.error("Failed to contact the ResourceManager");
				}
				
				return undeploymentId;
		}
		
		/**
		 * Sends a remove request built from the template, retrying once a minute; setup failures
		 * return null.
		 */
		public  String undeployServices(String vreGhnName, String vreGhnPort, String serviceTemplate) throws CYTATOFault, RemoteException 
		{			  
			Properties resources = new Properties();
			EndpointReferenceType endpoint =  new EndpointReferenceType();
			String undeploymentId = null;
			// Loading resources
			try {
				resources.load(new java.io.StringBufferInputStream(serviceTemplate));
			} catch (IOException e1) {
				e1.printStackTrace();
				Runtime.getRuntime().exit(1);
			}
			ResourceBinderPortType pt = null;
			RemoveResourcesParameters remove = new RemoveResourcesParameters();
			try {
				
			endpoint.setAddress(new Address("http://" + vreGhnName + ":" + vreGhnPort +
			"/wsrf/services/cytato/vremanagement/resourcemanager/binder"));	
		
			CYTATOSecurityManager managerSec = new CYTATOSecurityManagerImpl() {
				@Override
				public boolean isSecurityEnabled() {
					return false;
				}
			};
			// Uses the static SCOPE for the proxy, so the template's callerScope key is not
			// consulted here.
			pt = CYTATORemotePortTypeContext.getProxy(
					new ResourceBinderServiceAddressingLocator()
					.getResourceBinderPortTypePort(endpoint), 
					CYTATOScope.getScope(SCOPE), 240000,
					managerSec); 

			PackageItem[] servicelist = new PackageItem[new Integer(resources.getProperty("numOfServicesToRemove")).intValue()];
			for (int i=1;i<servicelist.length+1;i++){
				servicelist[i-1] = new PackageItem();
				servicelist[i-1].setServiceClass(resources.getProperty("service."+i+".class"));
				servicelist[i-1].setServiceName(resources.getProperty("service."+i+".name"));
				servicelist[i-1].setServiceVersion(resources.getProperty("service."+i+".version"));
				if (resources.getProperty("service."+i+".GHN")!=null){
					servicelist[i-1].setTargetGHNName(resources.getProperty("service."+i+".GHN"));
				}
			}
			SoftwareList l = new SoftwareList();
			l.setSoftware(servicelist);
			remove.setSoftware(l);
			
			remove.setTargetScope(resources.getProperty("targetScope"));
			}catch(Exception e){
				e.printStackTrace();
				log.error("ERROR creating  ResourceManager request for undeployment", e);
				return null; 
			}
			
			long time = System.currentTimeMillis(); 
			do{  
				try {
					undeploymentId=pt.removeResources(remove);
				} catch (Exception e) {
					e.printStackTrace();
					log.error(e);
				}
				if(undeploymentId==null) try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				} while(((undeploymentId==null) &&((System.currentTimeMillis()-time)<deploymentWaitingTime)));
			
		if ((System.currentTimeMillis() - time) > deploymentWaitingTime){
			log.error("Failed to contact the ResourceManager");
		}
				
				return undeploymentId;
				
		}
		
		/**
		 * The unDeploymentId argument is overwritten by the new request's ID before it is used.
		 */
		public  void undeploy(CYTATOService service, String ghnID, String ghnName,String rmGHNName, String rmGHNPort, String unDeploymentId) throws Exception{
			
			log.info("Starting undeployment");
			boolean depResolution=false;
			String unDeploymentReport = null;
			
			// Services that have a MainPackage are removed with undeployServices; all others go
			// through undeployLibraries.
			if((service!=null) && (isWSRFService(service))){

				log.debug("Getting RI ID from IS ("+service.getServiceName()+","+service.getServiceClass()+","+ghnID);
				
				// The running-instance ID is only logged and is not used afterward.
				String id = isClient.getRunningInstanceID(service.getServiceName(), service.getServiceClass(), ghnID);
				log.debug("id="+id);
				
				try {
					// Any exception here writes "FAILED\n" and exits the JVM with status 1.
					unDeploymentId=undeployServices(rmGHNName, rmGHNPort, prepareUnDeploymentServiceTemplate(service.getServiceName(), service.getServiceClass(), service.getVersion(), ghnName));
				} catch (CYTATOFault e) {
					e.printStackTrace();
					deployInfo.writeFile("FAILED\n");
					System.exit(1);
				} catch (RemoteException e) {
					e.printStackTrace();
					deployInfo.writeFile("FAILED\n");
					System.exit(1);
				} catch (Exception e) {
					e.printStackTrace();
					deployInfo.writeFile("FAILED\n");
					System.exit(1);
				}
				
			}else{
				// in the else part we undeploy Libraries only
				try {
					unDeploymentId=undeployLibraries(rmGHNName, rmGHNPort, prepareUnDeploymentServiceTemplate(service.getServiceName(), service.getServiceClass(), service.getVersion(),ghnName));

					} catch (CYTATOFault e) {
					e.printStackTrace();
					deployInfo.writeFile("FAILED\n");
					System.exit(1);
				} catch (RemoteException e) {
					e.printStackTrace();
					deployInfo.writeFile("FAILED\n");
					System.exit(1);
				} catch (Exception e) {
					e.printStackTrace();
					deployInfo.writeFile("FAILED\n");
					System.exit(1);
				}
			}
			
			long time = System.currentTimeMillis(); 
			// Polls once a minute until checkUnDeploymentInfo confirms the undeployment. Unlike
			// deploy there is no catch, so an exception from parsing or checking leaves the
			// method.
			while((!depResolution) && ((System.currentTimeMillis()-time)<deploymentWaitingTime) ){
				unDeploymentReport=getDeploymentReport(rmGHNName, rmGHNPort, SCOPE, unDeploymentId);
				
				deployInfo.parseXml(unDeploymentReport);
				depResolution = deployInfo.checkUnDeploymentInfo(isClient);
				
				if(!depResolution) Thread.sleep(60000);
			}
			
			// A timeout is fatal here: it writes "FAILED\n" and exits with status 1.
			if ((System.currentTimeMillis() - time) > deploymentWaitingTime){
				log.error("Unable to get a Final UnDeploymentReport after "+ (deploymentWaitingTime/1000)+ " sec");
				deployInfo.writeFile("FAILED\n");
				System.exit(1);

			}
			
		}
		
		/**
		 * Requests the deployment, waits for the instance to be published when the service has a
		 * MainPackage, then polls reports until checkDeploymentInfo succeeds.
		 */
		public  String deploy(CYTATOService service, String ghnID, String ghnName,String rmGHNName, String rmGHNPort) throws Exception{
			
			EndpointReferenceType epr =null;
			boolean depResolution=false;
			String deploymentId = null;
			String deploymentReport = null;
			
			log.info("Starting the deployment of the SA ( "+service.getServiceClass()+" / "+ service.getServiceName()+" ) on GHN "+ ghnName );
			
			try {
				// Passes ghnName before version, matching the deployment template's parameter
				// order.
				deploymentId=deployServices(rmGHNName, rmGHNPort, prepareDeploymentServiceTemplate(service.getServiceName(), service.getServiceClass(),ghnName, service.getVersion()));
			} catch (CYTATOFault e) {
				e.printStackTrace();
				deployInfo.writeFile("FAILED\n");
				System.exit(1);
			} catch (RemoteException e) {
				e.printStackTrace();
				deployInfo.writeFile("FAILED\n");
				System.exit(1);
			}
			
			// A null ID means every attempt in deployServices failed or its setup failed.
			if (deploymentId == null) {
				log.error("Failed to deploy the service due to an error contacting the ResourceManager..");
				deployInfo.writeFile("FAILED\n");
				System.exit(1);
			}
			
					
			
			if((service!=null) && (isWSRFService(service)))
			{
				log.info("Waiting for the Running Instance publication");
				long time = System.currentTimeMillis(); 
				// Re-queries every 10 s, so the default 900000 ms allows about 90 lookups.
				while (((epr=isClient.getEndpoint(service.getServiceName(), service.getServiceClass(), ghnID))==null) && ((System.currentTimeMillis()-time)<deploymentWaitingTime)){	
					Thread.sleep(10000);
					log.debug("Waiting for the Running Instance publication");
				}
				
				
				
				// A publication timeout is only logged; the method still goes on to poll reports.
				if((System.currentTimeMillis() - time) > deploymentWaitingTime)
					log.error("Running Instance not yet published on the IS after "+ (deploymentWaitingTime/1000)+ " sec");
				
				log.info("Running Instance retrieved from IS, waiting for deployment report");
				// give a "reasonable amount of time" to IS to gather all the info about this SA deployment
				Thread.sleep(60000);
				} else {
					// Services without a MainPackage get a fixed two-minute wait before report
					// polling.
					Thread.sleep(120000);

				}
		
			long time = System.currentTimeMillis();
			// Each failed parse or check is logged and the loop retries after a minute, until the
			// waiting time runs out.
			while((!depResolution) && ((System.currentTimeMillis()-time)<deploymentWaitingTime) ){
				try {
					deploymentReport=getDeploymentReport(rmGHNName, rmGHNPort, SCOPE, deploymentId);
					deployInfo.parseXml(deploymentReport);
					depResolution = deployInfo.checkDeploymentInfo(isClient);
				} catch (Exception e) {
					e.printStackTrace();
					log.error("Unable to parse a  DeploymentReport",e);
				}
				
				if(!depResolution) Thread.sleep(60000);
			}
			
			
			// A timeout is fatal: it writes "FAILED\n" and exits with status 1.
			if ((System.currentTimeMillis() - time) > deploymentWaitingTime){
				log.error("Unable to get a Final DeploymentReport after "+ (deploymentWaitingTime/1000)+ " sec");
				deployInfo.writeFile("FAILED\n");
				System.exit(1);
			}
			
			// main passes this ID to undeploy, which replaces it with the ID of its own request.
			return deploymentId;
	
		}
	
	/**
	 * Arguments: scope, test name, GHN ID, resource-manager host, resource-manager port, and
	 * waiting time in seconds.
	 */
	public static void main(String[] args) throws Exception {

		String scope=args[0];
		 // waitingTime
		long deploymentWaitingTime=Long.parseLong(args[5])*1000; //waiting time in msec
	
		// Must come first, because it sets isClient, deployInfo and log, which every step below
		// uses.
		Deploy deploy= new Deploy(scope,deploymentWaitingTime);
		
		String testName=args[1];
 
		String ghnID=args[2];
		String rmGHNName=args[3];
		String rmGHNPort=args[4];
	
		
		String unDeploymentId=null;
		String ghnName = null;
		
		CYTATOService service = null;
		
		try {
			// Kept inside the try, so a null isClient throws a NullPointerException that is caught
			// below and handled as an IS failure.
			service=isClient.getServiceProfile(getServiceNameAndClass(testName));
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Error querying the IS to get SA information", e);
			deployInfo.writeFile("FAILED\n");
			System.exit(1);
		}
		
		
		if (service==null) {
			// Parses the test name again only to build the message, using the ServiceInfo getters
			// for class and name.
			log.error("The Service Profile related to the SA " + getServiceNameAndClass(testName).get_serviceClass() +" / "+ getServiceNameAndClass(testName).get_serviceName()+
							", is not published on the IS\n" + " The deployment cannot be performed\n");
				deployInfo.writeFile("FAILED\n");
				System.exit(1);
		}
		
	
		
		log.debug("ghnID is: \""+ghnID+"\"");
	
		try {
			// The GHN name is what the templates put in service.1.GHN.
			ghnName = isClient.getGHNName(ghnID);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Error querying the IS to get GHN information", e);
			deployInfo.writeFile("FAILED\n");
			System.exit(1);
		}
		
		// STEP 2 - Deployment

		unDeploymentId=deploy.deploy(service, ghnID, ghnName, rmGHNName, rmGHNPort);
	

		// STEP 3 UnDeployment

		
		deploy.undeploy(service, ghnID, ghnName, rmGHNName, rmGHNPort, unDeploymentId);
		
	}

}
