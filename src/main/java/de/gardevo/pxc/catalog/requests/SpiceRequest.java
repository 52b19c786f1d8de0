/*
 * Abstract base for a request: subclasses do the blocking network call in loadDataFromNetwork and
 * either return the typed response or throw.
 */
package de.gardevo.pxc.catalog.requests;

public abstract class SpiceRequest<ResponseType> {

	public abstract ResponseType loadDataFromNetwork() throws Exception;

}
