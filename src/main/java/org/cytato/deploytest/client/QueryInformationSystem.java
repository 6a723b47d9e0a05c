/*
 * Wraps an information-system client and one scope to answer lookups for services, hosting nodes,
 * collections, generic resources and running-instance endpoints. Each method asks the client for a
 * typed query object and may add path-value conditions or a raw XQuery expression. It then runs
 * the query against the stored scope. Both fields are set once in a constructor and shared by
 * every method, so all answers come from the same scope. Single-result methods take the first
 * element of the returned list, while list methods return the client's list directly. Some methods
 * pass query exceptions to the caller; others catch them and print the stack trace.
 */
package org.cytato.deploytest.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.AttributedURI;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.common.core.contexts.GHNContext;
import org.cytato.common.core.informationsystem.ISException;
import org.cytato.common.core.informationsystem.client.AtomicCondition;
import org.cytato.common.core.informationsystem.client.ISClient;
import org.cytato.common.core.informationsystem.client.ISClient.ISMalformedQueryException;
import org.cytato.common.core.informationsystem.client.ISClient.ISUnsupportedQueryException;
import org.cytato.common.core.informationsystem.client.RPDocument;
import org.cytato.common.core.informationsystem.client.XMLResult;
import org.cytato.common.core.informationsystem.client.queries.CYTATOCollectionQuery;
import org.cytato.common.core.informationsystem.client.queries.GCUBEGHNQuery;
import org.cytato.common.core.informationsystem.client.queries.CYTATOGenericQuery;
import org.cytato.common.core.informationsystem.client.queries.CYTATOGenericResourceQuery;
import org.cytato.common.core.informationsystem.client.queries.GCUBEMCollectionQuery;
import org.cytato.common.core.informationsystem.client.queries.GCUBERIQuery;
import org.cytato.common.core.informationsystem.client.queries.CYTATOServiceQuery;
import org.cytato.common.core.informationsystem.client.queries.WSResourceQuery;
import org.cytato.common.core.resources.CYTATOCollection;
import org.cytato.common.core.resources.CYTATOGenericResource;
import org.cytato.common.core.resources.CYTATOHostingNode;
import org.cytato.common.core.resources.GCUBEMCollection;
import org.cytato.common.core.resources.CYTATORunningInstance;
import org.cytato.common.core.resources.CYTATOService;
import org.cytato.common.core.resources.runninginstance.Endpoint;
import org.cytato.common.core.scope.CYTATOScope;

public class QueryInformationSystem {
	
	/**
	 * Obtained from GHNContext in either constructor; every query object is created and executed
	 * through it.
	 */
	ISClient client=null;
	/**
	 * Passed to every execute call, so it fixes which scope all lookups search for the life of
	 * this object.
	 */
	CYTATOScope scope=null;
	
	/**
	 * Uses the scope name held in Deploy.SCOPE.
	 */
	public QueryInformationSystem() throws Exception {
		client = GHNContext.getImplementation(ISClient.class);
		scope =CYTATOScope.getScope(Deploy.SCOPE);	
	}
	
	/**
	 * Same as the no-argument constructor, but with a caller-chosen scope name, so separate
	 * instances can query different scopes.
	 */
	public QueryInformationSystem(String scopeName) throws Exception {
		client = GHNContext.getImplementation(ISClient.class);
		scope =CYTATOScope.getScope(scopeName);	
	}


	/**
	 * Matches service profiles on both class and name taken from the ServiceInfo. Returns the
	 * first match, or null when the scope has none; any further matches are ignored.
	 */
	public CYTATOService getServiceProfile(ServiceInfo info) throws ISMalformedQueryException, ISUnsupportedQueryException,
	ISException, InstantiationException, IllegalAccessException {
		
		
		CYTATOServiceQuery query = null;
		query = client.getQuery(CYTATOServiceQuery.class);
		// query fill out the variables
		query.addAtomicConditions(new AtomicCondition("/Profile/Class", info.get_serviceClass()),
				new AtomicCondition("/Profile/Name", info.get_serviceName()));
		
		
		Iterator<CYTATOService> iterator = client.execute(query, scope).iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}
	
	
	// returns the Collection with the specified ID
	public CYTATOCollection getColProfile(String id) throws Exception {
		// Matches on /ID alone and uses only the first result; null means nothing in the scope has
		// that ID.
		CYTATOCollectionQuery query = null;
		query = client.getQuery(CYTATOCollectionQuery.class);
		// query fill out the variables
		query.addAtomicConditions(new AtomicCondition("/ID", id));
		Iterator<CYTATOCollection> iterator = client.execute(query, scope).iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}
	
	// Returns the Metadata Collection with the specified ID
	public GCUBEMCollection getMColProfile(String id) throws Exception {
		GCUBEMCollectionQuery query = null;
		query = client.getQuery(GCUBEMCollectionQuery.class);
		// query fill out the variables
		query.addAtomicConditions(new AtomicCondition("/ID", id));
		Iterator<GCUBEMCollection> iterator = client.execute(query, scope).iterator();
		if (iterator.hasNext()) {
			return iterator.next();
		}
		return null;
	}
	
	
	/**
	 * All service profiles within a cytato scope.
	 */
	public List<CYTATOService> getAllServiceProfile() throws ISMalformedQueryException, ISUnsupportedQueryException,
	ISException, InstantiationException, IllegalAccessException{
		
		
		// No conditions are added, so the query matches every service profile visible in the
		// scope.
		CYTATOServiceQuery query = null;
		query = client.getQuery(CYTATOServiceQuery.class);
		return client.execute(query, scope);
	}
	
	
	/**
	 * All GHN profiles 
	 * @return List of GHN profiles
	 */
	public  List<CYTATOHostingNode> getAllGHNs()
			throws ISMalformedQueryException, ISUnsupportedQueryException,
			ISException, InstantiationException, IllegalAccessException {

		// Unfiltered, so every hosting-node profile in the scope is returned.
		GCUBEGHNQuery query = null;
		query = client.getQuery(GCUBEGHNQuery.class);
		return client.execute(query, scope);
	}
	
	
	/**
	 * 
	 * @param name
	 * @return GHN profile with name
	 */
	public  List<CYTATOHostingNode> getGHNWithName(String name)
			throws ISMalformedQueryException, ISUnsupportedQueryException,
			ISException, InstantiationException, IllegalAccessException {

		GCUBEGHNQuery query = null;
		query = client.getQuery(GCUBEGHNQuery.class);
		// Matches /Profile/GHNDescription/Name exactly, so several nodes sharing a name all come
		// back in the list.
		query.addAtomicConditions(new AtomicCondition(
				"/Profile/GHNDescription/Name", name));
		return client.execute(query, scope);
	}
	
	/**
	 * Returns the list of GHN profiles within the specified scope
	 * 
	 * @throws ISUnsupportedQueryException 
	 * @throws ISMalformedQueryException 
	 */
	public List<CYTATOHostingNode> getGHNs() throws ISMalformedQueryException, ISUnsupportedQueryException, ISException{
		// Unlike getAllGHNs, a failure to build the query is printed rather than thrown, while the
		// checked exceptions from execute still reach the caller.
		GCUBEGHNQuery query=null;
		try {
			query = client
					.getQuery(GCUBEGHNQuery.class);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return client.execute(query, scope);
		
	}
	
	
	/**
	 * Retrieves the id of the GHN whose name is equal to description
	 * 
	 * @param description
	 */
	public String getGHNId(String description) {
		GCUBEGHNQuery query = null;
		
		// Stays null whenever the lookup throws, which includes the case where no node has that
		// name.
		String id=null;
		try {
			query = client
					.getQuery(GCUBEGHNQuery.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		query.addAtomicConditions(new AtomicCondition(
				"/Profile/GHNDescription/Name", description));
		try {
			// Takes the ID of the first matching node; on an empty result get(0) throws, and the
			// catch below turns that into a null return.
			id = client.execute(query, scope).get(0).getID();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	
	/**
	 * Finds running instances whose ServiceName element, at any depth, equals the modeler service
	 * name. Returns the endpoint that the first instance's access point lists under the modeler
	 * factory path.
	 */
	public EndpointReferenceType getVREModelerEndpoint(){
		 
		GCUBERIQuery riquery=null;
		try{
			riquery = client
			.getQuery(GCUBERIQuery.class);
		}
		catch (Exception e) {
		e.printStackTrace();
	}
	riquery.addAtomicConditions(new AtomicCondition(
	 "//ServiceName", "VREModeler"));
	List<CYTATORunningInstance> results=null;
	try{
		results=client.execute(riquery, scope);
	}
	catch (Exception e) {
		e.printStackTrace();
	}
	return results.get(0).getAccessPoint().getEndpoint("cytato/vremanagement/vremodeler/ModelerFactoryService");
	
	}
	
	
	/**
	 * Same pattern as getVREModelerEndpoint, with a different service name and endpoint key.
	 */
	public EndpointReferenceType getVREManagerEndpoint(){
		 
		GCUBERIQuery riquery=null;
		try{
			riquery = client
			.getQuery(GCUBERIQuery.class);
		}
		catch (Exception e) {
		e.printStackTrace();
	}
	riquery.addAtomicConditions(new AtomicCondition(
	 "//ServiceName", "VREManager"));
	List<CYTATORunningInstance> results=null;
	try{
		results=client.execute(riquery, scope);
	}
	catch (Exception e) {
		e.printStackTrace();
	}
	return results.get(0).getAccessPoint().getEndpoint("cytato/vremanagement/VREManager");
	
	}
	
	
public EndpointReferenceType getResourceManagerEndpoint(){
		 
		GCUBERIQuery riquery=null;
		try{
			riquery = client
			.getQuery(GCUBERIQuery.class);
		}
		catch (Exception e) {
		e.printStackTrace();
	}
	// A full XQuery replaces the atomic conditions here. It keeps only RunningInstance resources
	// whose Scopes list has an entry exactly equal to this object's scope string and whose service
	// name is ResourceManager.
	riquery.setExpression(
			"declare namespace is = 'http://cytato-system.org/namespaces/informationsystem/registry'; "+
			"for $outer in collection(\"/db/Profiles/RunningInstance\")//Document/Data/is:Profile/Resource " +
		    " let $scope:= $outer/Scopes/Scope[string() eq '"+scope.toString()+"'] " +
			" where count($scope)>0 "+
			" and $outer/Profile/ServiceName/string() eq 'ResourceManager' "+
			" return $outer");
	List<CYTATORunningInstance> results=null;
	try{
		// The same scope object is passed to execute even though the expression already filters on
		// it.
		results=client.execute(riquery, scope);
	}
	catch (Exception e) {
		e.printStackTrace();
	}
	// Only the first qualifying instance is used, looked up by its ResourceManager endpoint key.
	return results.get(0).getAccessPoint().getEndpoint("cytato/vremanagement/ResourceManager");
	
	}


/**
 * Returns the endpoint of a 'IS-Registry' running instance
 */

public EndpointReferenceType getRegistryEndpoint(){
	 
	GCUBERIQuery riquery=null;
	try{
		riquery = client
		.getQuery(GCUBERIQuery.class);
	}
	catch (Exception e) {
	e.printStackTrace();
}
// Matches the registry service by name anywhere in the profile; the registry factory endpoint of
// the first instance is returned.
riquery.addAtomicConditions(new AtomicCondition(
 "//ServiceName", "IS-Registry"));
List<CYTATORunningInstance> results=null;
try{
	results=client.execute(riquery, scope);
}
catch (Exception e) {
	e.printStackTrace();
}
return results.get(0).getAccessPoint().getEndpoint("cytato/informationsystem/registry/RegistryFactory");

}


/**
 * retrieves the endpoint of a running instance of service @name @class and hosted on ghn with @id
 * @param serviceName
 * @param serviceClass
 * @param ghnId
 */
	public EndpointReferenceType getEndpoint(String serviceName,String serviceClass,String ghnId){
		
		// Each loop pass overwrites this, so the result is the address of the last endpoint of the
		// last matching instance. For example, instances with endpoints A and B, then C, give C.
		// It is null when nothing matches or when the lookup throws.
		EndpointReferenceType epr=null;
		
		GCUBERIQuery riQuery=null;
		
		try {
			riQuery = client.getQuery(GCUBERIQuery.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Filters on service class, service name and the UniqueID attribute of the GHN element,
		// tying the result to one service on one node.
		riQuery.addAtomicConditions(new AtomicCondition("//ServiceClass",serviceClass),
				new AtomicCondition("//ServiceName",serviceName),
				new AtomicCondition("//GHN/@UniqueID",ghnId));
		
		try {
			for (CYTATORunningInstance instance:client.execute(riQuery, scope)){
				for (Endpoint endpoint:instance.getAccessPoint().getRunningInstanceInterfaces().getEndpoint()){
					// Only the address is filled in, built from the interface endpoint's string
					// value; no other reference properties are set.
					epr= new EndpointReferenceType();
					epr.setAddress(new AttributedURI(new Address(endpoint.getValue())));
				
				}
			}
			return epr;
		} catch (Exception e) {
			e.printStackTrace();
			epr = null;
		}
		
		return epr;
		
		
		
	}
	
	
	/**
	 * Returns the running instance id of a service
	 * @param serviceName
	 * @param serviceClass
	 * @param ghnId
	 */
	public String getRunningInstanceID(String serviceName,String serviceClass,String ghnId){
		
		// As in getEndpoint, the loop overwrites this on each pass, so the last returned
		// instance's ID wins. It stays null if no instance matches or execute throws.
		String id=null;
		
		GCUBERIQuery riQuery=null;
		
		try {
			riQuery = client.getQuery(GCUBERIQuery.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		riQuery.addAtomicConditions(new AtomicCondition("//ServiceClass",serviceClass),
				new AtomicCondition("//ServiceName",serviceName),
				new AtomicCondition("//GHN/@UniqueID",ghnId));
		
		try {
			for (CYTATORunningInstance instance:client.execute(riQuery, scope)){
			
					id=instance.getID();
				
				
			}
			return id;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return id;
		
		
		
	}
	
	
	/**
	 * Query the IS with an XQuery
	 */
	public List<XMLResult> performGenericQuery(String xquery) throws ISMalformedQueryException, ISUnsupportedQueryException, ISException{
		CYTATOGenericQuery query = null;
		
		try {
			query = client.getQuery(CYTATOGenericQuery.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The caller's XQuery is used verbatim; the scope is still supplied to execute alongside
		// it.
		query.setExpression(xquery);
		return client.execute(query, scope);
	}
	
	
	public String getGenericResourceBySecondaryType(String secondaryType) throws Exception{
		
		// Matches //SecondaryType and reports the ID of the first such generic resource.
		CYTATOGenericResourceQuery query = client.getQuery(CYTATOGenericResourceQuery.class);
		query.addAtomicConditions(new AtomicCondition("//SecondaryType",secondaryType));
		List<CYTATOGenericResource> array = client.execute(query, scope);
		// An empty string, not null, signals no match, so callers should test with isEmpty.
		if(array!=null && !array.isEmpty()){ 
			return array.get(0).getID();
		}
		else 
			return "";
	}

	/**
	 * Looks up resource-properties documents by service name, class and IndexID, and returns the
	 * endpoint of the first one. Unlike the generic-resource lookups, no match gives null here.
	 */
	public EndpointReferenceType getWSResourceEpr(String serviceClass,String serviceName,String indexId) throws Exception{
		WSResourceQuery query = client.getQuery(WSResourceQuery.class);
		query.addAtomicConditions(new AtomicCondition("//ServiceName", serviceName));
		query.addAtomicConditions(new AtomicCondition("//ServiceClass",serviceClass));
		query.addAtomicConditions(new AtomicCondition("//IndexID",indexId));
		
		List<RPDocument> array = client.execute(query, scope);
	
		if(array!=null && !array.isEmpty()){ 
			return array.get(0).getEndpoint();
		}
		else 
			return null;
		
		
	}

	
	/**
	 * Same as getGenericResourceBySecondaryType but matching //Name; an empty string again means
	 * no match.
	 */
	public String getGenericResourceByName(String name) throws Exception{
		
		CYTATOGenericResourceQuery query = client.getQuery(CYTATOGenericResourceQuery.class);
		query.addAtomicConditions(new AtomicCondition("//Name",name));
		List<CYTATOGenericResource> array = client.execute(query, scope);
		
		if(array!=null && !array.isEmpty()){ 
			return array.get(0).getID();
		}
		else 
			return "";
	}
	
	
	/**
	 * Keeps only the IDs of every metadata collection in the scope, in the order the client
	 * returned them. The list is empty when there are none.
	 */
	public ArrayList<String> getMetadataCollectionIds() throws Exception{
		ArrayList<String> mcol = new ArrayList<String>();
		
	
		GCUBEMCollectionQuery query = client.getQuery(GCUBEMCollectionQuery.class);
		// perform the query
		List<GCUBEMCollection> array = client.execute(query, scope);
		
		
		for (GCUBEMCollection mc:array){
			mcol.add(mc.getID());
		}
		return mcol;
		
	}
	
	/**
	 * Returns the full metadata-collection profiles rather than just their IDs.
	 */
	public List<GCUBEMCollection> getMetadataCollections() throws Exception{
		
		GCUBEMCollectionQuery query = client.getQuery(GCUBEMCollectionQuery.class);
		return client.execute(query, scope);
		
	}
	
	/**
	 * Unfiltered, so every collection in the scope is returned.
	 */
	public List<CYTATOCollection> getCollections() throws Exception{
		CYTATOCollectionQuery query = client.getQuery(CYTATOCollectionQuery.class);
		return client.execute(query, scope);
		
	}

	/**
	 * Unfiltered, so every generic resource in the scope is returned.
	 */
	public List<CYTATOGenericResource> getGenericResources() throws Exception{
		CYTATOGenericResourceQuery query = client.getQuery(CYTATOGenericResourceQuery.class);
		return client.execute(query, scope);
		
	}
	
	/**
	 * Turns a node ID into its descriptive name using the first profile with that /ID. Nothing is
	 * caught here, so an empty result or a failed query reaches the caller as an exception.
	 */
	public String getGHNName(String ghnID) throws Exception{
		
		GCUBEGHNQuery query = null;
		query = client.getQuery(GCUBEGHNQuery.class);
		// query fill out the variables
		query.addAtomicConditions(new AtomicCondition("/ID", ghnID));
		
		CYTATOHostingNode profile = client.execute(query, scope).get(0);
		
		return profile.getNodeDescription().getName();
	}
	
}
