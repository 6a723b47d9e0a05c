/*
 * Stand-in for the ResourceManager's generated port stubs: each call is a plain HTTP POST of a
 * text body to the endpoint's address followed by /operation, with the caller scope in the
 * Caller-Scope header and the timeout that getProxy handed the port. An error answer or a failed
 * connection is a RemoteException.
 */
package org.cytato.vremanagement.resourcemanager.stubs;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.rmi.RemoteException;
import java.time.Duration;

import org.apache.axis.client.Stub;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.cytato.common.core.contexts.CYTATORemotePortTypeContext;

public abstract class RemotePort extends Stub {

	private final String address;

	protected RemotePort(EndpointReferenceType endpoint) {
		address = endpoint.getAddress().toString();
	}

	protected String call(String operation, String body) throws RemoteException {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(address + "/" + operation))
				.POST(HttpRequest.BodyPublishers.ofString(body));
		Object scope = _getProperty(CYTATORemotePortTypeContext.CALLER_SCOPE);
		if (scope != null)
			request.header("Caller-Scope", scope.toString());
		if (cachedTimeout != null)
			request.timeout(Duration.ofMillis(cachedTimeout));
		try {
			HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
			if (response.statusCode() != 200)
				throw new RemoteException(operation + " answered " + response.statusCode() + ": " + response.body());
			return response.body();
		} catch (IOException e) {
			throw new RemoteException(operation + " failed at " + address, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RemoteException(operation + " interrupted", e);
		}
	}
}
