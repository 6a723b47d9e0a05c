package org.cytato.deploytest.client;

/** 
 *  class used to represent a cytato service deployed in a scope
 *
 */
public class ServiceInfo{

	
	private String _serviceName;
	private String _serviceClass;
	
	/**
	 * The class comes before the name here, which is the reverse of the field order.
	 */
	public ServiceInfo( String serviceClass, String serviceName) {
		super();
		this._serviceClass=serviceClass;
		this._serviceName = serviceName;
	}

	/** 
	 * getter method
	 * @return the service name
	 */
	public String get_serviceName() {
		return _serviceName;
	}
	
	/** 
	 * setter method
	 * @param serviceName the service name to set
	 */
	public void set_serviceName(String serviceName) {
		this._serviceName = serviceName;
	}

	/** 
	 * getter method
	 * @return the service class
	 */
	public String get_serviceClass() {
		return _serviceClass;
	}

	/** 
	 * setter method
	 * @param serviceClass the service class to set
	 */
	public void set_serviceClass(String serviceClass) {
		this._serviceClass = serviceClass;
	}

	@Override
	public String toString(){
		// Joins class and name with a slash, e.g. class "VREManagement" and name "VREManager" give
		// "VREManagement/VREManager".
		return _serviceClass+"/"+_serviceName;
	}
	
	
	
}
